/*
 * Base for presenters in which every lifecycle hook does nothing by default and only onDestroy
 * must be implemented. The constructor records whether the app flavor name contains "lite" in any
 * letter case.
 */
package com.zennedex.therappylib.util.base;

import android.os.Bundle;

import com.zennedex.therappylib.GlobalConfig;

abstract public class BasePresenter {
    protected boolean isLite;

    public BasePresenter() {
        isLite = GlobalConfig.APP_FLAVOR.toLowerCase().contains("lite");
    }

    public void onCreate(Bundle savedInstanceState){}

    public abstract void onDestroy();

    public void onSaveState() {}

    public void onSaveInstanceState (Bundle outState) {}

    public void onResume() {}

    public void onFragmentPause() {}

    public void onPause() {}

}
