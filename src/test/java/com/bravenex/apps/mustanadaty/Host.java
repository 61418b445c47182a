package com.bravenex.apps.mustanadaty;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

/** The host's part in the tests: the stand-in server, a device's grants and folders, the app's start. */
class Host {

    static StandInServer server;

    static void serverDown() {
        if (server != null)
            server.stop();
        server = null;
    }

    /** The stand-in server up, and as a device: the phone-state grant, the Download folder; each background task runs as it starts. */
    static void device() throws IOException {
        if (server == null)
            server = new StandInServer(new File("stubs/server"));
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        new File(Environment.getExternalStorageDirectory(), "Download").mkdirs();
        Crouton.cancelAllCroutons();
    }

    static MainActivity start() {
        return launch(MainActivity.class, null);
    }

    static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller.get();
    }

    /** The activity that the app asked to start last, started as the host would. */
    static Activity next() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        try {
            return launch(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view))
            return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** The texts of the dialogs on the screen. */
    static List<String> dialogs() {
        List<String> texts = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog.isShowing())
                texts.addAll(texts(dialog.getWindow().getDecorView()));
        return texts;
    }

    /** Half a second of frames drawn, as the screen would, so that animations such as the drawer's run. */
    static void frames(Activity activity) {
        View screen = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            screen.draw(canvas);
        }
    }

    /** A pull on the screen's swipe-to-refresh, as the user's swipe gives it. */
    static void swipe(Activity activity) {
        SwipeRefreshLayout layout = (SwipeRefreshLayout) activity.findViewById(R.id.swipeRefreshLayout);
        layout.setRefreshing(true);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(layout, "mListener").onRefresh();
        idle();
    }

    static void drawerItem(MainActivity main, int position) {
        main.mDrawerList.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Every text shown under a view, the app's own and the libraries' dialogs' alike. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.isShown())
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }
}
