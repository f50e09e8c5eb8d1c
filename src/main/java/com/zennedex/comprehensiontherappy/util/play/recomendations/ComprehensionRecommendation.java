/*
 * Turns the map of recommended setting changes held by the Recommendation base into readable text,
 * and writes those changes to preferences. formRecommendationPhrase adds one sentence per key to
 * the end of the phrase already held. It uses an app-change template for the "application" key and
 * a setting template for any other key. The name helpers map keys and int values to localized
 * strings using PrefUtil's key tests. makeRecommendedChanges marks the recommendation as applied
 * and saves every value through PrefUtil.
 */
package com.zennedex.comprehensiontherappy.util.play.recomendations;

import android.content.Context;

import com.zennedex.comprehensiontherappy.R;
import com.zennedex.comprehensiontherappy.util.PrefUtil;
import com.zennedex.therappylib.TherapyApplication;
import com.zennedex.therappylib.util.recommendations.Recommendation;

/**
 * Recommendation for the comprehension game
 *
 * @see Recommendation
 */
public class ComprehensionRecommendation extends Recommendation {
    /**
     * This array is indexed by difficulty level, so a difficulty value must be 0, 1 or 2 when
     * getSettingValueName is called.
     */
    protected static final int[] DIFFICULTY_NAMES = new int[]{
            R.string.ct_settings_difficulty_easy,
            R.string.ct_settings_difficulty_medium,
            R.string.ct_settings_difficulty_hard,
    };

    public void formRecommendationPhrase(Context context) {
        // With no changes, the phrase is left exactly as it was.
        if (mRecommendedChanges.size() == 0) {
            return;
        }

        StringBuilder builder = new StringBuilder(mRecommendationPhrase);
        // A single space separates the existing phrase from the appended change sentences.
        builder.append(" ");

        for (String currentKey : mRecommendedChanges.keySet()) {
            if (currentKey.equals("application")) {
                builder.append(context.getString(R.string.ct_recommendation_change_app_template,
                        getAppName(context, mRecommendedChanges.get("application"))));
            } else {
                builder.append(context.getString(getStringResource(currentKey), getSettingName(context, currentKey),
                        getSettingValueName(context, currentKey, mRecommendedChanges.get(currentKey))));
            }
        }

        mRecommendationPhrase = builder.toString();
    }

    /**
     * Field-size keys get the general setting template, and every other key gets the difficulty
     * template. That includes keys that PrefUtil does not treat as difficulty keys.
     */
    private int getStringResource(String currentKey) {
        if (PrefUtil.isKeyFieldSize(currentKey)) {
            return R.string.ct_recommendation_change_setting_template;
        } else {
            return R.string.ct_recommendation_change_setting_template_difficulty;
        }
    }

    @Override
    public void makeRecommendedChanges(Context context) {
        // The flag is set before the preferences are written. Every key in the map is written,
        // including "application" when it is present.
        mApplied = true;

        for (String currentKey : mRecommendedChanges.keySet()) {
            PrefUtil.changePreferenceAndSaveOld(context, currentKey, mRecommendedChanges.get(currentKey));
        }
    }

    @Override
    protected String getSettingName(Context context, String key) {
        if (PrefUtil.isKeyFieldSize(key)) {
            return context.getString(R.string.settings_number_choices);
        } else if (PrefUtil.isKeyDifficulty(key)) {
            return context.getString(R.string.ct_settings_difficulty_change);
        } else if (key.equals("application")) {
            return getWrappedAppName(TherapyApplication.getInstance(), mRecommendedChanges.get("application"));
        } else {
            return "";
        }
    }

    /**
     * This matches getSettingName except for difficulty keys, which use a different label string
     * here.
     */
    @Override
    protected String getSettingNameHighlighted(Context context, String key) {
        if (PrefUtil.isKeyFieldSize(key)) {
            return context.getString(R.string.settings_number_choices);
        } else if (PrefUtil.isKeyDifficulty(key)) {
            return context.getString(R.string.ct_settings_difficulty);
        } else if (key.equals("application")) {
            return getWrappedAppName(TherapyApplication.getInstance(), mRecommendedChanges.get("application"));
        } else {
            return "";
        }
    }

    @Override
    protected String getSettingValueName(Context context, String key, int value) {
        if (PrefUtil.isKeyFieldSize(key)) {
            // A field size of 0 is shown as the "auto" label. Any other value is shown as its
            // number, so 4 becomes "4".
            return value == 0 ? context.getString(R.string.ct_settings_field_size_auto) : String.valueOf(value);
        } else if (PrefUtil.isKeyDifficulty(key)) {
            return context.getString(DIFFICULTY_NAMES[value]);
        } else {
            return "";
        }
    }
}
