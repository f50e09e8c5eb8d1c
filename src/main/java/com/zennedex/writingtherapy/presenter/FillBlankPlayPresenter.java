/*
 * Presenter for the fill-in-the-blank mode. Its sessions use generator mode 1, where one letter of
 * each word is blanked and foils are built around the missing letter. The target text is hidden on
 * each word change. A hint scores the trial, lowers its difficulty by one, rebuilds the foils for
 * the new level, keeps the placed letters and stores the trial. An answer counts as placed only
 * once the shown letters are all lowercase.
 */
package com.zennedex.writingtherapy.presenter;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.zennedex.therappylib.TherapyApplication;
import com.zennedex.writingtherapy.R;
import com.zennedex.writingtherapy.database.TrialTable;
import com.zennedex.writingtherapy.database.model.Trial;
import com.zennedex.writingtherapy.ui.activity.PlayActivity;
import com.zennedex.writingtherapy.util.play.PlayResultsMessageBuilder;

public class FillBlankPlayPresenter extends BasePlayPresenter {

	private static final int LETTERS_SIZE_EASY = 4;
	private static final int LETTERS_SIZE_MEDIUM = 6;

    public FillBlankPlayPresenter(PlayActivity playActivity,  Bundle b, SQLiteDatabase db) {
        super(playActivity, b, db, "SELECTED_FILL");
    }

    @Override
    protected SessionGenerator getSessionBuilder() {
        // Fill-in-the-blank session mode
        return super.getSessionBuilder().setMode(1);
    }

    @Override
    protected void onTargetWordChange(Trial trial, boolean playWordSound) {
        super.onTargetWordChange(trial, playWordSound);
        mPlayActivity.hideTargetText();
    }

	@Override
	public void onHintButton() {
        // Scoring and the hint-used message come before the difficulty is lowered. Foils are then
        // rebuilt at the new level: going from 1 to 0 gives 4 letters, from 2 to 1 gives 6. Level
        // 0 is never reached here, because onHintButtonChange hides the button there, and the
        // generator would return null for -1.
        int difficulty =  mCurrentTrial.getDifficulty();
        onScoreTrial(mCurrentTrial);
        addErrorMessage(TherapyApplication.getInstance().getString(R.string.hint_used));
        mCurrentTrial.setDifficulty(difficulty - 1);

        String foilLetters = getSessionBuilder().onGenerateFoilLetters(mCurrentTrial);
        mCurrentTrial.setFoilLetters(foilLetters);

        // The letters already placed are read back from the screen so the reset keeps the user's
        // progress.
        String targetLetters = mPlayActivity.getTargetLetters();
        resetTargetLetters(mCurrentTrial, targetLetters.toCharArray());

        onHintButtonChange(mCurrentTrial);
        TrialTable.updateTrialOnHint(mDatabase, mCurrentTrial);
	}

    @Override
    protected void onHintButtonChange(Trial trial) {
        // The hint is hidden at the easiest level or once the answer is right.
        boolean isEasyOrGotCorrect = trial.getDifficulty() == 0 || trial.isGotCorrectAnswer();
        mPlayActivity.setHintButtonVisible(!isEasyOrGotCorrect);
    }

    @Override
    protected String getActivityName() {
        return mPlayActivity.getString(R.string.wt_play_title_fitb);
    }

    private void onBuildExtendedSummary(PlayResultsMessageBuilder b) {
		// Session difficulty picks the summary lines: 0 gives only the total, 1 adds the easy
		// line, 2 adds medium and easy.
		switch (mDifficulty) {
            case 0:
                b.addResultsSummaryTotal(R.string.wt_play_dialog_result_total);
                break;
            case 1:
                b.addResultsSummaryTotal(R.string.wt_play_result_email_summary_1);
                b.addResultsSummaryEasy(R.string.wt_play_result_email_summary_2);
                break;
			case 2:
                b.addResultsSummaryTotal(R.string.wt_play_result_email_summary_3);
                b.addResultsSummaryMedium(R.string.wt_play_result_email_summary_4);
                b.addResultsSummaryEasy(R.string.wt_play_result_email_summary_2);
				break;
		}
	}

    @Override
    public boolean isUserPlaceLetter() {
        String placedLetters = mPlayActivity.getTargetLetters();
        // Example: "c*t" fails because the blank is still there, while "cat" passes; an empty
        // string also fails.
        return placedLetters.matches("[a-z]+");
    }

    @Override
    protected int getPlayMode() {
        return 1;
    }
}
