/*
 * Chooses the feedback phrases and preference-change recommendations for one session from its
 * PlayResults. makeRecommendation always sets a motivation phrase chosen from the score. With
 * fewer than five results it stops after a "try more" note. Otherwise it adds an explanation for
 * the score band, tries a field-size change first and, only when that throws, an activity or
 * application change. A RecommendationException means "no change fits this case". Score thresholds
 * above 49, 69 and 89 split the bands.
 */
package com.zennedex.readingtherapy.util.recommendations;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zennedex.readingtherapy.R;
import com.zennedex.readingtherapy.util.PrefUtil;
import com.zennedex.readingtherapy.util.play.PlayResults;
import com.zennedex.therappylib.util.Log;
import com.zennedex.therappylib.util.recommendations.MotivationPhrasesTable;
import com.zennedex.therappylib.util.recommendations.Recommendation;
import com.zennedex.therappylib.util.recommendations.RecommendationBuilder;
import com.zennedex.therappylib.util.recommendations.RecommendationException;

public class ReadingRecommendationsBuilder extends RecommendationBuilder {
	private static final String TAG = "ReadingRecommendationsBuilder";

	/**
	 * The session results every decision here is based on; the constructor supplies them.
	 */
	private PlayResults mResults;

	public ReadingRecommendationsBuilder(Context context, int mode, SQLiteDatabase db,
			PlayResults results) {
		super(context, mode, db);
		mResults = results;
	}

	@Override
	protected void makeRecommendation() {
		mRecommendation = new ReadingRecommendations();

		// Four results or fewer get no explanation band, no changes and no recommendation phrase.
		if ( mResults.getTotalSize() < 5) {
			mRecommendation.setMotivationPhrase(MotivationPhrasesTable.getPhraseForScore(mDatabase, mResults.getTotalPercent()).getPhrase());
			mRecommendation.setExplanationPhrase(getString(R.string.recommendations_try_more));
			return;
		}

		mRecommendation.setMotivationPhrase(MotivationPhrasesTable.getPhraseForScore(mDatabase, mResults.getTotalPercent()).getPhrase());
		mRecommendation.setExplanationPhrase(getExplanationPhrase());

		try {
			// The recommendation phrase is set after the change attempts, whether or not any
			// change was added.
			tryMakeRecommendations();
			mRecommendation.setRecommendationPhrase(getRecommendationPhrase());
		} catch (RecommendationException e) {
			Log.d(TAG,"makeRecommendation: can't make recommendations!!!");
			if (mResults.getTotalPercent() > 69 && mResults.getTotalPercent() < 89) {
				mRecommendation.setRecommendationPhrase(getRecommendationPhrase());
			}

		}

	}

	private void tryMakeRecommendations() throws RecommendationException {
		try {
			// The field-size change is stored under the field-mode key derived from the play mode;
			// an exception here falls back to an activity change.
			mRecommendation.addRecommendationChange(PrefUtil.getFieldMode(mPlayMode), tryMakeFieldSizeRecommendation());
		} catch (RecommendationException e) {
			Log.d(TAG,"tryMakeRecommendations: can't make recommendation for change Field Size");
			try {
				tryMakeActivityRecommendation();
			}catch (RecommendationException e1) {
				Log.d(TAG,"tryMakeRecommendations: can't make activity/app recommenadation");
			}
		}
	}

	/**
	 * Maps the current field size and score to a new size. Size 2 goes to 0 above 89 percent. Size
	 * 3 goes to 0 above 89 and to 2 at 49 or below. Size 4 goes to 0 at 49 or below. Every other
	 * case throws, including size 0. For example, size 3 at 40 percent returns 2, and size 3 at 70
	 * percent throws.
	 */
	private int tryMakeFieldSizeRecommendation() throws RecommendationException {
		int currentFieldSize = PrefUtil.getFieldSize(mContext, PrefUtil.getFieldMode(mPlayMode));
		switch (currentFieldSize) {
			case 0:
				throw new RecommendationException();
			case 2:
				if (mResults.getTotalPercent() > 89)
					return 0;
				else
					throw new RecommendationException();
			case 3:
				if (mResults.getTotalPercent() > 49) {
					if (mResults.getTotalPercent() > 89) {
						return 0;
					}
					throw new RecommendationException();
				} else
					return 2;
			case 4:
				if (mResults.getTotalPercent() > 49)
					throw new RecommendationException();
				else
					return 0;
			default:
				throw new RecommendationException();
		}
	}

