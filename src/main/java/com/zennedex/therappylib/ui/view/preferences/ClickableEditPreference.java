/*
 * An EditTextPreference that uses its own dialog layout and mirrors its text into a tv_value
 * TextView in the preference row. Each time the row is bound, it notifies an optional
 * PreferenceLifecycleListener and then refills tv_value from PrefUtils. setText and setValue route
 * new text through a TextChangeController created in init, so init must run before any text is
 * set.
 */
package com.zennedex.therappylib.ui.view.preferences;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.EditTextPreference;
import androidx.preference.PreferenceViewHolder;

import com.zennedex.therappylib.R;
import com.zennedex.therappylib.util.PrefUtils;
import com.zennedex.therappylib.util.TextChangeController;

public class ClickableEditPreference extends EditTextPreference implements ValueSetter {
    private PreferenceLifecycleListener mListener;
    private TextChangeController mTextController;

    @Override
    public void setListener(PreferenceLifecycleListener listener) {
        this.mListener = listener;
    }

    public ClickableEditPreference(Context context, AttributeSet attrs,
              int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
        init();
	}

	public ClickableEditPreference(Context context, AttributeSet attrs,
                                 int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

	public ClickableEditPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ClickableEditPreference(Context context) {
		super(context);
		init();
	}

    private void init() {
        // Bound to R.id.tv_value, the same id onBindViewHolder writes, so both paths target one
        // TextView.
        mTextController = new TextChangeController(R.id.tv_value);
    }

    @Override
    public int getDialogLayoutResource() {
		return R.layout.preference_edit;
	}

    @Override
    public void setText(String text) {
        super.setText(text);
        // Runs after super.setText, so the value is persisted before the controller sees it.
        mTextController.checkText(text);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
		super.onBindViewHolder(holder);
        if (mListener != null) {
            mListener.onPreferenceViewBind(holder.itemView, getKey(), this);
        }
        // Reads the value back through PrefUtils rather than getText, and casts without a null
        // check, so the row layout must contain tv_value.
        TextView tv = (TextView)holder.itemView.findViewById(R.id.tv_value);
        tv.setText(PrefUtils.getStringValue(getKey(), ""));
	}

    public void onDestroy() {
        mTextController.onDestroy();
    }

    @Override public void setValue() {
        setText(PrefUtils.getStringValue(getKey(), ""));
    }
}
