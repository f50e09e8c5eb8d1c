/*
 * Runs one multiple-choice round in which two, three or four text options are shown and one of
 * them is correct. onCreate reads the options, the correct index and the per-option wrong-click
 * flags from the arguments, and picks view id tables by the option count. onCreateView binds and
 * fills the option views, and a one-shot layout pass then fixes margins and makes the font sizes
 * equal. A wrong click dims and disables that option. A correct click locks every option and
 * animates the chosen one onto the target text. The host must implement PlayFragmentListener,
 * TtsSpeech and be a PlayActivity, whose presenter's LiveData drives the sound icons and the
 * overlay of sound buttons.
 */
package com.zennedex.readingtherapy.ui.fragment;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;

import com.zennedex.readingtherapy.R;
import com.zennedex.readingtherapy.ui.activity.PlayActivity;
import com.zennedex.readingtherapy.util.PrefUtil;
import com.zennedex.therappylib.TherapyApplication;
import com.zennedex.therappylib.ui.view.SingleClickRelativeLayout;
import com.zennedex.therappylib.util.Log;
import com.zennedex.therappylib.util.overlay.MessageAddTransparentView;
import com.zennedex.therappylib.util.overlay.OverlayLayout;
import com.zennedex.therappylib.util.overlay.OverlayPresenter;
import com.zennedex.therappylib.util.overlay.OverlayUtil;
import com.zennedex.therappylib.util.tts.TextToSpeechPresenter;

public abstract class PlayFragment extends Fragment {
    /**
     * Saved-state key for mCorrectAnswered, the only field restored in onCreate.
     */
    private static final String KEY_CORRECT_ANSWERED = "correct_answered";

    protected static final String ATTR_CORRECT_INDEX = "correct_index";
    protected static final String ATTR_ITEM_ARRAY = "item_array";
    /**
     * Key for the per-option wrong-click flags; the array is read by option index, so it needs at
     * least as many entries as the item array.
     */
    protected static final String ATTR_CLICKED = "ATTR_CLICKED";


    protected static final String TAG_SOUND = "TAG_SOUND";

    /**
     * Duration in milliseconds of the translate animation that carries the correct option to its
     * target.
     */
    protected static final int CORRECT_ANIMATION_DURATION = 1000;
    /**
     * The only option counts with id tables; for any other length every table is empty and no
     * option gets bound.
     */
    protected static final int PLAY_SIZE_2 = 2;
    protected static final int PLAY_SIZE_3 = 3;
    protected static final int PLAY_SIZE_4 = 4;

    protected String[] mItemArray;
    /**
     * Index into mItemArray of the correct option; it is compared against the clicked index and
     * used to speak the stimulus.
     */
    protected int mCorrectIndex;
    protected PlayFragmentListener mListener;
    protected boolean mCorrectAnswered;
    protected View mStimulusAudio;
    protected TextView mCorrectTextView;
    /**
     * Read in createItem to restore earlier wrong clicks and written in onIncorrectItemClick when
     * a new one happens.
     */
    protected boolean[] mWrongClicked;
    protected View mCenterView;
    protected int[] mGoneViewIdArray;
    /**
     * False only while the correct-answer animation runs, so bindTtsVisibility leaves the stimulus
     * button alone until onCorrectAnimationEnded sets it; onPause sets it back to true.
     */
    protected boolean isAnimationEnded = true;
    /**
     * Set by onPrimary and read through isSetPrimary() and by subclasses while loading their view.
     */
    protected boolean isSetPrimary = false;
    /**
     * Counts both restored and new wrong clicks; only new clicks compare it against two to start
     * the hint pulsation.
     */
    protected int mWrongAnswerCount = 0;
    protected SingleClickRelativeLayout mAnswers;
    /**
     * mVisibleViewIdArray, mVisibleBorderArray and mVisibleTtsId are parallel tables indexed by
     * option index.
     */
    protected int[] mVisibleViewIdArray;
    protected View mItemContainer1;
    protected View mItemContainer2;
    protected int[] mVisibleBorderArray;
    protected int[] mVisibleTtsId;

