/*
 * Turns a map of recommended preference changes into a readable sentence and writes those same
 * changes into the preferences. formRecommendationPhrase appends one localized template per entry
 * to the phrase already held, using getSettingName and getSettingValueName to turn keys and int
 * values into text. makeRecommendedChanges marks the recommendation as applied and passes every
 * entry to PrefUtil. Activity values are 1-based positions in ACTIVITIES.
 */
package com.zennedex.readingtherapy.util.recommendations;

import android.content.Context;

import com.zennedex.readingtherapy.R;
import com.zennedex.readingtherapy.util.PrefUtil;
import com.zennedex.therappylib.TherapyApplication;
import com.zennedex.therappylib.util.recommendations.Recommendation;

public class ReadingRecommendations extends Recommendation {

	public static final int PHRASE_MATCHING = R.string.rt_mode_phrase_matching;
	public static final int PHRASE_COMPLETION = R.string.rt_mode_phrase_completion;
	public static final int SENTENCE_MATCHING = R.string.rt_mode_sentence_matching;
	public static final int SENTENCE_COMPLETION = R.string.rt_mode_sentence_completion;

	/**
	 * The order here fixes the activity numbers used elsewhere: value 1 is phrase matching and
	 * value 4 is sentence completion, read as ACTIVITIES[value-1].
	 */
	public static final int[] ACTIVITIES = new int[] {
		PHRASE_MATCHING,
		PHRASE_COMPLETION,
		SENTENCE_MATCHING,
		SENTENCE_COMPLETION
	};



	/**
	 * With no changes the phrase is left exactly as it was. Otherwise each entry adds one clause,
	 * and an "application" entry switches to the "or" template whenever the map holds any other
	 * entry as well.
	 */
	public void formRecommendationPhrase(Context context) {
		if (mRecommendedChanges.size() == 0)
			return;

		// The existing phrase, a prefix set before this call, stays at the front, and a space
		// separates it from the first clause.
		StringBuilder builder = new StringBuilder(mRecommendationPhrase);
		builder.append(" ");

		for (String key: mRecommendedChanges.keySet()) {
			if (key.equals("zactivity"))
				builder.append(context.getString(R.string.rt_recommendation_change_activity_template, getSettingValueName(context, key, mRecommendedChanges.get(key))));
			else if (key.equals("application")) {
				int res = R.string.rt_recommendation_change_app_template;
				if (mRecommendedChanges.size() > 1) {
					// Drop the last character before appending the "or" variant
					builder.delete(builder.length() - 1, builder.length());
					res = R.string.rt_recommendation_change_app_or_template;
				}

				builder.append(context.getString(res, getAppName(context, mRecommendedChanges.get(key))));
			} else
				builder.append(context.getString(R.string.rt_recommendation_change_setting_template,
					getSettingName(context, key), getSettingValueName(context, key, mRecommendedChanges.get(key))));
		}

		mRecommendationPhrase = builder.toString();
	}

	@Override
	public void makeRecommendedChanges(Context context) {
		mApplied = true;

		for (String key : mRecommendedChanges.keySet())
			PrefUtil.changePreference(context, key, mRecommendedChanges.get(key));
	}

	@Override
	protected String getSettingName(Context context, String key) {
		if (PrefUtil.isKeyFieldSize(key))
			return context.getString(R.string.settings_number_choices);
		else
			return "";
	}

	@Override
	protected String getSettingValueName(Context context, String key,
			int value) {
		// A field size of 0 is shown as the localized "auto" string and any other size as its
		// digits, for example 3 becomes "3". A zactivity value must be between 1 and 4 to index
		// ACTIVITIES. Unknown keys give an empty string.
		if (PrefUtil.isKeyFieldSize(key))
			return value==0?context.getString(R.string.auto):String.valueOf(value);
		else if (key.equals("zactivity"))
			return context.getString(ACTIVITIES[value-1]);
		else if (key.equals("application"))
			return getWrappedAppName(context, value);
		else
			return "";
	}

	/**
	 * This is the same 1-based lookup as for zactivity, but it uses the application instance
	 * instead of a passed Context.
	 */
	public String getActivityName(int value) {
		return TherapyApplication.getInstance().getString(ACTIVITIES[value-1]);
	}

}
