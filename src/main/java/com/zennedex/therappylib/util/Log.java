/*
 * Drop-in wrapper for android.util.Log that forwards each call only when logging is on, either
 * through the debug-mode preference or the GlobalConfig setting. The check runs on every call, so
 * toggling the preference takes effect at once; callers still build message strings when nothing
 * is written.
 */
package com.zennedex.therappylib.util;

import com.zennedex.therappylib.GlobalConfig;

public class Log {

    public static boolean isLogsEnabled() {
        return PrefUtils.isDebugModeEnabled() || GlobalConfig.isLogEnabled();
    }

    public static void v(String tag, String msg) {
        if (isLogsEnabled()) {
            android.util.Log.v(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (isLogsEnabled()) {
            android.util.Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (isLogsEnabled()) {
            android.util.Log.e(tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable throwable) {
        if (isLogsEnabled()) {
            android.util.Log.e(tag, msg, throwable);
        }
    }

    public static void i(String tag, String msg) {
        if (isLogsEnabled()) {
            android.util.Log.i(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (isLogsEnabled()) {
            android.util.Log.w(tag, msg);
        }
    }
}
