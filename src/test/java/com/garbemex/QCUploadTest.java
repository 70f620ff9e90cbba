/*
 * Robolectric tests that check how the app uploads QA, HSE, snag and NC records and their photos
 * to a central database server and a file server, and how it handles a version upgrade. Both
 * servers are started fresh before each test. A test logs in through tasks() and writes pending
 * rows straight into the project SQLite database with the app's own table classes. It then starts
 * a sync from the Sync tab or the task menu's quick sync, and waits until QCHelper.SyncMod is
 * empty. Results are read back through central() on the server, count() on the local database,
 * uploaded() for photo files and syncMenu() for the per-module pending counts.
 */
package com.garbemex;

import static com.garbemex.QCTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ListView;

import com.garbemex.activities.QCLoginAct;
import com.garbemex.classes.QCHelper;
import com.garbemex.qcop.m3m2.R;
import com.garbemex.tables.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import centralserver.CentralServer;
import fileserver.FileServer;

/** Upload of inspections, snags, observations and photos; quick sync; version upgrade. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h1280dp-mdpi")
public class QCUploadTest {

    /**
     * Relative to the working directory; uploaded photos are expected under SiteCo/DfctImages/1
     * below it, as uploaded() builds.
     */
    private final File ftpRoot = new File("target/ftp-root");

    @Before
    public void startServers() throws Exception {
        // Started before every test; the helpers and tests query it directly, so it must be up
        // before any login.
        CentralServer.start();
        // Deletes the four photo names that raiseAll produces (QA, HSE, snag, NC), so an isFile
        // check can only pass on this test's upload and an exists check on a failed sync is not
        // fooled by an earlier run.
        for (String name : "1_7_1_1_QA.jpg 1_7_1_1_HS.jpg 1_7_1_1.jpg 1_7_1_1_Obs.jpg".split(" ")) {
            uploaded(name).delete();
        }
        FileServer.stop(); // the app never logs out: a fresh server drops the earlier tests' sessions, as its login limit counts them
        FileServer.start(ftpRoot.getAbsoluteFile());
    }

    /** Maker logs in and sets tablet ID 7: the task menu. */
    private Activity tasks() throws Exception {
        // The maker's login lands on the task menu. Tablet ID 7 matches the TabID of 7 that every
        // raised record sets.
        Activity tasks = login(firstStart(), "maker", "maker123", "Green Towers");
        assertNotNull(setTabletId(tasks, "7"));
        return tasks;
    }

    /** A QA, HSE, snag and NC record with a photo each, saved and confirmed as the screens do. */
    private void raiseAll(Activity a) throws Exception {
        // QA main row for project 1 with no drawing number, marked modified, unlike the screen
        // default that raiseQa documents.
        raiseQa(a, 1, null, "Yes");
        // One timestamp shared by every row, so original and checked dates agree across modules.
        String now = QCHelper.GetCurrentDateTime();
        tblQaWorkSub qs = new tblQaWorkSub();
        // The sub row joins the main row through MainID 1 and is inspection 1 of it.
        qs.InspID = 1; qs.MainID = 1; qs.PrjID = 1; qs.TabID = 7; qs.GroupID = 1; qs.ItemID = 1; qs.ChkdBy = 1;
        qs.ChkdDate = now; qs.Status_Cont = "Yes"; qs.CurrentStatus = "New"; qs.NewRec = "Yes";
        qs.Cycle = 1; qs.Modified = "Yes"; qs.Confirmed = "Yes";
        tblQaWorkSubArrayList qsList = new tblQaWorkSubArrayList(a);
        qsList.open(); qsList.AddQaWorkSub(qs); qsList.close();
        tblPivotChkListImageArrayList qi = new tblPivotChkListImageArrayList(a);
        // The photo file is written first, and its name, built from the sub row, goes into the
        // pivot row.
        qi.open(); qi.insertNewImageDataToSQLite(qs, 0, 1, photo(QCHelper.GetImageName(qs, 1)));
        // GetNewRecordsAreYes loads this sub row's new images into the list, so get(0) exists;
        // without that call MarkAsConfirmed would have no row to take.
        qi.GetNewRecordsAreYes(qs); qi.MarkAsConfirmed(qi.get(0)); qi.close();

        tblHsWorkMain hs = new tblHsWorkMain();
        hs.MainID = 1; hs.PrjID = 1; hs.TabID = 7; hs.Level1ID = 1; hs.Status = "New"; hs.NewRec = "Yes";
        hs.CategoryID = 1; hs.GroupID = 1; hs.RaisedBy = 1; hs.ChkdBy = 1; hs.OrigDate = now; hs.ChkdDate = now;
        hs.Modified = "Yes"; hs.Confirmed = "Yes";
        tblHsWorkMainArrayList hsList = new tblHsWorkMainArrayList(a);
        hsList.open(); hsList.AddQaWorkMain(hs); hsList.close();
        tblHsWorkSub hss = new tblHsWorkSub();
        hss.InspID = 1; hss.MainID = 1; hss.PrjID = 1; hss.TabID = 7; hss.GroupID = 1; hss.ItemID = 1; hss.ChkdBy = 1;
        hss.ChkdDate = now; hss.Status_Cont = "Yes"; hss.CurrentStatus = "New"; hss.NewRec = "Yes";
        hss.Modified = "Yes"; hss.Confirmed = "Yes";
        tblHsWorkSubArrayList hssList = new tblHsWorkSubArrayList(a);
        hssList.open(); hssList.AddHsWorkSub(hss); hssList.close();
        tblPivotHsImageArrayList hi = new tblPivotHsImageArrayList(a);
        hi.open(); hi.insertNewImageDataToSQLite(hss, 0, 1, photo(QCHelper.GetImageName(hss, 1)));
        hi.GetNewRecordsAreYes(hss); hi.MarkAsConfirmed(hi.get(0)); hi.close();

        // The snag uses its own helper because inactiveUserIsRefused raises a snag alone.
        raiseSnag(a, now);

        tblNcWorkMain nc = new tblNcWorkMain();
        // NC row of type QA; the upload test expects it on the server in the Obs tables, with its
        // photo as 1_7_1_1_Obs.jpg.
        nc.MainID = 1; nc.PrjID = 1; nc.TabID = 7; nc.Level1ID = 1; nc.Status = "New"; nc.NewRec = "Yes"; nc.NcType = "QA";
        nc.CategoryID = 1; nc.GroupID = 1; nc.ItemID = 1; nc.Observation = "Honeycombing"; nc.OrigDate = now;
        nc.ChkdDate = now; nc.ExpDate = "30/06/2026"; nc.RaisedBy = 1; nc.ChkdBy = 1; nc.Contractor = 175;
        nc.IntimatedTo = 3; nc.Modified = "Yes"; nc.Confirmed = "Yes";
        tblNcWorkMainArrayList ncList = new tblNcWorkMainArrayList(a);
        ncList.open(); ncList.AddWorkMain(nc); ncList.close();
        tblPivotNcImageArrayList ni = new tblPivotNcImageArrayList(a);
        ni.open(); ni.insertNewImageDataToSQLite(nc, 0, 1, photo(QCHelper.GetImageName(nc, 1))); ni.close();
    }

    /** A QA inspection of the logged-in project, saved and confirmed; a new one from the QA screens is not marked modified. */
    private void raiseQa(Activity a, int prjId, String dwgNo, String modified) throws Exception {
        // Points the table classes at the project database rather than the master one;
        // restartAfterUpgradeFrom switches it to the master, so each raise resets it.
        QCHelper.PathFileDbQCop = QCHelper.PathProjectDbQCop;
        String now = QCHelper.GetCurrentDateTime();
        tblQaWorkMain qa = new tblQaWorkMain();
        qa.MainID = 1; qa.PrjID = prjId; qa.TabID = 7; qa.Level1ID = 1; qa.Status = "New"; qa.NewRec = "Yes";
        qa.CategoryID = 1; qa.GroupID = 1; qa.RaisedBy = 1; qa.ChkdBy = 1; qa.OrigDate = now; qa.ChkdDate = now;
        // dwgNo can carry an apostrophe ("D'1") to test SQL quoting on upload. modified null
        // matches a record saved from the QA screens.
        qa.Cycle = 1; qa.Modified = modified; qa.Confirmed = "Yes"; qa.DwgNo = dwgNo;
        tblQaWorkMainArrayList qaList = new tblQaWorkMainArrayList(a);
        qaList.open(); qaList.AddQaWorkMain(qa); qaList.close();
    }

    /**
     * Snag row with its audit-trail row and one photo; the snag's image name comes from
     * GetImageNameSnag, which yields the plain 1_7_1_1.jpg checked after upload.
     */
    private void raiseSnag(Activity a, String now) throws Exception {
        QCHelper.PathFileDbQCop = QCHelper.PathProjectDbQCop;
        tblDefects d = new tblDefects();
        d.DfctID = 1; d.PrjID = 1; d.TabID = 7; d.Level1ID = 1; d.Level2ID = 1; d.Level3ID = 1;
        d.MainItm = "Civil"; d.SubItm = "Wall Plaster"; d.Orient = "North"; d.DfctType = "Minor"; d.Defect = "Crack";
        d.Status = "New"; d.OrigDate = now; d.ChkdDate = now; d.ExpDate = "30/06/2026";
        d.Closed = "N"; d.ChkdUser = "Mona Maker"; d.UID = 1; d.NewRec = "Yes"; d.RaisedBy = 1; d.ChkdBy = 1;
        d.Contractor = 175; d.IntimatedTo = 3;
        tblDefectsArrayList dl = new tblDefectsArrayList(a);
        dl.open(); dl.AddWork(d); dl.close();
        tblDefAuditTrailArrayList da = new tblDefAuditTrailArrayList(a);
        da.open(); da.addAuditTrial(d); da.close();
        tblPivotSnagImageArrayList di = new tblPivotSnagImageArrayList(a);
        di.open(); di.insertNewImageDataToSQLite(d, 0, 1, photo(QCHelper.GetImageNameSnag(d, 1))); di.close();
    }

    /** The camera's part. */
    private String photo(String name) throws IOException {
        // Writes six fixed bytes into the project's photo folder in place of a camera capture.
        // Returning the name lets callers pass it straight to the pivot-row insert.
        Files.write(new File(QCHelper.PathPhotosOfProject, name).toPath(), new byte[]{-1, -40, 1, 2, -1, -39});
        return name;
    }

    private String value(File db, String sql) {
        // Opens the file read-only for one query and reads the first column of the first row; the
        // query must return at least one row.
        try (SQLiteDatabase sqlite = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = sqlite.rawQuery(sql, null)) {
            c.moveToFirst();
            return c.getString(0);
        }
    }

    /** Rows of the project database: a table and its condition. */
    private int count(String from) {
        // The argument is appended after FROM as is, so callers pass a table with an optional
        // WHERE, e.g. "tblPivotSnagImage WHERE New='Y'".
        return Integer.parseInt(value(new File(QCHelper.PathProjectFiles + "/Database/Project_Id_1/QCop.db"), "SELECT COUNT(*) FROM " + from));
    }

    private int central(String table) {
        // The count comes back as a generic Number under the alias n, so it is converted with
        // intValue rather than cast to Integer.
        return ((Number) CentralServer.query("SELECT COUNT(*) AS n FROM " + table).get(0).get("n")).intValue();
    }

    private File uploaded(String name) {
        return new File(ftpRoot, "SiteCo/DfctImages/1/" + name);
    }

    /** Opens the task menu's sync menu; returns its entries, picking {@code pick} if given. */
    private List<String> syncMenu(Activity tasks, String pick) {
        // The menu lists the pending count per module, e.g. "SG (1)", then "WP" with no count.
        tasks.findViewById(R.id.btnSyncTask).performClick();
        // A zero-timeout wait on a condition that already holds, so the menu dialog raised by the
        // click is in place before latestDialog is read.
        waitFor(() -> true, 0);
        Dialog menu = latestDialog();
        ListView list = ((AlertDialog) menu).getListView();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            items.add(String.valueOf(list.getItemAtPosition(i)));
        }
        // pick null or not in the list gives -1, so the menu is only read and then dismissed;
        // otherwise the matching entry is clicked, e.g. "SG (1)" at index 2 starts a snag-only
        // sync.
        int at = items.indexOf(pick);
        if (at >= 0) {
            screenshotDialog(menu, "task-menu-sync-menu");
            list.performItemClick(null, at, at);
            waitFor(() -> true, 0);
        } else {
            // Dismissing keeps this menu from being taken as the latest dialog by later waits.
            menu.dismiss();
        }
        return items;
    }

    @Test
    public void syncTabUploadsAllModulesAndTheirPhotos() throws Exception {
        Activity tasks = tasks();
        raiseAll(tasks);
        Activity sync = currentTab((Activity) QCHelper.QCTabBarAct);
        click(sync, "Sync Data");
        Dialog progress = latestDialog();
        screenshot(sync, "sync-tab");
        screenshotDialog(progress, "sync-progress");
        // SyncMod empties when the sync ends; the progress dialog must be gone by then.
        waitFor(() -> QCHelper.SyncMod.isEmpty(), 60000);
        assertFalse(progress.isShowing());

        // Sixteen server tables, one row each. They include audit-trail rows for QA and HSE,
        // though only the snag's audit row was written locally.
        for (String t : ("tblQaWorkMain tblQaWorkSub tblQaWorkMainAuditTrail tblQaWorkSubAuditTrail tblPivotChkListImage tblHsWorkMain tblHsWorkSub tblHsWorkMainAuditTrail"
                + " tblHsWorkSubAuditTrail tblPivotHsImage tblDefects tblDefAuditTrail tblPivotSnagImage tblObsWorkMain tblObsWorkMainAuditTrail tblPivotObsImage").split(" ")) {
            assertEquals(t, 1, central(t));
        }
        assertEquals("Crack", CentralServer.query("SELECT Defect FROM tblDefects").get(0).get("defect"));
        for (String name : "1_7_1_1_QA.jpg 1_7_1_1_HS.jpg 1_7_1_1.jpg 1_7_1_1_Obs.jpg".split(" ")) {
            assertTrue(name, uploaded(name).isFile());
        }
        // The two image tables use different pending flags, 'Yes' and 'Y'; after a sync neither
        // has rows left with them.
        assertEquals(0, count("tblPivotChkListImage WHERE New='Yes'"));
        assertEquals(0, count("tblPivotSnagImage WHERE New='Y'"));
        // Every module's count drops to zero once its rows are uploaded.
        assertEquals(List.of("QA (0)", "HS (0)", "SG (0)", "NC (0)", "WP"), syncMenu(tasks, null));
    }

    @Test
    public void syncTabUploadsAQaInspectionWhoseDrawingNumberHasAnApostrophe() throws Exception {
        Activity tasks = tasks();
        raiseQa(tasks, 1, "D'1", null);
        click(currentTab((Activity) QCHelper.QCTabBarAct), "Sync Data");
        waitFor(() -> QCHelper.SyncMod.isEmpty(), 60000);
        // The server query doubles the quote, as an SQL literal needs, to match the stored D'1 in
        // both the main and audit-trail tables.
        assertEquals(1, central("tblQaWorkMain WHERE DwgNo = 'D''1'"));
        assertEquals(1, central("tblQaWorkMainAuditTrail WHERE DwgNo = 'D''1'"));
        assertEquals(List.of("QA (0)", "HS (0)", "SG (0)", "NC (0)", "WP"), syncMenu(tasks, null));
    }

    @Test
    public void taskMenuQuickSyncUploadsTheChosenModuleAndRefreshesCounts() throws Exception {
        Activity tasks = tasks();
        raiseAll(tasks);
        // Before the quick sync every module shows one pending record; picking SG uploads only the
        // snag.
        assertEquals(List.of("QA (1)", "HS (1)", "SG (1)", "NC (1)", "WP"), syncMenu(tasks, "SG (1)"));
        waitFor(() -> QCHelper.SyncMod.isEmpty(), 60000);
        assertEquals(1, central("tblDefects"));
        assertEquals(1, central("tblPivotSnagImage"));
        assertTrue(uploaded("1_7_1_1.jpg").isFile());
        // QA was not picked, so nothing of it reaches the server.
        assertEquals(0, central("tblQaWorkMain"));
        // Only SG drops to zero; the other counts stay as they were.
        assertEquals(List.of("QA (1)", "HS (1)", "SG (0)", "NC (1)", "WP"), syncMenu(tasks, null));

        // the Sync tab still uploads every module after a quick sync
        click(currentTab((Activity) QCHelper.QCTabBarAct), "Sync Data");
        waitFor(() -> QCHelper.SyncMod.isEmpty(), 60000);
        assertEquals(1, central("tblQaWorkMain"));
    }

    @Test
    public void serverDownSaysSoAndKeepsRowsPending() throws Exception {
        Activity tasks = tasks();
        raiseAll(tasks);
        Activity sync = currentTab((Activity) QCHelper.QCTabBarAct);
        String url = System.getProperty("qcop.sqlserver");
        // Port 1 on the loopback address is not listening, so the app's connection to the central
        // server fails.
        System.setProperty("qcop.sqlserver", "jdbc:qcopcentral://127.0.0.1:1/qcop");
        try {
            click(sync, "Sync Data");
            waitFor(() -> "No Internet".equals(String.valueOf(shadowOf((AlertDialog) latestDialog()).getTitle())), 30000);
            screenshotDialog(latestDialog(), "sync-server-down");
        } finally {
            // Restored in finally so a failed wait cannot leave later tests pointing at the dead
            // address.
            System.setProperty("qcop.sqlserver", url);
        }
        // All four counts stay at one; nothing was marked as sent.
        assertEquals(List.of("QA (1)", "HS (1)", "SG (1)", "NC (1)", "WP"), syncMenu(tasks, null));
        assertEquals(0, central("tblQaWorkMain"));
        assertFalse(uploaded("1_7_1_1_QA.jpg").exists());
    }

    @Test
    public void aRowTheServerRefusesLeavesTheSyncIncompleteAndTheRowPending() throws Exception {
        Activity tasks = tasks();
        raiseAll(tasks);
        // A PL/pgSQL trigger function that raises on every insert into tblDefects, so only the
        // snag module fails.
        CentralServer.execute("CREATE FUNCTION refuse_insert() RETURNS trigger LANGUAGE plpgsql AS $$"
                + " BEGIN RAISE EXCEPTION 'insert refused'; END $$");
        CentralServer.execute("CREATE TRIGGER refuse_insert BEFORE INSERT ON tblDefects EXECUTE FUNCTION refuse_insert()");
        click(currentTab((Activity) QCHelper.QCTabBarAct), "Sync Data");
        waitFor(() -> String.valueOf(shadowOf((AlertDialog) latestDialog()).getMessage())
                .startsWith("Internet Failure, Sync Incomplete. Please try again."), 60000);
        screenshotDialog(latestDialog(), "sync-row-refused");
        // The failure is per module: QA, HS and NC still reach the server and drop to zero.
        assertEquals(1, central("tblQaWorkMain")); // the other rows went up
        assertEquals(List.of("QA (0)", "HS (0)", "SG (1)", "NC (0)", "WP"), syncMenu(tasks, null));
    }

    @Test
    public void inactiveUserIsRefused() throws Exception {
        Activity tasks = tasks();
        raiseSnag(tasks, QCHelper.GetCurrentDateTime());
        // Marks user 1 inactive on the server only; the local login has already passed.
        CentralServer.execute("UPDATE tblUsers SET Active = ? WHERE uid = ?", "Inactive", 1);
        syncMenu(tasks, "SG (1)");
        waitFor(() -> "Authorization failed. Please contact Admin".equals(String.valueOf(shadowOf((AlertDialog) latestDialog()).getMessage())), 30000);
        screenshotDialog(latestDialog(), "sync-inactive-user");
        // Takes the last ProgressDialog shown; get() throws if none was ever shown.
        Dialog progress = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).reduce((a, b) -> b).get();
        assertFalse("the progress no longer blocks the screen", progress.isShowing());
        assertEquals(0, central("tblDefects"));
        // The snag stays pending locally with NewRec 'Yes'.
        assertEquals(1, count("tblDefects WHERE NewRec='Yes'"));
    }

    /** Pending rows on an install that stored {@code oldVersion}; then the app restarts. */
    private Activity restartAfterUpgradeFrom(String oldVersion) throws Exception {
        // Raises every module first, so the upgrade has pending rows of several kinds.
        Activity tasks = tasks();
        raiseAll(tasks);
        return restartAfterUpgradeFrom(tasks, oldVersion);
    }

    private Activity restartAfterUpgradeFrom(Activity tasks, String oldVersion) throws Exception {
        // Switches the table classes to the master database, where tblAppSettings lives, and
        // rewrites its single settings row with the old version (read, delete all, insert).
        QCHelper.PathFileDbQCop = QCHelper.PathMasterDbQCop;
        SQLiteDatabase master = new QCSQLiteDB(tasks).getWritableDatabase();
        tblAppSettings settings = new tblAppSettings().querySelectAll(master);
        settings.VerNo = oldVersion;
        settings.deleteAllData(master);
        settings.insertValues(master);
        master.close();
        // Lists QA with the version the upgrade moves to; the tests expect only the QA tables to
        // be uploaded and rebuilt, and VerNo to become 1.0.0.5.
        CentralServer.execute("INSERT INTO tblUpdationList (tblName, VerNo) VALUES (?, ?)", "QA", "1.0.0.5");
        // A new process, so the app's startup runs the upgrade check against the rewritten
        // settings.
        freshProcess();
        return launch();
    }

    @Test
    public void upgradeUploadsListedTablesRebuildsThemAndOpensLogin() throws Exception {
        Activity initial = restartAfterUpgradeFrom("2.4.8.1");
        waitFor(() -> shadowOf(initial).peekNextStartedActivity() != null, 30000);
        assertEquals(QCLoginAct.class.getName(), shadowOf(initial).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, central("tblQaWorkMain"));
        assertEquals(1, central("tblQaWorkMainAuditTrail"));
        // The local QA table is rebuilt empty, while the snag, whose table is not listed, stays
        // pending.
        assertEquals(0, count("tblQaWorkMain"));
        assertEquals(1, count("tblDefects WHERE NewRec='Yes'"));
        assertEquals("1.0.0.5", verNo());
    }

    @Test
    public void upgradeUploadsPendingInspectionsOfEveryProjectAndOpensLoginOnce() throws Exception {
        Activity tasks = tasks();
        raiseQa(tasks, 1, "D'1", null);
        // In the next process the maker logs in to project 2 and raises a second QA inspection
        // there, so both project databases hold pending rows.
        freshProcess(); // the maker comes back later and works on the other project
        Activity initial = launch();
        waitFor(() -> shadowOf(initial).peekNextStartedActivity() != null, 30000);
        raiseQa(login(startNext(initial), "maker", "maker123", "Lake View"), 2, "D2", null);
        Activity upgraded = restartAfterUpgradeFrom(tasks, "2.4.8.1");
        waitFor(() -> shadowOf(upgraded).peekNextStartedActivity() != null, 30000);
        assertEquals(1, central("tblQaWorkMain WHERE PrjID = 1 AND DwgNo = 'D''1'"));
        assertEquals(1, central("tblQaWorkMainAuditTrail WHERE PrjID = 1 AND DwgNo = 'D''1'"));
        assertEquals(1, central("tblQaWorkMain WHERE PrjID = 2"));
        assertEquals(1, central("tblQaWorkMainAuditTrail WHERE PrjID = 2"));
        assertEquals(QCLoginAct.class.getName(), shadowOf(upgraded).getNextStartedActivity().getComponent().getClassName());
        // The upgrade starts the login screen only once, so a second started activity is absent.
        assertNull(shadowOf(upgraded).getNextStartedActivity());
    }

    @Test
    public void upgradeFromAnUnknownVersionOffersTheHardReset() throws Exception {
        Activity initial = restartAfterUpgradeFrom("2.3.0.0");
        // For this older version the app offers a hard reset behind a Confirm button instead of
        // uploading.
        waitFor(() -> "Confirm".contentEquals(((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).getText()), 30000);
        screenshotDialog(latestDialog(), "upgrade-hard-reset");
        assertNull(shadowOf(initial).getNextStartedActivity());
        assertEquals(0, central("tblQaWorkMain"));
        assertEquals(1, count("tblQaWorkMain WHERE NewRec='Yes'"));
        // Nothing is uploaded or rebuilt, and the stored version is left as it was.
        assertEquals("2.3.0.0", verNo());
    }

    private String verNo() {
        // Reads the version from the master database, not the project one.
        return value(new File(QCHelper.PathMasterDbQCop), "SELECT VerNo FROM tblAppSettings");
    }

    private void screenshotDialog(Dialog dialog, String name) {
        View view = dialog.getWindow().getDecorView();
        // Width fixed at 800 pixels and height capped at 600, so the bitmap takes the dialog's
        // measured height; NATIVE graphics mode makes the draw produce real pixels.
        view.measure(MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(600, MeasureSpec.AT_MOST));
        view.layout(0, 0, 800, view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(800, view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // Wrapped as unchecked so callers need no throws clause.
            throw new RuntimeException(e);
        }
    }
}
