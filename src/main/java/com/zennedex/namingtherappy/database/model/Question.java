/*
 * Holds one questions row: the word it belongs to and six nullable question strings. id is -1
 * until the row is stored. Copying and the emptiness test both cover all six slots. A slot counts
 * as unset when TextUtils.isEmpty says so, which means null or zero length.
 */
package com.zennedex.namingtherappy.database.model;

import android.text.TextUtils;

/**
 * One row of the questions table: up to six question tags (QUESTION_TYPES) for a word. id stays
 * -1 until the row is stored.
 */
public class Question {

  private long id = -1L;
  private long wordId;
  private String question1;
  private String question2;
  private String question3;
  private String question4;
  private String question5;
  private String question6;

  public Question() {
  }

  /**
   * Copies all eight fields, including id, so a copy of a stored row keeps its row id. A field
   * added to the class must be added here too.
   */
  public Question(Question other) {
    id = other.id;
    wordId = other.wordId;
    question1 = other.question1;
    question2 = other.question2;
    question3 = other.question3;
    question4 = other.question4;
    question5 = other.question5;
    question6 = other.question6;
  }

  public long getId() {
    return id;
  }

  public void setId(long id) {
    this.id = id;
  }

  public long getWordId() {
    return wordId;
  }

  public void setWordId(long wordId) {
    this.wordId = wordId;
  }

  public String getQuestion1() {
    return question1;
  }

  public void setQuestion1(String question1) {
    this.question1 = question1;
  }

  public String getQuestion2() {
    return question2;
  }

  public void setQuestion2(String question2) {
    this.question2 = question2;
  }

  public String getQuestion3() {
    return question3;
  }

  public void setQuestion3(String question3) {
    this.question3 = question3;
  }

  public String getQuestion4() {
    return question4;
  }

  public void setQuestion4(String question4) {
    this.question4 = question4;
  }

  public String getQuestion5() {
    return question5;
  }

  public void setQuestion5(String question5) {
    this.question5 = question5;
  }

  public String getQuestion6() {
    return question6;
  }

  public void setQuestion6(String question6) {
    this.question6 = question6;
  }

  /**
   * A row counts as empty only if all six slots are null or "". For example, question1 "" with the
   * rest null gives true. Question3 " " gives false, because whitespace has length 1.
   */
  public boolean isEmpty() {
    return TextUtils.isEmpty(question1) && TextUtils.isEmpty(question2)
        && TextUtils.isEmpty(question3) && TextUtils.isEmpty(question4)
        && TextUtils.isEmpty(question5) && TextUtils.isEmpty(question6);
  }
}
