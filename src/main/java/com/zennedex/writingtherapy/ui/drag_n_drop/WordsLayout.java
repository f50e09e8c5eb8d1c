/*
 * Lays out letter tiles on up to three stacked lines and keeps their order in a map from position
 * to string. setWords fills the map with keys 0 to n-1 and calls addViews. addViews clears every
 * line, picks which lines show and the weight sum, then inflates one TileView per position and
 * routes it to a line. getChildTileViewAt reverses that routing with the same per-line limits, so
 * mQwertyMode has to be the same when tiles are added and when they are read back. Touch dispatch
 * follows one finger only and ignores presses that come too soon after a release.
 */
package com.zennedex.writingtherapy.ui.drag_n_drop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zennedex.therappylib.TherapyApplication;
import com.zennedex.writingtherapy.R;
import com.zennedex.writingtherapy.ui.view.wt_drag_drop.TileView;
import com.zennedex.writingtherapy.util.PrefUtil;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/*
    This view contains letter tiles arranged in lines
 */
public class WordsLayout extends LinearLayout implements View.OnDragListener {
    private static final String TAG = "WordsLayout";

    // Used for ordering the letters
    protected TreeMap<Integer, String> mWords;

    // Three lines of letters for Qwerty mode
    protected WordsLineHolder mTopLine;
    /**
     * Holds positions 13 and up in regular mode, or positions 10 to 18 in Qwerty mode.
     */
    protected WordsLineHolder mBottomLine;
    /**
     * Only used in Qwerty mode, for positions 19 and up; addViews hides it otherwise.
     */
    protected WordsLineHolder mThirdLine;

    // Maximum number of letters on a first line
    protected static final int MAX_WORDS_IN_LINE = 13;
    // Maximum number of letters on a first line in Qwerty mode
    protected static final int QWERTY_LINE_1 = 10;
    // Maximum number of letters on a second line in Qwerty mode
    protected static final int QWERTY_LINE_2 = 9;
    // Maximum number of letters on a third line in Qwerty mode
    protected static final int QWERTY_LINE_3 = 7;

    // Limit for how often touches can be detected
    private int DELAY_TOUCH = 400;

    // Stores pointer ID of the detected finger
    // Only touches from the same finger are dispatched
    private int mCurrentPointerId = -1;

    // Time of the last touch release
    private long mPrevReleaseTime = 0;

    // Whether touch is disabled
    protected boolean mIsTouchDisabled;

    /**
     * Must be set through setmDragView before applyLetterStyle runs, since that method calls it
     * directly.
     */
    protected TileView mDragView;

    private int mWordViewWidth;

    /**
     * Number of tiles addViews builds, taken from the list size in setWords; getLetters also pads
     * its result up to this length.
     */
    protected int mWordsCount = 0;

    protected boolean mQwertyMode = false;

    public WordsLayout(Context context) {
        super(context);
        init();
    }

    public WordsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WordsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public WordsLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Every constructor routes here, so the three lines exist however the view is created.
     */
    protected void init() {
        initLayout();
        mWords = new TreeMap<Integer, String>();
    }

