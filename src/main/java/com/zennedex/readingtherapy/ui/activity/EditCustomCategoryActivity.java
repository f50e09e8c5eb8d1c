/*
 * Lets the user rename one custom category and manage its items. onCreate opens a writable
 * database, loads the category whose id came in the intent, then wires the toolbar, the views and
 * a list adapter over that category's items. Single and bulk deletes first show a confirmation
 * dialog, and the dialog's tag decides in onDialogButtonClick what the adapter deletes. Tapping a
 * row opens EditCustomItemActivity for a result, and an OK result refreshes the list. The home
 * button validates and saves the name, then finishes; onDestroy releases the adapter's cursor and
 * the database.
 */
package com.zennedex.readingtherapy.ui.activity;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.zennedex.readingtherapy.R;
import com.zennedex.readingtherapy.database.CategoryTable;
import com.zennedex.readingtherapy.database.DatabaseHelper;
import com.zennedex.readingtherapy.database.model.Category;
import com.zennedex.readingtherapy.ui.adapter.CustomItemListAdapter;
import com.zennedex.readingtherapy.ui.adapter.CustomItemListLiteAdapter;
import com.zennedex.readingtherapy.util.LiteUtil;
import com.zennedex.therappylib.ui.activity.BaseTherapyActivity;
import com.zennedex.therappylib.ui.dialog.AlertDialogFragment;

