/*
 * Base for tile sounds: subclasses choose an asset file name per touch and pass it to
 * playAssetSound, which loads it into the shared MediaPlayer; the touch methods here do nothing.
 */
package com.zennedex.writingtherapy.ui.view.wt_drag_drop;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;

public class TileSounds {

    private Context mContext;
    private MediaPlayer mMediaPlayer;

    public TileSounds(Context context, MediaPlayer mediaPlayer) {

        mContext = context;
        mMediaPlayer = mediaPlayer;

    }

    public void playTouchDown(char letter) {

        // Override in sub-class

    }

    public void playTouchUp(char letter) {

        // Override in sub-class

    }

    protected void playAssetSound(String fileName) {

        try {

            AssetFileDescriptor afd = mContext.getAssets().openFd("sounds/" + fileName);

            // Resetting first lets the shared player take a new source; a missing asset is only
            // printed, while an IllegalStateException is rethrown with the playing flag and asset
            // path.
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            mMediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            throw new IllegalStateException("MediaPlayer playing = " + mMediaPlayer.isPlaying() + "\n" +
             " path = assets/" + fileName);
        }

    }

}
