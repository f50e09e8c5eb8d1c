/*
 * Starts a new play session. It clears the stored trials, picks selected words at random that
 * match the category mode, word type, language and child-mode filter, and wraps each word in a
 * Trial. It then repeats trials until the configured count is reached and saves them all to the
 * trial table. The return value is the number of trials saved. mTrialList is a working list that
 * is emptied after each save.
 */
package com.zennedex.readingtherapy.util.play;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.zennedex.readingtherapy.database.TrialTable;
import com.zennedex.readingtherapy.database.WordTable;
import com.zennedex.readingtherapy.database.model.Trial;
import com.zennedex.readingtherapy.util.PrefUtil;
import com.zennedex.therappylib.GlobalConfig;
import com.zennedex.therappylib.TherapyApplication;

import java.util.ArrayList;
import java.util.List;

public class SessionGenerator {
    /**
     * The placeholder takes an escaped SQL literal; words whose language is NULL match every
     * language.
     */
    public static final String LANGUAGE_WHERE_FORMAT = "(language=%s OR language IS NULL)";

    private static final String[] WORD_SELECTION = new String[] {
            "w.option1",
            "w.option2",
            "w.option3",
            "w.combine",
            "w.combine_lower_case",
            "w.image",
            "w.correct_text",
            "w.stimulus_text",
            "w.category_id",
            "w.selected",
            "w.custom",
            "w.language",
            "w._id"};
    protected boolean isLite = GlobalConfig.APP_FLAVOR.toLowerCase().contains("lite");
    private SQLiteDatabase mDatabase;
    private ArrayList<Trial> mTrialList = new ArrayList<Trial>();

    public SessionGenerator(SQLiteDatabase db) {
        this.mDatabase = db;
    }


    public int generateNewPlay(Context context, String language, String wordType,
                               String categoryMode, int requestedMode) {
        // Trials from the previous session are removed first, and the stored field size is set to
        // -1 before the new session begins.
        TrialTable.clearTrials(mDatabase);
        PrefUtil.setFieldSizeOld(context, -1);
        final SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("word w,category c");
        builder.appendWhere("w.category_id=c._id");
        builder.appendWhere(" AND ");

        // categoryMode is used as a column name of category, and only categories with that flag
        // set to 1 qualify.
        builder.appendWhere("c." + categoryMode + "=1");

        builder.appendWhere(" AND ");
        builder.appendWhere("w.selected=1");

        if (PrefUtil.isChildMode(context)) {
            builder.appendWhere(" AND ");
            builder.appendWhere("all_ages=1");
        }

        // wordType is placed into the SQL exactly as passed.
        builder.appendWhere(" AND w.type = " + wordType);

        builder.appendWhere(" AND ");
        builder.appendWhere(String.format(LANGUAGE_WHERE_FORMAT,
                DatabaseUtils.sqlEscapeString(language)));

        // Rows come back in random order, capped at the configured trial count; a count of 0
        // removes the cap.
        Cursor cursor = builder.query(mDatabase, WORD_SELECTION, null, null, null, null,
                "RANDOM()", getTrialCountLimit(context, requestedMode));
        while (cursor.moveToNext()) {
            final Trial trial = new Trial();
            // Each trial shows its hint only when read aloud is set to 2 (always on).
            trial.setHintShows(PrefUtil.getReadAloud(
                    TherapyApplication.getInstance(),
                    PrefUtil.getModeRead(requestedMode)) == 2);
            trial.setTargetWord(WordTable.fromCursor(cursor));
            mTrialList.add(trial);
        }
        cursor.close();
        populateTrialsToLimit(context, requestedMode);
        final int count = mTrialList.size();
        TrialTable.saveAllTrials(mDatabase, mTrialList);
        mTrialList.clear();
        return count;
    }

    private String getTrialCountLimit(Context context, int mode) {
        final int numberOfTrials = PrefUtil.getNumberTrials(context, PrefUtil.getModeNumber(mode));
        return numberOfTrials != 0 ? Integer.toString(numberOfTrials) : null;
    }

    // Repeats copies of the selected trials until the configured trial count is reached
    private void populateTrialsToLimit(Context context, int mode) {

        final int repeatTrial = PrefUtil.getNumberTrials(context, PrefUtil.getModeNumber(mode));

        // Returns when the list is already full or empty. With no candidates the loop below would
        // never reach the target and never end.
        if (mTrialList.size() >= repeatTrial || mTrialList.size() == 0) {
            return;
        }

        // The loop walks a copy because it appends to mTrialList, and changing a list while
        // iterating over it would throw.
        List<Trial> candidates = new ArrayList<Trial>(mTrialList);

        outerloop:
        while (true) {
            // Example: 3 words a, b, c and a target of 8 add a, b, c, a, b for 8 trials in all.
            for (Trial trial : candidates) {

                // Each repeat is a new Trial built from the original, so it can hold its own
                // answer state.
                Trial newTrial = new Trial(trial);
                mTrialList.add(newTrial);
                if (mTrialList.size() >= repeatTrial) {
                    break outerloop;
                }
            }
        }
    }
}
