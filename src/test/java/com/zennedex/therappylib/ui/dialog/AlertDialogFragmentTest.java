package com.zennedex.therappylib.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AlertDialogFragmentTest {

    private DialogHostActivity host;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(DialogHostActivity.class).setup().get();
    }

    private AlertDialog show(AlertDialogFragment fragment, String tag) {
        fragment.show(host.getSupportFragmentManager(), tag);
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) fragment.getDialog();
    }

    @Test
    public void okHandsTheTaggedDialogToTheHost() {
        AlertDialogFragment fragment = AlertDialogFragment.newConfirmInstance("Delete", "Delete the category?");
        final boolean[] dismissed = {false};
        fragment.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dismissed[0] = true;
            }
        });
        AlertDialog dialog = show(fragment, "confirm_delete");

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Collections.singletonList("button confirm_delete"), host.calls);
        assertTrue(dismissed[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void cancelButtonAndBackReachTheHostAsCancel() {
        AlertDialog confirm = show(AlertDialogFragment.newConfirmInstance(null, "Restore?"), "restore");
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog info = show(AlertDialogFragment.newInstance("Backup complete", null), null);
        info.cancel();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("cancel restore", "cancel null"), host.calls);
    }

    @Test
    public void messageDialogHasOkOnly() {
        AlertDialog dialog = show(AlertDialogFragment.newInstance(null, "Select 6 items"), null);

        assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isShown());
        assertFalse(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
    }
}
