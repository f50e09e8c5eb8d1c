/*
 * Builds file locations and content URIs for item images and sounds. Custom items live in photos
 * and sounds folders under a root chosen once at class load, while built-in media is addressed
 * through MediaProvider's authority with an 'nt_' name prefix.
 */
package com.zennedex.namingtherappy.utils;

import android.net.Uri;

import com.zennedex.namingtherappy.database.model.Word;
import com.zennedex.therappylib.GlobalConfig;
import com.zennedex.therappylib.TherapyApplication;
import com.zennedex.therappylib.providerUtil.MediaProvider;

import java.io.File;

public class PathUtil {

    /**
     * True only when the flavor contains 'languagefull' and not 'languagelite'; PREFIX_DEFAULT is
     * then 'nt_', otherwise empty.
     */
    private static boolean isLanguage = GlobalConfig.APP_FLAVOR.toLowerCase().contains("languagefull")
            && !GlobalConfig.APP_FLAVOR.toLowerCase().contains("languagelite");
    public static final String PREFIX_NAMING = "nt_";
    public static final String PREFIX_DEFAULT = isLanguage ? PREFIX_NAMING : "";
    public static final String POSTFIX_FIRST_SOUND = "_3";
    public static final String POSTFIX_DEFINITION = "_2";
    public static final String POSTFIX_COMPLETION = "_1";
    public static final String POSTFIX_SOUND = "";

    /**
     * Fixed when the class loads, which needs TherapyApplication's instance by then: internal
     * storage if its photos folder exists, otherwise app-specific external storage, the same
     * choice SplashActivity.initCustomDirs makes.
     */
    public static final File APP_DIR_PATH = getAppDirPath();
    public static final File IMAGE_DIR_PATH = new File(APP_DIR_PATH, "photos");
    public static final File SOUND_DIR_PATH = new File(APP_DIR_PATH, "sounds");
    public static final File CUSTOM_ITEMS_DATABASE_VER_1 = new File(APP_DIR_PATH, "db2.csv");
    public static final File CUSTOM_ITEMS_DATABASE_VER_2 = new File(APP_DIR_PATH, "db3.csv");

    private static File getAppDirPath() {
        return new File(TherapyApplication.getInstance().getFilesDir(), "photos").exists()
                ? TherapyApplication.getInstance().getFilesDir() : TherapyApplication.getInstance().getExternalFilesDir(null);
    }

    /**
     * A local file under IMAGE_DIR_PATH wins; otherwise the keyword is resolved through
     * MediaProvider's authority.
     */
    public static Uri getImageName(final String keyWord) {
        File file = new File(IMAGE_DIR_PATH, keyWord);
        if (file.exists()) {
            return Uri.fromFile(file);
        }
        return Uri.parse("content://" + MediaProvider.AUTHORITY + "/" + keyWord);
    }

    public static String getSoundPath(final String keyWord, final String postFix) {
        // Whitespace is removed first. Example: 'ice cream' with POSTFIX_DEFINITION gives
        // sounds/icecream_2.m4a under the root.
        String word = keyWord.replaceAll("\\s+", "");
        File soundFile = new File(SOUND_DIR_PATH, word + postFix + Constants.SOUND_FILE_EXTENSION);
        return soundFile.toString();
    }

    public static String getSound(final Word word, final String postFix) {
        String res;

        if (word.isCustom()) {
            res = getSoundPath(word.getKeyWord(), postFix);
        } else {
            // Built-in sounds use PREFIX_NAMING rather than PREFIX_DEFAULT and keep the keyword as
            // is; for 'cat' with POSTFIX_FIRST_SOUND the URI ends in nt_cat_3.m4a.
            res = Uri.parse("content://" + MediaProvider.AUTHORITY + "/" + PREFIX_NAMING + word.getKeyWord() + postFix
                    + Constants.SOUND_FILE_EXTENSION).toString();
        }
        return res;
    }
}
