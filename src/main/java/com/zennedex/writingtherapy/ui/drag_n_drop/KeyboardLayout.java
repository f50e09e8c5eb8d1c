/*
 * Shows the keyboard's word tiles and lets the user move them into a sentence by tapping or
 * dragging. Each tile carries a WordHolder in its tag, and the click, touch and drag handlers all
 * read it from there. A touch-down speaks the tile's letter and starts a drag labelled "keyboard"
 * whose text is the tile's index. A tap asks the listener to place the word and hides the tile on
 * success. When a drag ends, each accepting tile restores or hides itself from its alpha and
 * visibility.
 */
package com.zennedex.writingtherapy.ui.drag_n_drop;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;

import com.zennedex.therappylib.TherapyApplication;
import com.zennedex.therappylib.util.Log;
import com.zennedex.writingtherapy.ui.view.wt_drag_drop.TileView;
import com.zennedex.writingtherapy.util.PrefUtil;

import java.util.ArrayList;

public class KeyboardLayout extends WordsLayout implements View.OnTouchListener, View.OnClickListener {
    private static final String TAG = KeyboardLayout.class.getSimpleName();
    /**
     * Used as the ClipData label of drags started here; onDrag refuses drags with any other label,
     * such as SentenceLayout's "sentence".
     */
    private static final String LAYOUT_TAG = "keyboard";
    private KeyboardInteractionListener mListener;
    /**
     * When true, this class's tap and drag handling neither hides nor fades tiles, so a letter can
     * be used repeatedly.
     */
    private boolean alphabetMode;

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

    /**
     * Must be set before tiles get any tap or touch, since onClick and onTouch call the listener
     * without a null check.
     */
    public void setListener(KeyboardInteractionListener listener) {
        this.mListener = listener;
    }

    /**
     * The WordHolder's sentence position here is the keyboard index: tile 3 holds word 3 and
     * position 3. The handlers below rely on this tag.
     */
    @Override
    protected TileView initTileView(int position) {
        TileView tvItem = super.initTileView(position);
        WordHolder holder = new WordHolder(tvItem, mWords.get(position), position);
        holder.mText.setTag(holder);
        return tvItem;
    }

    @Override
    protected void setListenersToChild(TileView child) {
        child.setOnDragListener(this);
        child.setOnTouchListener(this);
        child.setOnClickListener(this);
    }

    /**
     * Also reached through callOnClick after a tile is dropped onto itself. On success the tile is
     * hidden; on failure alpha goes back to 1, undoing the fade onTouch applied. The dragged flag
     * is cleared either way.
     */
    @Override
    public void onClick(View view) {
        if(mIsTouchDisabled) return;
        WordHolder holder = (WordHolder) view.getTag();
        if (mListener.onWordClick(holder.getSentencePosition())) {//returns false when no space
            Log.v(TAG, "onClick - added "+holder);
            if (!alphabetMode)
                holder.mText.setVisibility(INVISIBLE);
        } else {
            Log.v(TAG, "onClick - no free space "+holder);
            if (!alphabetMode)
                holder.mText.setAlpha(1);
        }
        holder.setDragged(false);
    }

