/*
 * Holds the review-prompt thresholds read from a JSON configuration, choosing the sub-object named
 * after the app flavor. The constructor copies the session count, trial count, correct percentage
 * and per-platform ask flags into fields that the getters return unchanged.
 */
package com.zennedex.writingtherapy.util;

import com.zennedex.therappylib.GlobalConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class WTReview {
  public static String SHOULD_ASK_FOR_REVIEW_ANDROID = "SHOULD_ASK_FOR_REVIEW_ANDROID";
  public static String SHOULD_ASK_FOR_REVIEW_IOS = "SHOULD_ASK_FOR_REVIEW_IOS";
  public static String NUM_COMPLETED_SESSIONS_REQUIRED = "NUM_COMPLETED_SESSIONS_REQUIRED";
  public static String WT_NUM_TRIALS_REQUIRED = "WT_NUM_TRIALS_REQUIRED";
  public static String WT_CORRECT_PERCENTAGE_REQUIRED = "WT_CORRECT_PERCENTAGE_REQUIRED";
  /**
   * Field initializers run before the constructor body, so both flags are already set when the
   * constructor calls getJsonTitle.
   */
  private boolean isLite = GlobalConfig.APP_FLAVOR.toLowerCase().contains("lite");
  private boolean isLanguage = GlobalConfig.APP_FLAVOR.toLowerCase().contains("language");
  private int numCompletedSession;
  private int numTrials;
  private boolean isAskAndroid;
  private int percentage;
  private boolean isAskIos;

  public WTReview(JSONObject jsonObject) {
    try {
      jsonObject = jsonObject.getJSONObject(getJsonTitle());
      this.numCompletedSession = jsonObject.getInt(NUM_COMPLETED_SESSIONS_REQUIRED);
      this.numTrials = jsonObject.getInt(WT_NUM_TRIALS_REQUIRED);
      this.isAskAndroid = jsonObject.getBoolean(SHOULD_ASK_FOR_REVIEW_ANDROID);
      this.isAskIos = jsonObject.getBoolean(SHOULD_ASK_FOR_REVIEW_IOS);
      this.percentage = jsonObject.getInt(WT_CORRECT_PERCENTAGE_REQUIRED);
    } catch (JSONException e) {
      // A missing section or key is printed and swallowed. Fields read before the failure keep
      // their values, and the rest stay 0 or false.
      e.printStackTrace();
    }
  }

  private String getJsonTitle() {
    if (isLanguage) {
      // A flavor whose lowercase form is "languagelite" matches both flags and picks
      // LanguageTherapyLite. A flavor with "lite" but without "language" still gives
      // WritingTherapy.
      return isLite ? "LanguageTherapyLite" : "LanguageTherapy";
    }
    return "WritingTherapy";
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
