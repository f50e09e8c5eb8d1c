/*
 * Builds a two-level list. Groups are parts of speech from PosTable.queryAllDisplay for one
 * category type. Children come from ChooseCategoryView: custom categories for "Custom", none for
 * Adjectives and Verbs, and level-3 categories for any other group. Selection lives in memory as
 * one Boolean list per group. It is loaded from the database at construction and on refresh,
 * changed by toggle or select-all, and written back by storeCurrentSelection. Two long-lived
 * cursors, custom and noun, translate list indices back into category ids; refresh reopens them
 * and onDestroy closes them. A view binder localises known names and formats word counts; child
 * rows outside the active group are greyed out, and their checkboxes are disabled.
 */
package com.zennedex.comprehensiontherappy.ui.activity.choose;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SimpleCursorTreeAdapter;
import android.widget.TextView;

import com.zennedex.comprehensiontherappy.R;
import com.zennedex.comprehensiontherappy.database.CategorySelectTable;
import com.zennedex.comprehensiontherappy.database.ChooseCategoryView;
import com.zennedex.comprehensiontherappy.database.PosTable;
import com.zennedex.comprehensiontherappy.database.model.CategorySelect;
import com.zennedex.comprehensiontherappy.database.model.ChooseCategory;
import com.zennedex.comprehensiontherappy.database.model.Pos;
import com.zennedex.comprehensiontherappy.database.model.PosSelection;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the category selection list.
 *
 */
public class CategorySelectionAdapter extends SimpleCursorTreeAdapter {
    /**
     * Group and child rows both bind "type" to their name view and "word_count" to the count view.
     */
    private static String GROUP_FROM[] = { "type", "word_count" };
    private static int GROUP_TO[] = { R.id.posName, R.id.wordCount };
    private static String CHILD_FROM[] = { "type", "word_count" };
    private static int CHILD_TO[] = { R.id.categoryName, R.id.wordCount };


    /**
     * Defaults to group 2; loadLastSelection overrides it with the row matching the stored pos id,
     * and refresh resets it to 2 when there are no custom categories.
     */
    protected int mActiveGroupPosition = 2;
    protected int mCatType = 0;
    /**
     * Outer index is the group row position; inner index is the child position in that group's
     * constant cursor.
     */
    protected List<List<Boolean>> mSelectedChildren = new ArrayList<>();
    private boolean isStored = false;

    private Context mContext;
    private SQLiteDatabase mDatabase;

    /**
     * Kept apart from the per-group cursors the superclass obtains through getChildrenCursor, and
     * used only to load and store selections.
     */
    private Cursor mCustomCursor;
    private Cursor mNounCursor;


