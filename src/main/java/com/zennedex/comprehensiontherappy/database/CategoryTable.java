/*
 * Stores built-in and user-made categories, each with a name column, a type column that holds the
 * shown name, and a custom flag. Static helpers create and upgrade the table, insert, read, rename
 * and delete rows, and answer name checks. queryAllCustom adds a live word count per custom
 * category, which the backup code uses to spot empty ones. queryAllPos counts rows for a
 * part-of-speech id, picking a different query when the id is a multiple of four.
 */
package com.zennedex.comprehensiontherappy.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.zennedex.comprehensiontherappy.R;
import com.zennedex.comprehensiontherappy.database.model.Category;
import com.zennedex.comprehensiontherappy.database.model.Word;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CategoryTable {
    public static final String NAME = "category";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_CUSTOM = "custom";
    public static final String TYPE_TRIAL = "*Trial*";
    public static final String TYPE_CONCEPTS = "Concepts";
    public static final String TYPE_PEOPLE = "People";
    public static final String TYPE_PLACES = "Places";
    public static final String TYPE_SPORTS = "Sports";
    public static final String TYPE_CLOTHING = "Clothing";
    public static final String TYPE_OBJECTS = "Objects";
    public static final String TYPE_FURNISHINGS = "Furnishings";
    public static final String TYPE_FOOD = "Food";
    public static final String TYPE_ANIMALS = "Animals";
    public static final String TYPE_BODY_PARTS = "Body Parts";

    /**
     * The correlated subquery counts the word rows that point at each custom category, and returns
     * it as word_count beside every category column.
     */
    private static final String QUERY_ALL_CUSTOM =
            "SELECT c.*," +
                    "   (SELECT COUNT(*)" +
                    "   FROM word" +
                    "   WHERE category_id=c." + BaseColumns._ID +
                    ") " +
                    " AS word_count" +
                    " FROM " + CategoryTable.NAME + " c" +
                    " WHERE " + COLUMN_CUSTOM + "=1";


    private static final String DATABASE_CREATE = "CREATE TABLE " + NAME + " (" +
            BaseColumns._ID + " INTEGER PRIMARY KEY," +
            COLUMN_NAME + " TEXT, " +
            COLUMN_TYPE + " TEXT, " +
            COLUMN_CUSTOM + " INTEGER);";

    public static void onCreate(SQLiteDatabase db) {
        db.execSQL(DATABASE_CREATE);
    }

    public static ArrayList<Category> onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        ArrayList<Category> customCategories = new ArrayList<>();
        // Custom categories are read out before any drop, so the caller can insert them again into
        // the rebuilt table.
        Cursor c = db.rawQuery("SELECT * FROM " + NAME + " WHERE " + COLUMN_CUSTOM + " =1", null);
        while (c.moveToNext()) {
            Category cat = fromCursor(c);
            // For databases older than version 8 the shown name is taken from the name column and
            // set as the type.
            if (oldVersion < 8) {
                cat.setType(c.getString(c.getColumnIndex(COLUMN_NAME)));
            }
            customCategories.add(cat);
        }
        c.close();
        if (oldVersion < 7) {
            dropTable(db);
            onCreate(db);
        }
        return customCategories;
    }

    private static void dropTable(SQLiteDatabase db) {
        Cursor c = db.rawQuery(
                "SELECT name FROM sqlite_master " +
                        " WHERE type='table' " +
                        "   AND name LIKE '" + NAME + "'",
                null);

        if (c.moveToFirst()) {
            db.execSQL("DROP TABLE " + CategoryTable.NAME);
        }
        c.close();
    }

    public static long insert(SQLiteDatabase db, Category category) {
        ContentValues values = new ContentValues();
        long id = category.getId();
        // An id of -1 is not written, so SQLite assigns a new primary key; any other id is kept as
        // given.
        if (id != -1L) {
            values.put(BaseColumns._ID, id);
        }
        values.put(COLUMN_NAME, category.getName());
        values.put(COLUMN_NAME, category.getName());
        values.put(COLUMN_TYPE, category.getType());
        values.put(COLUMN_CUSTOM, category.isCustom());
        return db.insert(NAME, null, values);
    }

    public static Category fromCursor(Cursor c) {
        long id = c.getLong(c.getColumnIndex(BaseColumns._ID));
        // Only the id, type and custom columns are read; the type column supplies both constructor
        // values.
        String type = c.getString(c.getColumnIndex(COLUMN_TYPE));
        Category category = new Category(id, type);
        category.setType(type);
        category.setCustom(c.getInt(c.getColumnIndex(COLUMN_CUSTOM)) != 0);
        return category;
    }

    public static Category getCategory(SQLiteDatabase db, long categoryId) {
        Category category = null;
        Cursor c = db.query(NAME, null, BaseColumns._ID + "=?",
                new String[]{Long.toString(categoryId)}, null, null, null);
        if (c.moveToFirst()) {
            category = fromCursor(c);
        }
        c.close();
        return category;
    }

    public static void delete(SQLiteDatabase db, long id) {
        db.delete(CategoryTable.NAME, BaseColumns._ID + "=?", new String[]{Long.toString(id)});
    }

    public static void updateCategoryName(SQLiteDatabase db, long categoryId, String name) {
        ContentValues values = new ContentValues();
        // A rename writes the type column, since that column holds the shown name.
        values.put(CategoryTable.COLUMN_TYPE, name);
        db.update(CategoryTable.NAME, values,
                BaseColumns._ID + "=?",
                new String[]{Long.toString(categoryId)});
    }

    public static void deleteAllCustom(SQLiteDatabase db) {
        db.delete(NAME, COLUMN_CUSTOM + "=1", null);
    }

    public static String getUniqueDefaultName(Context context, SQLiteDatabase db) {
        String defaultName = context.getString(R.string.ct_custom_category_default_name);
        // LIKE with a trailing % matches the default name and every name that starts with it.
        Cursor c = db.query(CategoryTable.NAME, new String[]{CategoryTable.COLUMN_TYPE},
                CategoryTable.COLUMN_TYPE + " LIKE ?", new String[]{defaultName + "%"},
                null, null, CategoryTable.COLUMN_TYPE + " ASC");
        // With no such name in use, the plain default name is free.
        if (c.getCount() == 0) {
            c.close();
            return defaultName;
        }

        // Only names of the form "<default> <digits>" count. With rows "<default>" and "<default>
        // 3", the first does not match, n goes from 1 to 3, and the result is "<default> 4". With
        // only "<default>" present, n stays 1 and the result is "<default> 2".
        Pattern p = Pattern.compile(defaultName + " (\\d+)");
        int n = 1;
        while (c.moveToNext()) {
            Matcher m = p.matcher(c.getString(0));
            if (!m.find()) {
                continue;
            }
            try {
                n = Math.max(n, Integer.parseInt(m.group(1)));
            } catch (NumberFormatException ignored) {
                // Numbers beyond the int range are skipped.
            }
        }
        c.close();
        return String.format(Locale.US, "%s %d", defaultName, n + 1);
    }

    /**
     * Check if there already is a category or pos with this name.
     *
     * @param name New category name
     * @return true if such category or pos exists, false otherwise
     */
    public static boolean isCategoryNameTaken(SQLiteDatabase db, String name) {
        // Matches on the type column, where the shown name is kept, and then falls through to the
        // part-of-speech names.
        Cursor c = db.query(NAME, new String[]{BaseColumns._ID}, COLUMN_TYPE + "=?",
                new String[]{name}, null, null, null);
        boolean exist = c.getCount() > 0;
        c.close();

        if (exist) {
            return true;
        }

        return PosTable.isPosExist(db, name);
    }

    public static Cursor queryAllCustom(SQLiteDatabase db) {
        return db.rawQuery(QUERY_ALL_CUSTOM, null);
    }

    public static List<Category> getAll(SQLiteDatabase db) {
        List<Category> all = new ArrayList<>();
        Cursor c = db.query(NAME, null, null, null, null, null, null);
        while (c.moveToNext()) {
            all.add(fromCursor(c));
        }
        c.close();
        return all;
    }

    public static Category getTrialCategory(SQLiteDatabase db) {
        Category category = null;
        Cursor c = db.query(NAME, null, COLUMN_TYPE + "=?", new String[]{TYPE_TRIAL},
                null, null, null);
        if (c.moveToFirst()) {
            category = fromCursor(c);
        }
        c.close();
        return category;
    }

    public static int queryAllPos(SQLiteDatabase db, long posid) {
        List <Word> result = new ArrayList<>();
        Cursor c = getTypedCursor(db, posid);
        while (c.moveToNext()) {
            result.add(WordTable.fromCursor(c));
        }
        c.close();
        // The words are built only to be counted, so the result is the number of grouped rows, not
        // the number of words.
        return result.size();
    }

    private static Cursor getTypedCursor(SQLiteDatabase db, long posId) {
        // Ids divisible by four, such as 0, 4 and 8, use the custom query, which does not filter
        // on the id. Other ids use the typed query.
        return db.rawQuery(posId % 4 == 0 ? getCustomQuery(posId) : getTypedQuery(posId), null);
    }

    private static String getTypedQuery(long posId) {
        // Grouping by category_id gives one row per category that has words with this pos id, so
        // the count is the number of such categories.
        return "SELECT * FROM word" +
                " WHERE pos_id='" + posId + "'" +
                " GROUP BY category_id";
    }

    private static String getCustomQuery(long posId) {
        // The word table is cross-joined with the custom categories and grouped by category name.
        // This yields one row per distinct custom category name, or none at all when the word
        // table is empty.
        return "SELECT * FROM word, " + CategoryTable.NAME +
                " WHERE " + CategoryTable.NAME + "." + CategoryTable.COLUMN_CUSTOM + "=1" +
                " GROUP by " + CategoryTable.NAME + "." + CategoryTable.COLUMN_NAME;
    }
}
