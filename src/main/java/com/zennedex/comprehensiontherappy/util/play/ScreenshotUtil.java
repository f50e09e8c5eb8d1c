/*
 * Builds, once when the class loads, a fixed list of six trials. Each trial pairs a target word
 * with a list of other words plus numbers and flags whose meaning lies in ScreenshotTrial. Every
 * caller reads the same list through SCREENSHOT_TRIALS.
 */
package com.zennedex.comprehensiontherappy.util.play;

import java.util.ArrayList;

public class ScreenshotUtil {
    /**
     * This is filled by the static builder below during class initialisation, so the list is
     * complete before any caller can read it.
     */
    public static final ArrayList<ScreenshotTrial> SCREENSHOT_TRIALS = getScreenshotTrials();
    private static ArrayList<ScreenshotTrial> getScreenshotTrials() {
        ArrayList<ScreenshotTrial> trialList = new ArrayList<>();
        ArrayList<String> wordChoices;

        // A fresh list is made before each new group, so words added for later trials never go
        // into a list object that an earlier trial was given.
        wordChoices = new ArrayList<>();
        wordChoices.add("newspaper");
        wordChoices.add("fingernail");
        wordChoices.add("ring");
        wordChoices.add("shoes");
        wordChoices.add("balloon");
        trialList.add(new ScreenshotTrial("sweater", 0, wordChoices, 2, 1, 2, false, false, 24, 25));
        // Reuses the same word choices as the previous trial
        trialList.add(new ScreenshotTrial("shorts", 5, wordChoices, 2, 21, 3, true, false, 24, 25));

        wordChoices = new ArrayList<>();
        wordChoices.add("tea");
        wordChoices.add("tongue");
        wordChoices.add("rock");
        trialList.add(new ScreenshotTrial("tree", 0, wordChoices, 2, 5, 0, false, false, 6, 7));

        wordChoices = new ArrayList<>();
        wordChoices.add("comb");
        wordChoices.add("toilet paper");
        wordChoices.add("feather");
        trialList.add(new ScreenshotTrial("tweezers", 0, wordChoices, 1, 3, 0, false, false, 4, 25));

        wordChoices = new ArrayList<>();
        wordChoices.add("biking");
        wordChoices.add("stretching");
        trialList.add(new ScreenshotTrial("sailing", 2, wordChoices, 3, 3, 3, false, true, 6, 25));

        wordChoices = new ArrayList<>();
        wordChoices.add("fire");
        wordChoices.add("motorcycle");
        trialList.add(new ScreenshotTrial("phone", 2, wordChoices, 2, 0, 0, false, true, 1, 7));

        // The list order follows the add calls: sweater, shorts, tree, tweezers, sailing, phone.
        return trialList;
    }
}
