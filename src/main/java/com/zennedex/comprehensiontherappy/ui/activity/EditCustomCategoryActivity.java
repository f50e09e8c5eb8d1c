/*
 * Runs a screen for renaming a user-made category and managing the items in it. onCreate opens a
 * writable database, loads the category whose id came in the launching Intent, then looks up the
 * views and wires their listeners; onDestroy releases the adapter's cursor and closes that
 * database. Deleting one item or all items first goes through a confirm dialog, and the dialog's
 * tag decides the action in onDialogButtonClick. Tapping a row opens EditCustomItemActivity, and a
 * RESULT_OK return refreshes the list. The done button checks the typed title and saves it before
 * the screen finishes.
 */
package com.zennedex.comprehensiontherappy.ui.activity;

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

import com.zennedex.comprehensiontherappy.R;
import com.zennedex.comprehensiontherappy.database.CategoryTable;
import com.zennedex.comprehensiontherappy.database.DatabaseHelper;
import com.zennedex.comprehensiontherappy.database.model.Category;
import com.zennedex.comprehensiontherappy.ui.adapter.CustomItemListAdapter;
import com.zennedex.comprehensiontherappy.ui.adapter.CustomItemListLiteAdapter;
import com.zennedex.comprehensiontherappy.util.LiteUtil;
import com.zennedex.therappylib.ui.activity.BaseTherapyActivity;
import com.zennedex.therappylib.ui.dialog.AlertDialogFragment;

public class EditCustomCategoryActivity extends BaseTherapyActivity implements AlertDialogFragment.AlertDialogListener {

    /**
     * Intent extra key for the category's row id; it is also forwarded to the item editor.
     */
    public static final String ARG_CATEGORY_ID = "category_id";

    /**
     * Key in the confirm dialog's arguments that holds the item id waiting to be deleted, so the
     * button callback can read it back.
     */
    private static final String ARG_DIALOG_CONFIRM_DELETE_ITEM_ID = "item_id";
    /**
     * Dialog tags pick the action in onDialogButtonClick; dialogs shown without a tag, such as
     * error messages, do nothing there.
     */
    private static final String TAG_DIALOG_CONFIRM_DELETE = "dialog_delete";
    private static final String TAG_DIALOG_CONFIRM_DELETE_ALL = "dialog_delete_all";

    private static final int REQUEST_EDIT_ITEM = 1;

    private SQLiteDatabase mDatabase;

    private Toolbar mToolbar;
    private View mHomeButton, mDeleteAllButton;

    private EditText mTitleEdit;
    private ListView mListView;

