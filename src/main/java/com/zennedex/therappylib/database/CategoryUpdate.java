/*
 * Carries one category either as a display name with custom and selected flags, or as an ID with a
 * type and a position; which fields are set depends on the constructor used.
 */
package com.zennedex.therappylib.database;

public class CategoryUpdate {
    private String name;
    private boolean isCustom;
    private boolean isSelected;
    private int catId;
    private int catType;
    private int posId;

    public CategoryUpdate(String name, boolean isCustom, boolean isSelected, int catId) {
        this.name = name;
        this.isCustom = isCustom;
        this.isSelected = isSelected;
        this.catId = catId;
    }

    /**
     * Leaves name null, so instances built this way are never equal to anything under equals.
     */
    public CategoryUpdate(int catId, int catType, int posId) {
        this.catType = catType;
        this.posId = posId;
        this.catId = catId;
    }

    public boolean isCustom() {
        return isCustom;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return isSelected;
    }

    @Override
    public boolean equals(Object obj) {
        return (name != null && obj != null && name.equals(
                obj instanceof CategoryUpdate ? ((CategoryUpdate) obj).name : obj.toString()));
    }

    @Override
    public String toString() {
        return "CategoryUpdate{" +
                "name='" + name + '\'' +
                ", isCustom=" + isCustom +
                ", isSelected=" + isSelected +
                ", catId=" + catId +
                ", catType=" + catType +
                ", posId=" + posId +
                '}';
    }

    public int getCatId() {
        return catId;
    }

    public int getCatType() {
        return catType;
    }

    public int getPosId() {
        return posId;
    }
}
