/*
 * An ImageView that toggles between an unzoomed scale of 1 and a zoomed scale of 2.5 by animating
 * scaleX and scaleY, and that holds back single clicks for a short time so a double tap can take
 * their place. Touches with one pointer go to the tap logic, which runs a double-tap check on
 * every ACTION_UP before it schedules a delayed single click. Touches with two or more pointers go
 * to a ScaleGestureDetector, whose gesture end also toggles the zoom. prevScale holds the target
 * of the last zoom and decides each toggle, while isAnimationPerformed and isDoubleClickPerformed
 * decide whether a pending delayed click still runs.
 */
package com.zennedex.comprehensiontherappy.util;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;

import com.zennedex.comprehensiontherappy.R;

public class ZoomView extends ImageView {

    /**
     * Callbacks report prevScale as it reads when the animator calls them; by onAnimationEnd it
     * already holds the target scale that doZoomForce set.
     */
    public interface AnimationEndListener {
        void onAnimationEnd(float scale);

        void onAnimationStart(float scale);
    }

    /**
     * Largest change doZoom allows per call, so a big jump in finger distance is spread across
     * many small steps.
     */
    private static final float SCALE_NOISE_FILTER = 0.08f;
    /**
     * Bounds of the scale; the toggles jump straight between these two values.
     */
    public static final float AXIS_MIN = 1f;
    public static final float AXIS_MAX = 2.5f;
    /**
     * After a single click, isAnimationPerformed is set back to true this long later.
     */
    private static final long ANIMATION_DELAY = 800L;
    /**
     * How long a single click waits before it acts, leaving room for a second tap to cancel it.
     */
    private static final long SINGLE_CLICK_DELAY = 500L;
    /**
     * Two ACTION_UP events closer together than this count as a double tap.
     */
    private static final long DOUBLE_TAP_DELAY = 400L;
    /**
     * Target of the most recent doZoomForce, not the live animated scale; 1 means unzoomed and
     * decides which way each toggle goes.
     */
    private float prevScale = 1f;

    /**
     * Set when a pinch begins and reset to 0 when it ends; doZoom measures finger spread relative
     * to it.
     */
    private double firstDistance;

    private View.OnClickListener mOnClickListener;
    /**
     * While false, pending single-click runnables drop their action; only the animation runnable
     * sets it true again.
     */
    private boolean isAnimationPerformed = true;
    private boolean isDoubleClickPerformed;
    private long prevClick;
    /**
     * Pixels of finger spread that equal one unit of scale in doZoom, read from a dimension
     * resource in init.
     */
    private int SENSITIVITY;
    /**
     * Last animator started; once it is non-null, setVisibility knows a zoom has happened.
     */
    private ObjectAnimator scale;
    private ScaleGestureDetector mScaleGestureDetector;
    private AnimationEndListener listener;
    /**
     * The no-argument constructor binds the Handler to the Looper of the thread that builds the
     * view.
     */
    private Handler mHandler = new Handler();

    public ZoomView(Context context) {
        super(context);
        init(context);
    }

    public ZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ZoomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public ZoomView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void hitTest(float x, float y, float x1, float y1) {
        doZoom(getDistance(x1 - x, y1 - y) - firstDistance);
    }

    private Runnable animation = new Runnable() {
        public void run() {
            isAnimationPerformed = true;
        }
    };

    private final ScaleGestureDetector.OnScaleGestureListener mScaleGestureListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {
        private float lastSpanX;
        private float lastSpanY;
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {

            lastSpanX = detector.getCurrentSpanX();
            lastSpanY = detector.getCurrentSpanY();
            // The starting distance is measured from the point given by the span values to the
            // gesture's focus point.
            firstDistance = getDistance(lastSpanX - detector.getFocusX(),
                    lastSpanY - detector.getFocusY());
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // A pinch toggles the zoom no matter which way the fingers moved: from 1 it goes to
            // 2.5, from anything else to 1.
            super.onScaleEnd(detector);
            isAnimationPerformed = false;
            doZoomForce(1 == prevScale ? AXIS_MAX : AXIS_MIN);
            ViewCompat.postInvalidateOnAnimation(ZoomView.this);
            firstDistance = 0;
        }
    };

    public void setAnimationListener(AnimationEndListener listener) {
        this.listener = listener;
    }

    /**
     * Maps distance to scale as dist / SENSITIVITY + 1, caps the step and clamps it; for example
     * SENSITIVITY 200 and dist 100 give 1.5, which from prevScale 1 is cut to 1.08. An unchanged
     * scale returns without animating.
     */
    private void doZoom(final double dist) {
        float scale = (float) (dist / SENSITIVITY + 1);
        if (Math.abs(scale - prevScale) > SCALE_NOISE_FILTER) {
            scale = prevScale + SCALE_NOISE_FILTER * Math.signum(scale - prevScale);
        }
        if (scale > AXIS_MAX)
            scale = AXIS_MAX;
        if (scale < AXIS_MIN)
            scale = AXIS_MIN;
        if (prevScale == scale)
            return;
        Log.d("Wewewe", "onScale: scale=" + scale + " dis=" + dist + " fdis=" + firstDistance);
        isAnimationPerformed = false;
        doZoomForce(scale);
    }

