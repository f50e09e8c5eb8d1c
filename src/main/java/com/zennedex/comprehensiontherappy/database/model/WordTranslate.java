package com.zennedex.comprehensiontherappy.database.model;

/**
 * A row of the word_translate table: the word shown for a keyword in one language.
 */
public class WordTranslate {

    private String keyword;
    private String language;
    private String word;

    public String getKeyword() {
        return keyword;
    }

    public String getLanguage() {
        return language;
    }

    public String getWord() {
        return word;
    }
}
