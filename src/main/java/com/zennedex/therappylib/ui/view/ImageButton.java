/*
 * ImageView that gives press feedback by drawing its image at half opacity (alpha 128 of 255) from
 * touch-down until the touch is lifted or cancelled.
 */
package com.zennedex.therappylib.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class ImageButton extends ImageView {
  private static final int ALPHA_NORMAL = 255;
  private static final int ALPHA_PRESSED = 128;

  public ImageButton(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    switch(event.getAction()) {
    case MotionEvent.ACTION_DOWN:
      applyAlpha(ALPHA_PRESSED);
      break;
    case MotionEvent.ACTION_CANCEL:
    case MotionEvent.ACTION_UP:
      applyAlpha(ALPHA_NORMAL);
      break;
    }
    // Always passes the event on, so ImageView's normal click and press handling still runs after
    // the alpha change.
    return super.onTouchEvent(event);
  }

  private void applyAlpha(int alpha) {
    setImageAlpha(alpha);
  }
}
