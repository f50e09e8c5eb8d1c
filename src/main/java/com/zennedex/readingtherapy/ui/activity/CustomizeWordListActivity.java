/*
 * Lets the user choose which words are used in each category, through an expandable list backed by
 * CustomizeWordListAdapter over a readable database. Tapping a word toggles it and then re-syncs
 * the select-all checkbox; the checkbox and its label apply a select or deselect to every word.
 * Leaving through back or home is blocked by a dialog until the selection is enough; otherwise the
 * selection is stored and the screen finishes. onDestroy stores the selection again when it is
 * enough, then releases the adapter and closes the database.
 */
package com.zennedex.readingtherapy.ui.activity;

import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.zennedex.readingtherapy.R;
import com.zennedex.readingtherapy.database.DatabaseHelper;
import com.zennedex.readingtherapy.ui.adapter.CustomizeWordListAdapter;
import com.zennedex.therappylib.providerUtil.source.Source;
import com.zennedex.therappylib.ui.activity.BaseTherapyActivity;
import com.zennedex.therappylib.ui.dialog.AlertDialogFragment;
import com.zennedex.therappylib.util.DeprecatedWrapper;

/**
 * Activity for customize the words in each category
 */
public class CustomizeWordListActivity extends BaseTherapyActivity implements AlertDialogFragment.AlertDialogListener {

	private Toolbar mToolbar;
	private View mHomeButton;
	private ExpandableListView mListView;
	private CheckBox mSelectAllCheckBox;
	private TextView mSelectAllText;

	private SQLiteDatabase mDatabase;
	private CustomizeWordListAdapter mListAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rt_activity_customize_word_list);

        if (Build.VERSION.SDK_INT >= 35) {
            findViewById(R.id.root).setFitsSystemWindows(true);
        }

		// Create database
		mDatabase = new DatabaseHelper(this).getReadableDatabase();

		// Set the default source prefix
		Source.setDefaultPrefix("rt_");

		setupToolbar();
		bindContentView();
		loadContentView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Store the selection
		if (mListAdapter.isWordsSelectionEnough()) {
			mListAdapter.storeCurrentSelection();
		}

		mListAdapter.onDestroy();
		mListAdapter = null;

		mDatabase.close();
		mDatabase = null;
	}

    private void setupToolbar() {
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView title = mToolbar.findViewById(R.id.title);
        title.setText(R.string.rt_title_activity_customize_word_list);
        DeprecatedWrapper.setTextColorForTextView(title, R.color.settings_grey_text, this);
    }

    /**
     * Call {@link #loadContentView()} once completed binding the views
     */
    private void bindContentView() {
        mHomeButton = findViewById(R.id.action_home);
        mListView = (ExpandableListView) findViewById(R.id.listview);
        mSelectAllCheckBox = (CheckBox) findViewById(R.id.selectAllCheckBox);
        mSelectAllText = (TextView) findViewById(R.id.selectAllCheckBoxText);
    }

    private void loadContentView() {
		mHomeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Home goes through onBackPressed so the same selection check applies.
				onBackPressed();
			}
		});

		mListAdapter = new CustomizeWordListAdapter(this, mDatabase);
		mListView.setAdapter(mListAdapter);

		// Use custom click listener to get the  id of the child item
		mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {		
				// Returning true marks the child click as handled.
				mListAdapter.toggleSelection(v, id);
				updateSelectAllCheckBox();
				return true;
			}
		});

		mSelectAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The label follows every change of the checkbox, including the setChecked call in
				// updateSelectAllCheckBox.
				mSelectAllText.setText(isChecked ? R.string.deselect_all : R.string.select_all);
			}
		});

		mSelectAllCheckBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// onClick runs after the checkbox has toggled, so isChecked is the new state:
				// checked selects every word, unchecked deselects them.
				mListAdapter.selectAll(mSelectAllCheckBox.isChecked());
			}
		});

		mSelectAllText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Programmatically perform the click event of checkbox
				performClick(mSelectAllCheckBox);
			}
		});

		// Syncs the checkbox with the selection the adapter loaded.
		updateSelectAllCheckBox();
	}

	/**
	 * Call this when selection changed
	 */
	private void updateSelectAllCheckBox() {
		// A checked box stays checked only while isWordsSelectionValid holds; an unchecked box
		// becomes checked only when isAllWordsSelected is true.
		boolean isSelectAll;
		if (mSelectAllCheckBox.isChecked()) {
			isSelectAll = mListAdapter.isWordsSelectionValid();
		} else {
			isSelectAll = mListAdapter.isAllWordsSelected();
		}
		mSelectAllCheckBox.setChecked(isSelectAll);
	}

	@Override
	public void onBackPressed() {
		// Leaving is refused while the selection is not enough; the message shown is the
		// select_6_items string.
		if (!mListAdapter.isWordsSelectionEnough()) {
			AlertDialogFragment.newInstance(null, getString(R.string.select_6_items)).show(
					getSupportFragmentManager(), null);
			return;
		}

		mListAdapter.storeCurrentSelection();
		finish();
	}

	@Override
	public void onDialogButtonClick(AlertDialogFragment dialog) {
		// Any dialog button on this screen just closes the dialog.
		dialog.dismiss();
	}

	@Override
	public void onDialogCancel(AlertDialogFragment dialog) {
		// Do nothing
	}

}
