/*
 * Runs a session of comprehension trials: it moves through numbered trials stored in the database,
 * generates foils for each trial, scores the user's picks and plays word audio and feedback
 * sounds. Navigation calls onCurrentTrialChange, which saves the previous trial's answer, loads
 * the next one and updates the activity. A pick runs through onPlayItemSelected, then
 * onPlayItemScored, then the correct or wrong handler, with the screen locked in between. In auto
 * field-size mode the controller can reset the next unseen trial so its foils are rebuilt at the
 * new size. At the end, showResult stores the recommendation in the session and opens the dialog
 * whose callbacks send, view or restart the results.
 */
package com.zennedex.comprehensiontherappy.presenter;

import android.annotation.TargetApi;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.zennedex.comprehensiontherappy.R;
import com.zennedex.comprehensiontherappy.database.ChooseCategoryView;
import com.zennedex.comprehensiontherappy.database.TrialTable;
import com.zennedex.comprehensiontherappy.database.model.Pos;
import com.zennedex.comprehensiontherappy.database.model.Trial;
import com.zennedex.comprehensiontherappy.database.model.Word;
import com.zennedex.comprehensiontherappy.ui.activity.PlayActivity;
import com.zennedex.comprehensiontherappy.util.PathUtil;
import com.zennedex.comprehensiontherappy.util.PrefUtil;
import com.zennedex.comprehensiontherappy.util.play.AutoFieldSizeController;
import com.zennedex.comprehensiontherappy.util.play.ComprehensionEmailBuilder;
import com.zennedex.comprehensiontherappy.util.play.FoilGenerator;
import com.zennedex.comprehensiontherappy.util.play.FoilGeneratorEasy;
import com.zennedex.comprehensiontherappy.util.play.FoilGeneratorHard;
import com.zennedex.comprehensiontherappy.util.play.FoilGeneratorMedium;
import com.zennedex.comprehensiontherappy.util.play.recomendations.ComprehensionRecommendation;
import com.zennedex.therappylib.TherapyApplication;
import com.zennedex.therappylib.providerUtil.MediaProvider;
import com.zennedex.therappylib.ui.dialog.PlayResultsDialog;
import com.zennedex.therappylib.ui.dialog.ViewReportFragment;
import com.zennedex.therappylib.util.AppStoreUtil;
import com.zennedex.therappylib.util.EmailUtils;
import com.zennedex.therappylib.util.Log;
import com.zennedex.therappylib.util.base.BasePlayActivityPresenter;
import com.zennedex.therappylib.util.overlay.OverlayLayout;
import com.zennedex.therappylib.util.overlay.OverlayPresenter;
import com.zennedex.therappylib.util.recommendations.RecommendationPopupFragment;
import com.zennedex.therappylib.util.recordings.NoRecordingException;
import com.zennedex.therappylib.util.session.Session;
import com.zennedex.therappylib.util.session.SessionTable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public abstract class BasePlayPresenter extends BasePlayActivityPresenter
        implements AutoFieldSizeController.OnAutoFieldSizeChangeListener, OverlayPresenter.HideListener {
    /**
     * Delays in milliseconds before a word's audio plays; onOverlayHide uses the first-trial value
     * when replaying a word held back by the overlay.
     */
    protected static final int FIRST_TRIAL_PLAY_DELAY = 1500;
    protected static final int NEXT_TRIAL_PLAY_DELAY = 1000;
    private static final String KEY_DIALOG_SHOW = "KEY_DIALOG_SHOW";
    private static final String KEY_MOTIVATION_PHRASE = "KEY_MOTIVATION_PHRASE";
    private static final String KEY_EXPLANATION_PHRASE = "KEY_EXPLANATION_PHRASE";
    private static final String KEY_RECOMMENDATION_PHRASE = "KEY_RECOMMENDATION_PHRASE";

    private static final String TAG = "BasePlayPresenter";
    private static final String RECOMMENDATION_DIALOG_TAG = "recommendation_dialog";
    public static final String KEY_TOTAL_TRIALS = "total_trials";
    private static final String KEY_CURRENT_TRIAL = "current_trial";
    private static final String KEY_CORRECT_SCORE = "correct_score";
    private static final String KEY_INCORRECT_SCORE = "incorrect_score";
    /**
     * SQL where-clause template that matches rows for the given language and also rows with no
     * language set.
     */
    public static final String LANGUAGE_WHERE_FORMAT = "(language=%s OR language IS NULL)";
    /**
     * Zero-based index of the shown trial; TrialTable rows are read with this value plus one, so
     * index 0 is trial 1 and the next trial is index plus two.
     */
    protected int mCurrentTrialNumber = 0;
    protected int mTrialsCount;

    private FoilGenerator mFoilGenerator;
    private int mCorrectScore = 0;
    private int mIncorrectScore = 0;

    protected Pos mCurrentPos;
    protected Trial mCurrentTrial;
    protected PlayActivity mPlayActivity;
    protected MediaPlayer mMediaPlayer;
    private SoundPool mSoundPool;
    private int mCorrectSoundId;
    private int mIncorrectSoundId;
    private AutoFieldSizeController mFieldSizeController;
    /**
     * Set by onFieldSizeChanged and cleared in the next onCurrentTrialChange, so the extra view
     * jump there happens once per size change.
     */
    private boolean mFieldSizeChanged;
    private boolean isLite = true;
    protected SQLiteDatabase mDatabase;
    private String mLanguage;
    /**
     * While true, playWordSoundDelayed plays nothing and onOverlayHide plays the target word
     * instead.
     */
    protected boolean isHintPlayed;
    /**
     * True while the results dialog still has to be shown; it stays true if the activity was
     * paused, so onResume or a restore can show it again.
     */
    private boolean isDialogShow = false;
    protected ComprehensionRecommendation mRecomendation;
    protected ComprehensionEmailBuilder mResultsMessageBuilder;

    public BasePlayPresenter(PlayActivity playActivity, Bundle savedInstanceState, SQLiteDatabase database, int selectedPosId) {
        super(savedInstanceState, database);
        Log.d("wewewe time begin", "BasePlayPresenter: ");
        // The activity and database are assigned before createFoilGenerator runs, because the
        // generator is built from both.
        mPlayActivity = playActivity;
        mDatabase = database;
        mCurrentPos = ChooseCategoryView.getSelectedPos(database, selectedPosId);
        mFoilGenerator = createFoilGenerator();
        mLanguage = PrefUtil.getLanguage(mPlayActivity);

        // Created before the saved state is restored, because onRestoreInstanceState writes the
        // saved phrases into this object.
        mRecomendation = new ComprehensionRecommendation();

        createMediaPlayer();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            createNewSoundPool();
        } else {
            createOldSoundPool();
        }
        // Needs the sound pool from the version branch above; it loads the feedback sounds that
        // onPlayItemScored plays.
        initSoundPool();

        if (savedInstanceState == null) {
            Log.d(TAG, "generate new play");
            // A fresh session reads the trial count from the launching intent, or 0 if the extra
            // is missing.
            mTrialsCount = mPlayActivity.getIntent().getIntExtra(KEY_TOTAL_TRIALS, 0);
            mPlayActivity.initRecordingsNewSession();

        } else {
            Log.d(TAG, "Restore play");
            // The restore reads the counts and scores; the trial index is read after it from the
            // same bundle.
            onRestoreInstanceState(savedInstanceState);
            mCurrentTrialNumber = savedInstanceState.getInt(KEY_CURRENT_TRIAL);
        }

        // A field size of 0 means the field size is chosen automatically
        if (PrefUtil.getFieldSize(mPlayActivity, getFieldSize()) == 0) {
            // Built only in auto mode, so every use of the controller is guarded by a null check,
            // except getFoilCountLimit, which reaches it only when the field-size preference is 0.
            mFieldSizeController = new AutoFieldSizeController(this);
        }

        mProgressOverlay = playActivity.findViewById(R.id.loading_screen);
        Log.d("wewewe time end", "BasePlayPresenter: ");
    }

    /**
     * Maps the difficulty preference 0, 1 or 2 to the easy, medium or hard generator, each given
     * the activity's play mode; any other value returns null.
     */
    private FoilGenerator createFoilGenerator() {
        FoilGenerator foilGenerator = null;
        switch (PrefUtil.getDifficultyLevel(mPlayActivity, getDifficultyLevel())) {
            case 0:
                foilGenerator = new FoilGeneratorEasy(mPlayActivity, mDatabase, mPlayActivity.getPlayMode());
                break;
            case 1:
                foilGenerator = new FoilGeneratorMedium(mPlayActivity, mDatabase, mPlayActivity.getPlayMode());
                break;
            case 2:
                foilGenerator = new FoilGeneratorHard(mPlayActivity, mDatabase, mPlayActivity.getPlayMode());
                break;

        }
        return foilGenerator;
    }

    @Override
    public void onPlayResultsGetFull() {
        AppStoreUtil.openStoreForFull(mPlayActivity);
    }


    /**
     * The player starts itself once prepare finishes, and the completion listener releases the
     * screen lock that playWordSound takes.
     */
    private void createMediaPlayer() {
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Guards against a prepare callback that arrives after destroy has released the
                // player and set the field to null.
                if (mMediaPlayer == null) {
                    return;
                }
                mMediaPlayer.start();
            }

        });
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mPlayActivity.lockScreen(false);
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void createNewSoundPool() {
        // Game usage with sonification content fits short feedback effects.
        AudioAttributes attributes = new AudioAttributes.Builder().
                setUsage(AudioAttributes.USAGE_GAME).
                setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).
                build();
        mSoundPool = new SoundPool.Builder().
                setAudioAttributes(attributes).
                build();
    }

    @SuppressWarnings("deprecation")
    protected void createOldSoundPool() {
        // Older constructor: at most five streams at once, on the music stream, with source
        // quality 0.
        mSoundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
    }

    private void initSoundPool() {
        // Both loads use priority 1; the returned ids are the only handles that onPlayItemScored
        // uses to play the sounds.
        mCorrectSoundId = mSoundPool.load(mPlayActivity, R.raw.ctcorrect, 1);
        mIncorrectSoundId = mSoundPool.load(mPlayActivity, R.raw.ctincorrect, 1);
    }

    public void loadContentView(Bundle savedInstanceState) {
        validateNavigationButtons();
        // playSound is true only on a fresh start and onSwipe is true; this base body of
        // onCurrentTrialChange reads neither flag.
        onCurrentTrialChange(savedInstanceState == null,true);
    }

    public int getTrialsCount() {
        return mTrialsCount;
    }

    /**
     * Makes sure the trial at this position has foils stored before its page is built, then
     * returns null.
     */
    public Fragment getTrialFragment(int position) {
        generateFoilList(position);
        return null;
    }

    public Pos getCurrentPos() {
        return mCurrentPos;
    }

    public abstract boolean bindOverlaySeen();

    public abstract void sendOverlayViews(OverlayLayout layout);

    public void onViewPagerStateIdle() {
    }

    @Override
    public void destroy() {
        super.destroy();
        // Release order matters: the player field is nulled so a late onPrepared does nothing, and
        // the activity reference is dropped, which onPlayResultsDone checks for.
        mMediaPlayer.release();
        mMediaPlayer = null;
        mSoundPool.release();
        mPlayActivity = null;
    }

    public void onPrevButton() {
        // There is no trial before index 0, so the call does nothing there.
        if (mCurrentTrialNumber == 0) {
            return;
        }

        mCurrentTrialNumber--;
        onCurrentTrialChange(true,false);
    }

    public void onNextButton() {
        // On the last trial Next finishes the session: the recording is set up for the current
        // target image, active time is saved and the results flow starts instead of advancing.
        if (mCurrentTrialNumber == mTrialsCount - 1) {
            mPlayActivity.setupRecording(mCurrentTrial.getTargetWord().getImage(), mCurrentTrialNumber);
            mPlayActivity.saveActiveTime();
            showResult();
            return;
        }

        mCurrentTrialNumber++;
        onCurrentTrialChange(true,false);
    }

    public abstract String getActivityName();

    public void onRepeatButton() {
        // The repeat is marked on the trial before the target word's audio plays again.
        mCurrentTrial.setRepeatUsed();
        playWordSound(mCurrentTrial.getTargetWord());
    }

    protected void onCurrentTrialChange(boolean playSound, boolean onSwipe) {
        mPlayActivity.stopHintPulsation();
        // Saves the answer state of the trial being left before the field is replaced; on the
        // first call there is no previous trial.
        if (mCurrentTrial != null) {
            TrialTable.updateTrialAnswered(mDatabase, mCurrentTrial);
        }
        Log.d(TAG, "onCurrentTrialChange: CurrTrialNumber = " + mCurrentTrialNumber);
        // Trial ids are one-based, so index 2 loads trial 3.
        mCurrentTrial = TrialTable.getTrial(mDatabase, mCurrentTrialNumber + 1);
        Log.d(TAG, "onCurrentTrialChange: " + mCurrentTrial);
        validateNavigationButtons();

        // After the field size changed, the view first jumps two positions back and then to the
        // current one.
        if (mFieldSizeChanged) {
            Log.d(TAG, "onCurrentTrialChange: onFieldSizeChanged");
            mPlayActivity.setCurrentView(mCurrentTrialNumber - 2);
            mFieldSizeChanged = false;
        }
        mPlayActivity.setCurrentView(mCurrentTrialNumber);

        // Progress is shown one-based, for example index 4 of 10 trials shows 5 of 10.
        mPlayActivity.updateProgress(mCurrentTrialNumber + 1, mTrialsCount);
        mPlayActivity.showHintButton();
        mPlayActivity.setupRecording(mCurrentTrial.getTargetWord().getImage(), mCurrentTrialNumber);
        // The seen flag is saved here; the auto field-size checks only react to answers while the
        // next trial is still unseen.
        mCurrentTrial.setSeen(true);
        TrialTable.updateTrialSeen(mDatabase, mCurrentTrial);
    }

    public void onHintButton() {
        // When setHintUsed returns false nothing is counted; otherwise using the hint counts as
        // one incorrect answer and the hint text becomes the trial's error text.
        if (!mCurrentTrial.setHintUsed()) {
            return;
        }
        mIncorrectScore++;
        mCurrentTrial.setErrorText(getHintUsed());
        mPlayActivity.setIncorrectScore(mIncorrectScore);
        TrialTable.updateTrialAnswered(mDatabase, mCurrentTrial);

        // The controller hears about the answer only in auto mode, when a next trial exists and
        // that next trial has not been shown, so a size change can reset only a trial the user has
        // not seen.
        if (!isLastTrial() && mFieldSizeController != null &&
                !TrialTable.getTrial(mDatabase, mCurrentTrialNumber + 2).isSeen()) {
            mFieldSizeController.notifyTrialAnswered(false);
        }
    }

    public void onPlayItemSelected(final int position) {
        Log.d(TAG, "onPlayItemSelected: position = " + position);
        // The screen stays locked through the 500 ms pause and the scoring delay; the delayed task
        // in onPlayItemScored unlocks it.
        mPlayActivity.lockScreen(true);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onPlayItemScored(position);
            }
        }, 500);
    }
    
    public void onPlayItemScored(final int position) {
        // Correct means the tapped position equals the trial's target position.
        final boolean correctSelection = mCurrentTrial.getTargetPosition() == position;
        Log.d(TAG, "onPlayItemScored: correctSelection = " + correctSelection);
        int soundId = correctSelection ? mCorrectSoundId :  mIncorrectSoundId;
        mSoundPool.play(soundId, 1.0f, 1.0f, 0, 0, 1.0f);

        if (correctSelection) {
            increaseCorrectScore(position);
        } else {
            increaseIncorrectScore(position);
        }

        // The answer is saved at once, before the feedback delay runs.
        TrialTable.updateTrialAnswered(mDatabase, mCurrentTrial);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPlayActivity.lockScreen(false);
                if (correctSelection) {
                    onPlayCorrectItemSelected(position);
                } else {
                    onPlayWrongItemSelected(position);
                }
            }
        }, correctSelection ? 600 : 1000);
    }

    private String getErrorText(int position) {
        try {
            // Builds text such as "3. cat" followed by the localized connecting word and the
            // target word, with the trial number shown one-based.
            return mCurrentTrialNumber + 1 + ". " + mCurrentTrial.getTrialList().get(position).getWord() +
                    " " + TherapyApplication.getInstance().getString(R.string.str_for) + " " + mCurrentTrial.getTargetWord().getWord();
        } catch (Throwable throwable) {
            // When the lookup fails, the thrown message carries the trial's foils, foil count,
            // target position and target word instead of the original error.
            throw new RuntimeException("foils = " + mCurrentTrial.getFoilList() + ", foils size = " + mCurrentTrial.getFoilsCount()
                    + ", target pos = " + mCurrentTrial.getTargetPosition() + ", target word = "
                    + mCurrentTrial.getTargetWord());
        }
    }

    private String getHintUsed() {
        // Builds text such as "3. " followed by the localized hint string and the target word in
        // brackets.
        return mCurrentTrialNumber + 1 + ". " + TherapyApplication.getInstance().getString(R.string.used_hint) + " (" +
                mCurrentTrial.getTargetWord().getWord() + ")";

    }

    protected void onPlayCorrectItemSelected(int position) {
        Log.d(TAG, "onPlayCorrectItemSelected: currentTrialNumber = " + mCurrentTrial);
        // With auto advance on, a correct pick acts like Next, so on the last trial it opens the
        // results.
        if (PrefUtil.isAutoAdvance(mPlayActivity)) {
            onNextButton();
        }
    }

    /**
     * Empty in this class, so a wrong pick does nothing more after the sound and the score update.
     */
    protected void onPlayWrongItemSelected(int position) {

    }

    private void increaseCorrectScore(int wordNumber) {

        // When setUserSelect returns false the pick is not scored again, and neither the
        // controller nor the score changes.
        if (!mCurrentTrial.setUserSelect(wordNumber)) {
            return;
        }
        if (!isLastTrial() && mFieldSizeController != null &&
                !TrialTable.getTrial(mDatabase, mCurrentTrialNumber + 2).isSeen()) {
            mFieldSizeController.notifyTrialAnswered(true);
        }
        mPlayActivity.setCorrectScore(++mCorrectScore);
    }

    private boolean isLastTrial() {
        // True on the last index or beyond it; with 10 trials, index 9 is the last one.
        return mCurrentTrialNumber >= mTrialsCount - 1;
    }

    private void increaseIncorrectScore(int wordNumber) {
        // onWrongAnswer runs before the repeat guard, so every wrong tap counts toward the hint
        // check, even on a trial already scored.
        mCurrentTrial.onWrongAnswer();
        // The hint button starts pulsing once the trial's hint-click count is 2 or more and the
        // hint has not been clicked.
        if (mCurrentTrial.getHintClick() >= 2 && !mCurrentTrial.isHintClicked()) {
            mPlayActivity.startHintPulsation();
        }
        if (!mCurrentTrial.setUserSelect(wordNumber)) {
            return;
        }
        if (!isLastTrial() && mFieldSizeController != null &&
                !TrialTable.getTrial(mDatabase, mCurrentTrialNumber + 2).isSeen()) {
            mFieldSizeController.notifyTrialAnswered(false);
        }

        mCurrentTrial.setErrorText(getErrorText(wordNumber));
        mPlayActivity.setIncorrectScore(++mIncorrectScore);

    }

    private void validateNavigationButtons() {
        // The Previous button is hidden only on the first trial.
        mPlayActivity.hidePrevButton(mCurrentTrialNumber == 0);
    }

    private void generateFoilList(int position) {
        Log.d("wewewe time generateFoilList begin", ": ");
        Log.d(TAG, "generateFoilList: mCurrentTrialNumber = " + mCurrentTrialNumber);
        Log.d(TAG, "position =" + position);
        Log.d(TAG, "list size =" + mTrialsCount);
        Log.d(TAG, "generateFoilList: foilsCount = " + getFoilCountLimit());
        Trial trial = null;
        // The current trial object is used directly when the position is the shown trial; any
        // other position is read from the database at position plus one.
        if (position != mCurrentTrialNumber || mCurrentTrial == null) {
            trial = TrialTable.getTrial(mDatabase, position + 1);
        } else {
            trial = mCurrentTrial;
        }
        Log.d(TAG, "is null =" + (trial == null));
        Log.d(TAG, "generateFoilList: trial = " + trial);
        // A trial that already has foils is left alone, so each trial gets foils once unless it is
        // reset, as onFieldSizeChanged does for the next trial.
        if (trial.getFoilList().size() != 0) {
            return;
        }
        // Order matters: the count is set, foils are generated, the target is placed at a random
        // position among them, and then all of it is saved.
        trial.setFoilsCount(getFoilCountLimit());
        mFoilGenerator.generate(trial, getFoilCountLimit());
        trial.randomizeTargetPosition();
        TrialTable.updateFoils(mDatabase, trial);
        Log.d(TAG, "generateFoilList: generated trial[" + (position + 1) + "] = " + trial);
        Log.d("wewewe time generateFoilList end", ": ");
    }

    /**
     * The field holds the target plus its foils, so a field size of 4 gives 3 foils; a preference
     * of 0 defers to the auto controller's current size.
     */
    private int getFoilCountLimit() {
        int fieldSize = PrefUtil.getFieldSize(mPlayActivity, getFieldSize());
        if (fieldSize == 0) {
            fieldSize = mFieldSizeController.getFieldSize();
        }
        return fieldSize - 1;
    }

    protected void playWordSound(final Word word) {

        final String path;
        // Custom words are played from a file path without a language; built-in words use a
        // language-specific path served through the media content provider.
        if (word.isCustom()) {
            path = PathUtil.getSoundPath(word.getKeyword());
        } else {
            path = PathUtil.getSoundPath(word.getKeyword(), mLanguage);
        }

        Log.i(TAG, "Play sound: " + path);
        try {
            // reset lets the same player be reused for a new source even while an earlier clip is
            // loaded.
            mMediaPlayer.reset();
            Uri soundUri;

            if (!word.isCustom()) {
                soundUri = Uri.parse("content://" + MediaProvider.AUTHORITY + "/" + path);
            } else {
                soundUri = Uri.parse("file://" + path);
            }

            mMediaPlayer.setDataSource(mPlayActivity, soundUri);
            mMediaPlayer.prepare();

            // The screen is locked only after prepare succeeds and is unlocked by the completion
            // listener. On an IOException the error is logged and any lock already taken is released.
            mPlayActivity.lockScreen(true);

        } catch (IOException e) {
            e.printStackTrace();
            mPlayActivity.lockScreen(false);
        } catch (IllegalStateException e) {
            // Rethrown with the player's playing state and the path to help diagnose the failure.
            throw new IllegalStateException("MediaPlayer playing = " + mMediaPlayer.isPlaying() + "\n" + " path = " + path);
        }
    }

    protected void playWordSoundDelayed(final Word word, long delay) {

        // While the overlay holds back audio, the request is dropped; onOverlayHide later plays
        // the current target word.
        if (isHintPlayed) {
            return;
        }
        playWordForce(word, delay);
    }

    private void playWordForce(final Word word, long delay) {
        // The screen is locked for the whole delay; the lock is released by the completion
        // listener or by the IOException path in playWordSound.
        mPlayActivity.lockScreen(true);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                playWordSound(word);
            }
        }, delay);
    }

    // Called from AutoFieldSizeController
    @Override
    public void onFieldSizeChanged() {
        Log.d(TAG, "onFieldSizeChanged: ");
        // With no next trial, for example on index 9 of 10, there is nothing to resize.
        if (mCurrentTrialNumber + 1 >= mTrialsCount) {
            return;
        }

        Trial nextTrial = TrialTable.getTrial(mDatabase, mCurrentTrialNumber + 2);
        Log.d(TAG, "onFieldSizeChanged: next trial = " + nextTrial);
        Log.d(TAG, "onFieldSizeChanged: trial.isDirty()" + nextTrial.isDirty());
        // A dirty next trial is kept as it is; only a clean one is reset so its foils are
        // generated again at the new size.
        if (nextTrial.isDirty()) {
            return;
        }

        nextTrial.reset(mDatabase);
        mFieldSizeChanged = true;
    }

    // Callbacks from PlayResultsDialog
    @Override
    public void onPlayResultsContinue() {
        mPlayActivity.lockScreen(false);
    }

    @Override
    public void onPlayResultsTryAgain() {
        // Try again starts a new copy of the activity with the same intent and closes this one,
        // which starts a new session.
        mPlayActivity.startActivity(mPlayActivity.getIntent());
        mPlayActivity.finish();
    }

    @Override
    public void onPlayResultsSendEmail() {
        // The builder is rebuilt from every trial in the database so the email reflects the latest
        // answers.
        mResultsMessageBuilder = new ComprehensionEmailBuilder(mDatabase, TrialTable.getAllTrials(mDatabase),
                getPlayMode(),
                mCurrentPos,
                getDifficultyLevel(),
                getFieldSize());

        String message = mResultsMessageBuilder.buildEmail();
        sendEmailResults(message);
    }

    @Override
    public void onPlayResultsSendEmailRecordings(boolean isBigAttachment, float size) {
        Log.d(TAG, "onPlayResultsSendEmailRecordings() called with: isBigAttachment = [" + isBigAttachment + "], size = [" + size + "]");
        mResultsMessageBuilder = new ComprehensionEmailBuilder(mDatabase, TrialTable.getAllTrials(mDatabase),
                getPlayMode(),
                mCurrentPos,
                getDifficultyLevel(),
                getFieldSize());
        // The email with recordings is sent from onZipComplete once the zip task finishes.
        startZipTask();
    }

    private void sendEmailResults(String message) {
        // Both send paths close the activity after opening the chooser.
        Intent emailIntent = new EmailUtils().sendEmailResults(PrefUtil.getEmailResultsTo(mPlayActivity), message, getSendResultsEmailSubject());
        mPlayActivity.startActivity(Intent.createChooser(emailIntent, ""));
        mPlayActivity.finish();
    }

    private void sendEmailWithAttachment(String message, File attach) {
        Intent emailIntent = new EmailUtils().sendEmailWithAttachment(PrefUtil.getEmailResultsTo(mPlayActivity), message,
                getSendResultsEmailSubject(), attach, mPlayActivity);
        String launcher = mPlayActivity.getLauncher();
        // When the activity names a launcher package, the intent goes to that package only.
        if (launcher != null) {
            emailIntent.setPackage(launcher);
        }

        mPlayActivity.startActivity(Intent.createChooser(emailIntent, ""));
        mPlayActivity.finish();
    }

    public String getSendResultsEmailSubject() {
        // Works only after mResultsMessageBuilder has been set by showResult, a restore or a send
        // handler.
        return mResultsMessageBuilder.getEmailSubject();
    }


    @Override
    public void onPlayResultsDone() {
        if (mPlayActivity != null) {
            mPlayActivity.finish();
        }
    }

    public void onSaveInstanceState(Bundle savedState) {
        // The current trial's answer is saved to the database before the state bundle is written.
        TrialTable.updateTrialAnswered(mDatabase, mCurrentTrial);
        savedState.putInt(KEY_TOTAL_TRIALS, mTrialsCount);
        savedState.putInt(KEY_CURRENT_TRIAL, mCurrentTrialNumber);
        savedState.putInt(KEY_CORRECT_SCORE, mCorrectScore);
        savedState.putInt(KEY_INCORRECT_SCORE, mIncorrectScore);
        savedState.putString(KEY_MOTIVATION_PHRASE,mRecomendation.getMotivationPhrase());
        savedState.putString(KEY_EXPLANATION_PHRASE,mRecomendation.getExplanationPhrase());
        savedState.putString(KEY_RECOMMENDATION_PHRASE,mRecomendation.getRecommendationPhrase());
        savedState.putBoolean(KEY_DIALOG_SHOW,isDialogShow);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        Log.d(TAG, "on Restore State");
        // The builder is rebuilt from the stored trials so the results actions work after
        // recreation.
        mResultsMessageBuilder = new ComprehensionEmailBuilder(mDatabase, TrialTable.getAllTrials(mDatabase),
                getPlayMode(),
                mCurrentPos,
                getDifficultyLevel(),
                getFieldSize());
        mRecomendation.setExplanationPhrase(savedInstanceState.getString(KEY_EXPLANATION_PHRASE));
        mRecomendation.setMotivationPhrase(savedInstanceState.getString(KEY_MOTIVATION_PHRASE));
        mRecomendation.setRecommendationPhrase(savedInstanceState.getString(KEY_RECOMMENDATION_PHRASE));
        mTrialsCount = savedInstanceState.getInt(KEY_TOTAL_TRIALS);
        mCorrectScore = savedInstanceState.getInt(KEY_CORRECT_SCORE);
        mPlayActivity.setCorrectScore(mCorrectScore);
        mIncorrectScore = savedInstanceState.getInt(KEY_INCORRECT_SCORE);
        mPlayActivity.setIncorrectScore(mIncorrectScore);
        isDialogShow = savedInstanceState.getBoolean(KEY_DIALOG_SHOW,false);
        // A results dialog that was pending when the state was saved is shown again here.
        if (isDialogShow) {
            showResult();
        }
    }

    public void onResume() {
        if (isDialogShow) {
            showResult();
        }
    }

    public void onBackPressed() {
        showResult();
    }

    private void showResult() {
        isDialogShow = true;
        // When the activity is paused, or the recommendation dialog is already present, nothing is
        // shown and isDialogShow stays true so onResume can try again.
        if (!mPlayActivity.isPaused() &&
                mPlayActivity.getSupportFragmentManager().findFragmentByTag(RECOMMENDATION_DIALOG_TAG) == null) {
            mResultsMessageBuilder = new ComprehensionEmailBuilder(mDatabase, TrialTable.getAllTrials(mDatabase),
                    getPlayMode(),
                    mCurrentPos,
                    getDifficultyLevel(),
                    getFieldSize());
            // The score message is empty when the score preference is off.
            String message = PrefUtil.isShowScore(mPlayActivity)?mResultsMessageBuilder.getPopupMessage():"";
            mRecomendation = mResultsMessageBuilder.buildRecomendation();
            mRecomendation.formRecommendationPhrase(mPlayActivity);
            // The recommendation, whether it was applied and whether its changes can be made are
            // stored in the session row before the dialog appears.
            Session session = SessionTable.getSessionInstance(mDatabase);
            session.setmRecommendation(mRecomendation.getFullRecommendation());
            session.setRecommendationApplied(mRecomendation.isApplied());
            session.setRecommendationWithChanges(mRecomendation.canMakeRecommendedChanges());
            SessionTable.update(mDatabase, session);
            showRecommendationDialog(mRecomendation, message);
            isDialogShow = false;
        }
    }

    private void showRecommendationDialog(ComprehensionRecommendation recommendation, String message) {

        RecommendationPopupFragment fragment = RecommendationPopupFragment.newInstanceWithHint(recommendation, message,
                mResultsMessageBuilder.getResultsPartHint(), R.drawable.bg_round_blue, getPlayModeName(), false);
        fragment.setCancelable(false);
        mPlayActivity.showDialogFragment(fragment, RECOMMENDATION_DIALOG_TAG);
    }

    private String getPlayModeName() {
        return getModeName(getPlayMode());
    }

    public static String getModeName(int mode) {
        // Mode 3 maps to the listen-and-read name, mode 1 to the listen name and any other value
        // to the read name.
        if (mode == 3) {
            return TherapyApplication.getInstance().getString(R.string.ct_listenread_name);
        } else if (mode == 1) {
            return TherapyApplication.getInstance().getString(R.string.ct_listen_name);
        } else {
            return TherapyApplication.getInstance().getString(R.string.ct_read_name);
        }
    }

    public void showResultsDialog(boolean shouldHideContinue) {
        // An earlier results dialog is removed first so only one copy is shown.
        removeFragment("TAG_RESULTS");
        float size = mPlayActivity.getRecordSize();
        String title = mPlayActivity.getString(R.string.what_next_title);
        ArrayList<Integer> res = new ArrayList<>();
        // The continue icon is added only when shouldHideContinue is true; the icons then follow
        // in a fixed order of report, email, try again, full version when isLite is true, and
        // home.
        if (shouldHideContinue) {
            res.add(R.drawable.ct_ic_continue);
        }
        res.add(R.drawable.ctresultspopupreporticon);
        // The recordings option appears only when a recording size is known and attaching is on;
        // otherwise size is set to -1, which is then passed to the dialog.
        if (size != -1 && PrefUtil.isAttachRecord()) {
            res.add(R.drawable.ic_email_recordings);
        } else {
            res.add(R.drawable.ic_email);
            size = -1;
        }
        res.add(R.drawable.ic_tryagain);
        if (isLite) {
            res.add(R.drawable.ct_ic_full_version);
        }
        res.add(R.drawable.ct_ic_home);
        PlayResultsDialog dialog = PlayResultsDialog.newInstance(title, "", shouldHideContinue, res, isLite,
                R.layout.ct_result_dialog_list, R.drawable.bg_round_blue, size,null);
        dialog.setCancelable(false);
        dialog.show(mPlayActivity.getSupportFragmentManager(), "TAG_RESULTS");
    }

    private void removeFragment(String tag) {
        if (mPlayActivity.getSupportFragmentManager().findFragmentByTag(tag) != null) {
            mPlayActivity.getSupportFragmentManager().beginTransaction()
                    .remove(mPlayActivity.getSupportFragmentManager().findFragmentByTag(tag)).commit();
        }
    }


    @Override
    public void onOverlayHide() {
        // If a word was held back while the overlay showed, the current target word plays after
        // the first-trial delay, and the flag is cleared either way.
        if (isHintPlayed) {
            playWordForce(mCurrentTrial.getTargetWord(), FIRST_TRIAL_PLAY_DELAY);
        }
        isHintPlayed = false;
    }

    @Override
    protected void onZipComplete() {
        mPlayActivity.bindUpgradeActivity();
        sendEmailWithAttachment(mResultsMessageBuilder.buildEmail(), mPlayActivity.getRecordings());
    }

    @Override
    protected void zipRecordings(){
        try {
            mPlayActivity.zipRecordings();
        } catch (NoRecordingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPlayResultsViewReport() {
        // The session is refreshed before the report text is built.
        mResultsMessageBuilder.refreshSession();
        mPlayActivity.findViewById(R.id.view_report_bg).setVisibility(View.VISIBLE);
        removeFragment("TAG_VIEW_REPORT");
        ViewReportFragment fragment = ViewReportFragment.newInstance(mResultsMessageBuilder.buildEmail(), getSendResultsEmailSubject(), R.drawable.bg_round_blue);
        mPlayActivity.getSupportFragmentManager().beginTransaction().add(fragment, "TAG_VIEW_REPORT").commit();
    }

    public String getReadyEmail() {
        return mResultsMessageBuilder.getReadyEmail();
    }

    public void applySettings() {
        mPlayActivity.findViewById(R.id.scoring_container).setVisibility(PrefUtil.isShowScore(mPlayActivity) ? View.VISIBLE : View.INVISIBLE);
    }

    protected abstract String getNumTrials();

    protected abstract String getFieldSize();

    protected abstract String getDifficultyLevel();

    protected abstract int getPlayMode();
}
