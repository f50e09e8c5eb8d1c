/*
 * Builds and shows a results dialog as a list of labelled icons through PlayResultsAdapter,
 * sending the chosen row to the caller's click listener.
 */
package com.zennedex.namingtherappy.screens.play;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.zennedex.namingtherappy.R;
import com.zennedex.therappylib.ui.adapter.PlayResultsAdapter;

import java.util.ArrayList;

public class AlertDialogHelper {
    public static AlertDialog getInstance(Activity activity, boolean isLite, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // names and icons are parallel lists read by position, so every entry must be added to
        // both in the same order.
        ArrayList<String> names = new ArrayList<>();
        ArrayList<Integer> icons = new ArrayList<>();
        names.add(activity.getResources().getString(R.string.resultbox_continue));
        names.add(activity.getResources().getString(R.string.resultbox_try_again));
        icons.add(R.drawable.nt_ic_continue);
        icons.add(R.drawable.nt_ic_tryagain);
        // The lite entry goes before Done, so Done's index shifts from 2 to 3 when isLite is true,
        // and the listener must read positions with that in mind.
        if (isLite) {
            icons.add(R.drawable.nt_ic_full_version);
            names.add(activity.getResources().getString(R.string. play_results_get_full));
        }
        names.add(activity.getResources().getString(R.string.resultbox_done));
        icons.add(R.drawable.nt_ic_home);
        PlayResultsAdapter resultsAdapter = new PlayResultsAdapter(activity, R.layout.nt_result_dialog_list,
                android.R.id.text1, names, icons, false,-1);
        builder.setAdapter(resultsAdapter, listener);
        // show() displays the dialog and returns it, so callers get a dialog that is already
        // visible.
        return builder.show();


    }
}
