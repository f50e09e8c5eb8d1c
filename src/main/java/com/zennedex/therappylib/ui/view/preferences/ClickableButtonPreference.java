package com.zennedex.therappylib.ui.view.preferences;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.zennedex.therappylib.R;

/**
 * A settings row with a button (R.id.btn_button) that reports this preference's key to the
 * OnButtonPreferenceClick listener. It holds no value. Without an android:layout in the XML the
 * row is R.layout.pref_button.
 */
public class ClickableButtonPreference extends Preference implements ValueSetter {
    static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private PreferenceLifecycleListener mListener;
    private OnButtonPreferenceClick mButtonListener;

    @Override
    public void setListener(PreferenceLifecycleListener listener) {
        this.mListener = listener;
    }

    public ClickableButtonPreference(Context context, AttributeSet attrs,
                                     int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    public ClickableButtonPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public ClickableButtonPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ClickableButtonPreference(Context context) {
        super(context);
        init(null);
    }

    private void init(AttributeSet attrs) {
        if (attrs == null || attrs.getAttributeValue(ANDROID_NS, "layout") == null) {
            setLayoutResource(R.layout.pref_button);
        }
    }

    /**
     * The listener is read when the button is clicked, so it may be set while the row is bound.
     */
    public void setOnButtonPreferenceClick(OnButtonPreferenceClick listener) {
        mButtonListener = listener;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        if (mListener != null) {
            mListener.onPreferenceViewBind(holder.itemView, getKey(), this);
        }
        holder.itemView.findViewById(R.id.btn_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mButtonListener != null) {
                    mButtonListener.onClick(getKey());
                }
            }
        });
    }

    @Override
    public void setValue() {
        // No stored value to show.
    }
}
