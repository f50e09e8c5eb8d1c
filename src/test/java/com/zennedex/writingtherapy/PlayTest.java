/*
 * Robolectric tests that drive the play screen the way a user does and then check what was stored.
 * Each test seeds the app through WtTestSupport.fill(), opens a PlayActivity for one mode, and
 * taps keyboard tiles to place letters. It then presses check and reads the trials and ErrorTable
 * tables to confirm the score and the logged answer. The helpers targetLetters and missing work
 * out what to type from the stored target pattern, where '*' marks a cell the user still has to
 * fill.
 */
package com.zennedex.writingtherapy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.zennedex.writingtherapy.ui.activity.PlayActivity;
import com.zennedex.writingtherapy.util.PathUtil;
import com.zennedex.writingtherapy.util.PrefUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class PlayTest {

    @Before
    public void setUp() {
        // fill() runs before every test, so each test starts from the seeded database and the
        // short fake media durations.
        WtTestSupport.fill();
    }

    /**
     * Reads the stored pattern for a trial id; get(0) throws IndexOutOfBoundsException when no
     * trials row has that id.
     */
    private static String targetLetters(int trial) {
        return WtTestSupport.column("SELECT target_letters FROM trials WHERE _id=?", String.valueOf(trial)).get(0);
    }

    /** The letters a user still has to place: the word's letters at the open cells. */
    private static String missing(String word, String target) {
        StringBuilder out = new StringBuilder();
        // Walks the word and pattern index by index, so the pattern must be at least as long as
        // the word; for example, word "cat" with pattern "c*t" gives "a".
        for (int i = 0; i < word.length(); i++) if (target.charAt(i) == '*') out.append(word.charAt(i));
        return out.toString();
    }

    private static void check(PlayActivity play) {
        // Draining the main looper after the click lets the check result reach the views and the
        // database before the caller asserts.
        play.findViewById(R.id.checkButton).performClick();
        WtTestSupport.idle();
    }

    @Test
    public void eachModeScoresARightAnswerAndMovesOn() {
        // Each mode reuses the database filled once in setUp, and the assertions always look at
        // trial 1 and its first log row.
        for (int mode = 1; mode <= 4; mode++) {
            PlayActivity play = WtTestSupport.play(mode);
            String word = WtTestSupport.currentWord(play);
            TextView target = play.findViewById(R.id.targetText);
            // Expected true only in mode 2, where targetText must be visible and show the word,
            // compared without regard to case; in the other modes it must be hidden or show
            // something else.
            assertEquals("mode " + mode, mode == 2, target.getVisibility() == View.VISIBLE && word.equalsIgnoreCase(target.getText().toString()));
            WtTestSupport.type(play, missing(word, targetLetters(1)));
            // Typing only the open-cell letters must complete the word, so the typed letters land
            // exactly in the '*' cells.
            assertEquals(word, play.getTargetLetters());
            check(play);
            // the word sound, then the correct sound, then auto-advance to trial 2
            WtTestSupport.idleUntil(() -> ((TextView) play.findViewById(R.id.progressText)).getText().toString().startsWith("2 "));
            // The log row is looked up with trialNo=0 while the trials row is _id=1.
            assertEquals("[correct]", WtTestSupport.column("SELECT text FROM ErrorTable WHERE trialNo=0").toString());
            assertEquals("[1]", WtTestSupport.column("SELECT got_correct FROM trials WHERE _id=1").toString());
            assertEquals("1", ((TextView) play.findViewById(R.id.correctText)).getText().toString());
            // The activity is finished before the next pass of the loop opens a new one.
            play.finish();
        }
    }

    @Test
    public void wrongAnswerKeepsRightLettersAndLogsTheAnswer() throws Exception {
        PlayActivity play = WtTestSupport.play(2);
        String word = WtTestSupport.currentWord(play);
        // right first letter, then the rest in reverse order
        String wrong = word.charAt(0) + new StringBuilder(word.substring(1)).reverse().toString();
        // When the tail reads the same backwards, a swap of the second letter to the end is tried
        // instead; for example, "abcb" reverses to itself, so "acbb" is typed.
        if (wrong.equals(word)) wrong = word.charAt(0) + word.substring(2) + word.charAt(1);
        WtTestSupport.type(play, wrong);
        check(play);
        // After a wrong check the answer keeps the correct first letter and differs from the word,
        // with the missed cells shown as '*' again.
        String answer = play.getTargetLetters();
        assertEquals(word.charAt(0), answer.charAt(0));
        assertNotEquals(word, answer);
        assertEquals("[0]", WtTestSupport.column("SELECT got_correct FROM trials WHERE _id=1").toString());
        assertTrue(WtTestSupport.column("SELECT text FROM ErrorTable WHERE trialNo=0").get(0).startsWith(String.valueOf(word.charAt(0))));

        // a second miss on the open cells makes the hint button pulse
        StringBuilder open = new StringBuilder();
        // The letters of the cells that are still open are read from the answer returned by the
        // first check, not from the stored pattern.
        for (int i = 0; i < word.length(); i++) if (answer.charAt(i) == '*') open.append(word.charAt(i));
        WtTestSupport.type(play, open.reverse().toString());
        View hint = play.findViewById(R.id.hintButton);
        // Checking the scale before the second check shows the hint button is not already pulsing.
        assertEquals(1f, hint.getScaleX(), 0.001f);
        check(play);
        // The pulse is reached through the private fields mAnimationHelper and scaleDown by
        // reflection, so renaming either field breaks this test.
        java.lang.reflect.Field helper = PlayActivity.class.getDeclaredField("mAnimationHelper");
        helper.setAccessible(true);
        Object animations = helper.get(play);
        java.lang.reflect.Field pulse = animations.getClass().getDeclaredField("scaleDown");
        pulse.setAccessible(true);
        android.animation.Animator animator = (android.animation.Animator) pulse.get(animations);
        assertNotNull("the pulse was started", animator);
        assertEquals(hint, ((android.animation.ObjectAnimator) animator).getTarget());
        assertEquals("[0]", WtTestSupport.column("SELECT got_correct FROM trials WHERE _id=1").toString());
    }

    @Test
    public void rightAnswerMovesOnWhenTheWordSoundCannotBeOpened() {
        PlayActivity play = WtTestSupport.play(4);
        String word = WtTestSupport.currentWord(play);
        String keyword = WtTestSupport.column("SELECT w.keyword FROM trials t JOIN word w ON w._id=t.target_word_id WHERE t._id=1").get(0);
        // ShadowMediaPlayer matches exceptions by data source, so the path must be built from the
        // same keyword and language that the activity uses, or the IOException is never thrown.
        ShadowMediaPlayer.addException(DataSource.toDataSource(play, PathUtil.getSoundPath(keyword, PrefUtil.getLanguage(play))),
                new IOException("unreadable"));
        WtTestSupport.type(play, missing(word, targetLetters(1)));
        check(play);
        WtTestSupport.idleUntil(() -> ((TextView) play.findViewById(R.id.progressText)).getText().toString().startsWith("2 "));
        // The trial still counts as correct and the session still moves to trial 2 even though the
        // word sound failed to open.
        assertEquals("[1]", WtTestSupport.column("SELECT got_correct FROM trials WHERE _id=1").toString());
    }
}
