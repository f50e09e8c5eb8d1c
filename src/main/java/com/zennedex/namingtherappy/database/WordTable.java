/*
 * Maps Word objects to rows of the Words SQLite table and back. Writes go through
 * bindContentValues, which insert and update share, and reads go through fromCursor, which the
 * lookup methods and fromJoinedCursor reuse. Several queries take the current language from
 * PrefUtils, so rows with that language are in scope, and most of those queries also include rows
 * whose language is NULL. The available column holds the user's word selection, which
 * updateSelection rewrites and selectWordsSelection reads back.
 */
package com.zennedex.namingtherappy.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.zennedex.namingtherappy.database.model.Word;
import com.zennedex.namingtherappy.utils.PrefUtils;
import com.zennedex.therappylib.TherapyApplication;

public class WordTable {

  public static final String NAME = "Words";
  public static final String COLUMN_WORD = "word";
  public static final String COLUMN_KEYWORD = "keyword";
  public static final String COLUMN_POS = "pos";
  public static final String COLUMN_LITE = "lite";
  public static final String COLUMN_IMAGE = "image";
  public static final String COLUMN_SUBCATEGORY = "subcategory";
  public static final String COLUMN_CATEGORY_ID = "cat_id";
  public static final String COLUMN_SYLLABLES = "num_syllables";
  public static final String COLUMN_CHILD_FRIENDLY = "child_friendly";
  public static final String COLUMN_PRACTICE = "practice";
  public static final String COLUMN_FLASHCARDS = "flashcards";
  public static final String COLUMN_DESCRIPTION = "description";
  public static final String COLUMN_LANGUAGE = "language";
  /**
   * Returns only the four columns the selection list needs, so its rows cannot be passed to
   * fromCursor. The single "?" is bound to the current language preference.
   */
  private static final String QUERY_SELECT_WORDS =
      "SELECT _id, word, image, available FROM Words WHERE (language IS NULL OR language=?)  ORDER BY word COLLATE UNICODE";
  private static final String QUERY_ALL_CUSTOM = "SELECT *  FROM Words WHERE custom=1 ";
  public static final String COLUMN_CUSTOM="custom";
  public static final String COLUMN_AVAILABLE="available";

  /**
   * The description column is declared INTEGER because bindContentValues stores it as a 0/1 flag
   * like the other booleans. The cascade removes a category's words when its category row is
   * deleted, but only when SQLite foreign key enforcement is on for the connection.
   */
  public static final String DATABASE_CREATE = "CREATE TABLE " + NAME
          + " (_id INTEGER PRIMARY KEY,"
          + COLUMN_WORD+" TEXT,"
          + COLUMN_KEYWORD+" TEXT,"
          + COLUMN_POS+" TEXT,"
          + COLUMN_LITE+" INTEGER,"
          + COLUMN_IMAGE+" TEXT,"
          + COLUMN_SUBCATEGORY+" TEXT,"
          + COLUMN_CATEGORY_ID+" INTEGER,"
          + COLUMN_CHILD_FRIENDLY+" INTEGER, "
          + COLUMN_CUSTOM+" INTEGER,"
          + COLUMN_AVAILABLE+" INTEGER,"
          + COLUMN_PRACTICE + " INTEGER,"
          + COLUMN_FLASHCARDS + " INTEGER,"
          + COLUMN_DESCRIPTION + " INTEGER,"
          + COLUMN_SYLLABLES+" INTEGER,"
          + COLUMN_LANGUAGE+" TEXT,"
          + "FOREIGN KEY("+ COLUMN_CATEGORY_ID +") REFERENCES "
          + "category(_id) ON DELETE CASCADE"
          + ");";

  /**
   * Returns the new row id, or -1 if SQLiteDatabase.insert fails.
   */
  public static long insert(SQLiteDatabase database, Word word) {
    ContentValues values = new ContentValues();
    bindContentValues(values, word);
    return database.insert(NAME, null, values);
  }

