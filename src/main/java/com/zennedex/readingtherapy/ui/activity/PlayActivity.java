/*
 * Runs one reading-therapy play session and hosts its screen. On creation it builds a play
 * presenter chosen by the mode extra, or a screenshot presenter when the build flavor contains
 * "screenshot", then binds views and lets a ViewPager2 show one fragment per trial that the
 * presenter supplies. Most UI, lifecycle and results-dialog events are forwarded to that
 * presenter, which calls back into public methods such as updateProgress, setCurrentView and the
 * score setters. The activity also owns a text-to-speech presenter and an overlay presenter for
 * help hints, and marks the base class's recording presenter as speaking while TTS runs.
 */
package com.zennedex.readingtherapy.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.zennedex.readingtherapy.R;
import com.zennedex.readingtherapy.database.DatabaseHelper;
import com.zennedex.readingtherapy.presenter.BasePlayPresenter;
import com.zennedex.readingtherapy.presenter.CompletionPhrasePresenter;
import com.zennedex.readingtherapy.presenter.CompletionSentencePresenter;
import com.zennedex.readingtherapy.presenter.MatchingPhrasePresenter;
import com.zennedex.readingtherapy.presenter.MatchingSentencePresenter;
import com.zennedex.readingtherapy.ui.activity.settings.ReadingGeneralSettings;
import com.zennedex.readingtherapy.ui.fragment.PlayFragment;
import com.zennedex.readingtherapy.util.LiteUtil;
import com.zennedex.readingtherapy.util.PrefUtil;
import com.zennedex.readingtherapy.util.screenshot.ScreenshotPresenter;
import com.zennedex.therappylib.GlobalConfig;
import com.zennedex.therappylib.TherapyApplication;
import com.zennedex.therappylib.providerUtil.source.Source;
import com.zennedex.therappylib.ui.activity.settings.BaseSettingsFragment;
import com.zennedex.therappylib.ui.dialog.AlertDialogFragment;
import com.zennedex.therappylib.ui.dialog.PlayResultsDialog;
import com.zennedex.therappylib.ui.view.preferences.OnButtonPreferenceClick;
import com.zennedex.therappylib.util.AppRouteUtil;
import com.zennedex.therappylib.util.AppStoreUtil;
import com.zennedex.therappylib.util.DeprecatedWrapper;
import com.zennedex.therappylib.util.Log;
import com.zennedex.therappylib.util.animation.AnimationHelper;
import com.zennedex.therappylib.util.base.BasePlayActivity;
import com.zennedex.therappylib.util.overlay.MessageAddTransparentView;
import com.zennedex.therappylib.util.overlay.OverlayLayout;
import com.zennedex.therappylib.util.overlay.OverlayPresenter;
import com.zennedex.therappylib.util.overlay.OverlayUtil;
import com.zennedex.therappylib.util.recommendations.Recommendation;
import com.zennedex.therappylib.util.tts.TextToSpeechPresenter;

/**
 * Implements the listener interfaces so trial fragments, the results dialog, the TTS presenter and
 * the settings fragment can all call back into this one activity.
 */
public class PlayActivity extends BasePlayActivity implements PlayFragment.PlayFragmentListener, PlayResultsDialog.PlayResultsDialogListener, TextToSpeechPresenter.TtsSpeech, TextToSpeechPresenter.TtsListener, BaseSettingsFragment.OnSettingsChangeListener, OnButtonPreferenceClick {

