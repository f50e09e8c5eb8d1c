/*
 * Reads review-prompt settings from a JSON object: the constructor picks a nested object by app
 * flavor and copies thresholds and per-platform flags into fields that the getters expose.
 */
package com.zennedex.comprehensiontherappy.util;

import com.zennedex.therappylib.GlobalConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class CTReview {
    /**
     * Key names inside the flavor's nested object.
     */
    public static String NUM_COMPLETED_SESSIONS_REQUIRED = "NUM_COMPLETED_SESSIONS_REQUIRED";
    public static String CT_CORRECT_PERCENTAGE_REQUIRED = "CT_CORRECT_PERCENTAGE_REQUIRED";
    public static String CT_NUM_TRIALS_REQUIRED = "CT_NUM_TRIALS_REQUIRED";
    public static String SHOULD_ASK_FOR_REVIEW_IOS = "SHOULD_ASK_FOR_REVIEW_IOS";
    public static String SHOULD_ASK_FOR_REVIEW_ANDROID = "SHOULD_ASK_FOR_REVIEW_ANDROID";

    private int numCompletedSession, numTrials, percentage;
    private boolean isAskAndroid, isAskIos;
    /**
     * Field initializers run before the constructor body, so getJsonTitle can rely on these flags.
     * Matching is case-insensitive on the flavor text.
     */
    private boolean isLite = GlobalConfig.APP_FLAVOR.toLowerCase().contains("lite");
    private boolean isLanguage = GlobalConfig.APP_FLAVOR.toLowerCase().contains("language");

    public CTReview(JSONObject jsonObject) {
        // A missing key or wrong type stops reading at that key; the fields not yet read keep
        // their defaults of zero or false.
        try {
            JSONObject jsonCt = jsonObject.getJSONObject(getJsonTitle());
            numCompletedSession = jsonCt.getInt(NUM_COMPLETED_SESSIONS_REQUIRED);
            numTrials = jsonCt.getInt(CT_NUM_TRIALS_REQUIRED);
            percentage = jsonCt.getInt(CT_CORRECT_PERCENTAGE_REQUIRED);
            isAskAndroid = jsonCt.getBoolean(SHOULD_ASK_FOR_REVIEW_ANDROID);
            isAskIos = jsonCt.getBoolean(SHOULD_ASK_FOR_REVIEW_IOS);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A flavor containing "language" and "lite" gives "LanguageTherapyLite", "language" alone
     * gives "LanguageTherapy", and anything else gives "ComprehensionTherapy".
     */
    private String getJsonTitle(){
        if(isLanguage){
          return isLite ? "LanguageTherapyLite" : "LanguageTherapy";
        }
        return "ComprehensionTherapy";
    }

    public int getNumCompletedSession() {
        return numCompletedSession;
    }

    public int getNumTrials() {
        return numTrials;
    }

    public int getPercentage() {
        return percentage;
    }

    public boolean isAskAndroid() {
        return isAskAndroid;
    }

    public boolean isAskIos() {
        return isAskIos;
    }
}
