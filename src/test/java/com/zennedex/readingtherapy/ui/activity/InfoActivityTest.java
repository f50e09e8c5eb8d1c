/*
 * Robolectric test that opens the info screen from the main menu, checks the page it loads and
 * checks the intents its mail link, web links and site text start. The static helper
 * pageReachesTheActivity reads the loaded asset HTML and calls the JavaScript bridge itself, by
 * reflection, using the method names the page gives.
 */
package com.zennedex.readingtherapy.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.zennedex.readingtherapy.R;
import com.zennedex.readingtherapy.RtTestSupport;
import com.zennedex.therappylib.util.EmailUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {

    /**
     * Does what a browser does with the shown info page (the WebView here runs no script): each
     * checkbox's onchange calls the "Android" method it names, and the year is the one it asks for.
     * The page offers the links the activity handles; the site link under it names the site it
     * opens. Used by every sub-app's info test.
     */
    public static void pageReachesTheActivity(Activity info) throws Exception {
        WebView view = info.findViewById(com.zennedex.therappylib.R.id.content_webview);
        String html;
        try (InputStream page = info.getAssets().open(shadowOf(view).getLastLoadedUrl().substring("file:///android_asset/".length()))) {
            html = new String(page.readAllBytes());
        }
        for (String link : new String[]{"mailto:", "https://speechapps.example/apps", "https://www.facebook.com/speechapps"}) assertTrue(link, html.contains("href=\"" + link));
        Object android = shadowOf(view).getJavascriptInterface("Android");
        for (String id : new String[]{"datacollectioncheck", "debugmodecheck"}) {
            // The regex captures the bridge method name from the checkbox's onchange attribute.
            // The id is inserted without escaping, which works for these plain ids.
            Matcher change = Pattern.compile("id=\"" + id + "\" onchange=\"Android\\.(\\w+)\\(this\\.checked\\)\"").matcher(html);
            assertTrue(id, change.find());
            // Calls the captured method with true, as a checked box would, so the test follows
            // whatever name the page uses.
            android.getClass().getMethod(change.group(1), boolean.class).invoke(android, true);
        }
        // After both calls the DEBUG_MODE preference must be true, which shows that the debug
        // checkbox handler writes it.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(info).getBoolean("DEBUG_MODE", false));
        assertTrue(html.contains("textContent = Android.getYear()"));
        // The year the page asks for must be the same one EmailUtils gives.
        assertEquals(EmailUtils.getCurrentYear(), android.getClass().getMethod("getYear").invoke(android));
        assertEquals("Visit speechapps.example", ((TextView) info.findViewById(com.zennedex.therappylib.R.id.text_url)).getText().toString());
    }

    @Test
    public void pageLoadsAndMailAndLinksSendTheirIntents() throws Exception {
        Context context = RtTestSupport.importData();
        // a browser on the device
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
        // Registers a stand-alone activity that accepts https ACTION_VIEW intents, so link intents
        // have a handler on the test device.
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(browser, web);
        Intent main = new Intent(context, MainActivity.class).putExtra("isLanguage", true);
        MainActivity menu = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        menu.findViewById(R.id.action_info).performClick();
        // Builds InfoActivity from the intent that the menu's info button started.
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();

        WebView view = info.findViewById(R.id.content_webview);
        String url = context.getString(R.string.rt_info_web_path);
        assertEquals(url, shadowOf(view).getLastLoadedUrl());
        pageReachesTheActivity(info);

        WebViewClient client = shadowOf(view).getWebViewClient();
        // Calls the client directly, as the WebView would when the mail link is followed.
        client.shouldOverrideUrlLoading(view, "mailto:support@speechapps.example");
        Intent mail = shadowOf(info).getNextStartedActivity();
        // The intent may come wrapped in a chooser or unwrapped; both are accepted.
        Intent inner = Intent.ACTION_CHOOSER.equals(mail.getAction()) ? mail.getParcelableExtra(Intent.EXTRA_INTENT) : mail;
        // The prefix matches SEND, SENDTO and SEND_MULTIPLE.
        assertTrue(inner.getAction().startsWith("android.intent.action.SEND"));
        String subject = inner.getStringExtra(Intent.EXTRA_SUBJECT);
        // The subject is the language subject string formatted with the lite label.
        assertEquals(context.getString(R.string.rt_info_email_subject_language, context.getString(R.string.lite)), subject);

        // Both the https link and a tap on the site text must start an ACTION_VIEW intent.
        client.shouldOverrideUrlLoading(view, "https://speechapps.example/reading");
        assertEquals(Intent.ACTION_VIEW, shadowOf(info).getNextStartedActivity().getAction());
        info.findViewById(R.id.text_url).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(info).getNextStartedActivity().getAction());
    }
}
