/*
 * Holds one category choice tied to a part-of-speech id and a category type, with its own row id.
 * The constructor leaves id at 0 until setId is called, and stores the primitive categoryId boxed,
 * so objects built through it always return a non-null Long from getCategoryId.
 */
package com.zennedex.comprehensiontherappy.database.model;

public class CategorySelect {

    private long id;
    private long posId;
    /**
     * Boxed so the getter can return Long, yet both writers take a primitive, so code shown here
     * never stores null in it.
     */
    private Long categoryId;
    private long categoryType;

    public CategorySelect(long posId, long categoryId, long categoryType) {
        this.posId = posId;
        this.categoryId = categoryId;
        this.categoryType = categoryType;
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

    public Long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public long getCategoryType() {
        return categoryType;
    }

    public void setCategoryType(long categoryType) {
        this.categoryType = categoryType;
    }

    @Override
    public String toString() {
        return "CategorySelect{" +
                "id=" + id +
                ", posId=" + posId +
                ", categoryId=" + categoryId +
                ", categoryType=" + categoryType +
                '}';
    }
}
