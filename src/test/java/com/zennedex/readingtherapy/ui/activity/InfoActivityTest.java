package com.zennedex.readingtherapy.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zennedex.readingtherapy.R;
import com.zennedex.readingtherapy.RtTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {

    @Test
    public void pageLoadsAndMailAndLinksSendTheirIntents() throws Exception {
        Context context = RtTestSupport.importData();
        // a browser on the device
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(browser, web);
        Intent main = new Intent(context, MainActivity.class).putExtra("isLanguage", true);
        MainActivity menu = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        menu.findViewById(R.id.action_info).performClick();
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();

        WebView view = info.findViewById(R.id.content_webview);
        String url = context.getString(R.string.rt_info_web_path);
        assertEquals(url, shadowOf(view).getLastLoadedUrl());
        try (InputStream page = context.getAssets().open(url.substring("file:///android_asset/".length()))) {
            assertTrue(new String(page.readAllBytes()).contains("mailto:"));
        }

        WebViewClient client = shadowOf(view).getWebViewClient();
        client.shouldOverrideUrlLoading(view, "mailto:support@speechapps.example");
        Intent mail = shadowOf(info).getNextStartedActivity();
        Intent inner = Intent.ACTION_CHOOSER.equals(mail.getAction()) ? mail.getParcelableExtra(Intent.EXTRA_INTENT) : mail;
        assertTrue(inner.getAction().startsWith("android.intent.action.SEND"));
        String subject = inner.getStringExtra(Intent.EXTRA_SUBJECT);
        assertEquals(context.getString(R.string.rt_info_email_subject_language, context.getString(R.string.lite)), subject);

        client.shouldOverrideUrlLoading(view, "https://speechapps.example/reading");
        assertEquals(Intent.ACTION_VIEW, shadowOf(info).getNextStartedActivity().getAction());
        info.findViewById(R.id.text_url).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(info).getNextStartedActivity().getAction());
    }
}
