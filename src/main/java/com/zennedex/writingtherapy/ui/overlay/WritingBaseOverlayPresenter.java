/*
 * Builds the coach-mark overlays drawn over a writing exercise screen. The constructor looks up
 * the screen's hint, check, target text, image, answer and overlay-button views in the activity.
 * Each add* method then reads one view's global visible rectangle, shifts it by the inherited
 * mViewsOffset, and may shrink or grow it. It registers the rectangle under a tag in the overlay
 * layout and places a sized instruction TextView relative to it. showCheckOverlay and
 * showHelpOverlay recompute the offset, rebuild the layout only when mState names a different
 * overlay, and then show it.
 */
package com.zennedex.writingtherapy.ui.overlay;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennedex.therappylib.util.Log;
import com.zennedex.therappylib.util.overlay.OverlayLayout;
import com.zennedex.therappylib.util.overlay.OverlayPresenter;
import com.zennedex.therappylib.util.overlay.OverlayUtil;
import com.zennedex.writingtherapy.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Contains methods for creating and presenting overlays for the Writing Activities
 */
public abstract class WritingBaseOverlayPresenter extends OverlayPresenter {

    /**
     * Marker annotation with source retention, so it is dropped at compile time. It documents that
     * an int holds NOT_INITED, CHECK_OVERLAY or HELP_OVERLAY.
     */
    @Retention(RetentionPolicy.SOURCE)
    protected @interface OverlayState {
    }

    ;

    /**
     * Source-only marker for ints that hold one of TO_LEFT, TO_RIGHT, TO_BOTTOM, TO_TOP or
     * ON_POSITION.
     */
    @Retention(RetentionPolicy.SOURCE)
    protected @interface InstructionPosition {
    }

    ;


    /**
     * Starting state that matches neither overlay, so the first call to either show method always
     * builds its content.
     */
    protected static final int NOT_INITED = -1;
    protected static final int CHECK_OVERLAY = 1;


    protected static final int HELP_OVERLAY = 2;

    private static final String TAG = "WritingBaseOverlayPresenter";

    /**
     * Where an instruction sits relative to its rectangle. getTopMargin and getLeftMargin read
     * these values; any other value falls into their centring branch.
     */
    protected static final int TO_LEFT = 0;
    protected static final int TO_RIGHT = 1;
    protected static final int TO_BOTTOM = 2;
    protected static final int TO_TOP = 3;
    protected static final int ON_POSITION = 4;

    /**
     * Tags for the rectangles registered with the overlay layout. addCopyArrow reads the
     * TAG_TARGETTEXT and TAG_ANSWER rectangles back by tag.
     */
    protected static final String TAG_TARGETTEXT = "target_text";
    protected static final String TAG_ANSWER = "answer";
    protected static final String TAG_CHECK = "check";
    protected static final String TAG_HINT = "hint";
    protected static final String TAG_IMAGE = "image";

    // width / height of the copy arrow
    private static final float ARROW_RATIO = 0.585f;

    /**
     * Share of the answer panel's width kept visible. A 1000 px wide panel loses (1000 - 760) / 2
     * = 120 px on each side.
     */
    private static final float ANSWER_CUT_FACTOR = 0.76f;

    /**
     * Keeps 60% of the target text width. A 500 px rect loses (500 - 300) / 2 = 100 px per side.
     */
    private static final float TASK_CUT_FACTOR = 0.6f;


    /**
     * A factor above 1 makes the cut negative, so the window grows. For a 500 px image, (500 -
     * 510) / 2 = -5, so each edge moves 5 px outward. Tablets use the same value.
     */
    private static final float IMAGE_CUT_FACTOR_PHONES = 1.02f;
    private static final float IMAGE_CUT_FACTOR_TABLETS = IMAGE_CUT_FACTOR_PHONES;


    /**
     * Records which overlay's content is currently in mOverlayLayout; the show methods compare it
     * to skip rebuilding.
     */
    @OverlayState
    protected int mState = NOT_INITED;


    protected View mOverlayButton;
    protected View mHint, mCheck, mTargetText, mImage, mAnswer;
    protected WritingOverlayHideListener mHideListener;

