/*
 * Holds the state of one play trial: the target word, the letters shown for it, the foil letters
 * offered, the current and starting difficulty, a wrong-answer count and flags for scoring, hints,
 * overlay and answers. Two derived answers come from comparing difficulty with originalDifficulty.
 * setGotCorrectAnswer records a first-try success only if the trial is unscored, unhinted and
 * still at its starting level. needAnimateHint asks for a hint animation after two wrong answers
 * at that level.
 */
package com.zennedex.writingtherapy.database.model;

import java.io.Serializable;

public class Trial implements Serializable {

	private long id;
	private long targetWordId;
	
	private String targetLetters;
	private String foilLetters;

    private boolean scored = false;
    private boolean gotCorrectAnswer = false;
    private boolean easyHintUsed = false;
    private boolean overlaySeen = false;
    private boolean firstCorrectAnswer = false;

    private Word targetWord;
    private int wrongAnswers = 0;

	private int difficulty;
	/**
	 * Starting difficulty, set with difficulty in the constructors; comparing the two tells
	 * whether the level was lowered, as the fill-in-the-blank hint does by decrementing
	 * difficulty.
	 */
	private int originalDifficulty;
    private boolean seen;

	public Trial() {}
	
	public Trial(int difficulty) {
		this.difficulty = difficulty;
		this.originalDifficulty = difficulty;
	}
    /**
     * Copies only the target word and difficulty, and makes the copy's original difficulty equal
     * the source's current one; ids, letters, flags and wrong answers start fresh. Example: a
     * source lowered from 2 to 1 yields a copy with difficulty 1 and original difficulty 1.
     */
    public Trial(Trial copy) {
        this.targetWord = copy.targetWord;
        this.originalDifficulty = this.difficulty = copy.difficulty;
    }

    public void setEasyHintUsed(boolean easyHintUsed) {
        this.easyHintUsed = easyHintUsed;
    }

    public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

    public Word getTargetWord() {
		return targetWord;
	}

	public void setTargetWord(Word targetWord) {
        // Rewrites the passed Word's text to lowercase through setWord before storing it, so the
        // caller's Word object changes too; a null word throws here.
        targetWord.setWord(targetWord.getWord().toLowerCase());
        this.targetWord = targetWord;
	}

    public long getTargetWordId() {
        return targetWordId;
    }

    public void setTargetWordId(long targetWordId) {
        this.targetWordId = targetWordId;
    }

    public String getTargetLetters() {
		return targetLetters;
	}

	public void setTargetLetters(String targetLetters) {
		this.targetLetters = targetLetters;
	}

	public String getFoilLetters() {
		return foilLetters;
	}

	public void setFoilLetters(String foilLetters) {
		this.foilLetters = foilLetters;
	}

    public boolean isFirstCorrectAnswer() {
        return firstCorrectAnswer;
    }

    public boolean isGotCorrectAnswer() {
        return gotCorrectAnswer;
    }

    /**
     * Besides storing the flag, marks a first-try correct answer, but only while the trial is
     * unscored, its difficulty is unchanged and no easy hint was used; this method never clears
     * firstCorrectAnswer.
     */
    public void setGotCorrectAnswer(boolean gotCorrectAnswer) {
        this.gotCorrectAnswer = gotCorrectAnswer;
        if (!scored && difficulty == originalDifficulty && !easyHintUsed) {
            this.firstCorrectAnswer = true;
        }
    }

    public void incrementWrongAnswers() {
        wrongAnswers++;
    }

    /**
     * Example: two wrong answers at difficulty 2 with original 2 gives true; once a hint lowers
     * difficulty to 1 it stays false however many wrong answers follow.
     */
    public boolean needAnimateHint() {
        return wrongAnswers >= 2 && difficulty == originalDifficulty;
    }

    public int getDifficulty() {
		return difficulty;
	}

	public void setDifficulty(int difficulty) {
		this.difficulty = difficulty;
    }

    public boolean isScored() {
        return scored;
    }

    public void setScored(boolean scored) {
        this.scored = scored;
    }

    public boolean isEasyHintUsed() {
        return easyHintUsed;
    }

    public boolean isOverlaySeen() {
        return overlaySeen;
    }

    public void setOverlaySeen(boolean overlaySeen) {
        this.overlaySeen = overlaySeen;
    }

    public int getOriginalDifficulty() {
        return originalDifficulty;
    }

    public void setOriginalDifficulty(int originalDifficulty) {
        this.originalDifficulty = originalDifficulty;
    }

    public void setFirstCorrectAnswer(boolean firstCorrectAnswer) {
        this.firstCorrectAnswer = firstCorrectAnswer;
    }

    public boolean isSeen() {

        return seen;
    }

    public void setSeen(boolean seen) {
        this.seen = seen;
    }
}
