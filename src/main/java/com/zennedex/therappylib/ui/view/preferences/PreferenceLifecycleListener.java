package com.zennedex.therappylib.ui.view.preferences;

import android.view.View;

import androidx.preference.Preference;

/**
 * Told by the Clickable*Preference rows each time their row view is bound, so the settings
 * screen can fill in the row's help image and title.
 */
public interface PreferenceLifecycleListener {
    void onPreferenceViewBind(View itemView, String key, Preference p);
}
