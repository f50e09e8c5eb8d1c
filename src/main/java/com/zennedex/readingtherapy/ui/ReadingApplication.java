/*
 * Application class that runs the base startup, then adds default preferences for the lite or full
 * build, pins the media version to 0, sets up the image loader through AppUtil and supplies the
 * file provider authority string.
 */
package com.zennedex.readingtherapy.ui;

import com.zennedex.readingtherapy.util.PrefUtil;
import com.zennedex.therappylib.TherapyApplication;
import com.zennedex.therappylib.providerUtil.MediaProvider;
import com.zennedex.therappylib.util.AppUtil;

/**
 * The custom application class.
 */
public class ReadingApplication extends TherapyApplication {

	@Override
	public void onCreate() {
		// Preference defaults are added after the base onCreate has run, and they read mIsLite at
		// that point.
		super.onCreate();

		// Load default prefs if necessary
		PrefUtil.addDefault(this, mIsLite);
	}

	@Override
	protected void initObbVersion() {
		MediaProvider.CURRENT_VERSION = 0;
	}

	@Override
	public void initImageLoader() {
		AppUtil.initImageLoader(this);
	}

	@Override
	public String getAuthorities() {
		return "readingfull.FileProviders";
	}

}
