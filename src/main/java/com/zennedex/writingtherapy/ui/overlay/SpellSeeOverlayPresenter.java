/*
 * Builds and shows the help overlay for the spell-what-you-see exercise, with its own placement of
 * the hint and check callouts. showHelpOverlayFirstTime reads the SpellSee shown flag and, if
 * unset, shows the overlay and then records it as seen. The hint and check overrides highlight
 * their button's shifted on-screen bounds and make a callout whose gravity depends on tablet or
 * phone. They then hand off to the overridden addInstruction, which uses that gravity to pick a
 * side. initHelpOverlay adds the hint callout only when the hint button is visible. It then adds
 * the check callout, an image window and the close button.
 */
package com.zennedex.writingtherapy.ui.overlay;

import android.app.Activity;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennedex.therappylib.util.overlay.OverlayLayout;
import com.zennedex.writingtherapy.R;
import com.zennedex.writingtherapy.util.PrefUtil;

public class SpellSeeOverlayPresenter extends WritingBaseOverlayPresenter {


    public SpellSeeOverlayPresenter(Activity activity, OverlayLayout overlayLayout) {
        super(activity, overlayLayout);
    }

    @Override
    public void showHelpOverlayFirstTime() {
        if(PrefUtil.getOverlayShownSpellSee(mOverlayLayout.getContext()))
            return;

        showHelpOverlay();
        PrefUtil.setOverlaySeenSpellSee(mOverlayLayout.getContext());
    }

    @Override
    public void showHelpOverlay() {
        super.showHelpOverlay();
    }

    /**
     * The gravity checks compare exact combined values, so only CENTER_VERTICAL plus LEFT (tablet)
     * or plus RIGHT (phone) take the first branch. On a phone with right gravity, bounds.right
     * 700, width 300 and offset 20 give leftMargin 420, putting the callout's right edge at 720.
     * Other gravities start at bounds.left minus the offset, so left 100 gives 80.
     */
    @Override
    protected void addInstruction(Rect bounds, TextView instruction, int pos) {
        RelativeLayout.LayoutParams instructParams = (RelativeLayout.LayoutParams) instruction.getLayoutParams();
        instructParams.topMargin = getTopMargin(bounds, pos, instructParams);
        if (isTablet()) {
            // Tablets align instructions to the parent's left or right edge
            if (instruction.getGravity() == Gravity.CENTER_VERTICAL + Gravity.LEFT) {
                instructParams.leftMargin = getDimenInPixels(R.dimen.navigation_button_margin);
                instructParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            } else {
                instructParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                instructParams.rightMargin = getDimenInPixels(R.dimen.navigation_button_margin);
            }
        } else {
            if (instruction.getGravity() == Gravity.CENTER_VERTICAL + Gravity.RIGHT)
                instructParams.leftMargin = bounds.right - instructParams.width + mInstructionOffset;
            else
                instructParams.leftMargin = bounds.left - mInstructionOffset;
        }
        addCustomView(instruction, instructParams);
    }

    /**
     * Places the instruction depending on the device type
     */
    @Override
    protected void addHintButtonOverlay(int stringResId, int widthRimenSpecId, int heightDimenSpecId) {
        Rect bound = new Rect();
        mHint.getGlobalVisibleRect(bound);
        // Shift bounds by the views offset
        bound.offset(mViewsOffset.x, mViewsOffset.y);
        // The same shifted rectangle is highlighted under the key "hint" and used to place the
        // callout, so the two line up.
        mOverlayLayout.addRectangle(bound, "hint");
        // Tablets pin the hint callout to the parent's left edge, while phones place it from the
        // hint's right edge; addCheckButtonOverlay uses the opposite gravities.
        TextView instruction = makeInstructionTextView(stringResId, widthRimenSpecId,
                heightDimenSpecId, isTablet()? Gravity.CENTER_VERTICAL + Gravity.LEFT : Gravity.CENTER_VERTICAL + Gravity.RIGHT);
        addInstruction(bound, instruction, 3);
    }

    /**
     * Places the instruction depending on the device type
     */
    @Override
    protected void addCheckButtonOverlay(int stringResId, int widthRimenSpecId, int heightDimenSpecId) {
        Rect bound = new Rect();
        mCheck.getGlobalVisibleRect(bound);
        // Shift bounds by the views offset
        bound.offset(mViewsOffset.x, mViewsOffset.y);
        // Registered under the key "check", from the same shifted rectangle that positions the
        // callout.
        mOverlayLayout.addRectangle(bound, "check");
        TextView instruction = makeInstructionTextView(stringResId, widthRimenSpecId,
                heightDimenSpecId, isTablet()? Gravity.CENTER_VERTICAL + Gravity.RIGHT : Gravity.CENTER_VERTICAL + Gravity.LEFT);
        addInstruction(bound, instruction, 3);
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
        // Uses a single image window where the other exercises' presenters add separate image and
        // answer callouts.
        addImageWindow(R.string.wt_overlay_swys_image,
                R.dimen.wt_answer_instruction_width,
                R.dimen.wt_big_instruction_height);
        addCloseButton();
        mState = 2;
    }
}
