/*
 * Shows the user's custom categories in a list backed by a writable database connection that is
 * opened in onCreate and closed in onDestroy. The adapter adds a last row for creating a category.
 * Tapping that row inserts a category with a default name and opens the editor. Tapping any other
 * row opens the editor with that row's id. Delete and delete-all open confirmation dialogs, and
 * each dialog's tag tells onDialogButtonClick which adapter call to make. onRestart requeries so
 * that changes made in the editor show when the user comes back.
 */
package com.zennedex.namingtherappy.screens.customcategory;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.zennedex.namingtherappy.R;
import com.zennedex.namingtherappy.database.CategoryTable;
import com.zennedex.namingtherappy.database.DatabaseHelper;
import com.zennedex.namingtherappy.database.model.Category;
import com.zennedex.namingtherappy.screens.backup.BackupCustomActivity;
import com.zennedex.namingtherappy.utils.LiteUtil;
import com.zennedex.namingtherappy.utils.PrefUtils;
import com.zennedex.therappylib.ui.dialog.AlertDialogFragment;
import com.zennedex.therappylib.util.base.BaseCustomCategoryActivity;

public class CustomCategoryListActivity extends BaseCustomCategoryActivity implements AlertDialogFragment.AlertDialogListener {
    public static final String ARG_CATEGORY_ID = "ARG_CATEGORY_ID";

    private static final String TAG_DIALOG_CONFIRM_DELETE = "dialog_delete";
    private static final String TAG_DIALOG_CONFIRM_DELETE_ALL = "dialog_delete_all";

    /**
     * Key for the category id in the delete dialog's arguments bundle, so the id is still there
     * when the confirm callback reads it back from the fragment.
     */
    private static final String ARG_DIALOG_CONFIRM_DELETE_CATEGORY_ID = "category_id";

    private SQLiteDatabase mDatabase;
    private View mHomeButton;
    private Toolbar mToolbar;
    private ListView mListView;
    private View mBackupButton;
    private CustomCategoryListAdapter mListAdapter;
    private View mDeleteAllButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_category);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            findViewById(R.id.root).setFitsSystemWindows(true);
        }

        // This one connection is shared with the adapter and used for inserts here. It stays open
        // for the whole activity and is closed in onDestroy.
        mDatabase = new DatabaseHelper(this).getWritableDatabase();
        setupToolbar();
        bindContentView();
        // loadContentView uses the views found by bindContentView, so these calls must stay in
        // this order.
        loadContentView();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Requeries when returning from another screen, such as the category editor, so renamed
        // categories and changed word counts appear.
        mListAdapter.refresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Swapping in a null cursor closes the adapter's current cursor before the database it
        // reads from is closed.
        mListAdapter.changeCursor(null);
        mDatabase.close();
    }

    private void setupToolbar() {
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        //noinspection ConstantConditions
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView titleText = mToolbar.findViewById(R.id.title);
        titleText.setText(R.string.custom_category);
    }

    private void bindContentView() {
        mHomeButton = findViewById(R.id.action_home);
        mListView = findViewById(R.id.choose_custom_category_listview);
        mBackupButton = findViewById(R.id.backupButton);
        mDeleteAllButton = findViewById(R.id.deleteAllButton);
    }

    private void loadContentView() {
        mHomeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        String lang = PrefUtils.getLanguage(this);
        mListAdapter = new CustomCategoryListLiteAdapter(this, mDatabase, lang);
        mListAdapter.setOnDeleteItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag is the category id that the adapter's bindView set on this delete
                // button, boxed as a Long.
                long categoryId = (Long) view.getTag();
                AlertDialogFragment dialog = AlertDialogFragment.newConfirmInstance(null, getString(R.string.delete_category_dialog_msg));
                // The id is kept in the dialog's arguments rather than in a field, so it is read
                // back from the fragment itself when the user confirms.
                dialog.getArguments().putLong(ARG_DIALOG_CONFIRM_DELETE_CATEGORY_ID, categoryId);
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
        // The backup button is wired up but hidden; INVISIBLE still keeps its space in the layout.
        mBackupButton.setVisibility(View.INVISIBLE);

        mDeleteAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialogFragment dialog = AlertDialogFragment.newConfirmInstance(null, getString(R.string.delete_all_dialog_msg));
                dialog.show(getSupportFragmentManager(), TAG_DIALOG_CONFIRM_DELETE_ALL);
            }
        });
    }

    @Override
    protected boolean onBackupButton() {
        // The base class decides whether backup may go ahead, and the backup screen opens only
        // when it returns true.
        if (!super.onBackupButton()) {
            return false;
        }

        Intent intent = new Intent(this, BackupCustomActivity.class);
        startActivity(intent);
        return true;
    }

    /**
     * The last position is always the footer that the adapter's getCount adds. At position 0,
     * meaning no categories exist yet, a new category is inserted and opened. At a later position
     * the full-only dialog is shown instead. For example, with one category getCount is 2, the
     * footer is at position 1, and 1 > 0 shows the dialog.
     */
    private void onCategoryItemClick(int position, long viewId) {
        long mCurrentCategoryId;
        Intent intent = new Intent(this, EditCustomCategoryActivity.class);
        if (position == mListAdapter.getCount() - 1) {
            if (position > 0) {
                LiteUtil.showFullOnlyDialog(this, getSupportFragmentManager(), R.string.custom_category_full_only_message);
                return;
            }

            // Add new category
            String categoryName = CategoryTable.getUniqueDefaultName(this, mDatabase);
            Category category = new Category(categoryName);
            category.setCustom(true);
            // The insert returns the new row id, which the editor uses to load the category.
            mCurrentCategoryId = CategoryTable.insert(mDatabase, category);
        } else {
            // For cursor rows, the ListView passes the adapter's item id, which is the cursor's
            // _id value.
            mCurrentCategoryId = viewId;
        }

        intent.putExtra(ARG_CATEGORY_ID, mCurrentCategoryId);
        startActivity(intent);
    }

    @Override
    public void onDialogButtonClick(AlertDialogFragment alertDialogFragment) {
        // The tags given when the dialogs were shown select the action, and the switch ignores any
        // other tag.
        String dialogTag = alertDialogFragment.getTag();
        switch (dialogTag) {
            case TAG_DIALOG_CONFIRM_DELETE_ALL:
                mListAdapter.deleteAll();
                break;
            case TAG_DIALOG_CONFIRM_DELETE:
                long categoryId = alertDialogFragment.getArguments().getLong(ARG_DIALOG_CONFIRM_DELETE_CATEGORY_ID);
                mListAdapter.delete(categoryId);
                break;
        }
    }

    @Override
    public void onDialogCancel(AlertDialogFragment alertDialogFragment) {
    }
}
