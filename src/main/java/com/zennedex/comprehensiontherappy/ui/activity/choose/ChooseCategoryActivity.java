/*
 * Shows the category-choosing screen for one exercise mode, read from the KEY_ACTIVITY intent
 * extra, and supplies the base category activity with a category fragment, a settings fragment and
 * the mode's images through getter overrides. onCreate builds or reuses both fragments before it
 * calls super.onCreate. isSelectionZero generates a play session from the parts of speech selected
 * for this mode and stores its trial count in totalTrials. startPlayActivity then clears the
 * stored session, counts one more session and starts PlayActivity with the mode and that trial
 * count, which stays 0 until isSelectionZero has run.
 */
package com.zennedex.comprehensiontherappy.ui.activity.choose;

import android.content.Intent;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zennedex.comprehensiontherappy.R;
import com.zennedex.comprehensiontherappy.database.ChooseCategoryView;
import com.zennedex.comprehensiontherappy.database.DatabaseHelper;
import com.zennedex.comprehensiontherappy.presenter.SessionGenerator;
import com.zennedex.comprehensiontherappy.ui.activity.PlayActivity;
import com.zennedex.comprehensiontherappy.ui.activity.settings.ComprehensionSettingsFragment;
import com.zennedex.comprehensiontherappy.ui.activity.settings.SettingsActivity;
import com.zennedex.comprehensiontherappy.util.PrefUtil;
import com.zennedex.therappylib.ui.activity.category.BaseCategoryActivity;
import com.zennedex.therappylib.util.session.SessionUtil;

public class ChooseCategoryActivity extends BaseCategoryActivity {

    public static final String KEY_ACTIVITY = "KEY_ACTIVITY";
    public static final int EXTRA_CHOOSE_CATEGORY_LISTEN = 1;
    public static final int EXTRA_CHOOSE_CATEGORY_READ = 2;
    public static final int EXTRA_CHOOSE_CATEGORY_LISTEN_READ = 3;
    /**
     * Index 0 holds the grey tab image and index 1 the coloured one, so getTab1Image and
     * getTab2Image accept only 0 or 1.
     */
    private static final int[] TAB1_IMAGES = new int[]{R.drawable.cttab1grey, R.drawable.cttab1};
    private static final int[] TAB2_IMAGES = new int[]{R.drawable.cttab2grey, R.drawable.cttab2};
    private CTChooseFragment categoryFragment;
    private ComprehensionSettingsFragment settingsFragment;
    private int index;
    private int totalTrials = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Callers are expected to pass KEY_ACTIVITY: the value is used below as an index into
        // PrefUtil.getAllFragments(), and -1 is the fallback when the extra is absent.
        index = getIntent().getIntExtra(KEY_ACTIVITY, -1);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // After recreation the fragment manager may still hold fragments under these tags; those
        // are reused so the screen does not gain a second copy.
        categoryFragment = (CTChooseFragment) fragmentManager.findFragmentByTag("TAG_CATEGORIES_FRAGMENT");
        settingsFragment = (ComprehensionSettingsFragment) fragmentManager.findFragmentByTag("TAG_SETTINGS_FRAGMENT");

        if (categoryFragment == null) {
            categoryFragment = CTChooseFragment.newInstance(index);
        }

        if (settingsFragment == null) {
            settingsFragment = ComprehensionSettingsFragment.newInstance(
                    PrefUtil.getAllFragments()[index], PrefUtil.getDialogTitles(), PrefUtil.getActivityTitles(),
                    PrefUtil.getSettingImages(index), PrefUtil.getSettingMessages(index), R.xml.ct_activity_settings,
                    R.drawable.bg_round_blue
            );
        }

        // super.onCreate runs only after both fields are set, so the fragment getters return
        // non-null values if the base class calls them during creation.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getStartButton() {
        return R.drawable.ic_btn_start;
    }

    @Override
    protected int getNextFragmentImage() {
       return R.drawable.ctnextstepbutton;
    }

    @Override
    protected Fragment getChooseCategoryFragment() {
        return categoryFragment;
    }

    @Override
    protected int getUncheckedShape() {
        return R.drawable.ct_shape_unchecked;
    }

    @Override
    protected int getCheckedShape() {
        return R.drawable.ct_shape_checked;
    }

    @Override
    protected Fragment getSettingsFragment() {
        return settingsFragment;
    }

    @Override
    protected boolean isSelectionZero() {
        // Generates the session as a side effect and keeps its trial count for startPlayActivity;
        // returns true when at least one trial was produced, so a generation of 0 trials returns
        // false.
        totalTrials = new SessionGenerator(db, ChooseCategoryView.getSelectedPos(db, index))
                .generateNewPlay(this, PrefUtil.getLanguage(this), PrefUtil.getNumberTrialsKey(index), index);
        return totalTrials > 0;
    }

    @Override
    protected SQLiteOpenHelper getDatabaseHelper() {
        return new DatabaseHelper(this);
    }

    @Override
    protected void onAdvancedSettings() {
        Intent intent = new Intent(this, SettingsActivity.class);
        // Forwards the mode so SettingsActivity opens in its single-mode layout with this mode's
        // title and icon.
        intent.putExtra(KEY_ACTIVITY, getIntent().getIntExtra(KEY_ACTIVITY, -1));
        intent.putExtra("ARG_CLOSE_PREVIOUS", false);
        startActivity(intent);
    }

    @Override
    protected void startPlayActivity() {
        // The stored session is removed and the session counter raised before PlayActivity starts;
        // here the mode extra falls back to 0, unlike the -1 used in onCreate.
        SessionUtil.deleteSession(db);
        PrefUtil.increaseSessions();
        Intent intent = new Intent(ChooseCategoryActivity.this, PlayActivity.class);
        intent.putExtra("mode", getIntent().getIntExtra(KEY_ACTIVITY, 0));
        intent.putExtra("total_trials", totalTrials);
        startActivity(intent);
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
        return R.color.light_blue;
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
    protected void onCategoriesTab() {
        super.onCategoriesTab();
        // Scrolls the category list back to the first selected entry whenever the categories tab
        // is shown.
        categoryFragment.goToFirstSelected();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The same scroll runs when the activity returns to the foreground, for instance after the
        // settings screen is closed.
        categoryFragment.goToFirstSelected();
    }
}
