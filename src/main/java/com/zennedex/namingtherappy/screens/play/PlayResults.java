/*
 * Counts one play session's results: items seen but not scored, items scored, items correct
 * without cues, and items correct after each of six cue types, plus a flag for whether any cue was
 * used. The accessors store and return values without checks, and getCuesCorrectMap collects the
 * six per-cue counts into a map keyed by labels from the app's string resources.
 */
package com.zennedex.namingtherappy.screens.play;

import com.zennedex.namingtherappy.R;
import com.zennedex.therappylib.TherapyApplication;

import java.util.HashMap;

public class PlayResults {
    /**
     * Every counter starts at zero and cueUsed starts false; callers own the arithmetic and
     * ranges.
     */
    private int seenNotScored;
    private int totalScored;
    private int correctWithoutCues;
    private int descriptionCorrect;
    private int firstLetterCorrect;
    private int firstSoundCorrect;
    private int phraseCompletionCorrect;
    private int writtenWordCorrect;
    private int fullSpokenWordCorrect;
    private boolean cueUsed;

    public int getSeenNotScored() {
        return seenNotScored;
    }

    public void setSeenNotScored(int seenNotScored) {
        this.seenNotScored = seenNotScored;
    }

    public int getTotalScored() {
        return totalScored;
    }

    public void setTotalScored(int totalScored) {
        this.totalScored = totalScored;
    }

    public int getCorrectWithoutCues() {
        return correctWithoutCues;
    }

    public void setCorrectWithoutCues(int correctWithoutCues) {
        this.correctWithoutCues = correctWithoutCues;
    }

    public int getDescriptionCorrect() {
        return descriptionCorrect;
    }

    public void setDescriptionCorrect(int descriptionCorrect) {
        this.descriptionCorrect = descriptionCorrect;
    }

    public int getFirstLetterCorrect() {
        return firstLetterCorrect;
    }

    public void setFirstLetterCorrect(int firstLetterCorrect) {
        this.firstLetterCorrect = firstLetterCorrect;
    }

    public int getFirstSoundCorrect() {
        return firstSoundCorrect;
    }

    public void setFirstSoundCorrect(int firstSoundCorrect) {
        this.firstSoundCorrect = firstSoundCorrect;
    }

    public int getPhraseCompletionCorrect() {
        return phraseCompletionCorrect;
    }

    public void setPhraseCompletionCorrect(int phraseCompletionCorrect) {
        this.phraseCompletionCorrect = phraseCompletionCorrect;
    }

    public int getWrittenWordCorrect() {
        return writtenWordCorrect;
    }

    public void setWrittenWordCorrect(int writtenWordCorrect) {
        this.writtenWordCorrect = writtenWordCorrect;
    }

    public int getFullSpokenWordCorrect() {
        return fullSpokenWordCorrect;
    }

    public void setFullSpokenWordCorrect(int fullSpokenWordCorrect) {
        this.fullSpokenWordCorrect = fullSpokenWordCorrect;
    }

    /**
     * Builds a new map on each call, keyed by the labels in the current locale. HashMap keeps no
     * order, so any display order must be applied by the caller, and two labels with the same text
     * would keep only the later count. For example, description 3 and written word 1 give those
     * two entries plus four entries of 0.
     */
    public HashMap<String, Integer> getCuesCorrectMap() {
        HashMap<String, Integer> cuesCorrectMap = new HashMap<>();
        cuesCorrectMap.put(getString(R.string.description), getDescriptionCorrect());
        cuesCorrectMap.put(getString(R.string.first_letter), getFirstLetterCorrect());
        cuesCorrectMap.put(getString(R.string.first_sound), getFirstSoundCorrect());
        cuesCorrectMap.put(getString(R.string.phrase_completion), getPhraseCompletionCorrect());
        cuesCorrectMap.put(getString(R.string.spoken_word), getFullSpokenWordCorrect());
        cuesCorrectMap.put(getString(R.string.written_word), getWrittenWordCorrect());
        return cuesCorrectMap;
    }

    /**
     * Reads resources through the application instance, so TherapyApplication must be initialized
     * first.
     */
    private String getString(int id) {
        return TherapyApplication.getInstance().getString(id);
    }

    public boolean isCueUsed() {
        return cueUsed;
    }

    public void setCueUsed(boolean cueUsed) {
        this.cueUsed = cueUsed;
    }

}
