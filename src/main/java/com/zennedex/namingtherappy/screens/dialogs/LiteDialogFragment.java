/*
 * Builds a message dialog with a fixed title, the string resource passed to newInstance, and an OK
 * button that only dismisses it. A buy button that opens the store page through AppStoreUtil is
 * added unless the default shared preference nt_child_friendly_mode is true. The message id is
 * kept in the fragment arguments, so the dialog can be rebuilt after recreation.
 */
package com.zennedex.namingtherappy.screens.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.zennedex.namingtherappy.R;
import com.zennedex.therappylib.ui.dialog.BaseTherapyDialogFragment;
import com.zennedex.therappylib.util.AppStoreUtil;

/**
 * Dialog fragment with info message
 */

public class LiteDialogFragment extends BaseTherapyDialogFragment {
    private static final String MESSAGE_ARG = "message";

    private DialogInterface.OnClickListener mBuyClickListener = null;

    /**
     * messageId must be a string resource id, because onCreateDialog passes it to setMessage.
     */
    public static LiteDialogFragment newInstance(int messageId) {
        LiteDialogFragment fragment = new LiteDialogFragment();
        Bundle args = new Bundle();
        args.putInt(MESSAGE_ARG, messageId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The preference is read each time the dialog is built, and an unset value counts as off,
        // so the buy button shows.
        boolean isChildMode = prefs.getBoolean("nt_child_friendly_mode", false);

        // no buy button in child friendly mode
        if (!isChildMode)
        {
            mBuyClickListener = new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // open the store page of the full version
                    AppStoreUtil.openStoreForFull(getActivity());
                }
            };

            builder.setNegativeButton(R.string.full_version_dialog_buy, mBuyClickListener);
        }

        builder.setTitle(R.string.disabled_title);
        builder.setMessage(getArguments().getInt(MESSAGE_ARG));
        // A null listener leaves OK with the default behaviour of closing the dialog.
        builder.setPositiveButton(R.string.ok, null);
        AlertDialog alertDialogFragment = builder.create();
        // Back and taps outside the dialog also close it.
        alertDialogFragment.setCancelable(true);
        alertDialogFragment.setCanceledOnTouchOutside(true);

        return alertDialogFragment;
    }
}
