/*
 * Base for play screens. It owns the SQLite database and a RecordingPresenter, tracks the user's
 * active time in the session table, and routes sharing, recommendation and upgrade actions. A
 * fresh launch replaces the stored session with a new one, while a recreated activity keeps it.
 * Active time is measured from mTimeElapsed, which is reset on create, resume and pause and saved
 * on pause, back press and when results are emailed. Subclasses must call initRecordings before
 * onResume, because that and later lifecycle methods use the presenter.
 */
package com.zennedex.therappylib.util.base;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.zennedex.therappylib.GlobalConfig;
import com.zennedex.therappylib.R;
import com.zennedex.therappylib.ui.activity.BaseTherapyActivity;
import com.zennedex.therappylib.ui.activity.upgrade.UpgradeActivity;
import com.zennedex.therappylib.ui.dialog.AlertDialogFragment;
import com.zennedex.therappylib.ui.dialog.ViewReportFragment;
import com.zennedex.therappylib.util.Log;
import com.zennedex.therappylib.util.PrefUtils;
import com.zennedex.therappylib.util.recommendations.Recommendation;
import com.zennedex.therappylib.util.recommendations.RecommendationPopupFragment;
import com.zennedex.therappylib.util.recordings.NoRecordingException;
import com.zennedex.therappylib.util.recordings.RecordingPresenter;
import com.zennedex.therappylib.util.session.Session;
import com.zennedex.therappylib.util.session.SessionTable;
import com.zennedex.therappylib.util.session.SessionUtil;

import java.io.File;

