/*
 * Static helpers for a SQLite table of trial error texts, where each row is keyed by _id and
 * tagged with a trial number. insert and update map a TrialError to ContentValues, and fromCursor
 * maps a row back. The queries read all rows, read the newest row of one trial, or delete rows.
 * Each method takes an open database from the caller, who is in charge of opening and closing it.
 */
package com.zennedex.therappylib.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.zennedex.therappylib.R;
import com.zennedex.therappylib.TherapyApplication;

public class ErrorTable {

    public static final String NAME = "ErrorTable";

    public static final String COLUMN_TEXT = "text";
    public static final String COLUMN_TRIAL_NUM = "trialNo";

    /**
     * _id INTEGER PRIMARY KEY aliases SQLite's rowid, so the row ID returned by insert is the new
     * _id.
     */
    private static final String DATABASE_CREATE =
            "CREATE TABLE ErrorTable ("
                    + "_id INTEGER PRIMARY KEY,"
                    + COLUMN_TEXT + " TEXT, "
                    + COLUMN_TRIAL_NUM + " INTEGER"
                    + ");";

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion,
                                 int newVersion) {
        // Nothing to do on DB upgrade
    }

    public static long insert(SQLiteDatabase db, TrialError trialError) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_TEXT, trialError.getText());
        values.put(COLUMN_TRIAL_NUM, trialError.getTrialNum());

        // Returns the new row ID, or -1 if the insert fails, as SQLiteDatabase.insert does.
        return db.insert(NAME, null, values);
    }

    public static void update(SQLiteDatabase db, TrialError trialError) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_TEXT, trialError.getText());
        values.put(COLUMN_TRIAL_NUM, trialError.getTrialNum());

        // Matches on the object's id, so it changes nothing when no row has that id, for example
        // when setId was never called.
        db.update(NAME, values, BaseColumns._ID + "=?", new String[] {
                Long.toString(trialError.getId())
        });
    }

    public static TrialError fromCursor(Cursor cursor) {
        TrialError trialError = new TrialError();

        // getColumnIndex returns -1 for a column that is absent, so the cursor must include _id,
        // text and trialNo, as SELECT * does.
        long id = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
        String errorText = cursor.getString(cursor.getColumnIndex
                (COLUMN_TEXT));
        int trialNum = cursor.getInt(cursor.getColumnIndex
                (COLUMN_TRIAL_NUM));

        trialError.setId(id);
        trialError.setText(errorText);
        trialError.setTrialNum(trialNum);

        return trialError;
    }

    public static Cursor getAll(SQLiteDatabase db){
        // Ordered by trial number first, then by insertion order within each trial.
        return db.rawQuery("SELECT * FROM ErrorTable ORDER BY trialNo, _id", null);
    }

    public static void clearAll(SQLiteDatabase db) {
        db.delete(NAME, null, null);
    }

    public static void deleteSkipped(SQLiteDatabase db, long trialId) {
        // Removes the previous trial's "skipped" rows. For example, trialId 5 deletes rows with
        // trialNo 4 whose text exactly equals the skipped string resource as resolved in the
        // current locale.
        db.delete(NAME, COLUMN_TRIAL_NUM + " = " + (trialId - 1) + " AND " + COLUMN_TEXT + " = ?",
                new String[] {TherapyApplication.getInstance().getString(R.string.skipped)});
    }

    public static TrialError getLastError(SQLiteDatabase db, int trialIndex){
        // Newest row first by _id, and only the first row is read. The cursor is closed on both
        // the empty path and the found path.
        Cursor cursor = db.rawQuery(" SELECT * FROM " + NAME + " WHERE " + COLUMN_TRIAL_NUM + " = " + trialIndex + " ORDER BY _id DESC ", null);
        if(!cursor.moveToFirst()){
            cursor.close();
            return null;
        }
        TrialError trialError = fromCursor(cursor);
        cursor.close();
        return trialError;
    }
}
