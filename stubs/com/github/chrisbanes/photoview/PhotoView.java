// Stand-in for outside code that can't be had here: PhotoView 2.x is not served (only the old
// uk.co.senab 1.x package is). Own code written from the app's calls: an image view that the user
// can pinch-zoom, between 1x and the maximum scale, around the pinch point.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

public class PhotoView extends AppCompatImageView {
    private float mMaximumScale = 3f;
    private float mScale = 1f;
    private float mFocusX;
    private float mFocusY;
    /**
     * Set once a gesture has zoomed, so lifting the last finger does not count as a click.
     */
    private boolean mScaled;
    private final ScaleGestureDetector mScaleDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // The zoom centre is taken when zooming starts from 1x and kept, so the picture
                // does not jump when a later pinch starts elsewhere.
                if (mScale == 1f) {
                    mFocusX = detector.getFocusX();
                    mFocusY = detector.getFocusY();
                }
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                mScale = Math.max(1f, Math.min(mScale * detector.getScaleFactor(), mMaximumScale));
                mScaled = true;
                invalidate();
                return true;
            }
        });
    }

    public void setMaximumScale(float maximumScale) {
        mMaximumScale = maximumScale;
        mScale = Math.min(mScale, maximumScale);
        invalidate();
    }

    /**
     * A new picture starts unzoomed (setImageBitmap comes through setImageDrawable).
     */
    @Override
    public void setImageDrawable(Drawable drawable) {
        mScale = 1f;
        super.setImageDrawable(drawable);
    }

    @Override
    public void setImageURI(Uri uri) {
        mScale = 1f;
        super.setImageURI(uri);
    }

    @Override
    public void setImageResource(int resId) {
        mScale = 1f;
        super.setImageResource(resId);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mScaled = false;
        }
        mScaleDetector.onTouchEvent(event);
        if (mScaled || event.getPointerCount() > 1) {
            // Turns the pending press into a cancel, so a zoom never ends in a click.
            MotionEvent cancel = MotionEvent.obtain(event);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        } else {
            super.onTouchEvent(event);
        }
        // Always taken, even when not clickable, so the rest of a pinch comes here.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.scale(mScale, mScale, mFocusX, mFocusY);
        super.onDraw(canvas);
        canvas.restore();
    }
}
