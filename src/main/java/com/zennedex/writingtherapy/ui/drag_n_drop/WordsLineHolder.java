/*
 * Wraps one inflated line template. The root RelativeLayout is only used to show or hide the whole
 * line, and GONE removes it from layout. Tiles are added, read by index and cleared on the inner
 * LinearLayout.
 */
package com.zennedex.writingtherapy.ui.drag_n_drop;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zennedex.writingtherapy.R;

public class WordsLineHolder {
    RelativeLayout mRoot;
    LinearLayout mWordsLine;

    public WordsLineHolder(View root) {
        mRoot = (RelativeLayout) root.findViewById(R.id.line_root);
        mWordsLine = (LinearLayout) root.findViewById(R.id.words_line);
    }

    public void addView(View child) {
        mWordsLine.addView(child);
    }

    public View getChildAt(int pos) {
        return mWordsLine.getChildAt(pos);
    }

    public void removeViews() {
        mWordsLine.removeAllViews();
    }

    public void setVisible(boolean visible) {
        mRoot.setVisibility(visible? View.VISIBLE : View.GONE);
    }

    public void showLineEnding(boolean show) {
    }
}
