/*
 * Supplies BaseInfoActivity with this app's layout, web view, URL label, web path resource and
 * feedback email subject.
 */
package com.zennedex.readingtherapy.ui.activity;

import android.webkit.WebView;
import android.widget.TextView;

import com.zennedex.readingtherapy.R;
import com.zennedex.therappylib.ui.activity.BaseInfoActivity;

public class InfoActivity extends BaseInfoActivity {

    @Override
    protected int getContentView() {
        return R.layout.rt_activity_info;
    }

    @Override
    protected WebView getWebView() {
        return (WebView) findViewById(R.id.content_webview);
    }

    @Override
    protected TextView getTextUrl() {
        return (TextView) findViewById(R.id.text_url);
    }

    @Override
    protected int getInfoWebPath() {
        return R.string.rt_info_web_path;
    }

    @Override
    protected String getFeedbackSubject() {
        // Uses the inherited isLanguage and isLite flags. The language subject is formatted with
        // the "lite" string on lite builds and with an empty string otherwise.
        return isLanguage ? getString(R.string.rt_info_email_subject_language,
                isLite ? getString(R.string.lite) : "")
                : getString(R.string.rt_info_email_subject);
    }

}
