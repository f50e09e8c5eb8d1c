/*
 * Persists the trials of a training session as one row per trial, holding the target word id, up
 * to three foil words, per-position click flags, and hint and correctness flags. Rows are written
 * in list order by saveAllTrials, usually after clearTrials, and read back one at a time by
 * getTrial, which treats a trial's zero-based index as its _id minus one. Booleans go in as 1/0
 * and are read back by comparing with 1, and target words are resolved through WordTable by id.
 */
package com.zennedex.readingtherapy.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import com.zennedex.readingtherapy.database.model.Trial;

import java.util.ArrayList;
import java.util.List;

/*
 * Training table
 */
public class TrialTable {

    public static final String NAME = "trials";

    public static final String COLUMN_TARGET_WORD_ID = "target_word_id";
    public static final String COLUMN_TARGET_POSITION = "target_position"; //target position on screen: 0,1,2,3

    public static final String COLUMN_USER_SELECT = "user_select";//which option user touched to play?
    public static final String COLUMN_SEEN = "is_seen";
    public static final String COLUMN_FOIL_1 = "foil_1";
    public static final String COLUMN_FOIL_2 = "foil_2";
    public static final String COLUMN_FOIL_3 = "foil_3";
    public static final String COLUMN_ITEM_0_CLICKED = "item_0_clicked";
    public static final String COLUMN_ITEM_1_CLICKED = "item_1_clicked";
    public static final String COLUMN_ITEM_2_CLICKED = "item_2_clicked";
    public static final String COLUMN_ITEM_3_CLICKED = "item_3_clicked";
    private static final String TAG = "TRIALS_TABLE";
    //foil words
    private static final String[] FOILS = {"foil_1", "foil_2", "foil_3"};
    //COLUMNS of clicks per item
    private static final String[] CLICKED = {"item_0_clicked", "item_1_clicked", "item_2_clicked", "item_3_clicked"};
    public static final String COLUMN_HINT_SHOWED = "HINT_CLICKED";
    public static final String COLUMN_HINT_USED = "HINT_USED";
    public static final String COLUMN_GOT_CORRECT = "get_correct";//was answer correct

    private static final String DATABASE_CREATE = "CREATE TABLE " + NAME + " (" +
            "_id INTEGER PRIMARY KEY," +
            COLUMN_USER_SELECT + " INTEGER," +
            COLUMN_TARGET_POSITION + " INTEGER," +
            COLUMN_SEEN + " INTEGER, " +
            FOILS[0] + " TEXT," + FOILS[1] + " TEXT," + FOILS[2] + " TEXT," +
            CLICKED[0] + " INTEGER, " +
            CLICKED[1] + " INTEGER, " +
            CLICKED[2] + " INTEGER, " +
            CLICKED[3] + " INTEGER, " +
            COLUMN_GOT_CORRECT + " INTEGER," +
            COLUMN_TARGET_WORD_ID + " INTEGER," +
            COLUMN_HINT_SHOWED + " INTEGER, " +
            COLUMN_HINT_USED + " INTEGER);";

    public static void onCreate(SQLiteDatabase db) {
        db.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // LIKE compares case-insensitively, so a table named trials in any letter case counts as
        // present.
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master  WHERE type='table'    AND name LIKE '" + NAME + "'", null);
        // Creates the table only when it is missing, so an upgrade keeps existing trial rows
        // untouched.
        if (!c.moveToFirst()) {
            onUpgradeToVersion2(db);
        }
        c.close();
    }

    private static void onUpgradeToVersion2(SQLiteDatabase db) {
        onCreate(db);
    }

    /**
     * The foil list must hold at most three entries and the clicked-items array at least four, or
     * the array indexing throws; returns the new row id, or -1 when SQLiteDatabase.insert fails.
     */
    public static long insert(SQLiteDatabase db, Trial trial) {
        ContentValues values = new ContentValues();

        //foil words
        List<String> list = trial.getFoils();
        int i = 0;
        for (i = 0; i < list.size(); i++) {
            values.put(FOILS[i], list.get(i));
        }
        // Pads unused foil columns with null, e.g. two foils leave foil_3 null.
        for (; i < FOILS.length; i++) {
            values.put(FOILS[i], (String) null);
        }

        //clicks per word
        for (i = 0; i < CLICKED.length; i++) {
            values.put(CLICKED[i], trial.getClickedItems()[i]);
        }

        values.put(COLUMN_SEEN, trial.isSeen());
        values.put(COLUMN_USER_SELECT, trial.getUserSelect());
        values.put(COLUMN_GOT_CORRECT, trial.isFirstCorrectAnswer());
        values.put(COLUMN_TARGET_WORD_ID, trial.getTargetWord().getId());
        values.put(COLUMN_HINT_SHOWED, trial.isHintShows());
        values.put(COLUMN_HINT_USED, trial.isHintUsed());
        values.put(COLUMN_TARGET_POSITION, trial.getTargetPosition());

        return db.insert(NAME, null, values);
    }

