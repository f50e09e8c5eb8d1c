/*
 * A results list adapter that lets ArrayAdapter bind each row's text, then adds an image taken
 * from a parallel list of drawable ids. Only the row whose text equals the email-recordings string
 * also shows a secondary line with the size. An optional flag removes the first row's background.
 */
package com.zennedex.therappylib.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennedex.therappylib.R;
import com.zennedex.therappylib.util.DeprecatedWrapper;

import java.util.ArrayList;
import java.util.List;

public class PlayResultsAdapter extends ArrayAdapter {

    /**
     * This is true by default, and only the seven-argument constructor can change it.
     */
    private boolean isFirstLineAvailable = true;

    /**
     * This list is indexed by row position, so it needs at least as many entries as the list of
     * strings.
     */
    ArrayList<Integer> mPics;
    private float size;

    public PlayResultsAdapter(Context context, int resource, int textViewResourceId, List<String> objects, ArrayList<Integer> pics, float size) {
        super(context, resource, textViewResourceId, objects);
        mPics = pics;
        this.size = size;
    }

    public PlayResultsAdapter(Context context, int resource, int textViewResourceId,
                              List<String> objects, ArrayList<Integer> pics, boolean isFirstLineAvailable, float size) {
        this(context, resource, textViewResourceId, objects, pics, size);
        this.isFirstLineAvailable = isFirstLineAvailable;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);

        // Only row 0 loses its background, and only when the flag was passed as false.
        if (position == 0 && !isFirstLineAvailable) {
            view.setBackgroundDrawable(null);
        }

        ImageView mImg = (ImageView) view.findViewById(R.id.iv_dialog);
        mImg.setImageDrawable(DeprecatedWrapper.getDrawable(mPics.get(position), getContext()));

        TextView secondary = (TextView) view.findViewById(R.id.textSecondary);
        // The row is recognized by its localized text, not its position, so the item string must
        // match this resource exactly.
        if (getItem(position).toString().equals(getContext().getString(R.string.result_dialog_email_recordings))) {
            secondary.setVisibility(View.VISIBLE);
            // size is given two decimals in the default locale. For example, 3.456 becomes "3.46",
            // or "3,46" in a locale that uses a comma.
            secondary.setText(getContext().getString(R.string.total_recordings, String.format("%.2f", size)));
        } else {
            secondary.setVisibility(View.GONE);
        }

        return view;
    }
}
