/*
 * Provides the phrase-completion play mode. For a trial position it loads the Trial from the
 * database, binds its foils, and builds a PlayCompletionFragment from the target word's stimulus
 * text, the generated choices, the target's position and the items already clicked. It also adds
 * the word's combine flags to the fragment arguments. The emailed results get a completion/phrase
 * description ahead of the shared content. Small accessors return this mode's constants: the
 * selected-mode key, the mode string and index, the overlay text, the overlay preference keys and
 * the activity name.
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
import com.zennedex.readingtherapy.ui.fragment.PlayCompletionFragment;
import com.zennedex.readingtherapy.util.PrefUtil;
import com.zennedex.readingtherapy.util.play.PlayResultsMessageBuilder;

public class CompletionPhrasePresenter extends CompletionPresenter {

    public CompletionPhrasePresenter(PlayActivity playActivity, Bundle savedInstance, SQLiteDatabase database) {
        super(playActivity, savedInstance, database);
    }

    @Override
    public Fragment getTrialFragment(int position) {
        final Trial trial = TrialTable.getTrial(mDatabase, position);
        // Foils are bound on the freshly loaded trial before generateTrial and the other trial
        // getters are read for the fragment below.
        bindFoilsList(trial);
        final Word targetWord = trial.getTargetWord();
        final Fragment playTrialFragment = PlayCompletionFragment.newInstance(targetWord.getStimulusText(),
                trial.generateTrial(),
                trial.getTargetPosition(),
                trial.getClickedItems());

        // Writes into the arguments Bundle that newInstance attached, so the flags travel with the
        // fragment; getArguments() is dereferenced directly, which requires newInstance to have
        // set a Bundle.
        playTrialFragment.getArguments().putBoolean("combine", targetWord.isCombine());
        playTrialFragment.getArguments().putBoolean("combine_lower_case", targetWord.isCombineLowerCase());
        return playTrialFragment;
    }

    @Override
    protected void  onBuildEmailResults(final PlayResultsMessageBuilder messageBuilder) {
        messageBuilder.addDescriptionBeginPart();
        // The end part uses the completion wording with the localized phrase type; the superclass
        // call comes after, so its content follows this description.
        messageBuilder.addDescriptionEndPart(R.string.rt_play_result_email_end_complete,
                mPlayActivity.getString(R.string.rt_play_type_phrase));
        super.onBuildEmailResults(messageBuilder);
    }

    protected String getSelectedMode() {
        return "PHRASE_COMPLETION_selected";
    }

    protected String getMode() {
        // Returns "2", the same number as getModeIndex and as the type the custom-item
        // phrase-completion editor stores on its items.
        return String.valueOf(2);
    }

    protected int getTextResource(){
        return R.string.phrase_completion_overlay;
    }

    public boolean isOverlayShows(){
        // Uses a different preference key from isOverlayMainShows, so the two overlays are tracked
        // separately.
        return PrefUtil.isOverlayShow(mPlayActivity, "OVERLAY_SHOWS_COMPLETE_PHRASES");
    }


    public String getActivityName(){return "PHRASE COMPLETION";}

    public boolean isOverlayMainShows(){return PrefUtil.isOverlayShow(mPlayActivity, "OVERLAY_SHOWS_COMPLETE_PHRASES_PLAY");}

    protected int getModeIndex() {
        return 2;
    }
}
