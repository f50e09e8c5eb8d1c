/*
 * Base for the keyboard and target-word rows. It builds one TileView per character in setLetters,
 * routes each tile's touches to the subclass's onTouch, and hands drag events to the shared
 * TileMovement listener. Subclasses decide where tiles go, how drags start, how tile bounds are
 * measured, and how a dragged tile is hidden or restored. It also limits touches to a single
 * pointer and can compute a left offset for a side navigation bar.
 */
package com.zennedex.writingtherapy.ui.view.wt_drag_drop;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.zennedex.therappylib.TherapyApplication;
import com.zennedex.therappylib.util.Log;
import com.zennedex.writingtherapy.R;
import com.zennedex.writingtherapy.util.PrefUtil;

import java.util.ArrayList;

public abstract class TileLayout extends android.widget.LinearLayout implements View.OnTouchListener {
    private static final String TAG = "TileLayout";

    /**
     * Used by KeyboardLayout to split tiles between its two rows.
     */
    protected static final int MAX_TILES_IN_LINE = 13;

    /**
     * Id of the one pointer followed by dispatchTouchEvent, or -1 when none is tracked.
     */
    private int mCurrentPointerId = -1;

    protected boolean mUpperCase;
    protected TileMovement mDragListener;
    /**
     * Null until the first setLetters call, which getAllTiles and applyLetterStyle depend on.
     */
    protected ArrayList<TileView> mTiles;

    @SuppressWarnings("unused")
    public abstract String getLayoutTag();
    public abstract Rect getTileCoords(TileView v);
    protected abstract void hideCurrentTile(DragData dragData);
    protected abstract void showCurrentTile(DragData dragData);

    public TileLayout(Context context) {
        super(context);
        init();
    }

    public TileLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TileLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public TileLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    protected void init() {
        // Letter style 0 means upper case. initLayout runs from here, inside the constructor, so
        // subclass overrides run before their own field initializers are applied.
        mUpperCase = PrefUtil.getLetterStyle(getContext()) == 0;
        initLayout();
    }

    protected void initLayout() {
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
    }

    public void setDragListener(TileMovement dragListener) {
        mDragListener = dragListener;
    }

    public void setLetters(String letters) {
        // A new list replaces the old one, so tiles from a previous word are no longer reachable
        // through getAllTiles.
        mTiles = new ArrayList<>();

        clearLetters();
        for (int pos = 0; pos < letters.length(); pos++) {
            TileView tv = initTileView(pos, letters.charAt(pos));
            mTiles.add(addTileView(tv));
        }

        // The drag listener is set again on every call, so a listener passed to setDragListener
        // after the first setLetters takes effect on the next call.
        setOnDragListener(mDragListener);
    }

    public ArrayList<TileView> getAllTiles() {
        return mTiles;
    }

    protected TileView initTileView(int pos, char letter) {
        TileView tv = (TileView) View.inflate(getContext(), R.layout.wt_list_item_play_tile, null);

        LayoutParams params = new LayoutParams(
                getResources().getDimensionPixelOffset(R.dimen.wt_play_tile_size),
                getResources().getDimensionPixelOffset(R.dimen.wt_play_tile_size)
        );
        tv.setLayoutParams(params);

        tv.setUpperCase(mUpperCase);
        tv.setLetter(letter);
        tv.setOnTouchListener(this);
        // The tag holds the tile's index in the letter string.
        tv.setTag(pos);

        return tv;
    }

    protected TileView addTileView(TileView tv) {
        addView(tv);
        return tv;
    }

    protected void clearLetters() {
        removeAllViews();
    }

    /**
     * On API 25+ with a navigation bar, rotated by 270 degrees, the nav bar sits at the left edge.
     *
     * @return offset to the left screen edge excluding nav bar
     */
    protected int leftOffset() {
        // A nonzero value is returned only on API 25+ with a navigation bar and the display at
        // ROTATION_270; it is the system navigation-bar height, for example 48 px. Every other
        // case gives 0.
        if (Build.VERSION.SDK_INT >= 25 && hasNavBar(TherapyApplication.getInstance())) {
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            int rotation = wm.getDefaultDisplay().getRotation();
            float leftOffset = 0;
            switch (rotation) {
                case Surface.ROTATION_0: {
                    Log.d(TAG, "calcViewsOffset: ROTATION_0");
                    break;
                }
                case Surface.ROTATION_90: {
                    Log.d(TAG, "calcViewsOffset: ROTATION_90");
                    break;
                }
                case Surface.ROTATION_180: {
                    Log.d(TAG, "calcViewsOffset: ROTATION_180");
                    break;
                }
                case Surface.ROTATION_270: {
                    Log.d(TAG, "calcViewsOffset: ROTATION_270");
                    int resourceId = getContext().getResources()
                            .getIdentifier("navigation_bar_height", "dimen", "android");
                    if (resourceId > 0) {
                        leftOffset = 0 + getContext().getResources().getDimensionPixelSize(resourceId);
                    }
                    break;
                }
                default: {
                    Log.d(TAG, "calcViewsOffset: defauilt");
                }
            }

            Log.d(TAG, "calcViewsOffset: " + leftOffset);
            return (int) leftOffset;
        } else return 0;
    }

    private boolean hasNavBar(Context context) {
        final Resources resources = context.getResources();
        // Reads the platform's config_showNavigationBar flag and returns false when that resource
        // is absent.
        final int resourceId = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        if (resourceId > 0) {
            return resources.getBoolean(resourceId);
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Log.d(TAG, "ButtonState=" + ev.getButtonState());
        // A DOWN with exactly one pointer starts tracking that pointer; a multi-pointer DOWN
        // leaves the previous id in place.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            Log.d(TAG, "ACTION_DOWN pointer no=" + ev.getPointerCount());
            if (ev.getPointerCount() == 1) {
                mCurrentPointerId = ev.getPointerId(0);
            }
        }

        // With no pointer tracked, the event is consumed here and never reaches the tiles.
        if (mCurrentPointerId == -1) {
            return true;
        }
        int pointerIndex = ev.findPointerIndex(mCurrentPointerId);
        // Events whose action index differs from the tracked pointer's index are consumed without
        // being dispatched.
        if (ev.getActionIndex() != pointerIndex){
            return true;
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP: {
                Log.d(TAG, "ACTION_UP");
                // Lifting or cancelling ends tracking, so the next single-pointer DOWN picks a new
                // pointer.
                mCurrentPointerId = -1;
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:{
                Log.d(TAG, "ACTION_UP");
                mCurrentPointerId = -1;
                break;
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    public void applyLetterStyle() {
        mUpperCase = PrefUtil.getLetterStyle(getContext()) == 0;
        // Re-setting each letter makes the tile redraw in the new case; setLetters must have run
        // first.
        for (TileView tv : mTiles) {
            tv.setUpperCase(mUpperCase);
            tv.setLetter(tv.getLetter());
        }
    }
}
