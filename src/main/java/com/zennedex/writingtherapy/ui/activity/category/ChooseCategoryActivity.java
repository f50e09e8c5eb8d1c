/*
 * Runs the category and settings screen for one writing exercise, whose type number (1 to 4) comes
 * from the launching intent. The type number drives three things: which stored fragments or new
 * fragments are shown, which preference keys are read, and which selection mode is used. Most
 * navigation handlers first check that a number-of-letters preference is set, and show an alert
 * until it is. Before play, isSelectionZero builds a fresh set of trials and keeps their count,
 * and startPlayActivity then hands that count to PlayActivity.
 */
package com.zennedex.writingtherapy.ui.activity.category;

import android.content.Intent;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zennedex.therappylib.ui.activity.category.BaseCategoryActivity;
import com.zennedex.therappylib.ui.dialog.AlertDialogFragment;
import com.zennedex.therappylib.util.Log;
import com.zennedex.therappylib.util.session.SessionUtil;
import com.zennedex.writingtherapy.R;
import com.zennedex.writingtherapy.database.DatabaseHelper;
import com.zennedex.writingtherapy.database.TrialTable;
import com.zennedex.writingtherapy.presenter.SessionGenerator;
import com.zennedex.writingtherapy.ui.activity.PlayActivity;
import com.zennedex.writingtherapy.ui.activity.settings.WritingSettingsActivity;
import com.zennedex.writingtherapy.ui.activity.settings.WritingSettingsFragment;
import com.zennedex.writingtherapy.util.PrefUtil;

/**
 * {@link BaseCategoryActivity} child for Writing Therapy.
 */
public class ChooseCategoryActivity extends BaseCategoryActivity {
    /**
     * Intent extra key carrying the exercise type number; it is read in onCreate and also sent to
     * WritingSettingsActivity.
     */
    public static final String ATTR_TYPE = "type";

    /**
     * Tag of the dialog shown when no number of letters is set.
     */
    private static final String TAG_DIALOG_SYLLABLES = "TAG_DIALOG_SYLLABLES";

    public static final String EXTRAS_GET_EMPTY_VALUE = "Shoud_display_empty_values";

    /**
     * Exercise type number from the intent, or -1 when the extra is absent. Every mode, preference
     * key and settings lookup here is chosen by this value.
     */
    private int index;

    /**
     * Position 0 is the grey tab image and position 1 is the coloured one, so getTab1Image accepts
     * only 0 or 1.
     */
    private static final int[] TAB1_IMAGES = new int[]{R.drawable.wttab1grey, R.drawable.wttab1};

    private static final int[] TAB2_IMAGES = new int[]{R.drawable.wttab2grey, R.drawable.wttab2};

    private WTChooseFragment categoryFragment;

    private WritingSettingsFragment settingsFragment;

