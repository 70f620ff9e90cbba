/*
 * Exercises QA inspections on project 1 under Robolectric: raising one on the Location and
 * Inspection tabs, answering its checklist items with photos, editing those photos, and working
 * inspections seeded on the central server from the worklist on tab 3. Each test logs in and
 * downloads Green Towers through downloaded, which also stores the task menu in tasks. The tests
 * then drive screens by tapping views reached through child-index paths (at and part). Results are
 * read back from the tablet's SQLite database with rows and from stored photos with pixels.
 */
package com.garbemex;

import static com.garbemex.QCTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.garbemex.activities.QCImagesAct;
import com.garbemex.activities.QCQAInspectionSubAct;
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

import centralserver.CentralServer;

/** QA inspections on project 1, downloaded on the Sync tab. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h1280dp-mdpi")
public class QCQaTest {
    /**
     * Set by downloaded; checkerReOpensPendingInspection presses this menu's pending button.
     */
    private Activity tasks;

    /**
     * Runs before every test so the tests can seed the central server before logging in.
     */
    @Before
    public void startCentralServer() {
        CentralServer.start();
    }

    /** New tablet: login, tablet ID, and the Sync tab's download of Green Towers. */
    private Activity downloaded(String user, String tabletId) throws Exception {
        // The password is the user name plus 123, for example maker and maker123.
        tasks = login(firstStart(), user, user + "123", "Green Towers");
        Activity tabBar = setTabletId(tasks, tabletId);
        downloadProject(currentTab(tabBar), "Green Towers");
        // Returns the tab bar still open, so tab can switch between its tabs.
        return tabBar;
    }

    private Activity tab(Activity tabBar, int index) throws Exception {
        // Tab indices used here are 0 location, 1 inspection and 3 worklist.
        tap(((TabHost) tabBar.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(index));
        return currentTab(tabBar);
    }

    /** Location tab: Flat A-101, Next; returns the Inspection tab. */
    private Activity chooseFlat(Activity tabBar) throws Exception {
        // After the flat is picked and Next pressed, the tab bar shows the Inspection tab, which
        // is returned.
        atFlatA101(tab(tabBar, 0));
        return currentTab(tabBar);
    }

    private void fill(Activity insp, String dwg) {
        // Category and checklist come first, then the drawing number, WI spec and location texts.
        // dwg may be empty to trigger the Dwg check.
        select(insp.findViewById(R.id.cmbCategory), "Civil");
        select(insp.findViewById(R.id.cmbCheckList), "Concrete Pour");
        ((EditText) insp.findViewById(R.id.txtDwg)).setText(dwg);
        ((EditText) insp.findViewById(R.id.txtWISpec)).setText("WI-7");
        ((EditText) insp.findViewById(R.id.txtLocation)).setText("Near lift");
    }

    /** Raises Concrete Pour (items 1-3) at Flat A-101; returns the items screen. */
    private Activity raise(Activity tabBar) throws Exception {
        Activity insp = chooseFlat(tabBar);
        fill(insp, "D-12");
        click(insp, "Submit");
        // Submit starts the items screen, and items waits for it to load.
        return items(insp);
    }

    private Activity items(Activity from) throws Exception {
        Activity sub = startNext(from);
        assertTrue(sub instanceof QCQAInspectionSubAct);
        // The items screen counts as ready only once its loading panel is gone.
        waitFor(() -> sub.findViewById(R.id.QaSubloadingPanel).getVisibility() == View.GONE, 20000);
        return sub;
    }

    private View at(View root, int... path) {
        // Worked: at(list, 1, 5, 1) is the second card's sixth row's second child, the maker's No
        // in part's layout.
        for (int i : path) {
            root = ((ViewGroup) root).getChildAt(i);
        }
        return root;
    }

    /** Item card rows: 2 camera, gallery; 4 maker comment; 5 maker Yes/No/NA; 7 checker comment; 8 checker Yes/No. */
    private View part(Activity sub, int card, int row, int index) {
        return at(sub.findViewById(R.id.LL_QaSub_ListMain), card, row, index);
    }

    private void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private String message() {
        return shadowOf((AlertDialog) latestDialog()).getMessage().toString();
    }

    /** Camera icon; the camera writes a JPEG to EXTRA_OUTPUT and returns OK. */
    private void takePhoto(Activity sub, int card) throws Exception {
        // Drains intents already recorded, so the one read after the tap is the camera's.
        while (shadowOf(sub).getNextStartedActivity() != null) {
        }
        tap(part(sub, card, 2, 0));
        Intent camera = shadowOf(sub).getNextStartedActivity();
        // The shot is an all-white 1024x768 image. White never counts as yellow in pixels, since
        // the blue channels differ by 255.
        Bitmap picture = Bitmap.createBitmap(1024, 768, Bitmap.Config.RGB_565);
        picture.eraseColor(Color.WHITE);
        // Writes JPEG at quality 80 through the content resolver to the Uri the app put in
        // EXTRA_OUTPUT.
        try (OutputStream out = sub.getContentResolver().openOutputStream((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            picture.compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        // Delivers RESULT_OK with no data intent, then idles so the app handles the result before
        // the caller goes on.
        shadowOf(sub).receiveResult(camera, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Local rows: columns joined by '|', rows ended by ';'. */
    private String rows(String sql) {
        // Opens the database read-only; the finally block closes it even when the query throws,
        // and no rows gives an empty string.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(QCHelper.PathProjectDbQCop, null, SQLiteDatabase.OPEN_READONLY);
        StringBuilder out = new StringBuilder();
        try (Cursor c = db.rawQuery(sql, null)) {
            while (c.moveToNext()) {
                for (int i = 0; i < c.getColumnCount(); i++) {
                    // Worked: rows ItemID 1 New and 2 New give 1|New;2|New;.
                    out.append(i == 0 ? "" : "|").append(c.getString(i));
                }
                out.append(";");
            }
        } finally {
            db.close();
        }
        return out.toString();
    }

    /** Pixels of a 480x360 photo near the colour. */
    private int pixels(String photo, int color) {
        // The saved photo must be 480x360, whatever size the camera wrote.
        Bitmap b = BitmapFactory.decodeFile(new File(QCHelper.PathPhotosOfProject, photo).getPath());
        assertEquals(480 * 360, b.getWidth() * b.getHeight());
        int n = 0;
        for (int i = 0; i < 480 * 360; i++) {
            // Walks pixels row by row: i = 480 is x 0, y 1.
            int p = b.getPixel(i % 480, i / 480);
            // A pixel counts when each channel is within 109 of the colour; pure yellow against
            // white fails on blue.
            n += Math.max(Math.abs(Color.red(p) - Color.red(color)), Math.max(Math.abs(Color.green(p) - Color.green(color)),
                    Math.abs(Color.blue(p) - Color.blue(color)))) < 110 ? 1 : 0;
        }
        return n;
    }


    private void stroke(View view, float x1, float y1, float x2, float y2) {
        // Down at the first point, one move to the second, and up there, at 0, 5 and 9 ms; equal
        // points make a tap.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 5, MotionEvent.ACTION_MOVE, x2, y2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 9, MotionEvent.ACTION_UP, x2, y2, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void raiseTakesNextIdAndRefusesMissingLocationOrField() throws Exception {
        // a closed tablet-7 inspection is not downloaded: only the server maximum knows MainID 41
        CentralServer.execute("INSERT INTO tblQaWorkMain (MainID, PrjID, TabID, RaisedBy, Status) VALUES (41, 1, 7, 4, 'Closed')");
        Activity tabBar = downloaded("maker", "7");
        Activity insp = tab(tabBar, 1);
        fill(insp, "D-12");
        click(insp, "Submit");
        // Submit without a chosen location is refused first.
        assertEquals("Please select a location from 'SELECT LOCATION' tab", toast());

        insp = chooseFlat(tabBar);
        fill(insp, "");
        click(insp, "Submit");
        assertEquals("Please enter 'Dwg.N' value!", toast());
        // Neither refusal writes a row.
        assertEquals("", rows("SELECT MainID FROM tblQaWorkMain"));

        fill(insp, "D-12");
        click(insp, "Submit");
        // Worked: MainID 42 is the server's maximum for tablet 7, 41, plus 1.
        assertEquals("42|7|1|1|1|2|New|D-12;", rows("SELECT MainID, TabID, Level1ID, Level3ID, GroupID, IntimatedTo, Status, DwgNo FROM tblQaWorkMain"));
        items(insp);
        // Opening the items screen creates items 1 to 3 as New under MainID 42.
        assertEquals("1|New;2|New;3|New;", rows("SELECT ItemID, CurrentStatus FROM tblQaWorkSub WHERE MainID=42"));
    }

    @Test
    public void raiseWithoutTabletIdIsRefused() throws Exception {
        // Tablet ID 0 still logs in and downloads, but the submit is refused and writes no row.
        Activity insp = chooseFlat(downloaded("maker", "0"));
        fill(insp, "D-12");
        click(insp, "Submit");
        assertEquals("Enter 'Tablet ID' and 'Save Settings' in 'SETTINGS' tab", toast());
        assertEquals("", rows("SELECT MainID FROM tblQaWorkMain"));
    }

    @Test
    public void checkItemsWithPhotosThenDeleteUnsynced() throws Exception {
        Activity tabBar = downloaded("maker", "7");
        Activity sub = raise(tabBar);
        // Maker No on item 2 (card 1) is refused first for a missing photo, then for a missing
        // comment.
        tap(part(sub, 1, 5, 1));
        assertEquals("A Photo is must for a NO status", toast());
        takePhoto(sub, 1);
        tap(part(sub, 1, 5, 1));
        assertEquals("A Comment is must for a NO status", toast());
        ((EditText) part(sub, 1, 4, 0)).setText("Bars short");
        tap(part(sub, 1, 5, 1));
        // Yes on item 1 with item 3 still open, so Save & Next is refused.
        tap(part(sub, 0, 5, 0));
        click(sub, "Save & Next  >");
        assertEquals("All items must be attended", message());
        // NA on item 3 means every item is answered, and Save & Next closes the screen.
        tap(part(sub, 2, 5, 2));
        click(sub, "Save & Next  >");
        assertTrue(sub.isFinishing());
        // Worked: the three items are Yes, No and NA, all Completed and Modified, and only item 2
        // carries its comment.
        assertEquals("1|Yes|Completed|Yes|;2|No|Completed|Yes|Bars short;3|NA|Completed|Yes|;",
                rows("SELECT ItemID, Status_Cont, CurrentStatus, Modified, Specification FROM tblQaWorkSub"));
        // item 2's photo (InspID 2), resized and stamped in yellow
        assertEquals("1_7_2_1_QA.jpg|2|Yes;", rows("SELECT ImageName, InspID, New FROM tblPivotChkListImage"));
        // The yellow stamp must leave at least one near-yellow pixel.
        assertTrue(pixels("1_7_2_1_QA.jpg", Color.YELLOW) > 0);
        tap(part(sub, 1, 2, 1));
        // Only the class name of the activity the gallery icon starts is checked.
        assertEquals(QCImagesAct.class.getName(), shadowOf(sub).getNextStartedActivity().getComponent().getClassName());

        // Delete on the worklist removes the unsynced inspection with its items and photos
        Activity report = tab(tabBar, 3);
        // The only card shows TabID/MainID and status.
        assertEquals("7/1 New", head(report));
        click(report, "Delete");
        assertEquals("Are you sure you want to delete?", message());
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(0, cards(report).getChildCount());
        // The UNION over the three tables must be empty.
        assertEquals("", rows("SELECT MainID FROM tblQaWorkMain UNION SELECT InspID FROM tblQaWorkSub"
                + " UNION SELECT ImageName FROM tblPivotChkListImage"));
    }

    @Test
    public void itemPhotoIsKeptWhenTheScreenIsRecreatedWhileTheCameraIsOpen() throws Exception {
        Activity sub = raise(downloaded("maker", "7"));
        // Taps the camera icon, then cameraAcrossRecreation takes over while the screen is
        // recreated.
        tap(part(sub, 0, 2, 0));
        cameraAcrossRecreation(sub);
        assertEquals("1_7_1_1_QA.jpg|1|Yes;", rows("SELECT ImageName, InspID, New FROM tblPivotChkListImage"));
        assertTrue(pixels("1_7_1_1_QA.jpg", Color.YELLOW) > 0);
    }

    @Test
    public void drawTextClearAndDeletePhotos() throws Exception {
        Activity sub = raise(downloaded("maker", "7"));
        // Two photos on item 1 are named 1_7_1_1 and 1_7_1_2; the gallery shows the first one
        // large.
        takePhoto(sub, 0);
        takePhoto(sub, 0);
        tap(part(sub, 0, 2, 1));
        Activity images = startNext(sub);
        ViewGroup thumbs = images.findViewById(R.id.LL_Images_Scrl);
        assertEquals(2, thumbs.getChildCount());
        View big = images.findViewById(R.id.imageView1);
        assertEquals("1_7_1_1_QA.jpg", big.getTag());
        // Tapping the second thumbnail shows it large, with its name in the big view's tag.
        tap(thumbs.getChildAt(1));
        assertEquals("1_7_1_2_QA.jpg", big.getTag());

        select(images.findViewById(R.id.cmbColor), "Red");
        click(images, "Draw");
        // A red stroke from (50,50) to (300,200) on the big view.
        stroke(big, 50, 50, 300, 200);
        screenshot(images, "qa-30-draw");
        click(images, "Save");
        assertTrue(pixels("1_7_1_2_QA.jpg", Color.RED) > 100);
        // 480*360/20 is 8640: fewer than 5 percent of the pixels may be near black.
        assertTrue(pixels("1_7_1_2_QA.jpg", Color.BLACK) < 480 * 360 / 20); // the photo fills the file, no bands

        // saving shows the first photo again: the text goes on it
        select(images.findViewById(R.id.cmbColor), "Green");
        click(images, "Text");
        AlertDialog note = (AlertDialog) latestDialog();
        ((EditText) at(note.findViewById(android.R.id.custom), 0, 0)).setText("Crack");
        note.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A zero-length stroke at (150,200) places the text Crack.
        stroke(big, 150, 200, 150, 200);
        click(images, "Save");
        assertTrue(pixels("1_7_1_1_QA.jpg", Color.GREEN) > 20);

        click(images, "Draw");
        stroke(big, 50, 200, 300, 200);
        // Clear ends drawing and hides Save.
        click(images, "Clear");
        assertFalse(QCHelper.DrawStarted);
        assertEquals(View.GONE, images.findViewById(R.id.btnSaveImg).getVisibility());

        // long press, "Delete": the new photo goes with its row
        big.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView menu = ((AlertDialog) latestDialog()).getListView();
        // The first item of the long-press menu is Delete.
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1_7_1_2_QA.jpg;", rows("SELECT ImageName FROM tblPivotChkListImage"));
        assertFalse(new File(QCHelper.PathPhotosOfProject, "1_7_1_1_QA.jpg").exists());
        // One thumbnail remains.
        assertEquals(1, thumbs.getChildCount());
        screenshot(images, "qa-31-deleted");
    }

    /** Server: tablet 3's inspection 5 at Flat A-101, items 4 (InspID 10) and 5 (11), a trail of two. */
    private void seed(String status, String nextActionBy, String status4, String client4, String status5, String client5) {
        // Parameter order: the main Status and NextActionBy, then CurrentStatus and Status_Client
        // for item 4 and for item 5. The trail's second row carries the main status with ChkdBy 2.
        CentralServer.execute("INSERT INTO tblQaWorkMain (MainID, PrjID, TabID, Cycle, Level1ID, Level2ID, Level3ID, RaisedBy, ChkdBy,"
                + " GroupID, Status, IntimatedTo, NextActionBy) VALUES (5, 1, 3, 1, 1, 1, 1, 1, 2, 2, ?, 2, ?)", status, nextActionBy);
        String sub = "INSERT INTO tblQaWorkSub (MainID, InspID, PrjID, TabID, Cycle, GroupID, ItemID, CurrentStatus, Status_Cont,"
                + " Status_Client) VALUES (5, ?, 1, 3, 1, 2, ?, ?, 'Yes', ?)";
        CentralServer.execute(sub, 10, 4, status4, client4);
        CentralServer.execute(sub, 11, 5, status5, client5);
        String trail = "INSERT INTO tblQaWorkMainAuditTrail (Audit_ID, MainID, PrjID, TabID, RaisedBy, ChkdBy, GroupID, Status)"
                + " VALUES (?, 5, 1, 3, 1, ?, 2, ?)";
        CentralServer.execute(trail, 1, 1, "New");
        CentralServer.execute(trail, 2, 2, status);
    }


    private Activity worklist(Activity tabBar) throws Exception {
        // Opens tab 3 and waits for its load.
        Activity report = tab(tabBar, 3);
        cards(report);
        return report;
    }

    private ViewGroup cards(Activity report) {
        // Waits only for the loading panel to hide; no card count is awaited.
        waitFor(() -> report.findViewById(R.id.loadingPanel).getVisibility() == View.GONE, 20000);
        return report.findViewById(R.id.LL_Rpt_ListMain);
    }


    private String head(Activity report) {
        // Worked: the first card's first row shows 3/5 and Re-Open, which gives 3/5 Re-Open.
        return ((TextView) at(cards(report), 0, 0, 0)).getText() + " " + ((TextView) at(cards(report), 0, 0, 1)).getText();
    }

    private void filter(Activity report, String status) {
        selectOnce(report.findViewById(R.id.cmbRptStatus), status);
    }

    @Test
    public void worklistTrailAndMakerConfirm() throws Exception {
        // The main row is Re-Open awaiting M; item 4 is Closed with client Yes, item 5 is Re-Open
        // with client No.
        seed("Re-Open", "M", "Closed", "Yes", "Re-Open", "No");
        Activity tabBar = downloaded("maker", "7");
        chooseFlat(tabBar);
        Activity report = tab(tabBar, 3);
        assertEquals("3/5 Re-Open", head(report));
        screenshot(report, "qa-40-worklist");
        filter(report, "New");
        assertEquals(0, cards(report).getChildCount());
        // Filtering on New leaves no card and shows the no-record toast.
        assertEquals("No Record Found !!", toast());
        filter(report, "Re-Open");
        assertEquals(1, cards(report).getChildCount());

        click(report, "Trail");
        Activity trail = startNext(report);
        waitFor(() -> trail.findViewById(R.id.QaAuditMainloadingPanel).getVisibility() == View.GONE, 20000);
        // Two trail rows, as seeded.
        assertEquals(2, ((ViewGroup) trail.findViewById(R.id.LL_QaAuditM_ListMain)).getChildCount());
        click(report, "Confirm");
        // Confirm is refused while an item is unanswered.
        assertEquals("All items must be attended", message());

        // the card opens the items: the closed one is hidden; Yes on the re-opened one needs a photo
        tap(cards(report).getChildAt(0));
        Activity sub = items(report);
        assertEquals(2, ((ViewGroup) sub.findViewById(R.id.LL_QaSub_ListMain)).getChildCount());
        // Yes on the re-opened item is refused until a photo is taken.
        tap(part(sub, 0, 5, 0));
        assertEquals("A Photo is must for closing a 'Re-Opened' record.", toast());
        takePhoto(sub, 0);
        tap(part(sub, 0, 5, 0));
        click(sub, "Save & Next  >");
        assertTrue(sub.isFinishing());

        // On the reloaded worklist, Confirm opens the confirm screen with No disabled.
        report = worklist(tabBar);
        click(report, "Confirm");
        Activity confirm = startNext(report);
        assertFalse(confirm.findViewById(R.id.btnConfNo).isEnabled());
        click(confirm, "Yes");
        ((EditText) confirm.findViewById(R.id.txtQaConfNotes)).setText("Joints filled");
        click(confirm, "Continue");
        // Confirming Yes sets the main row to Open and moves Cycle from 1 to 2 on the main row and
        // both items.
        assertEquals("Open|Yes|Yes|Joints filled|2;", rows("SELECT Status, Confirmed, Modified, Notes, Cycle FROM tblQaWorkMain"));
        assertEquals("4|Closed|Yes|2;5|Completed|Yes|2;", rows("SELECT ItemID, CurrentStatus, Confirmed, Cycle FROM tblQaWorkSub"));
        // The photo of item 5 (InspID 11) is marked confirmed.
        assertEquals("1_3_11_1_QA.jpg|Yes;", rows("SELECT ImageName, Confirmed FROM tblPivotChkListImage"));
        click(worklist(tabBar), "Queued");
    }

    @Test
    public void checkerReOpensPendingInspection() throws Exception {
        // The main row is New awaiting C; both items are Completed with an empty client status.
        seed("New", "C", "Completed", "", "Completed", "");
        downloaded("checker", "9");
        tap(tasks.findViewById(R.id.btnTaskQaPending));
        Activity tabBar = startNext(tasks);
        Activity report = currentTab(tabBar);
        // Opened from the pending button, the worklist's status filter is disabled.
        assertFalse(report.findViewById(R.id.cmbRptStatus).isEnabled());
        assertEquals("3/5 New", head(report));
        tap(cards(report).getChildAt(0));
        Activity sub = items(report);
        // Checker Yes on item 4; item 5 gets a photo, a comment and No.
        tap(part(sub, 0, 8, 0));
        takePhoto(sub, 1);
        ((EditText) part(sub, 1, 7, 0)).setText("Joints open");
        tap(part(sub, 1, 8, 1));
        click(sub, "Save & Next  >");
        assertTrue(sub.isFinishing());

        report = worklist(tabBar);
        click(report, "Confirm");
        Activity confirm = startNext(report);
        // With an item answered No, Yes is disabled on the confirm screen.
        assertFalse(confirm.findViewById(R.id.btnConfYes).isEnabled());
        click(confirm, "No");
        ((EditText) confirm.findViewById(R.id.txtQaConfNotes)).setText("Redo joints");
        click(confirm, "Continue");
        // The main row turns Re-Open with the checker as ChkdBy; only item 5 is re-opened and
        // carries its comment.
        assertEquals("Re-Open|Yes|Redo joints|2;", rows("SELECT Status, Confirmed, Notes, ChkdBy FROM tblQaWorkMain"));
        assertEquals("4|Closed|Yes|;5|Re-Open|No|Joints open;", rows("SELECT ItemID, CurrentStatus, Status_Client, Description FROM tblQaWorkSub"));
        assertEquals("1_3_11_1_QA.jpg|Yes;", rows("SELECT ImageName, Confirmed FROM tblPivotChkListImage"));
    }

    @Test
    public void worklistListsInspectionsWhenNoLevelIsPicked() throws Exception {
        seed("Re-Open", "M", "Closed", "Yes", "Re-Open", "No");
        Activity tabBar = downloaded("maker", "7");
        // Next is pressed with no flat chosen.
        click(tab(tabBar, 0), "Next");
        Activity report = tab(tabBar, 3);
        assertEquals(1, cards(report).getChildCount());
        assertEquals("3/5 Re-Open", head(report));
    }

    @Test
    public void worklistSkipsACardThatFailsAndDropsTheLoadOfTheEarlierFilter() throws Exception {
        seed("Re-Open", "M", "Closed", "Yes", "Re-Open", "No");
        // 3/7, listed first (latest ChkdDate), has no NextActionBy: its card fails for the maker
        CentralServer.execute("INSERT INTO tblQaWorkMain (MainID, PrjID, TabID, Level1ID, Level2ID, Level3ID, RaisedBy, ChkdBy,"
                + " GroupID, Status, NextActionBy, ChkdDate) VALUES (6, 1, 3, 1, 1, 1, 1, 1, 1, 'New', 'M', NULL),"
                + " (7, 1, 3, 1, 1, 1, 1, 1, 1, 'New', NULL, '2026-01-06 10:00')");
        Activity tabBar = downloaded("maker", "7");
        chooseFlat(tabBar);
        // Holds the first load so its finished state can be checked once runHeldTasks lets it run.
        holdAsyncTasks();
        Activity report = tab(tabBar, 3);
        runHeldTasks();
        assertEquals(View.GONE, report.findViewById(R.id.loadingPanel).getVisibility());
        // Two cards, 3/5 and 3/6; 3/7's card fails and is skipped, yet the panel is hidden.
        assertEquals(2, cards(report).getChildCount());

        // the Re-Open load is still waiting when New is picked: only New cards are listed
        holdAsyncTasks();
        // The Re-Open load is queued, then New is picked; after both run, only New's result
        // remains.
        filter(report, "Re-Open");
        filter(report, "New");
        runHeldTasks();
        assertEquals(1, cards(report).getChildCount());
        // Only 3/6 is left: 3/7 fails again and 3/5 is Re-Open.
        assertEquals("3/6 New", head(report));
    }

    @Test
    public void inspectionTabStillOffersChecklistsAfterRaise() throws Exception {
        Activity tabBar = downloaded("maker", "7");
        Activity insp = chooseFlat(tabBar);
        fill(insp, "D-12");
        click(insp, "Submit");
        // Finishing the items screen brings the tab bar back to the front.
        items(insp).finish();
        tab(tabBar, 3);
        // back on the Inspection tab: the same screen, another category
        tap(((TabHost) tabBar.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(1));
        // insp is the same Inspection activity used before the raise.
        select(insp.findViewById(R.id.cmbCategory), "Finishing");
        select(insp.findViewById(R.id.cmbCheckList), "Painting");
    }

    @Test
    public void photoScreenWithMissingFileRefusesEditingWithoutCrash() throws Exception {
        Activity sub = raise(downloaded("maker", "7"));
        takePhoto(sub, 0);
        // Deleting the file leaves its image row in place, so the gallery still lists the photo.
        assertTrue(new File(QCHelper.PathPhotosOfProject, "1_7_1_1_QA.jpg").delete());
        tap(part(sub, 0, 2, 1));
        Activity images = startNext(sub);
        assertTrue(images instanceof QCImagesAct);
        click(images, "Zoom");
        // Zoom starts no activity for a missing file.
        assertNull(shadowOf(images).getNextStartedActivity());
        click(images, "Draw");
        assertEquals("Editing not alloweed.", toast());
        // The refused Draw leaves drawing off.
        assertFalse(QCHelper.DrawStarted);
    }
}
