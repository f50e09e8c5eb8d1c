/*
 * Helpers for upgrade prompts. One shows the full-version-only dialog with its upgrade option
 * hidden in child mode. The others pick one of two upgrade backgrounds at random and map that
 * background id to its paired button image and colour resource.
 */
package com.zennedex.readingtherapy.util;

import android.content.Context;
import android.os.SystemClock;

import androidx.fragment.app.FragmentManager;

import com.zennedex.readingtherapy.R;
import com.zennedex.therappylib.ui.dialog.FullVersionOnlyDialog;

import java.util.Random;

public class LiteUtil {
    /**
     * UPGRADE_ICONS and YES_ICONS are paired by index; getUpgradeYes and getUpgradeColor depend on
     * that order.
     */
    private static int[] UPGRADE_ICONS = {
            R.drawable.ltinterstitialrtscreenshot,
            R.drawable.ltinterstitialrtquote
    };
    private static int[] YES_ICONS = {
            R.drawable.ltinterstitialrtletsgobutton,
            R.drawable.ltinterstitialrtbuynowbutton
    };

    public static void showFullOnlyDialog(Context context, FragmentManager fragmentManager, int textRes) {
        boolean upgradeVisible = !PrefUtil.isChildMode(context);
        String text = context.getString(textRes);
        FullVersionOnlyDialog.newInstance(text,upgradeVisible).show(fragmentManager,null);
    }

    public static int getUpgradeBackground(){
        // Seeded from uptime; nextInt(2) yields 0 or 1, one for each background.
        Random random = new Random(SystemClock.uptimeMillis());
        int index = random.nextInt(2);
        return UPGRADE_ICONS[index];
    }

    public static int getUpgradeYes(int bgResId){
        if(bgResId == UPGRADE_ICONS[0]){
            return YES_ICONS[0];
        }
        if(bgResId == UPGRADE_ICONS[1]){
            return YES_ICONS[1];
        }
        // Returns -1 for any id that getUpgradeBackground does not return.
        return -1;
    }

    public static int getUpgradeColor(int bgResId){
        if(bgResId == UPGRADE_ICONS[0]){
            return R.color.rt_red_background;
        }
        if(bgResId == UPGRADE_ICONS[1]){
            return android.R.color.white;
        }
        return -1;
    }

}
