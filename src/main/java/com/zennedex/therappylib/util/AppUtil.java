/*
 * Static helpers that pick a supported locale, open other apps, the browser and the camera, set up
 * the image loader with the app's decoder, clean up a media folder and turn PDF names into
 * shareable content URIs. Several of them read GlobalConfig.APP_FLAVOR to switch behavior, and the
 * file helpers hand files out through the FileProvider authority of TherapyApplication. Launch
 * failures are logged through the app's Log wrapper, which writes only when logging is enabled.
 */
package com.zennedex.therappylib.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.EditText;

import androidx.core.content.FileProvider;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zennedex.therappylib.GlobalConfig;
import com.zennedex.therappylib.TherapyApplication;
import com.zennedex.therappylib.providerUtil.source.AssetSource;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class AppUtil {
    /**
     * Compared with Locale.getLanguage() codes; any locale whose language is not listed falls back
     * to Locale.US in getCurrentLocale.
     */
    public static final List<String> LANGUAGES = Arrays.asList("us", "es", "fr", "de");

    private static final String TAG = "AppUtil";
    /**
     * When isLanguage is true, openBrowser swaps any URL containing APP_URL_PART for
     * APP_URL_LANGUAGE.
     */
    public static String APP_URL_PART = "https://maker.example/app/";
    public static String APP_URL_LANGUAGE = "https://maker.example/app/language/#handout";
    /**
     * Set once at class load; the flavor is lowercased first, so any casing of the word matches.
     */
    public static boolean isLanguage = GlobalConfig.APP_FLAVOR.toLowerCase().contains("language");

    public static Locale getCurrentLocale() {
        Locale current;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            current = TherapyApplication.getInstance().getResources().getConfiguration().getLocales().get(0);
        } else {
            //noinspection deprecation
            current = TherapyApplication.getInstance().getResources().getConfiguration().locale;
        }
        // Example: fr_CA is returned as is; it_IT, or any en locale since 'en' is not in
        // LANGUAGES, becomes Locale.US.
        return LANGUAGES.contains(current.getLanguage()) ? current : Locale.US;
    }

    /**
     * Check if an app with certain package name is installed or not
     *
     * @param packagename package name like: com.android.vending
     * @param context     context
     * @return true if app is installed, false otherwise
     */
    public static boolean isAppInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            // The package info is fetched only to see whether the lookup throws; a missing package
            // is logged and gives false.
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "App is not installed: " + packagename, e);
            return false;
        }
    }

    public static void openInstagramApp(Context context) {
        try {
            // The lookup throws when the app is absent, which jumps to the catch, so nothing is
            // launched; a failing startActivity is swallowed the same way.
            context.getPackageManager().getPackageInfo("com.instagram.android", 0);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("instagram://user?username=exampleuser"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "Failed Instagram app opening", e);
        }
    }

    public static void openFacebookApp(Context context) {
        Log.d(TAG, "Open Facebook");
        try {
            // Same check-then-launch pattern as the method above, with another package and deep
            // link.
            context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/100000000000000"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception internal) {
            Log.e(TAG, "Failed Facebook app opening", internal);
        }
    }

    public static void openBrowser(String url, Context context) {
        Log.d(TAG, "Open  browser: " + url);
        if (isLanguage && url.contains(APP_URL_PART)) {
            url = APP_URL_LANGUAGE;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // resolveActivity is null when no installed app handles the URL; the call then does
        // nothing instead of throwing ActivityNotFoundException.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static void initImageLoader(Context context) {
        Log.d(TAG, "init ImageLoader");
        // Returns early once initialised, so repeated calls keep the first configuration.
        if (ImageLoader.getInstance().isInited()) {
            return;
        }

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .considerExifParams(true)
                .build();

        // Logging off; the AssetSource is what the decoder reads non-custom provider images from.
        NutraBaseImageDecoder nutra = new NutraBaseImageDecoder(context, false, new AssetSource());

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .defaultDisplayImageOptions(options)
                .imageDecoder(nutra)
                .build();

        ImageLoader.getInstance().init(config);
    }

    /**
     * Deletes files whose names fail the digit test below, then renames every remaining file by
     * cutting the last four characters of its path and appending fileExtension. Does nothing if
     * rootFolder is missing.
     */
    public static void checkFolder(File rootFolder, final String fileExtension, final boolean isNamingPresent) {
        if (rootFolder.exists()) {
            File[] garbage = rootFolder.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    boolean result = false;
                    // Drops a three-character prefix and the extension with its dot; with
                    // fileExtension 'jpg', 'img123_45.jpg' gives '123_45' and is kept, while
                    // 'img_abc.jpg' gives '_abc' and is deleted.
                    String time = name.substring(3, name.length() - fileExtension.length() - 1);

                    if (!time.matches("[0-9_]+")) {
                        result = true;
                    }
                    //already fixed file
                    if (isNamingPresent && name.contains("_!_")) {
                        result = false;
                    }
                    return result;
                }
            });

            if (garbage != null && garbage.length > 0) {
                for (File f : garbage) {
                    f.delete();
                }
            }

            File[] nooExt = rootFolder.listFiles();
            if (nooExt != null && nooExt.length > 0) {
                for (File f : rootFolder.listFiles()) {
                    f.renameTo(new File(f.getAbsolutePath().substring(0, f.getAbsolutePath().length() - 4) + fileExtension));
                }
            }
        }
    }

    /**
     * True when the lowercased flavor contains 'lite' or the first marker, or contains none of
     * writing, naming and language; e.g. 'namingLite' gives true, 'naming' gives false.
     */
    public static boolean isAssetSource() {
        String apFlavor = GlobalConfig.APP_FLAVOR.toLowerCase();

        return apFlavor.contains("amazon")
                || apFlavor.contains("lite")
                || !apFlavor.contains("writing") && !apFlavor.contains("naming") && !apFlavor.contains("language");
    }

    /**
     * Creates a timestamp-named JPEG target in the cache 'photos' folder, wraps it as a
     * FileProvider content URI and starts the capture for requestCode. The returned URI is the
     * EXTRA_OUTPUT target, so callers keep it to find the photo afterwards.
     */
    public static Uri onTakePhotoButton(Activity context, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        String timestamp = Long.toString(System.currentTimeMillis())+".jpg";

        File imagePath = new File(context.getExternalFilesDir(null), "photos");
        if(!imagePath.exists()){
            imagePath.mkdir();
        }
        // The cache folder made here is the one the new file goes into.
        imagePath = new File(context.getCacheDir(), "photos");
        if(!imagePath.exists()){
            imagePath.mkdir();
        }

        File newFile = new File(imagePath, timestamp);

        Uri contentUri = FileProvider.getUriForFile(context, TherapyApplication.getInstance().getAuthorities(), newFile);

        List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // Each activity that can take the capture intent gets write access explicitly, because it
        // writes the photo through the content URI.
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            context.grantUriPermission(packageName, contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }

        Log.d("CT: Edit Custom Item Activity", "take photo Uri data ="+contentUri);

        intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
        String uri2 = contentUri.getPath();
        context.startActivityForResult(intent, requestCode);
        return contentUri;
    }

    /**
     * Dispatches a synthetic ACTION_UP at (0,0) so the field reacts as if tapped.
     */
    public static void requestKeyboard(EditText delete_edit_box) {
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0);
        delete_edit_box.dispatchTouchEvent(event);
    }

    /**
     * The file need not exist yet; the pdf folder must be a path the FileProvider is configured
     * for, or getUriForFile throws IllegalArgumentException.
     */
    public static Uri getPdfUri(String fileName) {
        File file = new File(getPdfFolder() + "/" + fileName);
        return FileProvider.getUriForFile(TherapyApplication.getInstance(), TherapyApplication.getInstance().getAuthorities(), file);
    }

    public static File getPdfFolder() {
        File file = new File(TherapyApplication.getInstance().getFilesDir(), "pdf");
        if (!file.exists()) {
            file.mkdir();
        }
        return file;
    }


}
