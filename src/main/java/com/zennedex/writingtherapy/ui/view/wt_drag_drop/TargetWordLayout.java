/*
 * Holds the word being built: each character of the set string becomes a slot, and '*' marks an
 * empty slot for the user to fill. Dropped letters are written in with addTile or addInFirstEmpty,
 * and slots are emptied with clearTile. getLetters reads the word back, with '*' for gaps. Only
 * slots that started empty can be dragged out again; touching a fixed letter just reports a click
 * to the drag listener.
 */
package com.zennedex.writingtherapy.ui.view.wt_drag_drop;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zennedex.therappylib.util.Log;
import com.zennedex.writingtherapy.R;
import com.zennedex.writingtherapy.util.PrefUtil;

import java.util.ArrayList;

/**
 * Class for target word layout
 *
 */
public class TargetWordLayout extends TileLayout {
    public static final String TAG = "TargetWordLayout";

    private TileView mDragView;

    @Override
    protected void init() {
        super.init();
    }

    @Override
    public String getLayoutTag() {
        return TAG;
    }

    public TargetWordLayout(Context context) {
        super(context);
    }

    public TargetWordLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TargetWordLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TargetWordLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected TileView initTileView(int pos, char letter) {
        TileView tv = super.initTileView(pos, letter);

        // Editability is set once here from the initial letter, so a slot keeps it after being
        // filled or cleared.
        tv.setEditable(letter == '*');
        tv.setTargetWordPosition(pos);

        return tv;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_DOWN) return false;

        TileView touchedView = (TileView) v;

        //empty slots ignore touches; fixed letters only report a click
        if (touchedView.getLetter() == '*') return false;
        if (!touchedView.isEditable()) {
            mDragListener.onTargetTileClick(touchedView.getLetter());
            return false;
        }

        ClipData dragData = new ClipData(
                getLayoutTag(),
                new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN},
                new ClipData.Item(String.valueOf(touchedView.getLetter()))
        );
        Log.d(TAG, "onTouch: " + touchedView.getDragData());

        // A fresh DragData copies the letter and both positions, so the drop side knows which slot
        // the letter left and which keyboard tile it came from.
        DragData dragBgItem = new DragData(touchedView.getDragData().getLetter());
        dragBgItem.setTargetWordPosition(touchedView.getTargetWordPosition());
        dragBgItem.setKeyboardPosition(touchedView.getKeyboardPosition());

        // The shadow tile sits in the parent view, not in this layout, so it is looked up and
        // restyled on each drag.
        mDragView = ((View) getParent()).findViewById(R.id.tile_drag_bg);
        mDragView.setUpperCase(PrefUtil.getLetterStyle(getContext()) == 0);
        mDragView.setLetter(touchedView.getLetter());

        DragShadowBuilder shadowBuilder = new DragShadowBuilder(mDragView);

        v.startDrag(dragData, shadowBuilder, dragBgItem, 0);

        return false;
    }

    @Override
    public Rect getTileCoords(TileView v) {
        // Bounds are in this layout's coordinates, grown by the tile padding on every side; a tile
        // at left 100 with 8 px padding starts at 92.
        int offs = getResources().getDimensionPixelOffset(R.dimen.wt_play_tile_padding);
        return new Rect(v.getLeft() - offs, v.getTop() - offs, v.getRight() + offs, v.getBottom() + offs);
    }

    public String getLetters() {
        StringBuilder letters = new StringBuilder();

        ArrayList<TileView> tiles = getAllTiles();
        for (TileView tile: tiles) {
            // Empty slots add '*', so a three-slot word with a middle gap reads "c*t".
            letters.append(tile.getLetter());
        }

        return letters.toString();
    }

    public void addTile(DragData to, DragData tile) {
        ArrayList<TileView> tiles = getAllTiles();
        TileView tv = tiles.get(to.getTargetWordPosition());

        tv.setLetter(tile.getLetter());
        // The slot records which keyboard tile filled it; clearTile resets this to -1.
        tv.setKeyboardPosition(tile.getKeyboardPosition());

        Log.d(TAG, "addTile: new tile = " + tv);
    }

    public void clearTile(DragData source) {
        ArrayList<TileView> tiles = getAllTiles();
        TileView tv = tiles.get(source.getTargetWordPosition());

        tv.setLetter('*');
        tv.setKeyboardPosition(-1);
    }

    public boolean addInFirstEmpty(final DragData tile) {
        Log.d(TAG, "addInFirstEmpty: ");
        DragData dst;
        for (TileView tv: getAllTiles()) {
            // Slots are scanned left to right, so with "ca**" the letter goes to index 2. The
            // method returns false when no '*' remains.
            if (tv.getLetter() != '*') continue;
            dst = tv.getDragData();
            addTile(dst, tile);
            return true;
        }
        return false;
    }

    protected void hideCurrentTile(DragData dragData) {
        ArrayList<TileView> tiles = getAllTiles();
        TileView tileView = tiles.get(dragData.getTargetWordPosition());
        // Only the letter is blanked and the keyboard position stays; showCurrentTile puts back
        // the letter carried in the DragData.
        tileView.setLetter('*');
    }

    protected void showCurrentTile(DragData dragData) {
        ArrayList<TileView> tiles = getAllTiles();
        TileView tileView = tiles.get(dragData.getTargetWordPosition());
        tileView.setLetter(dragData.getLetter());
    }
}
