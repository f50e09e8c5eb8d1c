/*
 * Mutable record for one error row, holding its database ID, trial number and text;
 * ErrorTable.fromCursor fills it, and ErrorTable's insert and update read it.
 */
package com.zennedex.therappylib.database;

public class TrialError {

    /**
     * Stays 0 until set; insert ignores it and SQLite assigns the ID.
     */
    private long id;
    private int trialNum;

    private String text;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getTrialNum() {
        return trialNum;
    }

    public void setTrialNum(int trialNum) {
        this.trialNum = trialNum;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
