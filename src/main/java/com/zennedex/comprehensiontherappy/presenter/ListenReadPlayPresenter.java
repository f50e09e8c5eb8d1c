/*
 * Drives the listen-and-read mode: the player hears the target word and picks it from written
 * words. It gives BasePlayPresenter mode 3 and its own preference keys, builds each trial's
 * fragment as text choices, shows the target's picture through showTrialHint when the hint is used
 * or restored, and replays the target sound after a wrong pick and, delayed, on a trial change.
 * The first-run overlay adds three labels placed by the hint and repeat buttons, and
 * bindOverlaySeen marks it seen.
 */
package com.zennedex.comprehensiontherappy.presenter;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.net.Uri;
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
import com.zennedex.comprehensiontherappy.util.PathUtil;
import com.zennedex.comprehensiontherappy.util.PrefUtil;
import com.zennedex.therappylib.util.overlay.OverlayLayout;
import com.zennedex.therappylib.util.overlay.OverlayPresenter;
import com.zennedex.therappylib.util.overlay.OverlayUtil;

public class ListenReadPlayPresenter extends BasePlayPresenter {

    public ListenReadPlayPresenter(PlayActivity playActivity, Bundle intentExtras, SQLiteDatabase database) {
        // Mode 3, the same value getPlayMode returns.
        super(playActivity, intentExtras, database, 3);
    }

    @Override
    public void loadContentView(Bundle savedInstanceState) {
        super.loadContentView(savedInstanceState);
        // Target text stays hidden; the hint shows a picture instead.
        mPlayActivity.hideTargetText();
        mPlayActivity.setHintButtonImage(R.drawable.ct_ic_hint_listen_read);
    }

    /**
     * Keys naming this mode's trial count, field size and difficulty settings, separate from the
     * listen mode's keys.
     */
    @Override
    protected String getNumTrials() {
        return "number_trials_listen_read";
    }

    @Override
    protected String getFieldSize() {
        return "ct_field_size_listen_read";
    }

    @Override
    protected String getDifficultyLevel() {
        return "ct_difficulty_listen_read";
    }

    @Override
    public Fragment getTrialFragment(int trialNumber) {
        super.getTrialFragment(trialNumber);
        Trial newTrial;

        // The page being played reuses the current trial object; other pages are loaded at
        // trialNumber + 1, so page 1 reads trial 2.
        if (trialNumber == mCurrentTrialNumber && mCurrentTrial != null) {
            newTrial = mCurrentTrial;
        } else {
            newTrial = TrialTable.getTrial(mDatabase, trialNumber + 1);
        }

        // Plain word strings from generateTextTrial, in getTrialList order, passed with the target
        // index.
        return PlayFragment.newTextInstance(trialNumber, newTrial.generateTextTrial(), newTrial.getTargetPosition());
    }

    @Override
    public void onHintButton() {
        super.onHintButton();
        showTrialHint(mCurrentTrial);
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
        // Restores the picture hint whenever the newly current trial has its hint toggled on.
        if (mCurrentTrial.isHintDisplayed()) {
            showTrialHint(mCurrentTrial);
        }

        // After a correct answer, plays the target word for a trial not yet answered correctly,
        // waiting 1500 with overlays and 1000 without.
        if (wasCorrectAnswer && !mCurrentTrial.isGotCorrectAnswer()) {
            int delay = showOverlays ? 1500 : 1000;
            playWordSoundDelayed(mCurrentTrial.getTargetWord(), delay);
        }
    }

    private void showTrialHint(Trial trial) {
        // Turns the target's image name into a content Uri through PathUtil and hands its string
        // form to the activity.
        Uri uri = PathUtil.getImageContent(trial.getTargetWord().getImage());
        mPlayActivity.setHintImage(uri.toString());
        mPlayActivity.showHintImage();
    }

    @Override
    public void sendOverlayViews(OverlayLayout overlayLayout) {
        int padding = mPlayActivity.getResources().getDimensionPixelOffset(R.dimen.main_button_padding);
        OverlayPresenter presenter = mPlayActivity.getOverlayPresenter();

        // See the picture
        int action = R.string.see_picture;
        TextView text = OverlayUtil.getTextView(action, mPlayActivity.getApplicationContext(), R.dimen.overlay_text_size_medium);
        text.setTypeface(mPlayActivity.getOverlayPresenter().getFont());
        RelativeLayout.LayoutParams params = OverlayUtil.createParams(mPlayActivity, R.dimen.overlay_text_width, R.dimen.overlay_text_height);
        // Label under the hint button: top is the button's bottom plus padding, horizontal place
        // taken from the button's edges.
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
        // Top is the repeat button's top minus padding and label height, leaving the label's
        // bottom one padding above the button.
        params.topMargin = overlayLayout.getRectTop("TAG_REPEAT") - padding - params.height;
        params.leftMargin = OverlayUtil.getCenter(overlayLayout.getRectRight("TAG_REPEAT"),
                overlayLayout.getRectLeft("TAG_REPEAT"), params.width);
        text.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        presenter.addCustomView(text, params);

        // Instruction overlay in the center of the screen
        action = R.string.instruction_listen_read;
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
        // Returns the flag stored before this call, then marks the overlay seen, so only the first
        // call returns false and sets isHintPlayed true.
        boolean seen = PrefUtil.isOverlaySeen(mPlayActivity, "OVERLAY_SEEN_LISTEN_READ");
        isHintPlayed = !seen;
        PrefUtil.setOverlaySeen(mPlayActivity, "OVERLAY_SEEN_LISTEN_READ");
        return seen;
    }

    @Override
    public String getActivityName() {
        return "LISTEN READ";
    }

    @Override
    protected int getPlayMode() {
        return 3;
    }
}
