/*
 * Shows the user's custom categories from a database cursor and adds one extra row after the last
 * category for creating a new one. The constructor runs the query. newView attaches the shared
 * delete listener, and bindView tags each delete button with its row's _id, so a caller can read
 * that tag and pass it to delete. delete and deleteAll remove media and rows, then refresh swaps
 * in a new cursor so the list redraws.
 */
package com.zennedex.comprehensiontherappy.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import com.zennedex.comprehensiontherappy.R;
import com.zennedex.comprehensiontherappy.database.CategoryTable;
import com.zennedex.comprehensiontherappy.util.WordMediaUtil;

public class CustomCategoryListAdapter extends SimpleCursorAdapter {
    /**
     * View type ids used by getItemViewType; TYPE_COUNT must stay equal to the number of distinct
     * ids.
     */
    protected static int TYPE_ITEM = 0;
    protected static int TYPE_ADD_NEW = 1;
    protected static int TYPE_COUNT = 2;
    /**
     * Columns bound by position to the views in CURSOR_TO: "type" goes to categoryText and
     * "word_count" goes to wordCount.
     */
    private static String[] CURSOR_FROM = {
            "type",
            "word_count",
    };
    private static int[] CURSOR_TO = {
            R.id.categoryText,
            R.id.wordCount,
    };
    private Context mContext;
    private SQLiteDatabase mDatabase;
    private View.OnClickListener mDeleteCategoryListener;

    public CustomCategoryListAdapter(Context context, SQLiteDatabase database) {
        super(context, R.layout.ct_list_item_custom_category,
                CategoryTable.queryAllCustom(database),
                CURSOR_FROM, CURSOR_TO, 0);
        mContext = context;
        mDatabase = database;
        // Returning true means the binder has set the view itself; returning false lets
        // SimpleCursorAdapter do its default text binding.
        this.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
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
        // Reports one row more than the cursor holds, for the trailing "add new" row.
        return super.getCount() + 1;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types let the list recycle add rows only as add rows and category rows only as
        // category rows.
        return TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 categories, getCount is 4, so position 3 is the add row.
        if (position == getCount() - 1) {
            return TYPE_ADD_NEW;
        }
        return TYPE_ITEM;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = this.getItemViewType(position);

        if (type == TYPE_ADD_NEW) {
            // Because the view types are separate, a recycled view for this row is always the add
            // layout and can be reused unchanged.
            if (convertView != null) {
                return convertView;
            }
            LayoutInflater inflater = (LayoutInflater)
                    mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            return inflater.inflate(R.layout.ct_list_item_custom_category_add, parent, false);
        }

        // The add row is handled above, so super never moves the cursor to a position past its
        // last row.
        return super.getView(position, convertView, parent);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View v = super.newView(context, cursor, parent);
        // The listener is attached only when a row view is created, so set it with
        // setOnDeleteItemClickListener before the list first builds its rows.
        v.findViewById(R.id.deleteButton).setOnClickListener(mDeleteCategoryListener);
        return v;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);

        // The row id is stored as the delete button's tag so that one shared listener can tell
        // which category was clicked.
        long id = cursor.getLong(cursor.getColumnIndex("_id"));
        view.findViewById(R.id.deleteButton).setTag(id);
    }

    private void setWordCountValue(View view, Cursor cursor, int columnIndex) {
        String wordCount = cursor.getString(columnIndex);
        TextView textView = (TextView) view;
        // A count of "1" uses the singular string; any other value, such as "3", is formatted into
        // the plural string.
        if ("1".equals(wordCount)) {
            textView.setText(mContext.getString(R.string.ct_word_one_item));
        } else {
            textView.setText(mContext.getString(R.string.ct_word_items_count, wordCount));
        }
    }

    public void deleteAll() {
        // Media cleanup runs first, then the custom category rows are deleted, then the list is
        // re-queried.
        WordMediaUtil.deleteAllCustomCategories(mDatabase);
        CategoryTable.deleteAllCustom(mDatabase);
        refresh();
    }

    public void delete(long categoryId) {
        WordMediaUtil.deleteCategory(mDatabase, categoryId);
        CategoryTable.delete(mDatabase, categoryId);
        refresh();
    }

    public void setOnDeleteItemClickListener(View.OnClickListener listener) {
        mDeleteCategoryListener = listener;
    }

    public void refresh() {
        // changeCursor swaps in the fresh query and closes the old cursor.
        changeCursor(CategoryTable.queryAllCustom(mDatabase));
    }
}
