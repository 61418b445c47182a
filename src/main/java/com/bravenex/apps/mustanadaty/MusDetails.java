/*
 * Shows one mustable record, picked by the "id" intent extra. onCreate reads each field through
 * MusDataSource, fills the text views, hides the views for absent fields and builds a plain-text
 * summary in all_text for the share menu item. The show button hands the parsed place ids and the
 * name to PlacesDetails. Pull-to-refresh asks DataUpdater to sync this one id, and the
 * DataUpdaterListener callbacks stop the spinner; after an update they rebuild the activity so
 * onCreate reads the fresh row.
 */
package com.bravenex.apps.mustanadaty;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.beardedhen.androidbootstrap.BootstrapButton;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MusDetails extends ActionBarActivity  implements View.OnClickListener,DataUpdaterListener {

    TextView title, last_update;
    TextView description_text, notes_text, reqs_text, reqs_title, period_title, period_text, price_text, price_title;
    Toolbar toolbar;
    String[] ids;
    BootstrapButton show;
    private DataUpdater sync;
    String name = "";
    String desc = "";
    String reqs = "";
    String price = "";
    String period = "";
    String notes = "";
    String theicon = "";
    String thelast_update = "";
    String parse_reqs = "";
    /**
     * Starts with a newline and gains one line per shown item; it becomes the body of the shared
     * text.
     */
    String all_text = "\n";
    MusDataSource mds;
    String id = "";
    private ScrollView scrollView;
    private SwipeRefreshLayout mSwipe ;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mus_details);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        description_text = (TextView) findViewById(R.id.description);
        notes_text = (TextView) findViewById(R.id.notes);
        reqs_text = (TextView) findViewById(R.id.reqs);
        reqs_title = (TextView) findViewById(R.id.reqs_title);
        period_title = (TextView) findViewById(R.id.period_title);
        period_text = (TextView) findViewById(R.id.period);
        price_text = (TextView) findViewById(R.id.price);
        price_title = (TextView) findViewById(R.id.price_title);
        title = (TextView) findViewById(R.id.det_title);
        last_update = (TextView) findViewById(R.id.updateStatus);

        scrollView = (ScrollView)findViewById(R.id.scrollv);
        mSwipe = (SwipeRefreshLayout)findViewById(R.id.swipeRefreshLayout);


        // Allows the refresh gesture only when scrollY is 0, so a downward swipe inside scrolled
        // content scrolls instead of starting a sync.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                mSwipe.setEnabled(scrollView.getScrollY() == 0);
            }
        });

        // A failure here is only logged and leaves sync null.
        try{
            sync = new DataUpdater(this);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }



        show = (BootstrapButton) findViewById(R.id.show);
        show.setOnClickListener(this);
        mds = new MusDataSource(this);
        // Any exception while reading or rendering, such as an id with no matching row, shows an
        // error toast and closes the activity.
        try {
            setSupportActionBar(toolbar);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            id = getIntent().getStringExtra("id");
            name = mds.getMusName(id);
            desc = mds.getMusDescription(id);
            reqs = mds.getMusReqs(id);
            price = mds.getMusPrice(id);
            period = mds.getMusPeriod(id);
            notes = mds.getMusNotes(id);
            theicon = mds.getMusIcon(id);
            thelast_update = mds.getMusLastUpdate(id);
            String places_id = mds.getMusPlaces_id(id);

            getSupportActionBar().setTitle("");

            title.setText(name);

            // A stored last_update of zero or one character counts as missing and shows the
            // default text.
            if (thelast_update.length() <= 1) {
                last_update.setText(getString(R.string.last_update_default));
            } else {
                last_update.setText(getString(R.string.last_update, thelast_update));
            }
            show.setText(getString(R.string.show, name));

            if (desc != null) {
                description_text.setText(desc);
                all_text += desc + "\n";
            } else
                description_text.setVisibility(View.GONE);

            if (notes != null) {
                // DataParser.parse splits the notes into items; each item is shown as a dash
                // bullet and added to all_text.
                String[] n = DataParser.parse(notes);
                for (int i = 0; i < n.length; i++) {
                    notes_text.append("- " + n[i] + "\n");
                    all_text += n[i] + "\n";
                }
            } else
                notes_text.setVisibility(View.GONE);

            reqs_title.setText(getString(R.string.requirements));
            // Requirements are always listed, numbered from 1, so three items give lines starting
            // 1., 2. and 3.; all_text gets the procedures heading before them.
            String[] r = DataParser.parse(reqs);
            int j = 1;
            all_text += (getString(R.string.procedures) + "\n");
            for (int i = 0; i < r.length; i++) {
                reqs_text.append(j + ". " + r[i] + "\n");
                all_text += r[i] + "\n";
                j++;
            }

            // Both null and "-1" mean no period, and either hides the title and the value.
            if(period!=null && !period.equals("-1"))
            {
                period_title.setText(getString(R.string.period_title));
                period_text.setText(period);
            }
            else
            {
                period_title.setVisibility(View.GONE);
                period_text.setVisibility(View.GONE);

            }

            price_title.setText(getString(R.string.price_title));

            // Price codes: "0" shows a red free label and adds a no-fees line to the share text.
            // "-1", the default update_mus stores for a missing price, shows not available and
            // adds nothing. Any other value is shown with the currency label. price must be
            // non-null here.
            if (price.equals("0")) {
                price_text.setTextColor(Color.RED);
                price_text.setText(getString(R.string.free));
                all_text += getString(R.string.nofees) + "\n";

            } else if (price.equals("-1"))
                price_text.setText(getString(R.string.na));
            else {

                price_text.setText(price + " " + getString(R.string.sdg));
                all_text += getString(R.string.price_title) + " " + price + " " + getString(R.string.sdg) + "\n";

            }
            // ids is filled only on this path, the same one that makes the show button visible.
            if (places_id != null) {
                show.setVisibility(View.VISIBLE);
                ids = DataParser.parse(places_id);
            }
            else{
                show.setVisibility(View.GONE);
            }


            all_text += (getString(R.string.formoreinfo) + "\n" + getString(R.string.downloadlink) + "\n");
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(App.getContext(), getString(R.string.generalerror, name), Toast.LENGTH_SHORT).show();
            finish();
        }

        mSwipe.setColorSchemeColors(Color.GREEN,Color.RED,Color.BLACK,getResources().getColor(R.color.colorPrimary));

        mSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // When offline the spinner is stopped at once, because no sync starts; when online
                // it keeps spinning until one of the listener methods below stops it.
                if(Utils.isConnected(MusDetails.this))
                {
                    System.out.println("syncing "+name);
                    sync.syncOne(id);
                }
                else
                {
                    Crouton.makeText(MusDetails.this,getString(R.string.not_connected), Style.ALERT).show();
                    mSwipe.setRefreshing(false);
                }
            }
        });

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_mus_details, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_share) {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/*");
            // The shared text is the sharemus string resource filled with the name, and all_text
            // followed by the sharedbyme string.
            sharingIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.sharemus, name, all_text + getString(R.string.sharedbyme)));
            sharingIntent.putExtra(Intent.EXTRA_TITLE, name);
            startActivity(Intent.createChooser(sharingIntent, getString(R.string.shareit)));
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its font handling to views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onClick(View view) {
        if(view.getId()==R.id.show)
        {
            Intent placesIntent = new Intent(this,PlacesDetails.class);
            placesIntent.putExtra("ids",ids);
            placesIntent.putExtra("name",name);
            startActivity(placesIntent);
        }


    }

    @Override
    public void OnDataUpdated(String id,int rows) {

        mSwipe.setRefreshing(false);
        // recreate exists from Honeycomb on; older devices restart by finishing and relaunching
        // the same intent without animation. Either way onCreate runs again and re-reads the row
        // from the database.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            recreate();
        } else {
            finish();
            startActivity(getIntent().addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION ));
        }
    }

    /**
     * Nothing changed, so the message is shown and the spinner stopped without reloading.
     */
    @Override
    public void OnDataUpToDate(String message) {
        Toast.makeText(this,message,Toast.LENGTH_SHORT).show();
        mSwipe.setRefreshing(false);
    }

    /**
     * Shows the error as an alert and stops the spinner, leaving the displayed data as it was.
     */
    @Override
    public void OnError(String error) {
        Crouton.makeText(this,error, Style.ALERT).show(); mSwipe.setRefreshing(false);
    }
}
