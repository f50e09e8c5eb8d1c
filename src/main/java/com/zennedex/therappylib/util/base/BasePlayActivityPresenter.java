/*
 * Runs a subclass's recording zip off the main thread and shows a progress overlay only when the
 * zip takes longer than one second. startZipTask posts a delayed check to mHandler and starts a
 * LoadingTask. The task's callbacks reset and then set isRecordingsReady, hide the overlay and
 * finally call onZipComplete. onPause and destroy drop the pending check from the handler.
 */
package com.zennedex.therappylib.util.base;

import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.zennedex.therappylib.ui.dialog.PlayResultsDialog;

public abstract class BasePlayActivityPresenter implements PlayResultsDialog.PlayResultsDialogListener {
    protected static final String TAG_VIEW_REPORT = "TAG_VIEW_REPORT";

    protected Handler mHandler = new Handler();

    //Animation & Dialogs
    protected View mProgressOverlay;

    //Zip
    private boolean isRecordingsReady;

    public BasePlayActivityPresenter(Bundle savedInstanceState, SQLiteDatabase db){

    }

    protected abstract void zipRecordings();

    protected abstract void onZipComplete();

    public void onPause() {
        mHandler.removeCallbacksAndMessages(null);
    }

    public void startZipTask() {
        //show loading indicator only if it will take more than one second for the zipping to complete
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Example: a zip that finishes in 600 ms sets the flag first, so the overlay never
                // appears; one taking 3 s shows it at 1 s and hides it at 3 s.
                if (!isRecordingsReady) {
                    mProgressOverlay.setVisibility(View.VISIBLE);
                }
            }
        }, 1000);

        new LoadingTask().execute();
    }

    public void destroy() {
        mHandler.removeCallbacksAndMessages(null);
    }

    //////  PlayResultsDialogListener Methods /////
    @Override
    public void onPlayResultsViewReport() {
    }

    //////  AsyncTask for zipping the recordings ///////
    private class LoadingTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            isRecordingsReady = false;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Runs on a worker thread, so subclass implementations must not touch views here.
            zipRecordings();

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // END - ZIPPING
            mProgressOverlay.setVisibility(View.INVISIBLE);
            isRecordingsReady = true;

            // Called only after the overlay is hidden and the flag is set, so subclasses see the
            // zip as finished.
            onZipComplete();
        }
    }

}
