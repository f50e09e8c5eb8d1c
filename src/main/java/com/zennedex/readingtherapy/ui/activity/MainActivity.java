/*
 * Serves as the home screen. It wires four exercise buttons to a category chooser, plus toolbar,
 * info, settings, purchase and social-connect actions. Each onStart re-applies child mode and
 * starts a background fetch of review criteria as JSON. When the fetch succeeds, the criteria are
 * compared with stored trial results and the session count to decide whether to request the Play
 * in-app review flow, and the stored trials are then cleared. The text-to-speech presenter is
 * fetched with the same arguments in onCreate and onDestroy and given those lifecycle calls.
 */
package com.zennedex.readingtherapy.ui.activity;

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
import com.zennedex.readingtherapy.R;
import com.zennedex.readingtherapy.database.DatabaseHelper;
import com.zennedex.readingtherapy.database.TrialTable;
import com.zennedex.readingtherapy.ui.activity.category.ChooseCategoryActivity;
import com.zennedex.readingtherapy.ui.activity.settings.SettingsActivity;
import com.zennedex.readingtherapy.util.PrefUtil;
import com.zennedex.readingtherapy.util.RTReview;
import com.zennedex.readingtherapy.util.ReadingEmailBuilder;
import com.zennedex.readingtherapy.util.play.PlayResults;
import com.zennedex.therappylib.GlobalConfig;
import com.zennedex.therappylib.TherapyApplication;
import com.zennedex.therappylib.ui.activity.BaseTherapyActivity;
import com.zennedex.therappylib.ui.dialog.ConnectSocialDialog;
import com.zennedex.therappylib.ui.dialog.WhatsNewDialog;
import com.zennedex.therappylib.util.AppStoreUtil;
import com.zennedex.therappylib.util.Log;
import com.zennedex.therappylib.util.tts.TextToSpeechPresenter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseTherapyActivity {
    private static final String TAG_REVIEW = "TAG_REVIEW";
    /**
     * REQUEST_RATE and TAG_REVIEW are not referenced by the methods here.
     */
    private static final int REQUEST_RATE = 42;
    /**
     * The four request codes double as the exercise type numbers 1 to 4 passed to the chooser, and
     * the private mapping methods below convert them back.
     */
    public static final int REQUEST_CHOOSE_CATEGORY_PHRASE_MATCHING = 1;
    public static final int REQUEST_CHOOSE_CATEGORY_PHRASE_COMPLETION = 2;
    public static final int REQUEST_CHOOSE_CATEGORY_SENTENCE_MATCHING = 3;
    public static final int REQUEST_CHOOSE_CATEGORY_SENTENCE_COMPLETION = 4;
    private View mHomeButton;

    private Toolbar mToolbar;
    private View mPhraseMatchingButton;
    private View mPhraseCompletionButton;
    private View mSentenceMatchingButton;
    private View mSentenceCompletionButton;
    private View mConnectButton;
    private View mInfoButton;
    private View mSettingsButton;
    private View mBuyNowButton;
    private View mOtherAppsButton;
    private View mLogo;
    private NetTask netTask;
    private ConnectSocialDialog dialog;
    /**
     * True when the build flavor name contains "screenshot" in any letter case; it stops the home
     * button from being revealed.
     */
    protected boolean isScreenshot = GlobalConfig.APP_FLAVOR.toLowerCase().contains("screenshot");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before bindContentView, and bindContentView must run before
        // setupToolbar and loadContentView, because both read the view fields it fills; reordering
        // them causes null dereferences.
        super.onCreate(savedInstanceState);

        // set the base content view
        setContentView(R.layout.rt_activity_main);

        // From Android 15 (API 35) apps are drawn edge to edge, so the root is told to fit system
        // windows to keep content clear of the status and navigation bars.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM){
            findViewById(R.id.root).setFitsSystemWindows(true);
        }

        // bind the content view to the layout
        bindContentView();

        // setup the toolbar
        setupToolbar();

        // load the content view
        loadContentView();




        // The locale and speech rate come from preferences at this moment, so a rate changed later
        // is not applied to this call.
        TextToSpeechPresenter textToSpeechPresenter = TextToSpeechPresenter.getInstance(
                getApplicationContext(), null, PrefUtil.getLocale(),
                PrefUtil.calculateSpeechRate(TherapyApplication.getInstance()));
        textToSpeechPresenter.onCreate(savedInstanceState);



        // show whats new dialog
        if (!PrefUtil.isWhatsNewSeen(this)) {
            // The dialog is shown only while the seen flag is false; the line after sets the flag
            // on every create, so it appears once and is not shown again.
            WhatsNewDialog.newInstance("drawable://" + R.drawable.rt_ic_whats_new)
                    .show(getSupportFragmentManager(), null);
        }

        PrefUtil.setWhatsNewSeen(true, this);
    }

    @Override protected void onStart() {
        super.onStart();
        // Re-read on every start so a child-mode change made in settings takes effect on return
        // without recreating the activity.
        updateChildFriendlyMode();
        // load the review criteria
        netTask = new NetTask();
        // A fresh task is made each start because an AsyncTask instance can be executed only once;
        // onStop cancels it.
        netTask.execute();



    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TextToSpeechPresenter textToSpeechPresenter =TextToSpeechPresenter.getInstance(
                getApplicationContext(), null, PrefUtil.getLocale(),
                PrefUtil.calculateSpeechRate(TherapyApplication.getInstance()));
        textToSpeechPresenter.onDestroy();
    }

    private void setupToolbar() {
        Intent intent = getIntent();
        // setup the actionbar
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // The toolbar is used as the action bar only for its action views, so the default title
        // text is hidden.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // check if coming from language
        if (!isScreenshot) {
            // The home button keeps its layout visibility unless the launching intent carries
            // "isLanguage" = true and this is not the screenshot flavor.
            if (intent.getBooleanExtra("isLanguage", false))
                mHomeButton.setVisibility(View.VISIBLE);
        }
    }

    private void bindContentView() {
        mInfoButton = findViewById(R.id.action_info);
        mSettingsButton = findViewById(R.id.action_settings);
        mPhraseMatchingButton = findViewById(R.id.phraseMatchingButton);
        mPhraseCompletionButton = findViewById(R.id.phraseCompletionButton);
        mSentenceMatchingButton = findViewById(R.id.sentenceMatchingButton);
        mSentenceCompletionButton = findViewById(R.id.sentenceCompletionButton);
        mConnectButton = findViewById(R.id.connectButton);
        mBuyNowButton = findViewById(R.id.buyNowButton);
        mOtherAppsButton = findViewById(R.id.otherAppsButton);
        mHomeButton = findViewById(R.id.action_home);
        mLogo = findViewById(R.id.logo);
        // Whatever alpha the logo starts with, it is forced to fully opaque 555 ms after binding;
        // the log records the alpha just before that.
        mLogo.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        Log.d("MAIN activity", " alpha = " + mLogo.getAlpha());
                        mLogo.setAlpha(1.f);
                    }
                },
                555);
    }

    private void loadContentView() {
        // Home only finishes this activity, returning to whatever screen launched it.
        mHomeButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        mInfoButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(MainActivity.this, InfoActivity.class));
                    }
                });

        mSettingsButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(MainActivity.this, SettingsActivity.class));
                    }
                });

        // The literal type passed to chooseCategory equals the value of the request code constant
        // beside it, e.g. phrase matching sends type 1 with request code 1.
        mPhraseMatchingButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        chooseCategory(
                                1, REQUEST_CHOOSE_CATEGORY_PHRASE_MATCHING);
                    }
                });

        mPhraseCompletionButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        chooseCategory(
                                2,
                                REQUEST_CHOOSE_CATEGORY_PHRASE_COMPLETION);
                    }
                });

        mSentenceMatchingButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        chooseCategory(
                                3,
                                REQUEST_CHOOSE_CATEGORY_SENTENCE_MATCHING);
                    }
                });

        mSentenceCompletionButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        chooseCategory(
                                4,
                                REQUEST_CHOOSE_CATEGORY_SENTENCE_COMPLETION);
                    }
                });

        ((View) mConnectButton.getParent()).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The listener is on the connect button's parent so the whole container is
                        // tappable. While a popup is already showing, further taps are ignored;
                        // otherwise a new dialog is built, anchored to the connect button.
                        if (dialog != null && dialog.isShown()) return;
                        dialog = new ConnectSocialDialog(MainActivity.this, mConnectButton);
                        dialog.loadPopup();
                    }
                });

        mBuyNowButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppStoreUtil.openStoreForFull(MainActivity.this);
                    }
                });
        // Forced visible in every case, overriding the layout's initial visibility.
        mBuyNowButton.setVisibility(View.VISIBLE);
    }

    /**
     * Starts the chooser for a result, passing the exercise type as the "type" extra and using
     * requestCode to tell results apart.
     */
    private void chooseCategory(int type, int requestCode) {
        Intent intent = new Intent(this, ChooseCategoryActivity.class);
        intent.putExtra("type", type);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Maps a request code to an upper-case exercise label, e.g. 3 gives "SENTENCE MATCHING"; any
     * other code gives null.
     */
    private String getActivityName(int requestCode) {
        switch (requestCode) {
            case REQUEST_CHOOSE_CATEGORY_PHRASE_MATCHING:
                return "PHRASE MATCHING";
            case REQUEST_CHOOSE_CATEGORY_PHRASE_COMPLETION:
                return "PHRASE COMPLETION";
            case REQUEST_CHOOSE_CATEGORY_SENTENCE_MATCHING:
                return "SENTENCE MATCHING";
            case REQUEST_CHOOSE_CATEGORY_SENTENCE_COMPLETION:
                return "SENTENCE COMPLETION";
            default:
                return null;
        }
    }

    /**
     * In child mode the social, purchase and other-apps buttons are disabled and drawn at half
     * opacity (0.5 versus 1).
     */
    private void updateChildFriendlyMode() {
        final boolean isChildModeEnabled = PrefUtil.isChildMode(this);
        final float alpha = isChildModeEnabled ? 0.5f : 1f;

        mConnectButton.setEnabled(!isChildModeEnabled);
        mConnectButton.setAlpha(alpha);
        ((View) mConnectButton.getParent()).setEnabled(!isChildModeEnabled);
        mBuyNowButton.setEnabled(!isChildModeEnabled);
        mBuyNowButton.setAlpha(alpha);
        mOtherAppsButton.setEnabled(!isChildModeEnabled);
        mOtherAppsButton.setAlpha(alpha);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancelling means onPostExecute will not run for this task, so leaving the screen before
        // the fetch ends skips the review check for that start.
        if(netTask != null && !netTask.isCancelled()) netTask.cancel(true);
    }

    /**
     * Fetches the criteria on a background thread and hands a non-null result to processReview on
     * the main thread; a null result (network or parse failure) does nothing.
     */
    public class NetTask extends AsyncTask<Void, Void, JSONObject> {
        private static final String REVIEW_URL =
                "http://static.app-config.example/config/review.criteria.txt";

        @Override
        protected JSONObject doInBackground(Void... arg0) {
            return loadUrl();
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            if (result == null) return;
            RTReview info = new RTReview(result);
            processReview(info);
        }

        /**
         * Reads the whole response line by line, re-appending "\n" after each line so the cleanup
         * pattern below can match across line breaks. An open failure returns null. A read error
         * keeps whatever text was read. A parse failure also returns null.
         */
        private JSONObject loadUrl() {
            URL url = null;
            try {
                url = new URL(REVIEW_URL);
            } catch (MalformedURLException m) {
                m.printStackTrace();
            }

            BufferedReader in = null;
            try {
                in = new BufferedReader(new InputStreamReader(url.openStream()));
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }

            String line;
            StringBuilder response = new StringBuilder();
            try {
                while ((line = in.readLine()) != null) {
                    response.append(line);
                    response.append("\n");
                }
            } catch (IOException io) {
                io.printStackTrace();
            } finally {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            JSONObject json = null;
            try {
                // Example: the text "{"a":{"b":1},\n}" becomes "{"a":{"b":1}\n}", which the JSON
                // parser accepts; a trailing comma followed by spaces instead of a newline is not
                // matched.
                json =
                        new JSONObject(
                                response.toString().replaceAll("\\}\\,\n\\}", "}\n}")); // drop a trailing comma before the closing brace
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return json;
        }
    }

    /**
     * Compares the fetched criteria with trials stored since the last check. With no trials it
     * closes the database and returns without clearing anything.
     */
    private void processReview(RTReview reviewInfo) {
        DatabaseHelper dbHelper = new DatabaseHelper(this);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        List trials = TrialTable.getAllTrials(db);
        if (trials.isEmpty()) {
            db.close();
            return;
        }
        // Results are computed from the trial list before the trials are cleared below, so the
        // asynchronous review callbacks do not depend on the table.
        PlayResults playResults = ReadingEmailBuilder.generatePlayResults(trials);
        int numberOfSessionsCompleted = PrefUtil.getRTNumberSessions();

        // All four conditions must hold, e.g. criteria of 20 trials, 80 percent and 3 sessions: 25
        // trials at 85 percent after 3 sessions with no earlier review requests the flow, while 19
        // trials skips it.
        if (reviewInfo.isAskAndroid()) {
            if (playResults.getTotalSize() >= reviewInfo.getNumTrials()
                    && playResults.getTotalPercent()
                    >= reviewInfo.getPercentage()
                    && numberOfSessionsCompleted >= reviewInfo.getNumCompletedSession()
                    && PrefUtil.getRTReviewShowed() == false) {

                ReviewManager manager = ReviewManagerFactory.create(this);
                Task<ReviewInfo> request = manager.requestReviewFlow();
                request.addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        // We can get the ReviewInfo object
                        ReviewInfo reviewInformation = task.getResult();
                        Task<Void> flow = manager.launchReviewFlow(this, reviewInformation);
                        flow.addOnCompleteListener(task3 -> {
                            if(task3.isSuccessful()){
                                // The shown flag is set only when the launch task succeeds, so a
                                // failed launch leaves a later fetch free to try again.
                                PrefUtil.setReviewShowed();
                            }
                            // The flow has finished. The API does not indicate whether the user
                            // reviewed or not, or even whether the review dialog was shown. Thus, no
                            // matter the result, we continue our app flow.
                        });

                    } else {
                        // There was some problem requesting the review flow.
                        task.getException().toString();
                    }
                });

            }
        }
        // Clear the trials data
        TrialTable.clearTrials(db);
        // Trials are cleared whenever this method gets past the empty check, whether or not a
        // review was requested. Later checks therefore see only trials recorded after this one.
        db.close();
    }

    /**
     * Maps a request code to play mode 1 to 4; any other code gives 0.
     */
    private int getPlayModeByCategoryRequest(int category) {
        switch (category) {
            case REQUEST_CHOOSE_CATEGORY_PHRASE_MATCHING:
                return 1;
            case REQUEST_CHOOSE_CATEGORY_PHRASE_COMPLETION:
                return 2;
            case REQUEST_CHOOSE_CATEGORY_SENTENCE_MATCHING:
                return 3;
            case REQUEST_CHOOSE_CATEGORY_SENTENCE_COMPLETION:
                return 4;
            default:
                return 0;
        }
    }
}
