/*
 * Trial models one multiple-choice item: a target word plus one to three foil texts taken from
 * that word's options, shuffled, with the correct text inserted at a random slot to form the
 * choices shown. generateFoilList has to run before getTargetPosition or generateTrial, because
 * the slot range depends on how many foils exist and the slot is fixed once chosen. Alongside this
 * it keeps the user's selection, correctness, hint and seen flags, per-slot clicks, and the ids
 * used for storage.
 */
package com.zennedex.readingtherapy.database.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class Trial implements Serializable {
    private List<String> foilList;
    private int targetPosition;
    private int userSelect;
    private boolean gotCorrectAnswer;
    private boolean isHintShows;
    private Word targetWord;
    private long id;
    private long targetWordId;
    private boolean seen;
    private boolean hintUsed;

    /**
     * Four slots cover the largest layout of three foils plus the target; clickItem indexes it
     * directly, so a position outside 0 to 3 throws.
     */
    private boolean clicked[];

    public Trial() {
        foilList = new ArrayList<>();
        targetPosition = -1;
        userSelect = -1;
        hintUsed = false;

        clicked = new boolean[4];
        Arrays.fill(clicked, false);
    }

    /**
     * Only the target word and hint flag carry over; the copy starts with no foils, no selection
     * and an unchosen slot.
     */
    public Trial(Trial oldTrial) {
        this();
        isHintShows = oldTrial.isHintShows;
        targetWord = oldTrial.targetWord;
    }

    public Word getTargetWord() {
        return targetWord;
    }

    public void setTargetWord(Word targetWord) {
        this.targetWord = targetWord;
    }

    // Higher difficulty levels add more foils: level 2 gives one, 3 gives two, 4 and up give three.
    public void generateFoilList(int difficultyLevel) {
        if (!foilList.isEmpty()) {
            foilList.clear();
        }
        foilList.add(targetWord.getOption3());
        if (difficultyLevel>2)
        foilList.add(targetWord.getOption2());
        if (difficultyLevel>3)
        foilList.add(targetWord.getOption1());

        // The shuffle only orders the foils; where the target goes is decided separately in
        // getTargetPosition.
        Collections.shuffle(foilList);
    }

    // Picks a random slot for the target word among the foils the first time it is asked for.
    public int getTargetPosition() {
        if (targetPosition == -1) {
            Random rand = new Random();
            // The bound is foil count plus one, so the target can also land after every foil: with
            // two foils the slot is 0, 1 or 2.
            targetPosition = rand.nextInt(foilList.size()+1);
        }
        return targetPosition;
    }

    // Only the first selection is recorded; a later correct pick still marks the answer as correct.
    public boolean setUserSelect(int position) {
        // This compares with the field, not getTargetPosition, so while the slot is still -1 no
        // non-negative position counts as correct.
        if(position == targetPosition)
            gotCorrectAnswer = true;
        if (userSelect != -1) return false;
        userSelect = position;

        return true;
    }

    public boolean setCorrectAnswered(boolean correctAnswered) {
        gotCorrectAnswer = correctAnswered;
        return true;
    }

    public int getUserSelect() {
        return userSelect;
    }

    public String[] generateTrial() {
        List<String> trial = new ArrayList<>(foilList);

        // Inserting shifts later foils right: foils [a, b] with slot 1 give [a, target, b].
        trial.add(getTargetPosition(), targetWord.getCorrectText());

        return trial.toArray(new String[trial.size()]);
    }

    public List<String> getFoils() {
        return foilList;
    }

    public boolean isDirty() {
        return userSelect != -1;
    }

    public boolean isFirstCorrectAnswer() {
        // Unlike isGotCorrectAnswer, this is true only when the first recorded pick hit the target
        // slot.
        return userSelect != -1 && userSelect==targetPosition;
    }

    public void setTargetPosition(int targetPosition) {
        this.targetPosition = targetPosition;
    }

    public boolean isGotCorrectAnswer() {
        return gotCorrectAnswer;
    }

    /**
     * Selection, correctness and hint flags are left as they are, so isDirty still reports an
     * earlier pick.
     */
    public void reset() {
        if (!foilList.isEmpty()) {
            foilList.clear();
        }
        targetPosition = -1;
        Arrays.fill(clicked, false);
    }

    public void clickItem(int position) {
        clicked[position] = true;
    }

    public boolean[] getClickedItems() {
        return clicked;
    }

    public boolean isHintShows() {
        return isHintShows;
    }

    public void setHintShows(boolean hintShows) {
        isHintShows = hintShows;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getTargetWordId() {
        return targetWordId;
    }

    public void setTargetWordId(long targetWordId) {
        this.targetWordId = targetWordId;
    }

    public boolean isSeen() {
        return seen;
    }

    public void setSeen(boolean seen) {
        this.seen = seen;
    }

    public boolean isHintUsed() {
        return hintUsed;
    }

    public void setHintUsed(boolean hintUsed) {
        this.hintUsed = hintUsed;
    }
}
