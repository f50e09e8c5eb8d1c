/*
 * Runs a practice session over trials stored in TrialTable, addressed by a zero-based index
 * currentTrialNum that runs up to mMaxTrialNum - 1. Navigation saves the in-memory trial before
 * loading another by index; showTrial then displays its image, pauses sounds and sets up
 * recording. Reaching the end, or pressing back, leads to results, and the results callbacks
 * handle report, email, try again, done and full-version actions. Subclasses supply trial
 * creation, mode and syllable settings and overlay state. saveState and restoreState carry the
 * index and count across recreation.
 */
package com.zennedex.namingtherappy.screens.play;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.Rect;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.github.chrisbanes.photoview.PhotoView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.utils.ImageSizeUtils;
import com.zennedex.namingtherappy.R;
import com.zennedex.namingtherappy.database.TrialTable;
import com.zennedex.namingtherappy.database.model.Trial;
import com.zennedex.namingtherappy.database.model.Word;
import com.zennedex.namingtherappy.utils.PathUtil;
import com.zennedex.namingtherappy.utils.PrefUtils;
import com.zennedex.namingtherappy.utils.SoundController;
import com.zennedex.namingtherappy.utils.Util;
import com.zennedex.therappylib.database.ErrorTable;
import com.zennedex.therappylib.database.TrialError;
import com.zennedex.therappylib.ui.dialog.PlayResultsDialog;
import com.zennedex.therappylib.ui.dialog.ViewReportFragment;
import com.zennedex.therappylib.util.AppStoreUtil;
import com.zennedex.therappylib.util.EmailUtils;
import com.zennedex.therappylib.util.EvenlyDistributedWordCursor;
import com.zennedex.therappylib.util.base.BasePlayActivityPresenter;
import com.zennedex.therappylib.util.overlay.MessageAddTransparentView;
import com.zennedex.therappylib.util.overlay.OverlayLayout;
import com.zennedex.therappylib.util.overlay.OverlayPresenter;
import com.zennedex.therappylib.util.recommendations.Recommendation;
import com.zennedex.therappylib.util.recordings.NoRecordingException;
import com.zennedex.therappylib.util.recordings.RecordingCompareListener;
import com.zennedex.therappylib.util.session.Session;
import com.zennedex.therappylib.util.session.SessionTable;

import java.util.ArrayList;

public abstract class BasePlayPresenter extends BasePlayActivityPresenter implements RecordingCompareListener {
    /**
     * Delay in milliseconds before bindActionComplete resets isLastActionComplete.
     */
    public static final int DELAY_CLICK = 350;
    protected static final String TAG_TARGET = "TAG_TARGET";

    // bundle keys
    protected static final String KEY_CURRENT_TRIAL = "KEY_CURRENT_TRIAL";
    private static final String KEY_TRIAL_COUNT = "KEY_TRIAL_COUNT";
    /**
     * The value is passed through sqlEscapeString before formatting; rows with a null language
     * match every language.
     */
    protected static final String LANGUAGE_WHERE_FORMAT = "(language=%s OR language IS NULL)";

    /**
     * Zero-based index of the shown trial; the progress bar displays it plus one.
     */
    protected int currentTrialNum;
    /**
     * Trial count from createAllTrials or the saved bundle; the last valid index is this minus
     * one.
     */
    protected int mMaxTrialNum;
    protected Trial mCurrentTrial;
    protected PlayActivity mActivity;

    protected View mRootView;
    protected PhotoView targetImageView;

    protected SQLiteDatabase mDatabase;
    protected SoundController mSoundController;
    protected NamingEmailBuilder mEmailBuilder;

    private String mLanguage;
    /**
     * Recomputed from the screen size on each setImage call.
     */
    private ImageSize mMaxImageSize;

    // animations
    protected final AlphaAnimation IMAGE_ALPHA_DOWN = new AlphaAnimation(1.0f, 0.0f);
    protected final AlphaAnimation IMAGE_ALPHA_UP = new AlphaAnimation(0.0f, 1.0f);

    protected final AlphaAnimation CUE_ALPHA_DOWN = new AlphaAnimation(1f, 0.5f);
    protected final AlphaAnimation CUE_ALPHA_UP = new AlphaAnimation(0.5f, 1f);

    protected View mPrevBtn;
    protected View mNextBtn;
    protected View mHomeBtn;

