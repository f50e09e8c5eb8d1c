/*
 * Drives the naming-test screen on top of BasePlayPresenter. The user scores each shown picture
 * with a correct or incorrect button, which records the answer in the trials table, plays a
 * feedback sound and advances. Trials come from TrialTable's test queries, images get an "nt_"
 * prefix, and the answer buttons are hidden once the current trial is answered. At the end,
 * showResults defers to the base class and then shows a recommendation popup, while showWhatsNext
 * builds the action list for the dialog tagged "TAG_RESULTS". initOverlayViews adds tutorial
 * highlights and captions around the picture and the answer buttons.
 */
package com.zennedex.namingtherappy.screens.play;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennedex.namingtherappy.R;
import com.zennedex.namingtherappy.database.TestTable;
import com.zennedex.namingtherappy.database.TrialTable;
import com.zennedex.namingtherappy.database.model.Trial;
import com.zennedex.namingtherappy.utils.PrefUtils;
import com.zennedex.namingtherappy.utils.recommendations.NamingTestRecommendation;
import com.zennedex.therappylib.TherapyApplication;
import com.zennedex.therappylib.providerUtil.MediaProvider;
import com.zennedex.therappylib.ui.dialog.PlayResultsDialog;
import com.zennedex.therappylib.util.overlay.MessageAddTransparentView;
import com.zennedex.therappylib.util.overlay.OverlayLayout;
import com.zennedex.therappylib.util.overlay.OverlayPresenter;
import com.zennedex.therappylib.util.overlay.OverlayUtil;
import com.zennedex.therappylib.util.recommendations.RecommendationPopupFragment;

import java.util.ArrayList;

public class NamingTestPresenter extends BasePlayPresenter {

	private static final String TAG_ANSWER = "TAG_ANSWER";

	public NamingTestPresenter(PlayActivity activity, View view,
			Bundle savedInstance, SQLiteDatabase database) {
		super(activity, view, savedInstance, database);
	}

	@Override
	public void restoreState(Bundle savedInstanse) {
		super.restoreState(savedInstanse);
		// After the base restore, the answer buttons are hidden again if the restored current
		// trial was already answered.
		bindAnswers(mCurrentTrial.getAnswered());
	}

	/**
	 * These are assigned in bindViews. bindAnswers and showAnswerButtons dereference them, so both
	 * must run only after bindViews.
	 */
	private View mCorrect, mIncorrect;

