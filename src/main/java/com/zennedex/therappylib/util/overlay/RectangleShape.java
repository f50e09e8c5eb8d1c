package com.zennedex.therappylib.util.overlay;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A rectangular hole of the overlay, in the overlay's pixel coordinates.
 */
public class RectangleShape {
    private final int mLeft;
    private final int mRight;
    private final int mTop;
    private final int mBottom;

    /**
     * Note the order: left, right, top, bottom (not Rect's left, top, right, bottom).
     */
    public RectangleShape(int left, int right, int top, int bottom) {
        mLeft = left;
        mRight = right;
        mTop = top;
        mBottom = bottom;
    }

    public int getLeft() {
        return mLeft;
    }

    public int getRight() {
        return mRight;
    }

    public int getTop() {
        return mTop;
    }

    public int getBottom() {
        return mBottom;
    }

    /**
     * Fills the rectangle with paint; OverlayLayout's transparent SRC_OUT paint cuts a hole.
     */
    public void draw(Canvas canvas, Paint paint) {
        canvas.drawRect(mLeft, mTop, mRight, mBottom, paint);
    }
}
