/*
 * Runs one of four exercise screens, chosen by the "nextActivity" intent extra: getRoot inflates
 * the matching layout and initPresenter builds the matching presenter, and most lifecycle,
 * results-dialog and email callbacks are then passed on to that presenter. onCreate must inflate
 * the root before the presenter is built, because each presenter is given root, and it must build
 * the presenter before recordings are set up, because the compare listener is attached to it.
 * After the first layout pass, the target image's on-screen rectangle is registered with the
 * overlay presenter, and the overlay is shown only if the play presenter says it is not already
 * showing. The settings panel is wired only in the naming practice mode.
 */
package com.zennedex.namingtherappy.screens.play;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.zennedex.namingtherappy.R;
import com.zennedex.namingtherappy.database.DatabaseHelper;
import com.zennedex.namingtherappy.screens.settings.NamingGeneralSettings;
import com.zennedex.namingtherappy.utils.LiteUtil;
import com.zennedex.namingtherappy.utils.PrefUtils;
import com.zennedex.therappylib.providerUtil.source.Source;
import com.zennedex.therappylib.ui.activity.settings.BaseSettingsFragment;
import com.zennedex.therappylib.ui.dialog.PlayResultsDialog;
import com.zennedex.therappylib.util.AppRouteUtil;
import com.zennedex.therappylib.util.Log;
import com.zennedex.therappylib.util.base.BasePlayActivity;
import com.zennedex.therappylib.util.overlay.MessageAddTransparentView;
import com.zennedex.therappylib.util.overlay.OverlayLayout;
import com.zennedex.therappylib.util.overlay.OverlayPresenter;
import com.zennedex.therappylib.util.recommendations.Recommendation;
import com.zennedex.therappylib.util.recommendations.RecommendationPopupFragment;

