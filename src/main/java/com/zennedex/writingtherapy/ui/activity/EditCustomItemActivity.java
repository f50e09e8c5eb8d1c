/*
 * Lets the user create or edit a custom word entry made of a typed name, a picture from the
 * gallery or camera, and an optional short voice recording. onCreate opens a writable database and
 * builds the working item from the stored word, or starts a new selected custom word in the
 * requested category. It then binds the views and wires the buttons. A recording's file name is a
 * millisecond timestamp kept as the item's keyword. A new picture stays a temporary URI until
 * saving copies it into app storage, removes replaced files and inserts or updates the row.
 */
package com.zennedex.writingtherapy.ui.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennedex.therappylib.ui.activity.BaseTherapyActivity;
import com.zennedex.therappylib.ui.dialog.AlertDialogFragment;
import com.zennedex.therappylib.util.AppUtil;
import com.zennedex.therappylib.util.ChooserUtil;
import com.zennedex.therappylib.util.HwUtil;
import com.zennedex.therappylib.util.Log;
import com.zennedex.therappylib.util.PermissionsUtils;
import com.zennedex.writingtherapy.R;
import com.zennedex.writingtherapy.database.DatabaseHelper;
import com.zennedex.writingtherapy.database.WordTable;
import com.zennedex.writingtherapy.database.model.Word;
import com.zennedex.writingtherapy.util.PathUtil;
import com.zennedex.writingtherapy.util.PrefUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.regex.Pattern;

