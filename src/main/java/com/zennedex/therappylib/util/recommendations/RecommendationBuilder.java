/*
 * Template for producing a Recommendation: build runs the subclass's makeRecommendation, which
 * must assign mRecommendation, and returns it. Subclasses get the context, play mode and database.
 * MotivationPhrasesTable uses the thresholds here to band scores, placing a score in a band only
 * when it is strictly above the threshold.
 */
package com.zennedex.therappylib.util.recommendations;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public abstract class RecommendationBuilder {

	public static final int BAD_THRESHOLD = 49;
    public static final int NOT_BAD_THRESHOLD = 69;
    public static final int GOOD_THRESHOLD = 89;
    public static final int VERY_BAD_THRESHOLD = 9;

    public static final int MIN_TRIALS_FOR_RECOMMENDATION = 5;
	
	protected Context mContext;
	
	protected Recommendation mRecommendation;

    protected int mPlayMode;
    protected SQLiteDatabase mDatabase;
	
	public RecommendationBuilder(Context context, int playMode, SQLiteDatabase database) {
		this.mContext = context;
        this.mPlayMode = playMode;
        this.mDatabase = database;
	}
	
	public Recommendation build() {
        makeRecommendation();
		// Returns null if makeRecommendation left mRecommendation unset.
		return mRecommendation;
	}
	
	protected String getString(int res) {
    	return mContext.getString(res);
	}
	
	protected abstract void makeRecommendation();

    protected abstract String getRecommendationPhrase();

    protected abstract String getExplanationPhrase();

}
