/*
 * Stores naming-test words, one row per word with its language, and reads back the words for the
 * language held in PrefUtils. insert copies each TestWord field into its column, while
 * getNamingTest joins each row to the category table by category name and builds Word objects
 * whose category is that category row's numeric id. Upgrades leave the table as it is.
 */
package com.zennedex.namingtherappy.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.zennedex.namingtherappy.database.model.TestWord;
import com.zennedex.namingtherappy.database.model.Word;
import com.zennedex.namingtherappy.utils.PrefUtils;
import com.zennedex.therappylib.TherapyApplication;

import java.util.ArrayList;

public class TestTable {

    public static final String NAME = "naming_test";
    public static final String CAT_ID = "cat_id";

    public static final String COLUMN_LANGUAGE = "language";
    public static final String COLUMN_KEYWORD = "keyword";
    public static final String COLUMN_WORD = "word";
    public static final String COLUMN_CATEGORY = "category";
    public static final String COLUMN_POS = "pos";
    public static final String COLUMN_SUBCATEGORY = "subcategory";
    public static final String COLUMN_IMAGE = "image";

    /**
     * category._id is aliased to cat_id so the category's numeric id can be read by name beside
     * naming_test's own columns.
     */
    private static final String TEST_SELECTION = COLUMN_LANGUAGE + ", " + COLUMN_IMAGE + ", " +
            COLUMN_WORD + ", " + COLUMN_CATEGORY + ", " + COLUMN_KEYWORD + ", " + COLUMN_SUBCATEGORY + ", " +
            COLUMN_POS + ", " + "category" + "." + BaseColumns._ID + " AS " + CAT_ID;

    public static final String DATABASE_CREATE = "CREATE TABLE " + NAME +
        " (" + BaseColumns._ID + " INTEGER PRIMARY KEY," +
        COLUMN_LANGUAGE + " TEXT," +
        COLUMN_KEYWORD + " TEXT," +
        COLUMN_WORD + " TEXT," +
        COLUMN_CATEGORY + " TEXT," +
        COLUMN_SUBCATEGORY + " TEXT," +
        COLUMN_POS + " TEXT," +
        COLUMN_IMAGE + " TEXT" +
        ");";


    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(TestTable.DATABASE_CREATE);
    }

    public static long insert(SQLiteDatabase db, TestWord word) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_CATEGORY, word.getCategory());
        cv.put(COLUMN_KEYWORD, word.getKeyWord());
        cv.put(COLUMN_WORD, word.getWord());
        cv.put(COLUMN_SUBCATEGORY, word.getSubcategory());
        cv.put(COLUMN_POS, word.getPos());
        cv.put(COLUMN_IMAGE, word.getImage());
        cv.put(COLUMN_LANGUAGE, word.getLanguage());
        return db.insert(NAME, null, cv);
    }

    public static ArrayList<Word> getNamingTest(SQLiteDatabase db) {
        ArrayList<Word> words = new ArrayList<>();
        // The inner join drops test words whose category text matches no category name, and a name
        // matching two category rows yields the word twice.
        Cursor cursor = db.rawQuery("SELECT " + TEST_SELECTION +
                " FROM " + NAME + " INNER JOIN " + "category" +
                " ON " + "category" + "." + "name" + "=" +
                NAME + "." + COLUMN_CATEGORY +
                " WHERE " + COLUMN_LANGUAGE + "=?",
                new String[]{String.valueOf(PrefUtils.getLanguage(TherapyApplication.getInstance()))});

        while (cursor.moveToNext()) {
            Word w = new Word();
            w.setImage(cursor.getString(cursor.getColumnIndex(COLUMN_IMAGE)));
            w.setKeyWord(cursor.getString(cursor.getColumnIndex(COLUMN_KEYWORD)));
            w.setName(cursor.getString(cursor.getColumnIndex(COLUMN_WORD)));
            // For example, a row with category "animals" joined to a category row whose _id is 4
            // gets category 4, an int rather than the stored name.
            w.setCategory(cursor.getInt(cursor.getColumnIndex(CAT_ID)));
            w.setSubcategory(cursor.getString(cursor.getColumnIndex(COLUMN_SUBCATEGORY)));
            w.setPos(cursor.getString(cursor.getColumnIndex(COLUMN_POS)));
            words.add(w);
        }
        cursor.close();
        return words;
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
