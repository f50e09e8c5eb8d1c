/*
 * Extends the custom category list so the text on the trailing add row is black only when it is
 * the first row, which means no custom categories exist; otherwise it is gray.
 */
package com.zennedex.comprehensiontherappy.ui.adapter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennedex.comprehensiontherappy.R;

public class CustomCategoryListLiteAdapter extends CustomCategoryListAdapter {

    public CustomCategoryListLiteAdapter(Context context, SQLiteDatabase database) {
        super(context, database);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // super returns the add layout for the last position and a bound category row for every
        // other position.
        View v = super.getView(position, convertView, parent);
        int type = getItemViewType(position);

        if (type == TYPE_ADD_NEW) {
            TextView textView = (TextView) v.findViewById(R.id.categoryText);
            // The add row sits at position 0 only when the cursor is empty.
            if (position == 0) {
                textView.setTextColor(Color.BLACK);
            } else {
                textView.setTextColor(Color.GRAY);
            }
        }

        return v;
    }
}
