/*
 * Shows a title and a hint text in a frameless dialog whose background comes from the creation
 * arguments and whose window size comes from dimension resources. newInstance packs the title,
 * hint and background into the argument bundle, and onCreate copies the two strings into fields.
 * onCreateDialog removes the title bar and clears the window background, and onCreateView inflates
 * the layout and fills it. onResume sets the window size. A tap on the content closes the dialog.
 */
package com.zennedex.therappylib.ui.activity.settings;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zennedex.therappylib.R;
import com.zennedex.therappylib.TherapyApplication;
import com.zennedex.therappylib.ui.dialog.BaseTherapyDialogFragment;
import com.zennedex.therappylib.util.DeprecatedWrapper;

public class SettingHintDialog extends BaseTherapyDialogFragment {

    private static final String ARG_MAIN_TEXT = "ARG_MAIN_TEXT";
    private static final String ARG_TITLE = "title";
    private static final String ARG_BG = "ARG_BG";
    private String mTitle;
    private String mMainString;
    TextView mMainText;
    private View mBackground;
    TextView mTitleText;

    /**
     * The bg value is stored as an int and later passed to DeprecatedWrapper.setBackgroundForView
     * for the background view.
     */
    public static SettingHintDialog newInstance(String title, String hint, int bg) {
        SettingHintDialog fragment = new SettingHintDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_BG, bg);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MAIN_TEXT, hint);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework recreates fragments through this empty constructor, so all state has to travel
     * in the arguments bundle rather than in constructor parameters.
     */
    public SettingHintDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the dialog was built without newInstance, both strings stay null and the text views
        // are given null.
        if (getArguments() != null) {
            mTitle = getArguments().getString(ARG_TITLE);
            mMainString = getArguments().getString(ARG_MAIN_TEXT);
        }
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A window feature must be requested before any content is added to the window, so this
        // has to run here and not once the view is inflated.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // An alpha of zero makes the window background fully transparent, so only the inflated
        // layout's own background shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x0));
        return dialog;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the dialog fragment attaches the returned view itself.
        View v = inflater.inflate(R.layout.wt_settings_hint_dialog, container, false);
        mBackground = v.findViewById(R.id.setting_hint_bg);
        // The background is read directly from the arguments here, while the title and text use
        // the copies made in onCreate.
        DeprecatedWrapper.setBackgroundForView(mBackground, getArguments().getInt(ARG_BG), TherapyApplication.getInstance());
        mMainText = (TextView) v.findViewById(R.id.main_text);
        mTitleText = (TextView) v.findViewById(R.id.tv_title);
        // The listener goes on the root view, so a tap on any part of the layout that does not
        // handle clicks itself dismisses the dialog.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        mMainText.setText(mMainString);
        mTitleText.setText(mTitle);
        v.setOnClickListener(listener);
        return v;
    }

    @Override
    public void onResume() {
        // The size is applied on resume, once the dialog window exists, so these values replace
        // the window's default layout size. getDimensionPixelSize rounds the height, and
        // getDimensionPixelOffset truncates the width.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.height = getResources().getDimensionPixelSize(R.dimen.setting_dialog_max_height);
        params.width = getResources().getDimensionPixelOffset(R.dimen.hint_settings_width);
        getDialog().getWindow().setAttributes((android.view.WindowManager.LayoutParams) params);
        super.onResume();

    }
}
