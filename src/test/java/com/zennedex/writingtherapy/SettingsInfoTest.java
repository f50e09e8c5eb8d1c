/*
 * Robolectric tests of the settings screens and the info page. Settings are opened either from
 * MainActivity's settings action or with an explicit mode intent, and the helper settings waits
 * until the general settings fragment has its list. The tests check which preferences exist, which
 * taps open the hint dialog or the full-version-only dialog, and that locked values stay
 * unchanged. The info test loads the web page and routes a mailto link and a web link through the
 * page's WebViewClient.
 */
package com.zennedex.writingtherapy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zennedex.therappylib.ui.dialog.FullVersionOnlyDialog;
import com.zennedex.therappylib.ui.activity.settings.SettingHintDialog;
import com.zennedex.writingtherapy.ui.activity.InfoActivity;
import com.zennedex.writingtherapy.ui.activity.MainActivity;
import com.zennedex.writingtherapy.ui.activity.settings.WritingGeneralSettings;
import com.zennedex.writingtherapy.ui.activity.settings.WritingSettingsActivity;
import com.zennedex.writingtherapy.ui.activity.settings.WritingSettingsFragment;
import com.zennedex.writingtherapy.util.PrefUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class SettingsInfoTest {

    @Before
    public void setUp() {
        WtTestSupport.fill();
    }

    /**
     * Depth-first over each fragment and then its child fragments, returning the first instance of
     * the type in manager order, or null when none is found.
     */
    private static <T> T find(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
            T inner = find(f.getChildFragmentManager(), type);
            if (inner != null) return inner;
        }
        return null;
    }

    /**
     * Measuring and laying out the list at 1000x4000 makes the RecyclerView bind its rows. A
     * preference placed beyond that height has no view holder, and the last line then throws a
     * NullPointerException.
     */
    private static View row(PreferenceFragmentCompat fragment, String key) {
        RecyclerView list = fragment.getListView();
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        int position = ((androidx.preference.PreferenceGroup.PreferencePositionCallback) list.getAdapter())
                .getPreferenceAdapterPosition(key);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Sends a real down and up touch at (1,1) through dispatchTouchEvent instead of performClick,
     * so touch handlers see the tap as well as click listeners.
     */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        WtTestSupport.idle();
    }

    /**
     * The wait checks both that WritingGeneralSettings exists somewhere in the fragment tree and
     * that its list view has been created, because row() needs the list.
     */
    private WritingSettingsActivity settings(Intent intent) {
        WritingSettingsActivity activity = Robolectric.buildActivity(WritingSettingsActivity.class, intent).setup().get();
        WtTestSupport.idleUntil(() -> find(activity.getSupportFragmentManager(), WritingGeneralSettings.class) != null
                && find(activity.getSupportFragmentManager(), WritingGeneralSettings.class).getListView() != null);
        return activity;
    }

    @Test
    public void generalPageHintsAndCustomizeIsFullVersionOnly() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("isLanguage", true)).setup().get();
        main.findViewById(R.id.action_settings).performClick();
        // The settings action only records an intent in the shadow, so the test builds the
        // settings activity from that intent.
        WritingSettingsActivity activity = settings(shadowOf(main).getNextStartedActivity());
        WritingGeneralSettings general = find(activity.getSupportFragmentManager(), WritingGeneralSettings.class);
        for (String key : new String[]{PrefUtil.EMAIL_RESULTS_TO, PrefUtil.LANGUAGE, PrefUtil.SOUNDS, PrefUtil.WT_SHOW_SCORE,
                PrefUtil.AUTO_ADVANCE, PrefUtil.CHILD_FRIENDLY_MODE}) {
            assertNotNull(key, general.findPreference(key));
        }
        row(general, PrefUtil.SOUNDS).findViewById(R.id.help_image_view_small).performClick();
        WtTestSupport.idle();
        assertNotNull(find(activity.getSupportFragmentManager(), SettingHintDialog.class));

        // In this setup, customizing the database shows the full-version-only dialog and starts no
        // activity.
        row(general, PrefUtil.CUSTOMIZE_DATABASE).findViewById(R.id.btn_button).performClick();
        WtTestSupport.idle();
        assertNotNull(find(activity.getSupportFragmentManager(), FullVersionOnlyDialog.class));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        // Exactly four WritingSettingsFragment instances sit directly in the activity's fragment
        // manager.
        assertEquals(4, activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof WritingSettingsFragment).count());
    }

    @Test
    public void modePageLocksTrialsAndLettersInLite() {
        WritingSettingsActivity activity = settings(new Intent().putExtra("type", 2).putExtra("ARG_CLOSE_PREVIOUS", false));
        WritingSettingsFragment copy = find(activity.getSupportFragmentManager(), WritingSettingsFragment.class);
        WtTestSupport.idleUntil(() -> copy.getListView() != null);
        assertNotNull(copy.findPreference(PrefUtil.DIFFICULTY_COPY));
        // trialsBefore holds the stored number-of-letters value for copy mode.
        String trialsBefore = PrefUtil.getNumberLetters(activity, PrefUtil.NUMBER_LETTERS_COPY);
        // The trials row opens its full-version-only dialog in the mode fragment's own child
        // manager.
        tap(row(copy, PrefUtil.NUMBER_TRIALS_COPY));
        assertNotNull(find(copy.getChildFragmentManager(), FullVersionOnlyDialog.class));
        // Tapping the first letter option must leave the stored letter list unchanged, still at
        // the default "3, 4, 5, 6, 7, 8, 9, 10".
        tap(row(copy, PrefUtil.NUMBER_LETTERS_COPY).findViewById(R.id.item1));
        assertEquals(trialsBefore, PrefUtil.getNumberLetters(activity, PrefUtil.NUMBER_LETTERS_COPY));
        assertEquals("3, 4, 5, 6, 7, 8, 9, 10", trialsBefore);
    }

    @Test
    public void infoPageLoadsAndSendsMailAndLinks() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("isLanguage", true)).setup().get();
        main.findViewById(R.id.action_info).performClick();
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        WebView web = info.findViewById(R.id.content_webview);
        ShadowWebView shadow = shadowOf(web);
        // The page loaded into the WebView is the path from the wt_info_web_path string.
        assertEquals(info.getString(R.string.wt_info_web_path), shadow.getLastLoadedUrl());
        com.zennedex.readingtherapy.ui.activity.InfoActivityTest.pageReachesTheActivity(info);
        // A mailto link is turned into a chooser that wraps an ACTION_SEND intent, whose subject
        // includes the lite label.
        shadow.getWebViewClient().shouldOverrideUrlLoading(web, "mailto:support@speechapps.example");
        Intent mail = shadowOf(info).getNextStartedActivity();
        Intent send = mail.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_SUBJECT).contains(info.getString(R.string.lite)));
        // An https link starts an ACTION_VIEW intent, and the info screen stays open afterwards.
        shadow.getWebViewClient().shouldOverrideUrlLoading(web, "https://speechapps.example/apps");
        Intent link = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertFalse(info.isFinishing());
    }
}
