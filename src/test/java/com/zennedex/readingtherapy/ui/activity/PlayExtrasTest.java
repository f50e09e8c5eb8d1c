/*
 * Robolectric tests for extras on the play screen: the read-aloud hint and the mistake it costs,
 * the in-play settings (speech test, score visibility, auto advance), the help overlay on a mode's
 * first play, and recording, playback and deletion of an answer. spoken reads, through the
 * text-to-speech shadow, what the presenter's engine was last given. idleFor advances the main
 * looper by a set number of milliseconds, so delayed steps can be checked before and after they
 * are due.
 */
package com.zennedex.readingtherapy.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.viewpager2.widget.ViewPager2;

import com.zennedex.readingtherapy.R;
import com.zennedex.readingtherapy.RtTestSupport;
import com.zennedex.readingtherapy.database.TrialTable;
import com.zennedex.readingtherapy.util.PrefUtil;
import com.zennedex.therappylib.util.tts.TextToSpeechPresenter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlayExtrasTest {
    private Context context;

    @Before
    public void setUp() {
        context = RtTestSupport.importData();
    }

    /** What the text-to-speech engine was last asked to say. */
    private static String spoken() throws ReflectiveOperationException {
        // Gets the presenter through getInstance, reads its private mTextToSpeech field by
        // reflection, and asks the Robolectric shadow for the last text given to speak.
        TextToSpeechPresenter presenter = TextToSpeechPresenter.getInstance(null, null, null, 1f);
        Field f = TextToSpeechPresenter.class.getDeclaredField("mTextToSpeech");
        f.setAccessible(true);
        return shadowOf((TextToSpeech) f.get(presenter)).getLastSpokenText();
    }

    private static void idleFor(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void readAloudHintSpeaksTheOptionAndCountsAsOneMistake() throws Exception {
        // In mode 3 the read-aloud button is visible, and the per-option sound hints stay
        // invisible until it is tapped.
        PlayActivity activity = PlayFlowTest.startPlay(context, 3);
        View readAloud = activity.findViewById(R.id.iv_read_aloud);
        assertEquals(View.VISIBLE, readAloud.getVisibility());
        View root = PlayFlowTest.currentFragment(activity).getView();
        assertEquals(View.INVISIBLE, root.findViewById(R.id.iv_sound_hint1).getVisibility());
        readAloud.performClick();
        RtTestSupport.idle();
        assertEquals(View.VISIBLE, root.findViewById(R.id.iv_sound_hint1).getVisibility());
        root.findViewById(R.id.iv_sound_hint1).performClick();
        RtTestSupport.idle();
        // The engine is given the first option's text in lower case.
        assertEquals(((TextView) root.findViewById(R.id.item1)).getText().toString().toLowerCase(), spoken());
        // The first hint adds one to the incorrect count shown on screen.
        assertEquals("1", ((TextView) activity.findViewById(R.id.incorrectText)).getText().toString());
        root.findViewById(R.id.iv_sound_hint2).performClick();
        RtTestSupport.idle();
        // A second hint in the same trial leaves the count at 1.
        assertEquals("a second hint is not charged again", "1", ((TextView) activity.findViewById(R.id.incorrectText)).getText().toString());
    }

    @Test
    public void inPlaySettingsTestTheSpeechRateHideTheScoreAndAutoAdvance() throws Exception {
        PlayActivity activity = PlayFlowTest.startPlay(context, 2);
        activity.findViewById(R.id.btn_play_settings).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.settings_background).getVisibility());
        RtTestSupport.idle();
        // The settings button inside the container speaks the settings test string in lower case.
        activity.findViewById(R.id.container_settings).findViewById(com.zennedex.therappylib.R.id.btn_button).performClick();
        RtTestSupport.idle();
        assertEquals(context.getString(R.string.settings_test).toLowerCase(), spoken());

        PreferenceFragmentCompat settings = (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentByTag("SETTINGS_FRAGMENT");
        Preference showScore = settings.findPreference(PrefUtil.RT_SHOW_SCORE);
        // Clicking the show-score preference stores false, and closing the settings through the
        // background hides the score container.
        showScore.performClick();
        RtTestSupport.idle();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PrefUtil.RT_SHOW_SCORE, true));
        activity.findViewById(R.id.settings_background).performClick();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.settings_background).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.scoring_container).getVisibility());

        // auto advance (on by default) moves on 2 s after the right answer
        View root = PlayFlowTest.currentFragment(activity).getView();
        String correct = TrialTable.getTrial(RtTestSupport.db(context), 0).getTargetWord().getCorrectText();
        PlayFlowTest.tap(PlayFlowTest.option(root, correct, true));
        // At 1000 ms the pager is still on page 0. At 2500 ms in total it is on page 1, which
        // brackets the 2 second delay.
        idleFor(1000);
        assertEquals(0, ((ViewPager2) activity.findViewById(R.id.viewPager)).getCurrentItem());
        idleFor(1500);
        assertEquals(1, ((ViewPager2) activity.findViewById(R.id.viewPager)).getCurrentItem());
    }

    @Test
    public void helpOverlayShowsOnTheFirstPlayOfAModeOnly() {
        // Mode 4 shows the overlay on the first play. The second play, in a new activity, does
        // not, so the first showing is recorded outside the activity; btn_overlay shows the
        // overlay again on request.
        PlayActivity first = PlayFlowTest.startPlay(context, 4);
        idleFor(100);
        assertEquals(View.VISIBLE, first.findViewById(R.id.overlay).getVisibility());
        first.finish();
        PlayActivity second = PlayFlowTest.startPlay(context, 4);
        idleFor(100);
        assertTrue(second.findViewById(R.id.overlay).getVisibility() != View.VISIBLE);
        second.findViewById(R.id.btn_overlay).performClick();
        assertEquals(View.VISIBLE, second.findViewById(R.id.overlay).getVisibility());
    }

    @Test
    public void recordPlayBackAndDelete() throws IOException {
        // Granting RECORD_AUDIO lets the record button start recording.
        shadowOf((Application) context).grantPermissions(Manifest.permission.RECORD_AUDIO);
        PlayActivity activity = PlayFlowTest.startPlay(context, 1);
        String correct = TrialTable.getTrial(RtTestSupport.db(context), 0).getTargetWord().getCorrectText();
        // The file name is the mode, an underscore and the correct text with spaces replaced by
        // underscores; for example, "a black cat" in mode 1 gives records/1_a_black_cat.mp4.
        File record = new File(context.getFilesDir(), "records/1_" + correct.replace(" ", "_") + ".mp4");
        View recordButton = activity.findViewById(R.id.record_button);
        recordButton.performClick();
        RtTestSupport.idle();
        // The first click creates the records folder.
        assertTrue(record.getParentFile().isDirectory());
        assertTrue(activity.getPresenter() != null);
        record.createNewFile(); // what the recorder writes on a device
        // Gives the shadow media player a 1000 ms duration for this file's data source, so
        // playback of the empty file can proceed.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.fromFile(record)), new ShadowMediaPlayer.MediaInfo(1000, 0));
        recordButton.performClick(); // stop
        recordButton.performClick(); // play back
        RtTestSupport.idle();
        assertTrue(record.exists());
        // The delete button removes the recording file.
        activity.findViewById(R.id.delete_record).performClick();
        RtTestSupport.idle();
        assertFalse(record.exists());
    }
}
