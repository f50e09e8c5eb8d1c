/*
 * Matching round that shows an image next to the text options, with the image name passed in the
 * arguments by putArguments. The image is loaded into a PhotoView through ImageLoader and loaded
 * again when the page's menu visibility changes or on load when primary. The stimulus button and
 * its overlay button appear only after the correct answer, and a correct click also animates the
 * correct option's sound icon onto the stimulus button.
 */
package com.zennedex.readingtherapy.ui.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.github.chrisbanes.photoview.PhotoView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.utils.ImageSizeUtils;
import com.zennedex.readingtherapy.R;
import com.zennedex.readingtherapy.util.PathUtil;

/**
 * A fragment that provides a user interface for multiple choice questions
 */
public abstract class PlayMatchingFragment extends PlayFragment {
    private static final String ATTR_IMAGE = "image";
    private PhotoView mImageView;
    private String mImage;
    private ImageSize mMaxImageSize;

    /**
     * The keys match those read in PlayFragment.onCreate; wrongClicked needs an entry for each
     * title.
     */
    protected static void putArguments(Fragment fragment, String image, String[] titles, int correctIndex, boolean[] wrongClicked) {
        Bundle args = new Bundle();
        args.putString(ATTR_IMAGE, image);
        args.putStringArray(ATTR_ITEM_ARRAY, titles);
        args.putInt(ATTR_CORRECT_INDEX, correctIndex);
        args.putBooleanArray(ATTR_CLICKED, wrongClicked);
        fragment.setArguments(args);
    }

    /**
     * The image view check skips the reload before onBindView has run.
     */
    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
        if (mImageView != null) {
            resetZoom();
        }
    }

    /**
     * Reloading the image through ImageLoader is how zoom gets reset; mImage must resolve to a
     * non-null Uri.
     */
    public void resetZoom() {
        Uri imageUri = PathUtil.getImageUri(mImage);
        ImageLoader.getInstance().displayImage(imageUri.toString(), mImageView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        mImage = args.getString(ATTR_IMAGE);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        mImageView = view.findViewById(R.id.image);
        mStimulusAudio.setVisibility(isStimulusVisible() ? View.VISIBLE : View.INVISIBLE);
        ImageViewAware imageAware = new ImageViewAware(mImageView, true);
        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The screen size in pixels is the largest target size given to the image loader.
        mMaxImageSize = new ImageSize(metrics.widthPixels, metrics.heightPixels);
        ImageSizeUtils.defineTargetSizeForView(imageAware, mMaxImageSize);
    }

    @Override
    protected boolean isStimulusVisible() {
        // The stimulus shows only after the correct answer and while TTS is visible.
        return mListener.getTtsVisible() && mCorrectAnswered;
    }

    @Override
    protected void onCorrectItemClick(TextView itemText) {
        super.onCorrectItemClick(itemText);
        if (!mListener.getTtsVisible()) {
            return;
        }
        final View stimulus = getView().findViewById(mVisibleTtsId[mCorrectIndex]);
        // This second animation has the same duration and ends with the icon hidden and the
        // stimulus button shown.
        moveItemToCorrectPosition(stimulus, mStimulusAudio);
    }

    @Override
    protected void onLoadView(View view, Bundle savedInstanceState) {
        super.onLoadView(view, savedInstanceState);
        // A page already marked primary reloads its image as soon as its view is loaded.
        if (isSetPrimary) {
            resetZoom();
        }
    }

    @Override
    protected boolean getAnsweredVisibility() {
        // The stimulus overlay button is added only once the round is answered.
        return mCorrectAnswered;
    }
}
