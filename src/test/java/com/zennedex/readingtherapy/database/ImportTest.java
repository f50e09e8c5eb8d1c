/*
 * Robolectric test that the first-run import fills the reading database. After import there must
 * be one trial category, at least two US words of each type 1 to 4 in it, and motivation phrases
 * for each language and score band. There must also be French combine words.
 */
package com.zennedex.readingtherapy.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zennedex.readingtherapy.RtTestSupport;
import com.zennedex.therappylib.util.recommendations.MotivationPhrasesTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImportTest {

    private static int count(SQLiteDatabase db, String sql, String... args) {
        // Reads the first column of the first row, so the query must return a row: getInt on an
        // empty cursor throws.
        try (Cursor c = db.rawQuery(sql, args)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    /** The first-run import runs to its end: the phrases importer stops at the end of its file. */
    @Test
    public void firstRunImportFillsWordsTrialCopiesAndPhrases() {
        Context context = RtTestSupport.importData();
        SQLiteDatabase db = RtTestSupport.db(context);
        // The query selects _id, so expecting 1 also fixes the trial category at id 1, which the
        // word queries below use as category_id.
        assertEquals(1, count(db, "SELECT _id FROM category WHERE name=?", "*Trial*"));
        for (int type = 1; type <= 4; type++) {
            assertTrue(count(db, "SELECT COUNT(*) FROM word WHERE category_id=1 AND type=? AND language=?", String.valueOf(type), "us") >= 2);
        }
        assertEquals(0, count(db, "SELECT COUNT(*) FROM word WHERE category_id=1 AND lite=1"));
        for (String lang : new String[]{"us", "de", "fr", "es"}) {
            // Four languages by four bands makes 16 checks, and each needs at least one phrase
            // flagged for that band.
            for (String band : new String[]{"bad", "not_bad", "good", "very_good"}) {
                assertTrue(lang + band, count(db, "SELECT COUNT(*) FROM motivation_phrases WHERE language=? AND " + band + "=1", lang) > 0);
            }
        }
        assertTrue(count(db, "SELECT COUNT(*) FROM word WHERE combine=1 AND language=?", "fr") > 0);
    }
}
