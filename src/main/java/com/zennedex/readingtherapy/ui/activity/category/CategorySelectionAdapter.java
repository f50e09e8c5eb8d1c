/*
 * Lists categories from ChooseCategoryView in a cursor-backed list, binding a translated name, a
 * formatted word count and a checkbox read from the column named by selectMode. User changes are
 * kept in a map keyed by row id that overrides the cursor's value when binding and when checking
 * selection. The whole map is written to the database through CategoryTable.updateSelection after
 * each toggle or select-all. Because the map survives refresh, its entries keep taking precedence
 * over the requeried cursor.
 */
package com.zennedex.readingtherapy.ui.activity.category;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import com.zennedex.readingtherapy.R;
import com.zennedex.readingtherapy.database.CategoryTable;
import com.zennedex.readingtherapy.database.ChooseCategoryView;
import com.zennedex.readingtherapy.database.LanguageUtil;
import com.zennedex.readingtherapy.database.model.Category;

import java.util.HashMap;
import java.util.Map;

public class CategorySelectionAdapter extends SimpleCursorAdapter {
  /**
   * Matched by position with getChildFrom: name goes to the name view, word_count to the count
   * view, and the selectMode column to the checkbox.
   */
  private static int[] CHILD_TO = new int[] {R.id.categoryName, R.id.wordCount, R.id.categoryCheckBox};
  private static String[] getChildFrom(String selectMode) {
    return new String[] {"name", "word_count", selectMode};
  }
  private Context mContext;
  private SQLiteDatabase mDatabase;
  private int mChooseType;
  private String selectedMode;

  protected HashMap<Long, Boolean> mSelectedCategories = new HashMap<>();

  public CategorySelectionAdapter(Context context, SQLiteDatabase database, int chooseType, String selectMode) {
    super(context, R.layout.rt_list_item_category_item,
        ChooseCategoryView.queryAll(context, database, chooseType, selectMode), getChildFrom(selectMode),
        CHILD_TO, 2);
    mContext = context;
    mDatabase = database;
    mChooseType = chooseType;
    selectedMode = selectMode;
    // Returning true for the three known views stops SimpleCursorAdapter's default binding; any
    // other view returns false and gets the default.
    setViewBinder(
        new SimpleCursorAdapter.ViewBinder() {
          @Override
          public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
            if (view.getId() == R.id.categoryName) {
              setCategoryNameValue((TextView) view, cursor, columnIndex);
              return true;
            }
            if (view.getId() == R.id.wordCount) {
              setWordCountValue(view, cursor, columnIndex);
              return true;
            }
            if (view.getId() == R.id.categoryCheckBox) {
              setSelectedValue((CheckBox) view, cursor, columnIndex);
              return true;
            }
            return false;
          }
        });
  }

  private void setCategoryNameValue(TextView textView, Cursor cursor, int columnIndex) {
    String name = cursor.getString(columnIndex);
    name = LanguageUtil.translateCategoryName(mContext, name);
    textView.setText(name);
  }

  /**
   * Writes every entry in the map, not only the latest change, into the column named by
   * selectedMode.
   */
  public void storeCurrentSelection() {
    for (Map.Entry<Long, Boolean> entry : mSelectedCategories.entrySet()) {
      CategoryTable.updateSelection(mDatabase, entry.getKey(), entry.getValue(), selectedMode);
    }
  }

  private void setWordCountValue(View view, Cursor cursor, int columnIndex) {
    // The count is read as text and inserted into the rt_word_items_count string resource.
    String itemCount = cursor.getString(columnIndex);
    ((TextView) view).setText(mContext.getString(R.string.rt_word_items_count, itemCount));
  }

  private void setSelectedValue(CheckBox checkBox, Cursor cursor, int columnIndex) {
    // The map wins over the stored column, so a change the user made shows even before the cursor
    // is requeried; otherwise any non-zero column value means checked.
    long id = cursor.getLong(cursor.getColumnIndex("_id"));
    boolean selected;
    if (mSelectedCategories.containsKey(id)) {
      selected = mSelectedCategories.get(id);
    } else {
      selected = cursor.getInt(columnIndex) != 0;
    }
    checkBox.setChecked(selected);
  }

   /**
    * Flips the row's checkbox, records the new state by row id and persists the whole map at once.
    */
   public void toggleChildSelection(View v, long id) {
    CheckBox box = (CheckBox) v.findViewById(R.id.categoryCheckBox);
    boolean selected = !box.isChecked();
    box.setChecked(selected);
    mSelectedCategories.put(id, selected);
    storeCurrentSelection();
  }

  /**
   * Marks every row in the current cursor, then redraws so the checkboxes follow the map.
   */
  public void selectAll(boolean select) {
    for (int i = 0; i < getCount(); i++) {
      long id = getItemId(i);
      mSelectedCategories.put(id, select);
    }
    storeCurrentSelection();
    notifyDataSetChanged();
  }

  public HashMap<Long, Boolean> getSelected() {
    return mSelectedCategories;
  }

  /**
   * Replaces the map reference without persisting or redrawing, so the caller must refresh the
   * list if it needs to.
   */
  public void setSelected(HashMap<Long, Boolean> selected) {
    mSelectedCategories = selected;
  }

  public void refresh() {
    // changeCursor closes the previous cursor after swapping in the requeried one.
    changeCursor(ChooseCategoryView.queryAll(mContext, mDatabase, mChooseType, selectedMode));
  }

  /**
   * An empty list counts as all selected.
   */
  public boolean isAllCategoriesSelected() {
    for (int i = 0; i < getCount(); i++) {
      boolean selected = isChildSelected(i);
      if (!selected) return false;
    }
    return true;
  }

  public boolean isChildSelected(int groupPosition) {
    long id = getItemId(groupPosition);
    if (mSelectedCategories.containsKey(id)) {
      return mSelectedCategories.get(id);
    }
    Cursor cursor = (Cursor) getItem(groupPosition);
    // getItem returns the adapter's cursor moved to this row, so the selectMode column is read for
    // that row.
    return cursor.getInt(cursor.getColumnIndex(selectedMode)) != 0;
  }

  public Category getCategoryItem(int position) {
    return CategoryTable.fromCursor((Cursor) super.getItem(position));
  }

  /**
   * Only custom or lite categories count as clickable.
   */
  public boolean isClickable(int index) {
    Category category = getCategoryItem(index);
    return category.isCustom() || category.isLite();
  }


}
