/*
 * Builds and shows the help overlay for the spell-what-you-hear exercise. showHelpOverlayFirstTime
 * shows it only while the stored SpellHear flag is unset, then sets that flag so later calls do
 * nothing; showHelpOverlay just defers to the base class. initHelpOverlay adds the hint callout
 * only when the hint button is visible. It then adds the check, image and answer callouts, the
 * answer using its own image text, and the close button.
 */
package com.zennedex.writingtherapy.ui.overlay;

import android.app.Activity;
import android.view.View;

import com.zennedex.therappylib.util.overlay.OverlayLayout;
import com.zennedex.writingtherapy.R;
import com.zennedex.writingtherapy.util.PrefUtil;

public class SpellHearOverlayPresenter extends WritingBaseOverlayPresenter {

    public SpellHearOverlayPresenter(Activity activity, OverlayLayout overlayLayout) {
        super(activity, overlayLayout);
    }

    @Override
    public void showHelpOverlayFirstTime() {
        if(PrefUtil.getOverlaySeenSpellHear(mOverlayLayout.getContext()))
            return;

        showHelpOverlay();
        PrefUtil.setOverlaySeenSpellHear(mOverlayLayout.getContext());
    }

    @Override
    public void showHelpOverlay() {
        super.showHelpOverlay();
    }

    @Override
    protected void initHelpOverlay() {
        if (mHint.getVisibility() == View.VISIBLE)
            addHintButtonOverlay(R.string.wt_overlay_hint,
                    R.dimen.wt_hint_instruction_width,
                    R.dimen.wt_instruction_height);
        addCheckButtonOverlay(R.string.wt_overlay_check,
                R.dimen.wt_hint_instruction_width,
                R.dimen.wt_instruction_height);
        addImageInstruction(R.string.wt_overlay_image,
                R.dimen.wt_image_instruction_width,
                R.dimen.wt_big_instruction_height);
        addAnswerOverlay(R.string.wt_overlay_swyh_image,
                R.dimen.wt_answer_instruction_width,
                R.dimen.wt_big_instruction_height);
        addCloseButton();
        mState = 2;
    }
}