    /**
     * The layout is set before the views are looked up, and the lookups need the activity's
     * content already inflated. If an id is absent, findViewById returns null, and the matching
     * add* method fails on first use.
     */
    public WritingBaseOverlayPresenter(Activity context, OverlayLayout layout) {
        super(context);
        setOverlayLayout(layout);
        initViews(context);
    }

    private void initViews(Activity context) {
        mHint = context.findViewById(R.id.hintButton);
        mCheck = context.findViewById(R.id.checkButton);
        mTargetText = context.findViewById(R.id.targetText);
        mImage = context.findViewById(R.id.targetImage);
        mAnswer = context.findViewById(R.id.targetLettersPanel);
        mOverlayButton = context.findViewById(R.id.btn_overlay);
    }


    /**
     * Drops the references to activity views before the superclass cleanup, so no add* method may
     * run after this.
     */
    @Override
    public void onDestroy() {
        mHint = null;
        mCheck = null;
        mImage = null;
        mTargetText = null;
        mAnswer = null;
        mOverlayButton = null;
        super.onDestroy();
    }

    /**
     * prepare and present check overlay
     */
    public void showCheckOverlay() {
        // The offset is recomputed on every show, even when the existing content is reused. Only
        // rectangles built afterwards use the new value.
        calcViewsOffset();

        // Content is rebuilt only when switching overlays, so repeated calls reuse the existing
        // views.
        if (mState != CHECK_OVERLAY) {
            initCheckOverlay();
        }

        show();
    }

    /**
     * prepare and present help overlay
     */

    public void showHelpOverlay() {
        calcViewsOffset();

        if (mState != HELP_OVERLAY) {
            initHelpOverlay();
        }

        show();
    }

    /**
     * Clears whatever the layout holds before adding the single check window; without the clear,
     * help content would remain underneath.
     */
    protected void initCheckOverlay() {
        mOverlayLayout.removeAllViews();
        addCheckButtonWindow();
        mState = CHECK_OVERLAY;
    }

    /**
     * showHelpOverlay calls this whenever mState is not HELP_OVERLAY. Unless an implementation
     * sets mState itself, the help content is rebuilt on every call.
     */
    protected abstract void initHelpOverlay();


    /**
     * Same as the four-argument version with text centred both ways.
     */
    protected TextView makeInstructionTextView(int textRes, int widthRes, int heightRes) {

        return makeInstructionTextView(textRes,widthRes,heightRes, Gravity.CENTER);
    }


    /**
     * Builds a bold instruction label with a fixed pixel size taken from the two dimension
     * resources. It carries fresh RelativeLayout params that the caller later fills with margins
     * and rules. The gravity only aligns text inside that box, but the other addInstruction
     * overload also reads it to choose the box's side.
     */
    protected TextView makeInstructionTextView(int textRes, int widthRes, int heightRes, int gravitySettings) {

        Context context = mOverlayLayout.getContext();
        TextView customView = OverlayUtil.getTextViewWithLineSpacing(textRes,context, R.dimen.wt_instruction_text_size);
        customView.setText(textRes);
        customView.setTypeface(getFont(), Typeface.BOLD);

        int width = getDimenInPixels(widthRes);
        int height = getDimenInPixels(heightRes);
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(width, height);

        customView.setLayoutParams(p);

        customView.setGravity(gravitySettings);

        return customView;
    }

    /**
     * Creates and adds instruction to mOverlayLayout
     * Needs dimensions of textView, overlayed view rectangle and instruction position (constants of InstructionPosition )
     * Adds margin to given the position of view
     */
    protected void addInstruction(Rect rect, int textRes, int widthRes, int heightRes, int position, boolean isMainText) {

        // The box is positioned from the rectangle alone. Main texts are then enlarged to the main
        // instruction size without changing the box, so long text may need a larger height
        // resource.
        TextView customView = makeInstructionTextView(textRes, widthRes, heightRes);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) customView.getLayoutParams();

        lp.topMargin = getTopMargin(rect,position,lp);

        lp.leftMargin = getLeftMargin(rect,position,lp);


