/*
 * Lists the custom categories for one word type, backed by a writable database and a
 * CustomCategoryListLiteAdapter. Tapping a row opens EditCustomCategoryActivity. The last row
 * creates a new category, but only when it is the only row; otherwise a full-version-only dialog
 * is shown. Single and delete-all removals each go through a confirm dialog whose tag routes the
 * answer in onDialogButtonClick, and the category id travels in that dialog's arguments. The
 * database is opened in onCreate and closed in onDestroy after the adapter's cursor is released.
 * The list is refreshed in onRestart.
 */
package com.zennedex.readingtherapy.ui.activity;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.zennedex.readingtherapy.R;
import com.zennedex.readingtherapy.database.CategoryTable;
import com.zennedex.readingtherapy.database.DatabaseHelper;
import com.zennedex.readingtherapy.database.model.Category;
import com.zennedex.readingtherapy.ui.adapter.CustomCategoryListAdapter;
import com.zennedex.readingtherapy.ui.adapter.CustomCategoryListLiteAdapter;
import com.zennedex.readingtherapy.util.LiteUtil;
import com.zennedex.therappylib.ui.dialog.AlertDialogFragment;
import com.zennedex.therappylib.util.base.BaseCustomCategoryActivity;

/**
 * Activity for select category list for editing.
 */
public class CustomCategoryListActivity extends BaseCustomCategoryActivity implements AlertDialogFragment.AlertDialogListener {

	/**
	 * Read from the launching intent (0 when absent) and passed on to the category editor.
	 */
	public static final String EXTRA_WORD_TYPE = "word_type";

	/**
	 * Bundle key that carries the category id from the delete click to onConfirmDelete.
	 */
	private static final String ARG_DIALOG_CONFIRM_DELETE_CATEGORY_ID = "category_id";

	/**
	 * These tags are used both when showing the confirm dialogs and to dispatch their answers in
	 * onDialogButtonClick.
	 */
	private static final String TAG_DIALOG_CONFIRM_DELETE = "dialog_delete";
	private static final String TAG_DIALOG_CONFIRM_DELETE_ALL = "dialog_delete_all";


    private Toolbar mToolbar;
	private View mHomeButton;
	private ListView mListView;
	private View mBackupButton;
    private View mDeleteAllButton;

