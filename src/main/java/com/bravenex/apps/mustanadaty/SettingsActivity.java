package com.bravenex.apps.mustanadaty;

import android.support.v7.app.ActionBarActivity;

/** Named by MainActivity.showSettings(), which nothing calls yet: declared, with no screen. */
public class SettingsActivity extends ActionBarActivity {
}
