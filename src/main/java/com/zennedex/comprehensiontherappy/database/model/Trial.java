/*
 * Models one trial: a target word placed among foil words at targetPosition, plus the player's
 * first selection and the hint and repeat counters. Callers must fix the position with
 * randomizeTargetPosition or setTargetPosition before calling getTrialList, generateImageTrial,
 * generateTextTrial or getUserSelectWord, since each of these inserts the target into a copy of
 * the foils at that index. The first recorded selection is final, while gotCorrectAnswer turns
 * true on any matching selection. reset clears the foils in memory and then in FoilsTable and
 * TrialTable.
 */
package com.zennedex.comprehensiontherappy.database.model;

import android.database.sqlite.SQLiteDatabase;

import com.zennedex.comprehensiontherappy.database.FoilsTable;
import com.zennedex.comprehensiontherappy.database.TrialTable;
import com.zennedex.therappylib.GlobalConfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Trial implements Serializable {

    private long id;
    private List<Word> foilList = new ArrayList<>();
    private Word targetWord;
    /**
     * -1 means not yet placed; inserting at -1 in getTrialList throws IndexOutOfBoundsException.
     */
    private int targetPosition = -1;
    /**
     * Index into getTrialList, or -1 before any selection.
     */
    private int userSelect = -1;
    private int hintUsed = 0;
    private int repeatUsed = 0;
    private boolean gotCorrectAnswer;
    private int hintClick;
    private boolean isHintDisplayed = false;
    private boolean isHintClicked;
    private long targetWordId = -1;
    private int foilsCount;
    private boolean seen = false;
    private String mErrorText;

    public Trial() {
    }

    /**
     * Copies only the target word; id, foils, position and counters keep their defaults.
     */
    public Trial(Trial trial) {
        this.targetWord = trial.targetWord;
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
        this.targetWord = targetWord;
        // Only the first word fills targetWordId, so an id already set through setTargetWordId or
        // an earlier call is kept.
        if (this.targetWordId == -1) {
            this.targetWordId = targetWord.getId();
        }
    }

    public List<Word> getFoilList() {
        return foilList;
    }

    public void setHintUsed(int hintUsed) {
        this.hintUsed = hintUsed;
    }

    public void setRepeatUsed(int repeatUsed) {
        this.repeatUsed = repeatUsed;
    }

    public void setGotCorrectAnswer(boolean gotCorrectAnswer) {
        this.gotCorrectAnswer = gotCorrectAnswer;
    }

    public void setHintDisplayed(boolean hintDisplayed) {
        isHintDisplayed = hintDisplayed;
    }

    public long getTargetWordId() {
        return targetWordId;
    }

    public void setTargetWordId(long targetWordId) {
        this.targetWordId = targetWordId;
    }

    public int getFoilsCount() {
        return foilsCount;
    }

    public void setFoilsCount(int foilsCount) {
        this.foilsCount = foilsCount;
    }

    public void addFoil(Word word) {
        foilList.add(word);
    }

    public boolean isSeen() {
        return seen;
    }

    public void setSeen(boolean seen) {
        this.seen = seen;
    }

    public int getTargetPosition() {
        return targetPosition;
    }

    public boolean setUserSelect(int userSelect) {
        // Checked before the already-selected test, so a later correct tap still marks the trial
        // answered correctly even though userSelect keeps the first choice.
        if (userSelect == targetPosition) {
            gotCorrectAnswer = true;
        }

        if (this.userSelect != -1) {
            return false;
        }

        if (hintUsed != 0) {
            // hint was used, so don't count this selection
            this.userSelect = userSelect;
            return false;
        }

        this.userSelect = userSelect;
        return true;
    }

    public int getUserSelect() {
        return userSelect;
    }

    public Word getUserSelectWord() {
        if (userSelect == -1) {
            return null;
        }

        return getTrialList().get(userSelect);
    }

    public String[] generateImageTrial() {
        List<Word> trialList = getTrialList();
        String[] wordTable = new String[trialList.size()];
        String appFlavor = GlobalConfig.APP_FLAVOR.toLowerCase();
        // Native "nt_" images are used only for non-custom targets when the lowercased flavor
        // contains "language" but not "lite"; every other case gets "ct_".
        boolean giveNativeImages = !targetWord.isCustom() && appFlavor.contains("language") && !appFlavor.contains("lite");
        String nativePrefix = giveNativeImages ? "nt_" : "ct_";
        for (int i = 0; i < trialList.size(); i++) {
            wordTable[i] = nativePrefix + trialList.get(i).getImage();
        }
        return wordTable;
    }

    public String[] generateTextTrial() {
        List<Word> trialList = getTrialList();
        String[] wordTable = new String[trialList.size()];
        for (int i = 0; i < trialList.size(); i++) {
            wordTable[i] = trialList.get(i).getWord();
        }
        return wordTable;
    }

    public List<Word> getTrialList() {
        List<Word> trialList = new ArrayList<>(foilList);
        // The target goes into a fresh copy, so foilList itself never holds it; foils [a, b, c]
        // with position 1 give [a, target, b, c].
        trialList.add(targetPosition, targetWord);
        return trialList;
    }

    public int randomizeTargetPosition() {
        if (targetPosition == -1) {
            // nextInt(size + 1) yields 0 to size inclusive, so with 3 foils the target can sit at
            // 0, 1, 2 or 3; a position already chosen is kept.
            targetPosition = new Random().nextInt(foilList.size() + 1);
        }
        return targetPosition;
    }

    public boolean setHintUsed() {
        isHintClicked = true;
        // Each press toggles visibility, even after a selection.
        isHintDisplayed = !isHintDisplayed;
        if (userSelect != -1) {
            return false;
        }
        // Presses are counted only before a selection, and the result is true only when this press
        // brings the count to 1.
        boolean isFirstHint = (++hintUsed == 1);

        return isFirstHint;
    }

    public boolean isDirty() {
        return userSelect != -1 || hintUsed > 0;
    }

    public boolean isFirstCorrectAnswer() {
        // Looks at the first recorded selection, unlike isGotCorrectAnswer, which also turns true
        // on a later correct tap.
        return userSelect != -1 && userSelect == targetPosition;
    }

    public boolean isGotCorrectAnswer() {
        return gotCorrectAnswer;
    }

    public void reset(SQLiteDatabase database) {
        foilList.clear();
        // Back to -1 so randomizeTargetPosition picks afresh for the new foils.
        targetPosition = -1;
        setFoilsCount(0);

        long trialId = getId();
        // Database rows are reset after the in-memory state, keyed by this trial's id.
        FoilsTable.resetFoilsForTrial(database, trialId);
        TrialTable.resetFoils(database, this);
    }

    public int getHintUsed() {
        return hintUsed;
    }

    public void setRepeatUsed() {
        // Repeats after a selection are not counted.
        if (userSelect != -1) {
            return;
        }
        repeatUsed++;
    }

    public void setTargetPosition(int targetPosition) {
        this.targetPosition = targetPosition;
    }

    public int getRepeatUsed() {
        return repeatUsed;
    }

    public boolean isHintDisplayed() {
        return isHintDisplayed;
    }

    @Override
    public String toString() {
        return "Trial{" +
                "id=" + id +
                ", targetPosition=" + targetPosition +
                ", userSelect=" + userSelect +
                ", hintUsed=" + hintUsed +
                ", repeatUsed=" + repeatUsed +
                ", gotCorrectAnswer=" + gotCorrectAnswer +
                ", isHintDisplayed=" + isHintDisplayed +
                ", targetWordId=" + targetWordId +
                ", foilsCount=" + foilsCount +
                '}';
    }

    public void setFoils(ArrayList<Word> foilsList) {
        // Keeps the passed list itself, so later addFoil calls also change the caller's list.
        this.foilList = foilsList;
    }

    public int getHintClick() {
        return hintClick;
    }

    public void setHintClick(int hintClick) {
        this.hintClick = hintClick;
    }

    public void onWrongAnswer() {
        // Each wrong answer adds to hintClick; only setHintClick sets it back.
        hintClick++;
    }

    public boolean isHintClicked() {
        return isHintClicked;
    }

    public void setHintClicked(boolean hintClicked) {
        isHintClicked = hintClicked;
    }

    public String getError() {
        return mErrorText;
    }

    public void setErrorText(String text) {
        this.mErrorText = text;
    }
}
