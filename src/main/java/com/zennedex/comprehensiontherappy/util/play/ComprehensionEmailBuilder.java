/*
 * Fills in BaseEmailBuilder's template hooks to build a session report for a comprehension
 * exercise. The constructor does all the work on the trial list once: it folds the trials into
 * PlayResults, counts hint use, correct answers after a hint and repetitions, and gathers error
 * text. The overridden getters then format those tallies and choose mode-specific string resources
 * for play modes 1, 2 and 3. A field size of 0 means automatic sizing and switches the results
 * section to a breakdown per picture count. Category names come from the database for the current
 * pos and play mode.
 */
package com.zennedex.comprehensiontherappy.util.play;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zennedex.comprehensiontherappy.R;
import com.zennedex.comprehensiontherappy.database.CategoryTable;
import com.zennedex.comprehensiontherappy.database.model.Pos;
import com.zennedex.comprehensiontherappy.database.model.Trial;
import com.zennedex.comprehensiontherappy.presenter.BasePlayPresenter;
import com.zennedex.comprehensiontherappy.util.PrefUtil;
import com.zennedex.comprehensiontherappy.util.play.recomendations.ComprehensionRecommendation;
import com.zennedex.comprehensiontherappy.util.play.recomendations.ComprehensionRecommendationBuilder;
import com.zennedex.therappylib.TherapyApplication;
import com.zennedex.therappylib.util.base.BaseEmailBuilder;

import java.util.ArrayList;
import java.util.List;

public class ComprehensionEmailBuilder extends BaseEmailBuilder {

    private boolean isLite = true;
    /**
     * Only values 1, 2 and 3 are handled by the switches; any other value yields empty strings.
     */
    private int mPlayMode;
    private PlayResults mResults;
    private Pos mPos;
    private String mDifficulty;
    private String mFieldSize;
    private int mCorrectWithHint;
    /**
     * Holds one line per trial error; getErrorList adds a header in place.
     */
    private StringBuilder mErrorList;
    /**
     * Counts trials where repetition was used at least once, not the total number of repeats.
     */
    private int mRepetitionUsed;
    /**
     * Counts trials where the hint was clicked; when it is zero, the hint lines in the email are
     * left out.
     */
    private int mHintUsed;

    /**
     * The tallies are computed here from the trials given at construction; the getters only read
     * them back.
     */
    public ComprehensionEmailBuilder(SQLiteDatabase db, List<Trial> trials,
                                     int playMode, Pos pos, String difficulty, String fieldSize) {
        super(db);
        this.mPlayMode = playMode;
        mResults = generatePlayResults(trials);
        mPos = pos;
        mDifficulty = difficulty;
        mFieldSize = fieldSize;
        initCorrectWithHint(trials);
        initErrorList(trials);
    }

    /**
     * Trials with a null or empty error are skipped, and each error gets its own line.
     */
    private void initErrorList(List<Trial> trials) {
        mErrorList = new StringBuilder();
        for (Trial trial : trials) {
            if (!TextUtils.isEmpty(trial.getError())) {
                mErrorList.append(trial.getError()).append("\n");
            }
        }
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
        switch (mPlayMode) {
            case 1: {
                return TherapyApplication.getInstance().getString(R.string.ct_description_listen);
            }
            case 2: {
                return TherapyApplication.getInstance().getString(R.string.ct_description_read);
            }
            case 3: {
                return TherapyApplication.getInstance().getString(R.string.ct_description_listen_read);
            }
        }
        return "";
    }

    @Override
    protected String getStartYear() {
        return "2011";
    }

    @Override
    protected String getHintType() {
        switch (mPlayMode) {
            case 1: {
                return TherapyApplication.getInstance().getString(R.string.ct_hint_listen);
            }
            case 2: {
                return TherapyApplication.getInstance().getString(R.string.ct_hint_read);
            }
            case 3: {
                return TherapyApplication.getInstance().getString(R.string.ct_hint_listen_read);
            }
        }
        return "";
    }

    /**
     * Converts the stored field-size preference string to a number; 0 stands for automatic sizing
     * in getResultsPart and getFieldSizeSetting.
     */
    @Override
    protected int getFieldSize() {
        return PrefUtil.getFieldSizeOld(TherapyApplication.getInstance(), mFieldSize);
    }

