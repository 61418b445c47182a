/*
 * Robolectric tests of MainActivity's first screen and navigation drawer. setUp calls
 * Host.device() and then Host.start() before every test, and each test gets a freshly started
 * activity in main. The tests click the real views and then check the result: dialog texts
 * gathered by Host.dialogs(), tab and list texts read through Host.texts(), and intents taken from
 * the application's shadow.
 */
package com.bravenex.apps.mustanadaty;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    MainActivity main;

    @Before
    public void setUp() throws Exception {
        Host.device();
        main = Host.start();
    }

    /**
     * Takes the next started activity from the application's shadow and requires it to be a
     * chooser, then returns the intent wrapped in its EXTRA_INTENT. Each call uses up that started
     * activity, so a later call checks the one after it.
     */
    private Intent chosen() {
        Intent chooser = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void termsShowOnFirstStartUntilAccepted() {
        assertTrue(Host.dialogs().contains(main.getString(R.string.termstitle)));
        // Accepting the terms must write terms_acceptance = 1 into the "mustanadaty_prefs"
        // preferences. The second start below then depends on that value staying stored within
        // this test, which is why its mMaterialDialog is expected to be null.
        main.mMaterialDialog.getPositiveButton().performClick();
        assertEquals(1, main.getSharedPreferences("mustanadaty_prefs", 0).getInt("terms_acceptance", 0));

        MainActivity second = Host.start();
        assertEquals(null, second.mMaterialDialog);
    }

    @Test
    public void tabsShowBothPagesWithTheDocumentsListCurrent() {
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        List<String> tabs = Host.texts(main.findViewById(R.id.tabs));
        assertTrue(tabs.containsAll(Arrays.asList(main.getResources().getStringArray(R.array.pages))));
        assertEquals(1, pager.getCurrentItem());
        assertTrue(((ViewPagerAdapter) pager.getAdapter()).getItem(0) instanceof LostDocsFragment);
        assertTrue(((ViewPagerAdapter) pager.getAdapter()).getItem(1) instanceof MusFragment);
    }

    @Test
    public void toggleOpensTheDrawerWithItsHeaderAndFourItems() {
        main.findViewById(R.id.toggledrawer).performClick();
        Host.frames(main);
        assertTrue(main.Drawer.isDrawerOpen(Gravity.RIGHT));
        List<String> shown = Host.texts(main.mDrawerList);
        // The drawer list's first text is its header, the app name. The next four texts must equal
        // the app_cats array in order, and subList(1, 5) covers exactly those four.
        assertEquals(main.getString(R.string.app_name), shown.get(0));
        assertEquals(Arrays.asList(main.getResources().getStringArray(R.array.app_cats)), shown.subList(1, 5));
    }

    @Test
    public void contactUsListsFourWaysAndMailsThroughAChooser() {
        Host.drawerItem(main, 1);
        ListView list = Host.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        assertEquals(4, list.getAdapter().getCount());
        assertTrue(Host.dialogs().contains("contact@apps.example"));
        // Position 3 is the fourth of the four contact ways. Clicking it must send a chooser whose
        // wrapped intent carries the single address shown in the dialog.
        list.performItemClick(null, 3, 3);
        assertArrayEquals(new String[]{"contact@apps.example"}, chosen().getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void shareAppSendsItsTextThroughAChooser() {
        Host.drawerItem(main, 2);
        Intent sent = chosen();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(main.getString(R.string.sharingmag), sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aboutOpensFromTheDrawer() {
        Host.drawerItem(main, 4);
        View about = Host.next().getWindow().getDecorView();
        assertTrue(Host.texts(about).get(0).contains(App.getVersion()));
    }
}
