/*
 * Returns a horizontal offset for phones on Android 7.1 (N_MR1) or newer. When the display is
 * rotated 270 degrees, the offset is the system navigation bar height in pixels, made negative. It
 * returns 0 in every other case.
 */
package com.zennedex.therappylib.util;

import android.content.Context;
import android.os.Build;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.zennedex.therappylib.R;
import com.zennedex.therappylib.TherapyApplication;

public class ViewUtil {
    private static final String TAG = "ViewUtil";

    public static int getNavBarHeight() {
        // Tablets, as flagged by the tablet_screen resource, and API levels below N_MR1 skip the
        // rotation check and get 0.
        if (!TherapyApplication.getInstance().getResources().getBoolean(R.bool.tablet_screen) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            float maxWidth = 0;
            WindowManager wm = (WindowManager) TherapyApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            switch (display.getRotation()) {
                case Surface.ROTATION_0:
                    android.util.Log.d(TAG, "calcViewsOffset: ROTATION_0");
                    break;
                case Surface.ROTATION_90:
                    android.util.Log.d(TAG, "calcViewsOffset: ROTATION_90");
                    break;
                case Surface.ROTATION_180:
                    android.util.Log.d(TAG, "calcViewsOffset: ROTATION_180");
                    break;
                case Surface.ROTATION_270:
                    android.util.Log.d(TAG, "calcViewsOffset: ROTATION_270");
                    // Looks up the platform dimension by name. getIdentifier returns 0 when no
                    // such resource exists, and the check below then leaves the offset at 0.
                    int resourceId = TherapyApplication.getInstance().getResources().getIdentifier("navigation_bar_height",
                            "dimen", "android");
                    if (resourceId > 0) {
                        maxWidth += TherapyApplication.getInstance().getResources().getDimensionPixelSize(resourceId);
                    }
                    break;
                default:
                    android.util.Log.d(TAG, "calcViewsOffset: defauilt");
                    break;
            }
            android.util.Log.d(TAG, "calcViewsOffset: " + maxWidth);
            // The value is negated so callers can add it directly as an offset. For example, a 48
            // px bar gives -48, while rotations 0, 90 and 180 give 0.
            return -(int) (maxWidth);
        }
        return 0;
    }
}
