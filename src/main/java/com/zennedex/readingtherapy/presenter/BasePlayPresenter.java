/*
 * Runs one reading-therapy play session on behalf of a PlayActivity: it steps through trials
 * stored in the database, scores each answer, plays a correct or incorrect sound, and at the end
 * shows recommendations and a results dialog from which reports can be emailed or viewed. The
 * current trial is loaded by index from TrialTable in onCurrentTrialChange, and every change to it
 * (seen, answered, hint used, foils) is written back to the database before moving on. Answers
 * flow from onPlayItemSelected to onPlayItemScored, then to the correct or wrong handlers after a
 * delay, with the screen locked in between. When an AutoFieldSizeController exists, scored answers
 * feed it, and its size changes regenerate the next unseen trial's foils.
 */
package com.zennedex.readingtherapy.presenter;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.zennedex.readingtherapy.R;
import com.zennedex.readingtherapy.database.TrialTable;
import com.zennedex.readingtherapy.database.model.Trial;
import com.zennedex.readingtherapy.ui.activity.PlayActivity;
import com.zennedex.readingtherapy.util.PrefUtil;
import com.zennedex.readingtherapy.util.ReadingEmailBuilder;
import com.zennedex.readingtherapy.util.play.AutoFieldSizeController;
import com.zennedex.readingtherapy.util.play.PlayResultsMessageBuilder;
import com.zennedex.readingtherapy.util.play.SessionGenerator;
import com.zennedex.readingtherapy.util.recommendations.ReadingRecommendations;
import com.zennedex.therappylib.ui.dialog.PlayResultsDialog;
import com.zennedex.therappylib.ui.dialog.ViewReportFragment;
import com.zennedex.therappylib.util.AppStoreUtil;
import com.zennedex.therappylib.util.EmailUtils;
import com.zennedex.therappylib.util.Log;
import com.zennedex.therappylib.util.base.BasePlayActivityPresenter;
import com.zennedex.therappylib.util.overlay.OverlayLayout;
import com.zennedex.therappylib.util.overlay.OverlayPresenter;
import com.zennedex.therappylib.util.overlay.OverlayUtil;
import com.zennedex.therappylib.util.recommendations.RecommendationPopupFragment;
import com.zennedex.therappylib.util.recordings.NoRecordingException;
import com.zennedex.therappylib.util.session.Session;
import com.zennedex.therappylib.util.session.SessionTable;

import java.io.File;
import java.util.ArrayList;

/**
 * Base presenter for play screens; subclasses supply the mode index, the trial fragments, the
 * overlay state and the text shown in the help overlay.
 */
