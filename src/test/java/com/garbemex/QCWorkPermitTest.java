package com.garbemex;

import static com.garbemex.QCTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.garbemex.activities.QCWorkPermitAct;
import com.garbemex.activities.QCWorkerListAct;
import com.garbemex.activities.QCWorkersAct;
import com.garbemex.classes.QCHelper;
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
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import centralserver.CentralServer;

/** Issue 11: work permits (J20 list, J21 issue, extend, close and workers) from the task menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h1280dp-mdpi")
public class QCWorkPermitTest {

    @Before
    public void startCentralServer() {
        CentralServer.start();
    }

    /** A closed HSE inspection of category Work Permit (group 3 Hot Work, 4 Work at Height), raised by the contractor. */
    private static void closedWpInspection(int mainId, int group, int level1, int level2, int level3) {
        CentralServer.execute("INSERT INTO tblHsWorkMain (MainID, PrjID, TabID, Level1ID, Level2ID, Level3ID, Level4ID,"
                + " Level5ID, Level6ID, Location1, RaisedBy, ChkdBy, OrigDate, ChkdDate, CategoryID, GroupID, Notes,"
                + " Contractor, Status, IntimatedTo, NextActionBy) VALUES (?, 1, 9, ?, ?, ?, 0, 0, 0, 'Bay 3', 3, 2,"
                + " '2024-05-01 09:00:00', '2024-05-02 10:00:00', ?, ?, '', 175, 'Closed', 2, 'M')",
                mainId, level1, level2, level3, group == 0 ? 1 : 2, group == 0 ? 1 : group);
    }

    private static void permit(int mainId, int group, String status, String extReq) {
        CentralServer.execute("INSERT INTO tblWorkPermits (PrjID, TabID, Level1ID, Level2ID, Level3ID, Level4ID, Level5ID,"
                + " Level6ID, ContractorID, WPChecklistID, MainID, Status, OrigDate, ChkdDate, ExpDate, ExtReq, RaisedBy,"
                + " ChkdBy) VALUES (1, 9, 1, 1, 1, 0, 0, 0, 3, ?, ?, ?, '2024-05-03 09:00:00', '2024-05-03 09:00:00',"
                + " '10/05/2024', ?, 2, 2)", group, mainId, status, extReq);
    }

    private static List<Map<String, Object>> central(String sql, Object... args) {
        return CentralServer.query(sql, args);
    }

    private static int local(String where) {
        File db = new File(Environment.getExternalStorageDirectory(), "QCopM3M/ProjectFiles/Database/Project_Id_1/QCop.db");
        SQLiteDatabase sqlite = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = sqlite.rawQuery("SELECT COUNT(*) FROM " + where, null)) {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            sqlite.close();
        }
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

    /** Work Permits, location Tower A / Floor 1 / Flat A-101, Next; returns the Report tab once its cards are built. */
    private QCWorkPermitAct permitsAtFlat(Activity tasks, int cards) throws Exception {
        click(tasks, "Work Permits");
        Activity tabBar = startNext(tasks);
        Activity location = currentTab(tabBar);
        select(location.findViewById(R.id.cmbLevel1), "Tower A");
        select(location.findViewById(R.id.cmbLevel2), "Floor 1");
        select(location.findViewById(R.id.cmbLevel3), "Flat A-101");
        click(location, "Next");
        TabHost tabs = tabBar.findViewById(android.R.id.tabhost);
        waitFor(() -> tabs.getCurrentTab() == 2, 20000);
        return reportTab(tabBar, cards);
    }

    private QCWorkPermitAct reportTab(Activity tabBar, int cards) throws Exception {
        QCWorkPermitAct list = (QCWorkPermitAct) currentTab(tabBar);
        waitFor(() -> ((LinearLayout) list.findViewById(R.id.LL_Rpt_HsWpListMain)).getChildCount() == cards, 20000);
        return list;
    }

    /** Texts of a permit card: reference, status, card button. */
    private static String[] card(Activity list, int index) {
        ViewGroup card = (ViewGroup) ((LinearLayout) list.findViewById(R.id.LL_Rpt_HsWpListMain)).getChildAt(index);
        ViewGroup top = (ViewGroup) card.getChildAt(0);
        return new String[] {((TextView) top.getChildAt(0)).getText().toString(), ((TextView) top.getChildAt(1)).getText().toString(),
                button(card).getText().toString()};
    }

    private static Button button(ViewGroup card) {
        return (Button) ((ViewGroup) ((ViewGroup) card.getChildAt(3)).getChildAt(2)).getChildAt(0);
    }

    /** Presses the card's button; returns the workers screen it opens. */
    private QCWorkersAct open(Activity list, int index) throws Exception {
        ViewGroup card = (ViewGroup) ((LinearLayout) list.findViewById(R.id.LL_Rpt_HsWpListMain)).getChildAt(index);
        button(card).performClick();
        return (QCWorkersAct) startNext(list);
    }

    @Test
    public void j20PermitListForTheLocationWithStatusesOpensTheWorkersScreen() throws Exception {
        closedWpInspection(1, 3, 1, 1, 1);
        closedWpInspection(2, 4, 1, 1, 1);
        closedWpInspection(3, 0, 1, 1, 1); // a safety inspection: no permit follows it
        closedWpInspection(4, 3, 2, 3, 4); // Tower B
        permit(2, 4, "ExtRequested", "Y");
        Activity list = permitsAtFlat(downloaded("checker", "checker123"), 2);
        screenshot(list, "i11-permit-list");
        assertEquals(2, local("tblHsWpList"));
        assertEquals(1, local("tblWorkPermits"));
        String[] first = card(list, 0), second = card(list, 1);
        String[] issue = first[0].equals("9/1") ? first : second, extend = first[0].equals("9/1") ? second : first;
        assertArrayEquals(new String[] {"9/1", "", "Issue"}, issue);
        assertArrayEquals(new String[] {"9/2", "ExtRequested", "Extend"}, extend);

        QCWorkersAct workers = open(list, first == issue ? 0 : 1);
        assertEquals(1, QCHelper.tblHsWp.MainID);
        screenshot(workers, "i11-workers-new");
    }
}
