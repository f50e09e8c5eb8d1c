/*
 * Tests the settings screen opened from the main menu: its general page, the three mode pages in
 * their containers, a hint dialog, list choices and the rows locked in the lite version. Rows are
 * found by laying out a page's RecyclerView and matching each child's preference key, then touched
 * with raw events so the row's own click handling runs. A locked row must answer with
 * FullVersionOnlyDialog, and the stored value must not change. A third test builds the screen
 * directly with a mode in KEY_ACTIVITY.
 */
package com.zennedex.comprehensiontherappy;

import static com.zennedex.comprehensiontherappy.CtTestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zennedex.comprehensiontherappy.ui.activity.MainActivity;
import com.zennedex.comprehensiontherappy.ui.activity.settings.SettingsActivity;
import com.zennedex.therappylib.ui.activity.settings.SettingHintDialog;
import com.zennedex.therappylib.ui.dialog.FullVersionOnlyDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The settings screen: general page, mode pages, hints and the lite locks. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() {
        installApp();
    }

    /**
     * Opens settings as a user does: menu, settings button, then follows the started intent;
     * advance(1000) lets the pages load before callers read their fragments.
     */
    static SettingsActivity openSettings() {
        MainActivity main = openMain();
        main.findViewById(R.id.action_settings).performClick();
        SettingsActivity settings = follow(main, SettingsActivity.class);
        advance(1000);
        return settings;
    }

    static PreferenceFragmentCompat page(SettingsActivity settings, int container) {
        // Each page is the preference fragment placed in the given container.
        return (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(container);
    }

    /** The row the user sees for a setting. */
    static View row(PreferenceFragmentCompat page, String key) {
        // The list is measured 480 px wide with no height limit and laid out at that height, so
        // its rows exist as child views before they are searched.
        RecyclerView list = page.getListView();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            // A child's adapter position maps it back to its Preference, whose key is compared.
            Preference p = ((androidx.preference.PreferenceGroupAdapter) list.getAdapter())
                    .getItem(list.getChildAdapterPosition(child));
            if (key.equals(p.getKey())) return child;
        }
        // The key is not shown on this page.
        throw new AssertionError("no row " + key);
    }

    static void touch(View row) {
        long now = SystemClock.uptimeMillis();
        // DOWN and UP at point (1, 1) inside the row, at the same time, make a tap; idle() then
        // runs what the tap queued, such as showing a dialog.
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    @Test
    public void generalAndModePagesWithHintsAndALanguageChoice() {
        SettingsActivity settings = openSettings();
        PreferenceFragmentCompat general = page(settings, R.id.settings_fragment_1);
        for (String key : new String[]{"ct_email_results_to", "ct_include_recordings", "ct_language",
                "ct_customize_wordlist", "ct_my_words_foils", "ct_show_score", "ct_auto_advance",
                "ct_child_friendly_mode"}) {
            // Each of these keys must be on the general page.
            assertNotNull(key, general.findPreference(key));
        }
        String[] modes = {"listen", "read", "listen_read"};
        int[] containers = {R.id.settings_fragment_2, R.id.settings_fragment_3, R.id.settings_fragment_4};
        // The mode pages fill containers 2 to 4 in the order listen, read, listen_read, and each
        // has its own trial count, field size and difficulty keys.
        for (int i = 0; i < 3; i++) {
            PreferenceFragmentCompat mode = page(settings, containers[i]);
            assertNotNull(mode.findPreference("number_trials_" + modes[i]));
            assertNotNull(mode.findPreference("ct_field_size_" + modes[i]));
            assertNotNull(mode.findPreference("ct_difficulty_" + modes[i]));
        }

        // A section title opens its page.
        View readTitle = settings.findViewById(R.id.copy_title);
        readTitle.performClick();
        advance(1000);
        // After the title click and a second of looper time, the checkbox tagged "-1" inside the
        // title reads "-".
        assertEquals("-", ((CheckBox) readTitle.findViewWithTag("-1")).getText().toString());

        // The language row's small help image opens a SettingHintDialog.
        row(general, "ct_language").findViewById(R.id.help_image_view_small).performClick();
        SettingHintDialog hint = dialog(settings, SettingHintDialog.class);
        assertNotNull(hint);

        chooseInList(settings, general.findPreference("ct_language"), 2);
        // Entry 2 of the language list stores "de".
        assertEquals("de", PreferenceManager.getDefaultSharedPreferences(settings).getString("ct_language", null));
        PreferenceFragmentCompat read = page(settings, R.id.settings_fragment_3);
        chooseInList(settings, read.findPreference("ct_difficulty_read"), 0);
        // Entry 0 of the Read difficulty list stores "0".
        assertEquals("0", PreferenceManager.getDefaultSharedPreferences(settings).getString("ct_difficulty_read", null));
    }

    @Test
    public void liteLockedRowsAnswerWithTheFullVersionDialog() {
        SettingsActivity settings = openSettings();
        PreferenceFragmentCompat general = page(settings, R.id.settings_fragment_1);
        touch(row(general, "ct_my_words_foils"));
        // A locked row's dialog is added to the page's child fragment manager, not to the
        // activity's.
        FullVersionOnlyDialog full = findFragment(general.getChildFragmentManager(), FullVersionOnlyDialog.class);
        assertNotNull(full);
        full.dismiss();

        // The customize word list button is for the full version.
        row(general, "ct_customize_wordlist").findViewById(R.id.btn_button).performClick();
        // The customize button's dialog is found through the activity instead.
        assertNotNull(dialog(settings, FullVersionOnlyDialog.class));

        PreferenceFragmentCompat listen = page(settings, R.id.settings_fragment_2);
        // Both Listen rows are locked; each dialog is dismissed and idled away before the next row
        // is touched, so the next lookup cannot find the old one.
        for (String key : new String[]{"number_trials_listen", "ct_field_size_listen"}) {
            touch(row(listen, key));
            assertNotNull(key, findFragment(listen.getChildFragmentManager(), FullVersionOnlyDialog.class));
            findFragment(listen.getChildFragmentManager(), FullVersionOnlyDialog.class).dismiss();
            idle();
        }
        // The field size keeps "0" after the locked touches.
        assertEquals("0", PreferenceManager.getDefaultSharedPreferences(settings).getString("ct_field_size_listen", null));
    }

    @Test
    public void opensOnTheModesPageFromItsSetup() {
        // KEY_ACTIVITY 3 opens the screen on the Listen and Read page instead of the general page.
        Intent intent = new Intent(app(), SettingsActivity.class).putExtra("KEY_ACTIVITY", 3);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        assertEquals("Listen and Read", ((TextView) settings.findViewById(R.id.listen_cat_title)).getText().toString());
        // On this page the copy title is GONE, and container 2 holds the Listen and Read settings.
        assertEquals(View.GONE, settings.findViewById(R.id.copy_title).getVisibility());
        assertNotNull(page(settings, R.id.settings_fragment_2).findPreference("ct_difficulty_listen_read"));
    }
}
