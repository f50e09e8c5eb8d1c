/*
 * Tests the main menu, which setUp opens with isLanguage set to true after filling the database.
 * click presses a view, idles, and returns the next activity the menu started, so most checks look
 * at where a button leads. The tests cover the four mode buttons, info, settings and the store
 * link, the home and connect buttons, and the what's-new dialog that shows after the seen flag is
 * cleared.
 */
package com.zennedex.writingtherapy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.zennedex.writingtherapy.ui.activity.InfoActivity;
import com.zennedex.writingtherapy.ui.activity.MainActivity;
import com.zennedex.writingtherapy.ui.activity.category.ChooseCategoryActivity;
import com.zennedex.writingtherapy.ui.activity.settings.WritingSettingsActivity;
import com.zennedex.writingtherapy.util.PrefUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        WtTestSupport.fill();
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("isLanguage", true);
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
    }

    private Intent click(int id) {
        activity.findViewById(id).performClick();
        WtTestSupport.idle();
        // Returns null if the click started nothing, and the callers then fail on getComponent.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void modeButtonsOpenCategorySetupForTheirMode() {
        // The order matters: the loop expects fill_blank to send type 1, copy 2, see 3 and hear 4.
        int[] ids = {R.id.fill_blank_btn, R.id.copy_btn, R.id.see_btn, R.id.hear_btn};
        for (int i = 0; i < ids.length; i++) {
            // Each call takes the intent off the shadow, so the next pass sees only the next
            // button's intent.
            Intent next = click(ids[i]);
            assertEquals(ChooseCategoryActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(i + 1, next.getIntExtra("type", 0));
        }
    }

    @Test
    public void infoSettingsAndStoreButtons() {
        assertEquals(InfoActivity.class.getName(), click(R.id.action_info).getComponent().getClassName());
        Intent settings = click(R.id.action_settings);
        assertEquals(WritingSettingsActivity.class.getName(), settings.getComponent().getClassName());
        Intent store = click(R.id.buy_now);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link is an ACTION_VIEW intent with a data URI; the URI's value is not checked.
        assertNotNull(store.getData());
    }

    @Test
    public void homeFinishesAndConnectOpensPopup() throws Exception {
        View home = activity.findViewById(R.id.action_home);
        assertEquals(View.VISIBLE, home.getVisibility());
        ((View) activity.findViewById(R.id.connect_button).getParent()).performClick();
        WtTestSupport.idle();
        // The popup is read from MainActivity's private field "dialog" through reflection.
        java.lang.reflect.Field popup = MainActivity.class.getDeclaredField("dialog");
        popup.setAccessible(true);
        assertTrue(((com.zennedex.therappylib.ui.dialog.ConnectSocialDialog) popup.get(activity)).isShown());
        home.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void whatsNewShowsOnceAfterANewVersion() {
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(null));
        // Clearing the seen flag makes the second launch show one fragment. The third launch has
        // none, which shows the second one set the flag again.
        PrefUtil.setWhatsNewSeen(activity, false);
        MainActivity second = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("isLanguage", true)).setup().get();
        assertEquals(1, second.getSupportFragmentManager().getFragments().size());
        MainActivity third = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("isLanguage", true)).setup().get();
        assertEquals(0, third.getSupportFragmentManager().getFragments().size());
    }
}