	private void bindAnswers(final boolean isAnswered){
		Log.d("Wewewe", "bindAnswers: ="+isAnswered);
		// Visibility changes are posted through runOnUiThread so they happen on the main thread
		// whatever thread calls bindAnswers.
		mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mCorrect.setVisibility(isAnswered?View.INVISIBLE:View.VISIBLE);
				mIncorrect.setVisibility(isAnswered?View.INVISIBLE:View.VISIBLE);
			}
		});
	}
	
	@Override
	protected void initNavigationButtons() {
	}
	
	@Override
	protected String getNumberSyllables() {
		return "nt_number_of_syllables_practice";
	}

	@Override
	protected String getNumberTrials() {
		return "nt_number_trials_practice";
	}

	@Override
	protected String getSelectedMode() {
		return "";
	}

	@Override
	protected void bindViews(View view) {
		super.bindViews(view);
		mCorrect = view.findViewById(R.id.menu_correct_btn);
		mIncorrect = view.findViewById(R.id.menu_incorrect_btn);
		mCorrect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Taps are ignored until the previous action is complete. The flag is cleared
				// after handling, so a quick second tap does nothing until it is set true again.
				if (!isLastActionComplete) {
					return;
				}
				mCurrentTrial.setAnswered(true);
				mCurrentTrial.setAnsweredCorrectly(true);
				mSoundController
				.playSound(
						mActivity,
						Uri.parse("content://" + MediaProvider.AUTHORITY + "/nt_correct.m4a"),
						false);
				// The score is persisted before advancing, so the stored trial matches what was
				// tapped.
				TrialTable.updateTrial(mCurrentTrial,mDatabase);
				moveToNextTrial();
				bindActionComplete();
				isLastActionComplete = false;
			}
		});
		mIncorrect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same gate as the correct button; the two handlers differ only in the answer flag
				// and the sound.
				if (!isLastActionComplete) {
					return;
				}
				mCurrentTrial.setAnswered(true);
				mCurrentTrial.setAnsweredIncorrectly(true);
				mSoundController
				.playSound(
						mActivity,
						Uri.parse("content://" + MediaProvider.AUTHORITY + "/nt_incorrect.m4a"),
						false);
				TrialTable.updateTrial(mCurrentTrial,mDatabase);
				moveToNextTrial();
				bindActionComplete();
				isLastActionComplete = false;
			}
		});
	}

	public void showRecommendation() {
		// The popup's score text is built from the email builder's totals, with a truncated
		// percentage and 0% when the total is zero.
		int score = mEmailBuilder.getCorrectScore();
		int total = mEmailBuilder.getTotalScore();
		// The cast requires buildRecomendation to return a NamingTestRecommendation; any other
		// subtype throws ClassCastException.
		NamingTestRecommendation recommendation = (NamingTestRecommendation) mEmailBuilder.buildRecomendation();
		RecommendationPopupFragment fragment = RecommendationPopupFragment
				.newInstance(recommendation,
						score + "/" + total + " ("
						+ (total == 0 ? 0 : (int) ((score * 100) / total)) + "%)",
						R.drawable.bg_round_orange,
						mActivity.getString(R.string.naming_test),false);
		// Not cancelable, so the popup can only be left through its own controls.
		fragment.setCancelable(false);
		fragment.show(mActivity.getSupportFragmentManager(), null);
		updateSession(recommendation);
	}
	
	@Override
	public void showWhatsNext(boolean isPlayErase) {
		// Removes any earlier results dialog first, so at most one is present under the
		// "TAG_RESULTS" tag.
		if (mActivity.getSupportFragmentManager().findFragmentByTag("TAG_RESULTS") != null) {
			mActivity.getSupportFragmentManager()
			.beginTransaction()
			.remove(mActivity.getSupportFragmentManager().findFragmentByTag("TAG_RESULTS"))
			.commit();
		}
		bindAnswers(mCurrentTrial.getAnswered());
		float size = mActivity.getRecordSize();
		// The list order sets the dialog's action order: continue only when isPlayErase, then
		// report, email, try again, full version only in lite, then home.
		ArrayList<Integer> images = new ArrayList<Integer>();
		if (isPlayErase) {
			images.add(R.drawable.nt_ic_continue);
		}
		images.add(R.drawable.ntresultspopupreporticon);
		// The recordings icon appears only when a recording size is available and attaching
		// recordings is enabled.
		if(size!=-1&&PrefUtils.isAttachRecord()){
			images.add(R.drawable.ic_email_recordings);
		} else {
			images.add(R.drawable.ic_email);
			// The size is reset to -1 so the dialog gets no recording size when recordings will
			// not be attached.
			size=-1;
		}
		images.add(R.drawable.nt_ic_tryagain);
		if (isLite) {
			images.add(R.drawable.nt_ic_full_version);
		}
		images.add(R.drawable.nt_ic_home);
		PlayResultsDialog dialog = PlayResultsDialog
				.newInstance(mActivity.getString(R.string.what_next_title),
						"",
						isPlayErase,images,isLite,R.layout.nt_result_dialog_list,R.drawable.bg_round_orange,size,null);
		dialog.setCancelable(false);
		dialog.show(mActivity.getSupportFragmentManager(), "TAG_RESULTS");
	}

	@Override
	public void showResults(boolean isPlayErase) {
		super.showResults(isPlayErase);
		// The recommendation is shown after the base results, and it also updates the session.
		showRecommendation();
	}
	
	@Override
	protected NamingEmailBuilder createEmailBuilder() {
		return new NamingTestEmailBuilder(mDatabase, mActivity.getPlayMode(),
				TrialTable.restoreTest(mDatabase));
	}
	
	@Override
	protected int createAllTrials() {
		return TrialTable.insertAllTrials(TestTable.getNamingTest(mDatabase),
				null,mDatabase,-1);
	}
	
	@Override
	protected void setOverlaySeen() {
		PrefUtils.setOverlaySeenTest(mActivity);
	}
	
	@Override
	public boolean isOverlayShowing() {
		return PrefUtils.getOverlayShownTest(mActivity);
	}

	@Override
	protected Trial getCurrentTrial() {
		return TrialTable
				.getTestTrial(currentTrialNum,mDatabase);
	}
	
	@Override
	protected void setImage(String imageName) {
		// Test images are looked up under the "nt_" prefix, so "cat" becomes "nt_cat".
		super.setImage("nt_" + imageName);
	}
	

	@Override
	public void initOverlayViews(OverlayPresenter presenter,
			OverlayLayout layout) {
		super.initOverlayViews(presenter, layout);
		Rect targetBounds = new Rect();
		// targetBounds gets the picture's on-screen rectangle and is then reused for the answer
		// container. This is safe only because each MessageAddTransparentView takes the
		// coordinates as values when it is built.
		targetImageView.getGlobalVisibleRect(targetBounds);
		presenter.addTargetsPosition(new MessageAddTransparentView(targetBounds.right,
				targetBounds.bottom, targetBounds.left, targetBounds.top, 0, "TAG_TARGET"));
		int overlayPadding = mActivity.getResources().getDimensionPixelOffset(R.dimen.main_button_padding);
		mRootView.findViewById(R.id.answer_container).getGlobalVisibleRect(targetBounds);
		presenter.addTargetsPosition(new MessageAddTransparentView(targetBounds.right,
				targetBounds.bottom, targetBounds.left, targetBounds.top,
				-overlayPadding / 2, TAG_ANSWER));
		TextView scoreText = OverlayUtil.getTextViewWithLineSpacing(R.string.score_the_response, TherapyApplication.getInstance(),R.dimen.overlay_text_size_medium);
		scoreText.setTypeface(presenter.getFont());
		scoreText.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
		RelativeLayout.LayoutParams layoutParams = OverlayUtil.createParams(mActivity,
				R.dimen.overlay_text_width, R.dimen.overlay_text_height);
		// The score caption is centred vertically on the answer area and placed to its left: its
		// left margin is the area's left edge minus the caption width minus the padding.
		layoutParams.topMargin = OverlayUtil.getCenter(layout.getRectBottom(TAG_ANSWER), 
				layout.getRectTop(TAG_ANSWER), layoutParams.height);
		layoutParams.leftMargin = layout.getRectLeft(TAG_ANSWER)
				- mActivity.getResources().getDimensionPixelOffset(R.dimen.overlay_text_width)-overlayPadding;
		scoreText.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)mActivity.getResources().
				getDimensionPixelOffset(R.dimen.overlay_text_size_medium));
		presenter.addCustomView(scoreText, layoutParams);
		TextView sayText = OverlayUtil.getTextViewWithLineSpacing(R.string.say_the_word_you_see, TherapyApplication.getInstance(),R.dimen.overlay_text_size_large);
		sayText.setTypeface(presenter.getFont());
		RelativeLayout.LayoutParams sayTextParams = OverlayUtil.createParams(mActivity, R.dimen.overlay_text_width, R.dimen.overlay_text_height);
		// The say caption sits above the picture, its height plus the padding above the picture's
		// top, aligned with the picture's left edge. Bottom gravity keeps the text close to the
		// picture.
		sayTextParams.topMargin = layout.getRectTop("TAG_TARGET") - sayTextParams.height-overlayPadding;
		sayTextParams.leftMargin = layout.getRectLeft("TAG_TARGET");
		sayText.setGravity(Gravity.BOTTOM);
		presenter.addCustomView(sayText, sayTextParams);
	}
	
	@Override
	protected void showTrial(Trial trial) {
		// Buttons show only for unanswered trials and are updated before the base class renders
		// the trial.
		showAnswerButtons(!trial.getAnswered());
		super.showTrial(trial);
	}
	
	private void showAnswerButtons(boolean show){
		int visibility = show?View.VISIBLE:View.INVISIBLE;
		mCorrect.setVisibility(visibility);
		mIncorrect.setVisibility(visibility);
	}

	@Override
	public int getMode() {
		return 0;
	}
}
