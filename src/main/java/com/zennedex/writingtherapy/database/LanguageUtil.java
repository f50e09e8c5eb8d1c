package com.zennedex.writingtherapy.database;

import android.content.Context;

import com.zennedex.writingtherapy.R;

public class LanguageUtil {

    /**
     * Translate passed in category name to app current language, only default categories are translated.
     * @param context the context
     * @param name the category name
     * @return the translation of the category or passed in category name if there is no translation
     */
    public static String translateCategoryName(Context context, String name) {
        int id = getTranslatedCategoryResId(name);
        return id != 0 ? context.getString(id) : name;
    }

    private static int getTranslatedCategoryResId(String keyName) {
        // Switching on a String throws NullPointerException for a null name. Returning 0 means no
        // resource, because resource ids are never 0.
        switch (keyName) {
            case "Verbs" : return R.string.wt_category_verbs;
            case "Adjectives" : return R.string.wt_category_adjectives;
            case "Body Parts" : return R.string.wt_category_body_parts;
            case "Furnishings" : return R.string.wt_category_furnishings;
            case "People" : return R.string.wt_category_people;
            case "Places" : return R.string.wt_category_places;
            case "Sports" : return R.string.wt_category_sports;
            case "Concepts" : return R.string.wt_category_concepts;
            case "Clothing" : return R.string.wt_category_clothing;
            case "Numbers" : return R.string.wt_category_numbers;
            case "Food" : return R.string.wt_category_food;
            case "Objects" : return R.string.wt_category_objects;
            case "Colors" : return R.string.wt_category_colors;
            case "Animals" : return R.string.wt_category_animals;
            case "*Trial*" : return R.string.wt_category_trial;

            default: return 0;
        }
    }
}
