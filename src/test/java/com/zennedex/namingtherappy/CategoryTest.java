/*
 * Checks the naming part's category screen: alerts on Next and home, which categories a lite
 * install may select, and its syllable settings. Each test builds ChooseCategoryActivity through
 * choose with the nextActivity extra set to a mode, reads alerts from the shown dialog's message
 * and reads selections back from the category table with NtTestSupport's helpers.
 */
package com.zennedex.namingtherappy;

import static com.zennedex.namingtherappy.NtTestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import com.zennedex.namingtherappy.screens.choosecategory.ChooseCategoryActivity;
import com.zennedex.namingtherappy.screens.play.PlayActivity;
import com.zennedex.namingtherappy.screens.settings.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CategoryTest {

    @Before
    public void setUp() {
        // Each test starts from the app set up afresh by NtTestSupport.
        setUpApp();
    }

    private static ChooseCategoryActivity choose(String mode) {
        // The extra names the mode the screen runs in and the screen that Next leads to.
        Intent intent = new Intent(context(), ChooseCategoryActivity.class).putExtra("nextActivity", mode);
        return Robolectric.buildActivity(ChooseCategoryActivity.class, intent).setup().get();
    }

    @Test
    public void nextWithNothingSelectedAlertsAndWithTheTrialStartsPlay() {
        ChooseCategoryActivity choose = choose("FlashcardsActivity");
        choose.findViewById(R.id.nextBtn).performClick();
        // With no category selected, Next shows an alert and starts nothing.
        assertEquals(context().getString(R.string.ct_alert_nothing_selected), dialogMessage(choose));
        assertNull(org.robolectric.Shadows.shadowOf(choose).getNextStartedActivity());

        tapCategory(choose, "*Trial*");
        // The *Trial* category can be selected in flashcards mode, which sets its
        // selected_flashcards column to 1.
        assertEquals(1, count("SELECT selected_flashcards FROM category WHERE name=?", "*Trial*"));
        choose.findViewById(R.id.nextBtn).performClick();
        follow(choose, PlayActivity.class);
    }

    @Test
    public void liteLocksTheFullCategoriesAndSettings() {
        // Animals is a full-version category: the tap opens a dialog and its selected_practice
        // stays 0.
        ChooseCategoryActivity choose = choose("NamingPracticeActivity");
        tapCategory(choose, "Animals");
        assertEquals(context().getString(R.string.choose_category_full_only_message), dialogMessage(choose));
        assertEquals(0, count("SELECT selected_practice FROM category WHERE name=?", "Animals"));

        ChooseCategoryActivity settings = choose("DescribeActivity");
        View syllableOne = settings.findViewById(R.id.settings_fragment).findViewById(R.id.item1);
        // The first syllable item answers a touch release, not a click; in lite it shows the
        // full-version dialog and leaves the stored syllables at 1 to 5.
        touchUp(syllableOne);
        assertEquals(context().getString(com.zennedex.therappylib.R.string.full_version_dialog_message), dialogMessage(settings));
        assertEquals("1, 2, 3, 4, 5", com.zennedex.namingtherappy.utils.PrefUtils.getNumOfSyllables(context(), "nt_number_of_syllables_describe"));

        settings.findViewById(R.id.advSettingsBtn).performClick();
        Intent advanced = org.robolectric.Shadows.shadowOf(settings).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), advanced.getComponent().getClassName());
        // Describe mode opens advanced settings with KEY_ACTIVITY set to 2; the -1 default makes a
        // missing extra fail.
        assertEquals(2, advanced.getIntExtra("KEY_ACTIVITY", -1));
    }

    @Test
    public void emptySyllablesBlockNextAndHome() {
        // commit() writes the empty syllable list before the screen is built and reads it.
        PreferenceManager.getDefaultSharedPreferences(context()).edit().putString("nt_number_of_syllables_practice", "").commit();
        ChooseCategoryActivity choose = choose("NamingPracticeActivity");
        choose.findViewById(R.id.nextBtn).performClick();
        assertEquals(context().getString(R.string.number_of_syllables_alert), dialogMessage(choose));
        choose.findViewById(R.id.action_home).performClick();
        // With no syllables chosen, home is held back too, so the screen is not finishing.
        assertFalse(choose.isFinishing());
    }
}
