/*
 * Supplies the app-specific parts of the backup screen: the backup directory and file extension,
 * the images, and the calls that start BackupService for a backup or a restore. The service work
 * runs in the background, and its outcome comes back as a local broadcast on one of four actions.
 * Each action has a receiver that shows a dialog and hides the progress overlay. startBackup only
 * opens a file-creation chooser; the backup itself is started through startBackupService with a
 * chosen Uri.
 */
package com.zennedex.readingtherapy.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zennedex.readingtherapy.R;
import com.zennedex.readingtherapy.database.BackupService;
import com.zennedex.readingtherapy.util.PathUtil;
import com.zennedex.therappylib.ui.activity.BaseBackupActivity;
import com.zennedex.therappylib.ui.dialog.AlertDialogFragment;

import java.io.File;

/**
 * Activity for backing up and restoring app's custom setting, custom categories in the database.
 */
public class BackupCustomActivity extends BaseBackupActivity implements AlertDialogFragment.AlertDialogListener {

	@Override
	protected void registerReceivers() {
		// LocalBroadcastManager delivers only broadcasts sent inside this app process, and these
		// action strings are the only link to the sender.
		LocalBroadcastManager.getInstance(this).registerReceiver(mBackupFinishReceiver, new IntentFilter("msg.backup.FINISH"));
		LocalBroadcastManager.getInstance(this).registerReceiver(mBackupErrorReceiver, new IntentFilter("msg.backup.ERROR"));
		LocalBroadcastManager.getInstance(this).registerReceiver(mRestoreFinishReceiver, new IntentFilter("msg.restore.FINISH"));
		LocalBroadcastManager.getInstance(this).registerReceiver(mRestoreErrorReceiver, new IntentFilter("msg.restore.ERROR"));
	}

	@Override
	protected void unregisterReceivers() {
		// Unregisters the same four receiver instances; this method must stay paired with
		// registerReceivers, or a receiver could outlive the screen.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mBackupFinishReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mBackupErrorReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mRestoreFinishReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mRestoreErrorReceiver);
	}

	private BroadcastReceiver mBackupFinishReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			AlertDialogFragment.newInstance(getString(R.string.backup_complete_dialog_title),
					getString(R.string.backup_complete_dialog_message)).show(getSupportFragmentManager(), null);

			// Success and error receivers alike hide the overlay, so any outcome ends the progress
			// state.
			mProgressOverlay.setVisibility(View.GONE);
		}
	};

	private BroadcastReceiver mBackupErrorReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Show error message
			AlertDialogFragment.newInstance(null, getString(R.string.backup_error_dialog_message)).show(
					getSupportFragmentManager(), null);

			mProgressOverlay.setVisibility(View.GONE);
		}
	};

	private BroadcastReceiver mRestoreFinishReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The restore success dialog has a title only and no message.
			AlertDialogFragment.newInstance(getString(R.string.backup_restore_complete_dialog_title), null).show(getSupportFragmentManager(), null);

			mProgressOverlay.setVisibility(View.GONE);
		}
	};

	private BroadcastReceiver mRestoreErrorReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Show error message
			AlertDialogFragment.newInstance(null, getString(R.string.backup_restore_error_dialog_message)).show(
					getSupportFragmentManager(), null);

			mProgressOverlay.setVisibility(View.GONE);
		}
	};

	@Override
	protected File getBackupPath() {
		// The same directory is used as the chooser's starting location in startBackup.
		return PathUtil.BACKUP_DIR_PATH;
	}

	@Override
	protected void startRestore(Uri restoreUri) {
		// Restore using background service
		BackupService.startActionRestore(this, restoreUri);
	}

	@Override
	protected void startBackup() {
		// Launch file chooser
		Uri defaultPath = Uri.fromFile(PathUtil.BACKUP_DIR_PATH);
		createFile(defaultPath);
	}

	@Override
	protected void startBackupService(Uri currentBackupUri) {
		// Create backup
		BackupService.startActionBackup(this, currentBackupUri);
	}

	@Override
	protected String getBackupExtension() {
		// The returned extension includes its leading dot.
		return ".rtbackup";
	}

	@Override
	protected int getInstructionImage() {
		return R.drawable.rt_ic_btn_backup_instructions;
	}

	@Override
	protected int getRestoreImage() {
		return R.drawable.rtrestoredatafromfile;
	}

	@Override
	protected int getBackupImage() {
		return R.drawable.rtbackupdatatofile;
	}
}
