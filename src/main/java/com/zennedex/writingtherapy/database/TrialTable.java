/*
 * Stores the trials of a session in the "trials" table. Each Trial is written as one row and later
 * read back, and its target word is fetched again through WordTable. The usual sequence is
 * clearTrials, then saveAllTrials to insert the whole list, then narrow updates as a trial is
 * answered, hinted, seen or its overlay checked, each matched by _id. loadTrial finds a trial by
 * _id = index + 1, so positions line up only when the rows were inserted in order into an emptied
 * table whose ids restart at 1. No method here closes the database it is given.
 */
package com.zennedex.writingtherapy.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zennedex.therappylib.util.Log;
import com.zennedex.writingtherapy.database.model.Trial;

import java.util.ArrayList;

public class TrialTable {
    private static final String TAG = "TrialTable";

    public static final String NAME = "trials";

    public static final String COLUMN_TARGET_WORD_ID = "target_word_id";
    public static final String COLUMN_ORIGINAL_DIFFICULTY = "original_difficulty";
    public static final String COLUMN_DIFFICULTY = "current_difficulty";
    public static final String COLUMN_TARGET_LETTERS = "target_letters";
    public static final String COLUMN_FOIL_LETTERS = "foil_letters";
    public static final String COLUMN_GOT_CORRECT = "got_correct";
    public static final String COLUMN_FIRST_CORRECT = "first_correct";
    public static final String COLUMN_SCORED = "scored";
    public static final String COLUMN_EASY_HINT_USED = "easy_hint_used";
    public static final String COLUMN_OVERLAY_SEEN = "overlay_seen";
    public static final String COLUMN_SEEN = "seen";


    /**
     * Boolean fields are stored as INTEGER 0/1 and _id is the rowid alias, so SQLite assigns it on
     * insert.
     */
    public static final String DATABASE_CREATE = "CREATE TABLE " + NAME + " ("
            + "_id INTEGER PRIMARY KEY" + ","
            + COLUMN_TARGET_WORD_ID + " INTEGER,"
            + COLUMN_ORIGINAL_DIFFICULTY + " INTEGER,"
            + COLUMN_DIFFICULTY + " INTEGER,"
            + COLUMN_TARGET_LETTERS + " TEXT,"
            + COLUMN_FOIL_LETTERS + " TEXT,"
            + COLUMN_GOT_CORRECT + " INTEGER,"
            + COLUMN_FIRST_CORRECT + " INTEGER,"
            + COLUMN_SCORED + " INTEGER,"
            + COLUMN_SEEN + " INTEGER,"
            + COLUMN_EASY_HINT_USED + " INTEGER,"
            + COLUMN_OVERLAY_SEEN + " INTEGER" + ");";

    public static void onCreate(SQLiteDatabase db) {
        db.execSQL(DATABASE_CREATE);
    }

    /**
     * A database at version 1 or 2 gets a fresh table. At version 3, any existing table is dropped
     * and recreated, which discards every stored trial. Version 4 and above are left unchanged.
     */
    public static void onUpdate(SQLiteDatabase db, int oldVersion, int newVersion) {
        if ( oldVersion < 3 ) {
            onUpdateToVersion2(db);
        } else if (oldVersion < 4) {
            // LIKE without wildcards matches the table name exactly, ignoring ASCII case.
            Cursor questionCursor = db.rawQuery("SELECT name FROM sqlite_master "
                            + " WHERE type='table'"
                            + "    AND name LIKE '" + NAME + "'",
                    null);
            if (questionCursor.moveToFirst()) {
                Log.d(TAG, "onUpgrade: drop trial table");
                db.execSQL("DROP TABLE " + NAME);
            }
            questionCursor.close();
            onCreate(db);
        }
    }

    /**
     * Only creates the table; there is no earlier table to migrate.
     */
    private static void onUpdateToVersion2(SQLiteDatabase db) {
        onCreate(db);
    }

