/*
 * Shared static helpers for the Robolectric tests. setUpApp resets the app and the sound log
 * before each test, db and count query the app's database, and the remaining helpers click through
 * screens and dialogs, idling the main looper so posted work runs before the checks. PLAYED and
 * sHelper are static state shared by every test, and setUpApp resets both, so it has to run first.
 */
package com.zennedex.namingtherappy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.zennedex.languagetherapy.AppStart;
import com.zennedex.therappylib.ui.dialog.AlertDialogFragment;
import com.zennedex.therappylib.ui.dialog.FullVersionOnlyDialog;
import com.zennedex.therappylib.ui.dialog.PlayResultsDialog;
import com.zennedex.therappylib.util.recommendations.RecommendationPopupFragment;
import android.widget.ListView;
import android.widget.TextView;

import com.zennedex.namingtherappy.screens.choosecategory.ChooseCategoryActivity;
import com.zennedex.namingtherappy.screens.play.PlayActivity;
import com.zennedex.namingtherappy.screens.rationality.ExplanationActivity;

import org.robolectric.RuntimeEnvironment;

import com.zennedex.namingtherappy.database.DatabaseHelper;
import com.zennedex.namingtherappy.screens.Main;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Fills the naming database and settings as the launcher does, and helps the tests move through
 * the screens as a user would.
 */
