/*
 * Supplies BaseBackupActivity with this app's images, backup folder and .ctbackup extension, and
 * connects its backup and restore requests to BackupService. Results come back as four local
 * broadcasts: finish and error for backup, and finish and error for restore. Each receiver shows
 * an alert dialog and hides the progress overlay. Receivers are registered and unregistered in
 * matching pairs.
 */
package com.zennedex.comprehensiontherappy.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zennedex.comprehensiontherappy.R;
import com.zennedex.comprehensiontherappy.database.BackupService;
import com.zennedex.comprehensiontherappy.util.PathUtil;
import com.zennedex.therappylib.ui.activity.BaseBackupActivity;
import com.zennedex.therappylib.ui.dialog.AlertDialogFragment;

import java.io.File;

public class BackupCustomActivity extends BaseBackupActivity implements AlertDialogFragment.AlertDialogListener{

    @Override
    protected int getInstructionImage() {
        return R.drawable.ct_ic_btn_backup_instructions;
    }

    @Override
    protected int getRestoreImage() {
        return R.drawable.ctrestoredatafromfile;
    }

    @Override
    protected int getBackupImage() {
        return R.drawable.ctbackupdatatofile;
    }

    @Override
    protected void registerReceivers() {
        // Each action string must equal the one broadcast for that outcome; otherwise the matching
        // receiver never fires and the progress overlay stays visible.
        LocalBroadcastManager.getInstance(this).registerReceiver(mBackupFinishReceiver,
                new IntentFilter("msg.backup.FINISH"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mBackupErrorReceiver,
                new IntentFilter("msg.backup.ERROR"));

        LocalBroadcastManager.getInstance(this).registerReceiver(mRestoreFinishReceiver,
                new IntentFilter("msg.restore.FINISH"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mRestoreErrorReceiver,
                new IntentFilter("msg.restore.ERROR"));
    }

    @Override
    protected void unregisterReceivers() {
        // Unregisters the same four instances registered above, so both methods must change
        // together when a receiver is added or removed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBackupFinishReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBackupErrorReceiver);

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRestoreFinishReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRestoreErrorReceiver);
    }

    @Override
    protected File getBackupPath() {
        return PathUtil.BACKUP_DIR_PATH;
    }

    /**
     * Field initializers run when the activity is constructed, so these receivers exist before any
     * lifecycle callback registers them, even though they are declared below those methods.
     */
    private BroadcastReceiver mBackupFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AlertDialogFragment.newInstance(
                    getString(R.string.backup_complete_dialog_title),
                    getString(R.string.backup_complete_dialog_message)
            ).show(getSupportFragmentManager(),null);

            mProgressOverlay.setVisibility(View.GONE);
        }
    };

    private BroadcastReceiver mBackupErrorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Error dialogs pass a null title and show only a message, while the restore-complete
            // dialog does the reverse, with a title and no message.
            AlertDialogFragment.newInstance(
                    null,
                    getString(R.string.backup_error_dialog_message)
            ).show(getSupportFragmentManager(),null);

            mProgressOverlay.setVisibility(View.GONE);
        }
    };

    private BroadcastReceiver mRestoreFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AlertDialogFragment.newInstance(
                    getString(R.string.backup_restore_complete_dialog_title),
                    null
            ).show(getSupportFragmentManager(),null);

            mProgressOverlay.setVisibility(View.GONE);
        }
    };

    private BroadcastReceiver mRestoreErrorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AlertDialogFragment.newInstance(
                    null,
                    getString(R.string.backup_restore_error_dialog_message)
            ).show(getSupportFragmentManager(),null);

            mProgressOverlay.setVisibility(View.GONE);
        }
    };

    @Override
    protected void startRestore(Uri restorePath) {
        // Restore goes straight to the service with the Uri it is given.
        BackupService.startActionRestore(this, restorePath);
    }

    @Override
    protected void startBackup() {
        // Backup does not start the service here; it hands the backup folder Uri to createFile,
        // and the service is started separately through startBackupService, which receives the
        // target Uri.
        createFile(Uri.fromFile(PathUtil.BACKUP_DIR_PATH));
    }

    @Override
    protected void startBackupService(Uri backupPath) {
        BackupService.startActionBackup(this, backupPath);
    }

    @Override
    protected String getBackupExtension() {
        return ".ctbackup";
    }
}