public abstract class BasePlayPresenter extends BasePlayActivityPresenter implements
        AutoFieldSizeController.OnAutoFieldSizeChangeListener {
    protected Trial mCurrentItem;
    /**
     * Milliseconds between a correct answer and its follow-up handling, which can auto-advance to
     * the next trial.
     */
    protected static final int NEXT_TRIAL_PLAY_DELAY = 2000;

    private static final String KEY_CORRECT_SCORE = "correct_score";
    private static final String KEY_INCORRECT_SCORE = "incorrect_score";
    private static final String KEY_CURRENT_TRIAL = "current_trial";
    private static final String TAG = "BasePlayPresenter";
    public static final String KEY_TOTAL_COUNT = "KEY_TOTAL_COUNT";
    /**
     * Zero-based index of the trial on screen; valid range is 0 to mTrialsCount - 1.
     */
    protected int mCurrentTrial = 0;
    private int mCorrectScore = 0;
    private int mIncorrectScore = 0;

    private SoundPool mSoundPool;
    private int mCorrectSoundId;
    private int mIncorrectSoundId;
    protected SQLiteDatabase mDatabase;
    private ReadingEmailBuilder mResultsMessageBuilder;
    /**
     * Number of trials in the session, read from the launching intent or from saved state.
     */
    private int mTrialsCount;
    private boolean isLite = "lite".toLowerCase().contains("lite");
    /**
     * Publishes whether the read-aloud hint button should be visible for the current trial.
     */
    private MutableLiveData<Boolean> soundVisibleData = new MutableLiveData<>();
    /**
     * One-shot event stream: onSoundOverlayShow sets it to true and straight back to false.
     */
    private MutableLiveData<Boolean> overlayBindData = new MutableLiveData<>();
    protected PlayActivity mPlayActivity;
    /**
     * Only created when the stored field size for this mode is 0; otherwise stays null and the
     * fixed size from preferences is used.
     */
    protected AutoFieldSizeController mFieldSizeController;
    /**
     * Set when the next trial's foils were regenerated at a new size; consumed and cleared by the
     * next onCurrentTrialChange.
     */
    private boolean mFieldSizeChanged;

    public BasePlayPresenter(PlayActivity activity, Bundle savedInstanceState, SQLiteDatabase
            database) {
        super(savedInstanceState, database);
        mPlayActivity = activity;
        mDatabase = database;
        // SoundPool.Builder and AudioAttributes exist only from API 21, so older devices use the
        // legacy constructor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            createNewSoundPool();
        } else {
            createOldSoundPool();
        }
        initSoundPool();

        // A fresh start takes the trial count from the intent and starts a new recordings session;
        // on recreation only the count and the index come back here, while the scores are restored
        // in onRestoreInstanceState.
        if (null == savedInstanceState) {
            generateNewPlay();
        } else {
            mTrialsCount = savedInstanceState.getInt(KEY_TOTAL_COUNT);
            mCurrentTrial = savedInstanceState.getInt(KEY_CURRENT_TRIAL);
        }
        if (PrefUtil.getFieldSize(mPlayActivity, PrefUtil.getFieldMode(getModeIndex())) == 0) {
            mFieldSizeController = new AutoFieldSizeController(this, savedInstanceState);
        }
        mProgressOverlay = mPlayActivity.findViewById(R.id.loading_screen);
    }

    public abstract String getActivityName();

    @Override
    public void onPlayResultsGetFull() {
        AppStoreUtil.openStoreForFull(mPlayActivity);
    }

    protected void createNewSoundPool() {
        AudioAttributes attr = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
        mSoundPool = new SoundPool.Builder()
                .setAudioAttributes(attr)
                .build();
    }

    /**
     * Legacy pool with at most 5 simultaneous streams on the music stream.
     */
    protected void createOldSoundPool() {
        mSoundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
    }

    /**
     * The returned IDs are what onPlayItemScored passes to play; SoundPool loads the clips
     * asynchronously.
     */
    private void initSoundPool() {
        mCorrectSoundId = mSoundPool.load(mPlayActivity, R.raw.ctcorrect, 1);
        mIncorrectSoundId = mSoundPool.load(mPlayActivity, R.raw.ctincorrect, 1);
    }

    protected void generateNewPlay() {
        // Defaults to 0 when the extra is missing, which makes the last-trial check in
        // onNextButton compare against index -1.
        mTrialsCount = mPlayActivity.getIntent().getIntExtra(KEY_TOTAL_COUNT, 0);
        mPlayActivity.initRecordingsNewSession();
    }

    /**
     * A stored limit of 0 means no limit and yields null; for example, 20 yields "20".
     */
    protected String getTrialCountLimit() {
        int trialCountLimit = PrefUtil.getNumberTrials(mPlayActivity,
                PrefUtil.getModeNumber(getModeIndex()));
        return 0 == trialCountLimit ? null : Integer.toString(trialCountLimit);
    }

    /**
     * The flag is true only for a fresh start, so onCurrentTrialChange is told whether this is a
     * new display.
     */
    public void loadContentView(Bundle savedInstanceState) {
        validateNavigationButtons();
        onCurrentTrialChange(savedInstanceState == null);
    }

    public int getTrialCount() {
        return mTrialsCount;
    }

    public abstract boolean isOverlayShows();

    public abstract boolean isOverlayMainShows();

    public abstract Fragment getTrialFragment(int position);

    /**
     * Release the sound pool and drop the activity reference; callbacks arriving later must not
     * touch mPlayActivity, which onPlayResultsDone checks.
     */
    @Override
    public void destroy() {
        super.destroy();
        mSoundPool.release();
        mPlayActivity = null;
        mResultsMessageBuilder = null;
    }

    /**
     * Already on the first trial: nothing happens, and the Prev button is hidden there anyway.
     */
    public void onPrevButton() {
        if (mCurrentTrial == 0)
            return;
        mCurrentTrial--;
        onCurrentTrialChange(true);
    }

    /**
     * On the last trial (for example index 9 of 10) the session ends: results are shown and the
     * recording is set up for the current word instead of advancing.
     */
    public void onNextButton() {
        if (mCurrentTrial == mTrialsCount - 1) {
            showResult();
            mPlayActivity.saveActiveTime();
            // Spaces in the target word become underscores for the recording name, so "ice cream"
            // becomes "ice_cream".
            mPlayActivity.setupRecording(mCurrentItem.
                    getTargetWord().getCorrectText().replace(" ", "_"), mCurrentTrial);
        } else {
            mCurrentTrial++;
            onCurrentTrialChange(true);
        }
    }

    /**
     * Marks the trial being left as seen and persists it before loading the new one, so the seen
     * checks in scoring and onFieldSizeChanged see up-to-date rows.
     */
    protected void onCurrentTrialChange(boolean next) {
        if (mCurrentItem != null) {
            mCurrentItem.setSeen(true);
            TrialTable.update(mDatabase, mCurrentItem);
        }
        mCurrentItem = TrialTable.getTrial(mDatabase, mCurrentTrial);
        // Fills foils only for a trial that has none yet, so revisiting a trial keeps its layout.
        bindFoilsList(mCurrentItem);

        mPlayActivity.stopTts();
        validateNavigationButtons();
        mPlayActivity.setCurrentView(mCurrentTrial);
        mPlayActivity.updateProgress(mCurrentTrial + 1, getTrialCount());
        mPlayActivity.setupRecording(mCurrentItem.
                getTargetWord().getCorrectText().replace(" ", "_"), mCurrentTrial);
        // The foils of this trial were rebuilt at a new field size, so the activity must redraw
        // the field once; the flag is then cleared.
        if (mFieldSizeChanged) {
            Log.d(TAG, "onCurrentTrialChange: onFieldSizeChanged");
            mPlayActivity.onFieldChange();
            mFieldSizeChanged = false;
        }
    }

    /**
     * Locks the screen right away so no second tap is taken, and scores after 50 ms.
     */
    public void onPlayItemSelected(final int position) {
        mPlayActivity.lockScreen(true);

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onPlayItemScored(position);
            }
        }, 50);
    }

    public void onPlayItemScored(int position) {
        // Correct means the tapped position equals the trial's target position.
        boolean correctSelection = (mCurrentItem.getTargetPosition() == position);
        int soundId = correctSelection ? mCorrectSoundId : mIncorrectSoundId;
        mSoundPool.play(soundId, 1, 1, 0, 0, 1);

        // Both score helpers count only when setUserSelect returns true and the hint rule in
        // isHintScored does not exclude the answer.
        if (correctSelection) {
            increaseCorrectScore(position);
        } else {
            increaseIncorrectScore(position);
        }

        // Wrong taps are recorded on the trial item so they can be shown as already chosen.
        if (!correctSelection) {
            mCurrentItem.clickItem(position);
        }

        // Unlocks after 2000 ms for a correct answer or 100 ms for a wrong one, then runs the
        // matching handler; both the unlock and the handler happen inside the delayed task.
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
        }, correctSelection ? NEXT_TRIAL_PLAY_DELAY : 100);

        mPlayActivity.stopTts();
    }

    /**
     * Marks the trial correct and, if auto-advance is on, moves on as if Next were pressed, which
     * can end the session on the last trial.
     */
    protected void onPlayCorrectItemSelected(int position) {
        mCurrentItem.setCorrectAnswered(true);

        if (PrefUtil.isAutoAdvance(mPlayActivity))
            onNextButton();
    }

    protected void onPlayWrongItemSelected(int position) {

    }

    private void increaseCorrectScore(int position) {
        if (mCurrentItem.setUserSelect(position) && !isHintScored()) {
            mCorrectScore++;
            mPlayActivity.setCorrectScore(mCorrectScore);
            // mCurrentTrial + 2 <= mTrialsCount means a next trial exists: with 10 trials, index 8
            // passes (10 <= 10) and index 9 fails (11 <= 10). Only an unseen next trial feeds the
            // size controller, because its foils can still be rebuilt.
            if (mCurrentTrial + 2 <= mTrialsCount && mFieldSizeController != null && !TrialTable
                    .getTrial(mDatabase, mCurrentTrial + 1).isSeen()) {
                mFieldSizeController.notifyTrialAnswered(true);
            }
        }
    }

    private void increaseIncorrectScore(int position) {
        if (mCurrentItem.setUserSelect(position) && !isHintScored()) {
            bindIncorrectScore();
        }
    }

    /**
     * True only when read-aloud mode 1 is set for this mode and the hint was used on this trial;
     * such answers leave the scores unchanged, since onSpeak already counted the trial as
     * incorrect.
     */
    private boolean isHintScored() {
        return 1 == PrefUtil.getReadAloud(mPlayActivity, PrefUtil.getModeRead(getModeIndex())) &&
                mCurrentItem.isHintUsed();
    }

    /**
     * Shared by wrong answers and by hint use in onSpeak; it applies the same next-trial check as
     * the correct path before notifying the controller.
     */
    private void bindIncorrectScore() {
        mIncorrectScore++;
        mPlayActivity.setIncorrectScore(mIncorrectScore);
        if (mCurrentTrial + 2 <= mTrialsCount && mFieldSizeController != null && !TrialTable
                .getTrial(mDatabase, mCurrentTrial + 1).isSeen()) {
            mFieldSizeController.notifyTrialAnswered(false);
        }
    }

    private void validateNavigationButtons() {
        mPlayActivity.hidePrevButton(mCurrentTrial == 0);
    }

    /**
     * Generates a new session in the database for the same language, mode and key, then restarts
     * this activity with its original intent and finishes the current one.
     */
    @Override
    public void onPlayResultsTryAgain() {
        SessionGenerator sessionGenerator = new SessionGenerator(mDatabase);
        sessionGenerator.generateNewPlay(mPlayActivity, PrefUtil.getLanguage(mPlayActivity),
                String.valueOf(getModeIndex()), PrefUtil.getSelectedKey(getModeIndex()),
                getModeIndex());
        mPlayActivity.startActivity(mPlayActivity.getIntent());
        mPlayActivity.finish();
    }

    /**
     * Builds the report from every trial in the table; the builder is kept in a field because
     * getSendResultsEmailSubject reads it.
     */
    @Override
    public void onPlayResultsSendEmail() {
        mResultsMessageBuilder = new ReadingEmailBuilder(mDatabase,
                TrialTable.getAllTrials(mDatabase), getModeIndex());
        String emailBody = mResultsMessageBuilder.buildEmail();
        sendEmailResults(emailBody);
    }

    /**
     * The builder must exist before zipping, because onZipComplete builds the email body from it.
     */
    @Override
    public void onPlayResultsSendEmailRecordings(boolean withSfiles, float size) {
        Log.d(TAG, "onPlayResultsSendEmailRecordings() called with: " +
                "isBigAttachment = [" + withSfiles + "], size = [" + size + "]");
        mResultsMessageBuilder = new ReadingEmailBuilder(mDatabase,
                TrialTable.getAllTrials(mDatabase), getModeIndex());
        startZipTask();
    }

    protected void onBuildEmailResults(PlayResultsMessageBuilder messageBuilder) {
        messageBuilder.addIndent();
        messageBuilder.addResultsSummaryTotal();
        messageBuilder.addIndent();
        messageBuilder.addSignature();
    }

    /**
     * Opens a chooser with an empty title and finishes the play activity, which ends the session
     * screen.
     */
    private void sendEmailResults(String messageArg) {
        Intent intent = new EmailUtils().sendEmailResults(
                PrefUtil.getEmailResultsTo(mPlayActivity), messageArg, getSendResultsEmailSubject());
        mPlayActivity.startActivity(Intent.createChooser(intent, ""));
        mPlayActivity.finish();
    }

    private void sendEmailWithAttachment(String messageArg, File attachment) {
        Intent intent = new EmailUtils()
                .sendEmailWithAttachment(PrefUtil.getEmailResultsTo(mPlayActivity),
                        messageArg, getSendResultsEmailSubject(), attachment, mPlayActivity);
        // When the activity names a launcher package, the intent is limited to that app.
        String mailPackage = mPlayActivity.getLauncher();
        if (mailPackage != null) {
            intent.setPackage(mailPackage);
        }
        mPlayActivity.startActivity(Intent.createChooser(intent, ""));
        mPlayActivity.finish();
    }

    /**
     * Sends the report with the zipped recordings file attached.
     */
    @Override
    protected void onZipComplete() {
        mPlayActivity.bindUpgradeActivity();
        sendEmailWithAttachment(mResultsMessageBuilder.buildEmail(), mPlayActivity.getRecordings());
    }

    /**
     * Valid only after a send-email, send-recordings or view-report action has created
     * mResultsMessageBuilder.
     */
    public String getSendResultsEmailSubject() {
        return mResultsMessageBuilder.getEmailSubject();
    }

    @Override
    public void onPlayResultsContinue() {
    }

    @Override
    public void onPlayResultsDone() {
        if (mPlayActivity != null) {
            mPlayActivity.finish();
        }
    }

    /**
     * Saves the index, the scores and the count, and persists the current trial so its in-memory
     * changes survive recreation.
     */
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(KEY_CURRENT_TRIAL, mCurrentTrial);
        outState.putInt(KEY_CORRECT_SCORE, mCorrectScore);
        outState.putInt(KEY_INCORRECT_SCORE, mIncorrectScore);
        outState.putInt(KEY_TOTAL_COUNT, mTrialsCount);
        TrialTable.update(mDatabase, mCurrentItem);
        if (mFieldSizeController != null) {
            mFieldSizeController.onSaveState(outState);
        }
    }

    /**
     * Restores the scores and pushes them to the score views; the trial index was already restored
     * in the constructor.
     */
    public void onRestoreInstanceState(Bundle restoredState) {
        mCorrectScore = restoredState.getInt(KEY_CORRECT_SCORE);
        mPlayActivity.setCorrectScore(mCorrectScore);
        mIncorrectScore = restoredState.getInt(KEY_INCORRECT_SCORE);
        mPlayActivity.setIncorrectScore(mIncorrectScore);
    }

    /**
     * Shows the results popup when the user leaves the play screen.
     */
    public void onBackPressed() {
        showResult();
    }

    public void showWhatNext(boolean showContinue) {
        // Removes an existing results dialog first so that two are never stacked.
        if (null != mPlayActivity.getSupportFragmentManager().
                findFragmentByTag("TAG_RESULTS")) {
            mPlayActivity.getSupportFragmentManager().beginTransaction().remove(mPlayActivity.
                    getSupportFragmentManager().findFragmentByTag("TAG_RESULTS"))
                    .commitAllowingStateLoss();
        }
        // A size of -1 means no recordings; it is also forced to -1 when attaching recordings is
        // turned off, so the dialog shows the plain email button.
        float fileSize = mPlayActivity.getRecordSize();
        String title = mPlayActivity.getString(R.string.what_next_title);
        ArrayList<Integer> buttons = new ArrayList<>();
        if (showContinue) {
            buttons.add(R.drawable.rt_ic_continue);
        }
        buttons.add(R.drawable.rtresultspopupreporticon);
        if (fileSize != -1 && PrefUtil.isAttachRecord()) {
            buttons.add(R.drawable.ic_email_recordings);
        } else {
            buttons.add(R.drawable.ic_email);
            fileSize = -1f;
        }
        buttons.add(R.drawable.rt_ic_tryagain);
        if (isLite) {
            buttons.add(R.drawable.rt_ic_full_version);
        }
        buttons.add(R.drawable.rt_ic_home);
        PlayResultsDialog f = PlayResultsDialog.newInstance(title, "", showContinue, buttons,
                isLite, R.layout.rt_result_dialog_list,
                R.drawable.bg_round_red, fileSize, null);
        // Not cancelable, so the user must pick one of the listed buttons.
        f.setCancelable(false);
        f.show(mPlayActivity.getSupportFragmentManager(), "TAG_RESULTS");
    }

    /**
     * Persists the current trial, builds recommendations from the database, stores them on the
     * session row and shows them in a popup that cannot be cancelled.
     */
    private void showResult() {
        if (null != mCurrentItem)
            TrialTable.update(mDatabase, mCurrentItem);
        PlayResultsMessageBuilder messageBuilder = new PlayResultsMessageBuilder(mPlayActivity,
                mDatabase, getModeIndex());
        ReadingRecommendations recommendation = (ReadingRecommendations) messageBuilder
                .getRecommendations();
        recommendation.formRecommendationPhrase(mPlayActivity);
        // The short score text is passed only when showing the score is enabled; otherwise an
        // empty string is passed.
        RecommendationPopupFragment recommendationPopupFragment = RecommendationPopupFragment.
                newInstance(recommendation,
                        PrefUtil.isShowScore(mPlayActivity) ? messageBuilder.getShortResults()
                                : "", R.drawable.bg_round_red,
                        recommendation.getActivityName(getModeIndex()), false);
        Session target = SessionTable.getSessionInstance(mDatabase);
        target.setmRecommendation(recommendation.getFullRecommendation());
        target.setRecommendationApplied(recommendation.isApplied());
        target.setRecommendationWithChanges(recommendation.canMakeRecommendedChanges());
        SessionTable.update(mDatabase, target);
        recommendationPopupFragment.setCancelable(false);
        recommendationPopupFragment.show(mPlayActivity.getSupportFragmentManager(), null);
    }

    /**
     * Places the help text directly below the rectangle tagged "TAG_TARGET" and centres it
     * horizontally over that rectangle.
     */
    public void addOverlayText(OverlayLayout layout, OverlayPresenter presenter) {
        TextView view = OverlayUtil.getTextViewWithLineSpacing(getTextResource(), mPlayActivity,
                R.dimen.overlay_text_size_large);
        view.setTypeface(null, Typeface.BOLD);
        view.setGravity(Gravity.CENTER_HORIZONTAL);
        view.setTypeface(Typeface.createFromAsset(mPlayActivity.getAssets(), "fonts/PTC75F.ttf"));
        RelativeLayout.LayoutParams params = OverlayUtil
                .createParams(mPlayActivity, R.dimen.overlay_text_width, R.dimen.overlay_text_height);
        params.topMargin = layout.getRectBottom("TAG_TARGET");
        int target1Right = layout.getRectRight("TAG_TARGET");
        int target1Left = layout.getRectLeft("TAG_TARGET");
        params.leftMargin = OverlayUtil.getCenter(target1Right, target1Left, params.width);
        presenter.addCustomView(view, params);
    }

    public int getCurrentTrial() {
        return mCurrentTrial;
    }

    /**
     * Goes through getCurrentItem, so it works even before any trial has been bound.
     */
    public boolean isSoundVisible() {
        return getCurrentItem().isHintShows();
    }

    protected abstract int getTextResource();

    public LiveData<Boolean> getSoundVisibleData() {
        return soundVisibleData;
    }

    /**
     * Lazily loads the trial at the current index and publishes its hint state the first time.
     */
    private Trial getCurrentItem() {
        if (mCurrentItem == null) {
            mCurrentItem = TrialTable.getTrial(mDatabase, mCurrentTrial);
            soundVisibleData.setValue(mCurrentItem.isHintShows());
        }

        return mCurrentItem;
    }

    /**
     * Stores the hint state on the trial and notifies observers of soundVisibleData.
     */
    public void setSoundVisible(boolean visible) {
        mCurrentItem.setHintShows(visible);
        soundVisibleData.setValue(visible);
    }

    /**
     * Resetting to false right after the true value makes each call a single event, so a
     * re-attached observer does not replay an old true.
     */
    public void onSoundOverlayShow() {
        overlayBindData.setValue(true);
        overlayBindData.setValue(false);//reset right after firing the event
    }

    public LiveData<Boolean> getSoundOverlayBindEvent() {
        return overlayBindData;
    }

    public void onViewPagerStateIdle() {
    }

    /**
     * Called by the size controller. Returns when there is no next trial; for 10 trials that is
     * from index 9 (9 + 1 >= 10).
     */
    @Override
    public void onFieldSizeChanged() {
        Log.d(TAG, "onFieldSizeChanged: ");
        if (mCurrentTrial + 1 >= mTrialsCount) {
            return;
        }
        Trial nextTrial = TrialTable.getTrial(mDatabase, mCurrentTrial + 1);
        Log.d(TAG, "onFieldSizeChanged: next trial = " + nextTrial);
        Log.d(TAG, "onFieldSizeChanged: trial.isSeen() = " + nextTrial.isSeen());
        // A trial already seen keeps its foils so its layout does not change under the user.
        if (nextTrial.isSeen()) {
            return;
        }
        // Rebuilds the next trial's foils at the controller's new size and saves them; the flag
        // makes onCurrentTrialChange redraw the field on arrival.
        nextTrial.reset();
        nextTrial.generateFoilList(mFieldSizeController.getFieldSize());
        TrialTable.update(mDatabase, nextTrial);
        mFieldSizeChanged = true;
    }

    /**
     * Foils are generated once per trial: from the fixed preference size when there is no
     * controller, otherwise from the controller's current size.
     */
    protected void bindFoilsList(Trial nextTrial) {
        if (nextTrial.getFoils().isEmpty()) {
            nextTrial.reset();
            if (mFieldSizeController == null) {
                int foils = PrefUtil
                        .getFieldSize(mPlayActivity, PrefUtil.getFieldMode(getModeIndex()));
                nextTrial.generateFoilList(foils);
            } else {
                nextTrial.generateFoilList(mFieldSizeController.getFieldSize());
            }
            TrialTable.update(mDatabase, nextTrial);
        }
    }

    /**
     * A missing recording is only printed to the stack trace and not rethrown.
     */
    @Override
    protected void zipRecordings() {
        try {
            mPlayActivity.zipRecordings();
        } catch (NoRecordingException e) {
            e.printStackTrace();
        }
    }

    protected abstract String getSelectedMode();

    protected abstract String getMode();

    protected abstract int getModeIndex();

    /**
     * With read-aloud mode 1, the first use of the hint on an untouched trial counts as one
     * incorrect answer; repeat uses and trials marked dirty add nothing.
     */
    public void onSpeak() {
        boolean usedLeftSupport = 1 == PrefUtil.getReadAloud(mPlayActivity, PrefUtil.
                getModeRead(getModeIndex()));
        if (usedLeftSupport && !mCurrentItem.isHintUsed() && !mCurrentItem.isDirty()) {
            bindIncorrectScore();
        }
        // In other read-aloud modes this stores false, so later answers are scored normally.
        mCurrentItem.setHintUsed(usedLeftSupport);
    }

    /**
     * Shows the report backdrop, builds the report text and subject, and adds the report fragment,
     * allowing state loss if the state was already saved.
     */
    @Override
    public void onPlayResultsViewReport() {
        mPlayActivity.findViewById(R.id.view_report_bg).setVisibility(View.VISIBLE);
        mResultsMessageBuilder = new ReadingEmailBuilder(mDatabase,
                TrialTable.getAllTrials(mDatabase), getModeIndex());
        ViewReportFragment f = ViewReportFragment.newInstance(mResultsMessageBuilder.buildEmail(),
                mResultsMessageBuilder.getEmailSubject(), R.drawable.bg_round_red);
        mPlayActivity.getSupportFragmentManager().beginTransaction().add(f, "TAG_VIEW_REPORT")
                .commitAllowingStateLoss();
    }

    /**
     * Depends on mResultsMessageBuilder having been created by an email or report action.
     */
    public String getReadyEmail() {
        return mResultsMessageBuilder.getReadyEmail();
    }

    /**
     * INVISIBLE rather than GONE keeps the score area's space in the layout when scores are
     * hidden.
     */
    public void applySettings() {
        mPlayActivity.findViewById(R.id.scoring_container).setVisibility(PrefUtil
                .isShowScore(mPlayActivity) ? View.VISIBLE : View.INVISIBLE);
    }
}
