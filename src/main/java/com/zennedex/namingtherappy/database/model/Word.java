/*
 * Holds one row of the Words table in memory, and WordTable converts it to and from database rows.
 * The flags lite, child friendly, practice, flashcards and description are boxed Booleans that
 * stay null until set, while custom and available are primitives that default to false. The id
 * defaults to -1, which WordTable treats as a word not yet stored. The syllable count defaults to
 * 1.
 */
package com.zennedex.namingtherappy.database.model;

public class Word {

  private String mName;

  private boolean isCustom = false;

  private String mKeyWord;

  private String mPos;

  // Category Id
  private long mCategoryId;

  private String mSubcategory;

  private String mImage;

  // Number of syllables
  private int mNumSyllables = 1;
  /**
   * These Booleans must be set before WordTable binds the word, because it unboxes them.
   */
  private Boolean mLite;
  private Boolean mChildFriendly;

  private Boolean mPractice;
  private Boolean mFlashcards;
  private Boolean mDescription;

  private boolean available;

  private String language;

  private long id=-1l;

  public Word() {

  }

  /**
   * Copies every field except mName, so getName on the copy returns null until setName is called.
   */
  public Word(Word word) {

    isCustom = word.isCustom;
    mKeyWord = word.mKeyWord;
    mPos = word.mPos;
    mCategoryId = word.mCategoryId;
    mSubcategory = word.mSubcategory;
    mImage = word.mImage;
    mNumSyllables = word.mNumSyllables;
    mLite = word.mLite;
    mChildFriendly = word.mChildFriendly;
    mPractice = word.mPractice;
    mFlashcards = word.mFlashcards;
    mDescription = word.mDescription;
    available = word.available;
    language = word.language;
    id = word.id;
  }

  public final String getName() {
    return mName;
  }

  public final void setName(String name) {
    this.mName = name;
  }

  public final String getPos() {
    return mPos;
  }

  public final void setPos(String pos) {
    mPos = pos;
  }

  public final long getCategory() {
    return mCategoryId;
  }

  public final void setCategory(long category) {
    this.mCategoryId = category;
  }

  public final String getSubcategory() {
    return mSubcategory;
  }

  public final void setSubcategory(String subcategory) {
    mSubcategory = subcategory;
  }

  public final String getImage() {
    return mImage;
  }

  public final void setImage(String image) {
    this.mImage = image;
  }

  public final int getNumSyllables() {
    return mNumSyllables;
  }

  public final void setNumSyllables(int syllableNum) {
    mNumSyllables = syllableNum;
  }

  public final Boolean isLite() {
    return mLite;
  }

  public final void setLite(Boolean isLite) {
    mLite = isLite;
  }

  public final Boolean isChildFirendly() {
    return mChildFriendly;
  }

  public final void setChildFirendly(Boolean isChildFirendly) {
    mChildFriendly = isChildFirendly;
  }

  public final Boolean getPractice() {
    return mPractice;
  }

  public final void setPractice(Boolean practice) {
    mPractice = practice;
  }

  public final Boolean getFlashcards() {
    return mFlashcards;
  }

  public final void setFlashcards(Boolean flashcards) {
    mFlashcards = flashcards;
  }

  public final Boolean getDescription() {
    return mDescription;
  }

  public final void setDescription(Boolean description) {
    mDescription = description;
  }

  public boolean isCustom() {
    return isCustom;
  }

  public void setCustom(boolean isCustom) {
    this.isCustom = isCustom;
  }

  public String getKeyWord() {
    return mKeyWord;
  }

  public void setKeyWord(String keyWord) {
    mKeyWord = keyWord;
  }

  public void setAvailable(boolean available) {
    this.available = available;
  }

  public void setLanguage(String language) {
    this.language = language;
  }

  public boolean isAvailable() {
    return available;
  }

  public String getLanguage() {
    return language;
  }

  public void setId(long id) {
    this.id = id;
  }

  public long getId() {
    return id;
  }

  // Names containing "_!_" use the old name format
  public boolean isOld() {
    // Throws a NullPointerException if no name has been set.
    return mName.contains("_!_");
  }
}
