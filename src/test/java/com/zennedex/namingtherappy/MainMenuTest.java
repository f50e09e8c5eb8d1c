package com.zennedex.namingtherappy;

import static com.zennedex.namingtherappy.NtTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zennedex.namingtherappy.screens.Main;
import com.zennedex.namingtherappy.screens.choosecategory.ChooseCategoryActivity;
import com.zennedex.namingtherappy.screens.rationality.ExplanationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    @Before
    public void setUp() {
        setUpApp();
    }

    @Test
    public void practiceButtonOpensExplanationThenCategories() {
        Main main = startMain();
        main.findViewById(R.id.namingPracticeBtn).performClick();
        ExplanationActivity explanation = follow(main, ExplanationActivity.class);
        explanation.findViewById(R.id.nextBtn).performClick();
        ChooseCategoryActivity choose = follow(explanation, ChooseCategoryActivity.class);
        assertEquals("NamingPracticeActivity", choose.getIntent().getStringExtra("nextActivity"));
    }
}
