/*
 * Shows the category list for one exercise mode, with a select-all checkbox and a button to edit
 * custom categories. The mode travels through the fragment arguments and is read back in onCreate.
 * It picks both the adapter's database selection column and the word type passed to the
 * custom-list screen. setListeners builds the adapter, a lite variant when mIsLite is set, and
 * wires the clicks. goToFirstSelected, storeSelection, update and the selection checks all use
 * that adapter, so setListeners must run before any of them.
 */
package com.zennedex.readingtherapy.ui.activity.category;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.zennedex.readingtherapy.R;
import com.zennedex.readingtherapy.ui.activity.CustomCategoryListActivity;
import com.zennedex.readingtherapy.util.LiteUtil;
import com.zennedex.therappylib.ui.activity.category.BaseCategoryFragment;

public class RTChooseFragment extends BaseCategoryFragment {

  public static final String ARG_MODE = "ARG_MODE";

  int mode;
  CategorySelectionAdapter mListAdapter;

  /**
   * Stores the mode in the arguments bundle, so it is still there when the framework recreates the
   * fragment.
   */
  public static RTChooseFragment newInstance(int mode) {
    RTChooseFragment fragment = new RTChooseFragment();
    Bundle args = new Bundle();
    args.putInt(ARG_MODE, mode);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    mode = getArguments().getInt(ARG_MODE);
  }

  @Override
  protected boolean isAddCustomVisible() {
    return true;
  }

  @Override
  public void goToFirstSelected() {
    // Scans rows in order and scrolls to the first selected one; with nothing selected, the list
    // position stays as it was.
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
    // In the lite version a locked row only shows the full-version dialog, and its selection is
    // left unchanged.
    if (mIsLite && !mListAdapter.isClickable(position)) {
      LiteUtil.showFullOnlyDialog(getContext(), getChildFragmentManager(),
          R.string.choose_category_full_only_message);
    } else {
      mListAdapter.toggleChildSelection(view, id);
      updateSelectAllCheckBox();
    }
  }

  @Override
  protected void updateSelectAllCheckBox() {
    // A checked box stays checked only while at least one row is selected; an unchecked box
    // becomes checked once the adapter reports every category selected. For example, deselecting
    // the last selected row while the box is checked makes isCategorySelectionValid true, so the
    // box clears.
    final boolean flag;

    if (mSelectAllCheckBox.isChecked()) {
      flag = !isCategorySelectionValid();
    } else {
      flag = mListAdapter.isAllCategoriesSelected();
    }

    mSelectAllCheckBox.setChecked(flag);
  }

  @Override
  protected boolean isCategorySelectionValid() {
    // Returns true only when no row is selected, which includes an empty list.
    for (int i = 0; i < mListAdapter.getCount(); i++) {
      if (mListAdapter.isChildSelected(i)) {
        return false;
      }
    }
    return true;
  }

  @Override
  protected int getSelectAllBg() {
    return R.drawable.rt_bg_custom_checkbox;
  }

  @Override
  protected int getAddEditCustomDrawable() {
    return R.drawable.rt_ic_btn_add_edit_custom;
  }

  @Override
  protected void onAddEditCustom() {
    Intent intent = new Intent(getActivity(), CustomCategoryListActivity.class);
    intent.putExtra("word_type", mode);
    startActivity(intent);
  }

  @Override
  protected int getListBackground() {
    return R.drawable.rt_listview_bg_thin;
  }

  @Override
  protected void setListeners() {
    super.setListeners();

    // The selection column is derived from mode, so rows keep their selected state separately for
    // each exercise type.
    mListAdapter = mIsLite
        ? new CategorySelectionLiteAdapter(getContext(), db, mode, getSelectionColumn())
        : new CategorySelectionAdapter(getContext(), db, mode, getSelectionColumn());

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
        // The CheckBox has already toggled when onClick runs, so its new state is what gets
        // applied to every row.
        mListAdapter.selectAll(mSelectAllCheckBox.isChecked());
      }
    });

    // Syncs the checkbox with the selection just loaded into the adapter.
    updateSelectAllCheckBox();
  }

  /**
   * Maps modes 1 to 4 to their column names; any other mode yields null.
   */
  private String getSelectionColumn() {
    String selection = null;

    switch (mode) {
      case 1:
        selection = "PHRASE_MATCHING_selected";
        break;
      case 2:
        selection = "PHRASE_COMPLETION_selected";
        break;
      case 3:
        selection = "SENTENCE_MATCHING_selected";
        break;
      case 4:
        selection = "SENTENCE_COMPLETION_selected";
        break;
      default:
        break;
    }

    return selection;
  }

  public void update() {
    mListAdapter.refresh();
  }
}
