package com.zennedex.readingtherapy.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import androidx.annotation.Nullable;

import com.zennedex.readingtherapy.util.PrefUtil;

/**
 * Builds the category list together with per-category counts of selected words.
 */
public class ChooseCategoryView
{
    public static final String COLUMN_WORD_COUNT = "word_count";
    private static final String QUERY_WHERE_CHILD = "AND all_ages=1";
    /**
     * Built-in categories come first in localized order, then custom ones, joined by UNION ALL.
     * Each half has one %s filter slot and two ? slots (type, then language). The built-in half
     * also has a %s slot for its order, filled in at query time.
     */
    private static final String QUERY_ALL = "SELECT * FROM"+
            " (SELECT c.*,"
            + "   (SELECT COUNT(*)"
            + "   FROM word"
            + "   WHERE category_id=c." + BaseColumns._ID
            + "     AND type=?"
            + " AND selected=1" +
            "     AND (language IS NULL"
            + " OR language=?) %s" +
            ")" +
            "  AS " + COLUMN_WORD_COUNT
            + " FROM " + CategoryTable.NAME
            + " c WHERE " + CategoryTable.COLUMN_CUSTOM + "=0 ORDER BY %s)"+
            " UNION ALL "+
            " SELECT * FROM" +
            " (SELECT c1.*," 
            + "   (SELECT COUNT(*)"
            + "   FROM word"
            + "   WHERE category_id=c1." + BaseColumns._ID
            + "     AND type=?" 
            + " AND selected=1" +
            "     AND (language IS NULL"
            + " OR language=?) %s" +
            ")" +
            "  AS " + COLUMN_WORD_COUNT
            + " FROM " + CategoryTable.NAME
            + " c1 WHERE " + CategoryTable.COLUMN_CUSTOM + "=1 )";



    /**
     * @return Cursor for all default and custom categories.
     */
    public static Cursor queryAll(Context context, SQLiteDatabase db, int type, @Nullable String category)
    {
        // Child mode adds an all_ages=1 filter to both counts. Categories stay listed even when
        // their count drops to 0.
        String queryWhere = PrefUtil.isChildMode(context) ? QUERY_WHERE_CHILD : "";
        String query = String.format(QUERY_ALL, queryWhere,
                CategoryTable.getCategoriesOrder("c." + CategoryTable.COLUMN_NAME), queryWhere);

        // Arguments must follow the placeholder order: type and language for built-ins, then the
        // same pair for custom categories.
        return db.rawQuery(query,new String[]{
                Integer.toString(type),
                PrefUtil.getLanguage(context),
                Integer.toString(type),
                PrefUtil.getLanguage(context)
        });

    }
}
