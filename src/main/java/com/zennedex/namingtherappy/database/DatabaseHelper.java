/*
 * Opens the app's SQLite database nt_data.db at schema version 6 and creates or upgrades the
 * tables through each table class's static onCreate and onUpgrade. An optional listener is called
 * last in both cases. On upgrade it also gets the categories read from a pre-version-5 schema,
 * because the category table is dropped during that upgrade. Every writable database handed out
 * has foreign key enforcement switched on.
 */
package com.zennedex.namingtherappy.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.zennedex.therappylib.database.CategoryUpdate;
import com.zennedex.therappylib.database.ErrorTable;
import com.zennedex.therappylib.util.recommendations.MotivationPhrasesTable;
import com.zennedex.therappylib.util.session.SessionTable;

import java.util.ArrayList;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = "NT_DB_HELPER";

    public static final String DATABASE_NAME = "nt_data.db";
    public static final int DATABASE_VERSION = 6;

    /**
     * This is null when the one-argument constructor is used, and both callbacks check for that.
     */
    private OnDatabaseUpgradeListener mListener;

    public interface OnDatabaseUpgradeListener {
        void onCreate(SQLiteDatabase database);
        void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion,
                       ArrayList<CategoryUpdate> categoryFields);
    }

    public DatabaseHelper(Context context, OnDatabaseUpgradeListener listener) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mListener = listener;
    }

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        Log.d(TAG, "onCreate:");
        WordTable.onCreate(database);
        CategoryTable.onCreate(database);
        QuestionTable.onCreate(database);
        TestTable.onCreate(database);
        TrialTable.onCreate(database);
        ErrorTable.onCreate(database);
        MotivationPhrasesTable.onCreate(database);
        SessionTable.onCreate(database);
        if (mListener != null) {
            mListener.onCreate(database);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        Log.d(TAG, "onUpgrade: old=" + oldVersion + " new=" + newVersion);
        ArrayList<CategoryUpdate> categoryFields = new ArrayList<>();
        // The snapshot must come before CategoryTable.onUpgrade, which drops and recreates the
        // table for these versions. It reads the old single selected column, and for upgrades from
        // 5 or later the list passed to the listener stays empty.
        if (oldVersion < 5) {
            Cursor cursorCategory = database.rawQuery("SELECT * FROM category ORDER BY _id", null);
            while (cursorCategory.moveToNext()) {
                String name = cursorCategory.getString(cursorCategory.getColumnIndex("name"));
                boolean custom = cursorCategory.getInt(cursorCategory.getColumnIndex("custom")) != 0;
                boolean selected = cursorCategory.getInt(cursorCategory.getColumnIndex("selected")) != 0;
                int id = cursorCategory.getInt(cursorCategory.getColumnIndex("_id"));
                categoryFields.add(new CategoryUpdate(name, custom, selected, id));
            }
            cursorCategory.close();
        }

        WordTable.onUpgrade(database, oldVersion, newVersion);
        CategoryTable.onUpgrade(database, oldVersion, newVersion);
        TestTable.onUpgrade(database, oldVersion, newVersion);
        QuestionTable.onUpgrade(database, oldVersion, newVersion);
        SessionTable.onUpgrade(database, oldVersion, newVersion);
        TrialTable.onUpgrade(database, oldVersion, newVersion);

        if (oldVersion < 3) {
            ErrorTable.onCreate(database);
        }

        MotivationPhrasesTable.onUpgrade(database, oldVersion < 3);

        if (mListener != null) {
            mListener.onUpgrade(database, oldVersion, newVersion, categoryFields);
        }
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase db = super.getWritableDatabase();
        // SQLite leaves foreign key enforcement off by default, and the setting lasts only for the
        // connection, so it is set again on every request for a writable database.
        db.execSQL("PRAGMA foreign_keys = ON;");
        return db;
    }
}
