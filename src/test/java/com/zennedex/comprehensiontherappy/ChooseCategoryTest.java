/*
 * Robolectric tests of the lite category setup screen: switching between its settings and
 * categories tabs, and opening advanced settings. They also cover the full-version gate on every
 * category but the trial one, and the Next button with and without a selection. Each test reaches
 * the screen through the main menu with openChoose. The selection is read back from the
 * category_select table rather than from the views.
 */
package com.zennedex.comprehensiontherappy;

import static com.zennedex.comprehensiontherappy.CtTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.zennedex.comprehensiontherappy.ui.activity.PlayActivity;
import com.zennedex.comprehensiontherappy.ui.activity.choose.ChooseCategoryActivity;
import com.zennedex.comprehensiontherappy.ui.activity.settings.SettingsActivity;
import com.zennedex.therappylib.ui.dialog.AlertDialogFragment;
import com.zennedex.therappylib.ui.dialog.FullVersionOnlyDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Category setup of a mode (lite): tabs, gates, and Next. */
@RunWith(RobolectricTestRunner.class)
public class ChooseCategoryTest {

    @Before
    public void setUp() {
        installApp();
    }

    @Test
    public void settingsAndCategoriesTabsAndAdvancedSettings() {
        // Mode 2 is the read button in openChoose's mapping, and the settings intent must carry
        // the same 2 as KEY_ACTIVITY.
        ChooseCategoryActivity choose = openChoose(2);
        choose.findViewById(R.id.categories_tab).performClick();
        assertEquals(View.VISIBLE, choose.findViewById(R.id.category_fragment).getVisibility());
        // INVISIBLE rather than GONE is expected for the hidden tab.
        assertEquals(View.INVISIBLE, choose.findViewById(R.id.settings_fragment).getVisibility());
        choose.findViewById(R.id.settings_tab).performClick();
        assertEquals(View.VISIBLE, choose.findViewById(R.id.settings_fragment).getVisibility());

        choose.findViewById(R.id.advSettingsBtn).performClick();
        Intent settings = nextStarted(choose, SettingsActivity.class);
        assertEquals(2, settings.getIntExtra("KEY_ACTIVITY", 0));
        // The getter's default of true means this passes only if the extra is present and set to
        // false.
        assertFalse(settings.getBooleanExtra("ARG_CLOSE_PREVIOUS", true));
    }

    @Test
    public void liteOffersOnlyTheTrialCategory() {
        ChooseCategoryActivity choose = openChoose(1);
        int nouns = groupIndex(choose, "Nouns");
        // Another noun category and the verb group answer with the full-version dialog.
        tapCategory(choose, nouns, 1);
        assertNotNull(dialog(choose, FullVersionOnlyDialog.class));
        // No row with a category id means the gated tap stored no selection.
        assertEquals(0, count("SELECT count(*) FROM category_select WHERE category_id IS NOT NULL"));

        dialog(choose, FullVersionOnlyDialog.class).dismiss();
        tapGroup(choose, groupIndex(choose, "Verbs"));
        assertNotNull(dialog(choose, FullVersionOnlyDialog.class));
        // count returns column 0 of the first row, so this checks the first matching row's pos_id
        // equals 3. It is not a row count.
        assertEquals(3, count("SELECT pos_id FROM category_select WHERE category_id IS NULL AND category_type=1"));

        tapCategory(choose, nouns, 0);
        // Child 0 of Nouns is the trial category, id 1. Its row is stored with the mode, 1, as
        // category_type.
        assertEquals(1, count("SELECT count(*) FROM category_select WHERE category_id=1 AND category_type=1"));
    }

    @Test
    public void nextWithNothingSelectedAlertsAndWithTheTrialStartsPlay() {
        ChooseCategoryActivity choose = openChoose(1);
        choose.findViewById(R.id.nextBtn).performClick();
        // With nothing selected, Next must show an alert, start nothing and keep the screen open.
        assertNotNull(dialog(choose, AlertDialogFragment.class));
        assertNull(shadowOf(choose).getNextStartedActivity());
        assertFalse(choose.isFinishing());

        tapCategory(choose, groupIndex(choose, "Nouns"), 0);
        choose.findViewById(R.id.nextBtn).performClick();
        Intent play = nextStarted(choose, PlayActivity.class);
        assertEquals(1, play.getIntExtra("mode", 0));
        // Ten trials are expected. The join below then requires all ten targets to belong to
        // category 1.
        assertEquals(10, play.getIntExtra("total_trials", 0));
        // Every trial's target is a word of the trial category.
        assertEquals(10, count("SELECT count(*) FROM trials t JOIN word w ON w._id = t.target_word_id"
                + " WHERE w.category_id = 1"));
    }
}
