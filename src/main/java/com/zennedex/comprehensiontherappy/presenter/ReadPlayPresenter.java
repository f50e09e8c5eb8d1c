/*
 * Runs the Read mode of play on top of BasePlayPresenter. It supplies the preference key names for
 * trial count, field size and difficulty, and builds each trial's image fragment from the
 * in-memory current trial or from the trial table. It shows the target word as text and sends the
 * hint button to the repeat action. On first use it lays out overlay guides relative to the hint
 * and repeat button rectangles.
 */
package com.zennedex.comprehensiontherappy.presenter;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zennedex.comprehensiontherappy.R;
import com.zennedex.comprehensiontherappy.database.TrialTable;
import com.zennedex.comprehensiontherappy.database.model.Trial;
import com.zennedex.comprehensiontherappy.ui.activity.PlayActivity;
import com.zennedex.comprehensiontherappy.ui.fragment.PlayFragment;
import com.zennedex.comprehensiontherappy.util.PrefUtil;
import com.zennedex.therappylib.util.Log;
import com.zennedex.therappylib.util.overlay.OverlayLayout;
import com.zennedex.therappylib.util.overlay.OverlayPresenter;
import com.zennedex.therappylib.util.overlay.OverlayUtil;

/**
 * Presenter that handles the Read play UI and the Read play logic
 */

public class ReadPlayPresenter extends BasePlayPresenter {

    private static final String TAG = "ReadPlayPresenter";

    public ReadPlayPresenter(PlayActivity playActivity, Bundle args, SQLiteDatabase database) {
        // The mode value 2 passed here is the same value getPlayMode returns, so the two should
        // change together.
        super(playActivity, args, database, 2);
    }

    @Override
    protected String getNumTrials() {
        // Returns a preference key name, not the trial count itself.
        return "number_trials_read";
    }

    @Override
    protected String getFieldSize() {
        return "ct_field_size_read";
    }

    @Override
    protected String getDifficultyLevel() {
        return "ct_difficulty_read";
    }

    /**
     * Loads the content, hides the repeat button and sets the read hint image
     */
    @Override
    public void loadContentView(Bundle savedInstanceState) {
        super.loadContentView(savedInstanceState);
        // Read mode has no visible repeat button, so the hint button takes over its action (see
        // onHintButton).
        mPlayActivity.hideRepeatButton();
        mPlayActivity.setHintButtonImage(R.drawable.ct_ic_hint_read);
    }

    @Override
    public void onHintButton() {
        super.onHintButton();
        // After the base hint handling, the hint also triggers the repeat action, so the word can
        // still be replayed without the hidden button.
        onRepeatButton();
    }

    @Override
    public Fragment getTrialFragment(int trialNumber) {
        super.getTrialFragment(trialNumber);
        Trial trial;
        // Reuses the cached current trial to skip a database read. Any other trial is loaded by
        // key trialNumber + 1, so trial 0 loads row 1. That row must exist, or building the
        // fragment fails on a null trial.
        if (trialNumber == mCurrentTrialNumber && mCurrentTrial != null) {
            trial = mCurrentTrial;
        } else {
            trial = TrialTable.getTrial(mDatabase, trialNumber + 1);
        }

        Log.d(TAG, "getTrialFragment: trial = " + trial);

        return PlayFragment.newImageInstance(
                trialNumber,
                trial.generateImageTrial(),
                trial.getTargetPosition());
    }

    @Override
    protected void onCurrentTrialChange(boolean findTarget, boolean enabled) {
        super.onCurrentTrialChange(findTarget, enabled);
        // Runs after the base update, so the target text always follows whatever trial the base
        // class made current.
        mPlayActivity.setTargetText(mCurrentTrial.getTargetWord().getWord());
    }

