/*
 * Holds one pos row in plain mutable fields, with no checks on any value. The id-only constructor
 * leaves name and type null and the order 0. The three-field constructor leaves id at 0, because
 * this class has no -1 default like Category. The order is read with getDisplayOrder but written
 * with setOrder. toString prints all four fields.
 */
package com.zennedex.comprehensiontherappy.database.model;

/**
 * A row of the pos table (part of speech group: Verbs, Adjectives, Nouns, Custom).
 */
public class Pos {

    private long id;
    private String name;
    private int displayOrder;
    private String type;

    public Pos(long id) {
        this.id = id;
    }

    public Pos(String name, int displayOrder, String type) {
        this.name = name;
        this.displayOrder = displayOrder;
        this.type = type;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    public void setOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "Pos{id=" + id + ", name=" + name + ", displayOrder=" + displayOrder + ", type=" + type + '}';
    }
}
