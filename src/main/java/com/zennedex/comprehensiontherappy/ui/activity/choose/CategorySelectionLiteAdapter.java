package com.zennedex.comprehensiontherappy.ui.activity.choose;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zennedex.comprehensiontherappy.R;
import com.zennedex.comprehensiontherappy.database.PosTable;
import com.zennedex.comprehensiontherappy.database.model.Pos;
import com.zennedex.therappylib.TherapyApplication;
import com.zennedex.therappylib.util.DeprecatedWrapper;

import java.util.List;

/**
 * Lite version of the category list. Only the first category of the active group can be checked,
 * and the Adjectives and Verbs groups are drawn greyed out.
 */
public class CategorySelectionLiteAdapter extends CategorySelectionAdapter {

    public CategorySelectionLiteAdapter(Context context, SQLiteDatabase db, int mode) {
        super(context, db, mode);
    }

    /**
     * Binds the group view based on pos in lite version. Adjectives and verbs are shown as disabled.
     */
    @Override
    protected void bindGroupView(View view, Context context, Cursor cursor, boolean isExpanded) {
        // Super binds the row first and the colours below override it. Rows are recycled, so every
        // branch must set both text colours and the background.
        super.bindGroupView(view, context, cursor, isExpanded);

        TextView description = (TextView) view.findViewById(R.id.posName);
        TextView wordCount = (TextView) view.findViewById(R.id.wordCount);
        final Pos category = PosTable.fromCursor(cursor);

        // The match is exact and case-sensitive, so any other type string gets the normal
        // black-on-white look.
        switch (category.getType()) {
            case "Adjectives":
            case "Verbs":
                description.setTextColor(Color.GRAY);
                wordCount.setTextColor(Color.GRAY);
                DeprecatedWrapper.setBackgroundColorForView(view, R.color.disabledGrey, TherapyApplication.getInstance());
                break;
            default:
                description.setTextColor(Color.BLACK);
                wordCount.setTextColor(Color.BLACK);
                DeprecatedWrapper.setBackgroundColorForView(view, android.R.color.white, TherapyApplication.getInstance());
                break;
        }
    }

    /**
     * Most categories are locked in lite mode, only the first category of the active group is
     * unlocked. This method manipulates the views to show the locked and unlocked states.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {

        View retView = super.getChildView(groupPosition, childPosition, isLastChild, view, parent);

        // The text colour follows mActiveGroupPosition, while the checkbox below follows
        // getActiveGroup(). Keep the two conditions in step so a black label always has an enabled
        // box.
        final boolean firstCategory = mActiveGroupPosition == groupPosition && childPosition == 0;

        TextView description = (TextView) retView.findViewById(R.id.categoryName);
        description.setTextColor(firstCategory ? Color.BLACK : Color.GRAY);

        TextView wordCount = (TextView) retView.findViewById(R.id.wordCount);
        wordCount.setTextColor(firstCategory ? Color.BLACK : Color.GRAY);

        CheckBox checkBox = (CheckBox) retView.findViewById(R.id.categoryCheckBox);
        final boolean enabled = groupPosition == getActiveGroup() && childPosition == 0;
        checkBox.setEnabled(enabled);
        // The alpha is set on both paths because a recycled checkbox keeps whatever alpha it had
        // last.
        checkBox.setAlpha(enabled ? 1 : (float) 0.25);

        // The background depends only on the child position, so the first child of an inactive
        // group stays white even though its text is grey.
        DeprecatedWrapper.setBackgroundColorForView(retView,
                childPosition == 0 ? android.R.color.white : R.color.disabledGrey,
                TherapyApplication.getInstance());

        return retView;
    }

    /**
     * Selects the first child of a group, the only one selectable in lite mode.
     *
     * @param groupPosition    group position
     * @param isGroupSelected  whether to select or deselect the child.
     */
    @Override
    public void selectAllChildren(int groupPosition, boolean isGroupSelected) {
        List<Boolean> model = mSelectedChildren.get(groupPosition);

        // For an empty group this returns without storing or refreshing anything.
        if (getChildrenCount(groupPosition) == 0)
            return;

        // Only index 0 is written; the other children keep their stored state.
        model.set(0, isGroupSelected);
        storeCurrentSelection();
        notifyDataSetChanged();
    }

    /**
     * Cannot choose other categories in lite mode, so only returns whether first category is enabled
     * @return  whether first category of active group is checked
     */
    @Override
    public boolean isAllCategoriesSelected() {
        // An active group with no categories counts as fully selected.
        if (getChildrenCount(getActiveGroup()) == 0) return true;

        return isChildSelected(getActiveGroup(), 0);
    }
}
