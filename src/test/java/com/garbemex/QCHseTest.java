/*
 * Robolectric tests for HSE inspections, as a contractor raises them and a checker checks and
 * confirms them. downloaded logs in, sets tablet ID 5, forces a full project download and closes
 * the tab bar, so each flow starts from the task menu with a local project database. hseAtFlat and
 * raised carry a new inspection from location choice to item cards, and takePhoto plays the camera
 * by writing a JPEG to the Uri the app asks for. Results are checked through toasts, screens and
 * local queries on the project's SQLite file. seed puts a server-side inspection in place before
 * the download so that the checker has one to work on. holdAsyncTasks and runHeldTasks decide
 * which list load runs when.
 */
package com.garbemex;

import static com.garbemex.QCTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TabHost;

import androidx.test.platform.app.InstrumentationRegistry;

import com.garbemex.activities.QCHsAuditMainAct;
import com.garbemex.activities.QCHsConfirmAct;
import com.garbemex.activities.QCHsInspectionSubAct;
import com.garbemex.activities.QCHsReportAct;
import com.garbemex.activities.QCImagesAct;
import com.garbemex.classes.QCHelper;
import com.garbemex.qcop.m3m2.R;
import com.garbemex.tables.tblHsWorkMain;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;

import centralserver.CentralServer;

