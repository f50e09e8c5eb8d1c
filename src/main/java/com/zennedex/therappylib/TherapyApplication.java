/*
 * Base Android application that records itself as the process-wide instance and decides lite mode
 * from the build flavor. On create it forces the light theme and runs the subclass's OBB-version
 * setup and then its image-loader setup. Last, it starts or stops LanviZa session recording.
 */
package com.zennedex.therappylib;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDexApplication;

import com.zennedex.therappylib.util.Log;
import com.zennedex.therappylib.util.PrefUtils;
import com.lanviza.LanviZa;

public abstract class TherapyApplication extends MultiDexApplication {

    /**
     * Set in onCreate, so getInstance returns null before the application has been created.
     */
    private static TherapyApplication sInstance;

    protected boolean mIsLite;

    public TherapyApplication() {
        // Case-insensitive check: a flavor such as "proLite" or "LITE" turns lite mode on.
        mIsLite = GlobalConfig.APP_FLAVOR.toLowerCase().contains("lite");
    }

    public abstract void initImageLoader();

    protected abstract void initObbVersion();

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the subclass hooks run, so code they call can already use getInstance.
        sInstance = this;
        Log.d("TAG", "App create");
        // Forces light mode whatever the system night setting is.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        initObbVersion();
        initImageLoader();
        checkLanviZaLaunch();
    }

    /**
     * LanviZa records sessions when build logging or the debug-mode preference is on, and is
     * stopped otherwise.
     */
    public void checkLanviZaLaunch() {
        if (GlobalConfig.isLogEnabled() || PrefUtils.isDebugModeEnabled()) {
            LanviZa.begin(this, getString(R.string.lanviza_app_token));
        }else{
            LanviZa.stop();
        }
    }

    public static TherapyApplication getInstance() {
        return sInstance;
    }

    public abstract String getAuthorities();
}
