/*
 * Shows the letter tiles the user drags from, split over two rows, with a button that swaps
 * between the full English alphabet and a language's diacritic letters. Touching a tile starts a
 * platform drag whose local state is the tile's DragData, and a shared drag tile draws the shadow.
 * In alphabet mode tiles stay visible, so letters can be reused. After setSomeLetters, hideTile
 * and showTile blank and restore tiles by keyboard position.
 */
package com.zennedex.writingtherapy.ui.view.wt_drag_drop;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zennedex.therappylib.util.Log;
import com.zennedex.writingtherapy.R;
import com.zennedex.writingtherapy.util.PrefUtil;

import java.util.ArrayList;

/**
 *
 * Class for word keyboard tiles layout
 *
 */
public class KeyboardLayout extends TileLayout {

    public static final String TAG = "KeyboardLayout";

    /**
     * True after showAllAlphabet or showAllAccent and false after setSomeLetters; while true,
     * every hide and show call returns without touching tiles.
     */
    private boolean mAlphabetMode = false;

    private LinearLayout mTopPanel; //panel with letters
    private LinearLayout mBottomPanel; //panel with letters
    private ImageView mAlphabetButton; //button - toggles supplementary diacritic letters
    private TileView mDragView;
    /**
     * Together with mLanguageResId, this ID is resolved by name in bindAlphabetBtn and stays 0
     * until a language other than "us" or "uk" is bound.
     */
    private int mAlphabetButtonResId;
    /**
     * Flipped by the alphabet button; true means the diacritic set is showing.
     */
    private boolean mAccentLettersShown;
    private int mLanguageResId;

    @Override
    public String getLayoutTag() {
        return TAG;
    }

    public KeyboardLayout(Context context) {
        super(context);
    }

    public KeyboardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public KeyboardLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void initLayout() {
        // super.initLayout runs inside the TileLayout constructor, before this class's field
        // initializers. The fields set here have no initializers, so they keep these values.
        super.initLayout();

        inflate(getContext(), R.layout.wt_keyboard_layout, this);

        mTopPanel = findViewById(R.id.lettersPanel1);
        mBottomPanel = findViewById(R.id.lettersPanel2);
        mAlphabetButton = findViewById(R.id.alphabet_button);

        mDragView = findViewById(R.id.tile_drag_bg);
        mDragView.setUpperCase(PrefUtil.getLetterStyle(getContext()) == 0);
    }

    @Override
    protected TileView initTileView(int pos, char letter) {
        TileView tv = super.initTileView(pos, letter);
        // The keyboard position is the index in the letter string, which addTileView and the
        // hide/show methods rely on.
        tv.setKeyboardPosition(pos);
        return tv;
    }

    @Override
    protected TileView addTileView(TileView tv) {
        // Positions 0 to 12 fill the top row and 13 onward the bottom row; for example, the 14th
        // letter (position 13) is the first one in the bottom row.
        if (tv.getKeyboardPosition() < MAX_TILES_IN_LINE) {
            mTopPanel.addView(tv);
        } else {
            mBottomPanel.addView(tv);
        }
        return tv;
    }

