/*
 * Carries one letter tile's identity through a drag: the letter plus its index on the keyboard and
 * its slot in the target word. It is passed as drag local state and used to find and update tiles
 * on either side.
 */
package com.zennedex.writingtherapy.ui.view.wt_drag_drop;

public class DragData {
    /**
     * -1 stands for no keyboard tile; an emptied target slot is also reset to -1.
     */
    private int keyboardPosition = -1;
    private int targetWordPosition;
    private char letter;

    public DragData(char letter) {
        this.letter = letter;
    }

    public int getKeyboardPosition() {
        return keyboardPosition;
    }

    public void setKeyboardPosition(int keyboardPosition) {
        this.keyboardPosition = keyboardPosition;
    }

    public int getTargetWordPosition() {
        return targetWordPosition;
    }

    public void setTargetWordPosition(int targetWordPosition) {
        this.targetWordPosition = targetWordPosition;
    }

    public char getLetter() {
        return letter;
    }

    public void setLetter(char letter) {
        this.letter = letter;
    }

    @Override
    public String toString() {
        return "DragData{" +
                "keyboardPosition=" + keyboardPosition +
                ", targetWordPosition=" + targetWordPosition +
                ", letter=" + letter +
                '}';
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        DragData dragData = (DragData) obj;

        // Equality and the hash use only the two positions, so two DragData holding different
        // letters at the same positions are equal.
        if (keyboardPosition != dragData.keyboardPosition) return false;
        return targetWordPosition == dragData.targetWordPosition;
    }

    @Override
    public int hashCode() {
        int result = keyboardPosition;
        result = 31 * result + targetWordPosition;
        return result;
    }
}
