/*
 * Robolectric tests that run the app's tab bars, Location tab and Sync tab against a central
 * server, plus a file server in some tests, then read the app's local SQLite files to check what
 * each download wrote. Every test seeds central rows through CentralServer.execute before it
 * downloads, because only rows present at download time reach the tablet. makerWithTabletId logs
 * in on a fresh install, sets tablet 7 and stores the task menu in the tasks field, which later
 * open(tasks, ...) calls press. The shown helper reduces a tab bar to one comparable string of tab
 * count, current tag, activity and colouring.
 */
package com.garbemex;

import static com.garbemex.QCTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TabHost;

import com.garbemex.activities.QCQAInspectionAct;
import com.garbemex.activities.QCSyncAct;
import com.garbemex.activities.SelectLocation;
import com.garbemex.classes.QCHelper;
import com.garbemex.qcop.m3m2.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;

import centralserver.CentralServer;
import fileserver.FileServer;

/** The tab bar, the location tab and the Sync tab's download. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h1280dp-mdpi")
public class QCTabSyncTest {

    /**
     * Its placeholders are MainID, TabID, RaisedBy, IntimatedTo and Status, so (5, 7, 1, 2, "New")
     * makes inspection 5 of tablet 7, raised by 1 for 2, status New.
     */
    private static final String QA_MAIN = "INSERT INTO tblQaWorkMain (MainID, PrjID, TabID, Cycle, Level1ID, Level2ID,"
            + " Level3ID, Level4ID, Level5ID, Level6ID, RaisedBy, IntimatedTo, OrigDate, CategoryID, GroupID, Contractor,"
            + " Status, NextActionBy) VALUES (?, 1, ?, 1, 1, 1, 1, 1, 1, 1, ?, ?, '2024-05-01', 1, 1, 1, ?, 'C')";

    /** A closed Work Permit inspection of tablet 7: MainID, then Level1ID..Level6ID. */
    private static final String CLOSED_WP = "INSERT INTO tblHsWorkMain (MainID, PrjID, TabID, Level1ID, Level2ID, Level3ID,"
            + " Level4ID, Level5ID, Level6ID, RaisedBy, ChkdBy, ChkdDate, CategoryID, GroupID, Contractor, Status,"
            + " NextActionBy) VALUES (?, 1, 7, ?, ?, ?, ?, ?, ?, 3, 2, '2024-05-01 10:00:00', 2, 3, 175, 'Closed', 'M')";

    /**
     * Index 0 to 5 holds the spinners for levels 1 to 6, and the loops pair each index with the
     * same index of a picks array.
     */
    private static final int[] LEVELS = {R.id.cmbLevel1, R.id.cmbLevel2, R.id.cmbLevel3, R.id.cmbLevel4, R.id.cmbLevel5,
            R.id.cmbLevel6};

    @Before
    public void startCentralServer() {
        // The central server is started before each test, while the app's own process state is
        // reset by firstStart inside makerWithTabletId.
        CentralServer.start();
    }

    private File store(String path) {
        // The app's files live under external storage in QCopM3M/ProjectFiles, and both database
        // paths and photo paths are resolved against it.
        return new File(Environment.getExternalStorageDirectory(), "QCopM3M/ProjectFiles/" + path);
    }

    private int count(String db, String table, String where) {
        // A new read-only handle is opened per call and closed in finally, so each count sees what
        // the app has committed so far.
        SQLiteDatabase sqlite = SQLiteDatabase.openDatabase(store(db).getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // The where text is pasted in as raw SQL, and passing "1" counts every row of the table.
        try (Cursor c = sqlite.rawQuery("SELECT COUNT(*) FROM " + table + " WHERE " + where, null)) {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            sqlite.close();
        }
    }

    /**
     * This is the per-project database for project 1, while MASTER_DB holds the tables shared by
     * all projects.
     */
    private static final String PROJECT_DB = "Database/Project_Id_1/QCop.db";
    private static final String MASTER_DB = "Database/QCop.db";

    /**
     * The task menu from the latest makerWithTabletId call, which the tab bar tests press buttons
     * on later.
     */
    private Activity tasks;

    /** Logs maker in on a new install and sets tablet ID 7: the tab bar the app opens. */
    private Activity makerWithTabletId() throws Exception {
        // login returns the task menu, and setTabletId answers the latest dialog with "7" and
        // returns the tab bar started afterwards.
        tasks = login(firstStart(), "maker", "maker123", "Green Towers");
        return setTabletId(tasks, "7");
    }

    /** Tab count, current tab's tag and activity, and whether only the current tab is painted grey. */
    private String shown(Activity tabBar) {
        TabHost host = tabs(tabBar);
        boolean painted = true;
        for (int i = 0; i < host.getTabWidget().getTabCount(); i++) {
            // The cast fails unless each tab view's background is a plain ColorDrawable.
            int color = ((ColorDrawable) host.getTabWidget().getChildTabViewAt(i).getBackground()).getColor();
            // The flag stays true only if the current tab is LTGRAY and every other tab is WHITE.
            painted &= color == (i == host.getCurrentTab() ? Color.LTGRAY : Color.WHITE);
        }
        // Builds a string such as "5 Location SelectLocation", with the activities package
        // removed, and appends " unpainted" when the colouring check failed.
        return host.getTabWidget().getTabCount() + " " + host.getCurrentTabTag() + " "
                + shadowOf(shadowOf(host).getCurrentTabSpec()).getContentAsIntent().getComponent().getClassName()
                        .replace("com.garbemex.activities.", "")
                + (painted ? "" : " unpainted");
    }

    /** On the Sync tab: Connect to Server, pick the project, Download; waits for the download's end. */
    private Activity download(Activity sync) throws Exception {
        click(sync, "Connect to Server");
        // Download is pressed only after this toast, because a Download without a connection only
        // shows a prompt, as serverDownShowsItsMessages shows.
        assertEquals("Successfully connected to central server!", ShadowToast.getTextOfLatestToast());
        select(sync.findViewById(R.id.cmbProjectDownload), "Green Towers");
        click(sync, "Download");
        // waitFor idles the main looper every 50 ms and fails after 60 s, and the download counts
        // as finished once QCHelper.SyncMod is empty.
        waitFor(() -> QCHelper.SyncMod.isEmpty(), 60000);
        return sync;
    }

    private TabHost tabs(Activity tabBar) {
        // Each tab bar activity holds its TabHost under Android's standard tabhost id.
        return tabBar.findViewById(android.R.id.tabhost);
    }

    @Test
    public void newTabletIdDownloadsProjectAndPhotos() throws Exception {
        File root = Files.createTempDirectory("fileserver").toFile();
        FileServer.start(root);
        // Inspection 5 is New and 6 is Closed, so the checks below can tell which statuses come
        // down.
        CentralServer.execute(QA_MAIN, 5, 7, 1, 2, "New");
        CentralServer.execute(QA_MAIN, 6, 7, 1, 2, "Closed");
        CentralServer.execute("INSERT INTO tblQaWorkSub (MainID, InspID, PrjID, TabID, Cycle, ItemID, CurrentStatus)"
                + " VALUES (5, 11, 1, 7, 1, 1, 'No')");
        CentralServer.execute("INSERT INTO tblQaWorkMainAuditTrail (Audit_ID, MainID, PrjID, TabID, RaisedBy, IntimatedTo,"
                + " Status) VALUES (1, 5, 1, 7, 1, 2, 'New')");
        CentralServer.execute("INSERT INTO tblPivotChkListImage (ImageID, ImageSubID, InspID, PrjID, ChkID, TabID, Cycle,"
                + " ImageName, New) VALUES (1, 1, 11, 1, 1, 7, 1, ?, 'N')", "1_7_11_1.jpg");
        // The file server holds the photo under SiteCo/DfctImages/<project id>/<image name>, and
        // the app is expected to store it as Photos/Project_Id_1/<image name>.
        File photo = new File(root, "SiteCo/DfctImages/1/1_7_11_1.jpg");
        photo.getParentFile().mkdirs();
        // Any bytes serve here, because the last assertion compares the downloaded copy with this
        // file byte for byte.
        Files.write(photo.toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});

        Activity tabBar = makerWithTabletId();
        // The first login on a new tablet opens a tab bar of five tabs that is already on Sync.
        assertEquals("5 Sync QCSyncAct", shown(tabBar));
        screenshot(tabBar, "i6-00-tabbar-sync");
        Activity sync = currentTab(tabBar);
        assertTrue(sync instanceof QCSyncAct);
        CheckBox levels = sync.findViewById(R.id.chkDownloadLevelsInfo);
        // The levels download is checked and cannot be unchecked on this first download.
        assertTrue(levels.isChecked());
        assertFalse(levels.isEnabled());
        screenshot(sync, "i6-01-sync-forced");
        download(sync);
        screenshot(sync, "i6-02-sync-done");

        assertEquals(2, count(PROJECT_DB, "tblLevel1", "1"));
        assertEquals(3, count(PROJECT_DB, "tblLevel2", "1"));
        assertEquals(4, count(PROJECT_DB, "tblLevel3", "1"));
        assertEquals(3, count(PROJECT_DB, "tblLevel6", "1"));
        assertEquals(3, count(PROJECT_DB, "tblCompany", "1"));
        assertEquals(1, count(PROJECT_DB, "tblQaWorkMain", "MainID=5 AND Status='New'"));
        // Only one QA row arrives, so closed inspection 6 is not downloaded, yet the max-ID row
        // below still records 6 as QaMaxID and 11 as QaSubMaxID.
        assertEquals(1, count(PROJECT_DB, "tblQaWorkMain", "1"));
        assertEquals(1, count(PROJECT_DB, "tblQaWorkSub", "InspID=11"));
        assertEquals(1, count(PROJECT_DB, "tblQaWorkMainAuditTrail", "MainID=5"));
        assertEquals(1, count(PROJECT_DB, "tblPivotChkListImage", "ImageName='1_7_11_1.jpg'"));
        assertEquals(1, count(PROJECT_DB, "tblLocalMaxIDs", "PrjID=1 AND TabID=7 AND QaMaxID=6 AND QaSubMaxID=11"));
        assertEquals(7, count(MASTER_DB, "tblChkListItem", "1"));
        assertEquals(7, count(MASTER_DB, "tblHseItem", "1"));
        assertEquals(3, count(MASTER_DB, "tblDiscipline", "1"));
        assertEquals(5, count(MASTER_DB, "tblItmDfcts", "1"));
        assertEquals(4, count(MASTER_DB, "tblUsers", "1"));
        assertArrayEquals(Files.readAllBytes(photo.toPath()),
                Files.readAllBytes(store("Photos/Project_Id_1/1_7_11_1.jpg").toPath()));
    }

    @Test
    public void photoThatFailedToDownloadIsFetchedByTheNextDownload() throws Exception {
        FileServer.stop(); // no file server during the first download
        // No photo file exists yet either, so nothing could be fetched even if a server answered.
        CentralServer.execute(QA_MAIN, 5, 7, 1, 2, "New");
        CentralServer.execute("INSERT INTO tblQaWorkSub (MainID, InspID, PrjID, TabID, Cycle, ItemID, CurrentStatus)"
                + " VALUES (5, 11, 1, 7, 1, 1, 'No')");
        CentralServer.execute("INSERT INTO tblPivotChkListImage (ImageID, ImageSubID, InspID, PrjID, ChkID, TabID, Cycle,"
                + " ImageName, New) VALUES (1, 1, 11, 1, 1, 7, 1, ?, 'N')", "1_7_11_1.jpg");
        File root = Files.createTempDirectory("fileserver").toFile();
        File photo = new File(root, "SiteCo/DfctImages/1/1_7_11_1.jpg");
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});
        File local = store("Photos/Project_Id_1/1_7_11_1.jpg");

        Activity sync = download(currentTab(makerWithTabletId()));
        assertEquals(1, count(PROJECT_DB, "tblQaWorkMain", "MainID=5"));
        assertEquals(1, count(PROJECT_DB, "tblPivotChkListImage", "ImageName='1_7_11_1.jpg'"));
        // The inspection and image rows are stored even though the photo itself is missing.
        assertFalse(local.exists());

        // Starting the server on the same root makes the photo available, and the second download
        // reuses the same Sync screen without a new login.
        FileServer.start(root);
        download(sync);
        assertTrue("the photo is fetched once the file server is up", local.exists());
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(local.toPath()));
    }

    @Test
    public void connectWaitsForASlowServerAndListsItsProjects() throws Exception {
        Activity sync = currentTab(makerWithTabletId());
        // Renaming the project proves that the listed name comes from this connection, made after
        // the lock is released.
        CentralServer.execute("UPDATE tblProject SET ProjectName = 'Green Towers II' WHERE PID = 1");
        try (Connection busy = DriverManager.getConnection(CentralServer.URL)) {
            // With auto-commit off, the table lock is held by the open transaction until the
            // rollback ends it.
            busy.setAutoCommit(false);
            busy.createStatement().execute("LOCK TABLE tblProject"); // the project list comes after 6 s
            // The background rollback releases the lock while the click is still waiting for the
            // project list.
            new Thread(() -> {
                try {
                    Thread.sleep(6000);
                    busy.rollback();
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }).start();
            // The busy connection is closed only after the click returns, by which time the
            // rollback has run.
            click(sync, "Connect to Server");
        }
        assertEquals("Successfully connected to central server!", ShadowToast.getTextOfLatestToast());
        select(sync.findViewById(R.id.cmbProjectDownload), "Green Towers II");
        screenshot(sync, "sync-connected-slow-server");
    }

    @Test
    public void serverDownShowsItsMessages() throws Exception {
        Activity sync = currentTab(makerWithTabletId());
        // The current URL is saved so that each finally block can restore it for the later steps
        // of this test.
        String url = System.getProperty("qcop.sqlserver");
        // Port 1 on the loopback address is set so that connecting fails, as the toast checked
        // below expects.
        System.setProperty("qcop.sqlserver", "jdbc:qcopcentral://127.0.0.1:1/qcop");
        try {
            click(sync, "Connect to Server");
            assertEquals("Cannot connect to central server! Please check your internet connection!",
                    ShadowToast.getTextOfLatestToast());
            // With no successful connection, Download only prompts and does not start.
            click(sync, "Download");
            assertEquals("Please connect to central server first!", ShadowToast.getTextOfLatestToast());
        } finally {
            System.setProperty("qcop.sqlserver", url);
        }
        // With the real URL, it connects and picks the project first, then breaks the URL so that
        // only the download itself fails.
        click(sync, "Connect to Server");
        select(sync.findViewById(R.id.cmbProjectDownload), "Green Towers");
        System.setProperty("qcop.sqlserver", "jdbc:qcopcentral://127.0.0.1:1/qcop");
        try {
            // A new dialog is detected by comparing object identity with the one shown before the
            // click.
            android.app.Dialog before = latestDialog();
            click(sync, "Download");
            waitFor(() -> latestDialog() != before, 30000);
            assertEquals("No Internet", shadowOf((AlertDialog) latestDialog()).getTitle().toString());
            screenshot(sync, "i6-03-sync-server-down");
        } finally {
            System.setProperty("qcop.sqlserver", url);
        }
        // The failed download wrote no level rows.
        assertEquals(0, count(PROJECT_DB, "tblLevel1", "1"));
    }

    @Test
    public void eachTaskShowsItsTabs() throws Exception {
        // One Re-Open inspection of tablet 7 is seeded before the download.
        CentralServer.execute(QA_MAIN, 5, 7, 1, 2, "Re-Open");
        download(currentTab(makerWithTabletId()));
        // Each inspection task opens a five-tab bar on its Location tab.
        assertEquals("5 Location SelectLocation", shown(open(tasks, "QA Inspection")));
        // QCHelper.QCTabBarAct is read after opening QA Inspection, and its Inspection tab must
        // start QCQAInspectionAct.
        TabHost.TabSpec inspection = shadowOf(tabs(QCHelper.QCTabBarAct)).getSpecByTag("Inspection");
        assertEquals(QCQAInspectionAct.class.getName(), shadowOf(inspection).getContentAsIntent().getComponent().getClassName());
        assertEquals("5 Location SelectLocation", shown(open(tasks, "HSE Inspection")));
        assertEquals("5 Location SelectLocation", shown(open(tasks, "Snags")));
        assertEquals("5 Location SelectLocation", shown(open(tasks, "Observations")));
        Activity wp = open(tasks, "Work Permits");
        // The Work Permits bar has four tabs and no Inspection tab.
        assertEquals("4 Location SelectLocation", shown(wp));
        assertNull(shadowOf(tabs(wp)).getSpecByTag("Inspection"));
        // Pressing the task menu button whose text is "1" opens a tab bar that starts on its
        // Report tab.
        Activity pending = open(tasks, "1");
        assertEquals("5 Report QCReportAct", shown(pending));
        screenshot(pending, "i6-04-tabbar-qa-pending");

        // firstStart resets QCHelper's statics, so the contractor's session does not carry over
        // the maker's state.
        Activity contractorTasks = login(firstStart(), "contractor", "contractor123", "Green Towers");
        Activity snag = open(contractorTasks, "Snags");
        assertEquals("4 Location SelectLocation", shown(snag));
        assertNull(shadowOf(tabs(snag)).getSpecByTag("Inspection"));
    }

    @Test
    public void locationCascadesAndNextMovesOn() throws Exception {
        // Closed HSE inspection 3 sits at Tower A only (levels 2 to 6 are 0), with permit 8 and
        // worker Ravi linked to it, so Next on Work Permits can download all three.
        CentralServer.execute("INSERT INTO tblHsWorkMain (MainID, PrjID, TabID, Level1ID, Level2ID, Level3ID, Level4ID,"
                + " Level5ID, Level6ID, RaisedBy, CategoryID, GroupID, Status) VALUES (3, 1, 7, 1, 0, 0, 0, 0, 0, 1, 2, 3, 'Closed')");
        CentralServer.execute("INSERT INTO tblWorkPermits (PrmtID, PrjID, TabID, Level1ID, Level2ID, Level3ID, Level4ID,"
                + " Level5ID, Level6ID, ContractorID, WPChecklistID, MainID, Status, RaisedBy) VALUES (8, 1, 7, 1, 0, 0, 0, 0, 0, 3, 3, 3, 'New', 1)");
        CentralServer.execute("INSERT INTO tblWorkers (PrmtID, PrjID, TabID, WorkerName) VALUES (8, 1, 7, 'Ravi')");
        download(currentTab(makerWithTabletId()));

        Activity tabBar = open(tasks, "QA Inspection");
        Activity location = currentTab(tabBar);
        assertTrue(location instanceof SelectLocation);
        String[] picks = {"Tower A", "Floor 1", "Flat A-101", "Living Room", "Wall", "North Side"};
        for (int i = 0; i < 6; i++) {
            Spinner level = location.findViewById(LEVELS[i]);
            // Each spinner must list three entries once the level above it has been picked.
            assertEquals(3, level.getAdapter().getCount());
            select(level, picks[i]);
        }
        screenshot(location, "i6-05-location");
        click(location, "Next");
        assertEquals("5 Inspection QCQAInspectionAct", shown(tabBar));
        // Only levels 1 to 5 are kept in these statics, and the path string below also stops at
        // Wall, leaving out the level 6 pick.
        assertArrayEquals(new int[] {1, 1, 1, 1, 1}, new int[] {QCHelper.level1ID, QCHelper.Level2ID,
                QCHelper.Level3ID, QCHelper.Level4ID, QCHelper.Level5ID});
        assertEquals("Green Towers\\Tower A\\Floor 1\\Flat A-101\\Living Room\\Wall", QCHelper.SelectedLevel);

        // Picking a new tower resets levels 2 to 5 to 0 and shortens the path to the tower alone.
        select(location.findViewById(R.id.cmbLevel1), "Tower B");
        assertEquals(2, ((Spinner) location.findViewById(R.id.cmbLevel2)).getAdapter().getCount());
        for (int i = 2; i < 6; i++) {
            android.widget.SpinnerAdapter below = ((Spinner) location.findViewById(LEVELS[i])).getAdapter();
            // Spinners below level 2 are either emptied of their adapter or reduced to a single
            // entry.
            assertTrue(below == null || below.getCount() == 1);
        }
        assertArrayEquals(new int[] {2, 0, 0, 0, 0}, new int[] {QCHelper.level1ID, QCHelper.Level2ID,
                QCHelper.Level3ID, QCHelper.Level4ID, QCHelper.Level5ID});
        assertEquals("Green Towers\\Tower B", QCHelper.SelectedLevel);

        Activity wp = open(tasks, "Work Permits");
        Activity wpLocation = currentTab(wp);
        select(wpLocation.findViewById(R.id.cmbLevel1), "Tower A");
        click(wpLocation, "Next");
        // Tab index 2 is Report, and Next reaches it only after a background download, hence the
        // 30 s wait.
        waitFor(() -> tabs(wp).getCurrentTab() == 2, 30000);
        assertEquals("4 Report QCWorkPermitAct", shown(wp));
        // The permit inspection, its permit and its worker all arrive with Next.
        assertEquals(1, count(PROJECT_DB, "tblHsWpList", "MainID=3"));
        assertEquals(1, count(PROJECT_DB, "tblWorkPermits", "PrmtID=8"));
        assertEquals(1, count(PROJECT_DB, "tblWorkers", "PrmtID=8"));
    }

    @Test
    public void locationSetBackToSelectListsThePermitInspectionsOfTheWholeProject() throws Exception {
        // The CLOSED_WP arguments are MainID followed by Level1ID to Level6ID.
        CentralServer.execute(CLOSED_WP, 3, 1, 0, 0, 0, 0, 0); // Tower A
        CentralServer.execute(CLOSED_WP, 4, 2, 0, 0, 0, 0, 0); // Tower B
        download(currentTab(makerWithTabletId()));

        Activity wp = open(tasks, "Work Permits");
        Activity location = currentTab(wp);
        select(location.findViewById(R.id.cmbLevel1), "Tower A");
        // Setting Tower A back to "Select" leaves no level chosen, so the inspections of every
        // tower are downloaded.
        select(location.findViewById(R.id.cmbLevel1), "Select");
        click(location, "Next");
        waitFor(() -> tabs(wp).getCurrentTab() == 2, 30000);
        assertEquals("both towers are downloaded", 2, count(PROJECT_DB, "tblHsWpList", "1"));
        ViewGroup cards = currentTab(wp).findViewById(R.id.LL_Rpt_HsWpListMain);
        // The cards are added after the list loads, so the test waits for them instead of counting
        // at once.
        waitFor(() -> cards.getChildCount() == 2, 20000);
    }

    @Test
    public void chosenLevel6LimitsThePermitDownloadToIt() throws Exception {
        CentralServer.execute(CLOSED_WP, 3, 1, 1, 1, 1, 1, 1); // Wall, North Side
        // The two inspections differ only in Level6ID, 1 for North Side and 2 for South Side.
        CentralServer.execute(CLOSED_WP, 4, 1, 1, 1, 1, 1, 2); // Wall, South Side
        download(currentTab(makerWithTabletId()));

        Activity wp = open(tasks, "Work Permits");
        Activity location = currentTab(wp);
        String[] picks = {"Tower A", "Floor 1", "Flat A-101", "Living Room", "Wall", "South Side"};
        for (int i = 0; i < 6; i++) {
            select(location.findViewById(LEVELS[i]), picks[i]);
        }
        click(location, "Next");
        waitFor(() -> tabs(wp).getCurrentTab() == 2, 30000);
        // Choosing South Side as level 6 limits the download to the inspection whose Level6ID is
        // 2, which is MainID 4.
        assertEquals("only the South Side permit is downloaded", 1, count(PROJECT_DB, "tblHsWpList", "1"));
        assertEquals(1, count(PROJECT_DB, "tblHsWpList", "MainID=4 AND Level6ID=2"));
        ViewGroup cards = currentTab(wp).findViewById(R.id.LL_Rpt_HsWpListMain);
        waitFor(() -> cards.getChildCount() == 1, 20000);
    }
}
