/*
 * Deletes the image files of words from storage, for one category, for one category in one mode,
 * or for every custom category. Each path queries the word rows, rebuilds a Word from each row and
 * removes the file at its image path. Database rows are not deleted here. Because the files are
 * found by querying the rows, this has to run while the rows still exist.
 */
package com.zennedex.readingtherapy.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zennedex.readingtherapy.database.WordTable;
import com.zennedex.readingtherapy.database.model.Word;
import com.zennedex.therappylib.util.Log;

import java.io.File;

public class WordMediaUtil
{
    private static final String TAG = "WordMediaUtil";

    public static void deleteCategory(SQLiteDatabase db, long categoryId) {
        Log.d(TAG, "deleteCategory " + categoryId);
        Cursor cursor = WordTable.selectCategoryWords(db, categoryId);
        while (cursor.moveToNext()) {
            Word word = WordTable.fromCursor(cursor);
            deleteWordFiles(word);
        }
        cursor.close();
    }

    public static void deleteCategory(SQLiteDatabase db, long categoryId, int mode) {
        Log.d(TAG, "deleteCategory " + categoryId);
        Cursor cursor = WordTable.selectCategoryWords(db, categoryId, mode);
        while (cursor.moveToNext()) {
            Word word = WordTable.fromCursor(cursor);
            deleteWordFiles(word);
        }
        cursor.close();
    }

    public static void deleteWordFiles(Word word)
    {
        Log.d(TAG, "deleteWordFiles " + word.getCorrectText());

        // Only the image file is removed; File.delete returns false for a missing file, and that
        // result is not acted on.
        String image = PathUtil.getImageUri(word.getImage()).getPath();

        new File(image).delete();
    }

    public static void deleteAllCustomCategories(SQLiteDatabase db) {
        Log.d(TAG, "deleteAllCustomCategories");
        // Custom categories are rows with custom=1. Each goes through the overload without a mode,
        // so the files of all its words are deleted.
        Cursor cursor = db.query("category", new String[]{"_id"}, "custom=1", null, null, null, null);
        while (cursor.moveToNext()) {
            long categoryId = cursor.getLong(0);
            deleteCategory(db, categoryId);
        }
        cursor.close();
    }

}
