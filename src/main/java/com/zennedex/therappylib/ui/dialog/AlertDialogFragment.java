package com.zennedex.therappylib.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

/**
 * Message dialog with OK (and Cancel in the confirm variant). The answer goes to the host
 * activity when it implements AlertDialogListener; hosts tell their dialogs apart by getTag() and
 * may put their own values into getArguments() before show.
 */
public class AlertDialogFragment extends BaseTherapyDialogFragment {

    private static final String ARG_TITLE = "ARG_ALERT_TITLE";
    private static final String ARG_MESSAGE = "ARG_ALERT_MESSAGE";
    private static final String ARG_CONFIRM = "ARG_ALERT_CONFIRM";

    private DialogInterface.OnDismissListener mOnDismissListener;

    /**
     * Title or message may be null or empty; an empty one is left out.
     */
    public static AlertDialogFragment newInstance(String title, String message) {
        return create(title, message, false);
    }

    /**
     * Like newInstance, plus a Cancel button.
     */
    public static AlertDialogFragment newConfirmInstance(String title, String message) {
        return create(title, message, true);
    }

    private static AlertDialogFragment create(String title, String message, boolean confirm) {
        AlertDialogFragment fragment = new AlertDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        args.putBoolean(ARG_CONFIRM, confirm);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Kept in a field only, so it is lost when the dialog is recreated.
     */
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        mOnDismissListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        String title = args.getString(ARG_TITLE);
        String message = args.getString(ARG_MESSAGE);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AlertDialogListener listener = getListener();
                if (listener != null) {
                    listener.onDialogButtonClick(AlertDialogFragment.this);
                }
            }
        });
        if (args.getBoolean(ARG_CONFIRM)) {
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AlertDialogListener listener = getListener();
                    if (listener != null) {
                        listener.onDialogCancel(AlertDialogFragment.this);
                    }
                }
            });
        }
        return builder.create();
    }

    /**
     * Back or a tap outside; the Cancel button does not come here.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        AlertDialogListener listener = getListener();
        if (listener != null) {
            listener.onDialogCancel(this);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(dialog);
        }
    }

    private AlertDialogListener getListener() {
        return getActivity() instanceof AlertDialogListener ? (AlertDialogListener) getActivity() : null;
    }

    public interface AlertDialogListener {
        void onDialogButtonClick(AlertDialogFragment dialog);

        void onDialogCancel(AlertDialogFragment dialog);
    }
}
