/*
 * Holds constants for expansion media: a version number, an archive name, and photo and sound
 * folders under external app storage.
 */
package com.zennedex.writingtherapy.util;

import com.zennedex.therappylib.TherapyApplication;

import java.io.File;

public class ExpansionUtil {
    public static final int EXPANSION_VERSION = 144;

    public static final String ASSET_NAME = "media.zip";

    /**
     * Resolved once, at class load, through the running application instance, and both folders
     * below are built from it.
     */
    public static final File APP_DIR_PATH = TherapyApplication.getInstance().getExternalFilesDir(null);
    public static final File IMAGE_DIR_PATH = new File(APP_DIR_PATH, "photos");
    public static final File SOUND_DIR_PATH = new File(APP_DIR_PATH, "sounds");
}
