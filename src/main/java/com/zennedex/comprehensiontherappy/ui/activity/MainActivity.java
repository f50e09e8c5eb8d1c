/*
 * Runs the app's home screen: it binds the toolbar and menu buttons, wires each one to its
 * destination screen, and shows a one-time what's-new dialog. Each onStart reapplies
 * child-friendly mode and launches a background NetTask that downloads review criteria as JSON,
 * and onStop cancels that task. When the download parses, processReview summarizes stored trial
 * results from the database. It checks their count and score against the criteria, and checks the
 * session count and shown flag in PrefUtil, and it may then start the Play in-app review flow.
 * Stored trials are cleared whenever any exist and their total size is nonzero, whether or not a
 * review was requested.
 */
package com.zennedex.comprehensiontherappy.ui.activity;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.zennedex.comprehensiontherappy.R;
import com.zennedex.comprehensiontherappy.database.DatabaseHelper;
import com.zennedex.comprehensiontherappy.database.TrialTable;
import com.zennedex.comprehensiontherappy.ui.activity.choose.ChooseCategoryActivity;
import com.zennedex.comprehensiontherappy.ui.activity.settings.SettingsActivity;
import com.zennedex.comprehensiontherappy.util.CTReview;
import com.zennedex.comprehensiontherappy.util.PrefUtil;
import com.zennedex.comprehensiontherappy.util.play.ComprehensionEmailBuilder;
import com.zennedex.comprehensiontherappy.util.play.PlayResults;
import com.zennedex.therappylib.GlobalConfig;
import com.zennedex.therappylib.ui.activity.BaseTherapyActivity;
import com.zennedex.therappylib.ui.dialog.ConnectSocialDialog;
import com.zennedex.therappylib.ui.dialog.WhatsNewDialog;
import com.zennedex.therappylib.util.AppStoreUtil;
import com.zennedex.therappylib.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseTherapyActivity {
    /**
     * True when the build flavor name contains "screenshot" in any letter case; such builds keep
     * the home button hidden.
     */
    protected boolean isScreenshot = GlobalConfig.APP_FLAVOR.toLowerCase().contains("screenshot");



    private static final String TAG_REVIEW = "TAG_REVIEW";

    private static final String TAG_CONNECT = "TAG_CONNECT";


    /**
     * Kept between clicks so a tap while the popup is already showing does not open a second one.
     */
    private ConnectSocialDialog dialog;
    private Toolbar mToolbar;
    private View mInfoButton;
    private View mHomeButton;
    private View mSettingsButton;
    private View mListenButton;
    private View mReadButton;
    private View mListenReadButton;
    private View mConnectButton;
    private View mBuyNowButton;
    private View mOtherAppsButton;
    private View mLogo;
    /**
     * The download started by the latest onStart, held so onStop can cancel it.
     */
    private NetTask netTask;


    private static final int REQUEST_RATE = 42;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ct_activity_main);
        // On API 35 and above, the root view is set to fit system windows so the layout is padded
        // away from the system bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            findViewById(R.id.root).setFitsSystemWindows(true);
        }
        // bindContentView must run first, because setupToolbar and loadContentView dereference the
        // view fields it fills, such as mHomeButton.
        bindContentView();
        setupToolbar();
        loadContentView();

        if (!PrefUtil.isWhatsNewSeen(this)) {
            WhatsNewDialog.newInstance("drawable://" + R.drawable.ct_ic_whats_new)
                    .show(getSupportFragmentManager(), null);
        }


        // Set even on the launch that just showed the dialog, so later launches skip it.
        PrefUtil.setWhatsNewSeen(true, this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so a child-mode change made in settings applies when the user
        // returns here.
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
        // The home button becomes visible only when the launching intent carries isLanguage=true
        // and the build is not a screenshot flavor.
        if (i.getBooleanExtra("isLanguage", false) && !isScreenshot) {
            mHomeButton.setVisibility(View.VISIBLE);
        }
    }

    private void bindContentView() {
        mInfoButton = findViewById(R.id.action_info);
        mSettingsButton = findViewById(R.id.action_settings);
        mListenButton = findViewById(R.id.listenButton);
        mReadButton = findViewById(R.id.readButton);
        mListenReadButton = findViewById(R.id.listenReadButton);
        mConnectButton = findViewById(R.id.connectButton);
        mBuyNowButton = findViewById(R.id.buyNowButton);
        mOtherAppsButton = findViewById(R.id.otherAppsButton);
        mHomeButton = findViewById(R.id.action_home);
        mLogo = findViewById(R.id.logo);
        // After 555 ms the logo's alpha is forced to 1, and the value it had just before is
        // logged.
        mLogo.postDelayed(new Runnable() {
                               @Override
                               public void run() {
                                   Log.d("MAIN activity", " alpha = " + MainActivity.this.mLogo.getAlpha());
                                   MainActivity.this.mLogo.setAlpha(1f);
                               }
                           }, 555

        );
    }

    private void loadContentView() {

        mHomeButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }
        );

        mInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mInfoIntent = new Intent(MainActivity.this, InfoActivity.class);
                startActivity(mInfoIntent);
            }
        });
        mSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mSettingsIntent = new Intent(MainActivity.this, SettingsActivity.class);
                startActivity(mSettingsIntent);
            }
        });
        mListenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // KEY_ACTIVITY selects the mode passed to ChooseCategoryActivity: 1 here for
                // listen, 2 for read and 3 for listen-and-read in the next two listeners.
                Intent chooseLanguageIntent = new Intent(MainActivity.this, ChooseCategoryActivity.class)
                        .putExtra("KEY_ACTIVITY", 1);
                startActivity(chooseLanguageIntent);


            }
        });
        mReadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent chooseLanguageIntent = new Intent(MainActivity.this, ChooseCategoryActivity.class)
                        .putExtra("KEY_ACTIVITY", 2);
                startActivity(chooseLanguageIntent);


            }
        });
        mListenReadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent chooseLanguageIntent = new Intent(MainActivity.this, ChooseCategoryActivity.class)
                        .putExtra("KEY_ACTIVITY", 3);
                startActivity(chooseLanguageIntent);


            }
        });



        ((View) mConnectButton.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is set on the connect button's parent, so a tap anywhere in that
                // container opens the popup; it returns early while a popup is still shown.
                if (dialog != null && dialog.isShown()) return;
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


        // Made visible here in every case, whatever the layout sets.
        mBuyNowButton.setVisibility(View.VISIBLE);


    }

    private void updateChildFriendlyMode() {
        boolean cf = PrefUtil.isChildMode(this);

        float alpha = cf ? 0.5f : 1.0f;
        // Child mode disables the connect, buy-now and other-apps buttons and dims them to half
        // opacity. The connect button's parent is disabled too, because it holds the click
        // listener.
        mConnectButton.setEnabled(!cf);
        mConnectButton.setAlpha(alpha);

        ((View) mConnectButton.getParent()).setEnabled(!cf);
        mBuyNowButton.setEnabled(!cf);
        mBuyNowButton.setAlpha(alpha);
        mOtherAppsButton.setEnabled(!cf);
        mOtherAppsButton.setAlpha(alpha);
    }


    @Override
    protected void onStop() {
        super.onStop();
        // cancel(true) interrupts the download thread, and a cancelled AsyncTask skips
        // onPostExecute, so processReview does not run after the activity stops.
        if (netTask != null && !netTask.isCancelled()) {
            netTask.cancel(true);
        }

    }

    /**
     * Inner, non-static class so its main-thread callback can call processReview on this activity.
     */
    public class NetTask extends AsyncTask<Void, Void, JSONObject> {
        /**
         * Source of the review criteria fetched on each start; its body is JSON, apart from the
         * trailing comma that loadUrl removes.
         */
        private static final String REVIEW_URL = "http://static.review-config.example/config/review.criteria.txt";

        @Override
        protected JSONObject doInBackground(final Void... voids) {
            return loadUrl();
        }

        @Override
        protected void onPostExecute(final JSONObject jsonObject) {
            // Null means the stream could not be opened or the text did not parse, so no review
            // check is made.
            if (jsonObject == null) return;

            CTReview review = new CTReview(jsonObject);
            processReview(review);

        }

        /**
         * Reads the whole response line by line and rejoins the lines with newlines. A read error
         * partway through is swallowed, so the text read up to that point is still parsed.
         */
        private JSONObject loadUrl() {
            URL url = null;
            try {
                url = new URL(REVIEW_URL);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            BufferedReader in = null;
            try {
                in = new BufferedReader(new InputStreamReader(url.openStream()));
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            String inputLine;
            StringBuilder json = new StringBuilder();
            try {
                while ((inputLine = in.readLine()) != null) {
                    json.append(inputLine).append("\n");
                }
            } catch (IOException e) {

            } finally {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
            // For example, text ending in "},", a newline and "}" becomes "}", a newline and "}".
            // Only a comma followed by exactly one newline and a closing brace is matched.
            JSONObject answer = null;
            try {
                // strip a trailing comma before the closing brace so the config parses
                answer = new JSONObject(json.toString().replaceAll("\\}\\,\n\\}", "}\n}"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return answer;
        }
    }

    private void processReview(CTReview review) {
        final DatabaseHelper dbHelper = new DatabaseHelper(this);
        final SQLiteDatabase database = dbHelper.getWritableDatabase();

        // Every stored trial is read, and the same writable connection is used to clear them at
        // the end.
        final List trials = TrialTable.getAllTrials(database);
        // With no trials there is nothing to evaluate, so the database is closed and nothing is
        // cleared.
        if (trials.isEmpty()) {
            database.close();
            return;
        }
        PlayResults playResults = ComprehensionEmailBuilder.generatePlayResults(trials);

        int totalSize = playResults.getTotalSize();
        // A summary with zero total size also returns early and keeps the stored trials.
        if (totalSize == 0) {
            database.close();
            return;
        }
        final int percent = playResults.getTotalPercent();

        final int numCompletedSession = PrefUtil.getCTNumberSessions();
        // All five conditions must hold. For example, with getNumTrials 20 and getPercentage 80,
        // 25 trials at 85 percent pass those two checks, but 25 trials at 75 percent do not.
        if (review.isAskAndroid()
                && totalSize >= review.getNumTrials()
                && percent >= review.getPercentage()
                && numCompletedSession >= review.getNumCompletedSession()
                && !PrefUtil.getCTReviewShowed()) {

            ReviewManager manager = ReviewManagerFactory.create(this);
            // The request is asynchronous, so these listeners run later on the main thread, after
            // the trials below have already been cleared.
            manager.requestReviewFlow().addOnCompleteListener(request -> {
                if (request.isSuccessful()) {
                    // обработка успешного запроса
                    ReviewInfo reviewInfo = request.getResult();
                    manager.launchReviewFlow(this, reviewInfo).addOnCompleteListener(flow -> {
                        // The shown flag is set only when launchReviewFlow completes successfully,
                        // so a failed request leaves it unset and a later start can try again.
                        if (flow.isSuccessful()) {
                            // шоу отзыва завершено успешно
                            PrefUtil.setReviewShowed();
                        }
                    });
                } else {
                    // обработка ошибки
                    request.getException().toString();
                }
            });
        }

        // Reached whenever the trials were evaluated, whether or not a review was asked, so each
        // check counts only trials recorded since the previous one.
        TrialTable.clearTrials(database);
        database.close();
    }
}
