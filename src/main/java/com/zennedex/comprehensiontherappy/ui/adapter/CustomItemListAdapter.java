/*
 * Lists the words of one custom category from a database cursor and adds one extra row after the
 * last word for adding a new word. Word text is bound by default, and thumbnails are loaded
 * through ImageLoader from a URI that PathUtil builds from the image column. newView attaches the
 * shared delete listener, and bindView tags each delete button with its row's _id, so a caller can
 * read that tag and pass it to delete. Every change re-queries the same category through refresh.
 */
package com.zennedex.comprehensiontherappy.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennedex.comprehensiontherappy.R;
import com.zennedex.comprehensiontherappy.database.WordTable;
import com.zennedex.comprehensiontherappy.util.PathUtil;
import com.zennedex.comprehensiontherappy.util.WordMediaUtil;

public class CustomItemListAdapter extends SimpleCursorAdapter {
    /**
     * View type ids used by getItemViewType; TYPE_COUNT must stay equal to the number of distinct
     * ids.
     */
    protected static int TYPE_ITEM = 0;
    protected static int TYPE_ADD_NEW = 1;
    protected static int TYPE_COUNT = 2;
    /**
     * The "word" column goes to the word view and the "image" column goes to thumbnail; the
     * thumbnail is set by the custom binder.
     */
    private static String[] CURSOR_FROM = {
            "word",
            "image",
    };
    private static int[] CURSOR_TO = {
            R.id.word,
            R.id.thumbnail,
    };
    /**
     * The category whose words are listed; refresh and deleteAll use it.
     */
    private long mCategoryId;
    private Context mContext;
    private SQLiteDatabase mDatabase;
    private View.OnClickListener mDeleteCategoryListener;

    public CustomItemListAdapter(Context context, SQLiteDatabase database, long categoryId) {
        super(context, R.layout.ct_list_item_custom_word,
                WordTable.selectCategoryWords(database, categoryId),
                CURSOR_FROM, CURSOR_TO, 0);
        mContext = context;
        mDatabase = database;
        mCategoryId = categoryId;
        this.setViewBinder(new ViewBinder() {
            @Override
            public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
                // Thumbnails are loaded asynchronously; other views fall through to the default
                // binding by returning false.
                if (view.getId() == R.id.thumbnail) {
                    setThumbnailImage((ImageView) view, cursor, columnIndex);
                    return true;
                }
                return false;
            }

        });
    }

    @Override
    public int getCount() {
        // One extra row is counted after the words, for the "add new" row.
        return super.getCount() + 1;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // With 5 words, getCount is 6, so position 5 is the add row.
        if (position == getCount() - 1) {
            return TYPE_ADD_NEW;
        }
        return TYPE_ITEM;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = this.getItemViewType(position);

        if (type == TYPE_ADD_NEW) {
            // Separate view types ensure a recycled view for this row is already the add layout.
            if (convertView != null) {
                return convertView;
            }
            LayoutInflater inflater = (LayoutInflater)
                    mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            return inflater.inflate(R.layout.ct_list_item_custom_word_add, parent, false);
        }

        // The add row is returned above, so super never moves the cursor to a position past its
        // last row.
        return super.getView(position, convertView, parent);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View v = super.newView(context, cursor, parent);
        // The listener is attached only when a row view is created, so it must be set before the
        // list first builds its rows.
        v.findViewById(R.id.deleteButton).setOnClickListener(mDeleteCategoryListener);
        return v;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);

        long id = cursor.getLong(cursor.getColumnIndex("_id"));
        // The delete button carries its word's row id, which the shared listener can read.
        view.findViewById(R.id.deleteButton).setTag(id);
    }

    private void setThumbnailImage(ImageView view, Cursor cursor, int columnIndex) {
        // The value comes from the column mapped to thumbnail, which is "image".
        String word = cursor.getString(columnIndex);
        Uri imageUri = PathUtil.getImageUri(word);
        ImageLoader.getInstance().displayImage(imageUri.toString(), view);
    }

    public void deleteAll() {
        // Category media is removed first, then the category's word rows, then the list is
        // re-queried.
        WordMediaUtil.deleteCategory(mDatabase, mCategoryId);
        WordTable.deleteAll(mDatabase, mCategoryId);
        refresh();
    }

    public void delete(long wordId) {
        // The word is fetched before its row is deleted, and the fetched value is passed to the
        // file cleanup.
        WordMediaUtil.deleteWordFiles(WordTable.getWord(mDatabase, wordId));
        WordTable.delete(mDatabase, wordId);
        refresh();
    }

    public void setOnDeleteItemClickListener(View.OnClickListener listener) {
        mDeleteCategoryListener = listener;
    }

    public void refresh() {
        // changeCursor closes the old cursor after swapping in the new query.
        changeCursor(WordTable.selectCategoryWords(mDatabase, mCategoryId));
    }
}
