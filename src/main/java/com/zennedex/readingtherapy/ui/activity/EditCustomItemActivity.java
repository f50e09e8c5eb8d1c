/*
 * Form for creating or editing one custom item. The word type from the intent picks a presenter
 * and a character limit. The activity binds its views, applies that limit to the correct-answer
 * field and the three option fields, and forwards Done, Cancel and Back to the presenter, which
 * the activity also asks to fill the views. Photos come from a picker or from the camera; the
 * resulting URI is stored as the presenter's temp image path and shown with ImageLoader. That path
 * and the pending camera URI are saved across recreation. On tablets, onResume sizes the window
 * like a dialog. Views and display helpers are public for callers outside the activity.
 */
package com.zennedex.readingtherapy.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.InputFilter;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennedex.readingtherapy.R;
import com.zennedex.readingtherapy.presenter.custom.item.CompletionPhrasePresenter;
import com.zennedex.readingtherapy.presenter.custom.item.CompletionSentencePresenter;
import com.zennedex.readingtherapy.presenter.custom.item.EditCustomItemPresenter;
import com.zennedex.readingtherapy.presenter.custom.item.MatchingPhrasePresenter;
import com.zennedex.readingtherapy.presenter.custom.item.MatchingSentencePresenter;
import com.zennedex.therappylib.ui.activity.BaseTherapyActivity;
import com.zennedex.therappylib.ui.dialog.AlertDialogFragment;
import com.zennedex.therappylib.util.AppUtil;
import com.zennedex.therappylib.util.ChooserUtil;
import com.zennedex.therappylib.util.HwUtil;
import com.zennedex.therappylib.util.Log;

