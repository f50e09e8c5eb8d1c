/*
 * Tests the recording button in play through its icon, which is read from the drawable's resource
 * id. The record helper clicks to start, writes a 2048-byte file at the path the recording is
 * expected to have, and clicks again to stop, so the play, delete and e-mail steps have a file to
 * work on. A full session is then played with SessionEndTest's helpers to check that the results
 * e-mail carries a zip stream. A data source made to fail in ShadowMediaPlayer covers an
 * unreadable recording.
 */
package com.zennedex.comprehensiontherappy;

import static com.zennedex.comprehensiontherappy.CtTestSupport.*;
import static com.zennedex.comprehensiontherappy.SessionEndTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;

import com.zennedex.comprehensiontherappy.ui.activity.PlayActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Recording the user's own voice during play, and mailing the recordings with the results. */
@RunWith(RobolectricTestRunner.class)
public class RecordingTest {

    /**
     * The record button's view id comes from the shared library's R class, not this app's.
     */
    private static final int RECORD = com.zennedex.therappylib.R.id.record_button;

    @Before
    public void setUp() {
        installApp();
    }

    private static int icon(PlayActivity play) {
        // Robolectric's drawable shadow reports the resource id the drawable was created from, so
        // each state of the button can be compared with a known drawable.
        return shadowOf(((ImageView) play.findViewById(RECORD)).getDrawable()).getCreatedFromResId();
    }

    /** Record, with the microphone's output written where the recorder was told to write it. */
    private static File record(PlayActivity play) {
        // Drops the first three characters of the target picture name, e.g. "ct_cat.png" becomes
        // "cat.png", so the file below is records/1_cat.png.mp4.
        String image = choices(play)[rightChoice(play)].substring(3);
        play.findViewById(RECORD).performClick();
        assertEquals(com.zennedex.therappylib.R.drawable.ct_ic_stop, icon(play));
        // The file goes under the app's files directory at the path the recording for this target
        // is expected to have.
        File file = new File(play.getFilesDir(), "records/1_" + image + ".mp4");
        // The records directory may not exist yet, and FileOutputStream fails with no parent
        // directory.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // 2048 zero bytes give the file some content.
            out.write(new byte[2048]);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        // The second click stops the recording; the caller then expects the playback icon.
        play.findViewById(RECORD).performClick();
        return file;
    }

    @Test
    public void recordPlayBackAndDelete() {
        PlayActivity play = openPlay(1);
        File file = record(play);
        // After recording, the button shows the playback icon.
        assertEquals(com.zennedex.therappylib.R.drawable.ct_ic_playback, icon(play));

        SOUNDS.clear();
        play.findViewById(RECORD).performClick();
        assertTrue(played(Uri.fromFile(file).toString()));

        play.findViewById(com.zennedex.therappylib.R.id.delete_record).performClick();
        // Delete removes the file on disk and sets the button back to the record icon.
        assertFalse(file.exists());
        assertEquals(com.zennedex.therappylib.R.drawable.ct_ic_record, icon(play));
    }

    @Test
    public void resultsMailCarriesTheZippedRecordings() {
        PlayActivity play = openPlay(1);
        record(play);
        // Plays the whole session, closes the recommendation without changes, and picks the e-mail
        // recordings row of the results dialog.
        notNow(playToTheEnd(play));
        tapResultsRow(play, com.zennedex.therappylib.R.string.result_dialog_email_recordings);
        // Runs queued work until the next started activity is a chooser; peek does not remove it,
        // so getNextStartedActivity below still returns it.
        idleUntil(() -> shadowOf(play).peekNextStartedActivity() != null
                && Intent.ACTION_CHOOSER.equals(shadowOf(play).peekNextStartedActivity().getAction()));
        // The chooser wraps the real mail intent in EXTRA_INTENT.
        Intent mail = shadowOf(play).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri zip = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertNotNull(zip);
        assertTrue(zip.toString(), zip.toString().endsWith(".zip"));
        // The mail text names the Listen mode.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Listen"));
    }

    @Test
    public void anUnreadableRecordingIsNotPlayedBack() {
        PlayActivity play = openPlay(1);
        File file = record(play);
        org.robolectric.shadows.ShadowMediaPlayer.addException(
                org.robolectric.shadows.util.DataSource.toDataSource(app(), Uri.fromFile(file)), new IOException("unreadable"));
        play.findViewById(RECORD).performClick();
        // After the failed playback attempt the button's alpha is still exactly 1.
        assertEquals(1f, play.findViewById(RECORD).getAlpha(), 0f);
    }
}
