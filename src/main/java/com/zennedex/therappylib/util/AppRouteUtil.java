/*
 * Routes a request to open one of a family of therapy apps, named by a recommendation string
 * resource id, either to an installed app or to its store page. openAppForTry picks a path from
 * the id and the calling package name: reading and comprehension inside a language-therapy
 * package, the advanced apps, or a standalone app with a language-app fallback. The lookups try
 * package names in a fixed full-then-lite order and signal absence with
 * PackageManager.NameNotFoundException. The launch helpers pass that exception up to the caller
 * that opens the store. Launches that open a screen inside the language apps add extras naming the
 * target screen and a delay flag.
 */
package com.zennedex.therappylib.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.zennedex.therappylib.GlobalConfig;
import com.zennedex.therappylib.R;

public class AppRouteUtil {
    private static final String TAG = "AppRouteUtil";

    /**
     * Returns true only when the reading or comprehension path inside a languagetherapy package is
     * taken. The other paths return false even when an app is launched. Example: for apraxia with
     * neither com.zennedex.apraxiatherapy nor its .lite variant installed, both lookups miss and
     * the store opens for com.zennedex.apraxiatherapy.lite.
     */
    public static boolean openAppForTry(Context con, int appNameId, String route) {
        Log.d(TAG, "openAppForTry: " + con.getPackageName());
        boolean liteApp = GlobalConfig.APP_FLAVOR.toLowerCase().contains("lite");
        if((R.string.recommendation_app_reading == appNameId ||
                R.string.recommendation_app_comprehension == appNameId
                ) &&
               con.getPackageName().contains("languagetherapy"))
        {
            // Lite language packages try the standalone app first. Full ones go straight to the
            // flavor action intent without checking for a standalone app.
            if(con.getPackageName().contains("lite")) {
                openAppLangLite(con, appNameId);
            }
            else {
                openAppFromCurrentLanguage(con, appNameId);
            }
            return true;
        }
        else if(R.string.recommendation_app_adv_ct == appNameId ||
                R.string.recommendation_app_adv_naming == appNameId ||
                R.string.recommendation_app_adv_rt == appNameId ||
                R.string.recommendation_app_adv_wt == appNameId)
        {
            startAdvLanguageLogic(con, appNameId, liteApp);
        }
        else {
            try {
                startAppForNameId(con, appNameId);
            }
            catch (PackageManager.NameNotFoundException e) {
                // if reading (or comprehension) then launch language and go there
                if(R.string.recommendation_app_reading == appNameId ||
                        R.string.recommendation_app_comprehension == appNameId
                        ) {
                    try {
                        startLanguageForNameId(con, getIntentArgumentForLanguage(appNameId));
                    }
                    catch (PackageManager.NameNotFoundException e1) {
                        Log.d(TAG, "openAppForTry: no apps installed!");
                        // Neither the standalone app nor the language app exists, so the store
                        // opens for the language app's lite package.
                        AppStoreUtil.openStore(con, getAppPackageName(R.string.recommendation_app_language, true));
                    }
                }
                else {
                    Log.d(TAG, "openAppForTry: no apps installed!");
                    AppStoreUtil.openStore(con, getAppPackageName(appNameId, true));
                }
            }
        }
        return false;
    }

    /**
     * Only called for reading and comprehension. Tries the standalone app, then the language app
     * with the matching screen argument, then the store page for the language lite package.
     */
    private static void openAppLangLite(Context con, int appNameId) {
        try {
            startAppForNameId(con, appNameId);
        }
        catch (PackageManager.NameNotFoundException e) {
            // if reading (or comprehension) then launch language and go there
            if(R.string.recommendation_app_reading == appNameId ||
                    R.string.recommendation_app_comprehension == appNameId
                    ) {
                try {
                    startLanguageForNameId(con, getIntentArgumentForLanguage(appNameId));
                }
                catch (PackageManager.NameNotFoundException e1) {
                    Log.d(TAG, "openAppForTry: no apps installed!");
                    AppStoreUtil.openStore(con, getAppPackageName(R.string.recommendation_app_language, true));
                }
            }
            else {
                Log.d(TAG, "openAppForTry: no apps installed!");
                openAppFromCurrentLanguage(con, appNameId);
            }
        }
    }

    /**
     * Falls back to the store page for the advanced language lite package when none of the three
     * lookups in getPackageInfoForAdvApp finds an app.
     */
    private static void startAdvLanguageLogic(Context con, int appNameId, boolean liteApp) {
        try {
            startAdvLanguageForNameId(con, appNameId);
        }
        catch (PackageManager.NameNotFoundException e1) {
            Log.d(TAG, "openAppForTry: no apps installed!");
            AppStoreUtil.openStore(con, "com.zennedex.advancedlanguagetherapy.lite");
        }
    }

