/*
 * Robolectric test of recording on the play screen and of mailing the recordings at the end of a
 * session. The record() helper starts a recording, writes bytes into the controller's current file
 * (found by reflection), and stops. The test then taps the button again, deletes, records once
 * more and backs out. Backing out goes through the recommendation popup into the results dialog,
 * and the test expects a chooser that wraps a send intent carrying a .zip stream.
 */
package com.zennedex.writingtherapy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.zennedex.therappylib.util.base.BasePlayActivity;
import com.zennedex.writingtherapy.ui.activity.PlayActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class RecordingsTest {

    @Before
    public void setUp() {
        WtTestSupport.fill();
        // RECORD_AUDIO is granted on the application's shadow up front, so tapping the record
        // button does not stop at a runtime permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }


    /**
     * getDeclaredField does not search superclasses, so the caller passes the class that declares
     * the field, which may be a superclass of the owner's runtime class.
     */
    private static Object field(Object owner, Class<?> declaring, String name) throws Exception {
        Field f = declaring.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** The file the recorder writes to (the test host's recorder writes nothing, so the test writes it). */
    private static File currentRecord(PlayActivity play) throws Exception {
        // mRecordingPresenter is declared on BasePlayActivity, not on PlayActivity. The controller
        // is found by its type's simple name; if several fields match, the last one wins, and if
        // none match, the next line throws a NullPointerException.
        Object presenter = field(play, BasePlayActivity.class, "mRecordingPresenter");
        Object controller = null;
        for (Field f : presenter.getClass().getDeclaredFields()) {
            if (f.getType().getSimpleName().equals("RecordingController")) { f.setAccessible(true); controller = f.get(presenter); }
        }
        return new File((String) field(controller, controller.getClass(), "mCurrentRecord"));
    }

    private static void record(PlayActivity play) throws Exception {
        View record = play.findViewById(R.id.record_button);
        record.performClick();
        WtTestSupport.idle();
        File file = currentRecord(play);
        // Writing 2048 zero bytes between start and stop gives the stopped recording a real file
        // with content.
        try (FileOutputStream out = new FileOutputStream(file)) { out.write(new byte[2048]); }
        record.performClick();
        WtTestSupport.idle();
    }

    @Test
    public void recordPlayDeleteThenEmailWithRecordings() throws Exception {
        PlayActivity play = WtTestSupport.play(2);
        View delete = play.findViewById(R.id.delete_record);
        record(play);
        assertEquals(View.VISIBLE, delete.getVisibility());
        // A tap with a recording present dims the record button below full alpha, and the wait
        // below lasts until the alpha is back to 1.
        play.findViewById(R.id.record_button).performClick();
        WtTestSupport.idle();
        assertTrue(play.findViewById(R.id.record_button).getAlpha() < 1f);
        WtTestSupport.idleUntil(() -> play.findViewById(R.id.record_button).getAlpha() == 1f);

        delete.performClick();
        WtTestSupport.idle();
        // Delete removes the file and hides the delete button as INVISIBLE, not GONE.
        assertFalse(currentRecord(play).exists());
        assertEquals(View.INVISIBLE, delete.getVisibility());

        // A fresh recording is made after the delete, so the mailed archive has something to hold.
        record(play);
        play.onBackPressed();
        WtTestSupport.idleUntil(() -> play.getSupportFragmentManager().findFragmentByTag("TAG_RECOMMENDATION") != null);
        play.getSupportFragmentManager().findFragmentByTag("TAG_RECOMMENDATION").getView()
                .findViewById(com.zennedex.therappylib.R.id.okayButton).performClick();
        WtTestSupport.idle();
        DialogFragment results = (DialogFragment) play.getSupportFragmentManager().findFragmentByTag("TAG_RESULTS");
        // The row is found by its icon in ARG_ICONS rather than by a fixed position; a missing
        // icon would give -1.
        int row = results.getArguments().getIntegerArrayList("ARG_ICONS").indexOf(R.drawable.ic_email_recordings);
        ListView list = results.getDialog().findViewById(com.zennedex.therappylib.R.id.dialog_play_results_list);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // A one-element array lets the lambda store the found intent, since locals captured by a
        // lambda must be effectively final.
        Intent[] send = new Intent[1];
        WtTestSupport.idleUntil(() -> {
            Intent next = shadowOf(play).getNextStartedActivity();
            // Each poll takes one started intent; intents without a wrapped EXTRA_INTENT are
            // dropped until the chooser arrives.
            if (next != null && next.getParcelableExtra(Intent.EXTRA_INTENT) != null) send[0] = next.getParcelableExtra(Intent.EXTRA_INTENT);
            return send[0] != null;
        });
        Uri zip = send[0].getParcelableExtra(Intent.EXTRA_STREAM);
        assertNotNull(zip);
        assertTrue(zip.toString(), zip.toString().endsWith(".zip"));
    }
}
