/*
 * Binds category rows from ChooseCategoryView to list items that show a name, a word count and a
 * checkbox, and tracks the user's checkbox changes. Changes go into mSelectedCategories, keyed by
 * category _id. While an id is in that map, its value overrides the mode's selection column from
 * the cursor, both when a checkbox is bound and in isChildSelected. storeCurrentSelection writes
 * every map entry back through CategoryTable, refresh re-runs the query with the same mode and
 * syllables columns, and isClickable decides which rows a lite build lets the user toggle.
 */
package com.zennedex.namingtherappy.screens.choosecategory;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import com.zennedex.namingtherappy.R;
import com.zennedex.namingtherappy.database.CategoryTable;
import com.zennedex.namingtherappy.database.ChooseCategoryView;
import com.zennedex.namingtherappy.database.model.Category;
import com.zennedex.namingtherappy.utils.Util;

import java.util.HashMap;
import java.util.Map;

public class ChooseCategoryListAdapter extends SimpleCursorAdapter {
    /**
     * Pending selections by category id; ids absent here fall back to the database value in the
     * cursor.
     */
    protected HashMap<Long, Boolean> mSelectedCategories = new HashMap<Long, Boolean>();
    /**
     * Target views in the same order as the columns from getChildFrom: name, word count, then the
     * mode's selection column for the checkbox.
     */
    private static int[] CHILD_TO = new int[]{R.id.choose_category_category_name, R.id.choose_category_number_of_items, R.id.choose_category_checkBox};
    private SQLiteDatabase mDatabase;
    private String mModeColumn;
    protected String mSyllables;
    protected Context mContext;
    /**
     * Selection column name such as selected_practice; it is read from the cursor and passed to
     * CategoryTable.updateSelection.
     */
    private String selectedMode;

    public ChooseCategoryListAdapter(Context context, SQLiteDatabase db, String modeColumn, String selectedMode, String syllables) {
        super(context, R.layout.choose_category_list_item, ChooseCategoryView.queryAll(context, db, modeColumn, syllables), getChildFrom(selectedMode), CHILD_TO, 0x02);

        mContext = context;
        mDatabase = db;
        mModeColumn = modeColumn;
        mSyllables = syllables;
        this.selectedMode = selectedMode;

        setViewBinder(new SimpleCursorAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
                // Returning true for the three known views means only this binder sets them; any
                // other view gets the default SimpleCursorAdapter binding.
                if (view.getId() == R.id.choose_category_category_name) {
                    setCategoryNameValue((TextView) view, cursor, columnIndex);
                    return true;
                } else if (view.getId() == R.id.choose_category_number_of_items) {
                    setWordCountValue(view, cursor, columnIndex);
                    return true;
                } else if (view.getId() == R.id.choose_category_checkBox) {
                    setSelectedValue((CheckBox) view, cursor, columnIndex);
                    return true;
                }
                return false;
            }
        });
    }

    private void setCategoryNameValue(TextView view, Cursor cursor, int columnIndex) {
        String catName = cursor.getString(columnIndex);
        // Raw category names pass through Util.getDisplayedName before they are shown.
        catName = Util.getDisplayedName(catName, mContext);
        view.setText(catName);
    }

    public void storeCurrentSelection() {
        // Entries stay in the map after writing, so each later call writes all of them again.
        for (Map.Entry<Long, Boolean> entry : mSelectedCategories.entrySet()) {
            CategoryTable.updateSelection(mDatabase, entry.getKey(), entry.getValue(), selectedMode);
        }
    }

    private void setWordCountValue(View view, Cursor cursor, int columnIndex) {
        String wordCount = cursor.getString(columnIndex);
        ((TextView) view).setText(mContext.getString(R.string.nt_word_items_count, wordCount));
    }

    private void setSelectedValue(CheckBox cb, Cursor cursor, int columnIndex) {
        // _id is looked up by name because the columnIndex passed in points at the selection
        // column.
        long id = cursor.getLong(cursor.getColumnIndex("_id"));
        if (mSelectedCategories.containsKey(id)) {
            cb.setChecked(mSelectedCategories.get(id));
        } else {
            cb.setChecked(cursor.getInt(columnIndex) != 0);
        }
    }

    private static String[] getChildFrom(String mode) {
        return new String[]{"name", "word_count", mode};
    }

    public void toggleChildSelection(View view, long id) {
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.choose_category_checkBox);
        // Flips the row's checkbox and records the new value, e.g. a checked row is stored as
        // false; callers persist it with storeCurrentSelection.
        boolean isChecked = !checkBox.isChecked();
        checkBox.setChecked(isChecked);
        mSelectedCategories.put(id, isChecked);
    }

    public void selectAll(boolean onOff) {
        // Marks every row in the cursor, writes all of them to the database, then notifies the
        // list so bound checkboxes are redrawn from the map.
        for (int i = 0; i < getCount(); i++) {
            long id = getItemId(i);
            mSelectedCategories.put(id, onOff);
        }
        storeCurrentSelection();
        notifyDataSetChanged();
    }

    public HashMap<Long, Boolean> getSelected() {
        return mSelectedCategories;
    }

    public void setSelected(HashMap<Long, Boolean> selected) {
        // The adapter keeps the passed map itself, and getSelected returns the live map, so
        // changes made through either reference are shared.
        mSelectedCategories = selected;
    }

    public Category getCategoryItem(int index) {
        // getItem returns the cursor moved to that position, which CategoryTable.fromCursor then
        // reads.
        return CategoryTable.fromCursor((Cursor) (super.getItem(index)));
    }

    public void refresh() {
        // changeCursor swaps in the new query result and closes the old cursor; the pending
        // selection map is kept.
        changeCursor(ChooseCategoryView.queryAll(mContext, mDatabase, mModeColumn, mSyllables));
    }

    public boolean isAllCategoriesSelected() {
        // Returns true for an empty list, since no row fails the check.
        for (int i = 0; i < getCount(); ++i) {
            if (!isChildSelected(i)) {
                return false;
            }
        }
        return true;
    }

    public boolean isChildSelected(int position) {
        long id = getItemId(position);
        if (mSelectedCategories.containsKey(id)) {
            return mSelectedCategories.get(id);
        } else {
            Cursor item = (Cursor) getItem(position);
            return item.getInt(item.getColumnIndex(selectedMode)) != 0;
        }
    }

    public boolean isClickable(int position) {
        Category category = getCategoryItem(position);
        // Custom categories and the trial category stay usable; NTChooseFragment checks this only
        // in a lite build.
        return (category.isCustom()) || (isLiteCategory(category));
    }

    protected boolean isLiteCategory(Category category) {
        // Compares the displayed name with the trial category string, so the result depends on
        // Util.getDisplayedName producing exactly that text.
        String displayName = Util.getDisplayedName(category.getCategoryName(), mContext);
        return displayName.equals(mContext.getString(R.string.category_trial));
    }
}