    /**
     * Do not close
     *
     * @return returns the row id of the inserted trial
     */
    public static long insert(SQLiteDatabase db, Trial trial) {

        // The target word must already be set, because its id is read from it. Booleans passed to
        // ContentValues are stored as 1 or 0, which fromCursor compares with 1. The returned row
        // id is not written back to the Trial, and db.insert returns -1 on failure.
        ContentValues values = new ContentValues();
        values.put(COLUMN_TARGET_WORD_ID, trial.getTargetWord().getId());
        values.put(COLUMN_ORIGINAL_DIFFICULTY, trial.getOriginalDifficulty());
        values.put(COLUMN_DIFFICULTY, trial.getDifficulty());
        values.put(COLUMN_TARGET_LETTERS, trial.getTargetLetters());
        values.put(COLUMN_FOIL_LETTERS, trial.getFoilLetters());
        values.put(COLUMN_GOT_CORRECT, trial.isGotCorrectAnswer());
        values.put(COLUMN_FIRST_CORRECT, trial.isFirstCorrectAnswer());
        values.put(COLUMN_SCORED, trial.isScored());
        values.put(COLUMN_EASY_HINT_USED, trial.isEasyHintUsed());
        values.put(COLUMN_OVERLAY_SEEN, trial.isOverlaySeen());
        values.put(COLUMN_SEEN, trial.isSeen());
        return db.insert(NAME, null, values);
    }

    /**
     * Do not close
     */
    private static Trial fromCursor(Cursor cursor, SQLiteDatabase db) {
        // The cursor must already sit on a row. Any failure is rethrown with the cursor position,
        // schema version, whether an upgrade is pending, row count and the result of moveToFirst;
        // building the message moves the cursor to the first row.
        try {
            Trial trial = new Trial();
            // The target word is not loaded here; callers set it afterwards from this id.
            trial.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            trial.setTargetWordId(cursor.getLong(cursor.getColumnIndex(COLUMN_TARGET_WORD_ID)));
            trial.setOriginalDifficulty(cursor.getInt(cursor.getColumnIndex(COLUMN_ORIGINAL_DIFFICULTY)));
            trial.setDifficulty(cursor.getInt(cursor.getColumnIndex(COLUMN_DIFFICULTY)));
            trial.setTargetLetters(cursor.getString(cursor.getColumnIndex(COLUMN_TARGET_LETTERS)));
            trial.setFoilLetters(cursor.getString(cursor.getColumnIndex(COLUMN_FOIL_LETTERS)));
            // Only a stored 1 reads as true; 0 or NULL reads as false.
            trial.setGotCorrectAnswer(cursor.getInt(cursor.getColumnIndex(COLUMN_GOT_CORRECT)) == 1);
            trial.setFirstCorrectAnswer(cursor.getInt(cursor.getColumnIndex(COLUMN_FIRST_CORRECT)) == 1);
            trial.setScored(cursor.getInt(cursor.getColumnIndex(COLUMN_SCORED)) == 1);
            trial.setOverlaySeen(cursor.getInt(cursor.getColumnIndex(COLUMN_OVERLAY_SEEN)) == 1);
            trial.setEasyHintUsed(cursor.getInt(cursor.getColumnIndex(COLUMN_EASY_HINT_USED)) == 1);
            trial.setSeen(cursor.getInt(cursor.getColumnIndex(COLUMN_SEEN)) == 1);
            return trial;
        } catch (Throwable throwable) {
            throw new RuntimeException("pos = " + cursor.getPosition() + ", ver no = " + db.getVersion() +
                    ", need upgrade = " + db.needUpgrade(DatabaseHelper.DATABASE_VERSION) + ", count = " + cursor.getCount() + ", move = " + cursor.moveToFirst());
        }
    }

    /**
     * Does not close, does not load the target word
     */
    public static void updateAnsweredTrial(SQLiteDatabase db, Trial trial) {
        // Writes only the answer outcome and the letter strings. Difficulty, hint, seen and
        // overlay columns keep their stored values. The row is matched by the Trial's id, which in
        // this class only fromCursor sets.
        ContentValues values = new ContentValues();
        values.put(COLUMN_GOT_CORRECT, trial.isGotCorrectAnswer());
        values.put(COLUMN_FIRST_CORRECT, trial.isFirstCorrectAnswer());
        values.put(COLUMN_SCORED, trial.isScored());
        values.put(COLUMN_TARGET_LETTERS, trial.getTargetLetters());
        values.put(COLUMN_FOIL_LETTERS, trial.getFoilLetters());

        db.update(NAME, values,  "_id=?" , new String[]{String.valueOf(trial.getId())});
    }

