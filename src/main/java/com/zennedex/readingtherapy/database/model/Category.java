package com.zennedex.readingtherapy.database.model;

import com.zennedex.readingtherapy.database.CategoryTable;

/**
 * A row of the category table. An id of -1 lets the database assign one. The flags are public so
 * the Kotlin importers can set them by name.
 */
public class Category {
    private long id = -1L;
    private String name;
    public boolean custom;
    public boolean selectedPhraseMatch;
    public boolean selectedPhraseCompl;
    public boolean selectedSentenceMatch;
    public boolean selectedSentenceCompl;

    public Category(String name) {
        this.name = name;
    }

    public Category(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public boolean isCustom() {
        return custom;
    }

    public void setCustom(boolean custom) {
        this.custom = custom;
    }

    /** The table has no lite column: the trial category is the one the lite version offers. */
    public boolean isLite() {
        return CategoryTable.TYPE_TRIAL.equals(name);
    }

    public boolean isSelectedPhraseMatch() {
        return selectedPhraseMatch;
    }

    public void setSelectedPhraseMatch(boolean selected) {
        selectedPhraseMatch = selected;
    }

    public boolean isSelectedPhraseCompl() {
        return selectedPhraseCompl;
    }

    public void setSelectedPhraseCompl(boolean selected) {
        selectedPhraseCompl = selected;
    }

    public boolean isSelectedSentenceMatch() {
        return selectedSentenceMatch;
    }

    public void setSelectedSentenceMatch(boolean selected) {
        selectedSentenceMatch = selected;
    }

    public boolean isSelectedSentenceCompl() {
        return selectedSentenceCompl;
    }

    public void setSelectedSentenceCompl(boolean selected) {
        selectedSentenceCompl = selected;
    }
}
