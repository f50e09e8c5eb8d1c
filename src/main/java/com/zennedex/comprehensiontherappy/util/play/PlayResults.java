/*
 * Tallies a play session's results: answers correct on the first try, correct ones that used a
 * hint or a repeat, and a size and correct count for each picture-set size. Builder is what fills
 * the private counters in this code: call addTrialResults once per trial, then read the totals
 * through get.
 */
package com.zennedex.comprehensiontherappy.util.play;

import com.zennedex.comprehensiontherappy.database.model.Trial;

public class PlayResults {

    public static final int SET_SIZE_MAX = 6;
    private int totalSize;
    private int totalCorrect;

    private int cueCorrect;
    private int repeatCount;

    private int pics2Size;
    private int pics2Correct;

    private int pics3Size;
    private int pics3Correct;

    private int pics4Size;
    private int pics4Correct;

    private int pics6Size;
    private int pics6Correct;

    public int getTotalSize() {
        return totalSize;
    }

    public int getTotalCorrect() {
        return totalCorrect;
    }

    public int getPics2Size() {
        return pics2Size;
    }

    public int getPics2Correct() {
        return pics2Correct;
    }

    public int getPics3Size() {
        return pics3Size;
    }

    public int getPics3Correct() {
        return pics3Correct;
    }

    public int getPics4Size() {
        return pics4Size;
    }

    public int getPics4Correct() {
        return pics4Correct;
    }

    public int getPics6Size() {
        return pics6Size;
    }

    public int getPics6Correct() {
        return pics6Correct;
    }

    public int getCueCorrect() {
        return cueCorrect;
    }

    public int getRepeatCount() {
        return repeatCount;
    }

    public int getTotalPercent() {
        // Truncates to a whole percent, e.g. 7 of 9 gives 77.77 and then 77. With no trials, 0/0
        // is NaN, which casts to 0.
        return (int) (((float)totalCorrect / totalSize) * 100);
    }

    public static class Builder {
        /**
         * Foil counts for sets of 2, 3, 4 and 6 pictures, since the target fills one more slot.
         */
        private static final int PIC2_FOIL_SIZE = 1;
        private static final int PIC3_FOIL_SIZE = 2;
        private static final int PIC4_FOIL_SIZE = 3;
        private static final int PIC6_FOIL_SIZE = 5;

        /**
         * Handed out by get and updated in place by later addTrialResults calls.
         */
        PlayResults results;

        public Builder() {
            results = new PlayResults();
        }

        public PlayResults get() {
            return results;
        }

        public void addTrialResults(Trial trial) {
            // Trials that are not dirty are skipped and affect no counter.
            if (!trial.isDirty()) return;

            results.totalSize++;
            boolean success = trial.isFirstCorrectAnswer();
            // A correct first answer given with a hint counts as cueCorrect rather than correct,
            // so it is also left out of repeatCount and the picture buckets' correct counts.
            if (success && trial.getHintUsed() > 0) {
                results.cueCorrect++;
                success = false;
            }
            // Counts correct, hint-free answers that used exactly one repeat; they still count as
            // correct.
            if (success && trial.getRepeatUsed() == 1) {
                results.repeatCount++;
            }
            if (success) results.totalCorrect++;
            updatePicsResult(trial, success);
        }

        private void updatePicsResult(Trial trial, boolean success) {
            // A trial whose foil count matches none of these cases still adds to the totals but to
            // no picture bucket.
            switch (trial.getFoilsCount()) {
                case PIC2_FOIL_SIZE:
                    results.pics2Size++;
                    if (success) results.pics2Correct++;
                    break;
                case PIC3_FOIL_SIZE:
                    results.pics3Size++;
                    if (success) results.pics3Correct++;
                    break;
                case PIC4_FOIL_SIZE:
                    results.pics4Size++;
                    if (success) results.pics4Correct++;
                    break;
                case PIC6_FOIL_SIZE:
                    results.pics6Size++;
                    if (success) results.pics6Correct++;
                    break;
            }
        }


    }

    public static int calcPercent(int maxSize, int value) {
        // Same truncation as getTotalPercent, e.g. 3 of 4 gives 75. A maxSize of 0 gives 0 when
        // value is 0, and Integer.MAX_VALUE when value is positive.
        return (int) (((float) value / maxSize) * 100);
    }
}
