/*
 * Runs backup and restore of custom categories and their words on the IntentService worker thread,
 * using intents built by the two static start methods. A backup reads words and custom categories
 * from the database and writes them as CSV rows to a cache file. It then zips that file, with each
 * referenced image and sound file, into the document at the given Uri. A restore checks free space
 * and the archive, deletes the existing custom categories, then streams the zip: the CSV entry
 * recreates categories and words, and .m4a and .jpg entries are extracted into the sound and image
 * directories. mCategoryMap carries each category name to its new row id across the CSV rows of
 * one restore, and results are reported only as local broadcasts carrying the MSG_ action strings.
 */
package com.zennedex.writingtherapy.database;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.StatFs;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import androidx.documentfile.provider.DocumentFile;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import au.com.bytecode.opencsv.CSVReader;
import au.com.bytecode.opencsv.CSVWriter;

import com.zennedex.therappylib.util.FileUtil;
import com.zennedex.therappylib.util.Log;
import com.zennedex.writingtherapy.database.model.Category;
import com.zennedex.writingtherapy.database.model.Word;
import com.zennedex.writingtherapy.util.PathUtil;
import com.zennedex.writingtherapy.util.WordMediaUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class BackupService extends IntentService {
    private static final String TAG = "BackupService";

    /**
     * Column positions within one CSV row. exportToCsv writes word rows in this same order, and
     * importWord reads archives back by these indices, so both must change together.
     */
    private static final int CSV_COLUMN_CATEGORY = 0;
    private static final int CSV_COLUMN_IMAGE = 1;
    private static final int CSV_COLUMN_KEYWORD = 2;
    private static final int CSV_COLUMN_WORD = 3;
    private static final int CSV_COLUMN_LENGHT = 4;
    /**
     * Width of the rows written for empty categories. Only index 0, the category name, is ever
     * filled in those rows.
     */
    private static final int CSV_COLUMN_COUNT = 6;
    private static final int CSV_COLUMN_LANGUAGE = 5;

    private static final String ACTION_BACKUP = "action.BACKUP";
    private static final String ACTION_RESTORE = "action.RESTORE";
    private static final String EXTRA_RESTORE_NAME = "extra.restore.NAME";

    public static final String MSG_BACKUP_ERROR = "msg.backup.ERROR";
    public static final String MSG_BACKUP_FINISH = "msg.backup.FINISH";
    public static final String MSG_RESTORE_ERROR = "msg.restore.ERROR";
    public static final String MSG_RESTORE_FINISH = "msg.restore.FINISH";

    /**
     * Written in the keyword column when a word has no sound; importWord turns it back into null.
     */
    private static final String EMPTY_SOUND = "EMPTY";
    private static final String BACKUP_CSV_FILE = "wtdata.csv";

    /**
     * Maps category name to the row id inserted during the current restore. handleActionRestore
     * clears it before each restore because one IntentService instance can handle several intents
     * in turn.
     */
    private HashMap<String, Long> mCategoryMap = new HashMap<>();

    public BackupService() {
        super("BackupService");
    }

    /**
     * Starts this service to perform action Backup.
     */
    public static void startActionBackup(Context context, Uri uri) {
        Intent intent = new Intent(context, BackupService.class);
        intent.setAction(ACTION_BACKUP);
        intent.setData(uri);
        context.startService(intent);
    }

    /**
     * Starts this service to perform action Restore.
     */
    public static void startActionRestore(Context context, Uri uri) {
        Intent intent = new Intent(context, BackupService.class);
        intent.setAction(ACTION_RESTORE);
        intent.setData(uri);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        final String action = intent.getAction();
        if (ACTION_BACKUP.equals(action)) {
            Log.d(TAG, "onHandleIntent dat = " + intent.getData().getPath());
            handleActionBackup(intent.getData());
        } else if (ACTION_RESTORE.equals(action)) {
            handleActionRestore(intent.getData());
        }
    }

    private void handleActionBackup(Uri uri) {
        SQLiteDatabase db = new DatabaseHelper(this).getReadableDatabase();
        Cursor cWords = null;
        Cursor cCategories = null;

        try {
            cWords = WordTable.selectWordsForBackup(db);
            cCategories = CategoryTable.queryAllCustom(db);
            // The returned set holds the CSV path plus every referenced image and sound path, and
            // it becomes the whole content of the archive.
            Set<String> paths = exportToCsv(cWords, cCategories, uri);
            zipBackup(paths, uri);
        } catch (IOException ex) {
            Log.e(TAG, "Backup exception", ex);
            sendMessage(MSG_BACKUP_ERROR);
            return;
        } finally {
            if (cWords != null) {
                cWords.close();
            }
            if (cCategories != null) {
                cCategories.close();
            }
            // Runs on both success and failure, so the cache CSV is removed after every backup
            // attempt.
            clearTempFiles();
        }

        // Reached only when no IOException was thrown, because the error path returns early.
        sendMessage(MSG_BACKUP_FINISH);
    }

    private Set<String> exportToCsv(Cursor cWords, Cursor cCategories, Uri uri) throws IOException {
        Set<String> ret = new HashSet<>();
        // The CSV goes to the app cache dir under a fixed name, so each backup overwrites the
        // previous one; clearTempFiles deletes this same path.
        final File csv = new File(this.getCacheDir(), BACKUP_CSV_FILE);
        ret.add(csv.getPath());

        CSVWriter writer = new CSVWriter(new OutputStreamWriter(new FileOutputStream(csv), "UTF-8"), ',');
        try {
            while (cWords.moveToNext()) {
                String category = cWords.getString(cWords.getColumnIndex("category"));
                String image = cWords.getString(cWords.getColumnIndex("image"));
                // Paths are collected in a Set, so an image shared by several words is archived
                // only once.
                ret.add(PathUtil.getImageUri(image).getPath());

                String sound = cWords.getString(cWords.getColumnIndex("keyword"));
                // A null keyword means the word has no sound. The placeholder keeps the column
                // non-empty, because importWord skips any row whose keyword is empty.
                String soundValue = sound != null ? sound : EMPTY_SOUND;
                if (sound != null) {
                    ret.add(PathUtil.getSoundPath(sound));
                }
                String word = cWords.getString(cWords.getColumnIndex("word"));
                String length = cWords.getString(cWords.getColumnIndex("length"));
                String language = cWords.getString(cWords.getColumnIndex("language"));
                // Order matches the CSV_COLUMN_* indices 0 to 5.
                String[] entries = {category, image, soundValue, word, length, language};
                writer.writeNext(entries);
            }
            // Empty custom categories are written as rows with only the category name
            String[] entries = new String[CSV_COLUMN_COUNT];
            // The array is reused across rows: only the category slot is overwritten, and the
            // other five slots stay null.
            while (cCategories.moveToNext()) {
                int wordsCount = cCategories.getInt(cCategories.getColumnIndex("word_count"));
                // Categories with words already appear in the word rows above, so only those with
                // word_count 0 need a row of their own.
                if (wordsCount != 0) {
                    continue;
                }
                entries[CSV_COLUMN_CATEGORY] = cCategories.getString(cCategories.getColumnIndex(CategoryTable.COLUMN_NAME));
                writer.writeNext(entries);
            }
        } finally {
            writer.close();
        }

        return ret;
    }

    private void zipBackup(Set<String> paths, Uri uri) throws IOException {
        OutputStream out = getContentResolver().openOutputStream(uri);
        final ZipOutputStream zipOutputStream = new ZipOutputStream(out);
        try {
            addFilesToArchive(zipOutputStream, paths);
            // Closing the zip stream writes the archive's central directory and also closes out.
            zipOutputStream.close();
        } catch (IOException e) {
            Log.e(TAG, "Add file to archive exception", e);
            try {
                zipOutputStream.close();
            } catch (IOException ignored) {
            }
            try {
                out.close();
            } catch (IOException ignored) {
            }
            // On failure the partly written destination document is deleted, and the exception is
            // rethrown so handleActionBackup sends MSG_BACKUP_ERROR.
            DocumentFile file = DocumentFile.fromSingleUri(this, uri);
            file.delete();
            throw e;
        }
    }

    private void addFilesToArchive(ZipOutputStream zipOutputStream, Set<String> paths) throws IOException {
        for (String filePath : paths) {
            Log.d(TAG, "Adding file to archive: " + filePath);
            final int BUFFER = 1024;
            byte data[] = new byte[BUFFER];
            final File inputFile = new File(filePath);
            final FileInputStream fi = new FileInputStream(inputFile);
            try {
                // Entries carry only the file name, without directories. Restore decides where
                // each entry goes solely from its .csv, .m4a or .jpg suffix.
                final ZipEntry entry = new ZipEntry(inputFile.getName());
                zipOutputStream.putNextEntry(entry);
                int count;
                while ((count = fi.read(data)) > 0) {
                    zipOutputStream.write(data, 0, count);
                }
                zipOutputStream.closeEntry();
            } finally {
                fi.close();
            }
        }
    }

    private void clearTempFiles() {
        final File csv = new File(this.getCacheDir(), BACKUP_CSV_FILE);
        csv.delete();
    }

    /**
     * Handle action Restore in the provided background thread with the provided parameters.
     */
    private void handleActionRestore(Uri uri) {
        // Check free space
        StatFs stats = new StatFs(getExternalFilesDir(null).getPath());
        // Four blocks are held back as a margin. For example, 1000 available blocks of 4096 bytes
        // give 996 × 4096 = 4,079,616 free bytes.
        long blocks = stats.getAvailableBlocksLong() - 4;
        long size = stats.getBlockSizeLong();
        long free = blocks * size;

        // getFileSize returns -1 for non-content Uris, or when the provider returns no row. Since
        // -1 never exceeds free, the check then passes.
        final long backupSize = getFileSize(uri);
        if (backupSize > free) {
            sendMessage(MSG_RESTORE_ERROR);
            return;
        }

        // A damaged archive, or a file that is no backup, fails here, before anything is deleted.
        try {
            FileUtil.assertBackupArchive(getContentResolver().openInputStream(uri));
        } catch (IOException ex) {
            Log.e(TAG, "Restore failed", ex);
            sendMessage(MSG_RESTORE_ERROR);
            return;
        }

        // Restore
        SQLiteDatabase db = new DatabaseHelper(this).getWritableDatabase();
        // Existing custom categories and their media are removed before the archive is imported,
        // so a restore replaces custom items rather than merging them.
        WordMediaUtil.deleteAllCustomCategories(db);
        CategoryTable.deleteAllCustom(db);
        // Ids from any earlier restore refer to rows just deleted, so the map must start empty.
        mCategoryMap.clear();
        try {
            restoreFromZip(db, uri);
        } catch (IOException ex) {
            Log.e(TAG, "Restore failed", ex);
            sendMessage(MSG_RESTORE_ERROR);
            return;
        }

        sendMessage(MSG_RESTORE_FINISH);
    }

    private void restoreFromZip(SQLiteDatabase db, Uri uri) throws IOException {

        InputStream is = getContentResolver().openInputStream(uri);

        ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(is));
        try {
            ZipEntry entry;
            while ((entry = zipInputStream.getNextEntry()) != null) {
                String fileName = entry.getName();
                Log.d(TAG, "Retrieving file from archive: " + fileName);
                // Each entry is handled by its name suffix alone; entries with any other suffix
                // are skipped without being read.
                if (fileName.endsWith(".csv")) {
                    // The reader wraps the zip stream, which reports end of data at the end of the
                    // current entry, so CSV parsing stops there. The reader is not closed, so
                    // getNextEntry can move on to the next entry.
                    importFromCsv(db, new InputStreamReader(zipInputStream));
                } else if (fileName.endsWith(".m4a")) {
                    File file = new File(PathUtil.SOUND_DIR_PATH, entry.getName());
                    // The canonical target path and the sound directory's canonical path are
                    // passed to FileUtil.assertFilePath before any bytes are written.
                    FileUtil.assertFilePath(file.getCanonicalPath(), PathUtil.SOUND_DIR_PATH.getCanonicalPath());
                    uzipFiles( file, zipInputStream);
                } else if (fileName.endsWith(".jpg")) {
                    File file = new File(PathUtil.IMAGE_DIR_PATH, entry.getName());

                    FileUtil.assertFilePath(file.getCanonicalPath(), PathUtil.IMAGE_DIR_PATH.getCanonicalPath());
                    uzipFiles( file, zipInputStream);
                }
            }
        }
        finally{
            zipInputStream.close();
        }
    }

    private void uzipFiles(File file, ZipInputStream zis) throws IOException {
        // mkdirs creates the target directory on first use, and an existing file with the same
        // name is overwritten.
        file.getParentFile().mkdirs();
        OutputStream os = new FileOutputStream(file);
        byte[] buf = new byte[1024];
        int read;
        try{
            // Here -1 marks the end of the current zip entry, not the end of the whole archive.
            while ((read = zis.read(buf)) != -1) {
                os.write(buf, 0, read);
            }
        } finally {
            os.close();
        }
    }

    private void importFromCsv(SQLiteDatabase db, Reader reader) throws IOException {
        Log.d(TAG, "Import custom items from CSV");
        CSVReader csvReader = new CSVReader(reader);
        String[] next;
        while ((next = csvReader.readNext()) != null) {
            // The category is imported first, because importWord looks up the id that
            // importCategory stored for the row's category name.
            importCategory(db, next);
            importWord(db, next);
        }
    }

    private void importCategory(SQLiteDatabase db, String[] entries) {
        String name = entries[CSV_COLUMN_CATEGORY];
        // Word rows repeat their category name. The first occurrence inserts the category, and
        // later rows reuse its id.
        if (mCategoryMap.containsKey(name)) {
            return;
        }
        // Restored categories start with all four mode selections off and are flagged as custom.
        Category category = new Category(name);
        category.setSelectedFill(false);
        category.setSelectedCopy(false);
        category.setSelectedSee(false);
        category.setSelectedHear(false);
        category.setCustom(true);
        long id = CategoryTable.insert(db, category);
        mCategoryMap.put(name, id);
    }

    private void importWord(SQLiteDatabase db, String[] entries) {
        String keyword = entries[CSV_COLUMN_KEYWORD];
        // Rows written for empty categories have no keyword, so they create only the category.
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        long categoryId = mCategoryMap.get(entries[CSV_COLUMN_CATEGORY]);
        Word word = new Word(categoryId);
        word.setImage(entries[CSV_COLUMN_IMAGE]);
        // The length column is parsed as a decimal int; a non-numeric value throws
        // NumberFormatException.
        word.setLength(Integer.valueOf(entries[CSV_COLUMN_LENGHT]));
        String language = entries[CSV_COLUMN_LANGUAGE];
        word.setLanguage(TextUtils.isEmpty(language) ? null : language);
        // Converts the placeholder written by exportToCsv back into "no sound".
        word.setKeyword(keyword.equals(EMPTY_SOUND) ? null : keyword);
        word.setWord(entries[CSV_COLUMN_WORD]);
        word.setSelected(true);
        word.setCustom(true);
        word.setAllAges(true);
        WordTable.insert(db, word);
    }

    private void sendMessage(String action) {
        // The broadcast stays inside the app process and carries only the action string, with no
        // extras.
        LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(this);
        Intent intent = new Intent(action);
        broadcaster.sendBroadcast(intent);
    }
    public long getFileSize(Uri uri) {
        long result = -1;
        // Only content Uris are measured; any other scheme keeps the result at -1.
        if (uri.getScheme().equals("content")) {
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    // Reads the size the provider reports in OpenableColumns.SIZE, in bytes.
                    result = cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE));
                    Log.d("Base backup", "getFileSIZE by cursor = " + result);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return result;
    }
}
