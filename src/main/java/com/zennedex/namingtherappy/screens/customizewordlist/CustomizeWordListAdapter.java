/*
 * Binds word rows from the database to list items, each with a name, a thumbnail and a check box.
 * It also keeps a selection map from each word's _id to a selected flag, seeded from the available
 * column when the adapter is built. Toggling one word and selecting all change only the map and
 * set a changed flag, then redraw. storeCurrentSelection passes the selected ids as a
 * comma-separated string to WordTable.updateSelection, and only after such a change. Check boxes
 * read the map rather than the cursor, so unsaved choices show on screen.
 */
package com.zennedex.namingtherappy.screens.customizewordlist;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennedex.namingtherappy.R;
import com.zennedex.namingtherappy.database.WordTable;
import com.zennedex.namingtherappy.utils.PathUtil;

import java.util.HashMap;
import java.util.Map;

/**
 *  Adapter for list of word on the Customize list screen
 */

public class CustomizeWordListAdapter extends SimpleCursorAdapter {

    /**
     * These columns map in order to the views in CURSOR_TO; image and available are bound by the
     * custom view binder, and word by the default text binding.
     */
    private static String CURSOR_FROM[] = { "word", "image", "available" };
    private static int CURSOR_TO[] = { R.id.customize_word_list_word_name, R.id.customize_word_list_word_thumbnail, R.id.choose_category_checkBox };

    private Context mContext;

    /**
     * Set by every toggle and select-all and never cleared here, so after the first change each
     * store call writes.
     */
    private boolean mSelectedItemsChanged;
    private Map<Long, Boolean> mSelectedItems; // selection status of words (true for available words)

    private SQLiteDatabase mDatabase;

    public CustomizeWordListAdapter(Context context, final SQLiteDatabase database) {
        super(context, R.layout.customize_word_list_item, WordTable.selectWordsSelection(context, database), CURSOR_FROM, CURSOR_TO, 0);
        mSelectedItems = new HashMap<Long, Boolean>();
        mContext = context;
        mDatabase = database;
        loadLastSelection();

        // Returning true takes over binding for the thumbnail and the check box; false leaves the
        // word name to the default text binding.
        setViewBinder(new ViewBinder() {
            @Override
            public boolean setViewValue(View view, Cursor cursor, int i) {
                if (view.getId() == R.id.customize_word_list_word_thumbnail) {
                    setThumbnailImage((ImageView) view, cursor, i);
                    return true;
                }
                if (view.getId() == R.id.choose_category_checkBox) {
                    setItemSelection((CheckBox)view, cursor);
                    return true;
                }
                return false;
            }
        });
    }

    private void setThumbnailImage(ImageView view, Cursor cursor, int i) {
        // The image column value is turned into a Uri by PathUtil, and Universal Image Loader
        // shows it in the view.
        Uri uri = PathUtil.getImageName(cursor.getString(i));
        ImageLoader.getInstance().displayImage(uri.toString(), view);
    }

    private void setItemSelection(CheckBox view, Cursor cursor) {
        final long id = cursor.getLong(cursor.getColumnIndex("_id"));
        // The box reflects the in-memory map, not the cursor's available column, so toggles show
        // before they are saved.
        final boolean isSelected = isWordSelected(id);
        view.setChecked(isSelected);
    }

    private void loadLastSelection() {
        Cursor cursor = getCursor();
        // A fresh cursor sits before its first row, so this visits every row once; the adapter
        // moves the cursor itself when it later binds rows.
        while (cursor.moveToNext()) {
            final long id = cursor.getLong(cursor.getColumnIndex("_id"));
            final int available = cursor.getInt(cursor.getColumnIndex("available"));
            // Any nonzero available value counts as selected.
            mSelectedItems.put(id, available != 0);
        }
    }

    public void storeCurrentSelection() {
        if (!mSelectedItemsChanged)
            return;
        // For example, the map {3=true, 7=false, 9=true} gives "3,9" or "9,3", since HashMap order
        // is not fixed; no selected words gives "".
        final String selection = getSelectedWordIdList();
        WordTable.updateSelection(mContext, mDatabase, selection);
    }

    private String getSelectedWordIdList()
    {
        StringBuilder wordIdList = new StringBuilder();
        for (Map.Entry<Long, Boolean> entry : mSelectedItems.entrySet()) {
            if (!entry.getValue())
                continue;

            wordIdList.append(entry.getKey()).append(',');
        }
        // Drops the trailing comma, and is skipped when nothing was appended.
        if (wordIdList.length() > 0)
            wordIdList.deleteCharAt(wordIdList.length() - 1);

        return  wordIdList.toString();
    }

    public void toggleSelection(final long id) {
        // id must be one loaded from the cursor; for any other id get returns null and unboxing it
        // throws.
        Boolean isSelected = mSelectedItems.get(id);
        mSelectedItems.put(id, !isSelected);
        mSelectedItemsChanged = true;
        // The redraw re-binds the check boxes from the updated map.
        notifyDataSetChanged();
    }

    public boolean isWordSelected(final long id) {
        return mSelectedItems.get(id);
    }

    /**
     * An empty map counts as all selected.
     */
    public boolean isAllWordsSelected() {
        for (Boolean selected : mSelectedItems.values()) {
            if (!selected)
                return false;
        }
        return true;
    }

    /**
     * Returns true once any word is selected; an empty map gives false.
     */
    public boolean isWordsSelectionValid() {
        for (Boolean selected : mSelectedItems.values()) {
            if (selected)
                return true;
        }
        return false;
    }

    public void selectAll(boolean all) {
        for (Map.Entry<Long, Boolean> entry: mSelectedItems.entrySet()) {
            entry.setValue(all);
        }
        mSelectedItemsChanged = true;
        notifyDataSetChanged();
    }

    /**
     * Counting stops as soon as six selected words are found. Five selected gives false; a sixth
     * gives true.
     */
    public boolean isWordsSelectionEnough() {
        int wordCount = 0;
        for (Boolean selected : mSelectedItems.values()) {
            if (selected)
                wordCount++;

            if (wordCount >= 6)
                return true;
        }
        return false;
    }
}
