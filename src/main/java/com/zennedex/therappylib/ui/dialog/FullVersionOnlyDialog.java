/*
 * Shows a titled message with OK and, when requested, an upgrade button. newInstance stores the
 * message and flag in the fragment arguments, and onCreateDialog reads them back from there, so
 * both survive the dialog being recreated.
 */
package com.zennedex.therappylib.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.zennedex.therappylib.R;
import com.zennedex.therappylib.util.AppStoreUtil;

/**
 * Tells the user that a feature is in the full version only, optionally with a button that opens
 * the store page of the full version.
 */
public class FullVersionOnlyDialog extends BaseTherapyDialogFragment {

    private static final String ARG_MESSAGE = "ARG_MESSAGE";
    private static final String ARG_SHOW_UPGRADE = "ARG_SHOW_UPGRADE";

    public static FullVersionOnlyDialog newInstance(String message, boolean showUpgrade) {
        FullVersionOnlyDialog dialog = new FullVersionOnlyDialog();
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        args.putBoolean(ARG_SHOW_UPGRADE, showUpgrade);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.tl_dialog_full_version_title)
                .setMessage(getArguments().getString(ARG_MESSAGE))
                .setPositiveButton(android.R.string.ok, null);
        // OK has a null listener, so it only closes the dialog; the upgrade choice sits on the
        // negative button and appears only when the showUpgrade flag was true.
        if (getArguments().getBoolean(ARG_SHOW_UPGRADE)) {
            builder.setNegativeButton(R.string.tl_dialog_full_version_upgrade, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The activity is looked up at click time, when the dialog is attached to its
                    // host.
                    AppStoreUtil.openStoreForFull(requireActivity());
                }
            });
        }
        return builder.create();
    }
}
