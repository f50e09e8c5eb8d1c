/*
 * Maps Question objects, each holding up to six question texts for one word, to rows of a SQLite
 * table that references Words rows by id. insert and update both fill their values through
 * bindContentValues, and fromCursor turns a row back into a Question; load uses it for a word id
 * and otherwise returns an unsaved placeholder. During an upgrade from below version 5, the table
 * keeps only rows whose word id is among the words the WordTable.queryAllCustom cursor returns.
 */
package com.zennedex.namingtherappy.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.zennedex.namingtherappy.database.model.Question;
import com.zennedex.namingtherappy.database.model.Word;

public class QuestionTable {
    public static final String NAME = "questions";
    public static final String COLUMN_WORD_ID = "word_id";

    private static final String COLUMN_Q1 = "question_1";
    private static final String COLUMN_Q2 = "question_2";
    private static final String COLUMN_Q3 = "question_3";
    private static final String COLUMN_Q4 = "question_4";
    private static final String COLUMN_Q5 = "question_5";
    private static final String COLUMN_Q6 = "question_6";

    /**
     * word_id points at the Words row; with SQLite foreign keys enabled, deleting that word also
     * deletes its question rows through the cascade.
     */
    private static final String DATABASE_CREATE = "CREATE TABLE " + NAME + " (" +
            BaseColumns._ID + " INTEGER PRIMARY KEY," +
            COLUMN_WORD_ID + " INTEGER," +
            COLUMN_Q1 + " TEXT," +
            COLUMN_Q2 + " TEXT," +
            COLUMN_Q3 + " TEXT," +
            COLUMN_Q4 + " TEXT," +
            COLUMN_Q5 + " TEXT," +
            COLUMN_Q6 + " TEXT," +
            "FOREIGN KEY(" + COLUMN_WORD_ID + ") REFERENCES " + "Words" + "(" + BaseColumns._ID +
                ") ON DELETE CASCADE" +
            ");";

    private static final String QUERY_QUESTION = "SELECT * FROM " + NAME + " WHERE " +
            COLUMN_WORD_ID + " =?";

    /**
     * Returns the new row id from SQLiteDatabase.insert, or -1 when the insert fails; _id is not
     * among the bound values, so SQLite assigns it.
     */
    public static long insert(SQLiteDatabase db, Question question) {
        ContentValues cv = new ContentValues();
        bindContentValues(cv, question);
        return db.insert(NAME, null, cv);
    }

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Upgrades from version 5 or later leave the table untouched; older ones drop rows whose
        // word is not in the custom-word cursor.
        if(oldVersion < 5) {
            deleteData(database);
        }
    }

    private static void deleteData(SQLiteDatabase database) {
        // The cursor is read in full into an id list before the delete and is closed afterwards;
        // the ids are inlined into the SQL, not bound.
        Cursor cursor = WordTable.queryAllCustom(database);
        String customWordsID = getCustomWordsID(cursor);
        database.delete(QuestionTable.NAME, QuestionTable.COLUMN_WORD_ID + " NOT IN " + customWordsID, null);
        cursor.close();
    }

    /**
     * Builds a parenthesised SQL list from the id of every word in the cursor, e.g. ids 3 and 7
     * give "3, 7, ", the trailing ", " is cut, and the result is "(3, 7)". With no rows it yields
     * "(-1)", so the NOT IN list is never empty.
     */
    private static String getCustomWordsID(Cursor cursor) {
        StringBuilder builder = new StringBuilder();
        while (cursor.moveToNext()) {
            Word word = WordTable.fromCursor(cursor);
            builder.append(word.getId()).append(", ");
        }
        if(builder.length() > 2) {
            builder.delete(builder.length() - 2, builder.length());
        } else {
            builder.append("-1");
        }
        builder.insert(0, "(");
        builder.append(")");
        return builder.toString();
    }

    public static Question load(long word_id, SQLiteDatabase db) {
        Cursor cursor = db.rawQuery(QUERY_QUESTION, new String[] {String.valueOf(word_id)});
        Question question;
        if(cursor.moveToFirst()) {
            question = fromCursor(cursor);
        }else {
            // With no row for the word, a blank Question bound to word_id is returned, its id of
            // -1 marking that nothing is stored yet; with several rows only the first is read.
            question = new Question();
            question.setWordId(word_id);
            question.setId(-1L);
        }
        cursor.close();
        return question;
    }

    public static Question fromCursor(Cursor cursor) {
        Question question = new Question();
        question.setId(cursor.getLong(cursor.getColumnIndex(BaseColumns._ID)));

        question.setWordId(cursor.getLong(cursor.getColumnIndex(COLUMN_WORD_ID)));

        question.setQuestion1(cursor.getString(cursor.getColumnIndex(COLUMN_Q1)));
        question.setQuestion2(cursor.getString(cursor.getColumnIndex(COLUMN_Q2)));
        question.setQuestion3(cursor.getString(cursor.getColumnIndex(COLUMN_Q3)));
        question.setQuestion4(cursor.getString(cursor.getColumnIndex(COLUMN_Q4)));

        // Null or empty texts for the fifth and sixth questions are not set, so the Question keeps
        // whatever values it starts with.
        String q = cursor.getString(cursor.getColumnIndex(COLUMN_Q5));
        if(!TextUtils.isEmpty(q)) {
            question.setQuestion5(q);
        }
        q = cursor.getString(cursor.getColumnIndex(COLUMN_Q6));
        if(!TextUtils.isEmpty(q)) {
            question.setQuestion6(q);
        }

        return question;
    }

    public static void update(SQLiteDatabase db, Question question) {
        ContentValues cv = new ContentValues();
        bindContentValues(cv, question);
        // Matches on _id and rewrites every bound column; a placeholder from load with id -1
        // matches no row, so nothing is saved for it.
        db.update(NAME, cv, BaseColumns._ID + "=?", new String[]{Long.toString(question.getId())});
    }

    private static void bindContentValues(ContentValues cv, Question question) {
        // word_id and the first four texts are written as given, nulls included; only the last two
        // get the handling below.
        cv.put(COLUMN_WORD_ID, question.getWordId());
        cv.put(COLUMN_Q1, question.getQuestion1());
        cv.put(COLUMN_Q2, question.getQuestion2());
        cv.put(COLUMN_Q3, question.getQuestion3());
        cv.put(COLUMN_Q4, question.getQuestion4());

        String question5 = question.getQuestion5();
        // Empty texts and the literal string "null" store NULL, so an update clears the column.
        if(!TextUtils.isEmpty(question5) && !question5.equals("null")) {
            cv.put(COLUMN_Q5, question5);
        } else {
            cv.putNull(COLUMN_Q5);
        }
        String question6 = question.getQuestion6();
        if(!TextUtils.isEmpty(question6) && !question6.equals("null")) {
            cv.put(COLUMN_Q6, question6);
        } else {
            cv.putNull(COLUMN_Q6);
        }
    }

    public static Cursor loadAllCustom(SQLiteDatabase database) {
        // The join and the custom = 1 filter run against the Words table, so the result carries
        // columns of both tables, each with its own _id.
        String select = "SELECT * FROM " + NAME + " INNER JOIN " + "Words" + " ON " + NAME + "." + COLUMN_WORD_ID +
                " = " + "Words" + "." + BaseColumns._ID + " WHERE " + "custom" + " = 1";
        return database.rawQuery(select, new String[0]);
    }
}
