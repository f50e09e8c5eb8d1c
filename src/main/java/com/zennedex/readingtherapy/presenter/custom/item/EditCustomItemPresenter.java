/*
 * Backs the screen that creates or edits a custom Word. The constructor opens a writable database
 * and calls initEditItem. That method reads the intent: an "item_id" extra means editing, and
 * mOriginalItem holds the stored word while mEditItem holds a working copy; otherwise a new word
 * is made for the given category. On save, onBeforeSaveItem copies the trimmed field text into
 * mEditItem, then validateData runs, then the row is inserted or updated, and the activity
 * finishes with RESULT_OK. destroy() closes the database opened at construction. The class also
 * tracks a temporary image path and creates files for custom images.
 */
package com.zennedex.readingtherapy.presenter.custom.item;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.EditText;

import com.zennedex.readingtherapy.R;
import com.zennedex.readingtherapy.database.DatabaseHelper;
import com.zennedex.readingtherapy.database.WordTable;
import com.zennedex.readingtherapy.database.model.Word;
import com.zennedex.readingtherapy.ui.activity.EditCustomItemActivity;

import java.io.File;
import java.io.IOException;

public class EditCustomItemPresenter {

    protected EditCustomItemActivity mActivity;
    protected Word mEditItem;
    protected Word mOriginalItem;
    private SQLiteDatabase mDatabase;
    private String mTempImagePath;

    public EditCustomItemPresenter(EditCustomItemActivity activity) {
        mActivity = activity;
        // Opened before initEditItem, which reads from it. initEditItem is called from this
        // constructor, so subclass overrides run before their own constructors finish and may use
        // only the fields set here.
        mDatabase = new DatabaseHelper(mActivity).getWritableDatabase();
        initEditItem();
    }

    protected void initEditItem() {
        // -1 stands for "no item id given", which selects the new-item branch.
        final long itemId = mActivity.getIntent().getLongExtra("item_id", -1);
        if (itemId != -1) {
            mOriginalItem = WordTable.getWord(mDatabase, itemId);
            // Edits go to the copy, so mOriginalItem keeps the stored values that
            // validateUniqueName compares against.
            mEditItem = new Word(mOriginalItem);
        } else {
            // New custom item in the given category
            final long categoryId = mActivity.getIntent().getLongExtra("category_id", -1);
            // A missing category extra gives -1, which is passed to the Word as it is.
            mEditItem = new Word(categoryId);
            mEditItem.setSelected(true);
            mEditItem.setLite(true);
            mEditItem.setCustom(true);
        }
    }

    public void destroy() {
        mDatabase.close();
    }

    public void loadContentView() {
        // New items have no stored values, so the fields keep their initial content.
        if (mOriginalItem == null) {
            return;
        }
        onLoadExistingItem();
    }

    protected void onLoadExistingItem() {
        mActivity.getCorrectEdit().setText(mOriginalItem.getCorrectText());
        mActivity.getOption1Edit().setText(mOriginalItem.getOption1());
        mActivity.getOption2Edit().setText(mOriginalItem.getOption2());
        mActivity.getOption3Edit().setText(mOriginalItem.getOption3());
    }

    public String getTempImagePath() {
        return mTempImagePath;
    }

    public void setTempImagePath(final String imagePath) {
        // Remove the previous temporary image from the cache
        if (mTempImagePath != null) {
            // Deletes the cached file that has the same last path segment as the previous path,
            // under the cache "photos/" folder; passing null just removes the old file.
            final File cachedFile = new File(mActivity.getCacheDir(), "photos/" + Uri.parse(mTempImagePath).getLastPathSegment());
            if (cachedFile.exists()) {
                cachedFile.delete();
            }
        }
        mTempImagePath = imagePath;
    }

