/*
 * Colours the add-new footer text black only when it is at position 0, meaning the list has no
 * categories, and grey once any category exists.
 */
package com.zennedex.namingtherappy.screens.customcategory;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennedex.namingtherappy.R;

public class CustomCategoryListLiteAdapter extends CustomCategoryListAdapter {
    public CustomCategoryListLiteAdapter(CustomCategoryListActivity context, SQLiteDatabase db, String lang) {
        super(context, db, lang);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);

        if (getItemViewType(position) == TYPE_ADD_NEW) {
            TextView requiredLiteMessageView = view.findViewById(R.id.add_custom_category);
            // With no categories the footer is at position 0 and shows black. With one category it
            // is at position 1 and shows grey, which matches the full-only check in the list
            // activity.
            int color = (position == 0 ? Color.BLACK : Color.GRAY);
            requiredLiteMessageView.setTextColor(color);
        }

        return view;
    }
}
