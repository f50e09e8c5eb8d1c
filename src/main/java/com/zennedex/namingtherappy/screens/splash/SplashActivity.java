/*
 * Shows the splash layout while setup work runs, then opens Main. onCreate requires three
 * completions, starts the view model's import and a background task that deletes an expansion file
 * and old files, prepares custom folders, sets the default language and migrates settings keys.
 * The import observer and the task's onPostExecute each report once to checkFinish, which counts
 * completions in the inherited countFinishedTask.
 */
package com.zennedex.namingtherappy.screens.splash;

import static com.zennedex.namingtherappy.utils.Constants.CUSTOM_ITEM_SEPARATOR;
import static com.zennedex.namingtherappy.utils.Constants.SOUND_FILE_EXTENSION;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;

import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;

import com.zennedex.namingtherappy.R;
import com.zennedex.namingtherappy.screens.Main;
import com.zennedex.namingtherappy.utils.PathUtil;
import com.zennedex.namingtherappy.utils.PrefUtils;
import com.zennedex.namingtherappy.utils.UpdateUtil;
import com.zennedex.namingtherappy.utils.Util;
import com.zennedex.therappylib.providerUtil.MediaProvider;
import com.zennedex.therappylib.ui.activity.BaseSplashActivity;
import com.zennedex.therappylib.util.AppUtil;
import com.zennedex.therappylib.util.Log;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;

public class SplashActivity extends BaseSplashActivity {

    private static final String TAG = "SplashScreenNaming";

    private static final String TAG_PERMISSION = "TAG_PERMISSION";

    private CheckExpansionFIleTask mCheckExpansionFileTask;

    @Override
    protected void checkFinish() {
        // Both callers run on the main thread, so the counter needs no locking. Example: starting
        // from zero, the calls raise it to 1 and 2 and return; the third reaches 3 and starts
        // Main.
        countFinishedTask++;
        if (countFinishedTask < NUMBER_OF_TASKS) {
            return;
        }
        startMainActivity();
        finish();
    }

    /**
     * Copies settings from fixed literal keys to the keys named by string resources, then removes
     * the literal keys in the same editor. An editor applies removals before puts, so a resource
     * key equal to its literal still keeps the copied value.
     */
    private void updateSettingsPrefix() {
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = defaultPrefs.edit();

        updatePrefix(defaultPrefs, editor, "number_of_trials", getString(R.string.number_of_trials));
        updatePrefix(defaultPrefs, editor, "email_results_to", getString(R.string.email_results_to));
        updatePrefix(defaultPrefs, editor, "describe_mode_cues", getString(R.string.describe_mode_cues));
        boolean isChild = defaultPrefs.getBoolean(getString(R.string.child_friendly_mode), false);
        // Example: old key absent and new key true, so the fallback gives true and nothing
        // changes; old key false, so false overwrites it.
        editor.putBoolean(getString(R.string.child_friendly_mode), defaultPrefs.getBoolean("child_friendly_mode", isChild));
        editor.remove("number_of_trials");
        editor.remove("email_results_to");
        editor.remove("describe_mode_cues");
        editor.remove("child_friendly_mode");
        editor.apply();
        UpdateUtil.updateNumOfSyllables(this);
    }

    private void updatePrefix(SharedPreferences preferences, SharedPreferences.Editor editor, String fromKey, String toKey) {
        // A missing old key gives null and leaves the new key untouched.
        String value = preferences.getString(fromKey, null);
        if (value != null) {
            editor.putString(toKey, value);
        }
    }

    private void updateCustomItems() {
        AppUtil.checkFolder(PathUtil.SOUND_DIR_PATH, SOUND_FILE_EXTENSION, true);
        AppUtil.checkFolder(PathUtil.IMAGE_DIR_PATH, ".jpg", true);
    }

