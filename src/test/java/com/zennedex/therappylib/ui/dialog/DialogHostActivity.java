package com.zennedex.therappylib.ui.dialog;

import com.zennedex.therappylib.ui.activity.BaseTherapyActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Test host: a library activity that writes down every dialog answer it is handed.
 */
public class DialogHostActivity extends BaseTherapyActivity
        implements PlayResultsDialog.PlayResultsDialogListener {

    final List<String> calls = new ArrayList<>();

    @Override
    public void onDialogButtonClick(AlertDialogFragment dialog) {
        calls.add("button " + dialog.getTag());
    }

    @Override
    public void onDialogCancel(AlertDialogFragment dialog) {
        calls.add("cancel " + dialog.getTag());
    }

    @Override
    public void onPlayResultsContinue() {
        calls.add("continue");
    }

    @Override
    public void onPlayResultsTryAgain() {
        calls.add("try again");
    }

    @Override
    public void onPlayResultsViewReport() {
        calls.add("view report");
    }

    @Override
    public void onPlayResultsGetFull() {
        calls.add("get full");
    }

    @Override
    public void onPlayResultsSendEmail() {
        calls.add("email");
    }

    @Override
    public void onPlayResultsSendEmailRecordings(boolean isBig, float size) {
        calls.add("email recordings " + isBig + " " + size);
    }

    @Override
    public void onPlayResultsDone() {
        calls.add("done");
    }
}
