/*
 * Keeps the application instance in a static field so other classes can get a Context, a fixed
 * version string and short toasts without passing one around. On newer platforms it also sets the
 * default font for Calligraphy-wrapped views.
 */
package com.bravenex.apps.mustanadaty;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.widget.Toast;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class App extends Application {

    private static Context ctx;
    private static final String Version = "0.0.3";

    @Override
    public void onCreate() {
        super.onCreate();

        // Set before any activity starts, so getContext returns null only before onCreate runs.
        App.ctx = this;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
            .setDefaultFontPath("fonts/almotlaq.ttf")
            .setFontAttrId(R.attr.fontPath)
            .build());
        }

    }

    public static Context getContext()
    {
        return App.ctx;
    }

    public static String getVersion(){
        return App.Version;
    }

    public static void show(String msg) {
        Toast.makeText(App.ctx, msg, Toast.LENGTH_SHORT).show();
    }
}
