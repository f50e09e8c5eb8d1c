/*
 * Checks which motivation phrase MotivationPhrasesTable.getPhraseForScore returns at each of
 * RecommendationBuilder's three thresholds and one point above it. insert stores one phrase with
 * its text, language and four band flags, and phraseFor returns the text of the phrase chosen for
 * a score.
 */
package com.zennedex.therappylib.util.recommendations;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The score bands of RecommendationBuilder's thresholds, as the motivation phrase is chosen.
 */
@RunWith(RobolectricTestRunner.class)
public class MotivationPhrasesTableTest {

    /**
     * A new in-memory database is created before each test and closed after it, so no rows carry
     * over between tests.
     */
    private SQLiteDatabase mDb;

    @Before
    public void setUp() {
        mDb = SQLiteDatabase.create(null);
        MotivationPhrasesTable.onCreate(mDb);
    }

    @After
    public void tearDown() {
        mDb.close();
    }

    private void insert(String text, String language, boolean bad, boolean notBad, boolean good, boolean veryGood) {
        MotivationPhrase phrase = new MotivationPhrase();
        phrase.setPhrase(text);
        phrase.setLanguage(language);
        phrase.setForBad(bad);
        phrase.setForNotBad(notBad);
        phrase.setForGood(good);
        phrase.setForVeryGood(veryGood);
        MotivationPhrasesTable.insert(mDb, phrase);
    }

    private String phraseFor(int score) {
        return MotivationPhrasesTable.getPhraseForScore(mDb, score).getPhrase();
    }

    @Test
    public void eachThresholdIsTheTopOfTheLowerBand() {
        // Each "us" phrase is flagged for exactly one band, so the text that comes back names the
        // band that was chosen.
        insert("Keep going", "us", true, false, false, false);
        insert("Not bad", "us", false, true, false, false);
        insert("Good", "us", false, false, true, false);
        insert("Excellent", "us", false, false, false, true);
        // Another language's phrase for every band is never picked (the English test locale reads
        // the "us" rows).
        insert("Muy bien", "es", true, true, true, true);

        // A score equal to a threshold stays in the lower band, and one point more moves it up.
        // BAD_THRESHOLD gives the bad phrase and BAD_THRESHOLD + 1 the not-bad phrase, and the
        // same holds at each threshold up to GOOD_THRESHOLD + 1, which gives the very good phrase.
        assertEquals("Keep going", phraseFor(RecommendationBuilder.BAD_THRESHOLD));
        assertEquals("Not bad", phraseFor(RecommendationBuilder.BAD_THRESHOLD + 1));
        assertEquals("Not bad", phraseFor(RecommendationBuilder.NOT_BAD_THRESHOLD));
        assertEquals("Good", phraseFor(RecommendationBuilder.NOT_BAD_THRESHOLD + 1));
        assertEquals("Good", phraseFor(RecommendationBuilder.GOOD_THRESHOLD));
        assertEquals("Excellent", phraseFor(RecommendationBuilder.GOOD_THRESHOLD + 1));
    }
}