/** HSE inspections, raised by the contractor and checked by the checker, as the task menu opens them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h1280dp-mdpi")
public class QCHseTest {

    @Before
    public void startCentralServer() {
        // Each test starts the central server again before any seeding or login happens.
        CentralServer.start();
    }

    /** Login, tablet ID 5, forced full download on the Sync tab; returns the task menu. */
    private Activity downloaded(String user, String password) throws Exception {
        Activity tasks = login(firstStart(), user, password, "Green Towers");
        Activity tabBar = setTabletId(tasks, "5");
        downloadProject(currentTab(tabBar), "Green Towers");
        // The tab bar used for the download is closed, so later screens open fresh from the task
        // menu.
        tabBar.finish();
        return tasks;
    }

    /** HSE button, location Flat A-101, Next; returns the tab bar, now on the Inspection tab. */
    private Activity hseAtFlat(Activity tasks) throws Exception {
        Activity tabBar = open(tasks, "HSE Inspection");
        atFlatA101(currentTab(tabBar));
        // Tab 1 is Inspection; the tests later expect tab 3, Report, after an inspection is saved
        // or when Pending is pressed.
        assertEquals(1, tab(tabBar));
        return tabBar;
    }

    private int tab(Activity tabBar) {
        return ((TabHost) tabBar.findViewById(android.R.id.tabhost)).getCurrentTab();
    }

    /** Fills the inspection form (Scaffolding for Chris Checker at "Bay 3"), submits it; returns the sub screen it opens. */
    private Activity raised(Activity inspection) throws Exception {
        select(inspection.findViewById(R.id.cmbHsCategory), "Safety Inspection");
        select(inspection.findViewById(R.id.cmbHsCheckList), "Scaffolding");
        select(inspection.findViewById(R.id.cmbHsIntimateTo), "Chris Checker");
        ((EditText) inspection.findViewById(R.id.txtHsLocation)).setText("Bay 3");
        click(inspection, "Submit");
        // Submitting must start the item sub screen, and startNext returns that screen.
        return startNext(inspection);
    }

    /** The sub screen's item cards once built (the Save row comes last). */
    private LinearLayout cards(Activity sub) {
        // Waits up to 20 s for the loading panel to hide, because the item cards are built
        // asynchronously.
        waitFor(() -> sub.findViewById(R.id.HsSubloadingPanel).getVisibility() == View.GONE, 20000);
        return sub.findViewById(R.id.LL_HsSub_ListMain);
    }

    /** The Report tab's card list once it holds the one inspection card. */
    private LinearLayout reportCards(Activity report) {
        LinearLayout list = report.findViewById(R.id.LL_Rpt_HsListMain);
        // Waits for exactly one card, so a report that lists the same inspection twice never meets
        // the condition.
        waitFor(() -> list.getChildCount() == 1, 20000);
        return list;
    }

    /** Card rows: 2 camera/gallery, 4 maker comment, 5 maker buttons, 7 checker comment, 8 checker buttons. */
    private View row(LinearLayout cards, int card, int row, int child) {
        // The view is found by position: card, then row inside the card, then child inside the
        // row. Changing a card's layout breaks these indices.
        return ((ViewGroup) ((ViewGroup) cards.getChildAt(card)).getChildAt(row)).getChildAt(child);
    }

    private void press(View v) {
        v.performClick();
        // Idling the main looper runs the work the click posted, such as toasts and started
        // activities, before the test checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Plays the camera for a card: a JPEG where the app asked, then RESULT_OK. */
    private void takePhoto(Activity sub, LinearLayout cards, int card) throws Exception {
        // Row 2, child 0 of the card is the camera button; it must start an intent that carries
        // EXTRA_OUTPUT.
        press(row(cards, card, 2, 0));
        Intent camera = shadowOf(sub).getNextStartedActivity();
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        try (OutputStream os = sub.getContentResolver().openOutputStream(out)) {
            // A 640×480 JPEG at quality 90 is written to the Uri the app supplied, as a real
            // camera would.
            picture.compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        // The result has no data intent, so the app must read the photo from the Uri it passed
        // out.
        shadowOf(sub).receiveResult(camera, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** First value a query gives on the project database. */
    private String local(String sql) {
        // Opens the database for project 1 read-only on each call and closes it afterwards, so the
        // app's own connection is not disturbed.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(Environment.getExternalStorageDirectory(),
                "QCopM3M/ProjectFiles/Database/Project_Id_1/QCop.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery(sql, null)) {
            // Returns null when the query gives no rows; COUNT queries always give one row.
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            db.close();
        }
    }

    @Test
    public void contractorRaisesHseInspection() throws Exception {
        Activity tabBar = hseAtFlat(downloaded("contractor", "contractor123"));
        Activity inspection = currentTab(tabBar);

        // An empty form is refused with a toast, and no screen is started.
        click(inspection, "Submit");
        assertEquals("Please select a category", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(inspection).getNextStartedActivity());

        Activity sub = raised(inspection);
        screenshot(inspection, "hse-01-inspection");
        assertEquals("Data has been submitted successfully!", ShadowToast.getTextOfLatestToast());
        // TabID is 5, the tablet ID set by downloaded, and MainID 1 is the tablet's first
        // inspection. The remaining fields are the form values, and the Status starts as New.
        assertEquals("5/1|1|1|Bay 3|3|2|New", local("SELECT TabID||'/'||MainID||'|'||GroupID||'|'||Level3ID||'|'||Location1"
                + "||'|'||RaisedBy||'|'||IntimatedTo||'|'||Status FROM tblHsWorkMain"));
        assertTrue(sub instanceof QCHsInspectionSubAct);
        // Scaffolding's two items give two cards, plus the Save row that comes last.
        assertEquals(2 + 1, cards(sub).getChildCount());
        screenshot(sub, "hse-02-items");
    }

    @Test
    public void checkerMayNotRaise() throws Exception {
        Activity inspection = currentTab(hseAtFlat(downloaded("checker", "checker123")));
        select(inspection.findViewById(R.id.cmbHsCategory), "Safety Inspection");
        select(inspection.findViewById(R.id.cmbHsCheckList), "Scaffolding");
        click(inspection, "Submit");
        assertEquals("No permission to raise an inspection.", ShadowToast.getTextOfLatestToast());
        // The refused submit must write nothing to the local table.
        assertEquals("0", local("SELECT COUNT(*) FROM tblHsWorkMain"));
        assertNull(shadowOf(inspection).getNextStartedActivity());
    }

    @Test
    public void contractorChecksItemsWithPhotos() throws Exception {
        Activity tabBar = hseAtFlat(downloaded("contractor", "contractor123"));
        Activity inspection = currentTab(tabBar);
        Activity sub = raised(inspection);
        LinearLayout cards = cards(sub);

        // Child 1 of row 5 is the maker's NO button; a NO without a photo is refused.
        press(row(cards, 0, 5, 1));
        assertEquals("A Photo is must for a NO status", ShadowToast.getTextOfLatestToast());
        takePhoto(sub, cards, 0);
        assertEquals("Photo Saved", ShadowToast.getTextOfLatestToast());
        ((EditText) row(cards, 0, 4, 0)).setText("Base plate missing at grid 4");
        // With a photo and a comment now in place, the same NO press is accepted.
        press(row(cards, 0, 5, 1));
        // Card 1 is marked Yes; it needs no photo.
        press(row(cards, 1, 5, 0));
        screenshot(sub, "hse-03-items-checked");

        // Child 1 of row 2 opens the photo viewer for card 0.
        press(row(cards, 0, 2, 1));
        Activity images = startNext(sub);
        assertTrue(images instanceof QCImagesAct);
        screenshot(images, "hse-04-photo");

        click(sub, "Save & Next  >");
        assertTrue(sub.isFinishing());
        // Ordered by InspID, card 0 holds the NO with its comment and card 1 a Yes with an empty
        // specification; both are Completed and Modified.
        assertEquals("No Completed Yes Base plate missing at grid 4,Yes Completed Yes ", local("SELECT group_concat(Status_Cont||' '"
                + "||CurrentStatus||' '||Modified||' '||Specification) FROM (SELECT * FROM tblHsWorkSub ORDER BY InspID)"));
        assertEquals("1_5_1_1_HS.jpg|Yes", local("SELECT ImageName||'|'||New FROM tblPivotHsImage"));
        Bitmap stored = BitmapFactory.decodeFile(new File(QCHelper.PathPhotosOfProject, "1_5_1_1_HS.jpg").getPath());
        // The stored photo is 480 wide although a 640-wide picture was taken.
        assertEquals(480, stored.getWidth());

        // Resuming the inspection screen after the save must switch the tab bar to the Report tab,
        // index 3.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(inspection);
        assertEquals(3, tab(tabBar));
        Activity report = currentTab(tabBar);
        assertTrue(report instanceof QCHsReportAct);
        reportCards(report);
        screenshot(report, "hse-05-report");
    }

    @Test
    public void itemPhotoIsKeptWhenTheScreenIsRecreatedWhileTheCameraIsOpen() throws Exception {
        Activity sub = raised(currentTab(hseAtFlat(downloaded("contractor", "contractor123"))));
        // The camera is opened from card 0; cameraAcrossRecreation then answers it.
        press(row(cards(sub), 0, 2, 0));
        cameraAcrossRecreation(sub);
        assertEquals("1_5_1_1_HS.jpg|Yes", local("SELECT ImageName||'|'||New FROM tblPivotHsImage"));
        Bitmap stored = BitmapFactory.decodeFile(new File(QCHelper.PathPhotosOfProject, "1_5_1_1_HS.jpg").getPath());
        // Both sides are checked, so a photo that is stored but resized wrongly still fails.
        assertEquals("480x360", stored.getWidth() + "x" + stored.getHeight());
    }

    /** On the server: inspection 7/4 raised by the contractor for the checker, its two items and trail rows. */
    private void seed() {
        // Values shared by the main row and its trail row, in the order of cols. The RaisedBy and
        // ChkdBy values are 3, Contractor is 175, Status is New and IntimatedTo is 2.
        String loc = "0, 1, 1, 1, 0, 0, 0, 'Bay 9', 3, 3, '2026-01-05 09:00', '2026-01-05 10:00', 1, 1, '', 175, 'New', 2";
        String cols = "Cycle, Level1ID, Level2ID, Level3ID, Level4ID, Level5ID, Level6ID, Location1, RaisedBy, ChkdBy, OrigDate,"
                + " ChkdDate, CategoryID, GroupID, Notes, Contractor, Status, IntimatedTo";
        // The main row alone also gets NextActionBy 'C', which puts inspection 7/4 among the
        // pending ones.
        CentralServer.execute("INSERT INTO tblHsWorkMain (MainID, PrjID, TabID, " + cols + ", NextActionBy) VALUES (4, 1, 7, " + loc + ", 'C')");
        CentralServer.execute("INSERT INTO tblHsWorkMainAuditTrail (Audit_ID, MainID, PrjID, TabID, " + cols + ") VALUES (1, 4, 1, 7, " + loc + ")");
        String sub = " (Audit_ID, MainID, InspID, PrjID, TabID, Cycle, ChkdBy, ChkdDate, GroupID, ItemID, Specification, Description,"
                + " CurrentStatus, Status_Cont, Status_Client) VALUES (3, 4, ?, 1, 7, 0, 3, '2026-01-05 10:00', 1, ?, 'Done', '', 'Completed', 'Yes', '')";
        for (int item = 1; item <= 2; item++) {
            // One template serves both tables: the replace calls drop the Audit_ID column and its
            // value 3. The items get InspID 11 and 12 and ItemID 1 and 2.
            CentralServer.execute("INSERT INTO tblHsWorkSub" + sub.replace("Audit_ID, ", "").replace("(3, ", "("), 10 + item, item);
        }
        // Only item 1 (InspID 11) gets a trail row, and it keeps Audit_ID 3.
        CentralServer.execute("INSERT INTO tblHsWorkSubAuditTrail" + sub, 11, 1);
    }

    @Test
    public void checkerWorksPendingInspectionTrailAndConfirm() throws Exception {
        seed();
        Activity tasks = downloaded("checker", "checker123");
        // The Pending button must count the one seeded inspection after the download.
        assertEquals("1", ((Button) tasks.findViewById(R.id.btnTaskHsePending)).getText().toString());
        press(tasks.findViewById(R.id.btnTaskHsePending));
        Activity tabBar = startNext(tasks);
        // Pending opens straight on the Report tab.
        assertEquals(3, tab(tabBar));
        Activity report = currentTab(tabBar);
        LinearLayout list = reportCards(report);
        screenshot(report, "hse-10-pending");

        click(report, "Trail");
        Activity trail = startNext(report);
        assertTrue(trail instanceof QCHsAuditMainAct);
        waitFor(() -> trail.findViewById(R.id.HsAuditMainloadingPanel).getVisibility() == View.GONE, 20000);
        // The trail lists the single seeded trail row.
        assertEquals(1, ((ViewGroup) trail.findViewById(R.id.LL_HsAuditM_ListMain)).getChildCount());
        screenshot(trail, "hse-11-trail");
        click(trail, "Back");

        press(list.getChildAt(0));
        Activity sub = startNext(report);
        assertTrue(sub instanceof QCHsInspectionSubAct);
        LinearLayout cards = cards(sub);
        takePhoto(sub, cards, 0);
        // Child 0 of row 8 is the checker's first button, pressed for both items.
        press(row(cards, 0, 8, 0));
        press(row(cards, 1, 8, 0));
        click(sub, "Save & Next  >");
        assertTrue(sub.isFinishing());
        // Resuming the report reloads its list after the sub screen has saved.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(report);
        reportCards(report);

        click(report, "Confirm");
        Activity confirm = startNext(report);
        assertTrue(confirm instanceof QCHsConfirmAct);
        // No must be disabled when Confirm opens.
        assertFalse(confirm.findViewById(R.id.btnHsConfNo).isEnabled());
        click(confirm, "Yes");
        ((EditText) confirm.findViewById(R.id.txtHsConfNotes)).setText("Scaffold safe");
        screenshot(confirm, "hse-12-confirm");
        click(confirm, "Continue");
        assertTrue(confirm.isFinishing());
        // Confirming closes the inspection, stores the note, sets ChkdBy to 2 and marks the row
        // Modified and Confirmed.
        assertEquals("Closed|Scaffold safe|2|Yes|Yes", local("SELECT Status||'|'||Notes||'|'||ChkdBy||'|'||Modified||'|'||Confirmed"
                + " FROM tblHsWorkMain WHERE MainID=4"));
        // Both seeded items must be closed and confirmed along with the main row.
        assertEquals("2", local("SELECT COUNT(*) FROM tblHsWorkSub WHERE MainID=4 AND CurrentStatus='Closed'"
                + " AND Status_Client='Yes' AND Modified='Yes' AND Confirmed='Yes'"));
        // The new photo is tied to InspID 11 and to trail Audit_ID 3, the trail row seeded for
        // that item.
        assertEquals("11|3|Yes|Yes", local("SELECT InspID||'|'||AuditTrail_ID||'|'||New||'|'||Confirmed FROM tblPivotHsImage"));
    }

    @Test
    public void contractorDeletesUnsyncedInspection() throws Exception {
        Activity tabBar = hseAtFlat(downloaded("contractor", "contractor123"));
        Activity inspection = currentTab(tabBar);
        Activity sub = raised(inspection);
        // The photo gives tblPivotHsImage a row, so the delete is tested on all three tables.
        takePhoto(sub, cards(sub), 0); // then Back
        sub.finish();
        // Resuming the inspection screen moves the tab bar to Report, as after a save.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(inspection);
        Activity report = currentTab(tabBar);
        LinearLayout list = reportCards(report);

        click(report, "Trail");
        // An inspection that was never synced has no trail.
        assertEquals("No Inspection Trail found", ShadowToast.getTextOfLatestToast());
        click(report, "Confirm");
        // Confirm is refused in a dialog because neither item has been attended.
        assertEquals("All items must be attended", shadowOf((AlertDialog) latestDialog()).getMessage().toString());

        click(report, "Delete");
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The main row, its item rows and its image row must all be gone.
        assertEquals("0|0|0", local("SELECT (SELECT COUNT(*) FROM tblHsWorkMain)||'|'||(SELECT COUNT(*) FROM tblHsWorkSub)"
                + "||'|'||(SELECT COUNT(*) FROM tblPivotHsImage)"));
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void reportListsInspectionsWhenNoLevelIsPicked() throws Exception {
        seed();
        Activity tabBar = open(downloaded("checker", "checker123"), "HSE Inspection");
        // Next is clicked without a flat being picked, so the report has to list inspections at
        // every level.
        click(currentTab(tabBar), "Next");
        // The Report tab is reached by pressing tab widget 3, as a user would.
        press(((TabHost) tabBar.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(3));
        Activity report = currentTab(tabBar);
        waitFor(() -> report.findViewById(R.id.loadingPanelHs).getVisibility() == View.GONE, 20000);
        assertEquals(1, ((LinearLayout) report.findViewById(R.id.LL_Rpt_HsListMain)).getChildCount());
    }

    @Test
    public void reportSkipsACardThatFailsAndDropsTheLoadOfTheEarlierFilter() throws Exception {
        seed();
        // 7/5 (latest ChkdDate, listed first) has no NextActionBy: its card fails for the contractor; 7/6 is re-opened
        CentralServer.execute("INSERT INTO tblHsWorkMain (MainID, PrjID, TabID, Level1ID, Level2ID, Level3ID, RaisedBy, ChkdBy,"
                + " GroupID, Status, NextActionBy, ChkdDate) VALUES (5, 1, 7, 1, 1, 1, 3, 3, 1, 'New', NULL, '2026-01-06 10:00'),"
                + " (6, 1, 7, 1, 1, 1, 3, 3, 1, 'Re-Open', 'M', '2026-01-04 10:00')");
        Activity tabBar = hseAtFlat(downloaded("contractor", "contractor123"));
        // Holding async tasks before the tab switch keeps the report's first load queued until
        // runHeldTasks.
        holdAsyncTasks();
        press(((TabHost) tabBar.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(3));
        Activity report = currentTab(tabBar);
        runHeldTasks();
        LinearLayout list = report.findViewById(R.id.LL_Rpt_HsListMain);
        assertEquals(View.GONE, report.findViewById(R.id.loadingPanelHs).getVisibility());
        // Of 7/4, 7/5 and 7/6, the failing 7/5 is skipped and the other two are listed.
        assertEquals(2, list.getChildCount());

        // the Re-Open load is still waiting when New is picked: only the New card 7/4 is listed
        holdAsyncTasks();
        selectOnce(report.findViewById(R.id.cmbHsRptStatus), "Re-Open");
        selectOnce(report.findViewById(R.id.cmbHsRptStatus), "New");
        // Both queued loads run now; the earlier Re-Open load has to be discarded.
        runHeldTasks();
        assertEquals(1, list.getChildCount());
        // The one card left is tagged with its tblHsWorkMain row, and that row must be 7/4 and not
        // the Re-Open 7/6.
        assertEquals(4, ((tblHsWorkMain) list.getChildAt(0).getTag()).MainID);
    }
}
