package com.zennedex.writingtherapy;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.zennedex.writingtherapy.database.importer.DatabaseImporterFactory;
import com.zennedex.writingtherapy.util.PrefUtil;

import java.util.function.BooleanSupplier;

/** Fills the writing database and settings as the launcher does, and idles until a state is reached. */
public final class WtTestSupport {
    private WtTestSupport() {}

    public static Context fill() {
        Context context = RuntimeEnvironment.getApplication();
        new DatabaseImporterFactory().get(context).start();
        PrefUtil.addDefault(context, true);
        return context;
    }

    public static void idleUntil(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
