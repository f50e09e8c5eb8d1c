/*
 * Supplies the shared info screen base with this app's layout, web view, URL text view, web path
 * resource and feedback e-mail subject.
 */
package com.zennedex.comprehensiontherappy.ui.activity;

import android.webkit.WebView;
import android.widget.TextView;

import com.zennedex.comprehensiontherappy.R;
import com.zennedex.therappylib.ui.activity.BaseInfoActivity;

public class InfoActivity extends BaseInfoActivity {

    @Override
    protected int getContentView() {
        return R.layout.ct_activity_info;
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
        return R.string.ct_info_web_path;
    }

    @Override
    protected String getFeedbackSubject() {
        // In language mode the subject is formatted with the lite string when isLite is set, or
        // with an empty string otherwise.
        if (isLanguage) {
            return getString(R.string.lt_info_comprehension_subj,
                    isLite ? getString(R.string.lite) : "");
        }
        return getString(R.string.ct_info_email_subject);
    }


}
