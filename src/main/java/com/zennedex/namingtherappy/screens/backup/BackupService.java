/*
 * Runs backup and restore of user-created content on the IntentService worker thread, one intent
 * at a time. Backup loads custom questions and category names, then appends a CSV row for each
 * custom word and gathers that word's photo and sound paths. It then zips all of these, flat, into
 * the document at the given Uri. Restore checks free space and the archive, deletes existing
 * custom categories and media, then extracts entries into the app folder by name or suffix and
 * imports the CSV and category files. Both paths share the maps, the database opened in onCreate
 * and the helper, and results reach the activity as local broadcasts.
 */
package com.zennedex.namingtherappy.screens.backup;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.OpenableColumns;

import androidx.documentfile.provider.DocumentFile;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zennedex.namingtherappy.database.CategoryTable;
import com.zennedex.namingtherappy.database.CustomDatabaseHelper;
import com.zennedex.namingtherappy.database.DatabaseHelper;
import com.zennedex.namingtherappy.database.QuestionTable;
import com.zennedex.namingtherappy.database.WordMediaUtil;
import com.zennedex.namingtherappy.database.WordTable;
import com.zennedex.namingtherappy.database.model.Category;
import com.zennedex.namingtherappy.database.model.Question;
import com.zennedex.namingtherappy.database.model.Word;
import com.zennedex.namingtherappy.utils.PathUtil;
import com.zennedex.namingtherappy.utils.Util;
import com.zennedex.therappylib.TherapyApplication;
import com.zennedex.therappylib.util.FileUtil;
import com.zennedex.therappylib.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class BackupService extends IntentService {

    private static final String TAG = "BackupService";
    /**
     * Only clearTempFiles uses this name, deleting it from PathUtil.APP_DIR_PATH.
     */
    private static final String BACKUP_CSV_FILE = "db3.csv";
    private static final String CATEGORIES_FILE = "categories";
    /**
     * The string "categories_2" does not end with "categories", so restore's check for the older
     * name never catches a version-2 file.
     */
    private static final String CATEGORIES_FILE_VER_2 = "categories_2";

    private static final String ACTION_BACKUP = "action.BACKUP";
    private static final String ACTION_RESTORE = "action.RESTORE";

    private static final String EXTRA_RESTORE_NAME = "extra.restore.NAME";

    /**
     * Used as broadcast actions; BackupCustomActivity registers one receiver per constant.
     */
    public static final String MSG_BACKUP_FINISH = "msg.backup.FINISH";
    public static final String MSG_BACKUP_ERROR = "msg.backup.ERROR";
    public static final String MSG_RESTORE_FINISH = "msg.restore.FINISH";
    public static final String MSG_RESTORE_ERROR = "msg.restore.ERROR";

    /**
     * Set by exportToCsv in the cache directory and deleted by handleActionBackup only after the
     * archive is written.
     */
    private File mCategoriesFile;

    /**
     * The same map object is handed to CustomDatabaseHelper in onCreate, so clearing it during
     * restore also clears what the helper sees.
     */
    private HashMap<String, Long> mCategoryMap = new HashMap<>();
    /**
     * Maps category id to name. exportToCsv fills it before getCustomFiles writes CSV rows from
     * it. Entries stay across intents handled by the same service instance.
     */
    private HashMap<Long, String> mCategoryBackupMap = new HashMap<>();

    /**
     * Keyed by word id, so a second custom question for the same word replaces the first.
     */
    private HashMap<Long, Question> mQuestionMap = new HashMap<>();

    private CustomDatabaseHelper mCustomHelper;
    private SQLiteDatabase mDatabase;

    /**
     * Runs once, when the class is loaded, through the static field below. It uses external
     * storage when it is mounted and otherwise the app's files directory, with the same relative
     * subpath.
     */
    private static File getPublicDir() {
        File dir;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            dir = new File(Environment.getExternalStorageDirectory(), "ZenneDex/Naming");
        else
            dir = new File(TherapyApplication.getInstance().getFilesDir(), "ZenneDex/Naming");
        return dir;
    }

    public static final File PUBLIC_DIR_PATH = getPublicDir();
    public static final File BACKUP_DIR_PATH = new File(PUBLIC_DIR_PATH, "backup");

    public BackupService() {
        super("BackupService");
    }

    /**
     * The Uri travels as the intent's data. IntentService queues the intent and hands it to
     * onHandleIntent on its worker thread.
     */
    public static void startActionBackup(Context context, Uri uri) {
        Intent intent = new Intent(context, BackupService.class);
        intent.setAction(ACTION_BACKUP);
        intent.setData(uri);
        context.startService(intent);
    }

    public static void startActionRestore(Context context, Uri uri) {
        Intent intent = new Intent(context, BackupService.class);
        intent.setAction(ACTION_RESTORE);
        intent.setData(uri);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent or an unknown action does nothing. The backup branch reads getData() and
        // needs it to be non-null.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_BACKUP.equals(action)) {
                Log.d(TAG, "onHandleIntent dat = " + intent.getData().getPath());
                handleActionBackup(intent.getData());
            } else if (ACTION_RESTORE.equals(action)) {
                handleActionRestore(intent.getData());
            }
        }
    }

    private void handleActionBackup(Uri uri) {
        // Order matters: questions and the category map must be loaded before exportToCsv, which
        // calls getCustomFiles, which writes CSV rows from both.
        bindQuestions();
        try {
            Set<String> filesToAddToAchive = exportToCsv(uri);
            zipBackup(filesToAddToAchive, uri);
            mCategoriesFile.delete();
        } catch (IOException e) {
            Log.e(TAG, "Backup exception", e);
            sendMessage(MSG_BACKUP_ERROR);
            // Removes the partly written destination document. zipBackup may already have deleted
            // it on its own failure path.
            DocumentFile.fromSingleUri(this, uri).delete();
            return;
        } finally {
            // Runs on both success and error. The finish message is sent only when no IOException
            // was thrown. A RuntimeException from write is not caught here.
            clearTempFiles();
        }
        sendMessage(MSG_BACKUP_FINISH);
    }

    private void bindQuestions() {
        Cursor cursor = QuestionTable.loadAllCustom(mDatabase);
        while (cursor.moveToNext()) {
            Question question = QuestionTable.fromCursor(cursor);
            mQuestionMap.put(question.getWordId(), question);
        }
        cursor.close();
    }

    private Set<String> exportToCsv(Uri uri) throws IOException {
        Set<String> filesToArchive = new HashSet<>();
        File csvFile = new File(getCacheDir(), BACKUP_CSV_FILE);

        mCategoriesFile = new File(getCacheDir(), CATEGORIES_FILE_VER_2);
        // write categories to a file
        StringBuilder categories = new StringBuilder();

        Cursor cursor = CategoryTable.queryAllCustom(mDatabase);
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                Category category = CategoryTable.fromCursor(cursor);
                // One name per line. For custom categories Fruit and Tools the file holds
                // "Fruit\nTools\n", which read and split on restore turn back into two names.
                categories.append(category.getCategoryName()).append("\n");
                mCategoryBackupMap.put(category.getId(), category.getCategoryName());
            }
        }
        cursor.close();
        write(mCategoriesFile, categories.toString());

        // The returned set holds the CSV file, every photo and sound path of each custom word, and
        // the categories file. Duplicate paths collapse in the set.
        filesToArchive.addAll(getCustomFiles());
        filesToArchive.add(mCategoriesFile.getAbsolutePath());

        return filesToArchive;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The database is opened once for the service's lifetime and closed in onDestroy.
        mCustomHelper = new CustomDatabaseHelper(mCategoryMap);
        mDatabase = new DatabaseHelper(BackupService.this).getWritableDatabase();
    }

    private Set<String> getCustomFiles() throws IOException {
        Set<String> set = new HashSet<>();
        Cursor cursor = WordTable.queryAllCustom(mDatabase);
        // Opened in append mode, so rows go after whatever the file already contains. Restore also
        // calls this method, to list media paths, and that call appends rows too.
        FileWriter fileWriter = new FileWriter(PathUtil.CUSTOM_ITEMS_DATABASE_VER_2, true);
        while (cursor.moveToNext()) {
            Word word = WordTable.fromCursor(cursor);
            mCustomHelper.generateCsvFile(word, fileWriter, mCategoryBackupMap, mQuestionMap);
            // Each custom word contributes its image plus five sound paths. For keyword cat these
            // are sounds/cat.m4a and cat_1, cat_2 and cat_3 with the same extension.
            set.add(Util.getAppFolder(this.getApplicationContext()) + "/photos/" + word.getImage());
            set.add(Util.getAppFolder(this.getApplicationContext()) + "/sounds/" + word.getKeyWord() + "_3.m4a");
            set.add(Util.getAppFolder(this.getApplicationContext()) + "/sounds/" + word.getKeyWord() + "_2.m4a");
            set.add(Util.getAppFolder(this.getApplicationContext()) + "/sounds/" + word.getKeyWord() + "_1.m4a");
            set.add(Util.getAppFolder(this.getApplicationContext()) + "/sounds/" + word.getKeyWord() + ".m4a");
        }
        fileWriter.close();
        cursor.close();

        set.add(PathUtil.CUSTOM_ITEMS_DATABASE_VER_2.getAbsolutePath());
        return set;
    }

    private void zipBackup(Set<String> filesToArchive, Uri uri) throws IOException {
        // On success, closing the ZipOutputStream writes the central directory and closes this
        // stream as well.
        OutputStream outputStream = getContentResolver().openOutputStream(uri);
        ZipOutputStream zipOutputStream = new ZipOutputStream(outputStream);
        try {
            addFilesToArchive(zipOutputStream, filesToArchive);
            zipOutputStream.close();
        } catch (IOException e) {
            Log.e(TAG, "Add file to archive exception", e);
            closeQuietly(zipOutputStream);
            closeQuietly(outputStream);
            // On failure, both streams are closed before the document is deleted, and the
            // exception is rethrown so the caller sends the error message.
            DocumentFile.fromSingleUri(this, uri).delete();
            throw e;
        }
    }

    private static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ignored) {
        }
    }

    private void addFilesToArchive(ZipOutputStream zipOutputStream, Set<String> fileSet) throws IOException {
        for (String path : fileSet) {
            Log.d(TAG, "Adding file to archive: " + path);
            // Each file may be missing on disk. A missing one makes FileInputStream throw
            // FileNotFoundException, which ends the whole backup.
            byte[] buffer = new byte[1024];

            File file = new File(path);
            FileInputStream fileInputStream = new FileInputStream(file);

            try {
                // Entries are stored under the bare file name, without directories, so
                // restoreFromZip must route each entry by its name or extension.
                zipOutputStream.putNextEntry(new ZipEntry(file.getName()));
                int length;
                while ((length = fileInputStream.read(buffer)) > 0) {
                    zipOutputStream.write(buffer, 0, length);
                }
                zipOutputStream.closeEntry();
            } finally {
                fileInputStream.close();
            }

        }
    }

    private void clearTempFiles() {
        new File(PathUtil.APP_DIR_PATH, BACKUP_CSV_FILE).delete();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mDatabase.close();
        mDatabase = null;
    }

    private void handleActionRestore(Uri uri) {
        // Available blocks minus four, as a margin, times block size. For example, 1000 free
        // blocks of 4096 bytes give 996 × 4096 = 4,079,616 bytes.
        StatFs stat = new StatFs(this.getExternalFilesDir(null).getPath());
        long blocksAvailable = stat.getAvailableBlocksLong() - 4L;
        long bytesAvailable = stat.getBlockSizeLong() * blocksAvailable;

        // getFileSize returns -1 when the size is unknown, so this check then passes.
        if (getFileSize(uri) > bytesAvailable) {
            sendMessage(MSG_RESTORE_ERROR);
            return;
        }

        // A damaged archive, or a file that is no backup, fails here, before anything is deleted.
        try {
            FileUtil.assertBackupArchive(getContentResolver().openInputStream(uri));
        } catch (IOException e) {
            Log.e(TAG, "Restore failed", e);
            sendMessage(MSG_RESTORE_ERROR);
            return;
        }

        // delete existing custom categories & words
        WordMediaUtil.deleteAllCustomCategories(mDatabase);
        CategoryTable.deleteAllCustom(mDatabase);
        // The categories are gone from the database, so the shared id map is emptied to match
        // before the import fills it again.
        mCategoryMap.clear();

        // delete old custom media files
        Set<String> filesToDelete = null;
        try {
            // The paths of the current custom words' media are collected here and then deleted
            // before the archive is extracted.
            filesToDelete = getCustomFiles();
        } catch (IOException e) {
            Log.e(TAG, "Restore failed", e);
            sendMessage(MSG_RESTORE_ERROR);
            return;
        }
        for (String path : filesToDelete) {
            File file = new File(path);
            file.delete();
        }

        // restore from backup
        try {
            restoreFromZip(uri, mDatabase);
        } catch (IOException e) {
            Log.e(TAG, "Restore failed", e);
            sendMessage(MSG_RESTORE_ERROR);
            return;
        }

        sendMessage(MSG_RESTORE_FINISH);
    }

    private void restoreFromZip(Uri uri, SQLiteDatabase database) throws IOException {
        InputStream in = this.getContentResolver().openInputStream(uri);

        File dir = new File(Util.getAppFolder(this), "/photos/");
        // File.delete removes a directory only when it is empty; files in it are left alone.
        dir.delete();
        dir = new File(Util.getAppFolder(this), "/sounds/");
        dir.delete();

        // getNextEntry skips any unread data of the previous entry, so entries with names that
        // match no branch are simply passed over.
        ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(in));
        ZipEntry zipEntry;
        try {
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                File file;
                String name = zipEntry.getName();
                Log.d(TAG, "Retrieving file from archive: " + name);

                // Matches when the full path of either CSV file ends with the entry name, for
                // example when the name is that file's base name. The CSV is then extracted into
                // the app folder and imported at once.
                if (PathUtil.CUSTOM_ITEMS_DATABASE_VER_1.getAbsolutePath().endsWith(name) ||
                        PathUtil.CUSTOM_ITEMS_DATABASE_VER_2.getAbsolutePath().endsWith(name)) {

                    File dir1 = new File(Util.getAppFolder(this));
                    file = new File(dir1, name);
                    // Canonical paths resolve ".." segments in the entry name before
                    // assertFilePath compares the target with its directory. Every branch below
                    // does the same before writing.
                    FileUtil.assertFilePath(file.getCanonicalPath(), dir1.getCanonicalPath());
                    uzipFiles(file, zipInputStream);
                    importCsv(file);
                } else if (name.endsWith(".jpg")) {
                    File dir2 = new File(Util.getAppFolder(this) + "/photos/");
                    file = new File(dir2, zipEntry.getName());
                    FileUtil.assertFilePath(file.getCanonicalPath(), dir2.getCanonicalPath());
                    uzipFiles(file, zipInputStream);
                } else if (name.endsWith(".m4a")) {
                    File dir3 = new File(Util.getAppFolder(this) + "/sounds/");
                    file = new File(dir3, zipEntry.getName());
                    FileUtil.assertFilePath(file.getCanonicalPath(), dir3.getCanonicalPath());
                    uzipFiles(file, zipInputStream);
                } else if (name.endsWith(CATEGORIES_FILE)) {
                    File dir4 = new File(Util.getAppFolder(this));
                    file = new File(dir4, zipEntry.getName());
                    FileUtil.assertFilePath(file.getCanonicalPath(), dir4.getCanonicalPath());
                    uzipFiles(file, zipInputStream);
                    // Read back from the app folder right after extraction. The lines, split on
                    // newlines, become the category names.
                    String categories = read(Util.getAppFolder(this) + "/" + CATEGORIES_FILE);
                    mCustomHelper.importAllCategoriesVer1(categories.split("\n"), file, database);
                } else if (name.endsWith(CATEGORIES_FILE_VER_2)) {
                    File dir5 = new File(Util.getAppFolder(this));
                    file = new File(dir5, zipEntry.getName());
                    FileUtil.assertFilePath(file.getCanonicalPath(), dir5.getCanonicalPath());
                    uzipFiles(file, zipInputStream);
                    String categories = read(Util.getAppFolder(this) + "/" + CATEGORIES_FILE_VER_2);
                    mCustomHelper.importAllCategoriesVer2(categories.split("\n"), file, database);
                }
            }
        } finally {
            zipInputStream.close();
        }
    }

    private void importCsv(File file) {
        // If an importer throws, endTransaction runs without setTransactionSuccessful and rolls
        // back the rows it inserted. A path that matches neither file imports nothing and still
        // commits.
        mDatabase.beginTransaction();
        try {
            if (file.getAbsolutePath().equals(PathUtil.CUSTOM_ITEMS_DATABASE_VER_1.getAbsolutePath())) {
                mCustomHelper.importDatabaseCustomVer1(mDatabase);
            } else if (file.getAbsolutePath().equals(PathUtil.CUSTOM_ITEMS_DATABASE_VER_2.getAbsolutePath())) {
                mCustomHelper.importDatabaseCustomVer2(mDatabase);
            }
            mDatabase.setTransactionSuccessful();
        } finally {
            mDatabase.endTransaction();
        }
    }

    private void uzipFiles(File file, ZipInputStream zipInputStream) throws IOException {
        // Creates the target directory if needed. FileOutputStream replaces any file of the same
        // name.
        file.getParentFile().mkdirs();
        OutputStream outputStream = new FileOutputStream(file);
        byte[] buffer = new byte[1024];
        int length = -1;
        try {
            // ZipInputStream.read returns -1 at the end of the current entry, not of the archive,
            // so this copies exactly one entry.
            while ((length = zipInputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }
        }finally {
            outputStream.close();
        }
    }

    private void sendMessage(String message) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(message));
    }

    public static void write(File f, String content) {
        try {
            // The PrintWriter truncates an existing file, so the content replaces what was there.
            // An IOException is rethrown unchecked.
            if (!f.exists()) {
                f.createNewFile();
            }

            PrintWriter out = new PrintWriter(f.getAbsoluteFile());
            try {
                out.print(content);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static String read(String path) {
        StringBuilder text = new StringBuilder();
        File f = new File(path);

        try {
            BufferedReader br = new BufferedReader(new FileReader(f.getAbsoluteFile()));
            try {
                String line;

                while ((line = br.readLine()) != null) {
                    // Every line gets a newline, including the last one. String.split drops
                    // trailing empty strings, so "A\nB\n" yields two names, while an empty file
                    // yields one empty string.
                    text.append(line).append("\n");
                }
            } finally {
                br.close();
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return text.toString();
    }

    public long getFileSize(Uri fileUri) {
        long length = -1;
        // Only content Uris are sized, through the provider's OpenableColumns.SIZE column. Other
        // schemes, or an empty cursor, leave -1.
        if (fileUri.getScheme().equals("content")) {
            Cursor cursor = getContentResolver().query(fileUri, null, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    length = cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE));
                    Log.d("Base backup", "getFileSIZE by cursor = " + length);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return length;
    }

}
