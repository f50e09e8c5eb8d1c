/*
 * Lists the custom categories of one word type from a database cursor and appends one extra
 * trailing "add" row. Each category row shows its name and a formatted word count. Its delete
 * button gets the shared click listener when the view is created and the category id as its tag on
 * every bind, so the listener can tell which category to pass to delete. delete and deleteAll
 * remove the category's media and words of this type, drop a category only once no words remain,
 * and then requery through refresh.
 */
package com.zennedex.readingtherapy.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import com.zennedex.readingtherapy.R;
import com.zennedex.readingtherapy.database.CategoryTable;
import com.zennedex.readingtherapy.database.WordTable;
import com.zennedex.readingtherapy.util.WordMediaUtil;

public class CustomCategoryListAdapter extends SimpleCursorAdapter {
	protected static int TYPE_ITEM = 0;
	protected static int TYPE_ADD_NEW = 1;
	protected static int TYPE_COUNT = 2;

	private static String[] CURSOR_FROM = {
		"name", "word_count"
	};
	private static int[] CURSOR_TO = {
		R.id.categoryText, R.id.wordCount
	};

	private Context mContext;
	private SQLiteDatabase mDatabase;
	private int mWordType;
	private View.OnClickListener mDeleteCategoryListener;

	public CustomCategoryListAdapter(Context context, SQLiteDatabase db, int wordType) {
		super(context, R.layout.rt_list_item_custom_category, CategoryTable.queryAllCustom(db, wordType),
				CURSOR_FROM, CURSOR_TO, 0);

		mContext = context;
		mDatabase = db;
		mWordType = wordType;

		setViewBinder(new ViewBinder() {

			@Override
			public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
				int id = view.getId();
				// Only the count column gets custom text; returning false lets the name column use
				// the default binding.
				if (id == R.id.wordCount) {
					setWordCountValue(view, cursor, columnIndex);
					return true;
				}

				return false;
			}

		});
	}

	@Override
	public int getCount() {
		// The extra position is the add row. With 3 categories the count is 4 and position 3 is
		// the add row; with no categories the count is 1.
		return super.getCount() + 1;
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		if (position == getCount() - 1) {
			return TYPE_ADD_NEW;
		}

		return TYPE_ITEM;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (getItemViewType(position) == TYPE_ADD_NEW) {
			// Two view types are declared, so a recycled view offered here is an earlier add row
			// and can be returned unchanged.
			if (convertView != null) {
				return convertView;
			}

			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.rt_list_item_custom_category_add, parent, false);

			return view;
		}

		return super.getView(position, convertView, parent);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = super.newView(context, cursor, parent);

		View removeButton = view.findViewById(R.id.deleteButton);
		// The listener is read when the row is created, so setOnDeleteItemClickListener must be
		// called before rows are built; rows made earlier keep the old value.
		removeButton.setOnClickListener(mDeleteCategoryListener);

		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		super.bindView(view, context, cursor);

		long categoryId = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
		View removeButton = view.findViewById(R.id.deleteButton);
		// The tag is a boxed Long, which the delete listener can read back as the category id.
		removeButton.setTag(categoryId);
	}

	private void setWordCountValue(View view, Cursor cursor, int columnIndex) {
		// The raw count string is inserted into the rt_word_items_count format.
		String wordCount = cursor.getString(columnIndex);
		((TextView) view).setText(mContext.getString(R.string.rt_word_items_count, wordCount));
	}

	public boolean deleteAll() {
		boolean success = true;

		Cursor cursor = CategoryTable.queryAllCustom(mDatabase);
		// For each category row, a failure to empty it only clears success; the loop still goes on
		// to the remaining categories.
		while (cursor.moveToNext()) {
			long categoryId = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));

			WordMediaUtil.deleteCategory(mDatabase, categoryId, mWordType);
			WordTable.deleteAll(mDatabase, categoryId, mWordType);

			// Only this word type's words were deleted, so any words still counted for the
			// category keep it in place.
			if (WordTable.getWordCount(mDatabase, categoryId) > 0) {
				// safely delete only empty categories
				success = false;
			} else {
				CategoryTable.delete(mDatabase, categoryId);
			}
		}

		cursor.close();

		// changeCursor closes the previous cursor after swapping in the new query.
		refresh();

		return success;
	}

	public boolean delete(long categoryId) {
		WordMediaUtil.deleteCategory(mDatabase, categoryId, mWordType);
		WordTable.deleteAll(mDatabase, categoryId, mWordType);

		boolean success = false;

		// The category row is removed only when no words remain in it; otherwise false is returned
		// and the category stays.
		if (WordTable.getWordCount(mDatabase, categoryId) == 0) {
			// delete only empty category
			CategoryTable.delete(mDatabase, categoryId);
			success = true;
		}

		refresh();

		return success;
	}

	public void setOnDeleteItemClickListener(View.OnClickListener listener) {
		mDeleteCategoryListener = listener;
	}

	public void refresh() {
		changeCursor(CategoryTable.queryAllCustom(mDatabase, mWordType));
	}

}
