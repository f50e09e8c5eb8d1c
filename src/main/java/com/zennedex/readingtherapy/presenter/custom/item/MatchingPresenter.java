/*
 * Lets a custom item carry a picture: when an existing item loads it shows that item's stored
 * image, and on save it requires either an image already set or a newly picked temporary photo.
 * validateData checks the image first, then the base presenter's checks, and only when both pass
 * does it copy the picked photo into the image directory. The copy is a JPEG named from the
 * current clock value; that name is then recorded on the edited item. After the copy, the original
 * item's image file and the cached temporary photo are deleted. The class relies on state from the
 * base presenter: mEditItem, mOriginalItem, mActivity and getTempImagePath().
 */
package com.zennedex.readingtherapy.presenter.custom.item;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennedex.readingtherapy.R;
import com.zennedex.readingtherapy.ui.activity.EditCustomItemActivity;
import com.zennedex.readingtherapy.util.PathUtil;
import com.zennedex.therappylib.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MatchingPresenter extends EditCustomItemPresenter {
    private static final String TAG = "MatchingPresenter";


    public MatchingPresenter(EditCustomItemActivity activity) {
        super(activity);
    }

    @Override
    protected void onLoadExistingItem() {
        super.onLoadExistingItem();

        // Display the existing image
        Uri imageUri = PathUtil.getImageUri(mOriginalItem.getImage());
        ImageLoader.getInstance().displayImage(imageUri.toString(), mActivity.getImageView());
    }

    private void storePickedImage() {
        // No temporary photo means the user kept the current image, so nothing is copied and the
        // item's image name stays as it was.
        if (getTempImagePath() == null) {
            return;
        }

        // The name comes from the millisecond clock, so a clock value of 12345 gives "12345.jpg".
        String fileName = Long.toString(System.currentTimeMillis()) + ".jpg";

        try {
            storeCurrentImage(fileName);
        } catch (IOException e) {
            Log.e(TAG, "Unable to store image", e);
            mActivity.showErrorMessage(R.string.rt_custom_word_error_save, null);
            // Returning here skips setImage and the delete below, so the edited item keeps its
            // previous image name and the old file stays on disk.
            return;
        }

        mEditItem.setImage(fileName);
        // Delete previous image
        if (mOriginalItem != null) {
            Uri imageUri = PathUtil.getImageUri(mOriginalItem.getImage());
            new File(imageUri.getPath()).delete();
        }
    }

    /**
     * Store the new image.
     */
    private void storeCurrentImage(String fileName) throws IOException {
        String imageUri = getTempImagePath();

        // Create directory
        if (!PathUtil.IMAGE_DIR_PATH.exists()) {
            // mkdir creates only the last directory level, so the parent of IMAGE_DIR_PATH must
            // already exist.
            PathUtil.IMAGE_DIR_PATH.mkdir();
        }

        // Decodes the temporary photo synchronously on the calling thread; a null result becomes
        // an IOException so storePickedImage shows the save error.
        Bitmap bitmap = ImageLoader.getInstance().loadImageSync(imageUri);
        if (bitmap == null) {
            throw new IOException("Unable to load image");
        }

        FileOutputStream out = null;
        try {
            // Copy image to the stored directory
            Uri outImageUri = getCustomImageUri("rt_" + fileName);
            out = new FileOutputStream(outImageUri.getPath());

            // Writes at JPEG quality 100; a false result from compress is turned into an
            // IOException, and the finally block still closes the stream.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                throw new IOException("Unable to store image to file");
            }

        } finally {
            if (out != null) {
                // A failed close is only logged, so the image still counts as stored.
                try {
                    out.close();
                } catch (IOException e) {
                    Log.e(TAG, "Failed to close image file", e);
                }
            }
        }

        // Delete the temporary photo from the cache
        File imageFile = new File(mActivity.getCacheDir(), "photos/" + Uri.parse(imageUri).getLastPathSegment());
        if (imageFile.exists()) {
            imageFile.delete();
        }
    }

    @Override
    protected boolean validateData() {
        // The image is checked before the base checks, so a missing image is reported first.
        if (!validateImage()) {
            return false;
        }
        if (!super.validateData()) {
            return false;
        }

        // The picked image is stored only once the item is valid, so a failed check keeps the
        // temporary photo and the old image for the next try.
        storePickedImage();
        return true;
    }

    private boolean validateImage() {
        // The item passes when it already has an image name or a temporary photo was picked; it
        // fails only when both are empty.
        if (TextUtils.isEmpty(mEditItem.getImage()) && TextUtils.isEmpty(getTempImagePath())) {
            mActivity.showErrorMessage(R.string.rt_custom_word_error_image_empty, null);
            return false;
        }
        return true;
    }
}
