/*
 * Supplies the layout, the web view, the URL text view, the info page path and the feedback e-mail
 * subject used by BaseInfoActivity. The subject uses its language variant when isLanguage is set,
 * inserting the lite label only when isLite is also set.
 */
package com.zennedex.writingtherapy.ui.activity;

import android.webkit.WebView;
import android.widget.TextView;

import com.zennedex.therappylib.ui.activity.BaseInfoActivity;
import com.zennedex.writingtherapy.R;

public class InfoActivity extends BaseInfoActivity {

    @Override
    protected int getContentView() {
        return R.layout.wt_activity_info;
    }

    @Override
    protected WebView getWebView() {
        return findViewById(R.id.content_webview);
    }

    @Override
    protected TextView getTextUrl() {
        return  findViewById(R.id.text_url);
    }

    @Override
    protected int getInfoWebPath() {
        return R.string.wt_info_web_path;
    }

    @Override
    protected String getFeedbackSubject() {
        return isLanguage ? getString(R.string.wt_info_email_subject_language,
                isLite ? getString(R.string.lite) : "")
                : getString(R.string.wt_info_email_subject);
    }

}
