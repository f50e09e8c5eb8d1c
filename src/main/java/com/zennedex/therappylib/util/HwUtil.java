/*
 * Reports whether the device declares camera or microphone hardware as PackageManager system
 * features; FEATURE_CAMERA_ANY counts front, back or external cameras.
 */
package com.zennedex.therappylib.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class HwUtil {
    /**
     * Check if this device has a camera
     */
    public static boolean checkCameraHardware(Context context) {
       return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    public static boolean checkMicrophoneHardware(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE);
    }
}