    @Override
    protected int getCorrectWithHint() {
        return mCorrectWithHint;
    }

    @Override
    protected String getExercise() {
        switch (mPlayMode) {
            case 1: {
                return TherapyApplication.getInstance().getString(R.string.ct_auditory_exercise);
            }
            case 2: {
                return TherapyApplication.getInstance().getString(R.string.ct_reading_exercise);
            }
            case 3: {
                return TherapyApplication.getInstance().getString(R.string.ct_auditory_read_exercise);
            }
        }
        return "";
    }

    @Override
    protected String getPrompts() {
        return "";
    }

    /**
     * A fixed field size reports only the overall percentage. With automatic sizing, the overall
     * figure and the figures for 2, 3, 4 and 6 pictures fill the resource template, each from its
     * own correct and total counts.
     */
    @Override
    public String getResultsPart() {
        StringBuilder sb = new StringBuilder();
        int fieldSize = getFieldSize();
        if (fieldSize != 0) {
            sb.append(getPercentage
                    (mResults.getTotalCorrect(), mResults.getTotalSize(),
                            mResults.getTotalPercent()));
        } else {
            sb.append(TherapyApplication.getInstance().getString(R.string.ct_email_field_auto_performance,
                    getPercentage(
                            mResults.getTotalCorrect(),
                            mResults.getTotalSize(),
                            mResults.getTotalPercent()
                    ),
                    getPercentage(
                            mResults.getPics2Correct(),
                            mResults.getPics2Size(),
                            PlayResults.calcPercent(mResults.getPics2Size(), mResults.getPics2Correct())
                    ),
                    getPercentage(
                            mResults.getPics3Correct(),
                            mResults.getPics3Size(),
                            PlayResults.calcPercent(mResults.getPics3Size(), mResults.getPics3Correct())
                    ),
                    getPercentage(
                            mResults.getPics4Correct(),
                            mResults.getPics4Size(),
                            PlayResults.calcPercent(mResults.getPics4Size(), mResults.getPics4Correct())
                    ),
                    getPercentage(
                            mResults.getPics6Correct(),
                            mResults.getPics6Size(),
                            PlayResults.calcPercent(mResults.getPics6Size(), mResults.getPics6Correct())
                    )));
        }
        return sb.toString();
    }

    @Override
    protected String getShortPart() {
        return getPercentage(
                mResults.getTotalCorrect(),
                mResults.getTotalSize(),
                mResults.getTotalPercent()
        );
    }

    @Override
    protected String getPromptsType() {
        return null;
    }

    /**
     * Empty when no hint was used; otherwise the mode's hint type plus the number of correct
     * answers after a hint.
     */
    @Override
    protected String getHintCorrect() {
        int hint = getCorrectWithHint();
        if (mHintUsed == 0) {
            return "";
        }
        return TherapyApplication.getInstance().
                getString(com.zennedex.therappylib.R.string.email_correct_with_hint,
                        getHintType(), String.valueOf(hint));
    }

    /**
     * Adds the hint count only when the show-score preference is on and at least one hint was
     * used.
     */
    public String getResultsPartHint() {
        String result = "";
        if (PrefUtil.isShowScore(TherapyApplication.getInstance())) {
            if (mHintUsed != 0) {
                result += getString(R.string.correct_with_hint, mCorrectWithHint);
            }
        }
        return result;
    }

    @Override
    protected String getAppName() {
        return TherapyApplication.getInstance().getString(R.string.ct_app_email_name);
    }

    @Override
    protected String getActivityName() {
        return BasePlayPresenter.getModeName(mPlayMode);
    }

    /**
     * Compares the number of categories for this pos's display order with the number that were
     * selected.
     */
    @Override
    protected boolean isAllCategoriesSelected(ArrayList<String> categories) {
        return CategoryTable.queryAllPos(mDatabase, mPos.getDisplayOrder()) == categories.size();
    }

    /**
     * The inserts at index 0 go in reverse, so the text reads as two newlines, the errors heading,
     * two newlines, then the list; an empty list stays empty.
     */
    @Override
    protected StringBuilder getErrorList() {
        if (mErrorList.length() != 0) {
            mErrorList.insert(0, "\n");
            mErrorList.insert(0, "\n");
            mErrorList.insert(0, TherapyApplication.getInstance().getString(R.string.errors));
            mErrorList.insert(0, "\n");
            mErrorList.insert(0, "\n");
        }

        return mErrorList;
    }

