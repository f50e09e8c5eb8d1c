/*
 * Shows the list of categories for one exercise type and lets the user tick individual categories
 * or all of them at once. The mode comes from the fragment arguments, and setListeners uses it to
 * build the list adapter, which is either a lite or a full variant. The adapter then holds and
 * stores the selection state. A select-all checkbox is kept in step with that state after each
 * click. In lite mode, a dialog is shown instead of toggling an unclickable row.
 */
package com.zennedex.writingtherapy.ui.activity.category;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.zennedex.therappylib.ui.activity.category.BaseCategoryFragment;
import com.zennedex.writingtherapy.R;
import com.zennedex.writingtherapy.ui.activity.CustomCategoryListActivity;
import com.zennedex.writingtherapy.util.LiteUtil;
import com.zennedex.writingtherapy.util.PrefUtil;

/**
 * {@link BaseCategoryFragment} child for category selection.
 */
public class WTChooseFragment extends BaseCategoryFragment {
    /**
     * Argument key for the exercise type number, which newInstance writes and onCreate reads.
     */
    public static final String ARG_MODE = "ARG_MODE";

    /**
     * Created in setListeners, so goToFirstSelected, update and the other selection methods need
     * setListeners to have run first.
     */
    CategorySelectionAdapter mListAdapter;
    int mode;

    public static WTChooseFragment newInstance(int mode) {
        WTChooseFragment fragment = new WTChooseFragment();
        Bundle arguments = new Bundle();
        arguments.putInt(ARG_MODE, mode);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bundle.getInt returns 0 if the key is missing, and that would make getSelectionMode
        // return null.
        mode = getArguments().getInt(ARG_MODE);
    }

    @Override
    public void goToFirstSelected() {
        // Scans from the top and scrolls to the first selected row. When nothing is selected, the
        // list position is left unchanged.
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
    protected void onCategoryClick(View view, int position, long categoryId) {
        // In lite mode, a row the adapter marks as not clickable shows the full-version dialog and
        // leaves the selection untouched.
        if (mIsLite && !mListAdapter.isClickable(position)) {
            LiteUtil.showFullOnlyDialog(getContext(),
                    getChildFragmentManager(), R.string.choose_category_full_only_message);
        } else {
            mListAdapter.toggleChildSelection(view, categoryId);
            updateSelectAllCheckBox();
            // The new selection is stored right after each toggle, so it is kept without a
            // separate save step.
            storeSelection();
        }
    }

    @Override
    protected void updateSelectAllCheckBox() {
        final boolean isSelectAllEnabled;
        // A checked box stays checked only while at least one category is still selected. For
        // example, deselecting the last ticked row makes the check method return true, which
        // unchecks the box. An unchecked box becomes checked only when the adapter reports that
        // every category is selected.
        if (mSelectAllCheckBox.isChecked()) {
            isSelectAllEnabled = !isCategorySelectionValid();
        } else {
            isSelectAllEnabled = mListAdapter.isAllCategoriesSelected();
        }
        mSelectAllCheckBox.setChecked(isSelectAllEnabled);
    }

    @Override
    protected boolean isCategorySelectionValid() {
        // Returns true when no row is selected, including for an empty list, and returns false as
        // soon as one selected row is found.
        boolean isValid = true;
        for (int i = 0; i < mListAdapter.getCount(); i++) {
            if (mListAdapter.isChildSelected(i)) {
                isValid = false;
                break;
            }
        }
        return isValid;
    }

    @Override
    protected int getSelectAllBg() {
        return R.drawable.wt_bg_custom_checkbox;
    }

    @Override
    protected boolean isAddCustomVisible() {
        return true;
    }

    @Override
    protected int getAddEditCustomDrawable() {
        return R.drawable.wt_ic_btn_add_edit_custom;
    }

    @Override
    protected void onAddEditCustom() {
        startActivity(new Intent(getActivity(), CustomCategoryListActivity.class));
    }

    @Override
    protected int getListBackground() {
        return R.drawable.wt_listview_bg_thin;
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        if (mIsLite) {
            // The lite and full adapters get the same arguments. The boolean is false only for
            // mode 4, and the last argument is the number-of-letters key for this mode.
            mListAdapter = new CategorySelectionLiteAdapter(getContext(),
                    db,
                    mode != 4,
                    getSelectionMode(),
                    PrefUtil.getLettersKey(mode));
        } else {
            mListAdapter = new CategorySelectionAdapter(getContext(),
                    db,
                    mode != 4,
                    getSelectionMode(),
                    PrefUtil.getLettersKey(mode));
        }
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onCategoryClick(view, position, id);
                // The checkbox is synced again after the click handler, which also covers the lite
                // branch where onCategoryClick skips the sync.
                updateSelectAllCheckBox();
            }
        });
        mSelectAllCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox state after the click is applied to every category at once.
                mListAdapter.selectAll(mSelectAllCheckBox.isChecked());
            }
        });
        // Syncs the checkbox with the adapter's initial selection once the listeners are set.
        updateSelectAllCheckBox();
    }

    /**
     * Uses the same mapping as ChooseCategoryActivity.getSelectedMode, so both read and write the
     * same stored selection.
     */
    private String getSelectionMode() {
        final String selectionMode;
        switch (mode) {
            default:
                selectionMode = null;
                break;
            case 4:
                selectionMode = "SELECTED_HEAR";
                break;
            case 3:
                selectionMode = "SELECTED_SEE";
                break;
            case 2:
                selectionMode = "SELECTED_COPY";
                break;
            case 1:
                selectionMode = "SELECTED_FILL";
                break;
        }
        return selectionMode;
    }

    public void update() {
        // Called through the activity's bindCategoryFragment to reload the adapter's data.
        mListAdapter.refresh();
    }
}
