/*
 * Builds the text of a results e-mail for one writing session by filling in the mode-specific
 * hooks that BaseEmailBuilder calls. The constructor does all the data work up front. It folds the
 * trials into a PlayResults summary, counts correct answers reached with each kind of hint, and
 * reads the error rows from the database into a formatted list. The later getters read those
 * cached values together with the difficulty level stored in preferences for the current play
 * mode. Modes 1 to 4 pick the fill-in-the-blank, copying, see and hear variant of each string,
 * column and category flag; the mode switches return null or false for any other value.
 */
package com.zennedex.writingtherapy.util.play;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zennedex.therappylib.TherapyApplication;
import com.zennedex.therappylib.database.ErrorTable;
import com.zennedex.therappylib.database.TrialError;
import com.zennedex.therappylib.util.base.BaseEmailBuilder;
import com.zennedex.therappylib.util.recommendations.Recommendation;
import com.zennedex.writingtherapy.R;
import com.zennedex.writingtherapy.database.CategoryTable;
import com.zennedex.writingtherapy.database.LanguageUtil;
import com.zennedex.writingtherapy.database.model.Category;
import com.zennedex.writingtherapy.database.model.Trial;
import com.zennedex.writingtherapy.ui.activity.PlayActivity;
import com.zennedex.writingtherapy.ui.activity.category.ChooseCategoryActivity;
import com.zennedex.writingtherapy.util.PrefUtil;
import com.zennedex.writingtherapy.util.recommendations.WritingRecommendationBuilder;

import java.util.ArrayList;
import java.util.List;

public class WritingEmailBuilder extends BaseEmailBuilder {
    /**
     * Play mode 1 to 4; besides choosing strings, it is passed to PrefUtil to pick which stored
     * difficulty and letter settings apply.
     */
    private int mPlayMode;

    /**
     * Counts of correct trials that needed a hint, filled once by initCorrectWithHint and added
     * together by getCorrectWithHint.
     */
    private int mHintMedium;
    private int mHintEasy;
    private int mHintFirstLetter;

    private boolean isLite = true;
    /**
     * Summary of all trials; most score and result getters read it, so it must exist before any of
     * them is called.
     */
    private PlayResults mResults;

    /**
     * Order matters: mResults is built first, and initErrorList indexes into trialsList, so the
     * list must be the same session's trials in trial-number order.
     */
    public WritingEmailBuilder(SQLiteDatabase database, List<Trial> trialsList, int playMode) {
        super(database);

        mPlayMode = playMode;
        mResults = generatePlayResults(trialsList);
        initCorrectWithHint(trialsList);
        initErrorList(trialsList);
    }

    @Override
    protected String getPrompts() {
        return "";
    }

    @Override
    protected int getTotalScore() {
        return mResults.getTotalSize();
    }

    @Override
    protected int getCorrectScore() {
        return mResults.getTotalCorrect();
    }

    @Override
    protected String getTaskDescription() {
        // Each mode fills its description template with a difficulty phrase; a mode outside 1 to 4
        // returns null.
        switch (mPlayMode) {
            case 1:
                return getString(R.string.fill_description, getFillDifficulty());
            case 2:
                return getString(R.string.copying_description, getCopyDifficulty());
            case 3:
                return getString(R.string.see_description, getSeeAndHearDifficulty());
            case 4:
                return getString(R.string.hear_description, getSeeAndHearDifficulty());
        }

        return null;
    }


    private String getSeeAndHearDifficulty() {
        // The stored level is expected to be 0, 1 or 2; any other value makes this and the two
        // sibling methods return null.
        int difficulty = PrefUtil.getDifficultyLevelOld(TherapyApplication.getInstance(), PrefUtil.getDifficultyLevelKey(mPlayMode));
        switch (difficulty) {
            case 0:
                return getString(R.string.hear_easy);
            case 1:
                return getString(R.string.hear_medium);
            case 2:
                return getString(R.string.full_alphabet_see);
        }
        return null;
    }

    private String getFillDifficulty() {
        int difficulty = PrefUtil.getDifficultyLevelOld(TherapyApplication.getInstance(), PrefUtil.getDifficultyLevelKey(mPlayMode));
        switch (difficulty) {
            case 0:
                return getString(R.string.fill_easy);
            case 1:
                return getString(R.string.fill_medium);
            case 2:
                return getString(R.string.full_alphabet_fitb);
        }
        return null;
    }

    private String getCopyDifficulty() {
        int difficulty = PrefUtil.getDifficultyLevelOld(TherapyApplication.getInstance(), PrefUtil.getDifficultyLevelKey(mPlayMode));
        switch (difficulty) {
            case 0:
                return getString(R.string.copy_easy);
            case 1:
                return getString(R.string.copy_medium);
            case 2:
                return getString(1 == mPlayMode ? R.string.full_alphabet_fitb : R.string.full_alphabet);
        }
        return null;
    }

