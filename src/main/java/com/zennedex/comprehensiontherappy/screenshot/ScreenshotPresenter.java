/*
 * Drives a sequence of screenshot trials held in ScreenshotUtil.SCREENSHOT_TRIALS on top of
 * BasePlayPresenter. When the current trial changes, it updates the activity's progress, scores
 * and previous button. It then sets the hint image, hint button and repeat button to suit the
 * trial's mode. getTrialFragment builds each trial page, with text foils for mode 3 and image
 * foils for every other mode. getTrialsCount bounds both paths by the list size.
 */
package com.zennedex.comprehensiontherappy.screenshot;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.zennedex.comprehensiontherappy.R;
import com.zennedex.comprehensiontherappy.presenter.BasePlayPresenter;
import com.zennedex.comprehensiontherappy.ui.activity.PlayActivity;
import com.zennedex.comprehensiontherappy.ui.fragment.PlayFragment;
import com.zennedex.comprehensiontherappy.util.PathUtil;
import com.zennedex.comprehensiontherappy.util.play.ScreenshotTrial;
import com.zennedex.comprehensiontherappy.util.play.ScreenshotUtil;
import com.zennedex.therappylib.util.overlay.OverlayLayout;

public class ScreenshotPresenter extends BasePlayPresenter {

    /**
     * Repeat button passed in by the activity; its visibility is switched per trial mode,
     * alongside the activity's own hide call in read mode.
     */
    private View mRepeatButton;

    public ScreenshotPresenter(PlayActivity playActivity, Bundle bundle, View repeatButton, SQLiteDatabase db) {
        super(playActivity, bundle, db, 1);
        mRepeatButton = repeatButton;
    }

    @Override
    protected String getNumTrials() {
        return "number_trials_listen";
    }

    @Override
    protected String getFieldSize() {
        return "ct_field_size_read";
    }

    @Override
    protected String getDifficultyLevel() {
        return "ct_difficulty_read";
    }

    @Override
    protected int getPlayMode() {
        return 0;
    }

    @Override
    protected void onCurrentTrialChange(boolean swipeRight, boolean isInit) {
        super.onCurrentTrialChange(swipeRight, isInit);
        // The base call can move past the last trial, and an index equal to the list size would
        // put the get below out of range, so nothing is bound in that case.
        if (mCurrentTrialNumber >= getTrialsCount()) return;

        ScreenshotTrial trial = ScreenshotUtil.SCREENSHOT_TRIALS.get(mCurrentTrialNumber);

        mPlayActivity.hidePrevButton(false);
        mPlayActivity.updateProgress(trial.getProgress(), trial.getNumber());
        mPlayActivity.setIncorrectScore(trial.getmAnswerIncorrect());
        mPlayActivity.setCorrectScore(trial.getmAnswerCorrect());

        // mode 1: listen, mode 2: read, otherwise listen and read
        if (trial.getmMode() == 1) {
            bindListenMode(trial);
        } else if (trial.getmMode() == 2) {
            bindReadMode(trial);
        } else {
            bindListenRead(trial);
        }
    }

    private void bindListenRead(ScreenshotTrial trial) {
        // The hint image is named after the target plus a .jpg suffix; for example, a target "cup"
        // is resolved through PathUtil as "cup.jpg".
        mPlayActivity.setHintImage(PathUtil.getImageContent(trial.getTargetImage() + ".jpg").toString());

        mRepeatButton.setVisibility(View.VISIBLE);
        mPlayActivity.showHintImage();
    }

    private void bindReadMode(ScreenshotTrial trial) {
        mPlayActivity.setTargetText(trial.getTargetText(mDatabase, mPlayActivity));
        // Read mode hides the repeat control twice, once through the activity and once through the
        // view held here, and switches the hint button to the read icon.
        mPlayActivity.hideRepeatButton();
        mRepeatButton.setVisibility(View.GONE);
        mPlayActivity.setHintButtonImage(R.drawable.ct_ic_hint_read);
    }

    private void bindListenMode(ScreenshotTrial trial) {
        // Listen mode leaves the hint image alone and only sets the listen icon and shows repeat.
        mPlayActivity.setHintButtonImage(R.drawable.ct_ic_hint_listen);
        mRepeatButton.setVisibility(View.VISIBLE);
    }

    @Override
    public Fragment getTrialFragment(int trialNum) {
        ScreenshotTrial trial = ScreenshotUtil.SCREENSHOT_TRIALS.get(trialNum);
        Fragment fragment;
        // Mode 3 is the only mode that shows text foils, and onCurrentTrialChange binds it as
        // listen and read. The target position is passed either way, so the fragment learns where
        // the target sits among the foils.
        if (trial.getmMode() == 3) {
            fragment = PlayFragment.newTextInstance(trialNum, trial.getTextFoils(mDatabase, mPlayActivity), trial.getTargetPos());
        } else {
            fragment = PlayFragment.newImageInstance(trialNum, trial.getImageFoils(), trial.getTargetPos());
        }

        // Trials that were already answered are marked when revisited; the cast relies on both
        // factory methods returning a PlayFragment.
        if (trial.isAnswered()) {
            ((PlayFragment) fragment).setAnswered();
        }

        return fragment;
    }

    @Override
    public int getTrialsCount() {
        return ScreenshotUtil.SCREENSHOT_TRIALS.size();
    }

    @Override
    public void sendOverlayViews(OverlayLayout overlayLayout) {

    }

    @Override
    public boolean bindOverlaySeen() {
        return true;
    }

    @Override
    public String getActivityName() {
        return "Screenshot";
    }
}
