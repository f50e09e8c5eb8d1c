/*
 * Adapts the picture field size to performance. Each answer feeds a run of correct or incorrect
 * answers, and three in a row of either kind moves one step up or down through the sizes 2, 3, 4
 * and 6. The listener is told only when the size actually changes, and callers read the new value
 * with getFieldSize.
 */
package com.zennedex.comprehensiontherappy.util.play;

public class AutoFieldSizeController {

    public interface OnAutoFieldSizeChangeListener {
        void onFieldSizeChanged();
    }

    public final static int SEQUENCE_COUNT = 3;

    public static final int[] FIELD_SIZE_ARRAY = {2, 3, 4, 6};
    public final static int FIELD_SIZE_INDEX_DEFAULT = 1;

    private int mCurrentFieldSizeIndex = FIELD_SIZE_INDEX_DEFAULT;

    /**
     * Each answer resets the opposite run, so only unbroken runs count.
     */
    private int mCorrectSequence = 0;
    private int mIncorrectSequence = 0;


    private OnAutoFieldSizeChangeListener mListener;


    public AutoFieldSizeController(OnAutoFieldSizeChangeListener listener) {
        mListener = listener;
    }

    /**
     * Example: starting at index 1 (size 3), three correct answers move to index 2 (size 4). The
     * run then restarts, so three more are needed for the next step.
     */
    public void notifyTrialAnswered(boolean isCorrect) {
        if (isCorrect) {
            mCorrectSequence++;
            mIncorrectSequence = 0;
            if (mCorrectSequence == SEQUENCE_COUNT) {
                setCurrentFieldSizeIndex(mCurrentFieldSizeIndex + 1);
                mCorrectSequence = 0;
            }

        } else {
            mIncorrectSequence++;
            mCorrectSequence = 0;
            if (mIncorrectSequence == SEQUENCE_COUNT) {
                setCurrentFieldSizeIndex(mCurrentFieldSizeIndex - 1);
                mIncorrectSequence = 0;
            }
        }
    }

    private void setCurrentFieldSizeIndex(int index) {
        // At either end the request is ignored, but the caller has already reset the run, so three
        // more answers are needed before the next attempt.
        if (index < 0 || index >= FIELD_SIZE_ARRAY.length) {
            return;
        }
        if (index == mCurrentFieldSizeIndex) {
            return;
        }
        mCurrentFieldSizeIndex = index;
        mListener.onFieldSizeChanged();
    }

    public int getFieldSize() {
        return FIELD_SIZE_ARRAY[mCurrentFieldSizeIndex];
    }
}
