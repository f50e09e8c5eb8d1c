/*
 * Builds the recommendation shown after a naming test from raw scored and correct trial counts.
 * Until 30 trials are scored, it only asks the user to finish the test. After that it turns
 * continuing off. makeAppRecommendations fills the explanation with an application suggestion, and
 * makeInAppRecommendations fills the recommendation with an in-app activity, both chosen by score
 * band. Every suggested application is recorded as an "application" change on a
 * NamingTestRecommendation, whose canTryApp ignores NAMING.
 */
package com.zennedex.namingtherappy.utils.recommendations;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zennedex.namingtherappy.R;
import com.zennedex.namingtherappy.utils.PrefUtils;
import com.zennedex.therappylib.util.recommendations.MotivationPhrasesTable;
import com.zennedex.therappylib.util.recommendations.Recommendation;
import com.zennedex.therappylib.util.recommendations.RecommendationBuilder;

public class NamingTestLiteRecommendationBuilder extends RecommendationBuilder {

    /**
     * Number of scored trials at which the test counts as finished.
     */
    private static final int TEST_LENGTH = 30;

    private int mScoredTrials;
    private int mCorrectTrials;

    private int mPercent;

    public NamingTestLiteRecommendationBuilder(Context context, int game, SQLiteDatabase database, int scoredTrials,
                                               int correctTrials) {
        super(context, game, database);
        mCorrectTrials = correctTrials;
        mScoredTrials = scoredTrials;
        // Truncated toward zero: 29 of 30 gives 96.67 and so 96. Zero scored trials give NaN,
        // which casts to 0.
        mPercent = (int) (((float) (correctTrials) / scoredTrials) * 100);
    }

    @Override
    protected void makeRecommendation() {
        mRecommendation = new NamingTestRecommendation();
        // A short test still gets a motivation phrase for its partial score, but no recommendation
        // phrase and no application change.
        if (mScoredTrials < TEST_LENGTH) {
            mRecommendation.setMotivationPhrase(MotivationPhrasesTable.getPhraseForScore(mDatabase,
                    mPercent).getPhrase());
            mRecommendation.setExplanationPhrase(mContext.getString(R.string.nt_test_recommendations_complete_test));
            return;
        }
        // Only a finished test reaches this call, which turns continuing off before the phrases
        // are filled.
        mRecommendation.setAllowContinue(false);
        mRecommendation.setMotivationPhrase(MotivationPhrasesTable.getPhraseForScore(mDatabase,
                mPercent).getPhrase());
        makeAppRecommendations();
        makeInAppRecommendations();
    }

    private void makeAppRecommendations() {
        // The lowest band records APRAXIA in English and NAMING in other languages; scores 10 to
        // 88 always record NAMING, which canTryApp treats as nothing to try.
        if (mPercent <= 9) {
            if (isLanguageEnglish()) {
                mRecommendation.setExplanationPhrase(mContext.getString(R.string.nt_test_recommendations_app_apraxia,
                        mContext.getString(Recommendation.APRAXIA)));
                mRecommendation.addRecommendationChange("application",
                        Recommendation.APRAXIA);
            } else {
                mRecommendation.setExplanationPhrase(mContext.getString(R.string
                        .nt_test_recommendations_lite_app_this, mContext.getString(Recommendation.NAMING)));
                mRecommendation.addRecommendationChange("application",
                        Recommendation.NAMING);
            }
        } else if (mPercent < 89) {
            mRecommendation.setExplanationPhrase(mContext.getString(R.string
                    .nt_test_recommendations_lite_app_this, mContext.getString(Recommendation.NAMING)));
            mRecommendation.addRecommendationChange("application",
                    Recommendation.NAMING);
        } else {
            // The top band records ADV_NT for English users and CONVERSATION otherwise, and puts
            // that app's name into the explanation.
            if (isLanguageEnglish()) {
                mRecommendation.setExplanationPhrase(mContext.getString(R.string.nt_test_recommendations_app_adv_nt,
                        mContext.getString(Recommendation.ADV_NT)));
                mRecommendation.addRecommendationChange("application", Recommendation.ADV_NT);
            } else {
                mRecommendation.setExplanationPhrase(mContext.getString(R.string.nt_test_recommendations_app_conversation,
                        mContext.getString(Recommendation.CONVERSATION)));
                mRecommendation.addRecommendationChange("application",
                        Recommendation.CONVERSATION);
            }
        }
    }

    private void makeInAppRecommendations() {
        // Picks the recommendation phrase using bands 0–9, 10–49, 50–69, 70–89 and 90 up; only the
        // lowest band depends on language.
        if (mPercent <= 9) {
            if (isLanguageEnglish()) {
                mRecommendation.setRecommendationPhrase(mContext.getString(R.string
                        .nt_test_recommendations_lite_inapp_very_bad));
            } else {
                mRecommendation.setRecommendationPhrase(mContext.getString(R.string
                        .nt_test_recommendations_lite_inapp_very_bad_other_lang));
            }
        } else if (mPercent <= 49) {
            mRecommendation.setRecommendationPhrase(mContext.getString(R.string
                    .nt_test_recommendations_lite_inapp_bad));
        } else if (mPercent <= 69) {
            mRecommendation.setRecommendationPhrase(mContext.getString(R.string
                    .nt_test_recommendations_lite_inapp_not_bad));
        } else if (mPercent <= 89) {
            mRecommendation.setRecommendationPhrase(mContext.getString(R.string
                    .nt_test_recommendations_inapp_good));
        } else {
            mRecommendation.setRecommendationPhrase(mContext.getString(R.string
                    .nt_test_recommendations_inapp_very_good));
        }
    }

    private boolean isLanguageEnglish() {
        // Only the "us" and "uk" language codes count as English.
        String language = PrefUtils.getLanguage(mContext);
        return language.equals("us") || language.equals("uk");
    }

    /**
     * This builder sets its phrases directly in makeRecommendation, so both phrase overrides
     * return null.
     */
    @Override
    protected String getExplanationPhrase() {
        return null;
    }

    @Override
    protected String getRecommendationPhrase() {
        return null;
    }

}
