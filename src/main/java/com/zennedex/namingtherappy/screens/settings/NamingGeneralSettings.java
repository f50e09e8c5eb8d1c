/*
 * Settings fragment for the general page. Each preference row named in TARGETS gets a help image
 * whose tap opens a SettingHintDialog, plus a hint title, both taken from arrays indexed by the
 * row's key. Arguments are packed into a Bundle by putArguments. The fourth target, if present, is
 * treated as a button preference whose clicks go to the hosting activity, which must implement
 * OnButtonPreferenceClick.
 */
package com.zennedex.namingtherappy.screens.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;

import com.zennedex.therappylib.R;
import com.zennedex.therappylib.ui.activity.settings.BaseSettingsFragment;
import com.zennedex.therappylib.ui.activity.settings.SettingHintDialog;
import com.zennedex.therappylib.ui.view.preferences.ClickableButtonPreference;
import com.zennedex.therappylib.ui.view.preferences.OnButtonPreferenceClick;
import com.zennedex.therappylib.ui.view.preferences.ValueSetter;
import com.zennedex.therappylib.util.DeprecatedWrapper;

public class NamingGeneralSettings extends BaseSettingsFragment {

    public static NamingGeneralSettings newInstance(String[] targets, int[] titles,
                                                    int[] dialogTitles, int[] images,
                                                    int[] imagesDialog, int layout) {
        NamingGeneralSettings fragment = new NamingGeneralSettings();
        putArguments(fragment, targets, titles, dialogTitles, images, imagesDialog, layout);
        return fragment;
    }

    protected static void putArguments(Fragment fragment, String[] targets, int[] titles,
                                       int[] dialogTitles, int[] images, int[] imagesDialog, int layout) {
        Bundle args = new Bundle();
        args.putStringArray("ARG_TARGETS", targets);
        args.putIntArray("ARG_DIALOG_TITLES", titles);
        args.putIntArray("ARG_TITLES", dialogTitles);
        args.putIntArray("ARG_IMAGES", images);
        args.putIntArray("ARG_MESSAGES", imagesDialog);
        args.putInt("ARG_LAYOUT", layout);
        fragment.setArguments(args);
    }

    @Override
    public void onPreferenceViewBind(View root, final String key, Preference preference) {
        ImageView small = root.findViewById(R.id.help_image_view);
        // indexes maps a preference key to its position in the parallel arrays, so IMAGES,
        // DIALOG_TITLES and MESSAGES must all be ordered like TARGETS.
        small.setImageDrawable(getResources().getDrawable(IMAGES[indexes.get(key)]));

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is looked up at click time from the captured key, using the same
                // mapping as the image.
                int i = indexes.get(key);
                String title = getString(DIALOG_TITLES[i]);
                SettingHintDialog df = SettingHintDialog.newInstance(title,
                        getString(MESSAGES[i]), getBackground());
                getFragmentManager().beginTransaction().add(df, null).commit();
            }
        };
        // The small and large help images share one listener, so either opens the same dialog.
        root.findViewById(R.id.help_image_view_small).setOnClickListener(listener);
        small.setOnClickListener(listener);
        ((TextView) root.findViewById(R.id.tv_hint_title)).setText(
                getString(DIALOG_TITLES[indexes.get(key)]));
        // The length check keeps pages with three or fewer targets from indexing past the array;
        // the cast of getActivity() fails unless the host implements OnButtonPreferenceClick.
        if (TARGETS.length > 3 && TARGETS[3].equals(key)) {
            ((ClickableButtonPreference) preference).
                    setOnButtonPreferenceClick((OnButtonPreferenceClick) getActivity());
            DeprecatedWrapper.setBackgroundForView(
                    root.findViewById(com.zennedex.namingtherappy.R.id.btn_button),
                    com.zennedex.namingtherappy.R.drawable.nt_customize_background, getContext());
        }
    }

    @Override
    protected int getBackground() {
        return com.zennedex.namingtherappy.R.drawable.bg_round_orange;
    }

    @Override
    protected void bindContentView() {
        // Each target key must resolve to a preference that also implements ValueSetter, otherwise
        // the cast fails. The loop reads back mPreferences.get(i) right after adding, which
        // matches only if the list started empty.
        for (int i = 0; i < TARGETS.length; i++) {
            mPreferences.add(findPreference(TARGETS[i]));
            Preference bind = mPreferences.get(i);
            ValueSetter setter = ((ValueSetter) bind);
            setter.setValue();
            setter.setListener(this);
            bindPreferenceSummaryToValue(bind);
        }
    }
}
