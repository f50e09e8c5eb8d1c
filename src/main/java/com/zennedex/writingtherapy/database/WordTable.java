/*
 * Manages rows of the "word" table: the schema, conversion between Word objects and rows, and the
 * queries used for word selection, category editing, trials and backup. Each word points to a
 * category through category_id, declared with ON DELETE CASCADE; the cascade runs only on
 * connections with foreign keys on, as DatabaseHelper.getWritableDatabase sets. Queries that
 * filter by language treat a NULL language as matching every language. None of these methods close
 * the database; methods that return a Cursor leave closing it to the caller.
 */
package com.zennedex.writingtherapy.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zennedex.writingtherapy.database.model.Word;
import com.zennedex.writingtherapy.util.PrefUtil;

public class WordTable {

	public static final String NAME = "word";

	public static final String COLUMN_CATEGORY_ID = "category_id";
	public static final String COLUMN_SUBCATEGORY = "subcategory";
	public static final String COLUMN_IMAGE = "image";
	public static final String COLUMN_KEYWORD = "keyword";
	public static final String COLUMN_WORD = "word";
	public static final String COLUMN_LENGTH = "length";
	public static final String COLUMN_LITE = "lite";
	public static final String COLUMN_ALL_AGES = "all_ages";
	public static final String COLUMN_SELECTED = "selected";
	public static final String COLUMN_CUSTOM = "custom";
	public static final String COLUMN_CATEGORY = "category";
	public static final String COLUMN_LANGUAGE = "language";
	
	/**
	 * The lite and all_ages columns are declared TEXT but are written from booleans. fromCursor
	 * does not read them back.
	 */
	private static final String DATABASE_CREATE = "CREATE TABLE " + NAME + " ("
			+ "_id INTEGER PRIMARY KEY" + ","
			+ COLUMN_CATEGORY_ID + " INTEGER,"
			+ COLUMN_SUBCATEGORY + " TEXT,"
			+ COLUMN_IMAGE + " TEXT,"
			+ COLUMN_KEYWORD + " TEXT,"
			+ COLUMN_WORD + " TEXT,"
			+ COLUMN_LENGTH + " INTEGER,"
			+ COLUMN_LITE + " TEXT,"
			+ COLUMN_ALL_AGES + " TEXT, "
			+ COLUMN_SELECTED + " INTEGER,"
			+ COLUMN_CUSTOM + " INTEGER,"
			+ COLUMN_LANGUAGE + " TEXT,"
			+ "FOREIGN KEY(" + COLUMN_CATEGORY_ID
				+ ") REFERENCES category(_id) ON DELETE CASCADE" + ");";

	/**
	 * Foreign key to category query, used for backups
	 */
	private static final String QUERY_BACKUP_WORDS = "SELECT w.*, c.name as " + COLUMN_CATEGORY +
			" FROM " + NAME + " w, category c WHERE c.custom=1" +
			" AND w." + COLUMN_CATEGORY_ID + "="+"c._id";
	/**
	 * Selection query, orders by word collate unicode
	 */
	private static final String QUERY_SELECT_WORDS = "SELECT _id, " + COLUMN_WORD +
			", " + COLUMN_IMAGE + ", " + COLUMN_SELECTED + " FROM " + NAME + " WHERE (" + COLUMN_LANGUAGE + " IS NULL" +
			" OR " + COLUMN_LANGUAGE + "=?) ORDER BY " + COLUMN_WORD + " COLLATE UNICODE";

	public static void onCreate(SQLiteDatabase db) {
		db.execSQL(DATABASE_CREATE);
	}

	/**
	 * The selected and custom flags are written as explicit 1/0 so that fromCursor's == 1 test
	 * matches. The row id is returned, or -1 on failure, and is not set on the Word.
	 */
	public static long insert(SQLiteDatabase db, Word word) {
		
		ContentValues values = new ContentValues();
		values.put(COLUMN_CATEGORY_ID, word.getCategoryId());
		values.put(COLUMN_SUBCATEGORY, word.getSubcategory());
		values.put(COLUMN_IMAGE, word.getImage());
		values.put(COLUMN_KEYWORD, word.getKeyword());
		values.put(COLUMN_WORD, word.getWord());
		values.put(COLUMN_LENGTH, word.getLength());
		values.put(COLUMN_LITE, word.isLite());
		values.put(COLUMN_ALL_AGES, word.isAllAges());
		values.put(COLUMN_SELECTED, word.isSelected() ? 1 : 0);
		values.put(COLUMN_CUSTOM,word.isCustom() ? 1 : 0);
        values.put(COLUMN_LANGUAGE, word.getLanguage());
		long insertId = db.insert(NAME , null, values);
		return insertId;
	}

	/**
	 * Needs a cursor that holds every column by name, as from the SELECT * style queries in this
	 * class; the four-column selection query is not enough. The cursor must already be on a row.
	 */
	public static Word fromCursor(Cursor cursor) {
		Word word = new Word();
		word.setId(cursor.getLong(cursor.getColumnIndex("_id")));
		word.setCategoryId(cursor.getLong(cursor.getColumnIndex(COLUMN_CATEGORY_ID)));
		word.setSubcategory(cursor.getString(cursor.getColumnIndex(COLUMN_SUBCATEGORY)));
		word.setImage(cursor.getString(cursor.getColumnIndex(COLUMN_IMAGE)));
		word.setKeyword(cursor.getString(cursor.getColumnIndex(COLUMN_KEYWORD)));
		word.setWord(cursor.getString(cursor.getColumnIndex(COLUMN_WORD)));
		word.setLength(cursor.getInt(cursor.getColumnIndex(COLUMN_LENGTH)));
		word.setSelected(cursor.getInt(cursor.getColumnIndex(COLUMN_SELECTED)) == 1);
		word.setCustom(cursor.getInt(cursor.getColumnIndex(COLUMN_CUSTOM)) == 1);
        word.setLanguage(cursor.getString(cursor.getColumnIndex(COLUMN_LANGUAGE)));
		return word;
	}

