/*
 * Downloads one advert with Volley, starting as soon as it is constructed. The chain is: the text
 * request, then parsing into an AdvertResponse, then the phone or tablet image request, then
 * caching the image as a PNG, then notifying the listener if that advert's ID is not yet marked
 * seen. Every request carries the TAG, so cancel can drop them all. showCurrentAdvert reads
 * mAdvertResponse and the cached file, so it needs isAdvertAvailable to have returned true first.
 */
package com.zennedex.therappylib.advert;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.zennedex.therappylib.GlobalConfig;
import com.zennedex.therappylib.R;
import com.zennedex.therappylib.TherapyApplication;
import com.zennedex.therappylib.ui.dialog.AdvertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AdvertManager {

    private static final String TAG = "AdvertManager";
    private static final String ADVERT_URL_FORMAT = "https://static.appmaker.example/adverts/%s.%s"
            + ".advert.txt";
    /**
     * Computed when the class loads, so TherapyApplication.onCreate must already have run;
     * otherwise getInstance is null and class initialization fails.
     */
    private static final String ADVERT_IMAGE_FILE = TherapyApplication.getInstance().getFilesDir().getAbsolutePath() + "/advertImage.png";

    public interface OnAdvertListener {
        void onNewAdvertReady();
    }
    
    private final OnAdvertListener mListener;
    private final RequestQueue mRequestQueue;
    private final AdvertStore mAdvertStore;
    private final Context mContext;

    /**
     * Set together with mAdvertBitmap in onHandleAdvertBitmap; both stay null until an image
     * arrives.
     */
    private AdvertResponse mAdvertResponse;
    private String mAdvertUrl;
    private Bitmap mAdvertBitmap;

    public AdvertManager(Context context, String prefsAdvertKey, OnAdvertListener listener) {
        mContext = context;
        mListener = listener;
        // Each manager owns its own queue, which cancel stops.
        mRequestQueue = Volley.newRequestQueue(context);
        mAdvertStore = new AdvertStore(context, prefsAdvertKey);

        // The request starts inside the constructor, so the listener can fire at any later point,
        // delivered on the main thread by Volley.
        checkAdvertFromServer(prefsAdvertKey);
    }

    /**
     * Cancels any pending text or image request by tag, then stops the queue's dispatch threads.
     */
    public void cancel() {
        mRequestQueue.cancelAll(TAG);
        mRequestQueue.stop();
    }

    public boolean isAdvertAvailable() {
        return mAdvertBitmap != null;
    }

    /**
     * The dialog gets the cached file's URI rather than the bitmap. The advert is marked seen
     * here, so later runs that fetch the same ID do not call onNewAdvertReady again.
     */
    public void showCurrentAdvert(FragmentActivity activity) {
        AdvertDialog advertDialog = new AdvertDialog();
        Bundle args = new Bundle();
        args.putString("image", Uri.fromFile(new File(ADVERT_IMAGE_FILE)).toString());
        args.putString("ad_link", mAdvertResponse.link);
        advertDialog.setArguments(args);
        advertDialog.show(activity.getSupportFragmentManager(), null);
        mAdvertStore.setAdvertSeen(mAdvertResponse.id);
    }

    private void checkAdvertFromServer(String prefsAdvertKey) {
        String url = generateAdvertUrl(prefsAdvertKey);
        Log.i(TAG, "GET advert from " + url);
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                parseAdvertResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Error response for getting advert " + error);
            }
        });

        request.setTag(TAG);
        mRequestQueue.add(request);
    }

    private String generateAdvertUrl(String prefsAdvertKey) {
        // Fills both placeholders. For example, key "words" with a flavor containing "Lite" gives
        // the file name "wordsLite.android.advert.txt". This check is case-sensitive, unlike the
        // lite check in TherapyApplication.
        return String.format(ADVERT_URL_FORMAT, GlobalConfig.APP_FLAVOR.contains("Lite") ? prefsAdvertKey + "Lite" : prefsAdvertKey, "android");
    }

    private void parseAdvertResponse(String response) {
        // An empty or null body is ignored, leaving no advert.
        if (TextUtils.isEmpty(response)) return;
        Log.d(TAG, "Advert response: " + response);
        try {
            // AdvertResponse throws when the body does not have exactly four columns, so a
            // malformed body is logged and leaves no advert.
            onAdvertResponse(new AdvertResponse(response));
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Unable to parse advert response", e);
        }
    }

    private void onAdvertResponse(final AdvertResponse advertResponse) {
        // Picks the tablet image URL when the tablet_screen resource is true for the current
        // device configuration.
        mAdvertUrl = mContext.getResources().getBoolean(R.bool.tablet_screen) ? advertResponse.imageTablet :
                advertResponse.image;
        Log.d(TAG, "Request advert image: " + mAdvertUrl);
        // Max width and height of 0 make Volley decode the image at full size.
        ImageRequest request = new ImageRequest(mAdvertUrl, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                onHandleAdvertBitmap(advertResponse,response);

            }
        }, 0, 0, ImageView.ScaleType.FIT_CENTER, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Unable to lad advert image: " + error);

            }
        });

        request.setTag(TAG);
        mRequestQueue.add(request);
    }

    private void onHandleAdvertBitmap(AdvertResponse advertResponse, Bitmap response) {
        // The listener runs after mAdvertResponse and mAdvertBitmap are replaced, so inside the
        // callback isAdvertAvailable and showCurrentAdvert see the new advert.
        mAdvertResponse = advertResponse;
        mAdvertBitmap = response;
        // The file is written before the listener is notified, so a dialog opened from the
        // callback finds the image on disk.
        saveBitmapToFile(response);
        // An advert already seen is still cached and makes isAdvertAvailable true; it only skips
        // the notification.
        if (!mAdvertStore.isAdvertSeen(advertResponse.id))
            mListener.onNewAdvertReady();
    }

    private void saveBitmapToFile(Bitmap response) {
        File oldFile = new File(ADVERT_IMAGE_FILE);
        // Removes the previous image so only one advert image file exists at a time.
        if (oldFile.exists()) {
            oldFile.delete();
        }
        FileOutputStream out = null;

        try {
            out = new FileOutputStream(ADVERT_IMAGE_FILE);
            // PNG is lossless, so the quality value 100 has no effect.
            response.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
