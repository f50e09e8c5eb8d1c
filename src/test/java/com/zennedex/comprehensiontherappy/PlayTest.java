/*
 * Plays trials in the three modes through PlayActivity, as opened by openPlay(mode) from the
 * shared support class. Screen state is read back from view text and visibility, and played()
 * checks the sounds recorded in SOUNDS against content URIs built from the target's keyword. touch
 * and pinch build raw MotionEvents, so gestures go through the real dispatch path instead of
 * performClick. Robolectric's ShadowMediaPlayer is told to fail chosen data sources to test a
 * sound that cannot load. Time-dependent steps use advance() for the looper clock and Thread.sleep
 * where the view reads the wall clock.
 */
package com.zennedex.comprehensiontherappy;

import static com.zennedex.comprehensiontherappy.CtTestSupport.*;
import static org.junit.Assert.*;

import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.TwoStatePreference;

import com.zennedex.comprehensiontherappy.ui.activity.PlayActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** Play in the three modes, from the main menu through the category setup. */
@RunWith(RobolectricTestRunner.class)
public class PlayTest {

    /**
     * A format with one %s for the target keyword; played() compares against the string it yields,
     * e.g. the URI ending in ct_cat.m4a for "cat".
     */
    private static final String SOUND = "content://languagelite.ZipProvider/ct_%s.m4a";

    @Before
    public void setUp() {
        installApp();
    }

    private static String text(PlayActivity play, int id) {
        return ((TextView) play.findViewById(id)).getText().toString();
    }

    /** The keyword of the target on screen, read from its picture name ct_<keyword>.png. */
    private static String target(PlayActivity play) {
        // The picture at the right index names the target, e.g. "ct_horse.png": substring(3, 12 -
        // 4) keeps indices 3 to 7, giving "horse", which drops the three-character prefix and the
        // four-character extension.
        String image = choices(play)[rightChoice(play)];
        return image.substring(3, image.length() - 4);
    }

    @Test
    public void listenScoresHintsRepeatsAndMovesOn() {
        PlayActivity play = openPlay(1);
        // The first run shows the guide overlay; auto field size starts with three pictures.
        assertEquals(View.VISIBLE, play.findViewById(R.id.overlay).getVisibility());
        // A session here has 10 trials, and the counter starts at trial 1.
        assertEquals("1 of 10", text(play, R.id.progressText));
        String[] choices = choices(play);
        assertEquals(3, choices.length);
        // The three pictures are all different, checked by putting them into a set of size three.
        assertEquals(3, new HashSet<>(Arrays.asList(choices)).size());
        List<String> lite = Arrays.asList("ct_cat.png", "ct_dog.png", "ct_horse.png", "ct_cow.png",
                "ct_apple.png", "ct_banana.png", "ct_bread.png");
        // The target comes from the seven lite words that the import made the trial set.
        assertTrue(lite.contains(choices[rightChoice(play)]));
        String word = target(play);

        // Hint: the written word, counted as one error.
        play.findViewById(R.id.hintButton).performClick();
        assertEquals(View.VISIBLE, play.findViewById(R.id.hintText).getVisibility());
        assertEquals(word, text(play, R.id.hintText));
        // The hint alone sets the error counter to 1, before any wrong tap.
        assertEquals("1", text(play, R.id.incorrectText));

        // SOUNDS is cleared before each action so played() can only match sounds started by that
        // action.
        SOUNDS.clear();
        play.findViewById(R.id.repeatButton).performClick();
        assertTrue(played(String.format(SOUND, word)));

        // A wrong picture plays the word again; the right one advances (auto advance is on).
        SOUNDS.clear();
        // (right + 1) % 3 is always a wrong picture when there are three, e.g. right 2 taps 0; the
        // counter stays at 1 of 10, so a wrong tap does not advance.
        tapChoice(play, (rightChoice(play) + 1) % 3);
        assertTrue(played(String.format(SOUND, word)));
        assertEquals("1 of 10", text(play, R.id.progressText));
        tapChoice(play, rightChoice(play));
        assertEquals("2 of 10", text(play, R.id.progressText));

        // The second trial: right first time.
        tapChoice(play, rightChoice(play));
        // The correct counter reads 1 after this tap: the first trial, with its hint and wrong
        // tap, did not add to it.
        assertEquals("1", text(play, R.id.correctText));
        assertEquals("3 of 10", text(play, R.id.progressText));

        // prev and next step back and forth between trials without changing the answers already
        // given.
        play.findViewById(R.id.prevBtn).performClick();
        assertEquals("2 of 10", text(play, R.id.progressText));
        play.findViewById(R.id.nextBtn).performClick();
        assertEquals("3 of 10", text(play, R.id.progressText));

        // The overlay is shown on the first run only.
        PlayActivity again = openPlay(1);
        // A second openPlay in the same mode keeps the overlay hidden, so the first run's showing
        // was recorded.
        assertEquals(View.GONE, again.findViewById(R.id.overlay).getVisibility());
    }

