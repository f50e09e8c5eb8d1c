/*
 * Provides the phrase-matching play mode. For a trial position it loads the Trial, binds its
 * foils, and builds a PlayMatchingPhraseFragment from the target word's image instead of stimulus
 * text, together with the generated choices, target position and clicked items. No combine flags
 * are added. Email results open with a match/phrase description before the shared content.
 * Accessors supply mode "1", index 1, the overlay text, the overlay preference keys and the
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
import com.zennedex.readingtherapy.ui.fragment.PlayMatchingPhraseFragment;
import com.zennedex.readingtherapy.util.PrefUtil;
import com.zennedex.readingtherapy.util.play.PlayResultsMessageBuilder;

public class MatchingPhrasePresenter extends MatchingPresenter {

    public MatchingPhrasePresenter(PlayActivity playActivity, Bundle savedInstance, SQLiteDatabase database) {
        super(playActivity, savedInstance, database);
    }

    @Override
    public Fragment getTrialFragment(final int position) {
        final Trial trial = TrialTable.getTrial(mDatabase, position);
        // Foils are bound on the trial before generateTrial and the target position are passed to
        // the fragment.
        bindFoilsList(trial);

        return PlayMatchingPhraseFragment.newInstance(trial.getTargetWord().getImage(),
                trial.generateTrial(),
                trial.getTargetPosition(),
                trial.getClickedItems());
    }

    @Override
    protected void  onBuildEmailResults(final PlayResultsMessageBuilder messageBuilder) {
        messageBuilder.addDescriptionBeginPart();
        // Uses the matching end wording with the localized phrase type; the superclass content is
        // appended afterwards.
        messageBuilder.addDescriptionEndPart(R.string.rt_play_result_email_end_match,
                mPlayActivity.getString(R.string.rt_play_type_phrase));
        super.onBuildEmailResults(messageBuilder);
    }


    protected String getSelectedMode() {
        return "PHRASE_MATCHING_selected";
    }
    protected String getMode() {
        // "1" equals getModeIndex and the type the custom-item phrase-matching editor stores.
        return String.valueOf(1);
    }

    protected int getTextResource(){
        return R.string.overlay_phrase_matching;
    }

    public boolean isOverlayShows(){
        // Distinct from the key read by isOverlayMainShows, so each overlay has its own
        // preference.
        return PrefUtil.isOverlayShow(mPlayActivity, "OVERLAY_SHOWS_MATCHING_PHRASES");
    }


    public String getActivityName(){return "MATCHING PHRASE";}

    public boolean isOverlayMainShows(){return PrefUtil.isOverlayShow(mPlayActivity, "OVERLAY_SHOWS_MATCHING_PHRASES_PLAY");}

    protected int getModeIndex() {
        return 1;
    }
}
