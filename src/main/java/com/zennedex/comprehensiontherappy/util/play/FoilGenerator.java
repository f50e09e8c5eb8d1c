/*
 * Chooses distractor words (foils) for a trial's target by running repeated random queries on the
 * word table until the trial holds foilCount foils or no more rows match. Each pass of generate
 * calls onBeforeFoilQuery to build the WHERE clause and getFoilCountLimit for the LIMIT, runs the
 * query, and hands the rows to onAfterFoilQuery. onFoilListReady runs once at the end. Subclasses
 * override these hooks to add or relax criteria. They read the shared mLastQueryEmpty flag to tell
 * whether an empty query has already occurred. The flag belongs to the instance and nothing in
 * these classes clears it, so it carries over to later generate calls.
 */
package com.zennedex.comprehensiontherappy.util.play;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.zennedex.comprehensiontherappy.database.PosTable;
import com.zennedex.comprehensiontherappy.database.WordTable;
import com.zennedex.comprehensiontherappy.database.model.Pos;
import com.zennedex.comprehensiontherappy.database.model.Trial;
import com.zennedex.comprehensiontherappy.database.model.Word;
import com.zennedex.comprehensiontherappy.util.PrefUtil;
import com.zennedex.therappylib.util.Log;

import java.util.Locale;

public class FoilGenerator {

    /**
     * Matches rows in the chosen language or rows with no language; the %s receives an already
     * quoted and escaped string.
     */
    static final String LANGUAGE_WHERE_FORMAT = "(language=%s OR language IS NULL)";
    /**
     * Set by the first query that returns no rows. From then on the subclasses drop their extra
     * criteria, and the limit becomes everything still missing instead of one row.
     */
    private boolean mLastQueryEmpty;
    protected Context mContext;
    protected SQLiteDatabase mDatabase;
    private Pos mCustomPos;
    protected String mLanguage;
    protected int activityType;
    public FoilGenerator(Context context, SQLiteDatabase database, int type) {
        mContext = context;
        mDatabase = database;
        activityType = type;
        // The custom part of speech is looked up once here and compared against each target in
        // onBeforeFoilQuery.
        mCustomPos = PosTable.getCustom(database);
        mLanguage = PrefUtil.getLanguage(context);
    }

    /**
     * stopCondition is computed before onAfterFoilQuery can set the flag. So the first empty query
     * only switches to relaxed mode and the loop runs again. Only an empty query made while
     * already relaxed ends it early. Example: a strict query finds nothing, so stopCondition is
     * false and the flag is set. The next, relaxed query finds nothing too, and the loop stops
     * short of foilCount.
     */
    public void generate(Trial trial, int foilCount) {
        boolean stopCondition;
        do {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            onBeforeFoilQuery(trial, foilCount, queryBuilder);
            // Ordering by RANDOM() makes the LIMIT return a random sample of the matching rows.
            Cursor cursor = queryBuilder.query(mDatabase,
                    null, null, null, null, null, "RANDOM()",
                    getFoilCountLimit(trial, foilCount));
            stopCondition = isLastQueryEmpty() && cursor.getCount() == 0;
            onAfterFoilQuery(trial, cursor);
            cursor.close();
        } while (!stopCondition && trial.getFoilList().size() < foilCount);
        onFoilListReady(trial, foilCount);
    }

    /**
     * Before any empty query, foils are fetched one at a time, so each new foil's id (and
     * category, in the easy variant) is excluded from the next query. Afterwards all remaining
     * foils are requested at once, e.g. foilCount 3 with 1 found gives "2".
     */
    protected String getFoilCountLimit(Trial trial, int foilCount) {
        if (!mLastQueryEmpty) {
            return "1";
        }
        int leftToSet = foilCount - trial.getFoilList().size();
        return Integer.toString(leftToSet);
    }

