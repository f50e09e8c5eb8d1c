/*
 * Starts the application: it adds this app's preference defaults at startup and gives the shared
 * therapy library this app's expansion-file version, image loader setup and file provider
 * authority.
 */
package com.zennedex.writingtherapy.ui;

import com.zennedex.therappylib.GlobalConfig;
import com.zennedex.therappylib.TherapyApplication;
import com.zennedex.therappylib.providerUtil.MediaProvider;
import com.zennedex.therappylib.util.AppUtil;
import com.zennedex.writingtherapy.util.PrefUtil;

public class WritingApplication extends TherapyApplication {

    @Override
    public void onCreate() {
        super.onCreate();

        // The defaults depend on the lite flag held by the base class.
        PrefUtil.addDefault(this, mIsLite);

    }

    @Override
    protected void initObbVersion() {
        // lite and amazon flavors use no OBB expansion file
        MediaProvider.CURRENT_VERSION =
                !GlobalConfig.APP_FLAVOR.toLowerCase().contains("lite")
                        && !GlobalConfig.APP_FLAVOR.toLowerCase().contains("amazon")
                        ? 144 : 0;
    }

    @Override
    public void initImageLoader() {
        AppUtil.initImageLoader(this);
    }

    @Override
    public String getAuthorities() {
        return "writingfull.FileProviders";
    }
}
