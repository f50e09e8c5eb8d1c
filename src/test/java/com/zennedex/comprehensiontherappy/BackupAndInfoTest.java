/*
 * Robolectric tests that take the backup screen through a backup, a delete-all, a restore, and a
 * failed restore of a damaged file. They also open the info page and check the intents its links
 * send. Both tests start from installApp. The backup test points one fake document URI at a single
 * cache file for both writing and reading, so the restores read exactly what the backup wrote.
 * Started services are not run by the framework: runStartedService takes the next recorded service
 * intent, runs it by hand, then waits for the result dialog.
 */
package com.zennedex.comprehensiontherappy;

import static com.zennedex.comprehensiontherappy.CtTestSupport.*;
import static com.zennedex.comprehensiontherappy.CustomCategoriesTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.zennedex.comprehensiontherappy.database.BackupService;
import com.zennedex.comprehensiontherappy.ui.activity.BackupCustomActivity;
import com.zennedex.comprehensiontherappy.ui.activity.CustomCategoryListActivity;
import com.zennedex.comprehensiontherappy.ui.activity.EditCustomCategoryActivity;
import com.zennedex.comprehensiontherappy.ui.activity.InfoActivity;
import com.zennedex.comprehensiontherappy.ui.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** Backup and restore of my own items, and the info page. */
@RunWith(RobolectricTestRunner.class)
public class BackupAndInfoTest {

    /**
     * installApp clears the recorded sounds and reruns the app's start-up, so each test begins
     * from the same database and settings.
     */
    @Before
    public void setUp() {
        installApp();
    }

