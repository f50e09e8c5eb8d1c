package com.zennedex.therappylib;

import com.zennedex.therappylib.util.AppUtil;

/**
 * The application for tests while the launcher's LanguageApplication is not yet in the build
 * (robolectric.properties names it): the library's own hooks, with the lite authorities.
 */
public class TestTherapyApplication extends TherapyApplication {

    @Override
    public void initImageLoader() {
        AppUtil.initImageLoader(this);
    }

    @Override
    protected void initObbVersion() {
    }

    @Override
    public String getAuthorities() {
        return "languagelite.FileProviders";
    }
}