    @Override
    protected String getStartYear() {
        return "2011";
    }

    @Override
    protected String getHintType() {
        return "";
    }

    @Override
    protected String getHintCorrect() {

        StringBuilder hintCorrect = new StringBuilder();
        // Adds one line per hint tier the stored level allowed and the session used. Level 2 with
        // any easy, medium or hard use adds the medium-hint line. Level 1 or higher with easy or
        // medium use adds the easy-hint line. Outside mode 1, any easy-hint use adds the
        // first-letter line. For example, level 1 with only medium use gives just the easy-hint
        // line.
        if (PrefUtil.getDifficultyLevelOld(TherapyApplication.getInstance(), PrefUtil.getDifficultyLevelKey(mPlayMode)) >= 2 && isHardUsed()) {
            hintCorrect.append(getString(getMediumHint(), mHintMedium));
        }
        if (PrefUtil.getDifficultyLevelOld(TherapyApplication.getInstance(), PrefUtil.getDifficultyLevelKey(mPlayMode)) >= 1 && isMediumUsed()) {
            hintCorrect.append(getString(getEasyHint(), mHintEasy));
        }
        if (PrefUtil.getDifficultyLevelOld(TherapyApplication.getInstance(), PrefUtil.getDifficultyLevelKey(mPlayMode)) >= 0 && 1 != mPlayMode && isEasyUsed()) {
            hintCorrect.append(getString(R.string.wt_email_hint_to_first_letter, mHintFirstLetter));
        }
        return hintCorrect.toString();
    }


    /**
     * The three checks are nested: isMediumUsed includes easy use and isHardUsed includes both, so
     * a single easy-hint trial makes all three true.
     */
    private boolean isEasyUsed() {
        return mResults.getEasyUsed() > 0;
    }

    private boolean isMediumUsed() {
        return isEasyUsed() || mResults.getMediumUsed() > 0;
    }

    private boolean isHardUsed() {
        return isMediumUsed() || mResults.getHardUsed() > 0;
    }

    /**
     * Mode 1 has its own wording for the easy and medium hint lines; the other modes share one
     * string each.
     */
    private int getEasyHint() {
        return 1 == mPlayMode ? R.string.wt_email_fitb_hint_to_easy : R.string.wt_email_hint_to_easy;
    }

    private int getMediumHint() {
        return 1 == mPlayMode ? R.string.wt_email_fitb_hint_to_medium : R.string.wt_email_hint_to_medium;
    }

    @Override
    protected String getSettingPart() {
        // Fills one template with app name, mode name, difficulty text and letter-count text, then
        // adds a newline to end the section.
        return getString(R.string.wt_email_setting_part, getAppName(), getActivityName(), getDifficultyVal(), getNumberLetters()) + "\n";
    }

    private String getNumberLetters() {
        // The stored value is a ", "-separated list; "10" becomes "10+". When it has 8 entries,
        // e.g. "3, 4, 5, 6, 7, 8, 9, 10", the "all" string is shown instead of the list.
        String letters = PrefUtil.getNumberLetters(TherapyApplication.getInstance(),
                PrefUtil.getLettersKey(mPlayMode)).replaceAll("10", "10+");
        return letters.split(", ").length == 8 ? getString(R.string.wt_settings_number_trials_all) : letters;
    }

    @Override
    protected String getFieldSizePart() {
        return "";
    }

    @Override
    protected int getCorrectWithHint() {
        // Total of the three hint counters; each trial adds to at most one of them.
        return mHintEasy + mHintFirstLetter + mHintMedium;
    }

    @Override
    protected String getExercise() {
        switch (mPlayMode) {
            case 1:
                return TherapyApplication.getInstance().getString(R.string.spelling_exercise);
            case 2:
                return TherapyApplication.getInstance().getString(R.string.copying_exercise);
            case 3:
                return TherapyApplication.getInstance().getString(R.string.written_naming_exercise);
            case 4:
                return TherapyApplication.getInstance().getString(R.string.dictation_exercise);
        }
        return null;
    }

    @Override
    public String getResultsPart() {
        StringBuilder results = new StringBuilder();
        // Mode 1 uses its own set of result templates, and every other mode shares the second set.
        if (1 == mPlayMode) bindFillBlank(results);
        else bindOtherMode(results);
        return results.toString();
    }

