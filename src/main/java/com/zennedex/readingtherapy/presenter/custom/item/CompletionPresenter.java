/*
 * Adds handling of the stimulus text to the base item editor. The stimulus is shown when an
 * existing item loads, trimmed into the item before saving, and checked for emptiness after the
 * base validations pass.
 */
package com.zennedex.readingtherapy.presenter.custom.item;

import com.zennedex.readingtherapy.ui.activity.EditCustomItemActivity;

public class CompletionPresenter extends EditCustomItemPresenter {

    public CompletionPresenter(EditCustomItemActivity activity) {
        super(activity);
    }

    @Override
    protected void onLoadExistingItem() {
        super.onLoadExistingItem();
        // mEditItem was copied from mOriginalItem, so this shows the stored stimulus; the method
        // only runs for existing items.
        mActivity.getStimulusEdit().setText(mEditItem.getStimulusText());
    }

    @Override
    protected void onBeforeSaveItem() {
        super.onBeforeSaveItem();
        // Trimming makes whitespace-only input empty, so validateLine then rejects it.
        mEditItem.setStimulusText(mActivity.getStimulusEdit().getText().toString().trim());
    }

    @Override
    protected boolean validateData() {
        // Base checks run first, so an empty answer or option is reported before an empty
        // stimulus.
        if (!super.validateData()) {
            return false;
        }
        if (!validateLine(mEditItem.getStimulusText(), mActivity.getStimulusEdit())) {
            return false;
        }
        return true;
    }
}
