package com.garbemex;

import static com.garbemex.QCTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TabHost;

import com.garbemex.activities.QCNcAct;
import com.garbemex.activities.QCNcEditAct;
import com.garbemex.activities.QCNcReportAct;
import com.garbemex.activities.SelectLocation;
import com.garbemex.qcop.m3m2.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import centralserver.CentralServer;

/** J18 raise an NC observation, J19 the NC worklist, as the task menu opens them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h1280dp-mdpi")
public class QCNcTest {

    @Before
    public void startCentralServer() {
        CentralServer.start();
    }

    /** First login on a new tablet: tablet ID, then the tab bar's forced full download; back on the task menu. */
    private Activity firstLogin(String user, String password, String tabletId) throws Exception {
        Activity tasks = login(firstStart(), user, password, "Green Towers");
        Activity tabBar = setTabletId(tasks, tabletId);
        Activity sync = currentTab(tabBar);
        click(sync, "Connect to Server");
        select(sync.findViewById(R.id.cmbProjectDownload), "Green Towers");
        syncAndWait(() -> click(sync, "Download"));
        tabBar.finish();
        return tasks;
    }

    /** Presses what starts an upload and download, and waits until the download's progress is gone. */
    private void syncAndWait(Runnable press) {
        Dialog before = latestDialog();
        press.run();
        Dialog upload = latestDialog();
        waitFor(() -> latestDialog() != upload && latestDialog() != before
                && !(latestDialog() instanceof ProgressDialog && latestDialog().isShowing()), 60000);
        assertTrue("sync failed", latestDialog() instanceof ProgressDialog);
    }

    /** From the task menu: Obs, the first location, Next; returns the tab bar on the Inspection tab. */
    private Activity openObsAtTowerA(Activity tasks) throws Exception {
        click(tasks, "Observations");
        Activity tabBar = startNext(tasks);
        Activity location = currentTab(tabBar);
        assertTrue(location instanceof SelectLocation);
        select(location.findViewById(R.id.cmbLevel1), "Tower A");
        select(location.findViewById(R.id.cmbLevel2), "Floor 1");
        click(location, "Next");
        return tabBar;
    }

    private int currentTabIndex(Activity tabBar) {
        return ((TabHost) tabBar.findViewById(android.R.id.tabhost)).getCurrentTab();
    }

    /** Fills the observation form (QA, Civil, Concrete Pour, first checkpoint, date from the picker, the contractor). */
    private void fillObservation(Activity nc, String text) {
        select(nc.findViewById(R.id.cmbObsCategory), "Civil");
        select(nc.findViewById(R.id.cmbObsCheckList), "Concrete Pour");
        select(nc.findViewById(R.id.cmbObsCheckPoint), "Shuttering checked");
        ((EditText) nc.findViewById(R.id.txtObservation)).setText(text);
        select(nc.findViewById(R.id.cmbObsIntimateTo), "Sam Contractor");
        // Robolectric's framework clock starts in 1970 while the app's Calendar reads the real one; a
        // device has one clock, so the framework's is set to the real time (the picker's minimum is "now").
        ShadowSystemClock.advanceBy(Duration.ofMillis(System.currentTimeMillis() - ShadowSystem.currentTimeMillis() + 60000));
        click(nc, "Set Date");
        DatePickerDialog picker = (DatePickerDialog) latestDialog();
        picker.getDatePicker().updateDate(2030, 0, 7);
        picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private File projectDb() {
        return new File(Environment.getExternalStorageDirectory(), "QCopM3M/ProjectFiles/Database/Project_Id_1/QCop.db");
    }

    private String localRow(String columns, String where) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(projectDb().getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("SELECT " + columns + " FROM tblNcWorkMain WHERE " + where, null)) {
            if (!c.moveToFirst()) {
                return null;
            }
            StringBuilder row = new StringBuilder();
            for (int i = 0; i < c.getColumnCount(); i++) {
                row.append(i == 0 ? "" : "|").append(c.getString(i));
            }
            return row.toString();
        } finally {
            db.close();
        }
    }

    @Test
    public void raiseObservationWritesRowAndOpensReport() throws Exception {
        Activity tasks = firstLogin("checker", "checker123", "7");
        Activity tabBar = openObsAtTowerA(tasks);
        assertEquals(1, currentTabIndex(tabBar));
        Activity nc = currentTab(tabBar);
        assertTrue(nc instanceof QCNcAct);
        fillObservation(nc, "Shuttering not plumb");
        screenshot(nc, "nc-01-raise");
        click(nc, "Submit");
        assertEquals("Data has been submitted successfully!", ShadowToast.getTextOfLatestToast());
        assertEquals(3, currentTabIndex(tabBar));
        assertEquals("1|7|1|1|1|New|QA|Shuttering not plumb|07/01/2030|3|175|2",
                localRow("MainID, TabID, Level1ID, Level2ID, CategoryID, Status, NcType, Observation, ExpDate, IntimatedTo, Contractor, RaisedBy", "1=1"));

        Activity report = currentTab(tabBar);
        assertTrue(report instanceof QCNcReportAct);
        LinearLayout list = report.findViewById(R.id.LL_Rpt_ObsListMain);
        waitFor(() -> list.getChildCount() == 1, 20000);
        screenshot(report, "nc-02-report");
    }
}