    private void bindOtherMode(StringBuilder results) {
        // Higher levels list more lines: level 2 gives total, medium and easy counts plus
        // easy-hint count, and level 1 drops the medium line. Any other level appends nothing.
        switch (PrefUtil.getDifficultyLevelOld(TherapyApplication.getInstance(), PrefUtil.getDifficultyLevelKey(mPlayMode))) {
            case 2:
                results.append(getString(R.string.wt_play_result_email_summary_9, mResults.getTotalCorrect(),
                        mResults.getTotalSize(),
                        mResults.getTotalPercent()));
                results.append(getString(R.string.wt_play_result_email_summary_10, mResults.getMediumCorrect()));
                results.append(getString(R.string.wt_play_result_email_summary_8, mResults.getEasyCorrect()));
                results.append(getString(R.string.wt_play_result_email_summary_6, mResults.getEasyHintCorrect()));
                break;
            case 1:
                results.append(getString(R.string.wt_play_result_email_summary_7, mResults.getTotalCorrect(),
                        mResults.getTotalSize(),
                        mResults.getTotalPercent()));
                results.append(getString(R.string.wt_play_result_email_summary_8, mResults.getEasyCorrect()));
                results.append(getString(R.string.wt_play_result_email_summary_6, mResults.getEasyHintCorrect()));
                break;
            case 0:
                // Level 0 reuses the easy-count template with a preformatted total, e.g. 7 correct
                // of 10 at 70 gives "7/10 (70%)".
                results.append(getString(R.string.wt_play_result_email_summary_8, mResults.getTotalCorrect() + "/"
                        + mResults.getTotalSize() + " (" +
                        mResults.getTotalPercent() + "%)"));
                results.append(getString(R.string.wt_play_result_email_summary_6, mResults.getEasyHintCorrect()));
                break;
        }
    }

    private void bindFillBlank(StringBuilder results) {
        // Same tiers as bindOtherMode but without the easy-hint line, and level 0 uses the plain
        // dialog total template.
        switch (PrefUtil.getDifficultyLevelOld(TherapyApplication.getInstance(), PrefUtil.getDifficultyLevelKey(mPlayMode))) {
            case 2:
                results.append(getString(R.string.wt_play_result_email_summary_3, mResults.getTotalCorrect(), mResults.getTotalSize(), mResults.getTotalPercent()));
                results.append(getString(R.string.wt_play_result_email_summary_4, mResults.getMediumCorrect()));
                results.append(getString(R.string.wt_play_result_email_summary_2, mResults.getEasyCorrect()));
                break;
            case 1:
                results.append(getString(R.string.wt_play_result_email_summary_1, mResults.getTotalCorrect(), mResults.getTotalSize(), mResults.getTotalPercent()));
                results.append(getString(R.string.wt_play_result_email_summary_2, mResults.getEasyCorrect()));
                break;
            case 0:
                results.append(getString(R.string.wt_play_dialog_result_total, mResults.getTotalCorrect(),
                        mResults.getTotalSize(), mResults.getTotalPercent()));
                break;
        }
    }

    @Override
    protected String getAppName() {
        return TherapyApplication.getInstance().getString(R.string.wt_app_email_name);
    }

    @Override
    protected String getActivityName() {
        return PlayActivity.getModeName(mPlayMode);
    }

    @Override
    protected StringBuilder getErrorList() {
        // Returns the builder made in the constructor itself, after putting a newline in front
        // when any errors were recorded. The insert changes that shared builder, so each call adds
        // one more leading newline.
        if (mErrorList.length() != 0)
            mErrorList.insert(0, "\n");
        return mErrorList;
    }

    @Override
    protected int getFieldSize() {
        return 0;
    }

    @Override
    protected boolean isAllCategoriesSelected(ArrayList<String> categoriesNames) {
        // The passed names are not consulted; the check walks the default categories for this mode
        // and needs each one flagged for it. An empty category list yields true.
        ArrayList<Category> categories = CategoryTable.queryAllDefault(mDatabase, ChooseCategoryActivity.getSelectedMode(mPlayMode));
        for (int i = 0; i < categories.size(); i++) {
            Category category = categories.get(i);
            if (!isModeSelected(category))
                return false;
        }
        return true;
    }


    private boolean isModeSelected(Category category) {
        switch (mPlayMode) {
            case 1:
                return category.isSelectedFill();
            case 2:
                return category.isSelectedCopy();
            case 3:
                return category.isSelectedSee();
            case 4:
                return category.isSelectedHear();
        }
        return false;
    }