    /**
     * Does not close
     */
    public static void updateTrialSeen(SQLiteDatabase db, Trial trial) {
        // Changes only the seen column of the row with the trial's id.
        ContentValues values = new ContentValues();
        values.put(COLUMN_SEEN, trial.isSeen());

        db.update(NAME, values,  "_id=?" , new String[]{String.valueOf(trial.getId())});
    }

    /**
     * Does not close
     */
    public static void updateTrialOnHint(SQLiteDatabase db, Trial trial) {
        // Writes the state that a hint changes: the new difficulty, both letter strings and the
        // easy-hint flag.
        ContentValues values = new ContentValues();
        values.put(COLUMN_DIFFICULTY, trial.getDifficulty());
        values.put(COLUMN_FOIL_LETTERS, trial.getFoilLetters());
        values.put(COLUMN_TARGET_LETTERS, trial.getTargetLetters());
        values.put(COLUMN_EASY_HINT_USED, trial.isEasyHintUsed());

        db.update(NAME, values, "_id=?", new String[]{String.valueOf(trial.getId())});
    }

    /**
     * Does not close
     */
    public static void updateCheckOverlaySeen(SQLiteDatabase db, Trial trial) {
        // Changes only the overlay-seen column.
        ContentValues values = new ContentValues();
        values.put(COLUMN_OVERLAY_SEEN, trial.isOverlaySeen());

        db.update(NAME, values,  "_id=?" , new String[]{String.valueOf(trial.getId())});
    }

    /**
     * Does not close
     */
    public static void clearTrials(SQLiteDatabase db) {
        // Deletes every row. In a table without AUTOINCREMENT, the next insert then gets _id 1,
        // which is what loadTrial's index arithmetic expects.
        db.delete(NAME, null, null);
    }

    /**
     * Does not close
     */
    public static void saveAllTrials(SQLiteDatabase db, ArrayList<Trial> trials) {
        // All inserts run in one transaction, so they are committed together. The list order sets
        // the order of the ids, and so the index that loadTrial uses for each trial.
        db.beginTransaction();
        for (Trial trial : trials) {
            insert(db, trial);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Does not close
     *
     * @param isOffsetIndex 0 based index
     */
    public static Trial loadTrial(SQLiteDatabase db, int isOffsetIndex) {
        Cursor cursor = null;
        Trial trial;
        try {
            // Index 0 looks up _id "1" and index 4 looks up _id "5", with at most one row
            // returned.
            cursor = db.query(NAME, null, "_id=?", new String[]{String.valueOf(isOffsetIndex + 1)}, null, null, null, "1");
            // The result is not checked; when no row matches, fromCursor fails and throws its
            // diagnostic RuntimeException.
            cursor.moveToFirst(); //only take first row
            trial = fromCursor(cursor, db);
            // The word is null when no word row has that id.
            trial.setTargetWord(WordTable.getWord(db, trial.getTargetWordId()));
        }
        finally {
            if(cursor!=null) {
                cursor.close();
            }
        }
        return trial;
    }

    /**
     * Does not close
     */
    public static ArrayList<Trial> loadAllTrials(SQLiteDatabase db) {
        ArrayList<Trial> trials = new ArrayList<>();
        // There is no ORDER BY, so the order of the list is whatever SQLite returns for a plain
        // scan.
        Cursor cursor = db.query(NAME, null, null, null, null, null, null);
        try {
            cursor.moveToFirst();
            if(cursor.getCount()== 0) {
                // This early return still passes through the finally block, so the cursor is
                // closed.
                return trials;
            }
            while (!cursor.isAfterLast()) {
                Trial trial = fromCursor(cursor, db);
                // Runs one extra word query for each trial.
                trial.setTargetWord(WordTable.getWord(db, trial.getTargetWordId()));
                trials.add(trial);
                cursor.moveToNext();
            }
        }
        finally {
            cursor.close();
        }
        return trials;
    }
}
