/*
 * Answer item whose background is driven by custom drawable states. Four flags choose at most one
 * extra state, and every setter refreshes the drawable state so selectors redraw. Showing a result
 * first shows a short delay state, then falls through to the correct or incorrect state after 500
 * ms.
 */
package com.zennedex.comprehensiontherappy.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.zennedex.comprehensiontherappy.R;
import com.zennedex.therappylib.util.Log;

public class PlayItemLayout extends RelativeLayout {
    private static final String TAG = "PlayItemLayout";
    private static final int[] STATE_CORRECT = {R.attr.state_answer_correct};
    private static final int[] STATE_INCORRECT = {R.attr.state_answer_incorrect};
    private static final int[] STATE_DELAY = {R.attr.state_answer_delay};
    private static final int[] STATE_HOVER = {R.attr.state_answer_hover};

    private boolean mAnswerCorrect;
    private boolean mAnswerIncorrect;
    private boolean mAnswerDelay;
    private boolean mAnswerHover;

    public PlayItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Reserves one extra slot because at most one custom state is merged below.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        // Priority is hover, then delay, then correct, then incorrect, so hover masks a result
        // while the finger is over the item.
        if (mAnswerHover) {
            Log.d(TAG, "onCreateDrawableState =" + STATE_HOVER);
            mergeDrawableStates(drawableState, STATE_HOVER);
        } else if (mAnswerDelay) {
            Log.d(TAG, "onCreateDrawableState =" + STATE_DELAY);
            mergeDrawableStates(drawableState, STATE_DELAY);
        } else if (mAnswerCorrect) {
            Log.d(TAG, "onCreateDrawableState =" + STATE_CORRECT);
            mergeDrawableStates(drawableState, STATE_CORRECT);
        } else if (mAnswerIncorrect) {
            Log.d(TAG, "onCreateDrawableState =" + STATE_INCORRECT);
            mergeDrawableStates(drawableState, STATE_INCORRECT);
        }
        return drawableState;
    }

    public void setAnswerResult(boolean correct) {
        Log.d(TAG, "setAnswerResul =" + correct);
        mAnswerCorrect = correct;
        mAnswerIncorrect = !correct;
        // Delay outranks correct and incorrect, so those states appear only when the posted
        // runnable clears it 500 ms later.
        mAnswerDelay = true;
        mAnswerHover = false;
        refreshDrawableState();
        postDelayed(new Runnable() {
            @Override
            public void run() {
                mAnswerDelay = false;
                refreshDrawableState();
            }
        }, 500);
    }

    public void setAnswerHover(boolean hover) {
        // Skipping unchanged values avoids a drawable refresh on every move event from the
        // container.
        if (mAnswerHover == hover) {
            return;
        }
        Log.d(TAG, "setAnswerHover = " + hover);
        mAnswerHover = hover;
        refreshDrawableState();
    }


    public void clearAnswerResult() {
        // Leaves the delay flag alone; a pending runnable from setAnswerResult still clears it
        // later.
        mAnswerCorrect = false;
        mAnswerIncorrect = false;
        refreshDrawableState();
    }
}
