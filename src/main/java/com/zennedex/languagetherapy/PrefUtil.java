/*
 * Stores and reads one flag in the default shared preferences, recording that module defaults have
 * been written. It reads false until setDefaultValuesInited runs.
 */
package com.zennedex.languagetherapy;

import android.content.Context;
import android.preference.PreferenceManager;

public class PrefUtil {

    private static final String KEY_INIT_SETTINGS = "KEY_INIT_SETTINGS";

    public static void setDefaultValuesInited(Context context) {
        // apply writes to disk asynchronously, but later reads in this process see true straight
        // away.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY_INIT_SETTINGS, true).apply();
    }

    public static boolean isDefaultSettingsInited(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_INIT_SETTINGS, false);
    }
}
