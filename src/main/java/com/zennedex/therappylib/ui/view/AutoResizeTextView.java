package com.zennedex.therappylib.ui.view;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text view that shrinks its text, down to MIN_TEXT_SIZE_SP, until it fits its bounds without
 * splitting a word. The size set in XML or by setTextSize is the largest it uses.
 */
public class AutoResizeTextView extends AppCompatTextView {
    private static final float MIN_TEXT_SIZE_SP = 8;

    private float mMaxTextSize;
    private float mMinTextSize;
    private boolean mNeedsResize = true;

    public AutoResizeTextView(Context context) {
        super(context);
        init();
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mMaxTextSize = getTextSize();
        mMinTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP,
                getResources().getDisplayMetrics());
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        mMaxTextSize = getTextSize();
        mNeedsResize = true;
    }

    /**
     * The size in px the text is drawn at now, after any shrinking.
     */
    public float getActualTextSize() {
        return getTextSize();
    }

    /**
     * Sets the size in px and makes it the largest one used from now on.
     */
    public void setTextSizeForce(float px) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        mNeedsResize = true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mNeedsResize = true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed || mNeedsResize) {
            fitText(right - left - getCompoundPaddingLeft() - getCompoundPaddingRight(),
                    bottom - top - getCompoundPaddingTop() - getCompoundPaddingBottom());
        }
    }

    /**
     * Binary search, in whole px, for the largest size that fits. Changing the size requests
     * another layout, which finds the same size and stops.
     */
    private void fitText(int width, int height) {
        if (width <= 0 || height <= 0) {
            return;
        }
        mNeedsResize = false;
        float size = mMaxTextSize;
        if (!fits(size, width, height)) {
            int low = (int) mMinTextSize;
            int high = (int) mMaxTextSize - 1;
            size = low;
            while (low <= high) {
                int mid = (low + high) >>> 1;
                if (fits(mid, width, height)) {
                    size = mid;
                    low = mid + 1;
                } else {
                    high = mid - 1;
                }
            }
        }
        if (size != getTextSize()) {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    @SuppressWarnings("deprecation")
    private boolean fits(float size, int width, int height) {
        CharSequence text = getText();
        TextPaint paint = new TextPaint(getPaint());
        paint.setTextSize(size);
        for (String word : text.toString().split("\\s+")) {
            if (paint.measureText(word) > width) {
                return false;
            }
        }
        StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
        // getMaxLines is -1 when the height is limited in px instead of lines.
        int maxLines = getMaxLines();
        return layout.getHeight() <= height && (maxLines < 0 || layout.getLineCount() <= maxLines);
    }
}
