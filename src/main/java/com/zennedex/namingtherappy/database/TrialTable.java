/*
 * Saves a practice session as numbered trial rows, each holding a word's name and image, its
 * position, answer flags, the cues used, a rating and an optional link to a Words row.
 * insertAllTrials pads the word and question lists up to a limit and writes one row per word in a
 * transaction; updateTrial later rewrites a row found by its position. restore and getTrial read
 * rows joined with Words through fromCursor, getTrial adding the word's Question, while
 * restoreTest and getTestTrial read the table alone through fromTestCursor. Any upgrade drops and
 * recreates the table, so stored trials do not survive it.
 */
package com.zennedex.namingtherappy.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import com.zennedex.namingtherappy.database.model.Question;
import com.zennedex.namingtherappy.database.model.Trial;
import com.zennedex.namingtherappy.database.model.Word;
import com.zennedex.therappylib.TherapyApplication;

import java.io.File;
import java.util.ArrayList;

public class TrialTable {
    private static final String TAG = "trialTable";
    public static String NAME = "Trials";
    public static String COLUMN_IMAGE = "IMAGE";
    public static String COLUMN_WORD_NAME = "WORD_NAME";
    public static String COLUMN_WORD_ID = "WORD_ID";
    public static String COLUMN_POSITION = "POSITION";
    public static String COLUMN_CATEGORY = "CATEGORY";
    public static String COLUMN_SEEN = "SEEN";
    public static String COLUMN_ANSWERED = "ANSWERED";
    public static String COLUMN_USED_CUES_LIST = "USED_CUES_LIST";
    public static String COLUMN_LAST_CUE_USED_BEFORE_CORRECT = "LAST_CUE_USED_BEFORE_CORRECT";
    public static String COLUMN_ACTIVE_CUE = "ACTIVE_CUE";
    public static String COLUMN_ANSWERED_CORRECT = "ANSWERED_CORRECT";
    public static String COLUMN_ANSWERED_INCORRECT = "ANSWERED_INCORRECT";
    public static String COLUMN_RATING = "RATING";

    /**
     * WORD_ID links a trial to a Words row and is deleted with it when foreign keys are enforced;
     * CATEGORY keeps the category id without a reference.
     */
    public static final String DATABASE_CREATE = "CREATE TABLE " + NAME +
            " (" + BaseColumns._ID + " INTEGER PRIMARY KEY," +
            COLUMN_WORD_NAME + " TEXT," +
            COLUMN_POSITION + " INTEGER," +
            COLUMN_IMAGE + " TEXT," +
            COLUMN_SEEN + " INTEGER," +
            COLUMN_ANSWERED + " INTEGER," +
            COLUMN_USED_CUES_LIST + " TEXT," +
            COLUMN_LAST_CUE_USED_BEFORE_CORRECT + " INTEGER, " +
            COLUMN_ACTIVE_CUE + " TEXT," +
            COLUMN_ANSWERED_CORRECT + " INTEGER," +
            COLUMN_ANSWERED_INCORRECT + " INTEGER," +
            COLUMN_WORD_ID + " INTEGER," +
            COLUMN_RATING + " TEXT," +
            COLUMN_CATEGORY + " INTEGER, " +
            "FOREIGN KEY(WORD_ID) REFERENCES " + "Words" + "(" + BaseColumns._ID + ") ON DELETE CASCADE" + ");";

    public static void onCreate(SQLiteDatabase db) {
        db.execSQL(DATABASE_CREATE);
    }