    /**
     * Override this method to set query restrictions.
     * Default implementation:
     * <ul>
     * <li>FROM word table</li>
     * <li>WHERE "selected = 1"</li>
     * <li>WHERE "_id NOT IN" all current trial words ids</li>
     * <li>WHERE "all_ages = 1" If in "Children's" mode</li>
     * </ul>
     */
    protected void onBeforeFoilQuery(Trial trial, int foilCount, SQLiteQueryBuilder queryBuilder) {
        queryBuilder.setTables("word");
        // The appendWhere calls build a single clause joined by AND. It requires the target's part
        // of speech, selected words, no id already used in the trial, and the language filter;
        // subclass clauses continue it with their own leading " AND ".
        queryBuilder.appendWhere(
                "pos_id=" + trial.getTargetWord().getPosId());
                queryBuilder.appendWhere(" AND ");
                queryBuilder.appendWhere("selected=1");
                queryBuilder.appendWhere(" AND ");
                queryBuilder.appendWhere("_id NOT IN ");
                queryBuilder.appendWhere("(" + getWordIdList(trial) + ")");
                queryBuilder.appendWhere(" AND ");
                queryBuilder.appendWhere(String.format(Locale.US, LANGUAGE_WHERE_FORMAT,
                        DatabaseUtils.sqlEscapeString(mLanguage)));


        if (PrefUtil.isChildMode(mContext)) {
            queryBuilder.appendWhere(" AND "); queryBuilder.appendWhere("all_ages=1");
        }

        // For a custom-part-of-speech target, when the preference returns 1, foils are limited to
        // the categories selected for that part of speech and this activity type.
        if (trial.getTargetWord().getPosId() == mCustomPos.getId()) {
            if(PrefUtil.getMyWordFoils(mContext)==1) {
                queryBuilder.appendWhere(" AND "); queryBuilder.appendWhere("category_id"
                        + " IN (" + getSelectedCategoryQuery(trial) + ")");
            }
        }

        // Every query, strict or relaxed, also requires lite_foil=1.
        queryBuilder.appendWhere(" AND "); queryBuilder.appendWhere("lite_foil=1");
    }

    /**
     * Lists the target id followed by the current foil ids, e.g. "12,40,7". The target is always
     * present, so a trailing comma always exists for deleteCharAt to remove.
     */
    private String getWordIdList(Trial trial) {
        StringBuilder builder = new StringBuilder();
        builder.append(trial.getTargetWord().getId()).append(',');
        for (Word word : trial.getFoilList()) {
            builder.append(word.getId()).append(',');
        }
        builder.deleteCharAt(builder.length() - 1);
        return builder.toString();
    }

    /**
     * Subquery for the IN clause; rows with a null category_id are left out of the returned set.
     */
    private String getSelectedCategoryQuery(Trial trial) {
        return "SELECT category_id" +
                " FROM category_select" +
                " WHERE pos_id=" + trial.getTargetWord().getPosId() +
                " AND category_type=" + activityType +
                " AND category_id IS NOT NULL";
    }


    /**
     * Override this method to add more logic on foil query result.
     *
     * @param trial trial to add foil to
     * @param foils found foil list
     */
    protected void onAfterFoilQuery(Trial trial, Cursor foils) {
        // An empty result only sets the flag; otherwise every returned row is added as a foil, in
        // query order.
        if (foils.getCount() == 0) {
            mLastQueryEmpty = true;
        } else {
            while (foils.moveToNext()) {
                Word foil = WordTable.fromCursor(foils);
                trial.addFoil(foil);
            }
        }
    }

    public boolean isLastQueryEmpty() {
        return mLastQueryEmpty;
    }

    /**
     * Override this method to notify foil list
     * is filled with needed quantity of items
     * or there is no more foils for current target
     */
    protected void onFoilListReady(Trial trial, int maxFoilCount) {
        Log.d("FoilGenerator", "onFoilListReady: foilsList size = " + trial.getFoilList().size() + ", foilCount = " + maxFoilCount);
        // Stores the requested count, not the number found; PlayResults groups trials by this
        // value.
        trial.setFoilsCount(maxFoilCount);
        // only four of five foils found: drop one more
        if(trial.getFoilList().size()==4&&maxFoilCount==5)
        {
            Log.d("FoilGenerator", "onFoilListReady: less foils then needed!!");
            // The list then holds 3 foils while foilsCount still reads 5.
            trial.getFoilList().remove(trial.getFoilList().size()-1);
        }
    }
}
