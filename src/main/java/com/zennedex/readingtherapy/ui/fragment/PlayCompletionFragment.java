package com.zennedex.readingtherapy.ui.fragment;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import com.zennedex.readingtherapy.R;
import com.zennedex.readingtherapy.util.CustomUnderlineSpan;
import com.zennedex.therappylib.ui.view.AutoResizeTextView;
import com.zennedex.therappylib.util.Log;
import com.zennedex.therappylib.util.tts.TextToSpeechPresenter;

/**
 * Fragment for the completion mode. Shows the stimulus followed by an underlined slot that
 * receives the correct answer once it has been given.
 * getDisplayedAnswer generates the text that should be appended to the end of the question.
 */
public class PlayCompletionFragment extends PlayFragment {
    protected static final String ATTR_STIMULUS = "stimulus";
    public static final String ATTR_COMBINE = "combine";
    public static final String ATTR_COMBINE_LOWER_CASE = "combine_lower_case";

    /**
     * The stimulus (question) text of this item.
     */
    protected String mStimulus;
    /**
     * A TextView that contains mStimulus.
     */
    private AutoResizeTextView mStimulusTextView;

    private boolean mCombine;
    private boolean mCombineLowerCase;

    private CustomUnderlineSpan mSpan;

    public static PlayFragment newInstance(String stimulus, String[] itemArray,
            int correctIndex, boolean[] clicked) {
        PlayFragment fragment = new PlayCompletionFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ATTR_STIMULUS, stimulus);
        bundle.putStringArray("item_array", itemArray);
        bundle.putInt("correct_index", correctIndex);
        bundle.putBooleanArray("ATTR_CLICKED", clicked);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getMode() {
        return 2;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.rt_fragment_play_completion;
    }

    @Override
    protected boolean isStimulusVisible() {
        return mListener.getTtsVisible();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        final Bundle bundle = getArguments();
        // newInstance never puts these keys, and an absent key reads as false.
        mCombine = bundle.getBoolean(ATTR_COMBINE);
        mCombineLowerCase = bundle.getBoolean(ATTR_COMBINE_LOWER_CASE);

        // This colour is provisional. refreshText and displayLongSentence reset it each time the
        // text is built.
        mSpan = new CustomUnderlineSpan(mCorrectAnswered ? Color.BLACK : Color.TRANSPARENT, 2);
        super.onCreate(savedInstanceState);

        mStimulus = bundle.getString(ATTR_STIMULUS);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        mStimulusAudio.setVisibility(isStimulusVisible() ? View.VISIBLE : View.INVISIBLE);

        mStimulusTextView = view.findViewById(R.id.stimulusText);
    }

    @Override
    protected void onLoadView(View view, Bundle savedInstanceState) {
        super.onLoadView(view, savedInstanceState);

        refreshText();
    }

