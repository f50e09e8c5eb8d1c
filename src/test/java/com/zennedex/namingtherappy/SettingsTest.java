/*
 * Robolectric tests of the settings screen under the lite limits. A helper opens one page through
 * the KEY_ACTIVITY extra, and another lays out its RecyclerView by hand to reach a row. The tests
 * check that a help icon opens a hint dialog and that locked options show the full-version message
 * while the stored value is kept. They also check that child mode disables the main screen's
 * connect button and that leaving is refused while a syllables setting is empty.
 */
package com.zennedex.namingtherappy;

import static com.zennedex.namingtherappy.NtTestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zennedex.namingtherappy.screens.Main;
import com.zennedex.namingtherappy.screens.settings.SettingsActivity;
import com.zennedex.namingtherappy.utils.PrefUtils;
import com.zennedex.therappylib.ui.activity.settings.SettingHintDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() {
        setUpApp();
    }

    /**
     * The tests open -1 as the general page, 1 as the practice mode page and 2 as the describe
     * page. 1000 ms of idling lets the pages' setup finish before rows are looked up.
     */
    private static SettingsActivity settings(int mode) {
        Intent intent = new Intent(context(), SettingsActivity.class).putExtra("KEY_ACTIVITY", mode);
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        idleFor(1000);
        return activity;
    }

    private static View row(SettingsActivity activity, int container, int position) {
        RecyclerView list = findRecycler(activity.findViewById(container));
        // The list is measured and laid out by hand in a 1000 by 4000 box so the layout manager
        // binds rows; findViewByPosition returns null for a row it did not bind.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        return list.getLayoutManager().findViewByPosition(position);
    }

    /**
     * Depth-first search that returns the first RecyclerView found under the view, or null if
     * there is none.
     */
    private static RecyclerView findRecycler(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findRecycler(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean hasHint(SettingsActivity activity) {
        // Idles first so pending fragment transactions are committed. The hint may be a child of a
        // page fragment or a top-level fragment, so both levels are searched.
        idle();
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            for (Fragment f : page.getChildFragmentManager().getFragments()) {
                if (f instanceof SettingHintDialog) {
                    return true;
                }
            }
            if (page instanceof SettingHintDialog) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void generalPageHintsCustomizeLockAndChildMode() {
        SettingsActivity activity = settings(-1);
        View email = row(activity, R.id.nt_settings_fragment_1, 0);
        email.findViewById(R.id.help_image_view_small).performClick();
        assertTrue(hasHint(activity));

        activity.findViewById(R.id.btn_button).performClick();
        assertEquals(context().getString(com.zennedex.therappylib.R.string.full_version_dialog_message), dialogMessage(activity));

        // Row 5 of the general page turns child mode on, which is checked both in PrefUtils and on
        // a freshly started main screen.
        row(activity, R.id.nt_settings_fragment_1, 5).performClick();
        assertTrue(PrefUtils.isChildMode(context()));
        Main main = startMain();
        assertFalse(main.findViewById(R.id.connect_button).isEnabled());
    }

    @Test
    public void modePageLocksTheTrialsInLite() {
        SettingsActivity activity = settings(1);
        touchUp(row(activity, R.id.nt_settings_fragment_2, 0));
        assertEquals(context().getString(com.zennedex.therappylib.R.string.full_version_dialog_message), dialogMessage(activity));
        // The refused change leaves practice at its ten trials.
        assertEquals(10, PrefUtils.getNumberOfTrials(context(), "nt_number_trials_practice"));
    }

    @Test
    public void describePageLocksTheCuesInLite() {
        SettingsActivity activity = settings(2);
        View cues = row(activity, R.id.nt_settings_fragment_2, 2);
        View value = cues.findViewById(R.id.tv_value);
        // A down event and then an up event go to the row at one pixel inside the value view's
        // left and top offsets, so the row handles them as a tap on the value.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            cues.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, value.getLeft() + 1, value.getTop() + 1, 0));
        }
        assertEquals(context().getString(com.zennedex.therappylib.R.string.full_version_dialog_message), dialogMessage(activity));
        // The describe cue setting keeps the value 3 because the lite build refuses the change.
        assertEquals(3, PrefUtils.getModeCues(context()));
    }

    @Test
    public void leavingIsRefusedWhileSyllablesAreEmpty() {
        // An empty flashcards syllables string must make the home action show the syllables alert
        // and keep the screen open.
        PreferenceManager.getDefaultSharedPreferences(context()).edit().putString("nt_number_of_syllables_flashcards", "").commit();
        SettingsActivity activity = settings(-1);
        activity.findViewById(R.id.action_home).performClick();
        assertEquals(context().getString(R.string.number_of_syllables_alert), dialogMessage(activity));
        assertFalse(activity.isFinishing());
    }
}
