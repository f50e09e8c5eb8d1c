/*
 * Opens app store pages by intent, using the Amazon appstore scheme on Amazon devices and the Play
 * Store market scheme elsewhere. When no activity handles the store intent, it falls back to a
 * browser through AppUtil. Variants cover one package, the full version of the current lite app
 * and the publisher's whole catalog. It also looks up short prefixes per recommendation id.
 */
package com.zennedex.therappylib.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.zennedex.therappylib.R;

public class AppStoreUtil {

    /**
     * Already percent-encoded, with %20 for spaces, because they are appended raw into URI query
     * strings.
     */
    public static final String DEVELOPER_ID = "Example%20Software%20Ltd.";
    public static final String DEVELOPER_ID_AMAZON = "Example%20Software";

    public static final String DEVICE_EMAIL_PACKAGE_ID = "android.email";
    public static final String GMAIL_PACKAGE_ID = "com.google.android.gm";

    private static final String LITE_SUFFIX = ".lite";

    /**
     * Opens the store page of the calling app itself.
     */
    public static void openStore(Context context) {
        String packageName = context.getPackageName();
        openStore(context, packageName);
    }

    public static void openStore(Context context, String appPackageName) {
        // ActivityNotFoundException from either scheme is caught and replaced by a browser open
        // instead of being passed on.
        if (ManufacturerUtil.isAmazonDevice()) {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("amzn://apps/android?p=" + appPackageName)));
            } catch (ActivityNotFoundException anfe) {
                AppUtil.openBrowser("" + appPackageName, context);
            }
        } else {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + appPackageName)));
            } catch (android.content.ActivityNotFoundException anfe) {
                AppUtil.openBrowser("https://play.google.com/store/apps/details?id=" + appPackageName, context);
            }
        }
    }

    public static void openStoreForFull(Context context) {
        String appPackageName = context.getPackageName();
        // Strips a trailing .lite, so com.zennedex.apraxiatherapy.lite becomes
        // com.zennedex.apraxiatherapy; other names pass unchanged.
        if(appPackageName.endsWith(LITE_SUFFIX)) {
            appPackageName = appPackageName.substring(0, appPackageName.length() - LITE_SUFFIX.length());
        }
        openStore(context, appPackageName);
    }

    /**
     * Searches by publisher instead of by package, using the Amazon or Play developer name.
     */
    public static void openStoreAllApps(Context context) {
        if (ManufacturerUtil.isAmazonDevice()) {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("amzn://apps/android?s=" + DEVELOPER_ID_AMAZON)));
            } catch (ActivityNotFoundException anfe) {
                AppUtil.openBrowser("http://www.amazon.com/gp/mas/dl/android?s=" + DEVELOPER_ID_AMAZON, context);
            }
        } else {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://search?q=pub:" + DEVELOPER_ID)));
            } catch (android.content.ActivityNotFoundException anfe) {
                AppUtil.openBrowser("http://play.google.com/store/search?q=pub:" + DEVELOPER_ID, context);
            }
        }
    }

    /**
     * Returns null for any id not listed, comprehension included, and a string for each listed
     * one; for example, conversations gives CONVT and advanced comprehension gives ADVCT.
     */
    @Nullable
    public static String getAppPrefix(int rString) {
        String pref;
        if(R.string.recommendation_app_reading == rString) {
            pref = "";
        }
        else if(R.string.recommendation_app_adv_ct == rString) {
            pref = "ADVCT";
        }
        else if(R.string.recommendation_app_adv_naming == rString) {
            pref = "";
        }
        else if(R.string.recommendation_app_apraxia == rString) {
            pref = "";
        }
        else if(R.string.recommendation_app_conversations == rString) {
            pref = "CONVT";
        }
        else if(R.string.recommendation_app_adv_rt == rString) {
            pref = "";
        }
        else if(R.string.recommendation_app_adv_wt == rString) {
            pref = "";
        }
        else
            return null;
        return pref;
    }
}
