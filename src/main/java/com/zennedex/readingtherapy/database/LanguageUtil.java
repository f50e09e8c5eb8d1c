/*
 * Maps the fixed English names of built-in categories to localized string resources, and picks a
 * per-language text margin for the sentence matching screen.
 */
package com.zennedex.readingtherapy.database;

import android.content.Context;

import com.zennedex.readingtherapy.R;

public class LanguageUtil {
    /**
     * Names with no entry, such as user-created categories, come back unchanged; categoryName must
     * not be null because a switch on a String dereferences it.
     */
    public static String translateCategoryName(Context context, String categoryName) {
        int categoryRes = getTranslatedCategoryResId(categoryName);
        return categoryRes != 0 ? context.getString(categoryRes) : categoryName;
    }

    /**
     * Matching is exact and case-sensitive, so "food" returns 0; 0 works as the not-found marker
     * because Android never assigns it as a resource id.
     */
    private static int getTranslatedCategoryResId(String name) {
        switch (name) {
            case "People":
                return R.string.rt_category_people;
            case "Food":
                return R.string.rt_category_food;
            case "Animals":
                return R.string.rt_category_animals;
            case "Clothing":
                return R.string.rt_category_clothing;
            case "Body Parts":
                return R.string.rt_category_body_parts;
            case "Colors":
                return R.string.rt_category_colors;
            case "Places":
                return R.string.rt_category_places;
            case "Furnishings":
                return R.string.rt_category_furnishings;
            case "Objects":
                return R.string.rt_category_objects;
            case "Verbs":
                return R.string.rt_category_verbs;
            case "Adjectives":
                return R.string.rt_category_adjectives;
            case "Numbers":
                return R.string.rt_category_numbers;
            case "Concepts":
                return R.string.rt_category_concepts;
            case "Sports":
                return R.string.rt_category_sports;
            case "*Trial*":
                return R.string.rt_category_trial;
        }

        return 0;
    }

    /**
     * French and German get the regular margin and Spanish the medium one, while English and any
     * other code, e.g. "it", get the small one; the dimension is converted to whole pixels for the
     * current display density.
     */
    public static int getSentenceMatchingTextMarginForLanguage(Context context, String languageCode) {
        int resId;
        switch (languageCode) {
            case "fr":
            case "de":
                resId = R.dimen.rt_play_main_text_margin;
                break;
            case "es":
                resId = R.dimen.rt_play_main_text_margin_medium;
                break;
            case "en":
            default:
                resId = R.dimen.rt_play_main_text_margin_small;
        }
        return context.getResources().getDimensionPixelSize(resId);
    }
}
