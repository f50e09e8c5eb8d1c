package com.zennedex.comprehensiontherappy.presenter;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.zennedex.comprehensiontherappy.database.TrialTable;
import com.zennedex.comprehensiontherappy.database.WordTable;
import com.zennedex.comprehensiontherappy.database.model.Pos;
import com.zennedex.comprehensiontherappy.database.model.Trial;
import com.zennedex.comprehensiontherappy.util.PrefUtil;
import com.zennedex.comprehensiontherappy.util.play.EvenlyDistributedWordCursor;
import com.zennedex.therappylib.GlobalConfig;
import com.zennedex.therappylib.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * This class populate and generate a random trials
 */

public class SessionGenerator {
    /* Column names to retrieve */
    private static final String[] WORD_COLUMNS = {
            "word._id",
            "word.pos_id",
            "word.category_id",
            "word.subcategory",
            "word.image",
            "word.keyword",
            "word.word",
            "word.initial_phoneme",
            "word.lite",
            "word.lite_foil",
            "word.all_ages",
            "word.selected",
            "word.custom",
            "word.language"
    };
    private ArrayList<Trial> mTrialList = new ArrayList<>();
    protected boolean mIsLite = GlobalConfig.APP_FLAVOR.toLowerCase().contains("lite");
    private Pos mCurrentPos;
    private SQLiteDatabase mDatabase;

    public SessionGenerator(SQLiteDatabase database, Pos currentPos) {
        mDatabase = database;
        mCurrentPos = currentPos;
    }

    /**
     * Generates a new play, including populating the trials and saving them to the database
     *
     * @param context           context
     * @param locale            the language of the words
     * @param playMode          the key used to read the number of trials
     * @param categorizedTrials the category type to select
     * @return the number of trials in the populated play, 0 if no trials were found, or -1 if
     * there is no current part of speech
     */
    public int generateNewPlay(Context context, String locale, String playMode,
                               int categorizedTrials) {

        // Clear the trial table
        TrialTable.clearTrials(mDatabase);

        if (mCurrentPos == null)
            return -1;

        // Reset the stored old difficulty level and field size
        PrefUtil.setDifficultyLevelOld(context, -1);
        PrefUtil.setFieldSizeOld(context, -1);

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        if (mIsLite) {
            queryBuilder.setTables(
                    "word INNER JOIN category_select ON word.category_id = category_select.category_id");
        } else {
            queryBuilder.setTables("word");
        }

        // Filter by POS
        queryBuilder.appendWhere("word.pos_id=" + mCurrentPos.getId());

        queryBuilder.appendWhere(" AND ");
        queryBuilder.appendWhere("selected=1");

        if (PrefUtil.isChildMode(context)) {
            queryBuilder.appendWhere(" AND ");
            queryBuilder.appendWhere("all_ages=1");
        }

        queryBuilder.appendWhere(" AND ");
        queryBuilder.appendWhere(
                String.format(Locale.US, "(language=%s OR language IS NULL)",
                        DatabaseUtils.sqlEscapeString(locale)));

        switch (mCurrentPos.getType()) {
            case "Custom":
            case "Nouns":
                bindSubcategoriesMode(queryBuilder, context, playMode, categorizedTrials);
                break;
            default:
                bindPosMode(queryBuilder, context, playMode);
                break;
        }

        Log.d("wewewe time end", "Session populate end ");

        if (mTrialList == null || mTrialList.isEmpty()) {
            return 0;
        }

        populateTrialsToLimit(context, playMode);
        int trialCount = mTrialList.size();

        mDatabase.beginTransaction();
        TrialTable.saveAllTrials(mDatabase, mTrialList);
        Log.d("wewewe time end", "insert end ");
        mDatabase.setTransactionSuccessful();
        mDatabase.endTransaction();

        mTrialList.clear();
        return trialCount;

    }

    /**
     * Adds a trial for each randomly selected word, up to the trial count limit
     *
     * @param keywordQueryBuilder the query builder
     * @param context             the context
     * @param playTime            the key used to read the number of trials
     */
    private void bindPosMode(SQLiteQueryBuilder keywordQueryBuilder, Context context,
                             String playTime) {
        Cursor cursor = keywordQueryBuilder.query(mDatabase,
                null, null, null, null, null, "RANDOM()", getTrialCountLimit(context, playTime));

        while (cursor.moveToNext()) {

            Trial trial = new Trial();
            trial.setTargetWord(WordTable.fromCursor(cursor));

            mTrialList.add(trial);
        }

        cursor.close();
    }

