package com.zennedex.comprehensiontherappy.database.model;

/**
 * A row of the category table. An id of -1 means not stored yet (CategoryTable.insert then lets
 * SQLite assign one).
 */
public class Category {

    private long id = -1L;
    private String name;
    private String type;
    private boolean custom;

    public Category(String name, String type) {
        this.name = name;
        this.type = type;
    }

    public Category(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isCustom() {
        return custom;
    }

    public void setCustom(boolean custom) {
        this.custom = custom;
    }
}
