/*
 * Helpers for the reading-app tests. importData runs start-up work through AppStart.launch and
 * returns the Robolectric application. db opens the reading database on that application. The idle
 * helpers drain the main looper so posted work and results reach the UI.
 */
package com.zennedex.readingtherapy;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.zennedex.languagetherapy.AppStart;
import com.zennedex.readingtherapy.database.DatabaseHelper;

import java.util.function.BooleanSupplier;

/** Fills the reading database and preferences as the launcher does, and waits for background work. */
public final class RtTestSupport {
    private RtTestSupport() {
    }

    public static Context importData() {
        Context context = RuntimeEnvironment.getApplication();
        AppStart.launch();
        return context;
    }

    public static SQLiteDatabase db(Context context) {
        return new DatabaseHelper(context, null).getWritableDatabase();
    }

    public static void idleUntil(BooleanSupplier condition) {
        // Waits at most 10 seconds, draining the main looper and sleeping 10 ms per round so
        // background threads can make progress. The condition is checked before the first drain,
        // and a timeout fails with an AssertionError.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
