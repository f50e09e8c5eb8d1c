/*
 * Defines the word_translate table and a migration that removes it. onCreate builds nothing, so a
 * fresh database has no such table, and upgrading from below version 2 drops it if it exists.
 * insert writes a keyword, language and word row and returns SQLiteDatabase.insert's row id.
 */
package com.zennedex.comprehensiontherappy.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.zennedex.comprehensiontherappy.database.model.WordTranslate;
import com.zennedex.therappylib.util.Log;

public class WordTranslateTable {

	// Database table
	public static final String NAME = "word_translate";

	public static final String COLUMN_KEYWORD = "keyword";
	public static final String COLUMN_LANGUAGE = "language";
	public static final String COLUMN_WORD = "word";

	// Database creation SQL statement
	private static final String DATABASE_CREATE = "CREATE TABLE " + NAME + " (" +
			BaseColumns._ID + " INTEGER PRIMARY KEY," +
			COLUMN_KEYWORD + " TEXT," +
			COLUMN_LANGUAGE + " TEXT," +
			COLUMN_WORD + " TEXT" +
			");";


	public static void onCreate(SQLiteDatabase database) {
		// The table is not created.
    }

	/**
	 * Acts only for databases below version 2; later upgrades leave the table as it is.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion < 2) {
			onUpgradeToVersion2(db);
		}
	}

	/**
	 * Drops the word_translate table if it exists.
	 *
	 * @param db the database to migrate
	 */
	private static void onUpgradeToVersion2(SQLiteDatabase db) {
		// The sqlite_master lookup makes the DROP run only when the table exists, so upgrading a
		// database without it does not fail.
		String select_qeury = "SELECT name FROM sqlite_master  WHERE type='table'    AND name LIKE 'word_translate'";
		Cursor cursor = db.rawQuery(select_qeury, null);
		if (cursor.moveToFirst()) {
			db.execSQL("DROP TABLE word_translate");
			Log.d("Word translate table", "onUpgrade: drop trial table");
		}
		cursor.close();
	}

	/**
	 * Returns -1 when the insert fails, for example when no word_translate table exists.
	 */
	public static long insert(SQLiteDatabase db, WordTranslate wordTranslate) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_KEYWORD, wordTranslate.getKeyword());
		values.put(COLUMN_LANGUAGE, wordTranslate.getLanguage());
		values.put(COLUMN_WORD, wordTranslate.getWord());
		return db.insert(NAME, null, values);
	}
}
