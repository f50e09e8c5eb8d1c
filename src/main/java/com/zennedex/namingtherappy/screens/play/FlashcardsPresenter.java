/*
 * Runs the flashcards variant of the play screen, where each trial offers a rating group, a speak
 * button that plays the word's sound and a complete-word button that toggles a text showing the
 * word's name. The open state of that text is held twice: in mCompleteWordIsVisibile and in the
 * trial's active cue, which is either "2" or empty. showTrial rebuilds the text from the active
 * cue, so returning to a trial restores it. Cue views are bound once in the constructor and
 * released in onDestroy. createAllTrials builds trials from words alone.
 */
package com.zennedex.namingtherappy.screens.play;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennedex.namingtherappy.R;
import com.zennedex.namingtherappy.database.TrialTable;
import com.zennedex.namingtherappy.database.WordTable;
import com.zennedex.namingtherappy.database.model.Trial;
import com.zennedex.namingtherappy.database.model.Word;
import com.zennedex.namingtherappy.utils.PrefUtils;
import com.zennedex.namingtherappy.utils.Util;
import com.zennedex.therappylib.TherapyApplication;
import com.zennedex.therappylib.util.overlay.MessageAddTransparentView;
import com.zennedex.therappylib.util.overlay.OverlayLayout;
import com.zennedex.therappylib.util.overlay.OverlayPresenter;
import com.zennedex.therappylib.util.overlay.OverlayUtil;

import java.util.ArrayList;

public class FlashcardsPresenter extends BasePlayPresenter {

    private View mCompleteWordBtn;
    private TextView mCompleteWordText;
    private View mSpeakWord;
    private static final String TAG_HINT = "TAG_HINT";
    private static final String TAG_HEAR_WORD = "TAG_HEAR_WORD";
    /**
     * True while the word text is shown; the click handler branches on it, and the hide and show
     * methods keep it in step.
     */
    private boolean mCompleteWordIsVisibile = false;
    private RadioGroup mRatings;

    public FlashcardsPresenter(PlayActivity activity, View rootView, Bundle savedInstanceState,
            SQLiteDatabase db) {
        super(activity, rootView, savedInstanceState, db);
        mRatings = (RadioGroup) rootView.findViewById(R.id.radioGroup);
        bindRatings(mRatings);
        // Cue views are bound once here rather than per trial, so showTrial must reset their state
        // for each trial.
        initCueButtons(rootView);
    }

    @Override
    public int getMode() {
        return 3;
    }

    @Override
    public void showResults(boolean showNavigation) {
        super.showResults(showNavigation);
        showWhatsNext(true);
    }

    @Override
    protected String getNumberSyllables() {
        return "nt_number_of_syllables_flashcards";
    }

    @Override
    protected String getNumberTrials() {
        return "nt_number_trials_flashcards";
    }

    @Override
    protected String getSelectedMode() {
        return "selected_flashcards";
    }

    @Override
    protected void bindViews(View rootView) {
        super.bindViews(rootView);
        bindNavigation(rootView);
    }

    @Override
    protected void onImageClick() {
        super.onImageClick();
        playSound("");
    }

    @Override
    protected void setOverlaySeen() {
        PrefUtils.setOverlaySeenFlashcards(mActivity);
    }

    @Override
    public boolean isOverlayShowing() {
        return PrefUtils.getOverlaySeenFlashcards(mActivity);
    }

