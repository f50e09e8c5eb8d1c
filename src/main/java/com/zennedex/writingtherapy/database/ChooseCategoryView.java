package com.zennedex.writingtherapy.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zennedex.writingtherapy.util.PrefUtil;

public class ChooseCategoryView {

    public static final String COLUMN_WORD_COUNT = "word_count";

    /**
     * The first and last %s slots take the same word-count subquery, and each copy holds one "?"
     * for the language, so the bind array needs two language entries in that order. Default
     * categories (custom=0) come first in category order, filled into the middle %s at query
     * time, then custom ones.
     */
    private final static String QUERY_ALL =
                    "SELECT * FROM (SELECT c.*, (%s) AS word_count " +
                    "FROM category c " +
                    "WHERE custom=0 " +
                    "ORDER BY %s) " +
                    "UNION ALL " +
                    " SELECT * FROM (SELECT c.*, (%s) AS word_count " +
                    "FROM category c " +
                    "WHERE custom=1 )";

    /**
     * @param level the level
     * @return the cursor for all categories including custom and defaults
     */
    public static Cursor queryAll(Context context, SQLiteDatabase db, String level) {
        StringBuilder queryPartWordsCount = getWordCountQuery(context, level);
        String language = PrefUtil.getLanguage(context);

        return db.rawQuery(String.format(QUERY_ALL, queryPartWordsCount.toString(),
                CategoryTable.getCategoriesOrder("c.name"), queryPartWordsCount.toString()),
                new String[] {language, language});
    }


    /**
     * @param level the level
     * @return the cursor for all categories, counting only words with keywords
     */
    public static Cursor queryAllHear(Context context, SQLiteDatabase db, String level) {
        StringBuilder queryPartWordsCount = getWordCountQuery(context, level);
        // Appended after the length group closes, so it is ANDed with every other condition.
        queryPartWordsCount.append(" AND keyword IS NOT NULL ");
        String language = PrefUtil.getLanguage(context);
        return db.rawQuery(String.format(QUERY_ALL, queryPartWordsCount.toString(),
                CategoryTable.getCategoriesOrder("c.name"), queryPartWordsCount.toString()),
                new String[] {language, language});
    }

    /**
     * Builds a correlated COUNT of the words in category c that are selected, in the current
     * language or with no language, all-ages only in child mode, and of a length in the level's
     * list.
     */
    private static StringBuilder getWordCountQuery(Context context, String level) {
        StringBuilder queryPartWordsCount = new StringBuilder();
        queryPartWordsCount.append("SELECT COUNT(*) FROM ")
                .append(WordTable.NAME)
                .append(" WHERE ")
                .append(WordTable.COLUMN_CATEGORY_ID)
                .append("=c._id ")
                .append(" AND ")
                .append(WordTable.COLUMN_SELECTED)
                .append("=1 ")
                .append("AND (")
                .append(WordTable.COLUMN_LANGUAGE)
                .append(" IS NULL OR ")
                .append(WordTable.COLUMN_LANGUAGE)
                .append("=?) ");
        if(PrefUtil.isChildMode(context)) {
            queryPartWordsCount.append("AND ")
                    .append(WordTable.COLUMN_ALL_AGES).append("=1 ");
        }
        String lengthsList = PrefUtil.getNumberLetters(context, level);
        queryPartWordsCount.append("AND (").append(WordTable.COLUMN_LENGTH).append(" IN (")
                .append(lengthsList).append(") ");

        // A length list containing 10 also counts longer words, so "8,9,10" matches a word of
        // length 12.
        if (lengthsList.contains("10")) {
            queryPartWordsCount.append("OR ")
                    .append(WordTable.COLUMN_LENGTH).append(">10");
        }

        // Closes the bracket opened before IN, keeping the OR inside the length condition.
        queryPartWordsCount.append(")");
        return queryPartWordsCount;
    }
}
