/*
 * Hosts the settings pages: a general page at position 0 and one page for each exercise type. It
 * also owns a text-to-speech presenter used to preview the speech rate and to switch locale. When
 * started with a type extra, it calls hideSettings and shows that type's title and image.
 * getSettingsFragment builds the pages from PrefUtil tables indexed by position. The pages route
 * button clicks back through onClick and language changes through onLanguageChanged, while the
 * presenter follows the activity through onCreate, onPause and onDestroy.
 */
package com.zennedex.readingtherapy.ui.activity.settings;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.preference.Preference;

import com.zennedex.readingtherapy.R;
import com.zennedex.readingtherapy.ui.activity.CustomizeWordListActivity;
import com.zennedex.readingtherapy.util.PrefUtil;
import com.zennedex.therappylib.TherapyApplication;
import com.zennedex.therappylib.ui.activity.settings.BaseSettingsActivityNew;
import com.zennedex.therappylib.ui.activity.settings.BaseSettingsFragment;
import com.zennedex.therappylib.ui.dialog.AlertDialogFragment;
import com.zennedex.therappylib.ui.view.preferences.ClickableListPreference;
import com.zennedex.therappylib.util.LiteUtil;
import com.zennedex.therappylib.util.Log;
import com.zennedex.therappylib.util.tts.TextToSpeechPresenter;

public class SettingsActivity extends BaseSettingsActivityNew {

  private static final String TAG = "SettingsActivity";

  private static final String TAG_TTS = "TAG_TTS";

  private TextToSpeechPresenter mSpeechPresenter;

  private int mode;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // mode is set before super.onCreate so that getFragmentInfo sees it if the base setup calls
    // it; -1 means no type was given.
    mode = getIntent().getIntExtra("type", -1);
    super.onCreate(savedInstanceState);

    if (mode != -1) {
      hideSettings();
    }

