/*
 * Fills a list with rows built from parallel arrays of labels and drawable resource ids, inflating
 * a new contactus_row_item for each position.
 */
package com.bravenex.apps.mustanadaty;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class ContactUsAdapter extends BaseAdapter {

    String[] mItems;
    Integer[] mIcons;

    public ContactUsAdapter(String items[], Integer icons[]) {
        mIcons=icons;
        mItems=items;
    }

    @Override
    public int getCount() {
        // The count is fixed, so both arrays must hold at least four entries or getView throws
        // ArrayIndexOutOfBoundsException.
        return 4;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        // The recycled view argument is ignored, so a new row is inflated on every call using the
        // application context.
        View v = ((LayoutInflater)App.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.contactus_row_item, null);

        TextView item = (TextView)v.findViewById(R.id.item);
        ImageView icon = (ImageView)v.findViewById(R.id.icon);

        item.setText(mItems[position]);
        icon.setImageResource(mIcons[position]);

        return v;

    }
}
