/*
 * Callbacks SentenceLayout uses to return words to the keyboard, report taps on correct words,
 * speak letters and look up keyboard words.
 */
package com.zennedex.writingtherapy.ui.drag_n_drop;

public interface SentenceInteractionListener {
    void onSentenceWordClick(int position);

    void onRightSentenceWordClick(String word);

    void speakWord(String text);

    void onSpeakerClick();

    void init(int i);

    String getWordOnIndex(int fromWhere);
}
