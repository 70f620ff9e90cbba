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
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.garbemex.activities.QCHsAuditMainAct;
import com.garbemex.activities.QCHsConfirmAct;
import com.garbemex.activities.QCHsInspectionAct;
import com.garbemex.activities.QCHsInspectionSubAct;
import com.garbemex.activities.QCHsReportAct;
import com.garbemex.activities.QCImagesAct;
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

/** J13-J15: HSE inspections raised by a contractor and checked by a checker, through the task menu and tab bar. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h1280dp-mdpi")
public class QCHseTest {

    @Before
    public void startCentralServer() {
        CentralServer.start();
    }

    /** Login, tablet ID 5, the forced full download on the Sync tab; returns the task menu. */
    private Activity downloaded(String user, String password) throws Exception {
        Activity tasks = login(firstStart(), user, password, "Green Towers");
        Activity tabBar = setTabletId(tasks, "5");
        Activity sync = currentTab(tabBar);
        click(sync, "Connect to Server");
        select(sync.findViewById(R.id.cmbProjectDownload), "Green Towers");
        click(sync, "Download");
        waitFor(() -> QCHelper.SyncMod.isEmpty(), 60000);
        tabBar.finish();
        return tasks;
    }

    /** HSE button, location Tower A / Floor 1 / Flat A-101, Next; returns the tab bar on the Inspection tab. */
    private Activity hseAtFlat(Activity tasks) throws Exception {
        click(tasks, "HSE Inspection");
        Activity tabBar = startNext(tasks);
        Activity location = currentTab(tabBar);
        select(location.findViewById(R.id.cmbLevel1), "Tower A");
        select(location.findViewById(R.id.cmbLevel2), "Floor 1");
        select(location.findViewById(R.id.cmbLevel3), "Flat A-101");
        click(location, "Next");
        assertEquals(1, tab(tabBar).getCurrentTab());
        return tabBar;
    }

    private TabHost tab(Activity tabBar) {
        return tabBar.findViewById(android.R.id.tabhost);
    }

    /** Fills the inspection form (Scaffolding for Chris Checker at "Bay 3") and submits it. */
    private void submitScaffolding(Activity inspection) {
        select(inspection.findViewById(R.id.cmbHsCategory), "Safety Inspection");
        select(inspection.findViewById(R.id.cmbHsCheckList), "Scaffolding");
        select(inspection.findViewById(R.id.cmbHsIntimateTo), "Chris Checker");
        ((EditText) inspection.findViewById(R.id.txtHsLocation)).setText("Bay 3");
        click(inspection, "Submit");
    }

    /** The item cards of the sub screen once they are built (the last child is the Save row). */
    private LinearLayout cards(Activity sub) {
        LinearLayout list = sub.findViewById(R.id.LL_HsSub_ListMain);
        waitFor(() -> list.getChildCount() > 0 && findButton(list, "Save & Next  >") != null, 20000);
        return list;
    }

    private static Button findButton(View view, String text) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(text)) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button b = findButton(((ViewGroup) view).getChildAt(i), text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    /** Card rows: 2 camera/gallery, 4 maker comment, 5 maker buttons, 7 checker comment, 8 checker buttons. */
    private View row(LinearLayout cards, int card, int row, int child) {
        return ((ViewGroup) ((ViewGroup) cards.getChildAt(card)).getChildAt(row)).getChildAt(child);
    }

    private void press(View v) {
        v.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Plays the camera: writes a JPEG where the app asked and returns RESULT_OK. */
    private void takePhoto(Activity sub, LinearLayout cards, int card) throws Exception {
        press(row(cards, card, 2, 0));
        Intent camera = shadowOf(sub).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xff336699);
        try (OutputStream os = sub.getContentResolver().openOutputStream(out)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        shadowOf(sub).receiveResult(camera, Activity.RESULT_OK, null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private File projectDb() {
        return new File(Environment.getExternalStorageDirectory(), "QCopM3M/ProjectFiles/Database/Project_Id_1/QCop.db");
    }

    /** First column of the first row of a query on the project database (null when no row). */
    private String local(String sql) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(projectDb().getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery(sql, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            db.close();
        }
    }

    /** The contractor's path to a raised inspection; returns the sub screen. */
    private Activity raised(Activity tabBar) throws Exception {
        Activity inspection = currentTab(tabBar);
        submitScaffolding(inspection);
        return startNext(inspection);
    }

    @Test
    public void contractorRaisesHseInspection() throws Exception {
        Activity tabBar = hseAtFlat(downloaded("contractor", "contractor123"));
        Activity inspection = currentTab(tabBar);
        assertTrue(inspection instanceof QCHsInspectionAct);

        click(inspection, "Submit");
        assertEquals("Please select a category", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(inspection).getNextStartedActivity());

        submitScaffolding(inspection);
        screenshot(inspection, "hse-01-inspection");
        assertEquals("Data has been submitted successfully!", ShadowToast.getTextOfLatestToast());
        assertEquals("1", local("SELECT COUNT(*) FROM tblHsWorkMain"));
        assertEquals("1|5|1|1|1|Bay 3|3|2|175|New|Yes", local("SELECT MainID||'|'||TabID||'|'||CategoryID||'|'||GroupID"
                + "||'|'||Level3ID||'|'||Location1||'|'||RaisedBy||'|'||IntimatedTo||'|'||Contractor||'|'||Status||'|'||NewRec FROM tblHsWorkMain"));
        Activity sub = startNext(inspection);
        assertTrue(sub instanceof QCHsInspectionSubAct);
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
        assertEquals("0", local("SELECT COUNT(*) FROM tblHsWorkMain"));
        assertNull(shadowOf(inspection).getNextStartedActivity());
    }

    @Test
    public void contractorChecksItemsWithPhotos() throws Exception {
        Activity tabBar = hseAtFlat(downloaded("contractor", "contractor123"));
        Activity inspection = currentTab(tabBar);
        submitScaffolding(inspection);
        Activity sub = startNext(inspection);
        LinearLayout cards = cards(sub);

        press(row(cards, 0, 5, 1));
        assertEquals("A Photo is must for a NO status", ShadowToast.getTextOfLatestToast());
        takePhoto(sub, cards, 0);
        assertEquals("Photo Saved", ShadowToast.getTextOfLatestToast());
        ((EditText) row(cards, 0, 4, 0)).setText("Base plate missing at grid 4");
        press(row(cards, 0, 5, 1));
        press(row(cards, 1, 5, 0));
        screenshot(sub, "hse-03-items-checked");

        press(row(cards, 0, 2, 1));
        Activity images = startNext(sub);
        assertTrue(images instanceof QCImagesAct);
        screenshot(images, "hse-04-photo");

        press(findButton(cards, "Save & Next  >"));
        assertTrue(sub.isFinishing());
        assertEquals("No|Completed|Yes|Base plate missing at grid 4", local("SELECT Status_Cont||'|'||CurrentStatus||'|'||Modified"
                + "||'|'||Specification FROM tblHsWorkSub ORDER BY InspID LIMIT 1"));
        assertEquals("Yes|Completed|Yes", local("SELECT Status_Cont||'|'||CurrentStatus||'|'||Modified FROM tblHsWorkSub ORDER BY InspID DESC LIMIT 1"));
        String image = local("SELECT ImageName FROM tblPivotHsImage");
        assertEquals("1_5_1_1_HS.jpg|Yes", local("SELECT ImageName||'|'||New FROM tblPivotHsImage"));
        Bitmap stored = BitmapFactory.decodeFile(new File(QCHelper.PathPhotosOfProject, image).getPath());
        assertEquals(480, stored.getWidth());

        InstrumentationRegistry.getInstrumentation().callActivityOnResume(inspection);
        assertEquals(3, tab(tabBar).getCurrentTab());
        Activity report = currentTab(tabBar);
        assertTrue(report instanceof QCHsReportAct);
        LinearLayout list = report.findViewById(R.id.LL_Rpt_HsListMain);
        waitFor(() -> list.getChildCount() == 1, 20000);
        screenshot(report, "hse-05-report");
    }
}
