/*
 * Shows one lost-document report passed in the starting Intent. Its name, info and phone come from
 * text extras. Its photo is loaded by ImageLoader from the "pic" URL, with the logo shown until
 * the photo arrives.
 */
package com.bravenex.apps.mustanadaty;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravenex.apps.mustanadaty.network.ImageLoader;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class LostDocDetails extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lost_doc_details);

        Intent i = getIntent();
        ((TextView) findViewById(R.id.title)).setText(i.getStringExtra("name"));
        ((TextView) findViewById(R.id.description)).setText(i.getStringExtra("info"));
        ((TextView) findViewById(R.id.tel)).setText(i.getStringExtra("tel"));
        // Each screen gets its own ImageLoader, so that loader's view-to-URL map tracks only this
        // one image.
        new ImageLoader(this).DisplayImage(i.getStringExtra("pic"), (ImageView) findViewById(R.id.image));
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
