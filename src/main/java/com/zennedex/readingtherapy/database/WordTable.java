/*
 * Defines the word table and the queries that screens use to list, select, edit, back up and
 * migrate words. Each word belongs to a category through category_id, whose deletes cascade when
 * foreign keys are on. A word whose language is null is shown for every language, while one with a
 * language appears only when it matches the language from PrefUtil. Selection state lives in the
 * selected column and is rewritten in bulk by updateSelection, while single words are added,
 * edited, checked for duplicates and deleted by id.
 */
package com.zennedex.readingtherapy.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.zennedex.readingtherapy.database.model.Word;
import com.zennedex.readingtherapy.util.PrefUtil;

/*
 * Words table: persists word and associated data
 */
public class WordTable {
    public static final String NAME = "word";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_LITE = "lite";
    public static final String COLUMN_IMAGE = "image";
    public static final String COLUMN_STIMULUS_TEXT = "stimulus_text";
    public static final String COLUMN_CORRECT_TEXT = "correct_text";
    public static final String COLUMN_OPTION1 = "option1";
    public static final String COLUMN_OPTION2 = "option2";
    public static final String COLUMN_OPTION3 = "option3";
    public static final String COLUMN_CATEGORY_ID = "category_id";
    public static final String COLUMN_ALL_AGES = "all_ages";
    public static final String COLUMN_SELECTED = "selected";
    public static final String COLUMN_CUSTOM = "custom";
    public static final String COLUMN_LANGUAGE = "language";
    public static final String COLUMN_CATEGORY = "category";
    public static final String COLUMN_COMBINE = "combine";
    public static final String COLUMN_COMBINE_LOWER_CASE = "combine_lower_case";
    /**
     * Returns one row per distinct type; the _id comes from one of the rows in that group, chosen
     * by SQLite.
     */
    private final static String QUERY_SELECT_GROUPS = "SELECT _id, " + COLUMN_TYPE + " FROM " + NAME + " GROUP BY " + COLUMN_TYPE;
    /**
     * The placeholders are the type and then the current language code; words are ordered by their
     * answer text using Android's UNICODE collation, so accented letters sort alongside plain
     * ones.
     */
    private final static String QUERY_SELECT_WORDS = "SELECT _id, " + COLUMN_CORRECT_TEXT + ", " + COLUMN_IMAGE + ", " + COLUMN_SELECTED + " FROM " + NAME
            + " WHERE " + COLUMN_TYPE + "=? AND (" + COLUMN_LANGUAGE + " IS NULL OR " + COLUMN_LANGUAGE + "=?)" + "ORDER BY "+ COLUMN_CORRECT_TEXT +" COLLATE UNICODE";
    /**
     * Joins each word of a custom category with its category and adds the category name as a
     * column named category; words in built-in categories are left out.
     */
    private final static String QUERY_BACKUP_WORDS = "SELECT w.*, c.name as " + COLUMN_CATEGORY + " FROM " + NAME + " w, category c WHERE c.custom=1 AND w." + COLUMN_CATEGORY_ID + "=c._id";
    /**
     * type and category_id are INTEGER, while lite and all_ages are TEXT columns that receive
     * booleans from insert and update.
     */
    private static final String DATABASE_CREATE = "CREATE TABLE " + NAME + " (" +
            "_id INTEGER PRIMARY KEY," +
            COLUMN_TYPE + " INTEGER," +//which question format
            COLUMN_LITE + " TEXT," +//is this in light version (could be null)
            COLUMN_IMAGE + " TEXT," +//picture name
            COLUMN_STIMULUS_TEXT + " TEXT," +//word that shows when read out loud
            COLUMN_CORRECT_TEXT + " TEXT," +//word that represent the right answer, this is "text" for the button
            COLUMN_OPTION1 + " TEXT," +
            COLUMN_OPTION2 + " TEXT," +
            COLUMN_OPTION3 + " TEXT," +
            COLUMN_CATEGORY_ID + " INTEGER," +
            COLUMN_ALL_AGES + " TEXT, " +//all ages
            COLUMN_SELECTED + " INTEGER," +
            COLUMN_CUSTOM + " INTEGER," + //is this a user-created word
            COLUMN_LANGUAGE + " TEXT," + //language as text
            COLUMN_COMBINE + " INTEGER," +
            COLUMN_COMBINE_LOWER_CASE + " INTEGER," +
            "FOREIGN KEY(" + COLUMN_CATEGORY_ID + ") REFERENCES category(" + BaseColumns._ID + ") " +
            "ON DELETE CASCADE" +
            ");";

    public static void onCreate(SQLiteDatabase db) {
        db.execSQL(DATABASE_CREATE);
    }