        if (isMainText) {
            customView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimenInPixels(R.dimen.wt_main_instruction_text_size));
        }

        addCustomView(customView, lp);

    }
    /**
     * Adds the given instruction to mOverlayLayout
     * Needs overlayed view rectangle and instruction position (constants of InstructionPosition )
     * Horizontal placement depends on the gravity of the text view
     */

    protected void addInstruction(Rect rect, TextView instructionText, @InstructionPosition int position) {

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) instructionText.getLayoutParams();
        lp.topMargin = getTopMargin(rect, position, lp);
        if (isTablet()) {
            if (instructionText.getGravity() == (Gravity.CENTER_VERTICAL | Gravity.LEFT)) {
                lp.leftMargin = getDimenInPixels(R.dimen.navigation_button_margin);
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            } else {
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                lp.rightMargin = getDimenInPixels(R.dimen.navigation_button_margin);
            }

        } else {
            if (instructionText.getGravity() == (Gravity.CENTER_VERTICAL | Gravity.RIGHT)) {
                // Right-aligned on phones: with rect.right 900, width 300 and offset 20,
                // leftMargin is 620, so the box ends 20 px past the rect.
                lp.leftMargin = rect.right - lp.width + mInstructionOffset;
            } else {
                lp.leftMargin = rect.left - mInstructionOffset;
            }

        }
        addCustomView(instructionText, lp);
    }

    /**
     * getDimensionPixelOffset truncates the scaled value to a whole pixel.
     */
    protected int  getDimenInPixels(int dimensionId){
        return mOverlayLayout.getContext().getResources().getDimensionPixelOffset(dimensionId);

    }

    /**
     * ON_POSITION, TO_LEFT and TO_RIGHT centre the box vertically on the rect. For top 100, bottom
     * 300 and height 80, that gives (400 - 80) / 2 = 160. TO_BOTTOM starts the box at rect.bottom,
     * and TO_TOP ends it at rect.top.
     */
    protected int getTopMargin(Rect outerRect, @InstructionPosition int position, RelativeLayout.LayoutParams lp){
        int margin;
        if (position == ON_POSITION) {
            margin = (outerRect.top + outerRect.bottom - lp.height) / 2;
        } else if (position == TO_BOTTOM || position == TO_TOP) {
            margin = getInstructionOffset(position, outerRect);
            if (position == TO_TOP) {
                margin = margin - lp.height;
            }
        } else {

            margin = (outerRect.top + outerRect.bottom - lp.height) / 2;
        }
        return margin;

    }

    /**
     * ON_POSITION, TO_TOP and TO_BOTTOM centre the box horizontally. TO_RIGHT starts it
     * mInstructionOffset past the right edge, and TO_LEFT ends it that far before the left edge.
     */
    protected int getLeftMargin(Rect outerRect, @InstructionPosition int position, RelativeLayout.LayoutParams lp){
        int margin;
        if (position == ON_POSITION) {
            margin =(outerRect.right + outerRect.left - lp.width) / 2;
        } else if (position == TO_LEFT || position == TO_RIGHT) {
            margin = getInstructionOffset(position, outerRect);

            if (position == TO_LEFT) {
                margin = margin - lp.width;
            }


        } else {
            margin = (outerRect.left + outerRect.right - lp.width) / 2;
        }
        return margin;

    }

    /**
     * Vertical placements add no gap, while horizontal ones add mInstructionOffset. Any other
     * position returns 0, though the callers only pass the four side values.
     */
    private int getInstructionOffset(@InstructionPosition int position, Rect outerRect) {
        int margin = 0;
        if (position == TO_BOTTOM) {
            margin = outerRect.bottom;
        } else if (position == TO_TOP) {
            margin = outerRect.top;
        } else if (position == TO_RIGHT) {
            margin = outerRect.right + mInstructionOffset;

        } else if (position == TO_LEFT) {
            margin = outerRect.left - mInstructionOffset;
        }
        return margin;

    }

    /**
     * Adds an empty, fully transparent View exactly covering the rect. Touches inside that area
     * reach it, so a listener can be attached.
     */
    protected View addViewOnTop(Rect rect) {

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(rect.width(), rect.height());

        lp.topMargin = rect.top;
        lp.leftMargin = rect.left;

        View customView = new View(mOverlayLayout.getContext());
        mOverlayLayout.addView(customView, lp);

        return customView;

    }


    /**
     * Whether the device uses the tablet layout.
     */

    protected boolean isTablet() {
        // Reads a boolean resource, so the answer follows the configuration qualifiers the
        // resources use.
        return mOverlayLayout.getContext().getResources().getBoolean(R.bool.tablet_screen);
    }


    /**
     * Crops visible part of the view according the 2 passed factors
     */
    private void cropWindow(Rect rect, float widthCutFactor, float heightCutFactor) {
        // Trims equal amounts from both sides, so the rect stays centred. Integer division drops
        // an odd pixel. A height factor of exactly 1 skips the vertical cut entirely.
        int width = rect.width();
        int left = rect.left;
        int cut = (width - (int) (width * widthCutFactor)) / 2;
        rect.left = left + cut;
        rect.right = rect.right - cut;
        if (heightCutFactor == 1) {
            return;
        }
        int height = rect.height();
        int top = rect.top;
        cut = (height - (int) (height * heightCutFactor)) / 2;
        rect.top = top + cut;
        rect.bottom = rect.bottom - cut;
    }


    /**
     * Crops visible part of the view according the passed factor
     */
    private void cropWindow(Rect rect, float widthCutFactor) {
        // Crops horizontally only; the height is left untouched.
        cropWindow(rect, widthCutFactor, 1);
    }

    ;


    protected void addCloseButton() {

        Context context = mOverlayLayout.getContext();
        ImageView ib = new ImageView(context);
        // This is the button's own params object, so the icon takes the button's rules and
        // margins. Width and height are set to the button's current measured size, which is 0 if
        // it has not been laid out yet.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mOverlayButton.getLayoutParams();
        lp.width = mOverlayButton.getWidth();
        lp.height = mOverlayButton.getHeight();

        ib.setLayoutParams(lp);
        ib.setImageResource(R.drawable.ic_x_overlay);

        int padding = getDimenInPixels(R.dimen.main_button_padding);
        ib.setPadding(padding, padding, padding, padding);


        mOverlayLayout.addView(ib);


    }

    protected void addHintButtonOverlay(int textRes, int widthRes, int heightRes) {

        // Defining view rectangle
        Rect rect = new Rect();
        // The hint instruction goes above the button with left gravity. On phones it starts
        // mInstructionOffset left of the button; on tablets it is pinned left.
        mHint.getGlobalVisibleRect(rect);
        rect.offset(mViewsOffset.x, mViewsOffset.y);
        mOverlayLayout.addRectangle(rect, TAG_HINT);

        addInstruction(rect, makeInstructionTextView(textRes, widthRes, heightRes, Gravity.CENTER_VERTICAL | Gravity.LEFT), TO_TOP);

    }

    protected void addCheckButtonOverlay(int textRes, int widthRes, int heightRes) {

        // Defining view rectangle
        Rect rect = new Rect();
        // Same as the hint, but with right gravity, so on phones the text ends past the check
        // button's right edge.
        mCheck.getGlobalVisibleRect(rect);
        rect.offset(mViewsOffset.x, mViewsOffset.y);

        mOverlayLayout.addRectangle(rect, TAG_CHECK);
        addInstruction(rect, makeInstructionTextView(textRes, widthRes, heightRes, Gravity.CENTER_VERTICAL | Gravity.RIGHT), TO_TOP);

    }


    protected void addCheckButtonWindow() {

        Rect rect = new Rect();
        mCheck.getGlobalVisibleRect(rect);
        rect.offset(mViewsOffset.x, mViewsOffset.y);

        mOverlayLayout.addRectangle(rect, TAG_CHECK);
        // The covering view makes the check button area clickable through the overlay. Clicks do
        // nothing when no listener is set. The check callback fires only in the check overlay,
        // while any overlay is hidden.
        addViewOnTop(rect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick: on Check click");
                if (mHideListener != null) {
                    if(mState == CHECK_OVERLAY){
                        mHideListener.onOverlayCheckClick();
                    }
                  hideOverlay();
                }

            }
        });
    }

    /**
     * Keeps a typed reference because only this listener type has onOverlayCheckClick; the
     * superclass still gets it for hiding.
     */
    public void setHideListener(WritingOverlayHideListener hideListener) {
        super.setHideListener(hideListener);
        mHideListener = hideListener;
    }

    ;

    protected void addImageInstruction(int textRes, int widthRes, int heightRes) {

        // Defining view rectangle
        Rect rect = new Rect();
        // The image instruction is centred on the uncropped image rect, and no window is
        // registered for it.
        mImage.getGlobalVisibleRect(rect);
        rect.offset(mViewsOffset.x, mViewsOffset.y);

        addInstruction(rect, textRes, widthRes, heightRes, ON_POSITION,false);

    }

    protected void addImageWindow(int textRes, int widthRes, int heightRes) {
        // Defining view rectangle
        Rect rect = new Rect();
        mImage.getGlobalVisibleRect(rect);
        rect.offset(mViewsOffset.x, mViewsOffset.y);
        float cutFactorWidth = 1f;
        float cutFactorHeight = 1f;
        // Both branches currently pick the same factor, so phones and tablets get identical
        // windows.
        if (isTablet()) {
            cutFactorHeight = IMAGE_CUT_FACTOR_TABLETS;
            cutFactorWidth = IMAGE_CUT_FACTOR_TABLETS;
        } else {
            cutFactorHeight = IMAGE_CUT_FACTOR_PHONES;
            cutFactorWidth = IMAGE_CUT_FACTOR_PHONES;
        }
        cropWindow(rect, cutFactorWidth, cutFactorHeight);
        mOverlayLayout.addRectangle(rect, TAG_IMAGE);

        addInstruction(rect, textRes, widthRes, heightRes, TO_BOTTOM, true);

    }


    protected void addAnswerOverlay(int textRes, int widthRes, int heightRes) {
        // Defining view rectangle
        Rect rect = new Rect();
        mAnswer.getGlobalVisibleRect(rect);
        rect.offset(mViewsOffset.x, mViewsOffset.y);

        // Crops the answer panel horizontally before it is registered, so the instruction below
        // centres on the narrowed window.
        cropWindow(rect, ANSWER_CUT_FACTOR);

        mOverlayLayout.addRectangle(rect, TAG_ANSWER);
        addInstruction(rect, textRes, widthRes, heightRes, TO_BOTTOM, true);

    }

    /**
     * Registers the cropped answer window without any instruction text.
     */
    protected void addAnswerWindow() {
        // Defining view rectangle
        Rect rect = new Rect();
        mAnswer.getGlobalVisibleRect(rect);
        rect.offset(mViewsOffset.x, mViewsOffset.y);
        cropWindow(rect, ANSWER_CUT_FACTOR);
        mOverlayLayout.addRectangle(rect, TAG_ANSWER);

    }

    protected void addTaskTextOverlay(int textRes, int widthRes, int heightRes) {

        // Defining view rectangle
        Rect rect = new Rect();
        mTargetText.getGlobalVisibleRect(rect);
        rect.offset(mViewsOffset.x, mViewsOffset.y);


        // Crops the target text before registering it; its main instruction then sits directly
        // above the window.
        cropWindow(rect, TASK_CUT_FACTOR);

        mOverlayLayout.addRectangle(rect, TAG_TARGETTEXT);
        addInstruction(rect, textRes, widthRes, heightRes, TO_TOP, true);


    }




    protected void addCopyArrow() {

        // Both tagged rectangles must already be registered. The arrow spans the gap between the
        // text bottom and the answer top, minus mInstructionOffset. For 400, 600 and an offset of
        // 40, the height is 160 and the width is (int)(160 * 0.585) = 93.
        int topOfText = mOverlayLayout.getRectBottom(TAG_TARGETTEXT);

        int topOfAnswer = mOverlayLayout.getRectTop(TAG_ANSWER);


        int height = topOfAnswer - topOfText - mInstructionOffset;
        int width = (int) (height * ARROW_RATIO);


        ImageView answerLeftCurlyBracket = new ImageView(mOverlayLayout.getContext());
        answerLeftCurlyBracket.setImageResource(R.drawable.wt_overlay_copy_arrow);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);

        int leftOfText = mOverlayLayout.getRectLeft(TAG_TARGETTEXT);

        // Starts slightly left of the text window: a left edge of 200 gives a margin of 180. The
        // top begins half an offset below the text.
        lp.leftMargin = (int) (leftOfText * 0.9f);
        lp.topMargin = topOfText + mInstructionOffset / 2;


        answerLeftCurlyBracket.setLayoutParams(lp);
        mOverlayLayout.addView(answerLeftCurlyBracket);

    }
    /**
     * Overrides the superclass value with no navigation bar height for these layouts.
     */
    @Override
    public int getNavBarHeight() {
        return 0;
    }
    /**
     * prepare and present help overlay for the first time
     */

    abstract public void showHelpOverlayFirstTime();

}