    /**
     * delete v1 old folder
     */
    private void deleteOldFolder() {
        // Scans a package-named folder in app-specific external storage and deletes each entry
        // whose name lacks CUSTOM_ITEM_SEPARATOR. Example: 'cat.jpg' is deleted, 'a_!_cat.jpg'
        // stays.
        File appDir = getExternalFilesDir(getPackageName());
        if (appDir != null && appDir.exists()) {
            FilenameFilter usersFilter = (dir, name) -> {
                return !name.contains(CUSTOM_ITEM_SEPARATOR);
            };

            File[] files = appDir.listFiles(usersFilter);
            for (File file : files) {
                file.delete();
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the count is in place before base setup runs.
        NUMBER_OF_TASKS = 3;

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);
        checkSplashRun();
        SplashViewModel model = new ViewModelProvider(this).get(SplashViewModel.class);
        model.startImport(getApplicationContext());
        model.getImportCompleted().observe(this, (Boolean isComplete) -> {
            if (isComplete) {
                checkFinish();
            }
        });
        mCheckExpansionFileTask = new CheckExpansionFIleTask();
        mCheckExpansionFileTask.execute();
        PrefUtils.setWhatsNewVersion(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel(false) lets a running doInBackground finish, but a cancelled AsyncTask skips
        // onPostExecute, so checkFinish is not reached after destruction.
        mCheckExpansionFileTask.cancel(false);
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
    }

    private void initCustomDirs() {

        // An existing internal photos folder means internal storage is the root, the same test
        // PathUtil.getAppDirPath uses, so nothing is created.
        File dir = new File(getFilesDir() + "/photos");
        if (dir.exists()) {
            return;
        }

        String root;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            root = getExternalFilesDir(null).getAbsolutePath();
        } else {
            root = getFilesDir().getAbsolutePath();
        }
        File picturesDir = new File(root + "/photos");
        if (!picturesDir.exists()) {
            picturesDir.mkdir();
        }
        File soundsDir = new File(root + "/sounds");
        if (!soundsDir.exists()) {
            soundsDir.mkdir();
        }
    }

    public void startMainActivity() {
        MediaProvider.init(this);

        Intent intent = new Intent(SplashActivity.this, Main.class);
        // Extras are forwarded only when they carry the app-name argument; otherwise Main starts
        // with none.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(getString(R.string.intent_extra_app_name_arg))) {
            intent.putExtras(getIntent().getExtras());
        }

        startActivity(intent);

        finish();
    }

    private class CheckExpansionFIleTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Integer doInBackground(Void... param) {
            Log.d("SplashActivity", "doInBackground: ");

            // Stays -1 on every path that returns, so onPostExecute counts a completion; a failure
            // in initCustomDirs throws instead.
            Integer result = -1;

            // Uses MediaProvider.CURRENT_VERSION, which NTApplication sets to 0 or 144 by flavor.
            File obbFile = new File(MediaProvider.getExpansionAPKFileName(SplashActivity.this, true, MediaProvider.CURRENT_VERSION));

            if (obbFile.exists()) {
                obbFile.delete();
            }

            /*
             * Delete files left in the old folder
             */
            deleteOldFolder();

            /*
             * Init custom dirs if not exists
             */
            try {
                initCustomDirs();
            } catch (Throwable e) {
                // Puts storage state, whether the internal photos folder exists, the external
                // files directory, its listing and the original error into the message of the
                // RuntimeException thrown below.
                StringBuilder message = new StringBuilder("Storage state = ").append(Environment.getExternalStorageState()).append("\n");
                message.append(" internal folder exist = ").append(new File(getFilesDir() + "/photos").exists());
                File file = getExternalFilesDir(null);
                message.append("\nexternal files dir = ").append(file);
                if (file != null) {
                    message.append("\n dir list = ").append(Arrays.asList(file.list()));
                }
                message.append("\n").append(e.toString());
                throw new RuntimeException(message.toString());
            }
            updateCustomItems();

            /*
             * Set default language
             */
            Util.setDefaultLanguage(SplashActivity.this);
            /*
             * Change old prefix to new
             */
            updateSettingsPrefix();
            return result;
        }

        @Override
        protected void onPostExecute(Integer value) {
            if (value.equals(-1)) {
                checkFinish();
            }
        }
    }
}
