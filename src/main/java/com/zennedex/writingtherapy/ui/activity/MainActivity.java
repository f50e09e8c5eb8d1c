/*
 * Home screen of the writing app. It wires buttons to the info, settings and category-choice
 * screens, shows a what's-new dialog on first creation, and in child mode dims and disables the
 * connect, buy and other-apps buttons. Each of the four exercise buttons opens the category
 * chooser for a result, and passes its request code both as the request and as the "type" extra.
 * On every start a background NetTask downloads review criteria as JSON. If the download parses,
 * processReview checks the stored trial results and session count against those criteria, may
 * launch the Play in-app review flow, and then clears the stored trials.
 */
package com.zennedex.writingtherapy.ui.activity;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.zennedex.therappylib.GlobalConfig;
import com.zennedex.therappylib.ui.activity.BaseTherapyActivity;
import com.zennedex.therappylib.ui.dialog.ConnectSocialDialog;
import com.zennedex.therappylib.ui.dialog.WhatsNewDialog;
import com.zennedex.therappylib.util.AppStoreUtil;
import com.zennedex.therappylib.util.Log;
import com.zennedex.writingtherapy.R;
import com.zennedex.writingtherapy.database.DatabaseHelper;
import com.zennedex.writingtherapy.database.TrialTable;
import com.zennedex.writingtherapy.ui.activity.category.ChooseCategoryActivity;
import com.zennedex.writingtherapy.ui.activity.settings.WritingSettingsActivity;
import com.zennedex.writingtherapy.util.PrefUtil;
import com.zennedex.writingtherapy.util.WTReview;
import com.zennedex.writingtherapy.util.play.PlayResults;
import com.zennedex.writingtherapy.util.play.WritingEmailBuilder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseTherapyActivity {

    private static final int REQUEST_RATE = 42;
    /**
     * The four exercise codes are used both as activity request codes and as the chooser's "type"
     * extra, so they must stay distinct.
     */
    public static final int REQUEST_CHOOSE_CATEGORY_FILL_BLANK = 1;
    public static final int REQUEST_CHOOSE_CATEGORY_COPY = 2;
    public static final int REQUEST_CHOOSE_CATEGORY_SPELL_SEE = 3;
    public static final int REQUEST_CHOOSE_CATEGORY_SPELL_HEAR = 4;

    private Toolbar mToolbar;

    private View mInfoButton;

    private View mSettingsButton;
    private View mFillBlankButton;
    private View mCopyButton;
    private View mSpellSeeButton;
    private View mSpellHearButton;
    private View mConnectButton;
    private View mHomeButton;

    private View mBuyNowButton;
    private View mOtherAppsButton;
    private View mLogo;

    private static final String TAG_REVIEW = "TAG_REVIEW";

    private ConnectSocialDialog dialog;

    private NetTask netTask;

    /**
     * True for any build flavour whose name contains "screenshot" in any case; in those builds the
     * home button stays hidden.
     */
    protected boolean isScreenshot = GlobalConfig.APP_FLAVOR.toLowerCase().contains("screenshot");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wt_activity_main);

        // Keep content clear of the system bars on Android 15, where edge-to-edge is enforced
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            findViewById(R.id.root).setFitsSystemWindows(true);
        }

        // bindContentView must run first, because setupToolbar and loadContentView use the view
        // fields it assigns and would throw NullPointerException on nulls.
        bindContentView();
        setupToolbar();
        loadContentView();

        // The flag is set after the check, so the dialog is shown only on the first creation;
        // setting it again on later creations changes nothing.
        boolean seen = PrefUtil.isWhatsNewSeen(this);
        if (!seen) {
            WhatsNewDialog dialog = WhatsNewDialog.newInstance("drawable://" + R.drawable.wt_ic_whats_new);
            dialog.show(getSupportFragmentManager(), null);
        }
        PrefUtil.setWhatsNewSeen(this, true);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // This runs on every start, not only on creation, so a child-mode change made in settings
        // takes effect when the user comes back.
        updateChildFriendlyMode();

        // A new task is created on each start because an AsyncTask instance can be executed only
        // once.
        netTask = new NetTask();
        netTask.execute();
    }

    private void setupToolbar() {
        Intent i = getIntent();

        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // The home button, which just finishes this activity, appears only when the launching
        // intent carries "isLanguage" as true and the build is not a screenshot flavour.
        if (!isScreenshot && i.getBooleanExtra("isLanguage", false)) {
            mHomeButton.setVisibility(View.VISIBLE);
        }
    }

    private void bindContentView() {
        mInfoButton = findViewById(R.id.action_info);
        mSettingsButton = findViewById(R.id.action_settings);
        mFillBlankButton = findViewById(R.id.fill_blank_btn);
        mCopyButton = findViewById(R.id.copy_btn);
        mSpellSeeButton = findViewById(R.id.see_btn);
        mSpellHearButton = findViewById(R.id.hear_btn);
        mConnectButton = findViewById(R.id.connect_button);
        mBuyNowButton = findViewById(R.id.buy_now);
        mOtherAppsButton = findViewById(R.id.other_apps);
        mHomeButton = findViewById(R.id.action_home);
        mLogo = findViewById(R.id.logo);
        // After 555 ms the logo is forced fully opaque, whatever alpha the layout gave it; the log
        // line records the alpha from before that change.
        mLogo.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d("MAIN activity", " alpha = " + mLogo.getAlpha());
                mLogo.setAlpha(1.0f);
            }
        }, 555);
    }

    private void loadContentView() {
        mHomeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(MainActivity.this, InfoActivity.class);
                startActivity(i);
            }
        });

        mSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MainActivity.this, WritingSettingsActivity.class);
                // Clear any previous settings opened
                i.putExtra("ARG_CLOSE_PREVIOUS", true);
                startActivity(i);
            }
        });


        mFillBlankButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(getCategoryIntent(REQUEST_CHOOSE_CATEGORY_FILL_BLANK), REQUEST_CHOOSE_CATEGORY_FILL_BLANK);
            }
        });

        mCopyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(getCategoryIntent(REQUEST_CHOOSE_CATEGORY_COPY), REQUEST_CHOOSE_CATEGORY_COPY);
            }
        });

        mSpellSeeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(getCategoryIntent(REQUEST_CHOOSE_CATEGORY_SPELL_SEE), REQUEST_CHOOSE_CATEGORY_SPELL_SEE);
            }
        });

        mSpellHearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = getCategoryIntent(REQUEST_CHOOSE_CATEGORY_SPELL_HEAR);
                // Only the hear-spelling exercise sets "Shoud_display_empty_values", to false; the
                // other three exercises leave that extra unset.
                i.putExtra("Shoud_display_empty_values", false);
                startActivityForResult(i, REQUEST_CHOOSE_CATEGORY_SPELL_HEAR);
            }
        });

        ((View) mConnectButton.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are handled on the connect button's parent. A tap while the popup is
                // showing is ignored, so only one dialog is open at a time.
                if (dialog != null && dialog.isShown()) {
                    return;
                }
                dialog = new ConnectSocialDialog(MainActivity.this, mConnectButton);
                dialog.loadPopup();
            }
        });

        mBuyNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppStoreUtil.openStoreForFull(MainActivity.this);
            }
        });
        mBuyNowButton.setVisibility(View.VISIBLE);
    }

    /**
     * The chooser reads the exercise from the "type" extra, e.g. the copy button sends 2.
     */
    private Intent getCategoryIntent(int reqType) {
        Intent i = new Intent(MainActivity.this, ChooseCategoryActivity.class);
        i.putExtra("type", reqType);
        return i;
    }

    private void updateChildFriendlyMode() {
        boolean isChildMode = PrefUtil.isChildMode(this);
        // In child mode the buttons are disabled and drawn at half opacity; otherwise they are
        // enabled and fully opaque. The connect button's parent is disabled too, because it is the
        // view that holds the click listener.
        float alpha = (isChildMode ? 0.5f : 1f);

        mConnectButton.setEnabled(!isChildMode);
        mConnectButton.setAlpha(alpha);

        ((View) mConnectButton.getParent()).setEnabled(!isChildMode);

        mBuyNowButton.setEnabled(!isChildMode);
        mBuyNowButton.setAlpha(alpha);

        mOtherAppsButton.setEnabled(!isChildMode);
        mOtherAppsButton.setAlpha(alpha);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancelling a task that is still running stops onPostExecute from being called, so
        // processReview never runs after the activity has stopped. onStart creates a fresh task.
        if (netTask != null && !netTask.isCancelled()) {
            netTask.cancel(true);
        }
    }

    /*
    * Rating Input Dialog
    * -------------------------------------------------------------*/


    private void processReview(WTReview reviewSetting) {
        // A writable database is opened because the trials are cleared after the check. With no
        // stored trials the method closes the database and returns, so there is nothing to judge
        // or clear.
        DatabaseHelper helper = new DatabaseHelper(this);
        SQLiteDatabase db = helper.getWritableDatabase();
        List trialDTOS = TrialTable.loadAllTrials(db);
        if (trialDTOS.isEmpty()) {
            db.close();
            return;
        }
        PlayResults playResults = WritingEmailBuilder.generatePlayResults(trialDTOS);


        // The review is requested only when the server enables it, every threshold is met and it
        // has not been shown before. For example, with thresholds of 20 trials, 80 and 3 sessions,
        // 25 trials scoring 85 after 4 sessions pass, while 19 trials fail whatever the score.
        int completedSessions = PrefUtil.getWTNumberSessions();
        if (reviewSetting.isAskAndroid() && playResults.getTotalSize() >= reviewSetting.getNumTrials() &&
                playResults.getTotalPercent() >= reviewSetting.getPercentage() &&
                completedSessions >= reviewSetting.getNumCompletedSession() &&
                !PrefUtil.getWTReviewShowed()) {

            ReviewManager manager = ReviewManagerFactory.create(this);
            Task<ReviewInfo> request = manager.requestReviewFlow();
            // The steps run asynchronously. launchReviewFlow is called only after
            // requestReviewFlow succeeds, and the shown flag is set only when the launch task
            // succeeds, so a failed attempt can be retried on a later start.
            request.addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    // We can get the ReviewInfo object
                    ReviewInfo reviewInfo = task.getResult();
                    Task<Void> flow = manager.launchReviewFlow(MainActivity.this, reviewInfo);
                    flow.addOnCompleteListener(task1 -> {
                        // The flow has finished. The API does not indicate whether the user
                        // reviewed or not, or even whether the review dialog was shown.

                        if (task1.isSuccessful()) {
                            PrefUtil.setReviewShowed();
                        }
                    });
                } else {
                    // There was some problem, continue regardless of the result.
                    task.getException().toString();
                }
            });
        }

        // Trials are cleared after every non-empty check, whether or not a review was requested,
        // so each check sees only trials stored since the previous clear.
        TrialTable.clearTrials(db);
        db.close();
    }

    /**
     * NetTask is an inner class so onPostExecute can call processReview on this activity. The
     * download runs off the main thread, and the result is handled back on the main thread.
     */
    public class NetTask extends AsyncTask<Void, Void, JSONObject> {
        private static final String REVIEW_URL = "http://static.app-config.example/config/review.criteria.txt";

        @Override
        protected JSONObject doInBackground(Void... arg0) {
            return loadUrl();
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            // A download or parse failure gives null and ends here, so the review check is skipped
            // and the stored trials are kept.
            if (result == null) {
                return;
            }
            processReview(new WTReview(result));
        }

        /**
         * Reads the whole response line by line, rejoins the lines with newlines, and parses the
         * text as a single JSON object. It returns null if opening or reading the stream fails,
         * and also if parsing fails.
         */
        private JSONObject loadUrl() {
            URL mUrl = null;
            try {
                mUrl = new URL(REVIEW_URL);
            } catch (MalformedURLException e1) {
                e1.printStackTrace();
            }
            BufferedReader reader = null;
            String line;
            try {
                reader =  new BufferedReader(new InputStreamReader(mUrl.openStream()));
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            StringBuilder builder = new StringBuilder();
            try {
                while ((line = reader.readLine()) != null) {
                    builder.append(line).append("\n"); // need to add new lines to preserve formatting
                }
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } finally {
                try {
                    // The reader is closed in finally, so the stream is released even when reading
                    // fails part way.
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            JSONObject obj = null;
            try {
                // The regex turns "}," followed by a newline and "}" into "}" followed by a
                // newline and "}", so a trailing comma before the final brace does not reach the
                // parser.
                obj = new JSONObject(builder.toString().replaceAll("\\}\\,\n\\}", "}\n}"));
            } catch (JSONException e) {
                e.printStackTrace();
            };
            return obj;
        }
    }

}
