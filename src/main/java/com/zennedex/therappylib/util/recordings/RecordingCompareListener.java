/*
 * Callback that RecordingPresenter calls when the toolbar's compare button is clicked.
 */
package com.zennedex.therappylib.util.recordings;

public interface RecordingCompareListener {

	void onCompare();
}
