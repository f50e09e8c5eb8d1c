/*
 * Routes the player's touches to a row of answer items by hit-testing screen coordinates instead
 * of relying on normal child dispatch. Items are collected once after inflation, and their screen
 * rectangles are measured lazily and cached in a parallel list. A single pointer is tracked from
 * the first down event: moving it highlights the item beneath, lifting it clicks that item, and
 * cancelling clears every highlight.
 */
package com.zennedex.comprehensiontherappy.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.zennedex.comprehensiontherappy.R;

import java.util.ArrayList;
import java.util.List;

public class PlayContainerLayout extends LinearLayout {
    /**
     * Items are looked up in this order, so list position follows the order of these ids, and ids
     * absent from the layout are skipped.
     */
    private static final int[] ITEM_VIEW_ID = {
            R.id.item1, R.id.item2, R.id.item3, R.id.item4, R.id.item5, R.id.item6
    };

    List<PlayItemLayout> mItemList = new ArrayList<>();
    /**
     * Kept index-aligned with mItemList; a null entry means that item's screen rectangle has not
     * been measured yet.
     */
    List<Rect> mItemRectList = new ArrayList<Rect>();
    /**
     * Id of the tracked pointer, or -1 while none is tracked, in which case every event is
     * swallowed.
     */
    int mCurrentPointerId = -1;

    public PlayContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int id : ITEM_VIEW_ID) {
            View view = findViewById(id);
            if (view != null) {
                //add item layout
                mItemList.add((PlayItemLayout) view);
                // A placeholder keeps both lists the same length so getItemRect can set by index.
                mItemRectList.add(null);
            }
        }
    }


    /**
     * Clears both lists together so they stay aligned; afterwards no item can be hit or
     * highlighted.
     */
    public void cleanup() {
        clearAnimation();
        mItemList.clear();
        mItemRectList.clear();
    }

    @Override
    public boolean dispatchTouchEvent (MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN &&
                event.getPointerCount() == 1) {
            // Tracking starts only on a single-finger down, so later fingers never take over the
            // gesture.
            mCurrentPointerId = event.getPointerId(0);
        }
        if (mCurrentPointerId == -1) {
            return true;
        }
        int index = event.findPointerIndex(mCurrentPointerId);
        // Events reported for any other pointer are consumed and ignored. If the tracked pointer
        // is gone, findPointerIndex gives -1, which never equals an action index.
        if (event.getActionIndex() != index) {
            return true;
        }

        View viewUnderTouch = getTouchView(event, index);

        // Touches over a non-clickable item are consumed without changing highlights.
        if (viewUnderTouch != null && !viewUnderTouch.isClickable()) {
            return true;
        }

        boolean ret = true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                onTouchViewEvent(viewUnderTouch);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                mCurrentPointerId = -1;
                onReleaseViewEvent(viewUnderTouch);
                break;
            case MotionEvent.ACTION_CANCEL:
                mCurrentPointerId = -1;
                removeAnswerHover();
                break;
            default:
                break;
        }
        // Always true and super is never called, so children get no touch events directly; their
        // clicks come only from onReleaseViewEvent.
        return ret;
    }

    private void onTouchViewEvent(View view) {
        for (PlayItemLayout item : mItemList) {
            // Highlights only the item under the finger; a null view clears them all.
            item.setAnswerHover(item == view);
        }
    }

    private void onReleaseViewEvent(View view) {
        if (view == null) {
            return;
        }
        // Release outside every item does nothing; inside, it fires the item's own click handling.
        view.performClick();
    }

    private void removeAnswerHover() {
        for (PlayItemLayout item : mItemList) {
            item.setAnswerHover(false);
        }
    }


    private View getTouchView(MotionEvent event, int index) {
        int[] locations = {0, 0};
        getLocationOnScreen(locations);

        // Converts container-local coordinates to screen coordinates to match the cached item
        // rectangles, e.g. container at (0,100) and touch at (50,20) gives (50,120).
        final int rawX = (int) event.getX(index) + locations[0];
        final int rawY = (int) event.getY(index) + locations[1];

        int i = 0;
        // The first item whose rectangle contains the point wins, in ITEM_VIEW_ID order.
        for (View view : mItemList) {
            if (getItemRect(i++).contains(rawX, rawY)) {
                return view;
            }
        }

        return null;
    }

    private Rect getItemRect(int index) {
        // Once cached, a rectangle is not measured again, so it reflects the item's position at
        // the first hit test.
        Rect rect = mItemRectList.get(index);
        if (rect != null) {
            return rect;
        }

        View view = mItemList.get(index);
        int[] pos = new int[2];
        view.getLocationOnScreen(pos);
        int left = pos[0];
        int top = pos[1];
        int right = left + view.getWidth();
        int bottom = top + view.getHeight();
        rect = new Rect(left, top, right, bottom);
        mItemRectList.set(index, rect);
        return rect;
    }
}
