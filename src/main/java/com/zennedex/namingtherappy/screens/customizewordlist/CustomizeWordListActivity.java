/*
 * Shows the user's words as a checkable list and lets them choose which words are available.
 * onCreate must open the database before the adapter is built, and bind the views before the
 * listeners are wired. Row taps flip one word in the adapter and then refresh the select-all box.
 * The select-all box sets every word at once. Leaving through back or the home button saves the
 * selection only when at least six words are chosen; otherwise an alert is shown and the screen
 * stays open. onDestroy also saves, under the same six-word rule.
 */
package com.zennedex.namingtherappy.screens.customizewordlist;

import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.zennedex.namingtherappy.R;
import com.zennedex.namingtherappy.database.DatabaseHelper;
import com.zennedex.namingtherappy.utils.PathUtil;
import com.zennedex.therappylib.providerUtil.source.Source;
import com.zennedex.therappylib.ui.activity.BaseTherapyActivity;
import com.zennedex.therappylib.ui.dialog.AlertDialogFragment;
import com.zennedex.therappylib.util.DeprecatedWrapper;

public class CustomizeWordListActivity extends BaseTherapyActivity implements AlertDialogFragment.AlertDialogListener {

    private Toolbar mToolbar;
    private View mHomeButton;
    private CustomizeWordListAdapter mListAdapter;
    private ListView mListView;
    private CheckBox mSelectAllCheckBox;
    private TextView mSelectAllText;

    private SQLiteDatabase mDatabase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customize_word_list);
        // On Android 15 and later, the root is set to fit system windows, so its content is padded
        // clear of the system bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            final View rootView = findViewById(R.id.root);
            rootView.setFitsSystemWindows(true);
        }

        DatabaseHelper databaseHelper = new DatabaseHelper(this);
        // The database stays open for the activity's whole life, because the adapter reads its
        // cursor and later writes the selection through it.
        mDatabase = databaseHelper.getReadableDatabase();
        Source.setDefaultPrefix(PathUtil.PREFIX_DEFAULT);
        setupToolbar();
        bindContentView();
        loadContentView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A selection of fewer than six words is dropped here rather than saved;
        // storeCurrentSelection writes only if something changed.
        if (mListAdapter.isWordsSelectionEnough()) {
            mListAdapter.storeCurrentSelection();
        }
        // changeCursor closes the adapter's old cursor, so the cursor is released before its
        // database is closed.
        mListAdapter.changeCursor(null);
        mDatabase.close();
    }

    private void setupToolbar() {
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        //remove default title
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The title is a text view inside the toolbar layout, which replaces the default action
        // bar title hidden just above.
        TextView title = (TextView) mToolbar.findViewById(R.id.title);
        title.setText(R.string.customize_word_list_title);
        DeprecatedWrapper.setTextColorForTextView(title, R.color.settings_grey_text, this);
    }

    private void bindContentView() {
        mHomeButton = findViewById(R.id.action_home);
        mListView = (ListView)findViewById(R.id.customize_word_list);
        mSelectAllCheckBox = (CheckBox)findViewById(R.id.selectAllCheckBox);
        mSelectAllText =  (TextView) findViewById(R.id.selectAllCheckBoxText);
    }

    private void loadContentView() {
        mHomeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // force to call onBackPressed
                onBackPressed();
            }
        });

        mListAdapter = new CustomizeWordListAdapter(this, mDatabase);
        mListView.setAdapter(mListAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // For a cursor adapter, id is the row's _id value, which is the key the adapter's
                // selection map uses.
                mListAdapter.toggleSelection(id);
                updateSelectAllCheckBox();
            }
        });

        // This listener only relabels the box. It also fires when updateSelectAllCheckBox calls
        // setChecked, so the label always follows the box.
        mSelectAllCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mSelectAllText.setText(isChecked ? R.string.choose_category_deselectall : R.string.select_all);
            }
        });
        // selectAll runs from clicks only, so a programmatic setChecked in updateSelectAllCheckBox
        // never changes which words are selected.
        mSelectAllCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListAdapter.selectAll(mSelectAllCheckBox.isChecked());
            }
        });
        // clicking the label acts like clicking the check box
        mSelectAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performClick(mSelectAllCheckBox);
            }
        });

        // Sets the box's starting state from the selection loaded out of the database.
        updateSelectAllCheckBox();
    }

    private void updateSelectAllCheckBox(){
        final boolean selectAllIsChecked = mSelectAllCheckBox.isChecked();
        // A checked box stays checked while at least one word is selected; an unchecked box
        // becomes checked once every word is selected. For example, with the box checked,
        // deselecting the last selected word unchecks it and the label reads select all. With it
        // unchecked, selecting the final unselected word checks it.
        final boolean isValid = selectAllIsChecked ? mListAdapter.isWordsSelectionValid() : mListAdapter.isAllWordsSelected();

        mSelectAllCheckBox.setChecked(isValid);
    }

    @Override
    public void onBackPressed() {
        // The home button also lands here. With fewer than six words selected, a message dialog is
        // shown and the activity is not finished.
        if (!mListAdapter.isWordsSelectionEnough()) {
            AlertDialogFragment fragment = AlertDialogFragment.newInstance(null,  getString(R.string.select_6_items));
            fragment.show(getSupportFragmentManager(), null);
            return;
        }

        // The selection is saved before finishing, so the next screen reads the updated words.
        mListAdapter.storeCurrentSelection();
        finish();
    }

    // required by the interface, nothing to do here
    @Override
    public void onDialogButtonClick(AlertDialogFragment fragment) {}

    /**
     * The dialog is only informational; cancelling it leaves the user on the list to pick more
     * words.
     */
    @Override
    public void onDialogCancel(AlertDialogFragment fragment) {}
}
