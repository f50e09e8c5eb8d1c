/*
 * Per-exercise settings fragment that customises how rows are bound. Multi-select list rows get
 * their item view ids wired up and their own row touches swallowed. In the lite version certain
 * rows are locked, so any touch shows the full-version dialog instead of changing the setting. The
 * base SettingsFragment binding runs between these two steps, so the lite listener is set after
 * the base has bound the row.
 */
package com.zennedex.namingtherappy.screens.settings;

import android.view.MotionEvent;
import android.view.View;

import androidx.preference.Preference;

import com.zennedex.namingtherappy.utils.PrefUtils;
import com.zennedex.therappylib.R;
import com.zennedex.therappylib.TherapyApplication;
import com.zennedex.therappylib.ui.activity.settings.SettingsFragment;
import com.zennedex.therappylib.ui.view.preferences.ClickableListButtonsPreference;
import com.zennedex.therappylib.util.LiteUtil;

public class NamingSettingsFragment extends SettingsFragment {
    public static NamingSettingsFragment newInstance(String[] targets, int[] titles,
                                                     int[] dialogTitles, int[] images,
                                                     int[] imagesDialog, int layout, int dialogBg) {
        NamingSettingsFragment fragment = new NamingSettingsFragment();
        putArguments(fragment, targets, titles, dialogTitles, images, imagesDialog, layout, dialogBg);
        return fragment;
    }

    @Override
    public void onPreferenceViewBind(View root, final String key, Preference preference) {
        if (preference instanceof ClickableListButtonsPreference) {
            bindMultiSelectPreference((ClickableListButtonsPreference) preference);
            // Returning true consumes touches that reach the row itself, so the row does not react
            // as a whole while its item views still receive their own touches.
            root.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return true;
                }
            });
        }

        super.onPreferenceViewBind(root, key, preference);
        if (isLite) {
            View.OnTouchListener touchListener = new View.OnTouchListener() {


                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // The dialog opens only on ACTION_UP, once per tap, yet every event is
                    // consumed so the underlying control never sees the gesture.
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        LiteUtil.showFullOnlyDialog(getContext(), getChildFragmentManager(), R.string.full_version_dialog_message,
                                PrefUtils.isChildMode(TherapyApplication.getInstance()));
                    }
                    return true;
                }
            };
            // The first target and the describe cue mode row are blocked as whole rows; this
            // replaces any row listener set above.
            if (TARGETS[0].equals(key) || "nt_describe_mode_cues".equals(key)) {
                root.setOnTouchListener(touchListener);
            }
            // The second target is blocked per item instead, and must be a
            // ClickableListButtonsPreference for this cast to hold.
            if (TARGETS[1].equals(key)) {
                ((ClickableListButtonsPreference) preference).setOnItemClick(touchListener);
            }
        }
    }

    @Override
    protected void bindMultiSelectPreference(ClickableListButtonsPreference preference) {
        // The entry count picks how many item views to wire: 5 entries bind view ids only, 6 also
        // bind label ids, and any other count binds nothing.
        switch (preference.getEntries().length) {
            case 5:
                preference.setViewIds(new Integer[]{com.zennedex.namingtherappy.R.id.item1,
                        com.zennedex.namingtherappy.R.id.item2, com.zennedex.namingtherappy.R.id.item3,
                        com.zennedex.namingtherappy.R.id.item4, com.zennedex.namingtherappy.R.id.item5});
                break;
            case 6:
                preference.setViewIds(new Integer[]{com.zennedex.namingtherappy.R.id.item1,
                        com.zennedex.namingtherappy.R.id.item2, com.zennedex.namingtherappy.R.id.item3,
                        com.zennedex.namingtherappy.R.id.item4, com.zennedex.namingtherappy.R.id.item5,
                        com.zennedex.namingtherappy.R.id.item6});
                preference.setLabelIds(new Integer[]{com.zennedex.namingtherappy.R.id.item1_text,
                        com.zennedex.namingtherappy.R.id.item2_text,
                        com.zennedex.namingtherappy.R.id.item3_text,
                        com.zennedex.namingtherappy.R.id.item4_text,
                        com.zennedex.namingtherappy.R.id.item5_text,
                        com.zennedex.namingtherappy.R.id.item6_text});
                break;
        }
    }
}