    protected boolean isLite = "lite".toLowerCase().contains("lite");
    private ProgressBar progressBar;
    private TextView progressBarTextView;

    /**
     * bindViews must run before the SoundController is built, because getNonDisabledViews reads
     * the home button and root view that it binds.
     */
    public BasePlayPresenter(PlayActivity activity,
                             View rootView, Bundle mSavedState, SQLiteDatabase database) {
        super(mSavedState, database);
        mDatabase = database;
        mActivity = activity;

        mRootView = rootView;
        mLanguage = PrefUtils.getLanguage(activity);
        bindViews(rootView);

        CUE_ALPHA_DOWN.setFillAfter(true);
        CUE_ALPHA_UP.setFillAfter(true);

        mSoundController = new SoundController(mRootView, getNonDisabledViews());
        // Replaces the value bindViews took from the root view with the activity's own lookup.
        mProgressOverlay = activity.findViewById(R.id.loading_screen);
        // Errors are kept when state is restored; only a fresh session clears ErrorTable.
        if (mSavedState != null) {
            return;
        }
        ErrorTable.clearAll(database);
    }

    /**
     * Collects the navigation and recording controls passed to SoundController; entries are null
     * when findViewById finds nothing or, for mNextBtn and mPrevBtn, when bindNavigation has not
     * run yet.
     */
    protected ArrayList<View> getNonDisabledViews() {
        ArrayList<View> views = new ArrayList<>();
        views.add(mNextBtn);
        views.add(mPrevBtn);
        views.add(mHomeBtn);
        views.add(mRootView.findViewById(R.id.record_button));
        views.add(mRootView.findViewById(R.id.compare_record));
        views.add(mRootView.findViewById(R.id.delete_record));
        return views;
    } // getNonDisabledViews

    /**
     * Returns the number of trials created; onPlayResultsTryAgain stores it as mMaxTrialNum.
     */
    protected abstract int createAllTrials();

    protected abstract String getSelectedMode();

    protected abstract String getNumberTrials();

    protected abstract String getNumberSyllables();

    protected abstract void setOverlaySeen();

    public abstract boolean isOverlayShowing();

    protected void initCueButtons(View rootView) {
    }

    /**
     * The previous button is hidden only on the first trial.
     */
    protected void initNavigationButtons() {
        if (currentTrialNum == 0) {
            mPrevBtn.setVisibility(View.INVISIBLE);
        } else {
            mPrevBtn.setVisibility(View.VISIBLE);
        }
    } // initNavigationButtons