    public void onSaveItem() {
        // Must run before validateData, because validation reads the values copied into mEditItem.
        onBeforeSaveItem();
        if (!validateData()) {
            // On failure the activity stays open with the error shown and nothing is written.
            return;
        }
        // A null original means the item came from the new-item branch, so it is inserted;
        // otherwise the existing row is updated.
        if (mOriginalItem == null) {
            WordTable.insert(mDatabase, mEditItem);
        } else {
            WordTable.update(mDatabase, mEditItem);
        }
        mActivity.setResult(Activity.RESULT_OK);
        mActivity.finish();
    }

    protected void onBeforeSaveItem() {
        mEditItem.setCorrectText(mActivity.getCorrectEdit().getText().toString().trim());
        mEditItem.setOption1(mActivity.getOption1Edit().getText().toString().trim());
        mEditItem.setOption2(mActivity.getOption2Edit().getText().toString().trim());
        mEditItem.setOption3(mActivity.getOption3Edit().getText().toString().trim());
        // Every saved custom item is marked for all ages.
        mEditItem.setAllAges(true);
    }

    public void onCancelItem() {
        mActivity.finish();
    }

    protected boolean validateData() {
        if (!validateOptions()) {
            return false;
        }
        if (!validateUniqueName()) {
            return false;
        }
        return true;
    }

    private boolean validateOptions() {
        // Stops at the first empty field, checked in the order correct, option 1, option 2, option
        // 3, so only one error is shown at a time.
        if (!validateLine(mEditItem.getCorrectText(), mActivity.getCorrectEdit())) {
            return false;
        }
        if (!validateLine(mEditItem.getOption1(), mActivity.getOption1Edit())) {
            return false;
        }
        if (!validateLine(mEditItem.getOption2(), mActivity.getOption2Edit())) {
            return false;
        }
        if (!validateLine(mEditItem.getOption3(), mActivity.getOption3Edit())) {
            return false;
        }
        return true;
    }

    protected boolean validateLine(final String line, final EditText lineEdit) {
        // True for null or ""; because input is trimmed first, "  " becomes "" and is rejected.
        if (TextUtils.isEmpty(line)) {
            mActivity.showErrorMessage(R.string.rt_custom_word_error_line_empty, lineEdit);
            return false;
        }
        return true;
    }

    private boolean validateUniqueName() {
        final String newName = mEditItem.getCorrectText();
        // When editing, an unchanged answer skips the lookup so the item cannot clash with itself;
        // for example "cat" saved again as "cat" passes. The comparison is case-sensitive.
        if (mOriginalItem != null && mOriginalItem.getCorrectText().equals(newName)) {
            return true;
        }
        if (WordTable.isWordExist(mDatabase, mEditItem)) {
            // A null EditText means the name error is not tied to a particular field.
            mActivity.showErrorMessage(R.string.rt_custom_word_error_name_exist, null);
            return false;
        }
        return true;
    }

    protected Uri getCustomImageUri(final String imageName) {
        // Uses the internal files/photos folder if it already exists. Otherwise it uses the
        // external files directory when storage is mounted, falling back to internal storage, and
        // creates a photos folder there.
        final File internalPhotoDir = new File(mActivity.getFilesDir() + "/photos");
        File mediaFile;
        if (internalPhotoDir.exists()) {
            mediaFile = createMediaFile(internalPhotoDir, imageName);
        } else {
            final String mediaPath;
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                mediaPath = mActivity.getExternalFilesDir(null).getAbsolutePath();
            } else {
                mediaPath = mActivity.getFilesDir().getAbsolutePath();
            }
            final File externalPhotoDir = new File(mediaPath + "/photos");
            if (!externalPhotoDir.exists()) {
                externalPhotoDir.mkdir();
            }
            mediaFile = createMediaFile(externalPhotoDir, imageName);
        }
        return Uri.fromFile(mediaFile);
    }

    private File createMediaFile(final File photosDir, final String imageName) {
        final File file = new File(photosDir, imageName);
        try {
            // createNewFile leaves an existing file in place, and the same File is returned even
            // when an IOException is caught and printed.
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }
}
