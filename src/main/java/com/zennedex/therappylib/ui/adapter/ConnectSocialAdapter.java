/*
 * A list adapter that shows each Item as an icon and a label, both given as resource ids. getView
 * reuses the row view passed in when there is one, otherwise it inflates list_item_connect_social.
 * bindView then sets the image and text from the item at that position. An item's id is kept but
 * never displayed.
 */
package com.zennedex.therappylib.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.zennedex.therappylib.R;

public class ConnectSocialAdapter extends ArrayAdapter<ConnectSocialAdapter.Item> {

    private Context mContext;

    public ConnectSocialAdapter(Context context) {
        // The layout id passed to super is not used to build rows, because getView is overridden
        // and inflates the layout itself.
        super(context, R.layout.list_item_connect_social);
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is rebound rather than inflated again, so bindView must set every field
        // that can differ between items.
        if (convertView == null) {
            convertView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.list_item_connect_social, null);
        }

        bindView(convertView, getItem(position));

        return convertView;
    }

    private void bindView(View v, Item item) {
        ((ImageView) v.findViewById(R.id.image)).setImageResource(item.iconRes);
        ((TextView) v.findViewById(R.id.text)).setText(item.textRes);
    }


    /**
     * A plain holder with public fields. id is never read by this adapter.
     */
    public static class Item {

        public int id;

        public @DrawableRes
        int iconRes;
        public @StringRes
        int textRes;

        public Item(int id, @DrawableRes int iconRes, @StringRes int textRes) {
            this.id = id;
            this.iconRes = iconRes;
            this.textRes = textRes;
        }
    }
}
