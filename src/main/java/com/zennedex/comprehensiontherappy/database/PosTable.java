/*
 * Owns the pos table of parts of speech, its rebuild during upgrades and the query behind the
 * part-of-speech list. queryAllDisplay pairs each row with a count of selected words whose pos_id
 * equals the row's display_order, filtered by lite, language and child mode much as
 * ChooseCategoryView does, and hides the Custom row while no custom category exists. fromCursor is
 * the shared row mapper for onUpgrade, getAll, get and getCustom.
 */
package com.zennedex.comprehensiontherappy.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.zennedex.comprehensiontherappy.database.model.Pos;
import com.zennedex.comprehensiontherappy.database.model.PosSelection;
import com.zennedex.comprehensiontherappy.util.PrefUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PosTable {
    public static final String NAME = "pos";

    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_DISPLAY_ORDER = "display_order";
    public static final String COLUMN_SELECTED = "selected";
    public static final String COLUMN_WORD_COUNT = "word_count";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_ACTIVITY = "activity";

    public static final String MY_WORDS = "My Words";
    public static final String TYPE_VERBS = "Verbs";
    public static final String TYPE_ADJECTIVES = "Adjectives";
    public static final String TYPE_NOUNS = "Nouns";
    public static final String TYPE_CUSTOM = "Custom";

    /**
     * Evaluates to true as written, so the lite filter is appended to the word count.
     */
    private static boolean isLite = "lite".toLowerCase().contains("lite");

    /**
     * The schema has no selected or activity columns; onUpgrade reads those from the existing
     * table before dropping it.
     */
    private static final String DATABASE_CREATE =
            "CREATE TABLE " + NAME + " (" + BaseColumns._ID + " INTEGER PRIMARY KEY," +
                    COLUMN_NAME + " TEXT," +
                    COLUMN_DISPLAY_ORDER + " INTEGER, " +
                    COLUMN_TYPE + " STRING " +
                    ");";

    public static void onCreate(SQLiteDatabase db) {
        db.execSQL(DATABASE_CREATE);
    }

    /**
     * Collects the selected rows before the version-10 rebuild, since dropTable erases them; the
     * new table is left empty and the list travels through DatabaseHelper to the listener. Each
     * stored id becomes id - activity * 4. Example: id 6 with activity 1 gives pos id 2, while id
     * 3 with activity 0 stays 3.
     */
    public static ArrayList<PosSelection> onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        ArrayList<PosSelection> posSelectionList = new ArrayList<>();
        Cursor cursor = db.query(NAME, null, COLUMN_SELECTED + "=1", null, null, null, null);
        while (cursor.moveToNext()) {
            Pos pos = fromCursor(cursor);
            int activity = cursor.getInt(cursor.getColumnIndex(COLUMN_ACTIVITY));
            posSelectionList.add(new PosSelection(pos.getId() - activity * 4,activity));
        }
        cursor.close();

        if (oldVersion < 10) {
            dropTable(db);
            onCreate(db);
        }

        return  posSelectionList;
    }

    /**
     * Checks sqlite_master first so DROP runs only when a table with this name exists; LIKE
     * without wildcards matches the name case-insensitively for ASCII.
     */
    public static void dropTable(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master " +
                " WHERE type='table'" +
                "    AND name LIKE '" + NAME + "'", null);
        if (cursor.moveToFirst()) {
            db.execSQL("DROP TABLE " + NAME);
        }
        cursor.close();
    }


    /**
     * _id is not supplied, so SQLite assigns it; returns that id or -1 on failure.
     */
    public static long insert(SQLiteDatabase db, Pos pos) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME, pos.getName());
        values.put(COLUMN_DISPLAY_ORDER, pos.getDisplayOrder());
        values.put(COLUMN_TYPE, pos.getType());
        return db.insert(NAME, null, values);
    }

    public static List<Pos> getAll(SQLiteDatabase db) {
        List<Pos> list = new ArrayList<>();
        Cursor cursor = db.query(NAME, null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            list.add(PosTable.fromCursor(cursor));
        }
        cursor.close();
        return list;
    }

    /**
     * Returns null when no row has the id; only the first match is mapped.
     */
    public static Pos get(SQLiteDatabase db, long posId) {
        Cursor cursor = db.query(NAME, null, BaseColumns._ID + "=?", new String[] {Long.toString(posId)} ,null, null,null);
        Pos pos = null;
        if(cursor.moveToFirst()) {
            pos = PosTable.fromCursor(cursor);
        }
        cursor.close();
        return pos;
    }

    /**
     * The %s slot takes the correlated word count; custom_category_count is the same for every
     * row. A row is kept when its type is not Custom or when at least one category has custom=1.
     */
    private static final String QUERY_ALL_DISPLAY =
            "SELECT p.*, " +
                "  (%s) AS " + COLUMN_WORD_COUNT +"," +
                "   (SELECT COUNT(*)" +
                "   FROM category" +
                "   WHERE custom=1) AS custom_category_count " +
            "FROM " + NAME + " p " +
            "WHERE (p." + COLUMN_TYPE + "!='"+TYPE_CUSTOM + "' OR custom_category_count!=0)";

    private static final String QUERY_WHERE_CHILD = "AND all_ages=1";

    /**
     * Word counts follow the language and child-mode preferences at call time; the caller must
     * close the cursor.
     */
    public static Cursor queryAllDisplay(Context context, SQLiteDatabase db, int activityType) {
        String language = PrefUtil.getLanguage(context);
        String wordCount = getWordCountQuery(context, language);
        String query = String.format(Locale.US, QUERY_ALL_DISPLAY, wordCount);
        return db.rawQuery(query, null);
    }

    /**
     * Correlates on p.display_order, not p._id: a row with display_order 2 counts words with
     * pos_id=2. Child mode adds all_ages=1 after the selected and language filters.
     */
    private static String getWordCountQuery(Context context, String language) {

        StringBuilder wordCountQuery = new StringBuilder(
                "SELECT COUNT(*) FROM word "
                        + "WHERE pos_id=p." + COLUMN_DISPLAY_ORDER + " ");

        if (isLite) {
            wordCountQuery.append("AND lite !=1 ");
        }
        wordCountQuery.append("AND selected=1 ")
                .append("AND (language IS NULL ")
                .append("OR language='" + language + "') ");

        if (PrefUtil.isChildMode(context)) {
            wordCountQuery.append("AND all_ages=1 ");
        }
        return wordCountQuery.toString();
    }

    /**
     * display_order is stored through setOrder; the computed word_count and custom_category_count
     * columns are not read.
     */
    public static Pos fromCursor(Cursor cursor) {
        long id = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
        Pos pos = new Pos(id);
        pos.setType(cursor.getString(cursor.getColumnIndex(COLUMN_TYPE)));
        pos.setName(cursor.getString(cursor.getColumnIndex(COLUMN_NAME)));
        pos.setOrder(cursor.getInt(cursor.getColumnIndex(COLUMN_DISPLAY_ORDER)));
        return pos;
    }

    /**
     * Returns the first row whose type is Custom, or null when the table has none.
     */
    public static Pos getCustom(SQLiteDatabase db) {
        Cursor cursor = db.query(NAME, null, COLUMN_TYPE + "=?", new String[]{TYPE_CUSTOM}, null, null, null);
        Pos pos = null;
        if(cursor.moveToFirst()) {
            pos = PosTable.fromCursor(cursor);
        }
        cursor.close();
        return pos;
    }

    /**
     * Matches the name column exactly, and LanguageUtil rewrites that column to localized labels,
     * so the result depends on the language the names were last updated to.
     */
    public static boolean isPosExist(SQLiteDatabase db, String string) {
        Cursor cursor = db.query(NAME, new String[]{BaseColumns._ID}, COLUMN_NAME + "=?", new String[]{string}, null, null, null);
        boolean exists = cursor.getCount() > 0;
        cursor.close();
        return exists;
    }
}