    /**
     * Binds categories mode - for nouns the targets are taken from category 1, otherwise the
     * targets are spread evenly across the selected categories.
     *
     * @param context             the context
     * @param keywordQueryBuilder the query builder
     * @param playTime            the key used to read the number of trials
     * @param difficulty          the category type to select
     */
    private void bindSubcategoriesMode(SQLiteQueryBuilder keywordQueryBuilder,
                                       Context context, String playTime,
                                       int difficulty) {

        if (mCurrentPos.getType().equals("Nouns")) {
            Cursor cursor = queryLiteTargets(keywordQueryBuilder, difficulty);

            while (cursor.moveToNext()) {
                Trial trial = new Trial();
                trial.setTargetWord(WordTable.fromCursor(cursor));

                mTrialList.add(trial);
            }
            cursor.close();
        } else {
            Cursor cursor =
                    queryCategorizedTargets(keywordQueryBuilder, context, playTime, difficulty);
            if (cursor == null)
                return;

            mTrialList = ((EvenlyDistributedWordCursor) cursor).getTrials();
            cursor.close();
        }
    }

    /**
     * Query categorized Targets
     *
     * @param keywordQueryBuilder the query builder
     * @param context             the context
     * @param playTime            the key used to read the number of trials
     * @param difficulty          the category type to select
     * @return the cursor, or null if no categories are selected
     */
    private Cursor queryCategorizedTargets(SQLiteQueryBuilder keywordQueryBuilder,
                                           Context context,
                                           String playTime, int difficulty) {
        Cursor trialCursor = mDatabase.query(
                "category_select",
                new String[]{"category_id"},
                "pos_id=" + mCurrentPos.getId()
                        + " AND category_type=" + difficulty
                        + " AND category_id IS NOT NULL",
                null, null, null, "RANDOM()");
        if (trialCursor.getCount() == 0)
            return null;

        int numberTrials = PrefUtil.getNumberTrials(context, playTime);
        EvenlyDistributedWordCursor wordCursor = new EvenlyDistributedWordCursor(numberTrials);
        wordCursor.addCategories(trialCursor);

        String categoryWhereClause;
        if (mIsLite) {
            categoryWhereClause = "category_select.category_type = " + difficulty;
        } else {
            categoryWhereClause = "category_id IN (" + wordCursor.getCategoriesId()
                    + ")";
        }

        if (wordCursor.isEmpty()) {
            return null;
        }

        Cursor readCursor = keywordQueryBuilder.query(mDatabase, WORD_COLUMNS, categoryWhereClause,
                null,
                null, null, "RANDOM()");

        wordCursor.bindCursor(readCursor);
        trialCursor.close();
        return wordCursor;
    }

    /**
     * Queries the words of category 1 with the given category type, in random order
     *
     * @param keywordQueryBuilder the query builder
     * @param difficulty          the category type to select
     * @return the cursor
     */
    private Cursor queryLiteTargets(SQLiteQueryBuilder keywordQueryBuilder, int difficulty) {
        keywordQueryBuilder.appendWhere(" AND ");
        keywordQueryBuilder.appendWhere("word.category_id=1");
        keywordQueryBuilder.appendWhere(" AND ");
        keywordQueryBuilder.appendWhere("category_select.category_type=" + difficulty);
        return keywordQueryBuilder.query(mDatabase, WORD_COLUMNS, null, null, null,
                null, "RANDOM()");
    }

    /**
     * Returns a string representing the trial count limit of the next play
     *
     * @param context  activity
     * @param playMode the key used to read the number of trials
     * @return the next play count limit, or null if the number of trials is 0
     */
    private String getTrialCountLimit(Context context, String playMode) {
        int numberTrials = PrefUtil.getNumberTrials(context, playMode);
        return numberTrials == 0 ? null : Integer.toString(numberTrials);
    }

    /**
     * Populates the trial list, restarting the trials until it reaches the number desired, if
     * necessary
     *
     * @param context  The context
     * @param playMode the key used to read the number of trials
     */
    private void populateTrialsToLimit(Context context, String playMode) {
        int numberTrials = PrefUtil.getNumberTrials(context, playMode);
        if (mTrialList.size() < numberTrials && mTrialList.size() != 0) {
            List<Trial> copy = new ArrayList<>(mTrialList);
            while (mTrialList.size() < numberTrials) {
                for (Trial trial : copy) {
                    mTrialList.add(new Trial(trial));
                    if (mTrialList.size() >= numberTrials) {
                        break;
                    }
                }
            }
        }
    }
}
