/*
 * Checks EvenlyDistributedWordCursor, which merges per-category word cursors in rounds. Each round
 * takes one word from each category in turn, categories that run out are skipped, a nonzero limit
 * stops the output, and closing the merged cursor closes every category cursor. category builds a
 * MatrixCursor with _id and word columns. readWords walks a cursor with moveToNext and collects
 * the word column.
 */
package com.zennedex.therappylib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.MatrixCursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EvenlyDistributedWordCursorTest {

    private static MatrixCursor category(String... words) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "word"});
        // Ids start at 1 and follow the order the words are given in.
        for (int i = 0; i < words.length; i++) {
            cursor.addRow(new Object[]{i + 1, words[i]});
        }
        return cursor;
    }

    private static List<String> readWords(Cursor cursor) {
        List<String> words = new ArrayList<>();
        while (cursor.moveToNext()) {
            words.add(cursor.getString(cursor.getColumnIndex("word")));
        }
        return words;
    }

    @Test
    public void takesOneWordFromEachCategoryInTurnSkippingExhaustedOnes() {
        MatrixCursor animals = category("cat", "dog");
        MatrixCursor food = category("bread");
        MatrixCursor tools = category("saw", "drill", "hammer");
        // A limit of 0 puts no cap on the words read, so all six words are returned.
        EvenlyDistributedWordCursor cursor = new EvenlyDistributedWordCursor(0);
        cursor.addCategoryCursor(animals);
        cursor.addCategoryCursor(food);
        cursor.addCategoryCursor(tools);

        // Round one gives cat, bread and saw. Food is then empty, so round two gives dog and
        // drill, and round three gives only hammer.
        assertEquals(List.of("cat", "bread", "saw", "dog", "drill", "hammer"), readWords(cursor));

        cursor.close();
        assertTrue(animals.isClosed() && food.isClosed() && tools.isClosed());
    }

    @Test
    public void stopsAtTheTrialLimit() {
        // With a limit of 3, round one gives cat and saw, and round two stops after dog.
        EvenlyDistributedWordCursor cursor = new EvenlyDistributedWordCursor(3);
        cursor.addCategoryCursor(category("cat", "dog"));
        cursor.addCategoryCursor(category("saw", "drill"));

        assertEquals(List.of("cat", "saw", "dog"), readWords(cursor));
    }

    @Test
    public void noCategoriesGiveNoWords() {
        // With no category cursors added, the merged cursor has no row to move to.
        assertFalse(new EvenlyDistributedWordCursor(0).moveToNext());
    }
}
