package com.zennedex.therappylib.ui.view.preferences;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.PreferenceViewHolder;
import androidx.preference.SwitchPreferenceCompat;

import com.zennedex.therappylib.util.PrefUtils;

/**
 * On/off setting row of the settings screens: reads its stored boolean when bound to a target key,
 * like the other ValueSetter rows.
 */
public class ClickableSwitchPreference extends SwitchPreferenceCompat implements ValueSetter {
    private PreferenceLifecycleListener mListener;

    public ClickableSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClickableSwitchPreference(Context context) {
        super(context);
    }

    @Override
    public void setListener(PreferenceLifecycleListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        if (mListener != null) {
            mListener.onPreferenceViewBind(holder.itemView, getKey(), this);
        }
    }

    @Override
    public void setValue() {
        setChecked(PrefUtils.getBooleanValue(getKey()));
    }
}
