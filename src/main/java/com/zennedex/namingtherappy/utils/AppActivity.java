package com.zennedex.namingtherappy.utils;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.zennedex.namingtherappy.R;
import com.zennedex.therappylib.ui.activity.ImmersiveModeActivity;

/**
 * Base activity: hides the system bars on non-tablet screens and handles only single-finger touches.
 */
public class AppActivity extends AppCompatActivity implements ImmersiveModeActivity {
    /**
     * -1 means no pointer is tracked, and every event is swallowed until a single-finger
     * ACTION_DOWN arrives.
     */
    private int mCurrentPointerId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tablets keep their system bars. On API 29+ the layout goes edge-to-edge with bars hidden
        // through the insets controller, and older versions use FLAG_FULLSCREEN.
        if (!getResources().getBoolean(R.bool.tablet_screen)) {
            if (Build.VERSION.SDK_INT >= 29) {
                WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
                hideSystemBars();
            } else {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Bars are hidden again on every resume, not only in onCreate.
        if (Build.VERSION.SDK_INT >= 29 && !getResources().getBoolean(R.bool.tablet_screen)) {
            hideSystemBars();
        }
    }

    private void hideSystemBars() {
        WindowInsetsControllerCompat windowInsetsControllerCompat =
                WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        if (windowInsetsControllerCompat != null) {
            // A swipe shows the bars only transiently, after which they hide again.
            windowInsetsControllerCompat.setSystemBarsBehavior(
                    WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            windowInsetsControllerCompat.hide(WindowInsetsCompat.Type.systemBars());
        }

    }

    @Override
    public void restoreFullscreen() {
        // This check reads the library's tablet_screen resource, not the app's own.
        if (Build.VERSION.SDK_INT >= 29 && !getResources().getBoolean(com.zennedex.therappylib.R.bool.tablet_screen)) {
            hideSystemBars();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // (1) Remember the pointer of a touch that starts with a single finger
        if (ev.getAction() == MotionEvent.ACTION_DOWN && ev.getPointerCount() == 1) {
            mCurrentPointerId = ev.getPointerId(0);
        }

        // (2) Check if the event is invalid (no valid pointer ID or if this is not the
        //     initial touch (another finger touching))
        if (mCurrentPointerId == -1) {
            return true;
        }
        int pointerIndex = ev.findPointerIndex(mCurrentPointerId);
        // findPointerIndex gives -1 when the tracked pointer is absent, which never equals an
        // action index. Events belonging to any other finger are consumed without dispatch.
        if (ev.getActionIndex() != pointerIndex) {
            return true;
        }

        // (3) Check if the touch event is the actual end of the touch action i.e end
        //     of the last finger touching the screen or the action is being cancelled.
        //     (so if we have two fingers touching and one stops, (1) the event is valid
        //     in step 2, but we still have to check this step)
        int actionCode = ev.getAction();
        // Tracking resets so the next gesture must begin with a fresh single-finger ACTION_DOWN.
        if (actionCode == MotionEvent.ACTION_UP || actionCode == MotionEvent.ACTION_CANCEL ||
                actionCode == MotionEvent.ACTION_POINTER_UP) {
            mCurrentPointerId = -1;
        }
        return super.dispatchTouchEvent(ev);
    }
}
