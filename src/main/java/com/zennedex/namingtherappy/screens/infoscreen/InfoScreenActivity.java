/*
 * Supplies the layout, web view, URL text view, info web path and feedback subject that
 * BaseInfoActivity needs to build the info screen.
 */
package com.zennedex.namingtherappy.screens.infoscreen;

import android.webkit.WebView;
import android.widget.TextView;

import com.zennedex.namingtherappy.R;
import com.zennedex.therappylib.ui.activity.BaseInfoActivity;

public class InfoScreenActivity extends BaseInfoActivity {
    @Override
    protected int getContentView(){
        return R.layout.activity_info_screen;
    }

    @Override
    protected WebView getWebView() {
        return  ((WebView) findViewById(R.id.content_webview));
    }

    @Override
    protected TextView getTextUrl() {
        return ((TextView)findViewById(R.id.text_url));
    }

    @Override
    protected int getInfoWebPath() {
        return R.string.nt_info_web_path;
    }

    @Override
    protected String getFeedbackSubject(){
        // When isLanguage is set, the language subject template is filled with the lite label or
        // an empty string; otherwise the plain feedback subject is used.
        return isLanguage ? getString(R.string.info_feedback_subject_language, isLite ? getString(R.string.lite) : "") : getString(R.string.info_feedback_subject);
    }
}
