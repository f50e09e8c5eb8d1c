/*
 * Lists parts of speech as expandable groups, with their categories as checkable children, backed
 * by CategorySelectionAdapter or its lite variant. Exactly one group is active. Clicking a group
 * makes it active; clicking a child toggles that child and makes its group active. Every click
 * then writes the adapter's selection to the database through storeSelection. The select-all
 * checkbox acts only on the active group and is re-evaluated after each change. In lite mode, the
 * Adjectives and Verbs groups and every child except position 0 show a full-version-only dialog
 * instead of changing the selection.
 */
package com.zennedex.comprehensiontherappy.ui.activity.choose;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.zennedex.comprehensiontherappy.R;
import com.zennedex.comprehensiontherappy.database.PosTable;
import com.zennedex.comprehensiontherappy.ui.activity.CustomCategoryListActivity;
import com.zennedex.comprehensiontherappy.util.LiteUtil;
import com.zennedex.therappylib.ui.activity.category.BaseCategoryFragment;

public class CTChooseFragment extends BaseCategoryFragment {

    private int mode;

    public static final String ARG_MODE = "ARG_MODE";

    /**
     * The mode is carried in the arguments and read in setListeners, where it becomes the
     * adapter's category type.
     */
    public static CTChooseFragment newInstance(int mode) {
        CTChooseFragment fragment = new CTChooseFragment();
        Bundle args = new Bundle();

        args.putInt(ARG_MODE, mode);
        fragment.setArguments(args);
        return fragment;
    }

    ExpandableListView mList;

    CategorySelectionAdapter mListAdapter;


    @Override
    public void goToFirstSelected() {
        // Acts only when group 2 is active, and scrolls to its first selected child. The flat
        // position is i + 3, counting the three group rows 0–2 before it; for example, a first
        // selected child at i = 1 scrolls to position 4.
        if (mListAdapter.getActiveGroup() != 2) {
            return;
        }
        for (int i=0; i<mListAdapter.getChildrenCount(2); i++) {
            if (mListAdapter.isChildSelected(2, i)) {
                mListView.setSelection(i + 3);
                break;
            }
        }
    }

    @Override
    protected void bindContent(View root) {
        super.bindContent(root);

        // The base class supplies mListView; the cast requires the layout to contain an
        // ExpandableListView.
        mList = (ExpandableListView) mListView;
    }

    @Override
    protected int getLayout() {
        return R.layout.ct_fragment_choose_category;
    }

