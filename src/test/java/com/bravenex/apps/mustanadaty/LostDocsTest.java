/*
 * Tests the lost documents board from end to end. It covers the list loaded from the server with
 * photos and saved in shared preferences, and a saved list shown at once when the server is down.
 * It also covers opening a card's details and sending a report through AddLostDoc. report opens
 * the form from the main screen's add button, fills and sends it, and returns the form so a test
 * can check whether it finished.
 */
package com.bravenex.apps.mustanadaty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;

import java.util.Arrays;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LostDocsTest {

    Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Host.device();
    }

    private static RecyclerView board(Activity main) {
        return (RecyclerView) main.findViewById(R.id.itemsRecyclerView);
    }

    /** The photo's height: the stand-in's photo is 72 pixels high, the placeholder 96. */
    private static int photoHeight(ImageView photo) {
        return ((BitmapDrawable) photo.getDrawable()).getBitmap().getHeight();
    }

    private static AddLostDoc report(MainActivity main, String name, String info, String phone) {
        main.findViewById(R.id.add).performClick();
        AddLostDoc add = (AddLostDoc) Host.next();
        ((EditText) add.findViewById(R.id.docname)).setText(name);
        ((EditText) add.findViewById(R.id.info)).setText(info);
        ((EditText) add.findViewById(R.id.phone)).setText(phone);
        add.findViewById(R.id.send).performClick();
        // Idling lets the send task's result reach onPostExecute before the caller checks
        // isFinishing; Host.device makes the task itself run inline.
        Host.idle();
        return add;
    }

    @Test
    public void boardShowsTheServersListWithPhotosAndCachesIt() {
        RecyclerView board = board(Host.start());
        assertTrue(Host.texts(board).containsAll(Arrays.asList("جواز سفر", "بطاقة قومية")));
        assertEquals(72, photoHeight((ImageView) board.getChildAt(0).findViewById(R.id.image)));
        // The saved JSON under lost_cache/last_arr is checked by substring, so only the presence
        // of a name is tested, not the format.
        assertTrue(app.getSharedPreferences("lost_cache", 0).getString("last_arr", "").contains("بطاقة قومية"));
    }

    @Test
    public void boardShowsItsCacheAtOnceAndSaysWhyARefreshFails() {
        // A one-item saved list is written first. With the server stopped, the board shows the
        // saved name at once, and the card keeps the placeholder because the photo cannot be
        // fetched.
        app.getSharedPreferences("lost_cache", 0).edit().putString("last_arr",
                "[{\"name\":\"شهادة\",\"photofile\":\"http://apps.example/files/none.png\",\"info\":\"-\",\"phone\":\"1\"}]").commit();
        Host.serverDown();
        MainActivity main = Host.start();
        assertTrue(Host.texts(board(main)).contains("شهادة"));
        assertEquals(96, photoHeight((ImageView) board(main).getChildAt(0).findViewById(R.id.image)));

        Host.swipe(main);
        // A failed refresh must stop the spinner and show the not-access alert. Clearing the alert
        // bars lets the offline message show next.
        assertFalse(((SwipeRefreshLayout) main.findViewById(R.id.swipeRefreshLayout)).isRefreshing());
        assertTrue(Host.texts(main.getWindow().getDecorView()).contains(app.getString(R.string.not_access)));
        Crouton.cancelAllCroutons();

        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Host.swipe(main);
        assertTrue(Host.texts(main.getWindow().getDecorView()).contains(app.getString(R.string.not_connected)));
    }

    @Test
    public void cardOpensItsDetails() {
        board(Host.start()).getChildAt(0).performClick();
        Activity details = Host.next();
        // The started screen shows the card's name, info and phone, plus the downloaded photo.
        assertTrue(Host.texts(details.getWindow().getDecorView()).containsAll(Arrays.asList(
                "جواز سفر", "وجد قرب موقف السوق العربي باسم أحمد علي", "0912345678")));
        assertEquals(72, photoHeight((ImageView) details.findViewById(R.id.image)));
    }

    @Test
    public void reportIsSentAndTheBoardShowsItOnItsNextLoad() {
        MainActivity main = Host.start();
        // A complete report finishes the form. A pull on the board then reloads the list from the
        // server, which now includes the new entry.
        assertTrue(report(main, "رخصة قيادة", "وجدت في شارع النيل", "0999999999").isFinishing());
        Host.swipe(main);
        assertTrue(Host.texts(board(main)).contains("رخصة قيادة"));
    }

    @Test
    public void reportWithoutANameOrPhoneIsRefused() {
        MainActivity main = Host.start();
        // A name of one space is trimmed to empty, so the form stays open with the required alert.
        // A report with no phone is refused as well, and the next load shows it never reached the
        // server.
        AddLostDoc add = report(main, " ", "بلا اسم", "0999999999");
        assertFalse(add.isFinishing());
        assertTrue(Host.texts(add.getWindow().getDecorView()).contains(app.getString(R.string.required)));
        assertFalse(report(main, "هوية بلا هاتف", "-", "").isFinishing());
        Host.swipe(main);
        assertFalse(Host.texts(board(main)).contains("هوية بلا هاتف"));
    }
}
