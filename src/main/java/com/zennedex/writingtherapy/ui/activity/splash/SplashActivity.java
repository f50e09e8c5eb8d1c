/*
 * Drives the splash screen start-up by counting finished jobs in checkFinish. Two jobs are started
 * here: a database import run through SplashViewModel, and InitUtilsTask, which prepares the photo
 * and sound folders and initialises MediaProvider off the main thread. The third counted
 * completion starts CheckExpansionFIleTask, which deletes the expansion file named for
 * MediaProvider.CURRENT_VERSION if it is present and then repeats the folder setup. Its completion
 * brings the count to NUMBER_OF_TASKS and opens MainActivity. onDestroy cancels both tasks so that
 * no completion arrives after the activity is gone.
 */
package com.zennedex.writingtherapy.ui.activity.splash;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;

import androidx.lifecycle.ViewModelProvider;

import com.zennedex.therappylib.GlobalConfig;
import com.zennedex.therappylib.providerUtil.MediaProvider;
import com.zennedex.therappylib.ui.activity.BaseSplashActivity;
import com.zennedex.therappylib.util.AppUtil;
import com.zennedex.writingtherapy.R;
import com.zennedex.writingtherapy.ui.activity.MainActivity;
import com.zennedex.writingtherapy.util.PathUtil;
import com.zennedex.writingtherapy.util.PrefUtil;

import java.io.File;
import java.util.Arrays;

public class SplashActivity extends BaseSplashActivity {

    /**
     * Compared with the task result in CheckExpansionFIleTask.onPostExecute; only this value lets
     * that task count toward finishing.
     */
    private static final Integer RESULT_OK = 0;
	private static final String TAG = "SplashScreenWriting";
	private static final String TAG_PERMISSION = "TAG_PERMISSION";

    private InitUtilsTask mInitUtilsTask;
    private CheckExpansionFIleTask mCheckExpansionFileTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Set before super.onCreate, so any use of the inherited task total during the base class
        // setup already sees 4.
        NUMBER_OF_TASKS = 4;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        checkSplashRun();

        SplashViewModel splashViewModel =
                new ViewModelProvider(this).get(SplashViewModel.class);
        splashViewModel.startImport(getApplicationContext());

        // Each true value from the import LiveData counts as one finished task in checkFinish;
        // false values are ignored.
        splashViewModel.getImportCompleted().observe(this, isComplete -> {
            if (isComplete) {
                checkFinish();
            }
        });

        mInitUtilsTask = new InitUtilsTask();
        mInitUtilsTask.execute();

        PrefUtil.setWhatsNewVersion(this);
    }

    private void onImportDatabaseComplete() {

        mCheckExpansionFileTask = new CheckExpansionFIleTask();
        mCheckExpansionFileTask.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel(false) lets a running doInBackground complete, but AsyncTask then skips
        // onPostExecute, so checkFinish is not reached after destruction. mCheckExpansionFileTask
        // is still null when the count never reached three.
        mInitUtilsTask.cancel(false);
        if (mCheckExpansionFileTask != null) {
            mCheckExpansionFileTask.cancel(false);
        }
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
    }

    @Override
    protected void checkFinish() {
        // Worked count: calls one and two do nothing, call three starts the expansion-file task,
        // and call four or any later call opens MainActivity and finishes the splash.
        ++countFinishedTask;
        if (countFinishedTask == 3) {
            onImportDatabaseComplete();
        } else if (countFinishedTask >= NUMBER_OF_TASKS) {
            Intent intent = new Intent(SplashActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    private void updateCustomItems() {

        // Called from both background tasks, so this folder check runs off the main thread.
        AppUtil.checkFolder(PathUtil.SOUND_DIR_PATH, ".m4a", false);
        AppUtil.checkFolder(PathUtil.IMAGE_DIR_PATH, ".jpg", false);
    }

    private void initCustomDirs()
    {

        // Only an existing photos folder in internal storage skips the setup. When the folders
        // live in external storage, this check does not find them and the steps below run again,
        // each guarded by exists().
        if (new File(getFilesDir() + "/photos").exists()) {
            return;
        }

        String storePath;
        // External app storage is used when it is mounted; otherwise the internal files directory
        // gets the same photos and sounds layout.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            storePath = getExternalFilesDir(null).getAbsolutePath();

        } else {

            storePath = getFilesDir().getAbsolutePath();
        }

        File photosFolder = new File(storePath + "/photos");
        if(!photosFolder.exists()){
            photosFolder.mkdir();
        }

        File soundsFolder = new File(storePath + "/sounds");
        if(!soundsFolder.exists()){
            soundsFolder.mkdir();
        }
    }

    private class InitUtilsTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(Void... args) {
            initCustomDirs();

            updateCustomItems();

            MediaProvider.init(SplashActivity.this);

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            checkFinish();
        }
    }

    private class CheckExpansionFIleTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Integer doInBackground(Void... args) {

            String appFlavor = GlobalConfig.APP_FLAVOR.toLowerCase();
            Integer result = RESULT_OK;
            File file = new File(MediaProvider.getExpansionAPKFileName(
                    SplashActivity.this, true, MediaProvider.CURRENT_VERSION));
            if (file.exists()) {
                file.delete();
            }

            // Any failure, Errors included, is rethrown as a RuntimeException whose message
            // records the storage state, whether the internal photos folder exists, the external
            // files directory and its listing, and the original throwable.
            try {

                initCustomDirs();

            } catch (Throwable e) {

                String log = "Storage state = " + Environment.getExternalStorageState() + "\n";
                log += " internal folder exist = " + new File(getFilesDir() + "/photos").exists();
                File externalDir =  getExternalFilesDir(null);
                log += "\nexternal files dir = " + externalDir;
                if (externalDir != null) {
                    log += "\n dir list = " + Arrays.asList(externalDir.list());
                }
                log += "\n" + e.toString();
                throw new RuntimeException(log);
            }

            updateCustomItems();

            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // doInBackground only returns RESULT_OK, so every completed run counts toward
            // checkFinish.
            if (result.equals(RESULT_OK)) {
                checkFinish();
            }
        }
    }
}
