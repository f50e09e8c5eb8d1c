/*
 * Filters touches so that only one pointer at a time reaches the children, and ignores new presses
 * for DELAY_TOUCH ms after the last release. dispatchTouchEvent captures a pointer on a one-finger
 * down. It swallows events from other pointers, and every event while no pointer is captured. On
 * release it records the time that isTouchQuick compares against; disableTouches resets that time
 * to start the same quiet period.
 */
package com.zennedex.therappylib.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * <b>An extension of RelativeLayout that captures only one click at a time, preventing multi-touch</b><br>
 * <br>
 */
public class SingleClickRelativeLayout extends RelativeLayout {

    public static final int TOUCH_DELAY_LONG = 500;
    private int mCurrentPointerId = -1;
    private long mPrevReleaseTime = 0;
    private int DELAY_TOUCH;

    public SingleClickRelativeLayout(Context context) {
        super(context);
        DELAY_TOUCH = getDelayTouch();
    }

    public SingleClickRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        DELAY_TOUCH = getDelayTouch();
    }

    public SingleClickRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        DELAY_TOUCH = getDelayTouch();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SingleClickRelativeLayout(Context context, AttributeSet attrs,  int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        DELAY_TOUCH = getDelayTouch();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // With the default 500 ms, a release at 1000 ms and a new down at 1300 ms gives 300 < 500,
        // so no pointer is captured and the press is swallowed below; a down at 1600 ms is
        // captured.
        if (ev.getAction() == MotionEvent.ACTION_DOWN
                && ev.getPointerCount() == 1
                && !isTouchQuick()) {
            mCurrentPointerId = ev.getPointerId(0);
        }

        if (mCurrentPointerId == -1) {
            return true;
        }


        int currentPointerIndex = ev.findPointerIndex(mCurrentPointerId);
        // findPointerIndex returns -1 when the captured pointer is absent from this event, which
        // never equals an action index, so such events are swallowed.
        if (ev.getActionIndex() != currentPointerIndex) {
            return true;
        }
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:
                if (isTouchQuick()) {
                    return true;
                }
                mPrevReleaseTime = System.currentTimeMillis();
                mCurrentPointerId = -1;

        }
        return super.dispatchTouchEvent(ev);
    }



    /**
     * Lets subclasses dispatch straight to RelativeLayout, skipping the single-pointer filtering.
     */
    protected boolean baseDispatchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    private boolean isTouchQuick() {
        return System.currentTimeMillis() - mPrevReleaseTime < DELAY_TOUCH;
    }

    public void disableTouches() {
        Log.d("Wewewe", "disableTouches: ");
        mPrevReleaseTime = System.currentTimeMillis();
    }

    /**
     * Called from each constructor, so an override runs before the subclass's own fields are
     * initialized and must not rely on them.
     */
    protected int getDelayTouch() {
        return TOUCH_DELAY_LONG;
    }
}