    public CategorySelectionAdapter(Context context, SQLiteDatabase database, int type) {
        super(context,
                PosTable.queryAllDisplay(context, database, type),
                R.layout.ct_list_item_category_group,
                GROUP_FROM, GROUP_TO,
                R.layout.ct_list_item_category_item,
                CHILD_FROM, CHILD_TO);

        mContext = context;
        mDatabase = database;
        mCatType = type;

        mCustomCursor = ChooseCategoryView.queryAllCustom(database, type);
        mNounCursor = ChooseCategoryView.queryAll(mContext, mDatabase, mCatType, 3);

        loadLastSelection(getCursor());

        // Returning true marks the view as bound here; any other view id falls back to the default
        // binding.
        setViewBinder(new ViewBinder() {
            @Override
            public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
                if (view.getId() == R.id.wordCount) {
                    CategorySelectionAdapter.this.setWordCountValue(view, cursor, columnIndex);
                    return true;
                }
                if (view.getId() == R.id.categoryName) {
                    CategorySelectionAdapter.this.setCategoryText(view, cursor, columnIndex);
                    return true;
                }
                if (view.getId() == R.id.posName) {
                    CategorySelectionAdapter.this.setPosText(view, cursor, columnIndex);
                    return true;
                }

                return false;
            }
        });
    }

    /**
     * Uses the same type switch as getChildrenCursorConstant, so child positions here line up with
     * the selection lists; null means the group has no children.
     */
    @Override
    protected Cursor getChildrenCursor(Cursor cursor) {
        Pos pos = PosTable.fromCursor(cursor);
        switch (pos.getType()) {
            case "Custom":
                return ChooseCategoryView.queryAllCustom(mDatabase, mCatType);
            case "Adjectives":
            case "Verbs":
                return null;
            default:
                return ChooseCategoryView.queryAll(mContext, mDatabase, mCatType, 3);
        }
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
        View row = super.getGroupView(groupPosition, isExpanded, view, parent);
        ImageView imageView = (ImageView) row.findViewById(R.id.currentGroupRadio);
        // The radio image marks which group is active.
        imageView.setImageResource(groupPosition == mActiveGroupPosition ? R.drawable.ct_ic_radio_selected :  R.drawable.ct_ic_radio_empty );
        return row;
    }

    @Override
    public View getChildView(int groupPostion, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
        View row = super.getChildView(groupPostion, childPosition, isLastChild, view, parent);

        CheckBox checkBox = (CheckBox) row.findViewById(R.id.categoryCheckBox);
        // Checked state comes from the in-memory lists rather than the cursor, so a toggle shows
        // before it is stored.
        checkBox.setChecked(isChildSelected(groupPostion, childPosition));
        checkBox.setEnabled(groupPostion == mActiveGroupPosition);
        bindAlpha(checkBox, groupPostion == mActiveGroupPosition);
        TextView textView = (TextView) row.findViewById(R.id.categoryName);
        textView.setTextColor(groupPostion == mActiveGroupPosition ? Color.BLACK : Color.GRAY);
        textView = (TextView) row.findViewById(R.id.wordCount);
        textView.setTextColor(groupPostion == mActiveGroupPosition ? Color.BLACK : Color.GRAY);
        return row;
    }

    private void bindAlpha(CheckBox checkBox, boolean equals) {
        if (equals) {
            checkBox.setAlpha(1f);
        } else {
            checkBox.setAlpha(0.25f);
        }
    }

    /**
     * Expects every cursor passed in to be positioned before its first row, since each is walked
     * with moveToNext. For example, if stored pos id 7 sits on group row 1, the active group
     * becomes 1; when no row matches, the previous value stays.
     */
    private void loadLastSelection(Cursor cursor) {
        mSelectedChildren.clear();
        long selectedPosId = ChooseCategoryView.getSelectedPosId(mDatabase, mCatType);
        int pos = 0;
        while (cursor.moveToNext()) {
            if (selectedPosId == PosTable.fromCursor(cursor).getId()) {
                mActiveGroupPosition = pos;
            }
            Cursor childrenCursor = getChildrenCursorConstant(cursor);
            if (childrenCursor == null) {
                // Groups without children still get an empty list, so outer indices keep matching
                // group positions.
                mSelectedChildren.add(new ArrayList<Boolean>());
            } else {
                mSelectedChildren.add(loadChildrenSelection(childrenCursor));
            }
            pos++;
        }
    }

    private Cursor getChildrenCursorConstant(Cursor cursor) {
        Pos pos = PosTable.fromCursor(cursor);
        switch (pos.getType()) {
            case "Custom":
                return mCustomCursor;
            case "Adjectives":
            case "Verbs":
                return null;
            default:
                return mNounCursor;
        }
    }

    /**
     * Produces one flag per child row, in cursor order, from the view's selected column.
     */
    private List<Boolean> loadChildrenSelection(Cursor cursor) {
        List<Boolean> res = new ArrayList<>();
        while (cursor.moveToNext()) {
            ChooseCategory catView = ChooseCategoryView.fromCursor(cursor);
            res.add(catView.isSelected());
        }
        return res;
    }

    /**
     * First saves the active group's pos id with the category type. Then, for each group, it walks
     * that group's flags, moves the constant children cursor to the same index to read the
     * category id, and inserts or removes a CategorySelect row. For example, flags [true, false]
     * for pos id 3 insert (3, first id, type) and remove (3, second id, type). Groups with empty
     * lists run no iterations, so their null cursor is never used.
     */
    public void storeCurrentSelection() {
        Pos pos = PosTable.fromCursor(getGroup(mActiveGroupPosition));
        PosSelection posSelection = new PosSelection(pos.getId(), mCatType);
        ChooseCategoryView.updatePosSelection(mDatabase, posSelection);

        for (int i=0; i<getGroupCount(); i++) {
            Cursor cursor = getGroup(i);
            if (cursor == null) {
                continue;
            }
            pos = PosTable.fromCursor(cursor);
            int index = 0;
            for (Boolean b : mSelectedChildren.get(i)) {
                Cursor childrenCursorConstant = getChildrenCursorConstant(cursor);
                Cursor childCursor = childrenCursorConstant;
                childCursor.moveToPosition(index);
                ChooseCategory category = ChooseCategoryView.fromCursor(childCursor);
                CategorySelect categorySelect = new CategorySelect(pos.getId() , category.getId(), mCatType);
                if (b) {
                    CategorySelectTable.insert(mDatabase, categorySelect);
                } else {
                    CategorySelectTable.remove(mDatabase, categorySelect);
                }
                index++;
            }
        }
        isStored = true;
    }

    private void setWordCountValue(View view, Cursor cursor, int columnIndex) {
        String count = cursor.getString(columnIndex);
        ((TextView)view).setText("1".equals(count) ? mContext.getString(R.string.ct_word_one_item) : mContext.getString(R.string.ct_word_items_count, count));
    }

    public void setActiveGroup(int position) {
        mActiveGroupPosition = position;
        // Redraws so the radio images, greyed rows and disabled checkboxes follow the new active
        // group.
        notifyDataSetChanged();
    }

    public int getActiveGroup() {
        return mActiveGroupPosition;
    }

    public void toggleChildSelection(int parent, int child) {
        List<Boolean> children = mSelectedChildren.get(parent);
        // The child index must be within the list loaded for that group; empty groups have no
        // valid index.
        children.set(child, !children.get(child));
        notifyDataSetChanged();
    }

    public boolean isChildSelected(int parent, int child) {
        return mSelectedChildren.get(parent).get(child);
    }


    public void selectAllChildren(int parent, boolean selected) {
        List<Boolean> children = mSelectedChildren.get(parent);
        // Sets only the first getChildrenCount(parent) flags, then persists immediately.
        for (int i=0; i<getChildrenCount(parent); i++) {
            children.set(i, selected);
        }
        storeCurrentSelection();
        notifyDataSetChanged();
    }

    private void setCategoryText(View view, Cursor cursor, int columnIndex) {
        String name = cursor.getString(columnIndex);
        // Falls back to the "name" column when "type" is null for the row.
        if (name == null) {
            name = cursor.getString(cursor.getColumnIndex("name"));
        }
        ((TextView)view).setText(getTranslateCategory(name, mContext));
    }

    /**
     * Maps fixed English category names to localised strings; any other name, including custom
     * ones and null, is returned unchanged.
     */
    public static String getTranslateCategory(String category, Context context) {
        if ("Animals".equals(category)) {
            return context.getString(R.string.ct_category_animals);
        }
        if ("Body Parts".equals(category)) {
            return context.getString(R.string.ct_category_body_parts);
        }
        if ("Clothing".equals(category)) {
            return context.getString(R.string.ct_category_clothing);
        }
        if ("Concepts".equals(category)) {
            return context.getString(R.string.ct_category_concepts);
        }
        if ("Food".equals(category)) {
            return context.getString(R.string.ct_category_food);
        }
        if ("Furnishings".equals(category)) {
            return context.getString(R.string.ct_category_furnishings);
        }
        if ("Objects".equals(category)) {
            return context.getString(R.string.ct_category_objects);
        }
        if ("People".equals(category)) {
            return context.getString(R.string.ct_category_people);
        }
        if ("Places".equals(category)) {
            return context.getString(R.string.ct_category_places);
        }
        if ("Sports".equals(category)) {
            return context.getString(R.string.ct_category_sports);
        }
        if ("*Trial*".equals(category)) {
            return context.getString(R.string.ct_category_trial);
        }
        return category;
    }

    private void setPosText(View view,Cursor cursor, int columnIndex) {
        String pos = cursor.getString(columnIndex);
        ((TextView)view).setText(getTranslatePos(pos));
    }

    /**
     * Same mapping for part-of-speech names; unknown values pass through as they are.
     */
    private String getTranslatePos(String pos) {
        if ("Verbs".equals(pos)) {
            return mContext.getString(R.string.ct_pos_verbs);
        }
        if ("Adjectives".equals(pos)) {
            return mContext.getString(R.string.ct_pos_adjectives);
        }
        if ("Nouns".equals(pos)) {
            return mContext.getString(R.string.ct_pos_nouns);
        }
        if ("Custom".equals(pos)) {
            return mContext.getString(R.string.ct_pos_custom);
        }
        return pos;
    }

    /**
     * Reopens both constant cursors before loading, because loadLastSelection reads from them. The
     * selection is reloaded from a fresh group cursor before changeCursor swaps it in, so the flag
     * lists match the new rows. The stored pos id may still override the reset to group 2.
     */
    public void refresh() {
        if (mCustomCursor != null) mCustomCursor.close();
        if (mNounCursor != null) mNounCursor.close();
        mCustomCursor = ChooseCategoryView.queryAllCustom(mDatabase, mCatType);
        mNounCursor = ChooseCategoryView.queryAll(mContext, mDatabase, mCatType, 3);

        if (mCustomCursor == null || mCustomCursor.getCount() == 0) {
            mActiveGroupPosition = 2;
        }

        Cursor cursor = PosTable.queryAllDisplay(mContext, mDatabase, mCatType);
        loadLastSelection(cursor);
        changeCursor(cursor);

        isStored = false;
    }

    public boolean isAllCategoriesSelected() {
        // A group with no children counts as fully selected, since the loop never runs.
        for (int i = 0; i < getChildrenCount(getActiveGroup()); i++) {
            if (!isChildSelected(getActiveGroup(), i)) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when no flag is set, which includes an active group with no children.
     */
    public boolean isNothingSelected() {
        if (mActiveGroupPosition == -1) {
            return true;
        }
        for (int i=0; i<getChildrenCount(getActiveGroup()); i++) {
            if (isChildSelected(getActiveGroup(), i)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Closes both constant cursors and drops the references; refresh can reopen them.
     */
    public void onDestroy() {
        mCustomCursor.close();
        mNounCursor.close();

        mCustomCursor = null;
        mNounCursor = null;
    }
}
