/*
 * Background service that unpacks a zip archive from the app's assets into a target folder and
 * reports the outcome by local broadcast. start packs the asset name and target path into an
 * intent; onHandleIntent runs on the IntentService worker thread, extracts, maps an IOException to
 * a result code and sends MSG_COMPLETE with ATTR_RESULT_CODE. Files already on disk are left
 * untouched, so a repeated run only fills in what is missing.
 */
package com.zennedex.therappylib.util;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ExtractMediaService extends IntentService {
    private static final String TAG = "ExtractMediaService";

    /**
     * Result codes sent in ATTR_RESULT_CODE.
     */
    public static final int ERROR_NONE = 0;

    public static final int ERROR_NOSPACE = 1;

    public static final int ERROR_OTHER = 2;


    public static final String MSG_COMPLETE = "extract_complete";

    public static final String ATTR_RESULT_CODE = "result_code";

    /**
     * Intent extra keys, set only by start and read back in onHandleIntent.
     */
    private static final String ATTR_ZIP_NAME = "zip_name";

    private static final String ATTR_TARGET_PATH = "target_path";


    public static void start(@NonNull Context context, @NonNull String fileName, @NonNull String targetPath) {
        Intent intent = new Intent(context, ExtractMediaService.class);
        intent.putExtra(ATTR_ZIP_NAME, fileName);
        intent.putExtra(ATTR_TARGET_PATH, targetPath);
        context.startService(intent);
    }

    public ExtractMediaService() {
        super("ExtractMediaService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        int resultCode = ERROR_NONE;
        try {
            String fileName = intent.getStringExtra(ATTR_ZIP_NAME);
            String targetPath = intent.getStringExtra(ATTR_TARGET_PATH);
            extractMedia(fileName, targetPath);
        } catch (IOException e) {
            Log.e(TAG, "Extract media failed", e);
            // ENOSPC is the full-disk error text carried in the IOException message. Exceptions
            // other than IOException, such as the SecurityException from assertFilePath, are not
            // caught here, so no result is broadcast for them.
            if(e.getMessage() != null && e.getMessage().contains("ENOSPC")){
                resultCode = ERROR_NOSPACE;
            }else{
                resultCode = ERROR_OTHER;
            }
        }
        publishResult(resultCode);
    }

    private void extractMedia(String zipName, String targetPath) throws IOException {
        final AssetManager assetManager = getAssets();
        InputStream assetIs = assetManager.open(zipName);

        final ZipInputStream zipIs = new ZipInputStream(new BufferedInputStream(assetIs));

        try {
            ZipEntry ze;
            int count;
            byte[] buffer = new byte[1024];
            while ((ze = zipIs.getNextEntry()) != null) {
                File file = new File(targetPath, ze.getName());

                // The canonical path resolves entries like '../x'; one landing outside targetPath
                // throws SecurityException. targetPath must itself be canonical, or even valid
                // entries fail this prefix test.
                FileUtil.assertFilePath(file.getCanonicalPath(), targetPath);

                boolean exist = file.exists();
                // Directory entries are skipped; their folders are created as parents of the files
                // inside them.
                if (!ze.isDirectory() && !exist) {
                    Log.d(TAG, "Retrieving file from archive: " + ze.getName());

                    // create directories for sub directories in zip
                    File dir = file.getParentFile();
                    // If the folders cannot be made, FileOutputStream throws
                    // FileNotFoundException, an IOException, which gives ERROR_OTHER.
                    dir.mkdirs();
                    OutputStream fout = new FileOutputStream(file);
                    boolean written = false;
                    try {
                        // read returns -1 at the end of the current entry, not of the whole
                        // archive.
                        while ((count = zipIs.read(buffer)) != -1)
                        {
                            fout.write(buffer, 0, count);
                        }
                        written = true;
                    } finally {
                        // A partial file is removed so a later run extracts it again.
                        if (!written) {
                            file.delete();
                        }
                        fout.close();
                    }
                }
            }
        } finally {
            // Closing the zip stream also closes the wrapped asset stream.
            zipIs.close();
        }
    }

    private void publishResult(int resultCode) {
        Log.d(TAG, "publishResult: " + resultCode);
        Intent intent = new Intent(MSG_COMPLETE);
        intent.putExtra(ATTR_RESULT_CODE, resultCode);
        // Only receivers registered with LocalBroadcastManager in this process get the result.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