public class EditCustomItemActivity extends BaseTherapyActivity implements
        AlertDialogFragment.AlertDialogListener {

    private final static String TAG = "EditCustomItemActivity";

    /**
     * Long extra naming the category a new word is created in; read only when no item id is given,
     * and -1 is used if it is absent.
     */
    public final static String ARG_CATEGORY_ID = "category_id";

    /**
     * Long extra with the id of the word to edit; when it is absent the -1 default puts the screen
     * in create mode.
     */
    public final static String ARG_ITEM_ID = "item_id";

    public static final String KEY_KEYWORD = "keyword";

    public static final String KEY_TEMP_IMAGE_PATH = "temp_image_path";

    public static final String KEY_TAKE_PHOTO_PATH = "take_photo_path";

    private static final int REQUEST_CHOOSE_PHOTO = 1;

    private static final int REQUEST_TAKE_PHOTO = 2;

    private static final long SECOND = 1000;

    /**
     * 10 * 1000 = 10000 ms, so a recording is stopped automatically after ten seconds by
     * mStopRecorderRunnable.
     */
    private static final int RECORD_STOP_DELAY = 10 * (int) SECOND;

    /**
     * Runs the delayed auto-stop and the delayed re-enabling of the stop button; both are removed
     * when the sound is deleted.
     */
    private Handler mHandler = new Handler();

    private EditText mNameEdit;

    private View mRecordButton;

    private View mStopButton;

    private View mPlayButton;

    private View mDeleteButton;

    private ImageView mImageView;

    private View mTakePhotoButton;

    private View mChoosePhotoButton;

    private View mDoneButton;

    private View mCancelButton;

    private View mCenterView;

    /**
     * URI string of a picture picked or taken in this session and not yet stored; null means the
     * image was not changed.
     */
    private String mTempImagePath;

    /**
     * URI the camera app writes to, kept across restarts so the camera result can still be read.
     */
    private Uri mTakePhotoPath;

    private SQLiteDatabase mDatabase;

    /**
     * Working item that collects all edits and is the one written to the database on save.
     */
    private Word mEditItem;

    /**
     * Stored word being edited, or null when creating; many branches use this null to tell create
     * mode from edit mode.
     */
    private Word mOriginalItem;

    private MediaRecorder mRecorder;

    private MediaPlayer mPlayer;

    /**
     * Shares the stop path with the stop button, so an automatic stop updates the buttons the same
     * way.
     */
    private Runnable mStopRecorderRunnable = new Runnable() {
        @Override
        public void run() {
            EditCustomItemActivity.this.onStopButton();
        }
    };

    /**
     * Letters with diacritics for the chosen language; it stays null unless the language is de, es
     * or fr.
     */
    private String mAccentAlphabet;

    private String mEnglishAlphabet;

    private boolean isTablet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.wt_activity_edit_custom_item);

        // From Android 15 edge-to-edge display is enforced, so the root view is told to pad itself
        // for the system bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {

            findViewById(R.id.root).setFitsSystemWindows(true);
        }


        mDatabase = new DatabaseHelper(this).getWritableDatabase();

        isTablet = getResources().getBoolean(R.bool.tablet_screen);

        // Order matters: the alphabets must exist before the name filter is installed, and the
        // item and views must exist before loadContentView reads them.
        initLanguage();
        initEditItem();
        bindContentView();
        loadContentView();
    }

    private void initEditItem() {

        long itemId = getIntent().getLongExtra(ARG_ITEM_ID, -1);

        if (itemId != -1) {

            mOriginalItem = WordTable.getWord(mDatabase, itemId);
            // mEditItem is built from the stored word, and the stored word is kept so its sound
            // and image can be compared and removed on save or cancel.
            mEditItem = new Word(mOriginalItem);

        } else {

            long categoryId = getIntent().getLongExtra(ARG_CATEGORY_ID, -1);

            // A new word starts as selected and custom in the requested category, with no image or
            // recording yet.
            mEditItem = new Word(categoryId);
            mEditItem.setSelected(true);
            mEditItem.setCustom(true);
        }
    }

    /**
     * Shows the state with no recording; the delete button becomes INVISIBLE, so it keeps its
     * place in the layout.
     */
    private void hidePlayButtons() {
        mRecordButton.setVisibility(View.VISIBLE);

        mPlayButton.setVisibility(View.GONE);

        mDeleteButton.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Closes the database, releases any recorder and player, and drops the pending auto-stop
        // so it cannot call onStopButton on a destroyed screen.
        mDatabase.close();
        stopRecording();
        stopPlaying();
        mHandler.removeCallbacks(mStopRecorderRunnable);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Back press discards an unsaved recording in the same way as the cancel button.
        onCancelItem();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker or camera leaves the current image and the saved camera URI
        // unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case REQUEST_CHOOSE_PHOTO:

                handleChoosePhotoResult(data);
                break;

            case REQUEST_TAKE_PHOTO:

                handleTakePhotoResult();
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // The keyword is saved so that the record and play buttons can be rebuilt after a restart,
        // and the temp image is saved so the preview can be redrawn.
        savedInstanceState.putString(KEY_TEMP_IMAGE_PATH, mTempImagePath);
        savedInstanceState.putParcelable(KEY_TAKE_PHOTO_PATH, mTakePhotoPath);
        savedInstanceState.putString(KEY_KEYWORD, mEditItem.getKeyword());
    }

    @Override
    protected void onResume() {

        super.onResume();

        // Only on tablets the window is resized to dialog size with a transparent background; this
        // is reapplied on each resume.
        if (!isTablet) {
            return;
        }

        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams params = window.getAttributes();
        params.height = getResources().getDimensionPixelOffset(R.dimen.dialog_max_height);
        params.width = getResources().getDimensionPixelOffset(R.dimen.dialog_max_width);
        window.setAttributes(params);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        mTempImagePath = savedInstanceState.getString(KEY_TEMP_IMAGE_PATH);
        mTakePhotoPath = savedInstanceState.getParcelable(KEY_TAKE_PHOTO_PATH);
        mEditItem.setKeyword(savedInstanceState.getString(KEY_KEYWORD));

        // A restored keyword means a recording exists, so play and delete are shown instead of
        // record.
        if (mEditItem.getKeyword() != null) {

            mRecordButton.setVisibility(View.GONE);

            mPlayButton.setVisibility(View.VISIBLE);

            mDeleteButton.setVisibility(View.VISIBLE);

            mStopButton.setVisibility(View.GONE);

        } else {

            mRecordButton.setVisibility(View.VISIBLE);

            mPlayButton.setVisibility(View.GONE);

            mDeleteButton.setVisibility(View.GONE);

            mStopButton.setVisibility(View.GONE);
        }

        if (mTempImagePath != null) {
            ImageLoader.getInstance().displayImage(mTempImagePath, mImageView);
        }
    }


    private void bindContentView() {
        mNameEdit = findViewById(R.id.nameEdit);
        mRecordButton = findViewById(R.id.recordButton);
        mStopButton = findViewById(R.id.stopButton);
        mPlayButton = findViewById(R.id.playButton);
        mDeleteButton = findViewById(R.id.deleteButton);
        mImageView = findViewById(R.id.image);
        mChoosePhotoButton = findViewById(R.id.choosePhoto);
        mTakePhotoButton = findViewById(R.id.takePhoto);
        mCancelButton = findViewById(R.id.cancelButton);
        mDoneButton = findViewById(R.id.doneButton);
        mCenterView = findViewById(R.id.centerPadding);


        // Without a camera, the take-photo button and the spacer beside it are both hidden.
        if (!HwUtil.checkCameraHardware(this)) {
            mCenterView.setVisibility(View.GONE);
            mTakePhotoButton.setVisibility(View.GONE);
        }
    }

    private void loadContentView() {

        mRecordButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                EditCustomItemActivity.this.onRecordButton();
            }
        });

        mStopButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                EditCustomItemActivity.this.onStopButton();
            }
        });

        mPlayButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                EditCustomItemActivity.this.onPlayButton();
            }
        });

        mDeleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                EditCustomItemActivity.this.onDeleteButton();
            }
        });

        mChoosePhotoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                EditCustomItemActivity.this.onChoosePhotoButton();
            }
        });

        mTakePhotoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                EditCustomItemActivity.this.onTakePhotoButton();
            }
        });

        mDoneButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                EditCustomItemActivity.this.onSaveItem();
            }
        });

        mCancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                EditCustomItemActivity.this.onCancelItem();
            }
        });

        if (mOriginalItem == null) {

            applyTextFilter();

        } else {

            // The stored name is set before the filter is installed, so the existing text is
            // neither filtered nor cut to 13 characters.
            mNameEdit.setText(mOriginalItem.getWord());
            applyTextFilter();
            Uri imageUri = PathUtil.getImageUri(mOriginalItem.getImage());
            ImageLoader.getInstance().displayImage(imageUri.toString(), mImageView);

            // In edit mode a device without a microphone gets no record button, but an existing
            // recording can still be played or deleted.
            if (!HwUtil.checkMicrophoneHardware(this)) {
                mRecordButton.setVisibility(View.GONE);
            }

            // With no stored recording the default button state from the layout stays as it is.
            if (mEditItem.getKeyword() == null) {
                return;
            }

            mRecordButton.setVisibility(View.GONE);

            mPlayButton.setVisibility(View.VISIBLE);

            mDeleteButton.setVisibility(View.VISIBLE);

            mStopButton.setVisibility(View.GONE);
        }
    }

    private void applyTextFilter() {

        // Keeps only characters found in the allowed alphabets and checks each one after
        // lowercasing. Returning null accepts the typed text as it is, so "Ab" stays "Ab", while
        // "Ab1" drops the '1' and is replaced by the lowercased "ab".
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source,
                                       int start,
                                       int end,
                                       android.text.Spanned dest,
                                       int dstart,
                                       int dend) {

                StringBuilder sb = new StringBuilder(end - start);
                boolean isCorrect = true;
                String input = source.toString().toLowerCase();
                for (int i = start; i < end; i++) {

                    CharSequence character = input.subSequence(i, i + 1);

                    if (isCharAllowed(character)) {
                        sb.append(character);
                    } else {
                        isCorrect = false;
                    }
                }

                // When every character passed, null tells the EditText to keep the original input,
                // including its original case.
                if (isCorrect) {
                    return null;
                }

                // Spans of styled input, such as the keyboard's composing text, are copied onto
                // the filtered text so that editing keeps working.
                if (source instanceof Spanned) {
                    SpannableString sp = new SpannableString(sb);
                    TextUtils.copySpansFrom(
                            (Spanned) source,
                            start,
                            sb.length(),
                            null,
                            sp,
                            0);
                    return sp;
                } else {
                    return sb;
                }
            }
        };
        // The character filter runs first and the length filter then caps the name at 13
        // characters.
        mNameEdit.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(13)});
    }

    private void onRecordButton() {
        // Without the audio permission only the request is made; the user must press record again
        // once permission is granted.
        if (!PermissionsUtils.isPermissionGranted(Manifest.permission.RECORD_AUDIO, this)) {

            PermissionsUtils.requestMicrophonePermission(this);
            return;
        }
        try {
            startRecording();
        } catch (IOException ex) {
            Log.e(TAG, "startRecording failed", ex);
            return;
        } catch (IllegalStateException e) {
            // The microphone is busy because it is used by another
            // application. We will show an error.
            Toast.makeText(this, R.string.microphone_is_busy, Toast.LENGTH_LONG).show();
            // When start() fails, the keyword has already been set, so the partly created
            // timestamp file is deleted and the keyword is cleared.
            mRecorder.release();
            mRecorder = null;

            File file = new File(PathUtil.getSoundPath(mEditItem.getKeyword()));
            if (file.exists()) {
                file.delete();
            }

            mEditItem.setKeyword(null);
            return;
        }
        // Recording started: the ten-second auto-stop is scheduled and record is swapped for stop.
        mHandler.postDelayed(mStopRecorderRunnable, RECORD_STOP_DELAY);
        mRecordButton.setVisibility(View.GONE);
        mStopButton.setVisibility(View.VISIBLE);
    }

    private void onStopButton() {

        stopRecording();
        // Removing the callback keeps the auto-stop from firing again after a manual stop.
        mHandler.removeCallbacks(mStopRecorderRunnable);
        mPlayButton.setVisibility(View.VISIBLE);
        mDeleteButton.setVisibility(View.VISIBLE);
        mStopButton.setVisibility(View.GONE);
    }

    private void onPlayButton() {
        startPlaying();
    }

    private void onDeleteButton() {

        stopPlaying();
        deleteCurrentSound();
        hidePlayButtons();
        // A null token clears every pending task on this handler, including the auto-stop and the
        // stop-button re-enable.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Clears the keyword and deletes the sound file only when it is not the stored word's own
     * sound. For example, when editing a word whose keyword is A and recording B, a cancel deletes
     * B and keeps A; A is removed only when the word is saved.
     */
    private void deleteCurrentSound() {

        String keyword = mEditItem.getKeyword();
        mEditItem.setKeyword(null);

        if (mOriginalItem == null
                || !TextUtils.equals(mOriginalItem.getKeyword(), keyword)) {

            if (keyword != null) {
                String path = PathUtil.getSoundPath(keyword);
                File file = new File(path);
                file.delete();
            }
        }
    }

    private void onChoosePhotoButton() {
        ChooserUtil.onImagePick(this, REQUEST_CHOOSE_PHOTO);
    }

    private void handleChoosePhotoResult(Intent data) {
        Log.d("WT: Edit Custom Item Activity ", "choose photo Uri data =" + data.getData());
        if (!data.getDataString().contains("content://")) {
            Log.d(TAG, "handleChoosePhotoResult: ERRORRR!!");
        } else {
            updateCurrentImage(data.getData());
        }

    }

    private void onTakePhotoButton() {
        // Returns the URI the camera will write to; it is read back in handleTakePhotoResult.
        mTakePhotoPath = AppUtil.onTakePhotoButton(this, REQUEST_TAKE_PHOTO);
    }

    private void handleTakePhotoResult() {
        updateCurrentImage(mTakePhotoPath);
    }

    private void updateCurrentImage(Uri imageUri) {
        if (imageUri == null) {
            return;
        }

        // The previous temporary picture is looked for in the cache's photos folder by its last
        // path segment and removed, so replacing a picture does not leave cached copies behind.
        if (mTempImagePath != null) {
            File file = new File(getCacheDir(), "photos/" + Uri.parse(mTempImagePath).getLastPathSegment());
            if (file.exists()) {
                file.delete();
            }
        }
        mTempImagePath = imageUri.toString();

        if (mTempImagePath == null) {
            return;
        }
        Log.d("CT: Edit Custom Item Activity", "display image Path =" + mTempImagePath);
        ImageLoader.getInstance().displayImage(imageUri.toString(), mImageView);
    }

    private void onSaveItem() {
        if (!validateData()) {
            return;
        }

        String name = mNameEdit.getText().toString();

        mEditItem.setWord(name);
        // A language is stored only for names with diacritic letters and only when the chosen
        // language has a diacritic alphabet.
        if (hasAccentLetters(name) && mAccentAlphabet != null) {
            mEditItem.setLanguage(PrefUtil.getLanguage(this));
        } else {
            mEditItem.setLanguage(null);
        }
        mEditItem.setLength(name.length());
        mEditItem.setAllAges(true);

        if (mTempImagePath != null) {
            // The image is named after the current time in milliseconds, as in "<millis>.jpg"; the
            // file on disk gets an extra "wt_" prefix from storeCurrentImage.
            String imageName = Long.toString(System.currentTimeMillis())
                    + ".jpg";

            try {
                storeCurrentImage(imageName);
            } catch (IOException e) {
                Log.e(TAG, "Unable to store image", e);
                showErrorMessage(R.string.wt_custom_word_error_save);
                return;
            }

            mEditItem.setImage(imageName);

            // The old image file is deleted only after the new one was written, so a failed store
            // leaves the stored word intact.
            if (mOriginalItem != null) {

                Uri originalImageUri = PathUtil.getImageUri(mOriginalItem.getImage());
                File file = new File(originalImageUri.getPath());
                file.delete();
            }
        }

        if (mOriginalItem == null) {
            WordTable.insert(mDatabase, mEditItem);
        } else {
            // Removes the stored word's sound file when the recording was replaced or deleted
            // during this edit.
            if (mOriginalItem.getKeyword() != null
                    && !mOriginalItem.getKeyword().equals(mEditItem.getKeyword())) {
                String soundPath = PathUtil.getSoundPath(mOriginalItem.getKeyword());
                File file = new File(soundPath);
                file.delete();
            }

            WordTable.update(mDatabase, mEditItem);
        }

        // RESULT_OK tells the caller that a word was inserted or updated.
        setResult(RESULT_OK);
        finish();
    }

    private boolean hasAccentLetters(String s) {

        // Builds a pattern that matches when any character of the diacritic alphabet appears
        // anywhere in the lowercased name; the alphabet is placed inside a character class without
        // escaping.
        String str = "^.*[" + mAccentAlphabet + "]+.*";
        Pattern pattern = Pattern.compile(str);
        return pattern.matcher(s.toLowerCase()).matches();
    }

    private void initLanguage() {

        // Only de, es and fr have a diacritic alphabet; any other language leaves mAccentAlphabet
        // null.
        String language = PrefUtil.getLanguage(this);
        switch (language) {
            case "de":
                mAccentAlphabet = getString(R.string.wt_alphabet_diacritic_de);
                break;

            case "es":
                mAccentAlphabet = getString(R.string.wt_alphabet_diacritic_es);
                break;

            case "fr":
                mAccentAlphabet = getString(R.string.wt_alphabet_diacritic_fr);
                break;
        }

        mEnglishAlphabet = getString(R.string.wt_alphabet_en);
    }

    /**
     * Decodes the temporary picture, writes it as a JPEG at quality 100 into the custom photos
     * folder under "wt_" plus the given name, and then deletes the cached temp file. Any decode or
     * write failure throws IOException, so onSaveItem stops before the database is touched.
     */
    private void storeCurrentImage(String imageName) throws IOException {
        String originPath = mTempImagePath;

        if (!PathUtil.IMAGE_DIR_PATH.exists()) {
            PathUtil.IMAGE_DIR_PATH.mkdir();
        }

        // loadImageSync blocks until the image is decoded and returns null on failure, which is
        // turned into an IOException.
        Bitmap bitmap = ImageLoader.getInstance().loadImageSync(originPath);
        if (bitmap == null) {
            throw new IOException("Unable to load image");
        }

        FileOutputStream fileOutputStream = null;

        try {
            // getCustomImageUri creates the empty target file, and this stream then overwrites it.
            fileOutputStream = new FileOutputStream(getCustomImageUri("wt_" + imageName).getPath());

            if (!bitmap.compress(CompressFormat.JPEG, 100, fileOutputStream)) {
                throw new IOException("Unable to store image to file");
            }

        } finally {

            if (fileOutputStream != null) {

                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    Log.e(TAG, "Failed to close image file", e);
                }
            }
        }

        File file = new File(getCacheDir(), "photos/" + Uri.parse(mTempImagePath).getLastPathSegment());
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Drops a recording made in this session and finishes without setting a result.
     */
    private void onCancelItem() {

        deleteCurrentSound();
        finish();
    }

    private boolean validateData() {

        if (!validateName()) {
            return false;
        }

        if (!validateImage()) {
            return false;
        }

        return true;
    }

    private boolean validateName() {

        String name = mNameEdit.getText().toString();

        // An unchanged name passes at once, so the duplicate check never rejects a word for its
        // own name.
        if (mOriginalItem != null && mOriginalItem.getWord().equals(name)) {
            return true;
        }

        // The name is trimmed only for these checks; "ab " trims to two characters and is rejected
        // as too short.
        if (TextUtils.isEmpty(name.trim())) {
            showErrorMessage(R.string.wt_custom_word_error_name_empty);
            return false;
        } else if (name.trim().length() < 3) {
            showErrorMessage(R.string.wt_edit_item_short_name);
            return false;
        }

        // Names must be unique within the item's category.
        if (WordTable.isWordExist(mDatabase, name, mEditItem.getCategoryId())) {
            showErrorMessage(R.string.wt_custom_word_error_name_exist);
            return false;
        }

        return true;
    }

    private boolean validateImage() {

        // A word needs either an image it already has or a newly picked one; a new word without a
        // picture fails here.
        if (TextUtils.isEmpty(mEditItem.getImage()) && TextUtils.isEmpty(mTempImagePath)) {
            showErrorMessage(R.string.wt_custom_word_error_image_empty);
            return false;
        }

        return true;
    }

    private void showErrorMessage(int message) {

        AlertDialogFragment dialog = AlertDialogFragment.newInstance("", getString(message));
        dialog.show(getSupportFragmentManager(), null);

        // After the empty-name error is dismissed, the keyboard is brought back to the name field.
        if (message == R.string.wt_custom_word_error_name_empty) {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    AppUtil.requestKeyboard(mNameEdit);
                }
            });
        }
    }

    /**
     * Stops any earlier playback first and then prepares and starts the current keyword's file
     * synchronously; prepare errors are only logged.
     */
    private void startPlaying() {

        stopPlaying();

        mPlayer = new MediaPlayer();
        try {
            String path = PathUtil.getSoundPath(mEditItem.getKeyword());
            mPlayer.setDataSource(path);
            mPlayer.prepare();
            mPlayer.start();
        } catch (IOException e) {
            Log.e(TAG, "prepare() failed", e);
        }
    }

    private void stopPlaying() {
        if (mPlayer == null) {
            return;
        }

        // The player is kept after playback ends and is released only here, on the next play, a
        // delete or destroy.
        mPlayer.stop();
        mPlayer.release();
        mPlayer = null;
    }

    private void startRecording() throws IOException {
        // The user can double press the record button by mistake. If this happens, then the
        // recording will stop immediately.
        // Delay stop button enabling to avoid this issue.
        mStopButton.setClickable(false);
        // Stop is re-enabled after 250 ms.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mStopButton.setClickable(true);
            }
        }, 250);

        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        // MediaRecorder needs the output format set before the output file and encoder, so this
        // call order is required.
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);

        String timestamp = Long.toString(System.currentTimeMillis());
        String mFileName = PathUtil.getSoundPath(timestamp);

        File file = new File(mFileName);

        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdir();
        }

        mRecorder.setOutputFile(mFileName);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);


        try {
            mRecorder.prepare();
        } catch (IOException e) {
            mRecorder.release();
            mRecorder = null;
            throw e;
        }

        // The keyword is set only after prepare succeeds, so a failed prepare leaves the item's
        // sound unchanged.
        mEditItem.setKeyword(timestamp);

        mRecorder.start();
    }

    /**
     * Does nothing when no recording is active, so it is safe to call from onDestroy and from the
     * stop path.
     */
    private void stopRecording() {
        if (mRecorder == null) {
            return;
        }

        mRecorder.stop();
        mRecorder.release();
        mRecorder = null;
    }

    @Override
    public void onDialogButtonClick(AlertDialogFragment dialog) {
    }

    @Override
    public void onDialogCancel(AlertDialogFragment dialog) {
    }

    /**
     * The single lowercased character must occur in the concatenation of the English alphabet and
     * the diacritic alphabet.
     */
    private boolean isCharAllowed(CharSequence character) {
        return (mEnglishAlphabet + mAccentAlphabet).contains(character);
    }

    /**
     * Uses the internal files/photos folder when it exists. Otherwise it uses a photos folder
     * under the external files directory when storage is mounted, or under internal storage, and
     * creates that folder. It returns a file URI to a newly created file in the chosen folder.
     */
    protected Uri getCustomImageUri(String fileName) {
        File photoFile;
        File directory = new File(getFilesDir() + "/photos");
        if (directory.exists()) {
            photoFile = createMediaFile(directory, fileName);
        } else {
            String path = Environment.getExternalStorageState()
                    .equals(Environment.MEDIA_MOUNTED) ? getExternalFilesDir(null)
                    .getAbsolutePath() : getFilesDir().getAbsolutePath();
            File hiddenDirectory = new File(path + "/photos");
            if (!hiddenDirectory.exists()) {
                hiddenDirectory.mkdir();
            }
            photoFile = createMediaFile(hiddenDirectory, fileName);
        }
        return Uri.fromFile(photoFile);
    }

    /**
     * Creates the file if it is missing; an IOException is only printed, and the File is returned
     * either way.
     */
    private File createMediaFile(File parentDir, String name) {
        File photoFile = new File(parentDir, name);
        try {
            photoFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return photoFile;
    }
}
