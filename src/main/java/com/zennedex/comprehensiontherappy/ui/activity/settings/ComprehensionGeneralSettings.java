/*
 * Builds the general settings page and decorates each preference row shown on it. newInstance and
 * putArguments store the target keys, title, image and message resource arrays and the layout in
 * the fragment's argument bundle. bindContentView looks up one preference per target key in order,
 * loads its value, registers this fragment as its listener and binds its summary.
 * onPreferenceViewBind then adds a help image and a hint dialog to each row, locks the my-words
 * foils row in the lite version and wires the button on the fourth target to the hosting activity.
 */
package com.zennedex.comprehensiontherappy.ui.activity.settings;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;

import com.zennedex.comprehensiontherappy.util.PrefUtil;
import com.zennedex.therappylib.R;
import com.zennedex.therappylib.TherapyApplication;
import com.zennedex.therappylib.ui.activity.settings.BaseSettingsFragment;
import com.zennedex.therappylib.ui.activity.settings.SettingHintDialog;
import com.zennedex.therappylib.ui.view.preferences.ClickableButtonPreference;
import com.zennedex.therappylib.ui.view.preferences.OnButtonPreferenceClick;
import com.zennedex.therappylib.ui.view.preferences.ValueSetter;
import com.zennedex.therappylib.util.DeprecatedWrapper;
import com.zennedex.therappylib.util.LiteUtil;

public class ComprehensionGeneralSettings extends BaseSettingsFragment {



    public static ComprehensionGeneralSettings newInstance(String[] targets,  int[] dialogTitles, int[] titles, int[] images,
                                                           int[] messages, int layout) {
        final ComprehensionGeneralSettings comprehensionSettings = new ComprehensionGeneralSettings();
        putArguments(comprehensionSettings, targets, dialogTitles, titles, images, messages, layout);

        return comprehensionSettings;
    }

    /**
     * The argument keys written here are the ones a fragment reads its targets, titles, images,
     * messages and layout back from, so they must not be renamed on one side only.
     */
    protected static void putArguments(final Fragment fragment, final String[] targets, final int[] dialogTitles,
                                       final int[] titles, final int[] images, final int[] messages,
                                       final int layout) {
        final Bundle arguments = new Bundle();
        arguments.putStringArray("ARG_TARGETS", targets);
        arguments.putIntArray("ARG_DIALOG_TITLES", dialogTitles);
        arguments.putIntArray("ARG_TITLES", titles);
        arguments.putIntArray("ARG_IMAGES", images);
        arguments.putIntArray("ARG_MESSAGES", messages);
        arguments.putInt("ARG_LAYOUT", layout);
        fragment.setArguments(arguments);
    }

    /**
     * Sets images and click listeners for each view retrieved from map
     *
     * @param view {@link View} of the preference
     * @param key unique key of preference
     * @param preference preference to be bound
     */
    @Override
    public void onPreferenceViewBind(final View view, final String key, final Preference preference) {

        final ImageView imageView = (ImageView) view.findViewById(R.id.help_image_view);
        // indexes maps a preference key to its position in the resource arrays; a key missing from
        // it unboxes null and throws, so every bound key must be one of the targets.
        imageView.setImageDrawable(getResources().getDrawable(IMAGES[indexes.get(key)]));

        final View.OnClickListener dialogListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The index and strings are looked up when the click happens, not when the row is
                // bound, so the dialog shows the current resources.
                final int index = indexes.get(key);
                final String title = getString(DIALOG_TITLES[index]);
                final String dialogText = getString(MESSAGES[index]);
                final SettingHintDialog dfrag = SettingHintDialog.newInstance(title, dialogText, getBackground());
                // The hint dialog is added as a fragment with no container and no tag, so each
                // click opens a new instance.
                getFragmentManager().beginTransaction().add(dfrag, null).commit();
            }
        };

        // In the lite version the foils row consumes every touch event, so its normal click never
        // fires; the full-version dialog opens only on ACTION_UP, giving one dialog per tap rather
        // than one per move event.
        if(isLite && "ct_my_words_foils".equals(key)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP)
                        LiteUtil.showFullOnlyDialog(getContext(), getChildFragmentManager(), R.string.full_version_dialog_message,
                                PrefUtil.isChildMode(TherapyApplication.getInstance()));
                    return true;
                }
            });
        }


        view.findViewById(R.id.help_image_view_small).setOnClickListener(dialogListener);
        imageView.setOnClickListener(dialogListener);

        final TextView hintTitle = (TextView) view.findViewById(R.id.tv_hint_title);
        hintTitle.setText(getString(DIALOG_TITLES[indexes.get(key)]));

        // The length check keeps a page with fewer than four targets from indexing past the array;
        // the fourth target must be a ClickableButtonPreference and the hosting activity must
        // implement OnButtonPreferenceClick, or these casts throw.
        if(TARGETS.length > 3 && TARGETS[3].equals(key)) {
            final ClickableButtonPreference buttonPreference = (ClickableButtonPreference) preference;
            buttonPreference.setOnButtonPreferenceClick((OnButtonPreferenceClick) getActivity());

            DeprecatedWrapper.setBackgroundForView(view.findViewById(com.zennedex.comprehensiontherappy.R.id.btn_button),
                    com.zennedex.comprehensiontherappy.R.drawable.ct_customize_background, getContext());
        }
    }


    @Override
    protected int getBackground() {
        return com.zennedex.comprehensiontherappy.R.drawable.bg_round_blue;
    }

    @Override
    protected void bindContentView() {
        // Entry i of mPreferences is read back right after it is added, which holds only while the
        // list starts empty; every target key must name a preference that implements ValueSetter.
        for (int i = 0; i < TARGETS.length; i++) {
            mPreferences.add(findPreference(TARGETS[i]));
            ValueSetter preference = (ValueSetter) mPreferences.get(i);
            preference.setValue();
            preference.setListener(this);
            bindPreferenceSummaryToValue(mPreferences.get(i));
        }
    }
}