    @Override
    protected void initCueButtons(View v) {
        mCompleteWordBtn = v.findViewById(R.id.flashcards_complete_word_btn);
        mCompleteWordBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hiding clears the active cue but leaves the cue in the used list. Showing
                // records cue 2 before the text appears.
                if (mCompleteWordIsVisibile) {
                    hideCompleteWordCue();
                    setActiveCue(false);
                } else {
                    addCueToUsedCuesList(2);
                    setActiveCue(true);
                    showCompleteWordCue();
                }
            }
        });

        mCompleteWordText = (TextView) v.findViewById(R.id.flashcards_complete_word_text);
        mCompleteWordText.setVisibility(View.INVISIBLE);

        mSpeakWord = v.findViewById(R.id.flashcards_speak_word);
        mSpeakWord.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                playSound("");
            }
        });
    }

    /**
     * The cue number is added to the list only once, but it is marked as the last cue used before
     * correct on every press.
     */
    private final void addCueToUsedCuesList(int cue) {
        if (!mCurrentTrial.getUsedCues().contains(cue)) {
            mCurrentTrial.getUsedCues().add(cue);
        }
        mCurrentTrial.setLastCueUsedBeforeCorrect(cue);
    }

    @Override
    protected NamingEmailBuilder createEmailBuilder() {
        return new RatingEmailBuilder(mDatabase, mActivity.getPlayMode(),
                TrialTable.getAllTrials(mDatabase), getSelectedMode(), getNumberSyllables());
    }

    private void setActiveCue(boolean on) {
        if (on) {
            // The active cue is stored as the string "2"; showTrial treats any value other than ""
            // as the word text being open.
            mCurrentTrial.setActiveCue("2");
        } else {
            mCurrentTrial.setActiveCue("");
        }
    }

    /**
     * Sets IMAGE_ALPHA_DOWN on the now-hidden text. The view fields are null after onDestroy, so
     * this must not run after that.
     */
    private void hideCompleteWordCue() {
        mCompleteWordIsVisibile = false;
        mCompleteWordText.clearAnimation();
        mCompleteWordText.setVisibility(View.INVISIBLE);
        mCompleteWordText.startAnimation(IMAGE_ALPHA_DOWN);
    }

    private void showCompleteWordCue() {
        mCompleteWordIsVisibile = true;
        // Also passes the button's view id to addUsedCues, alongside the number 2 added by the
        // click handler. showTrial reaches this for every trial shown with an open cue.
        mCurrentTrial.addUsedCues(R.id.flashcards_complete_word_btn);
        String seconCueString =
                Util.toFirstUpperCase(mCurrentTrial.getWord().getName());
        mCompleteWordText.setText(seconCueString);
        mCompleteWordText.clearAnimation();
        mCompleteWordText.startAnimation(IMAGE_ALPHA_DOWN);
        mCompleteWordText.startAnimation(IMAGE_ALPHA_UP);
        mCompleteWordText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Drops the view references after clearing their animations; the hide and show methods
        // would throw NullPointerException after this.
        mCompleteWordBtn.clearAnimation();
        mCompleteWordText.clearAnimation();
        mCompleteWordText = null;
        mCompleteWordBtn = null;

    }

    @Override
    protected void showTrial(Trial trial) {
        super.showTrial(trial);

        String ratingResult = trial.getRating();
        mRatings.check(Util.getRatingId(ratingResult));

        // Hiding first resets the flag and the animation, then showing rebuilds the text for this
        // trial's word. A null active cue is not equal to "", so it also takes the show branch.
        if (!"".equals(trial.getActiveCue())) {
            hideCompleteWordCue();
            showCompleteWordCue();
        } else {
            hideCompleteWordCue();
        }
    }

    @Override
    public void initOverlayViews(OverlayPresenter tester, OverlayLayout positions) {
        super.initOverlayViews(tester, positions);
        Rect rectTemp = new Rect();
        int padding =
                mActivity.getResources().getDimensionPixelOffset(R.dimen.main_button_padding);
        int smallPadding =
                mActivity.getResources().getDimensionPixelOffset(R.dimen.overlay_padding_small);

        // The hint target is the complete-word button, with the small padding.
        mCompleteWordBtn.getGlobalVisibleRect(rectTemp);
        tester.addTargetsPosition(new MessageAddTransparentView(rectTemp.right, rectTemp.bottom,
                rectTemp.left, rectTemp.top, smallPadding, TAG_HINT));

        TextView sayWordOverlay = OverlayUtil.getTextViewWithLineSpacing(R.string.say_the_word_you_see, mActivity
                .getApplicationContext(), R.dimen.overlay_text_size_large);
        sayWordOverlay.setTypeface(tester.getFont());
        sayWordOverlay.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);

        RelativeLayout.LayoutParams sayWordLayout = OverlayUtil.createParams(mActivity, R.dimen.overlay_text_width,
                R.dimen.overlay_text_height);

        // The say-word text's bottom sits one padding above TAG_TARGET's top, and the text is
        // centred on the target horizontally.
        sayWordLayout.topMargin = positions.getRectTop("TAG_TARGET") - padding - sayWordLayout.height;
        sayWordLayout.leftMargin = OverlayUtil.getCenter(positions.getRectRight("TAG_TARGET"),
                positions.getRectLeft("TAG_TARGET"), sayWordLayout.width);

        tester.addCustomView(sayWordOverlay, sayWordLayout);

        mSpeakWord.getGlobalVisibleRect(rectTemp);
        tester.addTargetsPosition(new MessageAddTransparentView(rectTemp.right, rectTemp.bottom,
                rectTemp.left, rectTemp.top, smallPadding, TAG_HEAR_WORD));

        TextView speakWordOverlay = OverlayUtil.getTextViewWithLineSpacing(R.string.touch_to_hear_word, mActivity.getApplicationContext(),
                R.dimen.overlay_text_size_medium);
        speakWordOverlay.setTypeface(tester.getFont());

        RelativeLayout.LayoutParams speakWordLayout = OverlayUtil.createParams(mActivity,
                R.dimen.touch_to_hear_word_width, R.dimen.touch_to_hear_word_height);

        // The touch-to-hear text is centred vertically on the speak button and starts one padding
        // to its right.
        speakWordLayout.topMargin = OverlayUtil.getCenter(positions.getRectTop(TAG_HEAR_WORD),
                positions.getRectBottom(TAG_HEAR_WORD), speakWordLayout.height);
        speakWordLayout.leftMargin = positions.getRectRight(TAG_HEAR_WORD) + padding;

        speakWordOverlay.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        tester.addCustomView(speakWordOverlay, speakWordLayout);

        TextView hintWordOverlay = OverlayUtil.getTextViewWithLineSpacing(R.string.see_the_word, mActivity.getApplicationContext(),
                R.dimen.overlay_text_size_medium);
        hintWordOverlay.setTypeface(tester.getFont());

        RelativeLayout.LayoutParams hintWordLayout = OverlayUtil.createParams(mActivity,
                R.dimen.overlay_text_width, R.dimen.overlay_text_height);

        // The see-the-word text is centred vertically on the complete-word button and ends one
        // padding to its left.
        hintWordLayout.topMargin = OverlayUtil.getCenter(positions.getRectBottom(TAG_HINT),
                positions.getRectTop(TAG_HINT), hintWordLayout.height);
        hintWordLayout.leftMargin = positions.getRectLeft(TAG_HINT) - hintWordLayout.width - padding;
        hintWordOverlay.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

        tester.addCustomView(hintWordOverlay, hintWordLayout);

    }

    @Override
    protected int createAllTrials() {
        int inserted;
        int numberOfTrials =
                PrefUtils.getNumberOfTrials(TherapyApplication.getInstance(), getNumberTrials());
        ArrayList<Word> words = new ArrayList<Word>();

        // Only word columns are read, so insertAllTrials gets null in place of a question list.
        SQLiteQueryBuilder query = getQuery("flashcards");
        Cursor c = queryCategorizedTargets(query);
        while (c.moveToNext()) {
            words.add(WordTable.fromCursor(c));
        }
        c.close();

        inserted = TrialTable.insertAllTrials(words, null, mDatabase, numberOfTrials);
        return inserted;
    }

    @Override
    public void onCompare() {
        // Compare plays the word's sound through the sound controller.
        mSoundController.playSound(mActivity, mCurrentTrial.getWord(), "");
    }
}
