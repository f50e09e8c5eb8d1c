/*
 * Provides the sentence-matching play mode. For each trial position it reads the Trial from the
 * database and binds its foils. It builds a PlayMatchingSentenceFragment from the target word's
 * image, the generated choices, the target position and the clicked items, with no combine flags.
 * Emailed results begin with a match/sentence description, and the superclass adds the rest.
 * Accessors supply mode "3", index 3, the overlay text, the overlay preference keys and the
 * activity name.
 */
package com.zennedex.readingtherapy.presenter;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.zennedex.readingtherapy.R;
import com.zennedex.readingtherapy.database.TrialTable;
import com.zennedex.readingtherapy.database.model.Trial;
import com.zennedex.readingtherapy.ui.activity.PlayActivity;
import com.zennedex.readingtherapy.ui.fragment.PlayMatchingSentenceFragment;
import com.zennedex.readingtherapy.util.PrefUtil;
import com.zennedex.readingtherapy.util.play.PlayResultsMessageBuilder;

public class MatchingSentencePresenter extends MatchingPresenter {

    public MatchingSentencePresenter(PlayActivity playActivity, Bundle savedInstance, SQLiteDatabase database) {
        super(playActivity, savedInstance, database);
    }

    @Override
    public Fragment getTrialFragment(final int position) {
        final Trial trial = TrialTable.getTrial(mDatabase, position);
        // Binds foils on the loaded trial before generateTrial runs for the fragment arguments.
        bindFoilsList(trial);

        return PlayMatchingSentenceFragment.newInstance(trial.getTargetWord().getImage(),
                trial.generateTrial(),
                trial.getTargetPosition(),
                trial.getClickedItems());
    }

    @Override
    protected void  onBuildEmailResults(final PlayResultsMessageBuilder messageBuilder) {
        messageBuilder.addDescriptionBeginPart();
        // Matching end wording combined with the localized sentence type, followed by the
        // superclass content.
        messageBuilder.addDescriptionEndPart(R.string.rt_play_result_email_end_match,
                mPlayActivity.getString(R.string.rt_play_type_sentence));
        super.onBuildEmailResults(messageBuilder);
    }

    protected String getSelectedMode() {
        return "SENTENCE_MATCHING_selected";
    }

    protected String getMode() {
        // "3" is kept equal to getModeIndex.
        return String.valueOf(3);
    }

    protected int getTextResource(){
        return R.string.sentence_matching_overlay_text;
    }

    public boolean isOverlayShows(){
        // Separate from the play-screen overlay key used in isOverlayMainShows.
        return PrefUtil.isOverlayShow(mPlayActivity, "OVERLAY_SHOWS_MATCHING_SENTENCE");
    }


    public String getActivityName(){return "SENTENCE MATCHING";}

    public boolean isOverlayMainShows(){return PrefUtil.isOverlayShow(mPlayActivity, "OVERLAY_SHOWS_MATCHING_SENTENCE_PLAY");}

    protected int getModeIndex() {
        return 3;
    }
}
