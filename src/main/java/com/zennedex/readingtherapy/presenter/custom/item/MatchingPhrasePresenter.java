/*
 * Sets up the custom-item editor for phrase matching. It hides the stimulus container, sets the
 * phrase-matching hints for the correct and option fields, and tags the edited item with type 1,
 * the phrase-matching play mode number.
 */
package com.zennedex.readingtherapy.presenter.custom.item;

import com.zennedex.readingtherapy.R;
import com.zennedex.readingtherapy.ui.activity.EditCustomItemActivity;

public class MatchingPhrasePresenter extends MatchingPresenter {

    public MatchingPhrasePresenter(EditCustomItemActivity activity) {
        super(activity);
    }

    @Override
    public void loadContentView() {
        // The base call loads any stored answer and options first; no stimulus is loaded here.
        super.loadContentView();
        mActivity.hideStimulusContainer();
        mActivity.getCorrectEdit().setHint(R.string.rt_edit_custom_phrase_match_correct_hint);
        mActivity.getOption1Edit().setHint(R.string.rt_edit_custom_phrase_match_option_hint);
        mActivity.getOption2Edit().setHint(R.string.rt_edit_custom_phrase_match_option_hint);
        mActivity.getOption3Edit().setHint(R.string.rt_edit_custom_phrase_match_option_hint);
    }

    @Override
    protected void initEditItem() {
        super.initEditItem();
        // Applied after the base creates or copies mEditItem, so every item saved from this editor
        // has type 1.
        mEditItem.setType(1);
    }
}
