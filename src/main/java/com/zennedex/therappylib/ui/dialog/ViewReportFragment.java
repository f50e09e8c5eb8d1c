/*
 * Shows a report's title and body text in a dialog that fills the screen minus fixed paddings,
 * with Done and Share buttons that report back to the hosting activity. newInstance stores the
 * text, title and background resource in the arguments. onCreateView and loadContent read them
 * back after bindContentView has looked up the views. onAttach takes the activity as the
 * ViewReportListener, and onDone and onShare call it once and clear it before dismissing, so the
 * following onDismiss skips its own callback. A dismissal through neither button, such as back,
 * reaches the listener only through onDismiss, as onPlayResultsDone.
 */
package com.zennedex.therappylib.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zennedex.therappylib.GlobalConfig;
import com.zennedex.therappylib.R;
import com.zennedex.therappylib.TherapyApplication;
import com.zennedex.therappylib.util.DeprecatedWrapper;

public class ViewReportFragment extends BaseTherapyDialogFragment {

    private static final String ARG_EMAIL_TEXT = "ARG_EMAIL_TEXT";
    private static final String ARG_TITLE = "ARG_TITLE";
    private static final String ARG_BACKGROUND = "ARG_BACKGROUND";

    private TextView mEmailText;
    private TextView mTitle;
    private ViewReportListener mListener;
    private View doneBtn;
    private View shareBtn;
    private View backgroundView;
    private boolean mIsLite = GlobalConfig.APP_FLAVOR.toLowerCase().contains("lite");

    /**
     * Only arguments bundled here survive recreation of the fragment, so instances should be
     * created through this method; onCreateView and loadContent read these keys without checking
     * the bundle for null.
     */
    public static ViewReportFragment newInstance(String emailText, String title, int background) {
        ViewReportFragment fragment = new ViewReportFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_EMAIL_TEXT, emailText);
        args.putInt(ARG_BACKGROUND, background);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        // Size the dialog to the screen minus the report paddings
        DisplayMetrics d = getResources().getDisplayMetrics();
        Window window = getDialog().getWindow();

        WindowManager.LayoutParams params = getDialog().getWindow()
                                                       .getAttributes();

        // For example, a 1080 px wide screen with a 100 px horizontal padding gives a 980 px wide
        // window; the height is derived the same way from the vertical padding.
        params.width = (d.widthPixels - getResources().getDimensionPixelOffset(R.dimen.view_report_horizontal_padding));
        params.height =
                (d.heightPixels - getResources().getDimensionPixelOffset(R.dimen.view_report_vertical_padding));

        window.setAttributes(params);
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view =  inflater.inflate(R.layout.view_report_fragment, container, false);

        // Views must be bound before loadContent wires the buttons and the background, or those
        // calls would hit null fields.
        bindContentView(view);
        loadContent();
        mEmailText.setText(getArguments().getString(ARG_EMAIL_TEXT));
        mTitle.setText(getArguments().getString(ARG_TITLE));

        return view;
    }

    private void loadContent() {
        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDone();
            }
        });

        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShare();
            }
        });

        DeprecatedWrapper.setBackgroundForView(backgroundView, getArguments().getInt(ARG_BACKGROUND), TherapyApplication.getInstance());
    }

    private void bindContentView(View contentView) {
        mEmailText = (TextView) contentView.findViewById(R.id.email_text);
        mTitle = (TextView) contentView.findViewById(R.id.title);

        doneBtn = contentView.findViewById(R.id.btn_done);
        shareBtn = contentView.findViewById(R.id.btn_share);
        backgroundView = contentView.findViewById(R.id.background);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        //Set style for dialog without background
        Dialog dialog = new Dialog(getActivity(), R.style.ViewReportDialog);
        // Window features must be requested before any content is set on the dialog, so this comes
        // ahead of setContentView.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background leaves only the layout's own drawn background visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setContentView(R.layout.dialog_advert);
        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // Fails fast with a ClassCastException if the host activity does not implement
            // ViewReportListener, since the buttons and onDismiss call it.
            mListener = (ViewReportListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement PlayResultsDialogListener.");
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Null after onDone or onShare, which already reported the outcome, so the activity is not
        // told twice.
        if (mListener != null)
            mListener.onPlayResultsDone();

        mListener = null;
    }

    void onDone() {
        mListener.onPlayResultsDone();
        mListener = null;
        dismiss();
    }

    void onShare() {
        mListener.onShare();
        // Cleared before dismiss so that the resulting onDismiss does not also report
        // onPlayResultsDone after a share.
        mListener = null;
        dismiss();
    }

    public interface ViewReportListener {
        void onPlayResultsDone();
        void onShare();
    }
}
