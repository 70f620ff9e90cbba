/*
 * Robolectric tests drive the login screen, task menu, tablet ID dialog, Settings tab and logout
 * against the central server, and check both the screens and the files the app writes on external
 * storage. Those files are the master QCop.db, the project database under Project_Id_1 and
 * Settings.xml. State is built through QCTestSupport helpers such as firstStart, login, relaunch
 * and setTabletId, while count and local read or write the SQLite files directly between the app's
 * own steps. Tests that point the qcop.sqlserver property elsewhere or rename a server table put
 * it back in finally, so later steps and tests reach a working server.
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
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.garbemex.activities.Graphoptions;
import com.garbemex.activities.QCLoginAct;
import com.garbemex.activities.QCSelectTasksAct;
import com.garbemex.activities.QCSettingsAct;
import com.garbemex.activities.QCTabBarAct;
import com.garbemex.classes.QCHelper;
import com.garbemex.qcop.m3m2.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import centralserver.CentralServer;

/** Log in, task menu, tablet ID, settings and log out. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h1280dp-mdpi")
public class QCLoginTasksTest {

    /**
     * Runs before every test, so the tests can change the central server's tblUsers and
     * tblUserMapping through CentralServer.execute before the app reads them.
     */
    @Before
    public void startCentralServer() {
        CentralServer.start();
    }

    /**
     * Paths relative to the folder that db resolves: MASTER is where tblSettingsLocal and
     * tblUserMapping are counted, PROJECT1 is the file local writes rows into, and SETTINGS_XML is
     * where the tablet ID is saved.
     */
    private static final String MASTER = "QCop.db", PROJECT1 = "Project_Id_1/QCop.db", SETTINGS_XML = "Settings.xml";

    /**
     * Resolves the path under QCopM3M/ProjectFiles/Database on Robolectric's external storage
     * directory, the folder the app's files are checked in.
     */
    private static File db(String path) {
        return new File(Environment.getExternalStorageDirectory(), "QCopM3M/ProjectFiles/Database/" + path);
    }

    /**
     * Reads the whole file as text in the platform default charset and throws if it is absent, so
     * a test that expects no file checks db(SETTINGS_XML).exists() instead.
     */
    private static String settingsXml() throws Exception {
        return new String(Files.readAllBytes(db(SETTINGS_XML).toPath()));
    }

    /**
     * Opens the file read-only for a single COUNT(*) and closes it in finally even if the query
     * throws; the table name is joined into the SQL text, so only the tests' constant names belong
     * here.
     */
    private int count(String file, String table) {
        SQLiteDatabase sqlite = SQLiteDatabase.openDatabase(db(file).getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = sqlite.rawQuery("SELECT COUNT(*) FROM " + table, null)) {
            // COUNT(*) always returns exactly one row, so the result of moveToFirst needs no
            // check.
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            sqlite.close();
        }
    }

    /** Local rows in the project database, as a download or the app's screens leave them. */
    private void local(String sql, Object... args) {
        // Opened read-write for this one statement and closed in finally; args bind to the ?
        // placeholders in sql as execSQL(String, Object[]) binds them.
        SQLiteDatabase sqlite = SQLiteDatabase.openDatabase(db(PROJECT1).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        try {
            sqlite.execSQL(sql, args);
        } finally {
            sqlite.close();
        }
    }

    /** A later start of the app from the launcher; returns what the login screen opens (itself if nothing). */
    private Activity relaunch() throws Exception {
        // The empty loop drains intents left by earlier starts, so the waits below can only see
        // what this launch starts.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) { } // stale
        Activity initial = launch();
        // The initial screen starts the next screen only after its start-up work, which may take
        // up to 30 seconds here.
        waitFor(() -> shadowOf(initial).peekNextStartedActivity() != null, 30000);
        Activity login = startNext(initial);
        // startNext on the login screen gives null when it starts nothing, as with no remembered
        // login; with a remembered login it opens the next screen by itself, and that screen is
        // returned.
        Activity next = startNext(login);
        return next != null ? next : login;
    }

    /**
     * A refused login leaves the user on the login screen, so login must return null; the latest
     * toast holds the reason for the refusal.
     */
    private String toastAfterLogin(Activity login, String user, String password, String project) throws Exception {
        assertNull(QCTestSupport.login(login, user, password, project));
        return ShadowToast.getTextOfLatestToast();
    }

    private TabHost tabs(Activity tabBar) {
        return tabBar.findViewById(android.R.id.tabhost);
    }

    /** Taps the tab bar's tab at the index; returns that tab's screen. */
    private Activity tap(Activity tabBar, int index) throws Exception {
        // Clicking the tab's view switches tabs; idling the main looper lets the tab's activity
        // come up before currentTab reads it.
        tabs(tabBar).getTabWidget().getChildTabViewAt(index).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return currentTab(tabBar);
    }

    /** Taps the user image, picks "Logout" in its context menu and answers Yes. */
    private void logout(Activity tasks) {
        tasks.findViewById(R.id.imgUser).performClick();
        // Every step idles the main looper so that the dialog it opens is the latest one before
        // the next step reads it.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = ((AlertDialog) latestDialog()).getListView();
        // The first item is checked before it is clicked, so a changed menu fails here rather than
        // running the wrong action.
        assertEquals("Logout", String.valueOf(list.getAdapter().getItem(0)));
        list.performItemClick(list.getChildAt(0), 0, list.getAdapter().getItemId(0));
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loginOpensTaskMenuOrDashboardByRole() throws Exception {
        // Each role logs in from a new start of the login screen; the manager lands on
        // Graphoptions and the other three roles on the task menu.
        assertTrue(login(firstStart(), "maker", "maker123", "Green Towers") instanceof QCSelectTasksAct);
        assertTrue(login(relaunch(), "checker", "checker123", "Green Towers") instanceof QCSelectTasksAct);
        assertTrue(login(relaunch(), "contractor", "contractor123", "Green Towers") instanceof QCSelectTasksAct);
        assertTrue(login(relaunch(), "manager", "manager123", "Green Towers") instanceof Graphoptions);
    }

    @Test
    public void loginRefusesWrongPasswordInactiveUserAndUnmappedProject() throws Exception {
        // The user is made inactive on the server before firstStart, so the user list the app
        // takes on that start already carries the change.
        CentralServer.execute("UPDATE tblUsers SET Active = ? WHERE LoginName = ?", "Inactive", "checker");
        Activity login = firstStart();
        // All three refusals reuse one login screen, which is possible because a refused login
        // keeps it open.
        assertEquals("Invalid password!", toastAfterLogin(login, "maker", "wrong", "Green Towers"));
        assertEquals("LoginName: 'checker' is not active. Please contact Administrator!",
                toastAfterLogin(login, "checker", "checker123", "Green Towers"));
        assertEquals("Project 'Lake View' is not assigned to the login name: 'contractor'",
                toastAfterLogin(login, "contractor", "contractor123", "Lake View"));
        // Refused logins do not finish the screen; only Cancel does.
        assertFalse(login.isFinishing());
        click(login, "Cancel");
        assertTrue(login.isFinishing());
    }

    @Test
    public void rememberMeLogsInByItselfOnTheNextStart() throws Exception {
        Activity login = firstStart();
        ((CheckBox) login.findViewById(R.id.chkRemember)).setChecked(true);
        // With Remember Me checked, a successful login stores one row in tblSettingsLocal of the
        // master database.
        assertTrue(login(login, "checker", "checker123", "Green Towers") instanceof QCSelectTasksAct);
        assertEquals(1, count(MASTER, "tblSettingsLocal"));

        freshProcess();
        // After freshProcess the next start logs in by itself from that stored row, and
        // QCHelper.ActiveUser holds the remembered login name.
        assertTrue(relaunch() instanceof QCSelectTasksAct);
        assertEquals("checker", QCHelper.ActiveUser.LoginName);
    }

    @Test
    public void syncUsersBringsCentralUsersAndMappings() throws Exception {
        Activity login = firstStart();
        // Lake View is not mapped to contractor yet, so this login is refused and the same screen
        // stays in use.
        assertNull(login(login, "contractor", "contractor123", "Lake View"));
        // uid 5 stays unknown to the app until Sync Users copies the server's users again.
        CentralServer.execute("INSERT INTO tblUsers (uid, LoginName, Password, AccessRights, PAssigned, Active, CompanyID)"
                + " VALUES (?, ?, ?, ?, ?, ?, ?)", 5, "newmaker", "new123", "Maker", "0", "Active", 1);
        for (int uid : new int[] {3, 5}) { // contractor gets Lake View, the new user Green Towers
            CentralServer.execute("INSERT INTO tblUserMapping (UID, PrjID, PrjAccess, QaAccess, HseAccess, SnagAccess,"
                    + " ObsAccess, WpAccess) VALUES (?, ?, 'Y', 'Y', 'Y', 'Y', 'Y', 'Y')", uid, uid == 3 ? 2 : 1);
        }

        // The server URL is saved, then pointed at port 1 on the loopback address, where the test
        // expects no server to answer.
        String url = System.getProperty("qcop.sqlserver");
        System.setProperty("qcop.sqlserver", "jdbc:qcopcentral://127.0.0.1:1/qcop");
        try { // server down: the wait dialog closes and the no-internet message shows
            click(login, "Sync Users");
            waitFor(() -> "No Internet".equals(String.valueOf(shadowOf((AlertDialog) latestDialog()).getTitle())), 30000);
            for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
                assertFalse(shown instanceof android.app.ProgressDialog && shown.isShowing());
            }
        } finally {
            // Restored even when the assertions fail, so the real sync below and later tests reach
            // the server.
            System.setProperty("qcop.sqlserver", url);
        }

        AutoCompleteTextView name = login.findViewById(R.id.txtUserName);
        // Reloading the user list puts in a new adapter, so a different adapter instance marks the
        // end of the sync.
        ListAdapter before = name.getAdapter();
        click(login, "Sync Users");
        waitFor(() -> name.getAdapter() != before, 20000);
        // The mapping count includes the two rows just inserted, and the 4 users of the first
        // start plus newmaker make 5 entries in the name list.
        assertEquals(8, count(MASTER, "tblUserMapping"));
        assertEquals(5, name.getAdapter().getCount());
        assertTrue(login(login, "newmaker", "new123", "Green Towers") instanceof QCSelectTasksAct);
        // The contractor's new Lake View mapping is used on a fresh start of the login screen.
        assertTrue(login(relaunch(), "contractor", "contractor123", "Lake View") instanceof QCSelectTasksAct);
    }

    @Test
    public void syncUsersReportsAFailedServerQueryAndClosesTheWaitDialog() throws Exception {
        Activity login = firstStart();
        // Renaming the mapping table makes the server's query fail; the old name is put back in
        // finally so later tests find the table.
        CentralServer.execute("ALTER TABLE tblUserMapping RENAME TO tblUserMapping_x");
        try {
            click(login, "Sync Users");
            waitFor(() -> "There is some error".equals(String.valueOf(shadowOf((AlertDialog) latestDialog()).getMessage())), 20000);
        } finally {
            CentralServer.execute("ALTER TABLE tblUserMapping_x RENAME TO tblUserMapping");
        }
        // Even after a failed query, no ProgressDialog may remain showing.
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown instanceof android.app.ProgressDialog && shown.isShowing());
        }
    }

    @Test
    public void tabletIdDialogSetsItAndOpensSyncWithFullDownload() throws Exception {
        Activity tasks = login(firstStart(), "maker", "maker123", "Green Towers");
        // A first login with no tablet ID opens the Set TabID dialog over the task menu.
        assertEquals("Set TabID", shadowOf((AlertDialog) latestDialog()).getTitle().toString());
        // An empty ID is refused: setTabletId returns null, no Settings.xml is written and
        // QCHelper.Settings stays null.
        assertNull(setTabletId(tasks, ""));
        assertFalse(db(SETTINGS_XML).exists());
        assertNull(QCHelper.Settings);

        // A new login asks again, since no tablet ID was saved.
        tasks = login(relaunch(), "maker", "maker123", "Green Towers");
        Activity tabBar = setTabletId(tasks, "7");
        assertTrue(tabBar instanceof QCTabBarAct);
        assertEquals(7, QCHelper.Settings.TabID);
        // The saved file carries the ID as a TabID attribute.
        assertTrue(settingsXml().contains("TabID=\"7\""));
        // Setting the ID opens the tab bar on its Sync tab with QCHelper.FullDownload on.
        assertEquals("Sync", tabs(tabBar).getCurrentTabTag());
        assertTrue(QCHelper.FullDownload);
        Activity sync = currentTab(tabBar); // all download sets forced on and locked
        assertFalse(((CheckBox) sync.findViewById(R.id.chkDownloadInspInfo)).isEnabled());
        screenshot(tabBar, "i5-tabbar-sync");
    }

    @Test
    public void settingsTabChangesTheTabletIdAndRefusesAnEmptyOne() throws Exception {
        Activity tabBar = setTabletId(login(firstStart(), "maker", "maker123", "Green Towers"), "7");
        // Five tabs: index 4 is Settings, and index 2 shows the ID in txtTabID, as read back at
        // the end.
        assertEquals(5, tabs(tabBar).getTabWidget().getTabCount());
        Activity settings = tap(tabBar, 4);
        assertEquals("Settings", tabs(tabBar).getCurrentTabTag());
        screenshot(tabBar, "i5-tabbar-settings");
        assertTrue(settings instanceof QCSettingsAct);
        EditText field = settings.findViewById(R.id.txtTabletID);
        assertEquals("7", field.getText().toString());

        // An empty ID is refused with a toast, and the saved ID stays 7.
        field.setText("");
        click(settings, "Save Settings");
        assertEquals("Please select 'Tablet ID'", ShadowToast.getTextOfLatestToast());
        assertEquals(7, QCHelper.Settings.TabID);

        // A valid ID updates QCHelper.Settings, Settings.xml and the ID shown on the tab at index
        // 2.
        field.setText("12");
        click(settings, "Save Settings");
        assertEquals("Settings have been saved", ShadowToast.getTextOfLatestToast());
        screenshot(settings, "i5-settings-saved");
        assertEquals(12, QCHelper.Settings.TabID);
        assertTrue(settingsXml().contains("TabID=\"12\""));
        assertEquals("12", ((TextView) tap(tabBar, 2).findViewById(R.id.txtTabID)).getText().toString());
    }

    @Test
    public void taskMenuFollowsMappingAndShowsPendingCounts() throws Exception {
        // Turns off HseAccess for the maker's mapping on Green Towers before the first start takes
        // the mappings.
        CentralServer.execute("UPDATE tblUserMapping SET HseAccess = ? WHERE UID = ? AND PrjID = ?", "N", 1, 1);
        Activity tasks = login(firstStart(), "maker", "maker123", "Green Towers");
        setTabletId(tasks, "3");
        // Shared column list; each insert adds its own last column, MainID for the three work
        // tables and Level3ID for snags.
        String cols = " (PrjID, TabID, Status, ChkdDate, NextActionBy, RaisedBy, IntimatedTo, ";
        // The rows carry PrjID 1 and TabID 3, the ID just set; the menu is expected to show 1 QA,
        // 1 HSE, 2 snags for three rows in two flats, 1 observation and 1 permit.
        local("INSERT INTO tblQaWorkMain" + cols + "MainID) VALUES (1, 3, 'Re-Open', '2024-01-01', 'C', 1, 2, 1)");
        local("INSERT INTO tblHsWorkMain" + cols + "MainID) VALUES (1, 3, 'Re-Open', '2024-01-01', 'C', 1, 2, 1)");
        local("INSERT INTO tblNcWorkMain" + cols + "MainID) VALUES (1, 3, 'New', '2024-01-01', 'C', 2, 1, 1)");
        for (int flat : new int[] {1, 1, 2}) { // three snags in two flats
            local("INSERT INTO tblDefects" + cols + "Level3ID) VALUES (1, 3, 'New', '2024-01-01', 'C', 2, 1, ?)", flat);
        }
        local("INSERT INTO tblWorkPermits (PrjID, TabID, Status, ChkdDate, ContractorID) VALUES (1, 3, 'New', '2024-01-01', 1)");

        // The menu is opened again so its counts are read after the rows were written.
        tasks = login(relaunch(), "maker", "maker123", "Green Towers");
        screenshot(tasks, "i5-tasks-pending");
        int[] ids = {R.id.btnTaskQaPending, R.id.btnTaskHsePending, R.id.btnTaskSnagPending, R.id.btnTaskObsPending, R.id.btnTaskWpPending};
        String[] counts = {"1", "1", "2", "1", "1"}, pendingTasks = {"QA_Pending", null, "Snag_Pending", "Obs_Pending", "Wp_Pending"};
        assertFalse(tasks.findViewById(R.id.btnTaskHse).isEnabled());
        assertFalse(tasks.findViewById(R.id.btnTaskHsePending).isEnabled());
        // The maker's menu hides btnTaskDb.
        assertEquals(View.GONE, tasks.findViewById(R.id.btnTaskDb).getVisibility());
        for (int i = 0; i < ids.length; i++) {
            assertEquals(counts[i], ((Button) tasks.findViewById(ids[i])).getText().toString());
            if (pendingTasks[i] != null) { // HSE is not mapped: its buttons are disabled
                // Each enabled pending button opens the tab bar on its Report tab and sets
                // QCHelper.TaskSelected to that pending task's name.
                tasks.findViewById(ids[i]).performClick();
                Activity from = tasks; // WP downloads the permits first
                waitFor(() -> shadowOf(from).peekNextStartedActivity() != null, 20000);
                assertEquals("Report", tabs(startNext(tasks)).getCurrentTabTag());
                assertEquals(pendingTasks[i], QCHelper.TaskSelected);
            }
        }

        String[][] modules = {{"QA Inspection", "QA"}, {"Snags", "Snag"}, {"Observations", "Obs"}, {"Work Permits", "Wp"}};
        // Module buttons are clicked by caption and open the tab bar on its Location tab, with
        // TaskSelected set to the short module name.
        for (String[] module : modules) {
            click(tasks, module[0]);
            assertEquals("Location", tabs(startNext(tasks)).getCurrentTabTag());
            assertEquals(module[1], QCHelper.TaskSelected);
        }
    }

    @Test
    public void logoutIsRefusedWhileRowsWaitThenClearsTheRememberedLogin() throws Exception {
        Activity login = firstStart();
        ((CheckBox) login.findViewById(R.id.chkRemember)).setChecked(true);
        Activity tasks = login(login, "maker", "maker123", "Green Towers");
        setTabletId(tasks, "4");
        // A QA row for tablet 4 with NewRec 'Yes' counts as waiting for upload; clearing NewRec
        // below is what lets logout go on.
        local("INSERT INTO tblQaWorkMain (MainID, PrjID, TabID, RaisedBy, Status, NewRec, Modified, Confirmed) VALUES (1, 1, 4, 1, 'New', 'Yes', 'No', 'Yes')");

        logout(tasks);
        assertEquals("There are items pending to be uploaded. Please Sync them.",
                shadowOf((AlertDialog) latestDialog()).getMessage().toString());
        // A refused logout keeps the task screen open and the remembered login row in place.
        assertFalse(tasks.isFinishing());
        assertEquals(1, count(MASTER, "tblSettingsLocal"));

        local("UPDATE tblQaWorkMain SET NewRec = 'No'");
        logout(tasks);
        // An accepted logout finishes the task screen and deletes the remembered row, so the next
        // start shows the login screen instead of logging in.
        assertTrue(tasks.isFinishing());
        assertEquals(0, count(MASTER, "tblSettingsLocal"));

        freshProcess();
        assertTrue(relaunch() instanceof QCLoginAct);
    }
}
