/*
 * Holds shared constants: preference and flavor keys, folder and file naming pieces for custom
 * items, cue type codes, and two arrays that pair question categories with their icons.
 */
package com.zennedex.namingtherappy.utils;

import com.zennedex.namingtherappy.R;

public final class Constants {

    public static final String APP_SUFFIX = "nt_";

    public static final String COLLECT_DATA_TOGGLE = "collect_data";
    /**
     * Evaluates to 'nt_child_friendly_mode'.
     */
    public static final String CHILD_FRIENDLY_KEY = APP_SUFFIX + "child_friendly_mode";

    /**
     * Read once at class initialisation through Util.getBuildConfigValue; the cast fails if the
     * value found is not a String.
     */
    static final String APP_FLAVOR = (String) Util.getBuildConfigValue("FLAVOR");

    static public final String SOUNDS_DIR = "/sounds/";
    public static final String PICTURES_DIR = "/photos/";
    public static final String SOUND_FILE_EXTENSION = ".m4a";

    /**
     * SplashActivity.deleteOldFolder keeps only entries whose names contain this separator.
     */
    public static final String CUSTOM_ITEM_SEPARATOR = "_!_";

    /**
     * NTApplication assigns this to MediaProvider.CURRENT_VERSION for flavors without 'lite' or
     * 'amazon' in their names.
     */
    public static final int MAIN_EXPANSION_VERSION = 144;

    //Cue types
    public static final int FIRST_LETTER_CUE = 1;
    /**
     * Cue codes run from 1 to 6 with no gaps.
     */
    public static final int COMPLETE_WORD_CUE = 2;
    public static final int FIRST_SOUND_CUE = 3;
    public static final int DEFINITION_CUE = 4;
    public static final int PHRASE_COMPLETION_CUE = 5;
    public static final int FULL_SPOKEN_WORD = 6;

    public static final int[] CUE_MEANING = {11, 12, 13, 14, 15, 16};
    public static final int[] CUE_SOUNDS = {21, 22, 23, 24};

    //time to show image between categories
    public static final int IMAGE_FADE_DURATION = 500;

    /**
     * Lines up by index with QUESTION_TYPES: both hold 26 entries, e.g. index 10 pairs Function2
     * with the functionality icon and index 13 pairs Category with the type icon, so an insertion
     * in one array shifts every later pair unless mirrored in the other.
     */
    public static final int[] ICONS_ARRAY =
            {
                    R.drawable.ic_question_size,
                    R.drawable.ic_question_color,
                    R.drawable.ic_question_functionality,
                    R.drawable.ic_question_feel,
                    R.drawable.ic_question_association,
                    R.drawable.ic_question_appearance,
                    R.drawable.ic_question_smell,
                    R.drawable.ic_question_sound,
                    R.drawable.ic_question_taste,
                    R.drawable.ic_question_material,
                    R.drawable.ic_question_functionality,
                    R.drawable.ic_question_shape,
                    R.drawable.ic_question_sound,
                    R.drawable.ic_question_type,
                    R.drawable.ic_question_time,
                    R.drawable.ic_question_location,
                    R.drawable.ic_question_location,
                    R.drawable.ic_question_location,
                    R.drawable.ic_question_location,
                    R.drawable.ic_question_person,
                    R.drawable.ic_question_appearance,
                    R.drawable.ic_question_association,
                    R.drawable.ic_question_location,
                    R.drawable.ic_question_what,
                    R.drawable.ic_question_person,
                    R.drawable.ic_question_why
            };

    public static final String[] QUESTION_TYPES = {
            "Size",
            "Colour",
            "Function",
            "Texture",
            "Association",
            "Appearance",
            "Smell",
            "Sound",
            "Taste",
            "Material",
            "Function2",
            "Shape",
            "Sound2",
            "Category",
            "Time",
            "Location",
            "Location2",
            "Location3",
            "Location4",
            "Person",
            "VerbDescription",
            "VerbAssociation",
            "VerbLocation",
            "VerbTool",
            "VerbPerson",
            "VerbReason"
    };

}
