/*
 * Opens the app's SQLite file and hands schema work to the table classes: onCreate builds every
 * table, and onUpgrade lets each table migrate itself while collecting the category,
 * part-of-speech and category-selection lists that three of them return. Once the tables are done,
 * the optional listener receives the same database, plus those lists on upgrade, so it can
 * populate or restore rows. getWritableDatabase also switches on foreign-key enforcement for the
 * connection it returns.
 */
package com.zennedex.comprehensiontherappy.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zennedex.comprehensiontherappy.database.model.Category;
import com.zennedex.comprehensiontherappy.database.model.PosSelection;
import com.zennedex.therappylib.database.CategoryUpdate;
import com.zennedex.therappylib.util.recommendations.MotivationPhrasesTable;
import com.zennedex.therappylib.util.session.SessionTable;

import java.util.ArrayList;

public class DatabaseHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "data.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored and new versions; the
     * table classes compare oldVersion against thresholds such as 3 and 10.
     */
    public static final int DATABASE_VERSION = 10;

    /**
     * Null when the one-argument constructor is used; both callbacks check it before calling.
     */
    private OnDatabaseUpgradeListener mListener;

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
        WordTranslateTable.onCreate(db);
        CategoryTable.onCreate(db);
        PosTable.onCreate(db);
        CategorySelectTable.onCreate(db);
        TrialTable.onCreate(db);
        FoilsTable.onCreate(db);
        MotivationPhrasesTable.onCreate(db);
        SessionTable.onCreate(db);

        if(mListener != null) {
            mListener.onCreate(db);
        }
    }

    /**
     * The three lists are captured from their tables' upgrade calls and passed to the listener
     * only after every table has migrated. MotivationPhrasesTable receives only a flag telling
     * whether the stored version is below 4.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        WordTable.onUpgrade(db, oldVersion, newVersion);
        WordTranslateTable.onUpgrade(db, oldVersion, newVersion);
        ArrayList<Category> categoryList = CategoryTable.onUpgrade(db, oldVersion, newVersion);
        ArrayList<PosSelection> posSelectionsList = PosTable.onUpgrade(db, oldVersion, newVersion);
        ArrayList<CategoryUpdate> categoryUpdatesList = CategorySelectTable.onUpgrade(db, oldVersion, newVersion);
        TrialTable.onUpgrade(db, oldVersion, newVersion);
        FoilsTable.onUpgrade(db, oldVersion, newVersion);
        MotivationPhrasesTable.onUpgrade(db, oldVersion < 4);
        SessionTable.onUpgrade(db, oldVersion, newVersion);

        if(mListener != null) {
            mListener.onUpgrade(db, oldVersion, newVersion, categoryUpdatesList, categoryList, posSelectionsList);
        }
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase writableDatabase = super.getWritableDatabase();
        writableDatabase.execSQL("PRAGMA foreign_keys = ON;");
        return writableDatabase;
    }

    public interface OnDatabaseUpgradeListener {
        void onCreate(SQLiteDatabase db);
        void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion, ArrayList<CategoryUpdate> categoryUpdatesList, ArrayList<Category> customCategoryList, ArrayList<PosSelection> posSelectionsList);
    }
}