    /**
     * The steps are cumulative, so an upgrade from version 5 runs both: built-in words are deleted
     * first, then the remaining custom words that still point at category 0 move to category 1.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //delete non-custom words
        if (oldVersion < 9) {
            db.delete(NAME, COLUMN_CUSTOM + " = 0", null);
        }

        // change category of existing words
        if (oldVersion < 7) {
            ContentValues cv = new ContentValues();
            cv.put(COLUMN_CATEGORY_ID, 1);
            db.update(NAME, cv, COLUMN_CATEGORY_ID + " = 0", null);
        }
    }

    /*
     * Inserts new word to database
     */
    public static long insert(SQLiteDatabase db, Word word) {
        // Nothing here rejects duplicates; isWordExist is the check for an existing word with the
        // same text, category and type.
        ContentValues values = new ContentValues();
        values.put(COLUMN_TYPE, word.getType());
        values.put(COLUMN_LITE, word.isLite());
        values.put(COLUMN_IMAGE, word.getImage());
        values.put(COLUMN_STIMULUS_TEXT, word.getStimulusText());
        values.put(COLUMN_CORRECT_TEXT, word.getCorrectText());
        values.put(COLUMN_OPTION1, word.getOption1());
        values.put(COLUMN_OPTION2, word.getOption2());
        values.put(COLUMN_OPTION3, word.getOption3());
        values.put(COLUMN_CATEGORY_ID, word.getCategoryId());
        values.put(COLUMN_ALL_AGES, word.isAllAges());
        values.put(COLUMN_SELECTED, word.isSelected() ? 1 : 0);
        values.put(COLUMN_CUSTOM, word.isCustom() ? 1 : 0);
        values.put(COLUMN_LANGUAGE, word.getLanguage());
        values.put(COLUMN_COMBINE, word.isCombine() ? 1 : 0);
        values.put(COLUMN_COMBINE_LOWER_CASE, word.isCombineLowerCase() ? 1 : 0);
        return db.insert(NAME, null, values);
    }

    /*
     * Returns a Word model object from a database cursor
     */
    public static Word fromCursor(Cursor cursor) {
        // Reads every column except type, lite and all_ages, which stay unset on the returned
        // Word; a flag counts as true only when it is stored as 1.
        Word word = new Word();
        word.setId(cursor.getLong(cursor.getColumnIndex(BaseColumns._ID)));
        word.setImage(cursor.getString(cursor.getColumnIndex(COLUMN_IMAGE)));
        word.setStimulusText(cursor.getString(cursor.getColumnIndex(COLUMN_STIMULUS_TEXT)));
        word.setCorrectText(cursor.getString(cursor.getColumnIndex(COLUMN_CORRECT_TEXT)));
        word.setOption1(cursor.getString(cursor.getColumnIndex(COLUMN_OPTION1)));
        word.setOption2(cursor.getString(cursor.getColumnIndex(COLUMN_OPTION2)));
        word.setOption3(cursor.getString(cursor.getColumnIndex(COLUMN_OPTION3)));
        word.setCategoryId(cursor.getLong(cursor.getColumnIndex(COLUMN_CATEGORY_ID)));
        word.setSelected(cursor.getInt(cursor.getColumnIndex(COLUMN_SELECTED)) == 1);
        word.setCustom( cursor.getInt(cursor.getColumnIndex(COLUMN_CUSTOM)) == 1 );
        word.setLanguage(cursor.getString(cursor.getColumnIndex(COLUMN_LANGUAGE)));
        word.setCombine(cursor.getInt(cursor.getColumnIndex(COLUMN_COMBINE)) == 1);
        word.setCombineLowerCase(cursor.getInt(cursor.getColumnIndex(COLUMN_COMBINE_LOWER_CASE)) == 1);
        return word;
    }

    /*
     * Returns one row per word type (group) that get mapped to list items.
     */
    public static Cursor selectWordGroups(SQLiteDatabase db) {
        return db.rawQuery(QUERY_SELECT_GROUPS, null);
    }

    /*
     * Returns words associated with a group/page of selection screen.
     */
    public static Cursor selectWordsSelection(Context context, SQLiteDatabase db, int type) {
        // The language comes from PrefUtil on each call, so words in other languages are excluded
        // while words with no language always appear.
        return db.rawQuery(QUERY_SELECT_WORDS, new String[]{Integer.toString(type), PrefUtil.getLanguage(context)});
    }

    /*
     * Updates the 'selected' state of words
     *
     * @param groupRange comma delimited range of '_id' values
     */
    public static void updateSelection(Context context, SQLiteDatabase db, String groupRange) {
        // The same ContentValues is reused. It first marks every listed id as selected, then
        // unmarks all other words of the current language or of no language. For "3,7", words 3
        // and 7 become 1 and the rest 0, while words tagged with another language keep their
        // value. groupRange is placed inside the IN clause unquoted, so it must be a
        // comma-separated list of numbers.
        ContentValues values = new ContentValues();
        values.put(COLUMN_SELECTED, 1);

        db.update(NAME, values, BaseColumns._ID + " IN (" + groupRange + ")", null);

        values.put(COLUMN_SELECTED, 0);

        db.update(NAME, values, BaseColumns._ID + " NOT IN (" + groupRange + ") AND (" + COLUMN_LANGUAGE + " IS NULL OR " + COLUMN_LANGUAGE + "=?)", new String[]{PrefUtil.getLanguage(context)});
    }

