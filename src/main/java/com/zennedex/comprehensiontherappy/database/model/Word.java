/*
 * Holds one word row in fourteen plain mutable fields, filled through setters after the no-arg
 * constructor, or copied whole from another Word. id defaults to 0, not -1. Strings default to
 * null and flags to false. Each boolean except custom has an isX and a getX that return the same
 * field. custom has only isCustom. Nothing here checks that posId or categoryId points to an
 * existing row.
 */
package com.zennedex.comprehensiontherappy.database.model;

/**
 * A row of the word table. Booleans have both isX() and getX() so Kotlin can use either
 * property form (word.isLite and word.lite).
 */
public class Word {

    private long id;
    private long posId;
    private long categoryId;
    private String subcategory;
    private String image;
    private String keyword;
    private String word;
    private String initialPhoneme;
    private String language;
    private boolean lite;
    private boolean liteFoil;
    private boolean allAges;
    private boolean selected;
    private boolean custom;

    public Word() {
    }

    /**
     * Sets only the category. Every other field keeps its default: ids 0, strings null, flags
     * false.
     */
    public Word(long categoryId) {
        this.categoryId = categoryId;
    }

    /**
     * Copies field by field, so a field added to the class must also be added here, or copies will
     * carry its default instead. Strings are shared by reference, and since String is immutable,
     * setting a field on the copy leaves the original unchanged.
     */
    public Word(Word other) {
        id = other.id;
        posId = other.posId;
        categoryId = other.categoryId;
        subcategory = other.subcategory;
        image = other.image;
        keyword = other.keyword;
        word = other.word;
        initialPhoneme = other.initialPhoneme;
        language = other.language;
        lite = other.lite;
        liteFoil = other.liteFoil;
        allAges = other.allAges;
        selected = other.selected;
        custom = other.custom;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getPosId() {
        return posId;
    }

    public void setPosId(long posId) {
        this.posId = posId;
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

    public String getInitialPhoneme() {
        return initialPhoneme;
    }

    public void setInitialPhoneme(String initialPhoneme) {
        this.initialPhoneme = initialPhoneme;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * isLite and getLite read the same field, so a change to how lite is stored must update both.
     */
    public boolean isLite() {
        return lite;
    }

    public boolean getLite() {
        return lite;
    }

    public void setLite(boolean lite) {
        this.lite = lite;
    }

    public boolean isLiteFoil() {
        return liteFoil;
    }

    public boolean getLiteFoil() {
        return liteFoil;
    }

    public void setLiteFoil(boolean liteFoil) {
        this.liteFoil = liteFoil;
    }

    public boolean isAllAges() {
        return allAges;
    }

    public boolean getAllAges() {
        return allAges;
    }

    public void setAllAges(boolean allAges) {
        this.allAges = allAges;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * There is no getCustom twin here, unlike the other flags, so callers only have the isCustom
     * form.
     */
    public boolean isCustom() {
        return custom;
    }

    public void setCustom(boolean custom) {
        this.custom = custom;
    }
}
