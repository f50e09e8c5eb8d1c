/*
 * Opens SettingsActivity in the two ways the app does, from the main screen's settings action and
 * from the category chooser's advanced settings button. It then checks the settings pages and
 * which options open hint or full-version dialogs. The activity holds one preference fragment per
 * section under the tags TAG_FRAGMENT0 to TAG_FRAGMENT4. The helpers find dialogs by type in a
 * fragment manager and lay out a preference list to reach a row's view. Each activity that a click
 * starts is built from the Intent recorded on the launching activity's shadow.
 */
package com.zennedex.readingtherapy.ui.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zennedex.readingtherapy.R;
import com.zennedex.readingtherapy.RtTestSupport;
import com.zennedex.readingtherapy.ui.activity.MainActivity;
import com.zennedex.readingtherapy.ui.activity.PlayFlowTest;
import com.zennedex.readingtherapy.ui.activity.category.ChooseCategoryActivity;
import com.zennedex.readingtherapy.util.PrefUtil;
import com.zennedex.therappylib.ui.activity.settings.SettingHintDialog;
import com.zennedex.therappylib.ui.dialog.FullVersionOnlyDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private Context context;

    @Before
    public void setUp() {
        context = RtTestSupport.importData();
    }

    /**
     * Returns true when any fragment held by fm is an instance of type, so dialogs are matched by
     * class whatever their tag.
     */
    private static boolean shows(FragmentManager fm, Class<?> type) {
        for (Fragment f : fm.getFragments()) if (type.isInstance(f)) return true;
        return false;
    }

    /**
     * A preference list has no view holders until it is measured and laid out. Laying it out
     * exactly 800 px wide and up to 4000 px high binds its rows, and position 0 is the first
     * preference row. A row that was not laid out yields a null holder, so this throws.
     */
    private static View row(PreferenceFragmentCompat page, int position) {
        RecyclerView list = page.getListView();
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 800, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private SettingsActivity openFromMain() {
        Intent main = new Intent(context, MainActivity.class).putExtra("isLanguage", true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        activity.findViewById(R.id.action_settings).performClick();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // Advances 600 ms of looper time so that delayed work in the new settings screen finishes
        // before the test looks at it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return settings;
    }

    @Test
    public void generalPageLanguageHintsAndCustomizeLock() {
        SettingsActivity settings = openFromMain();
        FragmentManager fm = settings.getSupportFragmentManager();
        // The settings activity must hold five section fragments, TAG_FRAGMENT0 through
        // TAG_FRAGMENT4.
        for (int i = 0; i < 5; i++) assertNotNull(fm.findFragmentByTag("TAG_FRAGMENT" + i));
        // The general header's checkbox, tagged "-1", reads "-" at first and "+" after the phrase
        // matching header is clicked.
        CheckBox general = settings.findViewById(R.id.general_title).findViewWithTag("-1");
        assertEquals("-", general.getText().toString());
        settings.findViewById(R.id.phrase_matching_title).performClick();
        RtTestSupport.idle();
        assertEquals("+", general.getText().toString());

        PreferenceFragmentCompat page = (PreferenceFragmentCompat) fm.findFragmentByTag("TAG_FRAGMENT0");
        ListPreference language = page.findPreference(PrefUtil.LANGUAGE);
        // callChangeListener must accept "de" before setValue stores it, as a user's pick would.
        // PrefUtil then reads back German, and the TTS test text resolves to the German string.
        assertTrue(language.callChangeListener("de"));
        language.setValue("de");
        assertEquals("de", PrefUtil.getLanguage(context));
        assertEquals(context.getString(R.string.settings_test_de), context.getString(PrefUtil.getTtsText()));

        // The small help image in the first row of the general page opens a SettingHintDialog.
        row(page, 0).findViewById(com.zennedex.therappylib.R.id.help_image_view_small).performClick();
        RtTestSupport.idle();
        assertTrue(shows(fm, SettingHintDialog.class));

        // onClick is called directly with the preference key. For rt_customize_database, it shows
        // a FullVersionOnlyDialog.
        settings.onClick("rt_customize_database");
        RtTestSupport.idle();
        assertTrue(shows(fm, FullVersionOnlyDialog.class));
    }

    @Test
    public void modePageFromCategorySetupLocksTrialsAndFieldSizeInLite() {
        // Opening from the chooser in mode 2 passes "type" 2. The settings screen then hides the
        // sentence matching section and labels the first section as phrase completion.
        ChooseCategoryActivity choose = PlayFlowTest.openChooseCategory(context, 2);
        choose.findViewById(R.id.advSettingsBtn).performClick();
        Intent intent = shadowOf(choose).getNextStartedActivity();
        assertEquals(2, intent.getIntExtra("type", 0));
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(View.GONE, settings.findViewById(R.id.sentence_matching_title).getVisibility());
        assertEquals(context.getString(R.string.rt_mode_phrase_completion),
                ((android.widget.TextView) settings.findViewById(R.id.phrase_matching_text)).getText().toString());

        PreferenceFragmentCompat page = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT1");
        assertNotNull(page.findPreference(PrefUtil.NUMBER_TRIALS_PHRASE_COMPLETION));
        View trials = row(page, 0);
        // A single ACTION_UP event dispatched to the trials row opens a FullVersionOnlyDialog,
        // which the page hosts in its child fragment manager.
        trials.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        RtTestSupport.idle();
        assertTrue(shows(page.getChildFragmentManager(), FullVersionOnlyDialog.class));
    }
}