	/**
	 * Intent extra key written by start() and read by initPresenter, where MODE_UNKNOWN is the
	 * default when the extra is absent.
	 */
	public static final String ATTR_MODE = "mode";
	public static final int MODE_UNKNOWN = 0;
	public static final int MODE_MATCHING_PHRASE = 1;
	public static final int MODE_COMPLETION_PHRASE = 2;
	public static final int MODE_MATCHING_SENTENCE = 3;
	public static final int MODE_COMPLETION_SENTENCE = 4;
	/**
	 * TAG_TARGET and TAG_HINT name target rectangles registered with the overlay presenter and
	 * later read back from the overlay layout; TAG_RESULTS is the results dialog tag returned by
	 * getDialogTag.
	 */
	public static final String TAG_TARGET = "TAG_TARGET";
	public static final String TAG_HINT = "TAG_HINT";
	public static final String TAG_RESULTS = "TAG_RESULTS";
	private View mHomeButton;
	private BasePlayPresenter mPresenter;
	private View mNextButton;
	private View mOverlayCenterView;
	private OverlayPresenter mOverlayPresenter;
	private TextView mPlayProgressText;
	private ProgressBar mPlayProgressBar;
	private ViewPager2 mViewPager;
	private View mPrevButton;
	private View mSettingButton;
	/**
	 * Mode read from the intent; it is also passed to PrefUtil.getModeRead to look up the
	 * read-aloud preference for this mode.
	 */
	private int mode;
	private Toolbar mToolbar;
	private OverlayLayout mOverlayLayout;
	private View mHelpButton;
	/**
	 * Full-screen view behind the settings container: onPlaySettings makes it visible, and tapping
	 * it hides it again and stops speech.
	 */
	private View mSettingsBackground;
	private static final String TAG_TTS = "TAG_TTS";
	private ImageView mReadAloud;
	private TextToSpeechPresenter mSpeechPresenter;
	private AnimationHelper mAnimationHelper;
	private static final String SETTINGS_FRAGMENT = "SETTINGS_FRAGMENT";
	private TextView mCorrectScoreText;
	private TextView mIncorrectScoreText;
	private static final String TAG = "PlayActivity";

	/**
	 * Set at construction time with a case-insensitive check of the flavor name; when true the
	 * screenshot presenter is used and overlay setup returns early.
	 */
	protected boolean isScreenshot = GlobalConfig.APP_FLAVOR.toLowerCase().contains("screenshot");
	private View mScoringContainer;


	/**
	 * Launches the play screen in the given mode, which must be one of the MODE_ constants for a
	 * play presenter to be built.
	 */
	public static void start(Context context, int mode) {
		Intent intent = new Intent(context, PlayActivity.class);
		intent.putExtra(ATTR_MODE, mode);
		context.startActivity(intent);
	}

	/**
	 * Whether recordings are attached is read from preferences on every call rather than cached.
	 */
	protected boolean isRecordsIncluded() {
		return PrefUtil.isAttachRecord();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.rt_activity_play);
		// On API 35 and above the listener pads views by system-bar and cutout insets: the toolbar
		// gets top and sides, the overlay and settings background get all four sides, and the
		// pager, navigation and center containers get only left and right.
		if (Build.VERSION.SDK_INT >= 35) {
			ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.activity_root), (view, insets) -> {
						Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars()
								| WindowInsetsCompat.Type.displayCutout());
						findViewById(R.id.toolbar).setPadding(
								systemBars.left,
								systemBars.top,
								systemBars.right,
								0);

						findViewById(R.id.overlay).setPadding(
								systemBars.left,
								systemBars.top,
								systemBars.right,
								systemBars.bottom);
						findViewById(R.id.settings_background).setPadding(
								systemBars.left,
								systemBars.top,
								systemBars.right,
								systemBars.bottom);
						findViewById(R.id.viewPager).setPadding(
								systemBars.left,
								0,
								systemBars.right,
								0);
						findViewById(R.id.navigation_container).setPadding(
								systemBars.left,
								0,
								systemBars.right,
								0);

						findViewById(R.id.center_container).setPadding(
								systemBars.left,
								0,
								systemBars.right,
								0);

