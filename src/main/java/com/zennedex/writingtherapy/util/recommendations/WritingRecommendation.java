/*
 * Turns a map of recommended setting changes into the recommendation text shown to the user, and
 * writes those changes to preferences when they are applied. formRecommendationPhrase starts from
 * the prefix already held in mRecommendationPhrase and appends one clause per key. It hands the
 * "zactivity" and "application" keys to helpers and skips the activity-difficulty key, which only
 * addActivityRecommendation reads. So the prefix and all changes must be set before it runs.
 * makeHighlighting bolds the words "Build" and "Create" in the rendered text, and
 * makeRecommendedChanges writes every map entry through PrefUtil.
 */
package com.zennedex.writingtherapy.util.recommendations;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StyleSpan;

import com.zennedex.therappylib.util.recommendations.Recommendation;
import com.zennedex.writingtherapy.R;
import com.zennedex.writingtherapy.util.PrefUtil;
import com.zennedex.writingtherapy.util.play.PlayResults;

public class WritingRecommendation extends Recommendation {
    public static final String KEY_ACTIVITY_DIFFICULTY = "activity_difficulty";

    /**
     * Activity titles indexed by a "zactivity" value minus one, so value 1 gives the fitb title
     * and value 4 gives the swyh title.
     */
    private static final int[] ACTIVITIES = new int[]{
            R.string.wt_play_title_fitb,
            R.string.wt_play_title_copy,
            R.string.wt_play_title_swys,
            R.string.wt_play_title_swyh,
    };

    /**
     * Words searched for case-insensitively in the recommendation phrase and bolded by
     * makeHighlighting.
     */
    private static final String[] EXTERNAL_ACTIVITIES = new String[]{
        "Build", "Create"
    };

    /**
     * Play mode used to look up this mode's difficulty preference key.
     */
    private int mode;

    public WritingRecommendation(int mode) {
        this.mode = mode;
    }

    @Override
    public SpannableString makeHighlighting(Context context, String text) {
        SpannableString spannable = super.makeHighlighting(context, text);

        // For each word present in the phrase, only its first occurrence in the lowercased text is
        // bolded; for example "Build" found at index 10 gets a bold span from 10 to 15.
        for (String activity : EXTERNAL_ACTIVITIES) {
            if (getRecommendationPhrase().toLowerCase().contains(activity.toLowerCase())) {
                spannable.setSpan(new StyleSpan(Typeface.BOLD), spannable.toString().toLowerCase().indexOf(activity.toLowerCase()), spannable.toString().toLowerCase().indexOf(activity.toLowerCase()) + activity.length(), 0);
            }
        }

        return spannable;
    }

    public void formRecommendationPhrase(Context context, PlayResults results) {
        // With no changes the prefix phrase is left as it is, with no trailing space or extra
        // note.
        if (mRecommendedChanges.size()==0){
            return;
        }

        StringBuilder recommendationPhrase =
                new StringBuilder(mRecommendationPhrase);
        // Separates the prefix from the first clause; addAppRecommendation may later delete this
        // trailing character.
        recommendationPhrase.append(" ");
        // Clauses appear in the map's key iteration order, and each ordinary key uses the
        // change-setting template with its setting name and value name.
        for (String key : mRecommendedChanges.keySet()) {
            if (key.equals(KEY_ACTIVITY_DIFFICULTY)) {
                continue;
            }

            if (key.equals("zactivity")) {
                addActivityRecommendation(context, recommendationPhrase);
                continue;
            }

            if (key.equals("application")) {
                addAppRecommendation(context, recommendationPhrase);
                continue;
            }

            recommendationPhrase.append(context.getString(R.string.wt_recommendation_change_setting_template,
                    getSettingName(context, key), getSettingValueName(context, key, mRecommendedChanges.get(key))));
        }

        boolean isLite = "lite".toLowerCase().contains("lite");

        // A note about limiting the number of letters follows a "<br>" break when this mode's
        // difficulty level is 0, changes exist and the total score is below 49.
        if (PrefUtil.getDifficultyLevel(context, PrefUtil.getDifficultyLevelKey(mode)) == 0 &&
                mRecommendedChanges.size()>0 && !isLite && results.getTotalPercent()<49) {
            recommendationPhrase.append("<br>");
            recommendationPhrase.append(context.getString(R.string.wt_recommendation_limit_number_of_letters));
        }

        mRecommendationPhrase = recommendationPhrase.toString();
    }

