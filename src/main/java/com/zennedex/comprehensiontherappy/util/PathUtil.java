/*
 * Resolves where the app's images, sounds and backups live and builds URIs and names for them. The
 * static block fixes the directories once when the class loads, so the application instance must
 * already exist. Image lookups prefer a flavor-specific prefix and fall back to the default "ct_"
 * files, while sound names strip whitespace from the word.
 */
package com.zennedex.comprehensiontherappy.util;

import android.net.Uri;
import android.os.Environment;

import com.zennedex.therappylib.GlobalConfig;
import com.zennedex.therappylib.TherapyApplication;
import com.zennedex.therappylib.providerUtil.MediaProvider;

import java.io.File;

public class PathUtil {
    public static final File APP_DIR_PATH;
    public static final File PUBLIC_DIR_PATH;
    public static final File IMAGE_DIR_PATH;
    public static final File SOUND_DIR_PATH;
    public static final File BACKUP_DIR_PATH;

	public static final String PREFIX_DEFAULT = "ct_";

    private static final String IMAGE_PREFIX =
			GlobalConfig.APP_FLAVOR.contains("languageFull")?"nt_":PREFIX_DEFAULT;
	private static final String SOUND_NAME_FORMAT = "ct_%s_%s.m4a";

    static {
        // Order matters: the photo, sound and backup folders below are built from these two base
        // directories.
        PUBLIC_DIR_PATH = getPublicDir();

        APP_DIR_PATH = getFilesDir();

        IMAGE_DIR_PATH = new File(APP_DIR_PATH, "photos");
        SOUND_DIR_PATH = new File(APP_DIR_PATH, "sounds");

        BACKUP_DIR_PATH = new File(PUBLIC_DIR_PATH, "backup");

    }

    private static File getPublicDir() {
        File publicDir = null;

        //check sd card
        boolean externalAvailable = Environment.getExternalStorageState().
                equals(Environment.MEDIA_MOUNTED);
        if (externalAvailable) {
            publicDir = new File(Environment.getExternalStorageDirectory(),
                    "ZenneDex/Comprehension");
        } else {
            publicDir = new File(TherapyApplication.getInstance().getFilesDir(),
                    "ZenneDex/Comprehension");
        }

        return publicDir;
    }

    public static Uri getImageUri(String fileName) {
		// For "apple.png" under the "nt_" prefix, photos/nt_apple.png is used if present,
		// otherwise the URI points to photos/ct_apple.png whether or not it exists.
		File nt = new File(IMAGE_DIR_PATH,IMAGE_PREFIX + fileName);
		if (nt.exists()){
			return Uri.fromFile(nt);
		}
		return Uri.fromFile(new File(IMAGE_DIR_PATH,PREFIX_DEFAULT + fileName));
    }
    public static Uri getImageContent(String fileName) {
	    File oldFile = new File(IMAGE_DIR_PATH,PREFIX_DEFAULT + fileName);
	    if (oldFile.exists()){
		    return Uri.fromFile(new File(IMAGE_DIR_PATH,PREFIX_DEFAULT + fileName));
	    }
	    String authority = MediaProvider.AUTHORITY;
	    String prefix = IMAGE_PREFIX;
	    return Uri.parse("content://" + authority + "/" + prefix + fileName);
    }
	public static String getSoundPath(String word) {
		// "ice cream" becomes the full path sounds/ct_icecream.m4a; unlike the two-argument form,
		// this returns a path, not just a name.
		word = word.replaceAll("\\s+", "");
		return new File(SOUND_DIR_PATH, PREFIX_DEFAULT + word + ".m4a").toString();
	}

	/**
	 * Builds the sound file name for a word, e.g. ct_soundName_fr.m4a.
	 * The "us" language has no language suffix.
	 *
	 * @param word
	 * @param language
	 * @return sound file name
	 */
	public static String getSoundPath(String word,String language) {
		String fileName = word.replaceAll("\\s+", "");
		if ("us".equals(language)){
			return  PREFIX_DEFAULT + fileName + ".m4a";
		}
		// For "ice cream" and "fr" this gives ct_icecream_fr.m4a.
		String name = String.format(SOUND_NAME_FORMAT, fileName, language);
		return name;
	}

    public static File getBackupFile(String fileName) {
        return new File(BACKUP_DIR_PATH, fileName);
    }

    private static File getFilesDir() {
        File photos = new File(TherapyApplication.getInstance().getFilesDir(),"photos");
        // Uses internal storage if a photos folder already exists there, otherwise the app's
        // external files directory.
        return photos.exists() ? TherapyApplication.getInstance().getFilesDir():TherapyApplication.getInstance().getExternalFilesDir(null);
    }
}
