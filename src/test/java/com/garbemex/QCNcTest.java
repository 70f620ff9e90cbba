/*
 * Drives the app under Robolectric to check NC observations from start to finish: raising one on
 * the Observations tabs, working its card on the Report tab, and sending changes to the in-process
 * central server through the task menu's sync. Each test seeds tblObsWorkMain on the central
 * server, logs in on a new tablet with firstLogin, acts on the screens, then reads back either the
 * tablet's SQLite table with localRow or the server's rows with centralRow. The fields tabBar and
 * nc carry the open tab bar and the raise screen between helpers. So raise must run before
 * anything that reads nc, and syncObservations needs tabBar already set, which firstLogin does.
 */
package com.garbemex;

import static com.garbemex.QCTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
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
import android.widget.*;

import com.garbemex.activities.*;
import com.garbemex.classes.QCHelper;
import com.garbemex.qcop.m3m2.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import centralserver.CentralServer;
import fileserver.FileServer;

/** Raising an NC observation and the NC worklist, as the task menu opens them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h1280dp-mdpi")
public class QCNcTest {

    /**
     * Replaced by each helper that opens the tab bar (firstLogin, raise, pending, open);
     * syncObservations finishes whichever one it holds at that moment.
     */
    private Activity tabBar; // open over the task menu, if any
    /**
     * Read after raise returns, for example to pick again on the same screen once tab 1 is shown
     * again.
     */
    private Activity nc; // the raise screen raise() filled

    /**
     * Runs before every test, so each test can seed the central server and use the file server
     * rooted at target/fileserver-nc.
     */
    @Before
    public void startServers() {
        // Spinners call their listener on layout, as Android does (the app skips the first call), not on setSelection.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        CentralServer.start();
        FileServer.start(new File("target/fileserver-nc"));
    }

    /**
     * System properties are shared by the whole JVM, so clearing the flag after each test keeps it
     * out of test classes run later in the same JVM.
     */
    @After
    public void spinnersAsBefore() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** The checker on a new tablet: tablet ID, the forced full download on the Sync tab; returns the task menu. */
    private Activity firstLogin(String tabletId) throws Exception {
        // The checker logs in on Green Towers; setTabletId's result is kept as tabBar so that its
        // current tab, the Sync tab, can run the forced download.
        Activity tasks = login(firstStart(), "checker", "checker123", "Green Towers");
        tabBar = setTabletId(tasks, tabletId);
        downloadProject(currentTab(tabBar), "Green Towers");
        // Finishing the tab bar leaves the task menu in front for the caller's next press, while
        // tabBar still points at the finished activity until a helper replaces it.
        tabBar.finish();
        return tasks;
    }

    /** Presses what uploads and downloads; waits for the download's success, or a message box. */
    private static void syncAndWait(Runnable press) {
        // Dialogs are counted before the press, so only a dialog shown after the press can end the
        // wait.
        int before = ShadowDialog.getShownDialogs().size();
        press.run();
        // If the newest dialog is a ProgressDialog, it must have closed and its message must start
        // with Download. Any other dialog only has to be showing, so an error box also ends the
        // wait and the assertion below reports its text.
        waitFor(() -> ShadowDialog.getShownDialogs().size() > before && (latestDialog() instanceof ProgressDialog
                ? !latestDialog().isShowing() && message().startsWith("Download") : latestDialog().isShowing()), 60000);
        assertEquals("Download Success!!", message());
    }

    private static String message() {
        // String.valueOf turns a null message into the text null instead of throwing, so a failing
        // assertion shows what the dialog held.
        return String.valueOf(shadowOf((AlertDialog) latestDialog()).getMessage());
    }

    /** Back on the task menu, its sync button, entry "NC (n)". */
    private void syncObservations(Activity tasks) {
        // Closes the tab bar so the sync button is pressed on the task menu behind it.
        tabBar.finish();
        syncAndWait(() -> {
            tasks.findViewById(R.id.btnSyncTask).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The sync button opens a list dialog; position 3 must be the NC entry, whose label
            // carries a count in brackets.
            ListView menu = ((AlertDialog) latestDialog()).getListView();
            assertTrue(menu.getItemAtPosition(3).toString().startsWith("NC ("));
            // performItemClick takes the row view, its position and an id; the position is passed
            // as the id too.
            menu.performItemClick(menu.getChildAt(3), 3, 3);
            shadowOf(Looper.getMainLooper()).idle();
        });
    }

    private int tabIndex() {
        // The tab indices used in this class are 1 for the raise form and 3 for the Report tab.
        return ((TabHost) tabBar.findViewById(android.R.id.tabhost)).getCurrentTab();
    }

    /** The task menu's pending-observations button opens the tab bar on the Report tab. */
    private Activity pending(Activity tasks) throws Exception {
        // The button's text is the pending count; pendingForTheChecker expects 3 there before
        // pressing it.
        tasks.findViewById(R.id.btnTaskObsPending).performClick();
        tabBar = startNext(tasks);
        assertEquals(3, tabIndex());
        return currentTab(tabBar);
    }

    /** Observations, Tower A / Floor 1, Next, the form filled and Submit; returns the Report tab, or null. */
    private Activity raise(Activity tasks, String text) throws Exception {
        // Moves from the task menu into the tab bar, which starts on the location tab.
        tabBar = open(tasks, "Observations");
        Activity location = currentTab(tabBar);
        select(location.findViewById(R.id.cmbLevel1), "Tower A");
        select(location.findViewById(R.id.cmbLevel2), "Floor 1");
        // Next must land on tab 1, the raise form.
        click(location, "Next");
        assertEquals(1, tabIndex());
        nc = currentTab(tabBar);
        // The first Submit, with no category, must be refused. The second, with a checkpoint
        // picked but no observation text, must be refused too, so both checks run in this order.
        click(nc, "Submit");
        assertEquals("Please select a category", ShadowToast.getTextOfLatestToast());
        select(nc.findViewById(R.id.cmbObsCategory), "Civil");
        select(nc.findViewById(R.id.cmbObsCheckList), "Concrete Pour");
        select(nc.findViewById(R.id.cmbObsCheckPoint), "Shuttering checked");
        click(nc, "Submit");
        assertEquals("Please enter Observation", ShadowToast.getTextOfLatestToast());
        ((EditText) nc.findViewById(R.id.txtObservation)).setText(text);
        select(nc.findViewById(R.id.cmbObsIntimateTo), "Sam Contractor");
        // Robolectric's framework clock starts in 1970, the app's Calendar reads the real one: one clock, as on a device.
        ShadowSystemClock.advanceBy(Duration.ofMillis(System.currentTimeMillis() - ShadowSystem.currentTimeMillis() + 60000));
        click(nc, "Set Date");
        DatePickerDialog picker = (DatePickerDialog) latestDialog();
        // DatePicker counts months from 0, so 0 is January; the chosen day is what the first test
        // reads back as ExpDate.
        picker.getDatePicker().updateDate(2030, 0, 7);
        picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
        screenshot(nc, "nc-01-raise");
        click(nc, "Submit");
        // Any other toast, such as the tablet-ID refusal, makes raise return null so the caller
        // can assert the refusal itself.
        if (!"Data has been submitted successfully!".equals(ShadowToast.getTextOfLatestToast())) {
            return null;
        }
        // A successful submit switches the tab bar to the Report tab.
        assertEquals(3, tabIndex());
        return currentTab(tabBar);
    }

    private static String localRow(String columns, String where) {
        // Opens the project 1 database under external storage read-only; the finally block closes
        // it even when the query throws.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(Environment.getExternalStorageDirectory()
                + "/QCopM3M/ProjectFiles/Database/Project_Id_1/QCop.db", null, SQLiteDatabase.OPEN_READONLY);
        // Worked: the columns MainID, TabID become MainID||'|'||TabID, one text value per row.
        // Only the first row is read, and null comes back when none matches, which the delete and
        // refusal checks rely on.
        try (Cursor c = db.rawQuery("SELECT " + columns.replace(", ", "||'|'||") + " FROM tblNcWorkMain WHERE " + where, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            db.close();
        }
    }

    private static String centralRow(String columns, int tabId, int mainId) {
        // concat_ws skips NULL arguments, so a NULL column leaves no empty slot. In
        // pendingForTheChecker, eight columns yield 2|3|175|C because the four text columns are
        // NULL. Only the first matching row is read.
        return String.valueOf(CentralServer.query("SELECT concat_ws('|', " + columns + ") AS r FROM tblObsWorkMain"
                + " WHERE PrjID=1 AND TabID=? AND MainID=?", tabId, mainId).get(0).get("r"));
    }

    /** An observation on the central server; a lower MainID was checked later, so it comes first. */
    private static void centralObservation(int tabId, int mainId, int raisedBy, int intimatedTo, String status, String nextActionBy) {
        // Parameters bind in order: MainID, TabID, RaisedBy, ChkdBy (the same value as RaisedBy),
        // the minutes taken off now() for ChkdDate (equal to MainID), Status, IntimatedTo,
        // NextActionBy. Worked: MainID 1 is checked one minute ago and MainID 3 three minutes ago,
        // so 1 is the latest.
        CentralServer.execute("INSERT INTO tblObsWorkMain (MainID, PrjID, TabID, Level1ID, Level2ID, RaisedBy, ChkdBy,"
                + " OrigDate, ChkdDate, ExpDate, CategoryID, GroupID, ItemID, Observation, Notes, RootCause, CorrectiveAction,"
                + " PreventiveAction, Contractor, Status, IntimatedTo, ReAssignedTo, NextActionBy, NcType) VALUES (?, 1, ?, 1,"
                + " 1, ?, ?, now(), now() - ? * interval '1 minute', '07/01/2030', 1, 1, 1, 'Props loose', '', 'Old props',"
                + " 'Props tightened', 'Check props', 175, ?, ?, 0, ?, 'QA')",
                mainId, tabId, raisedBy, raisedBy, mainId, status, intimatedTo, nextActionBy);
    }

    private static ViewGroup cards(Activity report, int count) {
        ViewGroup list = report.findViewById(R.id.LL_Rpt_ObsListMain);
        // Waits until exactly count cards are listed and the loading panel is hidden, so a list
        // that is still filling or still being cleared does not pass.
        waitFor(() -> list.getChildCount() == count && report.findViewById(R.id.loadingPanelObs).getVisibility() == View.GONE, 20000);
        return list;
    }

    /** Presses the card's button with this text; fails when the card does not offer it. */
    private static void press(View card, String text) {
        ArrayList<View> found = new ArrayList<>();
        card.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Only Buttons count, so a text on the card that shows the same word cannot make the match
        // ambiguous; exactly one must remain.
        found.removeIf(view -> !(view instanceof Button));
        assertEquals("card offers " + text, 1, found.size());
        found.get(0).performClick();
        // Idling the main looper runs whatever the click posted before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View icon(View card, int index) { // 0 camera, 1 gallery
        // The card's third child holds the two icons side by side.
        return ((ViewGroup) ((ViewGroup) card).getChildAt(2)).getChildAt(index);
    }

    /** Taps a card's camera and plays the camera: a JPEG in the file the app asked for, then OK. */
    private static void takePhoto(Activity report, View card) throws Exception {
        icon(card, 0).performClick();
        // No camera is launched; the recorded intent gives the output Uri where the app expects
        // the photo.
        Intent capture = shadowOf(report).getNextStartedActivity();
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(),
                output.getPath().substring("/external_files/".length())))) {
            // The camera's output is a 640x480 JPEG at quality 90, written to that file.
            Bitmap.createBitmap(640, 480, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Delivers RESULT_OK with no data intent; the Photo Saved toast must follow.
        shadowOf(report).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals("Photo Saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void raiseWritesNextIdOpensReportAndRaiserMayDelete() throws Exception {
        // With server row MainID 4 for tablet 7 in place, the next observation raised on tablet 7
        // must take MainID 5.
        centralObservation(7, 4, 2, 3, "Closed", "M"); // this tablet's last observation so far
        Activity report = raise(firstLogin("7"), "Shuttering not plumb");
        // The asserted row holds MainID 5, tablet 7, the picked levels, category and item, New
        // status and the typed text.
        assertEquals("5|7|1|1|1|1|New|QA|Shuttering not plumb|07/01/2030|3|175|2", localRow("MainID, TabID, Level1ID,"
                + " Level2ID, CategoryID, ItemID, Status, NcType, Observation, ExpDate, IntimatedTo, Contractor, RaisedBy", "1=1"));
        // Delete asks for confirmation first; only the positive button removes the row.
        press(cards(report, 1).getChildAt(0), "Delete");
        ((AlertDialog) latestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(localRow("MainID", "1=1"));
        // cards waits for zero children, so the test waits for the list to empty instead of
        // reading it once.
        assertEquals(0, cards(report, 0).getChildCount());
    }

    @Test
    public void raiseIsRefusedWithoutTabletId() throws Exception {
        // With tablet ID 0, login and download still run, but Submit is refused with the settings
        // toast and no row is written.
        assertNull(raise(firstLogin("0"), "Shuttering not plumb"));
        assertEquals("Enter 'Tablet ID' and 'Save Settings' in 'SETTINGS' tab", ShadowToast.getTextOfLatestToast());
        assertNull(localRow("MainID", "1=1"));
    }

    @Test
    public void photoIsKeptWhenTheReportIsRecreatedWhileTheCameraIsOpen() throws Exception {
        Activity report = raise(firstLogin("7"), "Shuttering not plumb");
        // Taps the camera icon and leaves the camera open; cameraAcrossRecreation takes over from
        // there, and the checks below expect one new image row and the stored photo.
        icon(cards(report, 1).getChildAt(0), 0).performClick();
        cameraAcrossRecreation(report);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(QCHelper.PathProjectDbQCop, null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("SELECT ImageName||'|'||New FROM tblPivotNcImage", null)) {
            // Only the first image row's name and New flag are compared.
            assertEquals("1_7_1_1_Obs.jpg|Yes", c.moveToFirst() ? c.getString(0) : null);
        } finally {
            db.close();
        }
        Bitmap stored = BitmapFactory.decodeFile(new File(QCHelper.PathPhotosOfProject, "1_7_1_1_Obs.jpg").getPath());
        // The 640x480 shot must be stored at 480x360.
        assertEquals("480x360", stored.getWidth() + "x" + stored.getHeight());
    }

    @Test
    public void checkerEditsAndConfirmsThenContractorCompletesWithRootCause() throws Exception {
        Activity tasks = firstLogin("7");
        Activity report = raise(tasks, "Shuttering not plumb");
        // Tapping the card opens its edit screen, where the checker cannot type a root cause.
        cards(report, 1).getChildAt(0).performClick();
        Activity edit = startNext(report);
        assertFalse(edit.findViewById(R.id.txtNcEditRootCause).isEnabled());
        ((EditText) edit.findViewById(R.id.txtNcEditObservation)).setText("Shuttering not plumb at grid C4");
        click(edit, "Submit");
        assertTrue(ShadowToast.getTextOfLatestToast(), edit.isFinishing());
        report = currentTab(tabBar); // the Report tab again reloads its list
        View card = cards(report, 1).getChildAt(0);
        takePhoto(report, card);
        // Only the type of the activity the gallery icon starts is checked.
        icon(card, 1).performClick();
        assertTrue(startNext(report) instanceof QCImagesAct);
        press(card, "Confirm");
        // After this sync the server row still reads New, the next action passes to C, and it
        // carries the edited text.
        syncObservations(tasks);
        assertEquals("New|C|Shuttering not plumb at grid C4", centralRow("Status, NextActionBy, Observation", 7, 1));

        // the intimated contractor, on the same tablet
        Activity contractorTasks = login(firstStart(), "contractor", "contractor123", "Green Towers"); // same storage
        // The contractor syncs first so the observation the checker confirmed shows in this
        // login's pending list.
        syncObservations(contractorTasks);
        report = pending(contractorTasks);
        card = cards(report, 1).getChildAt(0);
        takePhoto(report, card);
        // Completed is refused while the root cause is empty, even after a photo.
        press(card, "Completed");
        assertEquals("RCA is pending. Please enter RCA to continue.", ShadowToast.getTextOfLatestToast());
        card.performClick();
        edit = startNext(report);
        // For the contractor the fields swap: the observation is disabled and the root-cause
        // fields are open.
        assertFalse(edit.findViewById(R.id.txtNcEditObservation).isEnabled());
        ((EditText) edit.findViewById(R.id.txtNcEditRootCause)).setText("Loose props");
        ((EditText) edit.findViewById(R.id.txtNcEditCorrectiveAction)).setText("Props tightened");
        ((EditText) edit.findViewById(R.id.txtNcEditPreventiveAction)).setText("Check props before pour");
        click(edit, "Submit");
        report = currentTab(tabBar);
        card = cards(report, 1).getChildAt(0);
        press(card, "Completed");
        screenshot(report, "nc-05-completed");
        syncObservations(contractorTasks);
        assertEquals("Completed|M|Loose props", centralRow("Status, NextActionBy, RootCause", 7, 1));
        // Two image rows on the server: one from each takePhoto call.
        assertEquals(2, CentralServer.query("SELECT * FROM tblPivotObsImage WHERE TabID=7 AND InspID=1").size());
    }

    @Test
    public void pendingForTheCheckerReOpenWithCommentCloseAndReassign() throws Exception {
        // Three rows for tablet 9, seen by a checker on tablet 7. By ChkdDate, MainID 1 is listed
        // first and 3 last, which the card indexes below rely on.
        centralObservation(9, 1, 2, 3, "Completed", "M");
        centralObservation(9, 2, 2, 3, "Completed", "M");
        centralObservation(9, 3, 4, 2, "New", "C"); // raised by management, intimated to the checker
        CentralServer.execute("UPDATE tblObsWorkMain SET Notes = NULL WHERE MainID IN (2, 3)"); // raised on the web
        CentralServer.execute("UPDATE tblObsWorkMain SET RootCause = NULL, CorrectiveAction = NULL, PreventiveAction = NULL WHERE MainID = 3");
        Activity tasks = firstLogin("7");
        // The pending button's text counts all three rows.
        assertEquals("3", ((Button) tasks.findViewById(R.id.btnTaskObsPending)).getText().toString());
        Activity report = pending(tasks);
        ViewGroup list = cards(report, 3);
        screenshot(report, "nc-06-pending");
        // ReOpen without a photo is refused. After takePhoto it opens a comment dialog whose
        // custom view's first child is the text box.
        press(list.getChildAt(0), "ReOpen");
        assertEquals("Please take a Photo.", ShadowToast.getTextOfLatestToast());
        takePhoto(report, list.getChildAt(0));
        press(list.getChildAt(0), "ReOpen");
        AlertDialog comment = (AlertDialog) latestDialog();
        ((EditText) ((ViewGroup) comment.findViewById(android.R.id.custom)).getChildAt(0)).setText("Props still loose");
        comment.getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Close on the second card also comes after a photo.
        takePhoto(report, list.getChildAt(1));
        press(list.getChildAt(1), "Close");
        // ReAssign opens a screen with a reassign-to spinner; pressing Reassign must finish it.
        press(list.getChildAt(2), "ReAssign");
        Activity reassign = startNext(report);
        select(reassign.findViewById(R.id.cmbNcReAssignTo), "Sam Contractor");
        click(reassign, "Reassign");
        assertTrue(reassign.isFinishing());

        syncObservations(tasks);
        assertEquals("Re-Open|Props still loose|C", centralRow("Status, Notes, NextActionBy", 9, 1));
        // Only Status comes back because Notes is NULL and concat_ws drops it.
        assertEquals("Closed", centralRow("Status, Notes", 9, 2)); // what was NULL stays NULL
        assertEquals("2|3|175|C", centralRow("IntimatedTo, ReAssignedTo, Contractor, NextActionBy, Notes, RootCause,"
                + " CorrectiveAction, PreventiveAction", 9, 3));
        // No audit row may hold the literal text null in Notes or RootCause.
        assertEquals(List.of(), CentralServer.query("SELECT MainID FROM tblObsWorkMainAuditTrail WHERE 'null' IN (Notes, RootCause)"));
    }

    private void showTab(int index) {
        ((TabHost) tabBar.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(index).performClick();
        // Idles the looper so the tab switch and the load it starts are posted before the caller
        // reads the tab.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void reportListsObservationsWhenNoLevelIsPicked() throws Exception {
        centralObservation(9, 1, 2, 3, "Completed", "M");
        // Next is pressed with no level picked.
        tabBar = open(firstLogin("7"), "Observations");
        click(currentTab(tabBar), "Next");
        showTab(3);
        Activity report = currentTab(tabBar);
        // Waits only for the loading panel, then expects the one seeded card.
        waitFor(() -> report.findViewById(R.id.loadingPanelObs).getVisibility() == View.GONE, 20000);
        assertEquals(1, ((ViewGroup) report.findViewById(R.id.LL_Rpt_ObsListMain)).getChildCount());
    }

    @Test
    public void raiseScreenStillOffersChecklistsAfterASubmit() throws Exception {
        assertNotNull(raise(firstLogin("7"), "Shuttering not plumb"));
        showTab(1);
        // Picks again on the raise screen kept in nc, now with type HS and a different category,
        // checklist and checkpoint.
        select(nc.findViewById(R.id.cmbObsType), "HS");
        select(nc.findViewById(R.id.cmbObsCategory), "Safety Inspection");
        select(nc.findViewById(R.id.cmbObsCheckList), "Scaffolding");
        select(nc.findViewById(R.id.cmbObsCheckPoint), "Base plates fixed");
    }

    @Test
    public void statusPickedWhileTheFirstLoadWaitsListsOnlyItsCardsSkippingOneThatFails() throws Exception {
        centralObservation(9, 1, 2, 3, "New", null); // no next actor: its card cannot be built
        centralObservation(9, 2, 2, 3, "New", "M");
        centralObservation(9, 3, 2, 3, "Completed", "M");
        tabBar = open(firstLogin("7"), "Observations");
        click(currentTab(tabBar), "Next");
        showTab(3);
        // From here the Report tab's first load is held and does not finish until runHeldTasks.
        holdAsyncTasks();
        Activity report = currentTab(tabBar); // its load of all three waits
        // New is picked while the first load is held. Once both run, only 9/2 remains: 9/3 is
        // Completed and 9/1's card cannot be built.
        select(report.findViewById(R.id.cmbObsRptStatus), "New");
        runHeldTasks();
        ViewGroup list = report.findViewById(R.id.LL_Rpt_ObsListMain);
        assertEquals(1, list.getChildCount());
        // The first child of the card's first row shows TabID/MainID.
        assertEquals("9/2", ((TextView) ((ViewGroup) ((ViewGroup) list.getChildAt(0)).getChildAt(0)).getChildAt(0)).getText().toString());
        // The panel must be hidden even though one card failed.
        assertEquals(View.GONE, report.findViewById(R.id.loadingPanelObs).getVisibility());
    }
}
