/*
 * Opens the app's SQLite file and builds or migrates its schema by calling each table's static
 * create and upgrade methods in a fixed order, then lets an optional listener do further work. On
 * upgrade from below version 6, the name, custom flag, selected flag and id of every category are
 * read before any table migration runs, and the listener gets them at the end. Each writable
 * handle has foreign-key enforcement switched on, which the cascading delete declared on word rows
 * needs in order to take effect.
 */
package com.zennedex.writingtherapy.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zennedex.therappylib.database.CategoryUpdate;
import com.zennedex.therappylib.database.ErrorTable;
import com.zennedex.therappylib.util.recommendations.MotivationPhrasesTable;
import com.zennedex.therappylib.util.session.SessionTable;

import java.util.ArrayList;

public class DatabaseHelper extends SQLiteOpenHelper {

    public static final int DATABASE_VERSION = 10;
    public static final String DATABASE_NAME = "wt_data.db";
    /**
     * Set only by the two-argument constructor; with the one-argument constructor it stays null.
     */
    private OnDatabaseUpgradeListener mListener;

    public interface OnDatabaseUpgradeListener {

        void onCreate(SQLiteDatabase db);
        void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion, ArrayList<CategoryUpdate> categoryUpdates);
        void reImportWords(SQLiteDatabase db);
    }

    public DatabaseHelper(Context context, OnDatabaseUpgradeListener listener) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mListener = listener;
    }

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        WordTable.onCreate(db);
        CategoryTable.onCreate(db);
        SessionTable.onCreate(db);
        TrialTable.onCreate(db);
        MotivationPhrasesTable.onCreate(db);
        ErrorTable.onCreate(db);
        if (mListener != null) {
            mListener.onCreate(db);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        ArrayList<CategoryUpdate> categoryUpdates = new ArrayList<>();
        // if version < 6 save the custom and selected state of every category
        if(oldVersion < 6 ) {
            // Read before CategoryTable.onUpgrade below, so the listener sees the category rows as
            // they were before migration.
            Cursor categories = db.rawQuery("SELECT * FROM category ORDER BY _id", null);
            while(categories.moveToNext()) {
                categoryUpdates.add(new CategoryUpdate(
                                categories.getString(categories.getColumnIndex("name")),
                                categories.getInt(categories.getColumnIndex("custom"))!=0,
                                categories.getInt(categories.getColumnIndex("selected"))!=0,
                                categories.getInt(categories.getColumnIndex("_id"))
                ));
            }
            categories.close();
        }

        WordTable.onUpgrade(db, oldVersion, newVersion);
        if(oldVersion < 5 ) {
            // Words are reloaded through the listener after the word table upgrade and before the
            // category upgrade.
            mListener.reImportWords(db);
        }
        CategoryTable.onUpgrade(db, oldVersion, newVersion);
        // create the error table for databases older than version 4
        if (oldVersion < 4) {
            // Creating the table first gives the ErrorTable.onUpgrade call that follows a table to
            // work on.
            ErrorTable.onCreate(db);
        }
        ErrorTable.onUpgrade(db, oldVersion, newVersion);
        SessionTable.onUpgrade(db, oldVersion, newVersion);
        TrialTable.onUpdate(db, oldVersion, newVersion);
        // The flag is true only when coming from a version below 4.
        MotivationPhrasesTable.onUpgrade(db, oldVersion < 4);
        if (mListener != null) {
            // The list is empty unless the old version was below 6.
            mListener.onUpgrade(db, oldVersion, newVersion, categoryUpdates);
        }
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase db = super.getWritableDatabase();
        db.execSQL("PRAGMA foreign_keys = ON;");
        return db;
    }
}
