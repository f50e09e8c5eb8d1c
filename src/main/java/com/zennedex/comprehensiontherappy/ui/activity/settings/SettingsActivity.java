/*
 * Hosts the settings screen as a set of fragments, one per position: position 0 is the general
 * page built by ComprehensionGeneralSettings and every other position is a
 * ComprehensionSettingsFragment with that activity's targets, titles, images and messages from
 * PrefUtil. A mode passed in the KEY_ACTIVITY extra limits the fragment info to that mode and
 * switches the screen to its single-mode header. onClick is the button callback: the lite version
 * shows the full-version dialog, the full version opens CustomizeWordListActivity.
 */
package com.zennedex.comprehensiontherappy.ui.activity.settings;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zennedex.comprehensiontherappy.R;
import com.zennedex.comprehensiontherappy.ui.activity.CustomizeWordListActivity;
import com.zennedex.comprehensiontherappy.ui.activity.choose.ChooseCategoryActivity;
import com.zennedex.comprehensiontherappy.util.PrefUtil;
import com.zennedex.therappylib.TherapyApplication;
import com.zennedex.therappylib.ui.activity.settings.BaseSettingsActivityNew;
import com.zennedex.therappylib.util.LiteUtil;

public class SettingsActivity extends BaseSettingsActivityNew {

    private int mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // mode is read before super.onCreate, so getFragmentInfo sees it if the base class builds
        // its fragments during creation; -1 means no mode was passed.
        mode = getIntent().getIntExtra(ChooseCategoryActivity.KEY_ACTIVITY, -1);
        super.onCreate(savedInstanceState);
        // hideSettings looks up views in the activity layout, so it runs after super.onCreate.
        if(mode != -1)
            hideSettings();
    }

    @Override
    protected String[][] getFragmentInfo() {
        return bindFragmentInfo(PrefUtil.getAllFragments(), mode);
    }

    @Override
    protected int[] getDialogTitles(int position) {
        // Position 0 is the general page and takes the general dialog titles; any other position
        // takes the activity dialog titles.
        return position == 0? PrefUtil.getGeneralDialogTitles() : PrefUtil.getDialogTitles();
    }

    @Override
    protected int getFragmentLayout(int position) {
        return position == 0?
                getGeneralFragmentLayout() : R.xml.ct_activity_settings;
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
    protected Fragment getSettingsFragment(int index) {
        // The general page receives the dialog titles for both its dialog titles and its titles,
        // while activity pages receive activityTitles and the blue background.
        return index == 0 ? ComprehensionGeneralSettings.newInstance(fragmentInfo[index], getDialogTitles(index),
                getDialogTitles(index), getListImages(index), getListMessages(index),
                getFragmentLayout(index)) : ComprehensionSettingsFragment.newInstance(fragmentInfo[index],
                getDialogTitles(index), activityTitles, getListImages(index), getListMessages(index),
                getFragmentLayout(index), R.drawable.bg_round_blue);
    }

    @Override
    public void onClick(String key) {
        // Every button click takes this path, so in the lite version no key reaches the word list
        // screen.
        if(mIsLite) LiteUtil.showFullOnlyDialog(SettingsActivity.this, getSupportFragmentManager(),
                com.zennedex.therappylib.R.string.full_version_dialog_message,
                PrefUtil.isChildMode(TherapyApplication.getInstance()));
        else
            startActivity(new Intent(this, CustomizeWordListActivity.class));
    }


    @Override
    protected int getActivityLayout() {
        return R.layout.ct_settings_new;
    }

    @Override
    protected int getSettingDialogBg() {
        return R.drawable.bg_round_blue;
    }

    /**
     * Called when a mode was passed, meaning that the user has entered the settings screen after
     * selecting a mode, so the mode icon and title are shown on top of the settings
     */
    @Override
    protected void hideSettings() {
        // The mode's title text and icon are written into the header views after the base class
        // has hidden the other settings.
        super.hideSettings();
        TextView title = (TextView) findViewById(R.id.listen_cat_title);
        ImageView infoImage = (ImageView) findViewById(R.id.listen_cat_image);
        title.setText(getTitleText(mode));
        infoImage.setImageResource(getImage(mode));
    }

    @Override
    protected void bindContentView() {
        // mScrollView is set before the base binding runs, so the base class can use it during
        // binding.
        mScrollView = (ScrollView) findViewById(R.id.scrollSettings);
        super.bindContentView();
    }

    /**
     * Maps the three mode constants to their title strings, for example EXTRA_CHOOSE_CATEGORY_READ
     * (2) to ct_read_name; any other value yields -1.
     */
    private int getTitleText(int activity) {
        switch(activity) {
            case ChooseCategoryActivity.EXTRA_CHOOSE_CATEGORY_LISTEN:
                return R.string.ct_listen_name;
            case ChooseCategoryActivity.EXTRA_CHOOSE_CATEGORY_READ:
                return R.string.ct_read_name;
            case ChooseCategoryActivity.EXTRA_CHOOSE_CATEGORY_LISTEN_READ:
                return R.string.ct_listenread_name;
            default:
                return -1;
        }
    }

    /**
     * Same mapping as getTitleText for the header icons; any other value yields -1.
     */
    private int getImage(int activity) {
        switch(activity) {
            case ChooseCategoryActivity.EXTRA_CHOOSE_CATEGORY_LISTEN:
                return R.drawable.ctsettingsiconlisten;
            case ChooseCategoryActivity.EXTRA_CHOOSE_CATEGORY_READ:
                return R.drawable.ctsettingsiconread;
            case ChooseCategoryActivity.EXTRA_CHOOSE_CATEGORY_LISTEN_READ:
                return R.drawable.ctsettingsiconlistenread;
            default:
                return -1;
        }
    }

    /**
     * Supplies the XML layout for position 0; getFragmentLayout uses R.xml.ct_activity_settings
     * for every other position.
     */
    protected int getGeneralFragmentLayout() {
        return R.xml.ct_general_settings;
    }
}
