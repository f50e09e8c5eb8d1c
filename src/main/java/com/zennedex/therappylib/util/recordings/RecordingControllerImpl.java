/*
 * Records microphone audio to an MPEG-4/AAC file in one folder, plays the current file back, and
 * zips the folder's .mp4 recordings. setRecordingName must run before any recording, playback or
 * delete, because all of them use the path it builds from the folder given to the constructor. A
 * MediaRecorder exists only while recording and is released on stop, while one MediaPlayer lives
 * from construction until dispose. Start, stop, playback and delete events are reported to the
 * RecordingStateListener, and a Handler stops a recording by itself after DELAY_STOP.
 */
package com.zennedex.therappylib.util.recordings;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Handler;

import com.zennedex.therappylib.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/*
 * Class for work with microphone
 */
public class RecordingControllerImpl implements RecordingController {
	/**
	 * Milliseconds passed to Handler.postDelayed, so a recording stops by itself after 180000 ms,
	 * which is three minutes.
	 */
	public static final long DELAY_STOP = 180000;
	public static String RECORD_FILE_EXTENSION = ".mp4";
	public static String RECORDS_ARCHIVE_EXTENSION = ".zip";
	private static final String TAG = "RecordingControllerImpl";
	private RecordingStateListener mStateListener;
	private MediaRecorder mRecorder = null;
	/**
	 * Full path of the current recording, null until setRecordingName runs; isRecordingExist
	 * reports false while it is null.
	 */
	private String mCurrentRecord;
	private MediaPlayer mMediaPlayer;
	/**
	 * Recordings folder as given to the constructor; names are appended to it directly, so it
	 * needs a trailing separator.
	 */
	private String mSoundDir;
	/**
	 * Set just before the recorder starts and cleared once it is released; stopRecording returns
	 * early while it is false.
	 */
	private boolean isRecording = false;
	/**
	 * Bound to the constructing thread's Looper, so the auto-stop runnable runs on that thread.
	 */
	private Handler mStopHandler = new Handler();

	public RecordingControllerImpl( RecordingStateListener listener, String fileName ) {
		mStateListener = listener;
		initFileName( fileName );

		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setAudioStreamType( AudioManager.STREAM_MUSIC );
		// A natural end of playback is reported as playback finished, the same as a manual stop.
		mMediaPlayer.setOnCompletionListener( new MediaPlayer.OnCompletionListener() {
			public void onCompletion( MediaPlayer mediaPlayer ) {
				onPlayComplete();
			}
		} );
	}

	@Override
	public void setRecordingName( String name ) {
		// Example: a folder ending in 'records/' and the name '3_apple' give 'records/3_apple.mp4'
		// under that folder.
		mCurrentRecord = mSoundDir + name + RECORD_FILE_EXTENSION;
		Log.d( TAG, "setRecordingName: name = " + mCurrentRecord );
	}

	@Override
	public void startRecording() {
		Log.d( TAG, "startRecording: recordingFile = " + mCurrentRecord );
		// Ends any running recording first, which releases and nulls mRecorder so the block below
		// builds a new one, and cancels the pending auto-stop.
		stopRecording();
		if ( mRecorder == null ) {
			Log.d( TAG, "startRecording: mRecorder == null" );
			File file = new File( mCurrentRecord );
			file.mkdirs();
			// An existing entry at the path is removed so the new recording starts from nothing.
			if ( file.exists() ) {
				file.delete();
			}
			mRecorder = new MediaRecorder();
			mRecorder.setAudioSource( MediaRecorder.AudioSource.MIC );
			mRecorder.setOutputFormat( MediaRecorder.OutputFormat.MPEG_4 );
			mRecorder.setAudioEncoder( MediaRecorder.AudioEncoder.AAC );
			mRecorder.setOutputFile( mCurrentRecord );

			try {
				mRecorder.prepare();
			} catch ( IllegalStateException e ) {
				e.printStackTrace();
				Log.e( TAG, "startRecording: mRecorder.prepare()", e );
			} catch ( IOException e ) {
				e.printStackTrace();
				Log.e( TAG, "startRecording: mRecorder.prepare()", e );
			}

			// isRecording is set before start(). If start() throws IllegalStateException, the
			// exception reaches the caller, and a later stopRecording still sees isRecording as
			// true and releases the recorder.
			isRecording = true;
			mStateListener.onRecordingStarted();
			mRecorder.start();
			// Auto-stop after getStopOffset() ms. stopRecording clears this runnable, so a timer
			// from an earlier recording cannot end a later one.
			mStopHandler.postDelayed( new Runnable() {
				@Override
				public void run() {
					stopRecording();
				}
			}, getStopOffset() );
		}
	}

