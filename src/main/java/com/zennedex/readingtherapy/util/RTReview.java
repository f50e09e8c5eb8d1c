/*
 * Holds the review-prompt thresholds for one app variant, read once from a JSON object whose
 * top-level sections are named per variant. The constructor picks the section from the lowercased
 * build flavor, reads five values from it and exposes them through getters.
 */
package com.zennedex.readingtherapy.util;

import com.zennedex.therappylib.GlobalConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class RTReview {

    /**
     * Field names looked up inside the selected section.
     */
    public static String NUM_COMPLETED_SESSIONS_REQUIRED = "NUM_COMPLETED_SESSIONS_REQUIRED";
    public static String RT_CORRECT_PERCENTAGE_REQUIRED = "RT_CORRECT_PERCENTAGE_REQUIRED";
    public static String RT_NUM_TRIALS_REQUIRED = "RT_NUM_TRIALS_REQUIRED";
    public static String SHOULD_ASK_FOR_REVIEW_ANDROID = "SHOULD_ASK_FOR_REVIEW_ANDROID";
    public static String SHOULD_ASK_FOR_REVIEW_IOS = "SHOULD_ASK_FOR_REVIEW_IOS";

    private int numCompletedSession;
    private int percentage;
    private int numTrials;
    private boolean isAskIos;
    private boolean isAskAndroid;
    private boolean isLite;
    private boolean isLanguage;

    /**
     * Reads the values in order: sessions, trials, Android flag, iOS flag, percentage. A
     * JSONException, such as from a missing section or key, is printed and stops reading. Fields
     * after the failing one then keep their defaults of 0 or false; a missing
     * SHOULD_ASK_FOR_REVIEW_IOS leaves both isAskIos and percentage unset.
     */
    public RTReview(JSONObject reviewData){
        isLite = GlobalConfig.APP_FLAVOR.toLowerCase().contains("lite");
        isLanguage = GlobalConfig.APP_FLAVOR.toLowerCase().contains("language");
        try {
            final JSONObject jObject = reviewData.getJSONObject(getJsonTitle());
            numCompletedSession = jObject.getInt(NUM_COMPLETED_SESSIONS_REQUIRED);
            numTrials = jObject.getInt(RT_NUM_TRIALS_REQUIRED);
            isAskAndroid = jObject.getBoolean(SHOULD_ASK_FOR_REVIEW_ANDROID);
            isAskIos = jObject.getBoolean(SHOULD_ASK_FOR_REVIEW_IOS);
            percentage = jObject.getInt(RT_CORRECT_PERCENTAGE_REQUIRED);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A flavor containing "language" selects LanguageTherapy or its Lite section. Any other
     * flavor, even one containing "lite", uses ReadingTherapy.
     */
    private String getJsonTitle(){
        if(isLanguage){
            return (isLite ? "LanguageTherapyLite" : "LanguageTherapy");
        }else{
            return "ReadingTherapy";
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

    public int getPercentage() {
        return percentage;
    }

    public boolean isAskIos() {
        return isAskIos;
    }
}
