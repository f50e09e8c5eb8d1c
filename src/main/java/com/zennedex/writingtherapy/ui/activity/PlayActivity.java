/*
 * Runs one letter-tile writing exercise in one of four modes, and acts as the passive view for a
 * presenter chosen by mode. The mode comes from the intent's "mode" extra. onCreate builds
 * everything in a fixed order: the presenter first (a screenshot presenter instead when the build
 * flavor name contains "screenshot"), then the toolbar, recordings, view lookup, click wiring and
 * finally the help overlay presenter. Button taps briefly lock input and call into the presenter,
 * which calls back into the public setters here to update text, image, progress, scores and tile
 * panels. The keyboard panel and the sentence panel exchange tiles through the listener callbacks
 * at the end, and results, recommendation and settings callbacks are forwarded to the presenter
 * too.
 */
package com.zennedex.writingtherapy.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.github.chrisbanes.photoview.PhotoView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.utils.ImageSizeUtils;
import com.zennedex.therappylib.GlobalConfig;
import com.zennedex.therappylib.TherapyApplication;
import com.zennedex.therappylib.providerUtil.source.Source;
import com.zennedex.therappylib.ui.activity.settings.BaseSettingsFragment;
import com.zennedex.therappylib.ui.dialog.PlayResultsDialog;
import com.zennedex.therappylib.util.AppRouteUtil;
import com.zennedex.therappylib.util.AppStoreUtil;
import com.zennedex.therappylib.util.Log;
import com.zennedex.therappylib.util.animation.AnimationHelper;
import com.zennedex.therappylib.util.base.BasePlayActivity;
import com.zennedex.therappylib.util.overlay.OverlayLayout;
import com.zennedex.therappylib.util.recommendations.Recommendation;
import com.zennedex.therappylib.util.recommendations.RecommendationPopupFragment;
import com.zennedex.writingtherapy.R;
import com.zennedex.writingtherapy.database.DatabaseHelper;
import com.zennedex.writingtherapy.presenter.BasePlayPresenter;
import com.zennedex.writingtherapy.presenter.CopyPlayPresenter;
import com.zennedex.writingtherapy.presenter.FillBlankPlayPresenter;
import com.zennedex.writingtherapy.presenter.SpellHearPlayPresenter;
import com.zennedex.writingtherapy.presenter.SpellSeePresenter;
import com.zennedex.writingtherapy.ui.activity.settings.WritingGeneralSettings;
import com.zennedex.writingtherapy.ui.drag_n_drop.KeyboardInteractionListener;
import com.zennedex.writingtherapy.ui.drag_n_drop.KeyboardLayout;
import com.zennedex.writingtherapy.ui.drag_n_drop.SentenceInteractionListener;
import com.zennedex.writingtherapy.ui.drag_n_drop.SentenceLayout;
import com.zennedex.writingtherapy.ui.overlay.OverlayPresenterFactory;
import com.zennedex.writingtherapy.ui.overlay.WritingBaseOverlayPresenter;
import com.zennedex.writingtherapy.ui.overlay.WritingOverlayHideListener;
import com.zennedex.writingtherapy.ui.view.wt_drag_drop.TileView;
import com.zennedex.writingtherapy.util.LiteUtil;
import com.zennedex.writingtherapy.util.PrefUtil;
import com.zennedex.writingtherapy.util.Screenshot.ScreenshotPresenter;

import java.util.ArrayList;
import java.util.TreeMap;

