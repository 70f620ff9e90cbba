/*
 * Robolectric tests that drive the snag workflow through the app's own activities, then read the
 * project's SQLite database on device storage to check what was written. Each test logs a user in
 * with relogin and usually downloads the project with withDownload. It registers a snag on the
 * Inspection tab with register, then logs in as other users who act on it from the Report tab
 * reached through pending. Storage survives each relogin, so one test's users share the same
 * database and snags. Rows are flattened to strings by query, snag and count and compared
 * literally, with expected dates built by day.
 */
package com.garbemex;

import static com.garbemex.QCTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.garbemex.activities.QCImagesAct;
import com.garbemex.activities.QCRegistrationAct;
import com.garbemex.activities.QCSnagReAssignAct;
import com.garbemex.activities.QCSnagReportAct;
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
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import centralserver.CentralServer;

/** Registering snags and the snag worklist: checker registers, sub contractor fixes, raiser closes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h1280dp-mdpi")
public class QCSnagTest {

    /**
     * Starts CentralServer before every test; logins and downloads run after it, and the last test
     * inserts server rows that its download then brings to the tablet.
     */
    @Before
    public void startCentralServer() {
        CentralServer.start();
    }

    /** Rows of the project database as "a|b;c|d;". */
    private static String query(String sql) {
        // Project 1's database is opened read-only and closed in the finally block, so each call
        // opens it afresh and reads whatever the app has written so far.
        File file = new File(Environment.getExternalStorageDirectory(), "QCopM3M/ProjectFiles/Database/Project_Id_1/QCop.db");
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery(sql, null)) {
            String out = "";
            while (c.moveToNext()) {
                // Two rows (1,a) and (2,b) give "1|a;2|b;", and an empty result gives "". A SQL
                // NULL comes back from getString as null and is concatenated as the text "null".
                for (int i = 0; i < c.getColumnCount(); i++) out += (i == 0 ? "" : "|") + c.getString(i);
                out += ";";
            }
            return out;
        } finally {
            db.close();
        }
    }

    /** New tablet: the task menu asks the tablet ID, the forced full download runs; returns the task menu. */
    private Activity withDownload(Activity tasks) throws Exception {
        // Tablet ID 9 is what later shows up as TabID in tblDefects. The tab bar is finished after
        // the download, and the caller goes on from the task menu it passed in.
        Activity tabBar = setTabletId(tasks, "9");
        downloadProject(currentTab(tabBar), "Green Towers");
        tabBar.finish();
        return tasks;
    }

    /** Same tablet (storage kept), a new app process from the launcher, login; returns the task menu. */
    private Activity relogin(String user, String password) throws Exception {
        // Storage is not cleared, so a database downloaded earlier in the test, and any snags in
        // it, stay visible to the next user.
        return login(firstStart(), user, password, "Green Towers");
    }

    /** Plays the camera: a JPEG where the app asked, then RESULT_OK. */
    private void playCamera(Activity activity) throws Exception {
        // The app's camera request is the next started activity, and its EXTRA_OUTPUT uri is where
        // the test writes a 640x480 JPEG at quality 90.
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri uri = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = activity.getContentResolver().openOutputStream(uri)) {
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result data is null, so the app must read the photo from the uri it supplied. Idling
        // the looper lets the result handler run and show its toast.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Photo Saved", ShadowToast.getTextOfLatestToast());
    }

    /** The first card's text column on the Report tab, once built. */
    private ViewGroup reportCard(Activity report) {
        // Waits, with a limit of 10000, until the list has a card. Child 2 of the first card holds
        // the snag's texts; its child 5 is the icon row used for the camera, and its child 0 holds
        // the label checked in the last test.
        LinearLayout list = report.findViewById(R.id.LL_Rpt_SnagListMain);
        waitFor(() -> list.getChildCount() > 0, 10000);
        return (ViewGroup) ((ViewGroup) list.getChildAt(0)).getChildAt(2);
    }

    /** Snag pending opens the tab bar on the Report tab; returns it. */
    private Activity pending(Activity tasks, String count) throws Exception {
        // The pending count is compared as the button's text, for example "1". Calling reportCard
        // blocks until the list is built before the tab is returned.
        assertEquals(count, ((TextView) tasks.findViewById(R.id.btnTaskSnagPending)).getText().toString());
        Activity report = currentTab(open(tasks, R.id.btnTaskSnagPending));
        assertTrue(report instanceof QCSnagReportAct);
        reportCard(report);
        return report;
    }

    /** Snags, location, fills the form with a due date in five days, Add; returns the Inspection tab. */
    private Activity register(Activity tasks, String intimated, String notes) throws Exception {
        // In the first test this tab is a QCRegistrationAct.
        Activity reg = location(open(tasks, R.id.btnTaskSnag));
        fillSnag(reg, intimated, notes);
        pickDate(reg, 5);
        click(reg, "Add");
        assertEquals("Added Successfully", ShadowToast.getTextOfLatestToast());
        return reg;
    }

    /**
     * Idling the main looper lets the click handler run before startNext picks up the activity it
     * launched.
     */
    private Activity open(Activity tasks, int button) throws Exception {
        tasks.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return startNext(tasks);
    }

    /** Location tab: Tower A, Floor 1, Flat A-101, Next; returns the next tab. */
    private Activity location(Activity tabBar) throws Exception {
        // atFlatA101 ends with Next, which switches tabs, so the second currentTab call returns
        // the tab after Location.
        atFlatA101(currentTab(tabBar));
        return currentTab(tabBar);
    }

    private void pickDate(Activity reg, int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        // the device's clock: the picker's calendar reads Robolectric's clock, the app the real time
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis() + 1000);
        click(reg, "Set Date");
        DatePickerDialog picker = (DatePickerDialog) latestDialog();
        // Calendar.MONTH is zero-based, which is the month form updateDate takes.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Trade, sub trade and defect are fixed. intimated is the name picked in cmbContractor and
     * becomes IntimatedTo, for example 3 for "Sam Contractor" and 2 for "Chris Checker" in these
     * tests.
     */
    private void fillSnag(Activity reg, String intimated, String notes) {
        select(reg.findViewById(R.id.cmbTrade), "Civil");
        select(reg.findViewById(R.id.cmbSubTrade), "Wall Plaster");
        select(reg.findViewById(R.id.cmbDefect), "Crack");
        select(reg.findViewById(R.id.cmbContractor), intimated);
        ((EditText) reg.findViewById(R.id.txtNotes)).setText(notes);
    }

    private static String day(int days) {
        // The L makes the multiplication long. day(5) is the date five days after now in
        // dd/MM/yyyy, the same format txtExpDate shows.
        return new SimpleDateFormat("dd/MM/yyyy").format(System.currentTimeMillis() + days * 86400000L);
    }

    private static String snag() {
        // "New|crack near window|2|175|3|0|;" reads Status New, ChkdBy 2, Contractor 175,
        // IntimatedTo 3, ReAssignedTo 0 and an empty Modified. Updates turn Modified into Y.
        return query("SELECT Status, Notes, ChkdBy, Contractor, IntimatedTo, ReAssignedTo, Modified FROM tblDefects");
    }

    private static String count(String table) {
        // The trailing ";" is stripped, so a single count reads as a bare number such as "0".
        return query("SELECT COUNT(*) FROM " + table).replace(";", "");
    }

    @Test
    public void checkerRegistersEditsPhotographsAndDeletesSnag() throws Exception {
        // Checker on tablet 9, so TabID 9 and RaisedBy 2 appear in the row below.
        Activity tasks = withDownload(relogin("checker", "checker123"));
        Activity tabBar = open(tasks, R.id.btnTaskSnag);
        Activity reg = location(tabBar);
        assertTrue(reg instanceof QCRegistrationAct);

        fillSnag(reg, "Sam Contractor", "crack near window");
        click(reg, "Add");
        // Without an expected date, Add is refused and no snag row is written.
        assertEquals("Please set an Expected Date", ShadowToast.getTextOfLatestToast());
        assertEquals("0", count("tblDefects"));

        // A date three days back is shown as today's date, while five days ahead is kept as
        // picked.
        pickDate(reg, -3);
        TextView date = reg.findViewById(R.id.txtExpDate);
        assertEquals(day(0), date.getText().toString());
        pickDate(reg, 5);
        assertEquals(day(5), date.getText().toString());
        click(reg, "Add");
        assertEquals("Added Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("1|9|1|1|Civil|Wall Plaster|Crack|" + day(5) + "|2|Yes;", query("SELECT DfctID, TabID,"
                + " Level1ID, Level3ID, MainItm, SubItm, Defect, ExpDate, RaisedBy, NewRec FROM tblDefects"));
        // Registering writes one audit row; each later action checked in these tests adds one
        // more.
        assertEquals("New|crack near window|2|175|3|0|;", snag());
        assertEquals("1", count("tblDefAuditTrail"));
        // After Add, the tab bar's current tab is the Report tab.
        Activity report = currentTab(tabBar);
        assertTrue(report instanceof QCSnagReportAct);
        reportCard(report);
        // Filtering to the flat rebuilds the list; reportCard waits again and exactly one card
        // remains.
        selectOnce(report.findViewById(R.id.cmbRptSnagFlats), "Tower A->Floor 1->Flat A-101");
        reportCard(report);
        assertEquals(1, ((LinearLayout) report.findViewById(R.id.LL_Rpt_SnagListMain)).getChildCount());
        screenshot(report, "snag-02-report");

        // back on the Inspection tab: the location's snag is listed; a tap loads it for Update
        LinearLayout list = reg.findViewById(R.id.LL_Snag_ListMain);
        assertEquals(1, list.getChildCount());
        ViewGroup card = (ViewGroup) ((ViewGroup) list.getChildAt(0)).getChildAt(0);
        // Clear empties the form first, so the notes and date checked next can only have come from
        // tapping the card.
        click(reg, "Clear");
        card.performClick();
        EditText notes = reg.findViewById(R.id.txtNotes);
        assertEquals("crack near window", notes.getText().toString());
        assertEquals(day(5), date.getText().toString());
        notes.setText("wide crack near window");
        screenshot(reg, "snag-01-register");
        click(reg, "Update");
        assertEquals("Updated Successfully", ShadowToast.getTextOfLatestToast());
        // Update keeps Status New, sets Modified to Y, adds a second audit row and empties the
        // form.
        assertEquals("New|wide crack near window|2|175|3|0|Y;", snag());
        assertEquals("2", count("tblDefAuditTrail"));
        assertEquals("", notes.getText().toString());

        card = (ViewGroup) ((ViewGroup) list.getChildAt(0)).getChildAt(0);
        // Child 4 of the card is its icon row: 0 opens the camera, 1 the image viewer and 2
        // deletes.
        ViewGroup icons = (ViewGroup) card.getChildAt(4);
        icons.getChildAt(0).performClick();
        playCamera(reg);
        // The stored photo name points to a non-empty file under the project's Photos folder.
        String photo = query("SELECT ImageName FROM tblPivotSnagImage").replace(";", "");
        assertTrue(new File(Environment.getExternalStorageDirectory(), "QCopM3M/ProjectFiles/Photos/Project_Id_1/" + photo).length() > 0);
        icons.getChildAt(1).performClick();
        assertEquals(QCImagesAct.class.getName(), shadowOf(reg).getNextStartedActivity().getComponent().getClassName());

        icons.getChildAt(2).performClick();
        assertEquals("Deleted Successfully", ShadowToast.getTextOfLatestToast());
        // Delete removes the snag together with its audit rows and photo rows, and empties the
        // list.
        assertEquals("0|0|0", count("tblDefects") + "|" + count("tblDefAuditTrail") + "|" + count("tblPivotSnagImage"));
        assertEquals(0, list.getChildCount());
    }

    /** The snag's photo, as the app rewrote it: "name WxH". */
    private static String snagPhoto() {
        String name = query("SELECT ImageName FROM tblPivotSnagImage").replace(";", "");
        // BitmapFactory.decodeFile returns null when the file cannot be decoded, which shows as
        // "none". A 640x480 camera image is expected back as 480x360.
        Bitmap photo = BitmapFactory.decodeFile(new File(QCHelper.PathPhotosOfProject, name).getPath());
        return name + " " + (photo == null ? "none" : photo.getWidth() + "x" + photo.getHeight());
    }

    @Test
    public void registrationKeepsThePhotoWhenRecreatedWhileTheCameraIsOpen() throws Exception {
        Activity reg = register(withDownload(relogin("checker", "checker123")), "Sam Contractor", "crack near window");
        ViewGroup card = (ViewGroup) ((ViewGroup) ((LinearLayout) reg.findViewById(R.id.LL_Snag_ListMain)).getChildAt(0)).getChildAt(0);
        ((ViewGroup) card.getChildAt(4)).getChildAt(0).performClick();
        // cameraAcrossRecreation recreates the activity while the camera is still open. The photo
        // must still be saved against the snag.
        cameraAcrossRecreation(reg);
        assertEquals("1_9_1_1.jpg 480x360", snagPhoto());
    }

    @Test
    public void reportKeepsThePhotoWhenRecreatedWhileTheCameraIsOpen() throws Exception {
        register(withDownload(relogin("checker", "checker123")), "Sam Contractor", "crack near window");
        Activity report = pending(relogin("contractor", "contractor123"), "1");
        ((ViewGroup) reportCard(report).getChildAt(5)).getChildAt(0).performClick();
        cameraAcrossRecreation(report);
        assertEquals("Photo Saved", ShadowToast.getTextOfLatestToast());
        assertEquals("1_9_1_1.jpg 480x360", snagPhoto());
    }

    @Test
    public void contractorCompletesAfterPhotoRaiserReopensThenCloses() throws Exception {
        register(withDownload(relogin("checker", "checker123")), "Sam Contractor", "crack near window");

        Activity report = pending(relogin("contractor", "contractor123"), "1");
        // Completed without a photo is refused and the row stays as registered.
        click(report, "Completed");
        assertEquals("Please take a Photo.", ShadowToast.getTextOfLatestToast());
        assertEquals("New|crack near window|2|175|3|0|;", snag());
        ((ViewGroup) reportCard(report).getChildAt(5)).getChildAt(0).performClick();
        playCamera(report);
        screenshot(report, "snag-03-contractor");
        click(report, "Completed");
        // Completed sets ChkdBy from 2 to 3 and Modified to Y, with one more audit row.
        assertEquals("Completed|crack near window|3|175|3|0|Y;", snag());
        assertEquals("2", count("tblDefAuditTrail"));

        report = pending(relogin("checker", "checker123"), "1");
        screenshot(report, "snag-04-raiser");
        click(report, "ReOpen");
        AlertDialog comment = (AlertDialog) latestDialog();
        ((EditText) shadowOf(comment).getView()).setText("still visible");
        comment.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Re-Open|still visible|2|175|3|0|Y;", snag());

        report = pending(relogin("contractor", "contractor123"), "1");
        // No photo is taken this round; the one from the first Completed is still stored.
        click(report, "Completed");
        report = pending(relogin("checker", "checker123"), "1");
        click(report, "Close");
        assertEquals("Closed|still visible|2|175|3|0|Y;", snag());
        // Close fills CloseDate and sets Closed to Y. The five audit rows are register, complete,
        // reopen, complete and close.
        assertEquals("Y;", query("SELECT Closed FROM tblDefects WHERE CloseDate IS NOT NULL"));
        assertEquals("5", count("tblDefAuditTrail"));
    }

    @Test
    public void intimatedCheckerReassignsToContractor() throws Exception {
        Activity dashboards = relogin("manager", "manager123");
        // A manager starts on dashboards; Home leads to the task menu picked up by startNext.
        click(dashboards, "Home");
        register(withDownload(startNext(dashboards)), "Chris Checker", "loose tile");
        // With the manager registering and intimating a checker, ChkdBy is 4, Contractor 0 and
        // IntimatedTo 2.
        assertEquals("New|loose tile|4|0|2|0|;", snag());

        Activity report = pending(relogin("checker", "checker123"), "1");
        click(report, "ReAssign");
        Activity reassign = startNext(report);
        assertTrue(reassign instanceof QCSnagReAssignAct);
        select(reassign.findViewById(R.id.cmbSnagReAssignTo), "Sam Contractor");
        click(reassign, "Reassign");
        assertTrue(reassign.isFinishing());
        // Reassigning sets Contractor 175, ReAssignedTo 3 and Modified Y, adds an audit row and
        // finishes the reassign screen.
        assertEquals("New|loose tile|4|175|2|3|Y;", snag());
        assertEquals("2", count("tblDefAuditTrail"));

        // The snag is now pending for the contractor.
        pending(relogin("contractor", "contractor123"), "1");
    }

    @Test
    public void makerLoadsOwnSnagIntoFormAndUpdatesIt() throws Exception {
        Activity reg = register(withDownload(relogin("maker", "maker123")), "Sam Contractor", "gap");
        LinearLayout list = reg.findViewById(R.id.LL_Snag_ListMain);
        click(reg, "Clear");
        // A different name is picked before the tap, so the check below proves that tapping the
        // card reloads the snag's own contractor.
        select(reg.findViewById(R.id.cmbContractor), "Mona Maker");
        ((ViewGroup) list.getChildAt(0)).getChildAt(0).performClick();
        assertEquals("Sam Contractor", ((Spinner) reg.findViewById(R.id.cmbContractor)).getSelectedItem().toString());
        assertEquals(day(5), ((TextView) reg.findViewById(R.id.txtExpDate)).getText().toString());
        click(reg, "Update");
        assertEquals("Updated Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("2", count("tblDefAuditTrail"));
    }

    @Test
    public void reportListsSnagsWhenNoLevelIsPicked() throws Exception {
        register(withDownload(relogin("checker", "checker123")), "Sam Contractor", "crack near window");
        Activity tabBar = open(relogin("checker", "checker123"), R.id.btnTaskSnag);
        // Next is pressed without picking any level, then tab 3 opens the Report tab directly.
        click(currentTab(tabBar), "Next");
        ((TabHost) tabBar.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(3).performClick();
        Activity report = currentTab(tabBar);
        assertTrue(report instanceof QCSnagReportAct);
        // The loading panel turns GONE once the load finishes, and the snag still shows without a
        // level filter.
        waitFor(() -> report.findViewById(R.id.loadingPanelSnag).getVisibility() == View.GONE, 10000);
        assertEquals(1, ((LinearLayout) report.findViewById(R.id.LL_Rpt_SnagListMain)).getChildCount());
    }

    @Test
    public void reportFilteredToAFlatWhileItsFirstLoadWaitsShowsOnlyThatFlatsSnag() throws Exception {
        for (int flat = 1; flat <= 2; flat++) { // Flat A-101 and Flat A-102, raised by the checker on tablet 7
            // Both rows are inserted on the server before the download: tablet 7, with flat used
            // for DfctID and Level3ID alike.
            CentralServer.execute("INSERT INTO tblDefects (DfctID, PrjID, TabID, Level1ID, Level2ID, Level3ID, Level4ID, Level5ID,"
                    + " Level6ID, MainItm, SubItm, Defect, Notes, Status, OrigDate, ChkdDate, ExpDate, RaisedBy, ChkdBy, Contractor,"
                    + " IntimatedTo, ReAssignedTo) VALUES (?, 1, 7, 1, 1, ?, 0, 0, 0, 'Civil', 'Wall Plaster', 'Crack', '', 'New',"
                    + " now(), now(), '', 2, 2, 175, 3, 0)", flat, flat);
        }
        Activity tabBar = open(withDownload(relogin("checker", "checker123")), R.id.btnTaskSnag);
        click(currentTab(tabBar), "Next");
        ((TabHost) tabBar.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(3).performClick();
        // Background tasks are held before the Report tab starts, so its unfiltered first load is
        // still waiting when the flat is picked.
        holdAsyncTasks();
        Activity report = currentTab(tabBar); // its load of both snags waits
        selectOnce(report.findViewById(R.id.cmbRptSnagFlats), "Tower A->Floor 1->Flat A-102");
        // Releasing the held tasks lets the first load finish after the filter. Only Flat A-102's
        // card may remain, labelled "7/2" from the row inserted with tablet 7 and value 2.
        runHeldTasks();
        assertEquals(1, ((LinearLayout) report.findViewById(R.id.LL_Rpt_SnagListMain)).getChildCount());
        assertEquals("7/2", ((TextView) ((ViewGroup) reportCard(report).getChildAt(0)).getChildAt(0)).getText().toString());
    }
}
