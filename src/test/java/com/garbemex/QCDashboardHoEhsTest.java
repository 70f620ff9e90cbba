package com.garbemex;

import static com.garbemex.QCTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.garbemex.activities.*;
import com.garbemex.classes.QCHelper;
import com.garbemex.qcop.m3m2.R;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import centralserver.CentralServer;

/** J27, J28: handover and EHS charts with their drill-down reports. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h1280dp-mdpi")
public class QCDashboardHoEhsTest {

    @Before
    public void startCentralServer() {
        CentralServer.start();
        // id, project, tower, status, contractor; odd ids: category 1 (Safety Inspection), even: 2 (Work Permit)
        ehs(1, 1, 1, "Closed", 1);
        ehs(2, 1, 1, "New", 175);
        ehs(3, 1, 1, "Open", 2);
        ehs(4, 1, 1, "Completed", 175);
        ehs(5, 1, 2, "New", 175);
        ehs(6, 1, 2, "New", 2);
        ehs(7, 1, 2, "Re-Open", 175);
        ehs(8, 1, 2, "Open", 1);
        ehs(9, 2, 3, "New", 175);
        // the seed hands over flats A-102 (CRM only) and B-101 (keys); here get keys
        ho(1, 1, 1, 1);
        ho(1, 1, 2, 3);
        ho(2, 3, 0, 0);
    }

    private static void ehs(int mainId, int project, int tower, String status, int contractor) {
        CentralServer.execute("INSERT INTO tblHsWorkMain (MainID, PrjID, TabID, Cycle, Level1ID, Location1, RaisedBy,"
                + " ChkdBy, OrigDate, ChkdDate, ExpDate, CategoryID, GroupID, Notes, Contractor, Status, NextActionBy)"
                + " VALUES (?, ?, 1, 1, ?, 'Deck', 1, 2, now(), now(), '', ?, ?, '', ?, ?, 'C')", mainId, project, tower,
                2 - mainId % 2, mainId % 2 == 1 ? 1 : 3, contractor, status);
    }

    private static void ho(int project, int tower, int floor, int flat) {
        CentralServer.execute("INSERT INTO tblHOStatus (PrjID, Level1ID, Level2ID, Level3ID, Level4ID, Level5ID, LevelID,"
                + " LevelNo, CRMHandover, KeyHandover) VALUES (?, ?, ?, ?, 0, 0, ?, 3, 'Y', 'Y')", project, tower, floor, flat, flat);
    }

    private Activity graphoptions() throws Exception {
        Activity options = login(firstStart(), "manager", "manager123", "Green Towers");
        assertTrue(options instanceof Graphoptions);
        return options;
    }

    /** Graphoptions after Home, tablet ID, a download of the project on the Sync tab, Dashboard. */
    private Activity graphoptionsAfterSync() throws Exception {
        Activity tasks = open(graphoptions(), "Home");
        Activity sync = currentTab(setTabletId(tasks, "15"));
        click(sync, "Connect to Server");
        select(sync.findViewById(R.id.cmbProjectDownload), "Green Towers");
        click(sync, "Download");
        waitFor(() -> latestDialog() instanceof ProgressDialog && !latestDialog().isShowing() && "Download Success!!"
                .equals(String.valueOf(shadowOf((AlertDialog) latestDialog()).getMessage())), 60000);
        return open(tasks, "Dashboard");
    }

    private Activity open(Activity from, String button) throws Exception {
        while (shadowOf(from).getNextStartedActivity() != null) {
            // drop stale starts, then press the button and start the screen it asks for
        }
        click(from, button);
        return startNext(from);
    }

    private BarChart chart(Activity a, int id) {
        BarChart chart = a.findViewById(id);
        waitFor(() -> chart.getBarData() != null, 20000);
        shadowOf(Looper.getMainLooper()).idle();
        return chart;
    }

    /** The x label of entry j, the index the app's label list and its rows share. */
    private String label(BarChart chart, int j) {
        return chart.getXAxis().getValueFormatter().getFormattedValue(j, chart.getXAxis());
    }

    /** Per x label: its stack values, or its bars' values data set after data set. */
    private String values(BarChart chart) {
        Map<String, List<Float>> out = new TreeMap<>();
        for (IBarDataSet set : chart.getBarData().getDataSets()) {
            for (int j = 0; j < set.getEntries().size(); j++) {
                BarEntry e = set.getEntries().get(j);
                List<Float> v = out.computeIfAbsent(label(chart, j), k -> new ArrayList<>());
                for (float y : e.isStacked() ? e.getYVals() : new float[] {e.getY()}) {
                    v.add(y);
                }
            }
        }
        return out.toString();
    }

    /** Taps segment k of the stacked bar, or bar k of the group, so labelled; returns the screen started. */
    private Activity tap(Activity a, BarChart chart, String label, int k) throws Exception {
        List<IBarDataSet> sets = chart.getBarData().getDataSets();
        for (int s = 0; s < sets.size(); s++) {
            for (int j = 0; j < sets.get(s).getEntries().size(); j++) {
                BarEntry e = sets.get(s).getEntries().get(j);
                if (!label(chart, j).equals(label) || (!e.isStacked() && s != k)) {
                    continue;
                }
                float below = 0f;
                for (int i = 0; e.isStacked() && i < k; i++) {
                    below += e.getYVals()[i];
                }
                float value = e.isStacked() ? e.getYVals()[k] : e.getY();
                return touch(a, chart, e.getX(), below + value / 2f, 0f);
            }
        }
        throw new AssertionError("no bar " + label);
    }

    /** Presses at value (x, y) through the stand-in's mapping, releases dx pixels to the right. */
    private Activity touch(Activity a, BarChart chart, float x, float y, float dx) throws Exception {
        float min = chart.getXAxis().getAxisMinimum(); // every chart here sets both ends
        float max = chart.getXAxis().getAxisMaximum();
        float h = chart.getHeight() - 130f;
        float px = 60f + (x - min) / (max - min) * (chart.getWidth() - 80f);
        float py = 20f + h - y / (chart.getBarData().getYMax() * 1.1f) * h;
        long t = SystemClock.uptimeMillis();
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, px, py, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, px + dx, py, 0));
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null, 20000);
        return startNext(a);
    }

    /** Picks item i as a user does (Robolectric's setSelection(int) would report the pick twice). */
    private void pick(Activity a, int spinnerId, int i) {
        ((Spinner) a.findViewById(spinnerId)).setSelection(i, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int cards(Activity report, int listId, int expected) {
        LinearLayout list = report.findViewById(listId);
        waitFor(() -> list.getChildCount() >= expected, 20000);
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildCount();
    }

    /** The slices the pie chart holds, "label=value ...", once its download has set them. */
    private String slices(Activity a, int id) throws Exception {
        PieChart chart = a.findViewById(id);
        Field data = PieChart.class.getDeclaredField("data");
        data.setAccessible(true);
        for (int i = 0; i < 400 && data.get(chart) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        StringBuilder out = new StringBuilder();
        for (PieEntry e : ((PieData) data.get(chart)).getDataSet().getEntries()) {
            out.append(e.getLabel()).append('=').append((int) e.getY()).append(' ');
        }
        return out.toString().trim();
    }

    @Test
    public void handoverPieAndTowerChartsCountHandedOverFlatsAndTapOpensThatTowersUnits() throws Exception {
        Activity options = graphoptionsAfterSync();
        Activity pie = open(options, "HO Pie Chart");
        assertEquals("KeyHandover=3 CRMHandover=1", slices(pie, R.id.piechartHO));
        screenshot(pie, "15-ho-pie");

        Activity tower = open(options, "HO Tower Chart");
        assertTrue(tower instanceof QCGraphHOTower);
        BarChart chart = chart(tower, R.id.barchartLocHO);
        screenshot(tower, "15-ho-tower");
        assertEquals("{Tower A=[2.0, 1.0], Tower B=[1.0, 0.0]}", values(chart));
        Activity report = tap(tower, chart, "Tower A", 0);
        assertTrue(report instanceof QCGraphHoOnlineReport);
        assertEquals(2, cards(report, R.id.LL_Rpt_ListMain_OnlineHO, 2));
        screenshot(report, "15-ho-report");
        assertEquals(2, count(QCHelper.PathProjectDbQCop, "tblHoStatus_Online"));
    }

    @Test
    public void ehsPieChartOpensFromGraphoptionsAndCountsTheProjectsStatuses() throws Exception {
        Activity options = graphoptions();
        screenshot(options, "15-graphoptions");
        Activity pie = open(options, "EHS Pie Chart");
        assertTrue(pie instanceof QCGraphEhsPiechart);
        assertEquals("Closed=1 New=3 ReOpen=1 Open=2 Completed=1", slices(pie, R.id.piechartEHS));
        screenshot(pie, "15-ehs-pie");
        click(pie, "Home");
        assertEquals(Graphoptions.class.getName(), shadowOf(pie).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ehsTowerStackedTapOpensThatTowersInspectionsWithCategoryFilter() throws Exception {
        Activity tower = open(graphoptionsAfterSync(), "EHS Tower Chart");
        assertTrue(tower instanceof QCGraphEHSTowerStacked);
        BarChart chart = chart(tower, R.id.barchartLocEHS);
        screenshot(tower, "15-ehs-tower-stacked");
        // Closed, New, ReOpen, Open, Completed
        assertEquals("{Tower A=[1.0, 1.0, 0.0, 1.0, 1.0], Tower B=[0.0, 2.0, 1.0, 1.0, 0.0]}", values(chart));
        Activity report = tap(tower, chart, "Tower B", 1);
        assertTrue(report instanceof QCGraphEhsOnlineReport_Tower);
        assertEquals(2, cards(report, R.id.LL_Rpt_ListMain_OnlineEHST, 2));
        screenshot(report, "15-ehs-tower-report");
        pick(report, R.id.cmbRptStatus_OnlineEHST, 1); // Safety Inspection
        assertEquals(1, cards(report, R.id.LL_Rpt_ListMain_OnlineEHST, 1));
    }

    @Test
    public void ehsContractorStackedTapOpensThatContractorsInspectionsFromTheMasterDatabase() throws Exception {
        Activity contractor = open(graphoptionsAfterSync(), "EHS Contractor Chart");
        assertTrue(contractor instanceof QCGraphEHSContractorStacked);
        BarChart chart = chart(contractor, R.id.barchartContrEHS);
        screenshot(contractor, "15-ehs-contractor-stacked");
        assertEquals("{ABC=[1.0, 0.0, 0.0, 1.0, 0.0], SCC=[0.0, 2.0, 1.0, 0.0, 1.0], XYZ=[0.0, 1.0, 0.0, 1.0, 0.0]}",
                values(chart));
        Activity report = tap(contractor, chart, "SCC", 1);
        assertTrue(report instanceof QCGraphEhsOnlineReport_Contractor);
        assertEquals(2, cards(report, R.id.LL_Rpt_ListMain_OnlineEHSC, 2));
        screenshot(report, "15-ehs-contractor-report");
    }

    private static int count(String db, String table) {
        SQLiteDatabase sqlite = SQLiteDatabase.openDatabase(db, null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = sqlite.rawQuery("SELECT COUNT(*) FROM " + table, null)) {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            sqlite.close();
        }
    }
}
