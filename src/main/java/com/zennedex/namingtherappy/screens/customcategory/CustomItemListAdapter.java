/*
 * Lists the words of one category, showing each word's text and a thumbnail loaded through the
 * Universal Image Loader singleton, followed by one footer row for adding an item. The adapter
 * keeps the category id, so refresh, delete and deleteAll all requery that same category's words.
 * The footer has its own view type and layout. Each word row has a delete button that shares one
 * listener and carries the word id as its tag.
 */
package com.zennedex.namingtherappy.screens.customcategory;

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
import com.zennedex.namingtherappy.R;
import com.zennedex.namingtherappy.database.WordMediaUtil;
import com.zennedex.namingtherappy.database.WordTable;
import com.zennedex.namingtherappy.utils.PathUtil;

public class CustomItemListAdapter extends SimpleCursorAdapter {
    private static String[] CURSOR_FROM = new String[]{
            "word",
            "image"
    };
    private static int[] CURSOR_TO = new int[]{
            R.id.choose_category_item_name,
            R.id.image_item
    };
    protected static int TYPE_ITEM = 0;
    protected static int TYPE_ADD_NEW = TYPE_ITEM + 1;
    protected static int TYPE_COUNT = TYPE_ADD_NEW + 1;

    private Context mContext;
    private View.OnClickListener mDeleteCategoryListener;
    private SQLiteDatabase mDatabase;
    /**
     * The category whose words are shown; every query and bulk delete is filtered by it.
     */
    private long mCategoryId;

    public CustomItemListAdapter(Context context, SQLiteDatabase db, long categoryId) {
        super(
                context,
                R.layout.edit_custom_category_item,
                WordTable.selectCategoryWords(db, categoryId),
                CURSOR_FROM,
                CURSOR_TO,
                0
        );
        mContext = context;
        mDatabase = db;
        mCategoryId = categoryId;

        // Only the image view is handled here, returning true so the default ImageView binding
        // from the column value is skipped; the word text binds normally.
        setViewBinder(new ViewBinder() {
            @Override
            public boolean setViewValue(View view, Cursor cursor, int i) {
                if (view.getId() == R.id.image_item) {
                    setThumbnailImage((ImageView) view, cursor, i);
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public int getCount() {
        // One more than the word rows, for the footer; in an empty category position 0 is the
        // footer.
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
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        if (type == TYPE_ADD_NEW) {
            // A non-null convertView here is an earlier footer, because views are recycled per
            // type.
            if (convertView == null) {
                LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(R.layout.edit_custom_category_item_footer, parent, false);
            }

            return convertView;
        } else {
            return super.getView(position, convertView, parent);
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = super.newView(context, cursor, parent);

        View deleteButton = view.findViewById(R.id.custom_category_delete);
        // One shared listener for every row, set once when the view is created.
        deleteButton.setOnClickListener(mDeleteCategoryListener);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);
        long itemId = cursor.getLong(cursor.getColumnIndex("_id"));

        View deleteButton = view.findViewById(R.id.custom_category_delete);
        // The tag is the word's _id, reset on each bind because row views are recycled.
        deleteButton.setTag(itemId);
    }

    private void setThumbnailImage(ImageView imageView, Cursor cursor, int i) {
        String imageName = cursor.getString(i);
        // The image column holds a name, which PathUtil turns into a Uri for the loader.
        Uri imageUri = PathUtil.getImageName(imageName);

        ImageLoader imageLoader = ImageLoader.getInstance();
        // displayImage loads the image asynchronously into the view.
        imageLoader.displayImage(imageUri.toString(), imageView);
    }

    public void deleteAll() {
        // Runs WordMediaUtil.deleteCategory for this category, then deletes its word rows, then
        // requeries. The category row itself is not touched here.
        WordMediaUtil.deleteCategory(mDatabase, mCategoryId);
        WordTable.deleteAll(mDatabase, mCategoryId);
        refresh();
    }

    public void delete(long wordId) {
        // The word is fetched before its row is deleted, so its files can still be found from it.
        WordMediaUtil.deleteWordFiles(WordTable.getWord(mDatabase, wordId));
        WordTable.delete(mDatabase, wordId);
        refresh();
    }

    /**
     * Must be set before rows are created, because newView reads this field only when a row view
     * is first built.
     */
    public void setOnDeleteItemClickListener(View.OnClickListener onClickListener) {
        mDeleteCategoryListener = onClickListener;
    }

    public void refresh() {
        changeCursor(WordTable.selectCategoryWords(mDatabase, mCategoryId));
    }
}
