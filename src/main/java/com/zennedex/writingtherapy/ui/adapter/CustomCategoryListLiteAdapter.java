/*
 * Shows the same category list as the parent adapter, but the add row's text is black when it is
 * the only row and grey once any category exists.
 */
package com.zennedex.writingtherapy.ui.adapter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennedex.writingtherapy.R;

public class CustomCategoryListLiteAdapter extends CustomCategoryListAdapter {

    public CustomCategoryListLiteAdapter(Context context, SQLiteDatabase database, String language) {

        super(context, database, language);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int itemViewType = getItemViewType(position);

        View view = super.getView(position, convertView, parent);

        if (itemViewType == TYPE_ADD_NEW) { // Last item

            int textColor;

            // The add row sits at position 0 only when the cursor is empty. No categories gives
            // black; with two categories the add row is at position 2 and turns grey.
            if (position == 0) {
                textColor = 0xff000000;
            } else {
                textColor = 0xFF888888;
            }

            TextView textView = view.findViewById(R.id.categoryText);
            textView.setTextColor(textColor);
        }
        return view;
    }
}
