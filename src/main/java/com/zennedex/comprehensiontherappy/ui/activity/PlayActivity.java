/*
 * Runs one therapy play session: it binds the screen's views and picks a presenter from the
 * intent's mode extra, or a screenshot presenter in the screenshot build flavor. It then forwards
 * clicks, lifecycle events and results-dialog callbacks to that presenter. The presenter drives
 * the screen back through the public setters for hint, target text, progress and scores, and it
 * supplies the pager's trial fragments and their count. The order in onCreate matters: views are
 * bound before any presenter is built, the overlay presenter exists before the presenter's seen
 * check, and the pager adapter is attached only once mPresenter is set. A settings fragment sits
 * in a background panel that the settings button shows and a tap on the background hides.
 */
package com.zennedex.comprehensiontherappy.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennedex.comprehensiontherappy.R;
import com.zennedex.comprehensiontherappy.database.ChooseCategoryView;
import com.zennedex.comprehensiontherappy.database.DatabaseHelper;
import com.zennedex.comprehensiontherappy.presenter.BasePlayPresenter;
import com.zennedex.comprehensiontherappy.presenter.ListenPlayPresenter;
import com.zennedex.comprehensiontherappy.presenter.ListenReadPlayPresenter;
import com.zennedex.comprehensiontherappy.presenter.ReadPlayPresenter;
import com.zennedex.comprehensiontherappy.presenter.SessionGenerator;
import com.zennedex.comprehensiontherappy.screenshot.ScreenshotPresenter;
import com.zennedex.comprehensiontherappy.ui.activity.settings.ComprehensionGeneralSettings;
import com.zennedex.comprehensiontherappy.ui.fragment.PlayFragment;
import com.zennedex.comprehensiontherappy.util.LiteUtil;
import com.zennedex.comprehensiontherappy.util.PrefUtil;
import com.zennedex.comprehensiontherappy.util.ZoomView;
import com.zennedex.therappylib.GlobalConfig;
import com.zennedex.therappylib.providerUtil.source.Source;
import com.zennedex.therappylib.ui.activity.settings.BaseSettingsFragment;
import com.zennedex.therappylib.ui.dialog.PlayResultsDialog;
import com.zennedex.therappylib.ui.dialog.ViewReportFragment;
import com.zennedex.therappylib.util.AppRouteUtil;
import com.zennedex.therappylib.util.AppStoreUtil;
import com.zennedex.therappylib.util.Log;
import com.zennedex.therappylib.util.animation.AnimationHelper;
import com.zennedex.therappylib.util.base.BasePlayActivity;
import com.zennedex.therappylib.util.overlay.MessageAddTransparentView;
import com.zennedex.therappylib.util.overlay.OverlayLayout;
import com.zennedex.therappylib.util.overlay.OverlayPresenter;
import com.zennedex.therappylib.util.recommendations.Recommendation;
import com.zennedex.therappylib.util.recommendations.RecommendationPopupFragment;

/**
 * The fragments and dialogs call back through these listener interfaces, and most handlers just
 * delegate to mPresenter, so any new callback usually needs a matching presenter method.
 */
