/*
 * Shows the splash layout and opens MainActivity, closing itself, only after checkFinish has been
 * called NUMBER_OF_TASKS (three) times. Two of those calls start here. One comes from the
 * SplashViewModel database import, when its completion LiveData turns true. The other comes from a
 * background task that prepares the custom photo and sound folders, scans them and initialises
 * MediaProvider. The shared countFinishedTask counter decides when navigation happens. Either
 * dialog callback simply finishes the activity.
 */
package com.zennedex.comprehensiontherappy.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;

import androidx.lifecycle.ViewModelProvider;

import com.zennedex.comprehensiontherappy.R;
import com.zennedex.comprehensiontherappy.ui.viewModel.SplashViewModel;
import com.zennedex.comprehensiontherappy.util.PathUtil;
import com.zennedex.comprehensiontherappy.util.PrefUtil;
import com.zennedex.therappylib.providerUtil.MediaProvider;
import com.zennedex.therappylib.ui.activity.BaseSplashActivity;
import com.zennedex.therappylib.ui.dialog.AlertDialogFragment;
import com.zennedex.therappylib.util.AppUtil;
import com.zennedex.therappylib.util.Log;

import java.io.File;

/**
 * Renders the splash screen.
 */
public class SplashActivity extends BaseSplashActivity implements
        AlertDialogFragment.AlertDialogListener {

    private CheckExpansionFIleTask mCheckExpansionFileTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the required count is in place before any base-class setup
        // runs.
        NUMBER_OF_TASKS = 3;

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        checkSplashRun();

        SplashViewModel splashViewModel = new ViewModelProvider(this).get(SplashViewModel.class);
        splashViewModel.startImport(getApplicationContext());
        Log.d("DatabaseImporter", "SplashActivity:onCreate: started import" );

        // Only a true value counts as the import's completion; false emissions are ignored.
        splashViewModel.getImportCompleted().observe(this, imported -> {
            if (imported) {
                Log.d("DatabaseImporter", "SplashActivity:onCreate: imported" );
                checkFinish();
            }
        });

        // The task does its folder and media work off the main thread and reports completion
        // through checkFinish from onPostExecute on the main thread.
        mCheckExpansionFileTask = new CheckExpansionFIleTask();
        mCheckExpansionFileTask.execute();

        PrefUtil.setWhatsNewVersion(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel(false) lets a running doInBackground finish, but suppresses onPostExecute, so
        // checkFinish is not reached after destruction.
        mCheckExpansionFileTask.cancel(false);

        // Drops any pending handler messages so none run against this destroyed activity; the
        // handler reference is released afterwards.
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
    }

    @Override
    public void onDialogButtonClick(AlertDialogFragment dialog) {
        finish();
    }

    @Override
    public void onDialogCancel(AlertDialogFragment dialog) {
        finish();
    }

    private void updateCustomItems() {
        AppUtil.checkFolder(PathUtil.SOUND_DIR_PATH, ".m4a", false);
        AppUtil.checkFolder(PathUtil.IMAGE_DIR_PATH, ".jpg", false);
    }

    @Override
    protected void checkFinish() {
        // Logs the count before incrementing. With three tasks, calls one and two return early at
        // counts 1 and 2; the third reaches 3 and navigates.
        Log.d("DatabaseImporter", "SplashActivity:checkFinish: " + countFinishedTask);
        countFinishedTask++;
        if (countFinishedTask < NUMBER_OF_TASKS) {
            return;
        }

        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * Does nothing if "photos" already exists under the internal files dir. Otherwise it uses the
     * external files dir when storage is mounted, else the internal one, and creates "photos" and
     * "sounds" there; mkdir results are not checked.
     */
    private void initCustomDirs() {
        File file = new File(getFilesDir() + "/photos");
        Log.d("DatabaseImporter", "SplashActivity:initCustomDirs: " + file.getAbsolutePath() + ", exists=" + file.exists());
        if (file.exists()) {
            return;
        }

        String customDir;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            customDir = getExternalFilesDir(null).getAbsolutePath();
        } else {
            customDir = getFilesDir().getAbsolutePath();
        }
        Log.d("DatabaseImporter", "SplashActivity:initCustomDirs: customDir=" + customDir);
        File photos = new File(customDir + "/photos");
        if (!photos.exists()) {
            photos.mkdir();
        }
        File sounds = new File(customDir + "/sounds");
        if (!sounds.exists()) {
            sounds.mkdir();
        }
    }

    private class CheckExpansionFIleTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... objects) {
            initCustomDirs();
            updateCustomItems();
            MediaProvider.init(SplashActivity.this);

            return null;
        }

        @Override
        protected void onPostExecute(Void obj) {
            Log.d("DatabaseImporter", "SplashActivity:CheckExpansionFIleTask: done" );
            checkFinish();
        }

    }

}