    private Category mEditCategory;
    private CustomItemListAdapter mListAdapter;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ct_activity_edit_custom_category);

        if(Build.VERSION.SDK_INT >= 35) {
            findViewById(R.id.root).setFitsSystemWindows(true);
        }

        DatabaseHelper dbHelper = new DatabaseHelper(this);
        mDatabase = dbHelper.getWritableDatabase();

        Intent receivedIntent = getIntent();
        // Falls back to -1 when the extra is absent.
        long categoryId = receivedIntent.getLongExtra(ARG_CATEGORY_ID, -1);
        mEditCategory = CategoryTable.getCategory(mDatabase, categoryId);

        setupToolbar();
        bindContentView();
        loadContentView();
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Releases the adapter's cursor before the database it reads from is closed.
        mListAdapter.changeCursor(null);
        mDatabase.close();
    }

    private void setupToolbar() {
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // The title is hidden because the category name is shown in the editable field instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    private void bindContentView() {
        mHomeButton = findViewById(R.id.action_home);

        mTitleEdit = findViewById(R.id.title);
        mListView = findViewById(R.id.listview);
        mDeleteAllButton = findViewById(R.id.deleteAllButton);
    }

    private void loadContentView() {
        mHomeButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                onDoneButton();
            }
        });

        // Starts from the current name; validateCategoryName compares the typed text against this
        // value.
        mTitleEdit.setText(mEditCategory.getType());

        long categoryId = mEditCategory.getId();
        mListAdapter = new CustomItemListLiteAdapter(this, mDatabase, categoryId);
        mListAdapter.setOnDeleteItemClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // The adapter sets the row's item id as the tag of the delete view.
                long itemId = (long) view.getTag();

                AlertDialogFragment dialogFragment = AlertDialogFragment.newConfirmInstance(null,
                        getString(R.string.ct_custom_word_confirm_delete));
                // Storing the id in the dialog's own arguments lets onDialogButtonClick find it
                // from the dialog alone.
                dialogFragment.getArguments().putLong(ARG_DIALOG_CONFIRM_DELETE_ITEM_ID, itemId);
                dialogFragment.show(getSupportFragmentManager(), TAG_DIALOG_CONFIRM_DELETE);
            }
        });

        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                onCustomItemClick(position, id);
            }
        });

        mDeleteAllButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // Needs no id, because deleteAll acts on everything the adapter shows for this
                // category.
                AlertDialogFragment.newConfirmInstance(null,
                        EditCustomCategoryActivity.this.getString(R.string.ct_custom_word_confirm_delete_all))
                        .show(EditCustomCategoryActivity.this.getSupportFragmentManager(),
                                TAG_DIALOG_CONFIRM_DELETE_ALL);
            }
        });
    }

    private void onCustomItemClick(int position, long itemId) {
        Intent editItemIntent = new Intent(this, EditCustomItemActivity.class);

        // The last row adds a new item; beyond four items this needs the full version
        if(position != mListAdapter.getCount() - 1) {
            editItemIntent.putExtra("item_id", itemId);
        } else if(position >= 4) {
            LiteUtil.showFullOnlyDialog(this, getSupportFragmentManager(), R.string.custom_item_full_only_message);
            return;
        }

        // Both the edit path and the add path send the category id.
        editItemIntent.putExtra(ARG_CATEGORY_ID, mEditCategory.getId());

        startActivityForResult(editItemIntent, REQUEST_EDIT_ITEM);
    }

    private void onDoneButton() {
        String title = mTitleEdit.getText().toString();

        // On failure the error dialog is already shown and the screen stays open for correction.
        if(!validateCategoryName(title)) {
            return;
        }

        CategoryTable.updateCategoryName(mDatabase, mEditCategory.getId(), title);

        finish();
    }

    private boolean validateCategoryName(String name) {
        // An unchanged name passes before the other checks, so the category's own name never
        // counts as taken. This is an exact match, so the same name with extra spaces still goes
        // through both checks.
        if(mEditCategory.getType().equals(name)) {
            return true;
        }

        // Names of only whitespace are rejected, but other names are saved as typed, without
        // trimming.
        if (TextUtils.isEmpty(name.trim())) {
            showErrorMessage(R.string.custom_category_error_name_empty);
            return false;
        } else if (CategoryTable.isCategoryNameTaken(mDatabase, name)) {
            showErrorMessage(R.string.custom_category_error_name_exist);
            return false;

        }

        return true;
    }

    private void showErrorMessage(int stringId) {
        // A null tag makes onDialogButtonClick return early when this dialog's button is pressed.
        AlertDialogFragment.newInstance("", getString(stringId)).show(getSupportFragmentManager(), null);
    }

    @Override public void onDialogButtonClick(AlertDialogFragment dialogFragment) {
        // Guards the switch below, because switching on a null String throws NullPointerException.
        if(dialogFragment.getTag() == null) {
            return;
        }

        switch(dialogFragment.getTag()) {
            case TAG_DIALOG_CONFIRM_DELETE:
                Bundle args = dialogFragment.getArguments();
                long itemId = args.getLong(ARG_DIALOG_CONFIRM_DELETE_ITEM_ID);

                mListAdapter.delete(itemId);

                break;

            case TAG_DIALOG_CONFIRM_DELETE_ALL:
                mListAdapter.deleteAll();

                break;
        }
    }

    @Override public void onDialogCancel(AlertDialogFragment dialogFragment) { }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Edits left without RESULT_OK skip the refresh.
        if(resultCode != RESULT_OK) {
            return;
        }

        switch(requestCode) {
            case REQUEST_EDIT_ITEM:
                // Reloads the list so that added or changed items appear.
                mListAdapter.refresh();
                break;
        }
    }

}
