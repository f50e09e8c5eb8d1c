package com.zennedex.therappylib.ui.view;

import android.view.View;
import android.widget.TextView;

// Pushes a new value into the bound TextView only when it differs from the last one shown
public class TextChangeController {
    private CharSequence mOldVal;
    private View mViewHolder;
    private int viewId;

    public TextChangeController(int viewId) {
        this.viewId = viewId;
    }

    public void setRootView(View v) {
        this.mViewHolder = v;
    }

    public void checkText(CharSequence val) {
        if (val != null && !val.equals(mOldVal) && mViewHolder != null) {
            TextView tv = (TextView)mViewHolder.findViewById(viewId);
            mOldVal = val;
            tv.setText(val);
        }
    }

    public View getView() {
        return mViewHolder;
    }

}
