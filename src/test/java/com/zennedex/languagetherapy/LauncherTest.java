/*
 * Checks the app's start, its launcher menu and the relaunch into a part under Robolectric, mostly
 * starting through AppStart, which runs the splash until it hands over to MainActivity. The first
 * test compares the motivation phrase rows of the four part databases across two starts on the
 * same data folder. Other tests recreate the splash after its import, follow each launcher's
 * intent into its part's screen and back, and replay the relaunch intent AppRouteUtil builds.
 * Timing relies on the Robolectric main looper, whose clock moves only when idleFor is called.
 */
package com.zennedex.languagetherapy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import androidx.lifecycle.ViewModelProvider;

import com.zennedex.therappylib.util.AppRouteUtil;
import com.zennedex.therappylib.util.recommendations.MotivationPhrasesTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The app's start, its launcher menu and the relaunch that opens a sub-app. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    /**
     * Database file names of the four parts, in the order comprehension, naming, reading, writing;
     * phraseRows returns its counts in this same order.
     */
    private static final String[] DATABASES = {
            com.zennedex.comprehensiontherappy.database.DatabaseHelper.DATABASE_NAME,
            com.zennedex.namingtherappy.database.DatabaseHelper.DATABASE_NAME,
            com.zennedex.readingtherapy.database.DatabaseHelper.DATABASE_NAME,
            com.zennedex.writingtherapy.database.DatabaseHelper.DATABASE_NAME};

    @Test
    public void firstStartImportsEveryPartOnceAndOpensTheMenu() {
        // First start on a fresh sandbox: it must set the default-settings flag and leave a
        // non-empty phrase table in every part's database.
        MainActivity menu = AppStart.launch();
        assertTrue(PrefUtil.isDefaultSettingsInited(menu));
        long[] rows = phraseRows(menu);
        for (long count : rows) {
            assertTrue(count > 0);
        }

        // A second start over the same data folder; equal arrays show that the import did not add
        // the phrases again, for example 40 rows staying 40 rather than becoming 80.
        AppStart.launch();
        assertArrayEquals(rows, phraseRows(menu));
    }

    @Test
    public void aSplashRecreatedAfterTheImportWaitsForItsOwnTasks() throws InterruptedException {
        // Built by hand rather than through AppStart, so the test keeps the controller and can
        // recreate the activity later.
        ActivityController<SplashActivity> splash =
                Robolectric.buildActivity(SplashActivity.class, AppStart.launchIntent()).setup();
        // A ViewModel scoped to the activity is kept across recreate, so this model still reports
        // the finished import after the screen turns.
        SplashViewModel model = new ViewModelProvider(splash.get()).get(SplashViewModel.class);
        long deadline = System.currentTimeMillis() + 60_000;
        // Plain idle() runs what is due without moving the clock, so the import is awaited for up
        // to 60 seconds of real time while the splash's timer stays where it was.
        while (!model.getImportCompleted().getValue()) {
            assertTrue("no import", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The screen turns; the clock stands still, so the splash's own timer does not run out.
        splash.recreate();
        // About a second of real time with the looper drained but the clock unmoved, so work still
        // posted by the recreated splash gets to run.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Nothing may start while the clock is held; AppStart.next then advances it, and the
        // recreated splash must still start MainActivity.
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
        assertEquals(MainActivity.class.getName(), AppStart.next(splash.get()).getComponent().getClassName());
    }

    @Test
    public void eachLauncherOpensItsPartAndItsHomeComesBack() {
        MainActivity menu = AppStart.launch();
        // Launcher ids and the screens they open, matched by index; reordering one array breaks
        // the test.
        int[] launchers = {R.id.comprehension_launcher, R.id.naming_launcher, R.id.reading_launcher,
                R.id.writing_launcher};
        Class<?>[] screens = {com.zennedex.comprehensiontherappy.ui.activity.MainActivity.class,
                com.zennedex.namingtherappy.screens.Main.class,
                com.zennedex.readingtherapy.ui.activity.MainActivity.class,
                com.zennedex.writingtherapy.ui.activity.MainActivity.class};
        for (int i = 0; i < launchers.length; i++) {
            menu.findViewById(launchers[i]).performClick();
            Intent intent = shadowOf(menu).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            // Every launcher must mark its intent with isLanguage set to true; the false default
            // makes a missing extra fail.
            assertTrue(intent.getBooleanExtra("isLanguage", false));

            // The part's screen is built from the exact intent the launcher sent, so its extras
            // are the ones a device would deliver.
            Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), intent).setup().get();
            // Home finishes the part's screen, which returns to the launcher menu that started it.
            screen.findViewById(R.id.action_home).performClick();
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void tryAppRelaunchOpensReadingAfterTheDelay() {
        MainActivity from = AppStart.launch();
        // Asks for the reading part to be tried; the intent it starts is the app's own relaunch,
        // fed back through the splash below.
        AppRouteUtil.openAppForTry(from, R.string.recommendation_app_reading, null);
        Intent relaunch = shadowOf(from).getNextStartedActivity();

        MainActivity menu = AppStart.launch(relaunch);
        // While the relaunch waits, the launchers stay unclickable.
        assertFalse(menu.findViewById(R.id.naming_launcher).isClickable());
        // After 1400 ms of looper time nothing has started yet; 100 ms more (1500 ms in all) must
        // both free the launchers and start reading's main screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertNull(shadowOf(menu).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(menu.findViewById(R.id.naming_launcher).isClickable());
        assertEquals(com.zennedex.readingtherapy.ui.activity.MainActivity.class.getName(),
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Opens each part's database file read-only by its path and counts the rows of its motivation
     * phrases table, closing each before the next.
     */
    private static long[] phraseRows(Activity activity) {
        long[] rows = new long[DATABASES.length];
        for (int i = 0; i < DATABASES.length; i++) {
            SQLiteDatabase db = SQLiteDatabase.openDatabase(activity.getDatabasePath(DATABASES[i]).getPath(),
                    null, SQLiteDatabase.OPEN_READONLY);
            rows[i] = DatabaseUtils.queryNumEntries(db, MotivationPhrasesTable.NAME);
            db.close();
        }
        return rows;
    }
}
