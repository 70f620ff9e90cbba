package com.garbemex;

import static com.garbemex.QCTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.garbemex.activities.QCImagesAct;
import com.garbemex.activities.QCRegistrationAct;
import com.garbemex.activities.QCSnagReAssignAct;
import com.garbemex.activities.QCSnagReportAct;
import com.garbemex.activities.QCSyncAct;
import com.garbemex.qcop.m3m2.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import centralserver.CentralServer;

/** J16 register snags, J17 the snag worklist: checker registers, sub contractor fixes, raiser closes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h1280dp-mdpi")
public class QCSnagTest {

    @Before
    public void startCentralServer() {
        CentralServer.start();
    }

    private static File projectDb() {
        return new File(Environment.getExternalStorageDirectory(), "QCopM3M/ProjectFiles/Database/Project_Id_1/QCop.db");
    }

    private static String query(String sql) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(projectDb().getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery(sql, null)) {
            StringBuilder out = new StringBuilder();
            while (c.moveToNext()) {
                for (int i = 0; i < c.getColumnCount(); i++) {
                    out.append(i == 0 ? "" : "|").append(c.getString(i));
                }
                out.append(';');
            }
            return out.toString();
        } finally {
            db.close();
        }
    }

    /** Checker logs in on a new tablet, sets its ID and lets the forced full download run; returns the task menu. */
    private Activity checkerWithDownload() throws Exception {
        Activity tasks = login(firstStart(), "checker", "checker123", "Green Towers");
        Activity tabBar = setTabletId(tasks, "9");
        Activity sync = currentTab(tabBar);
        assertTrue(sync instanceof QCSyncAct);
        click(sync, "Connect to Server");
        select(sync.findViewById(R.id.cmbProjectDownload), "Green Towers");
        click(sync, "Download");
        waitFor(() -> latestDialog() instanceof ProgressDialog && !latestDialog().isShowing()
                && "Download Success!!".equals(shadowOf((ProgressDialog) latestDialog()).getMessage().toString()), 60000);
        tabBar.finish();
        return tasks;
    }

    /** From the task menu, a module button opens the tab bar. */
    private Activity open(Activity tasks, int button) throws Exception {
        tasks.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return startNext(tasks);
    }

    /** Location tab: Tower A, Floor 1, Flat A-101, Next; returns the tab it switches to. */
    private Activity location(Activity tabBar) throws Exception {
        Activity loc = currentTab(tabBar);
        select(loc.findViewById(R.id.cmbLevel1), "Tower A");
        select(loc.findViewById(R.id.cmbLevel2), "Floor 1");
        select(loc.findViewById(R.id.cmbLevel3), "Flat A-101");
        click(loc, "Next");
        return currentTab(tabBar);
    }

    /** Picks a date in the date picker and presses OK. */
    private void pickDate(Activity reg, Calendar day) {
        // the device clock: Robolectric's framework clock starts at midnight, the app reads the real time
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis() + 1000);
        click(reg, "Set Date");
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void fillSnag(Activity reg, String notes) {
        select(reg.findViewById(R.id.cmbTrade), "Civil");
        select(reg.findViewById(R.id.cmbSubTrade), "Wall Plaster");
        select(reg.findViewById(R.id.cmbDefect), "Crack");
        select(reg.findViewById(R.id.cmbContractor), "Sam Contractor");
        ((EditText) reg.findViewById(R.id.txtNotes)).setText(notes);
    }

    private static Calendar inDays(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        return c;
    }

    private static String ddMMyyyy(Calendar c) {
        return new SimpleDateFormat("dd/MM/yyyy").format(c.getTime());
    }

    @Test
    public void checkerRegistersSnagWithDueDateAndPhoto() throws Exception {
        Activity tasks = checkerWithDownload();
        Activity tabBar = open(tasks, R.id.btnTaskSnag);
        Activity reg = location(tabBar);
        assertTrue(reg instanceof QCRegistrationAct);

        fillSnag(reg, "crack near window");
        click(reg, "Add");
        assertEquals("Please set an Expected Date", ShadowToast.getTextOfLatestToast());

        pickDate(reg, inDays(-3));
        TextView date = reg.findViewById(R.id.txtExpDate);
        assertEquals(ddMMyyyy(inDays(0)), date.getText().toString());
        pickDate(reg, inDays(5));
        assertEquals(ddMMyyyy(inDays(5)), date.getText().toString());
        screenshot(reg, "snag-01-register");
        click(reg, "Add");
        assertEquals("Added Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("1|9|1|1|1|Civil|Wall Plaster|Crack|crack near window|New|" + ddMMyyyy(inDays(5)) + "|2|3|175|Yes;",
                query("SELECT DfctID, TabID, PrjID, Level1ID, Level3ID, MainItm, SubItm, Defect, Notes, Status, ExpDate,"
                        + " RaisedBy, IntimatedTo, Contractor, NewRec FROM tblDefects"));
        assertEquals("1", query("SELECT COUNT(*) FROM tblDefAuditTrail").replace(";", ""));

        Activity report = currentTab(tabBar);
        assertTrue(report instanceof QCSnagReportAct);
        waitFor(() -> ((LinearLayout) report.findViewById(R.id.LL_Rpt_SnagListMain)).getChildCount() == 1, 10000);
        screenshot(report, "snag-02-report");
    }
}
