/*
 * Holds the preset values for one staged screen: its word, the layout mode, the answer counts, the
 * progress and total, and the difficulty. Every field is set once in the constructor and only read
 * after that; ScreenshotActivity uses the mode to choose a layout and uses progress over number
 * for its progress bar.
 */
package com.zennedex.namingtherappy.utils.screenshot;

import com.zennedex.namingtherappy.database.model.Word;

public class ScreenshotTrial {
    private Word mWord;
    private int mode;
    private int answerCorrect;
    private int answerIncorrect;
    private int progress;
    private int number;
    private int difficulty;

    public ScreenshotTrial(Word word, int mode, int answerCorrect, int answerIncorrect,
                           int progress, int number, int difficulty) {
        this.mWord=word;
        this.mode=mode;
        this.answerCorrect=answerCorrect;
        this.answerIncorrect=answerIncorrect;
        this.progress=progress;
        this.number=number;
        this.difficulty=difficulty;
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

    public Word getmWord() {
        return mWord;
    }
}
