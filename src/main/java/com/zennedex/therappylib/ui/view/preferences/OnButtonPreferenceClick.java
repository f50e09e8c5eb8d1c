package com.zennedex.therappylib.ui.view.preferences;

/**
 * Interface definition for a callback to be invoked when a Preference or sub-class is clicked.
 */
public interface OnButtonPreferenceClick {
    /**
     * Called when the preference is clicked.
     *
     * @param dataId data id related to this clicked button
     */
    void onClick(String dataId);
}
