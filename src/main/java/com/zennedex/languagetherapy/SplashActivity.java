/*
 * Splash screen that opens MainActivity once NUMBER_OF_TASKS (two) completions have been counted
 * through checkFinish. One of those comes from a background check that starts only after the view
 * model reports that the database import is finished. For full builds, that check deletes the
 * expansion file for the current version, creates the custom photo and sound folders, updates
 * custom items and sets the default language. Extras carrying an app name are forwarded to
 * MainActivity.
 */
package com.zennedex.languagetherapy;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;

import androidx.lifecycle.ViewModelProvider;

import com.zennedex.namingtherappy.utils.PrefUtils;
import com.zennedex.namingtherappy.utils.Util;
import com.zennedex.therappylib.providerUtil.MediaProvider;
import com.zennedex.therappylib.ui.activity.BaseSplashActivity;
import com.zennedex.therappylib.util.AppUtil;
import com.zennedex.therappylib.util.Log;

import java.io.File;
import java.util.Arrays;

public class SplashActivity extends BaseSplashActivity {

    private static final String TAG = "SplashScreenLanguage";

    private static final String TAG_PERMISSION = "TAG_PERMISSION";

    /**
     * A local result code of 0, used only to decide whether the background task counts as
     * finished. It is unrelated to Activity.RESULT_OK, which is -1.
     */
    private static final Integer RESULT_OK = 0;

    private CheckExpansionFIleTask mCheckExpansionFileTask;

    /**
     * Returns early if the internal photos folder already exists. Otherwise it creates photos and
     * sounds under the external files directory when storage is mounted, and under internal
     * storage if not. mkdir creates only the last path element.
     */
    private void initCustomDirs(){
        File checkFolder = new File(getFilesDir() + "/photos");
        if(checkFolder.exists()) return;

        String dirPath;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            dirPath = getExternalFilesDir(null).getAbsolutePath();
        }
        else{
            dirPath = getFilesDir().getAbsolutePath();
        }

        File photosFolder = new File(dirPath + "/photos");
        if(!photosFolder.exists()){
            photosFolder.mkdir();
        }

        File soundsFolder = new File(dirPath + "/sounds");
        if(!soundsFolder.exists()){
            soundsFolder.mkdir();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so that the base class already sees two as the task target.
        NUMBER_OF_TASKS = 2;
        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate: Intent = " + getIntent().getAction() + ", extras = null: " + (getIntent().getExtras() == null));
        setContentView(R.layout.activity_splash);

        checkSplashRun();

        SplashViewModel model = new ViewModelProvider(this).get(SplashViewModel.class);
        model.startImport(getApplicationContext());
        // LiveData delivers its latest value to a new observer, so a recreated activity whose
        // retained view model has already finished the import starts the check task at once.
        model.getImportCompleted().observe(this, importCompleted -> {
            if (importCompleted) {
                onImportDatabaseComplete();
            }
        });

        // Records the current what's-new version for each of the four modules on every splash
        // start.
        PrefUtils.setWhatsNewVersion(this);
        com.zennedex.comprehensiontherappy.util.PrefUtil.setWhatsNewVersion(this);
        com.zennedex.writingtherapy.util.PrefUtil.setWhatsNewVersion(this);
        com.zennedex.readingtherapy.util.PrefUtil.setWhatsNewVersion(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The task starts only once the import is complete.
        if (mCheckExpansionFileTask != null) {
            // cancel(false) lets a running doInBackground finish but skips onPostExecute, so
            // checkFinish is never called for a destroyed activity.
            mCheckExpansionFileTask.cancel(false);
        }
        // Removes every pending callback and message on the inherited handler before dropping it.
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
    }

    private void onImportDatabaseComplete() {
        mCheckExpansionFileTask = new CheckExpansionFIleTask();
        mCheckExpansionFileTask.execute();
    }

    /**
     * Override from base. We need to track every completed task
     */
    @Override
    protected void checkFinish() {
        // With NUMBER_OF_TASKS at 2, the first call leaves the count at 1, and the second reaches
        // 2 and opens MainActivity.
        countFinishedTask++;
        Log.d(TAG, "SPLASH: onTaskComplete: count task = " + countFinishedTask);
        if (countFinishedTask >= NUMBER_OF_TASKS) {
            startMainActivity();
        }
    }

    public void startMainActivity() {
        // Initialised only after every counted task has finished, just before the splash hands
        // off.
        MediaProvider.init(this);

        Intent mainIntent = new Intent(this, MainActivity.class);
        // Extras are forwarded only when they contain the app-name key, which MainActivity uses to
        // open a module directly.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(getString(R.string.intent_extra_app_name_arg))) {
            mainIntent.putExtras(getIntent().getExtras());
        }
        startActivity(mainIntent);
        finish();
    }

    /**
     * Runs the shared folder check over custom .m4a sounds and .jpg photos in the naming module's
     * app folder, passing true through unchanged.
     */
    private void updateCustomItems() {
        File markToDelete;
        markToDelete = new File(Util.getAppFolder(getApplicationContext()) + "/sounds/");
        AppUtil.checkFolder(markToDelete, ".m4a", true);

        markToDelete = new File(Util.getAppFolder(getApplicationContext()) + "/photos/");
        AppUtil.checkFolder(markToDelete, ".jpg", true);
    }

    // Removes the old expansion file and prepares the custom item folders
    private class CheckExpansionFIleTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Lite builds skip all file work, including folder creation, custom item updates and
            // language setup, and report success at once.
            if (isLite) {
                return RESULT_OK;
            }
            Integer stat = RESULT_OK;
            // Builds the expansion file name for the current version with the true flag and
            // deletes that file if it exists.
            final File fileToDel = new File(MediaProvider.getExpansionAPKFileName(SplashActivity.this, true,
                    MediaProvider.CURRENT_VERSION));
            if (fileToDel.exists()) {
                fileToDel.delete();
            }
            try {
                initCustomDirs();
            } catch (Throwable t) {
                String info = "";
                info += "Storage state = " + Environment.getExternalStorageState();
                File photoDir = new File(getFilesDir() + "/photos");
                info += "\n internal folder exist = " + photoDir.exists();

                File externalFileDir = getExternalFilesDir(null);
                info += "\nexternal files dir = " + externalFileDir;

                if (externalFileDir != null) {
                    info += "\n dir list = " + Arrays.asList(externalFileDir.list());
                }

                info += "\n" + t.toString();

                throw new RuntimeException(info);
            }
            updateCustomItems();
            Util.setDefaultLanguage(SplashActivity.this);
            return stat;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            // Only RESULT_OK counts toward completion; doInBackground either returns it or throws.
            if (integer.equals(RESULT_OK)) {
                checkFinish();
            }
        }
    }
}
