/*
 * Tests the category chooser. setUp fills the database, and each test opens the chooser for a mode
 * through WtTestSupport.chooser, then checks dialogs, started intents and the category selection
 * columns. One test checks that Next with nothing chosen raises an alert and starts nothing. The
 * other checks that a built-in category raises the full-version dialog instead of being selected,
 * while the trial category can be selected and leads to the play screen.
 */
package com.zennedex.writingtherapy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.zennedex.therappylib.ui.dialog.AlertDialogFragment;
import com.zennedex.therappylib.ui.dialog.FullVersionOnlyDialog;
import com.zennedex.writingtherapy.ui.activity.PlayActivity;
import com.zennedex.writingtherapy.ui.activity.category.ChooseCategoryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CategorySetupTest {

    @Before
    public void setUp() {
        WtTestSupport.fill();
    }

    /**
     * Searches depth first: each fragment, then its child fragment manager, so a dialog hosted
     * inside another fragment is still found. It returns null when no fragment of the type exists
     * at any level.
     */
    private static <T> T find(androidx.fragment.app.FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
            T inner = find(f.getChildFragmentManager(), type);
            if (inner != null) return inner;
        }
        return null;
    }

    @Test
    public void nextWithNothingSelectedAlertsAndStaysOnSetup() {
        ChooseCategoryActivity chooser = WtTestSupport.chooser(2);
        chooser.findViewById(R.id.nextBtn).performClick();
        WtTestSupport.idle();
        assertNotNull(find(chooser.getSupportFragmentManager(), AlertDialogFragment.class));
        // Null means the click started no activity, so the chooser stayed on screen.
        assertNull(shadowOf(chooser).getNextStartedActivity());
    }

    @Test
    public void liteLocksBuiltInCategoriesAndTrialCategoryStartsPlay() {
        ChooseCategoryActivity chooser = WtTestSupport.chooser(1);
        ListView list = WtTestSupport.categoryList(chooser);
        int animals = WtTestSupport.rowNamed(list, chooser.getString(R.string.wt_category_animals));
        WtTestSupport.clickRow(list, animals);
        assertNotNull(find(chooser.getSupportFragmentManager(), FullVersionOnlyDialog.class));
        // The locked click only raises the dialog and sets no category's SELECTED_FILL flag.
        assertEquals(0, WtTestSupport.column("SELECT _id FROM category WHERE SELECTED_FILL=1").size());

        int trial = WtTestSupport.rowNamed(list, chooser.getString(R.string.wt_category_trial));
        WtTestSupport.clickRow(list, trial);
        // In mode 1 the chosen category is marked in SELECTED_FILL, and here only the trial
        // category is marked.
        assertEquals("[*Trial*]", WtTestSupport.column("SELECT name FROM category WHERE SELECTED_FILL=1").toString());
        chooser.findViewById(R.id.nextBtn).performClick();
        WtTestSupport.idle();
        Intent next = shadowOf(chooser).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), next.getComponent().getClassName());
        // The chooser's mode 1 is passed on as the "mode" extra, and ATTR_COUNT carries 10.
        assertEquals(1, next.getIntExtra("mode", 0));
        assertEquals(10, next.getIntExtra("ATTR_COUNT", 0));
        assertTrue(chooser.isFinishing());
        // Every trial plays a lite word of the current language (us)
        assertEquals("[]", WtTestSupport.column("SELECT w.word FROM trials t JOIN word w ON w._id=t.target_word_id "
                + "WHERE w.language<>? OR w.category_id<>(SELECT _id FROM category WHERE name=?)", "us", "*Trial*").toString());
    }
}
