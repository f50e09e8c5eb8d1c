/*
 * Checks the info screen: the page it loads, the feedback mail link, and the website link. The
 * WebView client is given a mail URL directly, and the package manager is told about a browser so
 * the website link has an activity to resolve to.
 */
package com.zennedex.namingtherappy;

import static com.zennedex.namingtherappy.NtTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.webkit.WebView;

import com.zennedex.namingtherappy.screens.backup.BackupCustomActivity;
import com.zennedex.namingtherappy.screens.backup.BackupService;
import com.zennedex.namingtherappy.screens.infoscreen.InfoScreenActivity;
import com.zennedex.namingtherappy.utils.PathUtil;
import com.zennedex.namingtherappy.utils.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class InfoTest {

    @Before
    public void setUp() {
        setUpApp();
    }

    @Test
    public void infoPageLoadsAndItsLinksSendIntents() throws Exception {
        // A plain intent with no extras is enough to start the info screen.
        InfoScreenActivity info = Robolectric.buildActivity(InfoScreenActivity.class,
                new Intent(context(), InfoScreenActivity.class)).setup().get();
        WebView web = info.findViewById(R.id.content_webview);
        // The page is expected to be the nt_info.html asset.
        assertEquals("file:///android_asset/nt_info.html", shadowOf(web).getLastLoadedUrl());
        // Reuses the page check from another app's test class on this activity.
        com.zennedex.readingtherapy.ui.activity.InfoActivityTest.pageReachesTheActivity(info);

        // Feeding a mail URL to the WebView client should start a chooser. The chooser wraps an
        // ACTION_SEND intent in its EXTRA_INTENT.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:support@speechapps.example");
        Intent chooser = shadowOf(info).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The subject string is formatted with the lite label as its argument.
        assertEquals(context().getString(R.string.info_feedback_subject_language, context().getString(R.string.lite)),
                mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // Registers a resolvable activity for a VIEW intent on a web URL, so the package manager
        // reports a browser when the website text is tapped.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://speechapps.example/")), browser);
        info.findViewById(R.id.text_url).performClick();
        // getNextStartedActivity returns the intent started by the URL click. The mail chooser was
        // already taken off the queue above.
        Intent view = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
    }

}
