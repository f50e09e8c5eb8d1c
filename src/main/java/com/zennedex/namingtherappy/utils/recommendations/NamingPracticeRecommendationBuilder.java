/*
 * Turns one practice session's PlayResults into a NamingPracticeRecommendation. The constructor
 * reduces the results to mPercent, the share of scored items named correctly without cues.
 * makeRecommendation then attaches a motivation phrase for that score. Once enough items were
 * scored, it also attaches an explanation and a recommendation, both picked by the same five score
 * bands. Some recommendation phrases also record an "application" change on the recommendation,
 * which that class later bolds in the text.
 */
package com.zennedex.namingtherappy.utils.recommendations;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zennedex.namingtherappy.R;
import com.zennedex.namingtherappy.screens.play.PlayResults;
import com.zennedex.namingtherappy.utils.PrefUtils;
import com.zennedex.therappylib.util.recommendations.MotivationPhrasesTable;
import com.zennedex.therappylib.util.recommendations.Recommendation;
import com.zennedex.therappylib.util.recommendations.RecommendationBuilder;

import java.util.HashMap;

public class NamingPracticeRecommendationBuilder extends RecommendationBuilder {

    private int mPercent;
    private final PlayResults mResults;

    public NamingPracticeRecommendationBuilder(Context context, int game, SQLiteDatabase database, PlayResults results) {
        super(context, game, database);
        mResults = results;
        // Truncated, not rounded: 1 correct of 3 gives 33.33 and so 33. With nothing scored, 0 /
        // 0f is NaN, which casts to 0.
        mPercent = (int) (((float) (results.getCorrectWithoutCues()) / results.getTotalScored()) * 100);
    }

    @Override
    protected void makeRecommendation() {
        mRecommendation = new NamingPracticeRecommendation();
        // The motivation phrase is set before the early returns, so every outcome gets one.
        mRecommendation.setMotivationPhrase(MotivationPhrasesTable.getPhraseForScore(mDatabase, mPercent).getPhrase());
        // Zero scored with five or more seen gets its own message; zero scored with fewer seen
        // falls into the next branch, as does any count from 1 to 4, and neither path sets a
        // recommendation phrase.
        if (mResults.getTotalScored() == 0 && mResults.getSeenNotScored() >= 5) {
            mRecommendation.setExplanationPhrase(mContext.getString(R.string.nt_recommendations_none_scored));
            return;
        } else if (mResults.getTotalScored() < 5) {
            mRecommendation.setExplanationPhrase(mContext.getString(R.string.recommendations_try_more));
            return;
        }
        // getRecommendationPhrase writes changes into mRecommendation, so it must run after the
        // object is created above.
        mRecommendation.setExplanationPhrase(getExplanationPhrase());
        mRecommendation.setRecommendationPhrase(getRecommendationPhrase());
    }

    @Override
    protected String getExplanationPhrase() {
        // Bands are 0–9, 10–49, 50–69, 70–89 and 90 up, the same edges getRecommendationPhrase
        // uses; for example 3 of 4 without cues gives 75, the "good" band.
        if (mPercent <= 9) {
            return mContext.getString(R.string.nt_recommendation_explanation_very_bad);
        } else if (mPercent <= 49) {
            return mContext.getString(R.string.nt_recommendations_explanation_bad);
        } else if (mPercent <= 69) {
            return mContext.getString(R.string.nt_recommendations_explanation_not_bad);
        } else if (mPercent <= 89) {
            return mContext.getString(R.string.nt_recommendations_explanation_good);
        } else {
            return mContext.getString(R.string.nt_recommendations_explanation_very_good);
        }
    }

    @Override
    protected String getRecommendationPhrase() {
        if (mPercent <= 9) {
            if (isLanguageEnglish()) {
                mRecommendation.addRecommendationChange("application",
                        Recommendation.APRAXIA);
                return mContext.getString(R.string.nt_recommendations_add_custom_apraxia,
                        mContext.getString(Recommendation.APRAXIA));
            }
            return mContext.getString(R.string.nt_recommendations_add_custom);
        } else if (mPercent <= 49) {
            // This band adds no recommendation text and records no change.
            return "";
        } else if (mPercent <= 69) {
            // Names the cue that helped most only when cues were used this session; otherwise it
            // suggests using cues.
            if (mResults.isCueUsed()) {
                return mContext.getString(R.string.nt_recommendations_most_used_cue, getMostUsedCue());
            } else {
                return mContext.getString(R.string.nt_recommendations_use_cues);
            }
        } else if (mPercent <= 89) {
            return mContext.getString(R.string.recommendations_keep_trying);
        } else {
            // The top band records ADV_NT for English users and CONVERSATION for other languages
            // as the "application" change, and puts that app's name into the phrase.
            if (isLanguageEnglish()) {
                mRecommendation.addRecommendationChange("application", Recommendation.ADV_NT);
                return mContext.getString(R.string.nt_recommendations_try_describe_adv_nt,
                        mContext.getString(Recommendation.ADV_NT));
            } else {
                mRecommendation
                        .addRecommendationChange("application", Recommendation.CONVERSATION);
                return mContext.getString(R.string.nt_recommendations_try_describe_conversation,
                        mContext.getString(Recommendation.CONVERSATION));
            }
        }
    }

    /**
     * Returns the cue label with the highest count in the results' correct-by-cue map, walking
     * labels in getCues order. The strict comparison keeps the earlier label on a tie, and
     * starting max at -1 lets a zero count still be chosen. It returns "" only if getCues is
     * empty.
     */
    private String getMostUsedCue() {
        HashMap<String, Integer> cuesMap = mResults.getCuesCorrectMap();
        String maxKey = "";
        int max = -1;
        for (String cue : mRecommendation.getCues()) {
            if (cuesMap.get(cue) > max) {
                max = cuesMap.get(cue);
                maxKey = cue;
            }
        }
        return maxKey;
    }

    private boolean isLanguageEnglish() {
        // Only the "us" and "uk" language codes count as English.
        String language = PrefUtils.getLanguage(mContext);
        return language.equals("us") || language.equals("uk");
    }

}
