/*
 * Drives a toolbar's record, delete and optional compare buttons for audio recordings kept in the
 * app's private files/records folder. It creates a RecordingControllerImpl with itself as the
 * RecordingStateListener, so controller events come back here to switch the record icon, the
 * button visibility and the alpha. The record button cycles: with no file it starts recording
 * after microphone permission checks, while recording it stops, and with a finished file it plays
 * the file back unless text-to-speech is speaking. The host activity must call setupRecordings
 * before recording, forward permission results to onRequestPermissionResult, and call dispose when
 * it is done.
 */
package com.zennedex.therappylib.util.recordings;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.zennedex.therappylib.GlobalConfig;
import com.zennedex.therappylib.R;
import com.zennedex.therappylib.TherapyApplication;
import com.zennedex.therappylib.ui.view.ImageButton;
import com.zennedex.therappylib.util.Log;
import com.zennedex.therappylib.util.ManufacturerUtil;
import com.zennedex.therappylib.util.PermissionsUtils;
import com.zennedex.therappylib.util.PrefUtils;

import java.io.File;
import java.io.IOException;

public class RecordingPresenter implements RecordingStateListener {
	public static final String RECORDS_FOLDER = "/records";
	private static final String TAG = "RecordingPresenter";
	private static final float ALPHA_HALF = 0.5f;
	private static final float ALPHA_NONE = 1f;
	private boolean isTtsSpeaking = false;
	private String mDialogTitle;
	/**
	 * Runs the delayed start after a permission grant; releaseRecorder and dispose cancel anything
	 * still pending on it.
	 */
	private Handler mHandler = new Handler();

	private AppCompatActivity mActivity;
	private View mToolbar;
	private ImageButton mRecordButton;
	private ImageButton mDeleteButton;
	private ImageButton mCompareButton;
	private RecordingController mRecordingController;
	private RecordingCompareListener mCompareListener;

