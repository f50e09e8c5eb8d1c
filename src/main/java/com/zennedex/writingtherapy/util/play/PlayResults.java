/*
 * Tallies scored trials into a total, a first-answer-correct count and per-difficulty counts for a
 * results summary. The nested Builder owns one instance and mutates it. Its get method returns
 * that same instance, so later additions still change a result already handed out.
 */
package com.zennedex.writingtherapy.util.play;

import com.zennedex.writingtherapy.database.model.Trial;

public class PlayResults {

  private int totalSize;
  private int totalCorrect;

  private int hardCorrect;
  private int hardUsed;

  private int mediumCorrect;
  private int mediumUsed;

  private int easyCorrect;
  private int easyUsed;
  private int easyHintCorrect;

  public int getTotalSize() {
    return totalSize;
  }

  public int getTotalCorrect() {
    return totalCorrect;
  }

  public int getHardCorrect() {
    return hardCorrect;
  }

  public int getMediumCorrect() {
    return mediumCorrect;
  }

  public int getEasyCorrect() {
    return easyCorrect;
  }

  public int getEasyHintCorrect() {
    return easyHintCorrect;
  }

  public int getHardUsed() {
    return hardUsed;
  }

  public int getEasyUsed() {
    return easyUsed;
  }

  public int getMediumUsed() {
    return mediumUsed;
  }

  /**
   * Uses float division, then truncates: 7 of 9 gives 77. With totalSize 0 the division yields
   * NaN, which casts to 0.
   */
  public int getTotalPercent() {
    return (int) (((float) totalCorrect / (float) totalSize) * 100);
  }

  public static class Builder {
    PlayResults results = new PlayResults();

    public PlayResults get() {
      return results;
    }

    /**
     * Unscored trials are skipped entirely. Every scored trial counts toward totalSize and hint
     * usage, but only correct ones reach the per-difficulty counts. totalCorrect additionally
     * needs the first answer to be correct, while the difficulty counts do not.
     */
    public void addTrialResults(Trial trial) {
      if (!trial.isScored()) {
        return;
      }

      results.totalSize += 1;
      bindHintUsed(trial);

      if (!trial.isGotCorrectAnswer()) {
        return;
      }

      if (trial.isFirstCorrectAnswer()) {
        results.totalCorrect += 1;
      }
      // Difficulty codes are 0 easy, 1 medium and 2 hard; any other value adds nothing.
      switch (trial.getDifficulty()) {
        case 0:
          addEasyTrialResults(trial);
          break;
        case 1:
          results.mediumCorrect += 1;
          break;
        case 2:
          results.hardCorrect += 1;
          break;
      }
    }

    private void bindHintUsed(Trial trial) {
      // Hint use is inferred only from the difficulty differing from its original value. A trial
      // now at 1 counts toward hardUsed. A trial now at 0 counts toward easyUsed if the easy hint
      // flag is set, and toward mediumUsed otherwise.
      if (trial.getOriginalDifficulty() == trial.getDifficulty()) {
        return;
      }
      switch (trial.getDifficulty()) {
        case 1:
          results.hardUsed += 1;
          break;
        case 0:
          if (trial.isEasyHintUsed()) {
            results.easyUsed += 1;
          } else {
            results.mediumUsed += 1;
          }
          break;
      }
    }

    private void addEasyTrialResults(Trial trial) {
      if (trial.isEasyHintUsed()) {
        results.easyHintCorrect += 1;
      } else {
        results.easyCorrect += 1;
      }
    }
  }
}