    private void addActivityRecommendation(Context context, StringBuilder recommendationPhrase){
        // With an activity difficulty present, the template names both values; for example
        // zactivity 2 and difficulty 1 give the copy title and entry 1 of the difficulty titles.
        if (mRecommendedChanges.keySet().contains(KEY_ACTIVITY_DIFFICULTY)) {
            recommendationPhrase.append(context.
                    getString(R.string.wt_recommendation_change_activity_difficult_template,
                            getSettingValueName(context, "zactivity", mRecommendedChanges.get("zactivity")),
                            getSettingValueName(context, KEY_ACTIVITY_DIFFICULTY, mRecommendedChanges.get(KEY_ACTIVITY_DIFFICULTY))));
        } else {
            recommendationPhrase.append(context.
                    getString(R.string.wt_recommendation_change_activity_template,
                            getSettingValueName(context, "zactivity", mRecommendedChanges.get("zactivity"))));
        }
    }

    private void addAppRecommendation(Context context, StringBuilder recommendationPhrase){
        int id_text = R.string.wt_recommendation_change_app_template;

        // For CONVERSATION and ADV_WT, when other changes exist, the last character is removed and
        // the "or" template is used so the app reads as an alternative. ADV_CT always drops the
        // last character, ADV_NT appends directly, and any other value appends nothing.
        if (mRecommendedChanges.get("application") == CONVERSATION) {
            if (mRecommendedChanges.size()>1){
                recommendationPhrase.delete(recommendationPhrase.length()-1, recommendationPhrase.length());
                id_text = R.string.wt_recommendation_change_app_or_template;
            }

            recommendationPhrase.append(context.getString(id_text,
                    getAppName(context, mRecommendedChanges.get("application"))));

        } else if (mRecommendedChanges.get("application") == ADV_CT){
            recommendationPhrase.delete(recommendationPhrase.length()-1, recommendationPhrase.length());
            recommendationPhrase.append(context.getString(R.string.wt_recommendation_build_adv_ct,
                    getAppName(context, mRecommendedChanges.get("application"))));
        } else if (mRecommendedChanges.get("application") == ADV_NT){
            recommendationPhrase.append(context.getString(R.string.wt_recommendation_create_adv_nt,
                                getAppName(context, mRecommendedChanges.get("application"))));
        } else if (mRecommendedChanges.get("application") == ADV_WT){
            if (mRecommendedChanges.size() > 1) {
                recommendationPhrase.delete(recommendationPhrase.length() - 1, recommendationPhrase.length() );
                id_text = R.string.wt_recommendation_change_app_or_template;
            }
            recommendationPhrase.append(context.getString(id_text,
                getAppName(context, mRecommendedChanges.get("application"))));
        }
    }

    @Override
    public void makeRecommendedChanges(Context context) {
        // Marks the recommendation applied, then writes every key, including "zactivity",
        // "application" and the activity difficulty, passing the key as both name and preference
        // key.
        mApplied = true;

        for (String key : mRecommendedChanges.keySet()) {
            PrefUtil.changePreference(context, key, mRecommendedChanges.get(key), key);
        }
    }

    @Override
    protected String getSettingName(Context context, String key) {
        // Only difficulty keys have a visible setting name; all other keys yield an empty string
        // in the clause.
        if (PrefUtil.isKeyDifficulty(key)) {
            return context.getString(R.string.settings_difficulty);
        } else {
            return "";
        }
    }

    @Override
    protected String getSettingValueName(Context context, String key, int value) {
        // Difficulty values index the titles array directly from 0, while "zactivity" values start
        // at 1. A value outside either array throws ArrayIndexOutOfBoundsException.
        if (PrefUtil.isKeyDifficulty(key) || key.equals(KEY_ACTIVITY_DIFFICULTY)) {
            String[] arrayList = context.getResources().getStringArray(R.array.wt_settings_difficulty_list_titles);
            return arrayList[value];
        } else if (key.equals("application")) {
            return getWrappedAppName(context, value);
        } else if (key.equals("zactivity")) {
            return context.getString(ACTIVITIES[value-1]);
        } else {
            return "";
        }
    }
}
