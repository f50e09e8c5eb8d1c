/*
 * Hosts the writing-therapy settings screen, built from one general settings fragment at position
 * 0 and WritingSettingsFragment instances at later positions. Each fragment is configured from
 * PrefUtil arrays of keys, titles, images and messages. An optional integer "type" extra selects a
 * single exercise mode from 1 to 4; with it, the full settings are hidden and a header shows that
 * mode's title and icon. Without it (mode -1) every section is shown. Leaving through home or back
 * is blocked with an alert while a required letter-count setting is empty.
 */
package com.zennedex.writingtherapy.ui.activity.settings;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zennedex.therappylib.TherapyApplication;
import com.zennedex.therappylib.ui.activity.settings.BaseSettingsActivityNew;
import com.zennedex.therappylib.ui.activity.settings.BaseSettingsFragment;
import com.zennedex.therappylib.ui.dialog.AlertDialogFragment;
import com.zennedex.therappylib.util.LiteUtil;
import com.zennedex.writingtherapy.R;
import com.zennedex.writingtherapy.ui.activity.CustomizeWordListActivity;
import com.zennedex.writingtherapy.util.PrefUtil;

public class WritingSettingsActivity extends BaseSettingsActivityNew {

    public static final String TAG_DIALOG_SYLLABLES = "TAG_DIALOG_SYLLABLES";

