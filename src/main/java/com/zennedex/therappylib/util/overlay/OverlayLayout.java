/*
 * Paints a dim layer with transparent rectangular holes beneath its child views, and keeps track
 * of views added on top of it. Rectangles are stored by key and punched out of an offscreen bitmap
 * on every onDraw, and that bitmap is then drawn onto the view's canvas. onFragmentDetached and
 * removeAllViews clear the rectangles, so the next draw is a plain dim layer.
 */
package com.zennedex.therappylib.util.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zennedex.therappylib.R;
import com.zennedex.therappylib.util.DeprecatedWrapper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Relative layout that draws a dimmed overlay with clear rectangular holes. Works with an XML layout file
 * as well as an object.
 *
 */
public class OverlayLayout extends RelativeLayout {
    private Context mContext;
    /**
     * Offscreen buffer created once, at the first draw and from the measured size, then reused for
     * every later draw.
     */
    private Bitmap mBitmap;
    private Canvas mCanvas;

    //Rectangles map
    private HashMap<String, RectangleShape> mRectangles = new HashMap<>();

    //List of Custom Views added
    private ArrayList<View> mCustomViews = new ArrayList<>();

    public OverlayLayout(Context context) {
        super(context);
        init(context);
    }

    public OverlayLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public OverlayLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public OverlayLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    public void onFragmentDetached() {
        // Removes only the views added through addCustomView; invalidate forces a redraw without
        // the holes.
        mRectangles.clear();
        for (View v : mCustomViews) {
            removeView(v);
        }
        invalidate();
    }

    private void init(Context context){
        mContext = context;
        // ViewGroups skip onDraw by default; without this line the dim layer would never be
        // painted.
        setWillNotDraw(false);
    }

    //add a new RectangleShape to rectangles map
    public void addRectangle(RectangleShape rect, String key) {
        // A key already in the map has its rectangle replaced.
        mRectangles.put(key, rect);
    }

    //add a new RectangleShape built from an Android Rect to rectangles map
    public void addRectangle(Rect rect, String key) {

        int right = rect.right;
        int left = rect.left;
        int top = rect.top;
        int bottom = rect.bottom;

        mRectangles.put(key, new RectangleShape(left, right, top, bottom));
    }

    public int getRectRight(String rectTag) {
        // An unknown tag gives null from the map, so this getter and the other edge getters throw
        // a NullPointerException.
        RectangleShape rect = mRectangles.get(rectTag);
        return rect.getRight();
    }

    public int getRectTop(String rectTag) {
        RectangleShape rect = mRectangles.get(rectTag);
        return rect.getTop();
    }

    public int getRectBottom(String rectTag) {
        RectangleShape rect = mRectangles.get(rectTag);
        return rect.getBottom();
    }

    public int getRectLeft(String rectTag) {
        RectangleShape rect = mRectangles.get(rectTag);
        return rect.getLeft();
    }

    /**
     * Adds view to overlay and keeps track of it
     * @param view the given view
     * @param layoutParams the params of the view
     */
    public void addCustomView(View view, ViewGroup.LayoutParams layoutParams) {
        super.addView(view, layoutParams);
        // Kept in mCustomViews so that onFragmentDetached can remove only these views.
        mCustomViews.add(view);
    }

    /**
     * Removes all rectangles and all views from layout
     */
    @Override
    public void removeAllViews() {
        mRectangles.clear();
        super.removeAllViews();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        if (mCanvas == null || mBitmap == null) {
            if (mBitmap != null) {
                mBitmap.recycle();
            }
            mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
            mCanvas = new Canvas(mBitmap);
        }
        // Clearing first matters because the buffer is reused: the fill starts from transparent
        // pixels and does not blend over the previous frame.
        mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        mCanvas.drawColor(DeprecatedWrapper.getColor(R.color.colorHelpOverlay, mContext));

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.TRANSPARENT);
        // SRC_OUT keeps the source only where the destination is empty. With a transparent source,
        // every pixel a shape covers becomes fully transparent, which punches a hole in the dim
        // fill.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));

        if (!mRectangles.isEmpty()) {
            for (RectangleShape shape : mRectangles.values()) {
                shape.draw(mCanvas, paint);
            }
        }

        // onDraw runs before child views are drawn, so custom views appear above the dim layer and
        // its holes.
        canvas.drawBitmap(mBitmap, 0, 0, null);
    }
}
