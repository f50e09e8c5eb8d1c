/*
 * Shows the full-version-only dialog with a message from a string resource; the dialog's second
 * argument is the negation of isCategory.
 */
package com.zennedex.therappylib.util;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

import com.zennedex.therappylib.ui.dialog.FullVersionOnlyDialog;

public class LiteUtil {
    public static void showFullOnlyDialog(Context context, FragmentManager fragmentManal, int resId, boolean isCategory) {
        FullVersionOnlyDialog dialog = FullVersionOnlyDialog.newInstance(context.getString(resId), !isCategory);
        dialog.show(fragmentManal, null);
    }
}