  /**
   * The Boolean flags are unboxed here, so lite, child friendly, practice, flashcards and
   * description must all be non-null or a NullPointerException is thrown.
   */
  private static void bindContentValues(ContentValues values, Word word) {

    values.put(COLUMN_CATEGORY_ID, word.getCategory());
    values.put(COLUMN_KEYWORD, word.getKeyWord());
    values.put(COLUMN_WORD, word.getName());
    values.put(COLUMN_POS, word.getPos());
    values.put(COLUMN_SUBCATEGORY, word.getSubcategory());
    values.put(COLUMN_IMAGE, word.getImage());
    values.put(COLUMN_SYLLABLES, word.getNumSyllables());

    values.put(COLUMN_LITE, word.isLite() ? 1 : 0);
    values.put(COLUMN_CHILD_FRIENDLY, word.isChildFirendly() ? 1 : 0);
    values.put(COLUMN_PRACTICE, word.getPractice() ? 1 : 0);
    values.put(COLUMN_FLASHCARDS, word.getFlashcards() ? 1 : 0);
    values.put(COLUMN_DESCRIPTION, word.getDescription() ? 1 : 0);
    values.put(COLUMN_LANGUAGE, word.getLanguage());
    values.put(COLUMN_CUSTOM,word.isCustom()?1:0);
    values.put(COLUMN_AVAILABLE,word.isAvailable()?1:0);
    // An id of -1 is Word's default, so a new word leaves _id to SQLite. A stored word writes its
    // own id back, which keeps update from changing the key.
    if (-1 != word.getId()) values.put(BaseColumns._ID, word.getId());

  }

  public static void onCreate(SQLiteDatabase database) {
    database.execSQL(DATABASE_CREATE);
  }

