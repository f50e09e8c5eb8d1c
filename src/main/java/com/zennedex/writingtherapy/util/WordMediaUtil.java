/*
 * Deletes media files for words. For one word it removes the image and, if a keyword exists, the
 * sound file. For a category it does this for every word the category query returns. For custom
 * categories it walks each category row with custom=1. Only files are removed here; database rows
 * are not touched.
 */
package com.zennedex.writingtherapy.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zennedex.therappylib.util.Log;
import com.zennedex.writingtherapy.database.WordTable;
import com.zennedex.writingtherapy.database.model.Word;

import java.io.File;

public class WordMediaUtil {

  private static final String TAG = "WordMediaUtil";

  public static void deleteCategory(SQLiteDatabase db, long category) {
    Log.d(TAG, "deleteCategory " + category);
    Cursor cursor = WordTable.selectCategoryWords(db, category);
    while (cursor.moveToNext()) {
      deleteWordFiles(WordTable.fromCursor(cursor));
    }
    cursor.close();
  }

  public static void deleteWordFiles(Word word) {

    Log.d(TAG, "deleteWordFiles " + word.getWord());
    String imagePath = PathUtil.getImageUri(word.getImage()).getPath();
    File imageFile = new File(imagePath);
    // File.delete reports failure by returning false rather than throwing, and the result is
    // ignored, so a missing image does not stop the audio step.
    imageFile.delete();
    // A word without a keyword has no sound path to derive, so only its image is removed.
    if (word.getKeyword() == null) {
      return;
    }
    String audioPath = PathUtil.getSoundPath(word.getKeyword());
    File audioFile = new File(audioPath);
    audioFile.delete();
  }

  public static void deleteAllCustomCategories(SQLiteDatabase db) {
    Log.d(TAG, "deleteAllCustomCategories");
    Cursor cursor = db.query("category", new String[]{"_id"},
                             "custom=1", null, null, null, null);

    while (cursor.moveToNext()) {
      final long id = cursor.getLong(0);
      // Each category query opens its own cursor while this outer cursor stays open; both are
      // closed after their loops.
      deleteCategory(db, id);
    }
    cursor.close();
  }


}
