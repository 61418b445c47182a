/*
 * Supplies a navigation drawer list whose first row is a header, with title and icon rows from
 * parallel arrays after it. A click on any row, header included, sends its adapter position to the
 * SelectListener objects in a static list. The constructor fills that list with the Context when
 * the Context implements the interface.
 */
package com.bravenex.apps.mustanadaty;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class DrawerAdapter extends RecyclerView.Adapter<DrawerAdapter.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    /**
     * Static, so it is shared by every instance and holder. Each constructor whose Context is a
     * SelectListener replaces it; otherwise it is left as it was.
     */
    public static List<SelectListener> listeners;

    Context context;
    String mTitles[];
    Integer mIcons[];

    public interface SelectListener {
        public void onItemSelected(int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView title;
        ImageView icon;
        /**
         * Records the view type so that onBindViewHolder knows whether title and icon were looked
         * up.
         */
        int holderid;

        public ViewHolder(View itemView, int viewtype) {
            super(itemView);

            if (viewtype == TYPE_ITEM) {
                title = (TextView)itemView.findViewById(R.id.title);
                icon = (ImageView)itemView.findViewById(R.id.icon);

                holderid = TYPE_ITEM;
            } else {
                // header view
                holderid = TYPE_HEADER;
            }

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Position 0 is the header, so listeners must subtract one to index the titles.
            for(SelectListener listener: listeners)
                listener.onItemSelected(getPosition());
        }
    }

    public DrawerAdapter(Context context, String[] titles, Integer[] icons) {
        mTitles=titles;
        mIcons=icons;
        this.context=context;

        if (this.context instanceof SelectListener) {
            listeners = new ArrayList<SelectListener>();
            listeners.add((SelectListener)this.context);
        }
    }

    @Override
    public DrawerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)  {

        ViewHolder vh = null;

        if (viewType == TYPE_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.drawer_row_items, parent, false);
            vh = new ViewHolder(v, viewType);
        } else if (viewType == TYPE_HEADER) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.header, parent,false);
            vh = new ViewHolder(v, viewType);
        }

        // getItemViewType returns only types 0 and 1, so vh is never left null.
        return vh;
    }

    @Override
    public void onBindViewHolder(DrawerAdapter.ViewHolder holder, int position) {
        if (holder.holderid == TYPE_ITEM) {
            // Each item sits one place after its array index because of the header: with three
            // titles the count is 4, and position 2 shows mTitles[1].
            holder.title.setText(mTitles[position - 1]);
            holder.icon.setImageResource(mIcons[position - 1]);
        }
    }

    @Override
    public int getItemCount() {
        return mTitles.length + 1;
    }

    @Override
    public int getItemViewType(int pos) {
        if (isPositionHeader(pos))
            return TYPE_HEADER;
        return TYPE_ITEM;
    }

    private boolean isPositionHeader(int pos) {
        return pos == 0;
    }

}
