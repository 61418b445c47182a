/*
 * Tests syncing with the server under Robolectric: a pull on a document's details screen, the
 * daily update of the local tables, and the check on which SQL commands from the server may run.
 * Each test starts from Host.device, so the server is up and background tasks run inline.
 */
package com.bravenex.apps.mustanadaty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.widget.TextView;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class DataSyncTest {

    Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Host.device();
    }

    private ActivityController<MusDetails> details(String id) {
        // setup() takes the activity through create, start and resume, so its views exist when the
        // test reads them.
        return Robolectric.buildActivity(MusDetails.class, new Intent(app, MusDetails.class).putExtra("id", id)).setup();
    }

    /** A pull on the details screen; what it shows then. */
    private static String swipe(Activity doc) {
        Host.swipe(doc);
        String shown = Host.texts(doc.getWindow().getDecorView()).toString();
        // Alert bars queue, so one left showing would hide the next check's message.
        Crouton.cancelAllCroutons();
        return shown;
    }

    @Test
    public void refreshWritesTheServersNewerRowAndShowsIt() {
        ActivityController<MusDetails> doc = details("1");
        swipe(doc.get());
        Host.idle();
        assertEquals("300 " + app.getString(R.string.sdg), ((TextView) doc.get().findViewById(R.id.price)).getText().toString());
        assertEquals(app.getString(R.string.last_update, "1-مايو-2015"),
                ((TextView) doc.get().findViewById(R.id.updateStatus)).getText().toString());
        // The row's stored version is now 2, so the newer row was written to the database and not
        // only shown.
        assertEquals("2", new MusDataSource(app).getMusVersion("1"));
    }

    @Test
    public void refreshAnswersUpToDateUnknownNoJsonAndOffline() {
        // Expected outcomes: document 2 gets only an up-to-date toast, and document 5 gets a
        // not-in-server message.
        swipe(details("2").get());
        assertEquals("المستند محدث", ShadowToast.getTextOfLatestToast());
        assertTrue(swipe(details("5").get()).contains("هذا المستند غير موجود في الخادم"));

        // With the server stopped, the parsing-error message shows. Next, with no active network,
        // the not-connected message shows instead.
        Host.serverDown();
        assertTrue(swipe(details("2").get()).contains(app.getString(R.string.errorparsing)));

        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertTrue(swipe(details("2").get()).contains(app.getString(R.string.not_connected)));
    }

    @Test
    public void dailySyncRunsTheServersValidCommandsOnceADay() {
        // Starting MainActivity runs the daily sync; afterwards both data versions are 2 and the
        // listed rows hold the server's values.
        Host.start();
        MusDataSource db = new MusDataSource(app);
        assertEquals(2, db.getMusDataVersion());
        assertEquals(2, db.getPlcDataVersion());
        assertEquals("شهادة الجنسية", db.getMusName("6"));
        assertEquals("الأحد - الخميس", db.getPlaceTimesOfWorks("3"));
        assertEquals("مركز السجل المدني - أم درمان", db.getPlaceName("2")); // the DELETE without WHERE is skipped

        SQLiteDatabase sql = new MusDB(app).getWritableDatabase();
        // Both versions are set back to 1 and one row is edited. A second start on the same day
        // leaves the edit in place, so the sync runs only once a day even when the versions are
        // behind.
        sql.execSQL("UPDATE data_versions SET version = ?", new Object[]{1});
        sql.execSQL("UPDATE places SET timesofworks = ? WHERE _id = ?", new Object[]{"-", 3});
        Host.start();
        assertEquals("-", db.getPlaceTimesOfWorks("3"));
    }

    @Test
    public void onlyInsertsAndUpdatesOrDeletesWithWhereAreValidSql() throws Exception {
        // NewDataChecker is built by reflection, with the enclosing DataUpdater passed as the
        // first constructor argument, as a non-static inner class needs.
        Object checker = ReflectionHelpers.callConstructor(Class.forName(DataUpdater.class.getName() + "$NewDataChecker"),
                ClassParameter.from(DataUpdater.class, new DataUpdater(Host.start())));
        for (String valid : new String[]{"INSERT INTO places VALUES (4, 'x', NULL, NULL, NULL, NULL, 1)",
                "UPDATE places SET notes = NULL WHERE _id = 1", "DELETE FROM places WHERE _id = 1"})
            assertTrue(ReflectionHelpers.<Boolean>callInstanceMethod(checker, "isValidSQL", ClassParameter.from(String.class, valid)));
        // UPDATE or DELETE with no WHERE, DROP and SELECT are all refused.
        for (String invalid : new String[]{"UPDATE places SET notes = NULL", "DELETE FROM places", "DROP TABLE places",
                "SELECT * FROM places WHERE _id = 1"})
            assertFalse(ReflectionHelpers.<Boolean>callInstanceMethod(checker, "isValidSQL", ClassParameter.from(String.class, invalid)));
    }
}
