/*
 * Hard mode picks foils that closely resemble the target, in three stages. The first stage
 * requires the same category and subcategory and asks for every foil in one query. The next stage
 * keeps the category but fetches one foil at a time through the base limit. The last stage,
 * reached after an empty query, keeps only the keyword and base filters. mSameSubcategory moves
 * from the first stage to the second, and the inherited empty-query flag moves from the second to
 * the third.
 */
package com.zennedex.comprehensiontherappy.util.play;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.zennedex.comprehensiontherappy.database.model.Trial;

public class FoilGeneratorHard extends FoilGenerator {

    /**
     * True only until a subcategory query comes back empty; generate resets it to true for each
     * trial.
     */
    private boolean mSameSubcategory;

    public FoilGeneratorHard(Context context, SQLiteDatabase database, int type) {
        super(context, database, type);
    }

    @Override
    public void generate(Trial trial, int foilCount) {
        mSameSubcategory = true;
        super.generate(trial, foilCount);
    }

    @Override
    protected void onBeforeFoilQuery(Trial trial, int foilCount, SQLiteQueryBuilder queryBuilder) {
        super.onBeforeFoilQuery(trial, foilCount, queryBuilder);
        queryBuilder.appendWhere(" AND "); queryBuilder.appendWhere("keyword != "
                + DatabaseUtils.sqlEscapeString(String.valueOf(trial.getTargetWord().getKeyword())));
        if (isLastQueryEmpty()) {
            return;
        }
        queryBuilder.appendWhere(" AND ");
                queryBuilder.appendWhere("category_id=" + trial.getTargetWord().getCategoryId());
        if (mSameSubcategory) {
            queryBuilder.appendWhere(" AND ");
                    queryBuilder.appendWhere("subcategory="
                            + DatabaseUtils.sqlEscapeString(String.valueOf(trial.getTargetWord().getSubcategory())));
        }
    }

    @Override
    protected String getFoilCountLimit(Trial trial, int foilCount) {
        // In the subcategory stage, all foils are requested in one query rather than one at a
        // time.
        if (mSameSubcategory) {
            return Integer.toString(foilCount);
        }
        return super.getFoilCountLimit(trial, foilCount);
    }

    @Override
    protected void onAfterFoilQuery(Trial trial, Cursor foils) {
        // An empty subcategory query only widens the search to the whole category and does not set
        // the base flag. On a fresh instance, generate therefore keeps looping: stopCondition is
        // false because that flag is still unset.
        if (foils.getCount() == 0 && mSameSubcategory) {
            mSameSubcategory = false;
            return;
        }
        super.onAfterFoilQuery(trial, foils);
    }
}