    /**
     * Holds -1 when no "type" extra was given. Values 1 to 4 select fill in the blank, copy, spell
     * what you see and spell what you hear, as the title and image switches below map them.
     */
    private int mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, so the overrides that use mode, such as getFragmentInfo,
        // already see it if base creation calls them.
        mode = getIntent().getIntExtra("type", -1);
        super.onCreate(savedInstanceState);
        if (mode != -1) {
            hideSettings();
        }
    }

    @Override
    protected String[][] getFragmentInfo() {
        return bindFragmentInfo(PrefUtil.getAllFragments(this), mode);
    }

    @Override
    protected int[] getDialogTitles(int pos) {
        // Position 0 is the general section, whose dialog titles come from PrefUtil with this
        // context; all other positions share one title array.
        return (pos == 0) ? PrefUtil.getGeneralDialogTitles(this) : PrefUtil.getDialogTitles();
    }

    @Override
    protected void bindContentView() {
        // With keyboard style on, the first fragment container is given the taller large-keyboard
        // height before the base class binds the content.
        if (PrefUtil.isKeyboardStyleEnabled(this)) {
            FrameLayout fragmentContainer = findViewById(R.id.settings_fragment_1);
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) fragmentContainer.getLayoutParams();
            params.height = getResources().getDimensionPixelOffset(R.dimen.wt_settings_fragment_height_large_keyboard);
        }
        // Assigned before super.bindContentView, so the inherited field is already set when the
        // base binding runs.
        mScrollView = findViewById(R.id.scrollSettings);
        super.bindContentView();
    }

    @Override
    protected int getFragmentLayout(int pos) {
        return (pos == 0) ? getGeneralFragmentLayout() : R.xml.wt_activity_settings;
    }

    protected int getGeneralFragmentLayout() {
        return PrefUtil.isKeyboardStyleEnabled(this) ? R.xml.wt_general_settings : R.xml.wt_general_settings_no_keyboard;
    }

    @Override
    protected int getActivityLayout() {
        return R.layout.wt_settings_new;
    }

    @Override
    protected int[] getFragmentContainers() {
        return PrefUtil.getFragmentContainers();
    }

    @Override
    protected int[] getListMessages(int pos) {
        return PrefUtil.getSettingMessages(pos, this);
    }

    @Override
    protected int[] getListImages(int pos) {
        return PrefUtil.getSettingImages(pos, this);
    }

    @Override
    protected int[] getActivityTitles() {
        return PrefUtil.getActivityTitles();
    }

    @Override
    protected BaseSettingsFragment getSettingsFragment(int pos) {
        if (pos == 0) {
            // The general fragment receives the dialog titles both as dialog titles and as titles.
            // The other sections receive the activity titles and pass the purple round background
            // as their last argument.
            return WritingGeneralSettings.newInstance(fragmentInfo[pos], getDialogTitles(pos), getDialogTitles(pos), getListImages(pos),
                    getListMessages(pos), getFragmentLayout(pos));
        } else {
            return WritingSettingsFragment.newInstance(fragmentInfo[pos], getDialogTitles(pos), activityTitles, getListImages(pos),
                    getListMessages(pos), getFragmentLayout(pos), R.drawable.bg_round_purple);
        }
    }

    @Override
    public void onClick(String tag) {
        // Lite builds show the full-version-only dialog instead of opening the word-list
        // customization screen.
        if (mIsLite) {
            int message = com.zennedex.therappylib.R.string.full_version_dialog_message;
            LiteUtil.showFullOnlyDialog(this, getSupportFragmentManager(), message, PrefUtil.isChildMode(TherapyApplication.getInstance()));
        } else {
            Intent in = new Intent(this, CustomizeWordListActivity.class);
            startActivity(in);
        }
    }

    @Override
    protected void hideSettings() {
        super.hideSettings();
        TextView textView = findViewById(R.id.fill_text);
        ImageView imageView = findViewById(R.id.fill_image);
        textView.setText(getTitleText(mode));
        imageView.setImageResource(getImage(mode));
    }

    /**
     * Maps modes 1 to 4 to their header icon; any other mode falls through to -1, as getTitleText
     * does for the title.
     */
    private int getImage(int mode) {
        switch (mode) {
            case 1:
                return R.drawable.wtsettingsiconfillintheblank;
            case 2:
                return R.drawable.wtsettingsiconcopy;
            case 3:
                return R.drawable.wtsettingsiconspellwhatyousee;
            case 4:
                return R.drawable.wtsettingsiconspellwhatyouhear;

        }
        return -1;
    }

    private int getTitleText(int mode) {
        switch (mode) {
            case 1:
                return R.string.fill_in_the_blank;
            case 2:
                return R.string.tl_copy;
            case 3:
                return R.string.spell_what_you_see;
            case 4:
                return R.string.spell_what_you_hear;
        }
        return -1;
    }

    @Override
    protected int getSettingDialogBg() {
        return R.drawable.bg_round_purple;
    }

    @Override
    protected void onHome() {
        // The home action is held back by the same letter-count check as the back button.
        if (isNumberSyllablessDeselected()) {
            showNumberSyllablesAlert();
        } else {
            super.onHome();
        }
    }

    /**
     * Returns true when a required letter-count preference is empty. For example, mode 3 checks
     * only number_letters_see. Mode -1, or any value outside 1 to 4, checks all four keys and
     * returns true if any one is empty, so an empty number_letters_copy blocks leaving even in
     * mode -1.
     */
    private boolean isNumberSyllablessDeselected() {
        switch (mode) {
            case 1:
                return TextUtils.isEmpty(PrefUtil.getNumberLetters(this, "number_letters_fill"));
            case 2:
                return TextUtils.isEmpty(PrefUtil.getNumberLetters(this, "number_letters_copy"));
            case 3:
                return TextUtils.isEmpty(PrefUtil.getNumberLetters(this, "number_letters_see"));
            case 4:
                return TextUtils.isEmpty(PrefUtil.getNumberLetters(this, "number_letters_hear"));
            default: {
                return TextUtils.isEmpty(PrefUtil.getNumberLetters(this, "number_letters_fill")) ||
                        TextUtils.isEmpty(PrefUtil.getNumberLetters(this, "number_letters_copy")) ||
                        TextUtils.isEmpty(PrefUtil.getNumberLetters(this, "number_letters_see")) ||
                        TextUtils.isEmpty(PrefUtil.getNumberLetters(this, "number_letters_hear"));
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (isNumberSyllablessDeselected()) {
            showNumberSyllablesAlert();
        } else {
            super.onBackPressed();
        }
    }

    private void showNumberSyllablesAlert() {
        // Shown under TAG_DIALOG_SYLLABLES with no title. Showing the alert is the only action
        // taken, so the user stays on this screen.
        AlertDialogFragment.newInstance(null, getString(R.string.wt_settings_error_number_letters_required))
                .show(getSupportFragmentManager(), TAG_DIALOG_SYLLABLES);
    }
}
