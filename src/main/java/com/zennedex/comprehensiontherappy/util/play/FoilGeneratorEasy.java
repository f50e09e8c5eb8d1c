/*
 * Easy mode picks foils that are clearly unlike the target. Each foil must differ from the
 * target's keyword, and until a query returns empty it must also come from a category not used by
 * the target or by any foil chosen so far. Because the base class fetches one foil per query in
 * that phase, each foil tends to come from a new category. After the first empty query, only the
 * keyword rule is kept on top of the base filters.
 */
package com.zennedex.comprehensiontherappy.util.play;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.zennedex.comprehensiontherappy.database.model.Trial;
import com.zennedex.comprehensiontherappy.database.model.Word;

public class FoilGeneratorEasy extends FoilGenerator {

    public FoilGeneratorEasy(Context context, SQLiteDatabase database, int type) {
        super(context, database, type);
    }

    @Override
    protected void onBeforeFoilQuery(Trial trial, int foilCount, SQLiteQueryBuilder queryBuilder) {
        super.onBeforeFoilQuery(trial, foilCount, queryBuilder);
        // The keyword exclusion is applied in both the strict and the relaxed phase.
        queryBuilder.appendWhere(" AND "); queryBuilder.appendWhere("keyword != "
                + DatabaseUtils.sqlEscapeString(String.valueOf(trial.getTargetWord().getKeyword())));
        if (isLastQueryEmpty()) {
            return;
        }
        queryBuilder.appendWhere(" AND ");
                queryBuilder.appendWhere("category_id NOT IN ");
                queryBuilder.appendWhere("(" + getCategoryIdList(trial) + ")");
    }

    /**
     * Lists the target's category followed by each foil's category, e.g. "3,5,5"; repeated ids are
     * harmless inside NOT IN.
     */
    private String getCategoryIdList(Trial trial) {
        StringBuilder builder = new StringBuilder();
        builder.append(trial.getTargetWord().getCategoryId()).append(',');
        for (Word word : trial.getFoilList()) {
            builder.append(word.getCategoryId()).append(',');
        }
        builder.deleteCharAt(builder.length() - 1);
        return builder.toString();
    }
}