						// The insets are returned unchanged, not consumed.
						return insets;
					}
			);
		}


		mAnimationHelper = new AnimationHelper();
		// The speech presenter comes from getInstance with the application context, the preferred
		// locale and a rate computed from preferences; this activity is passed in as the speech
		// callback.
		mSpeechPresenter = TextToSpeechPresenter.getInstance(TherapyApplication.getInstance(), this, PrefUtil.getLocale(), PrefUtil.calculateSpeechRate(TherapyApplication.getInstance()));
		mSpeechPresenter.onCreate(savedInstanceState);
		// This error listener is cleared again in onDestroy before the presenter reference is
		// dropped.
		mSpeechPresenter.setErrorListener(new TextToSpeechPresenter.ErrorListener() {

			@Override
			public void onTtsError() {
				onTtsErrorCallback();
			}
		});
		setupToolbar();
		initRecordings();

		// The default source prefix is set before either presenter is constructed.
		Source.setDefaultPrefix("rt_");

		if (isScreenshot) {
			initScreenshotPresenter(savedInstanceState);
		} else {
			initPresenter(savedInstanceState);
		}

		// Must exist before loadContentView, which hands it the overlay layout.
		mOverlayPresenter = new OverlayPresenter(this);
		bindContentView();
		loadContentView(savedInstanceState);
		//показываем оверлей если он не показан
		if (!mPresenter.isOverlayMainShows()) {
			// Waits for the first layout pass so the getGlobalVisibleRect calls in showOverlay see
			// real positions; the post defers the work past that pass, and the listener removes
			// itself so the overlay is shown automatically only once.
			mOverlayLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@SuppressWarnings("deprecation")
				@Override
				public void onGlobalLayout() {
					mOverlayLayout.post(new Runnable() {

						@Override
						public void run() {
							showOverlay(false);
						}
					});
					mOverlayLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
			});
		}
	}

	/**
	 * Shows at most one TTS error dialog: if a fragment tagged TAG_TTS already exists it returns,
	 * otherwise it shows a non-cancelable alert.
	 */
	private void onTtsErrorCallback() {
		Fragment ttsDialog = getSupportFragmentManager().findFragmentByTag(TAG_TTS);
		if (ttsDialog != null) {
			return;
		}
		AlertDialogFragment dialog = AlertDialogFragment.newInstance(null, getString(R.string.msg_tts_error));
		dialog.show(getSupportFragmentManager(), TAG_TTS);
		dialog.setCancelable(false);
		Log.d(TAG, "TTS Error");
	}

	/**
	 * INVISIBLE rather than GONE keeps the score area's space in the layout when scores are
	 * hidden.
	 */
	private void bindScoring() {
		mScoringContainer.setVisibility(PrefUtil.isShowScore(this) ? View.VISIBLE : View.INVISIBLE);
	}


	/**
	 * This path never reads the mode extra, so mode keeps its default of 0 (MODE_UNKNOWN) in
	 * screenshot builds.
	 */
	private void initScreenshotPresenter(Bundle savedInstanceState) {
		mPresenter = new ScreenshotPresenter(this, savedInstanceState, mDatabase);
	}

	public BasePlayPresenter getPresenter() {
		return mPresenter;
	}

	public OverlayPresenter getOverlayPresenter() {
		return mOverlayPresenter;
	}

	public OverlayLayout getOverlayLayout() {
		return mOverlayLayout;
	}

	/**
	 * After super, the presenter and overlay presenter are destroyed and the speech presenter is
	 * released; stopPulsation checks for null because the animation helper is cleared here.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mPresenter.destroy();
		mOverlayPresenter.onDestroy();
		mOverlayPresenter = null;
		mSpeechPresenter.onDestroy();
		mSpeechPresenter.setErrorListener(null);
		mSpeechPresenter = null;
		mAnimationHelper = null;
	}

	@Override
	public void onPlayItemSelected(int index) {
		mPresenter.onPlayItemSelected(index);
	}

	@Override
	public boolean getTtsVisible() {
		return mPresenter.isSoundVisible();
	}

	@Override
	public boolean isLocked() {
		return isScreenLocked();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mPresenter.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mPresenter.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * The pulse is stopped even when the screen is locked, but back is then ignored; otherwise the
	 * presenter is told first, the base back handling runs, speech stops and the screen is locked
	 * so later taps are ignored.
	 */
	public void onBackPressed() {
		stopPulsation();
		if (isLocked()) {
			return;
		}
		mPresenter.onBackPressed();
		super.onBackPressed();
		mSpeechPresenter.stop();
		lockScreen(true);
	}

	@Override
	protected View getRootRecordings() {
		return mToolbar;
	}

	/**
	 * The results-dialog callbacks unlock the screen before forwarding, so the presenter's next
	 * trial can take input.
	 */
	@Override
	public void onPlayResultsContinue() {
		lockScreen(false);
		mPresenter.onPlayResultsContinue();
	}

	/**
	 * Trying again counts as a new session in preferences before the presenter restarts play.
	 */
	@Override
	public void onPlayResultsTryAgain() {
		lockScreen(false);
		PrefUtil.increaseSessions();
		mPresenter.onPlayResultsTryAgain();
	}

	@Override
	public void onPlayResultsViewReport() {
		mPresenter.onPlayResultsViewReport();
	}

	@Override
	public void onPlayResultsSendEmail() {
		super.onPlayResultsSendEmail();
		bindUpgradeActivity();
		mPresenter.onPlayResultsSendEmail();
	}

	/**
	 * When millionsOfPeaceMode is true, a warning with the size formatted to one decimal is shown
	 * (12.345 gives "12.3") and the screen is unlocked; the presenter gets the call with true only
	 * if "send anyway" is tapped. Otherwise the call is forwarded with false.
	 */
	@Override
	public void onPlayResultsSendEmailRecordings(boolean millionsOfPeaceMode, final float size) {
		if (millionsOfPeaceMode) {
			showBigAttachmentWarningDialog(getString(R.string.title_large_attechment, String.format("%.1f", size)), getString(R.string.msg_large_attachment), size);
			lockScreen(false);
			return;
		}
		mPresenter.onPlayResultsSendEmailRecordings(millionsOfPeaceMode, size);
	}

	@Override
	public void onPlayResultsDone() {
		bindUpgradeActivity();
		mPresenter.onPlayResultsDone();
	}

	/**
	 * The negative button has no listener, so "go back" only dismisses; the title is optional.
	 */
	private void showBigAttachmentWarningDialog(String title, String message, final float size) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message).setPositiveButton(R.string.lbl_send_anyway, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				mPresenter.onPlayResultsSendEmailRecordings(true, size);
			}
		}).setNegativeButton(R.string.lbl_go_back, null);
		if (title != null) {
			builder.setTitle(title);
		}
		builder.create().show();
	}

	/**
	 * Each mode pairs a presenter with the overlay center view: matching modes use overlay_image
	 * and completion modes use overlay_text. That view's rectangle becomes the TAG_TARGET area in
	 * initOverlayViews. findViewById works here because setContentView already ran.
	 */
	private void initPresenter(Bundle savedInstanceState) {
		mode = getIntent().getIntExtra(ATTR_MODE, MODE_UNKNOWN);
		switch (mode) {
			case MODE_MATCHING_PHRASE:
				mPresenter = new MatchingPhrasePresenter(this, savedInstanceState, mDatabase);
				mOverlayCenterView = findViewById(R.id.overlay_image);
				break;
			case MODE_COMPLETION_PHRASE:
				mPresenter = new CompletionPhrasePresenter(this, savedInstanceState, mDatabase);
				mOverlayCenterView = findViewById(R.id.overlay_text);
				break;
			case MODE_MATCHING_SENTENCE:
				mPresenter = new MatchingSentencePresenter(this, savedInstanceState, mDatabase);
				mOverlayCenterView = findViewById(R.id.overlay_image);
				break;
			case MODE_COMPLETION_SENTENCE:
				mPresenter = new CompletionSentencePresenter(this, savedInstanceState, mDatabase);
				mOverlayCenterView = findViewById(R.id.overlay_text);
				break;

		}
	}

	private void setupToolbar() {
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		// Hides the action bar title; the layout supplies its own toolbar content.
		getSupportActionBar().setDisplayShowTitleEnabled(false);
	}

	/**
	 * Caches view references used by every later method, so it must run before loadContentView.
	 */
	private void bindContentView() {
		mSettingButton = findViewById(R.id.btn_play_settings);
		mSettingsBackground = findViewById(R.id.settings_background);
		mHomeButton = findViewById(R.id.action_home);
		mViewPager = (ViewPager2) findViewById(R.id.viewPager);
		mPrevButton = findViewById(R.id.prevBtn);
		mNextButton = findViewById(R.id.nextBtn);
		mPlayProgressBar = (ProgressBar) findViewById(R.id.progressBar);
		mPlayProgressText = (TextView) findViewById(R.id.progressText);
		mCorrectScoreText = (TextView) findViewById(R.id.correctText);
		mIncorrectScoreText = (TextView) findViewById(R.id.incorrectText);

		mOverlayLayout = (OverlayLayout) findViewById(R.id.overlay);
		mHelpButton = findViewById(R.id.btn_overlay);
		mReadAloud = (ImageView) findViewById(R.id.iv_read_aloud);
		mScoringContainer = findViewById(R.id.scoring_container);

		ReadingGeneralSettings settingsFragment = ReadingGeneralSettings.newInstance(
				PrefUtil.getPlayFragments(),
				PrefUtil.getPlayTitles(),
				PrefUtil.getPlayTitles(),
				PrefUtil.getSettingPlayImages(),
				PrefUtil.getSettingPlayMessages(),
				R.xml.rt_play_settings);

		// replace swaps out any settings fragment the fragment manager restored after recreation,
		// leaving one instance under SETTINGS_FRAGMENT.
		getSupportFragmentManager().beginTransaction().replace(R.id.container_settings, settingsFragment, SETTINGS_FRAGMENT).commit();
	}

	/**
	 * Speech is paused here, so the recording presenter is told TTS is no longer speaking.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mPresenter.onPause();
		mSpeechPresenter.onPause();
		mRecordingPresenter.setTtsSpeaking(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mSpeechPresenter.onResume();
	}

	private void loadContentView(Bundle savedInstanceState) {
		bindScoring();
		mSettingButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onPlaySettings();
			}
		});
		mSettingsBackground.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onSettingBackground();
			}
		});

		mHomeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// The adapter asks the presenter for the trial count and fragments; swiping is disabled,
		// so pages change only through the presenter, for example via prev/next or setCurrentView.
		mViewPager.setAdapter(new PlayFragmentPagerAdapter(this));
		mViewPager.setUserInputEnabled(false);
		// Fades in only the page that has settled at position 0, over 500 ms with deceleration;
		// fillAfter keeps it fully opaque afterwards, and every other position is ignored.
		mViewPager.setPageTransformer(new ViewPager2.PageTransformer() {
			@Override
			public void transformPage(View page, float position) {
				if (position != 0.0f) {
					return;
				}
				AlphaAnimation anim = new AlphaAnimation(
						0.0f,
						1.0f);
				anim.setInterpolator(new DecelerateInterpolator());
				anim.setDuration(500);
				AnimationSet animationSet = new AnimationSet(false);
				animationSet.addAnimation(anim);
				animationSet.setRepeatCount(0);
				animationSet.setFillAfter(true);
				page.setAnimation(animationSet);
			}
		});
		// Idle scroll state tells the presenter that a page change has finished; page selection
		// reapplies the read-aloud icon from the presenter's current sound flag.
		mViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
			@Override
			public void onPageScrollStateChanged(int state) {
				if (state == ViewPager2.SCROLL_STATE_IDLE) {
					mPresenter.onViewPagerStateIdle();
				}
			}

			@Override
			public void onPageSelected(int position) {
				Log.d("ViewPager", "onPageSelected: " + position);
				super.onPageSelected(position);
				bindTtsVisibility(mPresenter.isSoundVisible(), true);
			}
		});
		// Both navigation buttons stop the read-aloud pulse after the presenter moves.
		mPrevButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPresenter.onPrevButton();
				mAnimationHelper.stopPulseAnimation(mReadAloud);
			}
		});

		mNextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPresenter.onNextButton();
				mAnimationHelper.stopPulseAnimation(mReadAloud);
			}
		});

		mOverlayPresenter.setOverlayLayout(mOverlayLayout);

		mHelpButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showOverlay(true);
			}
		});
		// The presenter loads content only after the adapter, listeners and overlay layout are in
		// place.
		mPresenter.loadContentView(savedInstanceState);
		// Toggles the sound flag and icon. The first time sound turns on with the don't-show
		// option enabled and the sound hint not yet shown, the overlay opens as an automatic one,
		// which adds the don't-show button.
		mReadAloud.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				bindTtsVisibility(!mPresenter.isSoundVisible(), true);
				if (!PrefUtil.isSoundHintShowed() && PrefUtil.isDontShowEnabled() && mPresenter.isSoundVisible()) {
					showOverlay(false);
				}
			}
		});

		// the read aloud button is only shown when read aloud is on (1)
		if (PrefUtil.getReadAloud(this, PrefUtil.getModeRead(mode)) != 1) {
			mReadAloud.setVisibility(View.GONE);
		}
	}

	/**
	 * Clears earlier overlay views and recomputes offsets, then builds either the sound overlay or
	 * the normal target overlay before showing it.
	 */
	private void showOverlay(boolean fromHelpButton) {
		mOverlayLayout.removeAllViews();
		mOverlayPresenter.calcViewsOffset();
		if (isSoundOverlay()) {
			initSoundOverlay(fromHelpButton);
		} else {
			initOverlayViews();
		}
		mOverlayPresenter.show();
	}

	/**
	 * Marks the read-aloud button as a hint target padded by half the margin, then places the hint
	 * text to its left, vertically centered. For example, with a target left of 900, a text width
	 * of 300 and a margin of 20, leftMargin is 900 - 300 - 20 = 580.
	 */
	private void addHint() {
		final int marginWidth = getResources().getDimensionPixelOffset(R.dimen.main_button_padding);
		Rect r = new Rect();
		mReadAloud.getGlobalVisibleRect(r);
		MessageAddTransparentView btnTarget = new MessageAddTransparentView(r.right, r.bottom, r.left, r.top, marginWidth / 2, TAG_HINT);
		mOverlayPresenter.addTargetsPosition(btnTarget);
		TextView overlayHelp = OverlayUtil.getTextViewWithLineSpacing(R.string.rt_hint_overlay, this, R.dimen.overlay_text_size_record);
		overlayHelp.setTypeface(null, Typeface.BOLD);
		overlayHelp.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/PTC75F.ttf");
		overlayHelp.setTypeface(typeface);
		RelativeLayout.LayoutParams lpButton = OverlayUtil.createParams(this, R.dimen.overlay_text_width, R.dimen.overlay_text_height);
		lpButton.topMargin = OverlayUtil.getCenter(mOverlayLayout.getRectTop(TAG_HINT),
				mOverlayLayout.getRectBottom(TAG_HINT),
				lpButton.height);
		lpButton.leftMargin = mOverlayLayout.getRectLeft(TAG_HINT) - lpButton.width - marginWidth;
		mOverlayPresenter.addCustomView(overlayHelp, lpButton);
	}

	/**
	 * Returns without adding views in screenshot builds or after the overlay presenter is cleared.
	 */
	private void initOverlayViews() {
		if (isScreenshot || mOverlayPresenter == null) {
			return;
		}
		Rect r = new Rect();

		// The read-aloud hint is added only when the read-aloud preference for this mode equals 1.
		boolean isReadOutLoud = 1 == PrefUtil.getReadAloud(this, PrefUtil.getModeRead(mode));
		// overlay for read aloud in setting appeared
		if (isReadOutLoud) {
			addHint();
		}

		// The center view's on-screen rectangle becomes the main overlay target, with no padding.
		mOverlayCenterView.getGlobalVisibleRect(r);
		MessageAddTransparentView btnTarget = new MessageAddTransparentView(r.right, r.bottom, r.left, r.top, 0, TAG_TARGET);
		mOverlayPresenter.addTargetsPosition(btnTarget);

		// The presenter adds its own mode-specific explanation text around the targets.
		mPresenter.addOverlayText(mOverlayLayout, mOverlayPresenter);

		getLayoutInflater().inflate(R.layout.iv_overlay_close, mOverlayLayout);

		if (!mPresenter.isOverlayShows()) {
			mOverlayPresenter.show();
		}
	}

	/**
	 * Marks the sound hint as shown, so the read-aloud click cannot trigger this overlay again.
	 * The don't-show button appears only for the automatic overlay, not for the help button;
	 * tapping it turns off the don't-show preference and hides the overlay.
	 */
	private void initSoundOverlay(boolean fromButton) {
		if(isScreenshot){
			return;
		}
		PrefUtil.setSoundHintShowed(true);
		mPresenter.onSoundOverlayShow();

		if (!fromButton) {
			getLayoutInflater().inflate(R.layout.iv_overlay_dont_show, mOverlayLayout);
			View dontShowBtn = mOverlayLayout.findViewById(R.id.dont_show);
			dontShowBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					PrefUtil.setDontShowEnabled(false);
					mOverlayPresenter.hideOverlay();
				}
			});
		}

		if (!mPresenter.isOverlayShows()) {
			mOverlayPresenter.show();
		}
	}

	/**
	 * True only when the presenter's sound flag is on and the read-aloud preference for this mode
	 * equals 1.
	 */
	private boolean isSoundOverlay() {
		if (mPresenter.isSoundVisible()) {
			int readAloudVoice = PrefUtil.getReadAloud(TherapyApplication.getInstance(), PrefUtil.getModeRead(mode));
			return 1 == readAloudVoice;
		}
		return false;
	}

	/**
	 * The sound flag is always stored, but the icon changes only when isCanceled is true; the grey
	 * icon shows while sound is visible.
	 */
	@Override
	public void bindTtsVisibility(boolean isVisible, boolean isCanceled) {
		mPresenter.setSoundVisible(isVisible);
		if (!isCanceled) {
			return;
		}
		mReadAloud.setImageDrawable(DeprecatedWrapper.getDrawable(isVisible ? R.drawable.ic_btn_hint_grey : R.drawable.ic_btn_hint, this));
	}

	@Override
	public void stopPulsation() {
		if (mAnimationHelper != null) {
			mAnimationHelper.stopPulseAnimation(mReadAloud);
		}
	}

	@Override
	public void startPulsation() {
		mAnimationHelper.startPulseAnimation(mReadAloud);
	}

	/**
	 * Passing true hides the button with INVISIBLE, so the navigation layout keeps its spacing.
	 */
	public void hidePrevButton(boolean isEnable) {
		mPrevButton.setVisibility(isEnable ? View.INVISIBLE : View.VISIBLE);
	}

	public void setCurrentView(int viewIndex) {
		// Jumps without a smooth scroll.
		mViewPager.setCurrentItem(viewIndex, false);
	}

	/**
	 * Sets the bar's maximum before its progress, then formats both numbers into the text; for
	 * count 3 and max 10, the bar shows 3 of 10.
	 */
	public void updateProgress(int count, int max) {
		mPlayProgressBar.setMax(max);
		mPlayProgressBar.setProgress(count);
		mPlayProgressText.setText(getString(R.string.rt_play_progress_text, count, max));
	}

	public void setCorrectScore(int count) {
		mCorrectScoreText.setText(Integer.toString(count));
	}

	public void setIncorrectScore(int count) {
		mIncorrectScoreText.setText(Integer.toString(count));
	}

	/**
	 * Opens the store page for the full app and closes this screen.
	 */
	public void onPlayResultsGetFull() {
		AppStoreUtil.openStoreForFull(this);
		finish();
	}

	@Override
	public void onTtsStart() {
	}

	/**
	 * Clears the speaking flag that speakText set, so recording controls know speech has ended.
	 */
	@Override
	public void onTtsFinish() {
		mRecordingPresenter.setTtsSpeaking(false);
	}

	/**
	 * Reads the presenter on every call, so the count and fragments follow the presenter's current
	 * trial list after onFieldChange.
	 */
	private class PlayFragmentPagerAdapter extends FragmentStateAdapter {

		public PlayFragmentPagerAdapter(FragmentActivity activity) {
			super(activity);
		}

		@Override
		public int getItemCount() {
			return mPresenter.getTrialCount();
		}

		@Override
		public Fragment createFragment(int position) {
			return mPresenter.getTrialFragment(position);
		}
	}

	/**
	 * Settings button callback: for the speech rate key, the rate is recomputed and a sample text
	 * is spoken so the new speed can be heard.
	 */
	@Override
	public void onClick(String key) {
		if ("rt_speech_rate".equals(key)) {
			mSpeechPresenter.setRate(PrefUtil.calculateSpeechRate(this));
			speakText(getString(PrefUtil.getTtsText()));
		}

	}

	@Override
	protected String getAppTitle() {
		return getString(R.string.rt_app_name);
	}

	@Override
	protected SQLiteDatabase getDatabase() {
		// Each call opens a writable database through a new DatabaseHelper.
		return new DatabaseHelper(this).getWritableDatabase();
	}

	/**
	 * Ignored while a recording is playing; otherwise it starts speech, marks the recording
	 * presenter as speaking, notifies the presenter and hides any overlay.
	 */
	@Override
	public void speakText(String text) {
		if (mRecordingPresenter.isPlaying()) {
			return;
		}
		mSpeechPresenter.onSpeech(text);
		mRecordingPresenter.setTtsSpeaking(true);
		mPresenter.onSpeak();
		mOverlayPresenter.hideOverlay();
	}

	public void stopTts() {
		mSpeechPresenter.stop();
	}

	/**
	 * Makes the pager ask the presenter again for the count and fragments after the trial data
	 * changes.
	 */
	public void onFieldChange() {
		mViewPager.getAdapter().notifyDataSetChanged();
	}

	/**
	 * The presenter's what-next step runs with true before the base close handling.
	 */
	@Override
	public void onClose(boolean neverBothered, final int flavorCode) {
		mPresenter.showWhatNext(true);
		super.onClose(neverBothered, flavorCode);
	}

	/**
	 * The recommended changes are applied to this activity before the presenter's what-next step
	 * runs with false.
	 */
	@Override
	public void onMakeChanges(Recommendation rec) {
		super.onMakeChanges(rec);
		rec.makeRecommendedChanges(this);
		mPresenter.showWhatNext(false);
	}

	@Override
	public void onTryApp(Recommendation rec) {
		super.onTryApp(rec);
		// Logs the resolved name, then opens the recommended app with this app's name as the
		// source.
		Log.d(TAG, "onTryApp: " + getString(rec.getAppNameResId()));
		AppRouteUtil.openAppForTry(this, rec.getAppNameResId(), getString(R.string.rt_app_name));
	}

	@Override
	protected String getSendResultsEmailSubject() {
		return mPresenter.getSendResultsEmailSubject();
	}

	@Override
	protected String getEmail() {
		return mPresenter.getReadyEmail();
	}

	/**
	 * Hides the settings layer and stops any sample speech started from settings.
	 */
	public void onSettingBackground() {
		mSettingsBackground.setVisibility(View.INVISIBLE);
		stopTts();
	}

	@Override
	protected String getDialogTag() {
		return TAG_RESULTS;
	}

	@Override
	protected int getUpgradeColor(int count) {
		return LiteUtil.getUpgradeColor(count);
	}

	@Override
	protected int getYesRes(int count) {
		return LiteUtil.getUpgradeYes(count);
	}

	@Override
	protected int getUpgradeBg() {
		return LiteUtil.getUpgradeBackground();
	}

	@Override
	protected int getBeginYear() {
		return 2012;
	}

	/**
	 * Settings changes are pushed to the presenter and the speech rate is recalculated, so both
	 * take effect without restarting.
	 */
	@Override
	public void onSettingChanged() {
		mPresenter.applySettings();
		mSpeechPresenter.setRate(PrefUtil.calculateSpeechRate(this));
	}

	/**
	 * Shows the settings layer; the settings fragment was placed in its container by
	 * bindContentView.
	 */
	protected void onPlaySettings() {
		mSettingsBackground.setVisibility(View.VISIBLE);
	}
}