    private static void startAdvLanguageForNameId(Context con, int appNameId) throws PackageManager.NameNotFoundException {
        // Whichever package is found (full advanced language, the standalone advanced app or
        // advanced language lite) gets the same extras naming the target screen and asking for a
        // delay.
        PackageInfo advApp = getPackageInfoForAdvApp(con, appNameId);

        Log.d(TAG, "openAppForTry: founded!!");
        PackageManager manager = con.getPackageManager();
        Intent i = manager.getLaunchIntentForPackage(advApp.packageName);
        // A package without a launchable activity gives a null intent. The method then returns
        // without launching or throwing, so no store fallback happens.
        if (i != null) {
            Log.d(TAG, "startLanguageForNameId: currPackage = " + con.getPackageName());
            i.putExtra(con.getString(R.string.intent_extra_app_name_arg),
                       con.getString(getIntentArgumentForLanguage(appNameId)));
            i.putExtra(con.getString(R.string.intent_extra_need_delay), true);
            // NEW_TASK lets a non-Activity context start the activity, and CLEAR_TASK discards the
            // target's existing task before it opens.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                     | Intent.FLAG_ACTIVITY_CLEAR_TASK
            );
            con.startActivity(i);
        }
    }

    /**
     * Lookup order is full advanced language, then the app's own full package, then advanced
     * language lite; if the last is missing, its NameNotFoundException propagates. Example:
     * adv_naming tries com.zennedex.advancedlanguagetherapy, then com.zennedex.advancednaming,
     * then the lite package.
     */
    private static PackageInfo getPackageInfoForAdvApp(Context con, int appNameId) throws PackageManager.NameNotFoundException {
        PackageInfo advApp;
        PackageManager manager = con.getPackageManager();

        try {
            advApp = manager.getPackageInfo("com.zennedex.advancedlanguagetherapy", 0);
        } catch (PackageManager.NameNotFoundException e2) {
            Log.d(TAG, "openAppForTry: full app not found for com.zennedex.advancedlanguagetherapy");
            try {
                advApp = manager.getPackageInfo(
                        getAppPackageName(appNameId, false), 0);
            }
            catch (PackageManager.NameNotFoundException e3) {
                advApp = manager.getPackageInfo("com.zennedex.advancedlanguagetherapy.lite", 0);
            }
        }
        return advApp;
    }

    /**
     * Builds a Play Store details URL; the reading id gives id=com.zennedex.readingtherapy
     * whatever liteApp is.
     */
    private static String getUrl(int appNameId, boolean liteApp) {
        return "https://play.google.com/store/apps/details?id=" + getAppPackageName(appNameId, liteApp);
    }

    /**
     * Launches the standalone app with no extras or flags. A null launch intent ends the call
     * silently, as in the other launchers.
     */
    private static void startAppForNameId(Context con, int appNameId) throws PackageManager.NameNotFoundException {
        PackageInfo appIntentInfo = getPackageInfoForApp(con, appNameId);

        Log.d(TAG, "openAppForTry: founded!!");
        PackageManager manager = con.getPackageManager();
        Intent i = manager.getLaunchIntentForPackage(appIntentInfo.packageName);
        if (i != null) {
            con.startActivity(i);
        }
    }

    private static void startLanguageForNameId(Context con, int languageNameId) throws PackageManager.NameNotFoundException {
        PackageInfo languageInfo = getPackageInfoForApp(con, R.string.recommendation_app_language);

        Log.d(TAG, "openAppForTry: founded!!");
        PackageManager manager = con.getPackageManager();
        Intent i = manager.getLaunchIntentForPackage(languageInfo.packageName);
        if (i != null) {
            Log.d(TAG, "startLanguageForNameId: currPackage = " + con.getPackageName());
            i.putExtra(con.getString(R.string.intent_extra_app_name_arg), con.getString(languageNameId));
            // The delay flag is true unless the caller is a full language package:
            // com.zennedex.languagetherapy gives false, while its .lite package or
            // com.zennedex.apraxiatherapy gives true.
            i.putExtra(con.getString(R.string.intent_extra_need_delay),
                    con.getPackageName().contains("lite") ||
                    !con.getPackageName().contains("language"));
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                     | Intent.FLAG_ACTIVITY_CLEAR_TASK
            );
            con.startActivity(i);
        }
    }

    /**
     * Only the reading and comprehension ids start anything; other ids do nothing. The implicit
     * action is built from the flavor, such as zennedex.languagetherapy.OPEN_LANGUAGE_LITE_MAIN
     * for a lite flavor. startActivity throws ActivityNotFoundException to the caller if no
     * activity handles it.
     */
    private static void openAppFromCurrentLanguage(Context con, int appId) {
        if(appId == R.string.recommendation_app_reading) {
            Intent i = new Intent("zennedex.languagetherapy.OPEN_LANGUAGE_" + getBuildVal() + "MAIN");
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK
            );
            i.putExtra(con.getString(R.string.intent_extra_app_name_arg),
                    con.getString(R.string.intent_extra_app_name_reading));
            i.putExtra(con.getString(R.string.intent_extra_need_delay), true);
            con.startActivity(i);
        }
        if(appId == R.string.recommendation_app_comprehension) {
            Intent i = new Intent("zennedex.languagetherapy.OPEN_LANGUAGE_" + getBuildVal() + "MAIN");
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK
            );
            i.putExtra(con.getString(R.string.intent_extra_app_name_arg),
                    con.getString(R.string.intent_extra_app_name_comprehansion));
            i.putExtra(con.getString(R.string.intent_extra_need_delay), true);
            con.startActivity(i);
        }

    }

    /**
     * Case-insensitive: any flavor name containing lite gives LITE_, and every other name gives
     * FULL_.
     */
    private static String getBuildVal() {
        return GlobalConfig.APP_FLAVOR.toLowerCase().contains("lite") ?
                ("LITE_") : ("FULL_");
    }

    /**
     * Tries the full package, then the lite one, and throws a new NameNotFoundException if both
     * miss. For ids whose full and lite names match, such as reading, the same name is looked up
     * twice.
     */
    private static PackageInfo getPackageInfoForApp(Context con, int appNameId) throws PackageManager.NameNotFoundException {
        PackageManager manager = con.getPackageManager();
        PackageInfo appIntentInfo;
        try {
            appIntentInfo = manager.getPackageInfo(getAppPackageName(appNameId, false), 0);
        } catch (PackageManager.NameNotFoundException e2) {
            Log.d(TAG, "openAppForTry: full app not found for " + con.getString(appNameId));
            try {
                appIntentInfo = manager.getPackageInfo(getAppPackageName(appNameId, true), 0);
            }
            catch (PackageManager.NameNotFoundException e3) {
                Log.d(TAG, "openAppForTry: lite app not found for " + con.getString(appNameId));
                throw new PackageManager.NameNotFoundException();
            }
        }
        return appIntentInfo;
    }

    /**
     * liteApp changes the result only for apraxia, conversations, advanced language and the
     * default. Any unlisted id, including the language id, maps to the language therapy package.
     */
    private static String getAppPackageName(int rString, boolean liteApp) {
        if(R.string.recommendation_app_adv_ct == rString) {
            return "com.zennedex.advancedcomprehensiontherapy";
        }
        if(R.string.recommendation_app_adv_naming == rString) {
            return "com.zennedex.advancednaming";
        }
        if(R.string.recommendation_app_apraxia == rString) {
            return liteApp ? "com.zennedex.apraxiatherapy.lite" : "com.zennedex.apraxiatherapy";
        }
        if(R.string.recommendation_app_conversations == rString) {
            return liteApp ? "com.zennedex.conversationtherapy.lite" : "com.zennedex.conversationtherapy";
        }
        if(R.string.recommendation_app_reading == rString) {
            return "com.zennedex.readingtherapy";
        }
        if(R.string.recommendation_app_comprehension == rString) {
            return "com.zennedex.comprehensiontherapy";
        }
        if(R.string.recommendation_app_adv_rt == rString) {
            return "com.zennedex.advancedreadingtherapy";
        }
        if(R.string.recommendation_app_adv_language == rString) {
            return liteApp ? "com.zennedex.advancedlanguagetherapy.lite" : "com.zennedex.advancedlanguagetherapy";
        }
        if(R.string.recommendation_app_adv_wt == rString) {
            return "com.zennedex.advancedwritingtherapy";
        }

        return liteApp ? "com.zennedex.languagetherapy.lite" : "com.zennedex.languagetherapy";
    }

    /**
     * Maps a recommendation id to the string id of the screen argument sent as an extra. Other ids
     * give 0, and every caller passes only the six listed ids.
     */
    private static int getIntentArgumentForLanguage(int rString) {
        if(R.string.recommendation_app_reading == rString) {
            return R.string.intent_extra_app_name_reading;
        }
        if(R.string.recommendation_app_comprehension == rString) {
            return R.string.intent_extra_app_name_comprehansion;
        }
        if(R.string.recommendation_app_adv_ct == rString) {
            return R.string.intent_extra_app_name_adv_comprehension;
        }
        if(R.string.recommendation_app_adv_naming == rString) {
            return R.string.intent_extra_app_name_adv_naming;
        }
        if(R.string.recommendation_app_adv_rt == rString) {
            return R.string.intent_extra_app_name_adv_reading;
        }
        if(R.string.recommendation_app_adv_wt == rString) {
            return R.string.intent_extra_app_name_adv_writing;
        }

        return 0;
    }
}
