/*
 * Runs the shared play flow from BasePlayPresenter in a mode that hides the target word, passing
 * its own selection key to the base class and supplying the screen title and mode number.
 */
package com.zennedex.writingtherapy.presenter;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.zennedex.writingtherapy.R;
import com.zennedex.writingtherapy.database.model.Trial;
import com.zennedex.writingtherapy.ui.activity.PlayActivity;

public class SpellSeePresenter extends BasePlayPresenter {

    public SpellSeePresenter(PlayActivity activity, Bundle savedInstanceState, SQLiteDatabase database) {
        super(activity, savedInstanceState, database, "SELECTED_SEE");
    }

    @Override
    protected void onTargetWordChange(Trial trial, boolean restored) {
        super.onTargetWordChange(trial, restored);
        // Called after super, so the hide is the last step for both new and restored trials.
        mPlayActivity.hideTargetText();
    }

    @Override
    protected String getActivityName() {
        return mPlayActivity.getString(R.string.wt_play_title_swys);
    }

    @Override
    protected int getPlayMode() {
        return 3;
    }
}
