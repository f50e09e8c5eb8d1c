/*
 * Builds a settings screen from parallel arrays passed in the arguments bundle. newInstance and
 * putArguments store the arrays, the layout and the background under fixed keys. bindContentView
 * then walks TARGETS, which is inherited along with mPreferences. It looks up each preference by
 * its position, gives it the target string as its new key, sets its value, registers this fragment
 * as its listener and binds its summary.
 */
package com.zennedex.therappylib.ui.activity.settings;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;

import com.zennedex.therappylib.ui.view.preferences.ClickableListButtonsPreference;
import com.zennedex.therappylib.ui.view.preferences.PreferenceLifecycleListener;
import com.zennedex.therappylib.ui.view.preferences.ValueSetter;

public class SettingsFragment extends BaseSettingsFragment  implements
        PreferenceLifecycleListener {

    private static final String ARG_BG = "ARG_BG";


    public static SettingsFragment newInstance(String[] targets, int[] dialogTitles, int[] titles, int[] images, int[] messages, int layout, int bg) {
        SettingsFragment fragment = new SettingsFragment();
        putArguments(fragment, targets, dialogTitles, titles, images, messages, layout, bg);
        return fragment;
    }

    /**
     * The keys here are string literals. In this file only ARG_BG is read back, through
     * getBackground.
     */
    protected static void putArguments(Fragment fragment, String[] targets, int[] dialogTitles, int[] titles,
                                       int[] images, int[] messages, int layout, int bg) {
        Bundle args = new Bundle();
        args.putStringArray("ARG_TARGETS", targets);
        args.putIntArray("ARG_DIALOG_TITLES", dialogTitles);
        args.putIntArray("ARG_TITLES", titles);
        args.putIntArray("ARG_IMAGES", images);
        args.putIntArray("ARG_MESSAGES", messages);
        args.putInt("ARG_LAYOUT", layout);
        args.putInt(ARG_BG, bg);
        fragment.setArguments(args);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

    }

    @Override
    protected int getBackground() {
        return getArguments().getInt(ARG_BG);
    }

    @Override
    protected void bindContentView() {
        // The preferences are looked up by the keys "0", "1", and so on. For example, position 2
        // finds the preference keyed "2" and renames it to TARGETS[2]. get(i) returns the entry
        // just added only if mPreferences was empty before the loop.
        for (int i = 0; i < TARGETS.length; i++) {
            // Each preference found must implement ValueSetter, or the casts below throw
            // ClassCastException.
            mPreferences.add(((Preference) findPreference(String.valueOf(i))));
            Preference preference = mPreferences.get(i);
            preference.setKey(TARGETS[i]);
            ((ValueSetter) preference).setValue();
            ((ValueSetter) preference).setListener(this);

            // This runs last, after the preference has its target key and its value has been set.
            bindPreferenceSummaryToValue(preference);
        }
    }

    protected void bindMultiSelectPreference(ClickableListButtonsPreference messagePreference) {

    }
}
