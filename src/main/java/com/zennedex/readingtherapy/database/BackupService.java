/*
 * Exports the user's custom categories and words to a zip archive at a caller-chosen Uri, and
 * imports such an archive back, running each request on the IntentService worker thread. Callers
 * start work through the two static helpers, and onHandleIntent dispatches on the intent's action
 * to the backup or restore path. Backup writes a UTF-8 CSV into the cache directory, collects the
 * image files the words name, and zips them without folders into the destination. Restore checks
 * free space and the archive, deletes the existing custom data, then replays the CSV rows into the
 * database and copies the .jpg entries into the image directory. Outcomes reach the rest of the
 * app only as local broadcasts.
 */
package com.zennedex.readingtherapy.database;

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

import com.zennedex.readingtherapy.database.model.Category;
import com.zennedex.readingtherapy.database.model.Word;
import com.zennedex.readingtherapy.util.PathUtil;
import com.zennedex.readingtherapy.util.WordMediaUtil;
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

public class BackupService extends IntentService
{
    /**
     * Local broadcast actions sent by sendMessage. Backup and restore each send one of their pair
     * when they end normally or after an IOException.
     */
    public static final String MSG_BACKUP_FINISH = "msg.backup.FINISH";
    public static final String MSG_BACKUP_ERROR = "msg.backup.ERROR";
    public static final String MSG_RESTORE_FINISH = "msg.restore.FINISH";
    public static final String MSG_RESTORE_ERROR = "msg.restore.ERROR";

    private static final String ACTION_BACKUP = "action.BACKUP";
    private static final String ACTION_RESTORE = "action.RESTORE";

    private static final String EXTRA_RESTORE_NAME = "extra.restore.NAME";
    /**
     * Name of the staged CSV in the cache directory and of its entry in the archive;
     * clearTempFiles deletes this same path.
     */
    private static final String BACKUP_CSV_FILE = "rtdata.csv";

    /**
     * Column positions of each CSV row, which export and import must agree on. Word rows fill all
     * eight, while category-only rows fill just the category column.
     */
    private static final int CSV_COLUMN_CATEGORY = 0;
    private static final int CSV_COLUMN_TYPE = 1;
    private static final int CSV_COLUMN_IMAGE = 2;
    private static final int CSV_COLUMN_STIMULUS_TEXT = 3;
    private static final int CSV_COLUMN_CORRECT_TEXT = 4;
    private static final int CSV_COLUMN_OPTION_1 = 5;
    private static final int CSV_COLUMN_OPTION_2 = 6;
    private static final int CSV_COLUMN_OPTION_3 = 7;
    private static final int CSV_COLUMN_COUNT = 8;

    private static final String TAG = "BackupService";
    /**
     * Maps category name to the row id inserted during the current restore. importFromCsv calls
     * importCategory before importWord on every row, so each word's category is already in the map
     * when the word is inserted. The map is cleared at the start of each restore because the
     * service instance can handle more than one intent.
     */
    private HashMap<String, Long> mCategoryMap = new HashMap<>();

    /**
     * Queues a backup into the document at uri; the Uri travels as the intent's data and is opened
     * for writing through the ContentResolver.
     */
    public static void startActionBackup(Context context, Uri uri)
    {
        Intent intent = new Intent(context, BackupService.class);
        intent.setAction(ACTION_BACKUP);
        intent.setData(uri);
        context.startService(intent);
    }

    /**
     * Queues a restore from the archive at uri; getFileSize can only measure content: Uris.
     */
    public static void startActionRestore(Context context, Uri uri)
    {
        Intent intent = new Intent(context, BackupService.class);
        intent.setAction(ACTION_RESTORE);
        intent.setData(uri);
        context.startService(intent);
    }

    public BackupService()
    {
        super("BackupService");
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        if(null == intent)
        {
            return;
        }

        final String action = intent.getAction();

        // Any other action falls through, and nothing is broadcast.
        if(ACTION_BACKUP.equals(action))
        {
            Log.d(TAG, "onHandleIntent dat = " + intent.getData().getPath());
            handleActionBackup(intent.getData());
        }
        else if(ACTION_RESTORE.equals(action))
        {
            handleActionRestore(intent.getData());
        }
    }

