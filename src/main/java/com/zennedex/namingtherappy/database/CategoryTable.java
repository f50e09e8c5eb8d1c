/*
 * Stores categories in the SQLite table category and converts between its rows and Category
 * objects. DatabaseHelper calls onCreate and onUpgrade to build the schema, and the other static
 * helpers work on an open database. Each row keeps a name, a custom flag and one selection flag
 * per exercise (practice, describe, flashcards), stored as 1 or 0. Several queries count or join
 * Words rows through their cat_id column, using an availability condition from ChooseCategoryView
 * that refers to the category under the alias c.
 */
package com.zennedex.namingtherappy.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zennedex.namingtherappy.R;
import com.zennedex.namingtherappy.database.model.Category;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CategoryTable {
    public static final String NAME = "category";

    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_SELECTED_PRACTICE = "selected_practice";
    public static final String COLUMN_SELECTED_DESCRIBE = "selected_describe";
    public static final String COLUMN_SELECTED_FLASHCARDS = "selected_flashcards";
    public static final String COLUMN_CUSTOM = "custom";

    /**
     * Name of the single selection column in schemas below version 5. DatabaseHelper reads a
     * column of this name from the old table before onUpgrade drops it.
     */
    public static final String COLUMN_SELECTED_VER4 = "selected";

    /**
     * Returns the row id from SQLiteDatabase.insert, or -1 if the insert fails. When the
     * Category's id is -1, no _id is supplied and SQLite assigns one through the INTEGER PRIMARY
     * KEY. Any other id is written as the key, so an id already in the table makes the insert
     * fail.
     */
    public static long insert(SQLiteDatabase db, Category category) {
        ContentValues cv = new ContentValues();
        long ID = category.getId();
        if (ID != -1) { cv.put("_id", ID);  }
        cv.put(COLUMN_NAME, category.getCategoryName());
        cv.put(COLUMN_CUSTOM, category.isCustom());
        cv.put(COLUMN_SELECTED_PRACTICE, category.isSelectedPractice());
        cv.put(COLUMN_SELECTED_DESCRIBE, category.isSelectedDescribe());
        cv.put(COLUMN_SELECTED_FLASHCARDS, category.isSelectedFlashcards());
        if (-1 != category.getId()) {
            cv.put("_id", category.getId());
        }
        return db.insert(NAME, null, cv);
    }

    private static final String DATABASE_CREATE =
            "CREATE TABLE " + NAME + " (" +
                    "_id INTEGER PRIMARY KEY,"
                    + COLUMN_NAME + " TEXT,"
                    + COLUMN_SELECTED_PRACTICE + " INTEGER,"
                    + COLUMN_SELECTED_DESCRIBE + " INTEGER,"
                    + COLUMN_SELECTED_FLASHCARDS + " INTEGER,"
                    + COLUMN_CUSTOM + " INTEGER"
                    + ");";

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    /**
     * An upgrade from any version below 5 drops and recreates the table, losing every stored
     * category, so DatabaseHelper copies the old rows out first. Upgrades from 5 or later leave
     * the table unchanged.
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        if (oldVersion < 5) {
            dropTable(database);
            onCreate(database);
        }
    }

    private static void dropTable(SQLiteDatabase database) {
        // The table is looked up in sqlite_master first, so DROP TABLE only runs when the table
        // exists.
        Cursor cursorCategory = database.rawQuery("SELECT name FROM sqlite_master  WHERE type='table'    AND name LIKE '" + CategoryTable.NAME + "'", null);
        if (cursorCategory.moveToFirst()) {
            database.execSQL("DROP TABLE " + CategoryTable.NAME);
        }

        cursorCategory.close();
    }

    /**
     * column must name one of the selection columns, because it is used in the update unchecked.
     * It gets 1 or 0 for the row with this id, and an unknown id changes nothing.
     */
    public static void updateSelection(SQLiteDatabase db, long id, boolean selected, String column) {
        ContentValues cv = new ContentValues();
        cv.put(column, selected ? 1 : 0);
        db.update(NAME, cv, "_id=?", new String[]{Long.toString(id)});
    }

    /**
     * Returns null when no row has this id.
     */
    public static Category getCategory(SQLiteDatabase db, long id) {
        Cursor cursor = db.query(NAME, null, "_id=?", new String[]{Long.toString(id)}, null, null, null);
        Category category = null;
        if (cursor.moveToFirst()) {
            category = fromCursor(cursor);
        }
        cursor.close();
        return category;
    }

    /**
     * Reads the current row by column name without moving the cursor, so cursors with extra
     * columns, such as word_count, can be passed in. Any nonzero flag value reads as true.
     */
    public static Category fromCursor(Cursor cursor) {
        long id = cursor.getLong(cursor.getColumnIndex("_id"));
        String categoryName = cursor.getString(cursor.getColumnIndex(COLUMN_NAME));
        Category category = new Category(categoryName);
        category.setCustom(cursor.getInt(cursor.getColumnIndex(COLUMN_CUSTOM)) != 0);
        int selectedPractice = cursor.getInt(cursor.getColumnIndex(COLUMN_SELECTED_PRACTICE));
        int selectedDescribe = cursor.getInt(cursor.getColumnIndex(COLUMN_SELECTED_DESCRIBE));
        int selectedFlashcards = cursor.getInt(cursor.getColumnIndex(COLUMN_SELECTED_FLASHCARDS));
        category.setSelectedPractice(selectedPractice != 0);
        category.setSelectedDescribe(selectedDescribe != 0);
        category.setSelectedFlashcards(selectedFlashcards != 0);
        category.setId(id);
        return category;
    }

    public static void updateCategoryName(SQLiteDatabase db, long id, String name) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_NAME, name);
        db.update(NAME, cv, "_id=?", new String[]{Long.toString(id)});
    }

    public static boolean isCategoryNameTaken(SQLiteDatabase db, String name) {
        Cursor cursorCategory = db.query(CategoryTable.NAME, new String[]{ "_id" }, CategoryTable.COLUMN_NAME + "=?", new String[] { name }, null, null, null);
        boolean taken = cursorCategory.getCount() > 0;
        cursorCategory.close();
        return taken;
    }

    /**
     * Builds a name for a new custom category from the localized custom_category string, called X
     * here. If no name starts with X, it returns X. Otherwise it returns one more than the highest
     * number found after "X ". With names X and X 3 it returns X 4. With only X, next stays 1 and
     * the result is X 2.
     */
    public static String getUniqueDefaultName(Context context, SQLiteDatabase db) {
        String customCategory = context.getString(R.string.custom_category);
        Cursor cursor = db.query(CategoryTable.NAME, new String[] { CategoryTable.COLUMN_NAME }, CategoryTable.COLUMN_NAME + " LIKE ?", new String[] { customCategory + "%" }, null, null, CategoryTable.COLUMN_NAME + " ASC");
        if (cursor.getCount() == 0) {
            cursor.close();
            return customCategory;
        }

        Pattern pattern = Pattern.compile(customCategory + " (\\d+)");
        int next = 1;
        while (cursor.moveToNext()) {
            String name = cursor.getString(0);

            Matcher matcher = pattern.matcher(name);
            if (matcher.find()) {
                String num = matcher.group(1);
                int number = Integer.parseInt(num);
                next = Math.max(next, number);
            }
        }

        cursor.close();
        // Locale.US keeps the digits in ASCII, which the \d pattern above can parse back.
        return String.format(Locale.US, "%s %d", customCategory, (next + 1));
    }

    /**
     * Lists every custom category with a word_count of its Words rows, counted by a correlated
     * subquery on cat_id.
     */
    private static final String QUERY_ALL_CUSTOM =
            "SELECT c.*, "
                    + "  (SELECT COUNT(*) "
                    + "  FROM Words "
                    + "  WHERE cat_id =c._id)"
                    + "  AS word_count"
                    + " FROM category c"
                    + " WHERE " + CategoryTable.COLUMN_CUSTOM + "=1";

    public static Cursor queryAllCustom(SQLiteDatabase db) {
        return db.rawQuery(QUERY_ALL_CUSTOM, null);
    }

    public static void deleteAllCustom(SQLiteDatabase db) {
        db.delete(CategoryTable.NAME, CategoryTable.COLUMN_CUSTOM + "=1", null);
    }

    /**
     * First %s is a selection column. Second is the availability condition, which needs the alias
     * c declared here.
     */
    private static final String QUERY_SELECTED =
            "SELECT * "
                    + "FROM " + CategoryTable.NAME + " c "
                    + "WHERE  %s =1 AND %s";

    public static void delete(SQLiteDatabase db, long id) {
        db.delete(CategoryTable.NAME, "_id=?", new String[]{Long.toString(id)});
    }

    /**
     * Returns the names of categories that are selected in column and have at least one word
     * flagged 1 in the Words column named by type.
     */
    public static ArrayList<String> getSelectedCategories(SQLiteDatabase db, String type, String column) {
        String available = ChooseCategoryView.getAvailableCategories(type);
        String query = String.format(QUERY_SELECTED, column, available);

        Cursor cursor = db.rawQuery(query, null);
        ArrayList<String> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            list.add(cursor.getString(cursor.getColumnIndex(CategoryTable.COLUMN_NAME)));
        }
        cursor.close();
        return list;
    }


    private static final String SELECTED_COUNT = "selected_count";
    private static final String ALL_COUNT = "all_count";

    private static final String QUERY_ALL_SELECTED =
            "SELECT "
                    + "(SELECT COUNT(*) FROM category c "
                    + " WHERE %s=1 AND %s) AS " + SELECTED_COUNT
                    + ", (SELECT COUNT(*) from category c WHERE %s) AS " + ALL_COUNT;

    /**
     * Counts the available categories twice, once limited to those selected in column and once in
     * total. It returns true when both counts match, including when no category is available and
     * both are 0.
     */
    public static boolean isAllSelected(SQLiteDatabase db, String type, String column) {
        String available = ChooseCategoryView.getAvailableCategories(type);
        String query = String.format(QUERY_ALL_SELECTED, column, available, available);
        Cursor cursor = db.rawQuery(query, null);
        cursor.moveToFirst();
        int allCount = cursor.getInt(cursor.getColumnIndex(ALL_COUNT));
        int selectedCount = cursor.getInt(cursor.getColumnIndex(SELECTED_COUNT));
        cursor.close();
        return allCount == selectedCount;
    }

    /**
     * Returns the _id of the first category with exactly this name. The name must exist, since
     * reading from a cursor with no row throws.
     */
    public static long getCategoryId(SQLiteDatabase db, String catItem) {
        String query = "SELECT * FROM category WHERE name=?";
        Cursor cursor = db.rawQuery(query, new String[]{catItem});
        cursor.moveToNext();
        int id = cursor.getInt(cursor.getColumnIndex("_id"));
        cursor.close();
        return id;
    }

    /**
     * Returns the non-custom categories with at least one word flagged 1 in the Words column named
     * by type. The join yields one row per matching word, and GROUP BY reduces these to one row
     * per category.
     */
    public static ArrayList<Category> queryAllDefault(SQLiteDatabase db, String type) {

        String query = "SELECT * FROM Words"
                       + " INNER JOIN " + CategoryTable.NAME + " ON "
                       + "Words.cat_id = "
                       + CategoryTable.NAME + "._id"
                       + " WHERE Words." + type + " = 1"
                       + " AND category." + CategoryTable.COLUMN_CUSTOM + " =0"
                       + " GROUP BY category._id";

        Cursor cursor = db.rawQuery(query, null);
        ArrayList<Category> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            list.add(CategoryTable.fromCursor(cursor));
        }
        cursor.close();

        return list;
    }
}