    private void initLayout() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // Each line is one tile high with weight 1, so the weight sum set in addViews spreads
        // spare height evenly over the visible lines.
        LayoutParams lineParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelOffset(R.dimen.wt_play_tile_size), 1);
        View firstLine = View.inflate(getContext(), R.layout.words_line_template, null);
        mTopLine = new WordsLineHolder(firstLine);
        addView(firstLine, lineParams);
        View secondLine = View.inflate(getContext(), R.layout.words_line_template, null);
        mBottomLine = new WordsLineHolder(secondLine);
        addView(secondLine, lineParams);
        View thirdLine = View.inflate(getContext(), R.layout.words_line_template, null);
        mThirdLine = new WordsLineHolder(thirdLine);
        addView(thirdLine, lineParams);
    }

    /**
     * An empty list gives no tiles and, outside Qwerty mode, leaves only the top line visible,
     * since nothing in this class ever hides the top line.
     */
    public void setWords(List<String> wordsList) {
        mWordsCount = wordsList.size();
        mWords.clear();
        for (int i = 0; i < wordsList.size(); i++)
            mWords.put(i, wordsList.get(i));

        addViews();
    }

    public TreeMap<Integer, String> getWords() {
        return mWords;
    }

    public void setTouchDisabled(boolean isDisabled) {
        mIsTouchDisabled = isDisabled;
    }

    /**
     * Example in regular mode with 15 letters: 15 > 13 shows the bottom line with weight sum 2,
     * then positions 0 to 12 go to the top line and 13 and 14 to the bottom. Qwerty mode shows all
     * three lines with weight sum 3 whatever the count.
     */
    protected void addViews() {
        // Clearing first keeps repeated calls from stacking a second set of tiles onto the lines.
        removeViews();

        if(mQwertyMode) {
            mBottomLine.setVisible(true);
            mThirdLine.setVisible(true);
            setWeightSum(3);
        }else {
            mBottomLine.setVisible(mWordsCount > MAX_WORDS_IN_LINE);
            mThirdLine.setVisible(false);
            setWeightSum(mWordsCount > MAX_WORDS_IN_LINE? 2 : 1);
        }

        for (int i = 0; i < mWordsCount; i++) {
            TileView letter = initTileView(i);
            addChildTileView(letter, i);
            setListenersToChild(letter);
        }
    }

    /**
     * Remove tile views from all lines
     */
    private void removeViews() {
        mTopLine.removeViews();
        mBottomLine.removeViews();
        mThirdLine.removeViews();
    }

    /**
     * The tag is the position as a string, and the tile shows the first character of that
     * position's entry, so each entry must be non-empty; with an empty map the tile gets no
     * letter.
     */
    protected TileView initTileView(int i) {
        TileView letter = (TileView) View.inflate(getContext(), R.layout.wt_list_item_play_tile, null);
        letter.setTag(String.valueOf(i));
        // Only set the letter when words are loaded
        if (mWords.size() > 0)
            letter.setLetter(mWords.get(i).charAt(0));

        return letter;
    }

    protected void setListenersToChild(TileView view) {
        view.setOnDragListener(this);
    }

    public void setWordViewWidth(int width) {
        mWordViewWidth = width;
    }

    /**
     * Views are appended, so pos only picks the line; positions must be added in ascending order
     * for getChildTileViewAt to find each one at its matching index.
     */
    public void addChildTileView(View view, int pos) {
        if(mQwertyMode){
            addChildQwerty(view, pos);
        }else {
            addChildRegular(view, pos);
        }
    }

    private void addChildRegular(View view, int pos) {
        if (pos < MAX_WORDS_IN_LINE)
            mTopLine.addView(view);
        else
            mBottomLine.addView(view);
    }

    /**
     * Example: pos 12 is not below 10 but is below 19, so it goes to the bottom line; pos 20 goes
     * to the third line.
     */
    private void addChildQwerty(View view, int pos) {
        if (pos < QWERTY_LINE_1)
            mTopLine.addView(view);
        else if (pos < QWERTY_LINE_1+QWERTY_LINE_2)
            mBottomLine.addView(view);
        else
            mThirdLine.addView(view);
    }

    protected TileView getChildTileViewAt(int i) {
        if(mQwertyMode){
            return (TileView) getChildQwerty(i);
        }else {
            return (TileView) getChildRegular(i);
        }
    }

    /**
     * Subtracts 13 for the bottom line, so pos 14 reads the bottom line's child at index 1.
     */
    private View getChildRegular(int pos) {
        View view;
        if (pos < MAX_WORDS_IN_LINE)
            view = mTopLine.getChildAt(pos);
        else
            view = mBottomLine.getChildAt(pos - MAX_WORDS_IN_LINE);
        return view;
    }

    /**
     * Example: pos 12 maps to bottom-line index 2 and pos 20 to third-line index 1, matching how
     * addChildQwerty split them.
     */
    private View getChildQwerty(int pos) {
        View view;
        if (pos < QWERTY_LINE_1)
            view = mTopLine.getChildAt(pos);
        else if (pos < QWERTY_LINE_1+QWERTY_LINE_2)
            view = mBottomLine.getChildAt(pos - QWERTY_LINE_1);
        else
            view = mThirdLine.getChildAt(pos - QWERTY_LINE_1 - QWERTY_LINE_2);
        return view;
    }

    /**
     * Restricts over touch detection
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Detect touch pointer ID
        if (ev.getAction() == MotionEvent.ACTION_DOWN && !isTouchQuick())
            mCurrentPointerId = ev.getPointerId(0);

        // Ignore all touches until the finger is down
        if (mCurrentPointerId == -1)
            return true;

        // Make sure to only dispatch events from one finger
        int pointerIndex = ev.findPointerIndex(mCurrentPointerId);
        // findPointerIndex gives -1 when the tracked finger is absent from this event, and that
        // never equals an action index, so such events are swallowed as well.
        int eventIndex = ev.getActionIndex();
        if (eventIndex != pointerIndex)
            return true;

        // Store release time
        switch (ev.getAction()) {
            // On release the time is stored and tracking resets to -1; a press that then counts as
            // quick is not tracked, so its whole gesture is swallowed.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:
                mPrevReleaseTime = System.currentTimeMillis();
                mCurrentPointerId = -1;
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * A press 250 ms after the last release gives 250 < 400 and counts as quick; one 500 ms after
     * does not. While mPrevReleaseTime is still 0 the gap is huge, so the first press is never
     * quick.
     */
    private boolean isTouchQuick() {
        long currentTime = System.currentTimeMillis();
        return currentTime - mPrevReleaseTime < DELAY_TOUCH;
    }

    /**
     * Returns false for every event, so tiles given this listener take no part in a drag unless a
     * subclass overrides this.
     */
    @Override
    public boolean onDrag(View v, DragEvent event) {
        return false;
    }

    /**
     * Letter style 0 selects upper case; the drag tile and each of the mWordsCount tiles get the
     * same case.
     */
    public void applyLetterStyle() {
        mDragView.setUpperCase(PrefUtil.getLetterStyle(TherapyApplication.getInstance()) == 0);
        for (int i = 0; i < mWordsCount; i++) {
            TileView tileView = (TileView) getChildTileViewAt(i);
            // Reset Letter to be updated in new case
            tileView.setUpperCase(PrefUtil.getLetterStyle(TherapyApplication.getInstance()) == 0);
            tileView.setLetter(tileView.getLetter());
        }
    }

    /**
     * Appends the entries in key order, then pads with '*' up to mWordsCount; three entries with
     * mWordsCount 5 give those three strings followed by "**".
     */
    public String getLetters() {
        StringBuilder res = new StringBuilder();
        int i = 0;
        for (Map.Entry<Integer, String> entry : mWords.entrySet()) {
            res.append(entry.getValue());
            i++;
        }
        // Fill the rest with *
        for (; i<mWordsCount; i++)
            res.append("*");
        return res.toString();
    }

    public void setmDragView(TileView mDragView) {
        this.mDragView = mDragView;
    }
}
