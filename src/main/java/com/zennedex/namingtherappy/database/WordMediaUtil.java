/*
 * Removes the sound and image files on disk for words read through WordTable cursors, either all
 * words from queryAllCustom or one category's words from selectCategoryWords; database rows are
 * left in place. For each word, four sound paths are built from its keyword with the suffixes "",
 * "_3", "_2" and "_1", plus one image path from PathUtil.getImageName. File.delete results are
 * ignored, so a missing file is passed over without error.
 */
package com.zennedex.namingtherappy.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zennedex.namingtherappy.database.model.Word;
import com.zennedex.namingtherappy.utils.PathUtil;
import com.zennedex.therappylib.util.Log;

import java.io.File;

public class WordMediaUtil {

    private static final String TAG = "WordMediaUtil";

    public static void deleteAllCustomCategories(SQLiteDatabase database) {
        Cursor cursor = WordTable.queryAllCustom(database);
        while (cursor.moveToNext()) {
            Word word = WordTable.fromCursor(cursor);
            deleteWordFiles(word);
        }
        cursor.close();
    }

    //delete sound and image of the words
    public static void deleteCategory(SQLiteDatabase database, long catId) {
        Log.d(TAG, "deleteCategory " + catId);
        Cursor cursor = WordTable.selectCategoryWords(database, catId);
        while(cursor.moveToNext()) {
            Word word = WordTable.fromCursor(cursor);
            deleteWordFiles(word);
        }
        cursor.close();
    }

    public static void deleteWordFiles(Word word) {
        Log.d(TAG, "deleteWordFiles " + word.getName());
        deleteSound(word, "");
        deleteSound(word, "_3");
        deleteSound(word, "_2");
        deleteSound(word, "_1");

        String path = PathUtil.getImageName(word.getImage()).getPath();
        new File(path).delete();
    }

    private static void deleteSound(Word word, String deleteSuffix) {
        String path = PathUtil.getSoundPath(word.getKeyWord(), deleteSuffix);
        new File(path).delete();
    }
}
