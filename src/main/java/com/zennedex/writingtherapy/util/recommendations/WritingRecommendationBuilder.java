/*
 * Builds a WritingRecommendation from a play session's PlayResults and the current difficulty
 * level and play mode. makeRecommendation always sets a motivation phrase chosen by score; with
 * fewer than 5 results it only adds a "try more" explanation. Otherwise it sets the explanation
 * and a score-banded prefix, then tries a difficulty change. When no difficulty change fits, it
 * falls back to an activity or app change chosen by play mode. Scores above 89 count as high and
 * below 49 as low, and scores in between produce no change.
 */
package com.zennedex.writingtherapy.util.recommendations;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zennedex.therappylib.util.Log;
import com.zennedex.therappylib.util.recommendations.MotivationPhrasesTable;
import com.zennedex.therappylib.util.recommendations.Recommendation;
import com.zennedex.therappylib.util.recommendations.RecommendationBuilder;
import com.zennedex.therappylib.util.recommendations.RecommendationException;
import com.zennedex.writingtherapy.R;
import com.zennedex.writingtherapy.util.PrefUtil;
import com.zennedex.writingtherapy.util.play.PlayResults;

public class WritingRecommendationBuilder extends RecommendationBuilder {
    private static final String TAG = "WritingRecommendationBuilder";

    /**
     * Results of the finished session; every score band and the result count are read from here.
     */
    private PlayResults mResults;

    public WritingRecommendationBuilder(Context context, int playMode, SQLiteDatabase db, PlayResults results) {
        super(context, playMode, db);
        mResults = results;
    }

    @Override
    protected void makeRecommendation() {
        // Each call replaces the recommendation with a new one for the current play mode.
        mRecommendation = new WritingRecommendation(mPlayMode);

        // With fewer than 5 results the recommendation carries only a motivation phrase and the
        // "try more" explanation, with no prefix or changes.
        if (mResults.getTotalSize() < 5) {
            mRecommendation.setMotivationPhrase(MotivationPhrasesTable.
                getPhraseForScore(mDatabase, mResults.getTotalPercent()).getPhrase());
            mRecommendation.setExplanationPhrase(getString(R.string.recommendations_try_more));
            return;
        }

        mRecommendation.setMotivationPhrase(MotivationPhrasesTable
                .getPhraseForScore(mDatabase, mResults.getTotalPercent()).getPhrase());
        mRecommendation.setExplanationPhrase(getExplanationPhrase());

        try {
            mRecommendation.setRecommendationPhrase(getRecommendationPhrase());
            tryMakeRecommendations();
        } catch (RecommendationException rex) {
            // After the exception, the prefix is set again only for a total strictly between 69
            // and 89.
            if (mResults.getTotalPercent() > 69 && mResults.getTotalPercent() < 89) {
                mRecommendation.setRecommendationPhrase(getRecommendationPhrase());
            }
        }

    }

    /**
     * Difficulty is tried first under this mode's difficulty key. Only when that throws are
     * activity or app changes tried, and if those also throw, both failures are only logged and no
     * change is added.
     */
    private void tryMakeRecommendations() throws RecommendationException {
        try {
            mRecommendation.addRecommendationChange(
                    PrefUtil.getDifficultyLevelKey(mPlayMode),
                    tryMakeDifficultyRecommendation());
        } catch (RecommendationException rex) {
            Log.d(TAG, "tryMakeRecommendations: can't make recommendations for change Difficulty");
            try {
                tryMakeActivityRecommendations();
            } catch (RecommendationException rex2) {
                Log.d(TAG, "tryMakeRecommendations: can't make activity/app recommenadation");
            }
        }
    }

    /**
     * Maps the current level and score to a new level one step away: level 2 below 49 gives 1,
     * level 1 below 49 gives 0 and above 89 gives 2, and level 0 above 89 gives 1. For example,
     * level 1 with 95 percent returns 2. Every other case, including any level outside 0 to 2,
     * throws.
     */
    private int tryMakeDifficultyRecommendation() throws RecommendationException {
        switch (PrefUtil.getDifficultyLevel(mContext,
                PrefUtil.getDifficultyLevelKey(mPlayMode))) {
            case 2:
                if (mResults.getTotalPercent() < 49) {
                    return 1;
                }
                throw new RecommendationException();
            case 1:
                if (mResults.getTotalPercent() < 49) {
                    return 0;
                } else if (mResults.getTotalPercent() > 89) {
                    return 2;
                } else {
                    throw new RecommendationException();
                }
            case 0:
                if (mResults.getTotalPercent() > 89) {
                    return 1;
                } else {
                    throw new RecommendationException();
                }
            default:
                throw new RecommendationException();
        }
    }

