/*
 * Reads the review-prompt thresholds for this app variant from a JSON object. The constructor
 * picks a nested object by variant name and reads two integer thresholds and two per-platform ask
 * flags, which the getters return unchanged.
 */
package com.zennedex.namingtherappy.utils;

import com.zennedex.therappylib.GlobalConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class NTReview {

    public static String NUM_COMPLETED_SESSIONS_REQUIRED = "NUM_COMPLETED_SESSIONS_REQUIRED";
    public static String NT_NUM_TRIALS_REQUIRED = "NT_NUM_TRIALS_REQUIRED";
    public static String SHOULD_ASK_FOR_REVIEW_ANDROID = "SHOULD_ASK_FOR_REVIEW_ANDROID";
    public static String SHOULD_ASK_FOR_REVIEW_IOS = "SHOULD_ASK_FOR_REVIEW_IOS";

    /**
     * Field initialisers run before the constructor body, so getJsonTitle already sees these
     * flags.
     */
    private boolean isLite = GlobalConfig.APP_FLAVOR.toLowerCase().contains("lite");
    private boolean isLanguage = GlobalConfig.APP_FLAVOR.toLowerCase().contains("language");

    private int numCompletedSession;
    private int numTrials;
    private boolean isAskAndroid;
    private boolean isAskIos;

    public NTReview(JSONObject jsonObject) {
        // On a missing key or wrong type the stack trace is printed; fields read before the
        // failing key keep their values and the rest stay 0 or false.
        try {
            JSONObject object = jsonObject.getJSONObject(getJsonTitle());
            numCompletedSession = object.getInt(NUM_COMPLETED_SESSIONS_REQUIRED);
            numTrials = object.getInt(NT_NUM_TRIALS_REQUIRED);
            isAskAndroid = object.getBoolean(SHOULD_ASK_FOR_REVIEW_ANDROID);
            isAskIos = object.getBoolean(SHOULD_ASK_FOR_REVIEW_IOS);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private String getJsonTitle() {
        // Example: a flavor containing both 'language' and 'lite' reads 'LanguageTherapyLite'; any
        // flavor without 'language' reads 'NamingTherapy'.
        if (isLanguage) {
            return isLite ? "LanguageTherapyLite" : "LanguageTherapy";
        } else {
            return "NamingTherapy";
        }
    }

    public int getNumCompletedSession() {
        return numCompletedSession;
    }

    public int getNumTrials() {
        return numTrials;
    }

    public boolean isAskAndroid() {
        return isAskAndroid;
    }

    public boolean isAskIos() {
        return isAskIos;
    }
}
