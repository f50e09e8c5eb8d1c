/*
 * Lets the user pick word categories and syllable counts for one of three play modes, then
 * launches PlayActivity; the mode comes from the nextActivity intent extra. onCreate maps that
 * extra to a mode index and builds a category list fragment and a settings fragment, which the
 * base activity shows under two tabs and refreshes through the bind methods. isSelectionZero runs
 * one SQL query joined from helpers that each return a WHERE term for the current mode, syllables,
 * language and child setting. Navigation handlers refuse to leave while no syllable count is saved
 * for the mode, showing an alert instead.
 */
package com.zennedex.namingtherappy.screens.choosecategory;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zennedex.namingtherappy.R;
import com.zennedex.namingtherappy.database.DatabaseHelper;
import com.zennedex.namingtherappy.screens.play.PlayActivity;
import com.zennedex.namingtherappy.screens.settings.NamingSettingsFragment;
import com.zennedex.namingtherappy.screens.settings.SettingsActivity;
import com.zennedex.namingtherappy.utils.PrefUtils;
import com.zennedex.therappylib.ui.activity.category.BaseCategoryActivity;
import com.zennedex.therappylib.ui.dialog.AlertDialogFragment;

public class ChooseCategoryActivity extends BaseCategoryActivity {

    /**
     * Intent key under which onAdvancedSettings passes the mode index (1 to 3) to
     * SettingsActivity.
     */
    public static final String KEY_ACTIVITY = "KEY_ACTIVITY";

    /**
     * Mode indexes; each also picks the matching entries in the PrefUtils arrays used to build the
     * settings fragment.
     */
    public static final int EXTRA_CHOOSE_CATEGORY_PRACTICE = 1;
    public static final int EXTRA_CHOOSE_CATEGORY_DESCRIBE = 2;
    public static final int EXTRA_CHOOSE_CATEGORY_FLASHCARDS = 3;
    public static final String TAG_DIALOG_SYLLABLES = "TAG_DIALOG_SYLLABLES";

    /**
     * Each pair is indexed by the value passed to getTab1Image or getTab2Image: 0 gives the grey
     * drawable and 1 the coloured one, so only 0 and 1 are valid.
     */
    private static final int[] TAB1_IMAGES = {R.drawable.nttab1grey, R.drawable.nttab1};
    private static final int[] TAB2_IMAGES = {R.drawable.nttab2grey, R.drawable.nttab2};

    private NTChooseFragment categoryFragment;
    private NamingSettingsFragment settingsFragment;
    /**
     * Name of the play screen from the nextActivity extra, such as DescribeActivity; every
     * mode-dependent query helper below branches on it.
     */
    private String playActivity;
    private int index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The launching intent must carry nextActivity, since the equals calls below dereference
        // it; a name matching none of the three leaves index at its default 0.
        playActivity = getIntent().getStringExtra("nextActivity");

        if (playActivity.equals("NamingPracticeActivity")) {
            index = EXTRA_CHOOSE_CATEGORY_PRACTICE;
        }

        if (playActivity.equals("DescribeActivity")) {
            index = EXTRA_CHOOSE_CATEGORY_DESCRIBE;
        }

        if (playActivity.equals("FlashcardsActivity")) {
            index = EXTRA_CHOOSE_CATEGORY_FLASHCARDS;
        }

        FragmentManager fm = getSupportFragmentManager();

        // Fragments already held under these tags are reused, and a new one is created only when
        // the lookup returns null.
        categoryFragment = (NTChooseFragment) fm.findFragmentByTag("TAG_CATEGORIES_FRAGMENT");
        settingsFragment = (NamingSettingsFragment) fm.findFragmentByTag("TAG_SETTINGS_FRAGMENT");

        if (categoryFragment == null) {
            // getModeColumn turns the activity name into the mode column, e.g. DescribeActivity
            // becomes description, which the fragment later maps to its selection and syllables
            // columns.
            categoryFragment = NTChooseFragment.newInstance(getModeColumn(getIntent().getStringExtra("nextActivity")));
        }

