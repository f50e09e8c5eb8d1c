/*
 * Robolectric tests for the main menu. One checks that each button starts its screen, opens the
 * connect popup or finishes the activity. The other checks that what's new appears on the first
 * start after an update and not on the next. start builds MainActivity with the isLanguage extra
 * and runs it through setup, which creates, starts and resumes it.
 */
package com.zennedex.readingtherapy.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.preference.PreferenceManager;

import com.zennedex.readingtherapy.R;
import com.zennedex.readingtherapy.RtTestSupport;
import com.zennedex.readingtherapy.ui.activity.category.ChooseCategoryActivity;
import com.zennedex.readingtherapy.ui.activity.settings.SettingsActivity;
import com.zennedex.readingtherapy.util.PrefUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Context context;

    @Before
    public void setUp() {
        context = RtTestSupport.importData();
    }

    private ActivityController<MainActivity> start() {
        Intent intent = new Intent(context, MainActivity.class).putExtra("isLanguage", true);
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    @Test
    public void eachButtonOpensItsScreen() {
        MainActivity activity = start().get();
        // The order of these buttons is the order of the type extras 1 to 4 checked below.
        int[] modes = {R.id.phraseMatchingButton, R.id.phraseCompletionButton, R.id.sentenceMatchingButton, R.id.sentenceCompletionButton};
        for (int i = 0; i < modes.length; i++) {
            activity.findViewById(modes[i]).performClick();
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(ChooseCategoryActivity.class.getName(), next.getComponent().getClassName());
            // Each mode button starts ChooseCategoryActivity with its position plus one as the
            // type.
            assertEquals(i + 1, next.getIntExtra("type", 0));
        }
        activity.findViewById(R.id.action_info).performClick();
        assertEquals(InfoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.action_settings).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.buyNowButton).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        ((View) activity.findViewById(R.id.connectButton).getParent()).performClick();
        // The click goes to the connect button's parent, and it must show a popup window.
        RtTestSupport.idle();
        assertTrue(shadowOf(activity.getApplication()).getLatestPopupWindow().isShowing());
        // The home action must be visible, and tapping it finishes the menu.
        View home = activity.findViewById(R.id.action_home);
        assertEquals(View.VISIBLE, home.getVisibility());
        home.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void whatsNewShowsOnceAfterAnUpdate() {
        // Stores version 0 and then calls setWhatsNewVersion, so the first start shows a fragment.
        // The second start shows none, which shows that the first start left a record in
        // preferences shared by both activities.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(PrefUtil.RT_WHATS_NEW_VERSION_KEY, 0).commit();
        PrefUtil.setWhatsNewVersion(context);
        MainActivity first = start().get();
        RtTestSupport.idle();
        assertFalse(first.getSupportFragmentManager().getFragments().isEmpty());
        MainActivity second = start().get();
        RtTestSupport.idle();
        assertTrue(second.getSupportFragmentManager().getFragments().isEmpty());
    }
}
