/*
 * Presenter for the copy play mode: it passes "SELECTED_COPY" to the base presenter, titles the
 * screen with the copy string and reports play mode 2.
 */
package com.zennedex.writingtherapy.presenter;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.zennedex.writingtherapy.R;
import com.zennedex.writingtherapy.ui.activity.PlayActivity;

public class CopyPlayPresenter extends BasePlayPresenter {
    public CopyPlayPresenter(PlayActivity playActivity, Bundle b, SQLiteDatabase db) {
        super(playActivity, b, db, "SELECTED_COPY");
    }

    @Override
    protected String getActivityName() {
        return mPlayActivity.getString(R.string.wt_play_title_copy);
    }

    @Override
    protected int getPlayMode() {
        return 2;
    }
}