	@Override
	public void deleteRecording() {
		// The listener hears of a delete only when a file existed; a missing file changes nothing.
		File file = new File( mCurrentRecord );
		if ( file.exists() ) {
			file.delete();
			mStateListener.onRecordingDeleted();
		}
	}

	@Override
	public void stopRecording() {
		// Makes repeated calls harmless, including the call at the start of startRecording and the
		// call from the auto-stop timer.
		if ( !isRecording ) {
			return;
		}
		mStopHandler.removeCallbacksAndMessages( null );
		Log.d( TAG, "stop()" );
		if ( mRecorder != null ) {
			if ( isRecording ) {
				try {
					// MediaRecorder.stop() throws a RuntimeException when no valid audio data has
					// been received; it is logged so that the release below still runs.
					mRecorder.stop();
				} catch ( RuntimeException e ) {
					Log.e( TAG, "stopRecording: mRecorder.stop()", e );
				}
			}
			// The listener is told before the release; isRecording is cleared only when a recorder
			// existed.
			mStateListener.onRecordingStopped();
			mRecorder.release();
			mRecorder = null;
			isRecording = false;
		}
	}

	@Override
	public void startRecordingPlayback( final Context context ) {
		try {
			// Reset lets the same player be reused from any earlier state. An IOException is
			// printed and playback is not started.
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource( context, Uri.fromFile( new File( mCurrentRecord ) ) );
			mMediaPlayer.prepare();
		} catch ( IOException e ) {
			e.printStackTrace();
			return;
		}

		// Playback starts and is reported only after reset, setDataSource and prepare have all
		// succeeded.
		mMediaPlayer.start();
		mStateListener.onRecordingPlaybackStarted();
	}

	@Override
	public void stopRecordingPlayback() {
		// Only a playing player is stopped and reported, so an idle player sends no finished
		// event. A stopped player needs the reset and prepare that startRecordingPlayback performs
		// before it can play again.
		if ( mMediaPlayer.isPlaying() ) {
			mMediaPlayer.stop();
			mStateListener.onRecordingPlaybackFinished();
		}
	}

	/*
	 * check recording by name
	 */
	@Override
	public boolean isRecordingExist() {
		if ( mCurrentRecord == null ) {
			return false;
		}
		File file = new File( mCurrentRecord );
		Log.d( TAG, "isCurrentRecordExist: file.getName() = " + file.getName() + ", is exist = " + file.exists() );
		return file.exists();
	}

	@Override
	public boolean isRecording() {
		return isRecording;
	}

	@Override
	public boolean isPlayback() {
		// isPlaying() throws IllegalStateException in some player states, and mMediaPlayer is null
		// after dispose; both cases report not playing, so callers can still check it after
		// dispose.
		try {
			return this.mMediaPlayer.isPlaying();
		} catch ( IllegalStateException e ) {
			Log.d( TAG, "isPlayback: IllegalStateException" );
			return false;
		} catch ( NullPointerException w ) {
			Log.d( TAG, "isPlayback: NullPointerException" );
			return false;
		}
	}

	@Override
	public void clearAll() {
		clearFolder();
	}

	@Override
	public void dispose() {
		// After dispose the player and the handler are null, so this instance cannot record or
		// play again.
		stopRecording();
		mMediaPlayer.stop();
		mMediaPlayer.release();
		mMediaPlayer = null;

		mStopHandler.removeCallbacksAndMessages( null );
		mStopHandler = null;
	}

	private void onPlayComplete() {
		mStateListener.onRecordingPlaybackFinished();
	}

