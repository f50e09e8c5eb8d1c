/*
 * Builds the session email for rated trials, where each trial carries a rating of Ind, Min or Max
 * instead of a plain right or wrong result. It overrides hooks of NamingEmailBuilder.
 * initCorrectWithHint tallies the ratings into counters that getResultsPart later formats,
 * initErrorList lists each rated word with its rating, and the performance, task description and
 * recommendation sections are blanked out. Text that depends on the exercise is chosen by whether
 * mPlayMode is "DescribeActivity", and any other mode is treated as flashcards. Cue wording comes
 * from the cue mode preference, where 1, 2 and 3 select meaning, sounds or both.
 */
package com.zennedex.namingtherappy.screens.play;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zennedex.namingtherappy.R;
import com.zennedex.namingtherappy.database.model.Trial;
import com.zennedex.namingtherappy.utils.PrefUtils;
import com.zennedex.namingtherappy.utils.Util;
import com.zennedex.therappylib.TherapyApplication;
import com.zennedex.therappylib.util.recommendations.Recommendation;

import java.util.ArrayList;
import java.util.List;

/**
 * Email builder for rated (correct with hint) trials.
 * Overrides some methods and lists each rated word in the error list.
 */
public class RatingEmailBuilder extends NamingEmailBuilder {

    /**
     * Counts of trials rated Ind, Min and Max, filled by initCorrectWithHint and read by
     * getResultsPart.
     */
    private int ratInd;
    private int ratMin;
    private int ratMax;

    public RatingEmailBuilder(
            SQLiteDatabase db, String playMode, ArrayList<Trial> trialList,
            String scoreRaw, String scorePercent) {
        super(db, playMode, trialList, scoreRaw, scorePercent);
    }

    @Override
    protected String getPromptsType() {
        // Only the describe exercise reports a cue type; a cue mode other than 1, 2 or 3 also
        // falls through to an empty string.
        if ("DescribeActivity".equals(mPlayMode)) {
            int modeCues = PrefUtils.getModeCues(TherapyApplication.getInstance());
            if (modeCues == 1) {
                return getString(R.string.describe_cues_meaning);
            } else if (modeCues == 2) {
                return getString(R.string.describe_cues_sounds);
            } else if (modeCues == 3) {
                return getString(R.string.describe_cues_both);
            }
        }
        return "";
    }

    @Override
    protected String getPerformance() {
        return "";
    }

    @Override
    protected String getPrompts() {
        if ("DescribeActivity".equals(mPlayMode)) {
            return TherapyApplication.getInstance().getString(R.string.email_prompts,
                    getPromptsType());
        }
        return "";
    }


    @Override
    protected String getTaskDescription() {
        return "";
    }

    @Override
    protected String getResultsPart() {
        StringBuilder sb = new StringBuilder();
        // With no rated trials the whole results section is omitted, so no 0/0 lines appear.
        if (totalScored == 0)
            return "";
        sb.append(getRating(R.string.ind, ratInd, totalScored));
        sb.append(getRating(R.string.min, ratMin, totalScored));
        sb.append(getRating(R.string.max, ratMax, totalScored));
        return sb.toString();
    }

    private String getRating(int ratingStringId, int ratingValue, int total) {
        StringBuilder sb = new StringBuilder();
        sb.append(getString(ratingStringId));
        sb.append(": ");
        sb.append(ratingValue);
        sb.append("/");
        sb.append(total);
        sb.append(" (");
        // Integer division truncates the percentage: 2 of 3 gives 66%. Because totalScored also
        // counts ratings other than Ind, Min and Max, the three lines can add up to less than
        // 100%.
        sb.append(total != 0 ? ratingValue * 100 / total : 0);
        sb.append("%)");
        sb.append("\n");
        return sb.toString();
    }

    @Override
    protected String getExercise() {
        if ("DescribeActivity".equals(mPlayMode)) {
            return getString(R.string.describe_exercise);
        }
        return getString(R.string.flashcards_exercise);
    }

    @Override
    protected String getActivityName() {
        if ("DescribeActivity".equals(mPlayMode)) {
            return getString(R.string.describe);
        }
        return getString(R.string.flashcards);
    }

    @Override
    protected void initCorrectWithHint(List<Trial> trials) {
        // All counters are reset first so that a repeated call does not add to a previous tally.
        ratMax = 0;
        ratMin = 0;
        ratInd = 0;
        totalScored = 0;
        for (Trial t : trials) {
            // Unrated trials are skipped entirely and do not enter the total.
            if (t.getRating() == null) continue;

            if ("Ind".equals(t.getRating())) {
                ratInd++;
            } else if ("Min".equals(t.getRating())) {
                ratMin++;
            } else if ("Max".equals(t.getRating())) {
                ratMax++;
            }
            totalScored++;
        }
    }

    @Override
    protected void initErrorList(List<Trial> trials) {
        // Builds one line per rated trial, such as "Apple: " followed by the text
        // Util.getRatingValue gives for the rating; unrated trials are left out.
        mErrorList = new StringBuilder();
        for (Trial trial : trials) {
            String rating = trial.getRating();
            if (rating == null) continue;
            mErrorList.append(capitalizeFirstLetter(trial.getWord().getName())).append(": ");
            mErrorList.append(Util.getRatingValue(rating)).append("\n");
        }

        // A blank line is added before and after the list only when it has entries, so an empty
        // list stays empty.
        if (mErrorList.length() > 0) {
            mErrorList.insert(0, "\n");
            mErrorList.append("\n");
        }
    }

    @Override
    protected String getRecommendationPart() {
        return "";
    }

    @Override
    protected String getSettingPart() {
        // Describe reuses the parent's setting text; flashcards uses its own template filled with
        // app name, activity name and syllable count.
        if ("DescribeActivity".equals(mPlayMode)) {
            return super.getSettingPart();
        } else {
            return getString(R.string.nt_email_flashcards_setting_part, getAppName(),
                    getActivityName(), getNumberOfSyllables()) + "\n";
        }
    }

    @Override
    protected String getCuesList() {
        String record = "";
        Context context = TherapyApplication.getInstance();
        int modeCues = PrefUtils.getModeCues(context);
        // Values other than 1, 2 or 3 leave the record empty.
        switch (modeCues) {
            case 1:
                record = getString(R.string.word_Meaning);
                break;
            case 2:
                record = getString(R.string.word_Sounds);
                break;
            case 3:
                record = getString(R.string.word_Meaning) + " & " + getString(R.string.word_Sounds);
                break;
        }
        return record;
    }

    @Override
    public Recommendation buildRecomendation() {
        return null;
    }
}