public class PlayActivity extends BasePlayActivity implements
        PlayFragment.PlayFragmentListener,
        PlayResultsDialog.PlayResultsDialogListener,
        RecommendationPopupFragment.RecommendationPopupListener,
        ViewReportFragment.ViewReportListener, BaseSettingsFragment.OnSettingsChangeListener {

    private static final String TAG = "PlayActivity";
    /**
     * TAG_REPEAT and TAG_HINT label the two overlay targets registered in initOverlayViews, and
     * TAG_RESULTS is the tag returned by getDialogTag.
     */
    public static final String TAG_REPEAT = "TAG_REPEAT";
    public static final String TAG_HINT = "TAG_HINT";
    public static final String TAG_RESULTS = "TAG_RESULTS";

    /**
     * Intent extra holding the play mode; when the extra is absent, reading it falls back to
     * MODE_UNKNOWN.
     */
    public static final String ATTR_MODE = "mode";
    public static final int MODE_UNKNOWN = 0;
    /**
     * Only these three values have a case in initPresenter.
     */
    public static final int MODE_LISTEN = 1;
    public static final int MODE_READ = 2;
    public static final int MODE_LISTEN_READ = 3;

    private View mToolbar;
    private TextView mTargetText;
    private OverlayLayout mOverlay;
    private View mBtnOverlay;

    private ViewPager2 mViewPager;
    private ImageView mHintButton;
    private View mScoringContainer;

    private View mRepeatButton;
    private TextView mIncorrectScoreText;
    private TextView mCorrectScoreText;
    private TextView mPlayProgressText;
    private ProgressBar mPlayProgressBar;
    private ZoomView mHintImage;
    private ImageView hintImageScaled;
    private TextView mHintText;
    private BasePlayPresenter mPresenter;
    private View mPrevButton;
    private View mNextButton;
    private View mHomeButton;

    private OverlayPresenter mOverlayPresenter;
    /**
     * Set true in onPause and false in onResume, and read by callers through isPaused().
     */
    private boolean isPaused = false;
    private AnimationHelper mAnimationHelper;
    /**
     * Evaluated once per instance; any flavor whose name contains "screenshot", in any letter
     * case, makes onCreate build a ScreenshotPresenter.
     */
    private boolean isScreenshot = GlobalConfig.APP_FLAVOR.toLowerCase().contains("screenshot");
    private View mSettingButton;
    private View mSettingsBackground;
    /**
     * Fragment-manager tag for the settings fragment that bindContentView places in
     * container_settings.
     */
    private static final String SETTINGS_FRAGMENT = "SETTINGS_FRAGMENT";

    @Override
    protected boolean isRecordsIncluded() {
        return PrefUtil.isAttachRecord();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        Log.d("wewewe time begin", "onCreate: ");
        setContentView(R.layout.ct_activity_play);
        // On Android 15 and later the window is laid out edge to edge, so system bar and cutout
        // insets become padding here. The toolbar takes the top inset but no bottom, the pager
        // takes only the sides, and the overlay and settings background take all four. The insets
        // are returned unconsumed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.activity_root), (v, insets) -> {
                Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
                findViewById(R.id.toolbar_container).setPadding(systemBars.left, systemBars.top, systemBars.right, 0);
                findViewById(R.id.viewPagerContainer).setPadding(systemBars.left, 0, systemBars.right, 0);
                findViewById(R.id.overlay).setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
                findViewById(R.id.settings_background).setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
                return insets;
            });
        }
        // Must run first, because every later step reads the view fields it fills.
        bindContentView();
        mAnimationHelper = new AnimationHelper();
        Source.setDefaultPrefix("ct_");
        setupToolbar();
        initRecordings();
        // Creates mOverlayPresenter before the presenter exists, so the show() call below has a
        // target; the overlay target positions are measured later, after layout.
        bindOverlay();
        if (isScreenshot) {
            initScreenshotPresenter(savedInstanceState);
        } else {
            initPresenter(savedInstanceState);
        }
        // The tutorial overlay is shown only while the presenter reports it has not been seen.
        if (!mPresenter.bindOverlaySeen()) {
            mOverlayPresenter.show();
        }
        // Runs last because it attaches the pager adapter, which asks mPresenter for its trial
        // count and fragments.
        loadContentView(savedInstanceState);
        Log.d("wewewe time end", "onCreate: ");
    }

    @Override
    protected SQLiteDatabase getDatabase() {
        // Each call builds a new DatabaseHelper and opens a writable database from it.
        return new DatabaseHelper(this).getWritableDatabase();
    }


    public OverlayPresenter getOverlayPresenter() {
        return mOverlayPresenter;
    }

    /**
     * View positions are only valid after layout, so the target rectangles are measured in a
     * one-shot global layout listener that removes itself after its first run.
     */
    private void bindOverlay() {
        ViewTreeObserver vto = mOverlay.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                initOverlayViews();
                mOverlay.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        mOverlayPresenter = new OverlayPresenter(this);
        mOverlayPresenter.setOverlayLayout(mOverlay);
    }

    private void initOverlayViews() {
        // onDestroy nulls mOverlayPresenter, so a layout pass arriving after destruction returns
        // here without doing anything.
        if (mOverlayPresenter == null) return;
        int mode = getIntent().getIntExtra(ATTR_MODE, MODE_UNKNOWN);
        Rect rec = new Rect();
        mHintImage.getGlobalVisibleRect(rec);
        // The hint image's on-screen rectangle is passed as right, bottom, left, top, followed by
        // the constructor's numeric argument and the target tag.
        mOverlayPresenter.addTargetsPosition(new MessageAddTransparentView(rec.right, rec.bottom, rec.left, rec.top, 4, TAG_HINT));
        // In read mode the target text takes the place of the repeat button
        (mode == MODE_READ ? mTargetText : mRepeatButton).getGlobalVisibleRect(rec);
        mOverlayPresenter.addTargetsPosition(new MessageAddTransparentView(rec.right, rec.bottom, rec.left, rec.top, 0, TAG_REPEAT));
        // Gives the presenter the overlay so it can add its own views, then makes the presenter
        // the listener for the overlay being hidden.
        mPresenter.sendOverlayViews(mOverlay);
        mOverlayPresenter.setHideListener(mPresenter);
    }

    private void initScreenshotPresenter(Bundle savedInstanceState) {
        // Receives mRepeatButton directly, which is one reason bindContentView has to run before
        // the presenter is built.
        mPresenter = new ScreenshotPresenter(this, savedInstanceState, mRepeatButton, mDatabase);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is torn down first; the overlay presenter and animation helper are then
        // released, and stopHintPulsation checks for that null helper.
        mPresenter.destroy();
        mOverlayPresenter.onDestroy();
        mOverlayPresenter = null;
        mAnimationHelper = null;
    }

    @Override
    protected View getRootRecordings() {
        return mToolbar;
    }

    @Override
    public void onPlayItemSelected(int screenID) {
        mPresenter.onPlayItemSelected(screenID);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mPresenter.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;
        mPresenter.onResume();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mPresenter.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // While the screen is locked, back presses are ignored. Otherwise the screen is locked
        // before the overlay is hidden and the presenter is told, so a second press cannot run
        // this sequence again before super finishes.
        if (isScreenLocked()) return;

        stopHintPulsation();
        lockScreen(true);
        mOverlayPresenter.hideOverlay();
        mPresenter.onBackPressed();
        super.onBackPressed();
    }

    @Override
    public void onPlayResultsContinue() {
        mPresenter.onPlayResultsContinue();
    }

    @Override
    public void onPlayResultsTryAgain() {
        // Counts a new session, then generates a fresh play from the category selected for the
        // current mode, the saved language and that mode's trials-count key, all before the
        // presenter handles the retry.
        PrefUtil.increaseSessions();
        new SessionGenerator(mDatabase, ChooseCategoryView.getSelectedPos(mDatabase, getPlayMode()))
                .generateNewPlay(
                        this, PrefUtil.getLanguage(this),
                        PrefUtil.getNumberTrialsKey(getPlayMode()), getPlayMode()
                );
        mPresenter.onPlayResultsTryAgain();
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
    public void onPlayResultsViewReport() {
        mPresenter.onPlayResultsViewReport();
    }

    @Override
    public void onPlayResultsSendEmail() {
        // The base class handles the request first, then the upgrade activity is bound, and only
        // then does the presenter send.
        super.onPlayResultsSendEmail();
        bindUpgradeActivity();
        mPresenter.onPlayResultsSendEmail();
    }

    @Override
    public void onPlayResultsSendEmailRecordings(boolean attach, float size) {
        // With attach true, a confirmation dialog is shown and the presenter is only called if the
        // user picks send anyway; the screen is unlocked so the dialog can be used. The size is
        // shown with one decimal, so 12.345 appears as 12.3, using the default locale's decimal
        // separator. With attach false, the call goes straight to the presenter.
        if (attach) {
            showBigAttachmentWarningDialog(
                    getString(R.string.title_large_attechment, String.format("%.1f", size)), getString(R.string.msg_large_attachment), size
            );
            lockScreen(false);
        } else {
            mPresenter.onPlayResultsSendEmailRecordings(attach, size);
        }
    }

    @Override
    public void onPlayResultsDone() {
        bindUpgradeActivity();
        mPresenter.onPlayResultsDone();
    }

    /**
     * The negative button has no listener, so it only dismisses the dialog. The title is set only
     * when it is non-null.
     */
    private void showBigAttachmentWarningDialog(String title, String message, final float size) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(message)
                .setPositiveButton(R.string.lbl_send_anyway, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mPresenter.onPlayResultsSendEmailRecordings(true, size);
                    }
                })
                .setNegativeButton(R.string.lbl_go_back, null);
        if (title != null) dialog.setTitle(title);
        AlertDialog ad = dialog.create();
        ad.show();
    }

    private void initPresenter(Bundle savedInstanceState) {
        // The mode extra selects which presenter subclass runs the session.
        int mode = getIntent().getIntExtra(ATTR_MODE, MODE_UNKNOWN);
        switch (mode) {
            case MODE_LISTEN:
                mPresenter = new ListenPlayPresenter(this, savedInstanceState, mDatabase);
                break;
            case MODE_READ:
                mPresenter = new ReadPlayPresenter(this, savedInstanceState, mDatabase);
                break;
            case MODE_LISTEN_READ:
                mPresenter = new ListenReadPlayPresenter(this, savedInstanceState, mDatabase);
                break;
        }
    }

    private void setupToolbar() {
        mToolbar = findViewById(R.id.toolbar_container);
    }

    /**
     * Looks up every view the activity touches and inserts the settings fragment. Because replace
     * is used, an activity rebuilt with saved state swaps out the restored copy stored under the
     * same tag.
     */
    private void bindContentView() {
        mSettingButton = findViewById(R.id.play_settings);
        mSettingsBackground = findViewById(R.id.settings_background);
        mHomeButton = findViewById(R.id.action_home);
        mViewPager = findViewById(R.id.viewPager);
        mPrevButton = findViewById(R.id.prevBtn);
        mNextButton = findViewById(R.id.nextBtn);
        mHintButton = findViewById(R.id.hintButton);
        mHintImage = findViewById(R.id.hintImage);
        hintImageScaled = findViewById(R.id.hintImageScaled);
        // While the zoom animation runs, the scaled copy's parent is hidden. When it ends, that
        // parent is shown unless the final scale is exactly 1f, for example visible after zooming
        // to 2f and hidden after returning to 1f.
        mHintImage.setAnimationListener(new ZoomView.AnimationEndListener() {
            @Override
            public void onAnimationEnd(float scale) {
                ((View) hintImageScaled.getParent()).setVisibility(scale == 1f ? View.INVISIBLE : View.VISIBLE);
            }

            @Override
            public void onAnimationStart(float scale) {
                ((View) hintImageScaled.getParent()).setVisibility(View.INVISIBLE);
            }
        });
        mHintText = findViewById(R.id.hintText);
        mRepeatButton = findViewById(R.id.repeatButton);
        mTargetText = findViewById(R.id.targetText);
        mPlayProgressBar = findViewById(R.id.progressBar);
        mPlayProgressText = findViewById(R.id.progressText);
        mCorrectScoreText = findViewById(R.id.correctText);
        mIncorrectScoreText = findViewById(R.id.incorrectText);
        mOverlay = findViewById(R.id.overlay);
        mBtnOverlay = findViewById(R.id.btn_overlay);
        mScoringContainer = findViewById(R.id.scoring_container);
        ComprehensionGeneralSettings generalSettingsFragment = ComprehensionGeneralSettings.newInstance(PrefUtil.getPlayFragments(), PrefUtil.getPlayTitles(), PrefUtil.getPlayTitles(), PrefUtil.getSettingPlayImages(), PrefUtil.getSettingPlayMessages(), R.xml.ct_play_settings);
        getSupportFragmentManager().beginTransaction().replace(R.id.container_settings, generalSettingsFragment, SETTINGS_FRAGMENT).commit();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPresenter.onPause();
        isPaused = true;
    }

    /**
     * Wires every click and pager callback to the presenter and then lets the presenter load its
     * content, which happens once the listeners are in place.
     */
    private void loadContentView(Bundle savedInstanceState) {
        bindScoring();
        mSettingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PlayActivity.this.onPlaySettings();
            }
        });
        mSettingsBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PlayActivity.this.onSettingBackground();
            }
        });
        mHomeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mBtnOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOverlay.setVisibility(View.VISIBLE);
            }
        });
        // Swiping is disabled, so pages change only when the presenter calls setCurrentView.
        mViewPager.setUserInputEnabled(false);
        mViewPager.setAdapter(new PlayFragmentPagerAdapter(this));
        mViewPager.setPageTransformer(new ViewPager2.PageTransformer() {
            @Override
            public void transformPage(@NonNull View page, float position) {
                // Only a page that has settled exactly at position 0 gets the 500 ms fade-in from
                // transparent to opaque; fillAfter keeps it opaque once the fade ends.
                if (position != 0)
                    return;
                AlphaAnimation alphaAnimation = new AlphaAnimation(0.f, 1.f);
                alphaAnimation.setInterpolator(new DecelerateInterpolator());
                alphaAnimation.setDuration(500);
                AnimationSet animationSet = new AnimationSet(false);
                animationSet.addAnimation(alphaAnimation);
                animationSet.setRepeatCount(0);
                animationSet.setFillAfter(true);
                page.setAnimation(animationSet);
            }
        });
        mViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // The presenter is notified only when scrolling comes to rest, not during
                // intermediate scroll states.
                if (state == ViewPager2.SCROLL_STATE_IDLE)
                    mPresenter.onViewPagerStateIdle();
            }
        });
        mPrevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.onPrevButton();
            }
        });
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.onNextButton();
            }
        });
        mHintImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the shown hint image or hint text reports a hint press and then
                // collapses back to the hint button.
                mPresenter.onHintButton();
                mHintButton.setVisibility(View.VISIBLE);
                mHintImage.setVisibility(View.INVISIBLE);
            }
        });
        mHintText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.onHintButton();
                mHintButton.setVisibility(View.VISIBLE);
                mHintText.setVisibility(View.INVISIBLE);
            }
        });
        mHintButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.onHintButton();
            }
        });
        mRepeatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.onRepeatButton();
            }
        });
        // The presenter loads content last, after every listener above has been attached.
        mPresenter.loadContentView(savedInstanceState);
    }

    private void bindScoring() {
        // INVISIBLE rather than GONE keeps the scoring area's space in the layout when scores are
        // hidden.
        mScoringContainer.setVisibility(PrefUtil.isShowScore(this) ?
                View.VISIBLE :
                View.INVISIBLE
        );
    }

    public void hideTargetText() {
        mTargetText.setVisibility(View.GONE);
    }

    public void hideRepeatButton() {
        mRepeatButton.setVisibility(View.GONE);
    }

    public void setHintButtonImage(int resource) {
        mHintButton.setImageResource(resource);
    }

    public void setTargetText(String text) {
        mTargetText.setText(text);
    }

    /**
     * Passing true makes the button invisible while keeping its space, and passing false shows it.
     */
    public void hidePrevButton(boolean visible) {
        mPrevButton.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
    }

    public void setCurrentView(int pos) {
        Log.d(TAG, "setCurrentView: item = " + pos);
        // Jumps to the page with no smooth scroll.
        mViewPager.setCurrentItem(pos, false);
    }

    public void setHintImage(String uri) {
        // Clearing the drawable first stops the previous hint from showing while the new image
        // loads; the same URI is loaded into both the normal and the scaled view.
        mHintImage.setImageDrawable(null);
        ImageLoader.getInstance().displayImage(uri, mHintImage);
        ImageLoader.getInstance().displayImage(uri, hintImageScaled);
    }

    public void setHintText(String hint) {
        mHintText.setText(hint);
    }

    /**
     * Resets all hint views to the collapsed button state; showHintImage and showHintText below
     * each change only the button and their own view.
     */
    public void showHintButton() {
        mHintButton.setVisibility(View.VISIBLE);
        mHintImage.setVisibility(View.INVISIBLE);
        mHintText.setVisibility(View.INVISIBLE);
    }

    public void showHintImage() {
        mHintButton.setVisibility(View.INVISIBLE);
        mHintImage.setVisibility(View.VISIBLE);
    }

    public void showHintText() {
        mHintButton.setVisibility(View.INVISIBLE);
        mHintText.setVisibility(View.VISIBLE);
    }

    public void updateProgress(int progress, int total) {
        // The max is set before the progress, because ProgressBar clamps progress to its current
        // max. For example, 7 of 10 gives a bar at 7/10 and a text formatted from the 7 and the
        // 10.
        mPlayProgressBar.setMax(total);
        mPlayProgressBar.setProgress(progress);
        mPlayProgressText.setText(
                getString(R.string.ct_play_progress_text, progress, total)
        );
    }

    @Override
    public void onPlayResultsGetFull() {
        // Opens the store page for the full app and ends this session.
        AppStoreUtil.openStoreForFull(this);
        finish();
    }

    public void setCorrectScore(int correct) {
        mCorrectScoreText.setText(Integer.toString(correct));
    }

    public void setIncorrectScore(int incorrect) {
        mIncorrectScoreText.setText(Integer.toString(incorrect));
    }

    public void showDialogFragment(DialogFragment dialog, String tag) {
        dialog.show(getSupportFragmentManager(), tag);
    }

    @Override
    public void onClose(boolean showResult, int currentScreenId) {
        // The presenter is asked to show the results dialog before the base class handles the
        // close.
        mPresenter.showResultsDialog(showResult);
        super.onClose(showResult, currentScreenId);
    }

    @Override
    public void onMakeChanges(Recommendation recommendation) {
        super.onMakeChanges(recommendation);
        // The recommended changes are applied, and then the results dialog is requested again with
        // false.
        recommendation.makeRecommendedChanges(this);
        mPresenter.showResultsDialog(false);
    }

    @Override
    public void onTryApp(Recommendation recommendation) {
        super.onTryApp(recommendation);
        // The session is closed only when openAppForTry returns true.
        if (AppRouteUtil.openAppForTry(
                this, recommendation.getAppNameResId(), getString(R.string.ct_app_name)
        )) {
            closeCurrentSession();
        }
    }

    @Override
    protected boolean isTouchQuick() {
        // True when fewer than 750 ms have passed since the inherited mPrevReleaseTime. For
        // example, a release at 1000 ms and a check at 1600 ms gives 600, which counts as quick.
        return System.currentTimeMillis() - mPrevReleaseTime < 750;
    }

    public boolean isPaused() {
        return isPaused;
    }

    @Override
    public void focus() {
        mNextButton.requestFocus();
    }

    /**
     * Reads the intent each time and returns MODE_UNKNOWN when no mode extra was supplied.
     */
    public int getPlayMode() {
        return getIntent().getIntExtra(ATTR_MODE, MODE_UNKNOWN);
    }

    @Override
    protected String getAppTitle() {
        return getString(R.string.ct_app_name);
    }

    public void startHintPulsation() {
        mAnimationHelper.startPulseAnimation(mHintButton);
    }

    @Override
    public void stopHintPulsation() {
        // The null check is needed because onDestroy clears mAnimationHelper and this method is
        // also reached from onBackPressed.
        if (mAnimationHelper!=null)
            mAnimationHelper.stopPulseAnimation(mHintButton);
    }

    public void closeCurrentSession() {
        finish();
    }

    /**
     * A tap on the settings background hides the settings panel, and onPlaySettings shows it
     * again.
     */
    public void onSettingBackground() {
        mSettingsBackground.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onSettingChanged() {
        // Any setting change in the settings fragment makes the presenter reapply the settings to
        // the running session.
        mPresenter.applySettings();
    }

    protected void onPlaySettings() {
        mSettingsBackground.setVisibility(View.VISIBLE);
    }

    /**
     * The three upgrade-styling hooks below all take their color, button and background resources
     * from LiteUtil.
     */
    @Override
    protected int getUpgradeColor(int color) {
        return LiteUtil.getUpgradeColor(color);
    }

    @Override
    protected int getYesRes(int yes) {
        return LiteUtil.getUpgradeYes(yes);
    }

    @Override
    protected int getUpgradeBg() {
        return LiteUtil.getUpgradeBackground();
    }

    @Override
    protected String getDialogTag() {
        return TAG_RESULTS;
    }

    /**
     * The pager holds no data of its own: both the fragment for each position and the page count
     * come from mPresenter, so the presenter must be set before this adapter is attached and must
     * be able to produce a fragment for any position up to its count.
     */
    private class PlayFragmentPagerAdapter extends FragmentStateAdapter {

        public PlayFragmentPagerAdapter(@NonNull FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        @Override
        public Fragment createFragment(int position) {
            return mPresenter.getTrialFragment(position);
        }

        @Override
        public int getItemCount() {
            return mPresenter.getTrialsCount();
        }
    }
}
