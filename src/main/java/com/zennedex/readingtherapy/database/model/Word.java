/*
 * Holds one row of the word table as plain fields with a getter and setter for each. The copy
 * constructor duplicates every field, and the static getTypeString turns a type number into the
 * string resource naming its play mode.
 */
package com.zennedex.readingtherapy.database.model;

import androidx.annotation.StringRes;

import com.zennedex.readingtherapy.R;

import java.io.Serializable;

/**
 * A row of the word table. Type: 1 phrase matching, 2 phrase completion, 3 sentence matching,
 * 4 sentence completion. The boolean fields are public so the Kotlin importers can set them by name.
 */
public class Word implements Serializable {
    /**
     * Starts at -1 until setId gives the row its value; the copy constructor carries it over, so a
     * copy has the same id as its source.
     */
    private long id = -1L;
    /**
     * Defaults to 0, which is none of the listed types; getTypeString sends it through its default
     * branch to phrase matching.
     */
    private int type;
    public boolean lite;
    private String image;
    private String stimulusText;
    private String correctText;
    private String option1;
    private String option2;
    private String option3;
    private long categoryId;
    public boolean allAges;
    public boolean selected;
    public boolean custom;
    private String language;
    public boolean combine;
    public boolean combineLowerCase;

    /**
     * Leaves every field at its default: id -1, type 0, categoryId 0, all strings null and all
     * flags false.
     */
    public Word() {
    }

    public Word(long categoryId) {
        this.categoryId = categoryId;
    }

    /**
     * Copies field by field, so any field added to the class must also be added here or copies
     * silently drop it. The strings are shared by reference, which is harmless because String is
     * immutable.
     */
    public Word(Word other) {
        id = other.id;
        type = other.type;
        lite = other.lite;
        image = other.image;
        stimulusText = other.stimulusText;
        correctText = other.correctText;
        option1 = other.option1;
        option2 = other.option2;
        option3 = other.option3;
        categoryId = other.categoryId;
        allAges = other.allAges;
        selected = other.selected;
        custom = other.custom;
        language = other.language;
        combine = other.combine;
        combineLowerCase = other.combineLowerCase;
    }

    /** The name of the mode a word type belongs to. */
    @StringRes
    public static int getTypeString(int type) {
        // Only 2, 3 and 4 have their own case; 1 and every other value, including 0 or negatives,
        // fall to phrase matching. For example getTypeString(3) gives sentence matching, and
        // getTypeString(7) gives phrase matching.
        switch (type) {
            case 2: return R.string.rt_mode_phrase_completion;
            case 3: return R.string.rt_mode_sentence_matching;
            case 4: return R.string.rt_mode_sentence_completion;
            default: return R.string.rt_mode_phrase_matching;
        }
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isLite() {
        return lite;
    }

    public void setLite(boolean lite) {
        this.lite = lite;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getStimulusText() {
        return stimulusText;
    }

    public void setStimulusText(String stimulusText) {
        this.stimulusText = stimulusText;
    }

    public String getCorrectText() {
        return correctText;
    }

    public void setCorrectText(String correctText) {
        this.correctText = correctText;
    }

    public String getOption1() {
        return option1;
    }

    public void setOption1(String option1) {
        this.option1 = option1;
    }

    public String getOption2() {
        return option2;
    }

    public void setOption2(String option2) {
        this.option2 = option2;
    }

    public String getOption3() {
        return option3;
    }

    public void setOption3(String option3) {
        this.option3 = option3;
    }

    public long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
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

    public boolean isCombine() {
        return combine;
    }

    public void setCombine(boolean combine) {
        this.combine = combine;
    }

    public boolean isCombineLowerCase() {
        return combineLowerCase;
    }

    public void setCombineLowerCase(boolean combineLowerCase) {
        this.combineLowerCase = combineLowerCase;
    }
}
