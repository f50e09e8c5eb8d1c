/*
 * Edits a user-created category: it loads the category named by the launching intent, shows its
 * name in an editable field and lists its items through an adapter that shares one writable
 * database opened in onCreate and closed in onDestroy. Deleting one item or all items goes through
 * a confirm dialog, and the dialog's tag picks the action in onDialogButtonClick. Tapping a row
 * opens the item editor for a result, and an OK result refreshes the list. The home button
 * validates and saves the name, then finishes.
 */
package com.zennedex.writingtherapy.ui.activity;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.zennedex.therappylib.ui.activity.BaseTherapyActivity;
import com.zennedex.therappylib.ui.dialog.AlertDialogFragment;
import com.zennedex.writingtherapy.R;
import com.zennedex.writingtherapy.database.CategoryTable;
import com.zennedex.writingtherapy.database.DatabaseHelper;
import com.zennedex.writingtherapy.database.model.Category;
import com.zennedex.writingtherapy.ui.adapter.CustomItemListAdapter;
import com.zennedex.writingtherapy.ui.adapter.CustomItemListLiteAdapter;
import com.zennedex.writingtherapy.util.LiteUtil;
import com.zennedex.writingtherapy.util.PrefUtil;

/**
 * Implements the dialog listener so that confirm dialogs shown here report their button presses
 * back to this activity.
 */
public class EditCustomCategoryActivity extends BaseTherapyActivity implements AlertDialogFragment.AlertDialogListener {
    public static final String ARG_CATEGORY_ID = "category_id";

    /**
     * Key under which the id of the item to delete rides in the confirm dialog's arguments.
     */
    private static final String ARG_DIALOG_CONFIRM_DELETE_ITEM_ID = "item_id";

    private static final String TAG_DIALOG_CONFIRM_DELETE = "dialog_delete";
    private static final String TAG_DIALOG_CONFIRM_DELETE_ALL = "dialog_delete_all";

    private final static int REQUEST_EDIT_ITEM = 1;


    private SQLiteDatabase mDatabase;

    private Toolbar mToolbar;

    private View mHomeButton;

    private EditText mTitleEdit;
    private ListView mListView;

    private Category mEditCategory;
    private CustomItemListAdapter mListAdapter;

    private View mDeleteAllButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wt_activity_edit_custom_category);

        // On API 35 and later the root view fits system windows, so content is padded for the
        // system bars instead of drawn under them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            View root = findViewById(R.id.root);
            root.setFitsSystemWindows(true);
        }

        mDatabase = new DatabaseHelper(this).getWritableDatabase();

        Intent intent = getIntent();
        // A missing extra yields -1, which is still passed to getCategory.
        long id = intent.getLongExtra(ARG_CATEGORY_ID, -1);
        mEditCategory = CategoryTable.getCategory(mDatabase, id);

        setupToolbar();
        bindContentView();
        loadContentView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter drops its cursor before the database that cursor reads from is closed.
        mListAdapter.changeCursor(null);
        mDatabase.close();
    }

    private void setupToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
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
        String language = PrefUtil.getLanguage(this);

        mListAdapter = new CustomItemListLiteAdapter(this, mDatabase, categoryId, language);
        mListAdapter.setOnDeleteItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter must have tagged the delete button with the item's id as a Long,
                // because the cast and unboxing depend on it.
                long itemId = (Long) v.getTag();

                AlertDialogFragment dialogFragment = AlertDialogFragment.newConfirmInstance(null,
                        getString(R.string.wt_custom_word_confirm_delete));
                Bundle arguments = dialogFragment.getArguments();

                // The id is stored in the dialog's own arguments so that onDialogButtonClick can
                // read it back from the same fragment.
                arguments.putLong(ARG_DIALOG_CONFIRM_DELETE_ITEM_ID, itemId);

                dialogFragment.show(getSupportFragmentManager(), TAG_DIALOG_CONFIRM_DELETE);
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
                AlertDialogFragment dialogFragment = AlertDialogFragment.newConfirmInstance(null,
                        getString(R.string.wt_custom_word_confirm_delete_all));
                dialogFragment.show(getSupportFragmentManager(), TAG_DIALOG_CONFIRM_DELETE_ALL);
            }
        });
    }

    private void onCustomItemClick(int position, long id) {
        Intent intent = new Intent(this, EditCustomItemActivity.class);

        // Every row but the last passes its item id, so the editor opens that item. The last row
        // passes no item id. If other rows precede it, the full-only dialog is shown instead: with
        // a count of 3, position 2 shows the dialog, while with a count of 1, position 0 opens the
        // editor without an item id.
        if (position != (mListAdapter.getCount() - 1)) {
            intent.putExtra("item_id", id);
        } else if (position >= 1){
            LiteUtil.showFullOnlyDialog(this, getSupportFragmentManager(), R.string.custom_item_full_only_message);
            return;
        }

        // The category id is sent in both cases, so the editor knows which category the item
        // belongs to.
        intent.putExtra(ARG_CATEGORY_ID, mEditCategory.getId());
        startActivityForResult(intent, REQUEST_EDIT_ITEM);
    }

    private void onDoneButton() {
        String name = mTitleEdit.getText().toString();

        if (!validateCategoryName(name)) {
            return;
        }

        long id = mEditCategory.getId();

        // The name is saved as typed, without trimming, and the activity only finishes after
        // validation passes.
        CategoryTable.updateCategoryName(mDatabase, id, name);

        finish();
    }

    private boolean validateCategoryName(String name) {
        // same name with old one?
        if (mEditCategory.getName().equals(name)) {
            return true;
        }

        // check name is empty
        if (TextUtils.isEmpty(name.trim())) {
            showErrorMessage(R.string.custom_category_error_name_empty);
            return false;
        }

        boolean taken = CategoryTable.isCategoryNameTaken(mDatabase, name);
        if (taken) {
            showErrorMessage(R.string.custom_category_error_name_exist);
            return false;
        }

        return true;
    }

    private void showErrorMessage(int stringId) {
        AlertDialogFragment dialogFragment = AlertDialogFragment.newInstance("", getString(stringId));
        // Error dialogs have no tag, so onDialogButtonClick ignores their buttons.
        dialogFragment.show(getSupportFragmentManager(), null);
    }

    @Override
    public void onDialogButtonClick(AlertDialogFragment dialogFragment) {
        String tag = dialogFragment.getTag();

        // Untagged dialogs, such as the error messages, need no action.
        if (tag == null)
            return;

        switch (tag) {
            case TAG_DIALOG_CONFIRM_DELETE: {
                Bundle arguments = dialogFragment.getArguments();
                long itemId = arguments.getLong(ARG_DIALOG_CONFIRM_DELETE_ITEM_ID);

                // Deletion is handed to the adapter, which owns the query for this category's
                // items.
                mListAdapter.delete(itemId);
                break;
            }
            case TAG_DIALOG_CONFIRM_DELETE_ALL: {
                mListAdapter.deleteAll();
                break;
            }
        }
    }

    @Override
    public void onDialogCancel(AlertDialogFragment dialogFragment) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed edit leaves the list as it is. Only REQUEST_EDIT_ITEM with
        // RESULT_OK triggers a refresh.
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
