package com.zennedex.writingtherapy.database.model;

import java.io.Serializable;

/**
 * A row of the word table. keyword names the word's sound (null: none); language is null for a
 * word of every language.
 */
public class Word implements Serializable {

    private long id;
    private long categoryId;
    private String subcategory;
    private String image;
    private String keyword;
    private String word;
    private int length;
    private boolean lite;
    private boolean allAges;
    private boolean selected;
    private boolean custom;
    private String language;

    public Word() {}

    public Word(long categoryId) {
        this.categoryId = categoryId;
    }

    public Word(Word other) {
        id = other.id;
        categoryId = other.categoryId;
        subcategory = other.subcategory;
        image = other.image;
        keyword = other.keyword;
        word = other.word;
        length = other.length;
        lite = other.lite;
        allAges = other.allAges;
        selected = other.selected;
        custom = other.custom;
        language = other.language;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public String getSubcategory() {
        return subcategory;
    }

    public void setSubcategory(String subcategory) {
        this.subcategory = subcategory;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public boolean isLite() {
        return lite;
    }

    public void setLite(boolean lite) {
        this.lite = lite;
    }

    public boolean isAllAges() {
        return allAges;
    }

    public void setAllAges(boolean allAges) {
        this.allAges = allAges;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isCustom() {
        return custom;
    }

    public void setCustom(boolean custom) {
        this.custom = custom;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
