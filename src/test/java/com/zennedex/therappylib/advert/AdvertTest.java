/*
 * Launches the language therapy menu, taps its reading launcher and builds the reading app's main
 * screen from the recorded Intent, then checks what the other-apps button does. With StandInServer
 * running, the other-apps alert becomes visible. A tap then hides the alert and opens an
 * AdvertDialog whose image argument names a 480 x 160 file. Tapping the loaded image starts an
 * ACTION_VIEW for the link. With no server started, the tap starts a store search Intent straight
 * away.
 */
package com.zennedex.therappylib.advert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.zennedex.languagetherapy.AppStart;
import com.zennedex.languagetherapy.MainActivity;
import com.zennedex.readingtherapy.R;
import com.zennedex.therappylib.ui.dialog.AdvertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.function.BooleanSupplier;

import server.StandInServer;

/** The other-apps view of a sub-app's main screen, with the advert the stand-in serves and without. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdvertTest {

    @Test
    public void newAdvertShowsTheBadgeAndItsImageOpensTheLink() throws Exception {
        // The server is stopped in finally, so a failed assertion does not leave it running.
        StandInServer server = StandInServer.start();
        try {
            FragmentActivity main = openReading();
            View otherApps = main.findViewById(R.id.otherAppsButton);
            View alert = main.findViewById(R.id.otherAppsAlert);
            // Waits until the badge turns visible before tapping.
            idleUntil(() -> alert.getVisibility() == View.VISIBLE);

            otherApps.performClick();
            idleUntil(() -> main.getSupportFragmentManager().getFragments().stream()
                    .anyMatch(f -> f instanceof AdvertDialog));
            // After the advert opens, the badge is INVISIBLE, which keeps its layout space, rather
            // than GONE.
            assertEquals(View.INVISIBLE, alert.getVisibility());
            AdvertDialog dialog = (AdvertDialog) main.getSupportFragmentManager().getFragments().stream()
                    .filter(f -> f instanceof AdvertDialog).findFirst().get();
            // the phone image that the stand-in serves (480 x 160), as the dialog is given it
            BitmapFactory.Options size = new BitmapFactory.Options();
            // The image argument is a file URI, and its path is decoded only to read outWidth and
            // outHeight.
            BitmapFactory.decodeFile(Uri.parse(dialog.getArguments().getString("image")).getPath(), size);
            assertEquals(480, size.outWidth);
            assertEquals(160, size.outHeight);
            ImageView image = dialog.getDialog().findViewById(R.id.image);
            idleUntil(() -> image.getDrawable() != null);

            ResolveInfo browser = new ResolveInfo();
            browser.activityInfo = new ActivityInfo();
            browser.activityInfo.packageName = "org.example.browser";
            browser.activityInfo.name = "Browser";
            // Registers an activity for the link in the shadow package manager, so a VIEW Intent
            // for it resolves.
            shadowOf(main.getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.appmaker.example/apps/")), browser);
            image.performClick();
            Intent link = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, link.getAction());
            assertEquals("https://www.appmaker.example/apps/", link.getDataString());
        } finally {
            server.stop();
        }
    }

    @Test
    public void withNoAdvertATapOpensTheMakersAppsInTheStore() {
        // No server is started in this test.
        Activity main = openReading();
        main.findViewById(R.id.otherAppsButton).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertNotNull(store);
        assertEquals("market://search?q=pub:Example%20Software%20Ltd.", store.getDataString());
    }

    private static FragmentActivity openReading() {
        // AppStart.launch returns the menu activity. The reading app's MainActivity is then built
        // from the Intent that the launcher click records.
        MainActivity menu = AppStart.launch();
        menu.findViewById(com.zennedex.languagetherapy.R.id.reading_launcher).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        return Robolectric.buildActivity(com.zennedex.readingtherapy.ui.activity.MainActivity.class, intent)
                .setup().get();
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Sets a 20 s wall-clock deadline. Each pass drains the main looper and sleeps 10 ms, so
        // work outside the looper gets real time to progress.
        long deadline = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
