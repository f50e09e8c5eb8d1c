/*
 * Shows the same word list as the parent adapter but recolours the add row's text: black when the
 * category has no words and the add row sits at position 0, grey otherwise.
 */
package com.zennedex.writingtherapy.ui.adapter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennedex.writingtherapy.R;

public class CustomItemListLiteAdapter extends CustomItemListAdapter {

    public CustomItemListLiteAdapter(Context context, SQLiteDatabase database, long categoryId, String language) {

        super(context, database, categoryId, language);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int itemViewType = getItemViewType(position);

        View view = super.getView(position, convertView, parent);

        if (itemViewType == TYPE_ADD_NEW) { // Last item

            int textColor;

            // position < 1 matches only position 0. An empty category gives black; with one word
            // the add row moves to position 1 and turns grey.
            if (position < 1) {
                textColor = 0xff000000;
            } else {
                textColor = 0xFF888888;
            }

            TextView textView = view.findViewById(R.id.wordText);
            textView.setTextColor(textColor);
        }
        return view;
    }
}
