/*
 * Callbacks a keyboard tile layout raises; onWordClick returns whether the tapped word was taken.
 */
package com.zennedex.writingtherapy.ui.drag_n_drop;

public interface KeyboardInteractionListener {
    boolean onWordClick(int position);

    void speakWord(String word);
}
