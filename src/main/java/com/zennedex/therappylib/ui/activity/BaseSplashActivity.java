/*
 * Splash-screen base that holds back drawing until a subclass's startup tasks are done, and calls
 * checkFinish after a fixed delay. Subclasses set NUMBER_OF_TASKS and raise countFinishedTask as
 * tasks complete. On API 31 and up, a pre-draw listener on the content view returns false, so no
 * frame is drawn, until the count reaches the total.
 */
package com.zennedex.therappylib.ui.activity;

import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;

import com.zennedex.therappylib.GlobalConfig;
import com.zennedex.therappylib.util.Log;

public abstract class BaseSplashActivity extends BaseTherapyActivity {

  protected static final long SECOND = 1000;

  protected boolean isLite;
  protected Handler mHandler = new Handler();
  protected int countFinishedTask;
  /**
   * Stays 0 unless a subclass sets it, and then the pre-draw check passes at once.
   */
  protected int NUMBER_OF_TASKS;

  public BaseSplashActivity() {
    isLite = GlobalConfig.APP_FLAVOR.toLowerCase().contains("lite");
  }

  protected void checkSplashRun() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      getSplashScreen().setOnExitAnimationListener(splashScreenView -> {
      });

      final View content = findViewById(android.R.id.content);
      content.getViewTreeObserver().addOnPreDrawListener(
          new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
              // Check whether the initial data is ready.
              if (countFinishedTask >= NUMBER_OF_TASKS) {
                // The content is ready. Start drawing.
                content.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
              } else {
                // The content is not ready. Suspend.
                return false;
              }
            }
          });
    }

    // Runs on every API level: after 3 * SECOND = 3000 ms, checkFinish is called whether or not
    // all tasks have finished.
    mHandler.postDelayed(new Runnable() {
      @Override
      public void run() {
        Log.d("DatabaseImporter", "timer run off");
        checkFinish();
      }
    }, 3 * SECOND);
  }

  protected abstract void checkFinish();
}
