package com.zennedex.therappylib.ui.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennedex.therappylib.R;
import com.zennedex.therappylib.util.AppUtil;

/**
 * Shows an advert image (argument "image", an image URI) with a close button. A tap on the image
 * opens the advert's link (argument "ad_link") in the browser and closes the dialog.
 */
public class AdvertDialog extends BaseTherapyDialogFragment {

    public static final String ARG_IMAGE = "image";
    public static final String ARG_AD_LINK = "ad_link";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.Theme_AppCompat_Light_Dialog);
        // Must come before setContentView; only the layout is visible on a transparent window.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_advert);

        ImageView imageView = (ImageView) dialog.findViewById(R.id.dialog_advert_image);
        ImageLoader.getInstance().displayImage(getArguments().getString(ARG_IMAGE), imageView);

        final String link = getArguments().getString(ARG_AD_LINK);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(link)) {
                    AppUtil.openBrowser(link, requireActivity());
                }
                dismiss();
            }
        });
        dialog.findViewById(R.id.dialog_advert_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return dialog;
    }

    @Override
    public void onResume() {
        // Set before super.onResume so the dialog opens at the advert size, kept within 90% of
        // the screen.
        DisplayMetrics screen = getResources().getDisplayMetrics();
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = Math.min(getResources().getDimensionPixelSize(R.dimen.tl_dialog_advert_width),
                (int) (screen.widthPixels * 0.9f));
        params.height = Math.min(getResources().getDimensionPixelSize(R.dimen.tl_dialog_advert_height),
                (int) (screen.heightPixels * 0.9f));
        getDialog().getWindow().setAttributes(params);
        super.onResume();
    }
}
