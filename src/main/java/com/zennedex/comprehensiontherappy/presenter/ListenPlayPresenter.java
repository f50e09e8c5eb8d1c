/*
 * Drives the listen mode: the player hears the target word and picks its picture from image
 * choices. It gives BasePlayPresenter mode 1 and its own preference keys, builds each trial's
 * fragment from the current trial or from TrialTable, shows the target word as text when the hint
 * is used or restored, and replays the target sound after a wrong pick and, delayed, on a trial
 * change. The first-run overlay adds three labels placed by the hint and repeat buttons, and
 * bindOverlaySeen marks that overlay seen.
 */
package com.zennedex.comprehensiontherappy.presenter;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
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

public class ListenPlayPresenter extends BasePlayPresenter {

    private static final String TAG = "ListenPlayPresenter";

    public ListenPlayPresenter(PlayActivity playActivity, Bundle intentExtras, SQLiteDatabase database) {
        // Mode 1 here matches what getPlayMode returns.
        super(playActivity, intentExtras, database, 1);
        Log.d(TAG, "Constructor");
    }

    /**
     * Keys naming this mode's trial count, field size and difficulty settings; the listen-read
     * presenter uses keys of its own.
     */
    @Override
    protected String getNumTrials() {
        return "number_trials_listen";
    }

    @Override
    protected String getFieldSize() {
        return "ct_field_size_listen";
    }

    @Override
    protected String getDifficultyLevel() {
        return "ct_difficulty_listen";
    }

    @Override
    public void loadContentView(Bundle savedInstanceState) {
        super.loadContentView(savedInstanceState);
        // Target text is hidden in this mode; the word appears only through the hint.
        mPlayActivity.hideTargetText();
        mPlayActivity.setHintButtonImage(R.drawable.ct_ic_hint_listen);
    }

    @Override
    public Fragment getTrialFragment(int trialNumber) {
        super.getTrialFragment(trialNumber);
        Trial newTrial;
        // Reuses the current trial object for the page being played; any other page is loaded with
        // TrialTable.getTrial at trialNumber + 1, so page 0 reads trial 1.
        if (trialNumber == mCurrentTrialNumber && mCurrentTrial != null) {
            newTrial = mCurrentTrial;
        } else {
            newTrial = TrialTable.getTrial(mDatabase, trialNumber + 1);
        }

        // Image names carry the "nt_" or "ct_" prefix from generateImageTrial and are passed with
        // the target index.
        return PlayFragment.newImageInstance(trialNumber, newTrial.generateImageTrial(), newTrial.getTargetPosition());
    }

    @Override
    public void onHintButton() {
        super.onHintButton();
        // Shows the target word as text, as the player otherwise only hears it here.
        mPlayActivity.setHintText(mCurrentTrial.getTargetWord().getWord());
        mPlayActivity.showHintText();
    }

    @Override
    protected void onPlayWrongItemSelected(int position) {
        super.onPlayWrongItemSelected(position);
        // A wrong pick plays the target word again.
        playWordSound(mCurrentTrial.getTargetWord());
    }

    @Override
    protected void onCurrentTrialChange(boolean wasCorrectAnswer, boolean showOverlays) {
        super.onCurrentTrialChange(wasCorrectAnswer, showOverlays);
        // Shows the hint text again whenever the newly current trial has its hint toggled on.
        if (mCurrentTrial.isHintDisplayed()) {
            mPlayActivity.setHintText(mCurrentTrial.getTargetWord().getWord());
            mPlayActivity.showHintText();
        }
        Log.d(TAG, "onCurrentTrialChange: trial.isGotCorrectAnswer() = " + mCurrentTrial.isGotCorrectAnswer());
        // After a correct answer, plays the target word for a trial not yet answered correctly,
        // waiting 1500 when overlays show and 1000 otherwise.
        if (wasCorrectAnswer && !mCurrentTrial.isGotCorrectAnswer()) {
            int delay = showOverlays ? 1500 : 1000;
            playWordSoundDelayed(mCurrentTrial.getTargetWord(), delay);
        }
    }

