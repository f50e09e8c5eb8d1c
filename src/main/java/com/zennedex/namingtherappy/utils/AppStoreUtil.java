package com.zennedex.namingtherappy.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class AppStoreUtil {

    /**
     * Already percent-encoded, with %20 for spaces, because both IDs are appended straight into
     * URIs.
     */
    public static final String DEVELOPER_ID = "Example%20Apps%20Ltd.";
    public static final String DEVELOPER_ID_AMAZON = "Example%20Apps";
    private static final String LITE_SUFFIX = "lite";

    public static void openStore(Context context) {
        String packageId = context.getPackageName();

        openStore(context, packageId);
    }

    private static void openStore(Context context, String packageId) {
        if (Util.isAmazonDevice()) {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("amzn://apps/android?p=" + packageId)));
            } catch (ActivityNotFoundException anf) {
                Util.openBrowser("http://www.amazon.com/gp/mas/dl/android?p=" + packageId, context);
            }
        } else {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageId)));
            } catch (ActivityNotFoundException anf) {
                Util.openBrowser("https://play.google.com/store/apps/details?id=" + packageId, context);
            }
        }
    }

    public static void openStoreForFull(Context context) {
        String packageId = context.getPackageName();
        if (packageId.endsWith(LITE_SUFFIX)) {
            // Strips a trailing 'lite' to reach the full package. Example: 'pkglite' becomes
            // 'pkg'; a name without the suffix is used unchanged.
            packageId = packageId.substring(0, packageId.length() - LITE_SUFFIX.length()); //  cut lite;
        }
        openStore(context, packageId);
    }

    public static void openStoreAllApps(Context context) {
        if (Util.isAmazonDevice()) {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("amzn://apps/android?s=" + DEVELOPER_ID_AMAZON)));
            } catch (ActivityNotFoundException anf) {
                Util.openBrowser("http://www.amazon.com/gp/mas/dl/android?s=" + DEVELOPER_ID_AMAZON, context);
            }
        } else {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + DEVELOPER_ID)));
            } catch (ActivityNotFoundException anf) {
                Util.openBrowser("http://play.google.com/store/search?q=pub:" + DEVELOPER_ID, context);
            }
        }
    }
}