    /**
     * Lists the entry names of a zip file in stored order, reading only entry headers, so a test
     * can check what a backup contains.
     */
    private static List<String> entries(File zip) throws IOException {
        List<String> names = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            // getNextEntry returns null after the last entry, which ends the loop. The
            // try-with-resources closes the stream even if reading throws.
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) names.add(e.getName());
        }
        return names;
    }

    /** Runs the service the screen started, as the system would. */
    private static void runStartedService(Activity from, String action) {
        // Robolectric records started services instead of running them. This takes the next
        // recorded start and removes it, so each call consumes one start, and the action check
        // fails if the screen started something else.
        Intent service = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(action, service.getAction());
        // Wraps the same intent in an IntentService and calls handleIntent on the test thread, so
        // the backup or restore has finished before the next line runs.
        Robolectric.buildIntentService(BackupService.class, service).create().handleIntent();
        // Idling lets main-thread work posted by the service, such as showing the result dialog,
        // run before the dialog check.
        idle();
        assertTrue(dialogShown(from));
    }

    /**
     * The cast is needed because dialogs are looked up in the support fragment manager. A plain
     * Activity passed here throws ClassCastException.
     */
    private static boolean dialogShown(Activity a) {
        return dialog((androidx.fragment.app.FragmentActivity) a,
                com.zennedex.therappylib.ui.dialog.AlertDialogFragment.class) != null;
    }

    @Test
    public void customItemsAreBackedUpAndRestored() throws IOException {
        // Row 0 of the category list opens the single custom category. One item is added so the
        // backup has a word and a photo to store.
        CustomCategoryListActivity categories = openCategoryList();
        tapRow(categories, 0);
        EditCustomCategoryActivity category = follow(categories, EditCustomCategoryActivity.class);
        addItem(category, "mug");

        BackupCustomActivity backup = Robolectric.buildActivity(BackupCustomActivity.class).setup().get();
        backup.findViewById(com.zennedex.therappylib.R.id.backupDataButton).performClick();
        // The backup button asks for confirmation first. The document picker checked below is only
        // launched after the positive button.
        confirm(backup);
        Intent create = shadowOf(backup).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
        // The document the user picks (served by the system's documents app).
        Uri document = Uri.parse("content://com.android.externalstorage.documents/document/mine.ctbackup");
        // Both the output and input suppliers of the document URI open this cache file, so the
        // backup's output can be read as a zip and later fed to the restore.
        File file = new File(app().getCacheDir(), "mine.ctbackup");
        shadowOf(app().getContentResolver()).registerOutputStreamSupplier(document, () -> {
            try {
                // A supplier lambda cannot throw a checked exception, so a failure to open the
                // file is rethrown as AssertionError and fails the test.
                return new java.io.FileOutputStream(file);
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        });
        shadowOf(app().getContentResolver()).registerInputStreamSupplier(document, () -> {
            try {
                return new FileInputStream(file);
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        });
        // Registers block counts for the external files directory with the StatFs shadow, so any
        // StatFs query on that directory reports 100000 blocks.
        org.robolectric.shadows.ShadowStatFs.registerStats(app().getExternalFilesDir(null), 100000, 100000, 100000);
        // Returning the chosen document as the picker's result is the step that leads the screen
        // to start the backup service checked next.
        shadowOf(backup).receiveResult(create, Activity.RESULT_OK, new Intent().setData(document));
        runStartedService(backup, "action.BACKUP");
        List<String> names = entries(file);
        assertTrue(names.toString(), names.contains("ctdata.csv"));
        // Besides the CSV entry, at least one entry must start with ct_ and end with .jpg.
        assertTrue(names.toString(), names.stream().anyMatch(n -> n.startsWith("ct_") && n.endsWith(".jpg")));

        // Everything of mine is deleted, then restored from the file.
        CustomCategoryListActivity list = openCategoryList();
        // Delete-all plus confirm must leave no custom word, so the count of 1 after the restore
        // can only come from the backup file.
        list.findViewById(R.id.deleteAllButton).performClick();
        confirm(list);
        assertEquals(0, count("SELECT count(*) FROM word WHERE custom=1"));

        BackupCustomActivity restore = Robolectric.buildActivity(BackupCustomActivity.class).setup().get();
        restore.findViewById(com.zennedex.therappylib.R.id.restoreButton).performClick();
        confirm(restore);
        Intent open = shadowOf(restore).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, open.getAction());
        shadowOf(restore).receiveResult(open, Activity.RESULT_OK, new Intent().setData(document));
        runStartedService(restore, "action.RESTORE");
        // The join also requires the restored word's category to be custom. A word restored into a
        // built-in category would not be counted.
        assertEquals(1, count("SELECT count(*) FROM word w JOIN category c ON c._id = w.category_id"
                + " WHERE w.custom=1 AND w.word=? AND c.custom=1", "mug"));

        // A file that is no backup shows the restore error and leaves my items as they are.
        java.nio.file.Files.write(file.toPath(), "mug".getBytes());
        BackupCustomActivity damaged = Robolectric.buildActivity(BackupCustomActivity.class).setup().get();
        damaged.findViewById(com.zennedex.therappylib.R.id.restoreButton).performClick();
        confirm(damaged);
        shadowOf(damaged).receiveResult(shadowOf(damaged).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(document));
        runStartedService(damaged, "action.RESTORE");
        // The message is read from the dialog's live view, so this checks the text actually shown.
        android.widget.TextView message = dialog(damaged, com.zennedex.therappylib.ui.dialog.AlertDialogFragment.class)
                .getDialog().findViewById(android.R.id.message);
        assertEquals(app().getString(R.string.backup_restore_error_dialog_message), message.getText().toString());
        // The count of 1 shows the failed restore left the previously restored word in place.
        assertEquals(1, count("SELECT count(*) FROM word WHERE custom=1 AND word=?", "mug"));
    }

    @Test
    public void infoPageLoadsAndItsLinksSendTheirIntents() throws Exception {
        MainActivity main = openMain();
        main.findViewById(R.id.action_info).performClick();
        InfoActivity info = follow(main, InfoActivity.class);
        WebView page = info.findViewById(R.id.content_webview);
        // The WebView shadow records the last URL given to loadUrl. The page is expected to load
        // from the app's bundled assets.
        assertEquals("file:///android_asset/ct_info.html", shadowOf(page).getLastLoadedUrl());
        com.zennedex.readingtherapy.ui.activity.InfoActivityTest.pageReachesTheActivity(info);

        // Calls the page's WebViewClient directly with a mailto link, as a tap inside the page
        // would. The activity is expected to start a chooser that wraps a send intent.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "mailto:support@speechapps.example");
        Intent chooser = shadowOf(info).getNextStartedActivity();
        // The actual send intent sits inside the chooser under EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("Language Therapy Lite feedback: comprehension", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // A browser is installed.
        android.content.ComponentName browserApp = new android.content.ComponentName("org.example.browser", "Browser");
        android.content.IntentFilter web = new android.content.IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        // Registering an activity with a default-category https VIEW filter lets package manager
        // queries for such a link find a match.
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(browserApp);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(browserApp, web);
        info.findViewById(R.id.text_url).performClick();
        Intent browser = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // Only the scheme and host prefix of the opened link are checked; the path is left free.
        assertTrue(browser.getDataString(), browser.getDataString().startsWith("https://speechapps.example/"));
    }
}