    @Override
    public void sendOverlayViews(OverlayLayout overlayLayout) {
        int padding = mPlayActivity.getResources().getDimensionPixelOffset(R.dimen.main_button_padding);
        OverlayPresenter presenter = mPlayActivity.getOverlayPresenter();

        // Read the word!
        int action = R.string.read_the_word;
        TextView text = OverlayUtil.getTextView(action, mPlayActivity.getApplicationContext(), R.dimen.overlay_text_size_medium);
        text.setTypeface(mPlayActivity.getOverlayPresenter().getFont());
        RelativeLayout.LayoutParams params = OverlayUtil.createParams(mPlayActivity, R.dimen.overlay_text_width, R.dimen.overlay_text_height);
        // Label under the hint button: top is the button's bottom plus padding, horizontal place
        // taken from the button's left and right edges.
        params.topMargin = overlayLayout.getRectBottom("TAG_HINT") + padding;
        params.leftMargin = OverlayUtil.getCenter(overlayLayout.getRectRight("TAG_HINT"),
                overlayLayout.getRectLeft("TAG_HINT"), params.width);
        text.setGravity(Gravity.CENTER_HORIZONTAL);
        presenter.addCustomView(text, params);

        // Press repeat to listen again
        action = R.string.listen_again;
        text = OverlayUtil.getTextView(action, mPlayActivity.getApplicationContext(), R.dimen.overlay_text_size_medium);
        text.setTypeface(mPlayActivity.getOverlayPresenter().getFont());
        params = OverlayUtil.createParams(mPlayActivity, R.dimen.overlay_text_width, R.dimen.overlay_text_height);
        // Top is the repeat button's top minus padding and label height, so the label's bottom
        // sits one padding above the button; bottom gravity keeps short text against that edge.
        params.topMargin = overlayLayout.getRectTop("TAG_REPEAT") - padding - params.height;
        params.leftMargin = OverlayUtil.getCenter(overlayLayout.getRectRight("TAG_REPEAT"),
                overlayLayout.getRectLeft("TAG_REPEAT"), params.width);
        text.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        presenter.addCustomView(text, params);

        // Listen to the word overlay in the center of the screen
        action = R.string.instruction_listen;
        text = OverlayUtil.getTextView(action, mPlayActivity.getApplicationContext(), R.dimen.overlay_text_size_large);
        text.setTypeface(mPlayActivity.getOverlayPresenter().getFont());
        params = OverlayUtil.createParams(mPlayActivity, R.dimen.overlay_text_width, R.dimen.overlay_text_height);
        Rect viewRect = new Rect();
        View contentView = mPlayActivity.findViewById(android.R.id.content);
        contentView.getGlobalVisibleRect(viewRect);
        viewRect.offset(mPlayActivity.getOverlayPresenter().getNavBarHeight(), 0);
        // Vertical place comes from the content view's visible top and bottom, less padding;
        // horizontally it lines up with the repeat button.
        params.topMargin = OverlayUtil.getCenter(viewRect.bottom, viewRect.top, params.height) - padding;
        params.leftMargin = OverlayUtil.getCenter(overlayLayout.getRectRight("TAG_REPEAT"),
                overlayLayout.getRectLeft("TAG_REPEAT"), params.width);
        text.setGravity(Gravity.CENTER);
        presenter.addCustomView(text, params);
    }

    @Override
    public boolean bindOverlaySeen() {
        // Returns the stored flag from before this call and then marks the overlay seen, so only
        // the first call ever returns false, and isHintPlayed is true only after that call.
        boolean seen = PrefUtil.isOverlaySeen(mPlayActivity, "OVERLAY_SEEN_LISTEN");
        isHintPlayed = !seen;
        PrefUtil.setOverlaySeen(mPlayActivity, "OVERLAY_SEEN_LISTEN");
        return seen;
    }

    @Override
    public String getActivityName() {
        return "LISTEN";
    }

    @Override
    protected int getPlayMode() {
        return 1;
    }
}
