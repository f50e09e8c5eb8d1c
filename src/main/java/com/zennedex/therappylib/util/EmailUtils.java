package com.zennedex.therappylib.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.zennedex.therappylib.TherapyApplication;

import java.io.File;
import java.util.Calendar;

/**
 * Builds the ACTION_SEND intents for the results email; callers wrap them in a chooser.
 */
public class EmailUtils {

    private static final String EMAIL_TYPE = "message/rfc822";

    public static String getCurrentYear() {
        return Integer.toString(Calendar.getInstance().get(Calendar.YEAR));
    }

    /**
     * A null or empty address leaves the recipient for the user to fill in.
     */
    public Intent sendEmailResults(String to, String body, String subject) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(EMAIL_TYPE);
        if (!TextUtils.isEmpty(to)) {
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        return intent;
    }

    /**
     * The zip must lie in filesDir/records, the FileProvider's "records" path.
     */
    public Intent sendEmailWithAttachment(String to, String body, String subject, File zip, Context context) {
        Intent intent = sendEmailResults(to, body, subject);
        Uri uri = FileProvider.getUriForFile(context, TherapyApplication.getInstance().getAuthorities(), zip);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }
}