	public RecordingPresenter( @NonNull View toolbar, @NonNull AppCompatActivity activity, String dialogTitle ) {
		mDialogTitle = dialogTitle;
		mToolbar = toolbar;
		mActivity = activity;
		// The trailing '/' is needed because the controller appends recording names to this path
		// directly.
		mRecordingController = new RecordingControllerImpl( this, mActivity.getFilesDir().getAbsolutePath() + RECORDS_FOLDER + "/" );

		// The record and delete buttons are used without null checks, so the toolbar must contain
		// them; the compare button is optional.
		mRecordButton = (ImageButton) mToolbar.findViewById( R.id.record_button );
		mDeleteButton = (ImageButton) mToolbar.findViewById( R.id.delete_record );
		mCompareButton = (ImageButton) mToolbar.findViewById( R.id.compare_record );

		if ( mCompareButton == null ) {
			Log.d( TAG, "RecordingPresenter: no Compare" );
		} else {
			Log.d( TAG, "RecordingPresenter: has Compare" );
		}

		mRecordButton.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View view ) {
				// The stop and playback branches run only when the file exists; with no file, a
				// recording is started.
				if ( !mRecordingController.isRecordingExist() ) {
					if ( !mRecordingController.isRecordingExist() ) {
						try {
							startRecording();
						} catch ( IllegalStateException e ) {
							Toast.makeText( mActivity, R.string.microphone_is_busy, Toast.LENGTH_LONG ).show();
							releaseRecorder();
							deleteRecording();
						}
					}
				} else if ( mRecordingController.isRecording() ) {
					stopRecording();
				} else {
					// Playback is skipped while text-to-speech is speaking, as set through
					// setTtsSpeaking.
					if ( !isTtsSpeaking ) {
						startRecordingPlayback();
					}
				}
			}
		} );

		mDeleteButton.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View view ) {
				deleteRecording();
			}
		} );
	}

	public void releaseRecorder() {
		mHandler.removeCallbacksAndMessages( null );
		Log.d( TAG, "stop()" );
		stopAllActivities();
	}

	/*
	 * Need to be used somewhere in main Activity to find out is recording already available
	 */
	public void setupRecordings( String recordName, int game7Step ) {
		stopAllActivities();
		// Example: game7Step 2 and recordName 'apple' give the name '3_apple', stored as
		// records/3_apple.mp4. Any running recording or playback is stopped first, so it ends
		// before the path switches.
		mRecordingController.setRecordingName( ( ( game7Step + 1 ) + "_" + recordName ) );
		// The buttons are synced to the file on disk by reusing the stopped or deleted callbacks.
		if ( mRecordingController.isRecordingExist() ) {
			onRecordingExist();
		} else {
			onRecordDontExist();
		}
	}

	public void setupCompareListener( RecordingCompareListener activity ) {
		mCompareListener = activity;
		// Without a compare button the listener is stored but never called.
		if ( mCompareButton != null ) {
			mCompareButton.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick( View view ) {
					mCompareListener.onCompare();
				}
			} );
		}
	}

	public void stopAllActivities() {
		// Each activity is checked separately, so only what is active gets stopped and reported.
		if ( mRecordingController.isRecording() ) {
			stopRecording();
		}

		if ( mRecordingController.isPlayback() ) {
			mRecordingController.stopRecordingPlayback();

		}
	}

	public void clearPreviousRecordings() {
		mRecordingController.clearAll();
	}

	public void dispose() {
		stopAllActivities();
		// The activity reference is dropped after the controller is disposed, so this presenter
		// cannot be used again.
		mRecordingController.dispose();

		mActivity = null;
		mHandler.removeCallbacksAndMessages( null );
	}

	private void startRecording() {
		// Checked in order. A manufacturer-level block shows an info dialog. A missing permission
		// is requested the first time and marked as asked; after that it is requested again only
		// when a rationale should be shown, and otherwise a dialog with a settings link appears.
		// Recording starts here only when the permission is already granted; after a request,
		// onRequestPermissionResult starts it.
		if ( ManufacturerUtil.isMicrophoneBlocked( mActivity ) ) {
			showMicPermissionBlocked();
		} else if ( !PermissionsUtils.isMicrophonePermissionGranted( TherapyApplication.getInstance() ) ) {
			if ( !PrefUtils.isPermissionsAsked() ) {
				PermissionsUtils.requestMicrophonePermission( mActivity );
				PrefUtils.setPermissionsAsked();
			} else {
				if ( PermissionsUtils.isMicrophoneRequestShowRationale( mActivity ) ) {
					PermissionsUtils.requestMicrophonePermission( mActivity );
				} else {
					showPermissionDeniedPopup();
				}
			}
		} else {
			mRecordingController.startRecording();
		}
	}

	private void stopRecording() {
		mRecordingController.stopRecording();
	}

	private void deleteRecording() {
		// Recording and playback stop first, so the file is not deleted while it is being written
		// or played.
		stopAllActivities();
		mRecordingController.deleteRecording();
	}

	private void startRecordingPlayback() {
		mRecordingController.startRecordingPlayback( mToolbar.getContext() );
	}

	private void onRecordingExist() {
		onRecordingStopped();
	}

	private void onRecordDontExist() {
		onRecordingDeleted();
	}

	public float zipFiles( String name ) throws NoRecordingException {
		try {
			// Any IOException from zipping is turned into NoRecordingException for the caller; on
			// success the result is the archive size in megabytes.
			return convertToMegabytes( mRecordingController.zipFiles( name ) );
		} catch ( IOException ex ) {
			ex.printStackTrace();
		}
		throw new NoRecordingException();
	}

	public File getRecordingsArchive( String fileName ){
		File zipFile = mRecordingController.getRecordingsArchive( fileName );
		Log.d( TAG, "getRecordingsArchive: path to archive = " + zipFile.getAbsolutePath() + " exist = " + zipFile.exists() );
		return zipFile;
	}

	@Override
	public void onRecordingStarted() {
		// While recording, the record button shows the stop icon.
		mRecordButton.setImageResource( R.drawable.ct_ic_stop );
	}

	@Override
	public void onRecordingStopped() {
		// A finished recording switches the button to playback and shows delete and compare.
		mRecordButton.setImageResource( R.drawable.ct_ic_playback );
		mDeleteButton.setVisibility( View.VISIBLE );
		if ( mCompareButton != null ) {
			mCompareButton.setVisibility( View.VISIBLE );
		}
	}

	@Override
	public void onRecordingPlaybackStarted() {
		// Half alpha marks playback in progress, and full alpha restores the normal look.
		mRecordButton.setAlpha( ALPHA_HALF );
	}

	@Override
	public void onRecordingPlaybackFinished() {
		mRecordButton.setAlpha( ALPHA_NONE );
	}

	@Override
	public void onRecordingDeleted() {
		// With no recording, the record icon returns, and delete and compare are hidden but keep
		// their layout space.
		mRecordButton.setImageResource( R.drawable.ct_ic_record );
		mDeleteButton.setVisibility( View.INVISIBLE );
		if ( mCompareButton != null ) {
			mCompareButton.setVisibility( View.INVISIBLE );
		}
	}

	public void onRequestPermissionResult( int requestCode, String[] permissions, int[] grantResults ) {
		// The start is posted 50 ms later on mHandler, so releaseRecorder or dispose can cancel
		// it, and it is skipped if a file already exists.
		if ( ( requestCode == 42 ) && ( grantResults.length > 0 ) && ( grantResults[0] == PackageManager.PERMISSION_GRANTED ) ) {
			mHandler.postDelayed( new Runnable() {
				@Override
				public void run() {
					if ( !mRecordingController.isRecordingExist() ) {
						try {
							startRecording();
						} catch ( IllegalStateException e ) {
							Toast.makeText( mActivity, R.string.microphone_is_busy, Toast.LENGTH_LONG ).show();
							releaseRecorder();
							deleteRecording();
						}
					}
				}
			}, 50 );
		}
	}

	public void onResume() {
	}

	public boolean isPlaying() {
		return mRecordingController.isPlayback();
	}

	public void setTtsSpeaking( boolean b ) {
		isTtsSpeaking = b;
	}

	private String getAppAlias() {
		String alias = "";
		// The first keyword found in the title wins, in this order. Example: 'Naming Practice'
		// gives 'NT', and a title with none of the keywords gives an empty string.
		if ( mDialogTitle.contains( "Comprehension" ) ) {
			alias = "CT";
		} else if ( mDialogTitle.contains( "Naming" ) ) {
			alias = "NT";
		} else if ( mDialogTitle.contains( "Reading" ) ) {
			alias = "RT";
		} else if ( mDialogTitle.contains( "Writing" ) ) {
			alias = "WT";
		}
		return alias;
	}

	/*
	 * Returns all folder records size
	 */
	public float getFolderSize() {
		// -1 means there is nothing to report: either there is no folder, or it has no files or
		// only empty ones.
		File folder = new File( mActivity.getFilesDir().getAbsolutePath() + RECORDS_FOLDER );
		if ( !folder.exists() ) {
			return -1;
		}
		long folderSize = getDirectorySize( folder );
		if ( folderSize <= 0 ) {
			return -1;
		}
		// Example: 2,097,152 bytes give 2.0.
		return convertToMegabytes( folderSize );
	}

	public static long getDirectorySize( File dir ) {
		long size = 0;
		// Counts only files directly in the folder, not those in subfolders.
		for ( File file : dir.listFiles() ) {
			if ( file.isFile() ) {
				size += file.length();
			}
		}
		return size;
	}

	public boolean isRecordingExist() {
		// True only for a finished file, not for one that is still being recorded.
		return mRecordingController.isRecordingExist() && !mRecordingController.isRecording();
	}

	private void showMicPermissionBlocked() {
		AlertDialog.Builder builder = new AlertDialog.Builder( mActivity );
		builder.setTitle( mActivity.getString( R.string.permissions_denied ) )
				.setMessage( R.string.msg_mirophone_permission_denied )
				.setPositiveButton( R.string.ok, null );
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private void showPermissionDeniedPopup() {
		AlertDialog.Builder builder = new AlertDialog.Builder( mActivity );
		builder.setTitle( R.string.permissions_denied )
				.setMessage( getMessageRes() )
				.setPositiveButton( R.string.ok, null )
				.setNegativeButton( R.string.go_to_settings, new DialogInterface.OnClickListener() {
					public void onClick( DialogInterface dialog, int which ) {
						goToSettings();
					}
				} );
		AlertDialog dialog = null;
		dialog = builder.create();
		dialog.show();
	}

	private String getMessageRes() {
		// The app name comes from the first keyword matched in the lowercased flavor, in this
		// order, with the lite name as the fallback.
		String appName = GlobalConfig.APP_FLAVOR.toLowerCase().contains( "comprehension" ) ? mActivity.getString( R.string.ct_app_email_name )
				: GlobalConfig.APP_FLAVOR.toLowerCase().contains( "reading" ) ? mActivity.getString( R.string.rt_app_email_name )
				: GlobalConfig.APP_FLAVOR.toLowerCase().contains( "naming" ) ? mActivity.getString( R.string.nt_app_email_name )
				: GlobalConfig.APP_FLAVOR.toLowerCase().contains( "writing" ) ? mActivity.getString( R.string.wt_app_email_name )
				: GlobalConfig.APP_FLAVOR.toLowerCase().contains( "languagefull" ) ? mActivity.getString( R.string.language_therapy )
				: mActivity.getString( R.string.language_therapy_lite );

		String res = ( mActivity.getString( R.string.msg_mirophone_permission_denied ) );
		String goSettings = mActivity.getString( R.string.msg_microphone_denied_settings );
		// When the settings hint string is empty, only the base message is shown; otherwise the
		// hint, formatted with the app name, is appended.
		if ( goSettings.isEmpty() ) {
			return res;
		}
		res += mActivity.getString( R.string.msg_microphone_denied_settings, appName );
		return res;
	}

	private void goToSettings() {
		// Opens this app's system details screen; the flags start it as a new task that is kept
		// out of history and the recents list.
		Intent intent = new Intent();
		intent.setAction( Settings.ACTION_APPLICATION_DETAILS_SETTINGS );
		intent.setData( Uri.fromParts( "package", mActivity.getPackageName(), null ) );
		intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
		intent.addFlags( Intent.FLAG_ACTIVITY_NO_HISTORY );
		intent.addFlags( Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS );
		mActivity.startActivity( intent );
	}

	private float convertToMegabytes( float size ) {
		// The *1000 and /1000 cancel out, leaving bytes / 1024 / 1024. Example: 2,097,152 bytes *
		// 1000 / 1024 = 2,048,000, / 1024 = 2000, / 1000 = 2.0 MB.
		float res = ( size * 1000 / 1024 ) / 1024 / 1000;
		return res;
	}
}
