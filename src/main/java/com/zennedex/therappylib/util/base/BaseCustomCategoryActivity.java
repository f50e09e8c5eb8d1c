/*
 * Activity base whose only change from BaseTherapyActivity is that onBackupButton returns true.
 */
package com.zennedex.therappylib.util.base;

import com.zennedex.therappylib.ui.activity.BaseTherapyActivity;

public class BaseCustomCategoryActivity extends BaseTherapyActivity {
    @Override
    protected boolean onBackupButton() {
       return true;
    }
}
