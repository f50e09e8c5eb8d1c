/*
 * Callbacks a recording controller uses to report recording, playback and delete events to its UI.
 */
package com.zennedex.therappylib.util.recordings;

public interface RecordingStateListener {

	void onRecordingStarted();

	void onRecordingStopped();

	void onRecordingPlaybackStarted();

	void onRecordingPlaybackFinished();

	void onRecordingDeleted();
}
