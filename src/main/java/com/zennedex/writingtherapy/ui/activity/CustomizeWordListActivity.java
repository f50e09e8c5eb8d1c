/*
 * Lets the user choose which words are used, through a checkable list that
 * CustomizeWordListAdapter builds over a readable database. Tapping a row toggles that word by its
 * id. The select-all checkbox selects or clears every word, and its label switches between the two
 * actions. The selection is stored only when the adapter reports it is enough. Leaving through
 * back or home is blocked with a dialog until then. onDestroy stores the selection again under the
 * same condition, then closes the cursor and the database.
 */
package com.zennedex.writingtherapy.ui.activity;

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

import com.zennedex.therappylib.providerUtil.source.Source;
import com.zennedex.therappylib.ui.activity.BaseTherapyActivity;
import com.zennedex.therappylib.ui.dialog.AlertDialogFragment;
import com.zennedex.therappylib.util.DeprecatedWrapper;
import com.zennedex.writingtherapy.R;
import com.zennedex.writingtherapy.database.DatabaseHelper;
import com.zennedex.writingtherapy.ui.adapter.CustomizeWordListAdapter;

public class CustomizeWordListActivity extends BaseTherapyActivity implements AlertDialogFragment.AlertDialogListener {

    private CheckBox mSelectAllCheckBox;
    private TextView mSelectAllText;

    private Toolbar mToolbar;
    private View mHomeButton;

    private ListView mListView;
    private CustomizeWordListAdapter mListAdapter;
    private SQLiteDatabase mDatabase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wt_activity_customize_word_list);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            findViewById(R.id.root).setFitsSystemWindows(true);
        }

        // The database is opened here for the adapter and closed in onDestroy, after the adapter's
        // cursor is released.
        mDatabase = new DatabaseHelper(this).getReadableDatabase();

        // This is set before the adapter is created, so Source uses the "wt_" prefix from the
        // start.
        Source.setDefaultPrefix("wt_");

        setupToolbar();

        bindContentView();

        loadContentView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // This covers exits that skip onBackPressed. If the selection is not enough at that point,
        // it is dropped rather than stored.
        if (mListAdapter.isWordsSelectionEnough()) {
            mListAdapter.storeCurrentSelection();
        }

        // close adapter cursor
        mListAdapter.changeCursor(null);

        mDatabase.close();
    }

    private void setupToolbar() {
        // setup toolbar
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // set toolbar title and its color
        TextView title = (TextView) mToolbar.findViewById(R.id.title);
        title.setText(R.string.wt_title_activity_customize_word_list);
        DeprecatedWrapper.setTextColorForTextView(title, R.color.settings_grey_text, this);
    }

    private void bindContentView() {
        mHomeButton = findViewById(R.id.action_home);
        mListView = (ListView) findViewById(R.id.listview);
        mSelectAllCheckBox = (CheckBox) findViewById(R.id.selectAllCheckBox);
        mSelectAllText = (TextView) findViewById(R.id.selectAllCheckBoxText);
    }

    private void loadContentView() {
        // home button
        mHomeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Home goes through onBackPressed, so the same minimum-selection check applies.
                onBackPressed();
            }
        });

        // list view
        mListAdapter = new CustomizeWordListAdapter(this, mDatabase);
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The selection is tracked by row id, not by list position.
                mListAdapter.toggleSelection(id);

                // update select all checkbox
                updateSelectAllCheckBox();
            }
        });

        mSelectAllCheckBox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The label names the action the next click will take. While the box is
                        // checked, it offers deselect all.
                        mSelectAllText.setText(isChecked ? R.string.deselect_all : R.string.select_all);
                    }
                });

        // This uses a click listener rather than the checked-change one. As a result, the
        // setChecked call in updateSelectAllCheckBox changes only the label and never selects or
        // clears words.
        mSelectAllCheckBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                mListAdapter.selectAll(mSelectAllCheckBox.isChecked());
            }
        });

        mSelectAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the text is forwarded to the checkbox's own click handling, so its
                // state toggles and its click listener runs.
                performClick(mSelectAllCheckBox);
            }
        });

        // check select all checkbox
        updateSelectAllCheckBox();
    }

    /**
     * While the box is checked, it stays checked only if the selection is still valid. While
     * unchecked, it becomes checked only once every word is selected. For example, if all words
     * are selected and the user clears one, the box stays checked only if isWordsSelectionValid
     * still holds.
     */
    private void updateSelectAllCheckBox() {
        boolean isChecked = mSelectAllCheckBox.isChecked()
                ? mListAdapter.isWordsSelectionValid()
                : mListAdapter.isAllWordsSelected();
        mSelectAllCheckBox.setChecked(isChecked);
    }

    @Override
    public void onBackPressed() {
        // While too few words are selected, leaving is refused. The dialog asks for more, and the
        // activity stays open.
        if (!mListAdapter.isWordsSelectionEnough()) {
            AlertDialogFragment
                    .newInstance(null, getString(R.string.select_6_items))
                    .show(getSupportFragmentManager(), null);
            return;
        }

        // store selection
        mListAdapter.storeCurrentSelection();

        finish();
    }

    /**
     * The only dialog shown here is informational, so both callbacks do nothing.
     */
    @Override
    public void onDialogCancel(AlertDialogFragment dialog) {
    }

    @Override
    public void onDialogButtonClick(AlertDialogFragment dialog) {
    }
}