    private void handleActionBackup(Uri uri)
    {

        // Both cursors are opened before the try so that the finally block can close them; the
        // category cursor carries the word_count column that exportToCsv reads.
        final SQLiteDatabase db = new DatabaseHelper(this).getReadableDatabase();
        final Cursor wordCursor = WordTable.selectWordsForBackup(db);
        final Cursor categoryCursor = CategoryTable.queryAllCustom(db);

        try
        {
            // The CSV is fully written and closed before zipping, because zipBackup reads it back
            // from the cache file.
            Set<String> files = exportToCsv(wordCursor, categoryCursor, uri);
            zipBackup(files, uri);
        }
        catch(IOException e)
        {
            Log.e(TAG, "Backup exception", e);
            sendMessage(MSG_BACKUP_ERROR);
            return;
        }
        finally
        {
            wordCursor.close();
            categoryCursor.close();
            // The cached CSV is removed on success and failure alike; image files are only read,
            // never deleted.
            clearTempFiles();
        }

        sendMessage(MSG_BACKUP_FINISH);
    }

    /**
     * Writes one CSV row per word row, then one row per custom category that has no words, and
     * returns the paths to archive: the CSV plus each image a word names. The set drops
     * duplicates, so an image shared by several words is archived once.
     */
    private Set<String> exportToCsv(Cursor wordCursor, Cursor categoryCursor, Uri uri) throws IOException
    {
        String columns[];
        Set<String> files = new HashSet<>();
        // The CSV is staged in the app cache and archived under the same bare name, which
        // restoreFromZip recognizes by its .csv ending.
        File csvFile = new File(getCacheDir(), BACKUP_CSV_FILE);
        files.add(csvFile.getPath());

        OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(csvFile), "UTF-8");
        CSVWriter csvWriter = new CSVWriter(writer, ',');

