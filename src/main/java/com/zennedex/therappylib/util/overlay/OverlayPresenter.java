/*
 * Drives a help overlay: it binds an OverlayLayout, turns target positions into holes, places
 * custom views on the layout and hides it on a tap, then notifies an optional HideListener. Below
 * API 35, target coordinates are shifted by mViewsOffset, which calcViewsOffset derives from the
 * status bar and navigation bar sizes. On API 35 and above the offset is zero, the layout is
 * padded by system bar and cutout insets, and custom view margins are reduced by those insets.
 * setOverlayLayout must be called before any method that uses mOverlayLayout.
 */
package com.zennedex.therappylib.util.overlay;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.zennedex.therappylib.R;
import com.zennedex.therappylib.TherapyApplication;
import com.zennedex.therappylib.util.Log;
import com.zennedex.therappylib.util.ViewUtil;

import java.util.HashMap;

public class OverlayPresenter {
    private static final String TAG = "OverlayPresenter";

    protected OverlayLayout mOverlayLayout;
    private Activity mContext;
    /**
     * -1 marks a height that has not been looked up yet.
     */
    private int mStatusBarHeight = -1;
    private HideListener mHideListener;

    protected int mInstructionOffset;
    private int mMainPadding;
    protected Point mViewsOffset;

    private HashMap<View, RelativeLayout.LayoutParams> mViews = new HashMap<>();

    /**
     * Stays NONE until the insets listener first runs, so margins are left unchanged before then.
     */
    private Insets insets = Insets.NONE;

    public OverlayPresenter(Activity context) {
        mContext = context;
        mMainPadding = mContext.getResources().getDimensionPixelSize(R.dimen.main_button_padding);
        calcViewsOffset();
    }

    public void setOverlayLayout(OverlayLayout overlayLayout) {
        mOverlayLayout = overlayLayout;
        mOverlayLayout.setOnClickListener(onOverlayClick);

        if (Build.VERSION.SDK_INT >= 35) {
            // mViewsOffset becomes zero here because the padding now accounts for the bars. On API
            // 35 and above it stays unset until this runs, so addTargetsPosition and the offset
            // getters depend on this listener.
            ViewCompat.setOnApplyWindowInsetsListener(mOverlayLayout, (v, installInsets) -> {
                this.insets = installInsets.getInsets(
                        WindowInsetsCompat.Type.systemBars()
                        | WindowInsetsCompat.Type.displayCutout());

                mViewsOffset = new Point(0, 0);
                Log.d(TAG, "calcViewsOffset: insets = " + this.insets);

                mOverlayLayout.setPadding(this.insets.left, this.insets.top, this.insets.right, this.insets.bottom);

                // Returning the insets unconsumed lets child views still receive them.
                return installInsets;
            });
        }
    }

    public void onDestroy() {
        // Clears rectangles and children; after this, any method that uses the layout or the
        // context fails.
        mOverlayLayout.removeAllViews();
        mOverlayLayout = null;
        mContext = null;
    }

    View.OnClickListener onOverlayClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideOverlay();
        }
    };

    public void hideOverlay() {
        mOverlayLayout.setVisibility(View.GONE);

        if (mHideListener != null) {
            mHideListener.onOverlayHide();
        }
    }

    public void show() {
        mOverlayLayout.setVisibility(View.VISIBLE);
    }

    public interface HideListener {
        void onOverlayHide();
    }

    public void addTargetsPosition(MessageAddTransparentView view) {
        // Example: left 100, right 200, top 50, bottom 80, delta 10 and offset (0, -24) give a
        // hole from x 90 to 210 and from y 16 to 66.
        mOverlayLayout.addRectangle( new RectangleShape(
                view.getPosLeft() - view.getDelta() + mViewsOffset.x,
                view.getPosRight() + view.getDelta() + mViewsOffset.x,
                view.getPosTop() + mViewsOffset.y - view.getDelta(),
                view.getPosBottom() + mViewsOffset.y + view.getDelta()), view.getTag());
    }

    protected int getStatusBarHeight() {
        if (!mContext.getResources().getBoolean(R.bool.tablet_screen)) {
            // Only the tablet branch fills the cache, so on phones this returns -1.
            return mStatusBarHeight;
        }

        if (mStatusBarHeight == -1) {
            int resourceId = mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                mStatusBarHeight = mContext.getResources().getDimensionPixelOffset(resourceId);
            } else {
                // Caching 0 when the resource is missing stops the lookup from repeating.
                mStatusBarHeight = 0;
            }
        }

        return mStatusBarHeight;
    }

    public void setHideListener(HideListener hideListener) {
        mHideListener = hideListener;
    }

    public Typeface getFont() {
        return Typeface.createFromAsset(mContext.getAssets(), "fonts/PTC75F.ttf");
    }

    public void calcViewsOffset() {
        // Set before the version check so that the instruction offset exists on every API level.
        mInstructionOffset = TherapyApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.main_button_padding);

        if (Build.VERSION.SDK_INT >= 35) {
            Log.d(TAG, "calcViewsOffset: skip");
            return;
        }

        mViewsOffset = new Point(0, 0);

        boolean isTablet = TherapyApplication.getInstance().getResources().getBoolean(R.bool.tablet_screen);
        if (isTablet) {
            float statusBarHeight = 0;
            int resourceId = TherapyApplication.getInstance().getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = TherapyApplication.getInstance().getResources().getDimensionPixelOffset(resourceId);
            }
            // Negative so targets move up by the status bar height; for example, 24 px gives y =
            // -24.
            mViewsOffset.y = -(int)statusBarHeight;
        }

        // for phones on API 25-28, the nav bar's height should be added
        if (!isTablet && applyNavBarOffset(TherapyApplication.getInstance())) {
            mViewsOffset.x = ViewUtil.getNavBarHeight();
        }

        Log.d(TAG, "calcViewsOffset: offset = " + mViewsOffset);
    }

    private boolean applyNavBarOffset(Context context) {
        // N_MR1 up to but not including Q covers API 25 to 28. A missing config_showNavigationBar
        // resource has id 0 and falls through to false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            Resources resources = context.getResources();
            int resourceId = resources.getIdentifier("config_showNavigationBar", "bool", "android");
            if (resourceId > 0) {
                return resources.getBoolean(resourceId);
            }
        }

        return false;
    }

    /**
     * Adds view to overlay and keeps track of it
     * @param view the given view
     * @param layoutParams the params of the view
     */
    public void addCustomView(View view, RelativeLayout.LayoutParams layoutParams) {
        if (Build.VERSION.SDK_INT >= 35) {
            // Children are laid out inside the inset padding, so subtracting the insets keeps the
            // view at its screen position: a top margin of 300 with a 40 px inset becomes 260,
            // plus 40 px of padding. The caller's params object is changed in place.
            layoutParams.leftMargin -= insets.left;
            layoutParams.topMargin -= insets.top;
        }

        mOverlayLayout.addCustomView(view, layoutParams);
    }

    /* --------------------------------------------------------------------------------
     * Getters
     * -------------------------------------------------------------------------------- */

    public int getNavBarHeight() {
        return 0;
    }

    public int getInstructionOffset() {
        return mInstructionOffset;
    }

    public int getTopOffset() {
        return mViewsOffset.y;
    }

    public int getLeftOffset() {
        return mViewsOffset.x;
    }

}