	/**
	 * For each play mode, a score above 89 moves forward, 50 to 89 throws, and 49 or below moves
	 * back. Mode 1 goes to activity 4 or activity 2. Mode 2 goes to activity 1 or the
	 * comprehension app. Mode 3 goes to an app chosen by language, or to activity 4. Mode 4 goes
	 * to activity 3, and in English also an app, or to activity 1. Any other mode adds nothing and
	 * does not throw.
	 */
	private void tryMakeActivityRecommendation() throws RecommendationException {
		switch (mPlayMode) {
			case 1:
				if (mResults.getTotalPercent() > 49)
					if (mResults.getTotalPercent() > 89) {
						mRecommendation.addRecommendationChange("zactivity", 4);
					} else
						throw new RecommendationException();
				else
					mRecommendation.addRecommendationChange("zactivity", 2);
				break;
			case 2:
				if (mResults.getTotalPercent() > 49)
					if (mResults.getTotalPercent() > 89) {
						mRecommendation.addRecommendationChange("zactivity", 1);
					} else
						throw new RecommendationException();
				else
					mRecommendation.addRecommendationChange("application", Recommendation.COMPREHENSION);
				break;
			case 3:
				if (mResults.getTotalPercent() > 49)
					if (mResults.getTotalPercent() > 89) {
						if (isLanguageEnglish())
							mRecommendation.addRecommendationChange("application", Recommendation.ADV_CT);
						else
							mRecommendation.addRecommendationChange("application", Recommendation.CONVERSATION);
					} else
						throw new RecommendationException();
				else {
					mRecommendation.addRecommendationChange("zactivity", 4);
				}
				break;
			case 4:
				if (mResults.getTotalPercent() > 49)
					if (mResults.getTotalPercent() > 89) {
						mRecommendation.addRecommendationChange("zactivity", 3);
						// In English this adds a second entry, so formRecommendationPhrase uses
						// the "or" wording for the app.
						if (isLanguageEnglish())
							mRecommendation.addRecommendationChange("application", Recommendation.ARV_RT);
					} else
						throw new RecommendationException();
				else {
					mRecommendation.addRecommendationChange("zactivity", 1);
				}
				break;
		}
	}

	@Override
	protected String getRecommendationPhrase() {
		if (mResults.getTotalPercent() > 89) {
			return getString(R.string.rt_recommendation_prefix_very_good);
		} else if (mResults.getTotalPercent() > 69 ) {
			return getString(R.string.recommendation_prefix_good);
		}  else if (mResults.getTotalPercent() > 49) {
			return getString(R.string.rt_recommendation_prefix_not_bad);
		} else if (mPlayMode == 2 &&
				(PrefUtil.getFieldSize(mContext, PrefUtil.getFieldMode(mPlayMode)) == 2 ||
				PrefUtil.getFieldSize(mContext, PrefUtil.getFieldMode(mPlayMode)) == 0) &&
				PrefUtil.getReadAloud(mContext, PrefUtil.getModeRead(mPlayMode)) == 1) {
			return mContext.getString(R.string.rt_recommendation_prefix_bad_audio);
		} else return getString(R.string.rt_recommendation_prefix_bad);
	}

	@Override
	protected String getExplanationPhrase() {
		if (mResults.getTotalPercent() < 50)
			return mContext.getString(R.string.rt_recommendations_explanation_bad);
		else if (mResults.getTotalPercent() < 70)
			return mContext.getString(R.string.rt_recommendations_explanation_not_bad);
		else if (mResults.getTotalPercent() < 90)
			return mContext.getString(R.string.rt_recommendations_explanation_good);
		else
			return mContext.getString(R.string.rt_recommendations_explanation_very_good);
	}

	/**
	 * Only the "us" and "uk" language codes count as English.
	 */
	private boolean isLanguageEnglish() {

		String language = PrefUtil.getLanguage(mContext);
		boolean langEng = language.equals("us") || language.equals("uk");

		return langEng;
	}

}
