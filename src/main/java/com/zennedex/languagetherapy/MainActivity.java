/*
 * Launcher screen with four buttons, each opening one therapy module's main activity and using
 * that module's logo as a shared-element transition. When the screen is started with extras, it
 * reads an app name and a delay flag. After an optional pause with the buttons disabled, it
 * triggers the matching button's click handler. Views must be bound before listeners are attached,
 * and listeners must exist before any intent-driven click runs.
 */
package com.zennedex.languagetherapy;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.zennedex.namingtherappy.screens.Main;
import com.zennedex.therappylib.ui.activity.BaseTherapyActivity;
import com.zennedex.therappylib.util.Log;

public class MainActivity extends BaseTherapyActivity {

    private static final String TAG = "MainScreenLanguage";

    private View mComprehensionButton;
    private View mReadingButton;
    private View mNamingButton;
    private View mWritingButton;

    private View mComprehensionButtonLogo;
    private View mReadingButtonLogo;
    private View mNamingButtonLogo;
    private View mWritingButtonLogo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lt_activity_main);

        // On API 35 and above, the root view fits system windows, so the layout is inset from the
        // status and navigation bars instead of drawing under them.
        if(android.os.Build.VERSION.SDK_INT >= 35){
            View rootView = findViewById(R.id.root);
            rootView.setFitsSystemWindows(true);
        }

        bindContentView();
        loadContentView();
        Log.d(TAG, "onCreate: Intent = " + getIntent().getAction() + ", extras = null: " + (getIntent().getExtras() == null));
        // Any extras at all take the auto-start path; the app name and delay flag are read using
        // keys stored as string resources.
        if (getIntent().getExtras() != null) {
            startAppFromIntent(getIntent().getStringExtra(getString(R.string.intent_extra_app_name_arg)),
                    getIntent().getBooleanExtra(getString(R.string.intent_extra_need_delay), false));
        }
    }


    /**
     * The click is always posted to the main-thread queue. With needDelay the buttons stay
     * unclickable for 1500 ms; without it the delay is 0, so the click runs on a later
     * message-loop pass, after onCreate has returned.
     */
    private void startAppFromIntent(final String appName, boolean needDelay) {
        if(needDelay) {
            disableUI();
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                enableUI();
                // Only the reading and comprehension names are matched. Any other name re-enables
                // the buttons without opening a module.
                if (appName.equals(getString(R.string.intent_extra_app_name_reading))) {
                    mReadingButton.callOnClick();
                }
                if (appName.equals(getString(R.string.intent_extra_app_name_comprehansion))) {
                    mComprehensionButton.callOnClick();
                }
            }
        }, needDelay ? 1500 : 0);
    }

    /**
     * This blocks only user taps. The delayed callOnClick still reaches the listener because it
     * invokes the listener directly.
     */
    private void disableUI(){
        mComprehensionButton.setClickable(false);
        mReadingButton.setClickable(false);
        mNamingButton.setClickable(false);
        mWritingButton.setClickable(false);
    }

    private void enableUI() {
        mComprehensionButton.setClickable(true);
        mReadingButton.setClickable(true);
        mNamingButton.setClickable(true);
        mWritingButton.setClickable(true);
    }

    /**
     * Each launcher is paired with its logo view, and that logo later becomes the shared element
     * for the launcher's transition.
     */
    private void bindContentView() {
        mComprehensionButton = findViewById(R.id.comprehension_launcher);
        mReadingButton = findViewById(R.id.reading_launcher);
        mWritingButton = findViewById(R.id.writing_launcher);
        mNamingButton = findViewById(R.id.naming_launcher);

        mComprehensionButtonLogo = findViewById(R.id.ct_icon);
        mReadingButtonLogo = findViewById(R.id.rt_icon);
        mWritingButtonLogo = findViewById(R.id.wt_icon);
        mNamingButtonLogo = findViewById(R.id.nt_icon);
    }

    private void loadContentView() {
        mComprehensionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                startApp(new Intent(MainActivity.this, com.zennedex.comprehensiontherappy.ui.activity.MainActivity.class),
                        mComprehensionButtonLogo);
            }
        });

        mReadingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                startApp(new Intent(MainActivity.this, com.zennedex.readingtherapy.ui.activity.MainActivity.class),
                        mReadingButtonLogo);
            }
        });

        mWritingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                startApp(new Intent(MainActivity.this, com.zennedex.writingtherapy.ui.activity.MainActivity.class),
                        mWritingButtonLogo);
            }
        });

        mNamingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                startApp(new Intent(MainActivity.this, Main.class),
                        mNamingButtonLogo);
            }
        });
    }

    /**
     * Every launch is marked with isLanguage=true. On Lollipop and later, the given logo animates
     * into the target screen under the transition name logo, which a view in the target layout
     * must also carry for the shared element to match.
     */
    private void startApp(Intent intent,  View viewForAnim){
        intent.putExtra("isLanguage", true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(MainActivity.this, viewForAnim, "logo").toBundle());
        } else {
            startActivity(intent);
        }
    }

    @Override
    protected boolean isTouchQuick() {
        // A touch counts as too quick when less than 750 ms have passed since the inherited
        // mPrevReleaseTime. For example, a release at 1000 and a check at 1600 gives 600, so the
        // result is true.
        return System.currentTimeMillis() - mPrevReleaseTime < 750;
    }

}
