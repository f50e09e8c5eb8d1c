/*
 * Cursor adapter for the category checklist. Each row shows a translated category name, a word
 * count, and a checkbox bound to the column named by selectionMode. Checkbox changes are held in
 * mSelectedCategories, keyed by category id, and override the cursor's stored value when rows are
 * bound or checked. They reach the database only through storeCurrentSelection. The display-empty
 * flag picks between two view queries, both at construction and in refresh, and numberMode is
 * passed to either one.
 */
package com.zennedex.writingtherapy.ui.activity.category;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import com.zennedex.writingtherapy.R;
import com.zennedex.writingtherapy.database.CategoryTable;
import com.zennedex.writingtherapy.database.ChooseCategoryView;
import com.zennedex.writingtherapy.database.LanguageUtil;
import com.zennedex.writingtherapy.database.model.Category;

import java.util.HashMap;
import java.util.Map;

public class CategorySelectionAdapter extends SimpleCursorAdapter {

    /**
     * These view ids pair by position with the three columns from getChildFrom: name, word count,
     * then the selection column.
     */
    private static int[] CHILD_TO = new int[] {
            R.id.categoryName,
            R.id.wordCount,
            R.id.categoryCheckBox
    };

    /**
     * The third column is the selection-mode column passed in by the caller, so the checkbox
     * reflects whichever flag that mode names.
     */
    private static String[] getChildFrom(String selectionMode) {
        String[] from = new String[] {
                "name",
                "word_count",
                selectionMode
        };
        return from;
    }

    /**
     * Holds pending selections by category id. An entry here wins over the cursor's value for as
     * long as it stays in the map.
     */
    protected HashMap<Long, Boolean> mSelectedCategories = new HashMap<Long, Boolean>();

    private Context mContext;
    protected boolean mDisplayEmptySound;
    private SQLiteDatabase mDatabase;
    private String selectionMode;
    private String numberMode;

    public CategorySelectionAdapter(Context ctx, SQLiteDatabase database, boolean shoudDisplayEmtpyMode, String selectionMode, String numberMode) {
        super(ctx,
                R.layout.wt_list_item_category_item,
                shoudDisplayEmtpyMode
                        ? ChooseCategoryView.queryAll(ctx, database, numberMode)
                        : ChooseCategoryView.queryAllHear(ctx, database, numberMode),
                getChildFrom(selectionMode),
                CHILD_TO,
                FLAG_REGISTER_CONTENT_OBSERVER);
        mDisplayEmptySound = shoudDisplayEmtpyMode;
        mContext = ctx;
        mDatabase = database;
        this.selectionMode = selectionMode;
        this.numberMode = numberMode;
        // Each of the three row views gets custom binding. Returning false for any other view
        // leaves the default binding in place.
        setViewBinder(new SimpleCursorAdapter.ViewBinder() {

            @Override
            public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
                if (view.getId() == R.id.categoryName) {
                    setCategoryNameValue((TextView) view, cursor, columnIndex);
                    return true;
                } else if (view.getId() == R.id.wordCount) {
                    setWordCountValue(view, cursor, columnIndex);
                    return true;
                } else if (view.getId() == R.id.categoryCheckBox) {
                    setSelectedValue((CheckBox) view, cursor, columnIndex);
                    return true;
                }
                return false;
            }

        });
    }

    private void setCategoryNameValue(TextView v, Cursor c, int colIndex) {
        String cat = c.getString(colIndex);
        v.setText(LanguageUtil.translateCategoryName(mContext, cat));
    }

    /**
     * Writes every pending entry to the selectionMode column. Entries stay in the map afterwards,
     * so they keep overriding the cursor until the map is replaced.
     */
    public void storeCurrentSelection() {
        for (Map.Entry<Long, Boolean> entry : mSelectedCategories.entrySet()) {
            CategoryTable.updateSelection(mDatabase, entry.getKey(), entry.getValue(), selectionMode);
        }
    }

    private void setWordCountValue(View v, Cursor c, int colIndex) {
        // The count is read as a string and inserted into a formatted resource string.
        String wordCount = c.getString(colIndex);
        ((TextView)v).setText(mContext.getString(R.string.wt_word_items_count, wordCount));
    }

    private void setSelectedValue(CheckBox v, Cursor c, int colIndex) {
        // The row id comes from the _ID column, while colIndex points at the selection column. A
        // nonzero value there means selected, unless a pending entry exists.
        long id = c.getLong(c.getColumnIndex(BaseColumns._ID));
        boolean isSelected = mSelectedCategories.containsKey(id)
                ? mSelectedCategories.get(id)
                : (c.getInt(colIndex) != 0);
        v.setChecked(isSelected);
    }

    /**
     * Flips the checkbox inside the given row view and records the new state. Nothing is written
     * to the database until storeCurrentSelection runs.
     */
    public void toggleChildSelection(View v, long categoryId) {
        CheckBox checkbox = (CheckBox)v.findViewById(R.id.categoryCheckBox);
        boolean newState = !checkbox.isChecked();
        checkbox.setChecked(newState);
        mSelectedCategories.put(categoryId, newState);
    }

    /**
     * Marks every row, writes the marks to the database at once, and then rebinds the rows so the
     * checkboxes show the new state.
     */
    public void selectAll(boolean isSelected) {
        for (int i = 0; i < this.getCount(); i++) {
            long id = this.getItemId(i);
            mSelectedCategories.put(id, isSelected);
        }
        storeCurrentSelection();
        notifyDataSetChanged();
    }

    public HashMap<Long, Boolean> getSelected() {
        return this.mSelectedCategories;
    }

    /**
     * The map is kept by reference, so later toggles write into the caller's map.
     */
    public void setSelected(HashMap<Long, Boolean> map) {
        this.mSelectedCategories = map;
    }

    /**
     * Requeries with the same flag and mode and swaps in the new cursor with changeCursor, which
     * also closes the old cursor.
     */
    public void refresh() {
        this.changeCursor(mDisplayEmptySound
                ? ChooseCategoryView.queryAll(mContext, mDatabase, numberMode)
                : ChooseCategoryView.queryAllHear(mContext, mDatabase, numberMode));
    }

    /**
     * An empty list returns true, because no row can fail the check.
     */
    public boolean isAllCategoriesSelected() {
        for (int i = 0; i < getCount(); i++) {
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
            // getItem returns this adapter's cursor moved to the given position, so the selection
            // column can be read straight from it.
            Cursor category = (Cursor) getItem(position);
            return category.getInt(category.getColumnIndex(selectionMode)) != 0;
        }
    }

    public Category getCategoryItem(int position) {
        return CategoryTable.fromCursor((Cursor) super.getItem(position));
    }

    /**
     * Only custom or lite categories count as clickable.
     */
    public boolean isClickable(int position) {
        Category cat = getCategoryItem(position);
        return (cat.isCustom() || cat.isLite());
    }
}