public final class NtTestSupport {
    private NtTestSupport() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Clearing sHelper makes db open a new helper on the relaunched app. The media provider
     * records each MediaPlayer data source through reflection and reports every sound as 100 ms
     * long with no preparation delay, so one sound ends after 100 ms of looper time.
     */
    public static void setUpApp() {
        sHelper = null;
        AppStart.launch();
        PLAYED.clear();
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> {
            PLAYED.add(org.robolectric.util.ReflectionHelpers.<String>getField(source, "dataSource"));
            return new ShadowMediaPlayer.MediaInfo(100, 0);
        });
    }

    /** Every sound source a MediaPlayer was given, in order. */
    public static final List<String> PLAYED = new ArrayList<>();

    public static String lastPlayed() {
        // Returns null when nothing has played yet, otherwise the most recent source.
        return PLAYED.isEmpty() ? null : PLAYED.get(PLAYED.size() - 1);
    }

    private static DatabaseHelper sHelper;

    public static SQLiteDatabase db() {
        // Created lazily the first time it is needed after setUpApp, and the same helper is reused
        // for the rest of the test.
        if (sHelper == null) {
            sHelper = new DatabaseHelper(context());
        }
        return sHelper.getWritableDatabase();
    }

    public static Main startMain() {
        // Main is always started with isLanguage set to true.
        Intent intent = new Intent(context(), Main.class).putExtra("isLanguage", true);
        return Robolectric.buildActivity(Main.class, intent).setup().get();
    }

    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        // Takes the next started intent off the activity's queue, so each intent can only be
        // followed once. It then builds the expected activity with that intent and runs it through
        // setup.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !expected.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " but got " + next);
        }
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /**
     * Opens the categories tab of a category screen and taps the row showing name.
     */
    public static void tapCategory(Activity choose, String name) {
        choose.findViewById(R.id.categories_tab).performClick();
        idle();
        ListView list = choose.findViewById(R.id.listview);
        // Builds each row with getView so its name can be read, then clicks the first row whose
        // text matches. If no row matches, an AssertionError is thrown.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView text = row.findViewById(R.id.choose_category_category_name);
            if (name.equals(text.getText().toString())) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                idle();
                return;
            }
        }
        throw new AssertionError("no category row " + name);
    }

    /**
     * Starts a mode from the main menu (explanation turned off by "don't show") through the
     * trial category to the play screen.
     */
    public static PlayActivity startPlay(int modeButton) {
        Main main = startMain();
        main.findViewById(modeButton).performClick();
        ExplanationActivity explanation = follow(main, ExplanationActivity.class);
        // Tapping don't-show both turns this mode's explanation off and opens the category
        // chooser.
        explanation.findViewById(R.id.dont_show).performClick();
        ChooseCategoryActivity choose = follow(explanation, ChooseCategoryActivity.class);
        tapCategory(choose, "*Trial*");
        choose.findViewById(R.id.nextBtn).performClick();
        PlayActivity play = follow(choose, PlayActivity.class);
        idle();
        return play;
    }

    /**
     * The message of the first shown alert or full-version dialog in the activity's fragments,
     * or null.
     */
    public static String dialogMessage(FragmentActivity activity) {
        idle();
        return dialogMessage(activity.getSupportFragmentManager());
    }

    /**
     * Searches depth-first, looking at each fragment's child fragments before moving to the next
     * fragment. The two dialog types keep their message under different argument keys.
     */
    private static String dialogMessage(FragmentManager manager) {
        for (Fragment f : manager.getFragments()) {
            if (f instanceof AlertDialogFragment) {
                return f.getArguments().getString("ARG_ALERT_MESSAGE");
            }
            if (f instanceof FullVersionOnlyDialog) {
                return f.getArguments().getString("ARG_MESSAGE");
            }
            String inner = dialogMessage(f.getChildFragmentManager());
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /** Presses OK on the latest shown confirm dialog. */
    public static void confirm(FragmentActivity activity) {
        idle();
        AlertDialogFragment fragment = null;
        // The last AlertDialogFragment in the list is used, so when several are shown, OK goes to
        // the newest one.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof AlertDialogFragment) {
                fragment = (AlertDialogFragment) f;
            }
        }
        android.app.Dialog dialog = fragment.getDialog();
        // The dialog may be either the AppCompat or the framework AlertDialog, and the positive
        // button is found the same way in both.
        if (dialog instanceof androidx.appcompat.app.AlertDialog) {
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        }
        idle();
    }

    public static void clickRow(ListView list, int position) {
        // The adapter's item id is passed on, so listeners that use the id receive the real one.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        idle();
    }

    public static void touchUp(View view) {
        // Sends a single ACTION_UP at (1, 1) with no preceding ACTION_DOWN, reaching listeners
        // that react to the finger being lifted.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /**
     * Idles so pending transactions are committed, then returns the first top-level fragment of
     * the given type, or null. Child fragments are not searched.
     */
    public static <T extends Fragment> T findFragment(FragmentActivity activity, Class<T> type) {
        idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    /**
     * Taps a row of the shown results dialog, counted from the report row (0 report, 1 email,
     * 2 try again, 3 full version, 4 home); a continue row, when present, comes first.
     */
    public static void tapResult(FragmentActivity play, int fromReport) {
        PlayResultsDialog results = findFragment(play, PlayResultsDialog.class);
        if (results == null) {
            throw new AssertionError("no results dialog");
        }
        ListView list = results.getDialog().findViewById(com.zennedex.therappylib.R.id.dialog_play_results_list);
        // With six rows, a continue row sits at the top and every index moves down by one. For
        // example, try again (2) becomes position 3, while with five rows it stays at 2.
        int position = fromReport + (list.getAdapter().getCount() == 6 ? 1 : 0);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    /** Closes the recommendation popup with its first visible button. */
    public static void closeRecommendation(FragmentActivity play) {
        RecommendationPopupFragment popup = findFragment(play, RecommendationPopupFragment.class);
        if (popup == null) {
            throw new AssertionError("no recommendation popup");
        }
        // Uses the fragment's view when there is one, and otherwise the decor view of its dialog
        // window. Not-now is tried before okay.
        View root = popup.getView() != null ? popup.getView() : popup.getDialog().getWindow().getDecorView();
        for (int id : new int[]{com.zennedex.therappylib.R.id.notNowButton, com.zennedex.therappylib.R.id.okayButton}) {
            View button = root.findViewById(id);
            if (button != null && button.getVisibility() == View.VISIBLE) {
                button.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no close button");
    }

    public static void idleFor(long millis) {
        // Moves the main looper clock forward by millis and runs every task that falls due in that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    public static void idle() {
        // Runs the tasks that are due now without moving the clock forward, so delayed posts stay
        // pending.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleUntil(BooleanSupplier done) {
        // The 10 second limit is measured in real time. Between checks the looper is idled and the
        // thread sleeps 10 ms, which gives work running on other threads time to finish.
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static int count(String sql, String... args) {
        // Binds args to the ? placeholders and returns the first column of the first row, which
        // suits COUNT(*) queries.
        try (Cursor c = db().rawQuery(sql, args)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }
}