	private void initFileName( String name ) {
		mSoundDir = name;
		// mkdir creates only the last folder level, so the parent must already exist; an existing
		// folder is left as it is.
		new File( name ).mkdir();

	}

	/*
	 * Zipping all recordings from folder
	 */
	@Override
	public float zipFiles( String zipName ) throws IOException {
		// The archive is written into the recordings folder itself, and any older archive with
		// this name is replaced.
		File zipFile = new File( mSoundDir, zipName + RECORDS_ARCHIVE_EXTENSION );
		if ( zipFile.exists() ) {
			Log.d( TAG, "zipFile: delete file =" + zipFile.getName() );
			zipFile.delete();
		}
		FileOutputStream out = new FileOutputStream( zipFile );
		ZipOutputStream zipOut = new ZipOutputStream( out );
		try {
			addFilesToArchive( zipOut, zipFile );
			// Closing the ZipOutputStream finishes the archive and also closes the underlying file
			// stream.
			zipOut.close();
		} catch ( IOException e ) {
			Log.d( TAG, "Add file to archive exception, may cause email exception" );
			e.printStackTrace();
			try {
				out.close();
			} catch ( IOException closeException ) {
				closeException.printStackTrace();
			}
			// On failure the partial archive is deleted before a new IOException is thrown to the
			// caller.
			zipFile.delete();
			throw new IOException();
		}
		// Size of the finished archive in bytes.
		return zipFile.length();
	}

	/*
	 * Adding all files to zip archive
	 */
	private void addFilesToArchive( ZipOutputStream zipOut, File zipArch ) throws IOException {
		File folder = new File( mSoundDir );
		String files[] = folder.list();
		if ( files.length == 0 ) {
			zipOut.close();
			zipArch.delete();
			return;
		}

		for ( String name : files ) {
			// Only .mp4 files are archived, so the .zip being written and any other files are
			// skipped.
			if ( name.endsWith( ".mp4" ) && ( !name.endsWith( ".m4a" ) ) ) {
				Log.d( TAG, "Adding file to archive: " + mSoundDir + "/" + name );
				String filename = mSoundDir + "/" + name;
				byte[] buf = new byte[1024];
				int len;

				File file = new File( filename );
				FileInputStream in = new FileInputStream( file );
				try {
					// Entries are stored under the bare file name, so the archive has a flat
					// layout.
					zipOut.putNextEntry( new ZipEntry( file.getName() ) );
					// Copies in chunks of up to 1024 bytes until read signals end of file.
					while ( ( len = in.read( buf ) ) > 0 ) {
						zipOut.write( buf, 0, len );
					}
					zipOut.closeEntry();
				} finally {
					// The input file is closed even when writing the entry fails, and the
					// exception still reaches zipFiles.
					in.close();
				}
			}
		}
	}

	/*
	 * Removes all previous recordings from folder
	 */
	public void clearFolder() {
		File folder = new File( mSoundDir );

		Log.d( TAG, "clearFolder: folder = " + folder.getName() );

		File[] files = folder.listFiles();
		// listFiles returns null when the path is not a readable directory, and nothing is deleted
		// then.
		if ( files == null || files.length == 0 ) {
			return;
		}
		for ( File file : files ) {
			String name = file.getName();
			// Deletes recordings (.mp4, .m4a) and archives (.zip); other files and subfolders
			// stay.
			if ( name.endsWith( ".mp4" ) || name.endsWith( ".m4a" ) || name.endsWith( RECORDS_ARCHIVE_EXTENSION ) ) {
				file.delete();
			}
		}
	}

	public void logAllRecords() {
		File folder = new File( mSoundDir );
		Log.d( TAG, "logAllRecords: Recording folder = " + mSoundDir );
		File[] files = folder.listFiles();
		for ( File file : files ) {
			Log.d( TAG, "logAllRecords: " + file.getName() );
		}
	}

	@Override
	public File getRecordingsArchive( String fileName ) {
		// Builds the same path that zipFiles writes to, without checking that the archive exists.
		File zipFile = new File( mSoundDir, fileName + RECORDS_ARCHIVE_EXTENSION );
		return zipFile;
	}

	private long getStopOffset() {
		return DELAY_STOP;
	}
}
