/*
 * Checks whether the flavor marks a store-specific build and whether the microphone exists and is
 * not blocked by an app-op denial.
 */
package com.zennedex.therappylib.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.PermissionChecker;

import com.zennedex.therappylib.GlobalConfig;

public class ManufacturerUtil {

    public static boolean isAmazonDevice() {
        // A case-sensitive match, unlike the lowercased flavor checks in AppUtil; a null flavor
        // gives false.
        return GlobalConfig.APP_FLAVOR != null && GlobalConfig.APP_FLAVOR.contains("Amazon");
    }

    public static boolean isMicrophoneAvailable(Context context) {
        // A plain PERMISSION_DENIED still counts as available here; only an app-op denial fails.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE)
                && PermissionChecker.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PermissionChecker.PERMISSION_DENIED_APP_OP;
    }

    public static boolean isMicrophoneBlocked(Context context) {
        return PermissionChecker.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PermissionChecker.PERMISSION_DENIED_APP_OP;
    }
}
