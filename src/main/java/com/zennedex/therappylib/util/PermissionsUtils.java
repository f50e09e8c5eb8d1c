/*
 * Thin wrappers over the support-library permission calls, with fixed request codes for microphone
 * and storage so the activity's onRequestPermissionsResult can tell the replies apart.
 * goToSettings opens the system screen for this app when a dialog can no longer be shown.
 */
package com.zennedex.therappylib.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

public class PermissionsUtils {

    /**
     * The codes must differ; each reply arrives in onRequestPermissionsResult with the code that
     * was sent.
     */
    public static final int MY_PERMISSIONS_REQUEST_RECORD_AUDIO = 42;
    public static final int MY_PERMISSIONS_REQUEST_STORAGE = 43;

    /**
     * Base method to check whether a specific permission is granted.
     */
    public static boolean isPermissionGranted(String permission, Context context) {
        // PermissionChecker also reports an app-op denial as not granted, which a bare manifest
        // check would miss.
        return PermissionChecker.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isMicrophonePermissionGranted(Context context) {
        return isPermissionGranted(Manifest.permission.RECORD_AUDIO, context);
    }


    /**
     * Main method to check whether a permission request rationale should be shown.
     */
    public static boolean isRequestShowRationale(Activity context, String permission) {
        // False both before the first request and after the user chose not to be asked again, so
        // this alone cannot tell those cases apart.
        return ActivityCompat.shouldShowRequestPermissionRationale(context, permission);
    }

    public static boolean isStorageRequestShowRationale(Activity context) {
        return isRequestShowRationale(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Main method to request system dialog for requested permissions
     */
    public static void requestPermission(Activity context, String[] permissionArray, int requestCode) {
        ActivityCompat.requestPermissions(context, permissionArray, requestCode);
    }

    public static void requestMicrophonePermission(Activity context) {
        // The reply comes back with MY_PERMISSIONS_REQUEST_RECORD_AUDIO.
        requestPermission(context, new String[] {Manifest.permission.RECORD_AUDIO}, MY_PERMISSIONS_REQUEST_RECORD_AUDIO);
    }

    public static boolean isMicrophoneRequestShowRationale(Activity context) {
        return isRequestShowRationale(context, Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Opens this app's system details screen, where the user can grant a permission the dialog no
     * longer offers.
     */
    public static void goToSettings(Activity context) {
        Intent myAppSettings = new Intent();
        myAppSettings.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        myAppSettings.setData(Uri.fromParts("package", context.getPackageName(), null));
        myAppSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // NO_HISTORY and EXCLUDE_FROM_RECENTS keep the settings screen out of the back stack and
        // the recents list once the user leaves it.
        myAppSettings.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        myAppSettings.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(myAppSettings);
    }

}
