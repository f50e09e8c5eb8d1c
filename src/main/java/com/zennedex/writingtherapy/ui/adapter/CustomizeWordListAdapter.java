/*
 * Shows every word from WordTable.selectWordsSelection with a thumbnail and a checkbox, and keeps
 * the checked state in an in-memory map keyed by word _id. That map is filled once from the
 * cursor's selected column. Toggling and select-all change only the map and redraw the list.
 * storeCurrentSelection writes the selected ids back through WordTable.updateSelection as a
 * comma-separated list, and only after a change. The is-methods report whether all, any or at
 * least six words are chosen.
 */
package com.zennedex.writingtherapy.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennedex.writingtherapy.R;
import com.zennedex.writingtherapy.database.WordTable;
import com.zennedex.writingtherapy.util.PathUtil;

import java.util.HashMap;
import java.util.Map;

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

	private Context mContext;
	private SQLiteDatabase mDatabase;
	/**
	 * Holds each word id from the first cursor; looking up an id that was not loaded returns null,
	 * which fails when unboxed in toggleSelection and isWordSelected.
	 */
	private Map<Long, Boolean> mSelectedItems = new HashMap<>();
	/**
	 * Set by a toggle or by select-all; it lets storeCurrentSelection skip the write when nothing
	 * was changed.
	 */
	private boolean mSelectedItemsChanged;

	public CustomizeWordListAdapter(Context context,
									SQLiteDatabase database) {
		super(context,
				R.layout.wt_list_item_select_word,
				WordTable.selectWordsSelection(context, database),
				CURSOR_FROM,
				CURSOR_TO,
				0);

		mContext = context;
		mDatabase = database;
		loadLastSelection();

		setViewBinder(new ViewBinder() {
			@Override
			public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
				if (view.getId() == R.id.thumbnail) {

					setThumbnailImage((ImageView) view, cursor, columnIndex);
					return true;

				} else if (view.getId() == R.id.wordCheckBox) {

					// The checkbox reflects the map rather than the cursor's selected column, so
					// unsaved toggles still show after rebinding.
					setItemSelection((CheckBox) view, cursor);
					return true;
				}
				return false;
			}
		});
	}

	private void setThumbnailImage(ImageView imageView, Cursor cursor, int columnIndex) {

		String thumbnailPath = cursor.getString(columnIndex);

		Uri imageUri = PathUtil.getImageUri(thumbnailPath);

		ImageLoader.getInstance().displayImage(imageUri.toString(), imageView);
	}

	private void setItemSelection(CheckBox checkBox, Cursor cursor) {

		long itemId = cursor.getLong(cursor.getColumnIndex("_id"));
		checkBox.setChecked(isWordSelected(itemId));
	}

	private void loadLastSelection() {
		Cursor cursor = getCursor();

		// A fresh cursor starts before its first row, so each row is read once; any non-zero
		// selected value counts as chosen.
		while (cursor.moveToNext()) {

			long itemId = cursor.getLong(cursor.getColumnIndex("_id"));
			int selection = cursor.getInt(cursor.getColumnIndex("selected"));

			mSelectedItems.put(itemId, (selection != 0));
		}
	}

	public void storeCurrentSelection() {
		if (!mSelectedItemsChanged) {
			return;
		}

		String selectedIdList = getSelectedWordIdList();

		WordTable.updateSelection(mContext, mDatabase, selectedIdList);
	}

	private String getSelectedWordIdList() {

		StringBuilder idStringBuilder = new StringBuilder();

		// Ids follow HashMap iteration order: for example, {3=true, 5=false, 8=true} yields 3 and
		// 8 joined by a comma in some order, and no selection yields an empty string.
		for (Map.Entry<Long, Boolean> entry : mSelectedItems.entrySet()) {

			if (!entry.getValue()) {
				continue;
			}

			idStringBuilder.append(entry.getKey());
			idStringBuilder.append(',');
		}

		if (idStringBuilder.length() > 0) {
			// Drops the trailing comma left after the last id.
			idStringBuilder.deleteCharAt(idStringBuilder.length() - 1);
		}

		return idStringBuilder.toString();
	}

	public void toggleSelection(long itemId) {
		boolean selection = mSelectedItems.get(itemId);
		mSelectedItems.put(itemId, !selection);
		mSelectedItemsChanged = true;
		// notifyDataSetChanged rebinds the visible rows so their checkboxes pick up the new state.
		notifyDataSetChanged();
	}

	public boolean isWordSelected(long itemId) {
		return mSelectedItems.get(itemId);
	}

	public boolean isAllWordsSelected() {

		// An empty map returns true here, while isWordsSelectionValid returns false for it.
		for (Boolean selection : mSelectedItems.values()) {

			if (!selection) {
				return false;
			}
		}

		return true;
	}

	public boolean isWordsSelectionValid() {

		for (Boolean selection : mSelectedItems.values()) {

			if (selection) {

				return true;
			}
		}

		return false;
	}

	public void selectAll(boolean selectAll) {

		for (Map.Entry<Long, Boolean> entry : mSelectedItems.entrySet()) {

			entry.setValue(selectAll);
		}

		mSelectedItemsChanged = true;
		notifyDataSetChanged();
	}

	public boolean isWordsSelectionEnough() {

		int count = 0;
		for (Boolean selection : mSelectedItems.values()) {

			if (selection) {
				count++;
			}

			// Returns as soon as the sixth selected word is counted; five or fewer selected words
			// give false.
			if (count >= 6) {
				return true;
			}
		}
		return false;
	}
}
