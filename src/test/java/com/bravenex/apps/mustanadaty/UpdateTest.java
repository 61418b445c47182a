package com.bravenex.apps.mustanadaty;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    Application app = RuntimeEnvironment.getApplication();
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        Host.device();
        main = Host.start();
    }

    /** "Check for updates" in the drawer; the dialogs shown then. */
    private List<String> check() {
        Host.drawerItem(main, 3);
        return Host.dialogs();
    }

    @Test
    public void newVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        assertTrue(check().contains(app.getString(R.string.newvesionmsg)));
        // The confirm button must be clicked on the latest dialog, the one that offers the new
        // version. Host.idle() then lets the download finish before the saved file is compared
        // with the server's apk.
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        Host.idle();

        File apk = new File(Environment.getExternalStorageDirectory(), "Download/mustanadaty.apk");
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/mustanadaty-0.0.4.apk").toPath()), Files.readAllBytes(apk.toPath()));
        // A successful download must end with an ACTION_VIEW intent carrying the package-archive
        // MIME type and a file Uri for the saved apk.
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals(Uri.fromFile(apk), installer.getData());
    }

    @Test
    public void failedDownloadSaysSoAndInstallsNothing() {
        check();
        // The order matters here: the check runs while the server is still up, so the new-version
        // dialog appears, and only then is the server taken down. The download therefore fails, no
        // activity is started and not_access is shown.
        Host.serverDown();
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        Host.idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(Host.dialogs().contains(app.getString(R.string.not_access)));
    }

    @Test
    public void noNewerVersionSaysUpToDate() {
        String[] newest = Host.server.updates.get(app.getPackageName());
        // The offered version is replaced by the app's own version, so the server's dotted
        // comparison finds nothing newer. For example, equal parts such as 0.0.3 against 0.0.3
        // give false. The entry is restored in finally because Host.server is shared by the other
        // tests.
        Host.server.updates.put(app.getPackageName(), new String[]{newest[0], App.getVersion(), newest[2]});
        try {
            assertTrue(check().contains(app.getString(R.string.uptodate)));
        } finally {
            Host.server.updates.put(app.getPackageName(), newest);
        }
    }

    @Test
    public void noAnswerSaysTheServerCantBeReached() {
        Host.serverDown();
        assertTrue(check().contains(app.getString(R.string.not_access)));
    }
}