    @Override
    protected void setListeners() {
        super.setListeners();

        // Requires arguments set by newInstance; getInt returns 0 when ARG_MODE is absent.
        mode = getArguments().getInt(ARG_MODE);

        if (mIsLite) {
            mListAdapter = new CategorySelectionLiteAdapter(getContext(), db, mode);
        } else {
            mListAdapter = new CategorySelectionAdapter(getContext(), db, mode);
        }

        mList.setAdapter(mListAdapter);
        // Returning true consumes the click, so tapping a group never collapses it; groups stay
        // expanded as expandAllGroups left them.
        mList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int position, long l) {
                CTChooseFragment.this.onPosClick(position);
                CTChooseFragment.this.storeSelection();
                return true;
            }
        });
        mList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int parent, int child, long l) {
                // The child position is passed as the long argument that onCategoryClick casts
                // back to int.
                CTChooseFragment.this.onCategoryClick(view, parent, child);
                CTChooseFragment.this.storeSelection();
                return true;
            }
        });

        mSelectAllCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // selectAllChildren also persists the selection, so no separate storeSelection is
                // needed here.
                mListAdapter.selectAllChildren(mListAdapter.getActiveGroup(), mSelectAllCheckBox.isChecked());
            }
        });


        // Stores once after setup so the database matches the selection state the adapter just
        // loaded.
        expandAllGroups();
        updateSelectAllCheckBox();
        storeSelection();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Closes the cursors the adapter keeps for mapping selections to category ids.
        mListAdapter.onDestroy();
    }

    @Override
    public void storeSelection() {
        mListAdapter.storeCurrentSelection();
    }

    @Override
    protected void onCategoryClick(View view, int parent, long l) {
        // In lite mode only the first child of any group can be toggled.
        if (mIsLite && l != 0) {
            LiteUtil.showFullOnlyDialog(getContext(), getChildFragmentManager(), R.string.choose_category_full_only_message);
            return;
        }
        // Toggling a child in an inactive group also makes that group active.
        mListAdapter.toggleChildSelection(parent, (int) l);
        mListAdapter.setActiveGroup(parent);
        updateSelectAllCheckBox();
    }

    private void expandAllGroups() {
        for (int i=0; i<mListAdapter.getGroupCount(); i++) {
            mList.expandGroup(i);
        }
    }

    @Override
    protected void updateSelectAllCheckBox() {
        // A group with no children, such as Adjectives or Verbs, leaves the checkbox disabled and
        // dimmed to 25% alpha.
        if (mListAdapter.getChildrenCount(mListAdapter.getActiveGroup()) == 0) {
            mSelectAllCheckBox.setEnabled(false);
            bindSelectAllShadow(0.25f);
            return;
        }
        bindSelectAllShadow(1f);
        mSelectAllCheckBox.setEnabled(true);
        boolean selected;
        // A checked box stays checked only while the selection is still valid; an unchecked box
        // becomes checked only when every child of the active group is selected.
        if (mSelectAllCheckBox.isChecked()) {
            selected = isCategorySelectionValid();
        } else {
            selected = mListAdapter.isAllCategoriesSelected();
        }
        mSelectAllCheckBox.setChecked(selected);
    }

    @Override
    protected boolean isCategorySelectionValid() {
        if (mListAdapter.isNothingSelected()) {
            return false;
        }
        int count = mListAdapter.getChildrenCount(mListAdapter.getActiveGroup());
        if (count == 0) {
            Cursor group = mListAdapter.getGroup(mListAdapter.getActiveGroup());
            if (group == null) {
                return false;
            }
            return group.getInt(group.getColumnIndex("word_count")) != 0;
        }
        // Valid as soon as one selected child has a nonzero word_count; for example, selected
        // children with counts 0 and 12 give true, and selected children all at 0 give false.
        for (int i = 0; i < count; i++) {
            if (!mListAdapter.isChildSelected(mListAdapter.getActiveGroup(), i)) {
                continue;
            }
            Cursor child = mListAdapter.getChild(mListAdapter.getActiveGroup(), i);
            if (child.getInt(child.getColumnIndex("word_count")) != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected int getSelectAllBg() {
        return R.drawable.choose_category_checkbox;
    }

    @Override
    protected int getListBackground() {
        return R.drawable.ct_listview_bg_thin;
    }

    @Override
    protected int getAddEditCustomDrawable() {
        return R.drawable.ct_ic_btn_add_edit_custom;
    }

    @Override
    protected void onAddEditCustom() {
        startActivity(new Intent(getActivity(), CustomCategoryListActivity.class));
    }

    private void onPosClick(int position) {
        if (mIsLite) {
            // Blocks the Adjectives and Verbs groups in lite mode; any other group becomes active.
            String type = PosTable.fromCursor(mListAdapter.getGroup(position)).getType();
            switch (type) {
                case "Adjectives":
                case "Verbs":
                    LiteUtil.showFullOnlyDialog(getContext(), getChildFragmentManager(), R.string.choose_category_full_only_message);
                    return;
            }
        }
        mListAdapter.setActiveGroup(position);
        updateSelectAllCheckBox();
    }

    private void bindSelectAllShadow(float v) {
        mSelectAllCheckBox.setAlpha(v);
        mSelectAllText.setAlpha(v);
    }

    /**
     * Reloads all group and child data, then expands every group again.
     */
    public void update() {
        mListAdapter.refresh();

        expandAllGroups();
    }


}
