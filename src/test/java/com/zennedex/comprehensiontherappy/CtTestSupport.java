/*
 * Shared static helpers for the comprehension tests. They install the app's state, open screens
 * the way a user would, tap list rows, and read back the database, played sounds and dialogs.
 * installApp must run first in each test: it clears SOUNDS, installs the media info provider that
 * records them, and launches the start-up that fills the database. Most UI helpers end with idle,
 * so main-looper work posted by a click has run before the caller asserts. The play helpers chain
 * openChoose, the trial-category tap and Next, then find the visible trial page by its ViewPager2
 * fragment tag.
 */
package com.zennedex.comprehensiontherappy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.ExpandableListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import org.robolectric.RuntimeEnvironment;

import com.zennedex.languagetherapy.AppStart;
import com.zennedex.comprehensiontherappy.database.DatabaseHelper;
import com.zennedex.comprehensiontherappy.ui.activity.MainActivity;
import com.zennedex.comprehensiontherappy.ui.activity.PlayActivity;
import com.zennedex.comprehensiontherappy.ui.activity.choose.ChooseCategoryActivity;
import com.zennedex.comprehensiontherappy.ui.fragment.PlayFragment;
import androidx.viewpager2.widget.ViewPager2;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import android.net.Uri;
import android.widget.ListView;
import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;
import androidx.preference.PreferenceDialogFragmentCompat;
import org.robolectric.shadows.util.DataSource;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.shadows.ShadowMediaPlayer;
import java.util.function.BooleanSupplier;

/** Shared steps of the comprehension tests: the app's database and the user's way into play. */
final class CtTestSupport {

    /** Every sound a media player was given, in order. */
    static final List<Object> SOUNDS = new ArrayList<>();

