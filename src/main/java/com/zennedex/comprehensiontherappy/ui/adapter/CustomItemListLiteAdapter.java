/*
 * Extends the custom word list so the text on the trailing add row is black while it sits at
 * position 0 to 3, which means the category has fewer than four words, and gray after that.
 */
package com.zennedex.comprehensiontherappy.ui.adapter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennedex.comprehensiontherappy.R;

public class CustomItemListLiteAdapter extends CustomItemListAdapter {

    public CustomItemListLiteAdapter(Context context, SQLiteDatabase database, long categoryId) {
        super(context, database, categoryId);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // super returns the add layout for the last position and a bound word row for every other
        // position.
        View v = super.getView(position, convertView, parent);
        int type = getItemViewType(position);

        if (type == TYPE_ADD_NEW) {
            TextView textView = (TextView) v.findViewById(R.id.wordText);
            // The add row's position equals the number of words, so 3 words give position 3 and
            // black text, while 4 words give gray text.
            if (position < 4) {
                textView.setTextColor(Color.BLACK);
            } else {
                textView.setTextColor(Color.GRAY);
            }
        }

        return v;
    }
}
