/*
 * Connects this app's backup and restore to the shared backup screen. The base class drives the UI
 * and calls back here for the folder, file extension, images and the actions that start
 * BackupService. Results come back as local broadcasts, and four receivers turn each finish or
 * error message into an alert dialog. Each receiver also hides the progress overlay.
 * registerReceivers and unregisterReceivers work as a pair, so the receivers are not left attached
 * once the base class stops listening.
 */
package com.zennedex.writingtherapy.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zennedex.therappylib.ui.activity.BaseBackupActivity;
import com.zennedex.therappylib.ui.dialog.AlertDialogFragment;
import com.zennedex.writingtherapy.R;
import com.zennedex.writingtherapy.database.BackupService;
import com.zennedex.writingtherapy.util.PathUtil;

import java.io.File;

public class BackupCustomActivity extends BaseBackupActivity implements AlertDialogFragment.AlertDialogListener {

    /**
     * Handles "msg.backup.FINISH". The intent's extras are not read, so the dialog always shows
     * the same fixed title and message.
     */
    private BroadcastReceiver mBackupFinishReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // show alert dialog
            AlertDialogFragment.newInstance(
                    getString(R.string.wt_backup_complete_dialog_title),
                    getString(R.string.wt_backup_complete_dialog_message))
                    .show(getSupportFragmentManager(), null);

            // dismiss progress overlay
            mProgressOverlay.setVisibility(View.GONE);
        }
    };

    /**
     * Handles "msg.backup.ERROR" with a dialog that has a message but no title. No detail from the
     * intent is shown.
     */
    private BroadcastReceiver mBackupErrorReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // show alert dialog
            AlertDialogFragment
                    .newInstance(null,
                            getString(R.string.wt_backup_error_dialog_message))
                    .show(getSupportFragmentManager(), null);
            // dismiss progress overlay
            mProgressOverlay.setVisibility(View.GONE);
        }
    };

    /**
     * Handles "msg.restore.FINISH" with a dialog that has a title but no message.
     */
    private BroadcastReceiver mRestoreFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // show alert dialog
            AlertDialogFragment.newInstance(
                    getString(R.string.wt_backup_restore_complete_dialog_title),
                    null).show(getSupportFragmentManager(), null);

            // dismiss progress overlay
            mProgressOverlay.setVisibility(View.GONE);
        }
    };

    /**
     * Handles "msg.restore.ERROR". Like the other receivers, it hides the base class's
     * mProgressOverlay so the screen can be used again.
     */
    private BroadcastReceiver mRestoreErrorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // show alert dialog
            AlertDialogFragment
                    .newInstance(null,
                            getString(R.string.wt_backup_restore_error_dialog_message))
                    .show(getSupportFragmentManager(), null);
            // dismiss progress overlay
            mProgressOverlay.setVisibility(View.GONE);
        }
    };

    @Override
    protected void registerReceivers() {
        // These action strings must match the ones BackupService broadcasts. If they differ, the
        // overlay stays visible and no dialog appears.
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
        // Removes the same four receiver instances that were registered. Each field is created
        // once per activity, so the references match.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(
                mBackupFinishReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(
                mBackupErrorReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(
                mRestoreFinishReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(
                mRestoreErrorReceiver);
    }

    @Override
    protected File getBackupPath() {
        return PathUtil.BACKUP_DIR_PATH;
    }

    @Override
    protected void startRestore(Uri uri) {
        // The restore work runs in BackupService, not on this screen. It reads from the Uri handed
        // over by the base class.
        BackupService.startActionRestore(this, uri);
    }

    @Override
    protected String getBackupExtension() {
        // The extension includes the leading dot.
        return ".wtbackup";
    }

    @Override
    protected void startBackup() {
        // This does not start the service. It only asks the base class to create a file, starting
        // from the backup folder. The service starts separately, through startBackupService with a
        // Uri.
        createFile(Uri.fromFile(PathUtil.BACKUP_DIR_PATH));
    }

    @Override
    protected void startBackupService(Uri uri) {
        BackupService.startActionBackup(this, uri);
    }

    @Override
    protected int getInstructionImage() {
        return R.drawable.wt_ic_btn_backup_instructions;
    }

    @Override
    protected int getRestoreImage() {
        return R.drawable.wtrestoredatafromfile;
    }

    @Override
    protected int getBackupImage() {
        return R.drawable.wtbackupdatatofile;
    }
}
