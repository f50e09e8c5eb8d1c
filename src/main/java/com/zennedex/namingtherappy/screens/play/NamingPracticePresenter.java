/*
 * Runs the naming practice screen: it builds trials from the words the "practice" query returns,
 * shows one trial at a time with optional cue buttons, and records correct or incorrect scoring in
 * the trial table. Cue taps update the current trial's used-cue list and flags. When a trial is
 * shown again, setCuesForTrial rebuilds the cue button state and the word text from that list.
 * Which cue buttons appear comes from the practice-cues preference string. When the session ends,
 * showResults opens a recommendation popup. The overlay code places hint texts next to the cue,
 * correct and recordings views, using their on-screen rects.
 */
package com.zennedex.namingtherappy.screens.play;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennedex.namingtherappy.R;
import com.zennedex.namingtherappy.database.TrialTable;
import com.zennedex.namingtherappy.database.WordTable;
import com.zennedex.namingtherappy.database.model.Trial;
import com.zennedex.namingtherappy.database.model.Word;
import com.zennedex.namingtherappy.utils.PrefUtils;
import com.zennedex.namingtherappy.utils.UpdateUtil;
import com.zennedex.namingtherappy.utils.Util;
import com.zennedex.namingtherappy.utils.recommendations.NamingPracticeRecommendation;
import com.zennedex.therappylib.TherapyApplication;
import com.zennedex.therappylib.providerUtil.MediaProvider;
import com.zennedex.therappylib.util.overlay.MessageAddTransparentView;
import com.zennedex.therappylib.util.overlay.OverlayLayout;
import com.zennedex.therappylib.util.overlay.OverlayPresenter;
import com.zennedex.therappylib.util.overlay.OverlayUtil;
import com.zennedex.therappylib.util.recommendations.RecommendationPopupFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class NamingPracticePresenter extends BasePlayPresenter {

    /**
     * Tags pair each target rect given to presenter.addTargetsPosition with the later
     * layout.getRect* lookups that position hint texts against it.
     */
    private static final String TAG_DEFINITION = "TAG_DEFINITION";
    private static final String TAG_CORRECT = "TAG_CORRECT";
    private static final String TAG_RECORDINGS = "TAG_RECORDINGS";
    private static final String[] CUE_NAMES = new String[]{"NT FIRST LETTER CUE",
            "NT WHOLE WORD WRITTEN CUE",
            "NT FIRST SOUND CUE",
            "NT DEFINITION CUE",
            "NT PHRASE COMPLETION CUE",
            "NT WHOLE WORD SPOKEN CUE"};
    /**
     * Base URI for sounds served by MediaProvider; a file name is appended, e.g. "nt_correct.m4a".
     */
    private static final String PREFIX_TO_FILE =
            "content://" + MediaProvider.AUTHORITY + "/";
    /**
     * Messages passed to addErrorMessage when a cue is used, indexed by cue type minus one, so cue
     * 1 uses the first entry and cue 6 the last.
     */
    private final String[] CUE_EMAILS = new String[]{
            TherapyApplication.getInstance().getString(R.string.first_letter),
            TherapyApplication.getInstance().getString(R.string.written_word),
            TherapyApplication.getInstance().getString(R.string.first_sound),
            TherapyApplication.getInstance().getString(R.string.description),
            TherapyApplication.getInstance().getString(R.string.phrase_completion),
            TherapyApplication.getInstance().getString(R.string.spoken_word)
    };
    private View mCorrect;
    private View mIncorrect;
    private View mDefButton;
    private View mFirstLetterButton;
    private View mCompleteWord;
    private View mFirstSound;
    private View mSayWord;
    private View mPhraseCompletion;
    private TextView mWordNameText;

    /**
     * bindCues runs after the superclass constructor and reads the cue view fields, so those
     * fields must already be set by bindViews at that point.
     */
    public NamingPracticePresenter(PlayActivity activity, View rootView, Bundle savedInstanceState,
            SQLiteDatabase database) {
        super(activity, rootView, savedInstanceState, database);
        bindCues();
    }

    @Override
    protected String getNumberTrials() {
        return "nt_number_trials_practice";
    }

    @Override
    protected String getSelectedMode() {
        return "selected_practice";
    }

    @Override
    protected String getNumberSyllables() {
        return "nt_number_of_syllables_practice";
    }

    /**
     * Each digit in the preference string keeps one button's parent visible; a missing digit hides
     * it with GONE. For example, "14" keeps only the mDefButton and mPhraseCompletion groups. An
     * empty or null string hides the whole cue_buttons container instead.
     */
    private void bindCues() {
        String cues = PrefUtils.getPracticeCues(mActivity);
        if (TextUtils.isEmpty(cues)) {
            mRootView.findViewById(R.id.cue_buttons).setVisibility(View.INVISIBLE);
            return;
        }
        if (!cues.contains("1")) {
            ((View) mDefButton.getParent()).setVisibility(View.GONE);
        }
        if (!cues.contains("2")) {
            ((View) mFirstLetterButton.getParent()).setVisibility(View.GONE);
        }
        if (!cues.contains("3")) {
            ((View) mCompleteWord.getParent()).setVisibility(View.GONE);
        }
        if (!cues.contains("4")) {
            ((View) mPhraseCompletion.getParent()).setVisibility(View.GONE);
        }
        if (!cues.contains("5")) {
            ((View) mFirstSound.getParent()).setVisibility(View.GONE);
        }
        if (!cues.contains("6")) {
            ((View) mSayWord.getParent()).setVisibility(View.GONE);
        }
    }

    /**
     * The tablet flag selects the shorter results text as the popup title. The session is updated
     * with the recommendation before the popup is shown, and the popup cannot be cancelled, so the
     * user has to act on it.
     */
    @Override
    public void showResults(boolean isAutoAdvance) {
        super.showResults(isAutoAdvance);
        boolean tablet = TherapyApplication.getInstance().getResources()
                .getBoolean(R.bool.tablet_screen);
        NamingPracticeRecommendation recommendation =
                (NamingPracticeRecommendation) mEmailBuilder.buildRecomendation();
        RecommendationPopupFragment fragment = RecommendationPopupFragment
                .newInstance(recommendation,
                        tablet ? mEmailBuilder.getResultsPartShort(true)
                                : mEmailBuilder.getResultTitle(),
                        R.drawable.bg_round_orange,
                        mActivity.getString(R.string.naming_practice), mEmailBuilder.isLarge());
        updateSession(recommendation);
        fragment.setCancelable(false);
        fragment.show(mActivity.getSupportFragmentManager(), null);
    }

    /**
     * A trial already scored correct shows no correct or incorrect buttons, so it cannot be scored
     * again from this screen.
     */
    @Override
    protected void showTrial(Trial trial) {
        super.showTrial(trial);
        setCuesForTrial(trial);
        if (trial.getAnsweredCorrectly()) {
            showAnswerButtons(false);
        } else {
            showAnswerButtons(true);
        }
    }

    /**
     * Loads every word the "practice" query returns, then passes them to
     * TrialTable.insertAllTrials with the trial count from preferences. That call's result is
     * returned. The cursor is closed before inserting.
     */
    @Override
    protected int createAllTrials() {
        int number = PrefUtils
                .getNumberOfTrials(TherapyApplication.getInstance(), getNumberTrials());
        ArrayList<Word> words = new ArrayList<>();

        Cursor category = queryCategorizedTargets(getQuery("practice"));
        while (category.moveToNext()) {
            words.add(WordTable.fromCursor(category));
        }
        category.close();

        return TrialTable.insertAllTrials(words, null, mDatabase, number);
    }

    @Override
    protected void setOverlaySeen() {
        PrefUtils.setOverlaySeenPractice(mActivity);
    }

    /**
     * Returns the flag that setOverlaySeen stores.
     */
    @Override
    public boolean isOverlayShowing() {
        return PrefUtils.getOverlaySeenPractice(mActivity);
    }

    @Override
    protected void bindViews(View rootView) {
        super.bindViews(rootView);
        bindNavigation(rootView);
        mWordNameText = (TextView) rootView.findViewById(R.id.naming_name);
        mDefButton = rootView.findViewById(R.id.practice_cue_def);
        mFirstLetterButton = rootView.findViewById(R.id.practice_cue_firstletter);
        mCompleteWord = rootView.findViewById(R.id.practice_cue_completeword);

        mPhraseCompletion = rootView.findViewById(R.id.practice_cue_phrasecompletion);
        mFirstSound = rootView.findViewById(R.id.practice_cue_firstsound);
        mSayWord = rootView.findViewById(R.id.practice_cue_sayword);
        mCorrect = rootView.findViewById(R.id.menu_correct_btn);
        mIncorrect = rootView.findViewById(R.id.menu_incorrect_btn);

        // In these listeners the number passed on is the cue type. It indexes CUE_EMAILS, is
        // stored in the trial's used cues, and is matched in setCuesForTrial: 1 first letter, 2
        // complete word, 3 first sound, 4 definition, 5 phrase completion, 6 say word.
        mFirstLetterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFirstLetterCue();
                addCueToUsedCuesList(1);
            }
        });
        mCompleteWord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCompleteWordCue();
                addCueToUsedCuesList(2);
            }
        });
        mFirstSound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Making a cue's shadow view invisible is how the button shows as used.
                // fadeAllCueButtons restores all shadows for the next trial.
                mActivity.findViewById(R.id.practice_cue_firstsound_shadow)
                        .setVisibility(View.INVISIBLE);
                soundCueClicked(3);
            }
        });
        mDefButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.findViewById(R.id.practice_cue_def_shadow)
                        .setVisibility(View.INVISIBLE);
                soundCueClicked(4);
            }
        });
        mPhraseCompletion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.findViewById(R.id.practice_cue_phrasecompletion_shadow)
                        .setVisibility(View.INVISIBLE);
                soundCueClicked(5);
            }
        });
        mSayWord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.findViewById(R.id.practice_cue_sayword_shadow)
                        .setVisibility(View.INVISIBLE);
                soundCueClicked(6);
            }
        });

        mCorrect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while isLastActionComplete is false, and every scoring tap
                // clears it, so a second tap does nothing until something else sets the flag
                // again.
                if (!isLastActionComplete) {
                    return;
                }
                addErrorMessage(
                        TherapyApplication.getInstance().getString(R.string.scored_correct));
                mCurrentTrial.setAnswered(true);
                mCurrentTrial.setAnsweredCorrectly(true);
                mSoundController.playSound(mActivity, Uri.parse(
                        PREFIX_TO_FILE + "nt_correct.m4a"), false);
                showAnswerButtons(false);

                // The last entry in the used-cue list is the most recent cue, because
                // addCueToUsedCuesList appends new cues and swaps a re-used cue to the end. That
                // entry is saved as the cue that led to the correct answer.
                ArrayList<Integer> cues = mCurrentTrial.getUsedCues();
                if (!cues.isEmpty()) {
                    mCurrentTrial.setLastCueUsedBeforeCorrect(cues.get(cues.size() - 1));
                }
                TrialTable.updateTrial(mCurrentTrial, mDatabase);
                // With auto-advance on, moveToNextTrial runs before bindActionComplete and before
                // the flag is cleared.
                if (PrefUtils.isAutoAdvance()) {
                    moveToNextTrial();
                }
                bindActionComplete();
                isLastActionComplete = false;
            }
        });
        mIncorrect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isLastActionComplete) {
                    return;
                }
                addErrorMessage(
                        TherapyApplication.getInstance().getString(R.string.scored_incorrect));
                mSoundController.playSound(mActivity, Uri.parse(
                        PREFIX_TO_FILE + "nt_incorrect.m4a"), false);
                // Unlike the correct path, this leaves the answer buttons visible and does not
                // change auto-advance.
                mCurrentTrial.setAnswered(true);
                mCurrentTrial.setAnsweredIncorrectly(true);
                TrialTable.updateTrial(mCurrentTrial, mDatabase);
                bindActionComplete();
                isLastActionComplete = false;
            }
        });
    }

    private void showAnswerButtons(boolean show) {
        int visibility = show ? View.VISIBLE : View.INVISIBLE;
        mCorrect.setVisibility(visibility);
        mIncorrect.setVisibility(visibility);
    }

    /**
     * Does nothing once the trial is scored correct, or when the cue equals the trial's last cue
     * id. Otherwise it logs the cue message and then appends the cue or moves it to the end.
     */
    private void addCueToUsedCuesList(int cueType) {
        if (mCurrentTrial.getAnsweredCorrectly() || mCurrentTrial.getLastCueId() == cueType) {
            return;
        }
        addErrorMessage(CUE_EMAILS[cueType - 1]);
        if (!mCurrentTrial.getUsedCues().contains(cueType)) {
            mCurrentTrial.getUsedCues().add(cueType);
        } else {
            // Move an already used cue to the end so it counts as the latest one
            ArrayList<Integer> list = mCurrentTrial.getUsedCues();
            int idx = list.indexOf(cueType);
            Collections.swap(list, idx, list.size() - 1);
        }
    }

    /**
     * Any cue use marks the trial answered incorrectly unless it has already been scored correct.
     */
    private void setCueUsed() {
        if (mCurrentTrial.getAnsweredCorrectly()) {
            return;
        }
        mCurrentTrial.setAnsweredIncorrectly(true);
    }

    /**
     * Shows the full word name with its first letter upper-cased. Names of old words are
     * base64-decoded first.
     */
    private void showCompleteWordCue() {
        mWordNameText.setVisibility(View.VISIBLE);
        Word word = mCurrentTrial.getWord();
        String name = word.getName();
        if (word.isOld()) {
            name = UpdateUtil.base64Decode(name);
        }
        mWordNameText.setText(Util.toFirstUpperCase(name));
        mActivity.findViewById(R.id.practice_cue_completeword_shadow)
                .setVisibility(View.INVISIBLE);
        setCueUsed();
    }

    /**
     * Resets all shadows and hides the word text, then hides again the shadows for each used cue.
     * Cues 1 and 2 also bring back the word text, and the complete word wins when both were used.
     * Because the show*Cue methods call setCueUsed, showing a trial with those cues sets its
     * incorrect flag again in memory.
     */
    private void setCuesForTrial(Trial trial) {
        fadeAllCueButtons();
        mWordNameText.setVisibility(View.INVISIBLE);
        boolean firstLetter = false, completeWord = false;
        for(Integer cueId : trial.getUsedCues()){
            switch (cueId){
                case 1:
                    mActivity.findViewById(R.id.practice_cue_firstletter_shadow)
                            .setVisibility(View.INVISIBLE);
                    firstLetter = true;
                    break;
                case 2:
                    completeWord = true;
                    break;
                case 3:
                    mActivity.findViewById(R.id.practice_cue_firstsound_shadow)
                            .setVisibility(View.INVISIBLE);
                    break;
                case 4:
                    mActivity.findViewById(R.id.practice_cue_def_shadow)
                            .setVisibility(View.INVISIBLE);
                    break;
                case 5:
                    mActivity.findViewById(R.id.practice_cue_phrasecompletion_shadow)
                            .setVisibility(View.INVISIBLE);
                    break;
                case 6:
                    mActivity.findViewById(R.id.practice_cue_sayword_shadow)
                            .setVisibility(View.INVISIBLE);
                    break;
            }
        }
        bindWordName(firstLetter, completeWord);
    }

    private void fadeAllCueButtons() {
        mActivity.findViewById(R.id.practice_cue_firstletter_shadow)
                .setVisibility(View.VISIBLE);
        mActivity.findViewById(R.id.practice_cue_completeword_shadow)
                .setVisibility(View.VISIBLE);
        mActivity.findViewById(R.id.practice_cue_def_shadow)
                .setVisibility(View.VISIBLE);
        mActivity.findViewById(R.id.practice_cue_firstsound_shadow)
                .setVisibility(View.VISIBLE);
        mActivity.findViewById(R.id.practice_cue_phrasecompletion_shadow)
                .setVisibility(View.VISIBLE);
        mActivity.findViewById(R.id.practice_cue_sayword_shadow)
                .setVisibility(View.VISIBLE);
    }

    /**
     * completeWord is checked first, so a trial that used both cues shows the whole word rather
     * than the letter pattern.
     */
    private void bindWordName(boolean firstLetter, boolean completeWord) {
        if (completeWord) {
            showCompleteWordCue();
        } else if (firstLetter) {
            showFirstLetterCue();
        }
    }

    /**
     * Builds the first letter upper-cased followed by one " _" per remaining character. For
     * example, "cat" gives "C _ _".
     */
    private void showFirstLetterCue() {
        mActivity.findViewById(R.id.practice_cue_firstletter_shadow)
                .setVisibility(View.INVISIBLE);
        mWordNameText.setVisibility(View.VISIBLE);
        Word word = mCurrentTrial.getWord();
        String name = word.getName();
        if (word.isOld()) {
            name = UpdateUtil.base64Decode(name);
        }
        String text = name.substring(0, 1).toUpperCase();
        for (int i = 0; i < name.length() - 1; i++) {
            text += " _";
        }
        mWordNameText.setText(text);
        setCueUsed();
    }

    /**
     * Plays the word's sound using the suffix chosen for this cue type, then records the cue and
     * sets the incorrect flag.
     */
    private final void soundCueClicked(int cueType) {
        String postfix = getSoundPostfix(cueType);
        mSoundController.playSound(mActivity, mCurrentTrial.getWord(), postfix);
        addCueToUsedCuesList(cueType);
        setCueUsed();
    }

    /**
     * Maps cue types 3 to 6 to sound file suffixes. Type 6 gives an empty suffix, the same one
     * onCompare uses. Any other type, including 1 and 2, gives null.
     */
    private String getSoundPostfix(int cueType) {
        switch (cueType) {
            case 6:
                return "";
            case 3:
                return "_3";
            case 5:
                return "_1";
            case 4:
                return "_2";
            default:
                return null;
        }
    }

    /**
     * Answer, navigation and recording controls are the views this presenter hands back to the
     * base class under this name.
     */
    @Override
    protected ArrayList<View> getNonDisabledViews() {
        ArrayList<View> views = new ArrayList<>();
        views.add(mCorrect);
        views.add(mIncorrect);
        views.add(mNextBtn);
        views.add(mPrevBtn);
        views.add(mHomeBtn);
        views.add(mRootView.findViewById(R.id.record_button));
        views.add(mRootView.findViewById(R.id.compare_record));
        views.add(mRootView.findViewById(R.id.delete_record));
        return views;
    }

    /**
     * Each hint is positioned from rects registered just before it. getGlobalVisibleRect fills the
     * rect, addTargetsPosition stores it under a tag, and the layout's getRect* calls read it back
     * by that tag. So each registration has to come before the lookups that use its tag.
     */
    @Override
    public void initOverlayViews(OverlayPresenter presenter, OverlayLayout layout) {
        super.initOverlayViews(presenter, layout);
        Rect rect = new Rect();
        int padding = mActivity.getResources()
                .getDimensionPixelOffset(R.dimen.main_button_padding);
        bindCueOverlay(presenter, layout, padding);
        mCorrect.getGlobalVisibleRect(rect);
        presenter.addTargetsPosition(
                new MessageAddTransparentView(rect.right, rect.bottom, rect.left, rect.top,
                        -padding / 2, TAG_CORRECT));
        TextView say = OverlayUtil.getTextViewWithLineSpacing(R.string.say_what_is_this, mActivity,
                R.dimen.text_large_size);
        say.setTypeface(presenter.getFont());
        say.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        RelativeLayout.LayoutParams params =
                OverlayUtil.createParams(mActivity, R.dimen.say_what_is_this_width,
                        R.dimen.say_what_is_this_height);
        // Left-aligned with the "TAG_TARGET" rect and placed above it by the text's own height
        // plus padding.
        params.leftMargin = layout.getRectLeft("TAG_TARGET");
        params.topMargin = layout.getRectTop("TAG_TARGET") - params.height - padding;
        say.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                mActivity.getResources().getDimensionPixelOffset(R.dimen.overlay_text_size_large));
        presenter.addCustomView(say, params);

        mActivity.findViewById(R.id.records_layout).getGlobalVisibleRect(rect);
        presenter.addTargetsPosition(
                new MessageAddTransparentView(rect.right, rect.bottom, rect.left, rect.top, 0,
                        TAG_RECORDINGS));
        TextView record = OverlayUtil
                .getTextViewWithLineSpacing(R.string.record_yourself, mActivity,
                        R.dimen.overlay_text_size_record);
        record.setTypeface(presenter.getFont());
        record.setGravity(Gravity.TOP | Gravity.LEFT);
        params =
                OverlayUtil.createParams(mActivity, R.dimen.overlay_text_width,
                        R.dimen.overlay_text_height);
        // Placed to the right of the recordings rect, padding/3 away, with its top aligned to the
        // rect's top.
        params.leftMargin = layout.getRectRight(TAG_RECORDINGS) + (padding / 3);
        params.topMargin = layout.getRectTop(TAG_RECORDINGS);
        presenter.addCustomView(record, params);

        TextView press = OverlayUtil.getTextViewWithLineSpacing(R.string.press_correct, mActivity,
                R.dimen.overlay_text_size_medium, 0.8f);
        press.setTypeface(presenter.getFont());
        press.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        params =
                OverlayUtil.createParams(mActivity, R.dimen.press_correct_width,
                        R.dimen.press_correct_height);
        // Horizontal position comes from OverlayUtil.getCenter using the correct button's right
        // and left edges and half the text width. The text sits padding/2 below that button.
        params.leftMargin = OverlayUtil
                .getCenter(layout.getRectRight(TAG_CORRECT), layout.getRectLeft(TAG_CORRECT),
                        params.width / 2);
        params.topMargin = layout.getRectBottom(TAG_CORRECT) + padding / 2;
        press.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                mActivity.getResources().getDimensionPixelOffset(R.dimen.overlay_text_size_medium));
        presenter.addCustomView(press, params);
    }

    /**
     * Only the button picked by the first digit of the cue preference is highlighted. An empty
     * preference adds no cue hint at all.
     */
    private void bindCueOverlay(OverlayPresenter presenter, OverlayLayout layout, int padding) {
        String pref = PrefUtils.getPracticeCues(mActivity);
        if (TextUtils.isEmpty(pref)) {
            return;
        }
        Rect rect = new Rect();
        getFirstVisibleCue(pref).getGlobalVisibleRect(rect);
        presenter.addTargetsPosition(
                new MessageAddTransparentView(rect.right, rect.bottom, rect.left, rect.top,
                        TherapyApplication.getInstance().getResources()
                                .getDimensionPixelOffset(R.dimen.overlay_padding_small),
                        TAG_DEFINITION));
        TextView cues = OverlayUtil
                .getTextViewWithLineSpacing(R.string.touch_the_cues, mActivity,
                        R.dimen.overlay_text_size_medium);
        cues.setTypeface(presenter.getFont());
        cues.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        RelativeLayout.LayoutParams params =
                OverlayUtil.createParams(mActivity, R.dimen.press_correct_width,
                        R.dimen.press_correct_height);
        params.leftMargin = layout.getRectRight(TAG_DEFINITION) + padding;
        // Vertical position comes from OverlayUtil.getCenter using the highlighted rect's bottom
        // and top and the text height. Horizontally the text sits padding to the right of the
        // rect.
        params.topMargin = OverlayUtil
                .getCenter(layout.getRectBottom(TAG_DEFINITION), layout.getRectTop(TAG_DEFINITION),
                        params.height);
        cues.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                mActivity.getResources().getDimensionPixelOffset(R.dimen.overlay_text_size_medium));
        presenter.addCustomView(cues, params);
    }

    /**
     * Uses the same digit-to-view mapping as bindCues, applied only to the first character. Any
     * character outside '1' to '6' returns null.
     */
    private View getFirstVisibleCue(String practiceCues) {
        switch (practiceCues.charAt(0)) {
            case '1':
                return mDefButton;
            case '2':
                return mFirstLetterButton;
            case '3':
                return mCompleteWord;
            case '4':
                return mPhraseCompletion;
            case '5':
                return mFirstSound;
            case '6':
                return mSayWord;
        }
        return null;
    }

    /**
     * Replays the current word's sound with the empty suffix, the same one cue type 6 uses.
     */
    @Override
    public void onCompare() {
        mSoundController.playSound(mActivity, mCurrentTrial.getWord(), "");
    }

    @Override
    public int getMode() {
        return 1;
    }
}
