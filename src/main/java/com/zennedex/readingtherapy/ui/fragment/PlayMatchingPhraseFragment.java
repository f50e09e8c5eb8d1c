/*
 * A matching screen for phrases that supplies its own layout and mode to the shared matching
 * fragment. After layout, it forces each option text and the target text to one common size, the
 * smallest that any of them reached.
 */
package com.zennedex.readingtherapy.ui.fragment;

import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import com.zennedex.readingtherapy.R;

public class PlayMatchingPhraseFragment extends PlayMatchingFragment {

    /**
     * Builds the fragment and stores the word, options, correct index and earlier wrong clicks
     * through the shared argument helper.
     */
    public static PlayFragment newInstance(
        String word, String[] optionArray, int correctIndex, boolean[] wrongClicked) {
        PlayFragment fragment = new PlayMatchingPhraseFragment();
        putArguments(fragment, word, optionArray, correctIndex, wrongClicked);
        return fragment;
    }

    @Override protected int getMode() {
        return 1;
    }

    @Override protected int getLayoutResource() {
        return R.layout.rt_fragment_play_matching_phrase;
    }

    @Override protected void resizeTextViews(View view) {
        // The array is one longer than the visible option ids so the target text, placed in the
        // last slot, joins the size sweep.
        int[] childTextViewIdArrays =
            new int[mVisibleViewIdArray.length + 1]; // + target text
        System.arraycopy(mVisibleViewIdArray, 0, childTextViewIdArrays, 0,
            mVisibleViewIdArray.length);
        childTextViewIdArrays[childTextViewIdArrays.length - 1] = R.id.targetText;

        // Starts from the first view's size and keeps the minimum; for example, sizes of 40, 32
        // and 36 px give 32.
        float basisTextSize =
            ((TextView) view.findViewById(childTextViewIdArrays[0])).getTextSize();
        for (int i = 0; i < childTextViewIdArrays.length; i++) {
            TextView textView = (TextView) view.findViewById(childTextViewIdArrays[i]);
            float textSize = textView.getTextSize();
            if (textSize < basisTextSize) {
                basisTextSize = textSize;
            }
        }

        for (int i = 0; i < childTextViewIdArrays.length; i++) {
            TextView textView = (TextView) view.findViewById(childTextViewIdArrays[i]);
            // Auto-sizing is switched off first so it cannot override the fixed pixel size set
            // next.
            TextViewCompat.setAutoSizeTextTypeWithDefaults(textView,
                TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, basisTextSize);
        }
    }

}
