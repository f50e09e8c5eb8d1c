package com.zennedex.writingtherapy.ui.overlay;

import com.zennedex.therappylib.util.overlay.OverlayPresenter;

/**
 * Interface listening to overlay presenter changes state.
 */
public interface WritingOverlayHideListener extends OverlayPresenter.HideListener {
    /**
     * Called when the check area is tapped while the check overlay shows, before it hides.
     */
    void onOverlayCheckClick();
}