    public void onPrimary() {
        isSetPrimary = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The item array must be read before the init calls below, because each of them switches
        // on its length.
        mItemArray = args.getStringArray(ATTR_ITEM_ARRAY);
        mCorrectIndex = args.getInt(ATTR_CORRECT_INDEX);
        mWrongClicked = args.getBooleanArray(ATTR_CLICKED);
        mVisibleViewIdArray = initVisibleViewIdArray();
        mVisibleTtsId = initVisibleTtsIdArray();
        mGoneViewIdArray = initGoneViewIdArray();
        mVisibleBorderArray = initVisibleBorderIdArray();

        // Only the answered flag is restored here; the option views are restored later in
        // createItem through onRestorePlayItemView.
        if (savedInstanceState != null) {
            mCorrectAnswered = savedInstanceState.getBoolean(KEY_CORRECT_ANSWERED);
        }
    }

    /**
     * Sound icon ids per option; with three options the third uses a centered slot, so for length
     * 3 the ids are hint1, hint2 and hint3_center.
     */
    protected int[] initVisibleTtsIdArray() {
        switch (mItemArray.length) {
            case PLAY_SIZE_2:
                return new int[]{R.id.iv_sound_hint1, R.id.iv_sound_hint2};
            case PLAY_SIZE_3:
                return new int[]{R.id.iv_sound_hint1, R.id.iv_sound_hint2, R.id.iv_sound_hint3_center};
            case PLAY_SIZE_4:
                return new int[]{R.id.iv_sound_hint1, R.id.iv_sound_hint2, R.id.iv_sound_hint3, R.id.iv_sound_hint4};
        }
        return new int[]{};
    }

    protected int[] initVisibleViewIdArray() {
        switch (mItemArray.length) {
            case PLAY_SIZE_2:
                return new int[]{R.id.item1, R.id.item2};
            case PLAY_SIZE_3:
                return new int[]{R.id.item1, R.id.item2, R.id.item3_center};
            case PLAY_SIZE_4:
                return new int[]{R.id.item1, R.id.item2, R.id.item3, R.id.item4};
        }
        return new int[]{};
    }

    /**
     * Used for two options: it anchors the centre view to the parent bottom and gives both
     * containers top and bottom margins of half the first container's visible height. For example,
     * a 200 px high container gets 100 px margins. It reads measured bounds, so it only gives
     * useful numbers after layout, which is why the global layout listener calls it.
     */
    protected void bindFieldSize2() {
        RelativeLayout.LayoutParams centerParams = (RelativeLayout.LayoutParams) mCenterView.getLayoutParams();
        centerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mCenterView.setLayoutParams(centerParams);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mItemContainer1.getLayoutParams();
        Rect r = new Rect();
        mItemContainer1.getGlobalVisibleRect(r);
        params.topMargin = r.height() / 2;
        params.bottomMargin = r.height() / 2;
        mItemContainer1.setLayoutParams(params);

        params = (RelativeLayout.LayoutParams) mItemContainer2.getLayoutParams();
        params.topMargin = r.height() / 2;
        params.bottomMargin = r.height() / 2;
        mItemContainer2.setLayoutParams(params);
    }

    /**
     * Background ids per option; when present they are the click targets and the views that get
     * dimmed.
     */
    protected int[] initVisibleBorderIdArray() {
        switch (mItemArray.length) {
            case PLAY_SIZE_2:
                return new int[]{R.id.item_background1, R.id.item_background2};
            case PLAY_SIZE_3:
                return new int[]{R.id.item_background1, R.id.item_background2, R.id.item_background3_center};
            case PLAY_SIZE_4:
                return new int[]{R.id.item_background1, R.id.item_background2, R.id.item_background3, R.id.item_background4};
        }
        return new int[]{};
    }

    /**
     * With two options, slots 3 and 4 are collapsed; the other sizes hide nothing.
     */
    protected int[] initGoneViewIdArray() {
        switch (mItemArray.length) {
            case PLAY_SIZE_2:
                return new int[]{R.id.item3, R.id.item4};
        }
        return new int[]{};
    }

