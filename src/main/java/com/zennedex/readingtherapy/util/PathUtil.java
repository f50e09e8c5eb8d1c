/*
 * Resolves the app's storage folders once when the class loads, and builds image URIs. getImageUri
 * prefers a local file in the photos folder with the rt_ prefix. Otherwise it falls back to a
 * media provider content URI whose path prefix depends on the build flavour string.
 */
package com.zennedex.readingtherapy.util;

import android.net.Uri;
import android.os.Environment;

import com.zennedex.therappylib.GlobalConfig;
import com.zennedex.therappylib.TherapyApplication;
import com.zennedex.therappylib.providerUtil.MediaProvider;

import java.io.File;

public class PathUtil {

    public static final String PREFIX_DEFAULT = "rt_";
    /**
     * Checks "languageFull" case-sensitively, then "languagelite" case-insensitively; any other
     * flavour uses "photos/rt_".
     */
    private static final String IMAGE_PREFIX = GlobalConfig.APP_FLAVOR.contains("languageFull") ? "nt_" :
            GlobalConfig.APP_FLAVOR.toLowerCase().contains("languagelite") ? "rt_" :
                    "photos/rt_";

    /**
     * These static initializers call TherapyApplication.getInstance(), so the application object
     * must exist before this class loads.
     */
    public static final File APP_DIR_PATH = getFilesDir();
    public static final File PUBLIC_DIR_PATH = getPublicDir();

    public static final File IMAGE_DIR_PATH = new File(APP_DIR_PATH,"photos");
    public static final File BACKUP_DIR_PATH = new File(PUBLIC_DIR_PATH,"backup");

    /**
     * Uses external storage when it is mounted, and internal files otherwise, both under
     * ZenneDex/Reading.
     */
    private static File getPublicDir() {
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            return new File(Environment.getExternalStorageDirectory(),"ZenneDex/Reading");
        else
            return new File(TherapyApplication.getInstance().getFilesDir(),"ZenneDex/Reading");
    }

    public static Uri getImageUri(String shortPath){
        // For example, shortPath "cat.png" looks for photos/rt_cat.png under APP_DIR_PATH.
        File file = new File(IMAGE_DIR_PATH,PREFIX_DEFAULT + shortPath);
        if(file.exists()){
            return Uri.fromFile(file);
        }
        return Uri.parse("content://" + MediaProvider.AUTHORITY + "/"
                + IMAGE_PREFIX + shortPath);
    }

    private static File getFilesDir() {
        // Internal storage is used only when it already holds a photos folder; otherwise the
        // external app files directory is used, which Android returns as null when it is
        // unavailable.
        if(new File(TherapyApplication.getInstance().getFilesDir(),"photos").exists()){
            return TherapyApplication.getInstance().getFilesDir();
        }else{
            return TherapyApplication.getInstance().getExternalFilesDir(null);
        }
    }
}
