/*
 * Adapts the per-exercise settings rows. Multi-select button rows are bound and made to consume
 * touches at row level. In the lite version, the first two target rows are locked behind the
 * full-version dialog. All other binding is left to SettingsFragment.onPreferenceViewBind.
 */
package com.zennedex.readingtherapy.ui.activity.settings;

import android.view.MotionEvent;
import android.view.View;

import androidx.preference.Preference;

import com.zennedex.readingtherapy.util.PrefUtil;
import com.zennedex.therappylib.R;
import com.zennedex.therappylib.TherapyApplication;
import com.zennedex.therappylib.ui.activity.settings.SettingsFragment;
import com.zennedex.therappylib.ui.view.preferences.ClickableListButtonsPreference;
import com.zennedex.therappylib.util.LiteUtil;

public class ReadingSettingsFragment extends SettingsFragment {

  public static ReadingSettingsFragment newInstance(
      String[] targets,
      int[] dialogTitles,
      int[] titles,
      int[] images,
      int[] messages,
      int layout,
      int bg) {
    ReadingSettingsFragment fragment = new ReadingSettingsFragment();
    putArguments(fragment, targets, dialogTitles, titles, images, messages, layout, bg);
    return fragment;
  }

  @Override
  public void onPreferenceViewBind(View view, final String key, Preference preference) {
    if (preference instanceof ClickableListButtonsPreference) {
      bindMultiSelectPreference((ClickableListButtonsPreference) preference);
      // Consumes every touch that reaches the row view itself.
      view.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
          return true;
        }
      });
    }
    super.onPreferenceViewBind(view, key, preference);

    // Runs after the super call, so this listener replaces any touch listener set earlier on the
    // row. The dialog opens once per gesture, on ACTION_UP, and every event is consumed so the
    // locked row never reacts.
    if (isLite && (TARGETS[0].equals(key) || TARGETS[1].equals(key))) {
      view.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
          if (event.getAction() == MotionEvent.ACTION_UP) {
            LiteUtil.showFullOnlyDialog(
                getContext(),
                getChildFragmentManager(),
                R.string.full_version_dialog_message,
                PrefUtil.isChildMode(TherapyApplication.getInstance()));
          }

          return true;
        }
      });
    }
  }
}
