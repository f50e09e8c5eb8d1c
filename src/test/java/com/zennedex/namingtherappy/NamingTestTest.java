/*
 * Plays the whole naming test from the main menu, alternating correct and incorrect answers, and
 * checks the saved trials, the recommendation text and the results dialog that follows.
 */
package com.zennedex.namingtherappy;

import static com.zennedex.namingtherappy.NtTestSupport.*;
import static org.junit.Assert.*;

import android.widget.TextView;

import com.zennedex.namingtherappy.screens.Main;
import com.zennedex.namingtherappy.screens.play.PlayActivity;
import com.zennedex.namingtherappy.screens.rationality.ActivityInstructions;
import com.zennedex.therappylib.ui.dialog.PlayResultsDialog;
import com.zennedex.therappylib.util.recommendations.RecommendationPopupFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NamingTestTest {

    @Before
    public void setUp() {
        setUpApp();
    }

    @Test
    public void everyTestWordIsScoredToTheRecommendation() {
        Main main = startMain();
        main.findViewById(R.id.namingTestBtn).performClick();
        ActivityInstructions instructions = follow(main, ActivityInstructions.class);
        instructions.findViewById(R.id.nextBtn).performClick();
        PlayActivity play = follow(instructions, PlayActivity.class);
        idle();
        // The test is expected to use 30 naming_test rows for the "us" language, with one Trials
        // row for each.
        int words = count("SELECT COUNT(*) FROM naming_test WHERE language=?", "us");
        assertEquals(30, words);
        assertEquals(words, count("SELECT COUNT(*) FROM Trials"));

        // Even positions are scored correct and odd ones incorrect, which gives 15 of each over 30
        // words. The 2000 ms idle after each answer lets the screen move to the next word before
        // the following tap.
        for (int i = 0; i < words; i++) {
            play.findViewById(i % 2 == 0 ? R.id.menu_correct_btn : R.id.menu_incorrect_btn).performClick();
            idleFor(2000);
        }
        assertEquals(15, count("SELECT COUNT(*) FROM Trials WHERE ANSWERED_CORRECT=1"));
        assertEquals(15, count("SELECT COUNT(*) FROM Trials WHERE ANSWERED_INCORRECT=1"));
        TextView suggestion = findFragment(play, RecommendationPopupFragment.class).getView().findViewById(com.zennedex.therappylib.R.id.suggestion);
        // A score of 15 out of 30 is expected to give the "not bad" recommendation text for the
        // lite in-app case.
        assertEquals(context().getString(R.string.nt_test_recommendations_lite_inapp_not_bad), suggestion.getText().toString());
        closeRecommendation(play);
        // Closing the recommendation popup is expected to bring up the results dialog.
        assertNotNull(findFragment(play, PlayResultsDialog.class));
    }
}
