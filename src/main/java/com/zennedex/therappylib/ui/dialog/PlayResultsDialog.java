/*
 * newInstance packs all settings into the arguments, and onCreateDialog builds a title-less
 * window, fills the title and message, then computes mRows from the flags and the record size. The
 * labels are built from mRows in the same order, so list position n is always row mRows.get(n); a
 * tap turns the position back into a row id and onRowClick dismisses the dialog before calling the
 * matching host method. The record size flows both to the adapter, which shows it under the
 * recordings row, and to the recordings callback.
 */
package com.zennedex.therappylib.ui.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;

import com.zennedex.therappylib.R;
import com.zennedex.therappylib.ui.adapter.PlayResultsAdapter;
import com.zennedex.therappylib.util.DeprecatedWrapper;

import java.util.ArrayList;

/**
 * End-of-play "what next" list. The rows are, in this order: [continue], view report, email (or
 * email with recordings when a record size is given), try again, [full version in lite], done.
 * The icons list gives one icon per row in the same order. A tap closes the dialog and hands the
 * choice to the host activity, which must implement PlayResultsDialogListener.
 */
public class PlayResultsDialog extends BaseTherapyDialogFragment {

    /**
     * Recordings larger than this (in the record size's unit, MB) count as a big attachment.
     */
    private static final float BIG_ATTACHMENT_SIZE = 5.0f;

    private static final String ARG_TITLE = "ARG_TITLE";
    private static final String ARG_MESSAGE = "ARG_MESSAGE";
    private static final String ARG_SHOW_CONTINUE = "ARG_SHOW_CONTINUE";
    private static final String ARG_ICONS = "ARG_ICONS";
    private static final String ARG_IS_LITE = "ARG_IS_LITE";
    private static final String ARG_ROW_LAYOUT = "ARG_ROW_LAYOUT";
    private static final String ARG_BACKGROUND = "ARG_BACKGROUND";
    private static final String ARG_RECORD_SIZE = "ARG_RECORD_SIZE";
    private static final String ARG_LABELS = "ARG_LABELS";

    /**
     * Internal row ids, not list positions: which rows appear depends on the flags, so positions
     * shift while these ids stay fixed.
     */
    private static final int ROW_CONTINUE = 0;
    private static final int ROW_VIEW_REPORT = 1;
    private static final int ROW_EMAIL = 2;
    private static final int ROW_EMAIL_RECORDINGS = 3;
    private static final int ROW_TRY_AGAIN = 4;
    private static final int ROW_GET_FULL = 5;
    private static final int ROW_DONE = 6;

    /**
     * Index is the list position, value the row id; cleared and refilled each time onCreateDialog
     * runs.
     */
    private final ArrayList<Integer> mRows = new ArrayList<>();

