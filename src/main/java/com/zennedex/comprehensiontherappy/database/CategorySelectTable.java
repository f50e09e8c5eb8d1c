/*
 * Keeps a table of selection rows, each made of a part-of-speech id, a category type number and an
 * optional category id. During an upgrade it reads every row into CategoryUpdate values before it
 * may drop and recreate the table, so the caller can re-apply them to the new schema. Inserting a
 * category selection first deletes any row with the same three values.
 */
package com.zennedex.comprehensiontherappy.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.zennedex.comprehensiontherappy.database.model.CategorySelect;
import com.zennedex.comprehensiontherappy.database.model.PosSelection;
import com.zennedex.therappylib.database.CategoryUpdate;

import java.util.ArrayList;

public class CategorySelectTable {
    public static final String NAME = "category_select";
    public static final String COLUMN_POS_ID = "pos_id";
    public static final String COLUMN_CATEGORY_TYPE = "category_type";
    public static final String COLUMN_CATEGORY_ID = "category_id";

    private static final String DATABASE_CREATE = "CREATE TABLE " + NAME + " (" +
            BaseColumns._ID + " INTEGER PRIMARY KEY," +
            COLUMN_POS_ID + " INTEGER," +
            COLUMN_CATEGORY_TYPE + " INTEGER," +
            COLUMN_CATEGORY_ID + " INTEGER);";

    public static void onCreate(SQLiteDatabase db) {
        db.execSQL(DATABASE_CREATE);
    }

    public static ArrayList<CategoryUpdate> onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        ArrayList<CategoryUpdate> differences = new ArrayList<>();
        // Rows are read before the drop below, so the old selections survive as the returned list
        // even when the table is rebuilt.
        Cursor c = db.rawQuery("SELECT * FROM " + CategorySelectTable.NAME + " ORDER BY " + BaseColumns._ID, null);
        while (c.moveToNext()) {
            int catId = c.getInt(c.getColumnIndex(CategorySelectTable.COLUMN_CATEGORY_ID));
            int dbPosId = c.getInt(c.getColumnIndex(CategorySelectTable.COLUMN_POS_ID));
            int dbCatType = c.getInt(c.getColumnIndex(CategorySelectTable.COLUMN_CATEGORY_TYPE));
            // The third value is the stored pos id less four times the category type. For pos_id 9
            // and type 2 this gives 9 - 8 = 1.
            differences.add(new CategoryUpdate(catId, dbCatType, dbPosId - dbCatType * 4));
        }
        c.close();
        // Only databases older than version 10 get a fresh table; newer ones keep their rows, and
        // the list is still returned.
        if (oldVersion < 10) {
            dropTable(db);
            onCreate(db);
        }
        return differences;
    }

    private static void dropTable(SQLiteDatabase db) {
        // The table is looked up in sqlite_master first, so DROP TABLE runs only when the table is
        // there.
        Cursor c = db.rawQuery(
                "SELECT name FROM sqlite_master " +
                        " WHERE type='table' " +
                        "   AND name LIKE '" + NAME + "'",
                null);

        if (c.moveToFirst()) {
            db.execSQL("DROP TABLE " + NAME);
        }
        c.close();
    }

    public static long insert(SQLiteDatabase db, CategorySelect sel) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_POS_ID, sel.getPosId());
        values.put(COLUMN_CATEGORY_ID, sel.getCategoryId());
        values.put(COLUMN_CATEGORY_TYPE, sel.getCategoryType());
        // The matching row is deleted before the insert, so repeating the same selection leaves a
        // single row and not a duplicate.
        remove(db, sel);
        return db.insert(NAME, null, values);
    }

    public static long insert(SQLiteDatabase db, PosSelection sel) {
        ContentValues values = new ContentValues();
        // The pos id and activity type are stored with no category id, and no earlier row is
        // removed for this overload.
        values.put(COLUMN_POS_ID, sel.getId());
        values.put(COLUMN_CATEGORY_TYPE, sel.getActivityType());
        return db.insert(NAME, null, values);
    }

    public static void remove(SQLiteDatabase db, CategorySelect sel) {
        String categoryId = sel.getCategoryId() == null ? "NULL" : Long.toString(sel.getCategoryId());
        db.delete(NAME, COLUMN_POS_ID + "=? AND " + COLUMN_CATEGORY_ID
                + "=? AND " + COLUMN_CATEGORY_TYPE + "=?",
                new String[]{Long.toString(sel.getPosId()), categoryId, Long.toString(sel.getCategoryType())});
    }
}
