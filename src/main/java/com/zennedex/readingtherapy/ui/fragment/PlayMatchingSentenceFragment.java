/*
 * A sentence version of the matching screen that chooses item, sound-hint and leftover view ids
 * for two to four options. A correct click hides every wrong option's container. Unless
 * auto-advance is on, reorderOptions then runs after 1100 ms: it moves item 0's text into the
 * correct option's slot and blanks slot 0. setMenuVisibility repeats that reorder whenever the
 * page becomes visible after a correct answer. isItemVisible, isHideItem and bindWrongClick follow
 * the same swap, so visibility and disabling land on the moved item.
 */
package com.zennedex.readingtherapy.ui.fragment;

import android.view.View;
import android.widget.TextView;

import com.zennedex.readingtherapy.R;
import com.zennedex.readingtherapy.util.PrefUtil;
import com.zennedex.therappylib.util.tts.TextToSpeechPresenter;

public class PlayMatchingSentenceFragment extends PlayMatchingFragment {

    public static PlayFragment newInstance(
        String word, String[] optionsArray, int correctIndex, boolean[] wrongClicked) {
        PlayFragment fragment = new PlayMatchingSentenceFragment();
        putArguments(fragment, word, optionsArray, correctIndex, wrongClicked);
        return fragment;
    }

    @Override protected int getLayoutResource() {
        return R.layout.rt_fragment_play_matching_sentence;
    }

    @Override protected int getMode() {
        return 3;
    }

    /**
     * The empty body skips whatever the base class does in this step.
     */
    @Override protected void bindFieldSize2() {
    }

    /**
     * Only counts of 2, 3 or 4 map to ids; any other count yields an empty array, so no item views
     * are listed.
     */
    @Override protected int[] initVisibleViewIdArray() {
        switch (mItemArray.length) {
            case 2:
                return new int[] {
                    R.id.item1, R.id.item2
                };
            case 3:
                return new int[] {
                    R.id.item1, R.id.item2, R.id.item3
                };
            case 4:
                return new int[] {
                    R.id.item1, R.id.item2, R.id.item3, R.id.item4
                };
            default:
                return new int[0];
        }
    }

    /**
     * Lists the slots left unused when there are fewer than four options; with four, or any
     * unsupported count, nothing is listed.
     */
    @Override protected int[] initGoneViewIdArray() {
        switch (mItemArray.length) {
            case 2:
                return new int[] {
                    R.id.item3, R.id.item4
                };
            case 3:
                return new int[] {
                    R.id.item4
                };
            default:
                return new int[0];
        }
    }

    /**
     * There are no border ids for this layout; the result is null, not an empty array.
     */
    @Override protected int[] initVisibleBorderIdArray() {
        return null;
    }

    @Override protected int[] initVisibleTtsIdArray() {
        switch (mItemArray.length) {
            case 2:
                return new int[] {
                    R.id.iv_sound_hint1, R.id.iv_sound_hint2
                };
            case 3:
                return new int[] {
                    R.id.iv_sound_hint1, R.id.iv_sound_hint2, R.id.iv_sound_hint3
                };
            case 4:
                return new int[] {
                    R.id.iv_sound_hint1, R.id.iv_sound_hint2, R.id.iv_sound_hint3, R.id.iv_sound_hint4
                };
            default:
                return new int[0];
        }
    }

    /**
     * After the correct answer, index 0 counts as hidden because its text has been moved into the
     * correct slot.
     */
    @Override protected boolean isHideItem(int index) {
        return mCorrectAnswered && index == 0;
    }

    @Override protected boolean isItemVisible(int index) {
        return !(mCorrectAnswered && index == 0);
    }

    /**
     * Only the first item's sound hint is reported as belonging in the overlay.
     */
    @Override protected boolean getSoundItemInOverlay(int i) {
        return i == 0;
    }

    @Override protected void onCorrectItemClick(TextView textView) {
        super.onCorrectItemClick(textView);

        // Indexes follow mVisibleViewIdArray order, so only the container of the correct slot
        // stays shown.
        for (int i = 0; i < mVisibleViewIdArray.length; i++) {
            View itemView = getView().findViewById(mVisibleViewIdArray[i]);
            View parentView = (View) itemView.getParent();
            if (i != mCorrectIndex) parentView.setVisibility(View.INVISIBLE);
        }
        // Reordering is delayed by 1100 ms and only happens when auto-advance is off; the null
        // check covers a view destroyed before the delay ends.
        if (!PrefUtil.isAutoAdvance(getActivity())) {
            getView().postDelayed(new Runnable() {
                @Override public void run() {
                    View view = getView();
                    if (view != null) reorderOptions(view);
                }
            }, 1100);
        }
    }

    @Override protected void bindWrongClick(int i, View root, TextView textView) {
        mWrongAnswerCount++;
        // once reordered, item 0 is shown in the correct item's slot
        int target =
            mCorrectAnswered && i == 0 ? mCorrectIndex : i;
        root.findViewById(mVisibleViewIdArray[target]).setEnabled(false);
    }

    @Override public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        // Reapplies the reorder each time the page becomes visible after a correct answer.
        if (visible && mCorrectAnswered) {
            reorderOptions(getView());
        }
    }

    private void reorderOptions(View root) {

        // Re-shows every container except slot 0's, which stays hidden once answered, undoing the
        // hiding done on the correct click.
        for (int i = 0; i < mVisibleViewIdArray.length; i++) {
            View itemView = getView().findViewById(mVisibleViewIdArray[i]);
            View parentView = (View) itemView.getParent();
            if (isItemVisible(i)) parentView.setVisibility(View.VISIBLE);
        }

        // If the correct option is already first, nothing moves.
        if (mCorrectIndex == 0) return;

        // Slot 0 is blanked and its text copied into the correct slot; for example, with correct
        // index 2, item3 shows mItemArray[0] and is disabled if item 0 was clicked wrongly
        // earlier.
        View firstParentView =
            (View) root.findViewById(mVisibleViewIdArray[0]).getParent();
        firstParentView.setVisibility(View.INVISIBLE);

        TextView optionTextView = (TextView) root.findViewById(mVisibleViewIdArray[mCorrectIndex]);
        optionTextView.setText(mItemArray[0]);
        optionTextView.setEnabled(!mWrongClicked[0]);
        optionTextView.setVisibility(View.VISIBLE);

        // Refreshes the sound-hint icons from the listener's current setting after the slots
        // change.
        bindTtsVisibility(mListener.getTtsVisible());
    }

    /**
     * Reads the text shown on screen rather than mItemArray, so speech matches a reordered slot.
     * The activity must implement TtsSpeech, or the cast fails.
     */
    @Override protected void speakViewText(int i) {
        TextView textView = (TextView) getView().findViewById(mVisibleViewIdArray[i]);
        String text = textView.getText().toString();
        ((TextToSpeechPresenter.TtsSpeech) getActivity()).speakText(text);
    }
}
