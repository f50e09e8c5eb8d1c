/*
 * Holds the tallies of a play session: counted trials, correct answers, hinted trials, and totals
 * and correct counts for 2, 3 and 4 choices. The fields are filled only through the nested
 * Builder, which reads each Trial once; the getters and calcPercent turn the tallies into figures
 * for reports.
 */
package com.zennedex.readingtherapy.util.play;

import com.zennedex.readingtherapy.database.model.Trial;

public class PlayResults {
    private int totalSize;
    private int totalCorrect;
    private int hintUsed;
    private int choices2Total = 0;
    private int choices2Correct = 0;
    private int choices3Total = 0;
    private int choices3Correct = 0;
    private int choices4Total = 0;
    private int choices4Correct = 0;

    public int getTotalSize() {
        return totalSize;
    }

    public int getTotalCorrect() {
        return totalCorrect;
    }

    public int getTotalPercent() {
        return calcPercent(totalSize, totalCorrect);
    }

    /**
     * The number of choices is the foil count plus one. For example, 2 foils go into the 3-choices
     * bucket. Foil counts outside 1 to 3 still count in the totals but fall into no bucket.
     */
    public void addChoicesInfo(int foils, boolean correct) {
        switch (foils + 1) {
            case 2:
                choices2Total++;
                if (correct) {
                    choices2Correct++;
                }
                break;

            case 3:
                choices3Total++;
                if (correct) {
                    choices3Correct++;
                }
                break;

            case 4:
                choices4Total++;
                if (correct) {
                    choices4Correct++;
                }
                break;
        }
    }


    public int getHintUsed() {
        return hintUsed;
    }

    public int getChoices2Total() {
        return choices2Total;
    }

    public int getChoices2Correct() {
        return choices2Correct;
    }

    public int getChoices3Total() {
        return choices3Total;
    }

    public int getChoices3Correct() {
        return choices3Correct;
    }

    public int getChoices4Total() {
        return choices4Total;
    }

    public int getChoices4Correct() {
        return choices4Correct;
    }

    public static int calcPercent(int total, int correct) {
        // Truncates toward zero, so 2 of 3 gives 66. A total of 0 gives NaN, and casting it to int
        // gives 0.
        return (int) ((float) correct / (float) total * 100);
    }

    public static class Builder {
        PlayResults results = new PlayResults();

        public PlayResults get() {
            return results;
        }

        /**
         * Every hinted trial raises hintUsed. A trial that is neither dirty nor hinted is skipped
         * completely. A counted trial is correct only if its first answer was correct and no hint
         * was used, so a hinted trial always counts in the total and never as correct.
         */
        public void addTrialResults(Trial trial) {
            boolean isHintUsed = trial.isHintUsed();
            if (isHintUsed) {
                results.hintUsed++;
            }
            if (!trial.isDirty() && !isHintUsed) {
                return;
            }
            results.totalSize++;
            boolean correct = trial.isFirstCorrectAnswer() && !isHintUsed;
            if (correct) {
                results.totalCorrect++;
            }
            results.addChoicesInfo(trial.getFoils().size(), correct);
        }
    }
}
