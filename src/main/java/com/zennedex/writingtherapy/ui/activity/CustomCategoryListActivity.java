/*
 * Lists the user's custom categories from a writable database that is opened in onCreate and
 * closed in onDestroy. The user can open, add, delete or bulk-delete categories.
 * CustomCategoryListLiteAdapter supplies the rows, and its last row stands for a new category.
 * Both delete actions go through confirmation dialogs, and the dialog tag in onDialogButtonClick
 * decides whether one category or all of them are removed. For a single delete, the category id
 * travels in the dialog arguments. onRestart refreshes the adapter so that edits made in
 * EditCustomCategoryActivity show up on return.
 */
package com.zennedex.writingtherapy.ui.activity;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.zennedex.therappylib.ui.dialog.AlertDialogFragment;
import com.zennedex.therappylib.util.base.BaseCustomCategoryActivity;
import com.zennedex.writingtherapy.R;
import com.zennedex.writingtherapy.database.CategoryTable;
import com.zennedex.writingtherapy.database.DatabaseHelper;
import com.zennedex.writingtherapy.database.model.Category;
import com.zennedex.writingtherapy.ui.adapter.CustomCategoryListAdapter;
import com.zennedex.writingtherapy.ui.adapter.CustomCategoryListLiteAdapter;
import com.zennedex.writingtherapy.util.LiteUtil;
import com.zennedex.writingtherapy.util.PrefUtil;

public class CustomCategoryListActivity extends BaseCustomCategoryActivity
        implements AlertDialogFragment.AlertDialogListener {

    /**
     * These tags tell the shared onDialogButtonClick callback which confirmation it is answering.
     */
    private static final String TAG_DIALOG_CONFIRM_DELETE_ALL = "dialog_delete_all";
    private static final String TAG_DIALOG_CONFIRM_DELETE = "dialog_delete";

    /**
     * The bundle key under which the single-delete dialog carries the category id until its button
     * is clicked.
     */
    private static final String ARG_DIALOG_CONFIRM_DELETE_CATEGORY_ID = "category_id";

    private View mBackupButton;
    private View mDeleteAllButton;

    private Toolbar mToolbar;
    private View mHomeButton;

    private ListView mListView;
    private CustomCategoryListAdapter mListAdapter;
    /**
     * This activity owns the database and closes it in onDestroy. The adapter uses the same
     * instance.
     */
    private SQLiteDatabase mDatabase;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wt_activity_custom_category_list);

        // On Android 15 and later, the root view fits system windows so that content stays clear
        // of the system bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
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

        // The refresh is in onRestart rather than onResume. The first display uses the adapter as
        // built in onCreate, and only returns from other screens reload it.
        mListAdapter.refresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The adapter's cursor is released before the database is closed, so no open cursor is
        // left on a closed database.
        mListAdapter.changeCursor(null);
        mDatabase.close();
    }

    private void setupToolbar() {
        // setup toolbar
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // The title is shown in the toolbar's own title view rather than the action bar title.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // set toolbar title
        TextView title = (TextView) mToolbar.findViewById(R.id.title);
        title.setText(R.string.wt_title_activity_custom_category_list);
    }

    private void bindContentView() {
        mHomeButton = findViewById(R.id.action_home);
        mListView = (ListView) findViewById(R.id.listview);
        mBackupButton = findViewById(R.id.backupButton);
        mDeleteAllButton = findViewById(R.id.deleteAllButton);
    }

    private void loadContentView() {
        // home button
        mHomeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // list view
        String language = PrefUtil.getLanguage(this);

        // The lite adapter is always created here, whatever the flavor.
        mListAdapter = new CustomCategoryListLiteAdapter(this, mDatabase, language);
        mListAdapter.setOnDeleteItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each delete button carries its category id as a Long in its tag.
                long categoryId = (Long) view.getTag();
                AlertDialogFragment dialog = AlertDialogFragment.newConfirmInstance(
                        null /* title */,
                        getString(R.string.wt_custom_category_confirm_delete));
                // The id is kept in the fragment's arguments rather than a field. This way it is
                // still available when the button callback arrives, even after the activity is
                // recreated.
                Bundle arguments = dialog.getArguments();
                arguments.putLong(ARG_DIALOG_CONFIRM_DELETE_CATEGORY_ID, categoryId);
                dialog.show(getSupportFragmentManager(), TAG_DIALOG_CONFIRM_DELETE);
            }
        });
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view,
                                    int position,
                                    long id) {
                onCategoryItemClick(position, id);
            }
        });

        // backup & restore button
        mBackupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackupButton();
            }
        });
        // The backup button is wired up but hidden. INVISIBLE keeps its space in the layout.
        mBackupButton.setVisibility(View.INVISIBLE);

        // delete all button
        mDeleteAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // confirm delete all dialog
                AlertDialogFragment dialog = AlertDialogFragment.newConfirmInstance(
                        null /* title */,
                        getString(R.string.wt_custom_category_confirm_delete_all));
                dialog.show(getSupportFragmentManager(), TAG_DIALOG_CONFIRM_DELETE_ALL);
            }
        });
    }

    /**
     * The last row is the new-category entry, and any other row opens its own id. For example,
     * with three rows, a click on position 2 hits the new entry. Since that position is above 0,
     * at least one category already exists, so the full-only dialog appears and nothing opens.
     * When that entry is the only row, at position 0, a custom category with a unique default name
     * is inserted and its new id is opened for editing.
     */
    private void onCategoryItemClick(int position, long id) {
        Intent intent = new Intent(this, EditCustomCategoryActivity.class);

        // special new category item
        if (position == mListAdapter.getCount() - 1) {

            // adding more categories is offered in the full version only
            if (position > 0) {
                int messageId = R.string.custom_category_full_only_message;
                LiteUtil.showFullOnlyDialog(this, getSupportFragmentManager(), messageId);
                return;
            }

            String defaultName = CategoryTable.getUniqueDefaultName(this, mDatabase);
            Category category = new Category(defaultName);
            category.setCustom(true);
            id = CategoryTable.insert(mDatabase, category);
        }

        // The editor receives either the id of the clicked row or the id just inserted.
        intent.putExtra("category_id", id);

        startActivity(intent);

    }

    @Override
    public void onDialogCancel(AlertDialogFragment dialog) {
    }

    @Override
    public void onDialogButtonClick(AlertDialogFragment dialog) {
        String tag = dialog.getTag();
        // Any tag other than these two falls through with no effect.
        switch (tag) {
            case TAG_DIALOG_CONFIRM_DELETE:
                long categoryId = dialog.getArguments().getLong(ARG_DIALOG_CONFIRM_DELETE_CATEGORY_ID);
                mListAdapter.delete(categoryId);
                break;
            case TAG_DIALOG_CONFIRM_DELETE_ALL:
                mListAdapter.deleteAll();
                break;
        }
    }

    @Override
    protected boolean onBackupButton() {
        // the base class decides whether backup may proceed
        boolean originalValue = super.onBackupButton();
        if (!originalValue) {
            return false;
        }

        // This is reached only when the base class allows the backup. Otherwise false is returned
        // and nothing opens.
        Intent intent = new Intent(this, BackupCustomActivity.class);
        startActivity(intent);
        return true;
    }
}
