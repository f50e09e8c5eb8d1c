/*
 * Sets up the custom-item editor for phrase completion. It hides the image container, sets the
 * phrase stimulus description and the hints for the stimulus, correct and option fields, and tags
 * the item being edited with type 2.
 */
package com.zennedex.readingtherapy.presenter.custom.item;

import com.zennedex.readingtherapy.R;
import com.zennedex.readingtherapy.ui.activity.EditCustomItemActivity;

public class CompletionPhrasePresenter extends CompletionPresenter {

    public CompletionPhrasePresenter(EditCustomItemActivity activity) {
        super(activity);
    }

    @Override
    public void loadContentView() {
        // The superclass call runs first, filling the fields of an existing item; the view changes
        // after it only touch visibility, text and hints.
        super.loadContentView();
        mActivity.hideImageContainer();
        mActivity.getStimulusDescriptionText().setText(R.string.rt_edit_custom_phrase_stimulus_description);
        mActivity.getStimulusEdit().setHint(R.string.rt_edit_custom_phrase_stimulus_hint);
        mActivity.getCorrectEdit().setHint(R.string.rt_edit_custom_phrase_complete_correct_hint);
        mActivity.getOption1Edit().setHint(R.string.rt_edit_custom_complete_option_hint);
        mActivity.getOption2Edit().setHint(R.string.rt_edit_custom_complete_option_hint);
        mActivity.getOption3Edit().setHint(R.string.rt_edit_custom_complete_option_hint);
    }

    @Override
    protected void initEditItem() {
        super.initEditItem();
        // Set after the base call, so both a new item and a copy of an existing one end up with
        // type 2, the phrase-completion play mode number.
        mEditItem.setType(2);
    }
}
