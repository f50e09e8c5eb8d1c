/*
 * Variant of ChooseCategoryListAdapter for the lite build, where only custom categories and the
 * trial category may be used. Whether a row is usable is worked out from the category read at its
 * cursor position, and locked rows are drawn grey with a faded, disabled checkbox. Select-all and
 * the all-selected check apply only to usable rows, so locked categories are left unchanged.
 */
package com.zennedex.namingtherappy.screens.choosecategory;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zennedex.namingtherappy.R;
import com.zennedex.namingtherappy.database.CategoryTable;
import com.zennedex.namingtherappy.database.model.Category;
import com.zennedex.therappylib.TherapyApplication;
import com.zennedex.therappylib.util.DeprecatedWrapper;

public class ChooseCategoryLiteAdapter extends ChooseCategoryListAdapter {
    public ChooseCategoryLiteAdapter(Context context, SQLiteDatabase db, String modeColumn, String selectedMode, String syllables) {
        super(context, db, modeColumn, selectedMode, syllables);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // super.bindView runs first so the binder sets the text and checkbox state; the colours
        // and enabled state are applied on top of it.
        super.bindView(view, context, cursor);
        Category category = CategoryTable.fromCursor(cursor);
        boolean isClickable = category.isCustom() || isLiteCategory(category);
        ((TextView) view.findViewById(R.id.choose_category_category_name)).setTextColor(isClickable ? Color.BLACK : Color.GRAY);
        ((TextView) view.findViewById(R.id.choose_category_number_of_items)).setTextColor(isClickable ? Color.BLACK : Color.GRAY);

        CheckBox checkBox = ((CheckBox) view.findViewById(R.id.choose_category_checkBox));
        checkBox.setEnabled(isClickable);
        // Locked checkboxes are drawn at a quarter opacity and usable ones fully opaque.
        checkBox.setAlpha(isClickable ? 1.0f : 0.25f);

        // Row background is white for usable rows and disabledGrey for locked ones.
        DeprecatedWrapper.setBackgroundColorForView(view, isClickable ? android.R.color.white : R.color.disabledGrey, TherapyApplication.getInstance());
    }

    @Override
    public void selectAll(boolean onOff) {
        for (int i = 0; i < getCount(); i++) {
            Category category = CategoryTable.fromCursor((Cursor)getItem(i));
            // Locked categories are skipped, so they are neither changed in the map nor written by
            // storeCurrentSelection.
            if (category.isCustom() || isLiteCategory(category)) {
                mSelectedCategories.put(category.getId(), onOff);
            }
        }
        storeCurrentSelection();
        notifyDataSetChanged();
    }

    @Override
    public boolean isAllCategoriesSelected() {
        for (int i = 0; i < getCount(); ++i) {
            Category category = CategoryTable.fromCursor((Cursor) getItem(i));
            // Only usable rows count, so a list that is empty or holds only locked categories
            // reports all selected.
            if (!(category.isCustom() || isLiteCategory(category))) {
                continue;
            }
            if (!isChildSelected(i)) {
                return false;
            }
        }
        return true;
    }
}
