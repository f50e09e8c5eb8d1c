/*
 * Runs a fixed play session used for screenshots. generateNewPlay queries the word table for the
 * rows named by ScreenshotUtil.SCREENSHOT_TRIALS in the current language, orders them with
 * getScreenOrder, caps them at the list size and inserts one Trial per row with foils at that
 * entry's difficulty. getTrialFragment then pairs position i with the i-th entry and the stored
 * trial at i to build the fragment. onCurrentTrialChange shows that entry's preset progress and
 * scores. Trial positions and list positions must line up, so the query order matters.
 */
package com.zennedex.readingtherapy.util.screenshot;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.zennedex.readingtherapy.R;
import com.zennedex.readingtherapy.database.TrialTable;
import com.zennedex.readingtherapy.database.WordTable;
import com.zennedex.readingtherapy.database.model.Trial;
import com.zennedex.readingtherapy.presenter.BasePlayPresenter;
import com.zennedex.readingtherapy.ui.activity.PlayActivity;
import com.zennedex.readingtherapy.ui.fragment.PlayCompletionFragment;
import com.zennedex.readingtherapy.ui.fragment.PlayCompletionSentenceFragment;
import com.zennedex.readingtherapy.ui.fragment.PlayMatchingPhraseFragment;
import com.zennedex.readingtherapy.ui.fragment.PlayMatchingSentenceFragment;
import com.zennedex.readingtherapy.util.PrefUtil;

public class ScreenshotPresenter extends BasePlayPresenter {

    /**
     * The %s receives the language already SQL-escaped and quoted; rows whose language is NULL
     * match every language.
     */
    static final String LANGUAGE_WHERE_FORMAT = "(language=%s OR language IS NULL)";

    public ScreenshotPresenter(PlayActivity activity, Bundle savedInstanceState, SQLiteDatabase db) {
        super(activity, savedInstanceState, db);
    }



    @Override
    protected void onCurrentTrialChange(boolean initing) {
        // Positions past the end of the fixed list are ignored so that get() cannot go out of
        // range.
        if (mCurrentTrial >= ScreenshotUtil.SCREENSHOT_TRIALS.size())
            return;

        ScreenshotTrial st = ScreenshotUtil.SCREENSHOT_TRIALS.get(mCurrentTrial);

        mPlayActivity.hidePrevButton(false);

        mPlayActivity.setCurrentView(mCurrentTrial);

        // The activity is given the entry's preset progress and scores, not real results.
        bindScreenshotMode(st, mCurrentItem);
    }

    @Override
    protected int getTextResource() {
        return R.string.overlay_phrase_matching;
    }

    @Override
    protected void generateNewPlay() {
        SQLiteQueryBuilder query = new SQLiteQueryBuilder();
        onGenerateNewPlayQuery(query);

        // Ordering comes from the CASE expression of getScreenOrder, and the limit is the list
        // size, so at most seven rows come back.
        Cursor cursor = query.query(mDatabase, null, null, null,
                null, null, ScreenshotUtil.getScreenOrder(), getTrialCountLimit());

        // Row i takes its foil difficulty from list entry i; the limit keeps i within the list.
        for (int i = 0; cursor.moveToNext(); ++i) {
            Trial trial = new Trial();
            trial.setTargetWord(WordTable.fromCursor(cursor));
            trial.generateFoilList(ScreenshotUtil.SCREENSHOT_TRIALS.get(i).getDifficulty());
            TrialTable.insert(mDatabase, trial);
        }

        cursor.close();
    }

    @Override
    protected String getSelectedMode() {
        return "";
    }

    @Override
    protected String getTrialCountLimit() {
        return String.valueOf(ScreenshotUtil.SCREENSHOT_TRIALS.size());
    }

    @Override
    public boolean isOverlayMainShows() {
        return true;
    }

    @Override
    public boolean isOverlayShows() {
        return true;
    }

    @Override
    public String getActivityName() {
        return null;
    }

    @Override
    protected String getMode() {
        return null;
    }

    @Override
    protected int getModeIndex() {
        return 0;
    }

    private void bindScreenshotMode(ScreenshotTrial st, Trial trial) {
        mPlayActivity.updateProgress(st.getProgress(), st.getNumber());
        mPlayActivity.setIncorrectScore(st.getAnswerIncorrect());
        mPlayActivity.setCorrectScore(st.getAnswerCorrect());
        st.getMode();
    }

    /**
     * The resulting WHERE is "(entry conditions) AND ((language=... OR language IS NULL))"; the
     * parentheses keep the OR terms from escaping the AND.
     */
    protected void onGenerateNewPlayQuery(SQLiteQueryBuilder query) {
        query.setTables("word");
        query.appendWhere("(");
        query.appendWhere(ScreenshotUtil.getScreenList());
        query.appendWhere(")");
        query.appendWhere(" AND ");
        query.appendWhere("(");
        query.appendWhere(String.format(LANGUAGE_WHERE_FORMAT,
                DatabaseUtils.sqlEscapeString(PrefUtil.getLanguage(mPlayActivity))));
        query.appendWhere(")");
    }

    @Override
    public Fragment getTrialFragment(int position) {
        ScreenshotTrial st = ScreenshotUtil.SCREENSHOT_TRIALS.get(position);
        // The stored trial is fetched by the same position, relying on insertion order in
        // generateNewPlay.
        Trial trial = TrialTable.getTrial(mDatabase, position);

        // Completion modes 2 and 4 show the stimulus text, while matching mode 1 and every other
        // mode show the image. Mode 3 falls to default and gets the sentence-matching fragment.
        switch(st.getMode()) {
            case 2:
                return PlayCompletionFragment.newInstance(trial.getTargetWord().getStimulusText(), trial.generateTrial(), trial.getTargetPosition(), trial.getClickedItems());
            case 1:
                return PlayMatchingPhraseFragment.newInstance(trial.getTargetWord().getImage(), trial.generateTrial(), trial.getTargetPosition(), trial.getClickedItems());
            default:
                return PlayMatchingSentenceFragment.newInstance(trial.getTargetWord().getImage(), trial.generateTrial(), trial.getTargetPosition(), trial.getClickedItems());
            case 4:
                return PlayCompletionSentenceFragment.newInstance(trial.getTargetWord().getStimulusText(), trial.generateTrial(), trial.getTargetPosition(), trial.getClickedItems());
        }
    }
}