    /**
     * Returns the number of rows written, which equals words.size() after padding. When questions
     * is non-null it needs at least as many entries as words, since question i is paired with word
     * i through the running counter, which also becomes the trial's position, starting at 0.
     */
    public static int insertAllTrials(ArrayList<Word> words, ArrayList<Question> questions, SQLiteDatabase db ,final int limit) {
        Trial trial;
        Log.d(TAG, "replaceAll: delete all");
        bindLimit(words, questions, limit);

        // All inserts go into one transaction that is committed at endTransaction after
        // setTransactionSuccessful.
        db.beginTransaction();
        int counter = 0;
        Question question;
        for(Word word : words) {
            trial = new Trial();
            trial.setWord(word);
            if(questions != null) {
                question = questions.get(counter);
                trial.setQuestion(question);
            }
            trial.setCatId(word.getCategory());
            trial.setPosition(counter);
            trial.setWordName(word.getName());
            trial.setImage(word.getImage());

            insertTrial(trial, db);
            counter++;
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        return counter;
    }

    /**
     * Pads the lists in place by appending copies of their earliest entries until words reaches
     * limit; e.g. words [A, B] with limit 5 becomes [A, B, A, B, A], because offset also walks
     * over appended copies. A limit of zero or below, or lists already at or above it, leave them
     * unchanged; a positive limit needs a non-empty words list.
     */
    private static void bindLimit(ArrayList<Word> words, ArrayList<Question> questions, int limit) {
        int offset = 0;
        while(limit > 0 && words.size() < limit) {
            words.add(new Word(words.get(offset)));
            if(questions != null) {
                questions.add(new Question(questions.get(offset)));
            }
            offset++;
        }
    }

    public static void insertTrial(Trial trial, SQLiteDatabase db) {
        ContentValues cv = bindContentValues(trial);
        db.insert(NAME, null, cv);
    }

    public static ArrayList<Trial> restore(SQLiteDatabase db){
        Log.d(TAG, "restore all");
        // The inner join leaves out trials whose WORD_ID is null or points at no Words row, such
        // as those inserted for a word without an id.
        Cursor cursor = db.rawQuery("SELECT * FROM " + NAME + " INNER JOIN " + "Words" +
                        " ON " + NAME + "." + COLUMN_WORD_ID + " = " + "Words" + "." + BaseColumns._ID, null);

        ArrayList<Trial> trials = new ArrayList<>();

        while (cursor.moveToNext()) {
            Trial t = fromCursor(cursor, db);
            trials.add(t);
        }
        cursor.close();
        return trials;
    }

    public static ArrayList<Trial> restoreTest(SQLiteDatabase db){
        Log.d(TAG, "restore Test all");
        Cursor cursor = db.rawQuery("SELECT * FROM " + NAME, null);

        ArrayList<Trial> trials = new ArrayList<>();

        while (cursor.moveToNext()) {
            Trial t = fromTestCursor(cursor);
            trials.add(t);
        }
        cursor.close();
        return trials;
    }

    /**
     * Expects a cursor on a row joined with Words, since the Word is built by WordTable.fromCursor
     * from the same row.
     */
    public static Trial fromCursor(Cursor cursor, SQLiteDatabase db) {
        try {
            Trial trial = new Trial();
            trial.setImage(cursor.getString(cursor.getColumnIndex(COLUMN_IMAGE)));
            trial.setActiveCue(cursor.getString(cursor.getColumnIndex(COLUMN_ACTIVE_CUE)));
            trial.setSeen(cursor.getInt(cursor.getColumnIndex(COLUMN_SEEN)) != 0);
            trial.setAnswered(cursor.getInt(cursor.getColumnIndex(COLUMN_ANSWERED)) != 0);
            trial.setAnsweredCorrectly(cursor.getInt(cursor.getColumnIndex(COLUMN_ANSWERED_CORRECT)) != 0);
            trial.setAnsweredIncorrectly(cursor.getInt(cursor.getColumnIndex(COLUMN_ANSWERED_INCORRECT)) != 0);
            trial.setLastCueUsedBeforeCorrect(cursor.getInt(cursor.getColumnIndex(COLUMN_LAST_CUE_USED_BEFORE_CORRECT)));
            trial.setPosition(cursor.getInt(cursor.getColumnIndex(COLUMN_POSITION)));
            Word word = WordTable.fromCursor(cursor);
            trial.setWord(word);
            trial.setWordName(cursor.getString(cursor.getColumnIndex(COLUMN_WORD_NAME)));
            trial.setRating(cursor.getString(cursor.getColumnIndex(COLUMN_RATING)));
            // USED_CUES_LIST holds comma-separated integers, e.g. "2,0,3" adds cues 2, 0 and 3 in
            // that order; a null or empty value adds none.
            String usedCues = cursor.getString(cursor.getColumnIndex(COLUMN_USED_CUES_LIST));
            if (!TextUtils.isEmpty(usedCues)) {
                String[] cues = usedCues.split(",");
                for (int i = 0; i < cues.length; i++) {
                    trial.addUsedCues(Integer.valueOf(cues[i]));
                }
            }
            return trial;
        }catch (Throwable t) {
            throw new RuntimeException("pos = " + cursor.getPosition() + ", ver no = " + db.getVersion() +
                    ", need upgrade = " + db.needUpgrade(6) + ", count = " + cursor.getCount() + ", move = " + cursor.moveToFirst());
        }
    }

    private static ContentValues bindContentValues(Trial trial) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_ACTIVE_CUE, trial.getActiveCue());
        // Boolean values put here are stored as 1 or 0, which the readers turn back into flags by
        // testing for nonzero.
        cv.put(COLUMN_SEEN, trial.isSeen());
        cv.put(COLUMN_ANSWERED, trial.getAnswered());
        cv.put(COLUMN_ANSWERED_CORRECT, trial.getAnsweredCorrectly());
        cv.put(COLUMN_ANSWERED_INCORRECT, trial.getAnsweredIncorrectly());
        cv.put(COLUMN_IMAGE, trial.getImage());
        cv.put(COLUMN_LAST_CUE_USED_BEFORE_CORRECT, trial.getLastCueUsedBeforeCorrect());
        cv.put(COLUMN_POSITION, trial.getPosition());
        cv.put(COLUMN_WORD_NAME, trial.getWordName());
        cv.put(COLUMN_CATEGORY, Long.valueOf(trial.getCatId()));
        cv.put(COLUMN_RATING, trial.getRating());
        // WORD_ID is only written for a word with a real id; otherwise an insert leaves it NULL
        // and an update keeps the stored value, since update touches only the columns given.
        if(trial.getWord() != null && trial.getWord().getId() != -1L) {
            cv.put(COLUMN_WORD_ID, trial.getWord().getId());
        }
        String strUsedCues = trial.getUsedCuesString();
        cv.put(COLUMN_USED_CUES_LIST, strUsedCues);
        return cv;
    }

    public static Trial getTrial(final int position, SQLiteDatabase db) {
        // Expects a row at this position that joins to a Words row; the first such row is read.
        Cursor cursor =db.rawQuery("SELECT * FROM " + NAME +
                        " INNER JOIN " + "Words" +
                        " ON " + NAME + "." + COLUMN_WORD_ID + "=" + "Words" + "." + BaseColumns._ID +
                        " WHERE " + COLUMN_POSITION + "=?",
                new String[]{String.valueOf(position)});
        cursor.moveToFirst();
        Trial t = fromCursor(cursor, db);
        // The Question comes from QuestionTable.load, which gives a blank one with id -1 when the
        // word has no stored questions.
        t.setQuestion(QuestionTable.load(t.getWord().getId(), db));
        cursor.close();
        return t;
    }

    public static void updateTrial(Trial trial, SQLiteDatabase db) {
        ContentValues cv = bindContentValues(trial);
        // Rows are matched on POSITION rather than _id, so every row sharing that position
        // receives these values.
        db.update(NAME, cv, COLUMN_POSITION + "=?", new String[]{Long.toString(trial.getPosition())});
    }

    public static Trial getTestTrial(final int position, SQLiteDatabase db) {
        // The position here is the row's index in the unfiltered query result, not the POSITION
        // column.
        Cursor cursor =db.rawQuery("SELECT * FROM " + NAME, null);
        cursor.moveToPosition(position);
        Trial t = fromTestCursor(cursor);
        cursor.close();
        return t;
    }

    /**
     * Reads the table without Words, so the trial carries no Word object and takes its category
     * from the CATEGORY column.
     */
    private static Trial fromTestCursor(Cursor cursor) {
        Trial trial = new Trial();
        trial.setImage(cursor.getString(cursor.getColumnIndex(COLUMN_IMAGE)));
        trial.setAnswered(cursor.getInt(cursor.getColumnIndex(COLUMN_ANSWERED)) != 0);
        trial.setAnsweredCorrectly(cursor.getInt(cursor.getColumnIndex(COLUMN_ANSWERED_CORRECT)) != 0);
        trial.setAnsweredIncorrectly(cursor.getInt(cursor.getColumnIndex(COLUMN_ANSWERED_INCORRECT)) != 0);
        trial.setLastCueUsedBeforeCorrect(cursor.getInt(cursor.getColumnIndex(COLUMN_LAST_CUE_USED_BEFORE_CORRECT)));
        trial.setPosition(cursor.getInt(cursor.getColumnIndex(COLUMN_POSITION)));
        trial.setWordName(cursor.getString(cursor.getColumnIndex(COLUMN_WORD_NAME)));
        trial.setCatId(cursor.getInt(cursor.getColumnIndex(COLUMN_CATEGORY)));
        String usedCues = cursor.getString(cursor.getColumnIndex(COLUMN_USED_CUES_LIST));
        if (!TextUtils.isEmpty(usedCues)) {
            String[] cues = usedCues.split(",");
            for (int i = 0; i < cues.length; i++) {
                trial.addUsedCues(Integer.valueOf(cues[i]));
            }
        }

        return trial;
    }

    public static ArrayList<Trial> getAllTrials(SQLiteDatabase database) {
        ArrayList<Trial> routes = restore(database);
        return routes;
    }


    public static ArrayList<Trial> create(SQLiteDatabase db) {
        return null;
    }

    /**
     * Removes every trial row but keeps the table.
     */
    public static void deleteAll(SQLiteDatabase db) {
        db.delete(NAME, null, null);
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // LIKE compares the table name without regard to ASCII case; whether or not the table
        // existed, it is created afresh afterwards.
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master " +
                " WHERE type='table' " +
                "   AND name LIKE '" + NAME +"'", null);

        if (c.moveToFirst()) {
            db.execSQL("DROP TABLE " + NAME);
            Log.d(TAG, "onUpgrade: drop trial table");
        }
        else {
            Log.d(TAG, "onUpgrade: skip create table");
        }
        c.close();
        TrialTable.onCreate(db);
    }

    /**
     * The count covers every row with SEEN equal to 1, whatever position the cursor is moved to.
     */
    public static int getSeenTrialsCount(SQLiteDatabase db) {
        Log.d(TAG, "restore seen trials");
        Cursor cursor = db.rawQuery("SELECT * FROM " + NAME + " WHERE " + COLUMN_SEEN + "=1" , null);
        cursor.moveToNext();
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * True only when records/recordings.zip exists under the app's files directory and holds at
     * least one byte; no database is read.
     */
    public static boolean isRecordPresent() {
        File file = new File(TherapyApplication.getInstance().getFilesDir().getAbsolutePath() + "/records/recordings.zip");
        return file.exists() && file.length() > 0;
    }

    /**
     * Scoring counts as used once any trial row has a non-null RATING.
     */
    public static boolean isScoringUsed(SQLiteDatabase db) {
        Cursor cursor =db.rawQuery("SELECT * FROM " + NAME +
                        " WHERE " + COLUMN_RATING + " IS NOT NULL ", null);
        int count = cursor.getCount();
        cursor.close();
        return count > 0;
    }
}
