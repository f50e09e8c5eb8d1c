/*
 * Adjusts the number of answer choices during play. Three correct answers in a row raise the size
 * one step and three wrong answers in a row lower it, within the range 2 to 4. The listener is
 * called only when the size actually changes. The streak counters and the index can be saved to a
 * Bundle and restored from it when the screen is recreated.
 */
package com.zennedex.readingtherapy.util.play;

import android.os.Bundle;

public class AutoFieldSizeController {
    public static final int[] FIELD_SIZE_ARRAY = new int[]
            {2, 3, 4};
    /**
     * Index 2 means a session starts at the largest size, 4 choices.
     */
    public static final int FIELD_SIZE_INDEX_DEFAULT = 2;
    public static final int SEQUENCE_COUNT = 3;
    private static final String KEY_CURRENT_INDEX = "KEY_CURRENT_INDEX";
    private static final String KEY_CORRECT_INDEX = "KEY_CORRECT_INDEX";
    private static final String KEY_INCORRECT_INDEX = "KEY_INCORRECT_INDEX";
    private int mCorrectSequence = 0;
    private int mIncorrectSequence = 0;
    private int mCurrentFieldSizeIndex = FIELD_SIZE_INDEX_DEFAULT;
    private OnAutoFieldSizeChangeListener mListener;

    public AutoFieldSizeController(OnAutoFieldSizeChangeListener mListener, Bundle savedInstanceState) {
        this.mListener = mListener;
        if (savedInstanceState == null) {
            return;
        }
        // Bundle.getInt returns 0 for a missing key, so a bundle saved without these keys restores
        // to index 0 (2 choices) with empty streaks.
        mCurrentFieldSizeIndex = savedInstanceState.getInt(KEY_CURRENT_INDEX);
        mCorrectSequence = savedInstanceState.getInt(KEY_CORRECT_INDEX);
        mIncorrectSequence = savedInstanceState.getInt(KEY_INCORRECT_INDEX);
    }

    /**
     * Example: at index 1 (3 choices), three correct answers in a row move to index 2 and reset
     * the streak. A wrong answer in between restarts the correct streak from zero. At the top
     * index the third correct answer still resets the counter, but the size does not move.
     */
    public void notifyTrialAnswered(boolean isCorrect) {
        if (isCorrect) {
            ++mCorrectSequence;
            mIncorrectSequence = 0;
            if (mCorrectSequence == SEQUENCE_COUNT) {
                setCurrentFieldSizeIndex(mCurrentFieldSizeIndex + 1);
                mCorrectSequence = 0;
            }
        } else {
            ++mIncorrectSequence;
            mCorrectSequence = 0;
            if (mIncorrectSequence == SEQUENCE_COUNT) {
                setCurrentFieldSizeIndex(mCurrentFieldSizeIndex - 1);
                mIncorrectSequence = 0;
            }
        }
    }

    public void onSaveState(Bundle outState) {
        outState.putInt(KEY_CURRENT_INDEX, mCurrentFieldSizeIndex);
        outState.putInt(KEY_CORRECT_INDEX, mCorrectSequence);
        outState.putInt(KEY_INCORRECT_INDEX, mIncorrectSequence);
    }

    private void setCurrentFieldSizeIndex(int currentFieldSizeIndex) {
        // Steps past either end of FIELD_SIZE_ARRAY are dropped, so the size stays at 2 or 4.
        if (currentFieldSizeIndex < 0 || currentFieldSizeIndex >= FIELD_SIZE_ARRAY.length) {
            return;
        }
        // The listener fires only on a real change, which can only happen here.
        if (currentFieldSizeIndex != mCurrentFieldSizeIndex) {
            mCurrentFieldSizeIndex = currentFieldSizeIndex;
            mListener.onFieldSizeChanged();
        }
    }

    public int getFieldSize() {
        return FIELD_SIZE_ARRAY[mCurrentFieldSizeIndex];
    }

    public interface OnAutoFieldSizeChangeListener {
        void onFieldSizeChanged();
    }
}
