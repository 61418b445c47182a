/*
 * Builds the about screen in code: one centred, padded TextView with the logo drawn above its
 * text. The text is the about string filled with the app's version. The base context is wrapped by
 * Calligraphy so its fonts apply.
 */
package com.bravenex.apps.mustanadaty;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.widget.TextView;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class About extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView about = new TextView(this);
        about.setGravity(Gravity.CENTER);
        about.setPadding(32, 32, 32, 32);
        about.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.logo, 0, 0);
        about.setText(getString(R.string.about, App.getVersion()));
        setContentView(about);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
