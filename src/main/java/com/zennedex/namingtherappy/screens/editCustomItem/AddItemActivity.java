/*
 * Runs a screen for creating a custom word item or editing an existing one. The item carries a
 * name, a syllable count, a photo picked from the gallery or taken with the camera, four recorded
 * audio clips and a selection of questions. onCreate binds the views, builds the working Word
 * (loaded from the database, or filled with defaults for a new custom item), wires the listeners,
 * and then restores which clips exist. Each clip group is named by a postfix ("", "_1", "_2" or
 * "_3") that PathUtil joins with the item's keyword to form the sound file path, and the has*
 * flags track which clips exist. One recorder or player is active at a time, tracked by mRecorder,
 * mPlayer and mCurrentGroup, and a recording stops itself after ten seconds. Saving validates the
 * input, stores the photo, inserts or updates the row, moves the clips to the new keyword and
 * saves the questions, while cancelling deletes the files recorded under the working keyword.
 */
package com.zennedex.namingtherappy.screens.editCustomItem;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennedex.namingtherappy.R;
import com.zennedex.namingtherappy.database.DatabaseHelper;
import com.zennedex.namingtherappy.database.WordTable;
import com.zennedex.namingtherappy.database.model.Word;
import com.zennedex.namingtherappy.utils.PathUtil;
import com.zennedex.therappylib.ui.activity.BaseTherapyActivity;
import com.zennedex.therappylib.ui.dialog.AlertDialogFragment;
import com.zennedex.therappylib.util.AppUtil;
import com.zennedex.therappylib.util.ChooserUtil;
import com.zennedex.therappylib.util.HwUtil;
import com.zennedex.therappylib.util.Log;
import com.zennedex.therappylib.util.PermissionsUtils;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Edit existing item or create new one.
 */
public class AddItemActivity extends BaseTherapyActivity implements AlertDialogFragment.AlertDialogListener {
    private static final String TAG = "EditCustomItemActivity";

    /**
     * Request codes passed to the photo picker and camera intents and matched again in
     * onActivityResult to pick the handler.
     */
    private static final int REQUEST_CHOOSE_PHOTO = 1;
    private static final int REQUEST_TAKE_PHOTO = 2;

    // input arguments
    public static final String ARG_ITEM_ID = "item_id";
    /**
     * Category given to a brand-new item; it is read only when ARG_ITEM_ID is absent, which the -1
     * default signals.
     */
    public static final String ARG_CATEGORY_ID = "category_id";

    // instance state keys
    public static final String KEY_KEYWORD = "keyword";
    /**
     * The camera output Uri and the picked image Uri are saved with the instance state because the
     * activity result can arrive after the activity has been recreated.
     */
    public static final String KEY_TAKE_PHOTO_PATH = "take_photo_path";
    public static final String KEY_TEMP_IMAGE_PATH = "temp_image_path";

    // save instance state keys
    private static final String KEY_HAS_COMPLETION = "KEY_HAS_COMPLETION";
    /**
     * These flags, together with KEY_HAS_COMPLETION, record which of the four clips exist, so
     * bindRecordControls can restore the record/play/delete layout after recreation.
     */
    private static final String KEY_HAS_DEFINITION = "KEY_HAS_DEFINITION";
    private static final String KEY_HAS_FIRST_SOUND = "KEY_HAS_FIRST_SOUND";
    private static final String KEY_HAS_SOUND = "KEY_HAS_SOUND";

    /**
     * Durations are in milliseconds, so RECORD_STOP_DELAY is 10 * 1000 = 10000 ms, the longest a
     * recording runs before the scheduled stop fires.
     */
    private static final long SECOND = 1000;
    private static final int RECORD_STOP_DELAY = (int)(10 * SECOND);

    private View mChoosePhotoButton;
    private View mTakePhotoButton;
    private EditText mNameEdit;

    private View mDoneButton;
    private View mCancelButton;

    private ImageView mRecordSoundButton;
    private ImageView mPlaySoundButton;
    private ImageView mDeleteSoundButton;

    private ImageView mRecordDefinitionButton;
    private ImageView mPlayDefinitionButton;
    private ImageView mDeleteDefinitionButton;

    private ImageView mRecordCompletionButton;
    private ImageView mPlayCompletionButton;
    private ImageView mDeleteCompletionButton;

    private ImageView mRecordFirstButton;
    private ImageView mPlayFirstButton;
    private ImageView mDeleteFirstButton;

    private ImageView mImageView;

    /**
     * mRecorder is non-null while a recording runs, because stopRecording and the start-failure
     * paths null it. mPlayer stays set after playback completes until stopPlaying releases it, so
     * the click handlers also check isPlaying().
     */
    private MediaRecorder mRecorder;
    private MediaPlayer mPlayer;

    /**
     * Each button in this group carries its syllable count as a text tag, which the change
     * listener parses into mNumberOfSyllables.
     */
    private SegmentedGroup mSyllablessGroup;

