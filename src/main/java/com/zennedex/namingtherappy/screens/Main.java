/*
 * Runs the app's main menu screen. Each exercise button opens either an explanation screen or the
 * category chooser, depending on a per-exercise preference. The hint buttons always open the
 * explanation screen. Every time the screen starts, it refreshes the child-mode look of the store
 * and social controls. It also starts a NetTask that downloads review criteria as JSON.
 * processReview checks those criteria against counts of seen trials and completed sessions, may
 * launch the in-app review flow, and then clears the trial table.
 */
package com.zennedex.namingtherappy.screens;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.zennedex.namingtherappy.R;
import com.zennedex.namingtherappy.database.DatabaseHelper;
import com.zennedex.namingtherappy.database.TrialTable;
import com.zennedex.namingtherappy.screens.choosecategory.ChooseCategoryActivity;
import com.zennedex.namingtherappy.screens.infoscreen.InfoScreenActivity;
import com.zennedex.namingtherappy.screens.rationality.ActivityInstructions;
import com.zennedex.namingtherappy.screens.rationality.ExplanationActivity;
import com.zennedex.namingtherappy.screens.settings.SettingsActivity;
import com.zennedex.namingtherappy.utils.AppActivity;
import com.zennedex.namingtherappy.utils.NTReview;
import com.zennedex.namingtherappy.utils.PrefUtils;
import com.zennedex.therappylib.GlobalConfig;
import com.zennedex.therappylib.ui.dialog.ConnectSocialDialog;
import com.zennedex.therappylib.ui.dialog.WhatsNewDialog;
import com.zennedex.therappylib.util.AppStoreUtil;
import com.zennedex.therappylib.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener only for the info and settings toolbar icons. Every other button
 * gets its own listener in addListeners.
 */
public class Main extends AppActivity implements View.OnClickListener {
	/**
	 * These exercise names are stored under KEY_NEXT_ACTIVITY and are also the keys passed to
	 * PrefUtils.isExplanationEnabled.
	 */
	public static final String NAMING_PRACTICE_ACTIVITY = "NamingPracticeActivity";
	public static final String DESCRIBE_ACTIVITY = "DescribeActivity";
	public static final String NAMING_TEST_ACTIVITY = "NamingTestActivity";

	public static final String FLASHCARDS_ACTIVITY = "FlashcardsActivity";

	/**
	 * Intent extra key under which each start method records which exercise should follow the
	 * screen it opens.
	 */
	public static final String KEY_NEXT_ACTIVITY = "nextActivity";


	/** A link to the 'Describe' (introductory screen) */
	private View describeButton;

	private ImageView mBuyNow;

	/** A link to the 'Naming Practice' (introductory screen) */
	private View namingPracticeButton;

	/** A link to the 'Naming Test' (introductory screen) */
	private View namingTestButton;

	private View flashcardsButton;

	/** A link to the 'Connect' button */
	private View mConnectButton;

	/** A link to the 'Other apps' text box */
	private View otherAppsTextView;

	/** A link to the 'Home' button */
	private View mHomeButton;

	/**
	 * Created anew in every onStart and cancelled in onStop, so at most one download belongs to
	 * the visible screen.
	 */
	private NetTask netTask;

	/**
	 * Kept so the connect listener can tell whether its popup is still showing.
	 */
	private ConnectSocialDialog dialog;

	/**
	 * Reloaded from preferences by setButtonsState on create and on every start.
	 */
	private boolean mIsChildFriendly;

	/**
	 * Only decides whether the buy-now icon gets its click listener; nothing in this class changes
	 * it from true.
	 */
	private boolean mIsLiteVersion = true;

	/** The request code used when calling the Settings activity */
	private static final int REQUEST_CODE_SETTINGS = 1;

	private static final int REQUEST_RATE = 42;

	private static final String TAG_REVIEW = "TAG_REVIEW";

	protected boolean isScreenshot;

	{
		// Compares the flavor name in lower case, so any capitalization of "screenshot" counts;
		// when true, initToolbar never reveals the home button.
		isScreenshot = GlobalConfig.APP_FLAVOR.toLowerCase().contains("screenshot");
	}

