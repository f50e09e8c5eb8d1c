/*
 * Runs the describe variant of the play screen, where each trial offers a rating group, up to six
 * meaning cues taken from the word's questions row and four fixed sound cues. createAllTrials
 * builds trials from the join of Words and questions. showTrial restores the stored rating and
 * then rebuilds every cue button, using the cue-mode preference to hide one group.
 * cueOnClickListener plays the pressed cue's clip and records the button's view id on the current
 * trial, and initCueButtons reads those ids back to fade used cues up. initOverlayViews places the
 * help overlay's highlight rectangles and texts around the next button, the first cue and the
 * ratings.
 */
package com.zennedex.namingtherappy.screens.play;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennedex.namingtherappy.R;
import com.zennedex.namingtherappy.database.QuestionTable;
import com.zennedex.namingtherappy.database.TrialTable;
import com.zennedex.namingtherappy.database.WordTable;
import com.zennedex.namingtherappy.database.model.Question;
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

public class DescribePresenter extends BasePlayPresenter {

    /**
     * Buttons cue1 to cue6, filled from the question's six fields; the list is rebuilt on every
     * initCueButtons call.
     */
    private ArrayList<ImageButton> mMeaningCueButtons;
    /**
     * Buttons cue7 to cue10, with fixed icons matching the start-sound, end-sound, rhyme and
     * syllables clips in that order.
     */
    private ArrayList<ImageButton> mSoundCueButtons;
    private static final String TAG_CUE = "TAG_CUE";
    private static final String TAG_NEXT = "TAG_NEXT";
    private static final String TAG_RATINGS = "TAG_RATINGS";
    private RadioGroup mRatings;
    private static final int DESCRIPTION_CUE_FIRST = 6;
    /**
     * Cue-mode preference, read on each initCueButtons: 1 hides the sound group, 2 hides the
     * meaning group, and any other value keeps both groups.
     */
    private int mDescribeMode;

    /**
     * The view's tag, parsed as a decimal integer, chooses the clip. Tags 1 to 6 append the
     * matching question field to "description", and 7 to 10 pick fixed clip names. Any other tag
     * leaves the "no" sentinel, so nothing plays, but the button is still recorded as used.
     */
    View.OnClickListener cueOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            v.startAnimation(DescribePresenter.this.CUE_ALPHA_UP);
            // The tag must be set and hold a decimal integer, otherwise this line throws before
            // the cue is recorded or played.
            int btnID = Integer.valueOf(v.getTag().toString());
            // The view id, not the tag number, is stored, because initCueButtons matches used cues
            // against button ids.
            DescribePresenter.this.addCueToUsedCuesList(v.getId());

