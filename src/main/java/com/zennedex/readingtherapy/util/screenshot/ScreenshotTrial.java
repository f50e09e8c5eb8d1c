/*
 * Holds one preset screenshot entry: the target used to find its word row, its mode, the correct
 * and incorrect scores and progress numbers to display, and the foil difficulty. Values are set
 * once in the constructor and only read afterwards.
 */
package com.zennedex.readingtherapy.util.screenshot;

public class ScreenshotTrial {
    /**
     * ScreenshotUtil pastes this text into SQL as it stands: a file name inside quotes for modes 1
     * and 3, otherwise a list of quoted strings inside IN (...).
     */
    private String target;
    private int mode;
    private int answerCorrect;
    private int answerIncorrect;
    private int progress;
    private int number;
    private int difficulty;

    public ScreenshotTrial(String target, int mode, int answerCorrect, int answerIncorrect, int progress, int number, int difficulty) {
        this.target = target;
        this.mode = mode;
        this.answerCorrect = answerCorrect;
        this.answerIncorrect = answerIncorrect;
        this.progress = progress;
        this.number = number;
        this.difficulty = difficulty;
    }

    public String getTarget() {
        return target;
    }

    public int getMode() {
        return mode;
    }

    public int getAnswerCorrect() {
        return answerCorrect;
    }

    public int getAnswerIncorrect() {
        return answerIncorrect;
    }

    public int getProgress() {
        return progress;
    }

    public int getNumber() {
        return number;
    }

    public int getDifficulty() {
        return difficulty;
    }
}
