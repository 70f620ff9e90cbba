/*
 * Robolectric tests of the app's start from its launcher, covering three cases: no storage
 * permission, a first start that fills the master database, and later starts. Each test checks the
 * master QCop.db straight from external storage, opening it read-only, to see what the start
 * wrote. The server-down case points the qcop.sqlserver property at port 1 on the loopback address
 * and restores it in finally, so the last start in that test reaches the server again. Screens are
 * saved under names such as 01-start and 02-login.
 */
package com.garbemex;

import static com.garbemex.QCTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;

import com.garbemex.activities.QCInitialAct;
import com.garbemex.activities.QCLoginAct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import centralserver.CentralServer;

/** The app's start from its launcher. Also the start command: it leaves each screen as a PNG. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h1280dp-mdpi")
public class QCStartTest {

    /**
     * Runs before every test, so the start has a server to download from or check its version
     * against.
     */
    @Before
    public void startCentralServer() {
        CentralServer.start();
    }

    /**
     * The master database the start creates under QCopM3M/ProjectFiles/Database on Robolectric's
     * external storage.
     */
    private File masterDb() {
        return new File(Environment.getExternalStorageDirectory(), "QCopM3M/ProjectFiles/Database/QCop.db");
    }

    /**
     * Opens the file read-only for one COUNT(*) and closes it in finally, even when the query
     * throws.
     */
    private int count(File db, String table) {
        SQLiteDatabase sqlite = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = sqlite.rawQuery("SELECT COUNT(*) FROM " + table, null)) {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            sqlite.close();
        }
    }

    @Test
    public void startWithoutStoragePermissionAsksForIt() throws Exception {
        // Without grantPermissions, the initial screen asks for permission with request code 100
        // and writes no master database.
        Activity initial = launch();
        assertTrue(initial instanceof QCInitialAct);
        assertEquals(100, shadowOf(initial).getLastRequestedPermission().requestCode);
        assertFalse(masterDb().exists());
    }

    @Test
    public void firstStartDownloadsMasterDataAndOpensLogin() throws Exception {
        // With permissions granted, the start downloads master data before it starts the login
        // screen, which the wait allows for.
        grantPermissions();
        Activity initial = launch();
        waitFor(() -> shadowOf(initial).peekNextStartedActivity() != null, 20000);
        screenshot(initial, "01-start");
        assertTrue(masterDb().exists());
        // 4 users and 2 projects, the rows the central server starts with.
        assertEquals(4, count(masterDb(), "tblUsers"));
        assertEquals(2, count(masterDb(), "tblProject"));

        Activity login = startNext(initial);
        assertTrue(login instanceof QCLoginAct);
        screenshot(login, "02-login");
        AutoCompleteTextView users = login.findViewById(com.garbemex.qcop.m3m2.R.id.txtUserName);
        // The login screen fills the user name suggestions and the project spinner from the
        // downloaded tables.
        assertEquals(4, users.getAdapter().getCount());
        Spinner projects = login.findViewById(com.garbemex.qcop.m3m2.R.id.cmbProject);
        assertTrue(projects.getAdapter().getCount() >= 2);
    }

    @Test
    public void laterStartChecksVersionThenOpensLoginOrShowsServerDown() throws Exception {
        grantPermissions();
        Activity first = launch();
        waitFor(() -> shadowOf(first).peekNextStartedActivity() != null, 20000);
        while (shadowOf(first).getNextStartedActivity() != null) {
            // the first start asks for the login screen twice
        }

        String url = System.getProperty("qcop.sqlserver");
        // Pointed at port 1 on the loopback address, where the test expects no server to answer.
        System.setProperty("qcop.sqlserver", "jdbc:qcopcentral://127.0.0.1:1/qcop");
        try {
            // The latest dialog is recorded first, so the wait sees a new dialog rather than one
            // left over from the first start.
            android.app.Dialog before = ShadowAlertDialog.getLatestDialog();
            Activity down = launch();
            waitFor(() -> ShadowAlertDialog.getLatestDialog() != before, 20000);
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            assertEquals("No Internet", shadowOf(dialog).getTitle().toString());
            // With the server down, the start shows No Internet and starts no next screen.
            assertNull(shadowOf(down).getNextStartedActivity());
            screenshot(down, "03-server-down");
        } finally {
            System.setProperty("qcop.sqlserver", url);
        }

        // With the URL restored, a later start goes to the login screen, and the version row it
        // checks reads 1.0.0.5.
        Activity later = launch();
        waitFor(() -> shadowOf(later).peekNextStartedActivity() != null, 20000);
        assertEquals(QCLoginAct.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());
        SQLiteDatabase sqlite = SQLiteDatabase.openDatabase(masterDb().getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = sqlite.rawQuery("SELECT VerNo FROM tblAppSettings", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("1.0.0.5", c.getString(0));
        } finally {
            sqlite.close();
        }
    }
}
