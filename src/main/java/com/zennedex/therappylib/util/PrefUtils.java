/*
 * Static helpers that read and write values in the application's default shared preferences,
 * reached through the application singleton, plus a locale check. Each writer calls commit, so the
 * value is stored synchronously before the method returns. Readers fall back to false, 0 or the
 * given default when a key is absent.
 */
package com.zennedex.therappylib.util;

import android.preference.PreferenceManager;

import com.zennedex.therappylib.TherapyApplication;

import java.util.Locale;

public class PrefUtils {

    private static final String DEBUG_MODE = "DEBUG_MODE";
    /**
     * setPermissionsAsked stores true under this key. isPermissionsAsked reads it with false as
     * the default, so it reports false until the first call.
     */
    private static final String MIC_PERMISSION_ASKED = "MIC_PERMISSION_ASKED";

    public static void setDebugMode(boolean enabled) {
        PreferenceManager.getDefaultSharedPreferences(TherapyApplication.getInstance()).edit().putBoolean(DEBUG_MODE, enabled).commit();
    }

    /**
     * Debug mode is always disabled.
     */
    public static boolean isDebugModeEnabled() {
        return false;
    }

    public static String getStringValue(String key, String defVal) {
        // SharedPreferences.getString throws ClassCastException if the key holds a value that is
        // not a String.
        return PreferenceManager.getDefaultSharedPreferences(TherapyApplication.getInstance()).getString(key, defVal);
    }

    public static boolean getBooleanValue(String key) {
        return PreferenceManager.getDefaultSharedPreferences(TherapyApplication.getInstance()).getBoolean(key, false);
    }

    public static int getIntValue(String key) {
        return PreferenceManager.getDefaultSharedPreferences(TherapyApplication.getInstance()).getInt(key, 0);
    }


    public static boolean isEnglish() {
        // Only the language code of the default locale is compared, so English with any region,
        // such as en_GB or en_US, counts as English.
        return Locale.getDefault().getLanguage().equals("en");
    }

    public static void setValue(String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(TherapyApplication.getInstance()).edit().putString(key, value).commit();

    }

    public static void setPermissionsAsked()
    {
        PreferenceManager.getDefaultSharedPreferences(TherapyApplication.getInstance()).edit().putBoolean(MIC_PERMISSION_ASKED, true).commit();
    }

    public static boolean isPermissionsAsked()
    {
        return PreferenceManager.getDefaultSharedPreferences(TherapyApplication.getInstance()).getBoolean(MIC_PERMISSION_ASKED,false);
    }
}
