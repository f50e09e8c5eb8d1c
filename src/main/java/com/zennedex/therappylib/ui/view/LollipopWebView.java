/*
 * WebView whose constructors all discard the caller's context and build the view on the
 * TherapyApplication instance, while still passing the attributes and style values through. The
 * WebView is therefore created with the application context and not with the activity that
 * inflates it.
 */
package com.zennedex.therappylib.ui.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

import androidx.annotation.RequiresApi;

import com.zennedex.therappylib.TherapyApplication;

public class LollipopWebView extends WebView {
    public LollipopWebView(Context context) {
        super(TherapyApplication.getInstance());
    }

    public LollipopWebView(Context context, AttributeSet attrs) {
        super(TherapyApplication.getInstance(), attrs);
    }

    public LollipopWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(TherapyApplication.getInstance(), attrs, defStyleAttr);
    }

    /**
     * The four-argument WebView constructor exists only from API 21, hence the annotation.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public LollipopWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(TherapyApplication.getInstance(), attrs, defStyleAttr, defStyleRes);
    }
}