        if (settingsFragment == null) {
            // index picks this mode's entry in each PrefUtils array, so the settings screen
            // matches the practice, describe or flashcards mode.
            settingsFragment = NamingSettingsFragment.newInstance(PrefUtils.getAllFragments()[index], PrefUtils.getDialogTitles(index), PrefUtils.getActivityTitles(), PrefUtils.getSettingImages(index), PrefUtils.getSettingMessages(index), PrefUtils.getFragmentLayout(index), R.drawable.bg_round_orange);
        }

        super.onCreate(savedInstanceState);

        // Saved fragments are restored only inside super.onCreate, which keeps a restored settings
        // fragment but replaces the categories one, so look the settings fragment up again.
        Fragment restoredSettings = fm.findFragmentByTag("TAG_SETTINGS_FRAGMENT");
        if (restoredSettings != null) {
            settingsFragment = (NamingSettingsFragment) restoredSettings;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // When the user comes back to this screen, the list scrolls to its first selected
        // category.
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
        return R.drawable.ntnextstepbutton;
    }

    @Override
    protected Fragment getChooseCategoryFragment() {
        return categoryFragment;
    }

    @Override
    protected int getUncheckedShape() {
        return R.drawable.nt_shape_unchecked;
    }

    @Override
    protected int getCheckedShape() {
        return R.drawable.nt_shape_checked;
    }

    @Override
    protected Fragment getSettingsFragment() {
        return settingsFragment;
    }

    @Override
    protected boolean isSelectionZero() {
        // Returns true when at least one available word passes every filter. For practice in child
        // mode the clause reads selected_practice=1 AND practice=1 AND available=1 AND
        // (num_syllables IN (...)) AND (language IS NULL OR language='...') AND child_friendly=1.
        // moveToFirst is true only if a row exists, and the cursor is closed before returning.
        Cursor cursor = db.rawQuery("SELECT * FROM Words INNER JOIN category ON category._id =cat_id WHERE " + getSelectedCategory() + " AND " + getSelectedMode() + " AND " + getSelectedWord() + " AND " + getSyllablesQuery() + " AND " + getLanguage() + getChildFriendly(), null);

        boolean result = cursor.moveToFirst();

        cursor.close();

        return result;
    }

    private String getLanguage() {
        // Words with no language match in every language; all other words match only when their
        // language equals the one stored in PrefUtils.
        return "(" + "language IS NULL OR " + "language='" + PrefUtils.getLanguage(this) + "'" + ")";
    }

    private String getSelectedMode() {
        return getModeColumn(playActivity) + "=1";
    }

    private String getChildFriendly() {
        if (PrefUtils.isChildMode(this)) {
            return " AND child_friendly=1";
        }
        // The empty string lets the caller append this directly after the language term; the
        // non-empty form carries its own leading AND.
        return "";
    }

    private String getSyllablesQuery() {
        String query = "";

        // The saved value is spliced in as a comma-separated list, e.g. 1,2,5 gives num_syllables
        // IN (1,2,5).
        query += "num_syllables" + " IN " + "(" + PrefUtils.getNumOfSyllables(this, getSyllablesColumn()) + ")";

        // "5" stands for five or more syllables
        if (query.contains("5")) {
            // Continuing the example, the query becomes num_syllables IN (1,2,5)OR num_syllables >
            // 5.
            query += "OR" + " num_syllables" + " > 5";
        }

        // The outer parentheses keep this OR from binding to the neighbouring AND terms of the
        // full query.
        query = "(" + query + ")";

        return query;
    }

    private String getSelectedWord() {
        return "available=1";
    }

    /**
     * Mode-specific category selection column; any other playActivity yields null.
     */
    private String getSelectedCategory() {
        if ("NamingPracticeActivity".equals(playActivity)) {
            return "selected_practice=1";
        } else if ("DescribeActivity".equals(playActivity)) {
            return "selected_describe=1";
        } else if ("FlashcardsActivity".equals(playActivity)) {
            return "selected_flashcards=1";
        }
        return null;
    }

    @Override
    protected SQLiteOpenHelper getDatabaseHelper() {
        return new DatabaseHelper(this);
    }

    @Override
    protected void startPlayActivity() {
        // The nextActivity extra is forwarded unchanged so PlayActivity runs the same mode, and
        // the session counter is raised before the screen starts.
        Intent intent = new Intent(this, PlayActivity.class);
        intent.putExtra("nextActivity", getIntent().getStringExtra("nextActivity"));
        PrefUtils.increaseSessions();
        startActivity(intent);
    }

