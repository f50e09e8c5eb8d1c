package com.zennedex.therappylib.ui.view.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.TextView;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceViewHolder;

import com.zennedex.therappylib.R;
import com.zennedex.therappylib.util.PrefUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A list setting shown as one toggle view per entry in its row (the list dialog is not used).
 * Tapping a toggle picks that entry's value; with app:multiSelect="true" it adds or removes the
 * value instead, and the selected values are stored as one String packed by ListValuesHelper in
 * entry order ("" when none is selected). Without an android:layout in the XML the row is
 * R.layout.pref_list_buttons.
 */
public class ClickableListButtonsPreference extends ListPreference implements ValueSetter {
    private static final Integer[] DEFAULT_VIEW_IDS = {R.id.item1, R.id.item2, R.id.item3,
            R.id.item4, R.id.item5, R.id.item6, R.id.item7, R.id.item8};

    private PreferenceLifecycleListener mListener;
    private boolean mMultiSelect;
    private Integer[] mViewIds = DEFAULT_VIEW_IDS;
    private Integer[] mLabelIds;
    private View.OnTouchListener mItemTouchListener;
    private View[] mItemViews = new View[0];

    @Override
    public void setListener(PreferenceLifecycleListener listener) {
        this.mListener = listener;
    }

    public ClickableListButtonsPreference(Context context, AttributeSet attrs,
                                          int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    public ClickableListButtonsPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }

    public ClickableListButtonsPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    public ClickableListButtonsPreference(Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.ClickableListButtonsPreference, defStyleAttr, defStyleRes);
        mMultiSelect = a.getBoolean(R.styleable.ClickableListButtonsPreference_multiSelect, false);
        a.recycle();
        if (attrs == null
                || attrs.getAttributeValue(ClickableButtonPreference.ANDROID_NS, "layout") == null) {
            setLayoutResource(R.layout.pref_list_buttons);
        }
    }

    /**
     * Ids of the toggle views in the row, one per entry in entry order. Default item1..item8.
     */
    public void setViewIds(Integer[] viewIds) {
        mViewIds = viewIds;
    }

    /**
     * Ids of the text views that show the entries' names. Without them, toggle views that are
     * TextViews show the names themselves.
     */
    public void setLabelIds(Integer[] labelIds) {
        mLabelIds = labelIds;
    }

    /**
     * Set on every toggle view as its touch listener: one that consumes touches locks the
     * toggles.
     */
    public void setOnItemClick(View.OnTouchListener listener) {
        mItemTouchListener = listener;
    }

    @Override
    protected void onClick() {
        // The toggles change the value; the row itself opens no dialog.
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // Called first: the listener may set the view ids and the item touch listener.
        if (mListener != null) {
            mListener.onPreferenceViewBind(holder.itemView, getKey(), this);
        }

        CharSequence[] entries = getEntries();
        mItemViews = new View[mViewIds.length];
        for (int i = 0; i < mViewIds.length; i++) {
            View item = holder.itemView.findViewById(mViewIds[i]);
            mItemViews[i] = item;
            if (item == null) {
                continue;
            }
            if (i >= entries.length) {
                item.setVisibility(View.GONE);
                continue;
            }
            item.setVisibility(View.VISIBLE);
            TextView label = null;
            if (mLabelIds != null && i < mLabelIds.length) {
                label = (TextView) holder.itemView.findViewById(mLabelIds[i]);
            } else if (item instanceof TextView) {
                label = (TextView) item;
            }
            if (label != null) {
                label.setText(entries[i]);
            }
            final int which = i;
            item.setOnTouchListener(mItemTouchListener);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(which);
                }
            });
        }
        showChecked();
    }

    private ListValuesHelper getCheckedEntries() {
        CharSequence[] values = getEntryValues();
        ListValuesHelper helper = new ListValuesHelper(values.length);
        if (mMultiSelect) {
            helper.restoreCheckedEntries(values, ListValuesHelper.unpack(getValue()));
        } else {
            int index = findIndexOfValue(getValue());
            if (index >= 0) {
                helper.onClick(index, true);
            }
        }
        return helper;
    }

    private void onItemClick(int which) {
        CharSequence[] values = getEntryValues();
        String newValue;
        if (mMultiSelect) {
            ListValuesHelper helper = getCheckedEntries();
            helper.onClick(which, !helper.isItemSelected(which));
            List<CharSequence> selected = new ArrayList<>();
            for (int i = 0; i < values.length; i++) {
                if (helper.isItemSelected(i)) {
                    selected.add(values[i]);
                }
            }
            newValue = ListValuesHelper.join(selected, ListValuesHelper.DEFAULT_SEPARATOR);
        } else {
            newValue = values[which].toString();
        }
        if (!newValue.equals(getValue()) && callChangeListener(newValue)) {
            setValue(newValue);
        }
        showChecked();
    }

    private void showChecked() {
        boolean[] checked = getCheckedEntries().getValuesList();
        for (int i = 0; i < mItemViews.length && i < checked.length; i++) {
            View item = mItemViews[i];
            if (item != null) {
                item.setSelected(checked[i]);
                if (item instanceof Checkable) {
                    ((Checkable) item).setChecked(checked[i]);
                }
            }
        }
    }

    @Override
    public void setValue() {
        setValue(PrefUtils.getStringValue(getKey(), getValue()));
    }
}
