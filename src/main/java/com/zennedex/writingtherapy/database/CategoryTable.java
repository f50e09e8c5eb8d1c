/*
 * Defines the schema, SQL text and static helpers for the category table, each helper taking an
 * open SQLiteDatabase from the caller. A category row has a name, a custom flag and four per-mode
 * selection flags. fromCursor maps a row back to a Category, while insert and insertWithId write
 * one; insertWithId keeps the caller's id. The queryAllCustom variants return custom categories
 * with a computed word_count column, which BackupService uses to find empty ones. Other helpers
 * rename and delete rows, pick an unused default name, and build a CASE expression that orders
 * built-in categories by their localized names.
 */
package com.zennedex.writingtherapy.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import androidx.annotation.Nullable;

import com.zennedex.therappylib.TherapyApplication;
import com.zennedex.writingtherapy.R;
import com.zennedex.writingtherapy.database.model.Category;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CategoryTable {
    
    public final static String NAME = "category";
    public final static String COLUMN_NAME = "name";
    public final static String COLUMN_CUSTOM = "custom";

    /**
     * Each mode has its own selection column, so a category can be on in one mode and off in
     * another. updateSelection takes one of these column names.
     */
    public final static String COLUMN_SELECTED_FILL = "SELECTED_FILL";
    public final static String COLUMN_SELECTED_COPY = "SELECTED_COPY";
    public final static String COLUMN_SELECTED_SEE = "SELECTED_SEE";
    public final static String COLUMN_SELECTED_HEAR = "SELECTED_HEAR";

    public final static String COLUMN_SELECTED_VER4 = "selected";

    /**
     * Type values that getCategoriesOrder compares a column against when ranking built-in
     * categories.
     */
    public static final String TYPE_TRIAL = "*Trial*";
    public static final String TYPE_ADJECTIVES = "Adjectives";
    public static final String TYPE_ANIMALS = "Animals";
    public static final String TYPE_BODY_PARTS = "Body Parts";
    public static final String TYPE_CLOTHING = "Clothing";
    public static final String TYPE_COLORS = "Colors";
    public static final String TYPE_CONCEPTS = "Concepts";
    public static final String TYPE_FOOD = "Food";
    public static final String TYPE_FURNISHINGS = "Furnishings";
    public static final String TYPE_NUMBERS = "Numbers";
    public static final String TYPE_OBJECTS = "Objects";
    public static final String TYPE_PEOPLE = "People";
    public static final String TYPE_PLACES = "Places";
    public static final String TYPE_SPORTS = "Sports";
    public static final String TYPE_VERBS = "Verbs";


    /**
     * The flag columns are INTEGER and hold 1 or 0. Because _ID is INTEGER PRIMARY KEY, SQLite
     * assigns it whenever an insert leaves it out.
     */
    private static final String DATABASE_CREATE =
            "CREATE TABLE " + NAME + " ("
                    + BaseColumns._ID + " INTEGER PRIMARY KEY,"
                    + COLUMN_NAME + " TEXT, "
                    + COLUMN_CUSTOM + " INTEGER, "
                    + COLUMN_SELECTED_FILL + " INTEGER, "
                    + COLUMN_SELECTED_COPY + " INTEGER, "
                    + COLUMN_SELECTED_SEE + " INTEGER, "
                    + COLUMN_SELECTED_HEAR + " INTEGER "
                    + ");";


    /**
     * word_count is a correlated subquery that counts the word rows pointing at each custom
     * category; it is 0 for an empty category.
     */
    private static final String QUERY_ALL_CUSTOM = "SELECT c.*,"
            + "   (SELECT COUNT(*)"
            + "   FROM word"
            + "   WHERE category_id=c." + BaseColumns._ID
            + ")  AS word_count"
            + " FROM " + NAME + " c"
            + " WHERE " + COLUMN_CUSTOM + "=1";
    /**
     * Same as QUERY_ALL_CUSTOM, but counts only words that have no language or the language bound
     * to the ?.
     */
    private static final String QUERY_ALL_CUSTOM_LANG = "SELECT c.*,"
            + "   (SELECT COUNT(*)"
            + "   FROM word"
            + "   WHERE category_id=c." + BaseColumns._ID
            + " AND (language IS NULL OR language = ?)"
            + ")  AS word_count"
            + " FROM " + NAME + " c"
            + " WHERE " + COLUMN_CUSTOM + "=1";

    /**
     * Counts only words whose type equals the bound value, which is passed in as a string.
     */
    private static final String QUERY_ALL_CUSTOM_TYPED = "SELECT c.*,"
            + "   (SELECT COUNT(*)"
            + "   FROM word"
            + "   WHERE category_id=c." + BaseColumns._ID
            + " and type=?"
            + ")  AS word_count"
            + " FROM " + NAME + " c"
            + " WHERE " + COLUMN_CUSTOM + "=1";


    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Any schema older than 6 is dropped and rebuilt, losing its rows. From version 6 on, this
        // table is left unchanged.
        if (oldVersion < 6) {
            dropTable(database);
            onCreate(database);
        }
    }

    public static void dropTable(SQLiteDatabase db) {
        // Looks the table up in sqlite_master first, so DROP TABLE runs only when the table
        // exists.
        final String query = "SELECT name FROM sqlite_master " +
                " WHERE type='table' " +
                "   AND name LIKE '" + CategoryTable.NAME + "'";
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            db.execSQL("DROP TABLE " + CategoryTable.NAME);
        }
        cursor.close();
    }

    /**
     * if category already exist - do not insert it to the DB, thus avoiding duplicates.
     */
    private static void checkCategoryExist(SQLiteDatabase db, String categoryName) {
        // Inserts a Category built from the name alone, but only when no row has exactly this
        // name.
        final String query = "SELECT * FROM " + CategoryTable.NAME + " WHERE " + CategoryTable.COLUMN_NAME + "=?";
        Cursor cursor = db.rawQuery(query, new String[]{categoryName});
        if (!cursor.moveToFirst()) {
            insert(db, new Category(categoryName));
        }
        cursor.close();
    }

    public static long insert(SQLiteDatabase db, Category category) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME, category.getName());
        // Boolean values are stored by SQLite as 1 or 0, which fromCursor reads back with != 0.
        values.put(COLUMN_CUSTOM, category.isCustom());

        values.put(COLUMN_SELECTED_FILL, category.isSelectedFill());
        values.put(COLUMN_SELECTED_COPY, category.isSelectedCopy());
        values.put(COLUMN_SELECTED_SEE, category.isSelectedSee());
        values.put(COLUMN_SELECTED_HEAR, category.isSelectedHear());

        // Returns the new row id, or -1 if the insert failed.
        return db.insert(NAME, null, values);
    }

    public static Category fromCursor(Cursor cursor) {
        long id = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
        String name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME));
        // Columns are read by name, so the cursor must include _id, name, custom and the four
        // selection columns, as a SELECT c.* query does.
        Category category = new Category(id, name);
        category.setCustom(cursor.getInt(cursor.getColumnIndex(COLUMN_CUSTOM))!=0);
        category.setSelectedFill(cursor.getInt(cursor.getColumnIndex(COLUMN_SELECTED_FILL))!=0);
        category.setSelectedCopy(cursor.getInt(cursor.getColumnIndex(COLUMN_SELECTED_COPY))!=0);
        category.setSelectedSee(cursor.getInt(cursor.getColumnIndex(COLUMN_SELECTED_SEE))!=0);
        category.setSelectedHear(cursor.getInt(cursor.getColumnIndex(COLUMN_SELECTED_HEAR))!=0);
        return category;
    }


    @Nullable
    public static Category getCategory(SQLiteDatabase db, long id) {
        Category category = null;
        // Returns null when no row has this id.
        Cursor cursor = db.query(NAME, null, BaseColumns._ID + "=?", new String[]{Long.toString(id)}, null, null, null);
        if (cursor.moveToFirst()) {
            category = fromCursor(cursor);
        }
        cursor.close();
        return category;
    }


    /**
     * Always returns an empty list.
     */
    public static List<String> getSelectedNameList(SQLiteDatabase db) {
        List<String> list = new ArrayList<>();
        return list;
    }

    public static long getTotalCount(SQLiteDatabase db) {
        // Counts every row, both custom and built-in.
        return DatabaseUtils.queryNumEntries(db, NAME);
    }

    public static void delete(SQLiteDatabase db, long id) {
        db.delete(NAME, BaseColumns._ID + "=?", new String[]{Long.toString(id)});
    }


    public static void updateCategoryName(SQLiteDatabase db, long id, String name) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME, name);

        db.update(NAME, values, BaseColumns._ID + "=?", new String[]{Long.toString(id)});
    }

    public static void deleteAllCustom(SQLiteDatabase db) {
        // Removes only rows with custom = 1; built-in categories stay.
        db.delete(CategoryTable.NAME, CategoryTable.COLUMN_CUSTOM + "=1", null);
    }

    public static String getUniqueDefaultName(Context context, SQLiteDatabase db) {
        String name = context.getString(R.string.wt_custom_category_default_name);
        // LIKE with name + '%' matches the base name and any name that starts with it. SQLite LIKE
        // ignores case for ASCII letters.
        Cursor cursor = db.query(CategoryTable.NAME, new String[]{CategoryTable.COLUMN_NAME},
                CategoryTable.COLUMN_NAME + " LIKE ?", new String[]{name + "%"},
                null, null, CategoryTable.COLUMN_NAME + " ASC");
        // No match means the plain base name is still free.
        if (cursor.getCount() == 0) {
            cursor.close();
            return name;
        }
        // n starts at 1, so when only the plain base name exists, the result gets the suffix 2.
        int n = 1;
        Pattern pattern = Pattern.compile(name + " (\\d+)");
        while (cursor.moveToNext()) {
            String str = cursor.getString(0);
            Matcher m = pattern.matcher(str);
            // find() matches the pattern anywhere in the stored name, not only at its start.
            if (m.find()) {
                try {
                    n = Math.max(n, Integer.parseInt(m.group(1)));
                } catch (NumberFormatException ignored) {
                    // Numbers beyond the int range are skipped.
                }
            }
        }
        cursor.close();
        // If the base name and the base name plus " 3" both exist, n ends at 3 and ++n gives the
        // suffix 4. Locale.US keeps the digits ASCII.
        return String.format(Locale.US, "%s %d", name, ++n);
    }

    public static boolean isCategoryNameTaken(SQLiteDatabase db, String name) {
        Cursor cursor = db.query(CategoryTable.NAME, new String[]{BaseColumns._ID},
                CategoryTable.COLUMN_NAME + "=?",
                new String[]{name}, null, null, null);
        // The = comparison is case-sensitive in SQLite by default, unlike the LIKE lookup in
        // getUniqueDefaultName.
        boolean exist = cursor.getCount() > 0;
        cursor.close();
        return exist;
    }

    public static Cursor queryAllCustom(SQLiteDatabase db) {
        return db.rawQuery(QUERY_ALL_CUSTOM, null);
    }

    public static Cursor queryAllCustom(SQLiteDatabase db, String selectedLanguage) {
        return db.rawQuery(QUERY_ALL_CUSTOM_LANG, new String[]{selectedLanguage});
    }

    public static Cursor queryAllCustom(SQLiteDatabase db, int type) {
        return db.rawQuery(QUERY_ALL_CUSTOM_TYPED, new String[]{Integer.toString(type)});
    }

    public static void updateSelection(SQLiteDatabase db, long id, boolean selected, String columnMode) {
        ContentValues values = new ContentValues();
        // columnMode is used as the column name exactly as given, for example
        // COLUMN_SELECTED_FILL. The stored value is 1 or 0.
        values.put(columnMode, selected ? 1 : 0);

        db.update(NAME, values, BaseColumns._ID + "=?", new String[]{Long.toString(id)});
    }

    public static String getCategoriesOrder(String column) {
        // TreeMap keys are the localized display strings, so iteration follows their natural
        // String order, not the order of the put calls. If two localized strings are equal, only
        // the type put last is kept.
        TreeMap<String, String> categoriesOrder = new TreeMap<>();
        categoriesOrder.put(TherapyApplication.getInstance().getString(R.string.wt_category_adjectives), CategoryTable.TYPE_ADJECTIVES);
        categoriesOrder.put(TherapyApplication.getInstance().getString(R.string.wt_category_animals), CategoryTable.TYPE_ANIMALS);
        categoriesOrder.put(TherapyApplication.getInstance().getString(R.string.wt_category_body_parts), CategoryTable.TYPE_BODY_PARTS);
        categoriesOrder.put(TherapyApplication.getInstance().getString(R.string.wt_category_clothing), CategoryTable.TYPE_CLOTHING);
        categoriesOrder.put(TherapyApplication.getInstance().getString(R.string.wt_category_colors), CategoryTable.TYPE_COLORS);
        categoriesOrder.put(TherapyApplication.getInstance().getString(R.string.wt_category_concepts), CategoryTable.TYPE_CONCEPTS);
        categoriesOrder.put(TherapyApplication.getInstance().getString(R.string.wt_category_food), CategoryTable.TYPE_FOOD);
        categoriesOrder.put(TherapyApplication.getInstance().getString(R.string.wt_category_furnishings), CategoryTable.TYPE_FURNISHINGS);
        categoriesOrder.put(TherapyApplication.getInstance().getString(R.string.wt_category_numbers), CategoryTable.TYPE_NUMBERS);
        categoriesOrder.put(TherapyApplication.getInstance().getString(R.string.wt_category_objects), CategoryTable.TYPE_OBJECTS);
        categoriesOrder.put(TherapyApplication.getInstance().getString(R.string.wt_category_people), CategoryTable.TYPE_PEOPLE);
        categoriesOrder.put(TherapyApplication.getInstance().getString(R.string.wt_category_places), CategoryTable.TYPE_PLACES);
        categoriesOrder.put(TherapyApplication.getInstance().getString(R.string.wt_category_sports), CategoryTable.TYPE_SPORTS);
        categoriesOrder.put(TherapyApplication.getInstance().getString(R.string.wt_category_verbs), CategoryTable.TYPE_VERBS);
        categoriesOrder.put(TherapyApplication.getInstance().getString(R.string.wt_category_trial), CategoryTable.TYPE_TRIAL);
        // Ranks the categories by their localized names
        StringBuilder query = new StringBuilder();
        query.append("case ");
        int rank = 1;
        for (Map.Entry<String, String> entry : categoriesOrder.entrySet()) {
            // Each type value gets a rank counting up from 1. For example, if the localized
            // Animals name sorts first, rows whose column equals 'Animals' get rank 1. A row
            // matching no WHEN gets NULL, which SQLite sorts before every rank in ascending order.
            query.append(" when " + column + "= '" + entry.getValue() + "' then " + rank);
            rank++;
        }
        // The result is an ORDER BY term ending in asc, for the caller to append to a query.
        query.append(" end asc");
        return query.toString();
    }

    public static ArrayList<Category> queryAllDefault(SQLiteDatabase db, String selectedLanguage) {
        // The inner join keeps only non-custom categories that have at least one word, and GROUP
        // BY returns one row per category.
        final String query = "SELECT * FROM word"
                + " INNER JOIN " + CategoryTable.NAME
                + " ON word.category_id = " + CategoryTable.NAME + "." + BaseColumns._ID
                + " WHERE " + CategoryTable.NAME + "." + CategoryTable.COLUMN_CUSTOM + " =0"
                + " GROUP BY " + CategoryTable.NAME + "." + BaseColumns._ID;
        Cursor cursor = db.rawQuery(query, null);
        ArrayList<Category> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            list.add(fromCursor(cursor));
        }
        cursor.close();
        return list;
    }

    public static void updateCategoryId(SQLiteDatabase db, long newId, long oldId) {
        ContentValues values = new ContentValues();
        // Rewrites the primary key of a single row; word rows still pointing at oldId are not
        // touched by this call.
        values.put(BaseColumns._ID, newId);
        db.update(NAME, values, BaseColumns._ID + "=?", new String[]{Long.toString(oldId)});
    }

    public static void insertWithId(SQLiteDatabase db, Category category) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME, category.getName());
        values.put(COLUMN_CUSTOM, category.isCustom());

        values.put(COLUMN_SELECTED_FILL, category.isSelectedFill());
        values.put(COLUMN_SELECTED_COPY, category.isSelectedCopy());
        values.put(COLUMN_SELECTED_SEE, category.isSelectedSee());
        values.put(COLUMN_SELECTED_HEAR, category.isSelectedHear());
        // Unlike insert, the id comes from the Category object, so the row gets a known primary
        // key.
        values.put(BaseColumns._ID, category.getId());
        db.insert(NAME, null, values);
    }
}
