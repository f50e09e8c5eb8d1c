/*
 * Shows a single image in an untitled dialog with a transparent window, which the dialog's own
 * close button dismisses. The string passed to newInstance is stored under ARG_IMAGE and given to
 * the Universal Image Loader singleton as the image URI when the dialog is built. onResume then
 * fixes the window to the configured image width and height.
 */
package com.zennedex.therappylib.ui.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennedex.therappylib.R;

public class WhatsNewDialog extends BaseTherapyDialogFragment {

    public static final String ARG_IMAGE = "image";

    public static WhatsNewDialog newInstance(String text) {
        WhatsNewDialog dialog = new WhatsNewDialog();
        Bundle args = new Bundle();
        args.putString(ARG_IMAGE, text);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        //Set style for dialog without background
        Dialog dialog = new Dialog(getActivity(), R.style.Theme_AppCompat_Light_Dialog);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setContentView(R.layout.dialog_whats_new);

        String image = getArguments().getString(ARG_IMAGE);

        ImageView imageView = (ImageView) dialog.findViewById(R.id.image);
        // Loading is asynchronous, so the image view can stay blank for a moment after the dialog
        // appears.
        ImageLoader.getInstance().displayImage(image, imageView);

        dialog.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return dialog;
    }

    @Override
    public void onResume() {
        // Size the dialog to the image dimensions

        WindowManager.LayoutParams params = getDialog().getWindow()
                .getAttributes();

        int width = getResources().getDimensionPixelSize(R.dimen.whats_new_image_width);
        int height = getResources().getDimensionPixelSize(R.dimen.whats_new_image_height);


        // Both sizes come from dimension resources in pixels, so the window is sized to the image
        // box and not to its content.
        params.width = width;
        params.height = height;

        getDialog().getWindow().setAttributes(params);
        super.onResume();
    }
}
