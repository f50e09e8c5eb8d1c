/*
 * Helpers for the lite build: a full-version dialog, plus an upgrade screen whose background
 * drawable is chosen at random and whose button and colour are looked up from that background.
 */
package com.zennedex.comprehensiontherappy.util;

import android.content.Context;
import android.os.SystemClock;

import androidx.fragment.app.FragmentManager;

import com.zennedex.comprehensiontherappy.R;
import com.zennedex.therappylib.ui.dialog.FullVersionOnlyDialog;

import java.util.Random;

public class LiteUtil {
	public static final int CUSTOM_ITEM_COUNT = 4;

	/**
	 * Parallel with YES_ICONS: the button at an index belongs to the background at the same index.
	 */
	private static int[] UPGRADE_ICONS = new
			int[]{R.drawable.ltinterstitialctclipboard,R.drawable.ltinterstitialctscreenshot};
	private static int[] YES_ICONS = new
			int[]{R.drawable.ltinterstitialctimreadybutton,R.drawable.ltinterstitialctyesbutton};

	public static void showFullOnlyDialog(Context ctx, FragmentManager fm,int stringId) {
		boolean isChildMode = !PrefUtil.isChildMode(ctx);
		FullVersionOnlyDialog.newInstance(ctx.getString(stringId), isChildMode).show(fm, null);
	}

	public static int getUpgradeBackground(){
		// Seeded from uptime on each call; returns one of the two backgrounds with random index 0
		// or 1.
		Random random = new Random(SystemClock.uptimeMillis());
		int i = random.nextInt(UPGRADE_ICONS.length);
		return UPGRADE_ICONS[i];
	}
	public static int getUpgradeYes(int background){
		for (int i = 0 ; i< UPGRADE_ICONS.length;i++){
			if (background == UPGRADE_ICONS[i]){
				return YES_ICONS[i];
			}
		}
		// -1 signals a background not in UPGRADE_ICONS.
		return -1;
	}
	public static int getUpgradeColor(int background){
		for (int i = 0 ; i< UPGRADE_ICONS.length;i++){
			if (background == UPGRADE_ICONS[i]){
				// The first background maps to grey, any other listed background to the blue
				// colour, and an unknown one to -1.
				switch (i){
					case 0:
						return R.color.upgrade_grey;
					default:
						return R.color.ct_blue_background;
				}
			}
		}
		return -1;
	}
}
