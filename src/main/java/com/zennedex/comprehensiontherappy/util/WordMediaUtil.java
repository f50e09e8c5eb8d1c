/*
 * Removes word media from disk, either per category or for every custom category.
 * deleteAllCustomCategories looks up the custom category ids and passes each to deleteCategory,
 * which walks that category's words and hands each one to deleteWordFiles. Only files are removed;
 * the database rows are not changed.
 */
package com.zennedex.comprehensiontherappy.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zennedex.comprehensiontherappy.database.WordTable;
import com.zennedex.comprehensiontherappy.database.model.Word;
import com.zennedex.therappylib.util.Log;

import java.io.File;

/**
 * Deletes the sound and image files associated with words.
 */
public class WordMediaUtil {
    private static final String TAG = "WordMediaUtil";

    public static void deleteCategory(SQLiteDatabase db, long categoryId) {
        Log.d(TAG, "deleteCategory " + categoryId);
        // The cursor is closed once every row has been visited.
        Cursor wordCursor = WordTable.selectCategoryWords(db, categoryId);
        while (wordCursor.moveToNext()) {
            deleteWordFiles(WordTable.fromCursor(wordCursor));
        }
        wordCursor.close();
    }


    public static void deleteWordFiles(Word word) {
        Log.d(TAG, "deleteWordFiles " + word.getWord());
        String filePath;

        //delete sound
        filePath = PathUtil.getSoundPath(word.getKeyword());
        File file = new File(filePath);
        // The boolean result of delete is ignored, so a missing sound file does not stop the image
        // deletion that follows.
        file.delete();

        //delete image
        filePath = PathUtil.getImageUri(word.getImage()).getPath();
        file = new File(filePath);
        file.delete();
    }

    public static void deleteAllCustomCategories(SQLiteDatabase db) {
        Log.d(TAG, "deleteAllCustomCategories");
        // Selects only the _id column of categories whose custom column equals 1.
        Cursor c = db.query("category", new String[]{"_id"}, "custom=1",
                null, null, null, null);
        while (c.moveToNext()) {
            long categoryId = c.getLong(0);
            deleteCategory(db, categoryId);
        }
        c.close();
    }
}
