/*
 * Shows all words in an expandable list grouped by word type, each with a checkbox. The groups
 * come from selectWordGroups, and each group's children are queried by its type through
 * selectWordsSelection. Selection is held in memory in mSelectedItems, keyed by word id.
 * initSelection seeds it from the "selected" column, toggleSelection and selectAll change it, and
 * isWordSelected reads it, falling back to the column for unknown ids. storeCurrentSelection
 * writes the selected ids back as one comma-separated list. Checking helpers report whether any
 * words, all words, or at least six per group are selected.
 */
package com.zennedex.readingtherapy.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SimpleCursorTreeAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennedex.readingtherapy.R;
import com.zennedex.readingtherapy.database.WordTable;
import com.zennedex.readingtherapy.database.model.Word;
import com.zennedex.readingtherapy.util.PathUtil;
import com.zennedex.therappylib.util.Log;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class CustomizeWordListAdapter extends SimpleCursorTreeAdapter {

    /** instance counter */
    public static int sInst = 0;
    /**
     * Number of this instance, taken from sInst at construction.
     */
    private int inst = 0;

    private static String[] GROUP_FROM =  {
            "type"
    };
    private static int[] GROUP_TO = {
            R.id.groupName
    };

    /**
     * The "selected" column is bound to the checkbox through the custom binder, not by default
     * binding.
     */
    private static String[] CHILD_FROM =  {
            "correct_text", "image", "selected"
    };
    private static int[] CHILD_TO = {
            R.id.word, R.id.thumbnail, R.id.wordCheckBox
    };

    private Context mContext;
    private SQLiteDatabase mDatabase;
    /**
     * In-memory selection that overrides the database column until storeCurrentSelection writes it
     * back.
     */
    private Map<Long, Boolean> mSelectedItems = new HashMap<>();

    public CustomizeWordListAdapter(Context context, SQLiteDatabase db) {
        super(context, WordTable.selectWordGroups(db), R.layout.rt_list_item_select_word_group, GROUP_FROM, GROUP_TO,
                R.layout.rt_list_item_select_word, CHILD_FROM, CHILD_TO);

        // Pre-increment, so the first adapter created is numbered 1.
        inst = ++sInst;
        mContext = context;
        mDatabase = db;
        // Runs after super has stored the group cursor, which initSelection walks through
        // getCursor.
        initSelection();

        setViewBinder(new ViewBinder() {

            @Override
            public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
                int id = view.getId();
                if (id == R.id.groupName) {
                    setGroupTitle((TextView) view, cursor, columnIndex);
                    return true;
                }

                if (id == R.id.thumbnail) {
                    setThumbnailImage((ImageView) view, cursor, columnIndex);
                    return true;
                }

                if (id == R.id.wordCheckBox) {
                    setItemSelection((CheckBox) view, cursor, columnIndex);
                    return true;
                }

                return false;
            }

        });
    }

    @Override
    protected Cursor getChildrenCursor(Cursor groupCursor) {
        // Each call runs a new query for the group's type. Cursors returned to the tree adapter
        // are managed by it, and the ones initSelection and isWordsSelectionEnough request
        // directly are closed by those methods.
        int type = groupCursor.getInt(groupCursor.getColumnIndex("type"));
        return WordTable.selectWordsSelection(mContext, mDatabase, type);
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = super.getGroupView(groupPosition, isExpanded, convertView, parent);

        ImageView iconExpand = view.findViewById(R.id.expand);
        // Group views are recycled, so the expand or collapse icon is reset on every call to match
        // isExpanded.
        iconExpand.setImageResource(isExpanded ? R.drawable.rt_ic_btn_collapse : R.drawable.rt_ic_btn_expand);

        return view;
    }

    private void setGroupTitle(TextView textView, Cursor cursor, int columnIndex) {
        int type = cursor.getInt(columnIndex);
        // getTypeString gives a string resource id for the type number.
        String typeStr = textView.getContext().getString(Word.getTypeString(type));
        textView.setText(typeStr);
    }

    private void initSelection() {
        Cursor groupCursor = getCursor();
        groupCursor.moveToFirst();
        do {
            Cursor childCursor = getChildrenCursor(groupCursor);
            if (childCursor == null) {
                // In a do-while, continue jumps to the loop condition, so the loop moves on to the
                // next group.
                continue;
            }

            childCursor.moveToFirst();
            int selectedIndex = childCursor.getColumnIndex("selected");
            int idIndex = childCursor.getColumnIndex(BaseColumns._ID);
            do {
                long id = childCursor.getLong(idIndex);
                // Any nonzero column value counts as selected; for example 1 gives true and 0
                // gives false.
                boolean selected = (childCursor.getInt(selectedIndex) != 0);
                mSelectedItems.put(id, selected);
            } while (childCursor.moveToNext());

            childCursor.close();
        } while (groupCursor.moveToNext());

        // The selected count is only used for the debug log.
        Collection<Boolean> values =  mSelectedItems.values();
        int numSelected = 0;
        for (Boolean b : values) {
            if (b) {
                ++numSelected;
            }
        }
        Log.d(getClass().getSimpleName(), "initSelection: numSelected = " + numSelected);
    }

    private void setThumbnailImage(ImageView imageView, Cursor cursor, int columnIndex) {
        String fileName = cursor.getString(columnIndex);
        if (TextUtils.isEmpty(fileName)) {
            imageView.setImageDrawable(null);
            return;
        }

        Uri imageUri = PathUtil.getImageUri(fileName);
        ImageLoader.getInstance().displayImage(imageUri.toString(), imageView);

    }

    private void setItemSelection(CheckBox checkBox, Cursor cursor, int index) {

        long id = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
        boolean selected;
        // The map wins over the column, so a toggled state survives rebinding. For example, a word
        // stored as 0 but toggled on shows as checked.
        if (mSelectedItems.containsKey(id)) {
            selected = mSelectedItems.get(id);
        } else {
            int selectedValue = cursor.getInt(index);
            selected = (selectedValue != 0);
        }

        checkBox.setChecked(selected);
    }

    public void storeCurrentSelection() {

        // initSelection puts an entry for every word row, so an empty map means there were no
        // words and nothing is written.
        if (mSelectedItems.size() == 0) {
            return;
        }

        WordTable.updateSelection(mContext, mDatabase, getSelectedWordIdList());
    }

    /**
     * Builds the ids in adapter order. For example, selected ids 3, 7 and 12 give "3,7,12", and no
     * selection gives an empty string.
     */
    private String getSelectedWordIdList() {
        StringBuilder idString = new StringBuilder();

        int groupCount = getGroupCount();
        for (int i = 0; i < groupCount; ++i) {
            int childCount = getChildrenCount(i);
            for (int j = 0; j < childCount; ++j) {
                boolean selected = isWordSelected(i, j);
                if (selected) {
                    long id = getChildId(i, j);
                    idString.append(id);
                    idString.append(',');
                }
            }
        }

        // delete trailing comma
        if (idString.length() > 0) {
            // Every id is followed by a comma, so only the last one is removed.
            idString.deleteCharAt(idString.length() - 1);
        }

        return idString.toString();
    }

    public void toggleSelection(View view, long id) {
        Log.d(getClass().getSimpleName(), "toggleSelection: id = " + id);
        boolean b = mSelectedItems.containsKey(id);
        Log.d(getClass().getSimpleName(), "toggleSelection: contains = " + b);

        CheckBox checkBox = view.findViewById(R.id.wordCheckBox);
        // The new state is the opposite of what the checkbox currently shows, and it is stored in
        // the map so later binds repeat it.
        boolean isChecked = !checkBox.isChecked();
        checkBox.setChecked(isChecked);
        mSelectedItems.put(id, isChecked);

        // Rebinding makes every visible row read its state through setItemSelection, and so from
        // the map.
        notifyDataSetChanged();
    }

    public boolean isWordSelected(int groupPosition, int childPosition) {

        boolean selected;

        // For cursor tree adapters, the child id is the row's _id, which matches the map keys.
        long id = getChildId(groupPosition, childPosition);
        if (mSelectedItems.containsKey(id)) {
            selected = mSelectedItems.get(id);
        } else {
            Cursor cursor = getChild(groupPosition, childPosition);
            selected = (cursor.getInt(cursor.getColumnIndex("selected")) != 0);
        }

        return selected;
    }

    /**
     * Check if all words are selected
     */
    public boolean isAllWordsSelected() {
        int groupCount = getGroupCount();
        for (int i = 0; i < groupCount; ++i) {
            int childCount = getChildrenCount(i);
            for (int j = 0; j < childCount; ++j) {
                boolean selected = isWordSelected(i, j);
                // Returns at the first unselected word; with no words at all, the result is true.
                if (!selected) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Check if selected words are valid
     */
    public boolean isWordsSelectionValid() {
        int groupCount = getGroupCount();
        for (int i = 0; i < groupCount; ++i) {
            int childCount = getChildrenCount(i);
            for (int j = 0; j < childCount; ++j) {
                boolean selected = isWordSelected(i, j);
                // Returns at the first selected word; with none selected, or no words, the result
                // is false.
                if (selected) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Select / unselect all words in all word groups
     * @param select true to select all words otherwise false
     */
    public void selectAll(boolean select) {

        int groupCount = getGroupCount();
        for (int groupPosition = 0; groupPosition < groupCount; ++groupPosition) {
            selectAllGroup(groupPosition, select);
        }

        // The map alone is changed by selectAllGroup, so this refresh is what updates the
        // checkboxes.
        notifyDataSetChanged();
    }

    private void selectAllGroup(int groupPosition, boolean select) {

        int childCount = getChildrenCount(groupPosition);
        for (int childPosition = 0; childPosition < childCount; ++childPosition) {
            long id = getChildId(groupPosition, childPosition);
            mSelectedItems.put(id, select);
        }

    }

    // Checks that every word group has at least 6 selected words.
    public boolean isWordsSelectionEnough() {
        // Within each group, counting stops as soon as 6 selected words are found. For example, if
        // the sixth selected word sits at row 8 of 10, rows 9 and 10 are never read.
        Cursor groupCursor = getCursor();
        groupCursor.moveToFirst();
        do {
            Cursor childCursor = getChildrenCursor(groupCursor);

            if (childCursor == null) {
                // continue jumps to the group cursor's moveToNext, so the loop moves on to the
                // next group.
                continue;
            }

            childCursor.moveToFirst();
            int selectCount = 0;
            do {
                int idIndex = childCursor.getColumnIndex(BaseColumns._ID);
                long id = childCursor.getLong(idIndex);
                // Reads the map directly, so each child id must already have an entry;
                // initSelection puts one there for every row.
                boolean selected = mSelectedItems.get(id);
                if (selected) {
                    ++selectCount;
                }
            } while (selectCount < 6 && childCursor.moveToNext());
            if (selectCount < 6) {
                // A group with fewer than 6 selected words ends the check; its cursor is closed
                // before returning false.
                childCursor.close();
                return false;
            }
            childCursor.close();
        } while (groupCursor.moveToNext());
        return true;
    }

    public void onDestroy() {
        mDatabase = null;
        // Passing null releases the group cursor the adapter holds; changeCursor closes the old
        // one.
        changeCursor(null);
    }

}
