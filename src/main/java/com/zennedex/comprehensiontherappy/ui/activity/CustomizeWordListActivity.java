/*
 * Lets the user pick which words are selected, through a checkable list backed by a readable
 * database handle and CustomizeWordListAdapter. Leaving through back or home is blocked with a
 * dialog until the adapter reports enough words selected, and only then is the selection stored. A
 * select-all checkbox with a tappable label selects or clears every word. Its checked state is
 * recomputed after each item toggle.
 */
package com.zennedex.comprehensiontherappy.ui.activity;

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

import com.zennedex.comprehensiontherappy.R;
import com.zennedex.comprehensiontherappy.database.DatabaseHelper;
import com.zennedex.comprehensiontherappy.ui.adapter.CustomizeWordListAdapter;
import com.zennedex.therappylib.providerUtil.source.Source;
import com.zennedex.therappylib.ui.activity.BaseTherapyActivity;
import com.zennedex.therappylib.ui.dialog.AlertDialogFragment;
import com.zennedex.therappylib.util.DeprecatedWrapper;

public class CustomizeWordListActivity extends BaseTherapyActivity implements AlertDialogFragment.AlertDialogListener {

    private Toolbar mToolbar;
    private View mHomeButton;
    private ListView mListView;
    private CustomizeWordListAdapter mListAdapter;
    private SQLiteDatabase mDatabase;
    private CheckBox mSelectAllCheckBox;
    private TextView mSelectAllText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ct_activity_customize_word_list);
        if (Build.VERSION.SDK_INT >= 35) {
            findViewById(R.id.root).setFitsSystemWindows(true);
        }
        mDatabase = new DatabaseHelper(this).getReadableDatabase();

        // The prefix is set before setupToolbar and loadContentView run, so the adapter is built
        // after it is in place.
        Source.setDefaultPrefix("ct_");
        setupToolbar();
        bindContentView();
        loadContentView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Saves on destroy as well, but only when the selection passes the same size check used by
        // onBackPressed.
        if (mListAdapter.isWordsSelectionEnough()) {
            mListAdapter.storeCurrentSelection();
        }
        mDatabase.close();
    }

    private void setupToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView toolbarTitle = (TextView) mToolbar.findViewById(R.id.title);
        toolbarTitle.setText(R.string.ct_title_activity_customize_word_list);
        DeprecatedWrapper.setTextColorForTextView(toolbarTitle, R.color.settings_grey_text, this);
    }

    private void bindContentView() {
        mHomeButton = findViewById(R.id.action_home);
        mListView = (ListView) findViewById(R.id.listview);
        mSelectAllCheckBox = (CheckBox) findViewById(R.id.selectAllCheckBox);
        mSelectAllText = (TextView) findViewById(R.id.selectAllCheckBoxText);
    }

    private void loadContentView() {
        mHomeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Home goes through onBackPressed, so the selection check and the store apply to
                // both ways out.
                onBackPressed();
            }
        });

        mListAdapter = new CustomizeWordListAdapter(this, mDatabase);
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mListAdapter.toggleSelection(id);
                updateSelectAllCheckBox();
            }
        });

        mSelectAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // This listener only changes the label. Selection changes happen in the click
                // listener, so setChecked calls from updateSelectAllCheckBox update the label
                // without touching the selection.
                mSelectAllText.setText(isChecked ? R.string.deselect_all : R.string.select_all);
            }
        });
        mSelectAllCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On a click the checkbox has already flipped, so isChecked is the new state:
                // checking selects every word and unchecking clears them.
                mListAdapter.selectAll(mSelectAllCheckBox.isChecked());
            }
        });
        mSelectAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the label clicks the checkbox, so both of its listeners run just as they
                // do on a direct tap.
                performClick(mSelectAllCheckBox);
            }
        });
        // Sets the starting checkbox state from the selection the adapter loaded.
        updateSelectAllCheckBox();
    }

    @Override
    public void onBackPressed() {
        if (!mListAdapter.isWordsSelectionEnough()) {
            AlertDialogFragment.newInstance(null, getString(R.string.select_6_items)).show(getSupportFragmentManager(), null);
            return;
        }
        mListAdapter.storeCurrentSelection();
        finish();
    }

    @Override
    public void onDialogButtonClick(AlertDialogFragment dialog) {

    }

    @Override
    public void onDialogCancel(AlertDialogFragment dialog) {

    }

    private void updateSelectAllCheckBox() {
        // A checked box stays checked only while the selection is still valid, and an unchecked
        // box becomes checked only once every word is selected. For example, selecting the last
        // unselected word checks it, and deselecting words until the selection is invalid unchecks
        // it.
        boolean isChecked = mSelectAllCheckBox.isChecked() ? mListAdapter.isWordsSelectionValid() : mListAdapter.isAllWordsSelected();
        mSelectAllCheckBox.setChecked(isChecked);
    }
}
