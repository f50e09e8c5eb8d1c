/*
 * Drives the main menu after installApp(): each button is clicked and Robolectric's record of
 * started activities is checked for the intent it produced. The three mode buttons must pass their
 * mode number in "KEY_ACTIVITY", the store button a VIEW intent, the connect row a popup, and home
 * must finish the menu. A second test drives the "what's new" flag in preferences with PrefUtil
 * and checks that the dialog appears on one menu start only.
 */
package com.zennedex.comprehensiontherappy;

import static com.zennedex.comprehensiontherappy.CtTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.zennedex.comprehensiontherappy.ui.activity.InfoActivity;
import com.zennedex.comprehensiontherappy.ui.activity.MainActivity;
import com.zennedex.comprehensiontherappy.ui.activity.choose.ChooseCategoryActivity;
import com.zennedex.comprehensiontherappy.ui.activity.settings.SettingsActivity;
import com.zennedex.therappylib.ui.dialog.WhatsNewDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    @Before
    public void setUp() {
        installApp();
    }

    @Test
    public void eachButtonOpensItsScreen() {
        MainActivity main = openMain();
        main.findViewById(R.id.action_info).performClick();
        nextStarted(main, InfoActivity.class);
        main.findViewById(R.id.action_settings).performClick();
        nextStarted(main, SettingsActivity.class);
        int[] modes = {R.id.listenButton, R.id.readButton, R.id.listenReadButton};
        // The mode number is both the array index plus one and the expected extra, e.g. mode 2
        // clicks readButton and expects KEY_ACTIVITY 2; the default 0 would fail the check if the
        // extra were missing.
        for (int mode = 1; mode <= 3; mode++) {
            main.findViewById(modes[mode - 1]).performClick();
            assertEquals(mode, nextStarted(main, ChooseCategoryActivity.class).getIntExtra("KEY_ACTIVITY", 0));
        }

        main.findViewById(R.id.buyNowButton).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The intent's data string must name the full app's package id.
        assertTrue(store.getDataString(), store.getDataString().contains("id=com.zennedex.languagetherapy"));

        ((View) main.findViewById(R.id.connectButton).getParent()).performClick();
        // The click goes to the parent of connectButton, the row around it; idle() runs the queued
        // main-looper work so the popup exists before the latest popup window is read.
        idle();
        // The popup is read through the application's shadow, because that is where Robolectric
        // keeps the latest popup window.
        assertTrue(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

        assertEquals(View.VISIBLE, main.findViewById(R.id.action_home).getVisibility());
        main.findViewById(R.id.action_home).performClick();
        // Home is visible on the menu, and clicking it finishes the activity.
        assertTrue(main.isFinishing());
    }

    @Test
    public void whatsNewShowsOnceAfterAnUpdate() {
        // A fresh install shows nothing; after an update from an older version the launcher's
        // start marks it unseen, and the menu shows it on its next start only.
        com.zennedex.comprehensiontherappy.util.PrefUtil.setWhatsNewVersion(app());
        // On a fresh install, calling setWhatsNewVersion and then opening the menu shows no
        // dialog.
        assertNull(dialog(openMain(), WhatsNewDialog.class));
        // Storing 0 under CT_WHATS_NEW_VERSION makes the stored version older than the app's, as
        // after an update, so the next setWhatsNewVersion marks the notes unseen.
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putInt("CT_WHATS_NEW_VERSION", 0).commit();
        com.zennedex.comprehensiontherappy.util.PrefUtil.setWhatsNewVersion(app());
        assertNotNull(dialog(openMain(), WhatsNewDialog.class));
        // A further menu start shows nothing, so showing the dialog once also marks it as seen.
        assertNull(dialog(openMain(), WhatsNewDialog.class));
    }
}
