/*
 * Tests details of the play screen. setUp fills the database and keeps the default shared
 * preferences, so a test can set language and difficulty before WtTestSupport.play opens a mode.
 * The tests cover the help overlay shown once per mode, next, previous and hint, the German accent
 * panel, and the letter style set from the in-play settings. Several steps wait with idleUntil for
 * the screen to unlock or for the progress text to change before the next click.
 */
package com.zennedex.writingtherapy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.zennedex.writingtherapy.ui.activity.PlayActivity;
import com.zennedex.writingtherapy.ui.view.wt_drag_drop.TileView;
import com.zennedex.writingtherapy.util.PrefUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlayDetailsTest {

    private SharedPreferences prefs;

    @Before
    public void setUp() {
        WtTestSupport.fill();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static String progress(PlayActivity play) {
        // The tests rely only on this text starting with the trial number and a space, such as "2
        // " after one skip.
        return ((TextView) play.findViewById(R.id.progressText)).getText().toString();
    }

    @Test
    public void helpOverlayShowsOnlyOnTheFirstRunOfEachMode() {
        PlayActivity first = WtTestSupport.play(1);
        WtTestSupport.idle();
        assertEquals(View.VISIBLE, first.findViewById(R.id.overlay).getVisibility());
        // Showing the overlay sets mode 1's seen flag while the copy mode's flag stays unset, so
        // each mode keeps its own flag.
        assertTrue(PrefUtil.getOverlaySeenFITB(first));
        assertFalse(PrefUtil.getOverlaySeenCopy(first));
        first.finish();
        PlayActivity again = WtTestSupport.play(1);
        WtTestSupport.idle();
        // On the second run of mode 1 the overlay is not shown.
        assertTrue(again.findViewById(R.id.overlay).getVisibility() != View.VISIBLE);
    }

    @Test
    public void nextSkipsPrevReturnsAndHintLowersDifficulty() {
        // commit writes synchronously, so the value is stored before the play screen reads it.
        prefs.edit().putString(PrefUtil.DIFFICULTY_COPY, "1").commit();
        PlayActivity play = WtTestSupport.play(2);
        // Buttons are pressed only once the screen is unlocked.
        WtTestSupport.idleUntil(() -> !play.isScreenLocked());
        play.findViewById(R.id.nextBtn).performClick();
        WtTestSupport.idleUntil(() -> progress(play).startsWith("2 "));
        // Skipping logs the "skipped" text in ErrorTable for trialNo 0, the first trial.
        assertEquals("[" + play.getString(com.zennedex.therappylib.R.string.skipped) + "]", WtTestSupport.column("SELECT text FROM ErrorTable WHERE trialNo=0").toString());
        WtTestSupport.idleUntil(() -> !play.isScreenLocked());
        play.findViewById(R.id.prevBtn).performClick();
        // Previous brings the progress back to trial 1.
        WtTestSupport.idleUntil(() -> progress(play).startsWith("1 "));

        WtTestSupport.idleUntil(() -> !play.isScreenLocked());
        play.findViewById(R.id.hintButton).performClick();
        WtTestSupport.idle();
        // With copy difficulty 1, a hint lowers the first trial's current_difficulty to 0 and logs
        // hint_used for that trial. Trial _id 1 matches trialNo 0.
        assertEquals("[0]", WtTestSupport.column("SELECT current_difficulty FROM trials WHERE _id=1").toString());
        assertTrue(WtTestSupport.column("SELECT text FROM ErrorTable WHERE trialNo=0").contains(play.getString(R.string.hint_used)));
    }

    @Test
    public void accentPanelForGermanAtTheHardestLevel() {
        // German language with copy difficulty "2" makes the accent button visible.
        prefs.edit().putString(PrefUtil.LANGUAGE, "de").putString(PrefUtil.DIFFICULTY_COPY, "2").commit();
        PlayActivity play = WtTestSupport.play(2);
        View accents = play.findViewById(R.id.alphabet_button);
        assertEquals(View.VISIBLE, accents.getVisibility());
        accents.performClick();
        WtTestSupport.idle();
        StringBuilder letters = new StringBuilder();
        // The lower-cased keyboard letters must equal the German diacritic string, so the keyboard
        // shows exactly those letters in that order.
        for (TileView tile : WtTestSupport.tiles(play.findViewById(R.id.keyboardPanel))) letters.append(Character.toLowerCase(tile.getLetter()));
        assertEquals(play.getString(R.string.wt_alphabet_diacritic_de), letters.toString());
    }

    @Test
    public void inPlaySettingsChangeTheLetterStyle() {
        PlayActivity play = WtTestSupport.play(2);
        play.findViewById(R.id.btn_play_settings).performClick();
        WtTestSupport.idle();
        assertEquals(View.VISIBLE, play.findViewById(R.id.settings_background).getVisibility());
        com.zennedex.writingtherapy.ui.activity.settings.WritingGeneralSettings panel =
                (com.zennedex.writingtherapy.ui.activity.settings.WritingGeneralSettings) play.getSupportFragmentManager()
                        .findFragmentById(R.id.container_settings);
        androidx.preference.ListPreference style = panel.findPreference(PrefUtil.LETTER_STYLE);
        // callChangeListener runs the listener and returns whether the value is accepted. setValue
        // does not run the listener, so both calls are needed to apply and store style "1".
        assertTrue(style.callChangeListener("1"));
        style.setValue("1");
        WtTestSupport.idle();
        for (TileView tile : WtTestSupport.tiles(play.findViewById(R.id.keyboardPanel))) {
            // Style "1" shows letters in lower case, and tiles that are not letters are skipped.
            assertTrue(Character.isLowerCase(tile.getLetter()) || !Character.isLetter(tile.getLetter()));
        }
        // Tapping the background behind the panel closes the settings panel.
        play.findViewById(R.id.settings_background).performClick();
        WtTestSupport.idle();
        assertTrue(play.findViewById(R.id.settings_background).getVisibility() != View.VISIBLE);
    }
}
