/*
 * Maps Trial objects to rows of the SQLite trials table and back, and creates or rebuilds that
 * table during schema migration. A row is written in stages: insert stores the trial, updateFoils
 * later records the foil count and target position and adds one FoilsTable row per foil, and
 * updateTrialSeen, updateTrialAnswered and resetFoils each rewrite a subset of columns by row id.
 * Reads go through fromCursor; getTrial and getAllTrials then attach the target word from
 * WordTable and, when the stored foil count is nonzero, the foils from FoilsTable. clearTrials
 * empties both the trials and foils tables.
 */
package com.zennedex.comprehensiontherappy.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.zennedex.comprehensiontherappy.database.model.Trial;
import com.zennedex.therappylib.util.Log;

import java.util.ArrayList;

public class TrialTable {

	private static final String TAG = "TRIALS_TABLE";

	// Database table
	public static final String NAME = "trials";

	public static final String COLUMN_TARGET_POS = "target_pos";
	public static final String COLUMN_USER_SELECT = "user_select";
	public static final String COLUMN_HINT_USED = "hint_used";
	public static final String COLUMN_REPEAT_USED = "repeat_used";
	/**
	 * The stored column name is get_correct, not got_correct; changing the string would stop
	 * existing rows from being read under this constant.
	 */
	public static final String COLUMN_GOT_CORRECT = "get_correct";
	public static final String COLUMN_IS_HINT_DISPLAYED = "is_hint_displayed";
	public static final String COLUMN_TARGET_WORD_ID = "target_word_id";
	public static final String COLUMN_FOILS_COUNT = "foils_count";
	public static final String COLUMN_SEEN = "seen";
	public static final String COLUMN_HINT_CLICKED = "HINT_CLICKED";
	/**
	 * Private, unlike the other columns, so only this class reads or writes the hint click count.
	 */
	private static final String COLUMN_CLICK_COUNT = "HINT_CLICK_COUNT";
	public static final String COLUMN_ERROR = "COLUMN_ERROR";

	// Database creation SQL statement
	private static final String DATABASE_CREATE = "CREATE TABLE " + NAME + " (" +
			BaseColumns._ID + " INTEGER PRIMARY KEY," +
			COLUMN_TARGET_POS + " INTEGER," +
			COLUMN_USER_SELECT + " INTEGER," +
			COLUMN_HINT_USED + " INTEGER," +
			COLUMN_REPEAT_USED + " INTEGER," +
			COLUMN_GOT_CORRECT + " INTEGER," +
			COLUMN_IS_HINT_DISPLAYED + " INTEGER," +
			COLUMN_TARGET_WORD_ID + " INTEGER," +
			COLUMN_FOILS_COUNT + " INTEGER," +
			COLUMN_SEEN + " INTEGER," +
			COLUMN_CLICK_COUNT + " INTEGER," +
			COLUMN_ERROR + " TEXT," +
			COLUMN_HINT_CLICKED + " INTEGER);";

	/**
	 * Builds the trials table on a fresh database from DATABASE_CREATE.
	 */
	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	/**
	 * Any database below version 4 takes the first branch: the existing trials table, if any, is
	 * dropped and rebuilt empty, so every stored trial is discarded.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion < 4) {

			// Looking the table up in sqlite_master first means DROP TABLE only runs when the
			// table exists, since dropping a missing table raises an error.
			String select_qeury = "SELECT name FROM sqlite_master  WHERE type='table'    AND name LIKE 'trials'";
			Cursor cursor = db.rawQuery(select_qeury, null);
			if (cursor.moveToFirst()) {
				db.execSQL("DROP TABLE trials");
				Log.d(TAG, "onUpgrade: drop trial table");
			}
			cursor.close();
			// Runs whether or not a table was dropped, so the rebuilt table always has the current
			// column set.
			db.execSQL(DATABASE_CREATE);
		} else if (oldVersion < 3) {
			onUpgradeToVersion2(db);
		}
	}

	/**
	 * Creates the trials table.
	 *
	 * @param db the database to migrate
	 */
	private static void onUpgradeToVersion2(SQLiteDatabase db) {
		// Add table
		db.execSQL(DATABASE_CREATE);
	}

