/*
 * Per-tile state kept in a TileView's tag: the word, its keyboard position (-1 when unknown), its
 * slot index and whether the tile is being dragged. The methods switch the tile's listeners as a
 * word is placed, cleared or locked.
 */
package com.zennedex.writingtherapy.ui.drag_n_drop;

import android.view.View;

import com.zennedex.writingtherapy.ui.view.wt_drag_drop.TileView;

public class WordHolder {
    TileView mText;
    private String mWord;
    private int mKeyboardPosition = -1;
    /**
     * In KeyboardLayout this holds the keyboard index rather than a sentence slot.
     */
    private int mSentencePosition;
    private boolean isDragged;

    public WordHolder(TileView text, String word, int sentencePosition) {
        mSentencePosition = sentencePosition;
        mText = text;
        mWord = word;
    }
    public WordHolder(TileView text, int sentencePosition) {
        mSentencePosition = sentencePosition;
        mText = text;
    }


    public WordHolder(TileView text, String word, int keyboardPosition, int sentencePosition) {
        mWord = word;
        mKeyboardPosition = keyboardPosition;
        mSentencePosition = sentencePosition;
        mText = text;
    }

    public int getKeyboardPosition() {
        return mKeyboardPosition;
    }

    public int getSentencePosition() {
        return mSentencePosition;
    }

    public String getWord() {
        return mWord;
    }

    public void setWord(String word) {
        mWord = word;
    }

    public boolean isDragged() {
        return isDragged;
    }

    public void setDragged(boolean dragged) {
        isDragged = dragged;
    }

    /**
     * Turns the tile back into an empty '*' slot; the drag listener is kept so it can still take
     * drops.
     */
    public void clear() {
        mWord = "*";
        mKeyboardPosition = -1;
        mText.setLetter("*".charAt(0));
        isDragged = false;
        mText.setOnClickListener(null);
        mText.setOnTouchListener(null);
    }

    /**
     * Locks the tile: taps go to the given listener, and touch and drag handling stop.
     */
    public void fix(View.OnClickListener onRightWordClickListener) {
        mText.setOnClickListener(onRightWordClickListener);
        mText.setOnTouchListener(null);
        mText.setOnDragListener(null);
    }

    public void updateListeners(View.OnClickListener onClickListener, View.OnTouchListener onTouchListener, View.OnDragListener onDragListener) {
        mText.setOnClickListener(onClickListener);
        mText.setOnTouchListener(onTouchListener);
        mText.setOnDragListener(onDragListener);
    }

    /**
     * Only hides the tile; listeners and word are unchanged.
     */
    public void disable() {
        mText.setVisibility(View.INVISIBLE);
    }

    @Override
    public String toString() {
        return "WordHolder(keyboardPosition=" + mKeyboardPosition + ", sentencePosition=" + mSentencePosition + ", word=" + mWord + ", isDragged=" + isDragged + ", visibility=" + mText.getVisibility() + ")";
    }
}
