package com.zennedex.namingtherappy.utils;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.zennedex.namingtherappy.database.model.Word;
import com.zennedex.therappylib.providerUtil.MediaProvider;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Plays the sounds of a play screen, one at a time: a word's recordings (built-in through the
 * media provider, custom from the sounds folder) and the describe cues. A new sound stops the one
 * playing. While a sound plays, the clickable views under the root other than the non-disabled
 * ones are disabled.
 */
public class SoundController {
    private final View mRoot;
    private final ArrayList<View> mNonDisabledViews;
    private final ArrayList<View> mDisabledViews = new ArrayList<>();
    private MediaPlayer mMediaPlayer;
    private boolean mPaused;

    public SoundController(View root, ArrayList<View> nonDisabledViews) {
        mRoot = root;
        mNonDisabledViews = nonDisabledViews;
    }

    /**
     * The word's sound with the given postfix: "" the word, "_1" phrase completion, "_2"
     * description, "_3" first sound.
     */
    public void playSound(Activity activity, Word word, String postfix) {
        playSound(activity, Uri.parse(PathUtil.getSound(word, postfix)), false);
    }

    /**
     * Plays a describe cue, e.g. "descriptionColour", from the media provider.
     */
    public void playCue(Activity activity, String name, String postfix) {
        playSound(activity, Uri.parse("content://" + MediaProvider.AUTHORITY + "/"
                + PathUtil.PREFIX_NAMING + name + postfix + Constants.SOUND_FILE_EXTENSION), false);
    }

    public void playSound(Activity activity, Uri uri, boolean isLooping) {
        release();
        mPaused = false;
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mMediaPlayer.setLooping(isLooping);
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (mp == mMediaPlayer && !mPaused) {
                    mp.start();
                    disableViews(mRoot);
                }
            }
        });
        // Also called after an error, as no error listener is set.
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                enableViews();
            }
        });
        try {
            mMediaPlayer.setDataSource(activity, uri);
            mMediaPlayer.prepareAsync();
        } catch (IOException | IllegalStateException e) {
            e.printStackTrace();
            release();
        }
    }

    public void onPause() {
        mPaused = true;
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            enableViews();
        }
    }

    public void onDestroy() {
        release();
    }

    private void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        enableViews();
    }

    private void disableViews(View view) {
        if (view.isClickable() && view.isEnabled() && !mNonDisabledViews.contains(view)) {
            view.setEnabled(false);
            mDisabledViews.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                disableViews(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private void enableViews() {
        for (View view : mDisabledViews) {
            view.setEnabled(true);
        }
        mDisabledViews.clear();
    }
}
