/*
 * Robolectric tests of the describe and flashcards rating screens. Each test starts a play session
 * from a main-menu button, taps the cue or hint controls and checks which sound Uri lastPlayed
 * reports. It then rates the trial and counts the stored Trials row. The rating button only
 * records a choice; the row appears after Next, so each count follows idle().
 */
package com.zennedex.namingtherappy;

import static com.zennedex.namingtherappy.NtTestSupport.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zennedex.namingtherappy.screens.play.PlayActivity;
import com.zennedex.therappylib.ui.dialog.PlayResultsDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RatingModesTest {

    @Before
    public void setUp() {
        setUpApp();
    }

    @Test
    public void describeShowsTheQuestionCuesAndStoresTheRating() {
        PlayActivity play = startPlay(R.id.describeBtn);
        ImageButton cue1 = play.findViewById(R.id.cue1);
        assertEquals(View.VISIBLE, cue1.getVisibility());
        assertNotNull(cue1.getDrawable());
        cue1.performClick();
        // Cue1's file name depends on the current trial's word, so only its pattern is checked;
        // cue7 is expected to play the fixed start sound.
        assertTrue(lastPlayed(), lastPlayed().matches("content://languagelite\\.ZipProvider/nt_description[A-Za-z]+\\.m4a"));
        play.findViewById(R.id.cue7).performClick();
        assertEquals("content://languagelite.ZipProvider/nt_descriptionstartsound.m4a", lastPlayed());

        play.findViewById(R.id.check_max).performClick();
        play.findViewById(R.id.nextBtn).performClick();
        idle();
        assertEquals(1, count("SELECT COUNT(*) FROM Trials WHERE RATING=?", "Max"));

        // Back ends the session and must leave the results dialog among the activity's fragments.
        play.onBackPressed();
        assertNotNull(findFragment(play, PlayResultsDialog.class));
    }

    @Test
    public void flashcardsHintShowsTheWordAndSpeakPlaysIt() {
        PlayActivity play = startPlay(R.id.flashcardsBtn);
        TextView hint = play.findViewById(R.id.flashcards_complete_word_text);
        assertEquals(View.INVISIBLE, hint.getVisibility());
        play.findViewById(R.id.flashcards_complete_word_btn).performClick();
        assertEquals(View.VISIBLE, hint.getVisibility());
        String word = hint.getText().toString();
        assertTrue(word, Arrays.asList("Apple", "Dog", "Chair", "Ball").contains(word));
        play.findViewById(R.id.flashcards_speak_word).performClick();
        assertEquals("content://languagelite.ZipProvider/nt_" + word.toLowerCase() + ".m4a", lastPlayed());

        play.findViewById(R.id.check_ind).performClick();
        play.findViewById(R.id.nextBtn).performClick();
        idle();
        assertEquals(1, count("SELECT COUNT(*) FROM Trials WHERE RATING=?", "Ind"));
    }
}