	private SQLiteDatabase mDatabase;
	private CustomCategoryListAdapter mListAdapter;
	private int mWordType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rt_activity_custom_category_list);

        // On API level 35 and above, the root view fits system windows so its content stays clear
        // of the system bars.
        if (Build.VERSION.SDK_INT >= 35) {
            findViewById(R.id.root).setFitsSystemWindows(true);
        }

		// Store the word type for later usage
		mWordType = getIntent().getIntExtra(EXTRA_WORD_TYPE, 0);

		// Create database
		mDatabase = new DatabaseHelper(this).getWritableDatabase();

		// Views must be bound before loadContentView, which uses the view fields.
		setupToolbar();
		bindContentView();
		loadContentView();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Reload the categories again
		mListAdapter.refresh();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the adapter's cursor before the database it reads from is closed.
		mListAdapter.changeCursor(null);
		mDatabase.close();
	}

    private void setupToolbar() {
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView title = mToolbar.findViewById(R.id.title);
        title.setText(R.string.rt_title_activity_custom_category_list);
    }

	/**
	 * Call {@link #loadContentView()} once completed binding the views
	 */
	private void bindContentView() {
		mHomeButton = findViewById(R.id.action_home);
		mListView = (ListView) findViewById(R.id.listview);
        mBackupButton = findViewById(R.id.backupButton);
        mDeleteAllButton = findViewById(R.id.deleteAllButton);
	}

	private void loadContentView() {
		mHomeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The lite adapter is always used here, held through its base type.
		mListAdapter = new CustomCategoryListLiteAdapter(this, mDatabase, mWordType);
		mListAdapter.setOnDeleteItemClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The adapter must tag each delete view with its category id as a Long; a null tag
				// would fail when unboxed in putLong.
				Long categoryId = (Long) v.getTag();
				AlertDialogFragment confirmDialog = AlertDialogFragment.newConfirmInstance(null,
						getString(R.string.rt_custom_category_confirm_delete));
				// The id goes into the arguments bundle that newConfirmInstance created, before
				// the dialog is shown.
				confirmDialog.getArguments().putLong(ARG_DIALOG_CONFIRM_DELETE_CATEGORY_ID, categoryId);
				confirmDialog.show(getSupportFragmentManager(), TAG_DIALOG_CONFIRM_DELETE);
			}
		});

		mListView.setAdapter(mListAdapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onCategoryItemClick(position, id);
			}

		});

		mBackupButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackupButton();
			}
		});

		// Hide backup button
		mBackupButton.setVisibility(View.INVISIBLE);

        mDeleteAllButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialogFragment confirmDialog = AlertDialogFragment.newConfirmInstance(null,
                        getString(R.string.rt_custom_category_confirm_delete_all));
                confirmDialog.show(getSupportFragmentManager(), TAG_DIALOG_CONFIRM_DELETE_ALL);
            }
        });
    }

	private void onCategoryItemClick(int position, long id) {
		Intent intent = new Intent(this, EditCustomCategoryActivity.class);
		// The last row is the New Category entry. With a count of 1, position 0 creates a
		// category. With a count of 3, position 2 is above 0, so the full-only dialog is shown
		// instead.
		if (position == mListAdapter.getCount() - 1) {
			if (position > 0) {
				int resId = R.string.custom_category_full_only_message;
				LiteUtil.showFullOnlyDialog(this, getSupportFragmentManager(), resId);
				return;
			}

			// Create a new category by clicking on the New Category
			// button.
			String categoryName = CategoryTable.getUniqueDefaultName(this, mDatabase);
			Category category = new Category(categoryName);
			category.setCustom(true);
			id = CategoryTable.insert(mDatabase, category);
		}
		// The editor reads the id under the literal key "category_id".
		intent.putExtra("category_id", id);
		intent.putExtra(EXTRA_WORD_TYPE, mWordType);
		startActivity(intent);
	}

	@Override
	public void onDialogButtonClick(AlertDialogFragment dialog) {
		// Dialogs shown without a tag, such as the error messages here, also reach this callback
		// and are ignored.
		if (dialog.getTag() == null) {
			return;
		}

		switch (dialog.getTag()) {
		case TAG_DIALOG_CONFIRM_DELETE:
			onConfirmDelete(dialog);
			break;

        case TAG_DIALOG_CONFIRM_DELETE_ALL:
            onConfirmDeleteAll(dialog);
            break;
        }
	}

	@Override
	public void onDialogCancel(AlertDialogFragment dialog) {
		// Do nothing
	}

	private void onConfirmDelete(AlertDialogFragment dialog) {
		// Delete the selected category
		Bundle arg = dialog.getArguments();
		long id = arg.getLong(ARG_DIALOG_CONFIRM_DELETE_CATEGORY_ID);

		// A false result from delete means the category was not removed, and the user is told
		// about its remaining items.
		if (!mListAdapter.delete(id)) {
			AlertDialogFragment.newInstance(null, getString(R.string.rt_custom_category_delete_remining_items)).show(
					getSupportFragmentManager(), null);
		}
	}

    private void onConfirmDeleteAll(AlertDialogFragment dialog) {
        // Delete all categories
        if (! mListAdapter.deleteAll() ) {
            AlertDialogFragment.newInstance(null, getString(R.string.rt_custom_category_delete_all_remining_items)).show(
                    getSupportFragmentManager(), null);
        }
    }

	@Override
	protected boolean onBackupButton() {
		// The base class can refuse; in that case the backup screen is not opened.
		if (! super.onBackupButton()) {
			return false;
		}

        Intent backupIntent = new Intent(this, BackupCustomActivity.class);
        startActivity(backupIntent);
        return true;
    }
}
