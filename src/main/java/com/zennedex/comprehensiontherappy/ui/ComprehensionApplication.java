/*
 * Application subclass that runs the base setup and then registers default preferences using the
 * mIsLite flag. It also pins MediaProvider.CURRENT_VERSION to 0 and supplies the file provider
 * authority and image loader setup the base class asks for.
 */
package com.zennedex.comprehensiontherappy.ui;

import com.zennedex.comprehensiontherappy.util.PrefUtil;
import com.zennedex.therappylib.TherapyApplication;
import com.zennedex.therappylib.providerUtil.MediaProvider;
import com.zennedex.therappylib.util.AppUtil;

public class ComprehensionApplication extends TherapyApplication{

    @Override
    public void onCreate() {
        super.onCreate();
        PrefUtil.addDefault(this, mIsLite);
    }

    @Override
    protected void initObbVersion(){
        MediaProvider.CURRENT_VERSION = 0;
    }

    @Override
    public String getAuthorities(){
        return "comprehensionfull.FileProviders";
    }

    @Override
    public void initImageLoader(){
        AppUtil.initImageLoader(this);
    }

}
