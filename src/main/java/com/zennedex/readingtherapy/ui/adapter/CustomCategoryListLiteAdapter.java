package com.zennedex.readingtherapy.ui.adapter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennedex.readingtherapy.R;

/**
 * Category list that changes only how the trailing add row is drawn. Because super.getView may
 * return a recycled add view, the text colour is set on every call, so it follows the current row
 * count.
 */
public class CustomCategoryListLiteAdapter extends CustomCategoryListAdapter {

	public CustomCategoryListLiteAdapter(Context context, SQLiteDatabase db, int wordType) {
		super(context, db, wordType);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		if (getItemViewType(position) == TYPE_ADD_NEW) {
			// grey out the add item unless it is the only row
			TextView categoryText = view.findViewById(R.id.categoryText);
			// Position 0 is the add row only when there are no categories. For example, 0
			// categories gives black at position 0, and 2 categories give grey at position 2.
			int color = (position == 0) ?
					0xFF000000 : 0xFF888888;
			categoryText.setTextColor(color);
		}
		return view;
	}

}
