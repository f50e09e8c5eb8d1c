package com.zennedex.therappylib.util;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the system picker for an existing picture.
 */
public class ChooserUtil {

    /**
     * ACTION_GET_CONTENT with CATEGORY_OPENABLE returns a content:// Uri the caller can open, with a
     * read grant, in onActivityResult under requestCode.
     */
    public static void onImagePick(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(intent, requestCode);
    }
}
