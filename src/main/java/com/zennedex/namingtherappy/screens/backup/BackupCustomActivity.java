/*
 * Backup and restore screen for custom content: it fills in BaseBackupActivity's hooks with the
 * backup directory, archive extension and images, and starts BackupService for each action.
 * BackupService reports success or failure through four local broadcasts. Each of the four
 * receivers here turns one of them into a dialog and hides the progress overlay. registerReceivers
 * and unregisterReceivers must cover the same four receivers so that none stays attached to the
 * local broadcast manager.
 */
package com.zennedex.namingtherappy.screens.backup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zennedex.namingtherappy.R;
import com.zennedex.therappylib.ui.activity.BaseBackupActivity;
import com.zennedex.therappylib.ui.dialog.AlertDialogFragment;
import com.zennedex.therappylib.util.Log;

import java.io.File;

public class BackupCustomActivity extends BaseBackupActivity implements AlertDialogFragment.AlertDialogListener {
    /**
     * Runs when the service broadcasts a finished backup. It shows a titled completion dialog and
     * hides the overlay so the screen can be used again.
     */
    private BroadcastReceiver mBackupFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("Backup", "mBackupFinishReceiver");
            AlertDialogFragment dialog = AlertDialogFragment.newInstance(getString(R.string.backup_complete_dialog_title),
                    getString(R.string.backup_complete_dialog_message));
            dialog.show(getSupportFragmentManager(), null);
            mProgressOverlay.setVisibility(View.GONE);
        }
    };
    /**
     * Error dialogs pass a null title, so only the message is shown. The overlay is hidden on
     * failure just as on success.
     */
    private BroadcastReceiver mBackupErrorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("Backup", "mBackupErrorReceiver");
            AlertDialogFragment dialog = AlertDialogFragment.newInstance(null,
                    getString(R.string.backup_error_dialog_message));
            dialog.show(getSupportFragmentManager(), null);
            mProgressOverlay.setVisibility(View.GONE);
        }
    };
    private BroadcastReceiver mRestoreFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("Backup", "mRestoreFinishReceiver");
            // Restore success is the reverse of the error dialogs: it has a title and a null
            // message.
            AlertDialogFragment dialog = AlertDialogFragment.newInstance(getString(R.string.backup_restore_complete_dialog_title), null);
            dialog.show(getSupportFragmentManager(), null);
            mProgressOverlay.setVisibility(View.GONE);
        }
    };
    private BroadcastReceiver mRestoreErrorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("Backup", "mRestoreErrorReceiver");
            AlertDialogFragment dialog = AlertDialogFragment.newInstance(null, getString(R.string.backup_restore_error_dialog_message));
            dialog.show(getSupportFragmentManager(), null);
            mProgressOverlay.setVisibility(View.GONE);
        }
    };

    @Override
    protected void registerReceivers() {
        Log.d("Backup", "registerReceivers");

        // Each filter matches on action alone. BackupService.sendMessage broadcasts a bare Intent
        // whose action is one of these MSG_ constants, so it reaches exactly one receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(mBackupFinishReceiver, new IntentFilter(BackupService.MSG_BACKUP_FINISH));
        LocalBroadcastManager.getInstance(this).registerReceiver(mBackupErrorReceiver, new IntentFilter(BackupService.MSG_BACKUP_ERROR));
        LocalBroadcastManager.getInstance(this).registerReceiver(mRestoreFinishReceiver, new IntentFilter(BackupService.MSG_RESTORE_FINISH));
        LocalBroadcastManager.getInstance(this).registerReceiver(mRestoreErrorReceiver, new IntentFilter(BackupService.MSG_RESTORE_ERROR));
    }

    @Override
    protected void unregisterReceivers() {
        Log.d("Backup", "unregisterReceivers");
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBackupFinishReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBackupErrorReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRestoreFinishReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRestoreErrorReceiver);
    }

    @Override
    protected File getBackupPath() {
        return BackupService.BACKUP_DIR_PATH;
    }

    @Override
    protected void startRestore(Uri uri) {
        Log.d("Backup", "startRestore");
        BackupService.startActionRestore(this, uri);
    }

    @Override
    protected void startBackup() {
        // The service is not started here. Only the backup directory, as a file Uri, is passed to
        // createFile. startBackupService later gets a Uri and hands it to BackupService as the
        // archive destination.
        createFile(Uri.fromFile(BackupService.BACKUP_DIR_PATH));
    }

    @Override
    protected void startBackupService(Uri uri) {
        BackupService.startActionBackup(this, uri);
    }

    @Override
    protected String getBackupExtension() {
        // Archive extension given to the base class. BackupService never reads it.
        return ".ntbackup";
    }

    @Override
    protected int getInstructionImage() {
        return R.drawable.ic_btn_backup_instructions;
    }

    @Override
    protected int getRestoreImage() {
        return R.drawable.ntrestoredatafromfile;
    }

    @Override
    protected int getBackupImage() {
        return R.drawable.ntbackupdatatofile;
    }
}
