/*
 * Maps a play-mode code to the help overlay presenter for that mode, building it with the given
 * activity and overlay layout.
 */
package com.zennedex.writingtherapy.ui.overlay;

import android.app.Activity;

import com.zennedex.therappylib.util.overlay.OverlayLayout;
import com.zennedex.writingtherapy.ui.activity.PlayActivity;

/**
 * Picks the help overlay presenter for a play mode.
 */
public class OverlayPresenterFactory {

    public static WritingBaseOverlayPresenter getOverlayPresenter(int mode, Activity activity, OverlayLayout overlayLayout) {
        switch (mode) {
            case PlayActivity.MODE_FILL_BLANK:
                return new FillBlankOverlayPresenter(activity, overlayLayout);
            case PlayActivity.MODE_SPELL_SEE:
                return new SpellSeeOverlayPresenter(activity, overlayLayout);
            case PlayActivity.MODE_SPELL_HEAR:
                return new SpellHearOverlayPresenter(activity, overlayLayout);
            // Copy mode and any unrecognised mode code fall through to the default branch. An
            // unknown value therefore yields the copy presenter, never an error or null.
            case PlayActivity.MODE_COPY:
            default:
                return new CopyOverlayPresenter(activity, overlayLayout);
        }
    }
}
