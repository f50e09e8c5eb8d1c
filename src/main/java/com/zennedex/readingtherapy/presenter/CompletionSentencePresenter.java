/*
 * Provides the sentence-completion play mode. For a trial position it reads the Trial from the
 * database and binds its foils. It then builds a PlayCompletionSentenceFragment from the target
 * word's stimulus text, the generated choices, the target position and the clicked items, and adds
 * the word's combine flags to that fragment's arguments. The emailed results start with a
 * completion/sentence description before the shared content. Accessors return this mode's
 * constants: the selected-mode key, mode "4" and index 4, the overlay text, the two overlay
 * preference keys and the activity name.
 */
package com.zennedex.readingtherapy.presenter;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.zennedex.readingtherapy.R;
import com.zennedex.readingtherapy.database.TrialTable;
import com.zennedex.readingtherapy.database.model.Trial;
import com.zennedex.readingtherapy.database.model.Word;
import com.zennedex.readingtherapy.ui.activity.PlayActivity;
import com.zennedex.readingtherapy.ui.fragment.PlayCompletionSentenceFragment;
import com.zennedex.readingtherapy.util.PrefUtil;
import com.zennedex.readingtherapy.util.play.PlayResultsMessageBuilder;

public class CompletionSentencePresenter extends CompletionPresenter {

    public CompletionSentencePresenter(PlayActivity playActivity, Bundle savedInstance, SQLiteDatabase database) {
        super(playActivity, savedInstance, database);
    }

    @Override
    public Fragment getTrialFragment(final int position) {
        final Trial trial = TrialTable.getTrial(mDatabase, position);
        // Foils are bound on the loaded trial before generateTrial and the target position are
        // read for the fragment.
        bindFoilsList(trial);
        final Word targetWord = trial.getTargetWord();

        final Fragment playTrialFragment = PlayCompletionSentenceFragment.newInstance(targetWord.getStimulusText(),
                trial.generateTrial(),
                trial.getTargetPosition(),
                trial.getClickedItems());

        // Flags go into the Bundle created by newInstance, so getArguments() must already be
        // non-null here.
        playTrialFragment.getArguments().putBoolean("combine", targetWord.isCombine());
        playTrialFragment.getArguments().putBoolean("combine_lower_case", targetWord.isCombineLowerCase());
        return playTrialFragment;
    }

    @Override
    protected void  onBuildEmailResults(final PlayResultsMessageBuilder messageBuilder) {
        messageBuilder.addDescriptionBeginPart();
        // Pairs the completion end wording with the localized sentence type, then lets the
        // superclass append its part.
        messageBuilder.addDescriptionEndPart(R.string.rt_play_result_email_end_complete,
                mPlayActivity.getString(R.string.rt_play_type_sentence));
        super.onBuildEmailResults(messageBuilder);
    }

    protected String getSelectedMode() {
        return "SENTENCE_COMPLETION_selected";
    }
    protected String getMode() {
        // "4" matches getModeIndex and the type that the custom-item sentence-completion editor
        // sets on its items.
        return String.valueOf(4);
    }

    protected int getTextResource(){
        return R.string.overlay_sentence_completion;
    }

    public boolean isOverlayShows(){
        // Separate key from the play-screen overlay key checked in isOverlayMainShows.
        return PrefUtil.isOverlayShow(mPlayActivity, "OVERLAY_SHOWS_COMPLETE_SENTENCE");
    }


    public String getActivityName(){return "SENTENCE COMPLETION";}

    public boolean isOverlayMainShows(){return PrefUtil.isOverlayShow(mPlayActivity, "OVERLAY_SHOWS_COMPLETE_SENTENCE_PLAY");}

    protected int getModeIndex() {
        return 4;
    }
}