    /**
     * Animates both axes to the same value with the animator's default duration; prevScale is
     * updated right after start(), so later toggles go by the target and not the frame on screen.
     */
    private void doZoomForce(float scale) {
        ObjectAnimator animator = ObjectAnimator
                .ofPropertyValuesHolder(this, PropertyValuesHolder.ofFloat("scaleX", scale),
                        PropertyValuesHolder.ofFloat("scaleY", scale));
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (listener != null) {
                    listener.onAnimationStart(prevScale);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.onAnimationEnd(prevScale);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        this.scale = animator;
        animator.start();
        prevScale = scale;
    }

    /**
     * Once any zoom has run, each visibility change animates back to scale 1; clearAnimation only
     * affects view Animations, not the ObjectAnimator.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        clearAnimation();
        if (scale != null) {
            doZoomForce(1);
        }
    }

    /**
     * Euclidean length of (dx, dy); for example (3, 4) gives 5.
     */
    private double getDistance(float dx, float dy) {
        double distance = Math.pow(Math.pow(dx, 2) + Math.pow(dy, 2), 0.5);
        return distance;
    }

    /**
     * Called by every constructor, so SENSITIVITY and the detector exist before any touch arrives.
     */
    private void init(Context context) {
        SENSITIVITY = getResources().getDimensionPixelOffset(R.dimen.zoom_sensitivity);
        mScaleGestureDetector = new ScaleGestureDetector(context, mScaleGestureListener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A single pointer runs the tap checks and then normal ImageView handling; with several
        // pointers the scale detector decides first, and ImageView handling runs only if it
        // returns false.
        if (event.getPointerCount() < 2) {
            checkClick(event);
            return super.onTouchEvent(event);
        } else {
            return  mScaleGestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
        }
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        setClickable(true);
        mOnClickListener = l;
    }

    /**
     * A double tap takes priority; only an ACTION_UP that is not part of one leads to a single
     * click.
     */
    private void checkClick(MotionEvent event) {
        if (!checkDoubleTap(event)) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                checkSingleClick();
            }
        }
    }

    /**
     * Clears pending messages on mHandler, which holds only the flag reset, then schedules that
     * reset in 800 ms. The delayed click runnables are posted on the view itself. Unzoomed clicks
     * go to the listener; zoomed clicks zoom out.
     */
    private void checkSingleClick() {
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(animation, ANIMATION_DELAY);
        if (prevScale == 1) {
            handleSingleClickMinZoom();
        } else {
            handleSingleClickMaxZoom();
        }
    }

    /**
     * After 500 ms, a double tap or a pending zoom drops the click and clears the double-tap flag;
     * otherwise the view zooms back to 1.
     */
    private void handleSingleClickMaxZoom() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isReadyForCLick()) {
                    isDoubleClickPerformed = false;
                    return;
                }
                doZoomForce(1);
            }
        }, SINGLE_CLICK_DELAY);
    }

    private void handleSingleClickMinZoom() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isReadyForCLick()) {
                    isDoubleClickPerformed = false;
                    return;
                }
                if (mOnClickListener != null) {
                    mOnClickListener.onClick(ZoomView.this);
                }
            }
        }, SINGLE_CLICK_DELAY);
    }

    /**
     * True when a delayed single click should be dropped.
     */
    private boolean isReadyForCLick() {
        return isDoubleClickPerformed || !isAnimationPerformed;
    }

    /**
     * The first ACTION_UP records its time. A second one within 400 ms toggles the zoom and raises
     * isDoubleClickPerformed for 500 ms, so the click runnable from the first tap, due 500 ms
     * after it, sees the flag. For example, taps at 0 ms and 300 ms form a double tap. prevClick
     * is not updated on a double tap.
     */
    private boolean checkDoubleTap(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            long time = System.currentTimeMillis();
            if (time - prevClick < DOUBLE_TAP_DELAY) {
                Log.d("checkDoubleTap: ", "checkDoubleTap: ");
                doZoomForce(1 == prevScale ? AXIS_MAX : AXIS_MIN);
                isDoubleClickPerformed = true;
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isDoubleClickPerformed = false;
                    }
                }, 500L);
                return true;
            }
            prevClick = time;
        }
        return false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops pending flag resets so none run after the view leaves the window.
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
    }

    /**
     * Returns the target scale of the last zoom, which can differ from the scale on screen while
     * an animation runs.
     */
    public float getScale() {
        return prevScale;
    }
}
