/*
 * Builds a list popup of six rows anchored under a view and acts on the row the user taps. Each
 * row carries one of the ITEM_ ids; the click listener dismisses the popup and passes that id to
 * open, which picks an installed app, the browser or an email chooser. mPopup is created by
 * loadPopup and read by both the click listener and isShown, so isShown reports false until
 * loadPopup has run at least once.
 */
package com.zennedex.therappylib.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.zennedex.therappylib.GlobalConfig;
import com.zennedex.therappylib.R;
import com.zennedex.therappylib.ui.adapter.ConnectSocialAdapter;
import com.zennedex.therappylib.util.AppUtil;

/**
 * The "connect with us" popup under the main screen's connect button: Facebook and Instagram (their
 * app when installed, the web page otherwise), newsletter, website, contact page and email.
 */
public class ConnectSocialDialog {

    /**
     * Row ids stored in each adapter item and matched in open; because open switches on the id and
     * not the list position, reordering the add calls does not change what a row does.
     */
    private static final int ITEM_FACEBOOK = 0;
    private static final int ITEM_INSTAGRAM = 1;
    private static final int ITEM_NEWSLETTER = 2;
    private static final int ITEM_WEBSITE = 3;
    private static final int ITEM_CONTACT = 4;
    private static final int ITEM_EMAIL = 5;

    private final Activity mActivity;
    private final View mAnchor;
    private PopupWindow mPopup;

    public ConnectSocialDialog(Activity activity, View anchor) {
        mActivity = activity;
        mAnchor = anchor;
    }

    /**
     * Builds the list and shows it below the anchor. A tap on a row, outside or back closes it.
     */
    public void loadPopup() {
        // A fresh adapter and list are built on every call, so each call replaces mPopup with a
        // new window.
        final ConnectSocialAdapter adapter = new ConnectSocialAdapter(mActivity);
        adapter.add(new ConnectSocialAdapter.Item(ITEM_FACEBOOK, R.drawable.tl_dialog_social_facebook, R.string.tl_dialog_social_facebook));
        adapter.add(new ConnectSocialAdapter.Item(ITEM_INSTAGRAM, R.drawable.tl_dialog_social_instagram, R.string.tl_dialog_social_instagram));
        adapter.add(new ConnectSocialAdapter.Item(ITEM_NEWSLETTER, R.drawable.tl_dialog_social_newsletter, R.string.tl_dialog_social_newsletter));
        adapter.add(new ConnectSocialAdapter.Item(ITEM_WEBSITE, R.drawable.tl_dialog_social_website, R.string.tl_dialog_social_website));
        adapter.add(new ConnectSocialAdapter.Item(ITEM_CONTACT, R.drawable.tl_dialog_social_contact, R.string.tl_dialog_social_contact));
        adapter.add(new ConnectSocialAdapter.Item(ITEM_EMAIL, R.drawable.tl_dialog_social_email, R.string.tl_dialog_social_email));

        ListView list = (ListView) View.inflate(mActivity, R.layout.dialog_connect_social, null);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup is closed first and the tapped row's stored id, not its position,
                // decides the action.
                mPopup.dismiss();
                open(adapter.getItem(position).id);
            }
        });

        // Width comes from a dimension resource and the height wraps the six rows; the final true
        // makes the window focusable so it receives key events such as back.
        mPopup = new PopupWindow(list, mActivity.getResources().getDimensionPixelSize(R.dimen.tl_dialog_connect_social_width),
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background lets a tap outside or back close the popup.
        mPopup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // Together with the background set just above, touches outside the window close it.
        mPopup.setOutsideTouchable(true);
        mPopup.showAsDropDown(mAnchor);
    }

    /**
     * False before the first loadPopup call because mPopup is still null, and false again once the
     * popup has been dismissed.
     */
    public boolean isShown() {
        return mPopup != null && mPopup.isShowing();
    }

    /**
     * An id matching no case does nothing.
     */
    private void open(int item) {
        switch (item) {
            case ITEM_FACEBOOK:
                // Facebook and Instagram each check for their installed app first and fall back to
                // the web address only when the check fails.
                if (AppUtil.isAppInstalled(GlobalConfig.FACEBOOK_PACKAGE_NAME, mActivity)) {
                    AppUtil.openFacebookApp(mActivity);
                } else {
                    AppUtil.openBrowser(GlobalConfig.FACEBOOK_URL, mActivity);
                }
                break;
            case ITEM_INSTAGRAM:
                if (AppUtil.isAppInstalled(GlobalConfig.INSTAGRAM_PACKAGE_NAME, mActivity)) {
                    AppUtil.openInstagramApp(mActivity);
                } else {
                    AppUtil.openBrowser(GlobalConfig.INSTAGRAM_URL, mActivity);
                }
                break;
            case ITEM_NEWSLETTER:
                AppUtil.openBrowser(GlobalConfig.NEWS_LETTER_URL, mActivity);
                break;
            case ITEM_WEBSITE:
                AppUtil.openBrowser(GlobalConfig.WEBSITE_URL, mActivity);
                break;
            case ITEM_CONTACT:
                AppUtil.openBrowser(GlobalConfig.CONTACT_WITH_US_URL, mActivity);
                break;
            case ITEM_EMAIL:
                // ACTION_SENDTO with a mailto address limits the choices to apps that handle
                // email; the chooser reuses the email row's label as its title.
                Intent email = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + GlobalConfig.EMAIL));
                mActivity.startActivity(Intent.createChooser(email, mActivity.getString(R.string.tl_dialog_social_email)));
                break;
        }
    }
}
