/*
 * An activity that creates or edits one custom word: a name, a recorded sound clip and a picture,
 * all written to the database when Done is pressed. initEditItem chooses edit or create mode from
 * the intent extras. mOriginalItem is non-null only when editing, and mEditItem is the working
 * copy that recording, deleting and saving change. A sound is stored as a file named by a
 * timestamp keyword kept on mEditItem. A picked or captured picture is held as a URI string in
 * mTempImagePath until saving re-encodes it into the image directory. Cancel and back discard a
 * newly recorded sound; save validates the item, writes the row and removes the original's
 * replaced files.
 */
package com.zennedex.comprehensiontherappy.ui.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennedex.comprehensiontherappy.R;
import com.zennedex.comprehensiontherappy.database.DatabaseHelper;
import com.zennedex.comprehensiontherappy.database.PosTable;
import com.zennedex.comprehensiontherappy.database.WordTable;
import com.zennedex.comprehensiontherappy.database.model.Pos;
import com.zennedex.comprehensiontherappy.database.model.Word;
import com.zennedex.comprehensiontherappy.util.PathUtil;
import com.zennedex.therappylib.ui.activity.BaseTherapyActivity;
import com.zennedex.therappylib.ui.dialog.AlertDialogFragment;
import com.zennedex.therappylib.util.AppUtil;
import com.zennedex.therappylib.util.ChooserUtil;
import com.zennedex.therappylib.util.HwUtil;
import com.zennedex.therappylib.util.Log;
import com.zennedex.therappylib.util.PermissionsUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class EditCustomItemActivity extends BaseTherapyActivity implements AlertDialogFragment.AlertDialogListener {
    public static final String ARG_CATEGORY_ID = "category_id";
    public static final String ARG_ITEM_ID = "item_id";

    // Constants used for activity result
    private static final int REQUEST_CHOOSE_PHOTO = 1;
    /**
     * Request codes passed to the photo picker and camera helpers, then matched in
     * onActivityResult to route each result.
     */
    private static final int REQUEST_TAKE_PHOTO = 2;

    private static final long SECOND = DateUtils.SECOND_IN_MILLIS;
    private static final String TAG = "EditCustomItemActivity";

    // arguments keys for saveInstanceState
    public static final String KEY_TEMP_IMAGE_PATH = "temp_image_path";
    /**
     * The camera URI is saved with the state because handleTakePhotoResult reads it from this
     * field, not from the result intent, and the activity may be recreated while the camera is
     * open.
     */
    public static final String KEY_TAKE_PHOTO_PATH = "take_photo_path";
    public static final String KEY_KEYWORD = "keyword";

    // Views
    private EditText mNameEdit;
    private View mRecordButton;
    private View mStopButton;
    private View mPlayButton;
    private View mDeleteButton;
    private ImageView mImageView;
    private View mChoosePhotoButton;
    private View mTakePhotoButton;
    private View mCancelButton;
    private View mDoneButton;
    private View mCenterView;

    private SQLiteDatabase mDatabase;
    /**
     * mEditItem is the working copy that all edits go to; mOriginalItem stays null in create mode
     * and is the baseline that save and deleteCurrentSound compare against.
     */
    private Word mEditItem;     // edit word
    private Word mOriginalItem;     // original word
    private boolean isTablet;

    /**
     * URI string of the picked or captured picture not yet stored; it stays null until the user
     * chooses one.
     */
    private String mTempImagePath;
    private Uri mTakePhotoPath;
    private MediaRecorder mRecorder;
    private MediaPlayer mPlayer;
    private Handler mHandler = new Handler();

    /**
     * 10 * 1000 = 10000 ms, after which a running recording is stopped automatically by
     * mStopRecorderRunnable.
     */
    private static final int RECORD_STOP_DELAY = 10 * (int) SECOND;    // 10 seconds
    /**
     * Posted when recording starts and removed in onStopButton, so a manual stop cancels the
     * pending automatic stop.
     */
    private Runnable mStopRecorderRunnable = new Runnable() {
        @Override
        public void run() {
            onStopButton();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ct_activity_edit_custom_item);
        // On Android 15 and later the main container is told to fit system windows, so it is
        // padded by the system bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM)
            findViewById(R.id.main_container).setFitsSystemWindows(true);
        // The database is opened once here, used by every table call in this class, and closed in
        // onDestroy.
        mDatabase = new DatabaseHelper(this).getWritableDatabase();
        isTablet = getResources().getBoolean(R.bool.tablet_screen);
        // Must run before loadContentView, which reads mOriginalItem to prefill the views.
        initEditItem();
        bindContentView();
        loadContentView();
    }

    private void initEditItem() {
        long itemId = getIntent().getLongExtra(ARG_ITEM_ID, -1);
        // A missing item id extra yields -1, which selects create mode.
        if (itemId != -1) {    // edit an existing item
            mOriginalItem = WordTable.getWord(mDatabase, itemId);
            // mEditItem is a separate Word built from the original, so that later changes to it,
            // such as a new keyword, can be detected by comparing with mOriginalItem.
            mEditItem = new Word(mOriginalItem);
        } else {      // create a new item
            long categoryId = getIntent().getLongExtra(ARG_CATEGORY_ID, -1);
            mEditItem = new Word(categoryId);

            // New items take the id of the Pos row returned by PosTable.getCustom and are flagged
            // as selected, lite foil and custom.
            Pos pos = PosTable.getCustom(mDatabase);
            mEditItem.setPosId(pos.getId());
            mEditItem.setSelected(true);
            mEditItem.setLiteFoil(true);
            mEditItem.setCustom(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDatabase.close();
        // The recorder and player are released, and all pending handler callbacks are removed, so
        // that no delayed runnable touches views after destruction.
        stopRecording();
        stopPlaying();
        mHandler.removeCallbacksAndMessages(null);
        mHandler.removeCallbacks(mStopRecorderRunnable);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only on tablets the window is resized to the dialog dimensions with a transparent
        // background, so the activity shows as a dialog.
        if (!isTablet) {
            return;
        }
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.height = getResources().getDimensionPixelOffset(R.dimen.dialog_max_height);
        params.width = getResources().getDimensionPixelOffset(R.dimen.dialog_max_width);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setAttributes(params);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed finishes the activity; onCancelItem then discards any newly recorded
        // sound.
        onCancelItem();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("CT: Edit Custom Item Activity onActivityResult", "request code = " + requestCode);
        Log.d("CT: Edit Custom Item Activity onActivityResult", "result code = " + resultCode + " Result is OK =" + (resultCode == RESULT_OK));
        // A cancelled pick or camera capture leaves the current picture unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case REQUEST_CHOOSE_PHOTO:
                Log.d("CT: Edit Custom Item Activity onActivityResult", "choose photo Uri data =" + data.getData());
                handleChoosePhotoResult(data);
                break;
            case REQUEST_TAKE_PHOTO:
                handleTakePhotoResult();
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d("CT: Edit Custom Item Activity ", "On saveInstance state image path = " + mTempImagePath);
        outState.putString(KEY_TEMP_IMAGE_PATH, mTempImagePath);
        outState.putParcelable(KEY_TAKE_PHOTO_PATH, mTakePhotoPath);
        // The keyword is saved so that a recorded sound survives recreation;
        // onRestoreInstanceState sets it back on mEditItem.
        outState.putString(KEY_KEYWORD, mEditItem.getKeyword());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mTempImagePath = savedInstanceState.getString(KEY_TEMP_IMAGE_PATH);
        mTakePhotoPath = savedInstanceState.getParcelable(KEY_TAKE_PHOTO_PATH);
        // Runs after onCreate, so mEditItem and the views already exist here.
        mEditItem.setKeyword(savedInstanceState.getString(KEY_KEYWORD));
        Log.d("CT: Edit Custom Item Activity ", "OnResoreInstanceState image path = " + mTempImagePath);

        // Buttons mirror whether a sound exists: with a keyword, play and delete are shown,
        // otherwise only record. Stop is always hidden because onDestroy has already stopped any
        // recording.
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
        mNameEdit = (EditText) findViewById(R.id.nameEdit);
        mRecordButton = findViewById(R.id.recordButton);
        mStopButton = findViewById(R.id.stopButton);
        mPlayButton = findViewById(R.id.playButton);
        mDeleteButton = findViewById(R.id.deleteButton);
        mImageView = (ImageView) findViewById(R.id.image);
        mChoosePhotoButton = findViewById(R.id.choosePhoto);
        mTakePhotoButton = findViewById(R.id.takePhoto);
        mCancelButton = findViewById(R.id.cancelButton);
        mDoneButton = findViewById(R.id.doneButton);
        mCenterView = findViewById(R.id.centerPadding);
        // Without camera hardware the take-photo button and its spacer view are hidden.
        if (!HwUtil.checkCameraHardware(this)) {
            mCenterView.setVisibility(View.GONE);
            mTakePhotoButton.setVisibility(View.GONE);
        }
    }

    private void loadContentView() {
        // load all listeners
        mRecordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRecordButton();
            }
        });

        mStopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onStopButton();
            }
        });

        mPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPlayButton();
            }
        });

        mDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDeleteButton();
            }
        });

        mChoosePhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onChoosePhotoButton();
            }
        });

        mTakePhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTakePhotoButton();
            }
        });

        mDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSaveItem();
            }
        });

        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelItem();
            }
        });

        // Create mode keeps the layout's default button states; edit mode prefills the name, shows
        // play and delete for the existing sound and loads the stored image.
        if (mOriginalItem == null) {
            return;
        }

        mNameEdit.setText(mOriginalItem.getWord());
        mRecordButton.setVisibility(View.GONE);
        mPlayButton.setVisibility(View.VISIBLE);
        mDeleteButton.setVisibility(View.VISIBLE);
        mStopButton.setVisibility(View.GONE);

        Uri uri = PathUtil.getImageUri(mOriginalItem.getImage());
        ImageLoader.getInstance().displayImage(uri.toString(), mImageView);

    }


    private void onRecordButton() {
        Log.d(TAG, "startRecording");
        // Without the RECORD_AUDIO permission the request is made and nothing is recorded; the
        // user must press record again.
        if (!PermissionsUtils.isPermissionGranted(Manifest.permission.RECORD_AUDIO, this)) {
            PermissionsUtils.requestMicrophonePermission(this);
            return;
        }
        try {
            startRecording();
        } catch (IOException e) {
            Log.e(TAG, "startRecording failed", e);
            return;
        } catch (IllegalStateException e) {
            Toast.makeText(this, R.string.microphone_is_busy, Toast.LENGTH_LONG).show();
            mRecorder.release();
            mRecorder = null;
            File file = new File(PathUtil.getSoundPath(mEditItem.getKeyword()));
            if (file.exists()) {
                file.delete();
            }
            mEditItem.setKeyword(null);
            return;
        }
        // Schedules the automatic stop after 10 s and swaps the record button for the stop button.
        mHandler.postDelayed(mStopRecorderRunnable, RECORD_STOP_DELAY);
        mRecordButton.setVisibility(View.GONE);
        mStopButton.setVisibility(View.VISIBLE);
    }

    private void onStopButton() {
        Log.d(TAG, "stopRecording");
        stopRecording();
        mHandler.removeCallbacks(mStopRecorderRunnable);
        // The record button stays hidden after stopping; it only returns when the sound is
        // deleted.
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
        mRecordButton.setVisibility(View.VISIBLE);
        mPlayButton.setVisibility(View.GONE);
        // INVISIBLE rather than GONE, so the delete button keeps its space in the layout.
        mDeleteButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Clears the keyword first, then deletes the file only when the keyword is not the original
     * item's. For example, with original keyword A and a new recording B, deleting removes B's
     * file; deleting while the keyword is A only clears it. Save later removes A's file.
     */
    private void deleteCurrentSound() {
        String keyword = mEditItem.getKeyword();
        mEditItem.setKeyword(null);
        if (mOriginalItem != null && mOriginalItem.getKeyword().equals(keyword)) {
            return;
        }
        if (keyword != null) {
            String path = PathUtil.getSoundPath(keyword);
            File file = new File(path);
            file.delete();
        }
    }

    private void onChoosePhotoButton() {
        ChooserUtil.onImagePick(this, REQUEST_CHOOSE_PHOTO);
    }

    private void handleChoosePhotoResult(Intent data) {
        Log.d("CT: Edit Custom Item Activity ", "choose photo Uri data =" + data.getData());
        if (!data.getDataString().contains("content://")) {
            Log.d(TAG, "handleChoosePhotoResult: ERRORRR!!");
            return;
        }
        updateCurrentImage(data.getData());
    }

    private void onTakePhotoButton() {
        // The helper returns the URI the camera writes to; it is kept for handleTakePhotoResult.
        mTakePhotoPath = AppUtil.onTakePhotoButton(this, REQUEST_TAKE_PHOTO);
    }

    private void handleTakePhotoResult() {
        updateCurrentImage(mTakePhotoPath);
    }

    private void updateCurrentImage(Uri uri) {
        if (uri == null) {
            return;
        }
        // Before replacing the picture, a previous temporary file in the cache photos folder,
        // matched by its last path segment, is deleted if it exists.
        if (mTempImagePath != null) {
            File file = new File(getCacheDir(), "photos/" + Uri.parse(mTempImagePath).getLastPathSegment());
            if (file.exists()) {
                file.delete();
            }
        }
        mTempImagePath = uri.toString();
        if (mTempImagePath == null) {
            return;
        }
        Log.d("CT: Edit Custom Item Activity", "display image Path =" + mTempImagePath);
        ImageLoader.getInstance().displayImage(uri.toString(), mImageView);
    }

    private void onSaveItem() {
        if (!validateData()) {
            return;
        }
        Log.d("CT: Edit Custom Item Activity on save item", "photo path =" + mTempImagePath);
        Log.d("CT: Edit Custom Item Activity on save item", "Edit item path =" + mEditItem.getImage());
        mEditItem.setWord(mNameEdit.getText().toString());
        // Custom words are always saved with all ages set.
        mEditItem.setAllAges(true);

        // store the new picture in the image directory
        if (mTempImagePath != null) {
            // The stored image name is the current time in milliseconds with a .jpg suffix.
            String fileName = Long.toString(System.currentTimeMillis()) + ".jpg";
            try {
                storeCurrentImage(fileName);
            } catch (IOException e) {
                Log.e(TAG, "Unable to store image", e);
                showErrorMessage(R.string.ct_custom_word_error_save);
                return;
            }
            // The image name is set only after storing succeeds; on failure an error is shown and
            // nothing is written to the database.
            mEditItem.setImage(fileName);

            // When editing with a new picture, the original image file is removed.
            if (mOriginalItem != null) {
                Uri uri = PathUtil.getImageUri(mOriginalItem.getImage());
                Log.d("CT: Edit Custom Item Activity ", "Remove previous image file =" + uri);
                File file = new File(uri.getPath());
                file.delete();
            }
        }

        if (mOriginalItem == null) {
            WordTable.insert(mDatabase, mEditItem);
        } else {
            // When the sound changed, the original's sound file is deleted here, because
            // deleteCurrentSound left it in place in case the edit was cancelled.
            if (!mOriginalItem.getKeyword().equals(mEditItem.getKeyword())) {
                String path = PathUtil.getSoundPath(mOriginalItem.getKeyword());
                File file = new File(path);
                file.delete();
            }
            WordTable.update(mDatabase, mEditItem);
        }
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Decodes mTempImagePath synchronously through ImageLoader, writes it as a quality-100 JPEG
     * under fileName in the image directory, then deletes the temporary cache copy. A failed
     * decode or compress throws IOException.
     */
    private void storeCurrentImage(String fileName) throws IOException {
        Uri uri = PathUtil.getImageUri(fileName);
        // mkdir creates only the last directory level, not missing parents.
        if (!PathUtil.IMAGE_DIR_PATH.exists()) {
            PathUtil.IMAGE_DIR_PATH.mkdir();
        }
        Log.d("CT: Edit Custom Item Activity ", "storeCurrentImage Uri data =" + uri.toString());
        Bitmap bitmap;
        String original = mTempImagePath;
        bitmap = ImageLoader.getInstance().loadImageSync(original);
        if (bitmap == null) {
            throw new IOException("Unable to decode image");
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(uri.getPath());
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                throw new IOException("Unable to store image to file");
            }
        } finally {
            // A close failure is only logged, so the image still counts as stored.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.e(TAG, "Failed to close image file", e);
                }
            }
        }
        // delete the temporary photo from the cache
        File file = new File(getCacheDir(), "photos/" + Uri.parse(mTempImagePath).getLastPathSegment());
        if (file.exists()) {
            file.delete();
        }
    }

    private void onCancelItem() {
        // Discards only a newly recorded sound; the original's sound and any temporary picture are
        // left as they are.
        deleteCurrentSound();
        finish();
    }

    /**
     * Checks run in the order name, sound, image. The first failure shows its message and stops
     * the rest, so only one dialog appears.
     */
    private boolean validateData() {
        if (!validateName()) {
            return false;
        }
        if (!validateSound()) {
            return false;
        }
        if (!validateImage()) {
            return false;
        }
        return true;
    }

    private boolean validateName() {
        String name = mNameEdit.getText().toString();
        // An unchanged name in edit mode passes without the empty and duplicate checks, which
        // would otherwise find the item itself.
        if (mOriginalItem != null && mOriginalItem.getWord().equals(name)) {
            return true;
        }
        // A name of only whitespace is rejected, but an accepted name is saved untrimmed.
        if (TextUtils.isEmpty(name.trim())) {
            showErrorMessage(R.string.ct_custom_word_error_name_empty);
            return false;
        }
        // Names must be unique within the item's category.
        if (WordTable.isWordExist(mDatabase, name, mEditItem.getCategoryId())) {
            showErrorMessage(R.string.ct_custom_word_error_name_exist);
            return false;
        }
        return true;
    }

    private boolean validateSound() {
        if (TextUtils.isEmpty(mEditItem.getKeyword())) {
            showErrorMessage(R.string.ct_custom_word_error_sound_empty);
            return false;
        }
        return true;
    }

    private boolean validateImage() {
        // Passes when either a stored image name, taken from the original in edit mode, or a
        // pending temporary picture exists.
        if (TextUtils.isEmpty(mEditItem.getImage()) && TextUtils.isEmpty(mTempImagePath)) {
            showErrorMessage(R.string.ct_custom_word_error_image_empty);
            return false;
        }
        return true;
    }

    private void showErrorMessage(int resId) {
        AlertDialogFragment fragment = AlertDialogFragment.newInstance("", getString(resId));
        fragment.show(getSupportFragmentManager(), null);
        // Only the empty-name error brings the keyboard back to the name field when the dialog is
        // dismissed.
        switch (resId) {
            case R.string.ct_custom_word_error_name_empty:
                fragment.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        AppUtil.requestKeyboard(mNameEdit);
                    }
                });
                break;
        }
    }

    private void startPlaying() {
        // Any earlier player is released first, so at most one exists. A prepare failure is only
        // logged, and that player stays held until stopPlaying.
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
        mPlayer.stop();
        mPlayer.release();
        mPlayer = null;
    }

    private void startRecording() throws IOException {
        // keep the stop button unclickable for a quarter of a second
        mStopButton.setClickable(false);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mStopButton.setClickable(true);
            }
        }, SECOND / 4);

        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        // Each recording gets a fresh keyword from the current time in milliseconds; its sound
        // path is derived from it.
        String keyword = Long.toString(System.currentTimeMillis());
        String path = PathUtil.getSoundPath(keyword);
        File file = new File(path);
        // The sound directory's last level is created if it is missing.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdir();
        }
        Log.d(TAG, "start recording, sound path = " + path);
        mRecorder.setOutputFile(path);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        try {
            mRecorder.prepare();
        } catch (IOException ex) {
            mRecorder.release();
            mRecorder = null;
            throw ex;
        }
        // The keyword is set only after prepare succeeds, just before start, which the
        // busy-microphone handler relies on to find the file.
        mEditItem.setKeyword(keyword);
        mRecorder.start();
    }

    private void stopRecording() {
        // A no-op when no recording is running, so onDestroy can call it unconditionally.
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
}