    @Override
    public void onDestroyView() {
        // Each option's animation listener is removed before its animation is cleared, so that
        // clearing cannot run onCorrectAnimationEnded against a view that is being torn down.
        getView().clearAnimation();
        for (int id : mVisibleViewIdArray) {
            View item = getView().findViewById(id);
            Animation itemAnimation = item.getAnimation();
            if (itemAnimation != null) {
                itemAnimation.setAnimationListener(null);
            }
            item.clearAnimation();
        }
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(getLayoutResource(), container, false);
        // Binding must come first, because loading uses the fields set in onBindView, such as
        // mCorrectTextView and mStimulusAudio.
        onBindView(view);
        onLoadView(view, savedInstanceState);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the first layout, when sizes are known. It locks the options if the state was
        // restored as answered, sets the two-option margins and equalizes the fonts, then removes
        // itself so it runs only once.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (mCorrectAnswered) {
                    disableAllItems(view);
                }
                if (PLAY_SIZE_2 == mItemArray.length) {
                    bindFieldSize2();
                }
                resizeTextViews(view);
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * Subclasses that override this must call super. The layout must contain the stimulus button,
     * because a listener is set on it right away, while the target text may be absent.
     */
    protected void onBindView(View view) {
        mCorrectTextView = view.findViewById(R.id.targetText);
        mStimulusAudio = view.findViewById(R.id.iv_sound_hint_question);
        mAnswers = view.findViewById(R.id.answers_container);
        mStimulusAudio.setOnClickListener(mStimulusListener);
        mCenterView = view.findViewById(R.id.centerView);
        mItemContainer1 = view.findViewById(R.id.item_container_1);
        mItemContainer2 = view.findViewById(R.id.item_container_2);
    }