    private void tryMakeActivityRecommendations() throws RecommendationException {
        // Play modes 1 to 4 line up with the activity numbers: a low score points to the previous
        // activity and a high score to the next, each with an activity difficulty. Modes 1, 3 and
        // 4 differ from that pattern.
        switch (mPlayMode) {
            case 1:
                // Mode 1 has no earlier activity, so a low score replaces the prefix with the
                // custom-content phrase and adds no change.
                if (mResults.getTotalPercent() < 49) {
                    mRecommendation.setRecommendationPhrase(mContext.getString(R.string.wt_recommendation_add_custom));
                } else if (mResults.getTotalPercent() > 89) {
                    mRecommendation.addRecommendationChange(
                            "zactivity", 2);
                    mRecommendation.addRecommendationChange(
                            WritingRecommendation.KEY_ACTIVITY_DIFFICULTY, 1);
                } else {
                    throw new RecommendationException();
                }

                break;
            case 2:
                if (mResults.getTotalPercent() < 49) {
                    mRecommendation.addRecommendationChange(
                            "zactivity", 1);
                    mRecommendation.addRecommendationChange(
                            WritingRecommendation.KEY_ACTIVITY_DIFFICULTY, 1);
                } else if (mResults.getTotalPercent() > 89) {
                    mRecommendation.addRecommendationChange(
                            "zactivity", 3);
                    mRecommendation.addRecommendationChange(
                        WritingRecommendation.KEY_ACTIVITY_DIFFICULTY, 0);
                } else {
                    throw new RecommendationException();
                }
                break;
            case 3:
                if (mResults.getTotalPercent() < 49) {
                    mRecommendation.addRecommendationChange(
                            "zactivity", 2);
                    mRecommendation.addRecommendationChange(
                            WritingRecommendation.KEY_ACTIVITY_DIFFICULTY, 1);
                } else if (mResults.getTotalPercent() > 89){
                    // A high score in mode 3 suggests activity 4 together with an app, and the app
                    // depends on the interface language.
                    mRecommendation.addRecommendationChange(
                            "zactivity", 4);

                    if (isLanguageEnglish()) {
                        mRecommendation.addRecommendationChange(
                                "application", Recommendation.ADV_WT);
                    } else {
                        mRecommendation.addRecommendationChange(
                                "application", Recommendation.CONVERSATION);
                    }
                } else {
                    throw new RecommendationException();
                }

                break;
            case 4:
                if (mResults.getTotalPercent() < 49) {
                    mRecommendation.addRecommendationChange(
                            "zactivity", 3);
                    mRecommendation.addRecommendationChange(
                            WritingRecommendation.KEY_ACTIVITY_DIFFICULTY, 0);
                } else if (mResults.getTotalPercent() > 89){
                    // Mode 4 is the last activity, so a high score suggests only an app.
                    if (isLanguageEnglish()) {
                        mRecommendation.addRecommendationChange(
                                "application", Recommendation.ADV_WT);
                    } else {
                        mRecommendation.addRecommendationChange(
                                "application", Recommendation.CONVERSATION);
                    }
                } else {
                    throw new RecommendationException();
                }
                break;
            default:
                throw new RecommendationException();
        }

    }

    @Override
    protected String getRecommendationPhrase() {
        // Prefix bands by total percent: above 89, above 69, above 49, then the rest; for example
        // 70 gives the "good" prefix and 49 gives the "bad" one.
        if (mResults.getTotalPercent() > 89) {
            return getString(R.string.wt_recommendation_prefix_very_good);
        } else if (mResults.getTotalPercent() > 69) {
            return getString(R.string.recommendation_prefix_good);
        } else if (mResults.getTotalPercent() > 49) {
            return getString(R.string.wt_recommendation_prefix_not_bad);
        } else {
            return getString(R.string.wt_recommendation_prefix_bad);
        }
    }

    @Override
    protected String getExplanationPhrase() {
        // The same bands as the prefix.
        if (mResults.getTotalPercent() < 50) {
            return mContext.getString(R.string.wt_recommendations_explanation_bad);
        } else if (mResults.getTotalPercent() < 70) {
            return mContext.getString(R.string.wt_recommendations_explanation_not_bad);
        } else if (mResults.getTotalPercent() < 90) {
            return mContext.getString(R.string.wt_recommendations_explanation_good);
        } else {
            return mContext.getString(R.string.wt_recommendations_explanation_very_good_level);
        }
    }

    private boolean isLanguageEnglish(){
        String language = PrefUtil.getLanguage(mContext);
        // Only the language codes "us" and "uk" count as English; they select ADV_WT over
        // CONVERSATION.
        return language.equals("us") ||
                language.equals("uk");
    }
}
