/*
 * Provides the general section of the writing-therapy settings screen as a preference fragment.
 * newInstance stores parallel arrays in the fragment arguments: preference keys, dialog titles,
 * titles, images and messages, plus a layout id. bindContentView then looks up each keyed
 * preference, loads its value and registers this fragment as its listener. As each row view is
 * bound, its key is mapped through the inherited indexes lookup to a position in those arrays,
 * which picks that row's help image, hint title and help dialog text.
 */
package com.zennedex.writingtherapy.ui.activity.settings;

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

public class WritingGeneralSettings extends BaseSettingsFragment {

    public static WritingGeneralSettings newInstance(String[] target, int[] dTitle, int[] title, int[] images, int[] message, int layout) {
        WritingGeneralSettings settingsFragment = new WritingGeneralSettings();
        putArguments(settingsFragment, target, dTitle, title, images, message, layout);
        return settingsFragment;
    }

    /**
     * Writes into a fresh Bundle and calls setArguments, so any arguments the fragment already had
     * are replaced. The arrays are read by the same position, so entry 2 of each array describes
     * the same preference.
     */
    protected static void putArguments(Fragment fragment, String[] target, int[] dTitle, int[] title, int[] images, int[] message, int layout) {
        Bundle args = new Bundle();
        args.putStringArray("ARG_TARGETS", target);
        args.putIntArray("ARG_DIALOG_TITLES", dTitle);
        args.putIntArray("ARG_TITLES", title);
        args.putIntArray("ARG_IMAGES", images);
        args.putIntArray("ARG_MESSAGES", message);
        args.putInt("ARG_LAYOUT", layout);
        fragment.setArguments(args);
    }

    @Override
    public void onPreferenceViewBind(View view, final String key, Preference pref) {
        ImageView helpImageView = (ImageView) view.findViewById(R.id.help_image_view);
        helpImageView.setImageDrawable(getResources().getDrawable(IMAGES[indexes.get(key)]));

        View.OnClickListener showHelpDialog = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is looked up again when the icon is tapped, so the dialog uses the
                // same position as the image and hint title bound above.
                int index = indexes.get(key);
                String dialogTitle = getString(DIALOG_TITLES[index]);
                String message = getString(MESSAGES[index]);
                SettingHintDialog dialog = SettingHintDialog.newInstance(dialogTitle, message,
                        getBackground());
                getFragmentManager().beginTransaction().add(dialog, null).commit();
            }
        };

        // The small and the large help icons share one listener, so either one opens the same
        // dialog.
        view.findViewById(R.id.help_image_view_small).setOnClickListener(showHelpDialog);
        helpImageView.setOnClickListener(showHelpDialog);

        TextView hintTitle = (TextView) view.findViewById(R.id.tv_hint_title);
        hintTitle.setText(getString(DIALOG_TITLES[indexes.get(key)]));

        // Only the customize row gets a special button background and forwards its button click to
        // the hosting activity. The cast throws ClassCastException if that activity does not
        // implement OnButtonPreferenceClick.
        if ("wt_customize".equals(key)) {
            DeprecatedWrapper.setBackgroundForView(view.findViewById(com.zennedex.writingtherapy.R.id.btn_button),
                    com.zennedex.writingtherapy.R.drawable.wt_customize_background, getContext());
            ((ClickableButtonPreference)pref).setOnButtonPreferenceClick((OnButtonPreferenceClick) getActivity());
        }
    }

    @Override
    protected int getBackground() {
        return com.zennedex.writingtherapy.R.drawable.bg_round_purple;
    }

    @Override
    protected void bindContentView() {
        for (int i = 0; i < TARGETS.length; i++) {
            // mPreferences.get(i) returns the preference just added only if the list was empty
            // before the loop. Each preference found must also implement ValueSetter, or the casts
            // below throw.
            mPreferences.add(findPreference(TARGETS[i]));
            Preference pf = mPreferences.get(i);
            ((ValueSetter) pf).setValue();
            ((ValueSetter) pf).setListener(this);
            bindPreferenceSummaryToValue(pf);
        }
    }
}