    /**
     * Built in a field initializer, so it already exists when onBindView attaches it.
     */
    protected View.OnClickListener mStimulusListener =  new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            speakStimulus();
        }
    };

    /**
     * Speaks the correct option's full text through the host activity, which must implement
     * TtsSpeech.
     */
    protected void speakStimulus() {
        TextToSpeechPresenter.TtsSpeech activity = (TextToSpeechPresenter.TtsSpeech) getActivity();
        activity.speakText(mItemArray[mCorrectIndex]);
    }

    /**
     * The target text gets the trimmed correct option but stays invisible until the correct
     * animation ends or the answered state is restored. mListener is already set here, because
     * onAttach runs before the view is created.
     */
    protected void onLoadView(View view, Bundle savedInstanceState) {
        if (mCorrectTextView != null) {
            mCorrectTextView.setText(getTextCorrect());
            mCorrectTextView.setVisibility(View.INVISIBLE);
        }
        loadOptionsView(view, savedInstanceState);
        bindTtsVisibility(mListener.getTtsVisible());
    }

    /**
     * Returns null once detached; a host that is not a PlayActivity makes the cast throw.
     */
    private PlayActivity getPlayActivity() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return null;
        }
        return (PlayActivity) activity;
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        PlayActivity playActivity = (PlayActivity) activity;
        // Observers use the fragment as lifecycle owner, so LiveData delivers its latest value
        // when they become active. They are removed in onPause, so re-adding them on each resume
        // leaves a single registration.
        playActivity
                .getPresenter()
                .getSoundVisibleData()
                .observe(this, soundVisibleObserver);
        playActivity
                .getPresenter()
                .getSoundOverlayBindEvent()
                .observe(this, soundOverlayBindObserver);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared on pause so an interrupted correct animation does not leave bindTtsVisibility
        // skipping the stimulus button.
        isAnimationEnded = true;
        PlayActivity playActivity = getPlayActivity();
        if (playActivity == null) {
            return;
        }
        playActivity.getPresenter().getSoundVisibleData().removeObservers(this);
        playActivity.getPresenter().getSoundOverlayBindEvent().removeObservers(this);
    }

    /**
     * Acts only on a true event, and only while attached, building overlay buttons from the
     * activity's overlay presenter and layout.
     */
    private Observer<Boolean> soundOverlayBindObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(Boolean bind) {
            if (bind) {
                PlayActivity playActivity = getPlayActivity();
                if (playActivity == null) {
                    return;
                }
                bindSoundOverlay(playActivity.getOverlayPresenter(), playActivity.getOverlayLayout());
            }
        }
    };

    private Observer<Boolean> soundVisibleObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(Boolean visible) {
            bindTtsVisibility(visible);
        }
    };

    /**
     * Trimmed for display, so " cat " shows as "cat", while speakStimulus speaks the untrimmed
     * string.
     */
    protected String getTextCorrect() {
        return mItemArray[mCorrectIndex].trim();
    }

    protected abstract int getLayoutResource();

    /**
     * Fills each visible slot first, then collapses the containers of the unused slots.
     */
    private void loadOptionsView(View view, Bundle savedInstanceState) {
        for (int i = 0; i < mVisibleViewIdArray.length; i++) {
            createItem(view, i, savedInstanceState);
        }
        for (int i = 0; i < mGoneViewIdArray.length; i++) {
            hideItem(view, i);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the listener fails at attach time with a message
            // naming it.
            mListener = (PlayFragmentListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement PlayFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves a flag under the option's index as a string ("0", "1", …) for each option that
        // onIncorrectItemClick tagged; this needs the view to still exist.
        for (int i = 0; i < mVisibleViewIdArray.length; i++) {
            TextView item = getView().findViewById(mVisibleViewIdArray[i]);
            if (item.getTag() != null) {
                outState.putBoolean(Integer.toString(i), true);
            }
        }
        outState.putBoolean(KEY_CORRECT_ANSWERED, mCorrectAnswered);
    }

    /**
     * Shows each option's sound icon only when visible is true and the option is not the answered
     * correct one, whose text has moved to the target. This does nothing before the view exists.
     */
    public void bindTtsVisibility(boolean visible) {
        if (getView() == null) {
            return;
        }
        for (int i = 0; i < mVisibleTtsId.length; i++) {
            getView().findViewById(mVisibleTtsId[i]).setVisibility(visible && !isHideItem(i) ? View.VISIBLE : View.INVISIBLE);
        }
        if (isAnimationEnded) {
            mStimulusAudio.setVisibility(isStimulusVisible() ? View.VISIBLE : View.INVISIBLE);
        }
    }

    protected abstract boolean isStimulusVisible();

    /**
     * For example, with correct index 1 and the round answered, only index 1 is hidden.
     */
    protected boolean isHideItem(int index) {
        return mCorrectAnswered && index == mCorrectIndex;
    }

    /**
     * Speaks the option's text only while the listener reports that hints are not locked.
     */
    private View.OnClickListener getStimulusListener(final int index) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("Weeeee", "onClick: locked =" + mListener.isLocked());
                if (!mListener.isLocked()) {
                    speakViewText(index);
                }
            }
        };
    }

    /**
     * Wires the option at this index: its sound icon speaks it, and its container is shown unless
     * it is the answered correct option. A click listener is attached only before the correct
     * answer, on the background view when a border table exists and on the text otherwise.
     */
    private void createItem(final View contentView, final int index, final Bundle savedInstanceState) {
        final TextView itemText = contentView.findViewById(mVisibleViewIdArray[index]);
        View stimulus = contentView.findViewById(mVisibleTtsId[index]);

        stimulus.setOnClickListener(getStimulusListener(index));

        if (isItemVisible(index)) {
            ((View)itemText.getParent()).setVisibility(View.VISIBLE);
        }

        if (!mCorrectAnswered) {
            View target = mVisibleBorderArray == null ? itemText : contentView.findViewById(mVisibleBorderArray[index]);
            target.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click sets mCorrectAnswered from the index, so a wrong click leaves it
                    // false. The listener is told the index in both cases.
                    mCorrectAnswered = index == mCorrectIndex;
                    if (!mCorrectAnswered) {
                        onIncorrectItemClick(itemText, index);
                    }
                    if (mCorrectAnswered) {
                        onCorrectItemClick(itemText);
                    }
                    mListener.onPlayItemSelected(index);
                }
            });
        }

        itemText.setText(mItemArray[index]);

        // Wrong clicks passed in the arguments are re-applied, dimming and disabling that option.
        if (mWrongClicked[index]) {
            bindWrongClick(index, contentView, itemText);
        }

        if (savedInstanceState != null) {
            onRestorePlayItemView(itemText, index);
        }
    }

    /**
     * Restores a wrong option's look and count without starting the pulsation or setting the tag
     * that onSaveInstanceState checks.
     */
    protected void bindWrongClick(int index, View contentView, TextView itemText) {
        mWrongAnswerCount++;
        itemText.setEnabled(false);
        if (mVisibleBorderArray != null) {
            contentView.findViewById(mVisibleBorderArray[index]).setAlpha(0.5f);
        }
    }

    protected void speakViewText(final int index) {
        TextToSpeechPresenter.TtsSpeech activity = (TextToSpeechPresenter.TtsSpeech) getActivity();
        activity.speakText(mItemArray[index]);
    }

    /**
     * The inverse of isHideItem: only the answered correct option is left as it is.
     */
    protected boolean isItemVisible(int index) {
        return !mCorrectAnswered || index != mCorrectIndex;
    }

    /**
     * Locks every option, stops the hint pulsation and hides the correct option's background
     * before animating its text onto the target.
     */
    protected void onCorrectItemClick(TextView itemText) {
        View contentView = getView();
        disableAllItems(contentView);
        mListener.stopPulsation();
        if (mVisibleBorderArray != null) {
            contentView.findViewById(mVisibleBorderArray[mCorrectIndex]).setVisibility(View.INVISIBLE);
        }

        moveItemToCorrectPosition(itemText, mCorrectTextView);
    }

    /**
     * The translation deltas are the distances between the two views' on-screen centres. For
     * example, a start centre of (100,400) and a target of (300,150) give dx 200 and dy -250. No
     * fill-after is set, so the view jumps back when it ends, which is why onCorrectAnimationEnded
     * hides it and shows the target.
     */
    protected void moveItemToCorrectPosition(final View itemText, final View toView) {
        Rect r = new Rect();
        itemText.getGlobalVisibleRect(r);

        int startX = r.centerX();
        int startY = r.centerY();

        toView.getGlobalVisibleRect(r);

        int toX = r.centerX();
        int toY = r.centerY();
        Animation animation = new TranslateAnimation(
                0,
                toX - startX,
                0,
                toY - startY
        );
        animation.setDuration(CORRECT_ANIMATION_DURATION);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isAnimationEnded = false;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                onCorrectAnimationEnded(toView, itemText);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        itemText.startAnimation(animation);
    }

    /**
     * Swaps the moved view for the target. When the read-aloud setting for this mode is 1, it asks
     * the listener to show TTS, with manual set to the inverse of auto-advance. It then hides the
     * correct option's sound icon and recomputes the stimulus button.
     */
    protected void onCorrectAnimationEnded(View toView, View itemText) {
        isAnimationEnded = true;
        toView.setVisibility(View.VISIBLE);
        itemText.setVisibility(View.INVISIBLE);
        if (1 == PrefUtil.getReadAloud(TherapyApplication.getInstance(), PrefUtil.getModeRead(getMode()))) {
            mListener.bindTtsVisibility(true, !PrefUtil.isAutoAdvance(TherapyApplication.getInstance()));
        }
        getView().findViewById(mVisibleTtsId[mCorrectIndex]).setVisibility(View.INVISIBLE);
        mStimulusAudio.setVisibility(isStimulusVisible() ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Makes each option's click target non-clickable, using the background ids when a border table
     * exists; a null view is ignored.
     */
    private void disableAllItems(View contentView) {
        if (contentView == null) {
            return;
        }
        int[] views = mVisibleBorderArray == null ? mVisibleViewIdArray : mVisibleBorderArray;
        for (int i = 0; i < mVisibleViewIdArray.length; i++) {
            View view = contentView.findViewById(views[i]);
            view.setClickable(false);
        }
    }

    /**
     * Turned by PrefUtil.getModeRead into the key for the read-aloud setting.
     */
    protected abstract int getMode();

    /**
     * Dims the option, records it in mWrongClicked and counts it; from the second wrong answer on,
     * every wrong click starts the pulsation. The tag marks the option for onSaveInstanceState.
     */
    private void onIncorrectItemClick(TextView itemText, final int index) {
        if (mVisibleBorderArray != null) {
            getView().findViewById(mVisibleBorderArray[index]).setAlpha(0.5f);
        }
        mWrongClicked[index] = true;
        mWrongAnswerCount++;
        if (mWrongAnswerCount >= 2) {
             startHintPulsation();
        }
        itemText.setEnabled(false);
        itemText.setTag(Boolean.TRUE);
    }

    private void startHintPulsation() {
        mListener.startPulsation();
    }

    /**
     * Used only when recreating: once answered, the correct option is hidden and the target shown,
     * while the other options stop being clickable.
     */
    private void onRestorePlayItemView(TextView item, int i) {
        if (mCorrectAnswered && i == mCorrectIndex) {
            item.setVisibility(View.INVISIBLE);
            if (mCorrectTextView != null) {
                mCorrectTextView.setVisibility(View.VISIBLE);
            }
        } else if (mCorrectAnswered) {
            item.setClickable(false);
        }
    }

    /**
     * GONE makes the unused slot's container take no space; i indexes mGoneViewIdArray.
     */
    protected void hideItem(View contentView, int i) {
        View item = contentView.findViewById(mGoneViewIdArray[i]);
        ((View)item.getParent()).setVisibility(View.GONE);
    }

    public interface PlayFragmentListener {

        /**
         * Highlights the hint button.
         */
        void startPulsation();

        /**
         * Stops the highlighting of the hint
         */
        void stopPulsation();

        /**
         * Value to indicate that there was an item selected in the pager of fragments
         */
        void onPlayItemSelected(int i);

        /**
         * Gets whether the hints are locked.
         */
        boolean isLocked();

        /**
         * Called after the correct animation, with manual true when auto-advance is off.
         */
        void bindTtsVisibility(boolean visible, boolean manual);

        /**
         * Read while loading the view to set the initial sound icon visibility.
         */
        boolean getTtsVisible();
    }

    public void onBack() {
        mAnswers.disableTouches();
    }

    public boolean isSetPrimary() {
        return isSetPrimary;
    }

    /**
     * Finds the smallest current text size among the options, turns off autosizing and applies
     * that size in pixels to all of them. For example, 40, 32 and 36 px all become 32 px. It reads
     * the first option, so at least one must exist.
     */
    protected void resizeTextViews(View view) {
        float minFontSize = ((TextView) view.findViewById(mVisibleViewIdArray[0])).getTextSize();
        for (int id : mVisibleViewIdArray) {
            TextView currentTextView = view.findViewById(id);
            float textSize = currentTextView.getTextSize();
            if (textSize < minFontSize) {
                minFontSize = textSize;
            }
        }
        for (int i : mVisibleViewIdArray) {
            TextView textView = view.findViewById(i);
            TextViewCompat.setAutoSizeTextTypeWithDefaults(textView, TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, minFontSize);
        }
    }

    /**
     * Adds transparent clickable buttons over the stimulus button, when getAnsweredVisibility
     * allows it, and over each option's sound icon. It registers each one as a transparent target
     * tagged TAG_SOUND or TAG_SOUND plus its index.
     */
    public void bindSoundOverlay(OverlayPresenter presenter, OverlayLayout overlayLayout) {
        Rect tempRect = new Rect();
        if (getAnsweredVisibility()) {
            mStimulusAudio.getGlobalVisibleRect(tempRect);
            addHintButton(presenter, tempRect, overlayLayout, mStimulusListener);
            presenter.addTargetsPosition(
                    new MessageAddTransparentView(
                            tempRect.right,
                            tempRect.bottom,
                            tempRect.left,
                            tempRect.top,
                            getResources().getDimensionPixelOffset(R.dimen.overlay_padding_small),
                            TAG_SOUND));
        }

        for (int i = 0; i < mVisibleTtsId.length; i++) {
            // Before the answer every icon is covered; afterwards the icons that
            // getSoundItemInOverlay reports, by default only the correct one, are skipped.
            if (!mCorrectAnswered || !getSoundItemInOverlay(i)) {
                View resultView = getView().findViewById(mVisibleTtsId[i]);
                resultView.getGlobalVisibleRect(tempRect);
                addHintButton(presenter, tempRect, overlayLayout, getStimulusListener(i));
                presenter.addTargetsPosition(
                        new MessageAddTransparentView(
                                tempRect.right,
                                tempRect.bottom,
                                tempRect.left,
                                tempRect.top,
                                getResources().getDimensionPixelOffset(R.dimen.overlay_padding_small),
                                TAG_SOUND + i));
            }
        }
    }

    /**
     * The button covers the icon plus the padding on each side, shifted by the presenter's
     * offsets. For example, a left of 50, width of 40, padding of 8 and left offset of -20 give a
     * width of 56 and a leftMargin of 22.
     */
    private void addHintButton(OverlayPresenter presenter, Rect tempRect, OverlayLayout overlayLayout, View.OnClickListener onClickListener) {
        ImageView hintView = OverlayUtil.getOverlayImage(android.R.color.transparent, getActivity());
        hintView.setOnClickListener(onClickListener);
        int padding = getResources().getDimensionPixelOffset(R.dimen.overlay_sound_padding);
        RelativeLayout.LayoutParams params = OverlayUtil.createParamsRaw(getActivity(), tempRect.width() + padding * 2, tempRect.height() + padding * 2);
        params.leftMargin = tempRect.left + presenter.getLeftOffset() - padding;
        params.topMargin = tempRect.top + presenter.getTopOffset() - padding;
        presenter.addCustomView(hintView, params);
    }

    protected boolean getSoundItemInOverlay(int i) {
        return i == mCorrectIndex;
    }

    protected boolean getAnsweredVisibility() {
        return true;
    }
}
