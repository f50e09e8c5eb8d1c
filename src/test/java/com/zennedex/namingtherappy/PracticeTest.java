/*
 * Plays naming practice on the trial category and checks the cues, the sounds they play, scoring
 * and moving between words, the tutorial overlay, and the record, compare and delete controls.
 * startPlay does the navigation, and the sound log kept by NtTestSupport shows which file each
 * control played.
 */
package com.zennedex.namingtherappy;

import static com.zennedex.namingtherappy.NtTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.TextView;

import com.zennedex.namingtherappy.screens.play.PlayActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PracticeTest {
    /**
     * The four words of the trial category that the lite build can show.
     */
    private static final List<String> LITE_WORDS = Arrays.asList("Apple", "Dog", "Chair", "Ball");

    @Before
    public void setUp() {
        setUpApp();
    }

    /**
     * The progress text changes when the current word changes, so tests compare it to tell whether
     * the screen moved on.
     */
    private static String progress(PlayActivity play) {
        return ((TextView) play.findViewById(R.id.progressbar_text)).getText().toString();
    }

    @Test
    public void cuesShowOrPlayTheCurrentWord() {
        PlayActivity play = startPlay(R.id.namingPracticeBtn);
        // Starting practice is expected to create 10 trial rows.
        assertEquals(10, count("SELECT COUNT(*) FROM Trials"));
        TextView name = play.findViewById(R.id.naming_name);

        play.findViewById(R.id.practice_cue_firstletter).performClick();
        assertEquals(View.VISIBLE, name.getVisibility());
        // The first-letter cue shows one capital followed by " _" for each letter that is hidden,
        // so Dog appears as "D _ _".
        assertTrue(name.getText().toString(), name.getText().toString().matches("[A-Z]( _)+"));
        play.findViewById(R.id.practice_cue_completeword).performClick();
        String word = name.getText().toString();
        assertTrue(word, LITE_WORDS.contains(word));
        // The sound path is built from the word in lower case. For Dog, the definition cue ends in
        // nt_dog_2.m4a, the phrase cue in _1, the first-sound cue in _3, and saying the word plays
        // nt_dog.m4a.
        String sound = "content://languagelite.ZipProvider/nt_" + word.toLowerCase();

        play.findViewById(R.id.practice_cue_def).performClick();
        assertEquals(sound + "_2.m4a", lastPlayed());
        play.findViewById(R.id.practice_cue_phrasecompletion).performClick();
        assertEquals(sound + "_1.m4a", lastPlayed());
        play.findViewById(R.id.practice_cue_firstsound).performClick();
        assertEquals(sound + "_3.m4a", lastPlayed());
        play.findViewById(R.id.practice_cue_sayword).performClick();
        assertEquals(sound + ".m4a", lastPlayed());
    }

    @Test
    public void otherControlsWaitWhileASoundPlays() {
        PlayActivity play = startPlay(R.id.namingPracticeBtn);
        View cue = play.findViewById(R.id.practice_cue_def);
        View picture = play.findViewById(R.id.naming_image);
        cue.performClick();
        idle();
        // A sound lasts 100 ms (set in setUpApp). While it plays, the cue and the picture are
        // disabled and Next stays enabled. After 200 ms of looper time both are enabled again.
        assertFalse(cue.isEnabled());
        assertFalse(picture.isEnabled());
        assertTrue(play.findViewById(R.id.nextBtn).isEnabled());
        idleFor(200);
        assertTrue(cue.isEnabled() && picture.isEnabled());
    }

    @Test
    public void tutorialOverlayShowsOnlyOnTheFirstPractice() {
        PlayActivity first = startPlay(R.id.namingPracticeBtn);
        idle();
        assertEquals(View.VISIBLE, first.findViewById(R.id.overlay).getVisibility());
        // The second screen is built from the first one's intent, and the overlay is expected to
        // stay hidden because it has already been shown once.
        PlayActivity second = Robolectric.buildActivity(PlayActivity.class, first.getIntent()).setup().get();
        idle();
        assertEquals(View.GONE, second.findViewById(R.id.overlay).getVisibility());
    }

    @Test
    public void scoringIsSavedAndMovesOn() {
        PlayActivity play = startPlay(R.id.namingPracticeBtn);
        String first = progress(play);
        // A wrong answer saves an incorrect trial and plays the incorrect sound, but the progress
        // text stays the same, so the word does not move on.
        play.findViewById(R.id.menu_incorrect_btn).performClick();
        idle();
        assertEquals(1, count("SELECT COUNT(*) FROM Trials WHERE ANSWERED_INCORRECT=1"));
        assertTrue(lastPlayed().endsWith("nt_incorrect.m4a"));
        assertEquals(first, progress(play));

        play.findViewById(R.id.nextBtn).performClick();
        idle();
        String second = progress(play);
        assertNotEquals(first, second);
        // A correct answer saves the trial and moves on to the next word without Next being
        // pressed.
        play.findViewById(R.id.menu_correct_btn).performClick();
        idle();
        assertEquals(1, count("SELECT COUNT(*) FROM Trials WHERE ANSWERED_CORRECT=1"));
        assertNotEquals("auto-advance", second, progress(play));

        // Prev goes back one word to the second word.
        play.findViewById(R.id.prevBtn).performClick();
        idle();
        assertEquals(second, progress(play));
    }

    @Test
    public void recordPlayBackCompareAndDelete() {
        // Grants the permission so the record button can start a recording.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        PlayActivity play = startPlay(R.id.namingPracticeBtn);
        View record = play.findViewById(R.id.record_button);
        View delete = play.findViewById(R.id.delete_record);
        assertEquals(View.INVISIBLE, delete.getVisibility());

        record.performClick();
        // Writes three bytes to the path the recording controller currently holds, so a file
        // exists when recording stops and the delete button has something to act on.
        File made = new File(play.getFilesDir(), "records/" + recordName(play));
        writeBytes(made);
        record.performClick();
        idle();
        assertEquals(View.VISIBLE, delete.getVisibility());

        // Once a recording exists, the record button plays it back. Compare plays the target
        // word's sound from the zip provider.
        record.performClick();
        assertTrue(lastPlayed(), lastPlayed().endsWith(made.getName()));
        play.findViewById(R.id.compare_record).performClick();
        assertTrue(lastPlayed(), lastPlayed().startsWith("content://languagelite.ZipProvider/nt_"));

        // Deleting removes the file from disk and hides the delete button again.
        delete.performClick();
        assertFalse(made.exists());
        assertEquals(View.INVISIBLE, delete.getVisibility());
    }

    private static String recordName(PlayActivity play) {
        // Reads the current record path through two private fields, going from the presenter to
        // the controller. Renaming either field breaks this lookup.
        Object presenter = org.robolectric.util.ReflectionHelpers.getField(play, "mRecordingPresenter");
        Object controller = org.robolectric.util.ReflectionHelpers.getField(presenter, "mRecordingController");
        return new File((String) org.robolectric.util.ReflectionHelpers.getField(controller, "mCurrentRecord")).getName();
    }

    private static void writeBytes(File file) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
