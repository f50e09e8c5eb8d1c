package com.zennedex.readingtherapy.ui.adapter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennedex.readingtherapy.R;

/**
 * Item list that changes only how the trailing add row is drawn. Because super.getView may return
 * a recycled add view, the text colour is reapplied on every call to match the current row count.
 */
public class CustomItemListLiteAdapter extends CustomItemListAdapter {

	public CustomItemListLiteAdapter(Context context, SQLiteDatabase db, long categoryId, int wordType) {
		super(context, db, categoryId, wordType);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		if (getItemViewType(position) == TYPE_ADD_NEW) {
			// grey out the add item unless it is the only row
			TextView wordText = view.findViewById(R.id.wordText);
			// Position 0 is the add row only when the category has no words. For example, 0 words
			// gives black at position 0, and 4 words give grey at position 4.
			int color = (position == 0) ?
					0xFF000000 : 0xFF888888;
			wordText.setTextColor(color);
		}
		return view;
	}

}
