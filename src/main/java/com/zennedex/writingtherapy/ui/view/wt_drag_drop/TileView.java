/*
 * A tile view that shows one letter as a drawable, with a highlight image marking tiles that are
 * not editable. It owns a DragData that carries the letter plus its keyboard and target-word
 * positions. That DragData is created on the first setLetter, so the position accessors need
 * setLetter to have run first.
 */
package com.zennedex.writingtherapy.ui.view.wt_drag_drop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zennedex.writingtherapy.R;
import com.zennedex.writingtherapy.util.LetterUtil;
import com.zennedex.writingtherapy.util.PrefUtil;

public class TileView extends RelativeLayout {

    private ImageView mImage;
    private ImageView mHighlight;

    private char mLetter;
    private boolean mEditable = true;

    private boolean upperCase;

    private DragData mDragData;

    public TileView(Context context) {

        super(context);

        init();

    }

    public TileView(Context context, AttributeSet attrs) {

        super(context, attrs);

        init();

    }

    public void setLetter(char letter) {

        mLetter = letter;

        int resId = R.drawable.ic_emptytile;
        // '*' shows the empty tile. Any other letter looks up a drawable named ic_ plus the letter
        // name, the optional style, and _uc or _lc; getIdentifier returns 0 when no such drawable
        // exists.
        if (mLetter != '*') {
            StringBuilder drawables = new StringBuilder("drawable/ic_");
            letter = Character.toLowerCase(letter);
            drawables.append(LetterUtil.getLetterName(letter));
            // Add diacritics
            String style = LetterUtil.getDiacriticStyle(letter);
            if (!style.isEmpty()) {
                drawables.append('_');
                drawables.append(style);
            }
            drawables.append(upperCase ? "_uc" : "_lc");
            resId = getResources().getIdentifier(drawables.toString(),
                    "drawable", getContext().getPackageName());
        }

        // init runs again here, so the child images are found afresh and upperCase is re-read from
        // the preference.
        init();

        mImage.setImageResource(resId);

        // For letters other than '*', the DragData gets the lowercased letter, while mLetter and
        // getLetter keep the case passed in.
        if (mDragData == null) {
            mDragData = new DragData(letter);
        } else {
            mDragData.setLetter(letter);
        }

    }

    public void makeHighlight(boolean animate) {

        int iconState = animate ? View.VISIBLE : View.INVISIBLE;

        mHighlight.setVisibility(iconState);

    }

    /**
     * @return The letter value specified by setLetter(char)
     */
    public char getLetter() {

        return mLetter;

    }

    public boolean isEditable() {
        return mEditable;
    }

    /**
     * Non-editable tiles show the highlight, and drops onto them in the target row are refused.
     */
    public void setEditable(boolean editable) {
        mEditable = editable;
        makeHighlight(!editable);
    }

    public void setUpperCase(boolean upperCase) {
        this.upperCase = upperCase;
    }

    public int getKeyboardPosition() {
        return mDragData.getKeyboardPosition();
    }

    public void setKeyboardPosition(int newKeyboardPosition) {
        mDragData.setKeyboardPosition(newKeyboardPosition);
    }

    public int getTargetWordPosition() {
        return mDragData.getTargetWordPosition();
    }

    public void setTargetWordPosition(int newTargetWordsPosition) {
        mDragData.setTargetWordPosition(newTargetWordsPosition);
    }

    public DragData getDragData() {
        return mDragData;
    }

    private void init() {

        mImage = (ImageView) findViewById(R.id.tile_view_foreground);
        mHighlight = (ImageView) findViewById(R.id.tile_view_highlight);

        // Letter style 0 in the preferences means uppercase tiles; the child lookups find the
        // images only if the tile's children already exist.
        upperCase = PrefUtil.getLetterStyle(getContext()) == 0;

    }

    @Override
    public String toString() {
        return "TileView{" +
                "mLetter=" + mLetter +
                ", mEditable=" + mEditable +
                ", upperCase=" + upperCase +
                ", mDragData=" + mDragData +
                '}';
    }
}
