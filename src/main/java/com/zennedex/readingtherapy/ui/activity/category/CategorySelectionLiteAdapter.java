/*
 * Restricts the category list to custom or lite categories: others are drawn grey with a faded,
 * disabled checkbox and a grey background. Select-all and the all-selected check skip them, so
 * their stored selection is never changed here.
 */
package com.zennedex.readingtherapy.ui.activity.category;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zennedex.readingtherapy.R;
import com.zennedex.readingtherapy.database.CategoryTable;
import com.zennedex.readingtherapy.database.model.Category;
import com.zennedex.therappylib.TherapyApplication;
import com.zennedex.therappylib.util.DeprecatedWrapper;

public class CategorySelectionLiteAdapter extends CategorySelectionAdapter {

  public CategorySelectionLiteAdapter(
      Context context, SQLiteDatabase database, int chooseType,String mode) {
    super(context, database, chooseType, mode);
  }

  @Override
  public void bindView(View view, Context context, Cursor cursor) {
    // The base class binds values first, so the colour and enabled state set afterwards override
    // the default look.
    super.bindView(view, context, cursor);
    Category category = CategoryTable.fromCursor(cursor);
    // Uses the same custom-or-lite rule as isClickable in the base class.
    boolean isClickable = category.isCustom() || category.isLite();
    ((TextView) view.findViewById(R.id.categoryName))
        .setTextColor(isClickable ? Color.BLACK : Color.GRAY);
    ((TextView) view.findViewById(R.id.wordCount))
        .setTextColor(isClickable ? Color.BLACK : Color.GRAY);
    CheckBox checkBox = (CheckBox) view.findViewById(R.id.categoryCheckBox);
    checkBox.setEnabled(isClickable);
    // Disabled checkboxes drop to 0.25 opacity so their checked state is still faintly visible.
    checkBox.setAlpha(isClickable ? 1f : 0.25f);

    // A white background marks usable rows and disabledGrey marks locked ones.
    DeprecatedWrapper.setBackgroundColorForView(
        view,
        isClickable ? android.R.color.white : R.color.disabledGrey,
            TherapyApplication.getInstance());
  }

  @Override
  public void selectAll(boolean selected) {
    // Locked categories get no map entry, so the stored column value they already have is kept.
    for (int i = 0; i < getCount(); i++) {
      Category category = CategoryTable.fromCursor((Cursor) getItem(i));
      if (category.isCustom() || category.isLite()) {
        mSelectedCategories.put(category.getId(), selected);
      }
    }
    storeCurrentSelection();
    notifyDataSetChanged();
  }

  @Override
  public boolean isAllCategoriesSelected() {
    // Locked rows are skipped, so a list with no custom or lite rows reports true.
    for (int i = 0; i < getCount(); i++) {
      Category category = CategoryTable.fromCursor((Cursor) getItem(i));
      if (category.isCustom() || category.isLite()) {
        boolean selected = isChildSelected(i);
        if (!selected) return false;
      }
    }
    return true;
  }


}
