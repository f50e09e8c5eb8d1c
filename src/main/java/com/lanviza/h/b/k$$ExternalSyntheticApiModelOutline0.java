package com.lanviza.h.b;

import android.window.SplashScreen;

import com.zennedex.therappylib.ui.activity.BaseSplashActivity;

/**
 * <p>
 * A class used to provide access to the splash screen for the {@link BaseSplashActivity}.
 * </p>
 */
public final class k$$ExternalSyntheticApiModelOutline0 {
    /** Returns the splash screen for the provided activity. */
    public static SplashScreen m(BaseSplashActivity baseSplashActivity) {
        // Activity.getSplashScreen exists only from API 31, so callers must check the SDK level
        // first.
        return baseSplashActivity.getSplashScreen();
    }
}