    @Override
    public void sendOverlayViews(OverlayLayout overlay) {
        int padding =
                mPlayActivity.getResources().getDimensionPixelOffset(R.dimen.main_button_padding);
        OverlayPresenter presenter = mPlayActivity.getOverlayPresenter();
        //add Hear the word text views
        TextView hearTheWordText =
                OverlayUtil.getTextView(
                        R.string.hear_the_word,
                        mPlayActivity.getApplicationContext(),
                        R.dimen.overlay_text_size_medium);
        hearTheWordText.setTypeface(mPlayActivity.getOverlayPresenter().getFont());
        RelativeLayout.LayoutParams hearTheWordTextParams =
                OverlayUtil.createParams(mPlayActivity, R.dimen.overlay_text_width,
                        R.dimen.overlay_text_height);
        // Places the text a padding gap below the hint button, horizontally centred on that
        // button's left and right edges.
        hearTheWordTextParams.topMargin = overlay.getRectBottom("TAG_HINT") + padding;
        hearTheWordTextParams.leftMargin =
                OverlayUtil.getCenter(overlay.getRectRight("TAG_HINT"),
                        overlay.getRectLeft("TAG_HINT"),
                        hearTheWordTextParams.width);
        hearTheWordText.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        presenter.addCustomView(hearTheWordText, hearTheWordTextParams);

        //add Line
        ImageView image = OverlayUtil.getOverlayImage(R.drawable.ic_line,
                mPlayActivity.getApplicationContext());
        RelativeLayout.LayoutParams imageParams =
                OverlayUtil.createParams(mPlayActivity, R.dimen.line_width, R.dimen.line_height);
        // Puts the line's bottom edge one padding above the repeat button. For example, with a top
        // of 500, padding 16 and height 100, the margin is 384 and the line ends at 484.
        imageParams.topMargin = overlay.getRectTop("TAG_REPEAT") - padding
                - imageParams.height;
        imageParams.leftMargin =
                OverlayUtil.getCenter(overlay.getRectRight("TAG_REPEAT"),
                        overlay.getRectLeft("TAG_REPEAT"),
                        imageParams.width);
        presenter.addCustomView(image, imageParams);

        //add Read the instructions text views
        TextView readInstructionsText =
                OverlayUtil.getTextView(
                        R.string.read_instructions,
                        mPlayActivity.getApplicationContext(),
                        R.dimen.overlay_text_size_large);
        readInstructionsText.setTypeface(mPlayActivity.getOverlayPresenter().getFont());
        RelativeLayout.LayoutParams readInstTextParams =
                OverlayUtil.createParams(mPlayActivity, R.dimen.overlay_text_width,
                        R.dimen.overlay_text_height);
        Rect targetRect = new Rect();
        View parentView = mPlayActivity.findViewById(android.R.id.content);
        parentView.getGlobalVisibleRect(targetRect);
        // offset(dx, 0) shifts the content rect sideways only, so the vertical centring on the
        // next line is unaffected by the nav bar height.
        targetRect.offset(mPlayActivity.getOverlayPresenter().getNavBarHeight(), 0);
        // Centres the instructions vertically in the content area and raises them by one padding.
        // Horizontally they share the repeat button's centre with the line image.
        readInstTextParams.topMargin = OverlayUtil.getCenter(targetRect.bottom, targetRect.top,
                readInstTextParams.height) - padding;
        readInstTextParams.leftMargin =
                OverlayUtil.getCenter(overlay.getRectRight("TAG_REPEAT"),
                        overlay.getRectLeft("TAG_REPEAT"),
                        readInstTextParams.width);
        readInstructionsText.setGravity(Gravity.CENTER);
        presenter.addCustomView(readInstructionsText, readInstTextParams);
    }

    @Override
    public boolean bindOverlaySeen() {
        // The flag is read before it is set, so the first call returns false and every later call
        // returns true. The call also clears isHintPlayed each time.
        boolean isSeen = PrefUtil.isOverlaySeen(mPlayActivity, "OVERLAY_SEEN_READ");
        isHintPlayed = false;
        PrefUtil.setOverlaySeen(mPlayActivity, "OVERLAY_SEEN_READ");
        return isSeen;
    }

    @Override
    public String getActivityName() {
        return "READ";
    }

    @Override
    protected int getPlayMode() {
        // Must match the mode value given to the constructor.
        return 2;
    }

}