    @Override
    protected ArrayList<String> getCategoriesList() {
        ArrayList<String> categories = new ArrayList<>();
        // Joins the selected categories with the category table, filtered to this pos and to a
        // category_type equal to the play mode.
        Cursor categoryCursor = mDatabase.rawQuery("SELECT * FROM category_select " +
                "INNER JOIN category ON category._id = category_id AND pos_id = " + mPos.getId()
                + " AND category_type = ?", new String[]{String.valueOf(mPlayMode)});
        while (categoryCursor.moveToNext()) {
            categories.add(categoryCursor.getString(categoryCursor.getColumnIndex("name")));
        }
        categoryCursor.close();
        // With no selected categories, the pos name stands in as the only entry.
        if (categories.isEmpty()) {
            categories.add(mPos.getName());
        }

        return categories;
    }

    @Override
    protected String getDifficultyVal() {
        return PrefUtil.getDifficultyLevelOldString(TherapyApplication.getInstance(), mDifficulty);
    }

    /**
     * Reports how many trials used repetition, not how many of them were correct.
     */
    @Override
    protected String getCorrectWithAudioSupport() {
        return String.valueOf(mRepetitionUsed);
    }

    @Override
    protected String getAudioSupportType() {
        switch (mPlayMode) {
            case 1:
            case 3: {
                return TherapyApplication.getInstance().getString(R.string.ct_required_repetition);
            }
        }
        return "";
    }

    /**
     * Omitted in mode 2 and when no trial used repetition.
     */
    @Override
    protected String getAudioSupport() {
        if (mPlayMode == 2 || mRepetitionUsed == 0) {
            return "";
        }
        return super.getAudioSupport();
    }

    @Override
    protected String getStimuliType() {
        return TherapyApplication.getInstance().getString(R.string.ct_stimuli_type);
    }

    /**
     * Two newlines follow the settings line to separate it from the next section.
     */
    @Override
    protected String getSettingPart() {
        return getString(R.string.ct_email_setting_part,
                getAppName(),
                getActivityName(),
                getDifficultyVal(),
                getFieldSizeSetting()) + "\n\n";
    }

    private String getFieldSizeSetting() {
        int fieldSize = getFieldSize();
        return fieldSize == 0 ? getString(R.string.ct_settings_field_size_auto) : String.valueOf(fieldSize);
    }

    /**
     * Static, so results can be built without an email; each trial is added to the builder in list
     * order.
     */
    public static PlayResults generatePlayResults(List<Trial> trials) {
        PlayResults.Builder builder =
                new PlayResults.Builder();
        for (Trial trial : trials) {
            builder.addTrialResults(trial);
        }
        return builder.get();
    }

    /**
     * Example: a hinted correct trial, a hinted wrong trial and an unhinted trial with two repeats
     * give mHintUsed 2, mCorrectWithHint 1 and mRepetitionUsed 1. mHintUsed starts from its field
     * default of 0.
     */
    private void initCorrectWithHint(List<Trial> trials) {
        mCorrectWithHint = 0;
        for (Trial trial : trials) {
            if (trial.isHintClicked()) {
                mHintUsed++;
                if (trial.isGotCorrectAnswer()) {
                    mCorrectWithHint++;
                }
            }
            int repeatUsed = trial.getRepeatUsed();
            if (repeatUsed > 0) {
                mRepetitionUsed++;
            }
        }
    }

    /**
     * Passes the raw difficulty and field-size strings, and casts the builder's result to
     * ComprehensionRecommendation.
     */
    public ComprehensionRecommendation buildRecomendation() {
        return (ComprehensionRecommendation) new ComprehensionRecommendationBuilder(
                mResults,
                TherapyApplication.getInstance(),
                mPlayMode,
                mDatabase,
                mDifficulty,
                mFieldSize
        ).build();
    }

    /**
     * The trailing space separates this text from whatever the base class appends next.
     */
    @Override
    protected String getStimuliAllCategories() {
        return getString(R.string.email_stimuli_list, getStimuliType(), getAll()) + " ";
    }

    @Override
    protected String getAll() {
        return getString(R.string.category_no_point, getPosValue());
    }

    private String getPosValue() {
        return mPos.getName();
    }
}