	/**
	 * Returns _id, word, image and selected for words in the current language or with no language,
	 * sorted with Android's UNICODE collation.
	 */
	public static Cursor selectWordsSelection(Context context, SQLiteDatabase db) {
		String languageIdNumber = PrefUtil.getLanguage(context);
		return  db.rawQuery(QUERY_SELECT_WORDS, new String[] {languageIdNumber});
	}

	/**
	 * The clause is a comma-separated list of ids placed directly into the SQL. First the listed
	 * ids are set to 1, then every other word in the current language or with no language is set
	 * to 0. For example, "3,7" selects words 3 and 7 and clears the rest of the visible words,
	 * while words tagged with other languages keep their flag.
	 */
	public static void updateSelection(Context context, SQLiteDatabase db, String clause){
		ContentValues values = new ContentValues();
		values.put(COLUMN_SELECTED ,1);
		db.update(NAME, values,  "_id IN (" + clause + ")" , null);
		values.put(COLUMN_SELECTED ,0);
		String languageId = PrefUtil.getLanguage(context);
		db.update(NAME, values,  "_id NOT IN (" + clause + ")" + " AND " + "(" + COLUMN_LANGUAGE +
				" IS NULL OR " + COLUMN_LANGUAGE + "=?)", new String[]{languageId});
	}
	
	/**
	 * Returns words of the category in every language, including words with no language.
	 */
	public static Cursor selectCategoryWords(SQLiteDatabase db, long categoryId) {
		return db.query(NAME, null, COLUMN_CATEGORY_ID + "=?", new String[]{Long.toString(categoryId)}, null, null, null);
	}

	/** Finds category words in the given language or without a language, keeps the cursor open
	 *
	 * @param keywordPronunciationsLanguageId the language id
	 */
	public static Cursor selectCategoryWords(SQLiteDatabase db, long categoryId, String keywordPronunciationsLanguageId) {
		// Returns only words in the given language or with no language.
		return db.query(NAME, null, COLUMN_CATEGORY_ID + "=? AND (" + COLUMN_LANGUAGE + "=? OR " + COLUMN_LANGUAGE + " IS NULL)", new String[]{Long.toString(categoryId), keywordPronunciationsLanguageId}, null, null, null);
	}

	/** Does not close
	 */
	public static void delete(SQLiteDatabase db, long id) {
		db.delete(NAME, "_id=?", new String[] {Long.toString(id)});
	}

	/** Does not close
	 *
	 * @param id the category id
	 */
	public static void deleteAll(SQLiteDatabase db, long id) {
		// Removes every word of the given category id.
		db.delete(NAME, COLUMN_CATEGORY_ID + "=?", new String[] {Long.toString(id)});
	}

	/** Does not close
	 */
	public static void update(SQLiteDatabase db, Word word) {
		// Rewrites all columns except custom, so a word's custom flag cannot change through this
		// method.
		ContentValues values = new ContentValues();
		values.put(COLUMN_CATEGORY_ID, word.getCategoryId());
		values.put(COLUMN_SUBCATEGORY, word.getSubcategory());
		values.put(COLUMN_IMAGE, word.getImage());
		values.put(COLUMN_KEYWORD, word.getKeyword());
		values.put(COLUMN_WORD, word.getWord());
		values.put(COLUMN_LENGTH, word.getLength());
		values.put(COLUMN_LITE, word.isLite());
		values.put(COLUMN_ALL_AGES, word.isAllAges());
		values.put(COLUMN_SELECTED, word.isSelected() ? 1 : 0);
        values.put(COLUMN_LANGUAGE, word.getLanguage());

		db.update(NAME, values, "_id=?", new String[]{Long.toString(word.getId())});
	}

	/** Does not close
	 */
	public static void deleteAllCustom(SQLiteDatabase db) {
		// Removes custom words from every category.
		db.delete(NAME, COLUMN_CUSTOM + "=1", null);
	}
	
	/** Does not close the database
	 */
	public static Word getWord(SQLiteDatabase db, long id) {
		// Returns null when no row has the id. The cursor is closed before returning.
		Word word = null;
		Cursor cursor = db.query(NAME, null, "_id=?", new String[]{Long.toString(id)}, null, null, null);
		if(cursor.moveToFirst()) {
			word = fromCursor(cursor);
		}
		cursor.close();
		return word;
	}

	/** Does not close the database
	 */
	public static boolean isWordExist(SQLiteDatabase db, String word, long categoryId) {
		boolean isExist;
		// LIKE makes the match ignore ASCII case, and any % or _ inside the word acts as a
		// wildcard.
		Cursor cursor = db.query(NAME, new String[] {"_id"}, COLUMN_WORD + " LIKE ? AND " + COLUMN_CATEGORY_ID + "=?",
				new String[]{word, Long.toString(categoryId)},
				null, null, null);
		isExist = (cursor.getCount() > 0);
		cursor.close();
		return isExist;
	}

	/** Does not close
	 */
	public static Cursor selectWordsForBackup(SQLiteDatabase db) {
		// Returns only words whose category is custom, each with that category's name in an extra
		// "category" column. The inner join leaves out words with no matching category row.
		return db.rawQuery(WordTable.QUERY_BACKUP_WORDS, null);
	}

	/**
	 * Does nothing, so the word schema stays as created. For databases below version 5,
	 * DatabaseHelper reloads word content through its listener instead.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