public class PlayActivity extends BasePlayActivity implements OverlayPresenter.HideListener, PlayResultsDialog.PlayResultsDialogListener,
        RecommendationPopupFragment.RecommendationPopupListener, BaseSettingsFragment.OnSettingsChangeListener {

    public static final String TAG_RESULTS = "TAG_RESULTS";
    /**
     * Tag for the overlay target that initOverlayViews builds around the image.
     */
    protected static final String TAG_TARGET = "TAG_TARGET";

    /**
     * Indexed by the presenter's mode in getActivityName, so the order matters: index 1 is naming
     * practice, which matches the check in isCompareVisible. A mode outside 0..3 throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final String TITLES[] = {"NAMING TEST ACTIVITY", "NAMING PRACTICE ACTIVITY", "DESCRIBE ACTIVITY", "FLASHCARDS ACTIVITY"};

    /**
     * Tag for the settings fragment placed into container_settings in bindContentView.
     */
    private static final String SETTINGS_FRAGMENT = "SETTINGS_FRAGMENT";

    protected OverlayPresenter mOverlayPresenter;
    protected BasePlayPresenter mPlayPresenter;
    protected OverlayLayout mOverlay;
    protected View mOverlayButton;
    protected View targetImageView;
    protected ProgressBar progressBar;
    protected TextView progressBarTextView;
    private View mSettingButton;
    private View mSettingsBackground;
    private View mScoringContainer;
    private View mCompareButton;
    protected ViewGroup root;

    @Override
    protected boolean isRecordsIncluded() {
        return PrefUtils.isAttachRecord();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflated first, because setContentView, every findViewById below and each presenter
        // constructor need this view tree.
        root = getRoot();
        setContentView(root);

        // The order is fixed: initRecordings hands mPlayPresenter to setupCompareListener, so the
        // presenter must already exist.
        initPresenter(savedInstanceState);
        initRecordings();
        bindContentView();

        mCompareButton = findViewById(com.zennedex.therappylib.R.id.compare_record);
        mOverlayButton = findViewById(R.id.btn_overlay);
        mOverlay = findViewById(R.id.overlay);
        // Reopens the overlay; in naming practice the compare button is also revealed along with
        // it.
        mOverlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (isCompareVisible()) {
                    mCompareButton.setVisibility(View.VISIBLE);
                }
                mOverlay.setVisibility(View.VISIBLE);
            }
        });
        Source.setDefaultPrefix("nt_");

        targetImageView = root.findViewById(R.id.naming_image);
        initCueButtons();

        // Called both before and after reset/restore. It is empty here, so only an override has
        // any effect, and that override sees the views both before and after the session state is
        // set.
        onSettingChanged();

        // A fresh launch starts a session through the presenter's try-again path, without the
        // session count that onPlayResultsTryAgain adds. A recreated activity reloads what
        // onSaveInstanceState stored.
        if (null == savedInstanceState) {
            resetEverything();
        } else {
            restore(savedInstanceState);
        }

        onSettingChanged();

        bindOverlay();
    }

    /**
     * Every change to the compare button's visibility in this class goes through this check, so
     * the button is only ever touched in mode 1 and only when the layout has it.
     */
    private boolean isCompareVisible() {
        // Mode 1 is naming practice
        boolean isCompareVisible = null != mCompareButton && 1 == getMode();
        return isCompareVisible;
    }

    public String getActivityName() {
        return TITLES[mPlayPresenter.getMode()];
    }

    @Override
    protected SQLiteDatabase getDatabase() {
        // Creates a new helper on each call and returns its writable database.
        return new DatabaseHelper(this).getWritableDatabase();
    }

    /**
     * The extra must be one of the four names below; any other value, or no extra at all, leaves
     * mPlayPresenter null, and the calls later in onCreate would then throw NullPointerException.
     */
    private void initPresenter(final Bundle savedInstanceState) {
        String playMode = getPlayMode();
        if ("FlashcardsActivity".equals(playMode)) {
            mPlayPresenter = new FlashcardsPresenter(this, root, savedInstanceState, mDatabase);
        } else if ("DescribeActivity".equals(playMode)) {
            mPlayPresenter = new DescribePresenter(this, root, savedInstanceState, mDatabase);
        } else if ("NamingPracticeActivity".equals(playMode)) {
            mPlayPresenter = new NamingPracticePresenter(this, root, savedInstanceState, mDatabase);
        } else if ("NamingTestActivity".equals(playMode)) {
            mPlayPresenter = new NamingTestPresenter(this, root, savedInstanceState, mDatabase);
        }
    }

    public String getPlayMode() {
        // Same key that getRoot reads directly, so the layout and the presenter always come from
        // the same value.
        return getIntent().getStringExtra("nextActivity");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The field is cleared after destroy so that initOverlayViews returns early if its layout
        // callback arrives late.
        mOverlayPresenter.onDestroy();
        mOverlayPresenter = null;

        mPlayPresenter.onDestroy();

        // Stops any animation still running on the target image.
        targetImageView.clearAnimation();
    }

    private void bindOverlay() {
        mOverlayPresenter = new OverlayPresenter(this);
        mOverlayPresenter.setOverlayLayout(mOverlay);
        // Waits for layout so getGlobalVisibleRect returns real screen coordinates. The listener
        // removes itself on its first call, so initOverlayViews runs once per bindOverlay.
        mOverlay.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                initOverlayViews();
                mOverlay.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    protected void setOverlaySeen() {
        mPlayPresenter.setOverlaySeen();
    }

    protected boolean isOverlayShowing() {
        return mPlayPresenter.isOverlayShowing();
    }

    protected void initOverlayViews() {
        if (null == mOverlayPresenter) {
            return;
        }
        // The rectangle is passed as right, bottom, left, top. For example, an image spanning x
        // 40–680 and y 200–840 gives MessageAddTransparentView(680, 840, 40, 200, padding,
        // TAG_TARGET).
        Rect globalVisibleRect = new Rect();
        targetImageView.getGlobalVisibleRect(globalVisibleRect);
        int padding = getResources().getDimensionPixelOffset(R.dimen.overlay_padding_small);
        MessageAddTransparentView targetMessage = new MessageAddTransparentView(
                globalVisibleRect.right, globalVisibleRect.bottom, globalVisibleRect.left, globalVisibleRect.top,
                padding, TAG_TARGET);
        mOverlayPresenter.addTargetsPosition(targetMessage);

        mOverlayPresenter.setHideListener(this);
        // The presenter adds its own mode-specific targets after the image target.
        mPlayPresenter.initOverlayViews(mOverlayPresenter, mOverlay);
        if (!isOverlayShowing()) {
            if (isCompareVisible()) {
                mCompareButton.setVisibility(View.VISIBLE);
            }
            // show is posted to the overlay's message queue, so it runs after the current layout
            // pass ends.
            mOverlay.post(new Runnable() {
                @Override
                public void run() {
                    mOverlayPresenter.show();
                }
            });
        }
        // Marked as seen whether or not show was just scheduled.
        setOverlaySeen();
    }

    @Override
    protected void initRecordings() {
        super.initRecordings();
        // Needs mPlayPresenter to be set, which is why onCreate calls initPresenter first.
        mRecordingPresenter.setupCompareListener(mPlayPresenter);
    }

    @Override
    protected View getRootRecordings() {
        return root;
    }

    /**
     * Inflates with no parent, and returns null for an unknown mode. On API 35 and up, each layout
     * gets a listener that pads its views by the combined system-bar and display-cutout insets:
     * top padding goes to the toolbar and top strip, bottom padding goes to the bottom strip, and
     * the overlay is padded on all four sides. For example, insets of top 96 and bottom 48 give
     * the toolbar a top padding of 96 and bottom_layout a bottom padding of 48. Each listener
     * returns the insets unchanged.
     */
    protected ViewGroup getRoot() {
        String playMode = getIntent().getStringExtra("nextActivity");

        if ("FlashcardsActivity".equals(playMode)) {
            final ViewGroup flashcardsActivity = (ViewGroup) getLayoutInflater().inflate(R.layout.flashcards, null);
            if (android.os.Build.VERSION.SDK_INT >= 35) {
                ViewCompat.setOnApplyWindowInsetsListener(flashcardsActivity, (v, windowInsets) -> {
                    Insets scbInsets = windowInsets.getInsets(
                            WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
                    flashcardsActivity.findViewById(R.id.toolbar).setPadding(scbInsets.left, scbInsets.top, scbInsets.right, 0);
                    flashcardsActivity.findViewById(R.id.main_container).setPadding(scbInsets.left, 0, scbInsets.right, 0);
                    flashcardsActivity.findViewById(R.id.overlay).setPadding(scbInsets.left, scbInsets.top, scbInsets.right, scbInsets.bottom);
                    flashcardsActivity.findViewById(R.id.bottom_layout).setPadding(scbInsets.left, 0, scbInsets.right, scbInsets.bottom);
                    return windowInsets;
                });
            }
            return flashcardsActivity;
        } else if ("DescribeActivity".equals(playMode)) {
            final ViewGroup describeActivity = (ViewGroup) getLayoutInflater().inflate(R.layout.describe, null);
            if (android.os.Build.VERSION.SDK_INT >= 35) {
                ViewCompat.setOnApplyWindowInsetsListener(describeActivity, (v, windowInsets) -> {
                    Insets scbInsets = windowInsets.getInsets(
                            WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
                    describeActivity.findViewById(R.id.toolbar).setPadding(scbInsets.left, scbInsets.top, scbInsets.right, 0);
                    describeActivity.findViewById(R.id.top_layout).setPadding(scbInsets.left, scbInsets.top, scbInsets.right, 0);
                    describeActivity.findViewById(R.id.middleLayout).setPadding(scbInsets.left, 0, scbInsets.right, 0);
                    describeActivity.findViewById(R.id.overlay).setPadding(scbInsets.left, scbInsets.top, scbInsets.right, scbInsets.bottom);
                    describeActivity.findViewById(R.id.bottom_layout).setPadding(scbInsets.left, 0, scbInsets.right, scbInsets.bottom);
                    return windowInsets;
                });
            }
            return describeActivity;
        } else if ("NamingPracticeActivity".equals(playMode)) {
            final ViewGroup namingPractice = (ViewGroup) getLayoutInflater().inflate(R.layout.naming_practice, null);
            if (android.os.Build.VERSION.SDK_INT >= 35) {
                ViewCompat.setOnApplyWindowInsetsListener(namingPractice, (v, windowInsets) -> {
                    Insets scbInsets = windowInsets.getInsets(
                            WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
                    namingPractice.findViewById(R.id.toolbar).setPadding(scbInsets.left, scbInsets.top, scbInsets.right, 0);
                    namingPractice.findViewById(R.id.cue_buttons).setPadding(scbInsets.left, scbInsets.top, scbInsets.right, 0);
                    namingPractice.findViewById(R.id.middleLayout).setPadding(scbInsets.left, 0, scbInsets.right, 0);
                    namingPractice.findViewById(R.id.overlay).setPadding(scbInsets.left, scbInsets.top, scbInsets.right, scbInsets.bottom);
                    namingPractice.findViewById(R.id.settings_background).setPadding(scbInsets.left, scbInsets.top, scbInsets.right, scbInsets.bottom);
                    return windowInsets;
                });
            }
            return namingPractice;
        } else if ("NamingTestActivity".equals(playMode)) {
            final ViewGroup namingTestActivity = (ViewGroup) getLayoutInflater().inflate(R.layout.naming_test, null);
            if (android.os.Build.VERSION.SDK_INT >= 35) {
                ViewCompat.setOnApplyWindowInsetsListener(namingTestActivity, (v, windowInsets) -> {
                    Insets scbInsets = windowInsets.getInsets(
                            WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
                    namingTestActivity.findViewById(R.id.toolbar).setPadding(scbInsets.left, scbInsets.top, scbInsets.right, 0);
                    namingTestActivity.findViewById(R.id.overlay).setPadding(scbInsets.left, scbInsets.top, scbInsets.right, scbInsets.bottom);
                    namingTestActivity.findViewById(R.id.main_container).setPadding(scbInsets.left, 0, scbInsets.right, scbInsets.bottom);
                    return windowInsets;
                });
            }
            return namingTestActivity;
        }
        return null;
    }

    protected void restore(final Bundle savedInstanceState) {
        mPlayPresenter.restoreState(savedInstanceState);
        Log.d("Describe", "restore");
    }

    protected void resetEverything() {
        // Starting fresh reuses the presenter's try-again path.
        mPlayPresenter.onPlayResultsTryAgain();
    }

    /**
     * Empty hook for subclasses. It runs after targetImageView is found and before the settings
     * callback and state setup.
     */
    protected void initCueButtons() {

    }

    protected int getMode() {
        return mPlayPresenter.getMode();
    }

    public void onSettingChanged() {
    }

    /**
     * "Send anyway" zips the recordings, and the send follows when the zip is complete. "Go back"
     * only dismisses.
     */
    private void showBigAttachmentWarningDialog(final String title, final String message, final float size) {
        // A null title leaves the dialog untitled.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message)
                .setPositiveButton(R.string.lbl_send_anyway, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        mPlayPresenter.startZipTask();
                    }
                })
                .setNegativeButton(R.string.lbl_go_back, null);
        if (title != null) {
            builder.setTitle(title);
        }
        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // The presenter's state goes into the same bundle that restore later reads.
        mPlayPresenter.saveState(outState);
    }

    @Override
    public void onBackPressed() {
        // While locked, back presses are ignored. The lock is set before super, so repeated
        // presses during finishing have no effect.
        if (isScreenLocked()) {
            return;
        }

        lockScreen(true);

        super.onBackPressed();
        mPlayPresenter.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPlayPresenter.onPause();
    }

    @Override
    public void onOverlayHide() {
        if (!isCompareVisible()) {
            return;
        }
        // When the overlay closes, the compare button stays only if a recording exists. INVISIBLE
        // keeps its layout space.
        mCompareButton.setVisibility(mRecordingPresenter.isRecordingExist() ? View.VISIBLE : View.INVISIBLE);
    }

    // Results Callback
    @Override
    public void onPlayResultsContinue() {
        // Continue only unlocks the screen; the session goes on as it was.
        lockScreen(false);
    }

    @Override
    public void onPlayResultsTryAgain() {
        lockScreen(false);
        mPlayPresenter.onPlayResultsTryAgain();
        // Only an explicit try-again adds a session to the preference count.
        PrefUtils.increaseSessions();

    }

    @Override
    public void onPlayResultsViewReport() {
        mPlayPresenter.onPlayResultsViewReport();
    }

    @Override
    public void onPlayResultsSendEmail() {
        super.onPlayResultsSendEmail();
        // Binds the upgrade activity before the presenter sends the results.
        bindUpgradeActivity();
        mPlayPresenter.onPlayResultsSendEmail();
    }

    @Override
    public void onPlayResultsSendEmailRecordings(final boolean isBig, final float allRecordsSize) {
        // Calls the base plain-email handler, not a recordings version. A large size produces a
        // title with one decimal, for example 12.345 becoming "12.3" (formatted in the default
        // locale). The screen is unlocked while the warning is up, and zipping starts only on
        // "Send anyway". A small size zips right away.
        super.onPlayResultsSendEmail();
        if (isBig) {
            showBigAttachmentWarningDialog(getString(R.string.title_large_attechment, String.format("%.1f", allRecordsSize)),
                    getString(R.string.msg_large_attachment),
                    allRecordsSize);
            lockScreen(false);
        } else {
            mPlayPresenter.startZipTask();
        }
    }

    @Override
    public void onPlayResultsGetFull() {
        mPlayPresenter.onPlayResultsGetFull();
    }

    @Override
    public void onPlayResultsDone() {
        bindUpgradeActivity();
        mPlayPresenter.onPlayResultsDone();
    }

    @Override
    protected String getAppTitle() {
        return getString(R.string.nt_app_name);
    }

    @Override
    public void onClose(final boolean isYes, final int whichDialog) {
        // The presenter acts on the answer before the base class handles the close.
        mPlayPresenter.showWhatsNext(isYes);
        super.onClose(isYes, whichDialog);
    }

    @Override
    public void onTryApp(final Recommendation recommendation) {
        super.onTryApp(recommendation);
        Log.d("PlayActivity", "onTryApp: " + getString(recommendation.getAppNameResId()));
        // Opens the recommended app, passing this app's name as the source.
        AppRouteUtil.openAppForTry(PlayActivity.this, recommendation
                .getAppNameResId(), getString(R.string.nt_app_name));
    }

    @Override
    protected String getSendResultsEmailSubject() {
        // The email subject and body (getEmail) both come from the active presenter.
        return mPlayPresenter.getSendResultsEmailSubject();
    }

    @Override
    protected String getEmail() {
        return mPlayPresenter.getReadyEmail();
    }

    /**
     * The settings button and background may be absent from a layout, hence the null checks. Every
     * mode except naming practice hides the button and adds no fragment. In naming practice,
     * replace swaps out any fragment already in container_settings instead of stacking a second
     * one; the title list is passed twice.
     */
    private void bindContentView() {
        mSettingButton = findViewById(R.id.btn_play_settings);
        mSettingsBackground = findViewById(R.id.settings_background);
        if (null != mSettingButton) {
            mSettingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    onPlaySettings();
                }
            });
        }
        if (null != mSettingsBackground) {
            mSettingsBackground.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    onSettingBackground();
                }
            });
        }
        if (!"NamingPracticeActivity".equals(getPlayMode())) {
            if (null != mSettingButton) {
                mSettingButton.setVisibility(View.GONE);
            }
            return;
        }
        NamingGeneralSettings settingsFragment = NamingGeneralSettings.newInstance(PrefUtils.getPlayFragments(), PrefUtils.getPlayTitles(), PrefUtils.getPlayTitles(), PrefUtils.getSettingPlayImages(), PrefUtils.getSettingPlayMessages(), R.xml.nt_play_settings);
        getSupportFragmentManager().beginTransaction().replace(R.id.container_settings, settingsFragment, SETTINGS_FRAGMENT).commit();
    }

    public void onSettingBackground() {
        // Tapping the dimmed background hides the panel; onPlaySettings shows it again.
        mSettingsBackground.setVisibility(View.INVISIBLE);
    }

    protected void onPlaySettings() {
        mSettingsBackground.setVisibility(View.VISIBLE);
    }

    @Override
    protected int getUpgradeColor(int color) {
        // The upgrade colours, button and background all come from LiteUtil.
        return LiteUtil.getUpgradeColor(color);
    }

    @Override
    protected int getYesRes(int color) {
        return LiteUtil.getUpgradeYes(color);
    }

    @Override
    protected int getUpgradeBg() {
        return LiteUtil.getUpgradeBackground();
    }

    @Override
    protected String getDialogTag() {
        return TAG_RESULTS;
    }

    @Override
    protected int getBeginYear() {
        return 2011;
    }
}