public class PlayActivity extends BasePlayActivity implements PlayResultsDialog.PlayResultsDialogListener,
        RecommendationPopupFragment.RecommendationPopupListener, BaseSettingsFragment.OnSettingsChangeListener,
        SentenceInteractionListener, KeyboardInteractionListener {

    /**
     * Mode codes carried in the ATTR_MODE intent extra. MODE_UNKNOWN is the value read when the
     * extra is absent, and neither initPresenter nor getModeName has a case for it.
     */
    public static final int MODE_UNKNOWN = 0;
    public static final int MODE_FILL_BLANK = 1;
    public static final int MODE_COPY = 2;
    public static final int MODE_SPELL_SEE = 3;
    public static final int MODE_SPELL_HEAR = 4;

    public static final String ATTR_MODE = "mode";
    public static final String ATTR_COUNT = "ATTR_COUNT";
    public static final String TAG_RESULTS = "TAG_RESULTS";
    private static final String TAG_CHECK = "TAG_CHECK";
    private static final String TAG = PlayActivity.class.getSimpleName();
    private static final String SETTINGS_FRAGMENT = "SETTINGS_FRAGMENT";


    /**
     * The flavor name is lowercased before the check, so the match ignores letter case. When true,
     * onCreate builds a ScreenshotPresenter instead of a mode presenter.
     */
    protected boolean isScreenshot = GlobalConfig.APP_FLAVOR.toLowerCase().contains("screenshot");

    private View mPrevButton;
    private View mNextButton;
    private View mHintButton;
    private View mCheckButton;
    private View mOverlayButton;
    private View mSettingButton;
    private View mSettingsBackground;
    private View mScoringContainer;
    private View mHomeButton;
    private TextView mTargetText;
    private PhotoView mTargetImage;

    private TextView mPlayProgressText;

    private TextView mCorrectScoreText;
    private TextView mIncorrectScoreText;
    private SentenceLayout mTargetLettersPanel;
    private KeyboardLayout mKeyboardPanel;
    private ProgressBar mPlayProgressBar;
    private OverlayLayout mOverlay;

    /**
     * Created in onCreate from the mode extra, before any view is bound, because loadContentView
     * already asks it for the language and tells it to load content. It stays null when the mode
     * matches none of the four MODE_ values.
     */
    private BasePlayPresenter mPresenter;
    /**
     * Chosen by mode in bindOverlay and set to null in onDestroy, which is why the deferred
     * first-time help callback checks it for null.
     */
    private WritingBaseOverlayPresenter mOverlayPresenter;

    private AnimationHelper mAnimationHelper;
    private Toolbar mToolbar;
    /**
     * Screen width and height in pixels, rebuilt on each setTargetImage call and used as the
     * fallback size for decoding the picture.
     */
    private ImageSize mMaxImageSize;

    /**
     * Main-thread handler used only for the delayed unlock in disableTouches. onPause drops every
     * pending message on it.
     */
    private Handler mHandler;

    /**
     * Looks up the localized title through the application instance, so no activity is needed. Any
     * other code, including MODE_UNKNOWN, gives an empty string.
     */
    public static String getModeName(int mode) {
        switch (mode) {
            case MODE_FILL_BLANK:
                return TherapyApplication.getInstance().getString(R.string.wt_play_title_fitb);
            case MODE_COPY:
                return TherapyApplication.getInstance().getString(R.string.wt_play_title_copy);
            case MODE_SPELL_SEE:
                return TherapyApplication.getInstance().getString(R.string.wt_play_title_swys);
            case MODE_SPELL_HEAR:
                return TherapyApplication.getInstance().getString(R.string.wt_play_title_swyh);
        }
        return "";
    }

    /**
     * Callers pass one of the MODE_ constants. initPresenter, bindContentView, bindOverlay and
     * getPlayMode each read the value back from the intent.
     */
    public static void start(Context context, int mode) {
        Intent intent = new Intent(context, PlayActivity.class);
        intent.putExtra(ATTR_MODE, mode);
        context.startActivity(intent);
    }

    @Override
    protected boolean isRecordsIncluded() {
        return PrefUtil.isAttachRecord();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wt_activity_play);
        // From API level 35 (VANILLA_ICE_CREAM) up, the root's system-bar and display-cutout
        // insets become padding. The toolbar takes the top edge and the main container the bottom
        // edge, and both keep the left and right edges clear.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.play_activity_root), (v, windowInsets) -> {
                Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars()
                        | WindowInsetsCompat.Type.displayCutout());
                findViewById(R.id.toolbar)
                        .setPadding(insets.left, insets.top, insets.right, 0);
                findViewById(R.id.main_container)
                        .setPadding(insets.left, 0, insets.right, insets.bottom);
                // The insets are returned unconsumed, so child views still receive them.
                return windowInsets;
            });
        }
        // Set before the presenter is created, so the prefix is already in place for anything the
        // presenter sets up in its constructor.
        Source.setDefaultPrefix("wt_");
        if (isScreenshot)
            initScreenshotPresenter(savedInstanceState);
        else
            initPresenter(savedInstanceState);
        // Order matters here. setupToolbar assigns mToolbar, which getRootRecordings returns.
        // bindContentView must run before loadContentView and bindOverlay, since both use the
        // views it looks up.
        setupToolbar();
        initRecordings();
        bindContentView();
        loadContentView(savedInstanceState);
        bindOverlay();
        mAnimationHelper = new AnimationHelper();
        mHandler = new Handler();
    }

    private void initScreenshotPresenter(Bundle savedInstanceState) {
        mPresenter = new ScreenshotPresenter(this, savedInstanceState, mDatabase);
    }

    /**
     * Registers a one-shot layout listener before the overlay presenter exists. The presenter is
     * assigned by the time the first layout pass fires, and the extra post delays the first-time
     * help overlay until that pass has finished.
     */
    private void bindOverlay() {
        mOverlay.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing itself stops the help overlay from being requested again on every later
                // layout pass.
                mOverlay.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                mOverlay.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mOverlayPresenter != null)
                            mOverlayPresenter.showHelpOverlayFirstTime();
                    }
                });
            }
        });
        // Uses the same mode extra as initPresenter, so the overlay matches the exercise being
        // played.
        mOverlayPresenter = OverlayPresenterFactory
                .getOverlayPresenter(getIntent().getIntExtra(ATTR_MODE, MODE_UNKNOWN), this, mOverlay);
        // Closing the overlay and pressing its own check button both go to the play presenter. An
        // overlay check reaches onCheckButton without the touch lock and hideOverlay call that the
        // main check button performs.
        mOverlayPresenter.setHideListener(new WritingOverlayHideListener() {
            @Override
            public void onOverlayHide() {
                mPresenter.onOverlayHide();
            }

            @Override
            public void onOverlayCheckClick() {
                Log.d(getClass().getSimpleName(), "onOverlayCheckClick: ");
                mPresenter.onCheckButton();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The image click listener is cleared before super.onDestroy, and both presenters are torn
        // down after it. Nulling mAnimationHelper makes any later stopHintPulsation call do
        // nothing.
        mTargetImage.setOnClickListener(null);
        super.onDestroy();
        mPresenter.destroy();
        mOverlayPresenter.onDestroy();
        mOverlayPresenter = null;
        mAnimationHelper = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPresenter.onPause();
        stopHintPulsation();
        // Removing all callbacks also cancels a pending unlock posted by disableTouches, so the
        // screen is unlocked explicitly on the next line.
        mHandler.removeCallbacksAndMessages(null);
        lockScreen(false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Presenter state goes into the same bundle that the presenter constructor and
        // onRestoreInstanceState later receive.
        mPresenter.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mPresenter.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // While locked, back presses are ignored, so a repeated press during exit does nothing.
        // The lock is taken before the presenter is told and before super handles the press.
        if (isScreenLocked()) {
            return;
        }
        lockScreen(true);
        stopHintPulsation();
        mPresenter.onBackPressed();
        super.onBackPressed();
    }

    @Override
    protected View getRootRecordings() {
        return mToolbar;
    }

    @Override
    public void onPlayResultsContinue() {
        // Unlocks touches before handing control back to the presenter for the next item.
        lockScreen(false);
        mPresenter.onPlayResultsContinue();
    }

    @Override
    public void onPlayResultsTryAgain() {
        // The session counter in preferences is increased before the presenter restarts the round.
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
        // As in onPlayResultsDone, bindUpgradeActivity runs before the presenter acts on the
        // choice.
        bindUpgradeActivity();
        mPresenter.onPlayResultsSendEmail();
    }

    @Override
    public void onPlayResultsSendEmailRecordings(boolean sizeLarge, float sizeMb) {
        // Large attachments need confirmation. The title shows the size with one decimal in the
        // default locale, so 12.345 becomes "12.3" in an English locale. The screen is unlocked so
        // the dialog can be used. Small attachments go straight to the presenter.
        if (sizeLarge) {
            float sizeMB = sizeMb;
            showBigAttachmentWarningDialog(getString(R.string.title_large_attechment, String.format("%.1f", sizeMB)),
                    getString(R.string.msg_large_attachment), sizeMB);
            lockScreen(false);
        } else
            mPresenter.onPlayResultsSendEmailRecordings(sizeLarge, sizeMb);
    }

    @Override
    public void onPlayResultsGetFull() {
        // Opens the store page for the full version, then closes this session.
        AppStoreUtil.openStoreForFull(this);
        finish();
    }

    @Override
    public void onPlayResultsDone() {
        bindUpgradeActivity();
        mPresenter.onPlayResultsDone();
    }

    /**
     * Reads the intent on each call, so it returns MODE_UNKNOWN when the extra is missing.
     */
    public int getPlayMode() {
        return getIntent().getIntExtra(ATTR_MODE, MODE_UNKNOWN);
    }

    /**
     * Only "send anyway" calls the presenter, always with sizeLarge set to true. "Go back" has no
     * listener and just dismisses the dialog. The title is applied only when it is non-null.
     */
    private void showBigAttachmentWarningDialog(String title, String message, final float sizeMb) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message)
                .setPositiveButton(R.string.lbl_send_anyway, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        mPresenter.onPlayResultsSendEmailRecordings(true, sizeMb);
                    }
                })
                .setNegativeButton(R.string.lbl_go_back, null);
        if (title != null) {
            builder.setTitle(title);
        }
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Each of the four MODE_ values gets its own presenter, built with the saved state and the
     * database from the base class. Any other value leaves mPresenter unset.
     */
    private void initPresenter(Bundle savedInstanceState) {
        int mode = getIntent().getIntExtra(ATTR_MODE, MODE_UNKNOWN);
        switch (mode) {
            case MODE_FILL_BLANK:
                mPresenter = new FillBlankPlayPresenter(this, savedInstanceState, mDatabase);
                break;
            case MODE_COPY:
                mPresenter = new CopyPlayPresenter(this, savedInstanceState, mDatabase);
                break;
            case MODE_SPELL_SEE:
                mPresenter = new SpellSeePresenter(this, savedInstanceState, mDatabase);
                break;
            case MODE_SPELL_HEAR:
                mPresenter = new SpellHearPlayPresenter(this, savedInstanceState, mDatabase);
                break;
        }
    }

    private void setupToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    private void bindContentView() {
        mSettingButton = findViewById(R.id.btn_play_settings);
        mSettingsBackground = (View) findViewById(R.id.settings_background);
        mScoringContainer = findViewById(R.id.scoring_container);
        mHomeButton = findViewById(R.id.action_home);
        mPrevButton = findViewById(R.id.prevBtn);
        mNextButton = findViewById(R.id.nextBtn);
        mHintButton = findViewById(R.id.hintButton);
        mCheckButton = findViewById(R.id.checkButton);
        mTargetText = (TextView) findViewById(R.id.targetText);
        mTargetImage = (PhotoView) findViewById(R.id.targetImage);

        mTargetLettersPanel = (SentenceLayout) findViewById(R.id.targetLettersPanel);
        mKeyboardPanel = (KeyboardLayout) findViewById(R.id.keyboardPanel);
        mPlayProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mPlayProgressText = (TextView) findViewById(R.id.progressText);

        mCorrectScoreText = (TextView) findViewById(R.id.correctText);
        mIncorrectScoreText = (TextView) findViewById(R.id.incorrectText);

        mOverlay = (OverlayLayout) findViewById(R.id.overlay);
        mOverlayButton = findViewById(R.id.btn_overlay);

        // Both panels receive the same TileView instance from the layout.
        mKeyboardPanel.setmDragView((TileView) findViewById(R.id.tile_drag_bg));
        mTargetLettersPanel.setmDragView((TileView) findViewById(R.id.tile_drag_bg));

        // In copy mode the image is anchored below the target text with no top margin, so the text
        // sits above the picture.
        if (getIntent().getIntExtra(ATTR_MODE, MODE_UNKNOWN) == MODE_COPY) {
            Log.d(TAG, "bindContentView: targetText visibility = " + mTargetText.getVisibility() + ", text = " + mTargetText.getText());
            RelativeLayout.LayoutParams targetImageParams = (RelativeLayout.LayoutParams) mTargetImage.getLayoutParams();
            targetImageParams.addRule(RelativeLayout.BELOW, R.id.targetText);
            targetImageParams.topMargin = 0;
        }

        // In MODE_SPELL_HEAR the image gets equal top and bottom padding from a dimension
        // resource, and its vertical margins are set to zero.
        if (getIntent().getIntExtra(ATTR_MODE, MODE_UNKNOWN) == MODE_SPELL_HEAR) {
            int speakerSize = getResources().getDimensionPixelOffset(R.dimen.wt_play_swyh_speaker_top_margin);
            mTargetImage.setPadding(0, speakerSize, 0, speakerSize);
            RelativeLayout.LayoutParams targetImageParams = (RelativeLayout.LayoutParams) mTargetImage.getLayoutParams();
            targetImageParams.topMargin = 0;
            targetImageParams.bottomMargin = 0;
        }

        // keyboard style 1: QWERTY layout needs a taller keyboard panel
        if (PrefUtil.getKeyboardStyle(this) == 1) {
            ((RelativeLayout.LayoutParams) mKeyboardPanel.getLayoutParams()).height =
                    getResources().getDimensionPixelOffset(R.dimen.wt_play_tile_size_triple);
        }

        // The play titles list is passed for two parameters. The fragment replaces whatever is in
        // the settings container and is tagged SETTINGS_FRAGMENT.
        WritingGeneralSettings fragment = WritingGeneralSettings.newInstance(PrefUtil.getPlayFragments(),
                PrefUtil.getPlayTitles(), PrefUtil.getPlayTitles(), PrefUtil.getSettingPlayImages(),
                PrefUtil.getSettingPlayMessages(), R.xml.wt_play_settings);
        getSupportFragmentManager().beginTransaction().replace(R.id.container_settings, fragment, SETTINGS_FRAGMENT).commit();

        //set LetterPanel listener
        mTargetLettersPanel.setListener(this);

        //set TilesPanel listener
        mKeyboardPanel.setListener(this);
    }

    /**
     * Wires every button to the presenter, then asks the presenter to load content, so mPresenter
     * must already exist. mOverlayPresenter is still null at this point, but it is only
     * dereferenced inside click lambdas, which run after bindOverlay.
     */
    private void loadContentView(Bundle savedInstanceState) {
        bindScoring();
        mSettingButton.setOnClickListener(v -> onPlaySettings());

        mSettingsBackground.setOnClickListener(v -> onSettingBackground());

        mHomeButton.setOnClickListener(v -> {
            onBackPressed();
        });

        // Most buttons call disableTouches first, so a quick second tap cannot fire while the
        // presenter is still reacting.
        mOverlayButton.setOnClickListener(v -> {
            disableTouches();
            mOverlayPresenter.showHelpOverlay();
        });

        mPrevButton.setOnClickListener(v -> {
            disableTouches();
            stopHintPulsation();
            mPresenter.onPrevButton();
        });

        mNextButton.setOnClickListener(v -> {
            // Unlike the other buttons, next returns early while the screen is locked.
            Log.d(TAG, "onClick: next - disabled = " + isScreenLocked());
            if (isScreenLocked()) {
                return;
            }
            disableTouches();
            stopHintPulsation();
            // While the presenter still needs the check overlay, next shows that overlay and marks
            // it seen instead of advancing. The overlay's check button then reaches the presenter
            // through the hide listener.
            if (mPresenter.isNeedShowOverlay()) {
                mOverlayPresenter.showCheckOverlay();
                mPresenter.setOverlaySeen();
            } else
                mPresenter.onNextButton();
        });

        mHintButton.setOnClickListener(v -> {
            disableTouches();
            stopHintPulsation();
            // The keyboard leaves alphabet mode before the presenter applies the hint.
            mKeyboardPanel.setAlphabetMode(false);
            mPresenter.onHintButton();
        });

        mCheckButton.setOnClickListener(v -> {
            disableTouches();
            // Any open overlay is hidden before the answer is checked.
            mOverlayPresenter.hideOverlay();
            mPresenter.onCheckButton();
        });

        mTargetImage.setOnClickListener(v -> mPresenter.onTargetImageClick());

        mKeyboardPanel.setLanguage(mPresenter.getLanguage());
        mPresenter.loadContentView(savedInstanceState);
    }

    /**
     * Locks input for 333 ms, but only when the presenter's shouldDisableFirstShow returns true;
     * otherwise taps go through unlocked. Each call posts its own unlock, so two taps 200 ms apart
     * still unlock 333 ms after the first tap.
     */
    public void disableTouches() {
        if (!mPresenter.shouldDisableFirstShow()) {
            return;
        }
        lockScreen(true);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                lockScreen(false);
            }
        }, 333);
    }

    public void hideTargetText() {
        mTargetText.setVisibility(View.GONE);
    }

    public void setTargetText(String s) {
        mTargetText.setText(s);
    }

    public void hidePrevButton(boolean hidden) {
        // INVISIBLE rather than GONE keeps the button's space, so neighbouring views do not shift.
        mPrevButton.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
    }

    public void setHintButtonVisible(boolean visible) {
        mHintButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void updateProgress(int current, int total) {
        // Max is set before progress so the new value is clamped against the new total. For
        // current 3 and total 10, the bar is three tenths full and the text resource is formatted
        // with 3 and 10.
        mPlayProgressBar.setMax(total);
        mPlayProgressBar.setProgress(current);
        mPlayProgressText.setText(getString(R.string.wt_play_progress_text, current, total));
    }

    public void setCorrectScore(int correctScore) {
        mCorrectScoreText.setText(Integer.toString(correctScore));
    }

    public void setIncorrectScore(int incorrectScore) {
        mIncorrectScoreText.setText(Integer.toString(incorrectScore));
    }

    /**
     * The decode size comes from the view's own size, falling back to the screen size for any
     * dimension the view does not yet have. The photo view may then be zoomed up to 3x, and it
     * fades in.
     */
    public void setTargetImage(Uri imageUri) {
        // Passing true makes the wrapper measure the view's actual size.
        ImageViewAware imageAware = new ImageViewAware(mTargetImage, true);


        DisplayMetrics dm = mTargetImage.getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;

        mMaxImageSize = new ImageSize(screenWidth, screenHeight);
        ImageSize targetSize = ImageSizeUtils.defineTargetSizeForView(imageAware, mMaxImageSize);

        ImageLoader.getInstance().displayImage(imageUri.toString(), imageAware, null, targetSize, null, null);
        mTargetImage.setMaximumScale(3);
        startAnimationFadeIn();
    }

    /**
     * Image and text share one animation that runs for one second from transparent to opaque.
     * Fill-after keeps both opaque when it ends.
     */
    public void startAnimationFadeIn() {
        Animation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setFillAfter(true);
        anim.setDuration(1000);
        mTargetImage.startAnimation(anim);
        mTargetText.startAnimation(anim);
    }

    /**
     * Unlike the Uri overload, this sets the resource directly, with no fade and no zoom limit.
     */
    public void setTargetImage(int imageRes) {
        mTargetImage.setImageResource(imageRes);
    }

    /**
     * Trims surrounding whitespace and makes one tile per character: " cat " gives the list [c, a,
     * t] and the map {0=c, 1=a, 2=t}. The word count is set before either setWords call, and the
     * panel receives the list first and the indexed map second.
     */
    public void setTargetLetters(String letters) {
        char[] lettersArray = letters.trim().toCharArray();
        TreeMap<Integer, String> innerWordModels = new TreeMap<>();
        for (int i = 0; i < lettersArray.length; i++) {
            innerWordModels.put(i, String.valueOf(lettersArray[i]));
        }
        ArrayList<String> wordModels = new ArrayList<>();
        for (char letter : lettersArray) {
            wordModels.add(String.valueOf(letter));
        }

        mTargetLettersPanel.setWordCount(wordModels.size());
        mTargetLettersPanel.setWords(wordModels);
        mTargetLettersPanel.setWords(innerWordModels);
    }

    /**
     * Both the presenter and the keyboard bind the alphabet button for the current language. Only
     * a non-zero keyboard style turns on QWERTY mode, and either row is loaded with the alphabet
     * flag set.
     */
    public void setLettersPanelAll() {
        mPresenter.bindAlphabetBtn(PrefUtil.getLanguage(this));

        // keyboard style 0: alphabetical layout, otherwise QWERTY
        if (PrefUtil.getKeyboardStyle(this) == 0) {
            setLettersPanel(getString(R.string.wt_alphabet_en), true);
        } else {
            mKeyboardPanel.setQwertyMode(true);
            setLettersPanel(getString(R.string.wt_qwerty_en), true);
        }

        mKeyboardPanel.bindAlphabetBtn(mPresenter.getLanguage());
    }

    /**
     * Splits letters into single-character tiles for the keyboard, which receives only the list.
     * isAlphabet becomes the keyboard's alphabet mode, which the hint button also switches off.
     */
    public void setLettersPanel(String letters, boolean isAlphabet) {
        mPresenter.bindAlphabetBtn(PrefUtil.getLanguage(this));
        char[] lettersArray = letters.trim().toCharArray();

        TreeMap<Integer, String> innerWordModels = new TreeMap<>();
        for (int i = 0; i < lettersArray.length; i++) {
            innerWordModels.put(i, String.valueOf(lettersArray[i]));
        }
        ArrayList<String> wordModels = new ArrayList<>();
        for (char letter : lettersArray) {
            wordModels.add(String.valueOf(letter));
        }

        mKeyboardPanel.setWords(wordModels);
        mKeyboardPanel.setAlphabetMode(isAlphabet);
    }

    public void setCheckButtonVisible(boolean visible) {
        Log.d(TAG, "setCheckButtonVisible: visible = " + visible);
        // INVISIBLE keeps the button's space in the layout while it is hidden.
        mCheckButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public String getTargetLetters() {
        return mTargetLettersPanel.getLetters();
    }

    public void pulseHint() {
        mAnimationHelper.startPulseAnimation(mHintButton);
    }

    public void stopHintPulsation() {
        // Null-safe because onDestroy clears the helper.
        if (mAnimationHelper != null)
            mAnimationHelper.stopPulseAnimation(mHintButton);
    }

    @Override
    protected String getAppTitle() {
        return getString(R.string.wt_app_name);
    }

    @Override
    protected SQLiteDatabase getDatabase() {
        // Creates a new helper and opens a writable database on every call.
        return new DatabaseHelper(this).getWritableDatabase();
    }

    @Override
    public void onClose(boolean fromRecommendation, int count) {
        // Closing the recommendation popup shows the what-next screen with true. Applying a
        // recommendation passes false, and only after its changes are made.
        mPresenter.showWhatNext(true);
        super.onClose(fromRecommendation, count);
    }

    @Override
    public void onMakeChanges(Recommendation recommendation) {
        super.onMakeChanges(recommendation);
        recommendation.makeRecommendedChanges(this);
        mPresenter.showWhatNext(false);
    }

    @Override
    public void onTryApp(Recommendation recommendation) {
        super.onTryApp(recommendation);
        Log.d(TAG, "onTryApp: " + getString(recommendation.getAppNameResId()));
        // The recommended app is named by resource id, and this app's name is passed along with
        // it.
        AppRouteUtil.openAppForTry(this, recommendation.getAppNameResId(), getString(R.string.wt_app_name));
    }

    private void bindScoring() {
        // Follows the score preference; hidden scores keep their space in the layout.
        mScoringContainer.setVisibility(PrefUtil.isShowScore(this) ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected String getSendResultsEmailSubject() {
        return mPresenter.getSendResultsEmailSubject();
    }

    @Override
    protected String getEmail() {
        return mPresenter.getReadyEmail();
    }

    @Override
    protected int getBeginYear() {
        return 2012;
    }

    @Override
    protected int getUpgradeColor(int position) {
        return LiteUtil.getUpgradeColor(position);
    }

    @Override
    protected int getYesRes(int position) {
        return LiteUtil.getUpgradeYes(position);
    }

    @Override
    protected int getUpgradeBg() {
        return LiteUtil.getUpgradeBackground();
    }

    @Override
    protected String getDialogTag() {
        return TAG_RESULTS;
    }

    public void onSettingBackground() {
        // Tapping the settings background hides it again; onPlaySettings makes it visible.
        mSettingsBackground.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onSettingChanged() {
        // Called from the settings fragment after a change, so the presenter can reapply settings
        // mid-session.
        mPresenter.applySettings();
    }

    protected void onPlaySettings() {
        mSettingsBackground.setVisibility(View.VISIBLE);
    }

    @Override
    public void init(int play_mode) {

    }

    public void bindLetterStyle() {
        mKeyboardPanel.applyLetterStyle();
        mTargetLettersPanel.applyLetterStyle();
        // The text is lowercased first, so any style other than 0 shows it in lowercase. For
        // example, "Straße" becomes "straße", or "STRAßE" under style 0.
        String targetText = mTargetText.getText().toString().toLowerCase();
        // letter style 0: capitals; keep 'ß' from turning into "SS" when upper-casing
        if (PrefUtil.getLetterStyle(this) == 0)
            targetText = targetText.replace('ß', '*').toUpperCase().replace('*', 'ß');
        setTargetText(targetText);
    }

    @Override
    public void onSentenceWordClick(int position) {
        // The tapped sentence position is passed straight to the keyboard's enableWord.
        mKeyboardPanel.enableWord(position);
    }

    @Override
    public void onRightSentenceWordClick(String word) {
    }

    @Override
    public void onSpeakerClick() {
    }

    @Override
    public String getWordOnIndex(int position) {
        // Positions index the keyboard's current word list, which holds one entry per letter.
        return mKeyboardPanel.getWords().get(position);
    }

    @Override
    public boolean onWordClick(int position) {
        // Places the tapped keyboard letter into a free cell of the sentence panel and returns
        // that panel's result.
        return mTargetLettersPanel.addWordInFreeCell(position, mKeyboardPanel.getWords().get(position));
    }

    @Override
    public void speakWord(String word) {
        // Only the first character of the word reaches the presenter.
        mPresenter.onTileDrag(word.charAt(0));
    }

}
