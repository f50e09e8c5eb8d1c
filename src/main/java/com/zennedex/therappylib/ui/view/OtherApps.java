/*
 * Clickable badge for other apps: it inflates its layout, reads the advertId attribute and creates
 * an AdvertManager with itself as listener. When the manager reports a new advert, an alert icon
 * appears and a repeating wiggle animation starts on a Handler bound to the thread that built the
 * view. A click hides the alert, stops the wiggle and either shows the current advert or opens the
 * store's list of all apps. Disabling cancels and drops the manager, and enabling creates a fresh
 * one; detaching from the window cancels it and stops the wiggle.
 */
package com.zennedex.therappylib.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import com.zennedex.therappylib.R;
import com.zennedex.therappylib.advert.AdvertManager;
import com.zennedex.therappylib.util.AppStoreUtil;

public class OtherApps extends RelativeLayout implements View.OnClickListener,
        AdvertManager.OnAdvertListener {

    private static final long WIGGLE_DELAY = 3000L;

    private ImageView mImage;
    private ImageView mAlert;
    private AdvertManager mAdvertManager;
    private String mAdvertUrl;

    public OtherApps(Context context) {
        super(context);
    }

    public OtherApps(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public OtherApps(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        inflate(getContext(), R.layout.view_other_apps, this);

        // In the layout editor only the inflated layout is shown; no views are looked up and no
        // advert manager is created.
        if (isInEditMode())
            return;

        mImage = (ImageView) findViewById(R.id.otherAppsText);
        mImage.setScaleType(ImageView.ScaleType.FIT_END);
        mAlert = (ImageView) findViewById(R.id.otherAppsAlert);
        setOnClickListener(this);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.OtherApps, defStyle, 0);
        mAdvertUrl = a.getString(R.styleable.OtherApps_advertId);
        // The TypedArray must be recycled once the attribute has been read.
        a.recycle();

        mAdvertManager = new AdvertManager(getContext(), mAdvertUrl, this);
    }

    @Override
    public void onClick(View view) {
        mAlert.setVisibility(View.INVISIBLE);
        mHandler.removeCallbacks(mWiggleTask);

        if (!mAdvertManager.isAdvertAvailable()) {
            AppStoreUtil.openStoreAllApps(getContext());
            return;
        }

        // The cast requires the view to sit in a FragmentActivity, since the advert is shown
        // through that activity.
        FragmentActivity activity = (FragmentActivity) getContext();
        mAdvertManager.showCurrentAdvert(activity);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Null when the view was disabled or built in edit mode.
        if (mAdvertManager != null) {
            mAdvertManager.cancel();
        }

        mHandler.removeCallbacks(mWiggleTask);
    }

    @Override
    public void onNewAdvertReady() {
        mAlert.setVisibility(View.VISIBLE);
        mHandler.post(mWiggleTask);
    }

    private Handler mHandler = new Handler();
    private Runnable mWiggleTask = new Runnable() {
        @Override
        public void run() {
            Animation a = AnimationUtils.loadAnimation(getContext(), R.anim.wiggle);
            startAnimation(a);
            // Reposts itself, so the wiggle repeats every WIGGLE_DELAY (3 s) until removeCallbacks
            // clears it.
            mHandler.postDelayed(mWiggleTask, WIGGLE_DELAY);
        }
    };

    @Override
    public void setEnabled(boolean enabled) {
        // Returning early on an unchanged state keeps repeated enable calls from creating a second
        // manager and repeated disable calls from cancelling a null one.
        if (isEnabled() == enabled) {
            return;
        }
        super.setEnabled(enabled);

        mImage.setEnabled(enabled);
        if (enabled) {
            if (null != mAdvertManager)
                return;
            mAdvertManager = new AdvertManager(getContext(), mAdvertUrl, this);
            return ;
        }
        mAdvertManager.cancel();
        mAdvertManager = null;
        mHandler.removeCallbacks(mWiggleTask);
        mAlert.setVisibility(View.INVISIBLE);
    }
}
