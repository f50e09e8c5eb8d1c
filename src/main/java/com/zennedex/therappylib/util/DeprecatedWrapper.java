/*
 * Resource lookups that call the theme-aware API on newer Android levels and the deprecated one
 * below them, so callers need no version checks. The view setters route through getDrawable and
 * getColor.
 */
package com.zennedex.therappylib.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

public class DeprecatedWrapper {

    public static Drawable getDrawable(int id, Context context) {
        final Drawable result;
        // LOLLIPOP added the overload taking a Theme; null means no theme attributes are resolved.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            result = context.getResources().getDrawable(id, null);
        } else {
            //noinspection deprecation
            result = context.getResources().getDrawable(id);
        }
        return result;
    }

    public static void setBackgroundForView(View view, int id, Context context) {
        view.setBackground(getDrawable(id, context));
    }

    public static void setBackgroundColorForView(View view, int id, Context context) {
        view.setBackgroundColor(getColor(id, context));
    }

    public static int getColor(int id, Context context) {
        // M added the Theme overload for colors; null again resolves without a theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getResources().getColor(id, null);
        } else {
            //noinspection deprecation
            return context.getResources().getColor(id);
        }
    }

    public static void setTextColorForTextView(TextView textView, int colorResId, Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            textView.setTextColor(getColor(colorResId, context));
        } else {
            textView.setTextColor(getColor(colorResId, context));
        }
    }
}
