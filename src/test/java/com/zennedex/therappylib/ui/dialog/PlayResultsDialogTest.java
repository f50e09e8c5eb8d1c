package com.zennedex.therappylib.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.ListView;

import com.zennedex.therappylib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayResultsDialogTest {

    private DialogHostActivity host;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(DialogHostActivity.class).setup().get();
    }

    /**
     * Shows a results dialog as the sub-app presenters do (one icon per row, their row layout),
     * taps the row at position and returns what the host was handed.
     */
    private List<String> tapRow(boolean showContinue, boolean isLite, float recordSize, int position) {
        int rows = 4 + (showContinue ? 1 : 0) + (isLite ? 1 : 0);
        ArrayList<Integer> icons = new ArrayList<>(Collections.nCopies(rows, android.R.drawable.star_on));
        PlayResultsDialog dialog = PlayResultsDialog.newInstance("What next?", "", showContinue, icons, isLite,
                com.zennedex.comprehensiontherappy.R.layout.ct_result_dialog_list,
                android.R.drawable.screen_background_light, recordSize, null);
        dialog.setCancelable(false);
        dialog.show(host.getSupportFragmentManager(), "TAG_RESULTS");
        shadowOf(Looper.getMainLooper()).idle();

        Dialog window = dialog.getDialog();
        ListView list = window.findViewById(R.id.dialog_play_results_list);
        assertEquals(rows, list.getAdapter().getCount());
        host.calls.clear();
        list.performItemClick(list.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(window.isShowing());
        return new ArrayList<>(host.calls);
    }

    @Test
    public void eachRowHandsItsChoiceToTheHost() {
        List<String> expected = Arrays.asList("continue", "view report", "email recordings false 2.5",
                "try again", "get full", "done");
        for (int i = 0; i < expected.size(); i++) {
            assertEquals(Collections.singletonList(expected.get(i)), tapRow(true, true, 2.5f, i));
        }
        // Without continue, lite or recordings the rows shift and the email row is the plain one.
        assertEquals(Collections.singletonList("email"), tapRow(false, false, -1f, 1));
        assertEquals(Collections.singletonList("done"), tapRow(false, false, -1f, 3));
    }

    @Test
    public void recordingsOverFiveMegabytesAreABigAttachment() {
        assertEquals(Collections.singletonList("email recordings false 5.0"), tapRow(false, false, 5f, 1));
        assertEquals(Collections.singletonList("email recordings true 5.5"), tapRow(false, false, 5.5f, 1));
    }
}
