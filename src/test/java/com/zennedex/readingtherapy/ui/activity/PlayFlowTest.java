/*
 * Drives the reading app's play flow end to end under Robolectric: a mode button on the main
 * screen opens the category chooser, the trial category is ticked, Next starts the play screen,
 * and options on each play page are tapped and scored. The static helpers run in that order:
 * openChooseCategory, then categoryList with rowOf and clickRow, then startPlay, currentFragment,
 * option, tap and waitScore. Several of them are package-visible or public so other tests can
 * reuse them. After each step the main looper is idled, so that started activities, fragments and
 * delayed score updates settle before anything is asserted. setUp imports the data and writes
 * rt_auto_advance as false before any activity is built.
 */
package com.zennedex.readingtherapy.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.viewpager2.widget.ViewPager2;

import com.zennedex.readingtherapy.R;
import com.zennedex.readingtherapy.RtTestSupport;
import com.zennedex.readingtherapy.database.TrialTable;
import com.zennedex.readingtherapy.database.model.Trial;
import com.zennedex.readingtherapy.ui.activity.category.ChooseCategoryActivity;
import com.zennedex.readingtherapy.ui.fragment.PlayFragment;
import com.zennedex.therappylib.ui.dialog.AlertDialogFragment;
import com.zennedex.therappylib.ui.dialog.FullVersionOnlyDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayFlowTest {
    private Context context;

    @Before
    public void setUp() {
        context = RtTestSupport.importData();
        // commit() writes the preference synchronously rather than in the background, so the value
        // is stored before any activity below reads it.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("rt_auto_advance", false).commit();
    }

    /**
     * The mode is 1-based and follows the order of the buttons array: 1 is phrase matching, 2
     * phrase completion, 3 sentence matching and 4 sentence completion. Mode 0 or a mode above 4
     * throws ArrayIndexOutOfBoundsException. Robolectric only records the Intent that the click
     * starts, so the chooser is built from the Intent taken off the activity's shadow.
     */
    public static ChooseCategoryActivity openChooseCategory(Context context, int mode) {
        Intent main = new Intent(context, MainActivity.class).putExtra("isLanguage", true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        int[] buttons = {R.id.phraseMatchingButton, R.id.phraseCompletionButton, R.id.sentenceMatchingButton, R.id.sentenceCompletionButton};
        activity.findViewById(buttons[mode - 1]).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        ChooseCategoryActivity choose = Robolectric.buildActivity(ChooseCategoryActivity.class, next).setup().get();
        RtTestSupport.idle();
        return choose;
    }

    /**
     * Searches only the rows that the ListView has laid out as child views, so the list must be
     * laid out first, as categoryList does. A missing name fails with an AssertionError instead of
     * returning -1. The index is a child index, which equals the adapter position only while the
     * list is scrolled to the top.
     */
    static int rowOf(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.categoryName);
            if (text != null && name.contentEquals(text.getText())) return i;
        }
        throw new AssertionError("no row " + name);
    }

    static void clickRow(ListView list, int row) {
        // performItemClick takes the row's view, its position and its id. The idle afterwards lets
        // whatever the click posts run before the caller asserts.
        list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
        RtTestSupport.idle();
    }

    static ListView categoryList(ChooseCategoryActivity choose) {
        ListView list = choose.findViewById(R.id.listview);
        // Measuring the list and laying it out at 1000 x 3000 makes it create its row views, which
        // rowOf and clickRow then find through getChildAt.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        return list;
    }

    /** Selects the trial category, taps Next and returns the play screen it starts. */
    static PlayActivity startPlay(Context context, int mode) {
        ChooseCategoryActivity choose = openChooseCategory(context, mode);
        choose.findViewById(R.id.categories_tab).performClick();
        RtTestSupport.idle();
        ListView list = categoryList(choose);
        int trial = rowOf(list, context.getString(R.string.rt_category_trial));
        // The trial row is clicked only when its checkbox is unchecked, so a row that is already
        // ticked is left as it is.
        if (!((android.widget.CheckBox) list.getChildAt(trial).findViewById(R.id.categoryCheckBox)).isChecked()) clickRow(list, trial);
        choose.findViewById(R.id.nextBtn).performClick();
        Intent play = shadowOf(choose).getNextStartedActivity();
        // The started Intent must name PlayActivity and carry the chosen mode as the "mode" extra.
        // A missing extra reads as 0 and fails the check.
        assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(mode, play.getIntExtra("mode", 0));
        PlayActivity activity = Robolectric.buildActivity(PlayActivity.class, play).setup().get();
        RtTestSupport.idle();
        return activity;
    }

    static PlayFragment currentFragment(PlayActivity activity) {
        ViewPager2 pager = activity.findViewById(R.id.viewPager);
        // ViewPager2's FragmentStateAdapter tags each page fragment with "f" plus its item id,
        // which by default is the page position, so the current page's fragment is found under
        // that tag.
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag("f" + pager.getCurrentItem());
        assertNotNull(f);
        return (PlayFragment) f;
    }

    /**
     * Option text views in the order option and the mode test search them. item3_center is a fifth
     * slot, and the mode test expects exactly four of the five to be visible.
     */
    static final int[] ITEMS = {R.id.item1, R.id.item2, R.id.item3, R.id.item4, R.id.item3_center};

    /** The visible option view with the given text (or not with it when wanted is false). */
    static View option(View root, String text, boolean wanted) {
        for (int id : ITEMS) {
            TextView item = root.findViewById(id);
            // An option counts as shown when its parent is visible, not when the text view itself
            // is. Ids that are absent from the layout are skipped.
            if (item == null || ((View) item.getParent()).getVisibility() != View.VISIBLE) continue;
            // With wanted true, this returns the first visible option in ITEMS order whose text
            // equals text. With wanted false, it returns the first visible one whose text differs,
            // which is a wrong answer.
            if (text.contentEquals(item.getText()) == wanted) return item;
        }
        throw new AssertionError("no option");
    }

    /**
     * Clicks the option's sibling background view under the same parent when there is one, and
     * otherwise the text view itself. The loop keeps the last background id it finds, so if a
     * parent holds several, the one later in the array is clicked.
     */
    static void tap(View item) {
        View parent = (View) item.getParent();
        View bg = null;
        for (int id : new int[]{R.id.item_background1, R.id.item_background2, R.id.item_background3, R.id.item_background4, R.id.item_background3_center}) {
            if (parent.findViewById(id) != null) bg = parent.findViewById(id);
        }
        (bg != null ? bg : item).performClick();
    }

    /**
     * Each check advances the main looper clock by 200 ms, which lets posted score updates fire.
     * Checking stops once the TextView with the given id reads exactly value.
     */
    static void waitScore(PlayActivity activity, int id, String value) {
        RtTestSupport.idleUntil(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            return value.contentEquals(((TextView) activity.findViewById(id)).getText());
        });
    }

    @Test
    public void categoriesTabGatesLiteAndNextNeedsASelection() {
        ChooseCategoryActivity choose = openChooseCategory(context, 1);
        choose.findViewById(R.id.settings_tab).performClick();
        RtTestSupport.idle();
        androidx.preference.PreferenceFragmentCompat settings = (androidx.preference.PreferenceFragmentCompat)
                choose.getSupportFragmentManager().findFragmentByTag("TAG_SETTINGS_FRAGMENT");
        assertNotNull(settings.findPreference(com.zennedex.readingtherapy.util.PrefUtil.FIELD_SIZE_PHRASE_MATCHING));
        choose.findViewById(R.id.categories_tab).performClick();
        RtTestSupport.idle();
        choose.findViewById(R.id.nextBtn).performClick();
        RtTestSupport.idle();
        boolean alert = false;
        // Every fragment of the activity is scanned, so an AlertDialogFragment counts whatever tag
        // it has.
        for (Fragment f : choose.getSupportFragmentManager().getFragments()) alert |= f instanceof AlertDialogFragment;
        assertTrue(alert);
        ListView list = categoryList(choose);
        clickRow(list, rowOf(list, context.getString(R.string.rt_category_animals)));
        Fragment category = choose.getSupportFragmentManager().findFragmentByTag("TAG_CATEGORIES_FRAGMENT");
        boolean full = false;
        // The full-version dialog is looked for in the categories fragment's child fragment
        // manager, not in the activity's.
        for (Fragment f : category.getChildFragmentManager().getFragments()) full |= f instanceof FullVersionOnlyDialog;
        assertTrue(full);
        SQLiteDatabase db = RtTestSupport.db(context);
        // The table is read directly to show that the refused click stored no phrase-matching
        // selection for Animals.
        android.database.Cursor c = db.rawQuery("SELECT PHRASE_MATCHING_selected FROM category WHERE name=?", new String[]{"Animals"});
        c.moveToFirst();
        assertEquals(0, c.getInt(0));
        c.close();
    }

    @Test
    public void everyModePlaysItsTrialsWithScoringAndNavigation() {
        for (int mode = 1; mode <= 4; mode++) {
            PlayActivity activity = startPlay(context, mode);
            SQLiteDatabase db = RtTestSupport.db(context);
            // Trial 0 is the first page's trial. Its correct text separates the right option from
            // the wrong ones.
            Trial trial = TrialTable.getTrial(db, 0);
            String correct = trial.getTargetWord().getCorrectText();
            View root = currentFragment(activity).getView();
            // Modes 2 and 4 are the completion modes. Their stimulus view must start with the
            // trial's trimmed stimulus text.
            if (mode == 2 || mode == 4) {
                String stimulus = ((TextView) root.findViewById(R.id.stimulusText)).getText().toString();
                assertTrue(stimulus, stimulus.startsWith(trial.getTargetWord().getStimulusText().trim()));
            }
            int shown = 0;
            for (int id : ITEMS) {
                TextView item = root.findViewById(id);
                if (item != null && ((View) item.getParent()).getVisibility() == View.VISIBLE) shown++;
            }
            assertEquals("mode " + mode, 4, shown);
            tap(option(root, correct, false));
            waitScore(activity, R.id.incorrectText, "1");
            tap(option(root, correct, true));
            // Advances 2.5 s of looper time so that any delayed score for the second pick would
            // have appeared before the correct count is checked as still empty.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(2500));
            assertEquals("only the first pick of a trial is scored", "", ((TextView) activity.findViewById(R.id.correctText)).getText().toString());
            activity.findViewById(R.id.nextBtn).performClick();
            RtTestSupport.idle();
            assertEquals(1, ((ViewPager2) activity.findViewById(R.id.viewPager)).getCurrentItem());
            assertTrue(TrialTable.getTrial(db, 0).isSeen());
            // The progress text is expected to read as page 2 of the total passed in the
            // KEY_TOTAL_COUNT extra, which is 0 when the extra is missing.
            assertEquals(context.getString(R.string.rt_play_progress_text, 2, activity.getIntent().getIntExtra("KEY_TOTAL_COUNT", 0)),
                    ((TextView) activity.findViewById(R.id.progressText)).getText().toString());
            root = currentFragment(activity).getView();
            tap(option(root, TrialTable.getTrial(db, 1).getTargetWord().getCorrectText(), true));
            waitScore(activity, R.id.correctText, "1");
            activity.findViewById(R.id.prevBtn).performClick();
            RtTestSupport.idle();
            assertEquals(0, ((ViewPager2) activity.findViewById(R.id.viewPager)).getCurrentItem());
            // Finishes this play screen before the next pass of the loop starts another one.
            activity.finish();
        }
    }

    /** The screen rebuilt (as on rotation) right after a sentence-matching answer: the delayed reorder finds no view. */
    @Test
    public void sentenceMatchingScreenRebuiltRightAfterTheAnswer() {
        PlayActivity activity = startPlay(context, 3);
        String correct = TrialTable.getTrial(RtTestSupport.db(context), 0).getTargetWord().getCorrectText();
        tap(option(currentFragment(activity).getView(), correct, true));
        // recreate() rebuilds the activity straight after the tap. Idling 1.5 s then runs the work
        // that was posted against the old screen, and the test passes as long as nothing throws.
        activity.recreate();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500));
    }
}
