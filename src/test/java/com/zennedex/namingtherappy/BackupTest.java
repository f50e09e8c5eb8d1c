/*
 * Checks the naming part's backup and restore of custom items end to end. The test inserts a
 * custom category, word and questions, writes the word's photo and four sounds into the app
 * folder, then drives BackupCustomActivity: each button is confirmed in a dialog and leads to a
 * document picker whose result the test returns with a content URI that the shadow content
 * resolver maps to a cache file. The started BackupService is then run in place by runService.
 * Later rounds call BackupService's start methods directly, over existing rows, with commas in
 * names and with a file that is no backup.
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Runs in a sandbox of its own (its own configuration), so PathUtil's folder constants are made
 * for this test's app folder, as they are on a device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.zennedex.namingtherappy.utils")
public class BackupTest {

    @Before
    public void setUp() {
        // The app folder is the internal one once its photos folder exists.
        new File(context().getFilesDir(), "photos").mkdirs();
        // Must follow the mkdirs above, so the app is set up with the internal folder already
        // present.
        setUpApp();
    }

    @Test
    public void customItemsAreBackedUpAndRestored() throws IOException {
        // A custom category whose word is inserted by a SELECT on its name, so the word's cat_id
        // is the new category's _id.
        db().execSQL("INSERT INTO category (name, selected_practice, selected_describe, selected_flashcards, custom) VALUES (?, 0, 0, 0, 1)", new Object[]{"Toys"});
        db().execSQL("INSERT INTO Words (word, keyword, cat_id, custom, available, practice, flashcards, description, num_syllables, image, lite, child_friendly)"
                + " SELECT ?, ?, _id, 1, 1, 1, 1, 1, 1, ?, 0, 1 FROM category WHERE name=?", new Object[]{"Kite", "nt_1", "nt_1.jpg", "Toys"});
        // Four questions tied to the word by its _id; the restore must bring them back with it.
        db().execSQL("INSERT INTO questions (word_id, question_1, question_2, question_3, question_4) SELECT _id, ?, ?, ?, ? FROM Words WHERE word=?",
                new Object[]{"Size", "Colour", "Shape", "Function", "Kite"});
        File appDir = PathUtil.APP_DIR_PATH;
        // The media below are written only under appDir, so both helpers must name that one
        // folder.
        assertEquals(appDir.getAbsolutePath(), Util.getAppFolder(context()));
        // The item's media, in the app folder as both path helpers name it.
        for (File dir : new File[]{appDir}) {
            new File(dir, "photos").mkdirs();
            new File(dir, "sounds").mkdirs();
            write(new File(dir, "photos/nt_1.jpg"));
            // The empty postfix and _1 to _3 give four sound files, nt_1.m4a to nt_1_3.m4a.
            for (String postfix : new String[]{"", "_1", "_2", "_3"}) {
                write(new File(dir, "sounds/nt_1" + postfix + ".m4a"));
            }
        }

        BackupCustomActivity backup = Robolectric.buildActivity(BackupCustomActivity.class).setup().get();
        backup.findViewById(com.zennedex.therappylib.R.id.backupDataButton).performClick();
        // The backup waits for confirmation in a dialog before it asks for a document.
        confirm(backup);
        ShadowActivity.IntentForResult create = shadowOf(backup).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.intent.getAction());
        File target = new File(context().getCacheDir(), "custom.ntbackup");
        // The document the user picks: its stream goes to a file here.
        Uri document = Uri.parse("content://org.example.documents/custom.ntbackup");
        // Whatever the service writes to the document's URI lands in the cache file target.
        shadowOf(context().getContentResolver()).registerOutputStream(document, new FileOutputStream(target));
        // Answers the picker as a user would, with RESULT_OK and the document's URI, after which
        // the screen starts BackupService.
        shadowOf(backup).receiveResult(create.intent, Activity.RESULT_OK, new Intent().setData(document));
        runService(backup);
        assertTrue(target.length() > 0);

        db().execSQL("DELETE FROM category WHERE custom=1");
        // Deleting the custom categories must also remove their words, so only the restore can
        // bring Kite back.
        assertEquals(0, count("SELECT COUNT(*) FROM Words WHERE custom=1"));
        // Registers 1000 blocks, all free and available, for the external files folder, so a
        // StatFs reading of it reports room for the restore.
        ShadowStatFs.registerStats(context().getExternalFilesDir(null), 1000, 1000, 1000);
        backup.findViewById(com.zennedex.therappylib.R.id.restoreButton).performClick();
        confirm(backup);
        ShadowActivity.IntentForResult open = shadowOf(backup).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, open.intent.getAction());
        // A supplier opens a fresh stream on each request, so the file can be read more than once
        // during one restore.
        shadowOf(context().getContentResolver()).registerInputStreamSupplier(document, () -> {
            try {
                return new java.io.FileInputStream(target);
            } catch (java.io.FileNotFoundException e) {
                throw new RuntimeException(e);
            }
        });
        shadowOf(backup).receiveResult(open.intent, Activity.RESULT_OK, new Intent().setData(document));
        runService(backup);
        // The word comes back under its own category and still marked custom.
        assertEquals(1, count("SELECT COUNT(*) FROM Words w JOIN category c ON c._id=w.cat_id WHERE w.word=? AND c.name=? AND w.custom=1", "Kite", "Toys"));
        assertEquals(1, count("SELECT COUNT(*) FROM questions q JOIN Words w ON w._id=q.word_id WHERE w.word=? AND q.question_4=?", "Kite", "Function"));

        // Names holding a comma come back whole, also over the items already there.
        db().execSQL("UPDATE Words SET word=? WHERE word=?", new Object[]{"Kite, red", "Kite"});
        db().execSQL("UPDATE category SET name=? WHERE name=?", new Object[]{"Toys, big", "Toys"});
        // A new FileOutputStream truncates target, and the stream registered before was already
        // written, so the URI gets a fresh one.
        shadowOf(context().getContentResolver()).registerOutputStream(document, new FileOutputStream(target));
        // Direct service starts skip the dialogs and pickers; each runService takes the next
        // started service.
        BackupService.startActionBackup(context(), document);
        runService(backup);
        BackupService.startActionRestore(context(), document);
        runService(backup);
        // One row, not two: restoring over the items already there must not duplicate them.
        assertEquals(1, count("SELECT COUNT(*) FROM Words WHERE word=? AND custom=1", "Kite, red"));
        assertEquals(1, count("SELECT COUNT(*) FROM Words w JOIN category c ON c._id=w.cat_id WHERE w.word=? AND c.name=?", "Kite, red", "Toys, big"));

        // A file that is no backup leaves the items and their media as they are.
        java.nio.file.Files.write(target.toPath(), "Kite".getBytes());
        BackupService.startActionRestore(context(), document);
        runService(backup);
        // The restore of the four-byte text must leave the row and the photo in place.
        assertEquals(1, count("SELECT COUNT(*) FROM Words WHERE word=? AND custom=1", "Kite, red"));
        assertTrue(new File(appDir, "photos/nt_1.jpg").exists());
    }

    /**
     * Takes the next service the application started, checks that it is BackupService and runs its
     * intent on this thread, then idles so work it posted runs before the asserts.
     */
    private static void runService(Activity from) {
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(BackupService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildIntentService(BackupService.class, service).create().handleIntent();
        idle();
    }

    private static void write(File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3, 4});
        }
    }
}
