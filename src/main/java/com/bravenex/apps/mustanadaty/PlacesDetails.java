/*
 * Lists the places where a document is handled. The Intent gives a title and an array of place
 * ids, and each id is looked up in MusDataSource one field at a time. The five arrays are
 * parallel, so index i always holds the same place, and PlacesAdapter shows one card per index.
 */
package com.bravenex.apps.mustanadaty;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class PlacesDetails extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_places_details);

        // The title set next goes on this toolbar, because the toolbar is made the support action
        // bar first.
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(getIntent().getStringExtra("name"));

        String[] ids = getIntent().getStringArrayExtra("ids");
        String[] names = new String[ids.length];
        String[] lats = new String[ids.length];
        String[] longs = new String[ids.length];
        String[] times = new String[ids.length];
        String[] notes = new String[ids.length];
        MusDataSource mds = new MusDataSource(this);
        // Five MusDataSource calls per id. For ids {"2","3"}, names[0] to notes[0] all come from
        // "2" and index 1 from "3".
        for (int i = 0; i < ids.length; i++) {
            names[i] = mds.getPlaceName(ids[i]);
            lats[i] = mds.getPlaceLatitude(ids[i]);
            longs[i] = mds.getPlaceLongitude(ids[i]);
            times[i] = mds.getPlaceTimesOfWorks(ids[i]);
            notes[i] = mds.getPlaceNotes(ids[i]);
        }

        RecyclerView places = (RecyclerView) findViewById(R.id.places);
        places.setLayoutManager(new LinearLayoutManager(this));
        places.setAdapter(new PlacesAdapter(this, names, lats, longs, times, notes));
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
