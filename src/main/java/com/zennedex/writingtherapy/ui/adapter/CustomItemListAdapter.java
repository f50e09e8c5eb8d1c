/*
 * Lists the words of one category and language from WordTable.selectCategoryWords, binding each
 * word's text and loading its thumbnail, with one extra add row after the last word. The delete
 * button on each word row holds the word's _id as its tag and calls the listener given to
 * setOnDeleteItemClickListener. delete and deleteAll remove media files and table rows, then
 * refresh re-queries the same category and language.
 */
package com.zennedex.writingtherapy.ui.adapter;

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
import com.zennedex.writingtherapy.R;
import com.zennedex.writingtherapy.database.WordTable;
import com.zennedex.writingtherapy.util.PathUtil;
import com.zennedex.writingtherapy.util.WordMediaUtil;

public class CustomItemListAdapter extends SimpleCursorAdapter {

	private static String[] CURSOR_FROM = {
			"word",
			"image",
			};

	private static int[] CURSOR_TO = {
			R.id.word,
			R.id.thumbnail,
			};

	/**
	 * Shared with the Lite subclass, which checks positions against TYPE_ADD_NEW.
	 */
	protected static int TYPE_ITEM      = 0;
	protected static int TYPE_ADD_NEW   = 1;
	protected static int TYPE_COUNT     = 2;

	private Context mContext;
	private SQLiteDatabase mDatabase;
	private View.OnClickListener mDeleteCategoryListener;
	private long mCategoryId;
	private String mLanguage;

	public CustomItemListAdapter(Context context,
								 SQLiteDatabase database,
								 long categoryId,
								 String language) {
		super(context, R.layout.wt_list_item_custom_word,
				WordTable.selectCategoryWords(database, categoryId, language),
				CURSOR_FROM,
				CURSOR_TO,
				0);
		mContext = context;
		mDatabase = database;
		mCategoryId = categoryId;
		mLanguage = language;

		// Only the thumbnail is bound specially; returning false leaves the word text to the
		// default binding.
		setViewBinder(new ViewBinder() {
			@Override
			public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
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
		// The add row follows the words; for example, three words give a count of 4 with the add
		// row at position 3.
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

			// The add row has its own view type, so a recycled view passed here is a previous add
			// row and is reused as is.
			if (convertView != null) {
				return convertView;
			}

			LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			return vi.inflate(R.layout.wt_list_item_custom_word_add, parent, false);
		}

		return super.getView(position, convertView, parent);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = super.newView(context, cursor, parent);
		// Read when each row view is created, so the listener must be set before the list first
		// draws.
		view.findViewById(R.id.deleteButton).setOnClickListener(mDeleteCategoryListener);
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		super.bindView(view, context, cursor);

		long itemId = cursor.getLong(cursor.getColumnIndex("_id"));
		view.findViewById(R.id.deleteButton).setTag(itemId);
	}

	private void setThumbnailImage(ImageView imageView, Cursor cursor, int columnIndex) {

		String thumbnailPath = cursor.getString(columnIndex);

		// PathUtil turns the stored image value into a URI, and ImageLoader then loads it into the
		// view asynchronously.
		Uri imageUri = PathUtil.getImageUri(thumbnailPath);

		ImageLoader.getInstance().displayImage(imageUri.toString(), imageView);
	}

	public void deleteAll() {
		// Media for the whole category is cleared first, then the word rows of this category are
		// deleted.
		WordMediaUtil.deleteCategory(mDatabase, mCategoryId);
		WordTable.deleteAll(mDatabase, mCategoryId);

		refresh();
	}

	public void delete(long id) {
		// The word is fetched before its row is deleted, because its files are located from that
		// record.
		WordMediaUtil.deleteWordFiles(WordTable.getWord(mDatabase, id));
		WordTable.delete(mDatabase, id);

		refresh();
	}

	public void setOnDeleteItemClickListener(View.OnClickListener listener) {
		mDeleteCategoryListener = listener;
	}

	public void refresh() {
		// Re-queries with the category and language stored at construction, and changeCursor
		// closes the old cursor.
		changeCursor(WordTable.selectCategoryWords(mDatabase, mCategoryId, mLanguage));
	}
}
