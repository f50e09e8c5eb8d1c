/*
 * Stages a play screen from a fixed list of scripted trials rather than from live session
 * progress. When the trial number changes, it takes the scripted entry at that index and the
 * stored trial with the same number, and forces the scripted difficulty onto the stored trial. It
 * then lets the base presenter's handlers rebuild the word, check button and letter panel. After
 * that, it pushes the scripted progress, scores and mode settings to the activity. Scripted letter
 * positions replace the revealed letters before foil letters are generated.
 */
package com.zennedex.writingtherapy.util.Screenshot;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.zennedex.writingtherapy.database.TrialTable;
import com.zennedex.writingtherapy.database.model.Trial;
import com.zennedex.writingtherapy.presenter.BasePlayPresenter;
import com.zennedex.writingtherapy.ui.activity.PlayActivity;

import java.util.Arrays;

public class ScreenshotPresenter extends BasePlayPresenter {

  private static final int LETTERS_SIZE_EASY = 4;
  private static final int LETTERS_SIZE_MEDIUM = 6;

  public ScreenshotPresenter(PlayActivity activity, Bundle parameters, SQLiteDatabase db) {
    super(activity, parameters, db, "SELECTED_COPY");

  }

  @Override
  public boolean isNeedShowOverlay() {
    return false;
  }

  @Override
  protected void onCurrentTrialChange(boolean setRandomTargetWord, boolean bindRecordings) {
    // Trial numbers past the end of the scripted list leave the screen as it is, so only the
    // listed entries are ever staged.
    if (mCurrentTrialNumber >= ScreenshotUtil.SCREENSHOT_TRIALS.size()) {
      return;
    }

    ScreenshotTrial currentScreenshotTrial = ScreenshotUtil.SCREENSHOT_TRIALS.get(mCurrentTrialNumber);
    mPlayActivity.hidePrevButton(false);

    Trial currentTrial = TrialTable.loadTrial(mDatabase, mCurrentTrialNumber);

    // SETUP FOR SCREENSHOT TESTING
    currentTrial.setDifficulty(currentScreenshotTrial.getDifficulty());
    // Difficulty is overwritten before these handlers run, so they build the word and panels for
    // the scripted difficulty, not the stored one.
    onTargetWordChange(currentTrial, setRandomTargetWord);
    onCheckButtonChange(currentTrial);
    onTargetLettersPanelChange(currentTrial);

    // Mode 1 writes its own masked target letters here; the position loop below replaces them only
    // when the entry has a position list.
    bindScreenshotMode(currentScreenshotTrial, currentTrial);

    String targetWord = currentTrial.getTargetWord().getWord();
    int length = targetWord.length();
    // Starts from a fully masked word with one '*' per letter, e.g. "earth" becomes "*****".
    char[] letters = new char[length];
    Arrays.fill(letters, '*');
    StringBuilder visibleLetters = new StringBuilder(String.valueOf(letters));

    String targetLetters;
    if(currentScreenshotTrial.getmLetters()!=null){
      for (int pos : currentScreenshotTrial.getmLetters()) {
        // Each position must lie inside the word; for "earth" with positions 0 and 1 the mask
        // becomes "ea***".
        if (pos >= 0) {
          visibleLetters.replace(pos, pos + 1, targetWord.substring(pos, pos + 1));
        } else {
          // negative positions count from the end of the word
          pos = pos + 1;
          // After the +1 shift, -1 becomes 0 and the replaced range is [length-1, length), the
          // last letter: "green" with {0, -1} gives "g***n".
          visibleLetters.replace(length - 1 + pos, length + pos, targetWord.substring(length - 1 + pos, length + pos));
        }
      }
      targetLetters = visibleLetters.toString();
      mPlayActivity.setTargetLetters(targetLetters);
      currentTrial.setTargetLetters(targetLetters);
    }


    // Foils are generated only after the target letters are final, so they are based on the
    // revealed mask.
    currentTrial.setFoilLetters(getSessionBuilder().onGenerateFoilLetters(currentTrial));

    onLettersPanelChange(currentTrial);



    if (bindRecordings) {
      mPlayActivity.initRecordingsNewSession();
    }
  }

  /**
   * Mode 1 hides the target text and hint button and masks only index 3, so the word needs at
   * least four letters: "boots" becomes "boo*s". Mode 2 shows the hint button. Mode 4 hides the
   * text and shows the hint. Other modes change only progress and scores.
   */
  private void bindScreenshotMode(ScreenshotTrial screenshotTrial, Trial currentTrial) {
    mPlayActivity.updateProgress(screenshotTrial.getProgress(), screenshotTrial.getNumber());
    mPlayActivity.setIncorrectScore(screenshotTrial.getAnswerIncorrect());
    mPlayActivity.setCorrectScore(screenshotTrial.getAnswerCorrect());
    switch (screenshotTrial.getMode()) {
      case 1:
        mPlayActivity.hideTargetText();
        mPlayActivity.setHintButtonVisible(false);
        String targetLetters;
        StringBuilder visibleLetters = new StringBuilder(currentTrial.getTargetWord().getWord());
        visibleLetters.replace(3,4,"*" );
        targetLetters = visibleLetters.toString();
        mPlayActivity.setTargetLetters(targetLetters);
        currentTrial.setTargetLetters(targetLetters);
        break;
      case 2:
        mPlayActivity.setHintButtonVisible(true);
        break;
      case 4:
        mPlayActivity.hideTargetText();
        mPlayActivity.setHintButtonVisible(true);
        break;
    }
  }


  @Override
  protected int getPlayMode() {
    return 2;
  }

  @Override
  protected String getActivityName() {
    return null;
  }
}
