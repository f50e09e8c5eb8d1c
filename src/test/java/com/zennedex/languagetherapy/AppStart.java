package com.zennedex.languagetherapy;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.core.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * Starts the app as its launcher icon does: the MAIN/LAUNCHER activity imports the databases, then
 * the launcher menu opens. Tests of every part begin here.
 */
public final class AppStart {

    private AppStart() {
    }

    public static Intent launchIntent() {
        Context context = RuntimeEnvironment.getApplication();
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    public static MainActivity launch() {
        return launch(launchIntent());
    }

    /** Runs the splash that the intent starts until it opens the launcher menu, and opens it. */
    public static MainActivity launch(Intent intent) {
        forgetFileProviderRoots();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        return Robolectric.buildActivity(MainActivity.class, next(splash)).setup().get();
    }

    /**
     * FileProvider keeps each authority's folders in a static table, which outlives the data folder
     * of the test that filled it: each start here is a fresh install.
     */
    private static void forgetFileProviderRoots() {
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /** The activity that the given one starts, idling the main looper and the clock until then. */
    public static Intent next(android.app.Activity activity) {
        long deadline = System.currentTimeMillis() + 60_000;
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) == null) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError(activity.getClass().getSimpleName() + " started nothing");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return next;
    }
}
