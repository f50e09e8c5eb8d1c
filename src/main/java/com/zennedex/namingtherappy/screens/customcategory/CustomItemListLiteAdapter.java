/*
 * Colours the add-item footer text black only when it is at position 0, meaning the category has
 * no words, and grey otherwise.
 */
package com.zennedex.namingtherappy.screens.customcategory;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennedex.namingtherappy.R;

public class CustomItemListLiteAdapter extends CustomItemListAdapter {
    public CustomItemListLiteAdapter(Context context, SQLiteDatabase db, long categoryId) {
        super(context, db, categoryId);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);

        if (getItemViewType(position) == TYPE_ADD_NEW) {
            TextView requiredLiteMessageView = view.findViewById(R.id.add_custom_category_item);
            // With two words the footer is at position 2 and shows grey, which matches the
            // editor's check that shows the full-only dialog from position 1 onward.
            int color = (position == 0 ? Color.BLACK : Color.GRAY);
            requiredLiteMessageView.setTextColor(color);
        }

        return view;
    }
}
