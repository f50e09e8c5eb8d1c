/*
 * Variant of the category adapter that greys out and disables each row whose category is neither
 * custom nor lite. It also leaves those rows out of select-all and out of the all-selected check,
 * so locked categories never get a pending selection from select-all.
 */
package com.zennedex.writingtherapy.ui.activity.category;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zennedex.therappylib.TherapyApplication;
import com.zennedex.therappylib.util.DeprecatedWrapper;
import com.zennedex.writingtherapy.R;
import com.zennedex.writingtherapy.database.CategoryTable;
import com.zennedex.writingtherapy.database.model.Category;

public class CategorySelectionLiteAdapter extends CategorySelectionAdapter {

    public CategorySelectionLiteAdapter(Context ctx, SQLiteDatabase database, boolean shoudDisplayEmtpyMode, String selectionMode, String numberMode) {
        super(ctx, database, shoudDisplayEmtpyMode, selectionMode, numberMode);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The default binding runs first, so the colours and enabled states set below are not
        // overwritten by it.
        super.bindView(view, context, cursor);

        Category category = CategoryTable.fromCursor(cursor);
        boolean isClickable = category.isCustom() || category.isLite();

        TextView categoryName = (TextView) view.findViewById(R.id.categoryName);
        categoryName.setTextColor(isClickable ? Color.BLACK : Color.GRAY);

        TextView wordCount = (TextView) view.findViewById(R.id.wordCount);
        wordCount.setTextColor(isClickable ? Color.BLACK : Color.GRAY);

        CheckBox checkbox = (CheckBox) view.findViewById(R.id.categoryCheckBox);
        checkbox.setEnabled(isClickable);
        checkbox.setAlpha(isClickable ? 1f : .25f);

        // The background is white for selectable rows and disabledGrey for the others, matching
        // the text colour and checkbox state chosen above.
        DeprecatedWrapper.setBackgroundColorForView(view, isClickable ? android.R.color.white : R.color.disabledGrey, TherapyApplication.getInstance());
    }

    @Override
    public void selectAll(boolean isSelected) {
        for (int i = 0; i < this.getCount(); i++) {
            Category category = CategoryTable.fromCursor((Cursor) getItem(i));
            // Locked rows are skipped, so select-all never changes them or writes their selection.
            if (category.isCustom() || category.isLite()) {
                mSelectedCategories.put(category.getId(), isSelected);
            }
        }
        storeCurrentSelection();
        notifyDataSetChanged();
    }

    @Override
    public boolean isAllCategoriesSelected() {
        // Locked rows are skipped, so the result is true when every selectable row is checked, and
        // also when no row is selectable.
        for (int i = 0; i < getCount(); i++) {
            Category category = CategoryTable.fromCursor((Cursor) getItem(i));
            if (category.isCustom() || category.isLite()) {
                if (!isChildSelected(i)) {
                    return false;
                }
            }
        }
        return true;
    }

}