    /**
     * Image clicks go to the onImageClick hook, and the home button routes through the activity's
     * back handling, which ends in this presenter's onBackPressed path.
     */
    protected void bindViews(View rootView) {
        mHomeBtn = rootView.findViewById(R.id.action_home);
        targetImageView = (PhotoView) rootView.findViewById(R.id.naming_image);
        targetImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onImageClick();
            }
        }); // onClick
        progressBar = rootView.findViewById(R.id.progressBar);
        progressBarTextView = rootView.findViewById(R.id.progressbar_text);
        mProgressOverlay = rootView.findViewById(R.id.loading_screen);

        mHomeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.onBackPressed();
            }
        }); // onClick
    } // bindViews

    protected void onImageClick() {
    } // onImageClick

    /**
     * Kept apart from bindViews, so subclasses that have prev and next buttons must call it
     * themselves.
     */
    protected void bindNavigation(final View rootView) {
        mPrevBtn = rootView.findViewById(R.id.prevBtn);
        mNextBtn = rootView.findViewById(R.id.nextBtn);

        mNextBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                moveToNextTrial();
            } // onClick
        }); // setOnClickListener

        mPrevBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                moveToPreviousTrial();
            } // onClick
        }); // setOnClickListener
    } // bindNavigation

    /**
     * Saves the current trial first so its rating and seen flag survive; with mMaxTrialNum 10,
     * currentTrialNum 9 counts as the last trial.
     */
    public void onBackPressed() {
        if (mCurrentTrial != null) {
            TrialTable.updateTrial(mCurrentTrial, mDatabase);
        }

        mActivity.stopRecordAndPlayback();
        boolean isLastTrial = currentTrialNum == mMaxTrialNum - 1;
        showResults(isLastTrial);
    } // onBackPressed

    /**
     * Wraps the image's on-screen rectangle as an overlay target. The edges are passed in right,
     * bottom, left, top order, with half the main button padding as the inset.
     */
    public void initOverlayViews(OverlayPresenter overlayPresenter,
                                 OverlayLayout overlayLayout) {
        Rect rectToGlobalVisibleRect = new Rect();
        targetImageView.getGlobalVisibleRect(rectToGlobalVisibleRect);
        MessageAddTransparentView targetMessageView = new MessageAddTransparentView(
                rectToGlobalVisibleRect.right,
                rectToGlobalVisibleRect.bottom,
                rectToGlobalVisibleRect.left,
                rectToGlobalVisibleRect.top,
                mActivity.getResources().getDimensionPixelOffset(R.dimen.main_button_padding) / 2,
                TAG_TARGET);
        overlayPresenter.addTargetsPosition(targetMessageView);
    } // initOverlayViews

    /**
     * On the last index the session ends and false is returned. Otherwise the current trial is
     * saved before the index moves, because updateTrial writes the object still held in
     * mCurrentTrial. With 10 trials, index 8 moves to 9 and returns true, while index 9 shows
     * results and returns false.
     */
    protected boolean moveToNextTrial() {
        if (currentTrialNum == mMaxTrialNum - 1) {
            mActivity.stopRecordAndPlayback();
            mActivity.saveActiveTime();
            showResults(true);
            return false;
        }

        TrialTable.updateTrial(mCurrentTrial, mDatabase);
        currentTrialNum++;
        mCurrentTrial = getCurrentTrial();
        showTrial(mCurrentTrial);

        // Shows the previous button again once the user has left the first trial.
        if (mNextBtn != null) {
            if (mPrevBtn != null) {
                if (currentTrialNum > 0) {
                    if (mPrevBtn.getVisibility() == View.INVISIBLE) {
                        mPrevBtn.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        updateProgressBar();
        return true;
    } // moveToNextTrial

    /**
     * The seen flag set here reaches the database only on the next updateTrial call. Recording is
     * set up for the trial's image and current index.
     */
    protected void showTrial(Trial trial) {
        trial.setSeen(true);
        setImage(trial.getImage());
        mSoundController.onPause();
        mActivity.setupRecording(trial.getImage(), currentTrialNum);
    } // showTrial

    /**
     * Changes only the in-memory trial; navigation, back or saveState persists it later.
     */
    protected void updateRating(String rating) {
        mCurrentTrial.setRating(rating);
    } // updateRating

    protected void bindRatings(RadioGroup ratingGroup) {
        ratingGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                String rating = Util.getRating(checkedId);
                updateRating(rating);
            }
        }); // setOnCheckedChangeListener
    } // bindRatings

    /**
     * The target size is limited by the screen's pixel size. The image is then loaded by name
     * through ImageLoader with no display options or listeners.
     */
    protected void setImage(String imageUrlOrName) {
        ImageViewAware imageAware = new ImageViewAware(targetImageView, true);
        DisplayMetrics metrics = mActivity.getResources().getDisplayMetrics();

        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        mMaxImageSize = new ImageSize(width, height);
        ImageSize targetSize = ImageSizeUtils.defineTargetSizeForView(imageAware, mMaxImageSize);

        ImageLoader.getInstance().displayImage(PathUtil.getImageName(imageUrlOrName).toString(), imageAware, null, targetSize, null, null);
        Util.animate(targetImageView);
    } // setImage

    /**
     * getReadyEmail and getSendResultsEmailSubject read mEmailBuilder, so this or another
     * builder-creating callback must have run before them.
     */
    public void showResults(boolean isLastTrial) {
        mSoundController.onPause();
        mEmailBuilder = createEmailBuilder();
    } // showResults

    /**
     * Copies the recommendation text and its applied and with-changes flags into the session row
     * and writes it back.
     */
    protected void updateSession(Recommendation recommendation) {
        Session session = SessionTable.getSessionInstance(mDatabase);
        session.setmRecommendation(recommendation.getFullRecommendation());
        session.setRecommendationApplied(recommendation.isApplied());
        session.setRecommendationWithChanges(recommendation.canMakeRecommendedChanges());
        SessionTable.update(mDatabase, session);
    } // updateSession

    /**
     * Any dialog already tagged TAG_RESULTS is removed first, so only one results dialog is shown.
     */
    public void showWhatsNext(boolean showContinue) {
        if (mActivity.getSupportFragmentManager().findFragmentByTag("TAG_RESULTS") != null) {
            mActivity.getSupportFragmentManager().beginTransaction().remove(mActivity.getSupportFragmentManager().findFragmentByTag("TAG_RESULTS")).commit();
        }
        // A recording size of -1 tells the dialog there is nothing to attach.
        float recording = mActivity.getRecordSize();
        ArrayList<Integer> iconsId = new ArrayList<>();
        // Icon order is continue (optional), report, email (with or without recordings), try
        // again, full version (lite only), home. For example, with no continue, no recordings and
        // no lite, the list is report, email, try again, home.
        if (showContinue) {
            iconsId.add(R.drawable.nt_ic_continue);
        }
        iconsId.add(R.drawable.ntresultspopupreporticon);
        // When attaching is turned off, the size is forced to -1 even if recordings exist, so the
        // plain email icon and the dialog agree.
        if (recording != -1 && PrefUtils.isAttachRecord()) {
            iconsId.add(R.drawable.ic_email_recordings);
        } else {
            iconsId.add(R.drawable.ic_email);
            recording = -1;
        }
        iconsId.add(R.drawable.nt_ic_tryagain);
        if (isLite) {
            iconsId.add(R.drawable.nt_ic_full_version);
        }
        iconsId.add(R.drawable.nt_ic_home);

        PlayResultsDialog playResultsDialog = PlayResultsDialog.newInstance(
                mActivity.getString(R.string.what_next_title),
                "",
                showContinue,
                iconsId,
                isLite,
                R.layout.nt_result_dialog_list,
                R.drawable.bg_round_orange,
                recording, null);
        // Not cancelable, so the user must pick one of the listed actions.
        playResultsDialog.setCancelable(false);
        playResultsDialog.show(mActivity.getSupportFragmentManager(), "TAG_RESULTS");
    } // showWhatsNext

    /**
     * Displays the count from one; index 2 of 10 shows "3 / 10".
     */
    protected void updateProgressBar() {
        progressBar.setProgress(currentTrialNum + 1);
        progressBar.setMax(mMaxTrialNum);
        progressBarTextView.setText(currentTrialNum + 1 + " / " + mMaxTrialNum);
    } // updateProgressBar

    @Override
    public void onPlayResultsContinue() {
    }

    @Override
    public void onPlayResultsViewReport() {
        // A new builder is made so the report reflects the trials currently stored.
        mEmailBuilder = createEmailBuilder();
        mActivity.findViewById(R.id.view_report_bg).setVisibility(View.VISIBLE);
        ViewReportFragment reportFragment = ViewReportFragment.newInstance(mEmailBuilder.buildEmail(),
                mEmailBuilder.getEmailSubject(), R.drawable.nt_customize_background);
        mActivity.getSupportFragmentManager().beginTransaction()
                .add(reportFragment, "TAG_VIEW_REPORT")
                .commit();
    } // onPlayResultsViewReport

    /**
     * Sends to the address saved in preferences, which defaults to an empty string. The activity
     * is then finished with RESULT_OK.
     */
    @Override
    public void onPlayResultsSendEmail() {
        mEmailBuilder = createEmailBuilder();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
        String emailResults = mEmailBuilder.buildEmail();
        Intent sendEmailIntent = new EmailUtils().sendEmailResults(prefs.getString(mActivity.getString(R.string.email_results_to), ""),
                emailResults,
                mEmailBuilder.getEmailSubject());
        mActivity.startActivity(Intent.createChooser(sendEmailIntent, mActivity.getResources().getString(R.string.resultbox_email_results)));
        finishActivityEmail();
    } // onPlayResultsSendEmail

    /**
     * Reads every trial from TrialTable when called, so each call captures the current results.
     */
    protected NamingEmailBuilder createEmailBuilder() {
        return new NamingEmailBuilder(mDatabase, mActivity.getPlayMode(),
                TrialTable.getAllTrials(mDatabase),
                getSelectedMode(), getNumberSyllables());
    } // createEmailBuilder

    /**
     * The launcher package, when known, limits which app handles the email; the activity then
     * finishes like the plain email path.
     */
    @Override
    public void onPlayResultsSendEmailRecordings(boolean hasRecordings, float size) {
        mEmailBuilder = createEmailBuilder();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
        String emailResults = mEmailBuilder.buildEmail();
        Intent sendEmailIntent = new EmailUtils().sendEmailWithAttachment(prefs.getString(mActivity.getString(R.string.email_results_to), ""),
                emailResults,
                mEmailBuilder.getEmailSubject(), mActivity.getRecordings(), mActivity);
        String launcher = mActivity.getLauncher();
        if (launcher != null) {
            sendEmailIntent.setPackage(launcher);
        }
        mActivity.startActivity(Intent.createChooser(sendEmailIntent, mActivity.getResources().getString(R.string.resultbox_email_results)));
        finishActivityEmail();
    }

    @Override
    public void onPlayResultsDone() {
        if (mActivity != null) {
            mActivity.finish();
        }
    } // onPlayResultsDone

    /**
     * Builds the word filter. Example with child mode on and syllables "1,2,5": available=1 AND
     * child_friendly=1 AND x=1 AND (language match) AND (num_syllables IN (1,2,5) OR num_syllables
     * > 5). extraWhere is used as a column name without escaping.
     */
    protected SQLiteQueryBuilder getQuery(String extraWhere) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(getTables());
        builder.appendWhere("available=1");
        if (PrefUtils.isChildMode(mActivity)) {
            builder.appendWhere(" AND ");
            builder.appendWhere("child_friendly=1");
        }
        builder.appendWhere(" AND " + extraWhere + "=1 ");
        builder.appendWhere(" AND ");
        builder.appendWhere(String.format(LANGUAGE_WHERE_FORMAT, DatabaseUtils.sqlEscapeString(mLanguage)));
        builder.appendWhere(" AND (num_syllables IN (");
        // The preference value is inserted as-is inside IN (...), so it must be a comma-separated
        // list of numbers.
        String syllables = PrefUtils.getNumOfSyllables(mActivity, getNumberSyllables());
        builder.appendWhere(syllables);
        builder.appendWhere(") ");
        // A selection that includes 5 also admits every longer word.
        if (syllables.contains("5")) {
            builder.appendWhere(" OR num_syllables > 5");
        }
        builder.appendWhere(")");
        return builder;
    } // getQuery

    /**
     * Subclasses can override this to query a joined set of tables.
     */
    protected String getTables() {
        return "Words";
    } // getTables

    /**
     * Categories enabled for the selected mode are read in random order. Each one adds its
     * matching words, grouped by Words._id and shuffled, to an EvenlyDistributedWordCursor sized
     * to the trial count. The category cursor is closed here, while the word cursors go to the
     * wrapper, which the caller must close.
     */
    protected Cursor queryCategorizedTargets(SQLiteQueryBuilder builder) {
        Cursor categoryCursor = mDatabase.query("category",
                new String[]{"_id"},
                getSelectedMode() + "=1",
                null, null, null,
                "RANDOM()");
        int trialCount = PrefUtils.getNumberOfTrials(mActivity, getNumberTrials());
        EvenlyDistributedWordCursor wordCursor = new EvenlyDistributedWordCursor(trialCount);

        while (categoryCursor.moveToNext()) {
            long catId = categoryCursor.getLong(0);
            Cursor catWords = builder.query(mDatabase, null, "cat_id=?",
                    new String[]{Long.toString(catId)},
                    "Words._id", null, "RANDOM()");
            wordCursor.addCategoryCursor(catWords);
        } // while

        categoryCursor.close();
        return wordCursor;
    } // queryCategorizedTargets

    /**
     * After this mActivity and mHandler are null, so no callback or bindActionComplete may run
     * later.
     */
    public void onDestroy() {
        targetImageView.setOnClickListener(null);
        super.destroy();
        mActivity = null;
        mSoundController.onDestroy();
        mHandler = null;
    } // onDestroy

    /**
     * Clears trials and errors, then rebuilds them. The count must be set before the index reset,
     * trial lookup and progress update that depend on it.
     */
    @Override
    public void onPlayResultsTryAgain() {
        TrialTable.deleteAll(mDatabase);
        ErrorTable.clearAll(mDatabase);
        mMaxTrialNum = createAllTrials();
        currentTrialNum = 0;
        mCurrentTrial = getCurrentTrial();
        updateProgressBar();
        initNavigationButtons();
        mActivity.initRecordingsNewSession();
        showTrial(mCurrentTrial);
    } // onPlayResultsTryAgain

    /**
     * Reads the trial stored at the current index.
     */
    protected Trial getCurrentTrial() {
        return TrialTable.getTrial(currentTrialNum, mDatabase);
    } // getCurrentTrial

    /**
     * Requires mCurrentTrial to be loaded; the sound is chosen by tag for that trial's word.
     */
    public void playSound(String soundTag) {
        Word w = mCurrentTrial.getWord();
        mSoundController.playSound(mActivity, w, soundTag);
    } // playSound

    protected void moveToPreviousTrial() {
        if (currentTrialNum == 0) {
            return;
        }
        // The index moves before updateTrial, which is harmless because updateTrial saves the
        // object still held in mCurrentTrial, not a row looked up by the new index.
        currentTrialNum--;

        TrialTable.updateTrial(mCurrentTrial, mDatabase);
        mCurrentTrial = getCurrentTrial();
        showTrial(mCurrentTrial);

        if (currentTrialNum == 0) {
            mPrevBtn.setVisibility(View.INVISIBLE);
        }

        updateProgressBar();
    } // moveToPreviousTrial

    /**
     * Both values default to 0 if missing. The trial is loaded only when none is held in memory,
     * so an existing one is not shown twice.
     */
    public void restoreState(Bundle savedState) {
        currentTrialNum = savedState.getInt(KEY_CURRENT_TRIAL, 0);
        mMaxTrialNum = savedState.getInt(KEY_TRIAL_COUNT, 0);

        updateProgressBar();
        // reset our current trial
        if (mCurrentTrial == null) {
            mCurrentTrial = getCurrentTrial();
            showTrial(mCurrentTrial);
        }
    } // restoreState

    /**
     * Also persists the current trial, so a rating set just before recreation is not lost.
     */
    public void saveState(Bundle outstate) {
        outstate.putInt(KEY_CURRENT_TRIAL, currentTrialNum);
        outstate.putInt(KEY_TRIAL_COUNT, mMaxTrialNum);
        TrialTable.updateTrial(mCurrentTrial, mDatabase);
    } // saveState

    @Override
    public void onPause() {
        super.onPause();
        mSoundController.onPause();
        // Reset so that a debounce still pending when the handler stops does not leave input
        // blocked.
        isLastActionComplete = true;
    } // onPause

    @Override
    public void onPlayResultsGetFull() {
        AppStoreUtil.openStoreForFull(mActivity);
        mActivity.finish();
    } // onPlayResultsGetFull

    @Override
    public void onCompare() { // overridden
    } // onCompare

    /**
     * The same text for the same trial is stored only once in a row; for example, two identical
     * messages back to back produce one record.
     */
    protected void addErrorMessage(String text) {
        TrialError mError = ErrorTable.getLastError(mDatabase, currentTrialNum);
        if (mError != null && mError.getText().equals(text)) {
            return;
        }
        mError = new TrialError();
        mError.setTrialNum(currentTrialNum);
        mError.setText(text);
        ErrorTable.insert(mDatabase, mError);
    } // addErrorMessage

    /**
     * Returns RESULT_OK with extra "result" set to "done" before closing.
     */
    protected void finishActivityEmail() {
        Intent result = new Intent();
        result.putExtra("result", "done");
        mActivity.setResult(Activity.RESULT_OK, result);
        mActivity.finish();
    } // finishActivityEmail

    /**
     * Set back to true by bindActionComplete after DELAY_CLICK ms and by onPause.
     */
    protected boolean isLastActionComplete = true;

    protected void bindActionComplete() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isLastActionComplete = true;
            }
        }, DELAY_CLICK);
    } // bindActionComplete

    /**
     * The first argument is true when the recording size exceeds 5, and the second passes the size
     * itself.
     */
    @Override
    protected void onZipComplete() {
        mActivity.bindUpgradeActivity();
        onPlayResultsSendEmailRecordings(mActivity.getRecordSize() > 5, mActivity.getRecordSize());
    } // onZipComplete

    @Override
    protected void zipRecordings() {
        // When there are no recordings the exception is only printed.
        try {
            mActivity.zipRecordings();
        } catch (NoRecordingException e) {
            e.printStackTrace();
        }
    } // zipRecordings

    /**
     * Needs mEmailBuilder to have been created by showResults or a results callback.
     */
    public String getReadyEmail() {
        return mEmailBuilder.getReadyEmail();
    } // getReadyEmail

    public String getSendResultsEmailSubject() {
        return mEmailBuilder.getEmailSubject();
    } // getSendResultsEmailSubject

    public abstract int getMode();

}