public class EditCustomCategoryActivity extends BaseTherapyActivity implements
        AlertDialogFragment.AlertDialogListener {

    /**
     * Intent extra keys read in onCreate.
     */
    public static final String EXTRA_CATEGORY_ID = "category_id";
    public static final String EXTRA_WORD_TYPE = "word_type";

    private static final String TAG_DIALOG_CONFIRM_DELETE = "dialog_delete";
    private static final String TAG_DIALOG_CONFIRM_DELETE_ALL = "dialog_delete_all";

    /**
     * Argument key under which the single-delete dialog carries the id of the row it is about to
     * delete.
     */
    private static final String ARG_DIALOG_CONFIRM_DELETE_ITEM_ID = "item_id";

    /**
     * Request code matched in onActivityResult to refresh the list after an item is edited.
     */
    private static final int REQUEST_EDIT_ITEM = 1;

    /**
     * Shared by CategoryTable calls and the list adapter. It is opened in onCreate and closed in
     * onDestroy.
     */
    private SQLiteDatabase mDatabase;

    private Toolbar mToolbar;

    private Category mEditCategory;
    private int mWordType;

    private View mHomeButton;
    private EditText mTitleEdit;
    private ListView mListView;
    private View mDeleteAllButton;

    private CustomItemListAdapter mListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.rt_activity_edit_custom_category);

        // On API 35 and above the root view is told to fit system windows, so the content is
        // padded clear of the status and navigation bars.
        if (Build.VERSION.SDK_INT >= 35) {
            findViewById(R.id.root).setFitsSystemWindows(true);
        }

        mDatabase = new DatabaseHelper(this).getWritableDatabase();

        // Falls back to -1 when the caller sent no id.
        long categoryId = getIntent().getLongExtra(EXTRA_CATEGORY_ID, -1);

        mEditCategory = CategoryTable.getCategory(mDatabase, categoryId);
        // Defaults to 0 when missing. EditCustomItemActivity throws IllegalArgumentException for
        // any type outside 1–4, so callers must supply one.
        mWordType = getIntent().getIntExtra(EXTRA_WORD_TYPE, 0);

        setupToolbar();
        bindContentView();
        loadContentView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The adapter's cursor is detached before the database it reads from is closed.
        mListAdapter.changeCursor(null);
        mDatabase.close();
    }

    private void setupToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    private void bindContentView() {
        mHomeButton = findViewById(R.id.action_home);
        mTitleEdit = (EditText) findViewById(R.id.title);
        mListView = (ListView) findViewById(R.id.listview);
        mDeleteAllButton = findViewById(R.id.deleteAllButton);
    }

    private void loadContentView() {
        mHomeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDoneButton();
            }
        });

        mTitleEdit.setText(mEditCategory.getName());

        long categoryId = mEditCategory.getId();

        mListAdapter = new CustomItemListLiteAdapter(this, mDatabase, categoryId, mWordType);
        mListAdapter.setOnDeleteItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete button's tag is expected to hold the row's item id as a Long, which
                // the cast unboxes.
                long itemId = (long) v.getTag();

                AlertDialogFragment confirmDialog = AlertDialogFragment
                        .newConfirmInstance(null, getString(R.string.rt_custom_word_confirm_delete));
                // The id travels in the dialog's arguments, so onDialogButtonClick can read it
                // back from the dialog that was confirmed.
                confirmDialog.getArguments().putLong(ARG_DIALOG_CONFIRM_DELETE_ITEM_ID, itemId);
                confirmDialog.show(getSupportFragmentManager(), TAG_DIALOG_CONFIRM_DELETE);
            }
        });

        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onCustomItemClick(position, id);
            }
        });

        mDeleteAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialogFragment confirmDialog = AlertDialogFragment
                        .newConfirmInstance(null,
                                getString(R.string.rt_custom_word_confirm_delete_all));
                confirmDialog.show(getSupportFragmentManager(), TAG_DIALOG_CONFIRM_DELETE_ALL);
            }
        });
    }

    private void onCustomItemClick(int position, long id) {
        Intent intent = new Intent(this, EditCustomItemActivity.class);

        // The last row is handled as the "add new" row. With a count of 3, positions 0 and 1 open
        // existing items by id. Position 2 has position > 0, so the full-version dialog is shown
        // instead. With a count of 1, position 0 opens the editor without an item id.
        if (position != mListAdapter.getCount() - 1) {
            intent.putExtra(EditCustomItemActivity.ARG_ITEM_ID, id);
        } else {
            if (position > 0) {
                LiteUtil.showFullOnlyDialog(this, getSupportFragmentManager(),
                        R.string.custom_item_full_only_message);
                return;
            }
        }
        // Both the edit path and the create path pass the category and the word type.
        intent.putExtra(EditCustomItemActivity.ARG_CATEGORY_ID, mEditCategory.getId());
        intent.putExtra(EditCustomItemActivity.ARG_WORD_TYPE, mWordType);
        startActivityForResult(intent, REQUEST_EDIT_ITEM);
    }

    private void onDoneButton() {
        String name = mTitleEdit.getText().toString();
        if (!validateCategoryName(name)) {
            return;
        }

        // The name is written exactly as typed, after validation passes.
        CategoryTable.updateCategoryName(mDatabase, mEditCategory.getId(), name);

        finish();
    }

    private boolean validateCategoryName(String name) {
        // An unchanged name skips the checks, so the category's own name is not reported as taken.
        if (mEditCategory.getName().equals(name)) {
            // no changes, no need to check
            return true;
        }

        // Rejects empty names and names made only of whitespace.
        if (TextUtils.isEmpty(name.trim())) {
            showErrorMessage(R.string.custom_category_error_name_empty);
            return false;
        }

        if (CategoryTable.isCategoryNameTaken(mDatabase, name)) {
            showErrorMessage(R.string.custom_category_error_name_exist);
            return false;
        }

        return true;
    }

    private void showErrorMessage(int resId) {
        // The error dialog has no tag, so its button click stops at the null-tag check in
        // onDialogButtonClick.
        AlertDialogFragment.newInstance("", getString(resId))
                .show(getSupportFragmentManager(), null);
    }

    @Override
    public void onDialogButtonClick(AlertDialogFragment dialog) {
        // Untagged dialogs, such as the error messages, have nothing to confirm.
        if (dialog.getTag() == null) {
            return;
        }

        switch (dialog.getTag()) {
        case TAG_DIALOG_CONFIRM_DELETE_ALL:
            mListAdapter.deleteAll();
            break;

        case TAG_DIALOG_CONFIRM_DELETE:
            long itemId = dialog.getArguments().getLong(ARG_DIALOG_CONFIRM_DELETE_ITEM_ID);

            mListAdapter.delete(itemId);
            break;
        }
    }

    @Override
    public void onDialogCancel(AlertDialogFragment dialog) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled editor leaves the list unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
        case REQUEST_EDIT_ITEM:
            mListAdapter.refresh();
            break;
        }
    }

}
