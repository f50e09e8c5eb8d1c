/*
 * Checks the main menu: which screen each button opens, how don't-show skips a mode's explanation,
 * and how often the what's-new dialog appears. follow removes one started intent at a time, so
 * each click is followed right away, before the next button is pressed.
 */
package com.zennedex.namingtherappy;

import static com.zennedex.namingtherappy.NtTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.zennedex.namingtherappy.screens.Main;
import com.zennedex.namingtherappy.screens.choosecategory.ChooseCategoryActivity;
import com.zennedex.namingtherappy.screens.infoscreen.InfoScreenActivity;
import com.zennedex.namingtherappy.screens.rationality.ActivityInstructions;
import com.zennedex.namingtherappy.screens.rationality.ExplanationActivity;
import com.zennedex.namingtherappy.screens.settings.SettingsActivity;
import com.zennedex.namingtherappy.utils.PrefUtils;
import com.zennedex.therappylib.ui.dialog.WhatsNewDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    @Before
    public void setUp() {
        setUpApp();
    }

    @Test
    public void eachButtonOpensItsScreen() {
        Main main = startMain();
        main.findViewById(R.id.namingPracticeBtn).performClick();
        // The three practice-type buttons open ExplanationActivity, and their nextActivity extra
        // names the mode that comes after it.
        assertEquals("NamingPracticeActivity", follow(main, ExplanationActivity.class).getIntent().getStringExtra("nextActivity"));
        main.findViewById(R.id.describeBtn).performClick();
        assertEquals("DescribeActivity", follow(main, ExplanationActivity.class).getIntent().getStringExtra("nextActivity"));
        main.findViewById(R.id.flashcardsBtn).performClick();
        assertEquals("FlashcardsActivity", follow(main, ExplanationActivity.class).getIntent().getStringExtra("nextActivity"));
        main.findViewById(R.id.namingTestBtn).performClick();
        // The naming test button opens ActivityInstructions instead of an explanation.
        assertEquals("NamingTestActivity", follow(main, ActivityInstructions.class).getIntent().getStringExtra("nextActivity"));
        main.findViewById(R.id.btn_describe_hint).performClick();
        ExplanationActivity hint = follow(main, ExplanationActivity.class);
        // When the explanation is opened from the describe hint button, its don't-show control is
        // hidden, so this path cannot turn the explanation off.
        assertEquals(View.GONE, hint.findViewById(R.id.dont_show).getVisibility());
        main.findViewById(R.id.action_info).performClick();
        follow(main, InfoScreenActivity.class);
        main.findViewById(R.id.action_settings).performClick();
        follow(main, SettingsActivity.class);

        main.findViewById(R.id.buy_now).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The buy button sends a VIEW intent whose data string contains the full app's package
        // name. That string is also passed as the failure message.
        assertTrue(store.getDataString(), store.getDataString().contains("com.zennedex.languagetherapy"));

        ((View) main.findViewById(R.id.connect_button).getParent()).performClick();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

        main.findViewById(R.id.action_home).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void dontShowSkipsTheExplanationOfThatModeOnly() {
        Main main = startMain();
        main.findViewById(R.id.namingPracticeBtn).performClick();
        ExplanationActivity explanation = follow(main, ExplanationActivity.class);
        explanation.findViewById(R.id.dont_show).performClick();
        follow(explanation, ChooseCategoryActivity.class);

        main.findViewById(R.id.namingPracticeBtn).performClick();
        follow(main, ChooseCategoryActivity.class);
        main.findViewById(R.id.flashcardsBtn).performClick();
        follow(main, ExplanationActivity.class);
    }

    @Test
    public void whatsNewShowsOnceAfterAnUpdate() {
        // Stores 0 under the what's-new key before the PrefUtils call. With that setup the first
        // Main is expected to show the dialog and the second Main is not.
        PreferenceManager.getDefaultSharedPreferences(context()).edit().putInt("NT_WHATS_NEW_VERSION_KEY", 0).commit();
        PrefUtils.setWhatsNewVersion(context());
        assertTrue(hasWhatsNew(startMain()));
        assertFalse(hasWhatsNew(startMain()));
    }

    /**
     * Idles first so that pending fragment transactions are committed. Only top-level fragments
     * are scanned.
     */
    private static boolean hasWhatsNew(Main main) {
        idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof WhatsNewDialog) {
                return true;
            }
        }
        return false;
    }
}
