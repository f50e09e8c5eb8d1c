/*
 * Robolectric test of backing up and restoring custom categories and items through the system
 * document picker. The test inserts a custom category and word and points the picker's document
 * Uri at an in-memory buffer. It then runs a backup, a restore and a failed restore through the
 * run helper. The helper confirms the dialog, answers the picker and runs BackupService on the
 * test thread. Each step's effect is checked once run returns, either in the database or in the
 * latest dialog.
 */
package com.zennedex.readingtherapy.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.widget.TextView;

import com.zennedex.readingtherapy.RtTestSupport;
import com.zennedex.readingtherapy.database.BackupService;
import com.zennedex.readingtherapy.database.CategoryTable;
import com.zennedex.readingtherapy.database.WordTable;
import com.zennedex.readingtherapy.database.model.Category;
import com.zennedex.readingtherapy.database.model.Word;
import com.zennedex.therappylib.ui.dialog.AlertDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class BackupCustomActivityTest {

    private static int count(SQLiteDatabase db, String sql, String... args) {
        try (Cursor c = db.rawQuery(sql, args)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    /** Confirms the dialog, answers the document picker with the file and runs the service it starts. */
    private static void run(BackupCustomActivity activity, String dialogTag, String pickerAction, Uri document) {
        RtTestSupport.idle();
        // Follows idle so the confirm dialog fragment has been added; calling onDialogButtonClick
        // directly acts as its confirm button.
        AlertDialogFragment confirm = (AlertDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(dialogTag);
        activity.onDialogButtonClick(confirm);
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(pickerAction, picker.getAction());
        // Returning RESULT_OK with the document as data makes the activity start BackupService,
        // which is then taken from the started-services queue.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(document));
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(BackupService.class.getName(), service.getComponent().getClassName());
        // The intent service is created and its intent handled on the test thread, so the work has
        // finished before the final idle lets its result dialog show.
        Robolectric.buildIntentService(BackupService.class, service).create().handleIntent();
        RtTestSupport.idle();
    }

    @Test
    public void customItemsAreWrittenToABackupAndRestoredFromIt() {
        Context context = RtTestSupport.importData();
        SQLiteDatabase db = RtTestSupport.db(context);
        Category category = new Category("Kitchen");
        category.setCustom(true);
        long categoryId = CategoryTable.insert(db, category);
        // A type 2 item in the new category, with text for the stimulus, the answer and three
        // options, so the restore can be checked by category name and text.
        Word word = new Word(categoryId);
        word.setType(2);
        word.setCustom(true);
        word.setSelected(true);
        word.setStimulusText("a slice of");
        word.setCorrectText("cake");
        word.setOption1("rain");
        word.setOption2("glass");
        word.setOption3("song");
        WordTable.insert(db, word);

        // its button stays hidden in this build, so the screen is started directly
        BackupCustomActivity activity = Robolectric.buildActivity(BackupCustomActivity.class).setup().get();
        // the document the system picker hands over
        Uri document = Uri.parse("content://org.example.documents/custom.rtbackup");
        ByteArrayOutputStream backup = new ByteArrayOutputStream();
        // Both suppliers use the same buffer. The backup writes into it, and every open for
        // reading gets a new stream over its current bytes, so the restore reads back what was
        // written.
        shadowOf(context.getContentResolver()).registerOutputStreamSupplier(document, () -> backup);
        shadowOf(context.getContentResolver()).registerInputStreamSupplier(document, () -> new ByteArrayInputStream(backup.toByteArray()));
        activity.findViewById(com.zennedex.therappylib.R.id.backupDataButton).performClick();
        run(activity, "dialog_confirm_backup", Intent.ACTION_CREATE_DOCUMENT, document);
        assertTrue(backup.size() > 0);
        assertEquals("Your custom categories and items, with their pictures and any sounds, were saved.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        // Registers 10000 total, free and available blocks for the external files directory, so a
        // StatFs query there during the restore sees those figures.
        ShadowStatFs.registerStats(context.getExternalFilesDir(null), 10000, 10000, 10000);
        // Custom rows are deleted before restoring, so the counts below can only pass if the
        // restore put them back.
        db.delete("word", "custom=1", null);
        db.delete("category", "custom=1", null);
        activity.findViewById(com.zennedex.therappylib.R.id.restoreButton).performClick();
        run(activity, "dialog_confirm_restore", Intent.ACTION_OPEN_DOCUMENT, document);
        assertEquals(1, count(db, "SELECT COUNT(*) FROM category WHERE custom=1 AND name=?", "Kitchen"));
        assertEquals(1, count(db, "SELECT COUNT(*) FROM word w JOIN category c ON w.category_id=c._id"
                + " WHERE c.name=? AND w.type=2 AND w.custom=1 AND w.correct_text=? AND w.stimulus_text=?", "Kitchen", "cake", "a slice of"));

        // A file that is no backup shows the restore error and leaves the custom items as they are.
        backup.reset();
        backup.write('x');
        activity.findViewById(com.zennedex.therappylib.R.id.restoreButton).performClick();
        run(activity, "dialog_confirm_restore", Intent.ACTION_OPEN_DOCUMENT, document);
        assertEquals(context.getString(com.zennedex.readingtherapy.R.string.backup_restore_error_dialog_message),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // The word count stays at one: the failed restore neither removed the restored item nor
        // added another copy.
        assertEquals(1, count(db, "SELECT COUNT(*) FROM word WHERE custom=1 AND correct_text=?", "cake"));
    }
}
