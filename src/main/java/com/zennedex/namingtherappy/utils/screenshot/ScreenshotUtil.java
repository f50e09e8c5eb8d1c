/*
 * Supplies the fixed script of six staged screens and the list of their target words.
 * getScreenshotTrials builds the script once, looking up each word by name, and caches it in a
 * static list; getTargetsList takes its words from that list in the same order, so an index means
 * the same screen in both.
 */
package com.zennedex.namingtherappy.utils.screenshot;

import android.database.sqlite.SQLiteDatabase;

import com.zennedex.namingtherappy.database.WordTable;
import com.zennedex.namingtherappy.database.model.Word;

import java.util.ArrayList;

public class ScreenshotUtil {
    public static final int MODE_PRACTICE=0;
    public static final int MODE_FLASHCARDS=1;
    public static final int MODE_DESCRIBE=2;
    /**
     * Static cache shared by every caller for the life of the process; while it is empty the
     * script has not yet been built.
     */
    private static ArrayList<ScreenshotTrial> TRIALS=new ArrayList<>();

    public static ArrayList<ScreenshotTrial> getScreenshotTrials(SQLiteDatabase database) {
        // After the first call, the database argument is ignored and the cached list is returned.
        if (!TRIALS.isEmpty()) {
            return TRIALS;
        }
        ArrayList<ScreenshotTrial> list = new ArrayList<>();
        //mode: 0-practice, 1-flashcards, 2-describe
        list.add(new ScreenshotTrial(WordTable
                .getWord(database, "sandwich"), MODE_PRACTICE, 27, 2, 27, 152, 3));
        list.add(new ScreenshotTrial(WordTable
                .getWord(database, "sandwich"), MODE_PRACTICE, 27, 2, 29, 50, 3));
        list.add(new ScreenshotTrial(WordTable
                .getWord(database, "dog"), MODE_PRACTICE, 3, 1, 4, 5, 4));
        list.add(new ScreenshotTrial(WordTable
                .getWord(database, "waving"), MODE_DESCRIBE, 26, 4, 278, 279, 4));
        list.add(new ScreenshotTrial(WordTable
                .getWord(database, "touching"), MODE_PRACTICE, 10, 100, 127, 300, 4));
        list.add(new ScreenshotTrial(WordTable
                .getWord(database, "baby"), MODE_DESCRIBE, 10, 100, 5, 5, 4));
        TRIALS = list;
        return list;
    }

    public static ArrayList<Word> getTargetsList(SQLiteDatabase database) {
        // Returns a new list on each call with one word per scripted trial, so sandwich appears
        // twice.
        ArrayList<Word> mTargetsList = new ArrayList<>();
        for (ScreenshotTrial t : getScreenshotTrials(database)) {
            mTargetsList.add(t.getmWord());
        }
        return mTargetsList;
    }
}
