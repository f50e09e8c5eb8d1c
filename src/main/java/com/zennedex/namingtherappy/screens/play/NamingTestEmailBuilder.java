/*
 * Builds the naming-test report text by overriding hooks of NamingEmailBuilder: a numbered list of
 * incorrectly answered trials, an overall score line, a per-category breakdown read from the
 * trials and category tables, and fixed description strings. The recommendation comes from the
 * lite or the full recommendation builder, chosen by isLite. Both builders get the scored total
 * and the correct-without-cues count from mResults.
 */
package com.zennedex.namingtherappy.screens.play;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zennedex.namingtherappy.R;
import com.zennedex.namingtherappy.database.model.Trial;
import com.zennedex.namingtherappy.utils.Util;
import com.zennedex.namingtherappy.utils.recommendations.NamingTestLiteRecommendationBuilder;
import com.zennedex.namingtherappy.utils.recommendations.NamingTestRecommedationBuilder;
import com.zennedex.therappylib.TherapyApplication;
import com.zennedex.therappylib.util.recommendations.Recommendation;

import java.util.ArrayList;
import java.util.List;

public class NamingTestEmailBuilder extends NamingEmailBuilder{

	public NamingTestEmailBuilder(SQLiteDatabase database, String playMode,
			ArrayList<Trial> trials) {
		super(database, playMode, trials, "", null);
	};
	
	@Override
	protected void initErrorList(List<Trial> trials) {
		mErrorList = new StringBuilder();
		for (int i = 0; i < trials.size(); i++) {
			Trial trial = trials.get(i);
			if (trial.getAnsweredIncorrectly()) {
				// Numbers come from each trial's position in the full list plus one, not from a
				// running error count, so errors on trials 2 and 5 show as "2." and "5.".
				mErrorList.append(i + 1).append(".").append(" ")
						.append(capitalizeFirstLetter(trial.getWordName()))
						.append("\n");
			}
		}
		// With no incorrect trials the list stays empty and no errors heading is added.
		if (mErrorList.length() == 0) {
			return;
		}
		// Each insert goes at index 0, so they apply in reverse: the final text reads newline,
		// errors heading, two newlines, then the entries.
		mErrorList.insert(0, "\n").insert(0, "\n")
				.insert(0, getString(R.string.errors)).insert(0, "\n");
	}

	@Override
	protected String getTaskDescription() {
		return getString(R.string.naming_test_description);
	}

	@Override
	public Recommendation buildRecomendation() {
		TherapyApplication app = TherapyApplication.getInstance();
		int reccomendationResId = 1;
		Recommendation recom;
		if (isLite) {
			recom = new NamingTestLiteRecommendationBuilder(app,
					reccomendationResId, mDatabase, mResults.getTotalScored(),
					mResults.getCorrectWithoutCues()).build();
		} else {
			recom = new NamingTestRecommedationBuilder(app,
					reccomendationResId, mDatabase, mResults.getTotalScored(),
					mResults.getCorrectWithoutCues()).build();
		}
		return recom;
	}

	@Override
	protected String getResultsPart() {
		return getTestResults() + bindPerformanceByCategory();
	}

	private String getTestResults() {
		// Integer division truncates the percentage, so 7 of 9 gives 700/9 = 77%. A zero total
		// yields 0% rather than dividing by zero.
		return getString(
				R.string.overall,
				correct + "/" + totalScored,
				(totalScored == 0 ? 0 : (int) ((correct * 100) / totalScored))
						+ "%");
	}

	private String bindPerformanceByCategory() {
		StringBuilder totalBuilder = new StringBuilder();
		// Correlated subqueries count correct and incorrect trials per category. Rows sort by
		// integer percentage descending, and ties fall back to Util.getCategoriesOrder on the
		// name.
		String query = "SELECT * , (SELECT COUNT(*) FROM trials where trials.ANSWERED_CORRECT = 1 AND c._id = trials.category)"
				+ " as correct, (SELECT COUNT(*) FROM trials where trials.ANSWERED_INCORRECT = 1 AND c._id = trials.category)"
				+ " as incorrect FROM category c ORDER BY ((100*correct)/(correct + incorrect)) DESC, "
				+ Util.getCategoriesOrder("c.name");
		Cursor cursor = mDatabase.rawQuery(query, null);
		int previousEntry = -1;
		while (cursor.moveToNext()) {
			int correct = cursor.getInt(cursor.getColumnIndex("correct"));
			int incorrect = cursor.getInt(cursor.getColumnIndex("incorrect"));
			int totalEntry = correct + incorrect;
			int entryScore = totalEntry == 0 ? 0 : (int) ((correct * 100) / totalEntry);
			// A blank line separates runs of categories with different scores. Sorting by score
			// keeps equal scores next to each other.
			if (previousEntry != entryScore) {
				if (previousEntry != -1) {
					totalBuilder.append("\n");
				}
				previousEntry = entryScore;
			}
			String name = cursor.getString(cursor.getColumnIndex("name"));
			// This skip runs after the score-group check, so a category with no answered trials
			// scores 0 and can still add a separator newline.
			if (correct == 0 && incorrect == 0) {
				continue;
			}
			totalBuilder
					.append("\n")
					.append(correct + "/" + totalEntry)
					.append(" ")
					.append(Util.getDisplayedName(name,
							TherapyApplication.getInstance())).append(" (")
					.append(entryScore).append("%)");
		}
		cursor.close();
		// Wraps non-empty output in a leading and a trailing newline. With no answered categories
		// the result is an empty string.
		if (totalBuilder.length() > 0) {
			totalBuilder.insert(0, "\n").append("\n");
		}
		return totalBuilder.toString();
	}


	@Override
	protected String getExercise() {
		return getString(R.string.naming_test_exercise);
	}

	@Override
	protected String getActivityName() {
		return getString(R.string.naming_test);
	}

	@Override
	protected String getStimuliType() {
		return "";
	}

	@Override
	protected String getStimuli() {
		return "";
	}
	
	@Override
	protected String getSettingPart() {
		return getString(R.string.nt_email_test_setting_part,getAppName(),getActivityName())+"\n\n";
	}
}
