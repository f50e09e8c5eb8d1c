/*
 * Settings screen that shows either every exercise's settings or, when started with a KEY_ACTIVITY
 * mode, only the general page plus that one exercise. Mode -1 means all; 1, 2 and 3 are naming
 * practice, describe and flashcards, as the title and image switches show. Page 0 is always the
 * general page, built as NamingGeneralSettings. For the other pages, the PrefUtils lookups use the
 * mode in place of the page number when a single mode is set. Leaving via home or back is blocked
 * with an alert while a relevant number-of-syllables setting is empty.
 */
package com.zennedex.namingtherappy.screens.settings;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennedex.namingtherappy.R;
import com.zennedex.namingtherappy.screens.customizewordlist.CustomizeWordListActivity;
import com.zennedex.namingtherappy.utils.PrefUtils;
import com.zennedex.therappylib.TherapyApplication;
import com.zennedex.therappylib.ui.activity.settings.BaseSettingsActivityNew;
import com.zennedex.therappylib.ui.activity.settings.BaseSettingsFragment;
import com.zennedex.therappylib.ui.dialog.AlertDialogFragment;
import com.zennedex.therappylib.util.LiteUtil;

public class SettingsActivity extends BaseSettingsActivityNew {

    public static final String TAG_DIALOG_SYLLABLES = "TAG_DIALOG_SYLLABLES";
    private int mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so that any of the overrides below invoked during base
        // creation see the requested mode instead of the field's default of 0, which would count
        // as a single mode.
        mode = getIntent().getIntExtra("KEY_ACTIVITY", -1);
        super.onCreate(savedInstanceState);
        // A single mode switches the screen to the one-exercise layout via hideSettings.
        if (mode != -1) {
            hideSettings();
        }
    }

    @Override
    protected String[][] getFragmentInfo() {
        return bindFragmentInfo(PrefUtils.getAllFragments(), mode);
    }

    @Override
    protected int[] getDialogTitles(int fragmentNumber) {
        // Page 0 keeps its own data even in single mode, e.g. mode 2 on page 1 asks PrefUtils for
        // index 2, while page 0 still asks for index 0.
        if (fragmentNumber != 0 && mode != -1) {
            return PrefUtils.getDialogTitles(mode);
        } else {
            return PrefUtils.getDialogTitles(fragmentNumber);
        }
    }

    @Override
    protected void bindContentView() {
        mScrollView = findViewById(R.id.scrollSettings);
        super.bindContentView();
    }

    @Override
    protected int getFragmentLayout(int fragmentNumber) {
        if (fragmentNumber == 0) {
            return getGeneralFragmentLayout();
        } else if (mode != -1) {
            return PrefUtils.getFragmentLayout(mode);
        } else {
            return PrefUtils.getFragmentLayout(fragmentNumber);
        }
    }

    protected int getGeneralFragmentLayout() {
        return R.xml.nt_general_settings;
    }

    @Override
    protected int getActivityLayout() {
        return R.layout.nt_settings_new;
    }

    @Override
    protected int[] getFragmentContainers() {
        return PrefUtils.getFragmentContainers();
    }

    @Override
    protected int[] getListMessages(int position) {
        if (position != 0 && mode != -1) {
            return PrefUtils.getSettingMessages(mode);
        } else {
            return PrefUtils.getSettingMessages(position);
        }
    }

    @Override
    protected int[] getListImages(int position) {
        if (position != 0 && mode != -1) {
            return PrefUtils.getSettingImages(mode);
        } else {
            return PrefUtils.getSettingImages(position);
        }
    }

    @Override
    protected int[] getActivityTitles() {
        return PrefUtils.getActivityTitles();
    }

    @Override
    protected BaseSettingsFragment getSettingsFragment(int i) {
        if (i == 0) {
            // The general page receives the dialog titles for both of its title arrays, while
            // exercise pages get activityTitles as their titles plus the orange dialog background.
            return NamingGeneralSettings.newInstance(fragmentInfo[i], getDialogTitles(i),
                    getDialogTitles(i), getListImages(i), getListMessages(i), getFragmentLayout(i));
        } else {
            return NamingSettingsFragment.newInstance(fragmentInfo[i], getDialogTitles(i),
                    activityTitles, getListImages(i), getListMessages(i), getFragmentLayout(i),
                    getSettingDialogBg());
        }
    }

    @Override
    public void onClick(String value) {
        // In the lite version this only shows the full-version dialog; otherwise it opens word
        // list customisation.
        if (mIsLite) {
            LiteUtil.showFullOnlyDialog(this, getSupportFragmentManager(),
                    com.zennedex.therappylib.R.string.full_version_dialog_message,
                    PrefUtils.isChildMode(TherapyApplication.getInstance()));
        } else {
            startActivity(new Intent(this, CustomizeWordListActivity.class));
        }
    }

    @Override
    protected void hideSettings() {
        super.hideSettings();
        TextView textView = findViewById(R.id.practice_text);
        ImageView bigImage = findViewById(R.id.practice_image);
        textView.setText(getTitleText(mode));
        bigImage.setImageResource(getImage(mode));
    }

    /**
     * Modes 1, 2 and 3 map to the naming practice, describe and flashcards icons; anything else
     * gives -1.
     */
    private int getImage(int mode) {
        switch (mode) {
            case 1:
                return R.drawable.ntsettingsiconnamingpractice;
            case 2:
                return R.drawable.ntsettingsicondescribe;
            case 3:
                return R.drawable.ntsettingsiconflashcards;
            default:
                return -1;
        }
    }

    private int getTitleText(int mode) {
        switch (mode) {
            case 1:
                return R.string.naming_practice;
            case 2:
                return R.string.describe;
            case 3:
                return R.string.flashcards;
            default:
                return -1;
        }
    }

    @Override
    protected void onHome() {
        // Leaving is refused while the syllable selection for the current mode is empty, so the
        // user cannot leave with no syllable count chosen.
        if (isNumberSyllablessDeselected()) {
            showNumberSyllablesAlert();
        } else {
            super.onHome();
        }
    }

    private boolean isNumberSyllablessDeselected() {
        // In single mode only that exercise's key is checked; in the all-modes default any one of
        // the three being empty blocks leaving, e.g. describe cleared while the others are set.
        switch (mode) {
            case 1:
                return TextUtils.isEmpty(PrefUtils.getNumOfSyllables(this, "nt_number_of_syllables_practice"));
            case 2:
                return TextUtils.isEmpty(PrefUtils.getNumOfSyllables(this, "nt_number_of_syllables_describe"));
            case 3:
                return TextUtils.isEmpty(PrefUtils.getNumOfSyllables(this, "nt_number_of_syllables_flashcards"));
            default:
                return TextUtils.isEmpty(PrefUtils.getNumOfSyllables(this, "nt_number_of_syllables_practice")) ||
                        TextUtils.isEmpty(PrefUtils.getNumOfSyllables(this, "nt_number_of_syllables_describe")) ||
                        TextUtils.isEmpty(PrefUtils.getNumOfSyllables(this, "nt_number_of_syllables_flashcards"));
        }
    }

    @Override
    public void onBackPressed() {
        // Back follows the same rule as home, so neither path skips the check.
        if (isNumberSyllablessDeselected()) {
            showNumberSyllablesAlert();
        } else {
            super.onBackPressed();
        }
    }

    private void showNumberSyllablesAlert() {
        // The dialog is shown under TAG_DIALOG_SYLLABLES with no title.
        AlertDialogFragment.newInstance(null, getString(R.string.number_of_syllables_alert)).
                show(getSupportFragmentManager(), TAG_DIALOG_SYLLABLES);
    }

    @Override
    protected int getSettingDialogBg() {
        return R.drawable.bg_round_orange;
    }
}
