/*
 * Common base for the app's AppCompat screens. It hides the system bars on non-tablet devices,
 * filters touches so that one tracked finger drives the UI, and gives the dialog callbacks empty
 * defaults. The immersive setup runs in onCreate, again in onPostResume, and whenever
 * restoreFullscreen is called. dispatchTouchEvent keeps mCurrentPointerId and stamps
 * mPrevReleaseTime on release; subclasses override isTouchQuick to have new gestures ignored.
 */
package com.zennedex.therappylib.ui.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.zennedex.therappylib.GlobalConfig;
import com.zennedex.therappylib.R;
import com.zennedex.therappylib.ui.dialog.AlertDialogFragment;
import com.zennedex.therappylib.util.Log;

public class BaseTherapyActivity extends AppCompatActivity
    implements AlertDialogFragment.AlertDialogListener,
    ImmersiveModeActivity {

  private static final String TAG = "BaseTherapyActivity";
  /**
   * Id of the pointer whose events are passed on; -1 while no gesture is tracked, and then every
   * event is consumed.
   */
  private int mCurrentPointerId = -1;

  /**
   * Wall-clock time in ms of the last tracked release; 0 before any release.
   */
  protected long mPrevReleaseTime = 0;
  protected boolean mIsLite = false;

  public BaseTherapyActivity() {
    mIsLite = GlobalConfig.APP_FLAVOR.toLowerCase().contains("lite");

  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Log.d(TAG,"fullscreen onCreate: ");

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
    Log.d(TAG,"fullscreen onPostResume: ");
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
    Log.d(TAG,"fullscreen hideSystemBars: insetsController = "+windowInsetsController);
    if (windowInsetsController != null) {
      // Enable immersive mode with the swipe gesture.
      windowInsetsController.setSystemBarsBehavior(
          WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
      );
      windowInsetsController.hide(WindowInsetsCompat.Type.systemBars());
    }
  }

  /**
   * Reapplies immersive mode under the same API 29 and non-tablet conditions as onPostResume.
   */
  @Override
  public void restoreFullscreen() {
    // Hide system bars after resume for repeated immersive mode
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      if (!getResources().getBoolean(R.bool.tablet_screen)) {
        hideSystemBars();
      }
    }
  }

  /**
   * the method to protect getting incorrect touch event
   */
  public boolean dispatchTouchEvent(MotionEvent event) {

    // ACTION_DOWN starts tracking only when isTouchQuick() is false and a single pointer is down;
    // otherwise the old id stays. Example: with BaseCategoryActivity's override, a down 80 ms
    // after the last release is not tracked, so with nothing tracked the whole gesture is
    // consumed.
    if (event.getAction() == MotionEvent.ACTION_DOWN &&
        !isTouchQuick()) {
      Log.d(TAG,"ACTION_DOWN pointer no="+event.getPointerCount());
      if (event.getPointerCount()==1 ) {
        mCurrentPointerId = event.getPointerId(0);
      }
    }
    // Keep track of the required pointer.
    if (mCurrentPointerId == -1) {
      return true;
    }

    int currentPointerInd = event.findPointerIndex(mCurrentPointerId);
    // findPointerIndex gives -1 when the tracked pointer is absent from this event, and that never
    // equals an action index, so such events are consumed too.
    if (event.getActionIndex() != currentPointerInd) {
      return true;
    }

    int action = event.getAction();
    switch (action) {
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
      case MotionEvent.ACTION_POINTER_UP:
        Log.d(TAG,"ACTION_UP");
        // Stamped before tracking stops; isTouchQuick overrides can compare the next ACTION_DOWN
        // against this time.
        mPrevReleaseTime = System.currentTimeMillis();
        // Stop tracking
        mCurrentPointerId = -1;
    }

    return super.dispatchTouchEvent(event);
  }

  /**
   * This method is implemented to perform touch event in touch method in super class
   *
   * @param ev the event
   * @return boolean
   */
  public boolean baseDispatchEvent(MotionEvent ev) {
    // Skips the pointer filter above and hands the event straight to the default activity
    // dispatch.
    return super.dispatchTouchEvent(ev);
  }


  /**
   * Simulates a tap by sending a synthetic down and then an up at (0,0) directly to v. This
   * bypasses this activity's dispatchTouchEvent filter and isTouchQuick.
   */
  protected void performClick(View v) {

    MotionEvent downEvent = MotionEvent.obtain(SystemClock.uptimeMillis(),
        SystemClock.uptimeMillis(),
        MotionEvent.ACTION_DOWN,
        0.0f,
        0.0f,
        0);

    MotionEvent upEvent = MotionEvent.obtain(SystemClock.uptimeMillis(),
        SystemClock.uptimeMillis(),
        MotionEvent.ACTION_UP,
        0.0f,
        0.0f,
        0);

    v.dispatchTouchEvent(downEvent);
    v.dispatchTouchEvent(upEvent);
  }

  /**
   * The default never blocks; when an override returns true, ACTION_DOWN does not start tracking.
   */
  protected boolean isTouchQuick() {
    return false;
  }

  /**
   * Whether the backup screen may open; subclasses that start it go on only when this is true.
   */
  protected boolean onBackupButton() {
    return true;
  }

  @Override
  public void onDialogButtonClick(AlertDialogFragment dialog) {

  }

  @Override
  public void onDialogCancel(AlertDialogFragment dialog) {

  }
}
