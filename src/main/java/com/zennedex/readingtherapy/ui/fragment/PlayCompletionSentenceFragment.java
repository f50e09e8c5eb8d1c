/*
 * Sentence-completion variant that removes a trailing question mark from the stimulus before the
 * parent builds the displayed text, then puts it back after the answer slot through getDot.
 */
package com.zennedex.readingtherapy.ui.fragment;

import android.os.Bundle;
import android.view.View;

/**
 * Class to use completion sentence in reading therapy
 * See PlayCompletionFragment.java for more details
 */
public class PlayCompletionSentenceFragment extends PlayCompletionFragment {

    public static PlayFragment newInstance(String stimulus, String[] itemArray, int correctAnswer, boolean[] clicked) {
        PlayFragment fragment = new PlayCompletionSentenceFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ATTR_STIMULUS, stimulus);
        bundle.putStringArray("item_array", itemArray);
        bundle.putInt("correct_index", correctAnswer);
        bundle.putBooleanArray("ATTR_CLICKED", clicked);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void onLoadView(View view, Bundle savedInstanceState) {
        // Only an exact final "?" is removed, so a question mark followed by whitespace stays in
        // the stimulus.
        if (mStimulus.endsWith("?")) {
            mStimulus = mStimulus.substring(0, mStimulus.length() - 1);
        }
        super.onLoadView(view, savedInstanceState);
    }

    @Override
    protected String getDot() {
        // Reads the original argument because mStimulus has already lost its "?"; "Is it red?"
        // shows as "Is it" + answer + "?", anything else ends with ".".
        return getArguments().getString(ATTR_STIMULUS).endsWith("?") ? "?" : ".";
    }

    @Override
    protected int getMode() {
        return 4;
    }
}
