/*
 * Stores foils, word ids attached to a trial at given positions, and reads them back as Word
 * objects. Rows reference trials(_id) with ON DELETE CASCADE, which acts only on connections with
 * foreign keys enabled, as DatabaseHelper.getWritableDatabase sets up; resetFoilsForTrial and
 * clearFoils delete rows directly.
 */
package com.zennedex.comprehensiontherappy.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.zennedex.comprehensiontherappy.database.model.Word;

import java.util.ArrayList;

public class FoilsTable {
    public static final String NAME = "foils";
    public static final String COLUMN_POSITION = "position";
    public static final String WORD_ID = "word_id";
    public static final String TRIAL_ID = "trial_id";

    private static final String DATABASE_CREATE =
            "CREATE TABLE " + NAME + " (" + BaseColumns._ID + " INTEGER PRIMARY KEY," +
                    WORD_ID + " INTEGER," +
                    COLUMN_POSITION + " INTEGER," +
                    TRIAL_ID + " INTEGER,FOREIGN KEY(trial_id) REFERENCES trials(_id) ON DELETE CASCADE);";

    public static void onCreate(SQLiteDatabase db) {
        db.execSQL(DATABASE_CREATE);
    }

    /**
     * For databases stored before version 3 the table is created here; from version 3 on nothing
     * changes.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if(oldVersion < 3) {
            onUpgradeToVersion2(db);
        }
    }

    private static void onUpgradeToVersion2(SQLiteDatabase db) {
        onCreate(db);
    }

    /**
     * Returns the new row id, or -1 when SQLiteDatabase.insert fails.
     */
    public static long insert(SQLiteDatabase db, long trialId, long wordId, int position){
        ContentValues values = new ContentValues();
        values.put(COLUMN_POSITION, position);
        values.put(WORD_ID, wordId);
        values.put(TRIAL_ID, trialId);
        return db.insert(NAME, null, values);
    }

    /**
     * Builds one Word per foil row through a separate WordTable.getWord lookup; with no ORDER BY
     * the list follows SQLite's row order, not the position column. Returns an empty list for a
     * trial without foils, and the finally block closes the cursor even if a lookup throws.
     */
    public static ArrayList<Word> getFoilsForTrial(SQLiteDatabase db, long trialId) {
        Cursor cursor = db.query(NAME, null, TRIAL_ID + "=?", new String[]{String.valueOf(trialId)}, null, null, null);
        try {
            ArrayList<Word> words = new ArrayList<>();
            while (cursor.moveToNext()) {
                words.add(WordTable.getWord(db, cursor.getLong(cursor.getColumnIndex(WORD_ID))));
            }
            return words;
        } finally {
            cursor.close();
        }
    }

    public static void resetFoilsForTrial(SQLiteDatabase db, long trialId) {
        db.delete(NAME, TRIAL_ID + "=?", new String[]{String.valueOf(trialId)});
    }

    public static void clearFoils(SQLiteDatabase db){
        db.delete(NAME, null, null);
    }
}