    /**
     * Opened in onCreate and closed in onDestroy, this connection is shared with WordTable calls
     * and the questions adapter.
     */
    private SQLiteDatabase mDatabase;

    // keeps the path to latest taken photo
    private Uri mTakePhotoPath;
    // indicates that there is new photo.
    private String mTempImagePath;

    /**
     * mOriginalItem is null for a new item, and that null check chooses insert or update, whether
     * the name and photo are preloaded, and how names and files are compared. mEditItem is the
     * working item that is written on save.
     */
    private Word mOriginalItem;
    private Word mEditItem;
    /**
     * The field initializer runs on the main thread, so this handler posts to the main looper. It
     * runs the ten-second auto-stop and the half-second re-enable of the record button, and
     * stopRecording removes every callback it holds.
     */
    private Handler mHandler = new Handler();

    /**
     * Updated by the syllable group listener and written to mEditItem only in initEditItem and
     * onSaveItem.
     */
    private int mNumberOfSyllables;

    private boolean isTablet;
    /**
     * Each flag is true when that clip exists or is being recorded. setSound sets them,
     * validateSound checks them, and they are saved with the instance state.
     */
    private boolean hasCompletion;
    private boolean hasDefinition;
    private boolean hasFirstSound;
    private boolean hasSound;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept so onResume can pass the same bundle to bindRecordControls.
        state = savedInstanceState;

