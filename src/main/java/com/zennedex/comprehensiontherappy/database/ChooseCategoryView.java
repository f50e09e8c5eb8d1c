/*
 * Builds the raw SQL behind the category-choice screen and reads and writes the part-of-speech
 * selection kept in category_select. queryAll assembles one statement from three correlated
 * subqueries (selected-word count, total word count, selection flag) and an ORDER BY derived from
 * getOrder, and fromCursor turns each returned row into a ChooseCategory. Both kinds of selection
 * share category_select: rows with a category_id mark chosen categories, while a row with a NULL
 * category_id holds the chosen part of speech for an activity type, read by getSelectedPosId and
 * replaced by updatePosSelection.
 */
package com.zennedex.comprehensiontherappy.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zennedex.comprehensiontherappy.R;
import com.zennedex.comprehensiontherappy.database.model.ChooseCategory;
import com.zennedex.comprehensiontherappy.database.model.Pos;
import com.zennedex.comprehensiontherappy.database.model.PosSelection;
import com.zennedex.comprehensiontherappy.ui.activity.choose.CategorySelectionAdapter;
import com.zennedex.comprehensiontherappy.util.PrefUtil;
import com.zennedex.therappylib.TherapyApplication;
import com.zennedex.therappylib.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class ChooseCategoryView {

    public static final String COLUMN_WORD_COUNT = "word_count";
    public static final String COLUMN_SELECTED = "selected";

    /**
     * Evaluates to true as written, so every word-count query built here appends the lite filter.
     */
    private static boolean isLite = "lite".toLowerCase().contains("lite");

    /**
     * Returns the localized names of the eleven built-in categories sorted by String's natural
     * order, so a name's index is its display rank in the current language; a new list is built on
     * each call.
     */
    public static ArrayList<String> getOrder() {
        Log.d("Lol kek", "categoryOrder.clear");
        ArrayList<String> categoryOrder = new ArrayList<>();
        Context context = TherapyApplication.getInstance();
        categoryOrder.add(context.getString(R.string.ct_category_animals));
        categoryOrder.add(context.getString(R.string.ct_category_body_parts));
        categoryOrder.add(context.getString(R.string.ct_category_clothing));
        categoryOrder.add(context.getString(R.string.ct_category_concepts));
        categoryOrder.add(context.getString(R.string.ct_category_food));
        categoryOrder.add(context.getString(R.string.ct_category_furnishings));
        categoryOrder.add(context.getString(R.string.ct_category_objects));
        categoryOrder.add(context.getString(R.string.ct_category_people));
        categoryOrder.add(context.getString(R.string.ct_category_places));
        categoryOrder.add(context.getString(R.string.ct_category_sports));
        categoryOrder.add(context.getString(R.string.ct_category_trial));
        Collections.sort(categoryOrder);
        return categoryOrder;
    }


    /**
     * Correlated subquery that yields 1 when category_select holds a row for this pos and category
     * with the given category_type, and NULL otherwise; the first %s takes the pos id, the second
     * the category type.
     */
    private static final String QUERY_COLUMN_SELECTED =
                    "SELECT 1 " +
                    "FROM category_select " +
                    "WHERE pos_id=%s " +
                    "AND category_id IS NOT NULL " +
                    "AND category_id=c._id " +
                    "AND category_type = %s ";

    /**
     * Returns a format string whose three %s slots take, in order, the selected-word count, the
     * total word count and the selection-flag subqueries. Each built-in name is ranked by the
     * index of its getTranslateCategory result in getOrder's list; indexOf gives -1 when that
     * value is not in the list, which sorts the row first.
     */
    private static String getQueryAll(){
        Log.d("Lol kek", "categoryOrder.getQueryAll");
        ArrayList<String> categoryOrder = getOrder();
        Context context = TherapyApplication.getInstance();
        // The WHERE drops categories with no words at all for the pos and language. A name
        // matching no CASE branch falls to ELSE name, a text value, which SQLite sorts after every
        // integer rank, so such rows come last; c.custom and then c.name break ties. Example: a
        // 'Food' row whose translation sits at index 4 sorts with key 4, ahead of any row keyed by
        // its name text.
        String QUERY_ALL_DISPLAY =
                "SELECT c.*, " +
                        "(%s) AS " + COLUMN_WORD_COUNT + ", " +
                        "(%s) AS total_" + COLUMN_WORD_COUNT + ", " +
                        "(%s) AS " + COLUMN_SELECTED + " " +
                        "FROM category c " +
                        "WHERE " +
                        "total_" + COLUMN_WORD_COUNT + "!=0 " +
                        "ORDER BY " +
                        "CASE \n"+
                        "    WHEN name = '*Trial*' THEN " + categoryOrder.indexOf(CategorySelectionAdapter.getTranslateCategory("*Trial*", context)) +
                        "    WHEN name = 'Animals' THEN " + categoryOrder.indexOf(CategorySelectionAdapter.getTranslateCategory("Animals", context)) +
                        "    WHEN name = 'Body Parts' THEN " + categoryOrder.indexOf(CategorySelectionAdapter.getTranslateCategory("Body Parts", context)) +
                        "    WHEN name = 'Clothing' THEN " + categoryOrder.indexOf(CategorySelectionAdapter.getTranslateCategory("Clothing", context)) +
                        "    WHEN name = 'Concepts' THEN " + categoryOrder.indexOf(CategorySelectionAdapter.getTranslateCategory("Concepts", context)) +
                        "    WHEN name = 'Food' THEN " + categoryOrder.indexOf(CategorySelectionAdapter.getTranslateCategory("Food", context)) +
                        "    WHEN name = 'Furnishings' THEN " + categoryOrder.indexOf(CategorySelectionAdapter.getTranslateCategory("Furnishings", context)) +
                        "    WHEN name = 'Objects' THEN " + categoryOrder.indexOf(CategorySelectionAdapter.getTranslateCategory("Objects", context)) +
                        "    WHEN name = 'People' THEN " + categoryOrder.indexOf(CategorySelectionAdapter.getTranslateCategory("People", context)) +
                        "    WHEN name = 'Places' THEN " + categoryOrder.indexOf(CategorySelectionAdapter.getTranslateCategory("Places", context)) +
                        "    WHEN name = 'Sports' THEN " + categoryOrder.indexOf(CategorySelectionAdapter.getTranslateCategory("Sports", context)) +
                        "  ELSE name " +
                        "  END, " +
                        "c.custom ASC, " +
                        "c.name ASC";

        return QUERY_ALL_DISPLAY;
    }

    /**
     * Fills the templates in two passes: first the pos id and category type go into the selection
     * subquery, then all three subqueries go into getQueryAll's slots. isPos is used as the pos_id
     * value. Example: isPos 3 and categoryType 1 give "WHERE pos_id=3 ... AND category_type = 1 ".
     * The caller owns and must close the returned cursor.
     */
    public static Cursor queryAll(Context context, SQLiteDatabase db, int categoryType, int isPos) {
        String language = PrefUtil.getLanguage(context);

        String queryWordCount = getWordCountQuery(context, isPos, language);
        String queryTotalWordCount = getTotalWordCountQuery(isPos, language);
        String querySelectedCategory = String.format(Locale.US, QUERY_COLUMN_SELECTED, isPos, categoryType);
        String queryAll = String.format(Locale.US, getQueryAll(), queryWordCount, queryTotalWordCount, querySelectedCategory);
        return db.rawQuery(queryAll, null);
    }

    /**
     * Counts only words flagged selected=1 in the current row's category for one pos;
     * getWordCountQuery appends further filters.
     */
    private static final String QUERY_WORD_COUNT = "SELECT COUNT(*) " +
                            "FROM word " +
                            "WHERE pos_id=" +"%s " +
                            "AND category_id=c._id " +
                            "AND selected=1 ";

    /**
     * Same count without the selected filter, so it measures every word available in the category
     * and drives the hiding of empty categories.
     */
    private static final String QUERY_WORD_ALL_COUNT = "SELECT COUNT(*) " +
                            "FROM word " +
                            "WHERE pos_id=" +"%s " +
                            "AND category_id=c._id ";

    /**
     * Appends the lite and language filters before formatting, so the pos_id %s is the only
     * placeholder left; words with a NULL language count for every language.
     */
    private static String getTotalWordCountQuery(long pos, String language) {
        StringBuilder queryTotalWordCount = new StringBuilder(QUERY_WORD_ALL_COUNT);

        if (isLite) {
            queryTotalWordCount.append("AND lite !=1 ");
        }

        queryTotalWordCount.append("AND (language IS NULL ")
                .append("OR language='" + language + "') ");

        return String.format(Locale.US, queryTotalWordCount.toString(), pos);
    }

    /**
     * Like getTotalWordCountQuery but starts from the selected-only count and, in child mode,
     * keeps just words with all_ages=1, so the shown count can be lower than the total that
     * decides whether a category is listed.
     */
    private static String getWordCountQuery(Context context, long pos, String language) {
        StringBuilder queryWordCount = new StringBuilder(QUERY_WORD_COUNT);

        if (isLite) {
            queryWordCount.append("AND lite !=1 ");
        }

        queryWordCount.append("AND (language IS NULL ")
                .append("OR language='" + language + "') ");

        if (PrefUtil.isChildMode(context)) {
            queryWordCount.append("AND all_ages=1 ");
        }

        return String.format(Locale.US, queryWordCount.toString(), pos);
    }

    /**
     * Lists only custom categories by name, counting selected words across every pos and language;
     * the category type is bound as the single ? argument instead of being formatted in.
     */
    private static final String QUERY_ALL_CUSTOM =
            "SELECT c.*, " +
                    "  (SELECT COUNT(*) " +
                    "  FROM word " +
                    "  WHERE category_id=c._id " +
                    "AND selected=1) " +
                    " AS " + COLUMN_WORD_COUNT+", " +
                    "  (SELECT 1 " +
                    "  FROM category_select " +
                    "  WHERE category_id=c._id " +
                    "AND category_type = ?) " +
                    "AS " + COLUMN_SELECTED + " " +
                    "FROM category c " +
                    "WHERE custom=1 " +
                    "ORDER BY c.name ASC";

    public static Cursor queryAllCustom(SQLiteDatabase db, int categoryType) {
        return db.rawQuery(QUERY_ALL_CUSTOM, new String[]{String.valueOf(categoryType)});
    }

    /**
     * Reads only _id, name and the selection flag, so it maps rows from either queryAll or
     * queryAllCustom; a category with no matching category_select row has a NULL selected column.
     */
    public static ChooseCategory fromCursor(Cursor cursor) {
        long id = cursor.getLong(cursor.getColumnIndex("_id"));
        String name = cursor.getString(cursor.getColumnIndex("name"));
        ChooseCategory category = new ChooseCategory(id, name);
        category.setSelected(cursor.getInt(cursor.getColumnIndex(COLUMN_SELECTED)));
        return category;
    }

    /**
     * Looks for the category_select row with a NULL category_id for this activity type. Returns 0
     * when there is none, and reads only the first row if several match.
     */
    public static long getSelectedPosId(SQLiteDatabase db, int activityType) {
        String query = String.format(Locale.US, "SELECT pos_id " +
                "FROM category_select " +
                "WHERE %s=%s " +
                "AND %s IS NULL", "category_type", activityType, "category_id");
        Cursor posCursor = db.rawQuery(query, null);

        long posId = 0;
        if (posCursor.moveToFirst()) {
            posId = posCursor.getInt(posCursor.getColumnIndex("pos_id"));
        }
        posCursor.close();
        return posId;
    }

    /**
     * Returns whatever PosTable.get yields for that id, which is null when no pos row has it; with
     * nothing selected the lookup is for id 0.
     */
    public static Pos getSelectedPos(SQLiteDatabase db, int activityType) {
        return PosTable.get(db, getSelectedPosId(db, activityType));
    }

    /**
     * The delete is limited to the selection's activity type, so part-of-speech choices stored for
     * other activity types are kept.
     */
    public static void updatePosSelection(SQLiteDatabase db, PosSelection posSelection) {
        // remove old selected pos as there can be only one selected pos at time
        db.delete("category_select", "category_id IS NULL AND category_type=?", new String[] { Integer.toString(posSelection.getActivityType()) });

        CategorySelectTable.insert(db, posSelection);
    }
}
