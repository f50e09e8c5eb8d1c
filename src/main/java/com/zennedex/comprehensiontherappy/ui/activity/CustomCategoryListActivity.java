/*
 * Lists custom categories from a writable database and lets the user open, create or delete them.
 * The list's last row is a 'new' entry: tapping it creates a default-named category only when no
 * other rows exist, and otherwise shows a full-version-only dialog. Deletions go through
 * confirmation dialogs whose tag selects single or bulk delete in onDialogButtonClick, and the
 * category id travels in the dialog's arguments. The database opened in onCreate stays open until
 * onDestroy.
 */
package com.zennedex.comprehensiontherappy.ui.activity;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.zennedex.comprehensiontherappy.R;
import com.zennedex.comprehensiontherappy.database.CategoryTable;
import com.zennedex.comprehensiontherappy.database.DatabaseHelper;
import com.zennedex.comprehensiontherappy.database.model.Category;
import com.zennedex.comprehensiontherappy.ui.adapter.CustomCategoryListAdapter;
import com.zennedex.comprehensiontherappy.ui.adapter.CustomCategoryListLiteAdapter;
import com.zennedex.comprehensiontherappy.util.LiteUtil;
import com.zennedex.therappylib.ui.dialog.AlertDialogFragment;
import com.zennedex.therappylib.util.base.BaseCustomCategoryActivity;

public class CustomCategoryListActivity extends BaseCustomCategoryActivity implements AlertDialogFragment.AlertDialogListener {

    private static final String ARG_DIALOG_CONFIRM_DELETE_CATEGORY_ID = "category_id";
    private static final String TAG_DIALOG_CONFIRM_DELETE = "dialog_delete";
    private static final String TAG_DIALOG_CONFIRM_DELETE_ALL = "dialog_delete_all";

    private Toolbar mToolbar;
    private View mHomeButton;
    private ListView mListView;
    private View mBackupButton;
    private View mDeleteAllButton;
    private CustomCategoryListAdapter mListAdapter;
    private SQLiteDatabase mDatabase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ct_activity_custom_category_list);
        // From API level 35, apps targeting it are drawn edge to edge, so the root is set to fit
        // system windows to keep content clear of the system bars.
        if (Build.VERSION.SDK_INT >= 35) {
            findViewById(R.id.root).setFitsSystemWindows(true);
        }
        mDatabase = new DatabaseHelper(this).getWritableDatabase();

        setupToolbar();
        bindContentView();
        loadContentView();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads the list on return, so changes made while another activity was on top show up.
        mListAdapter.refresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the adapter's cursor before the database it reads from is closed.
        mListAdapter.changeCursor(null);
        mDatabase.close();
    }

    private void setupToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView toolbarTitle = (TextView) mToolbar.findViewById(R.id.title);
        toolbarTitle.setText(R.string.ct_title_activity_custom_category_list);
    }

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

        // The lite adapter is stored in a CustomCategoryListAdapter field, so the rest of the
        // activity uses only that type's methods.
        mListAdapter = new CustomCategoryListLiteAdapter(this, mDatabase);
        mListAdapter.setOnDeleteItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete button's tag must hold a Long category id set by the adapter;
                // otherwise the cast or the unboxing fails.
                long catid = (Long) v.getTag();

                AlertDialogFragment dialog = AlertDialogFragment.newConfirmInstance(
                        null,
                        getString(R.string.ct_custom_category_confirm_delete)
                );

                // Storing the id in the dialog's arguments keeps it with the fragment across
                // recreation, and onDialogButtonClick reads it back under the same key.
                dialog.getArguments().putLong(ARG_DIALOG_CONFIRM_DELETE_CATEGORY_ID, catid);
                dialog.show(getSupportFragmentManager(), TAG_DIALOG_CONFIRM_DELETE);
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
        // The listener is wired, but the button stays invisible, so it receives no touches while
        // hidden.
        mBackupButton.setVisibility(View.INVISIBLE);

        mDeleteAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialogFragment dialog = AlertDialogFragment.newConfirmInstance(
                        null,
                        getString(R.string.ct_custom_category_confirm_delete_all)
                );

                dialog.show(getSupportFragmentManager(), TAG_DIALOG_CONFIRM_DELETE_ALL);
            }
        });
    }

    @Override
    protected boolean onBackupButton() {
        // Returns without opening BackupCustomActivity when the base check returns false.
        if (!super.onBackupButton()) {
            return false;
        }
        startActivity(new Intent(this, BackupCustomActivity.class));
        return true;
    }

    private void onCategoryItemClick(int position, long id) {
        Intent intent = new Intent(this, EditCustomCategoryActivity.class);

        if (position == mListAdapter.getCount() - 1) { // 'new' item
            // A position above 0 on the 'new' row means at least one category already exists. With
            // 3 rows, position 2 shows the dialog; with only the 'new' row, position 0 creates a
            // category.
            if (position > 0) {
                LiteUtil.showFullOnlyDialog(this, getSupportFragmentManager(), R.string.custom_category_full_only_message);
                return;
            } else {
                final String defaultName = CategoryTable.getUniqueDefaultName(this, mDatabase);
                Category category = new Category(defaultName, defaultName);
                category.setCustom(true);
                // The inserted row's id replaces the id of the 'new' row, so the editor opens the
                // freshly created category.
                id = CategoryTable.insert(mDatabase, category); // create new
            }
        }

        // The extra key is the same "category_id" string used for the dialog arguments.
        intent.putExtra(ARG_DIALOG_CONFIRM_DELETE_CATEGORY_ID, id);
        startActivity(intent);
    }

    @Override
    public void onDialogButtonClick(AlertDialogFragment dialog) {
        final String tag = dialog.getTag();
        // Dialogs are told apart only by the tag they were shown with; a tag that matches neither
        // case does nothing.
        switch (tag) {
            case TAG_DIALOG_CONFIRM_DELETE: {
                long id = dialog.getArguments().getLong(ARG_DIALOG_CONFIRM_DELETE_CATEGORY_ID);
                mListAdapter.delete(id);
                break;
            }

            case TAG_DIALOG_CONFIRM_DELETE_ALL: {
                mListAdapter.deleteAll();
                break;
            }
        }
    }

    @Override
    public void onDialogCancel(AlertDialogFragment dialog) {

    }

}
