/*
 * Rewrites the display names stored in the pos and category tables to the strings of the current
 * locale. Rows are matched by their type column, which holds fixed English keys, and only the name
 * column changes, so it can run again after a language switch without losing the link between a
 * row and its type.
 */
package com.zennedex.comprehensiontherappy.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zennedex.comprehensiontherappy.R;

public class LanguageUtil {
    private static final String TAG = "LanguageUtil";

    /**
     * Each of the four part-of-speech types gets its localized label; a type with no row is left
     * alone because the update matches nothing.
     */
    public static void updatePosLanguage(Context context, SQLiteDatabase db) {
        updateSinglePos(context, db, R.string.ct_pos_verbs, PosTable.TYPE_VERBS);
        updateSinglePos(context, db, R.string.ct_pos_adjectives, PosTable.TYPE_ADJECTIVES);
        updateSinglePos(context, db, R.string.ct_pos_nouns, PosTable.TYPE_NOUNS);
        updateSinglePos(context, db, R.string.ct_pos_custom, PosTable.TYPE_CUSTOM);
    }

    private static void updateSinglePos(Context context, SQLiteDatabase db, int stringId, String type) {
        ContentValues values = new ContentValues();
        values.put(PosTable.COLUMN_NAME, context.getString(stringId));
        String whereClause = PosTable.COLUMN_TYPE +"=?";
        String[] whereArgs = {type};
        db.update(PosTable.NAME, values, whereClause, whereArgs);
    }

    /**
     * The second argument is the category's type key, not its current name;
     * ChooseCategoryView.getOrder ranks categories by these same localized strings.
     */
    public static void updateCategoryLanguage(Context context, SQLiteDatabase db) {
        updateSingleCategory(context, db, R.string.ct_category_animals, "Animals");
        updateSingleCategory(context, db, R.string.ct_category_body_parts, "Body Parts");
        updateSingleCategory(context, db, R.string.ct_category_clothing, "Clothing");
        updateSingleCategory(context, db, R.string.ct_category_concepts, "Concepts");
        updateSingleCategory(context, db, R.string.ct_category_food, "Food");
        updateSingleCategory(context, db, R.string.ct_category_furnishings, "Furnishings");
        updateSingleCategory(context, db, R.string.ct_category_objects, "Objects");
        updateSingleCategory(context, db, R.string.ct_category_people, "People");
        updateSingleCategory(context, db, R.string.ct_category_places, "Places");
        updateSingleCategory(context, db, R.string.ct_category_sports, "Sports");
        updateSingleCategory(context, db, R.string.ct_category_trial, "*Trial*");
    }

    /**
     * Updates every category row with the given type, so duplicate rows of one type all get the
     * same name.
     */
    private static void updateSingleCategory(Context context, SQLiteDatabase db, int stringId, String type) {
        ContentValues values = new ContentValues();
        values.put("name", context.getString(stringId));
        String whereClause = "type=?";
        String[] whereArgs = {type};
        db.update("category", values, whereClause, whereArgs);
    }
}
