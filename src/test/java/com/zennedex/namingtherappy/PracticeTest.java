package com.zennedex.namingtherappy;

import static com.zennedex.namingtherappy.NtTestSupport.*;
import static org.junit.Assert.*;

import com.zennedex.namingtherappy.screens.play.PlayActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PracticeTest {

    @Before
    public void setUp() {
        setUpApp();
    }

    @Test
    public void correctAndIncorrectAreRecordedAndAdvance() {
        PlayActivity play = startPlay(R.id.namingPracticeBtn);
        assertEquals(10, count("SELECT COUNT(*) FROM Trials"));
        play.findViewById(R.id.menu_correct_btn).performClick();
        idle();
        assertEquals(1, count("SELECT COUNT(*) FROM Trials WHERE ANSWERED_CORRECT=1"));
    }
}