    // The initial locale and rate come from the stored preferences, and errors from the speech
    // engine are routed to onTtsErrorCallback.
    mSpeechPresenter = TextToSpeechPresenter.getInstance(TherapyApplication.getInstance(),
        null,
        PrefUtil.getLocale(), PrefUtil.calculateSpeechRate(this));
    mSpeechPresenter.onCreate(savedInstanceState);
    mSpeechPresenter.setErrorListener(new TextToSpeechPresenter.ErrorListener() {
      @Override
      public void onTtsError() {
        onTtsErrorCallback();
      }
    });
  }

  private void onTtsErrorCallback() {
    // Only one error dialog is kept: if one already sits under TAG_TTS, the call returns early.
    // The dialog cannot be cancelled.
    if (getSupportFragmentManager().findFragmentByTag(TAG_TTS) != null) {
      return;
    }
    AlertDialogFragment dialogFragment =
        AlertDialogFragment.newInstance(null, getString(R.string.msg_tts_error));
    dialogFragment.show(getSupportFragmentManager(), TAG_TTS);
    dialogFragment.setCancelable(false);
    Log.d(TAG, "TTS Error");
  }

  @Override
  protected void onPause() {
    super.onPause();
    mSpeechPresenter.onPause();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    mSpeechPresenter.onDestroy();
    // Clearing the listener drops the presenter's reference to this activity.
    mSpeechPresenter.setErrorListener(null);
  }

  @Override
  protected String[][] getFragmentInfo() {
    return bindFragmentInfo(PrefUtil.getAllFragments(), mode);
  }

  @Override
  protected int[] getDialogTitles(int position) {
    // Position 0 is the general page and uses its own set of dialog titles.
    return position == 0 ? PrefUtil.getGeneralDialogTitles() : PrefUtil.getDialogTitles();
  }

  @Override
  protected void bindContentView() {
    // The scroll view is assigned before the base binding runs.
    mScrollView = (ScrollView) findViewById(R.id.scrollSettings);
    super.bindContentView();
  }

  @Override
  protected int getFragmentLayout(int position) {
    return position == 0 ? getGeneralFragmentLayout() : R.xml.rt_activity_settings;
  }

  protected int getGeneralFragmentLayout() {
    return R.xml.rt_general_settings;
  }

  @Override
  protected int getActivityLayout() {
    return R.layout.rt_settings_new;
  }

  @Override
  protected int[] getFragmentContainers() {
    return PrefUtil.getFragmentContainers();
  }

  @Override
  protected int[] getListMessages(int position) {
    return PrefUtil.getSettingMessages(position);
  }

  @Override
  protected int[] getListImages(int position) {
    return PrefUtil.getSettingImages(position);
  }

  @Override
  protected int[] getActivityTitles() {
    return PrefUtil.getActivityTitles();
  }

  @Override
  protected BaseSettingsFragment getSettingsFragment(int position) {
    // The general page gets its dialog titles for both title arrays. Exercise pages get
    // activityTitles and the red dialog background, and fragmentInfo[position] supplies each
    // page's preference keys.
    return position == 0
        ? ReadingGeneralSettings.newInstance(
        fragmentInfo[position],
        getDialogTitles(position),
        getDialogTitles(position),
        getListImages(position),
        getListMessages(position),
        getFragmentLayout(position))
        : ReadingSettingsFragment.newInstance(
            fragmentInfo[position],
            getDialogTitles(position),
            activityTitles,
            getListImages(position),
            getListMessages(position),
            getFragmentLayout(position),
            getSettingDialogBg());
  }

  @Override
  protected int getSettingDialogBg() {
    return R.drawable.bg_round_red;
  }

  @Override
  public void onClick(String key) {
    if (key.equals("rt_customize_database")) {
      // In the lite version, the word list editor is replaced by the full-version dialog.
      if (mIsLite) {
        LiteUtil.showFullOnlyDialog(
            this,
            getSupportFragmentManager(),
            com.zennedex.therappylib.R.string.full_version_dialog_message,
            PrefUtil.isChildMode(TherapyApplication.getInstance()));
      } else {
        Intent intent = new Intent(this, CustomizeWordListActivity.class);
        startActivity(intent);
      }
    }

    if (key.equals("rt_speech_rate")) {
      Log.d("Test", "onClick: Test clicked!!! speed = " + PrefUtil.getSpeechRate(this));
      // The rate is recalculated from the saved preference before the sample text is spoken, so
      // the preview uses the value just chosen.
      mSpeechPresenter.setRate(PrefUtil.calculateSpeechRate(this));
      mSpeechPresenter.onSpeech(getString(PrefUtil.getTtsText()));
    }
  }

  /**
   * Called from the preference change listener before the new value is stored, so it works from
   * value rather than from PrefUtil. A value with no matching entry gives index -1 and clears the
   * summary. If value matches the second entry, the summary shows that entry's label and the
   * presenter switches to the matching locale.
   */
  public void onLanguageChanged(Preference preference, Object value) {

    String stringValue = (String) value;

    ClickableListPreference listPreference = (ClickableListPreference) preference;
    int index = listPreference.findIndexOfValue(stringValue);

    preference.setSummary(
        index >= 0
            ? listPreference.getEntries()[index]
            : null);

    mSpeechPresenter.setLocale(PrefUtil.getLocale(stringValue));
  }

  @Override
  protected void hideSettings() {
    super.hideSettings();
    // The view ids name phrase matching but show whichever type mode holds; for example, mode 4
    // shows the sentence completion title and icon.
    TextView textTitle = (TextView) findViewById(R.id.phrase_matching_text);
    ImageView imageSummary = (ImageView) findViewById(R.id.phrase_matching_image);
    textTitle.setText(getTitleText(mode));
    imageSummary.setImageResource(getImage(mode));
  }

  private int getImage(int position) {
    // Modes 1 to 4 map to their icons; any other value returns -1, and getTitleText below follows
    // the same mapping for titles.
    switch (position) {
      case 1:
        return R.drawable.rtsettingsiconphrasematching;
      case 2:
        return R.drawable.rtsettingsiconphrasecompletion;
      case 3:
        return R.drawable.rtsettingsiconsentencematching;
      case 4:
        return R.drawable.rtsettingsiconsentencecompletion;
      default:
        return -1;
    }
  }

  private int getTitleText(int position) {
    switch (position) {
      case 1:
        return R.string.rt_mode_phrase_matching;
      case 2:
        return R.string.rt_mode_phrase_completion;
      case 3:
        return R.string.rt_mode_sentence_matching;
      case 4:
        return R.string.rt_mode_sentence_completion;
      default:
        return -1;
    }
  }
}
