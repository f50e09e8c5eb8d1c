/*
 * Shows every word with a thumbnail and a checkbox and keeps each checkbox state in memory, keyed
 * by row id. The starting states come from the cursor's "selected" column when the adapter is
 * built. toggleSelection and selectAll change only the map and redraw the list, and the map is
 * written back only when storeCurrentSelection is called. The query methods report whether the
 * selection is all, some, or at least six words.
 */
package com.zennedex.comprehensiontherappy.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennedex.comprehensiontherappy.R;
import com.zennedex.comprehensiontherappy.database.WordTable;
import com.zennedex.comprehensiontherappy.util.PathUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

public class CustomizeWordListAdapter extends SimpleCursorAdapter {
    private static String[] CURSOR_FROM = {
            "word",
            "image",
            "selected",
    };
    private static int[] CURSOR_TO = {
            R.id.word,
            R.id.thumbnail,
            R.id.wordCheckBox,
    };
    /**
     * Maps each word's row id to its checked state; the binder reads it, so checkboxes show
     * in-memory changes that are not yet stored.
     */
    private Map<Long, Boolean> mSelectedItems = new HashMap<Long, Boolean>();
    private Context mContext;
    private SQLiteDatabase mDatabase;
    /**
     * Set by toggleSelection and selectAll so that storeCurrentSelection can skip the database
     * write when nothing changed.
     */
    private boolean mSelectedItemsChanged;

    public CustomizeWordListAdapter(Context context, SQLiteDatabase database) {
        super(context, R.layout.ct_list_item_select_word,
                WordTable.selectWordsSelection(context, database),
                CURSOR_FROM, CURSOR_TO, 0);
        mContext = context;
        mDatabase = database;
        // Called after super so that getCursor returns the query cursor passed to the constructor.
        loadLastSelection();
        this.setViewBinder(new ViewBinder() {
            @Override
            public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
                if (view.getId() == R.id.thumbnail) {
                    setThumbnailImage((ImageView) view, cursor, columnIndex);
                    return true;
                } else if (view.getId() == R.id.wordCheckBox) {
                    setItemSelection((CheckBox) view, cursor);
                    return true;
                }
                return false;
            }
        });
    }

    private void setThumbnailImage(ImageView view, Cursor cursor, int columnIndex) {
        String word = cursor.getString(columnIndex);
        // The value comes from the column mapped to thumbnail, which is "image".
        Uri uri = PathUtil.getImageContent(word);
        ImageLoader.getInstance().displayImage(uri.toString(), view);
    }

    private void setItemSelection(CheckBox view, Cursor cursor) {
        long wordId = cursor.getLong(cursor.getColumnIndex("_id"));
        view.setChecked(isWordSelected(wordId));
    }

    private void loadLastSelection() {
        Cursor cursor = getCursor();
        // Reads from the cursor's current position to its end; a nonzero "selected" value becomes
        // true.
        while (cursor.moveToNext()) {
            long id = cursor.getLong(cursor.getColumnIndex("_id"));
            int selection = cursor.getInt(cursor.getColumnIndex("selected"));
            mSelectedItems.put(id, selection != 0);
        }
    }

    public void storeCurrentSelection() {
        if (!mSelectedItemsChanged) {
            return;
        }
        WordTable.updateSelection(mContext, mDatabase, getSelectedWordIdList());
    }

    private String getSelectedWordIdList() {
        // For the entries {3=true, 5=false, 8=true} the result is "3,8", in HashMap iteration
        // order; if nothing is selected the result is "".
        StringBuilder builder = new StringBuilder();
        for (Entry<Long, Boolean> entry : mSelectedItems.entrySet()) {
            if (!entry.getValue()) {
                continue;
            }
            builder.append(entry.getKey());
            builder.append(',');
        }
        // Removes the trailing comma left by the last appended id.
        if (builder.length() > 0) {
            builder.deleteCharAt(builder.length() - 1);
        }
        return builder.toString();
    }

    public void toggleSelection(long wordId) {
        boolean isSelected = mSelectedItems.get(wordId);
        mSelectedItems.put(wordId, !isSelected);
        mSelectedItemsChanged = true;
        // Triggers a rebind so the checkboxes take their new state from the map.
        notifyDataSetChanged();
    }

    public boolean isWordSelected(long wordId) {
        return mSelectedItems.get(wordId);
    }

    public boolean isAllWordsSelected() {
        // Returns true for an empty map.
        for (boolean isSelected : mSelectedItems.values()) {
            if (!isSelected) {
                return false;
            }
        }
        return true;
    }

    public boolean isWordsSelectionValid() {
        // True when at least one word is selected; an empty map gives false.
        for (boolean isSelected : mSelectedItems.values()) {
            if (isSelected) {
                return true;
            }
        }
        return false;
    }

    public void selectAll(boolean selectAll) {
        // setValue changes the map entries directly, so every loaded word id is set to the same
        // state.
        for (Entry<Long, Boolean> entry : mSelectedItems.entrySet()) {
            entry.setValue(selectAll);
        }
        mSelectedItemsChanged = true;
        notifyDataSetChanged();
    }

    public boolean isWordsSelectionEnough() {
        // At least six selected words are required
        int count = 0;
        for (boolean isSelected : mSelectedItems.values()) {
            if (isSelected) {
                ++count;
            }
            // Stops as soon as six selected words are counted; with only five selected, the loop
            // ends and the method returns false.
            if (count >= 6) {
                return true;
            }
        }
        return false;
    }
}
