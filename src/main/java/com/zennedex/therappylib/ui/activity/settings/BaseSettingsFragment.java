/*
 * Base preference fragment for one settings section. Its arguments carry parallel arrays of
 * preference keys, dialog titles, titles, images and messages, plus the preference XML id.
 * onCreate reads the arrays, then initResources loads the XML and maps each key to its array
 * index, and bindContentView lets subclasses finish setup. Changes pass through
 * sBindPreferenceSummaryToValueListener, which updates the summary and posts a notification to the
 * host activity when it implements OnSettingsChangeListener. Each bound preference view gets a
 * help image and title looked up by its key, and tapping either help view opens a
 * SettingHintDialog.
 */
package com.zennedex.therappylib.ui.activity.settings;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.zennedex.therappylib.GlobalConfig;
import com.zennedex.therappylib.R;
import com.zennedex.therappylib.ui.activity.BaseTherapyActivity;
import com.zennedex.therappylib.ui.view.preferences.PreferenceLifecycleListener;
import com.zennedex.therappylib.ui.view.preferences.ValueSetter;
import com.zennedex.therappylib.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class BaseSettingsFragment extends PreferenceFragmentCompat implements PreferenceLifecycleListener {

    public static final String ARG_TARGETS = "ARG_TARGETS";
    public static final String ARG_DIALOG_TITLES = "ARG_DIALOG_TITLES";
    public static final String ARG_TITLES = "ARG_TITLES";
    public static final String ARG_IMAGES = "ARG_IMAGES";
    public static final String ARG_MESSAGES = "ARG_MESSAGES";
    public static final String ARG_LAYOUT = "ARG_LAYOUT";
    protected static final int DIALOG_ID_FULL_VERSION_ONLY = 42;
    protected static final int DIALOG_SELECTION_EMPTY = 43;

    protected String[] TARGETS;
    protected int[] DIALOG_TITLES;
    protected int[] TITLES;
    protected int[] IMAGES;
    protected int[] MESSAGES;

    /**
     * Maps each key in TARGETS to its array index, e.g. {"a","b"} gives a→0 and b→1. The lookups
     * unbox the result, so every bound key must be in TARGETS.
     */
    protected HashMap<String, Integer> indexes = new HashMap<>();
    protected Handler mHandler;

    protected List<Preference> mPreferences = new ArrayList<>();

    /**
     * Lowercased first, so "Lite" in any letter case matches.
     */
    protected boolean isLite = GlobalConfig.APP_FLAVOR.toLowerCase().contains("lite");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The arrays come from the fragment arguments, which must be set, before super.onCreate
        // runs.
        TARGETS = getArguments().getStringArray(ARG_TARGETS);
        DIALOG_TITLES = getArguments().getIntArray(ARG_DIALOG_TITLES);
        TITLES = getArguments().getIntArray(ARG_TITLES);
        IMAGES = getArguments().getIntArray(ARG_IMAGES);
        MESSAGES = getArguments().getIntArray(ARG_MESSAGES);

        super.onCreate(savedInstanceState);
        // The handler is created after super.onCreate, then preferences are loaded from the XML in
        // initResources, since onCreatePreferences is empty.
        mHandler = new Handler();
        initResources();
        bindContentView();
    }

    private OnSettingsChangeListener mListener = null;

    /**
     * The host activity may or may not implement the listener; if not, mListener stays null and
     * change notifications are skipped.
     */
    @Override
    public void onAttach(Activity context) {
        Log.d("TAG_KEK", "onAttach");
        super.onAttach(context);

        // The container activity may optionally implement the callback interface
        try {
            mListener = (OnSettingsChangeListener) context;
        } catch (ClassCastException e) {
            // The context doesn't implement the interface, ignore
            mListener = null;
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    protected abstract void bindContentView();

    protected void bindPreferenceSummaryToValue(Preference preference) {
        preference.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);
    }

    protected Preference.OnPreferenceChangeListener sBindPreferenceSummaryToValueListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            String stringValue = value.toString();

            if (preference instanceof ListPreference) {
                // For list preferences, look up the correct display value in
                // the preference's 'entries' list.
                ListPreference listPreference = (ListPreference) preference;
                // findIndexOfValue returns -1 for a value not in the entries, which leaves the
                // summary null.
                int index = listPreference.findIndexOfValue(stringValue);

                // Set the summary to reflect the new value.
                preference.setSummary(
                        index >= 0
                                ? listPreference.getEntries()[index]
                                : null);

            } else {
                // For all other preferences, set the summary to the value's
                // simple string representation.
                preference.setSummary(stringValue);
            }
            BaseSettingsFragment.this.onPreferenceChange(preference, value);
            // Returning true accepts every change, so the new value is always stored.
            return true;
        }
    };

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }

    protected void onPreferenceChange(Preference preference, Object newValue) {
        // Posting delays the notification until this change callback has returned. After
        // onDestroyView the handler is null, so no notification is sent.
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) {
                        mListener.onSettingChanged();
                    }
                }
            });
        }
    }

    @Override
    public void onPreferenceViewBind(View view, final String key, Preference preference) {
        ImageView imageView = ((ImageView) view.findViewById(R.id.help_image_view));
        // The image, both help views and the hint title all use the index that indexes maps this
        // key to.
        imageView.setImageDrawable(getResources().getDrawable(IMAGES[indexes.get(key)]));
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = indexes.get(key);
                String title = getString(DIALOG_TITLES[index]);
                SettingHintDialog dialog = SettingHintDialog.newInstance(title,
                        getString(MESSAGES[index]), getBackground());
                getChildFragmentManager().beginTransaction().add(dialog, null).commit();
            }
        };
        view.findViewById(R.id.help_image_view_small).setOnClickListener(listener);
        imageView.setOnClickListener(listener);
        ((TextView) view.findViewById(R.id.tv_hint_title)).setText(getString(DIALOG_TITLES[indexes.get(key)]));
    }

    protected abstract int getBackground();

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops pending notification and fullscreen callbacks so none run once the view is gone.
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
    }

    protected void initResources() {
        int xmlId = getArguments().getInt(ARG_LAYOUT);
        addPreferencesFromResource(xmlId);
        for (int i = 0; i < TARGETS.length; i++) {
            indexes.put(TARGETS[i], i);
        }
    }

    /**
     * Each entry in mPreferences must implement ValueSetter or the cast throws ClassCastException.
     * The list is filled by subclasses.
     */
    public void update() {
        for (int i = 0; i < mPreferences.size(); i++) {
            Preference pref = mPreferences.get(i);
            ((ValueSetter) pref).setValue();
        }
    }

    public interface OnSettingsChangeListener {
        void onSettingChanged();
    }

    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        super.onDisplayPreferenceDialog(preference);

        // Only from Android Q up and only on non-tablet screens; fullscreen is restored 200 ms
        // after the dialog opens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !getResources().getBoolean(R.bool.tablet_screen)) {
            // On non-tablet screens, restore fullscreen shortly after the dialog is shown
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    restoreFullscreen();
                }
            }, 200);
        }
    }

    public void restoreFullscreen(){
        FragmentActivity activity = getActivity();
        // The activity is null when the fragment is detached; otherwise it must be a
        // BaseTherapyActivity for the cast.
        if (activity != null){
            ((BaseTherapyActivity) activity).restoreFullscreen();
        }
    }
}
