/*
 * Builds the session report email for a reading play mode by answering the hooks of a base email
 * builder. The constructor tallies the trials once into a PlayResults and counts the hinted
 * correct answers, and the score, results and hint hooks read those fixed tallies. The settings
 * hooks read preferences for the current play mode each time they are called. The play mode
 * integer (1 to 4) picks the description text, the category selection flag and the preference
 * keys; any other mode falls back to empty text or false.
 */
package com.zennedex.readingtherapy.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zennedex.readingtherapy.R;
import com.zennedex.readingtherapy.database.CategoryTable;
import com.zennedex.readingtherapy.database.LanguageUtil;
import com.zennedex.readingtherapy.database.model.Category;
import com.zennedex.readingtherapy.database.model.Trial;
import com.zennedex.readingtherapy.database.model.Word;
import com.zennedex.readingtherapy.util.play.PlayResults;
import com.zennedex.therappylib.TherapyApplication;
import com.zennedex.therappylib.util.base.BaseEmailBuilder;

import java.util.ArrayList;
import java.util.List;

public class ReadingEmailBuilder extends BaseEmailBuilder {
    private PlayResults mResults;
    /**
     * Counts trials that used a hint and were answered correctly; PlayResults never counts a
     * hinted trial as correct, so the two tallies never overlap.
     */
    private int mCorrectWithHint;
    private int mPlayMode;

    /**
     * Tallies are taken once here, so changes to the trial list afterwards do not show in the
     * email.
     */
    public ReadingEmailBuilder(SQLiteDatabase db, List<Trial> allTrials, int playMode) {
        super(db);
        this.mPlayMode = playMode;
        mResults = generatePlayResults(allTrials);
        initCorrectWithHint(allTrials);
    }

    /**
     * Uses isGotCorrectAnswer rather than the first-answer check that PlayResults uses, so a
     * hinted trial answered correctly on a later try still counts.
     */
    private void initCorrectWithHint(List<Trial> allTrials) {
        mCorrectWithHint = 0;
        for (Trial trial : allTrials) {
            if (trial.isHintUsed() && trial.isGotCorrectAnswer()) {
                ++mCorrectWithHint;
            }
        }
    }

    @Override
    protected String getPrompts() {
        return "";
    }

    @Override
    protected String getPromptsType() {
        return null;
    }

    @Override
    protected String getStimuliType() {
        return null;
    }

    /**
     * This is the number of trials PlayResults counted (dirty or hinted ones), not the size of the
     * list passed to the constructor.
     */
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