        try
        {
            while(wordCursor.moveToNext())
            {
                // A fresh array is built for every row; columns are found by name, so the cursor
                // from selectWordsForBackup must expose all eight names.
                columns = new String[CSV_COLUMN_COUNT];
                columns[CSV_COLUMN_CATEGORY] = wordCursor.getString(wordCursor.getColumnIndex("category"));
                columns[CSV_COLUMN_TYPE] = wordCursor.getString(wordCursor.getColumnIndex("type"));
                columns[CSV_COLUMN_IMAGE] = wordCursor.getString(wordCursor.getColumnIndex("image"));
                columns[CSV_COLUMN_STIMULUS_TEXT] = wordCursor.getString(wordCursor.getColumnIndex("stimulus_text"));
                columns[CSV_COLUMN_CORRECT_TEXT] = wordCursor.getString(wordCursor.getColumnIndex("correct_text"));
                columns[CSV_COLUMN_OPTION_1] = wordCursor.getString(wordCursor.getColumnIndex("option1"));
                columns[CSV_COLUMN_OPTION_2] = wordCursor.getString(wordCursor.getColumnIndex("option2"));
                columns[CSV_COLUMN_OPTION_3] = wordCursor.getString(wordCursor.getColumnIndex("option3"));

                // Words without an image add no file; otherwise PathUtil turns the stored image
                // name into a file path.
                if(!TextUtils.isEmpty(columns[CSV_COLUMN_IMAGE]))
                {
                    files.add(PathUtil.getImageUri(columns[CSV_COLUMN_IMAGE]).getPath());
                }

                csvWriter.writeNext(columns);
            }

            // One array is reused for all category rows and only its category slot is ever set, so
            // importWord finds no correct text in these rows and the restore recreates just the
            // category.
            final String[] categoryColumns = new String[CSV_COLUMN_COUNT];
            // word_count counts every word in the category regardless of type, so any category
            // with at least one word is skipped below.
            final int wordCountIndex = categoryCursor.getColumnIndex("word_count");
            while(categoryCursor.moveToNext())
            {
                // If the category was already written by a word no need to write in csv again.
                if(categoryCursor.getInt(wordCountIndex) != 0)
                {
                    continue;
                }

                categoryColumns[CSV_COLUMN_CATEGORY] = categoryCursor.getString(categoryCursor.getColumnIndex(CategoryTable.COLUMN_NAME));
                csvWriter.writeNext(categoryColumns);
            }
        }
        finally
        {
            // Closing the CSVWriter flushes and closes the underlying file stream, and it runs
            // even when a cursor read throws.
            csvWriter.close();
        }
        return files;
    }

    /**
     * Streams every collected file into a zip written through the ContentResolver. On an
     * IOException the destination stream is closed, the partly written document is deleted, and
     * the original exception is rethrown to handleActionBackup.
     */
    private void zipBackup(Set<String> files, Uri backupUri) throws IOException
    {
        OutputStream output = getContentResolver().openOutputStream(backupUri);
        ZipOutputStream zipOut = new ZipOutputStream(output);
        try
        {
            addFilesToArchive(zipOut, files);
            // Closing writes the end of the zip; a failure here takes the same cleanup path as a
            // failed copy.
            zipOut.close();
        }
        catch(IOException e)
        {
            Log.e(TAG, "Add file to archive exception", e);
            try
            {
                // The raw output stream is closed directly; a close error is only logged, so the
                // original exception still propagates.
                output.close();
            }
            catch(IOException closeException)
            {
                Log.e(TAG, "Close archive exception", closeException);
            }
            DocumentFile.fromSingleUri(this, backupUri).delete();
            throw e;
        }
    }


    /**
     * Each file becomes one entry named by its bare file name, so directory structure is dropped,
     * and restoreFromZip places .jpg entries straight into the image directory. A missing file
     * throws from FileInputStream before its entry is opened.
     */
    private void addFilesToArchive(ZipOutputStream zipOut, Set<String> files) throws IOException
    {
        for(final String filePath : files)
        {
            InputStream fis = null;
            int length;
            Log.d(TAG, "Adding file to archive: " + filePath);
            byte[] buffer = new byte[1024];
            final File currentFile = new File(filePath);
            fis = new FileInputStream(currentFile);
            try
            {
                zipOut.putNextEntry(new ZipEntry(currentFile.getName()));
                // Copies in 1 KB chunks; read returns -1 at end of file, which ends the loop.
                while((length = fis.read(buffer)) > 0)
                {
                    zipOut.write(buffer, 0, length);
                }
                zipOut.closeEntry();
            }
            finally
            {
                fis.close();
            }
        }
    }

    /**
     * Deletes only the CSV; the result of delete is ignored, so a missing file is not treated as
     * an error.
     */
    private void clearTempFiles()
    {
        File csvFile = new File(getCacheDir(), BACKUP_CSV_FILE);
        csvFile.delete();
    }

    /**
     * Nothing is deleted until two checks pass: enough free space, then the archive check. Only
     * then are custom categories removed and the archive replayed.
     */
    private void handleActionRestore(Uri uri)
    {
        // Example: 10,000 free blocks of 4096 bytes leave 9,996 × 4096 = 40,943,616 bytes, and a
        // larger archive is rejected. The size compared is that of the compressed archive, not of
        // its unpacked contents.
        final StatFs stats = new StatFs(getExternalFilesDir(null).getPath());
        long blockCount = stats.getAvailableBlocksLong();
        long blockSize = stats.getBlockSizeLong();
        // Have 4 blocks less than the available.
        blockCount -= 4;
        long availableBytes = blockCount * blockSize;

        // getFileSize returns -1 when the size is unknown, which passes this check unless fewer
        // than four blocks are free.
        long fileSize = getFileSize(uri);
        if(fileSize > availableBytes)
        {
            sendMessage(MSG_RESTORE_ERROR);
            return;
        }

        // A damaged archive, or a file that is no backup, fails here, before anything is deleted.
        try
        {
            FileUtil.assertBackupArchive(getContentResolver().openInputStream(uri));
        }
        catch(IOException e)
        {
            Log.e(TAG, "Restore failed", e);
            sendMessage(MSG_RESTORE_ERROR);
            return;
        }

        // Existing custom categories and their media are removed before the archive is imported.
        // A restore that fails midway keeps only what was imported up to that point.
        final SQLiteDatabase db = new DatabaseHelper(this).getWritableDatabase();
        WordMediaUtil.deleteAllCustomCategories(db);
        CategoryTable.deleteAllCustom(db);
        // Names mapped by an earlier restore are dropped, since the rows they pointed to were just
        // deleted.
        mCategoryMap.clear();

        try
        {
            restoreFromZip(db, uri);
        }
        catch(IOException e)
        {
            Log.e(TAG, "Restore failed", e);
            sendMessage(MSG_RESTORE_ERROR);
            return;
        }
        sendMessage(MSG_RESTORE_FINISH);
    }

    /**
     * Walks the entries in archive order: a .csv entry is imported into the database, a .jpg entry
     * is written into the image directory, and any other entry is skipped. The order of CSV and
     * images in the archive does not matter, because the two are handled independently.
     */
    private void restoreFromZip(SQLiteDatabase db, Uri restoreUri) throws IOException
    {
        InputStream input = getContentResolver().openInputStream(restoreUri);
        ZipInputStream zipIn = new ZipInputStream(new BufferedInputStream(input));

        try
        {
            ZipEntry entry;
            while((entry = zipIn.getNextEntry()) != null)
            {
                String name = entry.getName();
                Log.d(TAG, "Retrieving file from archive: " + name);
                if(name.endsWith(".csv"))
                {
                    // The reader sees only the current entry, since ZipInputStream reports end of
                    // stream at the entry's end; it is not closed here, because closing an
                    // InputStreamReader closes zipIn too.
                    importFromCsv(db, new InputStreamReader(zipIn));
                }
                else if(name.endsWith(".jpg"))
                {
                    File newFile = new File(PathUtil.IMAGE_DIR_PATH, entry.getName());
                    // Both paths are canonicalized before FileUtil.assertFilePath compares them,
                    // so segments such as .. in the archive's entry name are resolved first.
                    FileUtil.assertFilePath(newFile.getCanonicalPath(), PathUtil.IMAGE_DIR_PATH.getCanonicalPath());
                    uzipFiles(newFile, zipIn);
                }
            }
        }
        finally
        {
            zipIn.close();
        }
    }

    /**
     * Copies the current entry's bytes into newFile, replacing any existing file. The loop ends
     * when zipIn reports the end of the entry, which leaves the stream ready for getNextEntry.
     */
    private void uzipFiles(File newFile, ZipInputStream zipIn) throws IOException
    {
        // Need to create parent
        new File(newFile.getParent()).mkdirs();

        FileOutputStream fos = new FileOutputStream(newFile);
        try
        {
            byte[] buffer = new byte[1024];
            int len;
            while((len = zipIn.read(buffer)) != -1)
            {
                fos.write(buffer, 0, len);
            }
        }
        finally
        {
            fos.close();
        }
    }

    /**
     * Each CSV row recreates its category if needed and then, if the row has correct text, inserts
     * one word.
     */
    private void importFromCsv(SQLiteDatabase db, Reader inStream) throws IOException
    {
        Log.d(TAG, "Import custom items from CSV");
        CSVReader csvReader = new CSVReader(inStream);
        String columns[];

        while((columns = csvReader.readNext()) != null)
        {
            importCategory(db, columns);
            importWord(db, columns);
        }
    }

    /**
     * Creates a custom category the first time a name appears in this restore, with all four
     * exercise selections off; later rows with the same name reuse the stored id. Example: rows
     * named Fruit, Fruit, Tools insert two categories.
     */
    private void importCategory(SQLiteDatabase db, String[] columns)
    {
        final String categoryName = columns[CSV_COLUMN_CATEGORY];

        if(mCategoryMap.containsKey(categoryName))
        {
            return;
        }

        Category category = new Category(categoryName);
        category.setSelectedPhraseCompl(false);
        category.setSelectedPhraseMatch(false);
        category.setSelectedSentenceCompl(false);
        category.setSelectedSentenceMatch(false);
        category.setCustom(true);
        long categoryId = CategoryTable.insert(db, category);
        mCategoryMap.put(categoryName, categoryId);
    }

    /**
     * Rows with empty correct text are category-only rows and insert no word. Otherwise the type
     * column must parse as an int; parseInt throws NumberFormatException, which is not an
     * IOException and is not caught by handleActionRestore.
     */
    private void importWord(SQLiteDatabase db, String[] columns)
    {
        final String correctText = columns[CSV_COLUMN_CORRECT_TEXT];

        if(TextUtils.isEmpty(correctText))
        {
            return;
        }

        final String categoryName = columns[CSV_COLUMN_CATEGORY];
        // The name is present because importCategory ran on this same row first.
        final long categoryId = mCategoryMap.get(categoryName);

        Word word = new Word(categoryId);
        word.setType(Integer.parseInt(columns[CSV_COLUMN_TYPE]));
        word.setImage(columns[CSV_COLUMN_IMAGE]);
        word.setStimulusText(columns[CSV_COLUMN_STIMULUS_TEXT]);
        word.setCorrectText(correctText);
        word.setOption1(columns[CSV_COLUMN_OPTION_1]);
        word.setOption2(columns[CSV_COLUMN_OPTION_2]);
        word.setOption3(columns[CSV_COLUMN_OPTION_3]);

        // Restored words are always marked selected, custom and for all ages, whatever they were
        // at backup time, since the CSV carries none of these flags.
        word.setSelected(true);
        word.setCustom(true);
        word.setAllAges(true);

        WordTable.insert(db, word);
    }

    private void sendMessage(String message)
    {

        // The broadcast stays inside this process, and the intent carries only the action, with no
        // extras.
        LocalBroadcastManager.getInstance(BackupService.this)
                .sendBroadcast(new Intent(message));
    }

    /**
     * For content: Uris, reads OpenableColumns.SIZE from the first row. Returns -1 for any other
     * scheme and for a null or empty cursor; a non-null cursor is closed on every path.
     */
    public long getFileSize(Uri uri)
    {
        if(uri.getScheme().equals("content"))
        {
            final Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            try
            {
                if(cursor != null && cursor.moveToFirst())
                {
                    long size = cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE));
                    Log.d("Base backup", "getFileSIZE by cursor = " + size);
                    return size;
                }
            }
            finally
            {
                if(cursor != null)
                {
                    cursor.close();
                }
            }
        }
        return -1;
    }
}