  /**
   * Leaves the schema unchanged and only prunes data. An upgrade from version 3 to 6 deletes every
   * row with custom = 0 and keeps the user's custom words, while an upgrade from 5 to 6 does
   * nothing. Rows whose custom is NULL do not match and survive.
   */
  public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // Versions before 5: drop all non-custom words
    if (oldVersion < 5) {
      db.delete(NAME, COLUMN_CUSTOM + " = 0 ", null);
    }

  }

  /**
   * Returns every column, so rows can go through fromCursor; the caller must close the cursor.
   */
  public static Cursor selectCategoryWords(SQLiteDatabase database, long id) {
    return database.query(NAME, null, COLUMN_CATEGORY_ID + "=?", new String[] {Long.toString(id)}, null, null, null);
  }

  public static void deleteAll(SQLiteDatabase database, long id) {
    database.delete(NAME, COLUMN_CATEGORY_ID + "=?", new String[] {Long.toString(id)});
  }

  /**
   * Returns null when no row has that id, and always closes its cursor.
   */
  public static Word getWord(SQLiteDatabase database, long word_id) {
    Word word = null;
    Cursor cursor = database.query(NAME, null, BaseColumns._ID + "=?", new String[] {Long
        .toString(word_id)}, null, null, null);
    if (cursor.moveToFirst()) {
      word = fromCursor(cursor);
    }
    cursor.close();
    return word;
  }

  public static void delete(SQLiteDatabase database, long word_id) {
    database.delete(NAME, BaseColumns._ID + "=?", new String[] {Long.toString(word_id)});
  }

  /**
   * Needs every listed column in the cursor, since getColumnIndex gives -1 for a missing one and
   * the read then fails. Only a stored value of exactly 1 turns a flag on, so NULL or 0 reads as
   * false.
   */
  public static Word fromCursor(Cursor cursor) {
    Word word = new Word();
    word.setId(cursor.getLong(cursor.getColumnIndex(BaseColumns._ID)));
    word.setCategory(cursor.getLong(cursor.getColumnIndex(COLUMN_CATEGORY_ID)));
    word.setSubcategory(cursor.getString(cursor.getColumnIndex(COLUMN_SUBCATEGORY)));
    word.setImage(cursor.getString(cursor.getColumnIndex(COLUMN_IMAGE)));
    word.setKeyWord(cursor.getString(cursor.getColumnIndex(COLUMN_KEYWORD)));
    word.setName(cursor.getString(cursor.getColumnIndex(COLUMN_WORD)));
    word.setAvailable(cursor.getInt(cursor.getColumnIndex(COLUMN_AVAILABLE)) == 1);
    word.setCustom(cursor.getInt(cursor.getColumnIndex(COLUMN_CUSTOM)) == 1);
    word.setLite(cursor.getInt(cursor.getColumnIndex(COLUMN_LITE)) == 1);
    word.setLanguage(cursor.getString(cursor.getColumnIndex(COLUMN_LANGUAGE)));
    word.setChildFirendly(cursor.getInt(cursor.getColumnIndex(COLUMN_CHILD_FRIENDLY)) == 1);
    word.setNumSyllables(cursor.getInt(cursor.getColumnIndex(COLUMN_SYLLABLES)));
    word.setPractice(cursor.getInt(cursor.getColumnIndex(COLUMN_PRACTICE)) == 1);
    word.setFlashcards(cursor.getInt(cursor.getColumnIndex(COLUMN_FLASHCARDS)) == 1);
    word.setDescription(cursor.getInt(cursor.getColumnIndex(COLUMN_DESCRIPTION)) == 1);
    return word;
  }

  /**
   * For a join, the word's id comes from the column aliased word_id and replaces the _id value
   * read by fromCursor, so the cursor needs both columns.
   */
  public static Word fromJoinedCursor(Cursor cursor) {
    Word word = fromCursor(cursor);
    word.setId(cursor.getInt(cursor.getColumnIndex("word_id")));
    return word;
  }

  /**
   * ids is a comma-separated id list placed directly inside IN (...). The same ContentValues is
   * reused, and the second put overwrites available with 0. For ids "3,7", rows 3 and 7 become
   * available, and every other row in the current language or with no language becomes
   * unavailable. Rows in other languages keep their flag.
   */
  public static void updateSelection(Context context,SQLiteDatabase database, String ids) {

    ContentValues values = new ContentValues();
    values.put(COLUMN_AVAILABLE, 1);
    database.update(NAME, values, BaseColumns._ID + " IN (" + ids +")", null);
    values.put(COLUMN_AVAILABLE, 0);
    database.update(NAME, values, BaseColumns._ID + " NOT IN (" + ids +") AND (language IS NULL OR language=?)", new
            String[]{PrefUtils.getLanguage(context)});
  }

  /**
   * The caller owns and must close the returned cursor.
   */
  public static Cursor selectWordsSelection(Context context, SQLiteDatabase db) {
      return db.rawQuery(QUERY_SELECT_WORDS,new String[]{PrefUtils.getLanguage(context)});
  }

  /**
   * Matches the exact word text within one category and counts the hits.
   */
  public static boolean isWordExist(SQLiteDatabase database, String word, long category) {
    Cursor cursor = database.query(NAME, new String[]{BaseColumns._ID}, COLUMN_WORD+"=? AND "+COLUMN_CATEGORY_ID+"=?", new String[] {word,Long
            .toString(category)}, null, null, null);

    boolean result =  cursor.getCount()>0;
    cursor.close();
    return result;
  }

  /**
   * Matches on word.getId(), so an unsaved word with id -1 updates no row.
   */
  public static void update(SQLiteDatabase database,Word word) {
    ContentValues values = new ContentValues();
    bindContentValues(values,word);
    database.update(NAME,values,BaseColumns._ID + "=?",new String[]{Long.toString(word.getId())});
  }

  /**
   * Custom words of every language are returned, since the query has no language filter.
   */
  public static Cursor queryAllCustom(SQLiteDatabase database) {
    return database.rawQuery(QUERY_ALL_CUSTOM,null);
  }

  /**
   * Unlike the selection queries, "language = ?" never matches a NULL language, so only words
   * tagged with the current language are found. If several rows match, the first one is returned;
   * if none does, null is returned.
   */
  public static Word getWord(SQLiteDatabase database, String keyWord) {
    Word word = null;
    Cursor cursor = database.query(NAME, null,  COLUMN_KEYWORD + "=? AND "+COLUMN_LANGUAGE+ " = ?", new String[] {keyWord,PrefUtils.getLanguage(
            TherapyApplication.getInstance())}, null, null, null);
    if (cursor.moveToFirst()) {
      word = WordTable.fromCursor(cursor);
    }
    cursor.close();
    return word;
  }
}