        // Modes are 1 phrase matching, 2 phrase completion, 3 sentence matching and 4 sentence
        // completion; the same mapping appears in isModeSelected.
        switch (mPlayMode){
            case 2:
                return TherapyApplication.getInstance().getString(R.string.rt_phrase_completion_description);
            case 1:
                return TherapyApplication.getInstance().getString(R.string.rt_phrase_matching_description);
            case 4:
                return TherapyApplication.getInstance().getString(R.string.rt_sentence_completion_description);
            case 3:
                return TherapyApplication.getInstance().getString(R.string.rt_sentence_matching_description);
            default:
                return "";
        }
    }

    @Override
    protected String getStartYear() {
        return "2012";
    }

    @Override
    protected String getHintType() {
        return TherapyApplication.getInstance().getString(R.string.hint_type);
    }

    @Override
    protected int getFieldSize() {
        // Reads the "old" field size slot keyed by this mode's field preference; 0 means
        // automatic, which getSettingPart and getResultsPart both test for.
        return PrefUtil.getFieldSizeOld(TherapyApplication.getInstance(), PrefUtil.getFieldMode(mPlayMode));
    }

    @Override
    protected String getStimuli() {
        return "";
    }

    @Override
    protected StringBuilder getErrorList() {
        return new StringBuilder();
    }

    @Override
    protected int getCorrectWithHint() {
        return mCorrectWithHint;
    }

    /**
     * Read aloud acts as the hint here, so the audio-support count is the same hinted-correct
     * tally.
     */
    @Override
    protected String getCorrectWithAudioSupport() {
        return String.valueOf(mCorrectWithHint);
    }

    @Override
    protected String getExercise() {
        return TherapyApplication.getInstance().getString(R.string.rt_email_exercise_type);
    }

    @Override
    protected String getSettingPart() {
        final StringBuilder builder = new StringBuilder();
        int fieldSize = getFieldSize();
        // For example, field size 0 prints the automatic label, and 3 prints "3".
        final String fieldSizeValue = fieldSize == 0 ? getString(R.string.auto) : String.valueOf(fieldSize);
        String s = getString(R.string.rt_email_setting_part, getAppName(), getActivityName(), fieldSizeValue, getReadAloud());
        builder.append(s).append("\n");
        return builder.toString();
    }

    private String getReadAloud() {
        // A read-aloud value of 1 is shown as the hint label; any other value is shown as always
        // on.
        int val = PrefUtil.getReadAloud(TherapyApplication.getInstance(), PrefUtil.getModeRead(mPlayMode));
        // 1 = read aloud as hint
        return (1 == val)?
                getString(R.string.as_hint): getString(R.string.always_on);
    }

    @Override
    protected String getResultsPart() {
        final StringBuilder resultsPart = new StringBuilder();
        // A fixed field size gets one overall line, while automatic field size adds one line each
        // for 2, 3 and 4 choices. calcPercent yields 0 for an empty bucket, because 0f/0f is NaN
        // and casting NaN to int gives 0.
        if (getFieldSize() != 0) {
            resultsPart.append(getPercentage(mResults.getTotalCorrect(),
                    mResults.getTotalSize(), mResults.getTotalPercent()));
        } else {
            String str = TherapyApplication.getInstance().getString(
                    R.string.rt_email_field_auto_performance,
                    getPercentage(mResults.getTotalCorrect(), mResults.getTotalSize(),
                            mResults.getTotalPercent()),
                    getPercentage(mResults.getChoices2Correct(), mResults.getChoices2Total(),
                            PlayResults.calcPercent(mResults.getChoices2Total(), mResults.getChoices2Correct())),
                    getPercentage(mResults.getChoices3Correct(), mResults.getChoices3Total(),
                            PlayResults.calcPercent(mResults.getChoices3Total(), mResults.getChoices3Correct())),
                    getPercentage(mResults.getChoices4Correct(), mResults.getChoices4Total(),
                            PlayResults.calcPercent(mResults.getChoices4Total(), mResults.getChoices4Correct()))
            );
            resultsPart.append(str);
        }
        return resultsPart.toString();
    }

    @Override
    protected String getAppName(){
        return TherapyApplication.getInstance().getString(R.string.rt_app_email_name);
    }

    @Override
    protected String getActivityName() {
        return TherapyApplication.getInstance().getString(Word.getTypeString(mPlayMode));
    }

    @Override
    protected boolean isAllCategoriesSelected(ArrayList<String> categoriesList) {
        // The categoriesList argument is not read; the answer comes from the default categories in
        // the database and their flag for the current mode.
        final ArrayList<Category> categories = CategoryTable.queryAllDefault(mDatabase);
        for (int i = 0; i < categories.size(); i++) {
            // Returns false at the first default category not selected for this mode; an empty set
            // of defaults gives true.
            if (!isModeSelected(categories.get(i))){
                return false;
            }
        }
        return true;
    }

    private boolean isModeSelected(Category category) {
        switch (mPlayMode){
            case 2:
                return category.isSelectedPhraseCompl();
            case 1:
                return category.isSelectedPhraseMatch();
            case 4:
                return category.isSelectedSentenceCompl();
            case 3:
                return category.isSelectedSentenceMatch();
            default:
                // An unknown mode makes every category count as unselected.
                return false;
        }
    }

    @Override
    protected ArrayList<String> getCategoriesList() {
        final ArrayList<String> categoriesList = new ArrayList<String>();
        // Takes every category row, whatever its mode or selection, and translates each name.
        final String sql = "SELECT * FROM category";
        Cursor cursor = mDatabase.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            categoriesList.add(LanguageUtil.translateCategoryName(TherapyApplication.getInstance(),
                    cursor.getString(cursor.getColumnIndex("name"))));
        }
        cursor.close();
        return categoriesList;
    }

    @Override
    protected String getAudioSupportType() {
        return TherapyApplication.getInstance().getString(R.string.rt_audio_support_type);
    }

    @Override
    protected String getAudioSupport() {
        // Only a value of 2 (always on) reports the base audio support text; in hint mode the read
        // aloud count goes through getHintCorrect instead.
        int val = PrefUtil.getReadAloud(TherapyApplication.getInstance(), PrefUtil.getModeRead(mPlayMode));
        // 2 = read aloud always on
        if (2 == val) {
            return super.getAudioSupport();
        } else {
            return "";
        }
    }

    @Override
    protected String getHintCorrect() {
        int val = PrefUtil.getReadAloud(TherapyApplication.getInstance(), PrefUtil.getModeRead(mPlayMode));
        // The hinted-correct line appears only in hint mode (value 1) and only if at least one
        // trial used a hint.
        if (1 == val) {
            if (mResults.getHintUsed() == 0) {
                return "";
            }
            return TherapyApplication.getInstance().getString(
                    com.zennedex.therappylib.R.string.email_correct_with_hint,
                    getHintType(),
                    String.valueOf(getCorrectWithHint()));
        } else {
            return "";
        }
    }

    @Override
    protected String getDifficulty() {
        return "";
    }

    /**
     * Static so other code can total a trial list without building an email; each trial goes
     * through PlayResults.Builder.addTrialResults.
     */
    public static PlayResults generatePlayResults(List<Trial> trials) {
        final PlayResults.Builder builder = new PlayResults.Builder();
        for (Trial trial : trials) {
            builder.addTrialResults(trial);
        }
        return builder.get();
    }

}
