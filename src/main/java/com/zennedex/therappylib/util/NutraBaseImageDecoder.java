/*
 * Image decoder for the image loader that serves content URIs of the app's MediaProvider itself
 * and passes every other URI, drawable ones included, to the library's default stream lookup. For
 * provider URIs it strips the prefix and chooses between a custom photo file in the photos folder
 * and the configured Source. A name counts as custom when it contains '_!_' or when the 13
 * characters before its 4-character extension parse as a positive number.
 */
package com.zennedex.therappylib.util;

import android.content.Context;
import android.net.Uri;

import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.decode.ImageDecodingInfo;
import com.zennedex.therappylib.TherapyApplication;
import com.zennedex.therappylib.providerUtil.MediaProvider;
import com.zennedex.therappylib.providerUtil.source.AssetSource;
import com.zennedex.therappylib.providerUtil.source.Source;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Custom Base Image decoder for differentiate Custom image
 */
public class NutraBaseImageDecoder extends BaseImageDecoder {

    private Context mContext;
    private Source mSource;
    private AssetSource mAssetSource;

    /**
     * 17 covers a 13-character id plus a 4-character extension such as '.jpg'.
     */
    private static final int LENGHT_CUSTOM_ITEM = 17;
    private static final int LENGHT_EXTENSION = 4;

    public NutraBaseImageDecoder(Context context, boolean loggingEnabled, Source source) {
        super(loggingEnabled);
        mContext = context;
        mSource = source;
        mAssetSource = new AssetSource();
    }

    @Override
    protected InputStream getImageStream(ImageDecodingInfo decodingInfo) throws IOException {
        String imageKey = decodingInfo.getImageUri();

        Log.d("ImageDecoder", "getImageStream = " + imageKey);

        if (imageKey.startsWith(FileUtil.IMAGE_DRAWABLE)) {
            return super.getImageStream(decodingInfo);
        }

        if (imageKey.startsWith("content://" + MediaProvider.AUTHORITY)) {
            return getStreamFromUri(imageKey);
        } else {
            return super.getImageStream(decodingInfo);
        }
    }

    protected InputStream getStreamFromUri(String imageKey) throws IOException {
        InputStream is = null;

        if (imageKey.startsWith(FileUtil.IMAGE_ASSET)) {
            is = mAssetSource.getIs(mContext, imageKey.substring(FileUtil.IMAGE_ASSET.length()));
        } else if (imageKey.startsWith("file")) {

            // Drops the first '/'-separated segment, the scheme with its colon, rebuilds the rest
            // as a path and decodes percent escapes; the empty segments only add extra slashes.
            String[] split = imageKey.split("/");
            StringBuilder path = new StringBuilder();
            for (int i = 1; i < split.length; i++) {
                path.append("/" + split[i]);
            }
            is = new FileInputStream(Uri.decode(path.toString()));
        } else {
            // skip "content://" + authority + "/"
            String imageUrl = imageKey.substring(MediaProvider.AUTHORITY.length() + 11);
            boolean customItem = false;

            try {
                if (imageUrl.contains("_!_")) {
                    customItem = true;
                } else {
                    // Example: 'x1234567890123.jpg' yields id '1234567890123', positive, so it is
                    // custom; 'apple.jpg' is shorter than 17 characters, throws
                    // StringIndexOutOfBoundsException and is read from mSource.
                    String id = imageUrl.substring(imageUrl.length() - LENGHT_CUSTOM_ITEM, imageUrl.length() - LENGHT_EXTENSION);
                    long idLong = Long.parseLong(id);

                    if (idLong > 0) {
                        customItem = true;
                    }
                }
            } catch (NumberFormatException | StringIndexOutOfBoundsException e) {
                customItem = false;
            }

            // Custom photos are read from the folder chosen by getFilesDir below.
            if (customItem) {
                is = new FileInputStream(getFilesDir().getAbsolutePath() + "/photos/" + imageUrl);
            } else {
                is = mSource.getIs(mContext, imageUrl);
            }
        }
        return is;
    }

    /**
     * Uses the internal files directory when it already has a 'photos' folder, otherwise the
     * external files directory.
     */
    private File getFilesDir(){
        File result = new File(TherapyApplication.getInstance().getFilesDir(), "photos");
        if(result.exists()){
            return TherapyApplication.getInstance().getFilesDir();
        }else{
            return TherapyApplication.getInstance().getExternalFilesDir(null);
        }
    }

}
