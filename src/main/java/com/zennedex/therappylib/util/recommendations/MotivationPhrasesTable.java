/*
 * Defines and manages the SQLite table of motivation phrases and picks one to show for a score.
 * The schema, insert and fromCursor share the column names declared here, and each band flag is
 * stored as an integer column. getPhraseForScore maps a score to one band column and filters by
 * the current language. SQLite then returns a single random matching row, which fromCursor turns
 * into a MotivationPhrase.
 */
package com.zennedex.therappylib.util.recommendations;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.zennedex.therappylib.util.AppUtil;

import java.util.Locale;

public class MotivationPhrasesTable {

	public static final String NAME = "motivation_phrases";
    private static final String TAG = MotivationPhrasesTable.class.getSimpleName();

	public static final String COLUMN_PHRASE = "phrase";
	public static final String COLUMN_LANGUAGE = "language";
	public static final String COLUMN_BAD = "bad";
	public static final String COLUMN_NOT_BAD = "not_bad";
	public static final String COLUMN_GOOD = "good";
	public static final String COLUMN_VERY_GOOD = "very_good";

	private static final String DATABASE_CREATE = "CREATE TABLE "
			+ NAME + " (" + BaseColumns._ID + " INTEGER PRIMARY KEY,"
			+ COLUMN_PHRASE + " TEXT,"
			+ COLUMN_LANGUAGE + " TEXT,"
			+ COLUMN_BAD + " INTEGER,"
			+ COLUMN_NOT_BAD + " INTEGER,"
			+ COLUMN_GOOD + " INTEGER,"
			+ COLUMN_VERY_GOOD + " INTEGER);";

	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	/**
	 * Rebuilds the table only when clean is true, which discards every stored phrase; with clean
	 * false the existing table and rows are kept.
	 */
	public static void onUpgrade(SQLiteDatabase database, boolean clean) {
		if (clean) {
			dropTable(database);
			onCreate(database);
		}
	}

	private static void dropTable(SQLiteDatabase database) {
		// Checks sqlite_master first so DROP TABLE runs only when the table exists, avoiding an
		// error on a database that never created it.
		String query = "SELECT name FROM sqlite_master " +
				" WHERE type='table' " +
				"   AND name LIKE '" + NAME + "'";
		Cursor c = database.rawQuery(query, null);

		if (c.moveToFirst()) {
			database.execSQL("DROP TABLE " + NAME);
		}
		c.close();
	}

	private static void onUpgradeToVersion2(SQLiteDatabase database) {
		onCreate(database);
	}

	public static long insert(SQLiteDatabase database, MotivationPhrase phrase) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_PHRASE, phrase.getPhrase());
		values.put(COLUMN_LANGUAGE, phrase.getLanguage());
		// Booleans go in as SQLite integers; fromCursor reads a band as true only when its column
		// equals 1.
		values.put(COLUMN_BAD, phrase.isForBad());
		values.put(COLUMN_NOT_BAD, phrase.isForNotBad());
		values.put(COLUMN_GOOD, phrase.isForGood());
		values.put(COLUMN_VERY_GOOD, phrase.isForVeryGood());

		return database.insert(NAME, null, values);
	}

	public static MotivationPhrase fromCursor(Cursor cursor) {
		MotivationPhrase phrase = new MotivationPhrase();
		phrase.setPhrase(cursor.getString(cursor.getColumnIndex(COLUMN_PHRASE)));
		phrase.setLanguage(cursor.getString(cursor.getColumnIndex(COLUMN_LANGUAGE)));
		phrase.setForBad(cursor.getInt(cursor.getColumnIndex(COLUMN_BAD)) == 1);
		phrase.setForNotBad(cursor.getInt(cursor.getColumnIndex(COLUMN_NOT_BAD)) == 1);
		phrase.setForGood(cursor.getInt(cursor.getColumnIndex(COLUMN_GOOD)) == 1);
		phrase.setForVeryGood(cursor.getInt(cursor.getColumnIndex(COLUMN_VERY_GOOD)) == 1);

		return phrase;
	}

	public static MotivationPhrase getPhraseForScore(SQLiteDatabase db, int mScore) {
		String selection = null;
		String[] selectionArgs = new String[2];

		Locale currentLocale = getCurrentLocale();
		String language = currentLocale.getLanguage();

		// Falls back to the "us" language code when the locale gives no language or one outside
		// AppUtil.LANGUAGES.
		if(TextUtils.isEmpty(language) || !AppUtil.LANGUAGES.contains(language)){
			language = "us";
		}

		selection = COLUMN_LANGUAGE + " = ? AND ";

		String field;
		// Scores map to bands by strictly-greater comparisons against the builder's thresholds, so
		// 90 selects very_good, 89 and 70 good, 69 and 50 not_bad, and 49 or below bad.
		if (mScore > RecommendationBuilder.GOOD_THRESHOLD) {
			field = COLUMN_VERY_GOOD;
		} else if (mScore > RecommendationBuilder.NOT_BAD_THRESHOLD) {
			field = COLUMN_GOOD;
		} else if (mScore > RecommendationBuilder.BAD_THRESHOLD) {
			field = COLUMN_NOT_BAD;
		} else {
			field = COLUMN_BAD;
		}

		selection += field + " = ?";
		selectionArgs[0] = language;
		selectionArgs[1] = "1";

		// Ordering by RANDOM() with a limit of 1 returns one matching phrase picked at random on
		// each call.
		Cursor cursor = db.query(MotivationPhrasesTable.NAME, null, selection, selectionArgs, null, null, "RANDOM()", "1");

		try {
			cursor.moveToFirst();
			return fromCursor(cursor);
		} finally {
			cursor.close();
		}
	}

	private static Locale getCurrentLocale() {
		return AppUtil.getCurrentLocale();
	}
}
