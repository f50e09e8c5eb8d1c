/*
 * Defines constants for the media expansion: its version, asset name, expected file counts, and
 * the photo and sound folders under the app's external files directory. These folders are resolved
 * once, when the class first loads.
 */
package com.zennedex.languagetherapy;

import com.zennedex.therappylib.TherapyApplication;

import java.io.File;

public class ExpansionUtil {

    public static final int EXPANSION_VERSION = 144;

    public static final String ASSET_NAME = "media.zip";
    private static final int NUMBER_OF_FILES_IN_ZIP = 14365;
    private static final int NUMBER_OF_FILES_IN_ZIP_LITE = 427;
    public static final File APP_DIR_PATH = TherapyApplication.getInstance().getExternalFilesDir(null);
    public static final File IMAGE_DIR_PATH = new File(APP_DIR_PATH, "photos");
    public static final File SOUND_DIR_PATH = new File(APP_DIR_PATH, "sounds");

    /**
     * Always returns the lite archive's count, 427, whatever flavor is running.
     */
    public static int getNumberFilesInExpansion(){
        return NUMBER_OF_FILES_IN_ZIP_LITE;
    }
}