            String sound = "no";
            Question question = mCurrentTrial.getQuestion();
            switch (btnID) {
                case 1:
                    // For example, if question1 is "wings", the clip requested is
                    // "descriptionwings".
                    sound = "description" + question.getQuestion1();
                    break;
                case 2:
                    sound = "description" + question.getQuestion2();
                    break;
                case 3:
                    sound = "description" + question.getQuestion3();
                    break;
                case 4:
                    sound = "description" + question.getQuestion4();
                    break;
                case 5:
                    sound = "description" + question.getQuestion5();
                    break;
                case 6:
                    sound = "description" + question.getQuestion6();
                    break;
                case 7:
                    sound = "descriptionstartsound";
                    break;
                case 8:
                    sound = "descriptionendsound";
                    break;
                case 9:
                    sound = "descriptionrhyme";
                    break;
                case 10:
                    sound = "descriptionsyllables";
                    break;
            }
            if (!sound.equals("no")) {
                mSoundController.playCue(mActivity, sound, "");
            }
        }
    };

    private void addCueToUsedCuesList(int cue) {
        mCurrentTrial.addUsedCues(cue);
    }

    public DescribePresenter(PlayActivity activity, View rootView, Bundle savedInstanceState,
            SQLiteDatabase db) {
        super(activity, rootView, savedInstanceState, db);
        // The rating group is bound once here, and showTrial later checks the button for each
        // trial's stored rating.
        mRatings = (RadioGroup) rootView.findViewById(R.id.radioGroup);
        bindRatings(mRatings);
    }

    @Override
    public int getMode() {
        return 2;
    }

    @Override
    public void showResults(boolean showNavigation) {
        super.showResults(showNavigation);
        showWhatsNext(true);
    }

    @Override
    protected NamingEmailBuilder createEmailBuilder() {
        // The report covers every stored trial and is given this screen's selected-mode and
        // syllable preference keys.
        return new RatingEmailBuilder(mDatabase, mActivity.getPlayMode(),
                TrialTable.getAllTrials(mDatabase), getSelectedMode(), getNumberSyllables());
    }

    @Override
    protected void showTrial(Trial trial) {
        super.showTrial(trial);

        // Util.getRatingId maps the rating string saved on the trial to the radio button to check.
        String ratingResult = trial.getRating();
        mRatings.check(Util.getRatingId(ratingResult));

        // Cue buttons are rebuilt for each trial, so their images, visibility and fades match this
        // trial's question and used cues.
        initCueButtons(mRootView);
    }

    @Override
    protected void bindViews(View rootView) {
        super.bindViews(rootView);
        bindNavigation(rootView);
    }

    @Override
    protected void onImageClick() {
        super.onImageClick();
        // Tapping the image plays the word's own sound after the base handling.
        mSoundController.playSound(mActivity, mCurrentTrial.getWord(), "");
    }

    @Override
    protected void initCueButtons(View v) {

        // The mode is read per trial, so a preference change takes effect from the next trial
        // shown.
        mDescribeMode = PrefUtils.getModeCues(mActivity);

        // Order matters here. The init methods reset fades and make the sound buttons visible.
        // initCueButtonsVisibility then hides the excluded group. Only after that do the loops
        // below skip INVISIBLE buttons.
        initMeaningCueButtons();
        initSoundsCueButtons();

        initCueButtonsVisibility();

        Question question = mCurrentTrial.getQuestion();
        // mode 2 shows only the sound cues
        if (mDescribeMode != 2) {
            // Each meaning button takes its image from one question field, and a null field hides
            // that button, so a question with four non-null fields shows four meaning cues.
            setCueImageFromDbQ(mMeaningCueButtons.get(0), question.getQuestion1());
            setCueImageFromDbQ(mMeaningCueButtons.get(1), question.getQuestion2());
            setCueImageFromDbQ(mMeaningCueButtons.get(2), question.getQuestion3());
            setCueImageFromDbQ(mMeaningCueButtons.get(3), question.getQuestion4());
            setCueImageFromDbQ(mMeaningCueButtons.get(4), question.getQuestion5());
            setCueImageFromDbQ(mMeaningCueButtons.get(5), question.getQuestion6());

            ArrayList<Integer> usedCues = mCurrentTrial.getUsedCues();
            // Visible cues already used on this trial fade up and the rest fade down; hidden
            // buttons keep the cleared animation.
            for (ImageButton btn : mMeaningCueButtons) {
                if (btn.getVisibility() == View.INVISIBLE) {
                    continue;
                }
                if (usedCues.contains(btn.getId())) {
                    btn.startAnimation(CUE_ALPHA_UP);
                } else {
                    btn.startAnimation(CUE_ALPHA_DOWN);
                }
            }
        }
        // mode 1 shows only the meaning cues
        if (mDescribeMode != 1) {
            // The sound group uses the same fade rule, matched against the ids recorded by
            // cueOnClickListener.
            ArrayList<Integer> usedCues = mCurrentTrial.getUsedCues();
            for (ImageButton btn : mSoundCueButtons) {
                if (btn.getVisibility() == View.INVISIBLE) {
                    continue;
                }
                if (usedCues.contains(btn.getId())) {
                    btn.startAnimation(CUE_ALPHA_UP);
                } else {
                    btn.startAnimation(CUE_ALPHA_DOWN);
                }
            }
        }
    }

    /**
     * Clearing the animation in both branches stops the fade set during init from lingering on a
     * button that is being re-imaged or hidden.
     */
    private void setCueImageFromDbQ(ImageButton meaningCueButton, String question) {
        if (question != null) {
            meaningCueButton.setImageResource(Util.getResourceIdForDescribeCueImage(question));
            meaningCueButton.clearAnimation();
            meaningCueButton.setVisibility(View.VISIBLE);
        } else {
            meaningCueButton.clearAnimation();
            meaningCueButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void setOverlaySeen() {
        PrefUtils.setOverlaySeenDescribe(mActivity);
    }

    @Override
    protected String getNumberSyllables() {
        // Returns a key name, not a value; it is handed to the email builder.
        return "nt_number_of_syllables_describe";
    }

    @Override
    protected String getNumberTrials() {
        // Returns a key name, passed to PrefUtils.getNumberOfTrials in createAllTrials.
        return "nt_number_trials_describe";
    }

    @Override
    public boolean isOverlayShowing() {
        // Returns the stored seen flag for the describe overlay.
        return PrefUtils.getOverlaySeenDescribe(mActivity);
    }

    private void initSoundsCueButtons() {
        int[] soundDrawables = new int[] {R.drawable.ic_sound_start, R.drawable.ic_sound_end,
                R.drawable.ic_rhyme, R.drawable.ic_beats};
        mSoundCueButtons = new ArrayList<ImageButton>();
        for (int i = 7; i <= 10; i++) {
            // getIdentifier returns 0 when no id named cue7 to cue10 exists; findViewById then
            // yields null and setImageResource throws, so the layout must define all four ids.
            int resourceID = mActivity.getResources().getIdentifier("cue" + i, "id",
                    mActivity.getPackageName());
            ImageButton button = ((ImageButton) mRootView.findViewById(resourceID));
            // The index i - 7 maps cue7 to the start-sound icon, cue8 to end-sound, cue9 to rhyme
            // and cue10 to beats.
            button.setImageResource(soundDrawables[i - 7]);
            // Made visible unconditionally; initCueButtonsVisibility may hide the group again
            // straight after.
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(cueOnClickListener);
            button.startAnimation(CUE_ALPHA_DOWN);
            mSoundCueButtons.add(button);
        }
    }

    private void initMeaningCueButtons() {
        mMeaningCueButtons = new ArrayList<ImageButton>();
        // Unlike the sound group, image and visibility are left to setCueImageFromDbQ and
        // initCueButtonsVisibility.
        for (int i = 1; i <= 6; i++) {
            int resourceID = mActivity.getResources().getIdentifier("cue" + i, "id",
                    mActivity.getPackageName());
            ImageButton button = ((ImageButton) mRootView.findViewById(resourceID));
            button.setOnClickListener(cueOnClickListener);
            button.startAnimation(CUE_ALPHA_DOWN);
            mMeaningCueButtons.add(button);
        }
    }

    private void initCueButtonsVisibility() {
        // Only modes 1 and 2 hide anything. Clearing the animation stops the fade started during
        // init on a button that is now hidden.
        switch (mDescribeMode) {
            case 1:
                for (ImageButton btn : mSoundCueButtons) {
                    btn.setVisibility(View.INVISIBLE);
                    btn.clearAnimation();
                }
                break;
            case 2:
                for (ImageButton btn : mMeaningCueButtons) {
                    btn.setVisibility(View.INVISIBLE);
                    btn.clearAnimation();
                }
                break;
        }
    }

    @Override
    protected int createAllTrials() {
        int inserted;
        int numberOfTrials =
                PrefUtils.getNumberOfTrials(TherapyApplication.getInstance(), getNumberTrials());
        ArrayList<Word> words = new ArrayList<Word>();
        ArrayList<Question> questions = new ArrayList<Question>();

        // The "description" query runs over getTables' join, so each row carries both word and
        // question columns.
        SQLiteQueryBuilder query = getQuery("description");
        Cursor c = queryCategorizedTargets(query);
        // Rows fill words and questions in step, so index i of each list comes from the same row;
        // an empty result passes two empty lists on.
        while (c.moveToNext()) {
            words.add(WordTable.fromJoinedCursor(c));
            questions.add(QuestionTable.fromCursor(c));
        }
        c.close();
        // insertAllTrials gets the configured trial count, and its return value is passed back
        // unchanged.
        inserted = TrialTable.insertAllTrials(words, questions, mDatabase, numberOfTrials);


        return inserted;
    }

    @Override
    public void initOverlayViews(OverlayPresenter overlayPresenter, OverlayLayout overlayLayout) {
        super.initOverlayViews(overlayPresenter, overlayLayout);

        // One Rect is reused; each getGlobalVisibleRect overwrites it before its values are copied
        // into a new target.
        Rect rectTemp = new Rect();

        int padding =
                mActivity.getResources().getDimensionPixelOffset(R.dimen.main_button_padding);

        mNextBtn.getGlobalVisibleRect(rectTemp);
        // A target takes right, bottom, left, top, an extra padding and a tag. With a 24 px
        // main_button_padding, the next button gets -12, cue1 gets 12 and the ratings get 8,
        // because integer division drops remainders.
        overlayPresenter.addTargetsPosition(new MessageAddTransparentView(rectTemp.right,
                rectTemp.bottom, rectTemp.left, rectTemp.top, -padding / 2, TAG_NEXT));


        // Only cue1 is highlighted for the cue row.
        View cue1 = mRootView.findViewById(R.id.cue1);
        cue1.getGlobalVisibleRect(rectTemp);
        overlayPresenter.addTargetsPosition(new MessageAddTransparentView(rectTemp.right,
                rectTemp.bottom, rectTemp.left, rectTemp.top, padding / 2, TAG_CUE));


        TextView questionsOverlay = OverlayUtil.getTextViewWithLineSpacing(
                R.string.answer_the_question, mActivity, R.dimen.text_large_size);
        questionsOverlay.setTypeface(overlayPresenter.getFont());
        questionsOverlay.setGravity(Gravity.CENTER_HORIZONTAL);

        RelativeLayout.LayoutParams layout =
                OverlayUtil.createParams(mActivity, R.dimen.overlay_text_width, R.dimen.say_what_is_this_height);

        // The question text is centred horizontally on the TAG_TARGET rectangle and starts one
        // padding below its bottom.
        layout.leftMargin = OverlayUtil.getCenter(overlayLayout.getRectRight("TAG_TARGET"), overlayLayout.getRectLeft("TAG_TARGET"),
                layout.width);
        layout.topMargin = overlayLayout.getRectBottom("TAG_TARGET") + padding;
        questionsOverlay.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.getResources()
                .getDimensionPixelOffset(R.dimen.overlay_text_size_large));
        overlayPresenter.addCustomView(questionsOverlay, layout);

        mRatings.getGlobalVisibleRect(rectTemp);
        overlayPresenter.addTargetsPosition(new MessageAddTransparentView(rectTemp.right,
                rectTemp.bottom, rectTemp.left, rectTemp.top, padding / 3, TAG_RATINGS));

        TextView scoreOverlay = OverlayUtil.getTextViewWithLineSpacing(R.string.score_the_answer,
                mActivity, R.dimen.overlay_text_size_record);
        scoreOverlay.setTypeface(overlayPresenter.getFont());
        scoreOverlay.setGravity(Gravity.LEFT | Gravity.TOP);

        RelativeLayout.LayoutParams score = OverlayUtil.createParams(mActivity, R.dimen.overlay_text_width,
                R.dimen.overlay_text_height);

        // The left margin comes from the ratings rectangle with 0 as the width argument, unlike
        // the other getCenter calls here.
        score.leftMargin = OverlayUtil.getCenter(overlayLayout.getRectRight("TAG_RATINGS"), overlayLayout.getRectLeft("TAG_RATINGS"), 0);
        score.topMargin = overlayLayout.getRectBottom("TAG_RATINGS") + padding;
        overlayPresenter.addCustomView(scoreOverlay, score);

        TextView moveOverlay = OverlayUtil.getTextViewWithLineSpacing(R.string.move_to_next,
                mActivity, R.dimen.overlay_text_size_medium);
        moveOverlay.setTypeface(overlayPresenter.getFont());
        moveOverlay.setGravity(Gravity.RIGHT);

        RelativeLayout.LayoutParams move =
                OverlayUtil.createParams(mActivity, R.dimen.overlay_text_width, R.dimen.say_what_is_this_height);

        // Right-aligns the move text with the next button's right edge, starting at the button's
        // bottom.
        move.leftMargin = overlayLayout.getRectRight("TAG_NEXT") - move.width;
        move.topMargin = overlayLayout.getRectBottom("TAG_NEXT");
        moveOverlay.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.getResources()
                .getDimensionPixelOffset(R.dimen.overlay_text_size_medium));
        overlayPresenter.addCustomView(moveOverlay, move);

        TextView pressOverlay = OverlayUtil.getTextViewWithLineSpacing(R.string.press_the_buttons,
                mActivity, R.dimen.overlay_text_size_medium);
        pressOverlay.setTypeface(overlayPresenter.getFont());
        pressOverlay.setGravity(Gravity.LEFT | Gravity.BOTTOM);

        RelativeLayout.LayoutParams press =
                OverlayUtil.createParams(mActivity, R.dimen.overlay_text_width, R.dimen.say_what_is_this_height);

        press.leftMargin = overlayLayout.getRectLeft("TAG_CUE");
        // Places the press text above cue1, with its bottom half a padding above the cue's top.
        press.topMargin = overlayLayout.getRectTop("TAG_CUE") - press.height - padding / 2;
        pressOverlay.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.getResources()
                .getDimensionPixelOffset(R.dimen.overlay_text_size_medium));
        overlayPresenter.addCustomView(pressOverlay, press);

    }

    @Override
    protected String getTables() {
        // Because this is an inner join, words without a questions row are never selected on this
        // screen.
        return "Words INNER JOIN questions ON Words._id=questions.word_id";
    }

    @Override
    protected String getSelectedMode() {
        return "selected_describe";
    }

    @Override
    public void onCompare() {
        // Compare plays the word's sound through the sound controller.
        mSoundController.playSound(mActivity, mCurrentTrial.getWord(), "");
    }
}