    // total trials computed for the current play
    private int totalTrials;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both fragments are looked up by tag first, so that ones restored by the FragmentManager
        // after recreation are reused rather than duplicated. New instances are built only when no
        // restored fragment exists.
        index = getIntent().getIntExtra(ATTR_TYPE, -1);
        // get previous fragments
        FragmentManager fm = getSupportFragmentManager();
        categoryFragment = (WTChooseFragment) fm.findFragmentByTag("TAG_CATEGORIES_FRAGMENT");
        settingsFragment = (WritingSettingsFragment) fm.findFragmentByTag("TAG_SETTINGS_FRAGMENT");
        if (null == categoryFragment) {
            categoryFragment = WTChooseFragment.newInstance(index);
        }
        if (null == settingsFragment) {
            // The settings fragment's page, images and messages are chosen by index, so index is
            // used here as an array position.
            settingsFragment = WritingSettingsFragment.newInstance(
                    PrefUtil.getAllFragments(this)[index],
                    PrefUtil.getDialogTitles(),
                    PrefUtil.getActivityTitles(),
                    PrefUtil.getSettingImages(index, this),
                    PrefUtil.getSettingMessages(index, this),
                    R.xml.wt_activity_settings,
                    R.drawable.bg_round_purple);
        }
        Log.d("TAG_KEK", "on Create");
        // Both fragment fields are filled before super.onCreate runs, so getChooseCategoryFragment
        // and getSettingsFragment already return them during the base class setup.
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // When the screen comes back into view, the list scrolls to its first selected category.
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
        return R.drawable.wtnextstepbutton;
    }

    @Override
    protected Fragment getChooseCategoryFragment() {
        return categoryFragment;
    }

    @Override
    protected int getUncheckedShape() {
        return R.drawable.wt_shape_unchecked;
    }

    @Override
    protected int getCheckedShape() {
        return R.drawable.wt_shape_checked;
    }

    @Override
    protected Fragment getSettingsFragment() {
        return settingsFragment;
    }

    @Override
    protected boolean isSelectionZero() {
        // Old trials and any saved session are removed first, so the count below covers only the
        // newly generated play.
        TrialTable.clearTrials(db);
        SessionUtil.deleteSession(db);
        final SessionGenerator sessionGenerator
                = new SessionGenerator(
                db,
                PrefUtil.getDifficultyLevelKey(index),
                PrefUtil.getLanguage(this),
                getString(R.string.wt_alphabet_en),
                index).setMode(index);
        // The selection mode string is how the generator receives this exercise's selected
        // categories. For example, index 4 gives "SELECTED_HEAR".
        totalTrials = sessionGenerator.generateNewPlay(this, getSelectedMode(index));

        // Returns true only when at least one trial was generated, and the count is kept for
        // startPlayActivity.
        return (totalTrials > 0);
    }

    /**
     * Maps the exercise type to its selection key: 1 gives FILL, 2 gives COPY, 3 gives SEE and 4
     * gives HEAR. Any other value gives null. WTChooseFragment.getSelectionMode uses the same
     * mapping.
     */
    public static String getSelectedMode(final int index) {
        String mode;
        switch (index) {
            default:
                // this shouldn't happen
                mode = null;
                break;
            case 3:
                mode = "SELECTED_SEE";
                break;
            case 4:
                mode = "SELECTED_HEAR";
                break;
            case 1:
                mode = "SELECTED_FILL";
                break;
            case 2:
                mode = "SELECTED_COPY";
                break;
        }
        return mode;
    }

    /**
     * Reads the stored difficulty level from the preference key that matches the exercise type,
     * and returns 0 for any type outside 1 to 4.
     */
    private int getDifficulty() {
        final int difficulty;
        switch (index) {
            default:
                // this shouldn't happen
                difficulty = 0;
                break;
            case 3:
                difficulty = PrefUtil.getDifficultyLevel(this, "difficulty_see");
                break;
            case 4:
                difficulty = PrefUtil.getDifficultyLevel(this, "difficulty_hear");
                break;
            case 1:
                difficulty = PrefUtil.getDifficultyLevel(this, "difficulty_fill");
                break;
            case 2:
                difficulty = PrefUtil.getDifficultyLevel(this, "difficulty_copy");
                break;
        }
        return difficulty;
    }

    @Override
    protected SQLiteOpenHelper getDatabaseHelper() {
        return new DatabaseHelper(this);
    }

    @Override
    protected void startPlayActivity() {
        // Any saved session is cleared before a new play starts, and the session counter is
        // increased once per launch.
        SessionUtil.deleteSession(db);
        PrefUtil.increaseSessions();
        Intent playIntent = new Intent(this, PlayActivity.class);
        playIntent.putExtra("mode", index);
        // PlayActivity receives the exercise type as "mode" and the trial count produced by
        // isSelectionZero.
        playIntent.putExtra("ATTR_COUNT", totalTrials);
        startActivity(playIntent);
    }

    @Override
    protected int getTab1Image(int index) {
        return TAB1_IMAGES[index];
    }

    @Override
    protected int getTab2Image(int index) {
        return TAB2_IMAGES[index];
    }

    @Override
    protected int getLineColor() {
        return R.color.dark_purple;
    }

    @Override
    protected int getStartButton() {
        return R.drawable.wt_start_button;
    }

    @Override
    protected void onAdvancedSettings() {
        // Require a number of letters setting
        if (TextUtils.isEmpty(PrefUtil.getNumberLetters(this, PrefUtil.getLettersKey(index)))) {
            showLettersAlert();
        } else {
            Intent advanceSettingsIntent = new Intent(this, WritingSettingsActivity.class);
            advanceSettingsIntent.putExtra(ChooseCategoryActivity.ATTR_TYPE, index);
            // The previous screen is not asked to close, so returning from settings comes back
            // here.
            advanceSettingsIntent.putExtra("ARG_CLOSE_PREVIOUS", false);
            startActivity(advanceSettingsIntent);
        }
    }

    @Override
    protected void onCategoriesTab() {
        // Require a number of letters setting
        if (TextUtils.isEmpty(PrefUtil.getNumberLetters(this, PrefUtil.getLettersKey(index)))) {
            showLettersAlert();
        } else {
            // After the base class switches tabs, the list scrolls to the first selected category.
            super.onCategoriesTab();
            categoryFragment.goToFirstSelected();
        }
    }

    private void showLettersAlert() {
        final String syllablesDialogMessage = getString(R.string.wt_settings_error_number_letters_required);
        // The alert has no title, and it is shown under a fixed tag in the activity's
        // FragmentManager.
        AlertDialogFragment errorDialog = AlertDialogFragment.newInstance(null, syllablesDialogMessage);
        errorDialog.show(getSupportFragmentManager(), TAG_DIALOG_SYLLABLES);
    }

    @Override
    protected void onNextFragmentBtn() {
        // Require a number of letters setting
        if (TextUtils.isEmpty(PrefUtil.getNumberLetters(this, PrefUtil.getLettersKey(index)))) {
            showLettersAlert();
        } else {
            super.onNextFragmentBtn();
        }
    }

    @Override
    public void onNextClick() {
        // Require a number of letters setting
        if (TextUtils.isEmpty(PrefUtil.getNumberLetters(this, PrefUtil.getLettersKey(index)))) {
            showLettersAlert();
        } else {
            super.onNextClick();
        }
    }

    @Override
    protected void onHomeClick() {
        // Require a number of letters setting
        if (TextUtils.isEmpty(PrefUtil.getNumberLetters(this, PrefUtil.getLettersKey(index)))) {
            showLettersAlert();
        } else {
            super.onHomeClick();
        }
    }

    @Override
    public void onBackPressed() {
        // Require a number of letters setting
        if (TextUtils.isEmpty(PrefUtil.getNumberLetters(this, PrefUtil.getLettersKey(index)))) {
            showLettersAlert();
        } else {
            super.onBackPressed();
        }
    }
}
