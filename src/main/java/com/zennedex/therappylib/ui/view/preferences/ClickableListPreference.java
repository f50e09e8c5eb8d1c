/*
 * A ListPreference that shows the label of its current choice in a tv_value TextView inside the
 * preference row, after telling an optional PreferenceLifecycleListener that the row was bound.
 * setValue() reloads the stored value through PrefUtils and keeps the current value as the
 * fallback.
 */
package com.zennedex.therappylib.ui.view.preferences;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceViewHolder;

import com.zennedex.therappylib.R;
import com.zennedex.therappylib.util.PrefUtils;

public class ClickableListPreference extends ListPreference implements ValueSetter {
    private PreferenceLifecycleListener mListener;

    @Override
    public void setListener(PreferenceLifecycleListener listener) {
        this.mListener = listener;
    }

    public ClickableListPreference(Context context, AttributeSet attrs,
              int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public ClickableListPreference(Context context, AttributeSet attrs,
                                 int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

	public ClickableListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ClickableListPreference(Context context) {
		super(context);
	}

	@Override
	public void onBindViewHolder(PreferenceViewHolder holder) {
		super.onBindViewHolder(holder);
        if (mListener != null) {
            mListener.onPreferenceViewBind(holder.itemView, getKey(), this);
        }

        TextView tv = (TextView)holder.itemView.findViewById(R.id.tv_value);
        tv.setText(getCurrentOptionName());
	}

	private String getCurrentOptionName() {
		// Maps the stored value to its label. With entry values [a, b, c] and value b, index 1
		// gives entries[1]. A null or unmatched value gives -1, which is clamped to 0, so the
		// first label shows. Assumes at least one entry.
		int index = findIndexOfValue(getValue());

		if (index <0) {
			index = 0;
		}

		if (index >= 0) {
			return getEntries()[index].toString();
		} else {
			return null;
		}
	}

    @Override public void setValue() {
        setValue(PrefUtils.getStringValue(getKey(), getValue()));
    }

}
