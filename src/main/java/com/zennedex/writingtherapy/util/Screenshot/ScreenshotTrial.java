/*
 * Holds one scripted screen: target word, mode, correct and incorrect scores, progress and total
 * count for the progress display, an optional list of letter positions to reveal, and difficulty.
 * Values are set once in the constructor and only read through getters.
 */
package com.zennedex.writingtherapy.util.Screenshot;

import java.util.ArrayList;

public class ScreenshotTrial {


  private String target;

  private int mode;
  private int answerCorrect;
  private int answerIncorrect;
  private int progress;
  private int number;
  /**
   * Positions to reveal in the target word. Negative values count back from the last letter, and
   * null leaves the letters unchanged.
   */
  private ArrayList<Integer> mLetters;
  private int difficulty;

  public ScreenshotTrial(String target, int mode, int answerCorrect, int answerIncorrect, int progress, int number, ArrayList<Integer> letters, int difficulty) {
    this.target = target;
    this.mode = mode;
    this.answerCorrect = answerCorrect;
    this.answerIncorrect = answerIncorrect;
    this.progress = progress;
    this.number = number;
    this.mLetters = letters;
    this.difficulty = difficulty;
  }

  public String getTarget() {
    return target;
  }

  public int getMode() {
    return mode;
  }

  public int getAnswerCorrect() {
    return answerCorrect;
  }

  public int getAnswerIncorrect() {
    return answerIncorrect;
  }

  public int getProgress() {
    return progress;
  }

  public int getNumber() {
    return number;
  }

  public ArrayList<Integer> getmLetters() {
    return mLetters;
  }

  public int getDifficulty() {
    return difficulty;
  }
}
