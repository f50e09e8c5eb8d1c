/*
 * Two-tab setup screen where the user moves from a settings fragment to a category-choice fragment
 * and then starts play. Both fragments sit in the layout at once; the tab handlers swap their
 * visibility, restyle the tab row with subclass-supplied resources, and record currentView, which
 * survives recreation via the saved bundle. A writable database from the subclass's helper is
 * opened in onCreate, exposed through getDatabase, and closed in onDestroy. isUiEnabled is turned
 * off when the screen is being left and turned back on at resume or after a dialog. It feeds
 * isTouchQuick, so the inherited touch filter ignores new gestures meanwhile.
 */
package com.zennedex.therappylib.ui.activity.category;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zennedex.therappylib.R;
import com.zennedex.therappylib.ui.activity.BaseTherapyActivity;
import com.zennedex.therappylib.ui.dialog.AlertDialogFragment;
import com.zennedex.therappylib.util.DeprecatedWrapper;
import com.zennedex.therappylib.util.Log;

public abstract class BaseCategoryActivity extends BaseTherapyActivity
    implements
    AlertDialogFragment.AlertDialogListener,
    ChooseCategoryListener {

  public static final String TAG_SETTINGS_FRAGMENT = "TAG_SETTINGS_FRAGMENT";
  public static final String TAG_CATEGORIES_FRAGMENT = "TAG_CATEGORIES_FRAGMENT";

  /**
   * Tag of an extra fragment removed whenever a tab is shown; the settings tab clears it from the
   * support manager and the categories tab from the framework manager.
   */
  public static final String TAG_FRAGMENT = "TAG_FRAGMENT";

  private static final String KEY_CURRENT_VIEW = "KEY_CURRENT_VIEW";
  private static final int SETTINGS_FRAGMENT = 1;
  private static final int CATEGORIES_FRAGMENT = 2;
  /**
   * Passed to getTab1Image and getTab2Image to pick the inactive or active icon.
   */
  private static final int FADED = 0;
  private static final int ACTIVE = 1;

  protected SQLiteOpenHelper databaseHelper;
  protected SQLiteDatabase db;

  /**
   * Which tab is shown, SETTINGS_FRAGMENT or CATEGORIES_FRAGMENT; it is saved under
   * KEY_CURRENT_VIEW and restored in onCreate.
   */
  private int currentView = SETTINGS_FRAGMENT;

  /**
   * When false, isTouchQuick reports true, so new touch gestures do not reach the views.
   */
  private boolean isUiEnabled = true;

  protected TextView mLblChoose;

  protected View mSettingsTab;
  protected View mCategoriesTab;
  protected ImageView mSettingsImage;
  protected ImageView mCategoriesImage;
  protected TextView mSettingsText;
  protected TextView mCategoriesText;
  protected View mSettingsLine;
  protected View mCategoriesLine;
  protected TextView mTitle;
  protected View mHome;
  protected ImageView mNext;
  protected ImageView mAdvancedSettings;
  protected ImageView mPrev;
  protected ImageView mNextFragment;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.choose_category_screen);

    // On API 35 and up, the root view applies the system-window insets as padding.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.VANILLA_ICE_CREAM) {
      findViewById(R.id.root).setFitsSystemWindows(true);
    }

    // Views and fragments must be bound before the listeners below are attached and before a tab
    // is chosen, because both use these fields.
    bindContentView();

    setOnClickListeners();

    Log.d("BaseCategoryActivity", "on create enabled");
    isUiEnabled = true;

    databaseHelper = getDatabaseHelper();

    // Opened once per activity instance and closed together with its helper in onDestroy.
    db = databaseHelper.getWritableDatabase();

    if (!getResources().getBoolean(R.bool.tablet_screen)) {
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
          WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    if (savedInstanceState != null) {
      currentView = savedInstanceState.getInt(KEY_CURRENT_VIEW);
    }

    // Settings is selected through the view's own click listener. Categories goes through the
    // synthetic touch in performClick, which reaches onCategoriesTab through the same listener
    // once the view handles the down and up as a click.
    if (currentView == SETTINGS_FRAGMENT) {
      mSettingsTab.performClick();
    } else {
      performClick(mCategoriesTab);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    Log.d("BaseCategoryActivity", "on resume enabled");
    // Re-enables touch after it was turned off when another screen was opened from here.
    isUiEnabled = true;
  }

  @Override
  protected void onRestart() {
    super.onRestart();
    // After a stop and restart, the subclass rebinds both fragments, then the current tab's
    // visibility and styling are applied again.
    bindSettingsFragment();
    bindCategoryFragment();

    if (currentView == SETTINGS_FRAGMENT) {
      onSettingsTab();
    }
    if (currentView == CATEGORIES_FRAGMENT) {
      onCategoriesTab();
    }
  }

  protected void bindContentView() {

    mSettingsTab = findViewById(R.id.settings_tab);
    mCategoriesTab = findViewById(R.id.categories_tab);
    mSettingsImage = (ImageView) findViewById(R.id.image_settings);
    mCategoriesImage = (ImageView) findViewById(R.id.image_categories);
    mSettingsText = (TextView) findViewById(R.id.text_settings);
    mCategoriesText = (TextView) findViewById(R.id.text_categories);

    mHome = findViewById(R.id.action_home);

    mNext = (ImageView) findViewById(R.id.nextBtn);

    mSettingsLine = findViewById(R.id.settings_line);
    mCategoriesLine = findViewById(R.id.categories_line);
    mTitle = (TextView) findViewById(R.id.title);

    DeprecatedWrapper.
        setBackgroundColorForView(mSettingsLine, getLineColor(), this);
    DeprecatedWrapper.
        setBackgroundColorForView(mCategoriesLine, getLineColor(), this);

    mLblChoose = (TextView) findViewById(R.id.lbl_choose);
    mAdvancedSettings = (ImageView) findViewById(R.id.advSettingsBtn);
    mPrev = (ImageView) findViewById(R.id.prevBtn);
    mNextFragment = (ImageView) findViewById(R.id.nextFragmentBtn);

    mAdvancedSettings.setImageResource(getAdvancedSettingsPic());

    mTitle.setText(R.string.setup_your_activity);
    DeprecatedWrapper.
        setTextColorForTextView(mTitle, R.color.settings_grey_text, this);
    mPrev.setImageResource(getPrevPic());

    // The settings fragment is created only if none with its tag exists, so one restored by the
    // fragment manager after recreation is kept. The category fragment below is replaced with a
    // fresh instance every time.
    Fragment settingsFragment =
        getSupportFragmentManager().findFragmentByTag(TAG_SETTINGS_FRAGMENT);
    if (settingsFragment == null) {
      getSupportFragmentManager()
          .beginTransaction()
          .replace(R.id.settings_fragment,
              getSettingsFragment(),
              TAG_SETTINGS_FRAGMENT)
          .commitAllowingStateLoss();
    }

    getSupportFragmentManager()
        .beginTransaction()
        .replace(R.id.category_fragment, getChooseCategoryFragment(),
            TAG_CATEGORIES_FRAGMENT)
        .commitAllowingStateLoss();
  }

  protected void setOnClickListeners() {

    mSettingsTab.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onSettingsTab();
      }
    });

    mCategoriesTab.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onCategoriesTab();
      }
    });

    mHome.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onHomeClick();
      }
    });

    mNext.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onNextClick();
      }
    });

    mAdvancedSettings.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Touch is disabled after opening advanced settings and comes back in onResume when this
        // screen resumes.
        onAdvancedSettings();
        isUiEnabled = false;
      }
    });

    mPrev.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onPrevFragmentBtn();
      }
    });

    mNextFragment.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onNextFragmentBtn();
      }
    });
  }

  /**
   * Shows settings and hides categories. The underline appears under the unselected tab, so only
   * the categories line is visible here. The previous-step button is hidden and advanced settings
   * is shown.
   */
  void onSettingsTab() {
    currentView = SETTINGS_FRAGMENT;
    findViewById(R.id.category_fragment).setVisibility(View.INVISIBLE);
    findViewById(R.id.settings_fragment).setVisibility(View.VISIBLE);
    mLblChoose.setText(R.string.lbl_choose_settings);
    DeprecatedWrapper.setBackgroundForView(mSettingsTab, getCheckedShape(), this);
    DeprecatedWrapper
        .setBackgroundForView(mCategoriesTab, getUncheckedShape(), this);
    mCategoriesImage.setImageDrawable(DeprecatedWrapper
        .getDrawable(getTab2Image(FADED), this));
    mSettingsImage.setImageDrawable(DeprecatedWrapper
        .getDrawable(getTab1Image(ACTIVE), this));
    DeprecatedWrapper.setTextColorForTextView(mSettingsText, getLineColor(),
        this);
    DeprecatedWrapper.setTextColorForTextView(mCategoriesText, R.color.grey_text,
        this);
    mCategoriesLine.setVisibility(View.VISIBLE);
    mSettingsLine.setVisibility(View.INVISIBLE);
    mNextFragment.setImageDrawable(
        DeprecatedWrapper.getDrawable(getNextFragmentImage(), this));

    mPrev.setVisibility(View.INVISIBLE);
    mAdvancedSettings.setVisibility(View.VISIBLE);

    removeSupportFragment();
  }

  private void removeSupportFragment() {
    Fragment fragment =
        getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT);
    if (fragment == null) {
      return;
    }

    getSupportFragmentManager()
        .beginTransaction()
        .remove(fragment)
        .commitAllowingStateLoss();
  }

  /**
   * Mirror of onSettingsTab: it first rebinds the category fragment through the subclass, then
   * swaps visibility and styles and turns the next-fragment button into the start image.
   */
  protected void onCategoriesTab() {
    currentView = CATEGORIES_FRAGMENT;
    bindCategoryFragment();
    findViewById(R.id.settings_fragment).setVisibility(View.INVISIBLE);
    findViewById(R.id.category_fragment).setVisibility(View.VISIBLE);
    mLblChoose.setText(getString(R.string.lbl_choose_your_categories));
    mCategoriesImage.setImageDrawable(DeprecatedWrapper
        .getDrawable(getTab2Image(ACTIVE), this));
    mSettingsImage.setImageDrawable(DeprecatedWrapper
        .getDrawable(getTab1Image(FADED), this));

    DeprecatedWrapper.setBackgroundForView(mCategoriesTab, getCheckedShape(), this);
    DeprecatedWrapper
        .setBackgroundForView(mSettingsTab, getUncheckedShape(), this);

    DeprecatedWrapper.setTextColorForTextView(mSettingsText, R.color.grey_text,
        this);
    DeprecatedWrapper.setTextColorForTextView(mCategoriesText, getLineColor(),
        this);
    mNextFragment
        .setImageDrawable(DeprecatedWrapper
            .getDrawable(getStartHorizontalImage(), this));

    mCategoriesLine.setVisibility(View.INVISIBLE);
    mSettingsLine.setVisibility(View.VISIBLE);
    mPrev.setVisibility(View.VISIBLE);
    mAdvancedSettings.setVisibility(View.INVISIBLE);

    removeFragment();
  }

  /**
   * Looks in the framework fragment manager, not the support one used by removeSupportFragment,
   * for a fragment with the same tag.
   */
  private void removeFragment() {
    android.app.Fragment fragment = getFragmentManager()
        .findFragmentByTag(TAG_FRAGMENT);
    if (fragment == null) {
      return;
    }

    getFragmentManager()
        .beginTransaction()
        .remove(fragment)
        .commitAllowingStateLoss();
  }

  /**
   * Only acts on the categories tab, returning to settings; on the settings tab this button does
   * nothing.
   */
  void onPrevFragmentBtn() {
    if (currentView == CATEGORIES_FRAGMENT) {
      mSettingsTab.performClick();
      onSettingsTab();
    }
  }

  /**
   * From settings it advances to categories; from categories it behaves like the next button and
   * may start play.
   */
  protected void onNextFragmentBtn() {
    if (currentView == SETTINGS_FRAGMENT) {
      mCategoriesTab.performClick();
      onCategoriesTab();
    }
    else if (currentView == CATEGORIES_FRAGMENT) {
      onNextClick();
    }
  }

  /**
   * Disables touch; it comes back in onResume or a dialog callback.
   */
  public void onEditCustom() {
    isUiEnabled = false;
  }

  /**
   * Touch is disabled after finish so taps while the screen is closing are ignored.
   */
  protected void onHomeClick() {
    finish();
    isUiEnabled = false;
  }

  @Override
  public void onNextClick() {
    // When isSelectionZero() returns false, play is not started: the categories tab is brought up
    // if needed and the nothing-selected alert is shown. Only a true result disables touch, starts
    // the play screen and finishes this one.
    if (!isSelectionZero()) {
      if (currentView != CATEGORIES_FRAGMENT) {
        mCategoriesTab.performClick();
        onCategoriesTab();
      }
      AlertDialogFragment
          .newInstance(null, getString(R.string.ct_alert_nothing_selected))
          .show(getSupportFragmentManager(), null);
      return;
    }
    Log.d("BaseCategoryActivity", "onNextClick disabled");
    isUiEnabled = false;

    startPlayActivity();

    // finish() follows startPlayActivity so this screen leaves the back stack once play is
    // launched.
    finish();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putInt(KEY_CURRENT_VIEW, currentView);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Closes the helper and the database opened in onCreate; db must not be used after this.
    databaseHelper.close();
    db.close();
  }

  protected abstract SQLiteOpenHelper getDatabaseHelper();

  protected abstract Fragment getChooseCategoryFragment();

  protected abstract Fragment getSettingsFragment();

  protected abstract void startPlayActivity();

  protected abstract int getLineColor();

  protected abstract int getStartButton();

  protected abstract int getCheckedShape();

  protected abstract int getUncheckedShape();

  /**
   * Takes FADED or ACTIVE and returns a drawable resource for the settings tab icon; getTab2Image
   * does the same for the categories tab.
   */
  protected abstract int getTab1Image(int TABFADED);

  protected abstract int getTab2Image(int TABFADED);

  protected abstract void bindCategoryFragment();

  protected abstract void bindSettingsFragment();

  protected abstract void onAdvancedSettings();

  protected abstract boolean isSelectionZero();

  protected abstract int getNextFragmentImage();

  protected int getStartHorizontalImage() {
    return R.drawable.ttstartbuttonhorizgreen;
  }

  protected int getPrevPic() {
    return R.drawable.ttlaststepbutton;
  }

  protected int getAdvancedSettingsPic() {
    return R.drawable.ttadvancedsettingsbutton;
  }

  @Override
  public void onDialogButtonClick(AlertDialogFragment dialog) {
    // Closing a dialog by button or cancel re-enables touch.
    isUiEnabled = true;
  }

  @Override
  public void onDialogCancel(AlertDialogFragment dialog) {
    isUiEnabled = true;
  }

  @Override
  public SQLiteDatabase getDatabase() {
    return db;
  }

  @Override
  protected boolean isTouchQuick() {
    // True within 100 ms of the last tracked release or while the UI is disabled. Example: a
    // release at 5000 ms and a down at 5080 give 80 < 100, so the gesture is ignored; a down at
    // 5120 gives 120 and is tracked.
    return System.currentTimeMillis() - mPrevReleaseTime < 100 ||
        !isUiEnabled;
  }

}
