/*
 * Runs the play screen of a letter-tile spelling exercise: it loads one stored trial at a time by
 * its zero-based number, shows the target word's picture and tile panels, checks the arranged
 * tiles against the word, scores each trial once and records error and hint messages in the
 * database. Trial state lives in the database and is reloaded on each move, while scores and the
 * trial number are kept here and saved through the Bundle. Word audio goes through one MediaPlayer
 * whose completion listener can carry a one-shot callback, and right/wrong cues go through a
 * SoundPool. After the last trial it builds a report, stores the recommendation in the session and
 * offers results, email, zipped recordings, retry and exit through dialogs.
 */
package com.zennedex.writingtherapy.presenter;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.zennedex.therappylib.TherapyApplication;
import com.zennedex.therappylib.database.ErrorTable;
import com.zennedex.therappylib.database.TrialError;
import com.zennedex.therappylib.ui.dialog.PlayResultsDialog;
import com.zennedex.therappylib.ui.dialog.ViewReportFragment;
import com.zennedex.therappylib.util.AppStoreUtil;
import com.zennedex.therappylib.util.EmailUtils;
import com.zennedex.therappylib.util.Log;
import com.zennedex.therappylib.util.base.BasePlayActivityPresenter;
import com.zennedex.therappylib.util.recommendations.RecommendationPopupFragment;
import com.zennedex.therappylib.util.recordings.NoRecordingException;
import com.zennedex.therappylib.util.session.Session;
import com.zennedex.therappylib.util.session.SessionTable;
import com.zennedex.writingtherapy.R;
import com.zennedex.writingtherapy.database.TrialTable;
import com.zennedex.writingtherapy.database.model.Trial;
import com.zennedex.writingtherapy.database.model.Word;
import com.zennedex.writingtherapy.ui.activity.PlayActivity;
import com.zennedex.writingtherapy.ui.view.wt_drag_drop.TileMovement;
import com.zennedex.writingtherapy.ui.view.wt_drag_drop.TileSounds;
import com.zennedex.writingtherapy.ui.view.wt_drag_drop.TileSoundsClick;
import com.zennedex.writingtherapy.ui.view.wt_drag_drop.TileSoundsLetter;
import com.zennedex.writingtherapy.util.PathUtil;
import com.zennedex.writingtherapy.util.PrefUtil;
import com.zennedex.writingtherapy.util.play.WritingEmailBuilder;
import com.zennedex.writingtherapy.util.recommendations.WritingRecommendation;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public abstract class BasePlayPresenter extends BasePlayActivityPresenter implements PlayResultsDialog.PlayResultsDialogListener, TileMovement.OnTileMovementListener {

    private static final String TAG = "BasePlayPresenter";
    private static final String KEY_CURRENT_TRIAL_NUMBER = "current_trial";
    private static final String KEY_CORRECT_SCORE = "correct_score";
    private static final String KEY_INCORRECT_SCORE = "incorrect_score";
    private static final String KEY_TRIALS_COUNT = "trials_count";
    private static final String TAG_RECOMMENDATION = "TAG_RECOMMENDATION";
    /**
     * Zero-based index of the trial on screen, passed as the trial number to TrialTable.loadTrial
     * and stored on every error message.
     */
    protected int mCurrentTrialNumber = 0;
    /**
     * Counts only first-time scores from onScoreTrial; restored from the Bundle in
     * onRestoreInstanceState, not in the constructor.
     */
    private int mCorrectScore = 0;
    private int mIncorrectScore = 0;
    /**
     * Sounds Player
     */
    protected MediaPlayer mMediaPlayer;
    private SoundPool mSoundPool;
    private int mIncorrectSoundId;
    private int mCorrectSoundId;
    /**
     * Set to true only when the letter tile-sound mode is built, and never set back to false here;
     * onTargetTileClick also checks the current sound setting.
     */
    private boolean isPlay = false;
    /**
     * One-shot callback for the current word sound: playWordSound sets it, and the player's
     * completion listener runs it once and then clears it.
     */
    private MediaPlayer.OnCompletionListener mSoundCompleteListener;

    protected SQLiteDatabase mDatabase;
    private final String selectionMode;
    private WritingEmailBuilder messageBuilder;
    /**
     * The expression evaluates to true, so the full-version icon and the lite flag are always
     * passed to the results dialog.
     */
    private boolean isLite = "lite".toLowerCase().contains("lite");

    protected String mLanguage;
    private TileSounds mTileSounds;
    protected PlayActivity mPlayActivity;
    protected int mDifficulty;
    protected int mTrialsCount;
    protected Trial mCurrentTrial;

    private boolean mAlphabetMode = false;
    private boolean mAccentLettersShown;
    private ImageView mAlphabet;
    private int mAlphabetButtonResId;
    private int mLanguageResId;
    private int mLetterStyle;

    /**
     * The media player must exist before the tile sounds are created, since createTileSounds hands
     * it to them, and the SoundPool must exist before initSoundPool loads into it.
     */
    public BasePlayPresenter(PlayActivity playActivity, Bundle savedInstanceState, SQLiteDatabase database, String selectionMode) {
        super(savedInstanceState, database);
        this.mPlayActivity = playActivity;
        this.mDatabase = database;
        this.selectionMode = selectionMode;
        mLanguage = PrefUtil.getLanguage(playActivity);
        mDifficulty = PrefUtil.getDifficultyLevel(mPlayActivity, PrefUtil.getDifficultyLevelKey(getPlayMode()));
        mLetterStyle = PrefUtil.getLetterStyle(playActivity);

        createMediaPlayer();
        // The builder-based SoundPool exists only from Lollipop on, so older devices use the
        // deprecated constructor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            createNewSoundPool();
        else {
            createOldSoundPool();
        }
        initSoundPool();

        // A fresh start takes the trial count from the launching intent (0 if absent); a recreated
        // screen takes both the count and the current trial number from the saved state.
        if (savedInstanceState == null) {
            mTrialsCount = playActivity.getIntent().getIntExtra("ATTR_COUNT", 0);
        } else {
            mCurrentTrialNumber = savedInstanceState.getInt(KEY_CURRENT_TRIAL_NUMBER);
            mTrialsCount = savedInstanceState.getInt(KEY_TRIALS_COUNT);
        }

        mProgressOverlay = mPlayActivity.findViewById(R.id.loading_screen);

        mAlphabet = (ImageView) mPlayActivity.findViewById(R.id.alphabet_button);
        // Toggles between the accented-letter panel and the full letter panel; it depends on
        // bindAlphabetBtn having already looked up mLanguageResId and mAlphabetButtonResId for the
        // current language.
        mAlphabet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAccentLettersShown = !mAccentLettersShown;
                if (mAccentLettersShown) {
                    mAlphabet.setImageResource(R.drawable.wt_ic_regularlettersbuttonvert);
                    String alphabetText = TherapyApplication.getInstance().getResources().getString(mLanguageResId);
                    mPlayActivity.setLettersPanel(alphabetText, true);
                } else {
                    mAlphabet.setImageResource(mAlphabetButtonResId);
                    mPlayActivity.setLettersPanelAll();
                }
            }
        });

    }

    /**
     * Get {@link SessionGenerator} to generate words for session
     *
     * @return instance of {@link SessionGenerator}
     */
    protected SessionGenerator getSessionBuilder() {
        // Builds a new generator on each call from the current language, difficulty key and play
        // mode, so a hint always uses the latest settings.
        return new SessionGenerator(mDatabase, PrefUtil.getDifficultyLevelKey(getPlayMode()),
                mLanguage, mPlayActivity.getString(R.string.wt_alphabet_en), getPlayMode());
    }

    @Override
    public void onPlayResultsGetFull() {
        AppStoreUtil.openStoreForFull(mPlayActivity);
    }

    /**
     * Initialize {@link MediaPlayer} for playing sounds.
     */
    private void createMediaPlayer() {
        // Playback is never started by playWordSound itself; the prepared listener below starts
        // it, and the completion listener unlocks the screen and runs any pending one-shot
        // callback.
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // After destroy() sets the player to null, a late prepared event does nothing.
                if (mMediaPlayer == null) {
                    return;
                }
                mMediaPlayer.start();
            }
        });
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mPlayActivity.lockScreen(false);
                if (mSoundCompleteListener != null) {
                    mSoundCompleteListener.onCompletion(mp);
                    mSoundCompleteListener = null;
                }
            }
        });
        createTileSounds();
    }

    private void createTileSounds() {
        // Sound mode 0 uses plain tile sounds, 1 click sounds and 2 sounds per letter in the
        // current language; any other stored value throws.
        int soundMode = PrefUtil.getSounds(mPlayActivity);
        switch (soundMode) {
            case 0:
                mTileSounds = new TileSounds(mPlayActivity, mMediaPlayer);
                break;
            case 1:
                mTileSounds = new TileSoundsClick(mPlayActivity, mMediaPlayer);
                break;
            case 2:
                isPlay = true;
                mTileSounds = new TileSoundsLetter(mPlayActivity, mMediaPlayer, mLanguage);
                break;
            default:
                throw new RuntimeException("Unknown tile sounds");
        }
    }

    /**
     * Create new {@link SoundPool} to play correct and incorrect sounds.
     */
    protected void createNewSoundPool() {
        AudioAttributes attrs = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build();

        mSoundPool = new SoundPool.Builder().setAudioAttributes(attrs).build();
    }

    /**
     * Create old {@link SoundPool} to play correct and incorrect sounds.
     */
    @SuppressWarnings("deprecation")
    protected void createOldSoundPool() {
        // At most 5 streams at once, on the music stream, with sample-rate quality 0.
        mSoundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
    }

    /**
     * Load correct and incorrect sounds to {@link SoundPool}.
     */
    private void initSoundPool() {
        // SoundPool.load returns the sample ids at once and loads in the background; these ids are
        // what onCheckCorrect and onCheckIncorrect play.
        mCorrectSoundId = mSoundPool.load(mPlayActivity, R.raw.ctcorrect, 1);
        mIncorrectSoundId = mSoundPool.load(mPlayActivity, R.raw.wtincorrect, 1);
    }

    public void loadContentView(Bundle savedInstanceState) {
        // With no saved state the first trial is shown as both navigated-to and the start of a new
        // session, so recordings are reset; after recreation neither flag is set.
        onCurrentTrialChange(savedInstanceState == null, savedInstanceState == null);
    }

    @Override
    public void destroy() {
        // The activity reference is cleared last, so onPlayResultsDone checks it for null.
        super.destroy();
        mMediaPlayer.release();
        mMediaPlayer = null;
        mSoundPool.release();
        mPlayActivity = null;
        messageBuilder = null;
    }

    public void onPrevButton() {
        if (mCurrentTrialNumber == 0)
            return;
        // The trial being left is marked seen, with a skipped message if it was never scored,
        // before the index moves.
        bindSkipped();
        mCurrentTrialNumber--;
        onCurrentTrialChange(true, false);
    }

    private void bindSkipped() {
        // Only a trial left while neither seen nor scored gets a skipped message; it is marked
        // seen in any case, so leaving it again adds no second message.
        if (!mCurrentTrial.isSeen() && !mCurrentTrial.isScored()) {
            addErrorMessage(mPlayActivity.getString(R.string.skipped));
        }
        mCurrentTrial.setSeen(true);
        TrialTable.updateTrialSeen(mDatabase, mCurrentTrial);
    }

    public void onTargetImageClick() {
        playWordSound(mCurrentTrial.getTargetWord());
    }

    /**
     * Check if current trial is last and show results if it is. If not last - go to next trial.
     */
    public void onNextButton() {
        // On the last trial the button ends the session and opens the results, without marking the
        // trial as skipped.
        if (mCurrentTrialNumber == mTrialsCount - 1) {
            mPlayActivity.saveActiveTime();
            showResult();
        } else {
            bindSkipped();
            mCurrentTrialNumber++;
            onCurrentTrialChange(true, false);
        }
    }

    public void onCheckButton() {
        // Stops any word sound so the correct-answer sound in onCheckCorrect starts from the
        // beginning.
        mMediaPlayer.stop();
        String targetLetters = mPlayActivity.getTargetLetters();
        String word = mCurrentTrial.getTargetWord().getWord();
        mCurrentTrial.setOverlaySeen(true);
        if (targetLetters.equals(word)) {
            onCheckCorrect(mCurrentTrial);
        } else {
            // Show empty positions of the user answer as underscores
            String answer = targetLetters.replaceAll("\\*", " _ ");
            // Blank tiles come from the activity as '*'. For "**t" the first replace gives " _  _
            // t" and this one collapses the double space to " _ _ t", which is stored as the error
            // text.
            answer = answer.replaceAll("  ", " ");
            addErrorMessage(answer);
            onCheckIncorrect(mCurrentTrial, targetLetters.toCharArray());
        }
    }

    /**
     * Delete skipped message for current trial
     */
    private void deleteSkipped() {
        ErrorTable.deleteSkipped(mDatabase, mCurrentTrial.getId());
    }

    /**
     * Action which will be applied when user word was solved correct.
     *
     * @param trial {@link Trial} instance to change event for.
     */
    private void onCheckCorrect(final Trial trial) {
        // The answer is shown as the full word and scored before any sound plays; the correct cue
        // and the next step wait until the word has been spoken.
        Log.d(TAG, "onCheckCorrect: mCurrentTrialNumber = " + mCurrentTrialNumber);
        trial.setGotCorrectAnswer(true);
        onTargetLettersPanelChange(trial);
        onLettersPanelChange(trial);
        addErrorMessage(TherapyApplication.getInstance().getString(R.string.correct));
        onScoreTrial(trial);
        mPlayActivity.stopHintPulsation();
        // Play correct sound after word play complete
        playWordSound(trial.getTargetWord(), new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Runs after the word sound ends, or at once if the word has no sound or it can't
                // be opened; auto-advance moves to the next trial or, on the last one, to the
                // results.
                mSoundPool.play(mCorrectSoundId, 1, 1, 0, 0, 1);
                if (PrefUtil.isAutoAdvance(mPlayActivity)) {
                    Log.d(TAG, "onCompletion: do autoadvance");
                    onNextButton();
                } else {
                    // Without auto-advance the hint and check buttons are hidden here, since the
                    // trial now has its correct answer.
                    onHintButtonChange(trial);
                    onCheckButtonChange(trial);
                }

            }
        });
    }

    /**
     * Add error message to current trial
     *
     * @param message Text of message
     */
    protected void addErrorMessage(String message) {
        // Any skipped message is removed before each new message, so a trial that got an answer or
        // a hint no longer shows as skipped.
        deleteSkipped();
        TrialError trialError = new TrialError();
        trialError.setTrialNum(mCurrentTrialNumber);
        trialError.setText(message);
        ErrorTable.insert(mDatabase, trialError);
    }

    /**
     * Action which will be applied when user word was solved incorrect.
     * Play incorrect sound, keep correct letters and update trial info.
     *
     * @param trial {@link Trial} instance to change event for.
     */
    protected void onCheckIncorrect(Trial trial, char[] userAnswer) {
        // Only the first scored attempt changes the score, but each wrong check adds to the
        // trial's wrong-answer count.
        mSoundPool.play(mIncorrectSoundId, 1, 1, 0, 0, 1);
        trial.incrementWrongAnswers();
        resetTargetLetters(trial, userAnswer);
        onScoreTrial(trial);

        if (trial.needAnimateHint()) {
            mPlayActivity.pulseHint();
        }
    }

    /**
     * Recheck the user word on clicking on Check button.
     * If some letters are correct leave them in first panel and delete from second.
     *
     * @param trial  instance of {@link Trial}
     * @param answer user word
     */
    protected void resetTargetLetters(Trial trial, char[] answer) {
        // Positions blank in the stored target ('*') whose answer letter matches the word become
        // fixed letters, and one copy of each such letter leaves the foil pool. For word "cat",
        // target "c**" and answer "cot", only the 't' matches, giving "c*t" with one 't' taken
        // from the foils.
        char[] word = trial.getTargetWord().getWord().toCharArray();
        char[] targetLetters = trial.getTargetLetters().toCharArray();
        String foilLetters = trial.getFoilLetters();
        for (int i = 0; i < targetLetters.length; i++) {
            // The loop walks the stored target's length and reads the word and the answer at the
            // same index, so both must be at least that long.
            if (targetLetters[i] == '*' && word[i] == answer[i]) {
                targetLetters[i] = word[i];
                if (foilLetters != null)
                    foilLetters = foilLetters.replaceFirst(String.valueOf(word[i]), "");
            }
        }
        trial.setTargetLetters(String.valueOf(targetLetters));
        onTargetLettersPanelChange(trial);

        // A trial with no foil letters keeps showing the full letter panel, so the panel is only
        // refreshed when foils exist.
        if (foilLetters != null) {
            trial.setFoilLetters(foilLetters);
            onLettersPanelChange(trial);
        }
    }

    /**
     * Change total count of correct / incorrect tries for current trial.
     * Skip all change if current trial was already marked as solved / wrong
     *
     * @param trial {@link Trial} instance to score trial for.
     */
    protected void onScoreTrial(Trial trial) {
        // A trial scored before is only saved again, so later checks, hints or visits never change
        // the tallies.
        if (trial.isScored()) {
            TrialTable.updateAnsweredTrial(mDatabase, trial);
            return;
        }

        int trialDifficulty = trial.getDifficulty();

        // It counts as correct only if the first scored event is a correct answer at the session
        // difficulty without the easy hint. A hint calls this before any answer, so a trial with a
        // hint used first always counts as incorrect.
        if (trial.isGotCorrectAnswer()
                && trialDifficulty == mDifficulty
                && !trial.isEasyHintUsed()) {
            mCorrectScore++;
            mPlayActivity.setCorrectScore(mCorrectScore);
        } else {
            mIncorrectScore++;
            mPlayActivity.setIncorrectScore(mIncorrectScore);
        }

        trial.setScored(true);
        TrialTable.updateAnsweredTrial(mDatabase, trial);
    }

    /**
     * Action on clicking Hint Button.
     * Change current difficulty level in trial, fix one correct letter in first panel or change panel.
     */
    public void onHintButton() {
        mAlphabet.setVisibility(View.GONE);
        // The tiles the user has placed are read now so resetTargetLetters below can fix those
        // that are already right along with the hint.
        String targetLetters = mPlayActivity.getTargetLetters();
        int trialDifficulty = mCurrentTrial.getDifficulty();

        onScoreTrial(mCurrentTrial);

        // At difficulty 0 the hint places the word's first letter into the answer; at higher
        // levels it lowers the trial's difficulty by one and builds a new foil set, leaving out
        // letters already fixed in the target.
        if (trialDifficulty == 0) {
            mCurrentTrial.setEasyHintUsed(true);
            targetLetters = mCurrentTrial.getTargetWord().getWord().charAt(0) + targetLetters.substring(1);
        } else {
            trialDifficulty -= 1;
            mCurrentTrial.setDifficulty(trialDifficulty);

            String foilLetters = getSessionBuilder().onGenerateFoilLetters(mCurrentTrial);
            foilLetters = removeTargetFromFoilLetters(foilLetters, mCurrentTrial.getTargetLetters());
            mCurrentTrial.setFoilLetters(foilLetters);
        }
        addErrorMessage(TherapyApplication.getInstance().getString(R.string.hint_used));
        // The hint message is stored first, then correctly placed letters are fixed, and the trial
        // is saved with its new difficulty, target and foils.
        resetTargetLetters(mCurrentTrial, targetLetters.toCharArray());
        onHintButtonChange(mCurrentTrial);
        bindHintVisibility(mCurrentTrial);
        TrialTable.updateTrialOnHint(mDatabase, mCurrentTrial);
    }

    /**
     * Action to execute when trial is changed in current session.
     * Change image, target word, recording info, panels.
     */
    protected void onCurrentTrialChange(boolean isNavigated, boolean isNewSession) {
        // The trial is loaded by number before any panel is drawn; every on...Change call below
        // reads the newly loaded trial.
        if (isNewSession) mPlayActivity.initRecordingsNewSession();
        validateNavigationButtons();
        mPlayActivity.updateProgress(mCurrentTrialNumber + 1, mTrialsCount);
        mCurrentTrial = TrialTable.loadTrial(mDatabase, mCurrentTrialNumber);
        onTargetWordChange(mCurrentTrial, isNavigated);
        onHintButtonChange(mCurrentTrial);
        onCheckButtonChange(mCurrentTrial);
        onTargetLettersPanelChange(mCurrentTrial);
        onLettersPanelChange(mCurrentTrial);
    }

    /**
     * Action to execute when target word changed.
     * Changes target image, letters, recording.
     *
     * @param trial Instance of {@link Trial} model.
     */
    protected void onTargetWordChange(Trial trial, boolean isNavigated) {
        Word targetWord = trial.getTargetWord();
        Uri path = PathUtil.getImageUri(targetWord.getImage());
        mPlayActivity.setTargetImage(path);
        String word = targetWord.getWord();
        // Letter style 0 shows the target word in capitals.
        if (mLetterStyle == 0) {
            //replace german sharp s character by '*' before uppercasing because it converts upper to 'SS'
            word = word.replace('\u00df', '*').toUpperCase().replace('*', '\u00df');
        }
        mPlayActivity.setTargetText(word);
        mPlayActivity.setupRecording(targetWord.getImage(), mCurrentTrialNumber);
    }

    /**
     * Action to execute when need to change state of 'Hint' button.
     *
     * @param trial instance of {@link Trial}
     */
    protected void onHintButtonChange(Trial trial) {
        // The hint stays available until the easy hint is used or the word is answered;
        // bindHintVisibility may also hide it.
        boolean showHint = !(trial.isEasyHintUsed() || trial.isGotCorrectAnswer());
        mPlayActivity.setHintButtonVisible(showHint);
    }

    /**
     * Action to execute when need to change state of 'Check' button depending from current {@link Trial}.
     * Show button until user answered correctly
     *
     * @param trial instance of current trial {@link Trial}.
     */
    protected void onCheckButtonChange(Trial trial) {
        Log.d(TAG, "onCheckButtonChange: mCurrentTrialNumber = " + mCurrentTrialNumber
                + ", trial.isGotCorrectAnswer() = " + trial.isGotCorrectAnswer());
        mPlayActivity.setCheckButtonVisible(!trial.isGotCorrectAnswer());
    }

    /**
     * Change letters for target word on current {@link Trial} instance.
     * When {@link Trial} is user answered show correct target word.
     *
     * @param trial instance of {@link Trial}.
     */
    protected void onTargetLettersPanelChange(final Trial trial) {
        Word word = trial.getTargetWord();
        String targetLetters = trial.getTargetLetters();
        // Once solved, the panel shows the whole word instead of the stored partial target with
        // '*' blanks.
        if (trial.isGotCorrectAnswer()) {
            targetLetters = word.getWord();
        }
        Log.d(TAG, "Target letters: " + targetLetters);
        bindHintVisibility(trial);
        mPlayActivity.setTargetLetters(targetLetters);
    }

    private void bindHintVisibility(Trial mCurrentTrial) {
        String target = mCurrentTrial.getTargetLetters();
        // At the lowest difficulty the only hint places the first letter, so once that letter is
        // in place the hint button is hidden.
        if (mCurrentTrial.getDifficulty() == 0 && '*' != target.charAt(0)) {
            mPlayActivity.setHintButtonVisible(false);
        }
    }

    /**
     * Change letters on panel with foil letters on current {@link Trial} instance.
     * If trial is user answered correct - exclude user letters from foils letters.
     *
     * @param trial instance of {@link Trial}.
     */
    protected void onLettersPanelChange(final Trial trial) {
        // A trial without foil letters uses the full alphabet panel and turns off accent mode, so
        // the alphabet button shows its normal icon again.
        if (trial.getFoilLetters() == null) {
            Log.d(TAG, "onLettersPanelChange: foil letters = null" );
            mAccentLettersShown = false;
            mPlayActivity.setLettersPanelAll();
            return;
        }

        String foilLetters = trial.getFoilLetters();
        if (trial.isGotCorrectAnswer()) {
            String targetLetters = trial.getTargetLetters();
            // The inner call leaves the word letters the user placed, not the ones fixed before;
            // those are then taken out of the foils. For word "cat", target "c**" and foils
            // "atbx", the inner result is "at" and the panel shows "bx".
            foilLetters = removeTargetFromFoilLetters(foilLetters, removeTargetFromFoilLetters(trial.getTargetWord().getWord(), targetLetters));
        }

        Log.d(TAG, "Foil letters: " + foilLetters);
        // Difficulty 2 marks the foil list as containing diacritic letters, the same level at
        // which bindAlphabetBtn shows the accent button.
        boolean isDiactricsList = trial.getDifficulty() == 2;
        mPlayActivity.setLettersPanel(foilLetters, isDiactricsList);
    }

    /**
     * Exclude target letters from foil letters
     *
     * @param foilLetters   curretn foil letters
     * @param targetLetters current target
     * @return foil letters without target letters
     */
    private String removeTargetFromFoilLetters(String foilLetters, String targetLetters) {
        // Removes one occurrence per letter that is not '*', so repeated letters in the target
        // take away the same number of copies. For foils "abtcx" and target "c*t" the result is
        // "abx".
        for (char ch : targetLetters.toCharArray()) {
            if ('*' != ch)
                foilLetters = foilLetters.replaceFirst(String.valueOf(ch), "");
        }
        return foilLetters;
    }

    /**
     * Disable previous navigation button on first trial.
     */
    private void validateNavigationButtons() {
        // Hidden only on the first trial; onPrevButton also returns early there.
        mPlayActivity.hidePrevButton(mCurrentTrialNumber == 0);
    }

    /**
     * Play sound of target load activity.
     *
     * @param word instance of target {@link Word} to get sound for.
     */
    protected void playWordSound(Word word) {
        // Plays with no completion callback, as when the target image is tapped.
        playWordSound(word, null);
    }

    /**
     * Play sound of target load activity.
     *
     * @param word instance of target {@link Word} to get sound for.
     */
    protected void playWordSound(Word word, MediaPlayer.OnCompletionListener completionListener) {
        // A word with no keyword has no sound, so the callback runs at once with a null player and
        // nothing is played.
        if (TextUtils.isEmpty(word.getKeyword())) {
            if (completionListener != null)
                completionListener.onCompletion(null);
            return;
        }
        Uri path;
        // Custom words have their sound as a local file; built-in words get a URI from the keyword
        // and the current language.
        if (word.isCustom()) {
            path = Uri.fromFile(new File(PathUtil.getSoundPath(word.getKeyword())));
        } else {
            path = PathUtil.getSoundPath(word.getKeyword(), mLanguage);
        }
        Log.i(TAG, "Play sound: " + path);
        // The callback is stored before preparing so the player's completion listener can hand it
        // on; a new call replaces any callback still pending.
        mSoundCompleteListener = completionListener;
        try {
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(mPlayActivity, path);
            mMediaPlayer.prepare();
            // The screen stays locked until the player's completion listener unlocks it.
            mPlayActivity.lockScreen(true);
        } catch (IOException ex) {
            ex.printStackTrace();
            // The sound could not be opened, so the listener runs at once as for a word without a
            // keyword.
            mSoundCompleteListener = null;
            if (completionListener != null)
                completionListener.onCompletion(null);
        } catch (IllegalStateException e) {
            // Rethrows with the player's playing state and the sound path.
            throw new IllegalStateException("MediaPlayer playing = " + mMediaPlayer.isPlaying() +
                    "\n path = " + path);
        }
    }

    @Override
    public void onPlayResultsContinue() {

    }

    @Override
    public void onPlayResultsTryAgain() {
        // Generates a new set of trials, then restarts this activity with the same intent so it
        // reads the new session from the start.
        mTrialsCount = getSessionBuilder().generateNewPlay(mPlayActivity, selectionMode);
        mPlayActivity.startActivity(mPlayActivity.getIntent());
        mPlayActivity.finish();
    }

    @Override
    public void onPlayResultsSendEmail() {
        // The builder is rebuilt from all stored trials so the emailed report includes the latest
        // answers.
        messageBuilder = new WritingEmailBuilder(mDatabase, TrialTable.loadAllTrials(mDatabase), mPlayActivity.getPlayMode());
        sendEmailResults(messageBuilder.buildEmail());
    }

    @Override
    public void onPlayResultsSendEmailRecordings(boolean isBigZIP, float fileSize) {

        Log.d(TAG, "onPlayResultsSendEmailRecordings() called with: isBigAttachment = [" + isBigZIP + "], size = [" + fileSize + "]");

        // The builder must be ready before the zip task ends, because onZipComplete builds the
        // email body and subject from it.
        messageBuilder = new WritingEmailBuilder(mDatabase, TrialTable.loadAllTrials(mDatabase), mPlayActivity.getPlayMode());

        startZipTask();
    }

    /**
     * Send email without attachment
     *
     * @param results result report
     */
    private void sendEmailResults(String results) {
        // The intent is sent through a chooser with an empty title, and the play screen then
        // closes.
        Intent emailIntent = new EmailUtils().sendEmailResults(PrefUtil.getEmailResultsTo(mPlayActivity), results, getSendResultsEmailSubject());
        mPlayActivity.startActivity(Intent.createChooser(emailIntent, ""));
        mPlayActivity.finish();
    }

    /**
     * Send email with attachment
     *
     * @param results     result report
     * @param attachments files to attach
     */
    private void sendEmailWithAttachment(String results, File attachments) {
        Intent emailIntent = new EmailUtils().sendEmailWithAttachment(PrefUtil.getEmailResultsTo(mPlayActivity), results, getSendResultsEmailSubject(), attachments, mPlayActivity);
        String launcher = mPlayActivity.getLauncher();
        // When the activity reports a launcher package, the email intent is limited to that app
        // instead of any mail handler.
        if (launcher != null) {
            emailIntent.setPackage(launcher);
        }
        mPlayActivity.startActivity(Intent.createChooser(emailIntent, ""));
        mPlayActivity.finish();
    }

    /**
     * Get the subject for email.
     *
     * @return The subject for email.
     */
    public String getSendResultsEmailSubject() {
        // Needs messageBuilder to be set by one of the results or email paths first.
        return messageBuilder.getEmailSubject();
    }

    @Override
    public void onPlayResultsDone() {
        if (mPlayActivity != null)
            mPlayActivity.finish();
    }

    public void onSaveInstanceState(Bundle outState) {
        // The trial number and count are read back in the constructor and the two scores in
        // onRestoreInstanceState, so both are needed to restore the screen fully.
        outState.putInt(KEY_CURRENT_TRIAL_NUMBER, mCurrentTrialNumber);
        outState.putInt(KEY_CORRECT_SCORE, mCorrectScore);
        outState.putInt(KEY_INCORRECT_SCORE, mIncorrectScore);
        outState.putInt(KEY_TRIALS_COUNT, mTrialsCount);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        mCorrectScore = savedInstanceState.getInt(KEY_CORRECT_SCORE);
        mPlayActivity.setCorrectScore(mCorrectScore);

        mIncorrectScore = savedInstanceState.getInt(KEY_INCORRECT_SCORE);
        mPlayActivity.setIncorrectScore(mIncorrectScore);

    }

    public void onBackPressed() {
        // Back ends the session the same way as passing the last trial.
        showResult();
    }


    public void showWhatNext(boolean isViewReportLocked) {
        // Any results dialog already shown is removed first, so only one is shown.
        if (mPlayActivity.getSupportFragmentManager().findFragmentByTag("TAG_RESULTS") != null) {
            mPlayActivity.getSupportFragmentManager().beginTransaction().remove(mPlayActivity.getSupportFragmentManager().findFragmentByTag("TAG_RESULTS")).commit();
        }
        // A size of -1 means there are no recordings; the email-recordings icon appears only with
        // recordings and attachment turned on, and otherwise the size passed on is forced to -1.
        float recordSize = mPlayActivity.getRecordSize();

        String title = mPlayActivity.getString(R.string.wt_play_dialog_result_title, getActivityName());

        // Icon order: continue (only when the report is locked), report, email or email
        // recordings, try again, full version (only in lite), home.
        ArrayList<Integer> icons = new ArrayList<>();
        if (isViewReportLocked) {
            icons.add(R.drawable.wt_ic_continue);
        }
        icons.add(R.drawable.wtresultspopupreporticon);


        // add icon email or email recordings
        if ((recordSize != -1) && PrefUtil.isAttachRecord()) {
            icons.add(R.drawable.ic_email_recordings);
        } else {
            // no recordings to attach
            icons.add(R.drawable.ic_email);
            recordSize = -1.0f;
        }
        icons.add(R.drawable.wt_ic_tryagain);
        if (isLite) {
            icons.add(R.drawable.wt_ic_full_version);
        }
        icons.add(R.drawable.wt_ic_home);

        PlayResultsDialog mPlayResultsDialog = PlayResultsDialog.newInstance(mPlayActivity.getString(R.string.what_next_title),
                "",
                isViewReportLocked,
                icons,
                isLite,
                R.layout.wt_result_dialog_list,
                R.drawable.bg_round_purple,
                recordSize,
                null);
        mPlayResultsDialog.setCancelable(false);
        mPlayResultsDialog.show(mPlayActivity.getSupportFragmentManager(), "TAG_RESULTS");
    }

    /**
     * Show final results with recommendations.
     */
    private void showResult() {
        // Builds the report from all stored trials; the score message is included only when the
        // score setting is on.
        messageBuilder = new WritingEmailBuilder(mDatabase, TrialTable.loadAllTrials(mDatabase), mPlayActivity.getPlayMode());
        String message = "";
        if (PrefUtil.isShowScore(mPlayActivity)) {
            message = messageBuilder.getPopupMessage();
        }

        WritingRecommendation recommendation = (WritingRecommendation) messageBuilder.getRecommendations();
        recommendation.formRecommendationPhrase(mPlayActivity, messageBuilder.getResults());
        Session session = SessionTable.getSessionInstance(mDatabase);
        // The recommendation is saved in the session with its <br> tags removed, along with
        // whether it was applied and whether its changes can be made.
        session.setmRecommendation(recommendation.getFullRecommendation().replaceAll("<br>", ""));
        session.setRecommendationApplied(recommendation.isApplied());
        session.setRecommendationWithChanges(recommendation.canMakeRecommendedChanges());
        SessionTable.update(mDatabase, session);
        RecommendationPopupFragment mTrialsEndFragment = RecommendationPopupFragment.newInstance(recommendation,
                message,
                R.drawable.bg_round_purple,
                getActivityName(), false);
        mTrialsEndFragment.setCancelable(false);
        // Committing with state loss allows the popup to be added even when called after the
        // activity's state was saved.
        mPlayActivity.getSupportFragmentManager()
                .beginTransaction().add(mTrialsEndFragment, TAG_RECOMMENDATION)
                .commitAllowingStateLoss();
    }

    protected abstract String getActivityName();

    @Override
    public void onTileDrag(char letter) {
        mTileSounds.playTouchDown(letter);
    }

    @Override
    public void onTargetTileClick(char letter) {
        // Tapping a placed tile speaks its letter only if the letter sound mode was built and the
        // sound setting isn't currently 1.
        if (isPlay && PrefUtil.getSounds(TherapyApplication.getInstance()) != 1)
            mTileSounds.playTouchDown(letter);
    }

    @Override
    public void onTileDrop(char letter) {
        mTileSounds.playTouchUp(letter);
    }

    protected abstract int getPlayMode();

    public String getLanguage() {
        return mLanguage;
    }

    public boolean isOverlaySeen() {
        // A solved trial counts as having seen the overlay even if its flag was never set.
        return mCurrentTrial.isGotCorrectAnswer() || mCurrentTrial.isOverlaySeen();
    }

    public boolean isNeedShowOverlay() {
        // The overlay is needed only after the user has changed the tiles and before it was seen.
        return isUserPlaceLetter() && !isOverlaySeen();
    }

    public boolean isUserPlaceLetter() {
        String letters = mPlayActivity.getTargetLetters();
        boolean containLetters = !letters.matches("\\**");
        Log.d(TAG, "isUserPlaceLetter: letters = " + letters + ", containLetters = " + containLetters );
        // The user has placed letters when the tiles on screen differ from the trial's stored
        // target; containLetters is only logged.
        return !letters.equals(mCurrentTrial.getTargetLetters());
    }

    public void setOverlaySeen() {
        mCurrentTrial.setOverlaySeen(true);
        TrialTable.updateCheckOverlaySeen(mDatabase, mCurrentTrial);
    }

    public void onOverlayHide() {
    }

    @Override
    protected void onZipComplete() {
        // Runs after the base class's zip task; the email takes its body and subject from the
        // builder set in onPlayResultsSendEmailRecordings.
        mPlayActivity.bindUpgradeActivity();
        sendEmailWithAttachment(messageBuilder.buildEmail(), mPlayActivity.getRecordings());
    }

    @Override
    protected void zipRecordings() {
        try {
            mPlayActivity.zipRecordings();
        } catch (NoRecordingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPlayResultsViewReport() {
        // The builder is made only when no earlier path made one, and then refreshed so the report
        // reflects the current session.
        if (messageBuilder == null)
            messageBuilder = new WritingEmailBuilder(mDatabase, TrialTable.loadAllTrials(mDatabase), mPlayActivity.getPlayMode());

        messageBuilder.refreshSession();
        mPlayActivity.findViewById(R.id.view_report_bg).setVisibility(View.VISIBLE);
        ViewReportFragment fragment = ViewReportFragment.newInstance(messageBuilder.buildEmail(),
                messageBuilder.getEmailSubject(),
                R.drawable.bg_round_purple);
        mPlayActivity.getSupportFragmentManager().beginTransaction().add(fragment, "TAG_VIEW_REPORT").commit();

    }

    public boolean shouldDisableFirstShow() {
        return mCurrentTrial.isGotCorrectAnswer();
    }

    public String getReadyEmail() {
        // Needs messageBuilder to be set before the call.
        return messageBuilder.getReadyEmail();
    }

    public void applySettings() {
        mPlayActivity.findViewById(R.id.scoring_container).setVisibility(PrefUtil.isShowScore(mPlayActivity) ? View.VISIBLE : View.INVISIBLE);
        // The tile sounds are rebuilt in case the sound mode changed, and the letter style is read
        // again so the next target word uses it.
        createTileSounds();
        mLetterStyle = PrefUtil.getLetterStyle(mPlayActivity);
        mPlayActivity.bindLetterStyle();
    }

    protected String getDialogBottomText() {

        int scoredTrialsCount = mIncorrectScore + mCorrectScore;
        // Under 5 scored trials this always gives the full-setting text; otherwise it uses the
        // integer percent correct. For 3 correct of 5 that is 60, above 50, so the full-setting
        // text; for 2 of 5 it is 40, so the medium text.
        if (scoredTrialsCount < 5) {
            return mPlayActivity.getString(R.string.wt_get_full_setting);
        } else {
            int score = mCorrectScore * 100 / scoredTrialsCount;
            return score > 50 ? mPlayActivity.getString(R.string.wt_get_full_setting) : mPlayActivity.getString(R.string.wt_get_full_setting_medium);
        }
    }

    public void bindAlphabetBtn(String language) {
        // The accent button appears only for languages other than "us" and "uk" at difficulty 2;
        // other cases make it invisible but keep its space.
        if (!language.equals("us") && !language.equals("uk") && mCurrentTrial.getDifficulty() == 2) {
            String pkg = TherapyApplication.getInstance().getPackageName();
            // The icon and the accented-letter string are found by name with the language code as
            // suffix; Resources.getIdentifier returns 0 when no such resource exists.
            mAlphabetButtonResId = mPlayActivity.getResources().getIdentifier("wt_ic_accentlettersbutton_" + language, "drawable", pkg);
            mLanguageResId = mPlayActivity.getResources().getIdentifier("wt_alphabet_diacritic_" + language, "string", pkg);
            mAlphabet.setImageResource(mAccentLettersShown ? R.drawable.wt_ic_regularlettersbuttonvert : mAlphabetButtonResId);
            mAlphabet.setVisibility(View.VISIBLE);
        } else {
            mAlphabet.setVisibility(View.INVISIBLE);
        }
    }
}