        setContentView(R.layout.add_custom_item);
        // On API 35 and later the root container fits the system windows, so its content is inset
        // from the system bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            findViewById(R.id.main_container).setFitsSystemWindows(true);
        }

        mDatabase = new DatabaseHelper(this).getWritableDatabase();
        isTablet = getResources().getBoolean(R.bool.tablet_screen);
        // The order matters. initEditItem checks a radio button through mSyllablessGroup, so the
        // views must be bound first. loadContentView needs mEditItem and mOriginalItem, and
        // bindRecordControls needs both the buttons and mOriginalItem.
        bindContentView();
        initEditItem(savedInstanceState);
        loadContentView(savedInstanceState);

        bindRecordControls(savedInstanceState);
    }

    /**
     * On a fresh start an existing item counts all four clips as present, and |= keeps any flag
     * that is already true. On recreation the four flags come from the bundle. Each present clip
     * then gets the recorded layout. onResume calls this again with the latest saved bundle.
     */
    private void bindRecordControls(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            boolean existingItem = mOriginalItem != null;
            hasCompletion |= existingItem;
            hasDefinition |= existingItem;
            hasFirstSound |= existingItem;
            hasSound |= existingItem;
        } else {
            hasCompletion = savedInstanceState.getBoolean(KEY_HAS_COMPLETION);
            hasDefinition = savedInstanceState.getBoolean(KEY_HAS_DEFINITION);
            hasFirstSound = savedInstanceState.getBoolean(KEY_HAS_FIRST_SOUND);
            hasSound = savedInstanceState.getBoolean(KEY_HAS_SOUND);
        }

        if (hasSound) {
            bindStopState(mRecordSoundButton, mPlaySoundButton, mDeleteSoundButton);
        }
        if (hasDefinition) {
            bindStopState(mRecordDefinitionButton, mPlayDefinitionButton, mDeleteDefinitionButton);
        }
        if (hasCompletion) {
            bindStopState(mRecordCompletionButton, mPlayCompletionButton, mDeleteCompletionButton);
        }
        if (hasFirstSound) {
            bindStopState(mRecordFirstButton, mPlayFirstButton, mDeleteFirstButton);
        }
    }

    /**
     * Load original item from DB or create new one.
     * @param savedInstanceState {@link Bundle}
     */
    private void initEditItem(Bundle savedInstanceState) {
        // An id of -1 means no item was passed, which selects the new-item branch.
        long originalId = getIntent().getLongExtra(ARG_ITEM_ID, -1);
        if (originalId != -1) {
            // mEditItem is built from the loaded word with the Word(Word) constructor. Edits are
            // applied to mEditItem, while mOriginalItem keeps the stored name, image and keyword
            // used for comparisons and file cleanup.
            mOriginalItem = WordTable.getWord(mDatabase, originalId);
            mEditItem = new Word(mOriginalItem);
        } else {
            long categoryId = getIntent().getLongExtra(ARG_CATEGORY_ID, -1);
            // A new item is created as available, custom and enabled for practice, description and
            // flashcards, but not lite.
            mEditItem = new Word();
            mEditItem.setCategory(categoryId);
            mEditItem.setAvailable(true);
            mEditItem.setLite(false);
            mEditItem.setPractice(true);
            mEditItem.setDescription(true);
            mEditItem.setFlashcards(true);
            mEditItem.setCustom(true);
        }
        // Every session, including an edit of an existing item, gets a fresh keyword of "nt_"
        // followed by the current milliseconds. New recordings therefore never land on the stored
        // files before save. On recreation the saved keyword is reused so recordings already made
        // still match.
        String keyWord = savedInstanceState == null
                ? "nt_" + Long.toString(System.currentTimeMillis())
                : savedInstanceState.getString(KEY_KEYWORD);
        // After recreation the count is read back from the tag of the button currently checked in
        // the group, rather than from the stored item.
        mNumberOfSyllables = savedInstanceState == null
                ? mEditItem.getNumSyllables()
                : Integer.valueOf(findViewById(mSyllablessGroup.getCheckedRadioButtonId()).getTag().toString());

        // The syllable listener is registered later in loadContentView, so this check() call
        // cannot overwrite mNumberOfSyllables.
        checkNumSyllables();
        mEditItem.setKeyWord(keyWord);
        mEditItem.setNumSyllables(mNumberOfSyllables);
    }

    private void checkNumSyllables() {
        // Maps counts 1 to 5 onto the five segment buttons, and any other value leaves the group's
        // selection unchanged.
        switch (mNumberOfSyllables) {
            case 1:
                mSyllablessGroup.check(R.id.first_button);
                break;
            case 2:
                mSyllablessGroup.check(R.id.second_button);
                break;
            case 3:
                mSyllablessGroup.check(R.id.third_button);
                break;
            case 4:
                mSyllablessGroup.check(R.id.fourth_button);
                break;
            case 5:
                mSyllablessGroup.check(R.id.fifth_button);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The adapter, the database and any running recorder or player are released when the
        // screen is destroyed.
        mQuestionsItemListAdapter.onDestroy();
        mDatabase.close();
        stopRecording();
        stopPlaying();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-applies the clip button states from the most recent bundle captured in onCreate,
        // onSaveInstanceState or onRestoreInstanceState.
        bindRecordControls(state);
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity, and onCancelItem then deletes the sound files recorded
        // under the working keyword.
        super.onBackPressed();
        onCancelItem();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d("NT: Edit Custom Item Activity onActivityResult", "request code = " + requestCode);
        Log.d("NT: Edit Custom Item Activity onActivityResult", "result code = " + resultCode + " Result is OK =" + (resultCode == RESULT_OK));
        // Cancelled or failed picks are ignored, and the previous image and mTakePhotoPath stay as
        // they were.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case REQUEST_CHOOSE_PHOTO:
                Log.d("CT: Edit Custom Item Activity onActivityResult", "choose photo Uri data =" + data.getData() );
                handleChoosePhotoResult(data);
                break;
            case REQUEST_TAKE_PHOTO:
                // The camera result carries no image data here, because the photo is read from the
                // Uri stored when the camera was launched.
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
        // The keyword is saved so recordings made under it stay attached to the item after
        // recreation.
        outState.putString(KEY_KEYWORD, mEditItem.getKeyWord());
        outState.putBoolean(KEY_HAS_COMPLETION, hasCompletion);
        outState.putBoolean(KEY_HAS_DEFINITION, hasDefinition);
        outState.putBoolean(KEY_HAS_FIRST_SOUND, hasFirstSound);
        outState.putBoolean(KEY_HAS_SOUND, hasSound);
        // The adapter stores its own question selection in the same bundle, which it receives
        // again through its constructor.
        mQuestionsItemListAdapter.onSaveInstanceState(outState);
        // Keeping outState lets onResume re-read the clip flags after the activity returns.
        state = outState;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // This runs after onCreate, which only shows the original item's photo, so a newly chosen
        // photo has to be displayed again here.
        state = savedInstanceState;
        mTempImagePath = savedInstanceState.getString(KEY_TEMP_IMAGE_PATH);
        mTakePhotoPath = (Uri) savedInstanceState.getParcelable(KEY_TAKE_PHOTO_PATH);
        mEditItem.setKeyWord(savedInstanceState.getString(KEY_KEYWORD));
        Log.d("NT: Edit Custom Item Activity ", "OnRestoreInstanceState image path = " + mTempImagePath);
        if (mTempImagePath != null) {
            ImageLoader.getInstance().displayImage(mTempImagePath, mImageView);
        }
    }

    private void bindContentView() {
        mNameEdit = (EditText) findViewById(R.id.name_edit_text);

        mRecordSoundButton = (ImageView) findViewById(R.id.record_sound);
        mPlaySoundButton = (ImageView) findViewById(R.id.play_sound);
        mDeleteSoundButton = (ImageView) findViewById(R.id.delete_sound);

        mRecordDefinitionButton = (ImageView) findViewById(R.id.record_play_definition);
        mPlayDefinitionButton = (ImageView) findViewById(R.id.play_definition);
        mDeleteDefinitionButton = (ImageView) findViewById(R.id.delete_definition);

        mRecordCompletionButton = (ImageView) findViewById(R.id.record_play_phrase_completion);
        mPlayCompletionButton = (ImageView) findViewById(R.id.play_phrase_completion);
        mDeleteCompletionButton = (ImageView) findViewById(R.id.delete_phrase_completion);

        mRecordFirstButton = (ImageView) findViewById(R.id.record_play_first_sound);
        mPlayFirstButton = (ImageView) findViewById(R.id.play_first_sound);
        mDeleteFirstButton = (ImageView) findViewById(R.id.delete_first_sound);

        mImageView = (ImageView) findViewById(R.id.placeholder_image);

        mChoosePhotoButton = findViewById(R.id.choose_photo);
        mTakePhotoButton = findViewById(R.id.take_photo);

        mCancelButton = findViewById(R.id.cancel);
        mDoneButton = findViewById(R.id.done);

        mListQuestion = (ListView) findViewById(R.id.questions_list_view);

        mSyllablessGroup = (SegmentedGroup) findViewById(R.id.group_syllables);

        // Devices without a camera lose the take-photo button, so onTakePhotoButton is only
        // reachable when hardware exists.
        if (!HwUtil.checkCameraHardware(this)) {
            mTakePhotoButton.setVisibility(View.GONE);
        }
    }

    /**
     * Holds the last bundle seen by onCreate, onSaveInstanceState or onRestoreInstanceState, and
     * onResume passes it to bindRecordControls.
     */
    private Bundle state;

    private void loadContentView(Bundle savedInstanceState) {

        // Postfix mapping: "" is the word sound, "_2" the definition, "_1" the phrase completion
        // and "_3" the first sound. setSound, bindAllSound and deleteNewSounds must use the same
        // strings.
        loadGroup(mRecordSoundButton, mPlaySoundButton, mDeleteSoundButton, "");
        loadGroup(mRecordDefinitionButton, mPlayDefinitionButton, mDeleteDefinitionButton, "_2");
        loadGroup(mRecordCompletionButton, mPlayCompletionButton, mDeleteCompletionButton, "_1");
        loadGroup(mRecordFirstButton, mPlayFirstButton, mDeleteFirstButton, "_3");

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
                // bindStopState runs before onStopButton because stopRecording clears mCurRecord,
                // mCurPlay and mCurDelete. Any in-progress recording is therefore shown as
                // recorded and stopped before validation. When nothing is recording the fields are
                // null and only playback stops.
                bindStopState(mCurRecord, mCurPlay, mCurDelete);
                onStopButton();
                onSaveItem();
            }
        });

        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelItem();
            }
        });

        // The adapter gets the current item id for loading its selection, and saveQuestions later
        // receives the id that was actually inserted or updated.
        mQuestionsItemListAdapter = new QuestionsItemListAdapter(this,
                                                                 mDatabase,
                                                                 mEditItem.getId(),
                                                                 savedInstanceState);

        mListQuestion.setAdapter(mQuestionsItemListAdapter);

        if (!isTablet) {
            // On phones the list gets an explicit height that covers every row.
            setListViewHeightBasedOnChildren(mListQuestion);
        }

        mListQuestion.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a row toggles it. selectItem returns false when no more questions may be
                // selected, and a toast then explains the limit.
                QuestionListItem item = (QuestionListItem)mQuestionsItemListAdapter.getItem(position);
                boolean isChecked = item.getIsChecked();

                if (isChecked) {
                    mQuestionsItemListAdapter.deselectItem(position);
                } else {
                    boolean isCardWasSelected = mQuestionsItemListAdapter.selectItem(position);

                    if (!isCardWasSelected) {
                        Toast.makeText(AddItemActivity.this,
                                R.string.you_allowed_maximum, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        mSyllablessGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Parses the syllable count from the checked button's tag, so the tag must hold a
                // plain integer.
                mNumberOfSyllables = Integer.valueOf(findViewById(checkedId).getTag().toString());
            }
        });

        // A new item has no stored name or photo to preload.
        if (mOriginalItem == null) {
            return;
        }

        mNameEdit.setText(mOriginalItem.getName());

        // PathUtil turns the stored image name into a Uri that ImageLoader can display.
        Uri photoUri = PathUtil.getImageName(mOriginalItem.getImage());
        ImageLoader.getInstance().displayImage(photoUri.toString(), mImageView);
    }

    private void loadGroup(final ImageView record, final ImageView play, final ImageView delete, final String postfix) {
        // Each listener computes the sound path when it is clicked, so it uses the keyword in
        // effect at that moment, including one restored after recreation.
        record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRecordClick(record, play, delete, PathUtil.getSoundPath(mEditItem.getKeyWord(), postfix), postfix);
            }
        });
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPlayClick(record, play, delete, postfix);
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String path = PathUtil.getSoundPath(mEditItem.getKeyWord(), postfix);
                onDeleteButton(path, record, play, delete, postfix);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops playback, shows the group being recorded as recorded, then stops the recorder.
        // bindStopState must run before stopRecording, which nulls the current-button fields it
        // reads.
        stopPlaying();
        bindStopState(mCurRecord, mCurPlay, mCurDelete);
        stopRecording();
    }

    private void onPlayClick(ImageView record, ImageView play, ImageView delete, String postfix) {
        // Playback is blocked while recording. A tap on the group that is playing stops it,
        // because bindStopState calls stopPlaying, and taps on other groups are ignored until
        // playback ends.
        if (mRecorder != null) {
            return;
        }
        if (mPlayer != null && mPlayer.isPlaying()) {
            if (!postfix.equals(mCurrentGroup)) {
                return;
            }
            bindStopState(record, play, delete);
        } else {
            onPlayButton(postfix, play);
            play.setImageResource(R.drawable.ct_ic_stop);
        }
    }

    private void onRecordClick(final ImageView record, final ImageView play, final ImageView delete, final String path, String postfix) {
        // Recording is blocked while playback runs. A second tap on the group being recorded stops
        // it and shows the recorded layout, and taps on other groups are ignored.
        if (mPlayer != null && mPlayer.isPlaying()) {
            return;
        }
        if (mRecorder != null) {
            if (!postfix.equals(mCurrentGroup)) {
                return;
            }
            stopRecording();
            bindStopState(record, play, delete);
        } else {
            onRecordButton(path, record, play, delete, postfix);
            // onRecordButton leaves no recorder when it only requests the missing permission or
            // when the recording fails to start, so the icon and the current-button fields stay
            // unchanged.
            if (mRecorder == null) {
                return;
            }
            record.setImageResource(R.drawable.ct_ic_stop);
            mCurRecord = record;
            mCurDelete = delete;
            mCurPlay = play;
        }
    }

    /**
     * The buttons of the group being recorded, set only once a recording has started and cleared
     * by stopRecording. onPause and the done button use them to flip that group to its recorded
     * layout.
     */
    private ImageView mCurRecord;
    private ImageView mCurPlay;
    private ImageView mCurDelete;

    private void bindStopState(ImageView recordSoundButton,
                               ImageView playSoundButton,
                               ImageView deleteSoundButton) {
        // The recorded layout hides record, shows play and delete, and resets the play icon. Null
        // buttons are skipped because callers pass the current-button fields, which are null when
        // nothing is recording.
        if (recordSoundButton != null) {
            recordSoundButton.setVisibility(View.INVISIBLE);
        }
        if (playSoundButton != null) {
            playSoundButton.setVisibility(View.VISIBLE);
        }
        if (deleteSoundButton != null) {
            deleteSoundButton.setVisibility(View.VISIBLE);
        }
        if (playSoundButton != null) {
            playSoundButton.setImageResource(R.drawable.ct_ic_playback);
        }
        // Any playback is stopped as well, so this also serves as the way to stop a clip that is
        // playing.
        stopPlaying();
    }

    private void onRecordButton(String path, final ImageView recordSoundButton, final ImageView playSoundButton, final ImageView deleteSoundButton, String postfix) {
        Log.d(TAG, "startRecording");
        // Without the microphone permission the method only requests it and records nothing, so
        // the user must tap record again after granting it.
        if (!PermissionsUtils.isPermissionGranted(Manifest.permission.RECORD_AUDIO, this)) {
            PermissionsUtils.requestMicrophonePermission(this);
            return;
        }

        // The clip is marked present before recording starts, and both failure paths reset the
        // flag.
        setSound(postfix, true);

        try {
            startRecording(path, recordSoundButton);
            mCurrentGroup = postfix;
        } catch (IOException e) {
            Log.e(TAG, "startRecording failed", e);
            setSound(postfix, false);
            return;
        } catch (IllegalStateException e) {
            setSound(postfix, false);
            Toast.makeText(this, R.string.microphone_is_busy, Toast.LENGTH_LONG).show();
            // startRecording has already created the recorder at this point, so it is released
            // here and the partial output file is removed.
            mRecorder.release();
            mRecorder = null;
            mCurrentGroup = null;

            File f = new File(path);
            if (f.exists()) {
                f.delete();
            }
            return;
        }

        // After 10000 ms the group is shown as recorded and the recorder stops, exactly as a
        // manual stop would. Any stopRecording call removes this callback, so an earlier manual
        // stop cancels it.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                bindStopState(recordSoundButton, playSoundButton, deleteSoundButton);
                onStopButton();
            }
        }, RECORD_STOP_DELAY);
    }

    private void setSound(String postfix, boolean val) {
        // Postfixes outside the four known ones change no flag.
        switch (postfix) {
            case "":
                hasSound = val;
                break;
            case "_1":
                hasCompletion = val;
                break;
            case "_2":
                hasDefinition = val;
                break;
            case "_3":
                hasFirstSound = val;
                break;
        }
    }

    private void onStopButton() {
        Log.d(TAG, "stopRecording");
        stopRecording();
    }

    private void onPlayButton(String postfix, ImageView playSoundButton) {
        startPlaying(postfix, playSoundButton);
    }

    private void onDeleteButton(String path, ImageView recordView, ImageView playView,
                                View deleteView, String postfix) {
        // Playback is stopped only when the clip being deleted is the one currently playing, which
        // mCurrentGroup tracks.
        if (postfix.equals(mCurrentGroup)) {
            stopPlaying();
        }
        deleteCurrentSound(path);
        setSound(postfix, false);
        // Resets the group to the empty layout: record visible with its record icon, play gone,
        // and delete hidden.
        recordView.setVisibility(View.VISIBLE);
        recordView.setImageResource(R.drawable.ct_ic_record);
        playView.setVisibility(View.GONE);
        playView.setImageResource(R.drawable.ct_ic_playback);
        deleteView.setVisibility(View.INVISIBLE);
    }

    /**
     * Delete current sound if it is new one.
     */
    private void deleteCurrentSound(String path) {
        String newKeyWord = mEditItem.getKeyWord();
        // When the keyword still equals the original one, the path is the stored clip, so it is
        // kept. Because initEditItem always issues a fresh keyword, the path normally points at a
        // clip recorded in this session.
        if (mOriginalItem != null && mOriginalItem.getKeyWord().equals(newKeyWord)) {
            return;
        }
        if (newKeyWord == null) {
            return;
        }

        File file = new File(path);
        file.delete();
    }

    private void onChoosePhotoButton() {
       ChooserUtil.onImagePick(this, REQUEST_CHOOSE_PHOTO);

    }

    private void handleChoosePhotoResult(Intent result) {
        Log.d("CT: Edit Custom Item Activity ", "choose photo Uri data =" + result.getData() );
        if (!result.getDataString().contains("content://")){
            Log.d(TAG, "handleChoosePhotoResult: ERRORRR!!");
            return;
        }
        updateCurrentImage(result.getData());
    }

    private void onTakePhotoButton() {
       // The Uri where the camera will write is kept in a field and saved with the instance state,
       // because handleTakePhotoResult reads it when the result returns.
       mTakePhotoPath = AppUtil.onTakePhotoButton(this, REQUEST_TAKE_PHOTO);
    }

    private void handleTakePhotoResult() {
        updateCurrentImage(mTakePhotoPath);
    }

    private void updateCurrentImage(Uri uri) {
        if (uri == null) {
            return;
        }

        // The cached copy of the previously chosen photo lives in cacheDir/photos under the
        // previous Uri's last path segment. A previous Uri ending in /x.jpg maps to
        // cacheDir/photos/x.jpg, and if no such cached file exists nothing is deleted.
        if (mTempImagePath != null) {
            File tempFile = new File(getCacheDir(), "photos/" + Uri.parse(mTempImagePath).getLastPathSegment());
            if (tempFile.exists()) {
                tempFile.delete();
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
        // Validation runs first, so a failed check leaves the database and files untouched.
        if (!validateData()) {
            return;
        }

        Log.d("NT: Edit Custom Item Activity on save item", "photo path =" + mTempImagePath);
        Log.d("NT: Edit Custom Item Activity on save item", "Edit item path =" + mEditItem.getImage());

        mEditItem.setName(mNameEdit.getText().toString());
        mEditItem.setChildFirendly(true);
        mEditItem.setNumSyllables(mNumberOfSyllables);

        // The image name is set only after the file has been written, so a storage failure leaves
        // the item unchanged and shows the save error.
        if(mTempImagePath != null) {
            String newImageName = mEditItem.getKeyWord() + ".jpg";

            try {
                storeCurrentImage(newImageName);
            } catch (IOException e) {
                Log.e(TAG, "Unable to store image", e);
                showErrorMessage(R.string.custom_word_error_save);
                return;
            }
            mEditItem.setImage(newImageName);

            if (mOriginalItem != null) {
                // remove current image
                String currentImageName = mOriginalItem.getImage();
                Uri photoUri = PathUtil.getImageName(currentImageName);
                Log.d("CT: Edit Custom Item Activity ", "Remove previous image file =" + photoUri);
                File file = new File(photoUri.getPath());
                file.delete();
            }
        }

        long itemId = -1;
        if (mOriginalItem == null) {
            // insert returns the new row id. An update keeps the existing id after bindAllSound
            // has moved the clips to the new keyword the updated row will carry.
            itemId = WordTable.insert(mDatabase, mEditItem);
        } else {
            // rename sound if needed.
            bindAllSound();
            WordTable.update(mDatabase, mEditItem);
            itemId = mEditItem.getId();
        }
        // Questions are saved under the final id, which for a new item only exists after insert.
        mQuestionsItemListAdapter.saveQuestions(itemId);

        // RESULT_OK tells the calling screen that an item was saved.
        setResult(RESULT_OK);
        finish();
    }

    private void bindAllSound() {
        bindSound("");
        bindSound("_1");
        bindSound("_2");
        bindSound("_3");
    }

    private void bindSound(String postfix) {
        // For one postfix: when no clip was recorded under the new keyword, the original keyword's
        // file is renamed to the new name so the updated row still finds it. A clip re-recorded in
        // this session replaces the original file, which is deleted. A missing original file makes
        // both calls do nothing.
        File oldSound = getWordSoundFile(mOriginalItem, postfix);

        File newSound = getWordSoundFile(mEditItem, postfix);
        if (!newSound.exists()) {
            oldSound.renameTo(newSound);
        } else {
            oldSound.delete();
        }
    }

    /**
     * The file name is built from the keyword plus ".jpg", the same name onSaveItem stores in the
     * item. Quality 100 is maximum JPEG quality; an unreadable picture or a failed compress becomes
     * an IOException so the caller shows the save error.
     */
    private void storeCurrentImage(String imageName) throws IOException {
        String imagePath = PathUtil.IMAGE_DIR_PATH + "/" + mEditItem.getKeyWord() + ".jpg";

        // mkdir creates only the last directory level, so the parent of the image directory must
        // already exist.
        if (!PathUtil.IMAGE_DIR_PATH.exists()) {
            PathUtil.IMAGE_DIR_PATH.mkdir();
        }

        Log.d("CT: Edit Custom Item Activity ", "storeCurrentImage Uri data =" + imagePath );
        // ImageLoader decodes the temporary Uri, which is either a content Uri from the picker or
        // the camera output Uri.
        Bitmap bitmap = ImageLoader.getInstance().loadImageSync(mTempImagePath);
        if (bitmap == null) {
            throw new IOException("Unable to load image");
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(imagePath);
            if(!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                throw new IOException("Unable to store image to file");
            }
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    Log.e(TAG, "Failed to close image file", e);
                }
            }
        }

        // Once the JPEG is written, the cached copy of the chosen photo is removed, using the same
        // naming as updateCurrentImage.
        File file = new File(getCacheDir(), "photos/" + Uri.parse(mTempImagePath).getLastPathSegment());
        if (file.exists()) {
            file.delete();
        }
    }

    private void onCancelItem() {
        // Removes only files under mEditItem's fresh keyword, which are the recordings of this
        // session, so an existing item's stored clips are untouched.
        deleteNewSounds();
        finish();
    }

    private void deleteNewSounds() {
        File soundFile = getWordSoundFile(mEditItem, "");
        if (soundFile.exists()) {
            soundFile.delete();
        }

        soundFile = getWordSoundFile(mEditItem, "_3");
        if (soundFile.exists()) {
            soundFile.delete();
        }

        soundFile = getWordSoundFile(mEditItem, "_1");
        if (soundFile.exists()) {
            soundFile.delete();
        }

        soundFile = getWordSoundFile(mEditItem, "_2");
        if (soundFile.exists()) {
            soundFile.delete();
        }
    }

    /**
     * The path is PathUtil's sound path for the word's keyword plus the group postfix.
     */
    private File getWordSoundFile(Word word, String postfix) {
        String path = PathUtil.getSoundPath(word.getKeyWord(), postfix);
        return new File(path);
    }

    private boolean validateData() {
        // Checks run in a fixed order, and only the first failing check shows its dialog.
        if (!validateName()) {
            return false;
        }
        if (!validateSound()) {
            return false;
        }

        if (!validateImage()) {
            return false;
        }

        if (!validateQuestions()) {
            return false;
        }
        return true;
    }

    private boolean validateQuestions() {
        // The adapter decides whether enough questions are selected.
        if (!mQuestionsItemListAdapter.isSelectedEnough()) {
            showErrorMessage(R.string.select_4_6_questions);
            return false;
        }
        return true;
    }

    private boolean validateName() {
        String name = mNameEdit.getText().toString();
        // An existing item whose name is unchanged passes directly, since the duplicate check
        // would otherwise match the item itself.
        if (mOriginalItem != null && mOriginalItem.getName().equals(name)) {
            return true;
        }
        // A name made only of spaces trims to empty and is rejected.
        if (TextUtils.isEmpty(name.trim())) {
            showErrorMessage(R.string.item_name_must_contain_one_letter);
            return false;
        }
        // Names must be unique within the item's category.
        if (WordTable.isWordExist(mDatabase, name, mEditItem.getCategory())) {
            showErrorMessage(R.string.this_word_exist_in_current_directory);
            return false;
        }
        return true;
    }

    private boolean validateSound() {
        // The flags become true when a recording starts. The done button stops a recording in
        // progress before it validates.
        if (!hasSound) {
            showErrorMessage(R.string.record_sound);
            return false;
        }
        if (!hasDefinition) {
            showErrorMessage(R.string.record_definition);
            return false;
        }
        if (!hasCompletion) {
            showErrorMessage(R.string.record_phrase_completion);
            return false;
        }
        if (!hasFirstSound) {
            showErrorMessage(R.string.record_first_sound);
            return false;
        }
        return true;
    }

    private boolean validateImage() {
        // An existing item passes through its stored image name, while a new item needs a chosen
        // or taken photo.
        if (TextUtils.isEmpty(mEditItem.getImage())
                && TextUtils.isEmpty(mTempImagePath)) {
            showErrorMessage(R.string.select_photo);
            return false;
        }

        return true;
    }

    private void showErrorMessage(int messageId) {
        AlertDialogFragment dialog =
                AlertDialogFragment.newInstance("", getString(messageId));
        dialog.show(getSupportFragmentManager(), null);
        // For the empty-name error the keyboard is reopened on the name field once the dialog is
        // dismissed.
        if (messageId == R.string.item_name_must_contain_one_letter) {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    AppUtil.requestKeyboard(mNameEdit);
                }
            });
        }
    }

    /**
     * Dialogs here are informational only, so no button or cancel action is needed.
     */
    @Override
    public void onDialogButtonClick(AlertDialogFragment fragment) {

    }

    @Override
    public void onDialogCancel(AlertDialogFragment fragment) {

    }

    private void startPlaying(String postfix, final ImageView play) {
        // Any earlier player is released first. If no clip was recorded under the new keyword, the
        // original item's file is played instead, because an existing item's clips stay there
        // until save renames them.
        stopPlaying();
        String path = PathUtil.getSoundPath(mEditItem.getKeyWord(), postfix);

        File f = new File(path);
        if (!f.exists()) {
            path = PathUtil.getSoundPath(mOriginalItem.getKeyWord(), postfix);
        }

        mPlayer = new MediaPlayer();
        try {
            Log.d(TAG, "startPlaying: " + path);
            mPlayer.setDataSource(path);
            mPlayer.prepare();
            mPlayer.start();
            // The group is recorded only after start succeeds. Completion resets the play icon and
            // clears the group but keeps mPlayer, which is why onPlayClick also checks
            // isPlaying().
            mCurrentGroup = postfix;

            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    play.setImageResource(R.drawable.ct_ic_playback);
                    mCurrentGroup = null;
                }
            });
        } catch (IOException e) {
            // On failure no group is marked as playing, so taps on any group are accepted again.
            mCurrentGroup = null;
            Log.d(TAG, "startPlaying: ");
            Log.e(TAG, "prepare() failed", e);
        }
    }

    /**
     * Postfix of the group currently recording or playing, or null when idle. The click handlers
     * use it to ignore other groups, and onDeleteButton uses it to decide whether to stop
     * playback.
     */
    private String mCurrentGroup;

    private void stopPlaying() {
        // Clearing the group happens even when no player exists, so bindStopState, which calls
        // this, also resets it.
        mCurrentGroup = null;
        if (mPlayer == null) {
            return;
        }
        mPlayer.stop();
        mPlayer.release();
        mPlayer = null;
    }

    private void startRecording(final String path, final ImageView recordSoundButton) throws IOException {
        File file = new File(path);
        // The parent folder is created if needed, one level only.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdir();
        }

        // The record button is disabled for 500 ms, so an immediate second tap cannot stop the
        // recording that just started.
        recordSoundButton.setClickable(false);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                recordSoundButton.setClickable(true);
            }
        }, (long)(SECOND * 0.5));

        // MediaRecorder needs its setters in this order: audio source, output format and output
        // file, then encoder, before prepare. The output is an MPEG-4 container with AMR
        // narrowband audio.
        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);

        Log.d(TAG, "start recording, sound path = " + path);
        mRecorder.setOutputFile(path);

        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        // On prepare failure the recorder is released and the exception rethrown so onRecordButton
        // resets the sound flag.
        try {
            mRecorder.prepare();
        } catch (IOException e) {
            mRecorder.release();
            mRecorder = null;
            throw e;
        }
        mRecorder.start();
    }

    private QuestionsItemListAdapter mQuestionsItemListAdapter;

    private ListView mListQuestion;

    private void stopRecording() {
        // Removes every pending handler callback, including the ten-second auto-stop and the
        // button re-enable, and clears the current group and buttons even when idle. onPause and
        // onDestroy can therefore call it unconditionally.
        mHandler.removeCallbacksAndMessages(null);
        mCurrentGroup = null;
        mCurDelete = null;
        mCurPlay = null;
        mCurRecord = null;
        if (mRecorder == null) {
            return;
        }
        mRecorder.stop();
        mRecorder.release();
        mRecorder = null;
    }

    /**
     * The height uses a fixed row dimension instead of measuring rows: count × row size + divider
     * × (count − 1) + top and bottom padding. With 6 rows of 48 px, 1 px dividers and 8 px padding
     * on each side, that is 288 + 5 + 16 = 309 px.
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = (int)(listView.getCount() * getResources().getDimension(R.dimen.add_item_list_item_size));
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1))
                + (listView.getPaddingTop() + listView.getPaddingBottom());
        listView.setLayoutParams(params);
        listView.requestLayout();
    }
}
