/*
 * Extends Pos with a selected flag and an activity type for listing parts of speech to choose
 * from; selected starts false, and the one-argument constructor leaves activityType at 0.
 */
package com.zennedex.comprehensiontherappy.database.model;

public class PosSelection extends Pos {

    /**
     * Changes only through setSelected; nothing else in this class flips it.
     */
    private boolean selected;
    private int activityType;

    public PosSelection(long posId) {
        super(posId);
    }

    public PosSelection(long posId, int activityType) {
        super(posId);
        this.activityType = activityType;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getActivityType() {
        return activityType;
    }

    public void setActivityType(int activityType) {
        this.activityType = activityType;
    }

    @Override
    public String toString() {
        return "PosSelection{" +
                "selected=" + selected +
                ", activityType=" + activityType +
                ", " + super.toString() +
                '}';
    }
}