    /*
     * Returns words for a given category.
     */
    public static Cursor selectCategoryWords(SQLiteDatabase db, long categoryId) {
        // Returns all columns, so the rows can be passed to fromCursor.
        return db.query(NAME, null, COLUMN_CATEGORY_ID + "=?", new String[]{Long.toString(categoryId)}, null, null, null);
    }

    /*
     * Returns words for a given category.
     */
    public static Cursor selectCategoryWords(SQLiteDatabase db, long categoryId, int type) {
        return db.query(NAME, null, COLUMN_CATEGORY_ID + "=? AND " + COLUMN_TYPE + "=?", new String[]{Long.toString(categoryId), Integer.toString(type)}, null, null, null);
    }

    /*
     * Deletes a word from its id value.
     */
    public static void delete(SQLiteDatabase db, long wordId) {
        // Removes at most one row because _id is the primary key; an unknown id deletes nothing.
        db.delete(NAME, BaseColumns._ID + "=?", new String[]{Long.toString(wordId)});
    }

    public static void deleteAll(SQLiteDatabase db, long categoryId, int type) {
        // Removes every word of one category and type, e.g. all words of type 2 in category 5, and
        // leaves the other types in that category.
        db.delete(NAME, COLUMN_CATEGORY_ID + "=? AND " + COLUMN_TYPE + "=?", new String[]{Long.toString(categoryId), Integer.toString(type)});
    }

    /*
     * Returns the Word with a given id.
     */
    public static Word getWord(SQLiteDatabase db, long wordId) {
        // Returns null when no row has that id, so callers such as getTrial get a null target word
        // in that case.
        Cursor c = db.query(NAME, null, BaseColumns._ID + "=?", new String[]{Long.toString(wordId)}, null, null, null);
        Word w = null;
        if (c.moveToFirst()) {
            w = fromCursor(c);
        }
        c.close();
        return w;
    }

    /*
     * Returns the number of words in a category.
     */
    public static int getWordCount(SQLiteDatabase db, long categoryId) {
        // Fetches only _id and counts the returned rows, including words of every type and
        // language.
        Cursor c = db.query(NAME, new String[]{BaseColumns._ID}, COLUMN_CATEGORY_ID + "=?", new String[]{Long.toString(categoryId)},
                null, null, null);
        int count = c.getCount();
        c.close();
        return count;
    }

    /*
     * Updates a given word with new values for all the non-database but
     * modifyable attributes.
     */
    public static void update(SQLiteDatabase db, Word word) {
        // Leaves type, custom, language and the combine flags as stored; only the listed editable
        // fields and the category change.
        ContentValues values = new ContentValues();
        values.put(COLUMN_CATEGORY_ID, word.getCategoryId());
        values.put(COLUMN_IMAGE, word.getImage());
        values.put(COLUMN_STIMULUS_TEXT, word.getStimulusText());
        values.put(COLUMN_CORRECT_TEXT, word.getCorrectText());
        values.put(COLUMN_OPTION1, word.getOption1());
        values.put(COLUMN_OPTION2, word.getOption2());
        values.put(COLUMN_OPTION3, word.getOption3());
        values.put(COLUMN_LITE, word.isLite());
        values.put(COLUMN_ALL_AGES, word.isAllAges());
        values.put(COLUMN_SELECTED, word.isSelected() ? 1 : 0);

        db.update(NAME, values, BaseColumns._ID + "=?", new String[]{Long.toString(word.getId())});
    }

    /*
     * Returns a cursor of custom words with their category names.
     */
    public static Cursor selectWordsForBackup(SQLiteDatabase db) {
        return db.rawQuery(QUERY_BACKUP_WORDS, null);
    }

    /*
     * Returns true for the identical word found in the same category and type.
     */
    public static boolean isWordExist(SQLiteDatabase db, Word word) {
        // Matching uses SQLite's default case-sensitive comparison on the answer text, so "Cat"
        // and "cat" in the same category and type count as different words; language is not
        // compared.
        String[] selectionArgs = new String[]{word.getCorrectText(), Long.toString(word.getCategoryId()),
                Integer.toString(word.getType())};
        Cursor c = db.query(NAME, new String[]{BaseColumns._ID}, COLUMN_CORRECT_TEXT + "=? AND "
                + COLUMN_CATEGORY_ID + "=? AND " + COLUMN_TYPE + "=?", selectionArgs, null, null, null);
        boolean result = c.getCount() > 0;
        c.close();
        return result;
    }
}
