/*
 * Shows a full-version-only dialog and picks one of two upgrade images. The chosen image id then
 * selects a matching yes-button drawable and colour resource.
 */
package com.zennedex.writingtherapy.util;

import android.content.Context;
import android.os.SystemClock;

import androidx.fragment.app.FragmentManager;

import com.zennedex.therappylib.ui.dialog.FullVersionOnlyDialog;
import com.zennedex.writingtherapy.R;

import java.util.Random;

public class LiteUtil {

    public static final int CUSTOM_ITEM_COUNT = 1;

    private static int[] UPGRADE_ICONS = { R.drawable.ltinterstitialwtclipboard, R.drawable.ltinterstitialwtscreenshot };
    private static int[] YES_ICONS = { R.drawable.ltinterstitialwtokbutton, R.drawable.ltinterstitialwtyesbutton };

    public static void showFullOnlyDialog(Context context, FragmentManager fragmentManager, int stringId) {
        // The dialog offers the web link only when child mode is off.
        boolean webLink = !PrefUtil.isChildMode(context);
        FullVersionOnlyDialog fullOnly = FullVersionOnlyDialog.newInstance(context.getString(stringId)
        , webLink);
        fullOnly.show(fragmentManager, null);
    }

    public static int getUpgradeBackground() {
        // Each call makes a new generator seeded from uptime and draws index 0 or 1.
        Random randomGenerator = new Random(SystemClock.uptimeMillis());
        return UPGRADE_ICONS[randomGenerator.nextInt(2)];
    }

    /**
     * UPGRADE_ICONS and YES_ICONS are paired by index; an id not returned by getUpgradeBackground
     * gives -1.
     */
    public static int getUpgradeYes(int id) {
        if (id == UPGRADE_ICONS[0]) return YES_ICONS[0];
        if (id == UPGRADE_ICONS[1]) return YES_ICONS[1];
        return -1;
    }

    public static int getUpgradeColor(int id) {
        if (id == UPGRADE_ICONS[0]) return R.color.wt_light_purple;
        if (id == UPGRADE_ICONS[1]) return R.color.wt_dark_purple;
        return -1;
    }
}
