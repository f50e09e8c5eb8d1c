/*
 * Builds the cursor for choosing categories. Default categories that have words of the chosen type
 * come first, then every custom category, each with a word_count of the words that pass the
 * current language, child mode and syllable settings. queryAll places the count subquery twice and
 * the availability condition once, then binds the language. CategoryTable reuses
 * getAvailableCategories.
 */
package com.zennedex.namingtherappy.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zennedex.namingtherappy.utils.PrefUtils;
import com.zennedex.namingtherappy.utils.Util;

public class ChooseCategoryView {
    /**
     * Default categories come first, filtered by availability and ordered by
     * Util.getCategoriesOrder, filled in at query time. Custom categories follow with no
     * availability filter and no ordering. Both halves select c.* plus word_count, so the UNION
     * ALL columns line up.
     */
    private static final String QUERY_ALL =
            "SELECT * FROM (" +
                    "SELECT c.*," +
                    " (%s) AS word_count" +
                    " FROM " + CategoryTable.NAME + " c" +
                    " WHERE custom=0" +
                    " AND %s" +
                    "ORDER BY %s" +
                    " )" +
                    " UNION ALL " +
                    " SELECT * FROM (" +
                    "SELECT c.*," +
                    " (%s) AS word_count" +
                    " FROM " + CategoryTable.NAME + "  c" +
                    " WHERE custom=1" +
                    " )";

    public static final String COLUMN_WORD_COUNT = "word_count";

    public static Cursor queryAll(Context context, SQLiteDatabase db, String type, String syllables) {
        StringBuilder wordCountQuery = getWordCountQuery(context, type, syllables);
        String language = PrefUtils.getLanguage(context);
        // One language argument is needed for each copy of the count subquery in QUERY_ALL,
        // because each copy has one ? placeholder.
        String[] args = {language, language};
        String wordCount = wordCountQuery.toString();

        String available = getAvailableCategories(type);
        String query = String.format(QUERY_ALL, wordCount, available,
                Util.getCategoriesOrder("c." + CategoryTable.COLUMN_NAME), wordCount);

        return db.rawQuery(query, args);
    }

    /**
     * Returns a SQL condition, not a query. It is true for the category aliased c when at least
     * one word is flagged 1 in the Words column named by type, so callers must declare that alias.
     */
    public static String getAvailableCategories(String type) {
        return "(SELECT COUNT(*) FROM Words" +
                " WHERE " + type + "=1" +
                " AND cat_id=c._id)" +
                " != 0 ";
    }

    private static StringBuilder getWordCountQuery(Context context, String type, String syllables) {
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT COUNT(*)")
            .append(" FROM Words")
            .append(" WHERE cat_id=c._id")
          .append(" AND available=1")
            .append(" AND (language IS NULL OR language=?) ")
            .append("AND " + type + "=1 ");


        sb.append(" AND available=1 ");

        if (PrefUtils.isChildMode(context)) {
            sb.append("AND child_friendly=1 ");
        }

        // numSyllables goes straight inside IN (...), so it must be a comma-separated list of
        // numbers. If it contains a 5, longer words also count: 1,5 matches 1, 5, 6 and up.
        String numSyllables = PrefUtils.getNumOfSyllables(context, syllables);
        sb.append("AND ( num_syllables IN (")
                .append(numSyllables)
                .append(") ");

        if (numSyllables.contains("5")) {
            sb.append("OR num_syllables>5");
        }


        sb.append(")");

        return sb;
    }
}
