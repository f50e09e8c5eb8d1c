package com.zennedex.therappylib.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.zennedex.therappylib.R;
import com.zennedex.therappylib.util.AppUtil;

/**
 * The what's-new picture dialog showing an advert (argument "image", an image URI); a tap on the
 * picture opens the advert's link (argument "ad_link") in the browser and closes the dialog.
 */
public class AdvertDialog extends WhatsNewDialog {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        final String link = getArguments().getString("ad_link");
        dialog.findViewById(R.id.image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtil.openBrowser(link, requireActivity());
                dismiss();
            }
        });
        return dialog;
    }
}