	/**
	 * Writes every column except the foil count, which stays null until updateFoils runs. The
	 * got-correct column takes isFirstCorrectAnswer here, while updateTrialAnswered writes
	 * isGotCorrectAnswer. Returns the new row id, or -1 if SQLiteDatabase.insert fails.
	 */
	public static long insert(SQLiteDatabase database, Trial trial) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_TARGET_POS, trial.getTargetPosition());
		values.put(COLUMN_USER_SELECT, trial.getUserSelect());
		values.put(COLUMN_HINT_USED, trial.getHintUsed());
		values.put(COLUMN_REPEAT_USED, trial.getRepeatUsed());
		values.put(COLUMN_GOT_CORRECT, trial.isFirstCorrectAnswer());
		values.put(COLUMN_IS_HINT_DISPLAYED, trial.isHintDisplayed());
		// The trial must already have a target word; a null word throws NullPointerException here.
		values.put(COLUMN_TARGET_WORD_ID, trial.getTargetWord().getId());
		values.put(COLUMN_SEEN, trial.isSeen());
		values.put(COLUMN_CLICK_COUNT, trial.getHintClick());
		values.put(COLUMN_HINT_CLICKED, trial.isHintClicked());
		values.put(COLUMN_ERROR, trial.getError());
		return database.insert(NAME, null, values);
	}

	public static void updateFoils(SQLiteDatabase database, Trial trial) {
		ContentValues values = new ContentValues();

		// Brings the foil count in line with the list before saving, and also changes the Trial
		// itself. Example: a count of 3 with a list of 4 foils sets the count to 4, so 4 is stored
		// and the loop below inserts 4 foil rows.
		if (trial.getFoilsCount() == trial.getFoilList().size()) {
			values.put(TrialTable.COLUMN_FOILS_COUNT, trial.getFoilsCount());
		} else {
			trial.setFoilsCount(trial.getFoilList().size());
			values.put(TrialTable.COLUMN_FOILS_COUNT, trial.getFoilsCount());
		}

		values.put(TrialTable.COLUMN_TARGET_POS, trial.getTargetPosition());

        Log.d(TAG, "updateFoils: trialId = " + trial.getId());

		// The row update and all foil inserts are committed together by setTransactionSuccessful
		// followed by endTransaction.
		database.beginTransaction();
		database.update(NAME, values, BaseColumns._ID + "=?",
				new String[]{String.valueOf(trial.getId())});

		// Each foil row gets its list index as its position, so foils at indexes 0, 1 and 2 are
		// stored with positions 0, 1 and 2.
		for (int i = 0; i < trial.getFoilsCount(); i++) {
			FoilsTable.insert(database, trial.getId(), trial.getFoilList().get(i).getId(), i);
		}
		database.setTransactionSuccessful();
		database.endTransaction();
	}

	/**
	 * Sets the foil count to 0 and the target position to -1 in the stored row only; FoilsTable
	 * rows and the Trial object are left as they are. With a count of 0, getTrial later skips
	 * loading foils.
	 */
	public static void resetFoils(SQLiteDatabase database, Trial trial) {
		ContentValues values = new ContentValues();
		values.put(TrialTable.COLUMN_FOILS_COUNT, 0);
		values.put(TrialTable.COLUMN_TARGET_POS, -1);

		Log.d(TAG, "updateFoils: trialId = " + trial.getId());
		database.update(NAME, values, BaseColumns._ID + "=?",
				new String[]{String.valueOf(trial.getId())});
	}

	/**
	 * Rewrites only the answer-related columns; target word, foil count, target position and seen
	 * flag keep their stored values.
	 */
	public static void updateTrialAnswered(SQLiteDatabase database, Trial trial) {
		ContentValues values = new ContentValues();
		values.put(TrialTable.COLUMN_USER_SELECT, trial.getUserSelect());
		values.put(TrialTable.COLUMN_HINT_USED, trial.getHintUsed());
		values.put(TrialTable.COLUMN_IS_HINT_DISPLAYED,
				trial.isHintDisplayed());
		values.put(TrialTable.COLUMN_REPEAT_USED, trial.getRepeatUsed());
		values.put(TrialTable.COLUMN_GOT_CORRECT,
				trial.isGotCorrectAnswer());
		values.put(TrialTable.COLUMN_CLICK_COUNT,
				trial.getHintClick());
		values.put(TrialTable.COLUMN_HINT_CLICKED,
				trial.isHintClicked());
		values.put(COLUMN_ERROR, trial.getError());
		database.update(NAME, values, BaseColumns._ID + "=?",
				new String[]{String.valueOf(trial.getId())});
	}

	/**
	 * Rewrites only the seen flag of the row whose id matches the trial.
	 */
	public static void updateTrialSeen(SQLiteDatabase database, Trial trial) {
		ContentValues values = new ContentValues();
		values.put(TrialTable.COLUMN_SEEN,
				trial.isSeen());
		database.update(NAME, values, BaseColumns._ID + "=?",
				new String[]{String.valueOf(trial.getId())});
	}

	/**
	 * Reads the cursor's current row; flags count as true only when the stored integer is exactly
	 * 1. The target word and foils are not loaded here, only the target word id, so callers attach
	 * them afterwards.
	 */
	public static Trial fromCursor(Cursor cursor, SQLiteDatabase db) {
		try {
			Trial trial = new Trial();
			trial.setId(cursor.getLong(cursor.getColumnIndex(BaseColumns._ID)));
			trial.setTargetPosition(cursor.getInt(cursor.getColumnIndex(COLUMN_TARGET_POS)));
			trial.setUserSelect(cursor.getInt(cursor.getColumnIndex(COLUMN_USER_SELECT)));
			trial.setHintUsed(cursor.getInt(cursor.getColumnIndex(COLUMN_HINT_USED)));
			trial.setRepeatUsed(cursor.getInt(cursor.getColumnIndex(COLUMN_REPEAT_USED)));
			trial.setGotCorrectAnswer(cursor.getInt(cursor.getColumnIndex(COLUMN_GOT_CORRECT)) == 1);
			trial.setHintDisplayed(cursor.getInt(cursor.getColumnIndex(COLUMN_IS_HINT_DISPLAYED)) == 1);
			trial.setFoilsCount(cursor.getInt(cursor.getColumnIndex(COLUMN_FOILS_COUNT)));
			trial.setTargetWordId(cursor.getLong(cursor.getColumnIndex(COLUMN_TARGET_WORD_ID)));
			trial.setSeen(cursor.getInt(cursor.getColumnIndex(COLUMN_SEEN)) == 1);
			trial.setHintClick(cursor.getInt(cursor.getColumnIndex(COLUMN_CLICK_COUNT)));
			trial.setHintClicked(cursor.getInt(cursor.getColumnIndex(COLUMN_HINT_CLICKED)) == 1);
			trial.setErrorText(cursor.getString(cursor.getColumnIndex(COLUMN_ERROR)));

			return trial;
		} catch (Throwable e) {
			// Any failure while reading is rethrown with the cursor position, database version,
			// needUpgrade result and row count in the message; building the message calls
			// moveToFirst, which moves the cursor.
			throw new RuntimeException("pos = " + cursor.getPosition() + ", ver no = " + db.getVersion()
					+ ", need upgrade = " + db.needUpgrade(10) + ", count = " + cursor.getCount()
					+ ", move = " + cursor.moveToFirst());
		}
	}

	/**
	 * Deletes all trial rows and then all foil rows, as two separate statements.
	 */
	public static void clearTrials(SQLiteDatabase database) {
		database.delete(NAME, null, null);
		FoilsTable.clearFoils(database);
	}

	/**
	 * Inserts each trial in list order, one insert per trial, without updating foil counts or
	 * foils.
	 */
	public static void saveAllTrials(SQLiteDatabase database, ArrayList<Trial> trialList) {
		for (Trial trial : trialList) {
			TrialTable.insert(database, trial);
		}
	}

	/**
	 * Limits the query to one row. If no row has this id, moveToFirst leaves the cursor before the
	 * first row, the reads in fromCursor fail, and a RuntimeException is thrown. The cursor is
	 * closed in the finally block in every case.
	 */
	public static Trial getTrial(SQLiteDatabase database, int id) {
		Cursor cursor = database.query(NAME, null, BaseColumns._ID + "=?",
				new String[]{String.valueOf(id)}, null, null, null, "1");

		try {
			cursor.moveToFirst();
			Trial trial = fromCursor(cursor, database);
			// getWord returns null when the word row is missing, so the trial can end up with a
			// null target word.
			trial.setTargetWord(WordTable.getWord(database, trial.getTargetWordId()));
			if (trial.getFoilsCount() != 0) {
				trial.setFoils(FoilsTable.getFoilsForTrial(database, trial.getId()));
			}
			return trial;
		} finally {
			cursor.close();
		}
	}

	public static ArrayList<Trial> getAllTrials(SQLiteDatabase database) {
		ArrayList<Trial> trialList = new ArrayList<>();
		Cursor cursor = database.query(NAME, null, null, null, null, null, null);

		try {
			cursor.moveToFirst();
			// After moveToFirst, a count of 0 means there is no row to read, so the empty list is
			// returned before fromCursor is called.
			if (cursor.getCount() == 0)
				return trialList;
			// do-while because moveToFirst has already positioned the cursor on the first row;
			// moveToNext returns false after the last row and ends the loop.
			do {
				Trial trial = fromCursor(cursor, database);
				trial.setTargetWord(WordTable.getWord(database,
						trial.getTargetWordId()));
				if (trial.getFoilsCount() > 0)
					trial.setFoils(FoilsTable.getFoilsForTrial(database,
							trial.getId()));
				trialList.add(trial);
			} while (cursor.moveToNext());
			return trialList;
		} finally {
			cursor.close();
		}
	}

}
