/*
 * Hosts the category-selection and settings tabs for one reading exercise type, and supplies the
 * themed drawables and fragments to BaseCategoryActivity. The exercise type arrives as an intent
 * extra. It drives the fragment factories, session generation and the play mode. Before play
 * starts, isSelectionZero wipes old trials and the session, generates a fresh set of trials and
 * keeps their count in totalTrials. startPlayActivity then forwards that count to PlayActivity
 * along with the mode.
 */
package com.zennedex.readingtherapy.ui.activity.category;

import android.content.Intent;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zennedex.readingtherapy.R;
import com.zennedex.readingtherapy.database.DatabaseHelper;
import com.zennedex.readingtherapy.database.TrialTable;
import com.zennedex.readingtherapy.ui.activity.PlayActivity;
import com.zennedex.readingtherapy.ui.activity.settings.ReadingSettingsFragment;
import com.zennedex.readingtherapy.ui.activity.settings.SettingsActivity;
import com.zennedex.readingtherapy.util.PrefUtil;
import com.zennedex.readingtherapy.util.play.SessionGenerator;
import com.zennedex.therappylib.ui.activity.category.BaseCategoryActivity;
import com.zennedex.therappylib.util.session.SessionUtil;

public class ChooseCategoryActivity extends BaseCategoryActivity {

  public static final String ATTR_TYPE = "type";
  private static final String KEY_SELECTION = "selection";

  private static final int[] TAB1_IMAGES = {R.drawable.rttab1grey, R.drawable.rttab1};
  private static final int[] TAB2_IMAGES = {R.drawable.rttab2grey, R.drawable.rttab2};

  private RTChooseFragment categoryFragment;
  private ReadingSettingsFragment settingsFragment;
  private int index;
  private int totalTrials = 0;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The type is read first because the fragment factories and PrefUtil lookups below are indexed
    // by it.
    index = getIntent().getIntExtra(ATTR_TYPE, -1);

    // Fragments already registered under these tags are reused, such as ones the framework
    // restored after recreation; new ones are built only when a lookup returns null.
    FragmentManager fm = getSupportFragmentManager();
    categoryFragment = (RTChooseFragment) fm.findFragmentByTag("TAG_CATEGORIES_FRAGMENT");
    settingsFragment = (ReadingSettingsFragment) fm.findFragmentByTag("TAG_SETTINGS_FRAGMENT");
    if (categoryFragment == null) {
      categoryFragment = RTChooseFragment.newInstance(index);
    }
    if (settingsFragment == null) {
      settingsFragment = ReadingSettingsFragment.newInstance(
          PrefUtil.getAllFragments()[index],
          PrefUtil.getDialogTitles(),
          PrefUtil.getActivityTitles(),
          PrefUtil.getSettingImages(index),
          PrefUtil.getSettingMessages(index),
          R.xml.rt_activity_settings,
          R.drawable.bg_round_red);
    }

    // Both fields are filled before super.onCreate, so getChooseCategoryFragment and
    // getSettingsFragment already return them while the base class sets itself up.
    super.onCreate(savedInstanceState);
  }

  @Override
  protected void onCategoriesTab() {
    super.onCategoriesTab();
    // Scrolls the list back to its first selected category whenever the categories tab is shown;
    // onRestart does the same when the activity comes back.
    categoryFragment.goToFirstSelected();
  }

  @Override
  protected void onRestart() {
    super.onRestart();
    categoryFragment.goToFirstSelected();
  }

  @Override
  protected void bindCategoryFragment() {
    categoryFragment.update();
  }

  @Override
  protected void bindSettingsFragment() {
    settingsFragment.update();
  }

  @Override
  protected int getNextFragmentImage() {
    return R.drawable.rtnextstepbutton;
  }

  @Override
  protected Fragment getChooseCategoryFragment() {
    return categoryFragment;
  }

  @Override
  protected int getUncheckedShape() {
    return R.drawable.rt_shape_unchecked;
  }

  @Override
  protected int getCheckedShape() {
    return R.drawable.rt_shape_checked;
  }

  @Override
  protected Fragment getSettingsFragment() {
    return settingsFragment;
  }

  /**
   * Returns true when the regenerated session holds at least one trial. Old trials and the stored
   * session are dropped first, so the new play starts from empty tables; db is the inherited
   * database handle.
   */
  @Override
  protected boolean isSelectionZero() {

    TrialTable.clearTrials(db);
    SessionUtil.deleteSession(db);

    SessionGenerator phraseCompletionSes = new SessionGenerator(db);
    // The count is kept in totalTrials because startPlayActivity sends it on as KEY_TOTAL_COUNT;
    // if this method never ran, the field stays 0.
    totalTrials = phraseCompletionSes.generateNewPlay(
        this, PrefUtil.getLanguage(this), String.valueOf(index), PrefUtil.getSelectedKey(index),
        index);
    return totalTrials > 0;
  }

  @Override
  protected SQLiteOpenHelper getDatabaseHelper() {
    // Returns a new helper on every call.
    return new DatabaseHelper(this);
  }

  @Override
  protected void onAdvancedSettings() {
    Intent intent = new Intent(this, SettingsActivity.class);
    intent.putExtra(ATTR_TYPE, index);
    intent.putExtra("ARG_CLOSE_PREVIOUS", false);
    startActivity(intent);
  }

  @Override
  protected void startPlayActivity() {
    // Before PlayActivity opens, the session row is cleared again and the session counter raised.
    // The mode comes from getPlayMode, e.g. type 3 gives mode 3 and type 7 gives 0.
    SessionUtil.deleteSession(db);

    PrefUtil.increaseSessions();
    Intent intent = new Intent(this, PlayActivity.class);
    intent.putExtra("mode", getPlayMode());
    intent.putExtra("KEY_TOTAL_COUNT", totalTrials);
    startActivity(intent);
  }

  // Maps the selected exercise type to the play mode; unknown types yield 0.
  private int getPlayMode() {
    switch (index) {
      case 1:
        return 1;
      case 2:
        return 2;
      case 3:
        return 3;
      case 4:
        return 4;
      default:
        return 0;
    }
  }

  @Override
  protected int getTab1Image(int index) {
    // Index 0 picks the grey image and 1 the coloured one; any other value throws
    // ArrayIndexOutOfBoundsException. The parameter hides the index field.
    return TAB1_IMAGES[index];
  }

  @Override
  protected int getTab2Image(int index) {
    return TAB2_IMAGES[index];
  }

  @Override
  protected int getLineColor() {
    return R.color.rt_red_background;
  }

  @Override
  protected int getStartButton() {
    return R.drawable.ic_rt_btn_start;
  }
}
