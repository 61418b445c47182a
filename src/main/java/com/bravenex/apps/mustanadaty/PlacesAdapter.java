/*
 * Renders one card per place in a RecyclerView from five parallel arrays, where index i of names,
 * lats, longs, times and notes describes the same place. onBindViewHolder fills the name and
 * opening times and stores in each action button's tag what its click needs: a geo Uri, or the
 * marker "nothing", for the location button, and the notes text for the info button. The
 * ViewHolder handles every click itself, toggling an actions row, opening a map app or showing a
 * notes dialog. The context is cast to Activity for Crouton messages, so it must be an Activity.
 */
package com.bravenex.apps.mustanadaty;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.gc.materialdesign.widgets.Dialog;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

public class PlacesAdapter extends RecyclerView.Adapter<PlacesAdapter.ViewHolder> {

   String[] mNames;
    String[] mLats;
    String[] mLongs;
    String[] mTimes;
    String[] mNotes;
    Context mContext;

    /**
     * The arrays are kept as passed; names sets the item count, so each other array must be at
     * least as long.
     */
    public PlacesAdapter(Context context,String[] names,String[] lats,String[] longs,String[] times,String[] notes)
    {
        mContext = context;
        mNames = names;
        mLats = lats;
        mLongs = longs;
        mTimes = times;
        mNotes = notes;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v =  LayoutInflater.from(parent.getContext())
                .inflate(R.layout.places_row_items, parent, false);


        // The inflated root is cast to CardView, so places_row_items must have a CardView at its
        // root.
        ViewHolder vh = new ViewHolder(mContext,(CardView) v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.pName.setText(mNames[position]);
        // A null times entry hides the line; the other branch sets VISIBLE again because a
        // recycled holder may have been hidden for an earlier position.
        if(mTimes[position]!=null)
        {
            holder.pTimes.setText(mContext.getString(R.string.days,mTimes[position]));
            holder.pTimes.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.pTimes.setVisibility(View.GONE);
        }
        // A place missing either coordinate gets the "nothing" marker, which onClick checks before
        // trying to open a map.
        if(mLats[position]==null || mLongs[position]==null)
        {
            holder.showloc.setTag("nothing");

        }
        else
        {
            holder.showloc.setTag(getURI(mNames[position],mLats[position],mLongs[position]));
        }

        // A null note becomes a null tag, which onClick reads as no extra info.
        holder.moreinfo.setTag(mNotes[position]);

    }

    @Override
    public int getItemCount() {
        return mNames.length;
    }

    /**
     * Holds the card's views and is the one click listener for the card, the expand icon and both
     * buttons, telling them apart by view id.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        public Context c;
        public CardView mCardView;
        public ImageView mMenuMore;
        public TextView pName,pTimes;
        public LinearLayout actions;
        public BootstrapButton showloc,moreinfo;

        public ViewHolder(Context con,CardView v) {
            super(v);
            c=con;
            mCardView = v;
            mCardView.setOnClickListener(this);
            mMenuMore = (ImageView) mCardView.findViewById(R.id.more);
            pName = (TextView)mCardView.findViewById(R.id.pname);
            pTimes = (TextView)mCardView.findViewById(R.id.times);
            actions = (LinearLayout) mCardView.findViewById(R.id.actionslyt);
            showloc = (BootstrapButton)mCardView.findViewById(R.id.showloc);
            moreinfo = (BootstrapButton)mCardView.findViewById(R.id.moreinfo);
            showloc.setOnClickListener(this);
            moreinfo.setOnClickListener(this);
            mMenuMore.setOnClickListener(this);

        }


        @Override
        public void onClick(View view) {
            if(view.getId()==R.id.more)
            {
                    // The expand icon toggles the actions row and swaps the plus and minus images
                    // to match its state.
                    if (actions.getVisibility() == View.GONE) {
                        actions.setVisibility(View.VISIBLE);
                        mMenuMore.setImageResource(R.drawable.ic_minus);

                    } else {
                        actions.setVisibility(View.GONE);
                        mMenuMore.setImageResource(R.drawable.ic_plus);
                    }
                }
            if(view.getId()==R.id.showloc)
            {
                // The tag set in onBindViewHolder is either the marker string or a Uri, so the
                // cast below runs only for a Uri.
                if(view.getTag().equals("nothing"))
                {
                    Crouton.makeText((Activity)c,c.getString(R.string.nolocation), Style.ALERT).show();
                }
                else
                {
                    try{
                        Intent i = new Intent(Intent.ACTION_VIEW, (Uri) view.getTag());
                        // The activity is started from the application context, which is not an
                        // Activity, so FLAG_ACTIVITY_NEW_TASK is needed.
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        App.getContext().startActivity(i);

                    }
                    catch(ActivityNotFoundException e)
                    {
                        // Reached when no installed app handles the geo URI; an error dialog is
                        // shown instead of a map.
                        new SweetAlertDialog(c,SweetAlertDialog.ERROR_TYPE)
                                .setTitleText(c.getString(R.string.error))
                                .setContentText(c.getString(R.string.nomapapp))
                                .show();
                    }


                }
            }
            if(view.getId()==R.id.moreinfo)
            {
                if (view.getTag()==null)
                    Crouton.makeText((Activity)c,c.getString(R.string.nomoreinfo), Style.INFO).show();
                else
                    new Dialog(c, c.getString(R.string.more), view.getTag().toString()).show();
            }



        }
    }

    /**
     * Builds a geo URI centred on the coordinates, with a labelled query and zoom 16. For example,
     * lat 15.5, long 32.5 and name Office give geo:15.5,32.5?q=15.5%2C32.5(Office)&z=16, because
     * Uri.encode escapes the comma but leaves the parentheses.
     */
    public Uri getURI(String name,String latitude,String longitude)
    {

        String uriBegin = "geo:" + latitude + "," + longitude;
        String query = latitude + "," + longitude + "(" + name + ")";
        String encodedQuery = Uri.encode(query);
        String uriString = uriBegin + "?q=" + encodedQuery + "&z=16";
        Uri uri = Uri.parse(uriString);
        return uri;

    }
}