    /**
     * recordSize is -1 when there are no recordings to attach. rowLayout needs a TextView
     * android.R.id.text1, an ImageView iv_dialog and a TextView textSecondary. labels replaces
     * the row texts (same order as the icons); null keeps the standard ones.
     */
    public static PlayResultsDialog newInstance(String title, String message, boolean showContinue,
                                                ArrayList<Integer> icons, boolean isLite,
                                                @LayoutRes int rowLayout, @DrawableRes int bg,
                                                float recordSize, ArrayList<String> labels) {
        PlayResultsDialog dialog = new PlayResultsDialog();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        args.putBoolean(ARG_SHOW_CONTINUE, showContinue);
        args.putIntegerArrayList(ARG_ICONS, icons);
        args.putBoolean(ARG_IS_LITE, isLite);
        args.putInt(ARG_ROW_LAYOUT, rowLayout);
        args.putInt(ARG_BACKGROUND, bg);
        args.putFloat(ARG_RECORD_SIZE, recordSize);
        args.putStringArrayList(ARG_LABELS, labels);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        Dialog dialog = new Dialog(getActivity(), R.style.Theme_AppCompat_Light_Dialog);
        // Must come before setContentView; the layout's own background is the only one shown.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // With a transparent window background, only the layout's own background, set just below,
        // is visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_play_results);

        DeprecatedWrapper.setBackgroundForView(dialog.findViewById(R.id.dialog_play_results_root),
                args.getInt(ARG_BACKGROUND), getActivity());
        setTextOrHide((TextView) dialog.findViewById(R.id.dialog_play_results_title), args.getString(ARG_TITLE));
        setTextOrHide((TextView) dialog.findViewById(R.id.dialog_play_results_message), args.getString(ARG_MESSAGE));

        float recordSize = args.getFloat(ARG_RECORD_SIZE);
        // -1 is the marker for no recordings and is compared exactly; it is stored and read back
        // as the same float, so the check holds. Any other value, including 0, selects the
        // email-with-recordings row.
        buildRows(args.getBoolean(ARG_SHOW_CONTINUE), recordSize != -1, args.getBoolean(ARG_IS_LITE));
        ArrayList<String> labels = args.getStringArrayList(ARG_LABELS);
        // Supplied labels must match mRows in count and order, because taps are mapped through
        // mRows, not through the labels. For example showContinue false with isLite true gives
        // five rows: view report, email, try again, get full, done.
        if (labels == null) {
            labels = new ArrayList<>();
            for (int row : mRows) {
                labels.add(getString(getLabel(row)));
            }
        }
        ListView list = (ListView) dialog.findViewById(R.id.dialog_play_results_list);
        list.setAdapter(new PlayResultsAdapter(getActivity(), args.getInt(ARG_ROW_LAYOUT),
                android.R.id.text1, labels, args.getIntegerArrayList(ARG_ICONS), recordSize));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Turns the tapped position into its row id using the list built in the same
                // onCreateDialog call.
                onRowClick(mRows.get(position));
            }
        });
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The width is applied in onStart, on the dialog's window, and fixes it to a dimension
        // resource while the height follows the content.
        int width = getResources().getDimensionPixelSize(R.dimen.tl_dialog_play_results_width);
        getDialog().getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Yields four to six rows. For example showContinue true, with recordings and not lite gives
     * [0, 1, 3, 4, 6]: continue, view report, email recordings, try again, done.
     */
    private void buildRows(boolean showContinue, boolean withRecordings, boolean isLite) {
        mRows.clear();
        if (showContinue) {
            mRows.add(ROW_CONTINUE);
        }
        mRows.add(ROW_VIEW_REPORT);
        mRows.add(withRecordings ? ROW_EMAIL_RECORDINGS : ROW_EMAIL);
        mRows.add(ROW_TRY_AGAIN);
        if (isLite) {
            mRows.add(ROW_GET_FULL);
        }
        mRows.add(ROW_DONE);
    }

    private static int getLabel(int row) {
        switch (row) {
            case ROW_CONTINUE:
                return R.string.tl_dialog_results_continue;
            case ROW_VIEW_REPORT:
                return R.string.tl_dialog_results_view_report;
            case ROW_EMAIL:
                return R.string.tl_dialog_results_email;
            case ROW_EMAIL_RECORDINGS:
                // PlayResultsAdapter finds this row by this exact text to show the size under it.
                return R.string.result_dialog_email_recordings;
            case ROW_TRY_AGAIN:
                return R.string.tl_dialog_results_try_again;
            case ROW_GET_FULL:
                return R.string.tl_dialog_results_get_full;
            // Any id without its own case, in practice ROW_DONE, is labelled done.
            default:
                return R.string.tl_dialog_results_done;
        }
    }

    private void onRowClick(int row) {
        // The host is cast without a check, so it must implement PlayResultsDialogListener. Both
        // the listener and the size are read before dismiss, then exactly one callback runs.
        PlayResultsDialogListener listener = (PlayResultsDialogListener) getActivity();
        float recordSize = getArguments().getFloat(ARG_RECORD_SIZE);
        dismiss();
        switch (row) {
            case ROW_CONTINUE:
                listener.onPlayResultsContinue();
                break;
            case ROW_VIEW_REPORT:
                listener.onPlayResultsViewReport();
                break;
            case ROW_EMAIL:
                listener.onPlayResultsSendEmail();
                break;
            case ROW_EMAIL_RECORDINGS:
                // Strictly greater than 5: a size of 7.5 gives isBig true, while exactly 5.0 gives
                // false.
                listener.onPlayResultsSendEmailRecordings(recordSize > BIG_ATTACHMENT_SIZE, recordSize);
                break;
            case ROW_TRY_AGAIN:
                listener.onPlayResultsTryAgain();
                break;
            case ROW_GET_FULL:
                listener.onPlayResultsGetFull();
                break;
            default:
                listener.onPlayResultsDone();
                break;
        }
    }

    /**
     * The text is set even when null or empty, but in that case the view is removed from the
     * layout with GONE rather than left as a blank gap.
     */
    private static void setTextOrHide(TextView view, String text) {
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /**
     * One callback per row kind; only the recordings callback carries data, namely the record size
     * passed to newInstance.
     */
    public interface PlayResultsDialogListener {
        void onPlayResultsContinue();

        void onPlayResultsTryAgain();

        void onPlayResultsViewReport();

        void onPlayResultsGetFull();

        void onPlayResultsSendEmail();

        /**
         * isBig is true when size (MB) is over 5, so the host may warn before attaching.
         */
        void onPlayResultsSendEmailRecordings(boolean isBig, float size);

        void onPlayResultsDone();
    }
}
