/*
 * Abstract base shared by the phrase- and sentence-completion play presenters; it only forwards
 * its constructor arguments to BasePlayPresenter.
 */
package com.zennedex.readingtherapy.presenter;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.zennedex.readingtherapy.ui.activity.PlayActivity;

public abstract class CompletionPresenter extends BasePlayPresenter {

    public CompletionPresenter(PlayActivity playActivity, Bundle savedInstance, SQLiteDatabase database) {
        super(playActivity, savedInstance, database);
    }
}
