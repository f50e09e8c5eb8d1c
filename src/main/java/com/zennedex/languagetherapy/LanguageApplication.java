/*
 * Application subclass that, once the base class is created, writes default preferences for the
 * comprehension, naming, writing and reading modules using the inherited lite flag. It also picks
 * the expansion version and the file-provider authority from the flavor name.
 */
package com.zennedex.languagetherapy;

import com.zennedex.therappylib.GlobalConfig;
import com.zennedex.therappylib.TherapyApplication;
import com.zennedex.therappylib.providerUtil.MediaProvider;
import com.zennedex.therappylib.util.AppUtil;

public class LanguageApplication extends TherapyApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        com.zennedex.therappylib.util.Log.d("Language App", "create");
        setDefaultSettings();
    }

    private void setDefaultSettings() {
        com.zennedex.comprehensiontherappy.util.PrefUtil.addDefault(this, mIsLite);
        com.zennedex.namingtherappy.utils.PrefUtils.addDefault(this, mIsLite);
        com.zennedex.writingtherapy.util.PrefUtil.addDefault(this, mIsLite);
        com.zennedex.readingtherapy.util.PrefUtil.addDefault(this, mIsLite);
        // Set only after all four modules have added their defaults, so if one of them throws,
        // isDefaultSettingsInited stays false.
        PrefUtil.setDefaultValuesInited(this);
    }

    @Override
    protected void initObbVersion() {
        // The check is case-insensitive and looks for lite or amazon anywhere in the name: a
        // flavor named FullAmazon gets 0, and one named Full gets 144.
        MediaProvider.CURRENT_VERSION = GlobalConfig.APP_FLAVOR.toLowerCase().contains("lite") ||
                GlobalConfig.APP_FLAVOR.toLowerCase().contains("amazon") ? 0 : ExpansionUtil.EXPANSION_VERSION;
    }

    @Override
    public void initImageLoader() {
        AppUtil.initImageLoader(this);
    }

    @Override
    public String getAuthorities() {
        // Only lite is tested here, so an amazon flavor gets the full authority even though its
        // expansion version is 0.
        return GlobalConfig.APP_FLAVOR.toLowerCase().contains("lite") ?
                "languagelite.FileProviders" : "languagefull.FileProviders";
    }
}
