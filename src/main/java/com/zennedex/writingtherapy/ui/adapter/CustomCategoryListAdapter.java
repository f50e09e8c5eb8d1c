/*
 * Lists the custom categories for one language from CategoryTable.queryAllCustom, showing each
 * name and a formatted word count, and appends one extra add row after the last cursor row. The
 * delete button on each category row carries that row's _id as its tag and calls the listener set
 * through setOnDeleteItemClickListener. The caller then uses delete or deleteAll, which remove
 * media through WordMediaUtil and the table rows before re-querying.
 */
package com.zennedex.writingtherapy.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import com.zennedex.writingtherapy.R;
import com.zennedex.writingtherapy.database.CategoryTable;
import com.zennedex.writingtherapy.util.WordMediaUtil;

public class CustomCategoryListAdapter extends SimpleCursorAdapter {

    private static String[] CURSOR_FROM = {
            "name",
            "word_count",
    };

    private static int[] CURSOR_TO = {
            R.id.categoryText,
            R.id.wordCount,
    };

    /**
     * Protected and static so the Lite subclass can test for the add row; TYPE_COUNT tells the
     * list to keep two recycling pools.
     */
    protected static int TYPE_ITEM      = 0;
    protected static int TYPE_ADD_NEW   = 1; // last item
    protected static int TYPE_COUNT     = 2;

    private Context mContext;
    private SQLiteDatabase mDatabase;
    private View.OnClickListener mDeleteCategoryListener;
	private String mLanguage;

    public CustomCategoryListAdapter(Context context,
                                     SQLiteDatabase database,
									 String language) {

        super(context,
                R.layout.wt_list_item_custom_category,
				CategoryTable.queryAllCustom(database, language),
                CURSOR_FROM,
                CURSOR_TO,
                0);

		mLanguage = language;
        mContext = context;
        mDatabase = database;

        // Only the word-count view is bound here; returning false leaves the name text to
        // SimpleCursorAdapter's default binding.
        setViewBinder(new SimpleCursorAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
			    if (view.getId() == R.id.wordCount) {
			        setWordCountValue(view, cursor, columnIndex);
			        return true;
                }
                return false;
			}
		});
    }

    @Override
    public int getCount() {
        // One more than the cursor rows, to make room for the add row; an empty cursor gives a
        // count of 1 with the add row at position 0.
        return super.getCount() + 1;
    }

    @Override
    public int getViewTypeCount() { return TYPE_COUNT; }

    @Override
    public int getItemViewType(int position) { return position == getCount() - 1 ? TYPE_ADD_NEW : TYPE_ITEM; }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int itemViewType = getItemViewType(position);

        if (itemViewType == TYPE_ADD_NEW) {

            // Because the add row has its own view type, a recycled view here is an earlier add
            // row and can be returned unchanged.
            if (convertView != null) {
                return convertView;
            }

            LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            return vi.inflate(R.layout.wt_list_item_custom_category_add, parent, false);
        }

        return super.getView(position, convertView, parent);
    }

    @Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = super.newView(context, cursor, parent);
		// The listener is read when a row view is created, so it must be set before the list first
		// draws; views built earlier keep whatever listener was set at that time.
		view.findViewById(R.id.deleteButton).setOnClickListener(mDeleteCategoryListener);
		return view;
	}

    @Override
	public void bindView(View view, Context context, Cursor cursor) {
		super.bindView(view, context, cursor);

		long itemId = cursor.getLong(cursor.getColumnIndex("_id"));
		// One listener serves every row, so the tag is how it tells which category was clicked.
		view.findViewById(R.id.deleteButton).setTag(itemId);
	}

    private void setWordCountValue(View view, Cursor cursor, int columnIndex) {
        String wordCount = cursor.getString(columnIndex);
        TextView count = (TextView) view;
        // The raw column text fills the format argument; for example, a word_count of 12 is passed
        // as the string "12".
        count.setText(mContext.getString(R.string.wt_word_items_count, wordCount));
    }

    public void deleteAll() {
        // Media is cleared first, then the custom category rows are deleted, then refresh
        // re-queries so the list drops them.
        WordMediaUtil.deleteAllCustomCategories(mDatabase);
        CategoryTable.deleteAllCustom(mDatabase);

        refresh();
    }

    public void delete(long id) {
        WordMediaUtil.deleteCategory(mDatabase, id);
		CategoryTable.delete(mDatabase, id);

        refresh();
    }
    public void setOnDeleteItemClickListener(View.OnClickListener listener) {
        mDeleteCategoryListener = listener;
    }

    public void refresh() {
        // changeCursor closes the previous cursor and notifies the list, so the views rebind with
        // fresh word counts.
        changeCursor(CategoryTable.queryAllCustom(mDatabase, mLanguage));
    }
}