    /**
     * Displays the contents of mStimulus with the correct answer appended to the end. Until the
     * correct answer has been given, the underline of the addition is transparent.
     */
    private void refreshText() {
        // getLineCount() is 0 until the view has been laid out, so the first call always takes the
        // short path. onResume re-checks after layout and switches to the split layout.
        if (mStimulusTextView.getLineCount() >= 3) {
            displayLongSentence();
        } else {
            // When combining, no space separates stimulus and answer, so the answer joins the last
            // word. Example: "Sun" plus item "Shine" gives "Sunshine " followed by the dot, with
            // the underline over indices 3 to 9.
            String stimulus = mCombine ? mStimulus.trim() : mStimulus.trim() + getNonBreakingSpace();
            String displayedAnswer = getDisplayedAnswer();
            String dot = getDot();
            Spannable spannable = new SpannableString(stimulus + displayedAnswer + dot);

            spannable.setSpan(new StyleSpan(Typeface.NORMAL), 0, stimulus.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The answer text is always present, so the slot keeps its full width. Only the
            // underline colour changes once mCorrectAnswered is set.
            mSpan.setColor(mCorrectAnswered ? Color.BLACK : Color.TRANSPARENT);
            // The same mSpan instance is reused on every rebuild because moveItemToCorrectPosition
            // reads its measured underline offsets.
            spannable.setSpan(mSpan, stimulus.length(), stimulus.length() + displayedAnswer.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mStimulusTextView.setText(spannable);
            Log.d("PlayCompletionFragment", "refreshText wewewe");
        }


    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume can run before onBindView has found the view.
        if (mStimulusTextView == null) return;

        isSetPrimary = true;
        // Posting defers the check until after layout, when the line count reflects the wrapped
        // text.
        mStimulusTextView.post(new Runnable() {
            @Override
            public void run() {
                if (mStimulusTextView.getLineCount() >= 3) {
                    displayLongSentence();
                }
            }
        });
    }

    /**
     * Appended after the answer. Subclasses return sentence-ending punctuation instead.
     */
    protected String getDot() {
        return " ";
    }

    /**
     * Splits the stimulus in two lines and puts the answer on its own line.
     */
    private void displayLongSentence() {
        // A leading newline always puts the answer on its own line, and mCombine is not consulted
        // here.
        String displayedAnswer = getParagraph() + getDisplayedAnswer();
        String stimulus = mStimulus.trim();

        //first half
        String stimulus1 = stimulus.substring(0, stimulus.length() / 2);
        //second half
        String stimulus2 = stimulus.substring(stimulus.length() / 2);
        // The split is at the character midpoint and may fall inside a word. For example,
        // "abcdefg" becomes "abc" + newline + "defg".
        String hexDisplayedAnswer = stimulus1 + getParagraph() + stimulus2;
        String dot = getDot();
        Spannable spannable = new SpannableString(hexDisplayedAnswer + displayedAnswer + dot);

        spannable.setSpan(new StyleSpan(Typeface.NORMAL), 0, hexDisplayedAnswer.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mSpan.setColor(mCorrectAnswered ? Color.BLACK : Color.WHITE);

        spannable.setSpan(mSpan, hexDisplayedAnswer.length(), hexDisplayedAnswer.length() + displayedAnswer.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mStimulusTextView.setText(spannable);

        Log.d("PlayCompletionFragment", "refreshText displayLongSentence");
    }

    private String getParagraph() {
        return "\n";
    }

    private String getNonBreakingSpace() {
        return " ";
    }

    /**
     * Returns the correct answer as it should be displayed at the end of the question.
     */
    private String getDisplayedAnswer() {
        String displayedAnswer = mCombine ? getTextCorrect() : getNonBreakingSpace() + getTextCorrect();
        displayedAnswer = displayedAnswer + getNonBreakingSpace();

        // Without combining, the first character is a space, so lowercasing changes nothing. The
        // string is never empty because a trailing space is always appended.
        if (mCombineLowerCase) {
            displayedAnswer = Character.toLowerCase(displayedAnswer.charAt(0)) +
                    displayedAnswer.substring(1);
        }
        return displayedAnswer.replaceAll(" ", getNonBreakingSpace());
    }

    /**
     * Once answered, the stimulus and the raw item are spoken joined directly, without the
     * trimming or lowercasing applied on screen.
     */
    @Override
    protected void speakStimulus() {
        ((TextToSpeechPresenter.TtsSpeech) getActivity()).speakText(mCorrectAnswered ? mStimulus + mItemArray[mCorrectIndex] : mStimulus);
    }

    /**
     * Animation to move the selected answer from the itemText position to the
     * position where it should appear in the mStimulusTextView.
     */
    @Override
    protected void moveItemToCorrectPosition(final View itemText, View stimulusText) {
        // Set large negative horizontal margins on the selected answer.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) itemText.getLayoutParams();
        params.leftMargin = -1000;
        params.rightMargin = -1000;
        itemText.setLayoutParams(params);

        // TextView ignores setTextSize while auto-sizing is enabled, so it is turned off first.
        TextViewCompat.setAutoSizeTextTypeWithDefaults((TextView) itemText, TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE);
        ((TextView) itemText).setTextSize(TypedValue.COMPLEX_UNIT_PX, mStimulusTextView.getActualTextSize());
        // Get position of selected view
        Rect start = new Rect();
        // The start centre is captured before setText changes the content. The same Rect is then
        // reused for the target.
        itemText.getGlobalVisibleRect(start);
        int startX = start.centerX();
        int startY = start.centerY();

        ((TextView) itemText).setText(getDisplayedAnswer().trim());
        // Get position of center of underline in stimulus text.
        mStimulusTextView.getGlobalVisibleRect(start);
        // The underline offsets come from the last time mSpan was measured, so the stimulus text
        // must already contain the span.
        int endX = start.left + mSpan.getUnderlineBegin() + mSpan.getUnderlineXCenter();
        int endY = start.centerY() - mSpan.getUnderlineYCenter();

        // Start an animation from the selected view to the center of the underline.
        Animation animation = new TranslateAnimation(0, endX - startX, 0, endY - startY);
        animation.setDuration(1000);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
                isAnimationEnded = false;
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                onCorrectAnimationEnded(mStimulusTextView, itemText);
            }
        });
        itemText.startAnimation(animation);
    }

    @Override
    protected void onCorrectAnimationEnded(View stimulusText, final View itemText) {
        super.onCorrectAnimationEnded(stimulusText, itemText);
        // This rebuilds the text so the span colour reflects the answered state. Three or more
        // lines still take the split layout.
        refreshText();
    }

    /**
     * Returns the trimmed correct answer, with its first letter lowercased when combining.
     */
    @Override
    protected String getTextCorrect() {
        String correct= mItemArray[mCorrectIndex].trim();
        // When combining, an empty or blank item makes charAt(0) throw
        // StringIndexOutOfBoundsException.
        return mCombine ? Character.toLowerCase(correct.charAt(0)) + correct.substring(1) : correct;
    }
}
