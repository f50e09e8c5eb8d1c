/*
 * Builds a ComprehensionRecommendation from one game's PlayResults and the current preferences.
 * The result holds a motivation phrase looked up by score in the database, an explanation phrase,
 * and at most one concrete change. When the total size is below 5, only the motivation phrase and
 * a "try more" explanation are set. Otherwise it tries field size, then difficulty, then a
 * different app, and keeps the first of these that succeeds. Each try signals "nothing to suggest"
 * by throwing RecommendationException, and score bands at 49, 69 and 89 percent choose both the
 * phrases and the steps.
 */
package com.zennedex.comprehensiontherappy.util.play.recomendations;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zennedex.comprehensiontherappy.R;
import com.zennedex.comprehensiontherappy.util.PrefUtil;
import com.zennedex.comprehensiontherappy.util.play.PlayResults;
import com.zennedex.therappylib.util.Log;
import com.zennedex.therappylib.util.recommendations.MotivationPhrasesTable;
import com.zennedex.therappylib.util.recommendations.Recommendation;
import com.zennedex.therappylib.util.recommendations.RecommendationBuilder;
import com.zennedex.therappylib.util.recommendations.RecommendationException;

public class ComprehensionRecommendationBuilder extends RecommendationBuilder {
    private static final String TAG = "RecommendationBuilder";
    private PlayResults mResults;
    /**
     * mDifficulty and mFieldSize are preference keys. They are used to read the current level and
     * also as the key of the change that gets recorded.
     */
    private String mDifficulty;
    private String mFieldSize;

    public ComprehensionRecommendationBuilder(PlayResults results, Context context, int playMode,
                                              SQLiteDatabase database, String difficulty, String fieldSize) {
        super(context, playMode, database);
        mResults = results;
        mDifficulty = difficulty;
        mFieldSize = fieldSize;
    }

    @Override
    protected void makeRecommendation() {
        mRecommendation = new ComprehensionRecommendation();

        // Too few results to judge, so no change and no recommendation phrase are set.
        if (mResults.getTotalSize() < 5) {
            mRecommendation.setMotivationPhrase(MotivationPhrasesTable
                    .getPhraseForScore(mDatabase, mResults.getTotalPercent()).getPhrase());
            mRecommendation.setExplanationPhrase(getString(R.string.recommendations_try_more));
        } else {
            mRecommendation.setMotivationPhrase(MotivationPhrasesTable
                    .getPhraseForScore(mDatabase, mResults.getTotalPercent()).getPhrase());
            mRecommendation.setExplanationPhrase(getExplanationPhrase());

            try {
                tryMakeRecommendation();
                mRecommendation.setRecommendationPhrase(getRecommendationPhrase());
            } catch (RecommendationException e) {
                Log.d(TAG, "makeRecommendation: can't make any recommendations!");
                // When no change fits, the prefix phrase is still set, but only for scores
                // strictly between 69 and 89, such as 75. Any other score leaves the
                // recommendation phrase unset.
                if (mResults.getTotalPercent() > 69 && mResults.getTotalPercent() < 89) {
                    mRecommendation.setRecommendationPhrase(getRecommendationPhrase());
                }
            }
        }
    }

    private void tryMakeRecommendation() throws RecommendationException {
        try {
            // Each successful try returns at once, so the recommendation ends up with at most one
            // change.
            int tryMakeFieldSizeRecommendation = tryMakeFieldSizeRecommendation();
            mRecommendation.addRecommendationChange(mFieldSize, tryMakeFieldSizeRecommendation);
            return;
        } catch (RecommendationException e) {
            Log.d(TAG, "makeRecommendation: can't make recomendation for change Field Size");
        }
        try {
            int tryMakeDifficultyRecommendation = tryMakeDifficultyRecommendation();
            mRecommendation.addRecommendationChange(mDifficulty, tryMakeDifficultyRecommendation);
            return;
        } catch (RecommendationException e) {
            Log.d(TAG, "makeRecommendation: can't make recomendation for change Difficulty");
        }
        try {
            int tryMakeAppRecommendation = tryMakeAppRecommendation();
            mRecommendation.addRecommendationChange("application", tryMakeAppRecommendation);
            return;
        } catch (RecommendationException e) {
            Log.d(TAG, "makeRecommendation: can't make recomendation for change App");
        }
        // This point is reached only when all three tries failed.
        throw new RecommendationException();
    }

