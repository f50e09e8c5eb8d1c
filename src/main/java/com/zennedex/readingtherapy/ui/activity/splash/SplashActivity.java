/*
 * Shows the splash layout while startup work runs, then opens MainActivity and finishes once
 * checkFinish has been called NUMBER_OF_TASKS times. In the code here, two calls arrive on the
 * main thread. One comes from the SplashViewModel import LiveData when it reports true. The other
 * comes from InitUtilsTask.onPostExecute, after the background thread prepares the photos folder,
 * scans the image folder and initializes MediaProvider. onDestroy cancels the task and clears the
 * inherited handler, so no completion reaches a destroyed activity.
 */
package com.zennedex.readingtherapy.ui.activity.splash;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;

import androidx.lifecycle.ViewModelProvider;

import com.zennedex.readingtherapy.R;
import com.zennedex.readingtherapy.ui.activity.MainActivity;
import com.zennedex.readingtherapy.util.PathUtil;
import com.zennedex.readingtherapy.util.PrefUtil;
import com.zennedex.therappylib.providerUtil.MediaProvider;
import com.zennedex.therappylib.ui.activity.BaseSplashActivity;
import com.zennedex.therappylib.ui.dialog.AlertDialogFragment;
import com.zennedex.therappylib.util.AppUtil;

import java.io.File;

public class SplashActivity extends BaseSplashActivity implements AlertDialogFragment.AlertDialogListener {

    private InitUtilsTask mInitUtilsTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Three completions must be counted by checkFinish before MainActivity is opened.
        NUMBER_OF_TASKS = 3;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        checkSplashRun();
        SplashViewModel splashViewModel = new ViewModelProvider(this).get(SplashViewModel.class);
        splashViewModel.startImport(getApplicationContext());
        // Only a true value counts as a completion; false updates are ignored.
        splashViewModel.getImportCompleted().observe(this, completed -> {
            if(completed) {
                checkFinish();
            }
        });
        mInitUtilsTask = new InitUtilsTask();
        // doInBackground runs off the main thread, and onPostExecute then calls checkFinish back
        // on the main thread.
        mInitUtilsTask.execute();

        PrefUtil.setWhatsNewVersion(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // With cancel(false), a running doInBackground is allowed to finish, but onPostExecute is
        // not delivered, so checkFinish is not called after destruction.
        mInitUtilsTask.cancel(false);
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
    }

    private void updateSettings() {
    }

    private void updateCustomItems() {
        // Check the image folder for .jpg files
        AppUtil.checkFolder(PathUtil.IMAGE_DIR_PATH, ".jpg", false);
    }

    private void deleteOldFolder() {
    }

    ///////////////////////////////////////////////////////////
    // Implement AlertDialogListener ====>

    @Override
    public void onDialogButtonClick(AlertDialogFragment fragment) {
        finish();
    }

    @Override
    public void onDialogCancel(AlertDialogFragment fragment) {
        finish();
    }

    // <===== End of Implementation of AlertDialogListener
    ///////////////////////////////////////////////////////////

    @Override
    protected void checkFinish() {
        // Both callers run on the main thread, so the plain increment is not raced. With three
        // tasks, the first two calls return early and the third starts MainActivity.
        countFinishedTask++;
        if (countFinishedTask < NUMBER_OF_TASKS) {
            return;
        }

        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    private void initCustomDirs(){
        File internalImageDir = new File(getFilesDir() + "/photos");
        // An existing internal photos folder ends the method without touching external storage.
        if(internalImageDir.exists()){
            return;
        }
        // The external app files directory is used when storage is mounted; otherwise the internal
        // files directory is used.
        String dirPath = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ?
                getExternalFilesDir(null).getAbsolutePath() : getFilesDir().getAbsolutePath();
        File customImageDir = new File(dirPath + "/photos");
        if(customImageDir.exists()){
            return;
        }
        // mkdir creates only the last path level, and its result is ignored.
        customImageDir.mkdir();
    }

    private class InitUtilsTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {}

        @Override
        protected Boolean doInBackground(Void... params) {
            // Runs on the background thread in this order: folders first, then the image scan,
            // then MediaProvider.
            initCustomDirs();
            updateCustomItems();
            MediaProvider.init(SplashActivity.this);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            checkFinish();
        }

    }

}
