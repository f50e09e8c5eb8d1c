/*
 * Builds the general settings page. Each preference row gets a help image and a title that open a
 * hint dialog, and two special rows forward their button clicks to the host activity. The
 * newInstance factory packs the target keys, dialog titles, row titles, images, messages and
 * layout into the arguments bundle. bindContentView looks up every target preference, sets its
 * value and listener, and hooks the language preference to SettingsActivity.onLanguageChanged.
 */
package com.zennedex.readingtherapy.ui.activity.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;

import com.zennedex.readingtherapy.R;
import com.zennedex.therappylib.ui.activity.settings.BaseSettingsFragment;
import com.zennedex.therappylib.ui.activity.settings.SettingHintDialog;
import com.zennedex.therappylib.ui.view.preferences.ClickableButtonPreference;
import com.zennedex.therappylib.ui.view.preferences.ClickableSpeedPreference;
import com.zennedex.therappylib.ui.view.preferences.OnButtonPreferenceClick;
import com.zennedex.therappylib.ui.view.preferences.ValueSetter;
import com.zennedex.therappylib.util.DeprecatedWrapper;

public class ReadingGeneralSettings extends BaseSettingsFragment {

  public static ReadingGeneralSettings newInstance(
      String[] targets,
      int[] dialogTitles,
      int[] titles,
      int[] images,
      int[] messages,
      int layout) {
    ReadingGeneralSettings fragment = new ReadingGeneralSettings();
    putArguments(fragment, targets, dialogTitles, titles, images, messages, layout);
    return fragment;
  }

  protected static void putArguments(
      Fragment fragment,
      String[] targets,
      int[] dialogTitles,
      int[] titles,
      int[] images,
      int[] messages,
      int layout) {
    // Stores each array under its own key in a new Bundle and sets it as the fragment's arguments,
    // replacing any set earlier.
    Bundle args = new Bundle();
    args.putStringArray("ARG_TARGETS", targets);
    args.putIntArray("ARG_DIALOG_TITLES", dialogTitles);
    args.putIntArray("ARG_TITLES", titles);
    args.putIntArray("ARG_IMAGES", images);
    args.putIntArray("ARG_MESSAGES", messages);
    args.putInt("ARG_LAYOUT", layout);
    fragment.setArguments(args);
  }

  @Override
  protected int getBackground() {
    return R.drawable.bg_round_red;
  }

  @Override
  public void onPreferenceViewBind(View view, final String key, Preference preference) {

    // The row's position in indexes selects the same entry from IMAGES, DIALOG_TITLES and
    // MESSAGES, so these arrays must be ordered alike, and key needs an entry in indexes.
    ImageView imageView =
        (ImageView) view.findViewById(com.zennedex.therappylib.R.id.help_image_view);
    imageView.setImageDrawable(getResources().getDrawable(IMAGES[indexes.get(key)]));
    // One listener serves both the large and the small help image; the dialog's title and message
    // are looked up at click time from the row's position.
    View.OnClickListener onClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        int intIndex = indexes.get(key);
        String title = getString(DIALOG_TITLES[intIndex]);
        String message = getString(MESSAGES[intIndex]);
        SettingHintDialog dialog =
            SettingHintDialog.newInstance(title, message, getBackground());
        getFragmentManager().beginTransaction().add(dialog, null).commit();
      }
    };
    View smallView = view.findViewById(com.zennedex.therappylib.R.id.help_image_view_small);
    smallView.setOnClickListener(onClickListener);
    imageView.setOnClickListener(onClickListener);

    TextView textView = (TextView) view.findViewById(com.zennedex.therappylib.R.id.tv_hint_title);
    textView.setText(getString(DIALOG_TITLES[indexes.get(key)]));

    // The host activity must implement OnButtonPreferenceClick, or the cast throws
    // ClassCastException; SettingsActivity.onClick then handles these keys.
    if ("rt_customize_database".equals(key)) {
      View button = view.findViewById(R.id.btn_button);
      DeprecatedWrapper.setBackgroundForView(button, R.drawable.rt_customize_background, getContext());
      ClickableButtonPreference buttonPreference = (ClickableButtonPreference) preference;
      buttonPreference.setOnButtonPreferenceClick((OnButtonPreferenceClick) getActivity());
    }

    if ("rt_speech_rate".equals(key)) {
      ClickableSpeedPreference speedPreference = (ClickableSpeedPreference) preference;
      speedPreference.setOnButtonPreferenceClick((OnButtonPreferenceClick) getActivity());
    }
  }

  @Override
  protected void bindContentView() {
    // mPreferences.get(i) reads back the element added in the same pass, which holds only while
    // the list starts empty. Each target preference must implement ValueSetter.
    for (int i = 0; i < TARGETS.length; i++) {
      mPreferences.add(findPreference(TARGETS[i]));
      Preference preference = mPreferences.get(i);
      ((ValueSetter) preference).setValue();
      ((ValueSetter) preference).setListener(this);
      bindPreferenceSummaryToValue(preference);
    }

    // The language row may be absent from the layout, hence the null check. Returning true lets
    // the new value be stored, and the host must be a SettingsActivity for the cast to succeed.
    Preference preference = findPreference("rt_language");
    if (preference != null) {
      preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
          ((SettingsActivity) getActivity()).onLanguageChanged(preference, newValue);
          return true;
        }
      });
    }
  }
}