    private int tryMakeFieldSizeRecommendation() throws RecommendationException {
        int currentFieldSize = PrefUtil.getFieldSize(mContext, mFieldSize);

        // The field size is stepped by score: at or below 49 it shrinks, above 89 it grows to 0,
        // and anything in between gives no change. For example, a current size of 4 with a score
        // of 95 returns 6, and size 3 with a score of 40 returns 2. Sizes other than 0, 2, 3, 4
        // and 6 never produce a change.
        switch (currentFieldSize) {
            case 0:
                if (mResults.getTotalPercent() <= 49) {
                    return 2;
                }
                throw new RecommendationException();
            case 2:
                if (mResults.getTotalPercent() <= 89) {
                    throw new RecommendationException();
                }
                return 0;
            case 3:
                if (mResults.getTotalPercent() <= 49) {
                    return 2;
                } else if (mResults.getTotalPercent() <= 89) {
                    throw new RecommendationException();
                } else {
                    return 0;
                }
            case 4:
                if (mResults.getTotalPercent() <= 49) {
                    return 0;
                } else if (mResults.getTotalPercent() <= 89) {
                    throw new RecommendationException();
                } else {
                    return 6;
                }
            case 6:
                if (mResults.getTotalPercent() <= 49) {
                    return 0;
                } else {
                    throw new RecommendationException();
                }
            default:
                throw new RecommendationException();
        }
    }

    private int tryMakeDifficultyRecommendation() throws RecommendationException {
        int currentDifficultyLevel = PrefUtil.getDifficultyLevel(mContext, mDifficulty);

        // A level rises by one above 89 and falls by one at or below 49, within the range 0 to 2.
        // For level 2, the fall happens only below 49, and a score of exactly 49 gives no change.
        switch (currentDifficultyLevel) {
            case 0:
                if (mResults.getTotalPercent() <= 89) {
                    throw new RecommendationException();
                }
                return 1;
            case 1:
                if (mResults.getTotalPercent() <= 49) {
                    return 0;
                } else if (mResults.getTotalPercent() <= 89) {
                    throw new RecommendationException();
                } else {
                    return 2;
                }
            case 2:
                if (mResults.getTotalPercent() >= 49) {
                    throw new RecommendationException();
                }
                return 1;
            default:
                throw new RecommendationException();
        }
    }

    private int tryMakeAppRecommendation() throws RecommendationException {
        // A different app is suggested only for play modes 1, 2 and 3, and only above 89 percent.
        // Mode 1 picks ADV_CT for English, and READING otherwise. Modes 2 and 3 always pick
        // READING.
        switch (mPlayMode) {
            case 1:
                if (mResults.getTotalPercent() <= 89) {
                    throw new RecommendationException();
                }
                if (isLanguageEnglish()) {
                    return Recommendation.ADV_CT;
                } else {
                    return Recommendation.READING;
                }

            case 2:
            case 3:
                if (mResults.getTotalPercent() <= 89) {
                    throw new RecommendationException();
                }
                return Recommendation.READING;
            default:
                throw new RecommendationException();
        }
    }

    @Override
    protected String getRecommendationPhrase() {
        // These bands are shared with getExplanationPhrase: above 89 is very good, above 69 is
        // good, above 49 is not bad, and everything else is bad. For example, a score of 70 gives
        // the "good" prefix.
        if (mResults.getTotalPercent() > 89) {
            return getString(R.string.ct_recommendation_prefix_very_good);
        } else if (mResults.getTotalPercent() > 69) {
            return getString(R.string.recommendation_prefix_good);
        } else if (mResults.getTotalPercent() > 49) {
            return getString(R.string.ct_recommendation_prefix_not_bad);
        } else {
            return getString(R.string.ct_recommendation_prefix_bad);
        }
    }

    @Override
    protected String getExplanationPhrase() {
        if (mResults.getTotalPercent() > 89) {
            return getString(R.string.ct_recommendation_explanation_very_good);
        } else if (mResults.getTotalPercent() > 69) {
            return getString(R.string.ct_recommendation_explanation_good);
        } else if (mResults.getTotalPercent() > 49) {
            return getString(R.string.ct_recommendation_explanation_not_bad);
        } else {
            return getString(R.string.ct_recommendation_explanation_bad);
        }
    }

    private boolean isLanguageEnglish() {
        final String language = PrefUtil.getLanguage(mContext);
        // Only the "us" and "uk" language settings count as English.
        return language.equals("us") || language.equals("uk");
    }
}
