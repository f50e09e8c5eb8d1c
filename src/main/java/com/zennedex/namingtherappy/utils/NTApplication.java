/*
 * Application class that, after base setup, adds default preferences and supplies the expansion
 * file version, image loader setup and file provider authority for the base class.
 */
package com.zennedex.namingtherappy.utils;

import com.zennedex.therappylib.GlobalConfig;
import com.zennedex.therappylib.TherapyApplication;
import com.zennedex.therappylib.providerUtil.MediaProvider;
import com.zennedex.therappylib.util.AppUtil;

public class NTApplication extends TherapyApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        PrefUtils.addDefault(this, mIsLite);
    }

    @Override
    protected void initObbVersion() {
        // Example: a flavor whose lowercase form contains 'amazon' gives 0; a flavor containing
        // neither word gives 144.
        MediaProvider.CURRENT_VERSION = GlobalConfig.APP_FLAVOR.toLowerCase().contains("lite") ||
                GlobalConfig.APP_FLAVOR.toLowerCase().contains("amazon") ? 0 : Constants.MAIN_EXPANSION_VERSION;
    }

    @Override
    public void initImageLoader() {
        AppUtil.initImageLoader(this);
    }

    @Override
    public String getAuthorities() {
        return "namingfull.FileProviders";
    }
}