	private View.OnClickListener namingPracticeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// With the explanation enabled for practice, the explanation screen opens with
			// ARG_NOT_SHOW true; otherwise the category chooser opens directly with practice as
			// the next exercise.
			if (PrefUtils.isExplanationEnabled(Main.this, NAMING_PRACTICE_ACTIVITY)) {
				startNamingPractice(true);
			} else {
				startChooseCategory(NAMING_PRACTICE_ACTIVITY);
			}
		}
	};

	private View.OnClickListener describeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (PrefUtils.isExplanationEnabled(Main.this, DESCRIBE_ACTIVITY)) {
				startDescribe(true);
			} else {
				startChooseCategory(DESCRIBE_ACTIVITY);
			}
		}
	};

	private View.OnClickListener connectClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Returns early while an earlier popup is shown, so repeated taps do not stack popups
			// anchored to the connect button.
			if (dialog != null && dialog.isShown()) {
				return;
			}
			dialog = new ConnectSocialDialog(Main.this, mConnectButton);
			dialog.loadPopup();
		}
	};

	private View.OnClickListener flashcardsClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (PrefUtils.isExplanationEnabled(Main.this, FLASHCARDS_ACTIVITY)) {
				startFlashcards(true);
			} else {
				startChooseCategory(FLASHCARDS_ACTIVITY);
			}
		}
	};

	private View.OnClickListener namingTestClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Naming Test has no preference check and always goes through the instructions screen.
			startNamingTest(true);
		}
	};

	private View.OnClickListener buyNowClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			AppStoreUtil.openStoreForFull(Main.this);
		}
	};

	/** A static Flag whether this activity appears on screen first time*/
	static boolean firstStart = false;
	/**
	 * The three hint buttons open the explanation screen with ARG_NOT_SHOW false, whatever the
	 * preference says.
	 */
	private View hintNamingPracticeButton;
	private View hintDescribeButton;
	private View hintFlashcardsButton;
	private View mLogo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The flag is static, so once set on the first create it stays true for the life of the
		// process; nothing here resets it.
		if (!firstStart) {
			firstStart = !firstStart;
		}

		setContentView(R.layout.nt_activity_main);

		// On Android 15 and later, apps targeting it are drawn edge to edge; making the root fit
		// system windows keeps the menu out from under the system bars.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
			findViewById(R.id.root).setFitsSystemWindows(true);
		}

		// Must precede initToolbar, which reads mHomeButton, and initButtons is what assigns it.
		initButtons();
		initToolbar();
		if (! PrefUtils.isWhatsNewSeen(this)) {
			WhatsNewDialog whatsNewDialog = WhatsNewDialog.newInstance("drawable://" + R.drawable.nt_ic_whats_new);
			whatsNewDialog.show(getSupportFragmentManager(), null);
		}
		// Set on every create, so the what's-new dialog above appears only on the first create
		// after the flag is cleared.
		PrefUtils.setWhatsNewSeen(true, this);

	}

	private void initToolbar() {
		Intent intent = getIntent();
		ImageView action_info = ((ImageView) findViewById(R.id.action_info));
		ImageView action_settings = ((ImageView) findViewById(R.id.action_settings));

		action_info.setOnClickListener(this);
		action_settings.setOnClickListener(this);

		if(!isScreenshot) {
			// The home button is revealed only when the launching intent carries isLanguage true;
			// its listener just finishes this screen.
			if (intent.getBooleanExtra("isLanguage", false)){
				mHomeButton.setVisibility(View.VISIBLE);
			}
		}

	}

	private void initButtons() {
		hintNamingPracticeButton = findViewById(R.id.btn_practice_hint);
		hintDescribeButton = findViewById(R.id.btn_describe_hint);
		hintFlashcardsButton = findViewById(R.id.btn_flashcards_hint);

		namingPracticeButton = findViewById(R.id.namingPracticeBtn);
		namingTestButton = findViewById(R.id.namingTestBtn);
		describeButton = findViewById(R.id.describeBtn);
		flashcardsButton = findViewById(R.id.flashcardsBtn);

		otherAppsTextView = findViewById(R.id.other_apps);

		mConnectButton = findViewById(R.id.connect_button);

		mBuyNow = ((ImageView) findViewById(R.id.buy_now));
		mHomeButton = findViewById(R.id.action_home);
		mLogo = findViewById(R.id.logo);
		// Forces the logo fully opaque 555 ms after setup, logging the alpha it had just before.
		mLogo.postDelayed(new Runnable() {
			@Override
			public void run() {
				Log.d("MAIN activity", " alpha = " + mLogo.getAlpha());
				mLogo.setAlpha(1);
			}
		}, 555);
		// Button state is set before listeners are attached, and onStart applies it again so
		// setting changes show on return.
		setButtonsState();
		addListeners();
	}

	private void setButtonsState() {
		mIsChildFriendly = PrefUtils.isChildMode(this);

		// Child mode dims the connect, buy-now and other-apps controls to half opacity and
		// disables them; otherwise they are fully opaque and enabled.
		float aplha = mIsChildFriendly ? .5f: 1;

		// The parent is disabled as well because addListeners attaches the connect listener to the
		// parent, not the button.
		mConnectButton.setEnabled(!mIsChildFriendly);
		mConnectButton.setAlpha(aplha);
		((View)mConnectButton.getParent()).setEnabled(!mIsChildFriendly);

		mBuyNow.setEnabled(!mIsChildFriendly);
		mBuyNow.setAlpha(aplha);

		otherAppsTextView.setEnabled(!mIsChildFriendly);
		otherAppsTextView.setAlpha(aplha);

		// Buy-now stays visible even in child mode; it is only dimmed and disabled there.
		mBuyNow.setVisibility(View.VISIBLE);
	}

	private void addListeners() {
		mHomeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		namingPracticeButton.setOnClickListener(namingPracticeClickListener);
		describeButton.setOnClickListener(describeClickListener);
		((View)mConnectButton.getParent()).setOnClickListener(connectClickListener);
		flashcardsButton.setOnClickListener(flashcardsClickListener);
		namingTestButton.setOnClickListener(namingTestClickListener);


		hintNamingPracticeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startNamingPractice(false);
			}
		});
		hintDescribeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startDescribe(false);
			}
		});
		hintFlashcardsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startFlashcards(false);
			}
		});

		// Add listener for 'Buy full version' button

		if (mIsLiteVersion) {
			mBuyNow.setOnClickListener(buyNowClickListener);
		}
	}

	@Override
	public void onClick(View v) {
		// CLEAR_TOP makes an info screen already in the task come forward, closing anything above
		// it, instead of stacking a new copy.
		if (v.getId() == R.id.action_info) {
			Intent moreInfoIntent = new Intent(this, InfoScreenActivity.class);
			moreInfoIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(moreInfoIntent);
		}
		if (v.getId() == R.id.action_settings) {
			Intent intent = new Intent(this, SettingsActivity.class);
			// A child-mode change made in settings shows here through setButtonsState when onStart
			// runs on return.
			startActivityForResult(intent, REQUEST_CODE_SETTINGS);
		}
	}

	/**
	 * isChecked travels as ARG_NOT_SHOW to the explanation screen, along with practice as the next
	 * exercise; startDescribe and startFlashcards follow the same pattern.
	 */
	private void startNamingPractice(boolean isChecked) {
		Intent intent = new Intent(getBaseContext(), ExplanationActivity.class);
		intent.putExtra(KEY_NEXT_ACTIVITY, NAMING_PRACTICE_ACTIVITY);
		intent.putExtra(ExplanationActivity.ARG_NOT_SHOW, isChecked);
		startActivity(intent);
	}

	private void startDescribe(boolean isChecked) {
		Intent intent = new Intent(getBaseContext(), ExplanationActivity.class);
		intent.putExtra(KEY_NEXT_ACTIVITY, DESCRIBE_ACTIVITY);
		intent.putExtra(ExplanationActivity.ARG_NOT_SHOW, isChecked);
		startActivity(intent);
	}

	private void startFlashcards(boolean isChecked) {
		Intent intent = new Intent(getBaseContext(), ExplanationActivity.class);
		intent.putExtra(KEY_NEXT_ACTIVITY, FLASHCARDS_ACTIVITY);
		intent.putExtra(ExplanationActivity.ARG_NOT_SHOW, isChecked);
		startActivity(intent);
	}

	private void startNamingTest(boolean isChecked) {
		// Opens the instructions screen but reuses ExplanationActivity's ARG_NOT_SHOW key for the
		// flag.
		Intent intent = new Intent(getBaseContext(), ActivityInstructions.class);
		intent.putExtra(KEY_NEXT_ACTIVITY, NAMING_TEST_ACTIVITY);
		intent.putExtra(ExplanationActivity.ARG_NOT_SHOW, isChecked);
		startActivity(intent);
	}

	/**
	 * Skips any explanation screen and passes the chosen exercise straight to the category
	 * chooser.
	 */
	private void startChooseCategory(String nextActivity) {
		Intent intent = new Intent(getBaseContext(), ChooseCategoryActivity.class);
		intent.putExtra(KEY_NEXT_ACTIVITY, nextActivity);
		startActivity(intent);
	}

	@Override
	protected void onStart() {
		super.onStart();
		setButtonsState();
		// Review criteria are fetched again on every start, so returning to the menu re-runs the
		// review check.
		netTask = new NetTask();
		netTask.execute();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if(netTask != null && !netTask.isCancelled()) {
			// An AsyncTask cancelled before finishing never calls onPostExecute, so processReview
			// cannot run for a screen that has stopped.
			netTask.cancel(true);
		}
	}

	/**
	 * Nothing happens when no trials were seen. Otherwise a review is requested only if criteria
	 * allow asking, both thresholds are met and no review was recorded as shown. For example, with
	 * thresholds of 20 trials and 3 sessions, 25 trials and 4 sessions qualify but 10 trials do
	 * not.
	 */
	private void processReview(NTReview review) {
		DatabaseHelper dbHelper = new DatabaseHelper(this);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int trialsCount = TrialTable.getSeenTrialsCount(db);
		if (trialsCount == 0) return;

		int numSessions = PrefUtils.getNTNumberSessions();

		if (review.isAskAndroid() &&
		    trialsCount >= review.getNumTrials() &&
		    numSessions >= review.getNumCompletedSession() &&
		    !PrefUtils.getNTReviewShowed()) {


			// The request and its callbacks complete asynchronously on the main thread, after this
			// method has already cleared the trial table below.
			ReviewManager manager = ReviewManagerFactory.create(this);
			Task<ReviewInfo> request = manager.requestReviewFlow();
			request.addOnCompleteListener(task -> {
				if (task.isSuccessful()) {
					// We can get the ReviewInfo object
					ReviewInfo reviewInfo = task.getResult();

					Task<Void> flow = manager.launchReviewFlow(Main.this, reviewInfo);
					flow.addOnCompleteListener(task1 -> {
						// Remember the review as shown only when the flow completed successfully
						if (task1.isSuccessful()) {
							PrefUtils.setReviewShowed();
						}
					});
				} else {
					// On a failed request no review is launched and the shown flag stays unset, so
					// a later start can try again.
					String error = task.getException().toString();
				}
			});
		}



		// Runs whether or not a review was requested, so the next check counts only trials seen
		// after this one.
		TrialTable.deleteAll(db);
		db.close();
	}


	/**
	 * Downloads and parses the criteria in the background; onPostExecute hands the result to
	 * processReview on the main thread.
	 */
	public class NetTask extends AsyncTask<Void, Void, JSONObject> {

		private static final String REVIEW_URL = "http://static.review-config.example/config/review.criteria.txt";

		@Override
		protected JSONObject doInBackground(Void... voids) {
			return loadUrl();
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			// A null result means the download or the parse failed, and the review check is
			// skipped.
			if (json == null) return;

			NTReview review = new NTReview(json);
			processReview(review);
		}

		/**
		 * Returns null if the stream cannot be opened or the text is not valid JSON.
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
			StringBuilder sb = new StringBuilder();
			try {
				// A newline is appended after each line so the trailing-comma pattern "},\n}"
				// below can match. A read error ends the loop and whatever text was read so far is
				// parsed.
				while ( (inputLine = in.readLine()) != null) {
					sb.append(inputLine).append("\n");
				}
			} catch (IOException ioe) {
			} finally {
				try {
					// Closed in finally so the stream is released whether reading finished or
					// failed.
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			JSONObject root = null;
			try {
				// Drop a trailing comma before the closing brace so the JSON parses
				root = new JSONObject(sb.toString().replaceAll("\\}\\,\n\\}","}\n}"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// For example, a body ending in "},\n}" becomes "}\n}" before parsing; root stays null
			// if JSONException was thrown.
			return root;

		}

	}
}
