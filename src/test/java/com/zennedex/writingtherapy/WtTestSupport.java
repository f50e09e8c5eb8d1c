/*
 * Shared helpers for the writing tests: seeding the app, running the main looper, querying the app
 * database, and walking from category setup to a ready play screen. play() chains chooser,
 * categoryList, rowNamed and clickRow, builds the PlayActivity from the intent the chooser
 * recorded, and waits until keyboard tiles exist. type() and currentWord then act on that screen.
 * Every database call opens its own connection to wt_data.db and closes it again.
 */
package com.zennedex.writingtherapy;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zennedex.languagetherapy.AppStart;
import com.zennedex.writingtherapy.ui.activity.PlayActivity;
import com.zennedex.writingtherapy.ui.activity.category.ChooseCategoryActivity;
import com.zennedex.writingtherapy.ui.view.wt_drag_drop.TileView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Fills the writing database and settings as the launcher does, and walks the screens a user walks. */
public final class WtTestSupport {
    private WtTestSupport() {}

    public static Context fill() {
        Context context = RuntimeEnvironment.getApplication();
        // Every media data source reports a 50 ms duration and no preparation delay, so sounds
        // finish within a few passes of idleUntil.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(50, 0));
        AppStart.launch();
        return context;
    }

    /**
     * Checks the condition before each pass, so a condition that is already true returns at once.
     * Each pass moves the main looper's clock 100 ms and sleeps 10 ms of real time; after 8
     * seconds of real time it throws an AssertionError.
     */
    public static void idleUntil(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 8000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /**
     * Runs only the tasks that are already due; delayed tasks need idleUntil, which moves the
     * clock forward.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each call opens a new read-write connection, which the caller must close.
     */
    public static SQLiteDatabase db() {
        return SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("wt_data.db").getPath(),
                null, SQLiteDatabase.OPEN_READWRITE);
    }

    /**
     * Arguments bind to the '?' placeholders in order. Only the first column of each row is
     * collected, as a string, and an empty result gives an empty list.
     */
    public static List<String> column(String sql, String... args) {
        List<String> out = new ArrayList<>();
        SQLiteDatabase db = db();
        Cursor c = db.rawQuery(sql, args);
        while (c.moveToNext()) out.add(c.getString(0));
        c.close();
        db.close();
        return out;
    }

    /** Opens category setup for a mode, picks the trial category and presses Next. */
    public static ChooseCategoryActivity chooser(int mode) {
        // The mode travels in the "type" extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChooseCategoryActivity.class).putExtra("type", mode);
        ChooseCategoryActivity activity = Robolectric.buildActivity(ChooseCategoryActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    public static ListView categoryList(ChooseCategoryActivity activity) {
        // Next swaps in the category list. The list is then measured and laid out at 800x2000 so
        // its adapter views exist for the item clicks.
        activity.findViewById(R.id.nextFragmentBtn).performClick();
        idle();
        ListView list = activity.findViewById(R.id.listview);
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 2000);
        return list;
    }

    public static int rowNamed(ListView list, String name) {
        // The names already passed are gathered only for the failure message.
        StringBuilder seen = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            android.widget.TextView text = row.findViewById(R.id.categoryName);
            if (text != null && name.contentEquals(text.getText())) return i;
            if (text != null) seen.append(text.getText()).append('|');
        }
        throw new AssertionError("no row " + name + " in " + seen);
    }

    public static void clickRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        idle();
    }

    public static PlayActivity play(int mode) {
        ChooseCategoryActivity chooser = chooser(mode);
        ListView list = categoryList(chooser);
        // The row is found by its displayed name, but whether it is already selected is read from
        // the mode's column in the category table for "*Trial*". The row is tapped only when that
        // value is "0".
        int trial = rowNamed(list, chooser.getString(R.string.wt_category_trial));
        String column = ChooseCategoryActivity.getSelectedMode(mode);
        if (column("SELECT " + column + " FROM category WHERE name=?", "*Trial*").get(0).equals("0")) clickRow(list, trial);
        chooser.findViewById(R.id.nextBtn).performClick();
        idle();
        // Next only records the intent in the shadow, so the play screen is built from that
        // recorded intent.
        Intent next = shadowOf(chooser).getNextStartedActivity();
        PlayActivity play = Robolectric.buildActivity(PlayActivity.class, next).setup().get();
        // The play screen counts as ready only when at least one visible, tagged tile is in the
        // keyboard panel.
        idleUntil(() -> !tiles(play.findViewById(R.id.keyboardPanel)).isEmpty());
        return play;
    }

    public static List<TileView> tiles(View root) {
        List<TileView> out = new ArrayList<>();
        // Only visible tiles with a tag are kept, and hidden containers are skipped with
        // everything inside them.
        if (root instanceof TileView) {
            if (root.getVisibility() == View.VISIBLE && root.getTag() != null) out.add((TileView) root);
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View child = ((ViewGroup) root).getChildAt(i);
                if (child.getVisibility() == View.VISIBLE) out.addAll(tiles(child));
            }
        }
        return out;
    }

    /** Taps the keyboard tile of each letter in turn. */
    public static void type(PlayActivity play, String letters) {
        for (char ch : letters.toCharArray()) {
            TileView hit = null;
            for (TileView t : tiles(play.findViewById(R.id.keyboardPanel))) {
                // The tile's letter is lowercased before it is compared, so callers must pass
                // lowercase letters. The first matching tile is tapped, so a repeated letter taps
                // whichever matching tile still shows.
                if (Character.toLowerCase(t.getLetter()) == ch) { hit = t; break; }
            }
            if (hit == null) throw new AssertionError("no tile " + ch);
            hit.performClick();
            idle();
        }
    }

    /** The word of the trial shown now, read from the trials table. */
    public static String currentWord(PlayActivity play) {
        String progress = ((android.widget.TextView) play.findViewById(R.id.progressText)).getText().toString();
        // The trial number is the text before the first space of the progress label; for example,
        // "2 ..." reads trials row _id 2.
        int number = Integer.parseInt(progress.split(" ")[0]);
        return column("SELECT w.word FROM trials t JOIN word w ON w._id=t.target_word_id WHERE t._id=?",
                String.valueOf(number)).get(0);
    }
}
