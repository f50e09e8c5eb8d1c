/*
 * Abstract fragment that shows a selectable category list with a select-all checkbox and an
 * add/edit-custom button, and leaves the list contents and selection rules to subclasses.
 * onCreateView inflates the layout and binds views, applying subclass-supplied backgrounds in
 * bindContent. It then wires listeners, refreshes the select-all state and moves to the first
 * selected item. The database comes from the host activity, which must implement
 * ChooseCategoryListener: onAttach fetches it, onDetach drops it, and onCreateView fetches it
 * again if it is still null. Each item click goes to onCategoryClick and then to
 * updateSelectAllCheckBox, so the select-all state follows every change.
 */
package com.zennedex.therappylib.ui.activity.category;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.Fragment;

import com.zennedex.therappylib.GlobalConfig;
import com.zennedex.therappylib.R;
import com.zennedex.therappylib.util.DeprecatedWrapper;
import com.zennedex.therappylib.util.HwUtil;

public abstract class BaseCategoryFragment extends Fragment {

    protected SQLiteDatabase db;
    /**
     * True when the flavor name contains "Lite"; the match is case-sensitive.
     */
    protected boolean mIsLite;
    protected ListView mListView;
    protected TextView mSelectAllText;
    protected ImageView mAddEditCustom;
    protected AppCompatCheckBox mSelectAllCheckBox;
    public abstract void storeSelection();

    public abstract void goToFirstSelected();

    protected View mListBg;
    private ChooseCategoryListener mListener;

    public BaseCategoryFragment() {
        mIsLite = GlobalConfig.APP_FLAVOR.contains("Lite");
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        View mContent = inflater.inflate(getLayout(), container, false);

        bindContent(mContent);

        // Fallback for when db is still null here; the cast throws ClassCastException if the host
        // activity does not implement ChooseCategoryListener.
        if (db == null) {
            mListener = (ChooseCategoryListener) getActivity();
            db = mListener.getDatabase();
        }
        // Listeners are set before updateSelectAllCheckBox, so if a subclass sets the checkbox
        // state there, the checked-change listener already updates the label text.
        setListeners();
        updateSelectAllCheckBox();
        goToFirstSelected();
        return mContent;
    }

    protected int getLayout() {
        return R.layout.categories_fragment;
    }

    protected void setListeners() {
        mSelectAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the label is replayed as a synthetic touch on the checkbox, so the
                // toggle goes through the checkbox's own touch handling.
                performClick(mSelectAllCheckBox);
            }
        });

        mSelectAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                mSelectAllText.setText(b ? R.string.deselect_all : R.string.select_all);
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position,
                                    final long id) {
                onCategoryClick(view, position, id);
                // Runs after the subclass has handled the click, so the select-all box reflects
                // the new selection.
                updateSelectAllCheckBox();
            }
        });
        mAddEditCustom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((BaseCategoryActivity) BaseCategoryFragment.this.getActivity()).onEditCustom();
                // The host activity is notified first through a cast to BaseCategoryActivity, then
                // the subclass hook runs.
                onAddEditCustom();
            }
        });
    }

    protected abstract void onCategoryClick(View view, int position, long id);

    protected abstract void onAddEditCustom();

    protected void bindContent(View content) {
        mListView = (ListView) content.findViewById(R.id.listview);
        mSelectAllText = (TextView) content.findViewById(R.id.selectAllCheckBoxText);
        mSelectAllCheckBox = (AppCompatCheckBox) content.findViewById(R.id.selectAllCheckBox);
        mListBg = content.findViewById(R.id.listview_bg);
        mAddEditCustom = content.findViewById(R.id.add_edit_custom);

        DeprecatedWrapper.setBackgroundForView(mListBg, getListBackground(), getContext());
        DeprecatedWrapper.setBackgroundForView(mSelectAllCheckBox, getSelectAllBg(), getContext());
        mAddEditCustom.setImageResource(getAddEditCustomDrawable());
        // INVISIBLE rather than GONE, so the button keeps its space in the layout.
        if(!isAddCustomVisible()) {
            mAddEditCustom.setVisibility(View.INVISIBLE);
        }

    }

    protected boolean isAddCustomVisible() {
        // By default the add/edit-custom button shows only when HwUtil reports microphone
        // hardware.
        return HwUtil.checkMicrophoneHardware(getContext());
    }

    protected abstract int getAddEditCustomDrawable();

    protected abstract boolean isCategorySelectionValid();

    protected abstract int getListBackground();

    protected abstract int getSelectAllBg();

    protected abstract void updateSelectAllCheckBox();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Uses getActivity() rather than the context argument, so the same host activity must
        // implement ChooseCategoryListener.
        mListener = (ChooseCategoryListener) getActivity();
        db = mListener.getDatabase();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        db = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Sends a DOWN then an UP event at (0,0), the view's top-left corner and inside its bounds.
     * Both use the current uptime, so the view treats the pair as a tap.
     */
    private void performClick(View view) {
        view.dispatchTouchEvent(MotionEvent
                .obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                        MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent
                .obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                        MotionEvent.ACTION_UP, 0, 0, 0));
    }
}
