/*
 * Runs property animations on views passed in per call: a scale pulse, a fade-in and a slide to x
 * = 0. The pulse and slide animators are kept in fields so later calls can cancel, reverse or
 * restart them. Each stored animator stays bound to the view it was created with.
 * fastSlideLeftAnimation reuses the stored slide animator whenever one exists.
 */
package com.zennedex.therappylib.util.animation;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

public class AnimationHelper {

    private static final int ANIMATION_DURATION = 1000;

    private static final String TAG = "AnimationHelper";
    private ObjectAnimator scaleDown;
    private ObjectAnimator slideLeft;
    private int count = 0;

    public void startPulseAnimation(View view) {
        // Returns while a pulse is running, so repeated calls do not stack animators. A pulse that
        // has ended or was cancelled is replaced by a new one.
        if (scaleDown != null && scaleDown.isRunning()) {
            return;
        }

        // With a single value, each property animates from the view's current scale to 1.2.
        final PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 1.2f);
        final PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 1.2f);
        scaleDown = ObjectAnimator.ofPropertyValuesHolder(view, scaleX, scaleY);
        scaleDown.setDuration(ANIMATION_DURATION);

        // Three repeats in REVERSE mode give four 1000 ms passes (grow, shrink, grow, shrink), so
        // the view ends at its starting scale after about 4.1 s including the delay.
        scaleDown.setRepeatCount(3);
        scaleDown.setRepeatMode(ObjectAnimator.REVERSE);
        scaleDown.setStartDelay(100);

        scaleDown.start();
    }

    public void stopPulseAnimation(View view) {
        view.clearAnimation();

        // Scale is reset directly because cancel leaves the view at whatever scale the animation
        // had reached.
        view.setScaleX(1);
        view.setScaleY(1);

        if (scaleDown == null) {
            return;
        }

        scaleDown.cancel();
    }

    public void startFadeInAnimation(View view) {
        final PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);
        ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(view, alpha);

        anim.setDuration(ANIMATION_DURATION);

        anim.start();
    }

    public void startSlideLeftAnimation(View view) {
        // With one value, the slide starts from the view's current x whenever the animator starts.
        final PropertyValuesHolder prop = PropertyValuesHolder.ofFloat("x", 0);
        slideLeft = ObjectAnimator.ofPropertyValuesHolder(view, prop);

        slideLeft.setDuration(ANIMATION_DURATION);

        slideLeft.start();
    }

    public void clearSlideLeftAnimation(View view) {
        view.clearAnimation();

        if (slideLeft == null) {
            return;
        }

        // Reversing with zero duration jumps the view straight back to the slide's start position.
        slideLeft.setDuration(0);
        slideLeft.reverse();
    }

    public void fastSlideLeftAnimation(View view) {
        view.clearAnimation();

        if (slideLeft == null) {
            final PropertyValuesHolder prop = PropertyValuesHolder.ofFloat("x", 0);
            slideLeft = ObjectAnimator.ofPropertyValuesHolder(view, prop);
        }

        // Zero duration moves the view to x = 0 at once.
        slideLeft.setDuration(0);
        slideLeft.start();
    }
}
