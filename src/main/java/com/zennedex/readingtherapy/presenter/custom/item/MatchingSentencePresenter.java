/*
 * Reuses the image-matching editor for sentence items: it hides the stimulus container, gives the
 * correct-answer field and the three option fields sentence hints, and marks the edited item with
 * type 3.
 */
package com.zennedex.readingtherapy.presenter.custom.item;

import com.zennedex.readingtherapy.R;
import com.zennedex.readingtherapy.ui.activity.EditCustomItemActivity;

public class MatchingSentencePresenter extends MatchingPresenter {

    public MatchingSentencePresenter(EditCustomItemActivity activity) {
        super(activity);
    }

    @Override
    public void loadContentView() {
        // The base layout setup runs first, so the hidden container and these hints are applied
        // last.
        super.loadContentView();
        mActivity.hideStimulusContainer();
        mActivity.getCorrectEdit().setHint(R.string.rt_edit_custom_sentence_match_correct_hint);
        mActivity.getOption1Edit().setHint(R.string.rt_edit_custom_sentence_match_option_hint);
        mActivity.getOption2Edit().setHint(R.string.rt_edit_custom_sentence_match_option_hint);
        mActivity.getOption3Edit().setHint(R.string.rt_edit_custom_sentence_match_option_hint);
    }

    @Override
    protected void initEditItem() {
        super.initEditItem();
        // Set after the base initialisation so this type replaces any the base assigned.
        mEditItem.setType(3);
    }
}
