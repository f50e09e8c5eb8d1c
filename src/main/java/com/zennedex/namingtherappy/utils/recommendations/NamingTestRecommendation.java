/*
 * Recommendation shown after a naming test. It maps an "application" setting value to a wrapped
 * app name. It enables the try-app action only for a recorded application other than NAMING. It
 * bolds the in-app activity names that appear in its recommendation phrase.
 */
package com.zennedex.namingtherappy.utils.recommendations;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StyleSpan;

import com.zennedex.namingtherappy.R;
import com.zennedex.therappylib.util.recommendations.Recommendation;

public class NamingTestRecommendation extends Recommendation {

    private final String NAMING_PRACTICE = getString(R.string.naming_practice).toLowerCase();
    private final String DESCRIBE = getString(R.string.describe).toLowerCase();
    private final String FLASHCARDS = getString(R.string.flashcards).toLowerCase();
    /**
     * The labels are lowercased once here; the search below lowercases the phrase too, so matching
     * ignores case.
     */
    private final String[] IN_APP_ACTIVITIES = {NAMING_PRACTICE, DESCRIBE, FLASHCARDS};

    @Override
    protected String getSettingName(Context context, String setting) {
        return "";
    }

    @Override
    protected String getSettingValueName(Context context, String setting, int value) {
        if (setting.equals("application")) {
            return getWrappedAppName(context, value);
        }
        return "";
    }

    @Override
    public void makeRecommendedChanges(Context context) {

    }

    @Override
    public boolean canTryApp() {
        // True only when an "application" change exists and its value is not
        // Recommendation.NAMING.
        return mRecommendedChanges.size() > 0 && mRecommendedChanges.keySet()
                .contains("application")
                && mRecommendedChanges.get("application") != Recommendation.NAMING;
    }

    @Override
    public SpannableString getSpannableExplanationPhrase(Context context) {
        // Delegates the styling to the inherited makeHighlighting.
        return makeHighlighting(context, getExplanationPhrase());
    }

    @Override
    public SpannableString getSpannableRecommendationPhrase(Context context) {
        // The phrase is not parsed as HTML here, so offsets found in the raw string line up with
        // the spannable text; only the first occurrence of each activity name is bolded.
        SpannableString recommendationPhrase = new SpannableString(getRecommendationPhrase());
        for (String word : IN_APP_ACTIVITIES) {
            if (getRecommendationPhrase().toLowerCase().contains(word.toLowerCase())) {
                recommendationPhrase
                        .setSpan(new StyleSpan(Typeface.BOLD),
                                getRecommendationPhrase().toLowerCase().indexOf(word.toLowerCase()),
                                getRecommendationPhrase().toLowerCase().indexOf(word.toLowerCase()) + word
                                        .length(), 0);
            }
        }
        return recommendationPhrase;
    }

}
