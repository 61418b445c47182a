/*
 * Binds database cursor rows to cards in a RecyclerView and opens MusDetails for the tapped row.
 * Column 0 is the row id, column 1 the displayed text, and column 3 the name of a string resource
 * holding an icon glyph drawn with the bundled Font Awesome typeface. The id is stored as the
 * card's tag at bind time and read back when the card is clicked.
 */
package com.bravenex.apps.mustanadaty;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Random;

public class MusCursorAdapter extends CursorRecyclerAdapter<MusCursorAdapter.ViewHolder> {
    Random rnd;
    HashMap<String, String> dbCache = new HashMap<>();
    String value = null;
    Typeface font;
    public MusCursorAdapter(Cursor cur){
        super(cur);
        rnd = new Random();
        // Loaded once per adapter and reused for every row.
        font = Typeface.createFromAsset(App.getContext().getAssets(),"fonts/fontawesome-webfont.ttf");
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.main_row_items, viewGroup, false);
        ViewHolder vh = new ViewHolder((CardView) itemView);
        return vh;
    }

    @Override
    public void onBindViewHolderCursor(ViewHolder viewHolder, Cursor cursor) {
        viewHolder.tag.setTypeface(font);
        // A random color per bind, with alpha 200 and each channel 0 to 199, so a row's color
        // changes each time it is rebound.
        viewHolder.tag.setTextColor(Color.argb(200,rnd.nextInt(200),rnd.nextInt(200),rnd.nextInt(200)));
        String glyph = cursor.getString(3);
        // glyph is a resource name looked up in this package; a null column or an unknown name
        // gives 0, and the tag text is then left blank.
        int icon = glyph == null ? 0 : App.getContext().getResources().getIdentifier(glyph,
                "string", App.getContext().getPackageName());
        viewHolder.tag.setText(icon == 0 ? "" : App.getContext().getString(icon));
        viewHolder.info.setText(cursor.getString(1));
        viewHolder.mCardView.setTag(cursor.getInt(0));
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView info,tag;
        public CardView mCardView;
        public ViewHolder(CardView v) {
            super(v);
            info = (TextView) v.findViewById(R.id.info_text);
            tag = (TextView) v.findViewById(R.id.tag_text);
            mCardView = v;
            mCardView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            Intent i = new Intent(App.getContext(),MusDetails.class);
            // Reads the id set in onBindViewHolderCursor and passes it on as a string.
            i.putExtra("id",view.getTag().toString());
            // Needed because the activity is started from the application context rather than from
            // an activity.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            App.getContext().startActivity(i);
        }
    }
}