    public void setLanguage(String languageTag) {
        bindAlphabetBtn(languageTag);
        // Each click flips mAccentLettersShown. It then shows either the diacritic string named by
        // mLanguageResId with the regular-letters icon, or the English alphabet with the
        // language's accent icon.
        mAlphabetButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                mAccentLettersShown = !mAccentLettersShown;
                if (mAccentLettersShown) {
                    mAlphabetButton.setImageResource(R.drawable.wt_ic_regularlettersbuttonvert);
                    String resource = getResources().getString(mLanguageResId);
                    showAllAccent(resource);
                } else {
                    mAlphabetButton.setImageResource(mAlphabetButtonResId);
                    showAllAlphabet();
                }

            }
        });
    }

    public void bindAlphabetBtn(String tag) {

        //if language is english-us or english-uk then there are no additional accent letters button
        if (tag.equals("us") || tag.equals("uk")) {
            mAlphabetButton.setVisibility(View.INVISIBLE);
        } else {
            // Resource names are built from the tag; for example, "fr" looks up
            // wt_ic_accentlettersbutton_fr and wt_alphabet_diacritic_fr.
            String pkg = getContext().getPackageName();
            mAlphabetButtonResId = getResources().getIdentifier("wt_ic_accentlettersbutton_" + tag, "drawable", pkg);
            mLanguageResId = getResources().getIdentifier("wt_alphabet_diacritic_" + tag, "string", pkg);
            mAlphabetButton.setImageResource(mAlphabetButtonResId);
        }
    }

    public void setSomeLetters(String text) {
        // The button is hidden and alphabet mode is cleared, so hideTile and showTile act on these
        // tiles.
        mAlphabetButton.setVisibility(View.INVISIBLE);
        setLetters(text);
        mAlphabetMode = false;
    }

    public void showAllAlphabet() {
        setLetters(getContext().getString(R.string.wt_alphabet_en));
        mAlphabetButton.setVisibility(View.VISIBLE);
        mAlphabetMode = true;
    }

    public void showAllAccent(String allAccent) {
        setLetters(allAccent);
        mAlphabetMode = true;
    }

    @Override
    protected void clearLetters() {
        // Tiles live in the two panels, not directly in this layout, so only the panels are
        // emptied.
        mTopPanel.removeAllViews();
        mBottomPanel.removeAllViews();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_DOWN) return false;

        TileView touchedView = (TileView) v;
        ClipData dragData = new ClipData(
                getLayoutTag(),
                new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN},
                new ClipData.Item(String.valueOf(touchedView.getLetter()))
        );
        Log.d(TAG, "onTouch: " + touchedView.getDragData());

        // The tile's own DragData goes as local state, so the drop side sees its keyboard
        // position.
        DragData dragBgItem = touchedView.getDragData();
        mDragView.setLetter(touchedView.getLetter());

        // The shared mDragView, set to this letter just above, supplies the shadow instead of the
        // touched tile.
        v.startDrag(dragData, new DragShadowBuilder(mDragView), dragBgItem, 0);
        return true;
    }

    @Override
    public Rect getTileCoords(TileView v) {
        Rect r = new Rect();
        v.getGlobalVisibleRect(r);
        // Turns the tile's on-screen rect into layout-relative terms by removing the left
        // navigation-bar offset and this layout's top within its parent.
        r.offset(-leftOffset(), -getTop());
        return r;
    }

    public void hideTile(DragData tile) {
        Log.d(TAG, "hideTile: " + tile);
        if (mAlphabetMode) return;
        ArrayList<TileView> tiles = getAllTiles();
        // The keyboard position indexes mTiles directly, so it must lie within the current letter
        // count.
        TileView tileView = tiles.get(tile.getKeyboardPosition());
        tileView.setVisibility(View.INVISIBLE);
    }

    public void showTile(DragData tile) {
        Log.d(TAG, "showTile: " + tile);
        if (mAlphabetMode) return;
        ArrayList<TileView> tiles = getAllTiles();
        TileView tileView = tiles.get(tile.getKeyboardPosition());
        tileView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void hideCurrentTile(DragData dragData) {
        if (mAlphabetMode) return;
        ArrayList<TileView> tiles = getAllTiles();
        TileView tileView = tiles.get(dragData.getKeyboardPosition());
        tileView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void showCurrentTile(DragData dragData) {
        if (mAlphabetMode) return;
        ArrayList<TileView> tiles = getAllTiles();
        TileView tileView = tiles.get(dragData.getKeyboardPosition());
        tileView.setVisibility(View.VISIBLE);
    }

    @Override
    public void applyLetterStyle() {
        super.applyLetterStyle();

        // The drag tile is not in mTiles, so its case is updated separately and its letter re-set
        // to redraw it.
        mDragView.setUpperCase(mUpperCase);
        mDragView.setLetter(mDragView.getLetter());
    }
}
