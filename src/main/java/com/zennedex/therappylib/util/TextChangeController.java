/*
 * Defers text changes for one AutoResizeTextView, which is found by id inside the root view given
 * to setRootView, by posting each change 250 ms later on the Handler's thread. checkText ignores
 * null text, text equal to the last applied value, and calls made while no root view is set.
 * onDestroy drops pending posts and the root view, so later checkText calls return early.
 */
package com.zennedex.therappylib.util;

import android.os.Handler;
import android.view.View;

import com.zennedex.therappylib.ui.view.AutoResizeTextView;

public class TextChangeController {

    private CharSequence mOldVal;
    private View mViewHolder;
    private int viewId;
    private Handler mHandler;

    public TextChangeController(int viewId) {
        this.viewId = viewId;
        // Handler() binds to the Looper of the thread that builds the controller, so the posted
        // updates run on that thread.
        mHandler = new Handler();
    }

    public void setRootView(View view){
        mViewHolder = view;
    }

    public void checkText(final CharSequence newVal) {
        if (newVal == null || newVal.equals(mOldVal) || mViewHolder == null) {
            return;
        }

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AutoResizeTextView view = (AutoResizeTextView) mViewHolder.findViewById(viewId);

                // mOldVal changes only when a post runs, so the same new value checked twice
                // within 250 ms is posted twice.
                mOldVal = newVal;
                view.setText(newVal);
            }
        }, 250);
    }

    public View getView() {
        return mViewHolder;
    }

    public void onDestroy()
    {
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
        mViewHolder = null;
    }
}