    /**
     * Rewrites every column of the row whose _id equals the trial id, and returns how many rows
     * changed, 0 when no such row exists.
     */
    public static long update(SQLiteDatabase db, Trial trial) {
        ContentValues values = new ContentValues();

        //foil words
        List<String> list = trial.getFoils();
        int i = 0;
        for (i = 0; i < list.size(); i++) {
            values.put(FOILS[i], list.get(i));
        }
        for (; i < FOILS.length; i++) {
            values.put(FOILS[i], (String) null);
        }

        //clicks per word
        for (i = 0; i < CLICKED.length; i++) {
            values.put(CLICKED[i], trial.getClickedItems()[i]);
        }

        values.put(BaseColumns._ID, trial.getId());
        values.put(COLUMN_SEEN, trial.isSeen());
        values.put(COLUMN_USER_SELECT, trial.getUserSelect());
        values.put(COLUMN_GOT_CORRECT, trial.isGotCorrectAnswer());
        values.put(COLUMN_TARGET_WORD_ID, trial.getTargetWord().getId());
        values.put(COLUMN_HINT_SHOWED, trial.isHintShows());
        values.put(COLUMN_HINT_USED, trial.isHintUsed());
        values.put(COLUMN_TARGET_POSITION, trial.getTargetPosition());

        return db.update(NAME, values, BaseColumns._ID + "=?", new String[]{String.valueOf(trial.getId())});
    }

    /**
     * Sets only the target word id, not the word itself, which getTrial resolves separately. Empty
     * or null foil columns are skipped, so a row holding two foils yields a list of two.
     */
    public static Trial fromCursor(Cursor c, SQLiteDatabase db) {
        try {
            Trial trial = new Trial();
            trial.setId(c.getLong(c.getColumnIndex(BaseColumns._ID)));
            trial.setTargetPosition(c.getInt(c.getColumnIndex(COLUMN_TARGET_POSITION)));
            trial.setUserSelect(c.getInt(c.getColumnIndex(COLUMN_USER_SELECT)));
            trial.setHintShows(c.getInt(c.getColumnIndex(COLUMN_HINT_SHOWED)) == 1);
            trial.setHintUsed(c.getInt(c.getColumnIndex(COLUMN_HINT_USED)) == 1);
            trial.setCorrectAnswered(c.getInt(c.getColumnIndex(COLUMN_GOT_CORRECT)) == 1);
            trial.setTargetWordId(c.getInt(c.getColumnIndex(COLUMN_TARGET_WORD_ID)));
            trial.setSeen(c.getInt(c.getColumnIndex(COLUMN_SEEN)) == 1);
            for (int i = 0; i < FOILS.length; i++) {
                String s = c.getString(c.getColumnIndex(FOILS[i]));
                if (!TextUtils.isEmpty(s)) trial.getFoils().add(s);
            }
            for (int i = 0; i < CLICKED.length; i++) {
                if (c.getInt(c.getColumnIndex(CLICKED[i])) == 1) trial.clickItem(i);
            }
            return trial;
        } catch (Throwable t) {
            // A failure while reading any column is reported with the cursor position, the stored
            // schema version, whether it is older than 9, the row count and whether the cursor can
            // move to a first row; building this message moves the cursor.
            throw new RuntimeException("pos = " + c.getPosition() + ", ver no = " + db.getVersion() + ", need upgrade = " + db.needUpgrade(9) + ", count = " + c.getCount() + ", move = " + c.moveToFirst());

        }

    }


    /**
     * Once all rows are gone, SQLite hands out row ids from 1 again, so a following saveAllTrials
     * gives the trials _id 1 to n in list order, which is what getTrial's arithmetic expects.
     */
    public static void clearTrials(SQLiteDatabase db) {
        db.delete(TrialTable.NAME, null, null);
    }

    public static void saveAllTrials(SQLiteDatabase db, ArrayList<Trial> trials) {
        // One transaction covers all inserts, so they are committed together and run much faster
        // than separate writes.
        db.beginTransaction();
        for (Trial t : trials) {
            insert(db, t);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public static Trial getTrial(SQLiteDatabase db, int trialNumber) {
        // Trial numbers are zero-based while _id starts at 1, so trial 0 reads the row with _id 1.
        Cursor c = db.query(NAME, null, "_id=?", new String[]{String.valueOf(trialNumber + 1)}, null, null, null, "1");
        try {
            // If no row matches, the cursor stays before the first row and fromCursor fails with
            // its diagnostic RuntimeException.
            c.moveToFirst();
            Trial t = fromCursor(c, db);
            t.setTargetWord(WordTable.getWord(db, t.getTargetWordId()));
            return t;
        } finally {
            c.close();
        }
    }

    public static ArrayList<Trial> getAllTrials(SQLiteDatabase db) {
        ArrayList<Trial> trials = new ArrayList<Trial>();
        Cursor c = db.query(NAME, null, null, null, null, null, null);
        try {
            // The returned trials carry only their target word id, because unlike getTrial this
            // method does not look the words up.
            c.moveToFirst();
            if (c.getCount() == 0) {
                return trials;
            }
            do {
                trials.add(fromCursor(c, db));
            } while (c.moveToNext());
        } finally {
            c.close();
        }
        return trials;
    }

    public static int getSeenTrialsCount(SQLiteDatabase db) {
        Log.d(TAG, "restore seen trials");
        // The count comes from the cursor's row count; moving the cursor first does not change it.
        Cursor c = db.rawQuery("SELECT * FROM " + NAME + " WHERE " + COLUMN_SEEN + "=1", null);
        c.moveToNext();
        int count = c.getCount();
        c.close();
        return count;

    }

}