    @Override
    protected ArrayList<String> getCategoriesList() {
        ArrayList<String> categories = new ArrayList<String>();
        // The column name comes from getSelectedColumn, so the query lists categories flagged for
        // the current mode. Names are translated before they are returned, and the cursor is
        // closed after the loop.
        String query = "SELECT * FROM category WHERE " + getSelectedColumn() + " = 1 ";
        Cursor cursor = mDatabase.rawQuery(query, null);
        while (cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndex("name"));
            name = LanguageUtil.translateCategoryName(TherapyApplication.getInstance(), name);
            categories.add(name);
        }
        cursor.close();
        return categories;
    }


    private String getSelectedColumn() {
        switch (mPlayMode) {
            case 1:
                return "SELECTED_FILL";
            case 2:
                return "SELECTED_COPY";
            case 3:
                return "SELECTED_SEE";
            case 4:
                return "SELECTED_HEAR";
        }
        return null;
    }

    @Override
    protected String getAudioSupport() {
        return "";
    }

    @Override
    protected String getAudioSupportType() {
        return "";
    }

    @Override
    protected String getStimuliType() {
        switch (mPlayMode) {
            case 1:
                return TherapyApplication.getInstance().getString(R.string.stimuly_fill_blank);
            case 2:
                return TherapyApplication.getInstance().getString(R.string.stimuly_copying);
            case 3:
                return TherapyApplication.getInstance().getString(R.string.stimuly_see);
            case 4:
                return TherapyApplication.getInstance().getString(R.string.stimuly_hear);
        }
        return null;
    }

    @Override
    protected String getDifficultyVal() {
        // Returns the stored difficulty as display text rather than the number used by the
        // switches above.
        return PrefUtil.getDifficultyLevelOldString(TherapyApplication.getInstance(), PrefUtil.getDifficultyLevelKey(mPlayMode));
    }


    /**
     * Static so callers can get a summary without building an e-mail; each trial is added to the
     * builder in list order.
     */
    public static PlayResults generatePlayResults(List<Trial> trialsList) {
        PlayResults.Builder resultsBuilder = new PlayResults.Builder();
        for (Trial trial : trialsList) {
            resultsBuilder.addTrialResults(trial);
        }
        return resultsBuilder.get();
    }

    /**
     * Formatted error lines, one line per trial with errors, filled by initErrorList.
     */
    private StringBuilder mErrorList;

    private void initErrorList(List<Trial> trialList) {
        mErrorList = new StringBuilder();

        // Consecutive rows with the same trial number are joined onto one line, so rows for one
        // trial must come back adjacent. Each trial number is also used as an index into
        // trialList, so it must lie in its range. Example: trial 0 "cat" with errors "kat","cta"
        // and trial 2 "dog" with "dgo" give "\n1. cat: kat, cta\n3. dog: dgo".
        Cursor cursor = ErrorTable.getAll(mDatabase);
        int numTrial = -1;
        while (cursor.moveToNext()) {
            TrialError error = ErrorTable.fromCursor(cursor);
            // numTrial starts at -1 so the first row always opens a new line.
            if (error.getTrialNum() != numTrial) {
                numTrial = error.getTrialNum();
                Trial trial = trialList.get(numTrial);

                addErrorNewVal(error, trial);
            } else {
                appendError(error);
            }
        }
        cursor.close();
    }

    private void appendError(TrialError error) {
        mErrorList.append(", ").append(error.getText());
    }

    private void addErrorNewVal(TrialError error, Trial trial) {
        // Trial numbers are stored from 0 and shown from 1.
        mErrorList.append("\n")
                .append(error.getTrialNum() + 1)
                .append(".")
                .append(" ")
                .append(trial.getTargetWord().getWord())
                .append(": ")
                .append(error.getText());
    }


    private void initCorrectWithHint(List<Trial> trialsList) {
        for (Trial trial : trialsList) {
            // Only correct trials whose difficulty was lowered from its original value, or that
            // used the easy hint, are counted. Ending at difficulty 1 counts as a medium hint.
            // Otherwise the easy hint counts as a first-letter hint, and the rest count as easy
            // hints. Example: a correct trial that went from 1 to 0 without the easy hint adds to
            // mHintEasy.
            if (trial.getDifficulty() != trial.getOriginalDifficulty() || trial.isEasyHintUsed()) {
                if (trial.isGotCorrectAnswer()) {
                    if (1 == trial.getDifficulty()) {
                        mHintMedium++;
                    } else {
                        if (trial.isEasyHintUsed()) {
                            mHintFirstLetter++;
                        } else {
                            mHintEasy++;
                        }
                    }
                }
            }
        }
    }

    public Recommendation getRecommendations() {
        // Builds a fresh recommendation from the mode, the database and the cached summary on each
        // call.
        return new WritingRecommendationBuilder(TherapyApplication.getInstance(),
                mPlayMode, mDatabase, mResults).build();
    }


    @Override
    protected String getCorrectWithAudioSupport() {
        return null;
    }

    @Override
    protected int getStringPerformance() {
        return R.string.wt_email_performance;
    }

    /**
     * Exposes the same summary object that the e-mail text was built from.
     */
    public PlayResults getResults() {
        return mResults;
    }

    @Override
    protected String getPromptsType() {
        return null;
    }
}
