/*
 * Holds the text fields of one word entry, with its category given as a name string rather than
 * the numeric category id that Word carries. Every field is a plain String with a getter and a
 * setter, and nothing is checked or derived, so every field stays null until it is set.
 */
package com.zennedex.namingtherappy.database.model;

public class TestWord {

  // Category
  private String category;
  // Keyword
  private String keyWord;
  private String word;
  private String pos;
  private String subcategory;
  private String image;
  private String language;

  public String getCategory() {
    return category;
  }

  public String getKeyWord() {
    return keyWord;
  }

  public String getWord() {
    return word;
  }

  public String getPos() {
    return pos;
  }

  public String getSubcategory() {
    return subcategory;
  }

  public String getImage() {
    return image;
  }

  public String getLanguage() {
    return language;
  }

  public void setCategory(String category) {
    this.category = category;
  }

  public void setKeyWord(String keyWord) {
    this.keyWord = keyWord;
  }

  public void setWord(String word) {
    this.word = word;
  }

  public void setPos(String pos) {
    this.pos = pos;
  }

  public void setSubcategory(String subcategory) {
    this.subcategory = subcategory;
  }

  public void setImage(String image) {
    this.image = image;
  }

  public void setLanguage(String language) {
    this.language = language;
  }
}