    private CtTestSupport() {
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Fills the database and the settings as the launcher does (lite). */
    static void installApp() {
        SOUNDS.clear();
        // Every data source a shadow MediaPlayer is given passes through this provider. Each one
        // is appended to SOUNDS and reported as 300 ms long with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            SOUNDS.add(source);
            return new ShadowMediaPlayer.MediaInfo(300, 0);
        });
        // The microphone feature and the RECORD_AUDIO permission are both set, so code that checks
        // either finds it available.
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_MICROPHONE, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        AppStart.launch();
    }

    static SQLiteDatabase db() {
        // Opens a new helper on each call. Callers close the returned database, as count does with
        // try-with-resources.
        return new DatabaseHelper(app()).getWritableDatabase();
    }

    /**
     * Returns column 0 of the first row, whatever the query selects; args bind to the ?
     * placeholders in order. An empty result makes moveToFirst return false, and getLong then
     * throws, so queries must yield a row, as count(*) always does.
     */
    static long count(String sql, String... args) {
        try (SQLiteDatabase db = db(); Cursor c = db.rawQuery(sql, args)) {
            c.moveToFirst();
            return c.getLong(0);
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleUntil(BooleanSupplier done) {
        // Polls against a 10-second wall-clock limit, idling the main looper and sleeping 10 ms
        // between checks. This lets work on other threads post its result.
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static MainActivity openMain() {
        Intent intent = new Intent(app(), MainActivity.class).putExtra("isLanguage", true);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    static Intent nextStarted(Activity from, Class<?> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", next);
        // Compares the component's class name, so the started intent must name its target class
        // explicitly; an implicit intent has no component and throws here.
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    static <T extends Activity> T follow(Activity from, Class<T> expected) {
        // setup runs create, start, resume and visible on an activity built from the recorded
        // intent, as the system would after the start.
        return Robolectric.buildActivity(expected, nextStarted(from, expected)).setup().get();
    }

    /** Main menu -> the mode's button -> category setup. */
    static ChooseCategoryActivity openChoose(int mode) {
        MainActivity main = openMain();
        // Mode 1 maps to the listen button, 2 to read, and any other value to listen-and-read.
        int button = mode == 1 ? R.id.listenButton : mode == 2 ? R.id.readButton : R.id.listenReadButton;
        main.findViewById(button).performClick();
        ChooseCategoryActivity choose = follow(main, ChooseCategoryActivity.class);
        idle();
        return choose;
    }

    static ExpandableListView categoryList(Activity choose) {
        return (ExpandableListView) choose.findViewById(R.id.listview);
    }

    /** Taps a category row (child) as the user does. */
    static void tapCategory(Activity choose, int group, int child) {
        ExpandableListView list = categoryList(choose);
        // Converts the group and child pair into a packed position, then into the row's flat index
        // among the visible rows.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        // performItemClick with a null view goes through the expandable list's own click handling,
        // as a real tap would.
        list.performItemClick(null, flat, list.getItemIdAtPosition(flat));
        idle();
    }

    static void tapGroup(Activity choose, int group) {
        ExpandableListView list = categoryList(choose);
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
        list.performItemClick(null, flat, list.getItemIdAtPosition(flat));
        idle();
    }

    /** Index of the group whose header shows this text. */
    static int groupIndex(Activity choose, String type) {
        // Group rows are cursor rows, matched on their type column, for example "Nouns". A missing
        // group fails the test.
        ExpandableListView list = categoryList(choose);
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
            Cursor c = (Cursor) list.getExpandableListAdapter().getGroup(i);
            if (type.equals(c.getString(c.getColumnIndex("type")))) return i;
        }
        throw new AssertionError("no group " + type);
    }

    /** Main menu -> mode -> the trial category -> Next: the play screen of that mode. */
    static PlayActivity openPlay(int mode) {
        return startPlay(mode).get();
    }

    /** The same play screen, with its controller, which pauses and resumes it. */
    static ActivityController<PlayActivity> startPlay(int mode) {
        ChooseCategoryActivity choose = openChoose(mode);
        // The selection persists in the database between calls, so the tap is skipped when the
        // trial category is already stored for this mode.
        if (count("SELECT count(*) FROM category_select WHERE category_id=1 AND category_type=?",
                String.valueOf(mode)) == 0) {
            tapCategory(choose, groupIndex(choose, "Nouns"), 0);
        }
        choose.findViewById(R.id.nextBtn).performClick();
        ActivityController<PlayActivity> play =
                Robolectric.buildActivity(PlayActivity.class, nextStarted(choose, PlayActivity.class)).setup();
        idle();
        return play;
    }

    /** Whether a media player was given this sound. */
    static boolean played(String uri) {
        // Converts the URI into the same DataSource form the provider recorded, so contains
        // compares like with like.
        return SOUNDS.contains(DataSource.toDataSource(app(), Uri.parse(uri)));
    }

    /** Picks entry [index] of a list setting the way the user does: its row, then the dialog's row. */
    static void chooseInList(FragmentActivity activity, Preference preference, int index) {
        // The click opens the list preference's dialog fragment. Idling lets the fragment be added
        // before the search below.
        preference.performClick();
        idle();
        PreferenceDialogFragmentCompat dialog = findFragment(activity.getSupportFragmentManager(),
                PreferenceDialogFragmentCompat.class);
        assertNotNull("no list dialog", dialog);
        ListView list = ((AlertDialog) dialog.getDialog()).getListView();
        list.performItemClick(null, index, index);
        idle();
    }

    static void advance(long ms) {
        // Advances the main looper's clock by ms, running delayed messages that fall due in that
        // span. idle alone only runs what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Index i gives the view id of choice i, so tapChoice can reach at most six choices; a higher
     * index throws.
     */
    static final int[] ITEMS = {R.id.item1, R.id.item2, R.id.item3, R.id.item4, R.id.item5, R.id.item6};

    /** The page of the trial on screen. */
    static PlayFragment page(PlayActivity play) {
        idle();
        int current = ((ViewPager2) play.findViewById(R.id.viewPager)).getCurrentItem();
        // ViewPager2's fragment adapter tags each page "f" plus its item id. With the default ids,
        // which equal positions, the current item gives the tag.
        return (PlayFragment) play.getSupportFragmentManager().findFragmentByTag("f" + current);
    }

    static String[] choices(PlayActivity play) {
        return page(play).getArguments().getStringArray("item_array");
    }

    static int rightChoice(PlayActivity play) {
        return page(play).getArguments().getInt("correct_index");
    }

    /** Taps a choice and lets the scoring and feedback delays pass. */
    static void tapChoice(PlayActivity play, int index) {
        page(play).getView().findViewById(ITEMS[index]).performClick();
        // 2500 ms of simulated time lets the scoring and feedback delays run before the caller
        // checks the result.
        advance(2500);
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T findFragment(FragmentManager fm, Class<T> type) {
        // Depth-first search: a match at this level is returned before any child is searched.
        // Child managers of fragments not added are skipped.
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) return (T) f;
            T inner = f.isAdded() ? findFragment(f.getChildFragmentManager(), type) : null;
            if (inner != null) return inner;
        }
        return null;
    }

    static <T extends DialogFragment> T dialog(FragmentActivity a, Class<T> type) {
        // Idles first so a dialog shown by a just-posted transaction is already in the manager.
        // Returns null when none of that type exists.
        idle();
        return findFragment(a.getSupportFragmentManager(), type);
    }
}
