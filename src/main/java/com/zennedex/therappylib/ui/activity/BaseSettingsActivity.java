/*
 * Base for preference screens that go fullscreen on non-tablet devices and let only one tracked
 * finger drive the views at a time. On API 29 and up it draws edge to edge and hides the system
 * bars, and hides them again on every resume; older versions get the window fullscreen flag
 * instead. dispatchTouchEvent filters touches through the shared mCurrentPointerId.
 */
package com.zennedex.therappylib.ui.activity;

import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MotionEvent;
import android.view.WindowManager;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.zennedex.therappylib.R;
import com.zennedex.therappylib.ui.view.preferences.PreferenceLifecycleListener;

public abstract class BaseSettingsActivity extends PreferenceActivity
    implements PreferenceLifecycleListener {

  /**
   * Id of the pointer whose events reach the preference views; -1 means none is tracked, and then
   * every event is consumed.
   */
  private int mCurrentPointerId = -1;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (!getResources().getBoolean(R.bool.tablet_screen)) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        // Enable edge-to-edge mode
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        // Hide the system bars for immersive mode
        hideSystemBars();
      } else {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
      }
    }
  }

  @Override
  protected void onPostResume() {
    super.onPostResume();

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      if (!getResources().getBoolean(R.bool.tablet_screen)) {
        // Hide system bars after resume for repeated immersive mode
        hideSystemBars();
      }
    }
  }

  private void hideSystemBars() {
    WindowInsetsControllerCompat windowInsetsController =
        WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
    if (windowInsetsController != null) {
      // Enable immersive mode with the swipe gesture.
      windowInsetsController.setSystemBarsBehavior(
          WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
      );
      // Hide the system bars.
      windowInsetsController.hide(WindowInsetsCompat.Type.systemBars());
    }
  }

  /**
   * A single-finger ACTION_DOWN starts tracking. Events are consumed without dispatch while
   * nothing is tracked or when their action index differs from the tracked pointer's index.
   * Example: finger A goes down and is tracked at index 0; finger B's ACTION_POINTER_DOWN has
   * action index 1, so it is dropped, while A's moves at index 0 pass.
   */
  public boolean dispatchTouchEvent(MotionEvent event) {

    if (event.getAction() == MotionEvent.ACTION_DOWN && event.getPointerCount() == 1) {
      // Track the first down pointer.
      mCurrentPointerId = event.getPointerId(0);
    }
    // Keep track of the required pointer.
    if (mCurrentPointerId == -1) {
      return true;
    }

    int currentPointerInd = event.findPointerIndex(mCurrentPointerId);
    if (event.getActionIndex() != currentPointerInd) {
      return true;
    }

    int action = event.getAction();
    switch (action) {
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
      // Release or cancel ends tracking, but this event is still dispatched so the views see the
      // gesture end.
      case MotionEvent.ACTION_POINTER_UP:
        // Stop tracking
        mCurrentPointerId = -1;
        break;
    }
    return super.dispatchTouchEvent(event);
  }
}
