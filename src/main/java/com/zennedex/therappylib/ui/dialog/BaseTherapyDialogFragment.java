package com.zennedex.therappylib.ui.dialog;

import android.content.DialogInterface;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.zennedex.therappylib.ui.activity.ImmersiveModeActivity;

/**
 * Base of the library's dialogs. A dialog window brings the system bars back over a fullscreen
 * host, so the host's fullscreen is re-applied when the dialog goes away.
 */
public class BaseTherapyDialogFragment extends DialogFragment {

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        restoreHostFullscreen();
    }

    /**
     * Does nothing when detached or when the host does not implement ImmersiveModeActivity.
     */
    protected void restoreHostFullscreen() {
        FragmentActivity activity = getActivity();
        if (activity instanceof ImmersiveModeActivity) {
            ((ImmersiveModeActivity) activity).restoreFullscreen();
        }
    }
}
