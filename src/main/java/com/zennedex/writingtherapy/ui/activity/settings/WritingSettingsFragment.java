/*
 * Builds each non-general writing settings section as a SettingsFragment. When a preference row is
 * bound, multi-button list preferences get eight item view ids and a row touch listener that
 * consumes touches, and then the base binding runs. In lite builds, the rows keyed by TARGETS[2]
 * and TARGETS[1] are then locked: a finished touch on either one shows the full-version-only
 * dialog instead of changing the setting.
 */
package com.zennedex.writingtherapy.ui.activity.settings;

import android.view.MotionEvent;
import android.view.View;

import androidx.preference.Preference;

import com.zennedex.therappylib.R;
import com.zennedex.therappylib.TherapyApplication;
import com.zennedex.therappylib.ui.activity.settings.SettingsFragment;
import com.zennedex.therappylib.ui.view.preferences.ClickableListButtonsPreference;
import com.zennedex.therappylib.util.LiteUtil;
import com.zennedex.writingtherapy.util.PrefUtil;

public class WritingSettingsFragment extends SettingsFragment {

    public static WritingSettingsFragment newInstance(String[] target, int[] dTitle, int [] title, int[] images, int[] message, int layout,
                                                      int type) {
        WritingSettingsFragment settingsFragment = new WritingSettingsFragment();
        // Uses the inherited putArguments overload that also stores type, which the activity
        // passes as a background drawable id.
        putArguments(settingsFragment, target, dTitle, title, images, message, layout, type);
        return settingsFragment;
    }


    @Override
    public void onPreferenceViewBind(View view, String key, Preference pref) {
        if(pref instanceof ClickableListButtonsPreference){
            bindMultiSelectPreference((ClickableListButtonsPreference) pref);
            // Consume touches on the row itself; the item buttons handle clicks
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }
        // Runs after the multi-select setup and before the lite overrides. A View holds only one
        // touch listener, so each listener set below replaces any earlier listener on the same
        // view.
        super.onPreferenceViewBind(view, key, pref);
        if (isLite) {
            if (TARGETS[2].equals(key)) {
                view.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Only ACTION_UP opens the dialog, so one tap shows it once. Returning
                        // true for every event stops the row from handling the touch itself.
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            LiteUtil.showFullOnlyDialog(getContext(), getChildFragmentManager(), R.string.full_version_dialog_message,
                                    PrefUtil.isChildMode(TherapyApplication.getInstance()));
                        }
                        return true;
                    }
                });
            }

            if (TARGETS[1].equals(key)) {
                ((ClickableListButtonsPreference) pref).setOnItemClick(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            LiteUtil.showFullOnlyDialog(getContext(), getChildFragmentManager(), R.string.full_version_dialog_message,
                                    PrefUtil.isChildMode(TherapyApplication.getInstance()));
                        }
                        return true;
                    }
                });
            }
        }
    }

    @Override
    protected void bindMultiSelectPreference(ClickableListButtonsPreference pref) {
        // The eight ids are given in order from item1 to item8, so position i in the array
        // corresponds to view item(i+1) in the preference layout.
        Integer[] items = new Integer[8];
        items[0] = com.zennedex.writingtherapy.R.id.item1;
        items[1] = com.zennedex.writingtherapy.R.id.item2;
        items[2] = com.zennedex.writingtherapy.R.id.item3;
        items[3] = com.zennedex.writingtherapy.R.id.item4;
        items[4] = com.zennedex.writingtherapy.R.id.item5;
        items[5] = com.zennedex.writingtherapy.R.id.item6;
        items[6] = com.zennedex.writingtherapy.R.id.item7;
        items[7] = com.zennedex.writingtherapy.R.id.item8;
        pref.setViewIds(items);
    }
}
