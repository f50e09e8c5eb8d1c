/*
 * Remembers which advert IDs have been shown, storing them as boolean keys in a private
 * SharedPreferences file named by the advert key.
 */
package com.zennedex.therappylib.advert;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores data about advert in the shared preferences
 */
public class AdvertStore {
    private static final String TAG = "AdvertStore";

    private Context mContext;
    private SharedPreferences mPreferences;

    public AdvertStore(Context context, String prefsAdvertKey) {
        mContext = context;
        mPreferences = context.getSharedPreferences(prefsAdvertKey, Context.MODE_PRIVATE);
    }

    public boolean isAdvertSeen(String advertId) {
        // Tests only whether the key exists, not its value, so any stored entry for the ID counts
        // as seen.
        return mPreferences.contains(advertId);
    }

    public void setAdvertSeen(String advertId) {
        // commit writes synchronously, so the mark is stored before the method returns.
        mPreferences.edit().putBoolean(advertId, true).commit();
    }

    /**
     * After this call, isAdvertSeen and setAdvertSeen would throw because mPreferences is null.
     */
    public void onDestroy() {
        mContext = null;
        mPreferences = null;
    }
}
