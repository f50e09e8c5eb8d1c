/*
 * Holds a category's name and row id, whether it is custom, and whether it is selected for the
 * practice, describe and flashcards exercises. The name is fixed at construction, while the id and
 * flags are set afterwards. The id stays -1 until setId assigns a stored row id.
 */
package com.zennedex.namingtherappy.database.model;

public class Category {

  private String categoryName;
  private long id = -1l;

  private boolean custom;
  private boolean selectedPractice;
  private boolean selectedDescribe;
  private boolean selectedFlashcards;

  public Category(String name) {

    categoryName = name;
  }

  public String getCategoryName() {
    return categoryName;
  }

  public boolean isCustom() {
    return custom;
  }

  public boolean isSelectedPractice() {
    return selectedPractice;
  }

  public boolean isSelectedDescribe() {
    return selectedDescribe;
  }

  public boolean isSelectedFlashcards() {
    return selectedFlashcards;
  }

  public void setCustom(boolean custom) {
    this.custom = custom;
  }

  public void setSelectedPractice(boolean selectedPractice) {
    this.selectedPractice = selectedPractice;
  }

  public void setSelectedDescribe(boolean selectedDescribe) {
    this.selectedDescribe = selectedDescribe;
  }

  public void setSelectedFlashcards(boolean selectedFlashcards) {
    this.selectedFlashcards = selectedFlashcards;
  }

  public long getId() {
    return id;
  }

  public void setId(long id) {
    this.id = id;
  }
}
