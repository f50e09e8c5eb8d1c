package com.zennedex.comprehensiontherappy.database.model;

/**
 * A category row of the category chooser; selected is 1 when chosen for the mode, 0 (NULL) if not.
 */
public class ChooseCategory {

    private final long id;
    private int selected;

    public ChooseCategory(long id, String name) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected != 0;
    }
}
