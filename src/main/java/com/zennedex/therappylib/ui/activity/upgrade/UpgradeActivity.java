/*
 * Shows a full-screen upgrade prompt whose images and background color arrive as intent extras.
 * startUpgradeActivity packs the extras, and onCreate then binds the views, applies the extras and
 * wires the clicks. The yes button and the main image both open the store page for the full
 * version through AppStoreUtil and then close the screen. Not now only closes the screen. The back
 * key does nothing here, so the user leaves by tapping one of these.
 */
package com.zennedex.therappylib.ui.activity.upgrade;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zennedex.therappylib.R;
import com.zennedex.therappylib.ui.activity.BaseTherapyActivity;
import com.zennedex.therappylib.util.AppStoreUtil;
import com.zennedex.therappylib.util.DeprecatedWrapper;

public class UpgradeActivity extends BaseTherapyActivity {

    /**
     * These are the extra keys shared by startUpgradeActivity, which writes them, and loadViews,
     * which reads them.
     */
    public static String NOT_NOW_DRAWABLE = "NOT_NOW_DRAWABLE";
    public static String YES_DRAWABLE = "YES_DRAWABLE";
    public static String BACKGROUND_DRAWABLE = "BACKGROUND_DRAWABLE";
    public static final String BACKGROUND_COLOR = "BACKGROUND_COLOR";


    ImageView mNotNow;
    ImageView mUpgradeContent;
    ImageView mYes;
    View mBackground;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade);

        // From API 35, apps targeting that level are drawn edge to edge. Setting fitsSystemWindows
        // on the root pads the content away from the system bars.
        if (Build.VERSION.SDK_INT >= 35) {
            findViewById(R.id.root).setFitsSystemWindows(true);
        }

        // The order matters because loadViews and setListeners use the fields that bindViews
        // fills.
        bindViews();
        loadViews();
        setListeners();
        mUpgradeContent.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    private void bindViews() {
        mNotNow = (ImageView) findViewById(R.id.btn_notnow);
        mUpgradeContent = (ImageView) findViewById(R.id.iv_upgrade);
        mYes = (ImageView) findViewById(R.id.btn_yesplease);
        mBackground = findViewById(R.id.root);
    }

    private void loadViews() {
        Intent intent = getIntent();
        // startUpgradeActivity always sets all four extras. The -1 fallbacks apply only when the
        // activity is started some other way.
        mNotNow.setImageResource(intent.getIntExtra(NOT_NOW_DRAWABLE, -1));
        mYes.setImageResource(intent.getIntExtra(YES_DRAWABLE, -1));
        mUpgradeContent.setImageResource(intent.getIntExtra(BACKGROUND_DRAWABLE, -1));
        DeprecatedWrapper.setBackgroundColorForView(mBackground, intent.getIntExtra(BACKGROUND_COLOR, -1), this);
    }

    private void setListeners() {
        mNotNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNotNow();
            }
        });

        mYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onUpgradeNow();
            }
        });

        mUpgradeContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onUpgradeImageClick();
            }
        });
    }

    private void onNotNow() {
        finish();
    }

    private void onUpgradeNow() {
        // The store is opened before finish, so this screen closes behind the store page.
        AppStoreUtil.openStoreForFull(this);
        finish();
    }

    private void onUpgradeImageClick() {
        AppStoreUtil.openStoreForFull(this);
        finish();
    }

    /**
     * super is not called, so the default back action, which finishes the activity, never runs.
     */
    @Override
    public void onBackPressed() {
        // do nothing!
    }

    /**
     * The drawable parameters come in a different order from the extras they fill: yes first, then
     * not now, then the image, then the color.
     */
    public static void startUpgradeActivity(int yesDrawable, int notNowDrawable, int backGroundDrawable, int backGroundColor, Activity activity) {
        Intent intent = new Intent(activity, UpgradeActivity.class);
        intent.putExtra(NOT_NOW_DRAWABLE, notNowDrawable);
        intent.putExtra(YES_DRAWABLE, yesDrawable);
        intent.putExtra(BACKGROUND_DRAWABLE, backGroundDrawable);
        intent.putExtra(BACKGROUND_COLOR, backGroundColor);
        activity.startActivity(intent);
    }
}
