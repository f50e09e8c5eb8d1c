/*
 * Robolectric tests of the popup shown when a naming practice session ends. Each test plays or
 * opens a session, leaves with Back, closes the recommendation popup and taps one result option by
 * index. Index 0 is the report, 1 email, 2 try again, 3 the full-version store and 4 done. The
 * tests check the intent each option starts, the Trials rows, the session counter, or that the
 * activity finishes.
 */
package com.zennedex.namingtherappy;

import static com.zennedex.namingtherappy.NtTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.zennedex.namingtherappy.screens.play.PlayActivity;
import com.zennedex.namingtherappy.utils.PrefUtils;
import com.zennedex.therappylib.ui.activity.upgrade.UpgradeActivity;
import com.zennedex.therappylib.ui.dialog.ViewReportFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class ResultsTest {

    @Before
    public void setUp() {
        setUpApp();
    }


    /** Plays one practice trial, leaves with Back and closes the recommendation popup. */
    private static PlayActivity endPractice() {
        PlayActivity play = startPlay(R.id.namingPracticeBtn);
        play.findViewById(R.id.menu_correct_btn).performClick();
        // Advances the clock by 2000 ms, so work posted after the answer has run before Back ends
        // the session.
        idleFor(2000);
        play.onBackPressed();
        closeRecommendation(play);
        return play;
    }

    private static Intent sentEmail(PlayActivity play) {
        // The email is wrapped in a chooser, and the ACTION_SEND intent is its EXTRA_INTENT. Each
        // call takes the next started activity off the shadow's queue.
        Intent chooser = shadowOf(play).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    @Test
    public void reportTryAgainAndEmail() {
        PlayActivity play = endPractice();
        tapResult(play, 0);
        assertNotNull(findFragment(play, ViewReportFragment.class));
        assertEquals(View.VISIBLE, play.findViewById(R.id.view_report_bg).getVisibility());

        int sessions = PrefUtils.getNTNumberSessions();
        // Closes the open report through the activity's own callback before the next result option
        // is tapped on the same activity.
        play.onClose(false, 0);
        tapResult(play, 2);
        // Try again starts a new session: ten unanswered trials are stored and the session counter
        // rises by one.
        assertEquals(10, count("SELECT COUNT(*) FROM Trials WHERE ANSWERED_CORRECT=0"));
        assertEquals(sessions + 1, PrefUtils.getNTNumberSessions());

        play.onClose(false, 0);
        tapResult(play, 1);
        Intent send = sentEmail(play);
        String body = send.getStringExtra(Intent.EXTRA_TEXT);
        // The email follows the restart, so the score line reads 0 of 0 and the summary lists word
        // lengths and cues as All.
        assertTrue(body, body.contains(": 0 of 0 correct (0%).\nClient named"));
        assertTrue(body, body.contains("App: Naming Therapy\nActivity: Naming Practice\nWord lengths: All\nCues: All\n"));
        assertTrue(body, body.contains("with\nDescription (hear a description of the word) = 0\nFirst letter (see"));
        assertTrue(play.isFinishing());
    }

    @Test
    public void doneOpensTheUpgradeScreen() {
        PlayActivity play = endPractice();
        tapResult(play, 4);
        assertEquals(UpgradeActivity.class.getName(), shadowOf(play).getNextStartedActivity().getComponent().getClassName());
        assertTrue(play.isFinishing());
    }

    @Test
    public void fullVersionOpensTheStore() {
        PlayActivity other = endPractice();
        tapResult(other, 3);
        Intent store = shadowOf(other).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(other.isFinishing());
    }

    @Test
    public void largeRecordingsAreZippedBeforeSendingAnyway() throws Exception {
        PlayActivity play = startPlay(R.id.namingPracticeBtn);
        File records = new File(play.getFilesDir(), "records");
        records.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(records, "1_apple.mp4"))) {
            // A 6 × 1024 × 1024 = 6,291,456 byte file of zeros is written as a recording, so that
            // the email option opens the size warning this test expects.
            out.write(new byte[6 * 1024 * 1024]);
        }
        play.onBackPressed();
        closeRecommendation(play);
        tapResult(play, 1);
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button sends anyway. The archive is built in the background, so the test
        // polls until the chooser has been started.
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> shadowOf(play).peekNextStartedActivity() != null);

        sentEmail(play);
        // The archive getRecordings returns must hold the recording under its bare file name,
        // without the records folder.
        File archive = play.getRecordings();
        assertTrue(archive.exists());
        try (ZipFile zip = new ZipFile(archive)) {
            assertNotNull(zip.getEntry("1_apple.mp4"));
        }
    }
}
