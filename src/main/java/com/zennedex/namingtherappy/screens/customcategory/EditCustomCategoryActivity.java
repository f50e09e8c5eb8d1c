/*
 * Edits one custom category, picked by the id in the launching intent: its name in the toolbar
 * text field and its words in a list. Tapping a word or the add footer opens AddItemActivity for a
 * result, and RESULT_OK requeries the list. Delete actions are confirmed through tagged dialogs
 * and routed in onDialogButtonClick; untagged dialogs carry validation errors. The home button
 * saves the name only if it passes validation, then closes the screen.
 */
package com.zennedex.namingtherappy.screens.customcategory;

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

import com.zennedex.namingtherappy.R;
import com.zennedex.namingtherappy.database.CategoryTable;
import com.zennedex.namingtherappy.database.DatabaseHelper;
import com.zennedex.namingtherappy.database.model.Category;
import com.zennedex.namingtherappy.screens.editCustomItem.AddItemActivity;
import com.zennedex.namingtherappy.utils.LiteUtil;
import com.zennedex.therappylib.ui.activity.BaseTherapyActivity;
import com.zennedex.therappylib.ui.dialog.AlertDialogFragment;

public class EditCustomCategoryActivity extends BaseTherapyActivity implements AlertDialogFragment.AlertDialogListener {
    /**
     * Request code for AddItemActivity, checked in onActivityResult.
     */
    private static final int REQUEST_EDIT_ITEM = 1;

    private static final String TAG_DIALOG_CONFIRM_DELETE = "dialog_delete";
    private static final String TAG_DIALOG_CONFIRM_DELETE_ALL = "dialog_delete_all";

    /**
     * Key for the word id in the delete dialog's arguments, read back when the user confirms.
     */
    private static final String ARG_DIALOG_CONFIRM_DELETE_ITEM_ID = "item_id";

    private SQLiteDatabase mDatabase;
    private View mHomeButton;
    private EditText mTitleEdit;
    private Toolbar mToolbar;
    private ListView mListView;
    private CustomItemListAdapter mListAdapter;
    private View mDeleteAllButton;
    private Category mEditCategory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_category_item);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            findViewById(R.id.root).setFitsSystemWindows(true);
        }

        mDatabase = new DatabaseHelper(this).getWritableDatabase();
        Intent intent = getIntent();
        // The id set by the category list screen, or -1 if the extra is missing.
        long categoryId = intent.getLongExtra(CustomCategoryListActivity.ARG_CATEGORY_ID, -1);

        // Must be loaded before loadContentView, which reads its name and id.
        mEditCategory = CategoryTable.getCategory(mDatabase, categoryId);
        setupToolbar();
        bindContentView();
        loadContentView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Closes the adapter's cursor before closing the database it reads from.
        mListAdapter.changeCursor(null);
        mDatabase.close();
    }

    private void setupToolbar() {
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        //noinspection ConstantConditions
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    private void bindContentView() {
        mHomeButton = findViewById(R.id.action_home);
        mTitleEdit = findViewById(R.id.title);
        mListView = findViewById(R.id.choose_custom_category_listview);
        mDeleteAllButton = findViewById(R.id.deleteAllButton);
    }

    private void loadContentView() {
        mHomeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Home works as Done: it saves the name if it is valid and then finishes.
                onDoneButton();
            }
        });

        mTitleEdit.setText(mEditCategory.getCategoryName());

        long categoryId = mEditCategory.getId();

        // The Lite subclass greys out the footer once the category has any words.
        mListAdapter = new CustomItemListLiteAdapter(this, mDatabase, categoryId);
        mListAdapter.setOnDeleteItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag is the word id that the adapter's bindView set on this delete button.
                long itemId = (Long) view.getTag();
                AlertDialogFragment dialog = AlertDialogFragment.newConfirmInstance(null, getString(R.string.delete_item_dialog_msg));
                dialog.getArguments().putLong(ARG_DIALOG_CONFIRM_DELETE_ITEM_ID, itemId);
                dialog.show(getSupportFragmentManager(), TAG_DIALOG_CONFIRM_DELETE);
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
                AlertDialogFragment dialog = AlertDialogFragment.newConfirmInstance(null, getString(R.string.delete_all_items_dialog_msg));
                dialog.show(getSupportFragmentManager(), TAG_DIALOG_CONFIRM_DELETE_ALL);
            }
        });
    }

    /**
     * Any row but the last sends its word id as item_id. The footer at position 0, in an empty
     * category, opens the screen without item_id. The footer at a later position shows the
     * full-only dialog and returns. For example, with two words getCount is 3, and position 2 is
     * at least 1, so the dialog is shown. Every path that opens the screen also sends category_id.
     */
    private void onCustomItemClick(int position, long viewId) {
        long mCurrentWordId;
        Intent intent = new Intent(this, AddItemActivity.class);
        if (position != mListAdapter.getCount() - 1) {
            mCurrentWordId = viewId;
            intent.putExtra("item_id", mCurrentWordId);
        } else if (position >= 1) {
            LiteUtil.showFullOnlyDialog(this, getSupportFragmentManager(), R.string.custom_item_full_only_message);
            return;
        }

        long categoryId = mEditCategory.getId();
        intent.putExtra("category_id", categoryId);
        startActivityForResult(intent, REQUEST_EDIT_ITEM);
    }

    private void onDoneButton() {
        String categoryName = mTitleEdit.getText().toString();
        if (!validateCategoryName(categoryName)) {
            return;
        }

        // Runs even when the name is unchanged, because validation accepts an unchanged name.
        CategoryTable.updateCategoryName(mDatabase, mEditCategory.getId(), categoryName);
        finish();
    }

    private boolean validateCategoryName(String categoryName) {
        // An unchanged name passes before the checks, so the category's own current name is never
        // reported as taken.
        if (mEditCategory.getCategoryName().equals(categoryName)) {
            return true;
        }

        // Empty and whitespace-only names are rejected, but a name that passes is checked and
        // stored untrimmed.
        if (TextUtils.isEmpty(categoryName.trim())) {
            showErrorMessage(R.string.custom_category_error_name_empty);
            return false;
        }

        if (CategoryTable.isCategoryNameTaken(mDatabase, categoryName)) {
            showErrorMessage(R.string.custom_category_error_name_exist);
            return false;
        }

        return true;
    }

    private void showErrorMessage(int messageId) {
        // Shown with a null tag, which onDialogButtonClick uses to tell error messages apart from
        // confirmations.
        AlertDialogFragment.newInstance("", getString(messageId)).show(getSupportFragmentManager(), null);
    }

    @Override
    public void onDialogButtonClick(AlertDialogFragment alertDialogFragment) {
        if (alertDialogFragment.getTag() == null) {
            // Untagged dialogs (error messages) need no handling
            return;
        }

        String dialogTag = alertDialogFragment.getTag();
        switch (dialogTag) {
            case TAG_DIALOG_CONFIRM_DELETE_ALL:
                mListAdapter.deleteAll();
                break;
            case TAG_DIALOG_CONFIRM_DELETE:
                long itemId = alertDialogFragment.getArguments().getLong(ARG_DIALOG_CONFIRM_DELETE_ITEM_ID);
                mListAdapter.delete(itemId);
                break;
        }
    }

    @Override
    public void onDialogCancel(AlertDialogFragment alertDialogFragment) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed edits leave the list as it is.
        if (resultCode != RESULT_OK) {
            return;
        }

        if (requestCode == REQUEST_EDIT_ITEM) {
            mListAdapter.refresh();
        }
    }
}
