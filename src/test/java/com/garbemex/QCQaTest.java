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
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.garbemex.activities.QCImagesAct;
import com.garbemex.activities.QCQAInspectionAct;
import com.garbemex.activities.QCQAInspectionSubAct;
import com.garbemex.activities.TouchView;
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

/** J10, J11, J22, J12: QA inspections on a downloaded project. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h1280dp-mdpi")
public class QCQaTest {

    @Before
    public void startCentralServer() {
        CentralServer.start();
    }

    /** Maker logs in on a new tablet and downloads project 1 on the Sync tab the app opens; returns the tab bar. */
    private Activity downloaded(String tabletId) throws Exception {
        Activity tabBar = setTabletId(login(firstStart(), "maker", "maker123", "Green Towers"), tabletId);
        Activity sync = currentTab(tabBar);
        click(sync, "Connect to Server");
        select(sync.findViewById(R.id.cmbProjectDownload), "Green Towers");
        click(sync, "Download");
        // the first download after login ends by refreshing the task menu (SyncMod "ALL" -> "")
        waitFor(() -> QCHelper.SyncMod.isEmpty() || sync.isFinishing(), 120000);
        return tabBar;
    }

    /** Taps a tab of the tab bar and starts its activity. */
    private Activity tab(Activity tabBar, int index) throws Exception {
        TabHost host = tabBar.findViewById(android.R.id.tabhost);
        host.getTabWidget().getChildAt(index).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return currentTab(tabBar);
    }

    /** Location tab: Tower A -> Floor 1 -> Flat A-101, Next (opens the Inspection tab). */
    private void chooseFlat(Activity tabBar) throws Exception {
        Activity location = tab(tabBar, 0);
        select(location.findViewById(R.id.cmbLevel1), "Tower A");
        select(location.findViewById(R.id.cmbLevel2), "Floor 1");
        select(location.findViewById(R.id.cmbLevel3), "Flat A-101");
        click(location, "Next");
    }

    private void fill(Activity insp, String category, String checklist, String dwg, String spec) {
        select(insp.findViewById(R.id.cmbCategory), category);
        select(insp.findViewById(R.id.cmbCheckList), checklist);
        ((EditText) insp.findViewById(R.id.txtDwg)).setText(dwg);
        ((EditText) insp.findViewById(R.id.txtWISpec)).setText(spec);
        ((EditText) insp.findViewById(R.id.txtLocation)).setText("Near lift");
    }

    /** Raises Concrete Pour at Flat A-101 and returns the items screen it opens. */
    private Activity raise(Activity tabBar) throws Exception {
        chooseFlat(tabBar);
        Activity insp = currentTab(tabBar);
        fill(insp, "Civil", "Concrete Pour", "D-12", "WI-7");
        click(insp, "Submit");
        return items(insp);
    }

    /** Starts the items screen that the given one asked for and waits for its cards. */
    private Activity items(Activity from) throws Exception {
        Activity sub = startNext(from);
        assertTrue(sub instanceof QCQAInspectionSubAct);
        waitFor(() -> sub.findViewById(R.id.QaSubloadingPanel).getVisibility() == View.GONE, 20000);
        return sub;
    }

    private LinearLayout card(Activity sub, int index) {
        return (LinearLayout) ((LinearLayout) sub.findViewById(R.id.LL_QaSub_ListMain)).getChildAt(index);
    }

    /** Child 'row' of the card, child 'index' of that row. */
    private View part(Activity sub, int card, int row, int index) {
        return ((LinearLayout) card(sub, card).getChildAt(row)).getChildAt(index);
    }

    private void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The camera icon of a card; plays the camera app: writes a JPEG where the app asked and returns OK. */
    private void takePhoto(Activity sub, int card) throws Exception {
        while (shadowOf(sub).getNextStartedActivity() != null) {
            // drain stale requests
        }
        tap(part(sub, card, 2, 0));
        Intent camera = shadowOf(sub).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap picture = Bitmap.createBitmap(1024, 768, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.DKGRAY);
        try (OutputStream stream = sub.getContentResolver().openOutputStream(out)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 80, stream);
        }
        shadowOf(sub).receiveResult(camera, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private File projectDb() {
        return new File(Environment.getExternalStorageDirectory(), "QCopM3M/ProjectFiles/Database/Project_Id_1/QCop.db");
    }

    /** Rows of a local query, each row's columns joined by '|'. */
    private String rows(String sql) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(QCHelper.PathProjectDbQCop, null, SQLiteDatabase.OPEN_READONLY);
        StringBuilder out = new StringBuilder();
        try (Cursor c = db.rawQuery(sql, null)) {
            while (c.moveToNext()) {
                for (int i = 0; i < c.getColumnCount(); i++) {
                    out.append(i == 0 ? "" : "|").append(c.getString(i));
                }
                out.append(";");
            }
        } finally {
            db.close();
        }
        return out.toString();
    }

    @Test
    public void raiseInspectionTakesNextIdAndRefusesMissingLocationOrField() throws Exception {
        // another tablet-7 inspection on the server, closed, so it is not downloaded: only the server max knows it
        CentralServer.execute("INSERT INTO tblQaWorkMain (MainID, PrjID, TabID, Level1ID, RaisedBy, IntimatedTo, Status, GroupID, CategoryID) VALUES (41, 1, 7, 2, 4, 2, 'Closed', 3, 2)");
        Activity tabBar = downloaded("7");

        Activity insp = tab(tabBar, 1);
        assertTrue(insp instanceof QCQAInspectionAct);
        fill(insp, "Civil", "Concrete Pour", "D-12", "WI-7");
        click(insp, "Submit");
        assertEquals("Please select a location from 'SELECT LOCATION' tab", ShadowToast.getTextOfLatestToast());

        chooseFlat(tabBar);
        insp = currentTab(tabBar);
        click(insp, "Submit");
        assertEquals("Please select a category", ShadowToast.getTextOfLatestToast());
        fill(insp, "Civil", "Concrete Pour", "", "WI-7");
        click(insp, "Submit");
        assertEquals("Please enter 'Dwg.N' value!", ShadowToast.getTextOfLatestToast());
        assertEquals("", rows("SELECT MainID FROM tblQaWorkMain"));

        fill(insp, "Civil", "Concrete Pour", "D-12", "WI-7");
        screenshot(insp, "qa-10-raise");
        click(insp, "Submit");
        assertEquals("Data has been submitted successfully!", ShadowToast.getTextOfLatestToast());
        assertEquals("42|7|1|1|1|1|1|2|New|D-12|WI-7|Near lift;",
                rows("SELECT MainID, TabID, Level1ID, Level2ID, Level3ID, CategoryID, GroupID, IntimatedTo, Status, DwgNo, WI_Spec, Location1 FROM tblQaWorkMain"));
        Activity sub = items(insp);
        screenshot(sub, "qa-11-items");
        assertEquals("Concrete Pour", ((TextView) sub.findViewById(R.id.lblQaSubHeading)).getText().toString());
        assertEquals("1|New;2|New;3|New;", rows("SELECT ItemID, CurrentStatus FROM tblQaWorkSub WHERE MainID=42 ORDER BY ItemID"));
    }

    @Test
    public void raiseInspectionWithoutTabletIdIsRefused() throws Exception {
        Activity tabBar = downloaded("0");
        chooseFlat(tabBar);
        Activity insp = currentTab(tabBar);
        fill(insp, "Civil", "Concrete Pour", "D-12", "WI-7");
        click(insp, "Submit");
        assertEquals("Enter 'Tablet ID' and 'Save Settings' in 'SETTINGS' tab", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(insp).getNextStartedActivity());
        assertEquals("", rows("SELECT MainID FROM tblQaWorkMain"));
    }

    @Test
    public void checkItemsWithPhotos() throws Exception {
        Activity sub = raise(downloaded("7"));
        // No needs a photo and a comment
        tap(part(sub, 1, 5, 1));
        assertEquals("A Photo is must for a NO status", ShadowToast.getTextOfLatestToast());
        takePhoto(sub, 1);
        assertEquals("Photo Saved", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, part(sub, 1, 2, 1).getVisibility());
        tap(part(sub, 1, 5, 1));
        assertEquals("A Comment is must for a NO status", ShadowToast.getTextOfLatestToast());
        ((EditText) part(sub, 1, 4, 0)).setText("Bars short");
        tap(part(sub, 1, 5, 1));
        tap(part(sub, 0, 5, 0));
        click(sub, "Save & Next  >");
        assertEquals("All items must be attended", shadowOf((AlertDialog) latestDialog()).getMessage().toString());
        tap(part(sub, 2, 5, 2));
        screenshot(sub, "qa-20-items-checked");
        click(sub, "Save & Next  >");
        assertTrue(sub.isFinishing());

        assertEquals("1|Yes|Completed|Yes|;2|No|Completed|Yes|Bars short;3|NA|Completed|Yes|;",
                rows("SELECT ItemID, Status_Cont, CurrentStatus, Modified, Specification FROM tblQaWorkSub ORDER BY ItemID"));
        assertEquals("1_7_2_1_QA.jpg|2|Yes;", rows("SELECT ImageName, InspID, New FROM tblPivotChkListImage"));
        Bitmap stamped = BitmapFactory.decodeFile(new File(QCHelper.PathPhotosOfProject, "1_7_2_1_QA.jpg").getPath());
        assertEquals(480, stamped.getWidth());
        assertEquals(360, stamped.getHeight());
        try (java.io.FileOutputStream o = new java.io.FileOutputStream("target/screens/dbg-stamp.png")) { stamped.compress(Bitmap.CompressFormat.PNG, 100, o); }
        assertTrue(pixels(stamped, Color.YELLOW) > 0);

        tap(part(sub, 1, 2, 1));
        assertEquals(QCImagesAct.class.getName(), shadowOf(sub).getNextStartedActivity().getComponent().getClassName());
    }

    /** Pixels near the given colour. */
    private int pixels(Bitmap bitmap, int color) {
        int n = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int p = bitmap.getPixel(x, y);
                if (Math.abs(Color.red(p) - Color.red(color)) < 110 && Math.abs(Color.green(p) - Color.green(color)) < 110
                        && Math.abs(Color.blue(p) - Color.blue(color)) < 110) {
                    n++;
                }
            }
        }
        return n;
    }

    /** A finger stroke on the view, from (x1,y1) to (x2,y2). */
    private void stroke(View view, float x1, float y1, float x2, float y2) {
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x2, y2, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void annotateAndDeletePhotos() throws Exception {
        Activity sub = raise(downloaded("7"));
        takePhoto(sub, 0);
        takePhoto(sub, 0);
        tap(part(sub, 0, 2, 1));
        Activity images = startNext(sub);
        LinearLayout thumbs = images.findViewById(R.id.LL_Images_Scrl);
        assertEquals(2, thumbs.getChildCount());
        TouchView big = images.findViewById(R.id.imageView1);
        assertEquals("1_7_1_1_QA.jpg", big.getTag());
        tap(thumbs.getChildAt(1));
        assertEquals("1_7_1_2_QA.jpg", big.getTag());
        File second = new File(QCHelper.PathPhotosOfProject, "1_7_1_2_QA.jpg");

        select(images.findViewById(R.id.cmbColor), "Red");
        click(images, "Draw");
        stroke(big, 100, 100, 500, 300);
        screenshot(images, "qa-30-draw");
        click(images, "Save");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, images.findViewById(R.id.btnSaveImg).getVisibility());
        try (java.io.FileOutputStream o = new java.io.FileOutputStream("target/screens/dbg-draw.png")) { BitmapFactory.decodeFile(second.getPath()).compress(Bitmap.CompressFormat.PNG, 100, o); }
        assertTrue(pixels(BitmapFactory.decodeFile(second.getPath()), Color.RED) > 100);

        assertEquals("1_7_1_1_QA.jpg", big.getTag());
        select(images.findViewById(R.id.cmbColor), "Green");
        click(images, "Text");
        AlertDialog note = (AlertDialog) latestDialog();
        findEdit(note.getWindow().getDecorView()).setText("Crack here");
        note.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        stroke(big, 150, 200, 150, 200);
        screenshot(images, "qa-31-text");
        click(images, "Save");
        // saving shows the first photo again, which took the text
        assertEquals("1_7_1_1_QA.jpg", big.getTag());
        assertTrue(pixels(BitmapFactory.decodeFile(new File(QCHelper.PathPhotosOfProject, "1_7_1_1_QA.jpg").getPath()), Color.GREEN) > 20);

        click(images, "Draw");
        stroke(big, 100, 300, 500, 300);
        click(images, "Clear");
        assertFalse(QCHelper.DrawStarted);
        assertEquals(View.GONE, images.findViewById(R.id.btnSaveImg).getVisibility());

        big.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        // long press: the context menu's "Delete" removes the new photo and its row
        android.widget.ListView menu = ((AlertDialog) latestDialog()).getListView();
        assertEquals("Delete", menu.getAdapter().getItem(0).toString());
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1_7_1_2_QA.jpg|Yes;", rows("SELECT ImageName, New FROM tblPivotChkListImage"));
        assertFalse(new File(QCHelper.PathPhotosOfProject, "1_7_1_1_QA.jpg").exists());
    }

    private EditText findEdit(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                EditText found = findEdit(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
