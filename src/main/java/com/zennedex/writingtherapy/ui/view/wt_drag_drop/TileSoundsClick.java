/*
 * Plays the same asset for every letter: wttileup.m4a on touch down and wttiledown.m4a on touch
 * up.
 */
package com.zennedex.writingtherapy.ui.view.wt_drag_drop;

import android.content.Context;
import android.media.MediaPlayer;

public class TileSoundsClick extends TileSounds {

    public TileSoundsClick(Context context, MediaPlayer mediaPlayer) {

        super(context, mediaPlayer);

    }

    @Override
    public void playTouchDown(char letter) {
        playAssetSound("wttileup.m4a");
    }

    @Override
    public void playTouchUp(char letter) {

        playAssetSound("wttiledown.m4a");

    }

}
