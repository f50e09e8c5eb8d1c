/*
 * Builds file paths and content URIs for photos, sounds and backups. Directories are fixed at
 * class load. The app folder is internal storage when a photos folder already exists there,
 * otherwise external app storage, and the public folder depends on whether external storage is
 * mounted. Lookups try a local file first and fall back to a MediaProvider content URI or to a
 * default-prefixed file name.
 */
package com.zennedex.writingtherapy.util;

import android.net.Uri;
import android.os.Environment;

import com.zennedex.therappylib.GlobalConfig;
import com.zennedex.therappylib.TherapyApplication;
import com.zennedex.therappylib.providerUtil.MediaProvider;

import java.io.File;

public class PathUtil {

    /**
     * IMAGE_DIR_PATH and SOUND_DIR_PATH below read this field, so it has to be initialised before
     * them.
     */
    public static final File APP_DIR_PATH = getFilesDir();
    public static final File PUBLIC_DIR_PATH = getPublicDir();
    public static final File IMAGE_DIR_PATH = new File(APP_DIR_PATH, "photos");
    public static final File SOUND_DIR_PATH = new File(APP_DIR_PATH, "sounds");
    public static final File BACKUP_DIR_PATH = new File(PUBLIC_DIR_PATH, "backup");

    public static final String PREFIX_DEFAULT = "wt_";

    /**
     * The prefix follows the flavor: one containing "languageFull" gives "ct_", one containing
     * "languagelite" in any case gives "wt_", and any other gives "sounds/wt_".
     */
    private static final String SOUND_PREFIX = GlobalConfig.APP_FLAVOR.contains("languageFull") ?
            "ct_" : GlobalConfig.APP_FLAVOR.toLowerCase().contains("languagelite") ?
            PREFIX_DEFAULT : "sounds/" + PREFIX_DEFAULT;

    /**
     * Follows the same flavor rule as SOUND_PREFIX, with "nt_" and "photos/wt_" in place of the
     * sound values.
     */
    private static final String IMAGE_PREFIX = GlobalConfig.APP_FLAVOR.contains("languageFull") ?
            "nt_" : GlobalConfig.APP_FLAVOR.toLowerCase().contains("languagelite") ?
            PREFIX_DEFAULT : "photos/" + PREFIX_DEFAULT;

    private static File getPublicDir() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ? new File(Environment
                .getExternalStorageDirectory(), "ZenneDex/Writing") :
                new File(TherapyApplication.getInstance().getFilesDir(), "ZenneDex/Writing");
    }

    public static Uri getImageUri(String name) {
        File file = new File(IMAGE_DIR_PATH, PREFIX_DEFAULT + name);
        return file.exists() ? Uri.fromFile(file) : Uri.parse("content://" + MediaProvider.AUTHORITY + "/"
                + IMAGE_PREFIX + name);
    }

    public static String getSoundPath(String name) {
        // Whitespace is removed, so "big cat" looks for the flavor-prefixed bigcat.m4a first and
        // then wt_bigcat.m4a.
        name = name.replaceAll("\\s+","");
        File soundFile = new File(SOUND_DIR_PATH, SOUND_PREFIX + name  + ".m4a");
        // The fallback path is returned even when that file does not exist.
        return soundFile.exists() ? soundFile.toString() : new File(SOUND_DIR_PATH,
                PREFIX_DEFAULT + name + ".m4a").toString();
    }


    public static Uri getSoundPath(String path, String suffix) {
        String root = path.replaceAll("\\s+", "");
        // Suffix "us" adds nothing and any other suffix is appended, so ("dog", "uk") gives
        // dog_uk.m4a. The file is not checked, and the result is always a content URI.
        String addition = suffix.equals("us") ? "" : "_" + suffix;
        String fileName = root + addition + ".m4a";
        return  Uri.parse("content://" + MediaProvider.AUTHORITY + "/" + SOUND_PREFIX + fileName);
    }

    public static File getBackupFile(String fileName) {
        return new File(BACKUP_DIR_PATH, fileName);
    }

    private static File getFilesDir() {
        return new File(TherapyApplication.getInstance().getFilesDir(), "photos").exists() ?
                TherapyApplication.getInstance().getFilesDir()
                : TherapyApplication.getInstance().getExternalFilesDir(null);
    }

}
