/*
 * Presenter for the spell-what-you-hear mode. Its sessions use generator mode 4, which keeps only
 * words with a keyword. It shows a speaker image and hides the target text. The word sound plays
 * after a delay with the screen locked. If the mode's overlay has not been seen yet, the sound is
 * deferred until onOverlayHide. The sound is replayed after a hint and after a wrong answer.
 */
package com.zennedex.writingtherapy.presenter;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.zennedex.therappylib.util.Log;
import com.zennedex.writingtherapy.R;
import com.zennedex.writingtherapy.database.model.Trial;
import com.zennedex.writingtherapy.database.model.Word;
import com.zennedex.writingtherapy.ui.activity.PlayActivity;
import com.zennedex.writingtherapy.util.PrefUtil;

public class SpellHearPlayPresenter extends BasePlayPresenter {
    public SpellHearPlayPresenter(PlayActivity playActivity, Bundle extras, SQLiteDatabase mDatabase) {
        super(playActivity, extras, mDatabase, "SELECTED_HEAR");
    }

    private static final int SOUND_DELAY = 1000;
    /**
     * Set when the first sound was held back for the overlay; onOverlayHide clears it.
     */
    private boolean needPlaySound = false;

    @Override
    protected SessionGenerator getSessionBuilder() {
        // Spell-what-you-hear session mode
        return super.getSessionBuilder().setMode(4);
    }

    @Override
    public void loadContentView(Bundle savedInstanceState) {
        super.loadContentView(savedInstanceState);
        mPlayActivity.setTargetImage(R.drawable.wt_ic_speaker);
    }

    @Override
    protected void onTargetWordChange(Trial trial, boolean playWordSound) {
        mPlayActivity.startAnimationFadeIn();
        mPlayActivity.hideTargetText();
        mPlayActivity.setupRecording(trial.getTargetWord().getImage(), mCurrentTrialNumber);
        // No sound when none was requested or the word is already answered.
        if (playWordSound && !trial.isGotCorrectAnswer()) {
            Log.d("SpellHearPresenter", "onTargetWordChange: "+ PrefUtil.getOverlaySeenSpellHear(mPlayActivity));
            // While the overlay is still unseen, the request is only remembered; it plays 100 ms
            // after the overlay hides.
            if (!PrefUtil.getOverlaySeenSpellHear(mPlayActivity)) {
                needPlaySound = playWordSound;
                return;
            }
            playWordSoundDelayed(trial.getTargetWord(), SOUND_DELAY);
        }
    }

    private void playWordSoundDelayed(final Word word, int delay) {
        // Locks the screen at once, and mHandler plays the sound after delay milliseconds.
        mPlayActivity.lockScreen(true);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                playWordSound(word);
            }
        }, delay);
    }

    @Override
    public void onOverlayHide() {
        // Plays the deferred sound once, then clears the flag so later hides stay silent.
        if(!needPlaySound) return;
        playWordSoundDelayed(mCurrentTrial.getTargetWord(), 100);
        needPlaySound = false;
    }

    @Override
    public void onHintButton() {
        // Base hint handling runs first, then the word is replayed after the usual delay.
        super.onHintButton();
        playWordSoundDelayed(mCurrentTrial.getTargetWord(), SOUND_DELAY);
    }

    @Override
    protected void onCheckIncorrect(Trial trial, char[] targetLetters) {
        super.onCheckIncorrect(trial, targetLetters);
        // After the base handling of a wrong answer, the word is replayed after 100 ms.
        playWordSoundDelayed(mCurrentTrial.getTargetWord(), 100);
    }

    @Override
    protected String getActivityName() {
        return mPlayActivity.getString(R.string.wt_play_title_swyh);
    }

    @Override
    protected int getPlayMode() {
        return 4;
    }

    @Override
    public boolean shouldDisableFirstShow() {
        return false;
    }
}