public abstract class BasePlayActivity extends BaseTherapyActivity
        implements AlertDialogFragment.AlertDialogListener,
        RecommendationPopupFragment.RecommendationPopupListener,ViewReportFragment.ViewReportListener {

    private static final String TAG = "BasePlayActivity";
    /**
     * Bundle key that carries appLauncher across activity recreation.
     */
    protected static final String KEY_APPLICATION_SHARE = "KEY_APPLICATION_SHARE";
    protected SQLiteDatabase mDatabase;
    protected RecordingPresenter mRecordingPresenter;
    private boolean mScreenLocked;
    /**
     * Start, in epoch milliseconds, of the active-time stretch not yet saved.
     */
    private long mTimeElapsed = 0;

    protected String getSendResultsEmailSubject() {
        return "";
    }

    protected String getEmail() {
        return "";
    }

    protected abstract String getAppTitle();

    /**
     * Returns the root view that holds the recordings of the activity.
     *
     * @return root view with recordings
     */
    protected abstract View getRootRecordings();

    public void lockScreen(boolean disabled) {
        Log.d(TAG, "disabled = " + disabled);
        mScreenLocked = disabled;
    }

    public boolean isScreenLocked()
    {
        return mScreenLocked;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While locked, the short-circuit skips baseDispatchEvent entirely and every touch is
        // reported as consumed.
        return mScreenLocked || baseDispatchEvent(ev);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        mRecordingPresenter.onRequestPermissionResult(requestCode, permissions, grantResults);
    }

    private String appLauncher = null;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(KEY_APPLICATION_SHARE, appLauncher);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        appLauncher = savedInstanceState.getString(KEY_APPLICATION_SHARE);
    }

    public String getLauncher() {
        return appLauncher;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mDatabase = getDatabase();
        mTimeElapsed = System.currentTimeMillis();

        // Only a fresh start deletes and recreates the session. After recreation, the bundle is
        // non-null and the existing session continues.
        if (savedInstanceState == null) {
            SessionUtil.deleteSession(mDatabase);
            SessionUtil.createCurrentSession(mDatabase);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        mRecordingPresenter.onResume();
        mTimeElapsed = System.currentTimeMillis();
    }

    /**
     * Stays -1 until zipRecordings or getRecordSize stores a size.
     */
    protected float mRecordSize = -1f;
    public void initRecordingsNewSession() {
        mRecordingPresenter.clearPreviousRecordings();
    }

    public void setupRecording(String name, int position) {
        // Every ".jpg" occurrence is removed from the name to form the recording key.
        mRecordingPresenter.setupRecordings(name.replace(".jpg", ""), position);
    }

    public void stopRecordAndPlayback() {
        mRecordingPresenter.stopAllActivities();
    }

    public float zipRecordings() throws NoRecordingException {
        mRecordSize = mRecordingPresenter.zipFiles("recordings");
        return mRecordSize;
    }

    public File getRecordings() {
        return mRecordingPresenter.getRecordingsArchive("recordings");
    }


    @Override
    protected void onPause() {
        super.onPause();

        lockScreen(false);

        mRecordingPresenter.stopAllActivities();
        // Saving is skipped while the dialog tagged by getDialogTag is present. The timer is still
        // reset below, so that stretch is never counted.
        if (getSupportFragmentManager().findFragmentByTag(getDialogTag()) == null) {
            saveActiveTime();
        }
        mTimeElapsed = System.currentTimeMillis();
    }

    public void saveActiveTime() {
        // Passes the milliseconds since the last reset. For example, a reset at 10 000 and a save
        // at 25 000 pass 15 000.
        SessionUtil.saveActiveTime(mDatabase, System.currentTimeMillis()
                - mTimeElapsed);
        // The next interval starts now, so a stretch that is saved is not saved again.
        mTimeElapsed = System.currentTimeMillis();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is disposed first. The database is then closed and nulled, so any later
        // use of mDatabase sees null.
        mRecordingPresenter.dispose();

        mDatabase.close();
        mDatabase = null;
    }

    @Override
    public void onBackPressed() {
        // Does not call super.onBackPressed, so the default back handling does not run here.
        mRecordingPresenter.stopAllActivities();
        saveActiveTime();
    }

    protected abstract SQLiteDatabase getDatabase();

    protected abstract String getDialogTag();

    /**
     * Init presenter, pass formed root view with recordings
     */
    protected void initRecordings() {
        mRecordingPresenter = new RecordingPresenter(getRootRecordings(), this, getAppTitle());
    }

    @Override
    public void onClose(boolean cancel, int extra) {

    }

    protected abstract void onPlayResultsSendEmailRecordings(boolean attach, float maxSize);


    public void onPlayResultsSendEmail() {
        // Saves the time since the last reset and leaves mTimeElapsed unchanged.
        SessionUtil.saveActiveTime(mDatabase, System.currentTimeMillis()
                - mTimeElapsed);
    }

    @Override
    public void onDialogButtonClick(AlertDialogFragment fragment) {

    }

    @Override
    public void onDialogCancel(AlertDialogFragment fragment) {

    }



    @Override
    public void onMakeChanges(Recommendation recommendation) {
        // Reloads the session row, marks the recommendation applied and writes the row back. An
        // email builder holding an older Session must call refreshSession to see the change.
        Session session = SessionTable.getSessionInstance(mDatabase);
        session.setRecommendationApplied(true);

        SessionTable.update(mDatabase, session);
    }

    @Override
    public void onTryApp(Recommendation recommendation) {

    }

    public float getRecordSize() {
        mRecordSize = mRecordingPresenter.getFolderSize();
        return mRecordSize;
    }

    /**
     * Determine if recordings are included to report
     * @return true if recordings included
     */
    protected abstract boolean isRecordsIncluded();

    @Override
    public void onShare() {
        final float maxLimit = 5.0f;

        float size = getRecordSize();
        // The recordings path runs only when some recorded data exists and the subclass includes
        // recordings. The flag passed is whether the size exceeds 5, so 7.2 gives true and 3.0
        // gives false.
        if (size > 0 && isRecordsIncluded()) {
            onPlayResultsSendEmailRecordings(size > maxLimit, size);
        } else {
            onPlayResultsSendEmail();
        }
    }

    protected String getCurrentApplication() {
        final String appFlavor = GlobalConfig.APP_FLAVOR.toLowerCase();
        // The checks run in order and each match overwrites the earlier one, so the last matching
        // word wins. A flavour containing both "language" and "writing" yields the writing name,
        // and no match returns null.
        String currentApp = appFlavor.contains("language") ?
                getString(R.string.language_therapy) : null;

        currentApp = appFlavor.contains("comprehension") ?
                getString(R.string.ct_app_email_name) : currentApp;
        currentApp = appFlavor.contains("naming") ?
                getString(R.string.nt_app_email_name) : currentApp;
        currentApp = appFlavor.contains("reading") ?
                getString(R.string.rt_app_email_name) : currentApp;
        currentApp = appFlavor.contains("writing") ?
                getString(R.string.wt_app_email_name) : currentApp;

        return currentApp;
    }

    public void bindUpgradeActivity() {
        // Only lite builds running in an English locale open the upgrade screen.
        if (!mIsLite || !PrefUtils.isEnglish()) {
            return;
        }

        int upgradeLayout = getUpgradeBg();

        // The yes icon and text colour depend on the chosen background layout, so the background
        // is fetched first.
        final int yesIcon = getYesRes(upgradeLayout);
        final int noIcon = getNoRes();

        final int upgradeDialogTextColor = getUpgradeColor(upgradeLayout);

        UpgradeActivity.startUpgradeActivity(yesIcon, noIcon, upgradeLayout, upgradeDialogTextColor, this);
    }

    protected int getNoRes() {
        return R.drawable.interstitialnotnowbuttonipad;
    }

    protected abstract int getYesRes(int upgradeLayout);

    protected abstract int getUpgradeBg();

    protected abstract int getUpgradeColor(int upgradeLayout);

    protected int getBeginYear() {
        return 1942;
    }

    protected void correctPickerTime(){

    }
}
