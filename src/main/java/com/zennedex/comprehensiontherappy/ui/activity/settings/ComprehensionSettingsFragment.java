/*
 * Builds a settings page for a single exercise activity on top of the library SettingsFragment,
 * with a background resource in its arguments. When a row holds a ClickableListButtonsPreference,
 * onPreferenceViewBind gives it five item view ids and blocks touches on the row before the base
 * binding runs. In the lite version the rows of the first two target keys are then given a touch
 * listener that shows the full-version dialog instead.
 */
package com.zennedex.comprehensiontherappy.ui.activity.settings;

import android.view.MotionEvent;
import android.view.View;

import androidx.preference.Preference;

import com.zennedex.comprehensiontherappy.util.PrefUtil;
import com.zennedex.therappylib.R;
import com.zennedex.therappylib.TherapyApplication;
import com.zennedex.therappylib.ui.activity.settings.SettingsFragment;
import com.zennedex.therappylib.ui.view.preferences.ClickableListButtonsPreference;
import com.zennedex.therappylib.util.LiteUtil;

public class ComprehensionSettingsFragment extends SettingsFragment {

    public static ComprehensionSettingsFragment newInstance(String[] targets, int[] dialogTitles, int[] titles,
                                                            int[] images, int[] messages, int layout, int background) {
        ComprehensionSettingsFragment comprehensionSettings = new ComprehensionSettingsFragment();
        putArguments(comprehensionSettings, targets, dialogTitles, titles, images, messages,
                layout, background);

        return comprehensionSettings;
    }

    /**
     * Sets images and click listeners for each view retrieved from map.
     * Also overrides the default click listener.
     *
     * @param view {@link View} of the preference
     * @param key unique key of preference
     * @param preference preference to be bound
     */
    @Override
    public void onPreferenceViewBind(View view, String key, Preference preference) {
        // Touches on a multi-select row are all consumed so the row itself does not react to taps.
        if(preference instanceof ClickableListButtonsPreference) {
            bindMultiSelectPreference((ClickableListButtonsPreference) preference);
            //Overriding the default OnPreferenceClickListener so that clicking on Settings is
            //prevented
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }


        // Runs after the multi-select setup and before the lite override, so the lite touch
        // listener set below replaces any touch listener set earlier, because a view keeps only
        // one touch listener.
        super.onPreferenceViewBind(view, key, preference);

        if(isLite && (TARGETS[0].equals(key) || TARGETS[1].equals(key)))
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    // Only ACTION_UP opens the dialog, so a single tap shows it once; returning
                    // true for every event keeps the locked row from reacting to touch in any
                    // other way.
                    if(event.getAction() == MotionEvent.ACTION_UP)
                        LiteUtil.showFullOnlyDialog(getContext(), getChildFragmentManager(), R.string.full_version_dialog_message,
                                PrefUtil.isChildMode(TherapyApplication.getInstance()));
                    return true;
                }
            });
    }

    @Override
    protected void bindMultiSelectPreference(ClickableListButtonsPreference preference) {
        // The five ids are given in order, item1 to item5, so position n of the preference's items
        // maps to the view item(n+1).
        preference.setViewIds(new Integer[]{com.zennedex.comprehensiontherappy.R.id.item1,
                com.zennedex.comprehensiontherappy.R.id.item2, com.zennedex.comprehensiontherappy.R.id.item3,
                com.zennedex.comprehensiontherappy.R.id.item4, com.zennedex.comprehensiontherappy.R.id.item5});
    }
}
