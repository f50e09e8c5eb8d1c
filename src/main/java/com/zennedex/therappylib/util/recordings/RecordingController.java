package com.zennedex.therappylib.util.recordings;

import android.content.Context;

import java.io.File;
import java.io.IOException;

public interface RecordingController {
	/*
	 *  set name for current recording, in this class
	 *  will be used as file name
	 */
	void setRecordingName( String name );

	/*
	 * checks if recording already exist
	 */
	boolean isRecordingExist();

	/*
	 * checks if controller is currently recording
	 */
	boolean isRecording();

	/*
	 * checks if controller is currently playing recorded file
	 */
	boolean isPlayback();

	void startRecording();

	void stopRecording();

	void startRecordingPlayback(final Context context);

	void stopRecordingPlayback();

	/**
	 * Returns the archive size in bytes; the presenter converts it to megabytes.
	 */
	float zipFiles(String fileName) throws IOException;

	/**
	 * Gives the archive path for the name.
	 */
	File getRecordingsArchive(String fileName);

	void deleteRecording();

	void clearAll();

	void dispose();
}
