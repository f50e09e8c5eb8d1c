/*
 * Helpers for lite builds: showing a full-version-only dialog and picking one of two upgrade
 * artworks, from which the matching button image and colour are then looked up.
 */
package com.zennedex.namingtherappy.utils;

import android.content.Context;
import android.os.SystemClock;

import androidx.fragment.app.FragmentManager;

import com.zennedex.namingtherappy.R;
import com.zennedex.therappylib.ui.dialog.FullVersionOnlyDialog;

import java.util.Random;

public class LiteUtil {

    /**
     * Paired by index with YES_ICONS and with the colours returned by getUpgradeColor.
     */
    private static int[] UPGRADE_ICONS = new int[] {R.drawable.ltinterstitialntquote,
            R.drawable.ltinterstitialntclipboard};

    private static int[] YES_ICONS = new int[] {R.drawable.ltinterstitialntbuynowbutton,
            R.drawable.ltinterstitialntokbutton};

    public static final int CUSTOM_ITEM_COUNT = 1;

    public static void showFullOnlyDialog(Context context, FragmentManager fragmentManager, int resId) {
        FullVersionOnlyDialog fullVersionOnlyDialog =
                FullVersionOnlyDialog.newInstance(context.getString(resId), !PrefUtils.isChildMode(context));
        fullVersionOnlyDialog.show(fragmentManager, null);
    }

    public static int getUpgradeBackground() {
        // Reseeded from uptime on every call; nextInt(2) yields 0 or 1, a valid index into the
        // two-element array.
        Random rnd = new Random(SystemClock.uptimeMillis());
        int val = rnd.nextInt(2);

        return UPGRADE_ICONS[val];
    }

    /**
     * Any id other than the two artworks yields -1, which is not a resource id; pass a value from
     * getUpgradeBackground.
     */
    public static int getUpgradeYes(int icon){
        if (icon == UPGRADE_ICONS[0]) {
            return YES_ICONS[0];
        } else if (icon == UPGRADE_ICONS[1]) {
            return YES_ICONS[1];
        } else {
            return -1;
        }
    }

    public static int getUpgradeColor(int icon){
        if (icon == UPGRADE_ICONS[0]) {
            return R.color.dark_gold;
        } else if (icon == UPGRADE_ICONS[1]) {
            return android.R.color.white;
        } else {
            return -1;
        }
    }
}
