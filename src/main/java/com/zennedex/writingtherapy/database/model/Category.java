package com.zennedex.writingtherapy.database.model;

import com.zennedex.writingtherapy.database.CategoryTable;

/**
 * A row of the category table. The selection flags start false; the trial category is the one
 * named CategoryTable.TYPE_TRIAL.
 */
public class Category {

    private long id;
    private String name;
    private boolean custom;
    private boolean selectedFill;
    private boolean selectedCopy;
    private boolean selectedSee;
    private boolean selectedHear;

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

    public boolean isLite() {
        return CategoryTable.TYPE_TRIAL.equals(name);
    }

    public boolean isSelectedFill() {
        return selectedFill;
    }

    public void setSelectedFill(boolean selectedFill) {
        this.selectedFill = selectedFill;
    }

    public boolean isSelectedCopy() {
        return selectedCopy;
    }

    public void setSelectedCopy(boolean selectedCopy) {
        this.selectedCopy = selectedCopy;
    }

    public boolean isSelectedSee() {
        return selectedSee;
    }

    public void setSelectedSee(boolean selectedSee) {
        this.selectedSee = selectedSee;
    }

    public boolean isSelectedHear() {
        return selectedHear;
    }

    public void setSelectedHear(boolean selectedHear) {
        this.selectedHear = selectedHear;
    }
}
