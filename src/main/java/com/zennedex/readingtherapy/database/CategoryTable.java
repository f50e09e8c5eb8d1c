/*
 * Defines the SQLite category table and static helpers that create, upgrade, insert, read, rename,
 * select and delete its rows. Each row marks a built-in or user-made category with the custom
 * column and stores one on/off flag per exercise type. The custom-category queries add a
 * per-category word count from the word table, and BackupService uses that count to decide which
 * categories need their own CSV row. getCategoriesOrder builds an SQL CASE expression that
 * ChooseCategoryView uses to sort built-in categories by their localized labels.
 */
package com.zennedex.readingtherapy.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.zennedex.readingtherapy.R;
import com.zennedex.readingtherapy.database.model.Category;
import com.zennedex.therappylib.TherapyApplication;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CategoryTable
{
    public static final String NAME = "category";
    public static final String COLUMN_NAME = "name";
    /**
     * Holds 1 for user-made categories and 0 for built-in ones; the custom=1 and custom=0 queries
     * rely on these exact values.
     */
    public static final String COLUMN_CUSTOM = "custom";

    public static final String COLUMN_SELECTED_VER4 = "selected";

    /**
     * One selection flag per exercise type; updateSelection takes any of these as its column name.
     */
    public static final String COLUMN_SELECTED_PHRASE_MATCHING = "PHRASE_MATCHING_selected";
    public static final String COLUMN_SELECTED_PHRASE_COMPLETION = "PHRASE_COMPLETION_selected";
    public static final String COLUMN_SELECTED_SENTENCE_MATCHING = "SENTENCE_MATCHING_selected";
    public static final String COLUMN_SELECTED_SENTENCE_COMPLETION = "SENTENCE_COMPLETION_selected";

    /**
     * Stored names of the built-in categories; getCategoriesOrder pairs each localized label with
     * one of these values.
     */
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
    public static final String TYPE_TRIAL = "*Trial*";


    /**
     * Flags are stored as INTEGER 0 or 1; _id is the row id SQLite assigns when insert leaves it
     * out.
     */
    private static final String DATABASE_CREATE = "CREATE TABLE " + NAME + " (_id INTEGER PRIMARY KEY,"
            + COLUMN_NAME + " TEXT, "
            + COLUMN_CUSTOM + " INTEGER, "
            + COLUMN_SELECTED_PHRASE_MATCHING + " INTEGER,"
            + COLUMN_SELECTED_PHRASE_COMPLETION + " INTEGER,"
            + COLUMN_SELECTED_SENTENCE_MATCHING + " INTEGER,"
            + COLUMN_SELECTED_SENTENCE_COMPLETION + " INTEGER);";

    /**
     * The correlated subquery counts every word row whose category_id matches, whatever its type,
     * and custom=1 limits the outer query to user categories.
     */
    private static final String QUERY_ALL_CUSTOM = "SELECT c.*, "
            + "  (SELECT COUNT(*)"
            + "   FROM word"
            + "   WHERE category_id=c." + BaseColumns._ID
            + ")  AS " + ChooseCategoryView.COLUMN_WORD_COUNT
            + " FROM " + NAME + " c WHERE " + COLUMN_CUSTOM + "=1";

    /**
     * Same as QUERY_ALL_CUSTOM, but the count includes only words whose type equals the single
     * bound parameter; categories with no such words still appear, with a count of 0.
     */
    private static final String QUERY_ALL_CUSTOM_TYPED = "SELECT c.*, "
            + "  (SELECT COUNT(*)"
            + "   FROM word"
            + "   WHERE category_id=c." + BaseColumns._ID
            + " and type=?"
            + ")  AS " + ChooseCategoryView.COLUMN_WORD_COUNT
            + " FROM " + NAME + " c WHERE " + COLUMN_CUSTOM + "=1";

    public static void onCreate(SQLiteDatabase db)
    {
        db.execSQL(DATABASE_CREATE);
    }

    /**
     * A database older than version 6 loses all category rows, because the table is dropped and
     * recreated empty; newer versions are left unchanged.
     */
    public static void onUpgrade(final SQLiteDatabase db, int oldVersion, int newVersion)
    {
        if(oldVersion < 6)
        {
            dropTable(db);
            onCreate(db);
        }
    }

    /**
     * Checks sqlite_master first so that a missing table does not make DROP TABLE throw; LIKE
     * without wildcards matches the name ignoring ASCII case.
     */
    private static void dropTable(SQLiteDatabase db)
    {
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master " +
                " WHERE type='table' " +
                "   AND name LIKE '" + NAME + "'", null);

        if(cursor.moveToFirst())
        {
            db.execSQL("DROP TABLE " + NAME);
        }
        cursor.close();
    }

    /**
     * An id of -1 lets SQLite choose the row id; any other id is inserted as given, and an id that
     * already exists makes insert return -1. ContentValues stores the boolean flags as 1 or 0,
     * which the custom=1 and custom=0 queries match. Returns the new row id, or -1 on failure.
     */
    public static long insert(SQLiteDatabase db, Category category)
    {
        ContentValues values = new ContentValues();
        long id = category.getId();

        if(id != -1L)
        {
            values.put("_id", id);
        }

        values.put(COLUMN_NAME, category.getName());
        values.put(COLUMN_CUSTOM, category.isCustom());
        values.put(COLUMN_SELECTED_PHRASE_MATCHING, category.isSelectedPhraseMatch());
        values.put(COLUMN_SELECTED_PHRASE_COMPLETION, category.isSelectedPhraseCompl());
        values.put(COLUMN_SELECTED_SENTENCE_MATCHING, category.isSelectedSentenceMatch());
        values.put(COLUMN_SELECTED_SENTENCE_COMPLETION, category.isSelectedSentenceCompl());
        return db.insert(NAME, null, values);
    }

    /**
     * Reads the row at the cursor's current position; the cursor must include _id, name, custom
     * and all four selection columns, as SELECT * and c.* do. Any non-zero integer reads as true.
     */
    public static Category fromCursor(Cursor cursor)
    {
        long id = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
        String name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME));
        Category category = new Category(id, name);
        category.setCustom(cursor.getInt(cursor.getColumnIndex(COLUMN_CUSTOM)) != 0);

        final boolean selectedPhraseCompletion = (cursor.getInt(cursor.getColumnIndex(COLUMN_SELECTED_PHRASE_COMPLETION)) != 0);
        final boolean selectedPhraseMatching = (cursor.getInt(cursor.getColumnIndex(COLUMN_SELECTED_PHRASE_MATCHING)) != 0);
        final boolean selectedSentenceMatching = (cursor.getInt(cursor.getColumnIndex(COLUMN_SELECTED_SENTENCE_MATCHING)) != 0);
        final boolean selectedSentenceCompletion = (cursor.getInt(cursor.getColumnIndex(COLUMN_SELECTED_SENTENCE_COMPLETION)) != 0);

        category.setSelectedPhraseCompl(selectedPhraseCompletion);
        category.setSelectedPhraseMatch(selectedPhraseMatching);
        category.setSelectedSentenceMatch(selectedSentenceMatching);
        category.setSelectedSentenceCompl(selectedSentenceCompletion);

        return category;
    }

    /**
     * Returns null when no row has that id; the cursor is closed on both paths.
     */
    public static Category getCategory(SQLiteDatabase db, long categoryId)
    {
        Category category;
        Cursor cursor = db.query(NAME, null, BaseColumns._ID + "=?", new String[]{Long.toString(categoryId)}, null, null, null);
        if(cursor.moveToFirst())
        {
            category = fromCursor(cursor);
        }
        else
        {
            category = null;
        }

        cursor.close();
        return category;
    }

    /**
     * Removes only the category row; word rows that point at it through category_id are not
     * touched here.
     */
    public static void delete(SQLiteDatabase db, long categoryId)
    {
        db.delete(NAME, BaseColumns._ID + "=?", new String[]{Long.toString(categoryId)});
    }

    public static void updateCategoryName(SQLiteDatabase db, long categoryId, String name)
    {
        ContentValues contentValues = new ContentValues();
        contentValues.put(CategoryTable.COLUMN_NAME, name);
        db.update(CategoryTable.NAME, contentValues, BaseColumns._ID + "=?", new String[]{Long.toString(categoryId)});
    }

    /**
     * Deletes every user-made category row; BackupService's restore calls
     * WordMediaUtil.deleteAllCustomCategories just before this.
     */
    public static void deleteAllCustom(SQLiteDatabase db)
    {
        db.delete(NAME, COLUMN_CUSTOM + "=1", null);
    }

    /**
     * Returns the default name when no category starts with it; otherwise returns one more than
     * the highest number found after it, and never less than 2. Example: with rows Name, Name 2
     * and Name 7, nextCount becomes 7 and the result is Name 8; with only Name, nextCount stays 1
     * and the result is Name 2.
     */
    public static String getUniqueDefaultName(Context context, SQLiteDatabase db)
    {
        final String defaultName = context.getString(R.string.rt_custom_category_default_name);

        // LIKE with a trailing % matches any name that begins with the default, ignoring ASCII
        // case. The ASC order does not change the result, because the loop keeps the maximum.
        Cursor nameCursor = db.query(NAME,
                new String[] { CategoryTable.COLUMN_NAME },
                CategoryTable.COLUMN_NAME + " LIKE ?",
                new String[] { defaultName + "%" },
                null, null, CategoryTable. COLUMN_NAME +" ASC");

        if(nameCursor.getCount() == 0)
        {
            nameCursor.close();
            return defaultName;
        }

        int nextCount = 1;
        // find is not anchored at the end, so a name made of the default, a space, 3 and further
        // text still yields 3.
        Pattern pattern = Pattern.compile(defaultName + " (\\d+)");

        while(nameCursor.moveToNext())
        {
            Matcher matcher= pattern.matcher(nameCursor.getString(0));
            if(!matcher.find())
            {
                // Name in cursor doesn't carry a number after the default name.
                continue;
            }

            try
            {
                nextCount = Math.max(nextCount, Integer.parseInt(matcher.group(1)));
            }
            catch(NumberFormatException ignored)
            {
                // Numbers beyond the int range are skipped.
            }
        }
        nameCursor.close();
        // Locale.US keeps the digits ASCII whatever the device locale.
        return String.format(Locale.US,"%s %d", defaultName,  nextCount + 1);
    }

    /**
     * Checks built-in and custom categories alike, using an exact, case-sensitive match under
     * SQLite's default text comparison.
     */
    public static boolean isCategoryNameTaken(SQLiteDatabase db, String name)
    {
        boolean isTaken = false;
        Cursor customCategoriesCursor = db.query(
                CategoryTable.NAME,
                new String[] { BaseColumns._ID },
                CategoryTable.COLUMN_NAME + "=?",
                new String[] { name },
                null,
                null,
                null);

        if(customCategoriesCursor.getCount() > 0)
        {
            isTaken = true;
        }
        customCategoriesCursor.close();

        return isTaken;
    }


    /**
     * All custom categories with their word counts.
     * @param db opened database
     * @return cursor
     */
    public static Cursor queryAllCustom(SQLiteDatabase db)
    {
        return db.rawQuery(QUERY_ALL_CUSTOM, null);
    }

    /**
     * Binds wordType into the count subquery of QUERY_ALL_CUSTOM_TYPED.
     */
    public static Cursor queryAllCustom(SQLiteDatabase db, int wordType)
    {
        return db.rawQuery(QUERY_ALL_CUSTOM_TYPED, new String[] { Integer.toString(wordType) });
    }

    /**
     * columnName names the column to write, and the four COLUMN_SELECTED_ constants are this
     * table's selection columns; the value is stored as 1 or 0.
     */
    public static void updateSelection(SQLiteDatabase db, long categoryId, boolean selected, String columnName)
    {
        ContentValues values = new ContentValues();
        values.put(columnName, selected ? 1 : 0);
        db.update(NAME, values, BaseColumns._ID +"=?", new String[]{Long.toString(categoryId)});
    }

    /**
     * Builds an ORDER BY fragment that ranks built-in categories by localized label. The TreeMap
     * sorts the labels in String order, and the stored name paired with each label gets rank 1, 2,
     * 3 and so on in that order. Example: with tableName c.name and labels that sort first as
     * Adjectives, then Animals, the result begins "case  when c.name= 'Adjectives' then 1 when
     * c.name= 'Animals' then 2" and ends " end asc". Names not in the list get NULL, which SQLite
     * sorts first in ascending order, and two identical labels collapse into one key.
     */
    public static String getCategoriesOrder (String tableName){
        TreeMap<String, String> categories = new TreeMap<>();
        categories.put(TherapyApplication.getInstance().getString(R.string.rt_category_adjectives),TYPE_ADJECTIVES);
        categories.put(TherapyApplication.getInstance().getString(R.string.rt_category_animals), TYPE_ANIMALS);
        categories.put(TherapyApplication.getInstance().getString(R.string.rt_category_body_parts), TYPE_BODY_PARTS);
        categories.put(TherapyApplication.getInstance().getString(R.string.rt_category_clothing), TYPE_CLOTHING);
        categories.put(TherapyApplication.getInstance().getString(R.string.rt_category_colors), TYPE_COLORS);
        categories.put(TherapyApplication.getInstance().getString(R.string.rt_category_concepts), TYPE_CONCEPTS);
        categories.put(TherapyApplication.getInstance().getString(R.string.rt_category_food), TYPE_FOOD);
        categories.put(TherapyApplication.getInstance().getString(R.string.rt_category_furnishings), TYPE_FURNISHINGS);
        categories.put(TherapyApplication.getInstance().getString(R.string.rt_category_numbers), TYPE_NUMBERS);
        categories.put(TherapyApplication.getInstance().getString(R.string.rt_category_objects), TYPE_OBJECTS);
        categories.put(TherapyApplication.getInstance().getString(R.string.rt_category_people), TYPE_PEOPLE);
        categories.put(TherapyApplication.getInstance().getString(R.string.rt_category_places), TYPE_PLACES);
        categories.put(TherapyApplication.getInstance().getString(R.string.rt_category_sports), TYPE_SPORTS);
        categories.put(TherapyApplication.getInstance().getString(R.string.rt_category_verbs), TYPE_VERBS);
        categories.put(TherapyApplication.getInstance().getString(R.string.rt_category_trial), TYPE_TRIAL);

        StringBuilder sb = new StringBuilder();
        sb.append("case ");
        int count  = 1;
        for(Map.Entry<String, String> entry : categories.entrySet())
        {
            sb.append(" when "+ tableName + "= '" + entry.getValue()+ "' then " +count);
            count++;
        }
        sb.append(" end asc");
        return sb.toString();
    }

    /**
     * Returns every built-in category as a list, in whatever order SQLite yields, since no ORDER
     * BY is given.
     */
    public static ArrayList<Category> queryAllDefault(SQLiteDatabase db){
        ArrayList<Category> result = new ArrayList<>();

        Cursor cursor = db.rawQuery("SELECT * FROM " + NAME + " WHERE " + COLUMN_CUSTOM + "=0", null);
        while(cursor.moveToNext()){
            result.add(fromCursor(cursor));
        }
        cursor.close();
        return result;
    }

    /**
     * Sets _id to 1 on rows whose name equals name. Because _id is the primary key, this cannot
     * succeed while another row already holds id 1, and word rows keep their old category_id.
     */
    public static void update(SQLiteDatabase db, String name){
        ContentValues values = new ContentValues();
        values.put(BaseColumns._ID, 1);
        db.update(NAME, values, COLUMN_NAME+ "=?",
                new String[]{name});
    }
}