    @Override
    protected int getTab1Image(int i) {
        return TAB1_IMAGES[i];
    }

    @Override
    protected int getTab2Image(int i) {
        return TAB2_IMAGES[i];
    }

    @Override
    protected int getLineColor() {
        return R.color.yellowBackground;
    }

    @Override
    protected int getStartButton() {
        return R.drawable.ic_start;
    }

    /**
     * Static so a play screen name can be mapped to its mode column without an instance; returns
     * null for any other name, including null.
     */
    public static String getModeColumn(String nextActivity) {
        String modeColumn = null;

        if ("NamingPracticeActivity".equals(nextActivity)) {
            modeColumn = "practice";
        } else if ("DescribeActivity".equals(nextActivity)) {
            modeColumn = "description";
        } else if ("FlashcardsActivity".equals(nextActivity)) {
            modeColumn = "flashcards";
        }
        return modeColumn;
    }


    /**
     * Preference key holding the chosen syllable counts for the current mode, shared by
     * getSyllablesQuery and every syllables guard below.
     */
    private String getSyllablesColumn() {
        String syllablesColumn = null;
        if ("NamingPracticeActivity".equals(playActivity)) {
            syllablesColumn = "nt_number_of_syllables_practice";
        } else if ("DescribeActivity".equals(playActivity)) {
            syllablesColumn = "nt_number_of_syllables_describe";
        } else if ("FlashcardsActivity".equals(playActivity)) {
            syllablesColumn = "nt_number_of_syllables_flashcards";
        }
        return syllablesColumn;
    }

    @Override
    protected void onAdvancedSettings() {
        // TextUtils.isEmpty is true for both null and an empty string, so an unset or cleared
        // syllable choice shows the alert and keeps the settings screen closed.
        if (TextUtils.isEmpty(PrefUtils.getNumOfSyllables(this, getSyllablesColumn()))) {
            showNumberSyllablesAlert();
            return;
        }

        Intent intentAdvanced = new Intent(this, SettingsActivity.class);
        intentAdvanced.putExtra(KEY_ACTIVITY, index);
        // index tells SettingsActivity which mode's settings to edit.
        intentAdvanced.putExtra("ARG_CLOSE_PREVIOUS", false);
        startActivity(intentAdvanced);
    }

    @Override
    protected void onCategoriesTab() {
        // Same guard as onAdvancedSettings; once past it, the tab switches and the list scrolls to
        // the first selected category.
        if (TextUtils.isEmpty(PrefUtils.getNumOfSyllables(this, getSyllablesColumn()))) {
            showNumberSyllablesAlert();
            return;
        }
        super.onCategoriesTab();
        categoryFragment.goToFirstSelected();
    }

    private void showNumberSyllablesAlert() {
        AlertDialogFragment.newInstance(null, getString(R.string.number_of_syllables_alert)).show(getSupportFragmentManager(), TAG_DIALOG_SYLLABLES);
    }

    @Override
    protected void onNextFragmentBtn() {
        // Each remaining navigation handler applies the same guard before deferring to the base
        // class, so without a syllable choice for this mode the user cannot step forward, go home
        // or go back.
        if (TextUtils.isEmpty(PrefUtils.getNumOfSyllables(this, getSyllablesColumn()))) {
            showNumberSyllablesAlert();
            return;
        }
        super.onNextFragmentBtn();
    }

    @Override
    public void onNextClick() {
        if (TextUtils.isEmpty(PrefUtils.getNumOfSyllables(this, getSyllablesColumn()))) {
            showNumberSyllablesAlert();
            return;
        }
        super.onNextClick();
    }

    @Override
    protected void onHomeClick() {
        if (TextUtils.isEmpty(PrefUtils.getNumOfSyllables(this, getSyllablesColumn()))) {
            showNumberSyllablesAlert();
            return;
        }
        super.onHomeClick();
    }

    @Override
    public void onBackPressed() {
        if (TextUtils.isEmpty(PrefUtils.getNumOfSyllables(this, getSyllablesColumn()))) {
            showNumberSyllablesAlert();
            return;
        }
        super.onBackPressed();
    }
}
