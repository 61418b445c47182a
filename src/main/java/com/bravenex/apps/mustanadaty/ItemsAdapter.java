package com.bravenex.apps.mustanadaty;

import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravenex.apps.mustanadaty.network.ImageLoader;

public class ItemsAdapter extends RecyclerView.Adapter<ItemsAdapter.ViewHolder>{

    String[] mDataset, mImagesURL, mInfos, mPhones;
    private ImageLoader imageLoader;

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        // data of all items, used by the click listener
        public String[] mHNames, mHImages, mHInfos, mHPhones;
        public CardView mCardView;

        public ViewHolder(CardView v) {
            super(v);
            mCardView = v;

            mCardView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            Intent i = new Intent(App.getContext(), LostDocDetails.class);

            i.putExtra("name", mHNames[getPosition()]);
            i.putExtra("pic", mHImages[getPosition()]);
            i.putExtra("info", mHInfos[getPosition()]);
            i.putExtra("tel", mHPhones[getPosition()]);

            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);


            App.getContext().startActivity(i);
        }
    }

    // Provide a suitable constructor (depends on the kind of dataset)
    public ItemsAdapter(String[] myDataset, String[] mImages, String[] info, String[] phone) {
        mDataset = myDataset;
        mImagesURL = mImages;
        mInfos = info;
        mPhones = phone;

        imageLoader = new ImageLoader(App.getContext());
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.lost_docs_row_items, parent, false);
        ViewHolder vh = new ViewHolder((CardView)v);

        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element

        TextView t = (TextView) holder.mCardView.findViewById(R.id.title);
        ImageView image = (ImageView)holder.mCardView.findViewById(R.id.image);

        t.setText(mDataset[position]);

        imageLoader.DisplayImage(mImagesURL[position], image);

        // set data for later use @ click listener
        holder.mHNames = mDataset;
        holder.mHImages = mImagesURL;
        holder.mHInfos = mInfos;
        holder.mHPhones = mPhones;

    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mDataset.length;
    }
}
