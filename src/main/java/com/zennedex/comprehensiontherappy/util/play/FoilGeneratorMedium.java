/*
 * Medium mode gives each foil a different link to the target. The first foil shares the target's
 * category, the second shares its initial phoneme, and any later ones only need a different
 * keyword plus the base filters. These rules rely on the base class fetching one foil per query
 * until a query returns empty. After that, the role criteria are dropped. The finished list is
 * shuffled so the related foils do not sit in fixed slots.
 */
package com.zennedex.comprehensiontherappy.util.play;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.zennedex.comprehensiontherappy.database.model.Trial;

import java.util.Collections;

public class FoilGeneratorMedium extends FoilGenerator {

    public FoilGeneratorMedium(Context context, SQLiteDatabase database, int type) {
        super(context, database, type);
    }

    @Override
    protected void onBeforeFoilQuery(Trial trial, int foilCount, SQLiteQueryBuilder queryBuilder) {
        super.onBeforeFoilQuery(trial, foilCount, queryBuilder);
        queryBuilder.appendWhere(" AND "); queryBuilder.appendWhere("keyword != "
                + DatabaseUtils.sqlEscapeString(String.valueOf(trial.getTargetWord().getKeyword())));
        if (isLastQueryEmpty()) {
            return;
        }
        // The number of foils already chosen decides which criterion applies, which works because
        // each query here adds at most one foil.
        if (trial.getFoilList().size() == 0) { // first foil should be from the same category
            queryBuilder.appendWhere(" AND ");
                    queryBuilder.appendWhere("category_id=" + trial.getTargetWord().getCategoryId());
        } else if (trial.getFoilList().size() == 1) // second foil should have the same initial phoneme
        {
            queryBuilder.appendWhere(" AND ");
                    queryBuilder.appendWhere("initial_phoneme="
                            + DatabaseUtils.sqlEscapeString(String.valueOf(trial.getTargetWord().getInitialPhoneme())));
        }
    }

    @Override
    protected void onFoilListReady(Trial trial, int maxFoilCount) {
        super.onFoilListReady(trial, maxFoilCount);
        // Shuffles after the base method may have trimmed the list, so the kept foils end up in
        // random order.
        Collections.shuffle(trial.getFoilList());
    }
}
