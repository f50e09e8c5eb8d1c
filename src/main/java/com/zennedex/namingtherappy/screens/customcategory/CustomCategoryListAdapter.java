/*
 * Binds a cursor of custom categories to list rows, showing each name and a formatted word count,
 * and adds one footer row after them for adding a category. The footer has its own view type, so
 * the ListView never hands a recycled category row to the footer or the other way round. Every
 * row's delete button shares one listener supplied by the activity and carries its row's category
 * id as a tag. delete, deleteAll and refresh change the database first, then swap in a fresh
 * cursor, which closes the old one.
 */
package com.zennedex.namingtherappy.screens.customcategory;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import com.zennedex.namingtherappy.R;
import com.zennedex.namingtherappy.database.CategoryTable;
import com.zennedex.namingtherappy.database.WordMediaUtil;

public class CustomCategoryListAdapter extends SimpleCursorAdapter {
    /**
     * Cursor column names, matched by index to the view ids in CURSOR_TO.
     */
    private static String[] CURSOR_FROM = new String[]{
            "name",
            "word_count"
    };
    private static int[] CURSOR_TO = new int[]{
            R.id.custom_category_category_name,
            R.id.custom_category_number_of_items
    };
    /**
     * View type ids. getViewTypeCount returns TYPE_COUNT, which is 2, and getItemViewType must
     * always return a value below it.
     */
    protected static int TYPE_ITEM = 0;
    protected static int TYPE_ADD_NEW = TYPE_ITEM + 1;
    protected static int TYPE_COUNT = TYPE_ADD_NEW + 1;

    private Context mContext;
    private View.OnClickListener mDeleteCategoryListener;
    private SQLiteDatabase mDatabase;

    public CustomCategoryListAdapter(Context context, SQLiteDatabase db, String lang) {
        super(
                context,
                R.layout.custom_category_list_item,
                CategoryTable.queryAllCustom(db),
                CURSOR_FROM,
                CURSOR_TO,
                0
        );
        mContext = context;
        mDatabase = db;

        // Only the word-count view is handled here. Returning true skips the default text binding
        // for it, and returning false lets the name bind normally.
        setViewBinder(new ViewBinder() {
            @Override
            public boolean setViewValue(View view, Cursor cursor, int i) {
                if (view.getId() == R.id.custom_category_number_of_items) {
                    setWordCountValue(view, cursor, i);
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public int getCount() {
        // One more than the cursor rows, for the footer. With an empty cursor the count is 1 and
        // position 0 is the footer.
        return super.getCount() + 1;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // For example, with 3 categories getCount is 4, so position 3 is the footer.
        if (position == getCount() - 1) {
            return TYPE_ADD_NEW;
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        if (type == TYPE_ADD_NEW) {
            // The ListView recycles views per type, so a non-null convertView here is an earlier
            // footer and can be reused unchanged.
            if (convertView == null) {
                LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(R.layout.edit_categories_footer, parent, false);
            }

            return convertView;
        } else {
            // Cursor rows go through the base adapter, which calls newView and bindView below.
            return super.getView(position, convertView, parent);
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = super.newView(context, cursor, parent);

        View deleteButton = view.findViewById(R.id.custom_category_delete);
        // The listener is the same for every row, so it is set once when the view is created; only
        // the tag changes on each bind.
        deleteButton.setOnClickListener(mDeleteCategoryListener);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);
        long categoryId = cursor.getLong(cursor.getColumnIndex("_id"));

        View deleteButton = view.findViewById(R.id.custom_category_delete);
        // The tag is reset on every bind because recycled row views move between categories.
        deleteButton.setTag(categoryId);
    }

    private void setWordCountValue(View view, Cursor cursor, int i) {
        // The count is read as a string and inserted into the formatted resource string.
        String count = cursor.getString(i);
        TextView numberView = (TextView) view;
        numberView.setText(mContext.getString(R.string.nt_word_items_count, count));
    }

    public void deleteAll() {
        // Media cleanup runs before the custom category rows are deleted, and the list is
        // requeried afterwards.
        WordMediaUtil.deleteAllCustomCategories(mDatabase);
        CategoryTable.deleteAllCustom(mDatabase);
        refresh();
    }

    public void delete(long categoryId) {
        WordMediaUtil.deleteCategory(mDatabase, categoryId);
        CategoryTable.delete(mDatabase, categoryId);
        refresh();
    }

    /**
     * Must be called before the list creates its rows, because newView reads this field only when
     * a row view is first built.
     */
    public void setOnDeleteItemClickListener(View.OnClickListener onClickListener) {
        mDeleteCategoryListener = onClickListener;
    }

    public void refresh() {
        // changeCursor closes the previous cursor after swapping in the new query.
        changeCursor(CategoryTable.queryAllCustom(mDatabase));
    }
}
