/*
 * Drives the custom backup screen through a full save-and-restore round trip. The test inserts a
 * custom category and word, writes a matching image and sound file, picks a backup file through a
 * stubbed picker, and runs BackupService's handler directly on the intent the screen started. It
 * checks that the zip holds both media files. It then deletes the custom rows and the image,
 * restores, and checks that both come back. Finally it overwrites the backup with plain text and
 * restores again. Each pickFile must come before its runService, because runService takes the next
 * service intent the screen started.
 */
package com.zennedex.writingtherapy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.zennedex.writingtherapy.database.BackupService;
import com.zennedex.writingtherapy.database.CategoryTable;
import com.zennedex.writingtherapy.database.WordTable;
import com.zennedex.writingtherapy.database.model.Category;
import com.zennedex.writingtherapy.database.model.Word;
import com.zennedex.writingtherapy.ui.activity.BackupCustomActivity;
import com.zennedex.writingtherapy.util.PathUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    /**
     * Creates any missing parent folders first, so the media folders need not exist yet. Only the
     * file's presence matters to the zip checks, not its three bytes.
     */
    private static void write(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) { out.write(new byte[]{1, 2, 3}); }
    }

    /** Runs the service's work for the intent the screen sent, as the system would. */
    private static void runService(BackupCustomActivity activity) throws Exception {
        // Robolectric records services the screen starts instead of running them, so the intent is
        // taken from the activity's shadow.
        Intent sent = shadowOf(activity).getNextStartedService();
        BackupService service = Robolectric.buildService(BackupService.class, sent).create().get();
        // onHandleIntent is called on the built service by reflection, so the whole backup or
        // restore finishes on the test thread before the assertions that follow.
        Method handle = BackupService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(service, sent);
        WtTestSupport.idle();
    }

    /**
     * Clicks the given button and accepts any AlertDialogFragment that is then showing by pressing
     * its positive button. It then answers the activity the screen started with RESULT_OK and the
     * file's URI, as if the user had chosen that file.
     */
    private static void pickFile(BackupCustomActivity activity, int button, File file) {
        activity.findViewById(button).performClick();
        WtTestSupport.idle();
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Only dialogs that are actually showing are confirmed. If the button raised none, the
            // loop does nothing.
            if (f instanceof com.zennedex.therappylib.ui.dialog.AlertDialogFragment && ((androidx.fragment.app.DialogFragment) f).getDialog().isShowing()) {
                ((androidx.appcompat.app.AlertDialog) ((androidx.fragment.app.DialogFragment) f).getDialog())
                        .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            }
        }
        WtTestSupport.idle();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        WtTestSupport.idle();
    }

    @Test
    public void customItemsAreWrittenToABackupAndRestoredFromIt() throws Exception {
        Context context = WtTestSupport.fill();
        SQLiteDatabase db = WtTestSupport.db();
        Category category = new Category("Pets");
        category.setCustom(true);
        // The row id returned here is what ties the word to this category.
        long categoryId = CategoryTable.insert(db, category);
        Word word = new Word(categoryId);
        word.setWord("frog");
        word.setLength(4);
        word.setImage("123.jpg");
        word.setKeyword("123");
        word.setCustom(true);
        word.setSelected(true);
        word.setAllAges(true);
        WordTable.insert(db, word);
        // The database is closed here and reopened through WtTestSupport.db whenever the test
        // edits rows directly later.
        db.close();
        // The image sits in IMAGE_DIR_PATH as "wt_" plus the word's image value 123.jpg. The sound
        // path comes from the keyword "123", and the zip check below expects its entry to be
        // wt_123.m4a.
        write(new File(PathUtil.IMAGE_DIR_PATH, "wt_123.jpg"));
        write(new File(PathUtil.getSoundPath("123")));

        // Registers 1000 total, free and available blocks for the external files folder, so any
        // free-space query on that folder sees room.
        org.robolectric.shadows.ShadowStatFs.registerStats(context.getExternalFilesDir(null), 1000, 1000, 1000);
        BackupCustomActivity activity = Robolectric.buildActivity(BackupCustomActivity.class).setup().get();
        // The backup goes in the app's cache folder, and pickFile hands its file URI back as the
        // chosen document.
        File backup = new File(context.getCacheDir(), "my.wtbackup");
        pickFile(activity, com.zennedex.therappylib.R.id.backupDataButton, backup);
        runService(activity);
        // Opening with ZipFile also proves the output is a readable zip archive.
        try (ZipFile zip = new ZipFile(backup)) {
            assertTrue(zip.getEntry("wt_123.jpg") != null);
            assertTrue(zip.getEntry("wt_123.m4a") != null);
        }

        db = WtTestSupport.db();
        // Only custom rows are deleted. The built-in data from fill stays, so the check after the
        // restore sees only what the backup brought back.
        db.delete("word", "custom=1", null);
        db.delete("category", "custom=1", null);
        db.close();
        // Only the image is removed, so finding it again after the restore shows that restoring
        // rewrites media files.
        new File(PathUtil.IMAGE_DIR_PATH, "wt_123.jpg").delete();

        pickFile(activity, com.zennedex.therappylib.R.id.restoreButton, backup);
        runService(activity);
        // Each row joins word, length, image, keyword and category name with '|', so the single
        // restored row reads frog|4|123.jpg|123|Pets. The brackets come from the list's toString.
        assertEquals("[frog|4|123.jpg|123|Pets]", WtTestSupport.column("SELECT w.word||'|'||w.length||'|'||w.image||'|'||w.keyword||'|'||c.name "
                + "FROM word w JOIN category c ON c._id=w.category_id WHERE w.custom=1").toString());
        assertTrue(new File(PathUtil.IMAGE_DIR_PATH, "wt_123.jpg").exists());

        // A file that is no backup leaves the custom items and their media as they are.
        java.nio.file.Files.write(backup.toPath(), "frog".getBytes());
        pickFile(activity, com.zennedex.therappylib.R.id.restoreButton, backup);
        runService(activity);
        // Exactly one custom "frog" means the failed restore neither removed the word nor added a
        // second copy.
        assertEquals(1, WtTestSupport.column("SELECT word FROM word WHERE custom=1 AND word=?", "frog").size());
        assertTrue(new File(PathUtil.IMAGE_DIR_PATH, "wt_123.jpg").exists());
    }
}