    /** A finger's tap on the view, through the screen as the user taps. */
    private static void touch(PlayActivity play, View view) {
        // getLocationInWindow fills at with the view's left and top in window coordinates, and
        // half the width and height are added to reach its center.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // The event goes to the activity, not to the view, so it passes through the window's view
        // tree and reaches whatever is at that point, as a real finger's touch would.
        play.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // UP comes 50 ms after DOWN at the same point, which is a plain tap rather than a long
        // press or a drag.
        play.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void aSoundThatCannotBeLoadedLeavesThePicturesTappable() {
        openPlay(1);
        for (String word : new String[]{"cat", "dog", "horse", "cow", "apple", "banana", "bread"}) {
            // Every one of the seven lite words gets a failing data source, so the automatic
            // playback fails with an IOException whichever word this session picks.
            ShadowMediaPlayer.addException(DataSource.toDataSource(app(), Uri.parse(String.format(SOUND, word))),
                    new IOException("unreadable"));
        }
        // The first play showed the guide overlay; this one plays the target by itself, and fails.
        PlayActivity play = openPlay(1);
        // advance(2000) moves the looper clock far enough for the automatic playback attempt to
        // run and fail before the tap.
        advance(2000);
        touch(play, page(play).getView().findViewById(ITEMS[rightChoice(play)]));
        advance(2500);
        // Reaching trial 2 shows that the tap on the right picture was still accepted after the
        // sound failed.
        assertEquals("2 of 10", text(play, R.id.progressText));
    }

    /** Two fingers land close together on the view, spread apart and lift. */
    private static void pinch(View view) {
        // The view tells a double tap by the wall clock, so a person's pause comes first.
        try {
            // An interrupt fails the test instead of going on to pinch early.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Pointer index 1 is put into the action's index bits, 1 << ACTION_POINTER_INDEX_SHIFT, so
        // POINTER_DOWN and POINTER_UP refer to the second finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        view.dispatchTouchEvent(fingers(t, t, MotionEvent.ACTION_DOWN, y, x));
        // The two fingers land 20 px apart, at x - 10 and x + 10, all at the center height y.
        view.dispatchTouchEvent(fingers(t, t, MotionEvent.ACTION_POINTER_DOWN | second, y, x - 10, x + 10));
        // One move spreads them to 400 px apart, twenty times the first distance, which is read as
        // a zoom-in pinch.
        view.dispatchTouchEvent(fingers(t, t + 100, MotionEvent.ACTION_MOVE, y, x - 200, x + 200));
        view.dispatchTouchEvent(fingers(t, t + 200, MotionEvent.ACTION_POINTER_UP | second, y, x - 200, x + 200));
        // The second finger lifts first, then the final UP carries only the first pointer, as
        // Android expects.
        view.dispatchTouchEvent(fingers(t, t + 200, MotionEvent.ACTION_UP, y, x - 200));
    }

    /**
     * Builds one event holding all the fingers, with pointer ids 0, 1 and so on in the order of
     * xs, and all of them at height y.
     */
    private static MotionEvent fingers(long down, long at, int action, float y, float... xs) {
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] where = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            where[i] = new MotionEvent.PointerCoords();
            where[i].x = xs[i];
            where[i].y = y;
        }
        // The arguments after the coordinates are meta state 0, button state 0, x and y precision
        // 1, device 0, edge flags 0, source 0 and flags 0.
        return MotionEvent.obtain(down, at, action, xs.length, ids, where, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void pinchesZoomTheHintPictureInAndOutAgain() {
        PlayActivity play = openPlay(3);
        play.findViewById(R.id.hintButton).performClick();
        View picture = play.findViewById(R.id.hintImage);
        // The same spreading gesture toggles the zoom: the first pinch zooms to 2.5, the next
        // returns to 1, and the third zooms in again.
        for (float scale : new float[]{2.5f, 1f, 2.5f}) {
            pinch(picture);
            // advance(1500) lets the zoom animation finish before the scale is read.
            advance(1500);
            assertEquals(scale, picture.getScaleX(), 0.01f);
        }
    }

    @Test
    public void inPlaySettingsPanelChangesASetting() {
        PlayActivity play = openPlay(1);
        play.findViewById(R.id.play_settings).performClick();
        assertEquals(View.VISIBLE, play.findViewById(R.id.settings_background).getVisibility());
        PreferenceFragmentCompat panel = (PreferenceFragmentCompat)
                play.getSupportFragmentManager().findFragmentById(R.id.container_settings);
        // The panel is the settings fragment placed in container_settings; show score starts
        // checked.
        TwoStatePreference showScore = panel.findPreference("ct_show_score");
        assertTrue(showScore.isChecked());

        showScore.performClick();
        // idle() lets the preference change reach its listeners before the stored value and the
        // screen are checked.
        idle();

        assertFalse(PreferenceManager.getDefaultSharedPreferences(play).getBoolean("ct_show_score", true));
        // The score area becomes INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, play.findViewById(R.id.scoring_container).getVisibility());
    }

    @Test
    public void readShowsPicturesWithoutRepeat() {
        PlayActivity play = openPlay(2);
        // In Read mode the repeat button is GONE while the field still shows three pictures.
        assertEquals(View.GONE, play.findViewById(R.id.repeatButton).getVisibility());
        assertEquals(3, choices(play).length);
        // The word to read is shown; the hint plays it.
        String shown = text(play, R.id.targetText);
        assertEquals(target(play), shown);
        SOUNDS.clear();
        play.findViewById(R.id.hintButton).performClick();
        // advance(100) lets the hint's playback start before SOUNDS is checked.
        advance(100);
        assertTrue(played(String.format(SOUND, shown)));
        tapChoice(play, rightChoice(play));
        assertEquals("2 of 10", text(play, R.id.progressText));
    }

    @Test
    public void listenAndReadShowsWrittenWordsAndAPictureHint() {
        PlayActivity play = openPlay(3);
        // In this mode choices(play) returns written words, not picture file names, so the right
        // entry is a bare keyword such as "dog".
        String[] words = choices(play);
        assertEquals(3, words.length);
        // Written words are the choices, and the hint is the target's picture.
        assertTrue(Arrays.asList("cat", "dog", "horse", "cow", "apple", "banana", "bread")
                .contains(words[rightChoice(play)]));
        play.findViewById(R.id.hintButton).performClick();
        assertEquals(View.VISIBLE, play.findViewById(R.id.hintImage).getVisibility());
        tapChoice(play, rightChoice(play));
        assertEquals("2 of 10", text(play, R.id.progressText));
    }
}
