/*
 * Shows the category list for one mode and keeps the select-all checkbox in step with it.
 * newInstance stores the mode column (practice, description or flashcards) in the arguments,
 * onCreate reads it back, and setListeners maps it to the selection and syllables column names
 * used to build the adapter. A row click toggles a category and saves it at once, except in a lite
 * build, where a locked row opens a full-version dialog. The activity drives the list through
 * update, goToFirstSelected and storeSelection, which all use the adapter created in setListeners,
 * so they need setListeners to have run first.
 */
package com.zennedex.namingtherappy.screens.choosecategory;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.zennedex.namingtherappy.R;
import com.zennedex.namingtherappy.screens.customcategory.CustomCategoryListActivity;
import com.zennedex.namingtherappy.utils.LiteUtil;
import com.zennedex.therappylib.ui.activity.category.BaseCategoryFragment;

public class NTChooseFragment extends BaseCategoryFragment {

    public static final String ARG_MODE = "ARG_MODE";

    /**
     * Mode column from the arguments; getSyllables and getSelectedMode expect practice,
     * description or flashcards and return null for any other value.
     */
    String mode;
    ChooseCategoryListAdapter mListAdapter;

    public static NTChooseFragment newInstance(String arg) {
        NTChooseFragment frg = new NTChooseFragment();

        Bundle args = new Bundle();

        args.putString(ARG_MODE, arg);

        frg.setArguments(args);

        return frg;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mode = getArguments().getString(ARG_MODE);
    }

    @Override
    public void goToFirstSelected() {
        // Scrolls to the first selected row; when none is selected the list position stays as it
        // is.
        for (int i = 0; i < mListAdapter.getCount(); i++) {
            if (mListAdapter.isChildSelected(i)) {
                mListView.setSelection(i);
                break;
            }
        }
    }

    @Override
    public void storeSelection() {
        mListAdapter.storeCurrentSelection();
    }

    @Override
    protected void onCategoryClick(View view, int position, long id) {
        // Only a lite build blocks rows, so in the full build every row toggles, and the toggle is
        // written to the database at once through storeSelection.
        if (mIsLite && !mListAdapter.isClickable(position)) {
            LiteUtil.showFullOnlyDialog(getContext(), getChildFragmentManager(), R.string.choose_category_full_only_message);
        } else {
            mListAdapter.toggleChildSelection(view, id);
            storeSelection();
            updateSelectAllCheckBox();
        }
    }

    @Override
    protected void updateSelectAllCheckBox() {
        // A checked box stays checked while any category is selected and clears once none is; an
        // unchecked box becomes checked only when every counted row is selected.
        boolean isChecked = mSelectAllCheckBox.isChecked() ? !isCategorySelectionValid() : mListAdapter.isAllCategoriesSelected();
        mSelectAllCheckBox.setChecked(isChecked);
    }

    @Override
    protected boolean isCategorySelectionValid() {
        // Returns true only when no row is selected, and false as soon as the first selected row
        // is found.
        for (int i = 0; i < mListAdapter.getCount(); i++) {
            if (mListAdapter.isChildSelected(i)) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected int getSelectAllBg() {
        return R.drawable.nt_choose_category_checkbox;
    }

    @Override
    protected int getAddEditCustomDrawable() {
        return R.drawable.btn_add_edit_custom;
    }

    @Override
    protected void onAddEditCustom() {
        startActivity(new Intent(getActivity(), CustomCategoryListActivity.class));
    }

    @Override
    protected int getListBackground() {
        return R.drawable.nt_listview_bg_thin;
    }

    @Override
    protected void setListeners() {
        super.setListeners();

        // The adapter is built here, after super.setListeners, from the fragment's db and the
        // column names derived from mode; in a lite build the lite adapter restricts selection.
        mListAdapter = mIsLite ? new ChooseCategoryLiteAdapter(getContext(), db, mode, getSelectedMode(), getSyllables()) : new ChooseCategoryListAdapter(getContext(), db, mode, getSelectedMode(), getSyllables());

        mListView.setAdapter(mListAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onCategoryClick(view, position, id);
                updateSelectAllCheckBox();
            }
        });

        mSelectAllCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A CheckBox has already toggled when onClick runs, so its new value is applied to
                // every usable row and saved.
                mListAdapter.selectAll(mSelectAllCheckBox.isChecked());
            }
        });

        // Sets the initial select-all state from the adapter's starting selection.
        updateSelectAllCheckBox();
    }

    private String getSyllables() {
        // These column names match the ones ChooseCategoryActivity.getSyllablesColumn uses for the
        // same mode.
        if (mode.equals("practice")) {
            return "nt_number_of_syllables_practice";
        } else if (mode.equals("description")) {
            return "nt_number_of_syllables_describe";
        } else if (mode.equals("flashcards")) {
            return "nt_number_of_syllables_flashcards";
        }
        return null;
    }

    private String getSelectedMode() {
        if (mode.equals("practice")) {
            return "selected_practice";
        } else if (mode.equals("description")) {
            return "selected_describe";
        } else if (mode.equals("flashcards")) {
            return "selected_flashcards";
        }
        return null;
    }

    public void update() {
        // Re-queries the list so that category or syllable changes made elsewhere are shown.
        mListAdapter.refresh();
    }

}
