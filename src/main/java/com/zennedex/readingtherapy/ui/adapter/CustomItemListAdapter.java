/*
 * Lists the words of one custom category and word type, followed by a trailing add row whose label
 * depends on the word type. Word rows show the correct text and a thumbnail loaded asynchronously
 * through the image loader from the stored file name. Each row's delete button carries the word id
 * as its tag. delete removes one word's files and then its row; deleteAll removes the media and
 * words of the whole category for this type. Both requery through refresh.
 */
package com.zennedex.readingtherapy.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennedex.readingtherapy.R;
import com.zennedex.readingtherapy.database.WordTable;
import com.zennedex.readingtherapy.database.model.Word;
import com.zennedex.readingtherapy.util.PathUtil;
import com.zennedex.readingtherapy.util.WordMediaUtil;

public class CustomItemListAdapter extends SimpleCursorAdapter {
	protected static int TYPE_ITEM = 0;
	protected static int TYPE_ADD_NEW = 1;
	protected static int TYPE_COUNT = 2;

	private static String[] CURSOR_FROM = {
		"correct_text",
		"image"
	};
	private static int[] CURSOR_TO = {
		R.id.word,
		R.id.thumbnail
	};

	private Context mContext;
	private SQLiteDatabase mDatabase;
	private long mCategoryId;
	private int mWordType;
	private View.OnClickListener mDeleteCategoryListener;

	public CustomItemListAdapter(Context context, SQLiteDatabase db, long categoryId, int wordType) {
		// The initial cursor holds only the words of this category and word type.
		super(context, R.layout.rt_list_item_custom_word,
				WordTable.selectCategoryWords(db, categoryId, wordType), CURSOR_FROM, CURSOR_TO, 0);

		mContext = context;
		mDatabase = db;
		mCategoryId = categoryId;
		mWordType = wordType;

		setViewBinder(new ViewBinder() {

			@Override
			public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
				int id = view.getId();
				// Only the thumbnail needs custom binding; the word text uses the default.
				if (id == R.id.thumbnail) {
					setThumbnailImage((ImageView) view, cursor, columnIndex);
					return true;
				}

				return false;
			}

		});
	}

	@Override
	public int getCount() {
		// One extra position for the add row. For example, 5 words make 6 rows, with the add row
		// at position 5.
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
			// A recycled add view keeps the label set when it was inflated; mWordType never
			// changes after construction, so the label stays correct.
			if (convertView != null) {
				return convertView;
			}

			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.rt_list_item_custom_word_add, parent, false);

			TextView wordText = view.findViewById(R.id.wordText);
			wordText.setText(getWordAddText());

			return view;
		}

		return super.getView(position, convertView, parent);
	}

	private String getWordAddText() {

		String addText;
		// Word types 1 to 4 each map to their own label, and any other type gives null.
		switch(mWordType) {
			case 1:
				addText = mContext.getString(R.string.rt_custom_word_add_new_phrase_match);
				break;
			case 2:
				addText = mContext.getString(R.string.rt_custom_word_add_new_phrase_completion);
				break;
			case 3:
				addText = mContext.getString(R.string.rt_custom_word_add_new_sentence_matching);
				break;
			case 4:
				addText = mContext.getString(R.string.rt_custom_word_add_new_sentence_completion);
				break;
			default:
				addText = null;
				break;
		}

		return addText;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = super.newView(context, cursor, parent);

		View removeButton = view.findViewById(R.id.deleteButton);
		// The listener is captured when the row is created, so it must be set before the list
		// builds its rows.
		removeButton.setOnClickListener(mDeleteCategoryListener);

		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		super.bindView(view, context, cursor);

		long wordId = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
		View deleteButton = view.findViewById(R.id.deleteButton);
		// The tag is a boxed Long word id, for the delete listener to pass to delete.
		deleteButton.setTag(wordId);
	}

	private void setThumbnailImage(ImageView imageView, Cursor cursor, int columnIndex) {

		String fileName = cursor.getString(columnIndex);
		// With no file name any pending load is cancelled and the view is cleared.
		if (TextUtils.isEmpty(fileName)) {
			ImageLoader.getInstance().cancelDisplayTask(imageView);
			imageView.setImageDrawable(null);
			return;
		}

		// The stored file name is turned into an image URI by PathUtil, and displayImage fills the
		// view asynchronously.
		Uri imageUri = PathUtil.getImageUri(fileName);
		ImageLoader.getInstance().displayImage(imageUri.toString(), imageView);

	}

	public void deleteAll() {
		// Media removal runs first, while the word rows for this category and type are still in
		// the database.
		WordMediaUtil.deleteCategory(mDatabase, mCategoryId, mWordType);
		WordTable.deleteAll(mDatabase, mCategoryId, mWordType);

		refresh();
	}

	public void delete(long wordId) {

		// The word is loaded before its row is deleted, so its file references are still available
		// to deleteWordFiles.
		Word word = WordTable.getWord(mDatabase, wordId);
		WordMediaUtil.deleteWordFiles(word);
		WordTable.delete(mDatabase, wordId);

		refresh();
	}

	public void setOnDeleteItemClickListener(View.OnClickListener listener) {
		mDeleteCategoryListener = listener;
	}

	public void refresh() {
		// changeCursor closes the old cursor and rebinds the list to a fresh query.
		changeCursor(WordTable.selectCategoryWords(mDatabase, mCategoryId, mWordType));
	}

}
