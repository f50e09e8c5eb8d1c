/*
 * Builds the styled recommendation text shown after a naming-practice session. Cue and activity
 * labels are loaded as localized strings when the object is constructed.
 * getSpannableRecommendationPhrase renders the stored phrase as HTML and bolds any of those labels
 * it mentions. It also bolds the name of a recommended application when an "application" change
 * has been recorded. getCues hands the cue labels to the builder, which walks them in array order
 * to pick the most-used cue.
 */
package com.zennedex.namingtherappy.utils.recommendations;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.StyleSpan;

import com.zennedex.namingtherappy.R;
import com.zennedex.therappylib.util.recommendations.Recommendation;

public class NamingPracticeRecommendation extends Recommendation {

    /**
     * Field initializers run in declaration order, so these labels must stay above CUES and
     * HIGHLIGHTS; if they were moved below, the arrays would be built from nulls.
     */
    private final String CUE_DESCRIPTION = getString(R.string.description);
    private final String CUE_FIRST_LETTER = getString(R.string.first_letter);
    private final String CUE_WRITTEN_WORD = getString(R.string.written_word);
    private final String CUE_PHRASE_COMPLETION = getString(R.string.phrase_completion);
    private final String CUE_FIRST_SOUND = getString(R.string.first_sound);
    private final String CUE_SPOKEN_WORD = getString(R.string.spoken_word);
    private final String NAMING_PRACTICE = getString(R.string.naming_practice).toLowerCase();
    private final String DESCRIBE = getString(R.string.describe).toLowerCase();
    private final String FLASHCARDS = getString(R.string.flashcards).toLowerCase();
    /**
     * Order matters: getMostUsedCue in the builder walks this array and keeps the earlier cue when
     * two counts tie.
     */
    public String[] CUES = {CUE_SPOKEN_WORD, CUE_FIRST_SOUND, CUE_PHRASE_COMPLETION, CUE_WRITTEN_WORD,
            CUE_FIRST_LETTER, CUE_DESCRIPTION};
    private String[] HIGHLIGHTS = {NAMING_PRACTICE, DESCRIBE, FLASHCARDS, CUE_DESCRIPTION, CUE_FIRST_LETTER,
            CUE_FIRST_SOUND, CUE_PHRASE_COMPLETION, CUE_SPOKEN_WORD, CUE_WRITTEN_WORD};

    @Override
    protected String getSettingName(Context context, String setting) {
        return "";
    }

    @Override
    protected String getSettingValueName(Context context, String setting, int value) {
        // For "application", the int value is passed on to getWrappedAppName to get a display
        // name; any other setting yields an empty string.
        if (setting.equals("application")) {
            return getWrappedAppName(context, value);
        }
        return "";
    }

    @Override
    public void makeRecommendedChanges(Context context) {

    }

    @Override
    public SpannableString getSpannableRecommendationPhrase(Context context) {
        // Images in the HTML are resolved through ImageGetter, and the result holds no markup, so
        // the span offsets below are taken from the rendered string.
        SpannableString recommendationPhrase = new SpannableString(Html.fromHtml(getRecommendationPhrase(),
                new ImageGetter(context), null));
        for (String word : HIGHLIGHTS) {
            // Presence is tested on the raw phrase, but the span position comes from the rendered
            // text; both sides are lowercased, so matching ignores case, and only the first
            // occurrence of each word is bolded.
            if (getRecommendationPhrase().toLowerCase().contains(word.toLowerCase())) {
                recommendationPhrase
                        .setSpan(new StyleSpan(Typeface.BOLD),
                                recommendationPhrase.toString().toLowerCase().indexOf(word.toLowerCase()),
                                recommendationPhrase.toString().toLowerCase().indexOf(word.toLowerCase()) + word
                                        .length(), 0);
            }
        }
        // The app name is lowercased before searching, so it matches however the phrase
        // capitalizes it; again only the first occurrence is bolded.
        if (mRecommendedChanges.keySet().contains("application")) {
            String app = getSettingValueName(context, "application",
                    mRecommendedChanges.get("application")).toLowerCase();
            recommendationPhrase.setSpan(new StyleSpan(Typeface.BOLD),
                    recommendationPhrase.toString().toLowerCase().indexOf(app),
                    recommendationPhrase.toString().toLowerCase().indexOf(app) + app.length(), 0);
        }
        return recommendationPhrase;
    }

    @Override
    public String[] getCues() {
        return CUES;
    }

}
