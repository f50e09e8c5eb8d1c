/*
 * Holds the sentence slots as tiles and tracks their words in mWords, a map from slot index to
 * word in which "*" marks an empty slot. Words arrive by addWordInFreeCell, by a drop from the
 * keyboard, or by a drag between slots, which moves or swaps them. Tapping a placed word, or
 * failing to drop it, empties its slot and passes its keyboard position to the listener.
 * clearWrongWords, fixWords and fixWordsRestore lock words so they can only be tapped.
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
import java.util.TreeMap;

public class SentenceLayout extends WordsLayout implements View.OnClickListener, View.OnTouchListener {
    private static final String TAG = SentenceLayout.class.getSimpleName();
    /**
     * ClipData label for drags started from a slot; onDrag tells slot-to-slot moves from keyboard
     * drags by it.
     */
    private static final String LAYOUT_TAG = "sentence";
    private SentenceInteractionListener mListener;
    private OnClickListener onSpeakerClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            mListener.onSpeakerClick();
        }
    };

    /**
     *     Listener for correct words.
     */
    private OnClickListener onRightWordClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Installed by WordHolder.fix on locked words; tapping one reports its word.
            WordHolder holder = (WordHolder) v.getTag();
            mListener.onRightSentenceWordClick(holder.getWord());

        }
    };


    public SentenceLayout(Context context) {
        super(context);
    }

    public SentenceLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SentenceLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SentenceLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Must be set before setWords is called with words, since building a filled tile calls the
     * listener.
     */
    public void setListener(SentenceInteractionListener listener) {
        this.mListener = listener;
    }

    public void setWords(TreeMap<Integer, String> words) {
        mWords = words;
        addViews();
    }

    @Override
    protected void init() {
        super.init();
    }

    /**
     * A slot with a word shows its first letter, e.g. "cat" shows 'c', and is editable (accepts
     * drops) only when that letter is '*'. Touching it speaks the letter. A slot with no map entry
     * gets word and letter "*" but stays absent from mWords.
     */
    @Override
    protected TileView initTileView(int id) {
        final TileView tvItem = super.initTileView(id);
        WordHolder holder = new WordHolder(tvItem, id);
        holder.mText.setTag(holder);
        if (mWords.get(id) != null) {
            holder.mText.setLetter(mWords.get(id).charAt(0));
            holder.setWord(mWords.get(id));
            mListener.init(id);
            tvItem.setEditable(tvItem.getLetter() == '*');
            tvItem.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mListener.speakWord(String.valueOf(tvItem.getLetter()));
                    return false;
                }
            });
        } else {
            holder.setWord("*");
            holder.mText.setLetter('*');
        }
        return tvItem;
    }

    /**
     * Removes the superclass click listener so an empty slot ignores taps; addWord installs this
     * layout's click handler once a word lands.
     */
    @Override
    protected void setListenersToChild(TileView child) {
        super.setListenersToChild(child);
        child.setOnClickListener(null);
    }

    /**
     * Starts an empty sentence of wordCount slots; every slot begins as "*" because the new map is
     * empty.
     */
    public void setWordCount(int wordCount) {
        mWordsCount = wordCount;
        mWords = new TreeMap<>();
        addViews();
        setupLines();
        addFullStop();
    }

    private void setupLines() {
    }


    /**
     * The line ending goes on the top line for up to 13 words, and on the bottom line from 14
     * words on.
     */
    private void addFullStop() {
        mTopLine.showLineEnding(mWordsCount <= 13);
        mBottomLine.showLineEnding(mWordsCount > 13);
    }

    /**
     * Fills the lowest-index slot whose word is "*"; false means every slot holds a word.
     */
    public boolean addWordInFreeCell(int keyboardPosition, String word) {
        for (int i = 0; i < mWordsCount; i++) {
            if ("*".equals(((WordHolder) getChildTileViewAt(i).getTag()).getWord())) {
                addWord(word, i, keyboardPosition);
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces the slot's holder with one that remembers the word and its keyboard position, so a
     * later tap can give the word back. It also switches the tile's tap, touch and drag handlers
     * to this layout.
     */
    private void addWord(String word, int index, int keyboardPosition) {
        WordHolder holder = new WordHolder((TileView) getChildTileViewAt(index), word, keyboardPosition, index);
        holder.mText.setLetter(word.charAt(0));
        mWords.put(index, word);
        mWords.size();
        holder.mText.setOnTouchListener(this);
        holder.mText.setOnDragListener(this);
        holder.mText.setOnClickListener(this);
        holder.mText.setTag(holder);
        return;
    }

    /**
     * Clearing the holder removes the tap and touch handlers but keeps the drag listener, so the
     * slot still accepts drops.
     */
    private void removeWord(int index) {
        WordHolder holder = (WordHolder) getChildTileViewAt(index).getTag();
        mWords.put(holder.getSentencePosition(), "*");
        holder.clear();
    }

    /**
     * The dragged word is read from its holder because onTouch already removed it from mWords.
     * from is updated first, while where still has its old holder. Example: 'the' sits at slot 0
     * (keyboard 4) and 'cat' is dragged from slot 2 (keyboard 1). Afterwards slot 0 holds 'cat'
     * with keyboard 1, and slot 2 holds 'the' with keyboard 4. The new holders are not marked
     * dragged, so ACTION_DRAG_ENDED leaves both slots filled.
     */
    private void swapViews(int where, int from) {
        WordHolder dragged = (WordHolder) getChildTileViewAt(from).getTag();
        dragged.setDragged(false);
        String whereStr = mWords.get(where);
        String fromStr = dragged.getWord();
        mWords.remove(where);
        mWords.remove(from);
        mWords.put(where, fromStr);
        mWords.put(from, whereStr);
        updateHolder(from, ((WordHolder) getChildTileViewAt(where).getTag()).getKeyboardPosition());
        updateHolder(where, dragged.getKeyboardPosition());
    }

    /**
     * Puts a fresh holder on the same tile using the word now in mWords for that slot, which must
     * be present; the tile keeps its handlers.
     */
    private void updateHolder(int position, int keyboardPosition) {
        WordHolder old = (WordHolder) getChildTileViewAt(position).getTag();
        WordHolder holder = new WordHolder(old.mText, mWords.get(position), keyboardPosition, position);
        holder.mText.setLetter(holder.getWord().charAt(0));
        holder.mText.setTag(holder);
    }

    @Override
    public boolean onDrag(View view, DragEvent dragEvent) {
        boolean isTile = view instanceof TileView;
        WordHolder dropped;
        WordHolder holder;
        if (isTile) {
            dropped = (WordHolder) view.getTag();
            Log.d(TAG, "onDrag: " + dragEvent.getAction() + ", " + dropped);
        }
        switch (dragEvent.getAction()) {
            case DragEvent.ACTION_DROP:
                if (isTile) {
                    dropped = (WordHolder) view.getTag();
                    Log.d(TAG, "onDrag: dropping! " + dropped);
                    int from = -1;
                    // Refusing here makes the drag end with a failed result.
                    if (!((TileView) view).isEditable())
                        return false;
                    // A slot dropped onto itself is handled as a tap, which returns its word to
                    // the keyboard.
                    if (dropped.isDragged()) {
                        view.callOnClick();
                    } else {
                        // from is a keyboard index for keyboard drags and a slot index for slot
                        // drags, as set in each layout's onTouch.
                        from = Integer.parseInt(dragEvent.getClipData().getItemAt(0).getText().toString());
                        // If the target already holds a word, a slot drag swaps the two words. A
                        // keyboard drag first sends the target's word back by simulating a tap,
                        // then places the new word below.
                        if(!"*".equals(dropped.getWord())
                                ){
                            if (dragEvent.getClipDescription().getLabel().toString().equals(LAYOUT_TAG)) {
                                swapViews(dropped.getSentencePosition(), from);
                                return true;
                            }else{
                                view.callOnClick();
                            }
                        }
                        // E.g. keyboard tile 5 dropped on slot 2 puts the listener's word 5 there
                        // with keyboard position 5. A slot drag carries the source holder's word
                        // and keyboard position.
                        if (!dragEvent.getClipDescription().getLabel().toString().equals(LAYOUT_TAG)) {
                            String word = mListener.getWordOnIndex(from);
                            addWord(word, dropped.getSentencePosition(), from);
                        } else {
                            WordHolder dragged = (WordHolder) getChildTileViewAt(from).getTag();
                            addWord(dragged.getWord(), dropped.getSentencePosition(), dragged.getKeyboardPosition());
                        }
                    }
                }
                break;
            // Reaches the dragged source slot too. A failed drop gives its word back to the
            // keyboard through a simulated tap; a successful one empties the slot, since the word
            // now sits elsewhere.
            case DragEvent.ACTION_DRAG_ENDED:
                holder = (WordHolder) view.getTag();
                Log.d(TAG, "onDrag: drag ended! result=" + dragEvent.getResult() + ", " + holder);
                if (!dragEvent.getResult()) {
                    if (holder.isDragged())
                        view.callOnClick();
                } else if (holder.isDragged()) {
                    mWords.put(holder.getSentencePosition(), "*");
                    holder.clear();
                }
                return false;
            default:
                break;
        }
        return true;
    }

    /**
     * Returns the word to the keyboard position it came from, then empties the slot.
     */
    @Override
    public void onClick(View view) {
        if(mIsTouchDisabled) return;
        WordHolder holder = (WordHolder) view.getTag();
        Log.d(TAG, "onCLick: " + holder);
        mListener.onSentenceWordClick(holder.getKeyboardPosition());
        removeWord(holder.getSentencePosition());
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        WordHolder holder = (WordHolder) view.getTag();
        Log.d(TAG, "onTouch: " + event.getAction() + ", " + holder);
        // Release cancels an ongoing drag on API 24 and later and clears any fade, even while
        // touches are disabled.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && holder.isDragged()) {
                view.cancelDragAndDrop();
            }
            Log.d(TAG, "cancelDragAndDrop: " + holder);
            view.setAlpha(1);
            return false;
        } else if(mIsTouchDisabled){
            return false;
        }else if (event.getAction() != MotionEvent.ACTION_DOWN) {
            return false;
        }

        // The clip text is the slot index, e.g. "2"; the label "sentence" marks it as a slot drag.
        String text = String.valueOf(holder.getSentencePosition());
        ClipData.Item dragItem = new ClipData.Item(text);
        ClipData dragData = new ClipData(LAYOUT_TAG, new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN}, dragItem);
        mDragView.setLetter(holder.mText.getLetter());
        mDragView.setUpperCase(PrefUtil.getLetterStyle(TherapyApplication.getInstance()) == 0);
        boolean startDragAndDrop;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            startDragAndDrop = view.startDragAndDrop(dragData, new DragShadowBuilder(mDragView), null, 0);
        } else {
            startDragAndDrop = view.startDrag(dragData, new DragShadowBuilder(mDragView), null, 0);
        }
        Log.d(TAG, "onTouch: startDragAndDrop: " + startDragAndDrop + ", " + holder);
        if (!startDragAndDrop)
            return false;
        // Only once the drag has started does the slot show '*' and lose its map entry. It then
        // looks empty while dragged, and ACTION_DRAG_ENDED decides whether it is cleared or
        // refilled.
        mListener.speakWord(String.valueOf(holder.mText.getLetter()));
        ((TileView) view).setLetter('*');
        mWords.remove(holder.getSentencePosition());
        holder.setDragged(true);
        return false;
    }

    /**
     * Does nothing while mWords is empty. Each mistaken slot sends its word back to the keyboard
     * and is emptied. Then every slot keyed in mWords whose holder has a non-null word is locked.
     */
    public void clearWrongWords(ArrayList<Integer> mistakes) {
        if (mWords.size() == 0)
            return;
        for (Integer mistakePosition : mistakes) {
            TileView tv = getChildTileViewAt(mistakePosition);
            WordHolder h = (WordHolder) tv.getTag();
            mListener.onSentenceWordClick(h.getKeyboardPosition());
            removeWord(mistakePosition);
        }
        for (Integer k : mWords.keySet()) {
            TileView tv = getChildTileViewAt(k);
            WordHolder h = (WordHolder) tv.getTag();
            if (h.getWord() != null)
                h.fix(onRightWordClickListener);
        }
    }


    public void disableWords(ArrayList<Integer> mistakes) {
        for (Integer mistakePosition : mistakes) {
            TileView tv = getChildTileViewAt(mistakePosition);
            WordHolder h = (WordHolder) tv.getTag();
            h.disable();
        }

    }

    /**
     * Locks every slot keyed in mWords so its word can only be tapped, not dragged or removed.
     */
    public void fixWords() {
        for (Integer k : mWords.keySet()) {
            TileView tv = getChildTileViewAt(k);
            WordHolder h = (WordHolder) tv.getTag();
            if (h.getWord() != null)
                h.fix(onRightWordClickListener);
        }
    }

    /**
     * Slots listed in correct are locked. The rest get this layout's tap, touch and drag handlers
     * back and a holder whose keyboard position comes from map, which must contain every such
     * slot.
     */
    public void fixWordsRestore(ArrayList<Integer> correct, TreeMap<Integer,Integer> map) {
        for (Integer k : mWords.keySet()) {
            TileView tv = getChildTileViewAt(k);
            WordHolder h = (WordHolder) tv.getTag();
            if (h.getWord() != null) {
                if (correct.contains(k.intValue()))
                    h.fix(onRightWordClickListener);
                else {
                    h.updateListeners((OnClickListener) this, this, this);
                    updateHolder(k,map.get(k));
                }
            }
        }
    }
}
