/*
 * Backs up user-made categories and words to a zip archive at a caller-chosen document URI, and
 * restores them from one, on the IntentService worker thread. A backup writes a CSV of word rows
 * plus empty custom categories into the cache directory, then zips that CSV with every referenced
 * image and sound file under its bare file name. A restore checks free space and the archive,
 * deletes all custom categories, then streams the zip: CSV rows become category and word inserts,
 * and media entries are written into the sound or image directory by extension. Each outcome is
 * reported as a local broadcast.
 */
package com.zennedex.comprehensiontherappy.database;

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

import com.zennedex.comprehensiontherappy.database.model.Category;
import com.zennedex.comprehensiontherappy.database.model.Word;
import com.zennedex.comprehensiontherappy.util.PathUtil;
import com.zennedex.comprehensiontherappy.util.WordMediaUtil;
import com.zennedex.therappylib.util.FileUtil;
import com.zennedex.therappylib.util.Log;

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
    public static final String MSG_BACKUP_ERROR = "msg.backup.ERROR";
    public static final String MSG_BACKUP_FINISH = "msg.backup.FINISH";
    public static final String MSG_RESTORE_ERROR = "msg.restore.ERROR";
    public static final String MSG_RESTORE_FINISH = "msg.restore.FINISH";

    private static final String TAG = "BackupService";

    private static final String ACTION_BACKUP = "action.BACKUP";
    private static final String ACTION_RESTORE = "action.RESTORE";
    private static final String EXTRA_RESTORE_NAME = "extra.restore.NAME";

    private static final String BACKUP_CSV_FILE = "ctdata.csv";
    private static final int CSV_COLUMN_COUNT = 4;
    private static final int CSV_COLUMN_CATEGORY = 0;
    private static final int CSV_COLUMN_IMAGE = 1;
    private static final int CSV_COLUMN_KEYWORD = 2;
    private static final int CSV_COLUMN_WORD = 3;

    /**
     * Maps each category name seen in the restored CSV to its new row id, so importWord can look
     * up the id of the category that importCategory created for the same row.
     */
    private HashMap<String, Long> mCategoryMap = new HashMap<>();
    /**
     * Id of the custom part-of-speech row, read once per restore and set on every imported word.
     */
    private long mCustomPosId;

    public BackupService() {
        super("BackupService");
    }

    public static void startActionBackup(Context context, Uri name) {
        Intent intent = new Intent(context, BackupService.class);
        intent.setAction(ACTION_BACKUP);
        intent.setData(name);
        context.startService(intent);
    }

    public static void startActionRestore(Context context, Uri name) {
        Intent intent = new Intent(context, BackupService.class);
        intent.setAction(ACTION_RESTORE);
        intent.setData(name);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService hands intents to this method one at a time on a worker thread, so the
        // database and file work here does not run on the main thread.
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

    private void handleActionBackup(Uri filePath) {
        DatabaseHelper dbHelper = new DatabaseHelper(this);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = WordTable.selectWordsForBackup(db);
        Cursor catCur = CategoryTable.queryAllCustom(db);
        try {
            // The CSV has to be finished and closed before zipping, because zipBackup reads it
            // back from the cache directory as one of the archive files.
            Set<String> files = exportToCsv(c, catCur, filePath);
            zipBackup(files, filePath);
        } catch (IOException e) {
            Log.e(TAG, "Backup exception", e);
            sendMessage(MSG_BACKUP_ERROR);
            return;
        } finally {
            c.close();
            catCur.close();
            // Runs on both success and failure, so the cache CSV never outlives one backup
            // attempt.
            clearTempFiles();
        }
        sendMessage(MSG_BACKUP_FINISH);
    }

    private Set<String> exportToCsv(Cursor c, Cursor catCur, Uri filePath) throws IOException {
        // A set, so an image or sound that several words share is added to the archive only once.
        Set<String> files = new HashSet<>();

        File csvFile = new File(getCacheDir(), BACKUP_CSV_FILE);
        files.add(csvFile.getPath());
        CSVWriter csv =
                new CSVWriter(new OutputStreamWriter(new FileOutputStream(csvFile), "UTF-8"),
                        ',');
        try {
            // Each word row also records the image path and sound path behind it, so the archive
            // carries the media that the CSV names.
            while (c.moveToNext()) {
                String[] row = new String[CSV_COLUMN_COUNT];
                row[CSV_COLUMN_CATEGORY] = c.getString(c.getColumnIndex("category"));
                row[CSV_COLUMN_IMAGE] = c.getString(c.getColumnIndex("image"));
                files.add(PathUtil.getImageUri(row[CSV_COLUMN_IMAGE]).getPath());
                row[CSV_COLUMN_KEYWORD] = c.getString(c.getColumnIndex("keyword"));
                files.add(PathUtil.getSoundPath(row[CSV_COLUMN_KEYWORD]));
                row[CSV_COLUMN_WORD] = c.getString(c.getColumnIndex("word"));
                csv.writeNext(row);
            }
            // Empty custom categories are written as rows holding only the category name.
            String[] row = new String[CSV_COLUMN_COUNT];
            while (catCur.moveToNext()) {
                // Custom categories that still have words are already covered by the word rows
                // above, so only those with a zero word_count need their own row.
                if (catCur.getInt(catCur.getColumnIndex("word_count")) == 0) {
                    row[CSV_COLUMN_CATEGORY] = catCur.getString(catCur.getColumnIndex(CategoryTable.COLUMN_TYPE));
                    csv.writeNext(row);
                }
            }
        } finally {
            csv.close();
        }

        return files;
    }

    private void zipBackup(Set<String> files, Uri filePath) throws IOException {
        OutputStream outputStream = getContentResolver().openOutputStream(filePath);
        ZipOutputStream out = new ZipOutputStream(outputStream);
        try {
            // On success the zip stream is closed here, which writes the zip directory and closes
            // the document stream too.
            addFilesToArchive(out, files);
            out.close();
        } catch (IOException e) {
            Log.e(TAG, "Add file to archive exception", e);
            try {
                out.close();
            } catch (IOException ignored) {
            }
            try {
                outputStream.close();
            } catch (IOException ignored) {
            }
            // The partly written archive is deleted before the exception is rethrown, so a failed
            // backup leaves no broken file behind.
            DocumentFile f = DocumentFile.fromSingleUri(this, filePath);
            f.delete();
            throw e;
        }
    }

    private void addFilesToArchive(ZipOutputStream out, Set<String> files) throws IOException {
        for (String f : files) {
            Log.d(TAG, "Adding file to archive: " + f);
            byte[] buf = new byte[1024];
            int len;
            File soundFile = new File(f);
            FileInputStream fin = new FileInputStream(soundFile);
            try {
                // Entries are named by bare file name with no directories, and restoreFromZip
                // chooses the target folder from the extension alone.
                out.putNextEntry(new ZipEntry(soundFile.getName()));
                while ((len = fin.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                out.closeEntry();
            } finally {
                fin.close();
            }
        }
    }

    private void clearTempFiles() {
        File file = new File(getCacheDir(), BACKUP_CSV_FILE);
        file.delete();
    }

    private void handleActionRestore(Uri path) {

        // Check if the backup fits on the phone's external storage.
        StatFs stat = new StatFs(getExternalFilesDir(null).getPath());
        // Free bytes are free blocks times block size; four blocks are then held back as a margin.
        // For example 1000 free blocks of 4096 bytes give 4,096,000 bytes, less 16,384, leaving
        // 4,079,616.
        long bytesAvailable = stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
        bytesAvailable = (bytesAvailable - (4 * stat.getBlockSizeLong()));
        // getFileSize returns -1 for a URI that is not a content URI or has no size row, and -1
        // never exceeds the free bytes, so in that case the restore goes ahead.
        if ((getFileSize(path)) > bytesAvailable) {
            sendMessage(MSG_RESTORE_ERROR);
            return;
        }

        // A damaged archive, or a file that is no backup, fails here, before anything is deleted.
        try {
            FileUtil.assertBackupArchive(getContentResolver().openInputStream(path));
        } catch (IOException e) {
            Log.e(TAG, "Restore failed", e);
            sendMessage(MSG_RESTORE_ERROR);
            return;
        }

        DatabaseHelper dbHelper = new DatabaseHelper(this);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // From here on the old custom data is gone, which is why the space and archive checks must
        // come first.
        WordMediaUtil.deleteAllCustomCategories(db);
        CategoryTable.deleteAllCustom(db);
        // The service object can handle more than one intent, so names cached by an earlier
        // restore are cleared before new ids are assigned.
        mCategoryMap.clear();
        // Read before the import starts because importWord sets this id on every word it inserts.
        mCustomPosId = PosTable.getCustom(db).getId();

        try {
            restoreFromZip(db, path);
        } catch (IOException e) {
            Log.e(TAG, "Restore failed", e);
            sendMessage(MSG_RESTORE_ERROR);
            return;
        }
        sendMessage(MSG_RESTORE_FINISH);
    }

    private void restoreFromZip(SQLiteDatabase db, Uri path) throws IOException {
        InputStream fileInputStream = getContentResolver().openInputStream(path);
        ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fileInputStream));
        try {
            ZipEntry ze;
            while ((ze = zis.getNextEntry()) != null) {
                String name = ze.getName();
                Log.d(TAG, "Retrieving file from archive: " + name);
                if (name.endsWith(".csv")) {
                    // The reader wraps the zip stream directly and is not closed, because closing
                    // it would close the zip stream and end the loop over the remaining entries.
                    importFromCsv(db, new InputStreamReader(zis));
                } else if (name.endsWith(".m4a")) {
                    File soundFile = new File(PathUtil.SOUND_DIR_PATH, ze.getName());
                    // Canonical paths resolve any ".." in the entry name before it is compared
                    // with the sound directory, so the check is made on the real location the file
                    // would be written to.
                    FileUtil.assertFilePath(soundFile.getCanonicalPath(),
                            PathUtil.SOUND_DIR_PATH.getCanonicalPath());
                    uzipFiles(soundFile, zis);
                } else if (name.endsWith(".jpg")) {
                    File imageFile = new File(PathUtil.IMAGE_DIR_PATH, ze.getName());
                    FileUtil.assertFilePath(imageFile.getCanonicalPath(),
                            PathUtil.IMAGE_DIR_PATH.getCanonicalPath());
                    uzipFiles(imageFile, zis);
                }
            }
        } finally {
            zis.close();
        }
    }

    private void uzipFiles(File soundFile, ZipInputStream zis) throws IOException {
        // The target directory may not exist yet after the custom categories were deleted, so it
        // is created first.
        soundFile.getParentFile().mkdirs(); //make soundFile.getParentFile() directory if .getParentFile() doesn't exists
        OutputStream out = new FileOutputStream(soundFile);
        byte[] buf = new byte[1024];
        try {
            int len;
            // On a ZipInputStream, read returns -1 at the end of the current entry, so this copies
            // just one entry.
            while ((len = zis.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } finally {
            out.close();
        }
    }

    private void importFromCsv(SQLiteDatabase db, Reader reader) throws IOException {
        Log.d(TAG, "Import custom items from CSV");
        CSVReader csv = new CSVReader(reader);
        String[] row;
        // Rows go in file order, and importCategory must run before importWord, because importWord
        // unboxes the map entry that importCategory creates.
        while ((row = csv.readNext()) != null) {
            importCategory(db, row);
            importWord(db, row);
        }
    }

    private void importCategory(SQLiteDatabase db, String[] row) {
        String category = row[CSV_COLUMN_CATEGORY];
        // Rows repeat a category once per word, so only the first occurrence inserts a category.
        // Two rows "Fruit,a.jpg,apple,Apple" and "Fruit,b.jpg,banana,Banana" give one category
        // insert and two word inserts.
        if (mCategoryMap.containsKey(category)) {
            return;
        }

        // The CSV holds one name per category, and it fills both constructor arguments.
        Category cat = new Category(category, category);
        cat.setCustom(true);

        long catId = CategoryTable.insert(db, cat);
        mCategoryMap.put(category, catId);
    }

    private void importWord(SQLiteDatabase db, String[] row) {
        String keyword = row[CSV_COLUMN_KEYWORD];
        // Rows written for empty categories have no keyword, so they only create the category.
        if (TextUtils.isEmpty(keyword)) {
            return;
        }

        String category = row[CSV_COLUMN_CATEGORY];
        long categoryId = mCategoryMap.get(category);

        Word word = new Word(categoryId);
        word.setPosId(mCustomPosId);
        word.setImage(row[CSV_COLUMN_IMAGE]);
        word.setKeyword(keyword);
        word.setWord(row[CSV_COLUMN_WORD]);
        word.setSelected(true);
        word.setCustom(true);
        word.setAllAges(true);
        WordTable.insert(db, word);
    }

    private void sendMessage(String message) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(message));
    }

    public long getFileSize(Uri uri) {
        long fileSize = -1;
        // Only content URIs are queried; any other scheme keeps -1.
        if (uri.getScheme().equals("content")) {
            Cursor returnCursor =
                    getContentResolver().query(uri, null, null, null, null);
            try {
                if (returnCursor != null && returnCursor.moveToFirst()) {
                    int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
                    fileSize = returnCursor.getLong(sizeIndex);
                    Log.d("Base backup", "getFileSIZE by cursor = " + fileSize);
                }
            } finally {
                if (returnCursor != null) {
                    returnCursor.close();
                }
            }
        }
        return fileSize;
    }


}