    /**
     * Returning false every time lets the tile's own touch handling run, so a quick tap still
     * reaches onClick.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        WordHolder holder = (WordHolder) view.getTag();
        Log.d(TAG, "onTouch: " + event.getAction() + ", " + holder);
        // On release, an ongoing drag is cancelled on API 24 and later, where cancelDragAndDrop
        // exists, and the touch-down fade is undone.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && holder.isDragged()) {
                view.cancelDragAndDrop();
            }
            Log.d(TAG, "cancelDragAndDrop: " + holder);
            view.setAlpha(1);
            return false;
        } else if (event.getAction() != MotionEvent.ACTION_DOWN) {
            return false;
        }
        mListener.speakWord(String.valueOf(holder.mText.getLetter()));
        // The clip text is the keyboard index, e.g. "3", which SentenceLayout's drop handler
        // parses back with Integer.parseInt.
        String id = String.valueOf(holder.getSentencePosition());
        ClipData.Item dragItem = new ClipData.Item(id);
        ClipData dragData = new ClipData(LAYOUT_TAG, new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN}, dragItem);
        mDragView.setLetter(holder.mText.getLetter());
        // Upper case when the stored letter style preference is 0.
        mDragView.setUpperCase(PrefUtil.getLetterStyle(TherapyApplication.getInstance()) == 0);
        boolean startDragAndDrop;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            startDragAndDrop = view.startDragAndDrop(dragData, new DragShadowBuilder(mDragView), null, 0);
        } else {
            startDragAndDrop = view.startDrag(dragData, new DragShadowBuilder(mDragView), null, 0);
        }
        if (!startDragAndDrop)
            return false;
        // The tile is faded, not made INVISIBLE; only when the drag ends does onDrag turn a
        // still-faded tile INVISIBLE.
        if (!getAlphabetMode())
            view.setAlpha(0);
        holder.setDragged(true);
        return false;
    }

    @Override
    public boolean onDrag(View view, DragEvent dragEvent) {
        boolean isSelf;
        switch (dragEvent.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:
                Log.d(TAG, "onDrag: started. Drag from " + dragEvent.getClipDescription().getLabel());
                // Only drags labelled "keyboard" are accepted; a sentence word dragged over the
                // keyboard is refused.
                if (!dragEvent.getClipDescription().getLabel().toString().equals(LAYOUT_TAG))
                    return false;
                break;
            case DragEvent.ACTION_DROP:
            case DragEvent.ACTION_DRAG_ENDED:
                // A drop on a keyboard tile can only follow a keyboard drag, so the source tile
                // named by the clip text is un-faded.
                isSelf = dragEvent.getAction() == DragEvent.ACTION_DROP;
                if (isSelf) {
                    getChildTileViewAt(Integer.parseInt(dragEvent.getClipData().getItemAt(0).getText().toString())).setAlpha(1);
                    Log.d(TAG, "onDrag: isSelf");
                }
                Log.d(TAG, "onDrag: ended, result = " + dragEvent.getResult() + ", isSelf = " + isSelf + ", view = " + view.getTag());
                WordHolder holder = (WordHolder) view.getTag();
                // ACTION_DRAG_ENDED reaches every tile that accepted the drag. A failed drag
                // restores any tile not already hidden; otherwise the dragged flag is reset, and a
                // tile still faded (the source of a successful drop elsewhere) becomes INVISIBLE.
                if (!dragEvent.getResult() && holder.mText.getVisibility() != INVISIBLE) {
                    Log.d(TAG, "onDrag: setVisible, view = " + view.getTag());
                    view.setVisibility(VISIBLE);
                    view.setAlpha(1);
                } else {
                    if (holder.isDragged())
                        holder.setDragged(false);
                    if (view.getAlpha() == 0) {
                        Log.d(TAG, "onDrag: setInactive");
                        view.setVisibility(INVISIBLE);
                    }
                }
                // A tile dropped onto itself is still marked dragged, so it is handled as a tap
                // and its word placed.
                if (isSelf && holder.isDragged())
                    view.callOnClick();
                // Returning false from ACTION_DROP makes the drag report failure, so dropping onto
                // the keyboard never counts as a placement.
                return false;
            case DragEvent.ACTION_DRAG_ENTERED:
            default:
                break;
        }
        return true;
    }

    /**
     * Brings a keyboard tile back, e.g. after its word leaves the sentence. A negative position,
     * such as the unset -1, is ignored, and nothing changes in alphabet mode.
     */
    public void enableWord(int position) {
        if (position >= 0 && !getAlphabetMode()) {
            Log.d(TAG, "enableWord: " + position);
            getChildTileViewAt(position).setVisibility(VISIBLE);
            getChildTileViewAt(position).setAlpha(1);
        }
    }

    public void disableWords(ArrayList<Integer> mistakes) {
        for (Integer mistakePosition : mistakes) {
            TileView tv = getChildTileViewAt(mistakePosition);
            WordHolder h = (WordHolder) tv.getTag();
            h.disable();
        }
    }

    public void setAlphabetMode(boolean alphabetMode) {
        this.alphabetMode = alphabetMode;
    }
    public boolean getAlphabetMode(){
        return this.alphabetMode;
    }

    public void setQwertyMode(boolean qwertyMode) {
        this.mQwertyMode = qwertyMode;
    }

    public boolean getQwertyMode() {
        return this.mQwertyMode;
    }


    public void showAllAlphabet(){}
    public void setLanguage(String language){}
    public void bindAlphabetBtn(String s){}
}
