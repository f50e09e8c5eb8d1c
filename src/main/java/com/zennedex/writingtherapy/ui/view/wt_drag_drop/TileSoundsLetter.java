/*
 * On touch down, plays a per-letter sound whose asset name is built from the letter's name, its
 * diacritic style and the language.
 */
package com.zennedex.writingtherapy.ui.view.wt_drag_drop;

import android.content.Context;
import android.media.MediaPlayer;

import com.zennedex.writingtherapy.util.LetterUtil;

public class TileSoundsLetter extends TileSounds {

    private String mLanguage;

    public TileSoundsLetter(Context context, MediaPlayer mediaPlayer, String language) {

        super(context, mediaPlayer);

        mLanguage = language;

    }

    @Override
    public void playTouchDown(char letter) {

        // For letter name N with no style and language fr, the file is wt_N_fr.m4a; with language
        // us it is wt_N.m4a, and a null language appends _null.
        StringBuilder stringBuilder = new StringBuilder("wt_");

        letter = Character.toLowerCase(letter);

        stringBuilder.append(LetterUtil.getLetterName(letter));

        // Add any diacritics
        String style = LetterUtil.getDiacriticStyle(letter);

        if (!style.isEmpty()) {

            stringBuilder.append('_');
            stringBuilder.append(style);
        }

        // Add the language suffix for non US languages
        if (!"us".equals(mLanguage)) {

            stringBuilder.append('_');
            stringBuilder.append(mLanguage);

        }

        stringBuilder.append(".m4a");

        playAssetSound(stringBuilder.toString());

    }

}
