/*
 * Holds the state of one word within an exercise session: its position, word, image, category,
 * question and rating, plus answer tracking. The tracking records whether the word was seen and
 * answered, and how. It also keeps the cues used, in order, the active cue and the cue used before
 * a correct answer. Both the copy constructor and reset rebuild the answer tracking into the same
 * fresh state as the no-argument constructor.
 */
package com.zennedex.namingtherappy.database.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Trial implements Serializable {
  private int mPosition;
  private String mWordName;
  private String mImage;
  private boolean mSeen;
  private Word mWord;
  private Question mQuestion;

  private long mCatId;

  private String mRating;

  private Boolean mAnswered;
  private Boolean mAnsweredCorrectly;
  private Boolean mAnsweredIncorrectly;
  private String mActiveCue;
  private int mLastCueUsedBeforeCorrect;
  private ArrayList<Integer> mUsedCues;

  public Trial() {
    mPosition = 0;
    mSeen = false;
    mAnswered = false;
    mUsedCues = new ArrayList<>();
    mLastCueUsedBeforeCorrect = 0;
    mActiveCue = new String();
    mAnsweredCorrectly = false;
    mAnsweredIncorrectly = false;
  }

  /**
   * Copies the identity fields and the seen flag but starts answer tracking fresh, and shares the
   * same Word reference. The question and rating are not copied, so they start as null.
   */
  public Trial(Trial trial) {
    this.mPosition = trial.getPosition();
    this.mImage = trial.getImage();
    this.mSeen = trial.isSeen();
    mAnswered = false;
    mUsedCues = new ArrayList<Integer>();
    mLastCueUsedBeforeCorrect = 0;
    mActiveCue = new String();
    mAnsweredCorrectly = false;
    mAnsweredIncorrectly = false;
    mCatId = trial.mCatId;
    mWord = trial.getWord();
    mWordName = trial.getWordName();
  }

  public final int getPosition() {
    return mPosition;
  }

  public final void setPosition(int position) {
    this.mPosition = position;
  }

  public final String getImage() {
    return mImage;
  }

  public final void setImage(String image) {
    this.mImage = image;
  }

  public boolean isSeen() {
    return mSeen;
  }

  public void setSeen(boolean seen) {
    this.mSeen = seen;
  }

  public final Boolean getAnswered() {
    return mAnswered;
  }

  public final void setAnswered(Boolean answered) {
    this.mAnswered = answered;
  }

  public final ArrayList<Integer> getUsedCues() {
    return mUsedCues;
  }

  /**
   * Returns -1 when no cue has been used, otherwise the most recently added one.
   */
  public final int getLastCueId() {
    if (mUsedCues.isEmpty())
      return -1;
    return mUsedCues.get(mUsedCues.size() - 1);
  }

  /**
   * Stores the caller's list itself, so later calls to addUsedCues change that list.
   */
  public final void setUsedCues(ArrayList<Integer> cues) {
    this.mUsedCues = cues;
  }

  /**
   * The int is boxed for contains, so duplicates are found by value and the list keeps first-use
   * order. For example, adding 2, 1 and then 2 gives [2, 1].
   */
  public final void addUsedCues(int cues) {
    if (!mUsedCues.contains(cues)) {
      this.mUsedCues.add(cues);
    }
  }

  public final int getLastCueUsedBeforeCorrect() {
    return mLastCueUsedBeforeCorrect;
  }

  public final void setLastCueUsedBeforeCorrect(int lastCueUsedBeforeCorrect) {
    this.mLastCueUsedBeforeCorrect = lastCueUsedBeforeCorrect;
  }

  public final String getActiveCue() {
    return mActiveCue;
  }

  public final void setActiveCue(String activeCue) {
    this.mActiveCue = activeCue;
  }

  public final Boolean getAnsweredCorrectly() {
    return mAnsweredCorrectly;
  }

  public final void setAnsweredCorrectly(Boolean answeredCorrectly) {
    this.mAnsweredCorrectly = answeredCorrectly;
  }

  public final String getWordName() {
    return mWordName;
  }

  public final void setWordName(String wordName) {
    this.mWordName = wordName;
  }

  public final Boolean getAnsweredIncorrectly() {
    return mAnsweredIncorrectly;
  }

  public final void setAnsweredIncorrectly(Boolean answeredIncorrectly) {
    this.mAnsweredIncorrectly = answeredIncorrectly;
  }

  /**
   * Clears the seen flag and all answer tracking but keeps the position, word, image, category,
   * question and rating.
   */
  public final void reset() {
    mSeen = false;
    mAnswered = false;
    mUsedCues = new ArrayList<Integer>();
    mLastCueUsedBeforeCorrect = 0;
    mActiveCue = new String();
    mAnsweredCorrectly = false;
    mAnsweredIncorrectly = false;
  }

  public final Word getWord() {
    return mWord;
  }

  public final void setWord(Word word) {
    this.mWord = word;
  }

  public void setQuestion(Question question) {
    mQuestion = question;
  }

  public Question getQuestion() {
    return mQuestion;
  }

  /**
   * Joins the cues with commas and drops the trailing one, so [2, 1] gives "2,1". An empty list
   * returns "" early, before deleteCharAt could fail on an empty builder.
   */
  public String getUsedCuesString() {
    StringBuilder stringBuilder = new StringBuilder();
    if (mUsedCues.isEmpty()) return "";
    for (Integer cue : mUsedCues) {
      stringBuilder.append(cue);
      stringBuilder.append(",");
    }
    stringBuilder.deleteCharAt(stringBuilder.length() - 1);
    return stringBuilder.toString();
  }

  public void setCatId(long catId) {
    mCatId = catId;
  }

  public long getCatId() {
    return mCatId;
  }

  public String getRating() {
    return mRating;
  }

  public void setRating(String rating) {
    mRating = rating;
  }
}