public class EditCustomItemActivity extends BaseTherapyActivity implements
        AlertDialogFragment.AlertDialogListener {

    private static final String TAG = "EditCustomItemActivity";
    /**
     * Intent keys; EditCustomCategoryActivity sets the category and word type, and sets the item
     * id only when an existing item is tapped.
     */
    public static final String ARG_ITEM_ID = "item_id";
    public static final String ARG_CATEGORY_ID = "category_id";
    public static final String ARG_WORD_TYPE = "word_type";

    /**
     * Bundle keys used in onSaveInstanceState and onRestoreInstanceState.
     */
    public static final String KEY_TEMP_IMAGE_PATH = "temp_image_path";
    public static final String KEY_TAKE_PHOTO_PATH = "take_photo_path";

    /**
     * Request codes told apart in onActivityResult.
     */
    private static final int REQUEST_CHOOSE_PHOTO = 1;
    private static final int REQUEST_TAKE_PHOTO = 2;

    // Maximum number of characters a user can enter for each word type
    private static final int PHRASE_COMPLETION_MAX_LENGHT = 25;
    private static final int PHRASE_MATCHING_MAX_LENGHT = 35;
    private static final int SENTENCE_COMPLETION_MAX_LENGHT = 25;
    private static final int SENTENCE_MATCHING_MAX_LENGHT = 65;

    private EditCustomItemPresenter mPresenter;

    // Views
    private View mDoneButton;
    private View mCancelButton;
    private View mStimulusContainer;
    private TextView mStimulusDescriptionText;
    private EditText mStimulusEdit;
    private View mImageContainer;
    private ImageView mImageView;
    private View mChoosePhotoButton;
    private View mTakePhotoButton;
    private EditText mCorrectEdit;
    private EditText mOption1Edit;
    private EditText mOption2Edit;
    private EditText mOption3Edit;

    /**
     * The camera output URI is kept from launch until the result, because handleTakePhotoResult
     * does not read the result intent.
     */
    private Uri mTakePhotoPath;
    /**
     * Set in initPresenter and read by setMaxLenght, so initPresenter must run before
     * bindContentView.
     */
    private int mInputLenght;

    private boolean isTablet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.rt_activity_edit_custom_item);

        if (Build.VERSION.SDK_INT >= 35) {
            findViewById(R.id.root).setFitsSystemWindows(true);
        }

        // Comes from a boolean resource, so its value can vary with the device's resource
        // configuration.
        isTablet = getResources().getBoolean(R.bool.tablet_screen);

        initPresenter();
        bindContentView();
        loadContentView();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Phones keep the default window size.
        if (!isTablet)
            return;
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Gives the window a fixed size from dimension resources and a transparent background, so
        // only the layout's own shape shows.
        layoutParams.height = getResources().getDimensionPixelOffset(R.dimen.dialog_max_height);
        layoutParams.width = getResources().getDimensionPixelOffset(R.dimen.dialog_max_width);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setAttributes(layoutParams);
    }

    private void initPresenter() {
        // Without the extra this is 0, which reaches the default branch and throws. For example, 3
        // selects MatchingSentencePresenter with a 65-character limit.
        int wordType = getIntent().getIntExtra(ARG_WORD_TYPE, 0);

        switch (wordType) {
            case 1:
                mPresenter = new MatchingPhrasePresenter(this);
                mInputLenght = PHRASE_MATCHING_MAX_LENGHT;
                break;
            case 2:
                mPresenter = new CompletionPhrasePresenter(this);
                mInputLenght = PHRASE_COMPLETION_MAX_LENGHT;
                break;
            case 3:
                mPresenter = new MatchingSentencePresenter(this);
                mInputLenght = SENTENCE_MATCHING_MAX_LENGHT;
                break;
            case 4:
                mPresenter = new CompletionSentencePresenter(this);
                mInputLenght = SENTENCE_COMPLETION_MAX_LENGHT;
                break;
            default:
                throw new IllegalArgumentException("Word type is required for activity");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Presenter cleanup runs after the activity's own teardown.
        mPresenter.destroy();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back does not finish the activity by default; what happens is
        // left to the presenter's cancel handling.
        mPresenter.onCancelItem();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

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
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Either value may be null, for example when no photo has been chosen or taken yet.
        outState.putString(KEY_TEMP_IMAGE_PATH, mPresenter.getTempImagePath());
        outState.putParcelable(KEY_TAKE_PHOTO_PATH, mTakePhotoPath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // This runs after onCreate, so the presenter already exists. The restored temp image is
        // displayed again in the new ImageView.
        mPresenter.setTempImagePath(savedInstanceState.getString(KEY_TEMP_IMAGE_PATH));
        mTakePhotoPath = savedInstanceState.getParcelable(KEY_TAKE_PHOTO_PATH);

        String tempImagePath = mPresenter.getTempImagePath();

        if (tempImagePath != null) {
            ImageLoader.getInstance().displayImage(tempImagePath, mImageView);
        }
    }

    private void bindContentView() {
        mStimulusContainer = findViewById(R.id.container_stimulus);
        mStimulusDescriptionText = (TextView) findViewById(R.id.text_stimulus_description);
        mStimulusEdit = (EditText) findViewById(R.id.edit_stimulus);
        mImageContainer = findViewById(R.id.container_image);
        mImageView = (ImageView) findViewById(R.id.image);
        mChoosePhotoButton = findViewById(R.id.btn_choose_photo);
        mTakePhotoButton = findViewById(R.id.btn_take_photo);
        mCorrectEdit = (EditText) findViewById(R.id.edit_correct);
        mOption1Edit = (EditText) findViewById(R.id.edit_option1);
        mOption2Edit = (EditText) findViewById(R.id.edit_option2);
        mOption3Edit = (EditText) findViewById(R.id.edit_option3);

        // Only the answer fields are limited; the stimulus field gets no length filter.
        setMaxLenght(mCorrectEdit);
        setMaxLenght(mOption1Edit);
        setMaxLenght(mOption2Edit);
        setMaxLenght(mOption3Edit);

        mCancelButton = findViewById(R.id.cancelButton);
        mDoneButton = findViewById(R.id.doneButton);

        // Devices without a camera never see the take-photo button.
        if (!HwUtil.checkCameraHardware(this)) {
            mTakePhotoButton.setVisibility(View.GONE);
        }
    }

    private void setMaxLenght(EditText editText) {
        editText.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(mInputLenght)
        });
    }

    private void loadContentView() {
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
                mPresenter.onSaveItem();
            }
        });

        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.onCancelItem();
            }
        });

        // The presenter fills the views last, after the views are bound and the listeners are set.
        mPresenter.loadContentView();
    }

    private void onChoosePhotoButton() {
        ChooserUtil.onImagePick(this, REQUEST_CHOOSE_PHOTO);
    }

    private void handleChoosePhotoResult(Intent data) {
        // An OK result is assumed to carry a data intent with a URI; data.getData() and
        // getDataString() are used without a null check.
        Log.d("RT: Edit Custom Item Activity ", "choose photo Uri data =" + data.getData());
        // Only content URIs are accepted from the image chooser
        if (!data.getDataString().contains("content://")) {
            Log.d(TAG, "handleChoosePhotoResult: ERRORRR!!");
            return;
        }
        updateCurrentImage(data.getData());
    }

    private void onTakePhotoButton() {
        // AppUtil starts the camera and returns the URI the photo will be written to.
        mTakePhotoPath = AppUtil.onTakePhotoButton(this, REQUEST_TAKE_PHOTO);
    }

    private void handleTakePhotoResult() {
        updateCurrentImage(mTakePhotoPath);
    }

    private void updateCurrentImage(Uri takePhotoPath) {
        if (takePhotoPath == null) {
            return;
        }

        // The URI is handed to the presenter, and the image is displayed only if the presenter
        // then reports a non-null temp path.
        mPresenter.setTempImagePath(takePhotoPath.toString());
        String tempImagePath = mPresenter.getTempImagePath();
        if (tempImagePath == null) {
            return;
        }

        ImageLoader.getInstance().displayImage(takePhotoPath.toString(), mImageView);
    }

    /**
     * Shows an error dialog. When a field is given, dismissing the dialog sends that field a
     * synthetic ACTION_UP at (0, 0), focuses it and toggles the soft keyboard, which returns the
     * user to the field that failed.
     */
    public void showErrorMessage(int resId, final EditText editText) {
        AlertDialogFragment dialog = AlertDialogFragment.newInstance("", getString(resId));
        if (editText != null) {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    final MotionEvent tapEvent = MotionEvent.obtain(SystemClock.uptimeMillis(),
                            SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0);
                    editText.dispatchTouchEvent(tapEvent);
                    editText.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, 0);
                }
            });
        }

        // The dialog is shown without a tag. This activity's dialog listener methods are empty, so
        // the only follow-up is the dismiss listener.
        dialog
                .show(getSupportFragmentManager(), null);
    }

    public void hideImageContainer() {
        mImageContainer.setVisibility(View.GONE);
    }

    public void hideStimulusContainer() {
        mStimulusContainer.setVisibility(View.GONE);
    }

    @Override
    public void onDialogButtonClick(AlertDialogFragment dialog) {

    }

    @Override
    public void onDialogCancel(AlertDialogFragment dialog) {

    }

    /**
     * The accessors below expose the bound views.
     */
    public TextView getStimulusDescriptionText() {
        return mStimulusDescriptionText;
    }

    public EditText getStimulusEdit() {
        return mStimulusEdit;
    }

    public EditText getCorrectEdit() {
        return mCorrectEdit;
    }

    public EditText getOption1Edit() {
        return mOption1Edit;
    }

    public EditText getOption2Edit() {
        return mOption2Edit;
    }

    public EditText getOption3Edit() {
        return mOption3Edit;
    }

    public ImageView getImageView() {
        return mImageView;
    }

}
