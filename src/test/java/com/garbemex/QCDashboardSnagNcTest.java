package com.garbemex;

import static com.garbemex.QCTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.garbemex.activities.*;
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

/** J25, J26: snag and NC charts with their drill-down reports. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h1280dp-mdpi")
public class QCDashboardSnagNcTest {

    // NCs per tower and contractor: Closed, New, ReOpen, Open, Completed
    private static final String NC_TOWERS = "{Tower A=[1.0, 1.0, 0.0, 1.0, 1.0], Tower B=[0.0, 2.0, 1.0, 1.0, 0.0]}";
    private static final String NC_CONTRACTORS = "{ABC=[1.0, 0.0, 0.0, 1.0, 0.0], SCC=[0.0, 2.0, 1.0, 0.0, 1.0], XYZ=[0.0, 1.0, 0.0, 1.0, 0.0]}";

    @Before
    public void startCentralServer() {
        CentralServer.start();
        // id, project, tower, snag status, NC status, contractor; odd ids: Civil / NcType QA, even: Electrical / HS
        row(1, 1, 1, "Closed", "Closed", 1);
        row(2, 1, 1, "New", "New", 175);
        row(3, 1, 1, "Overdue", "Open", 2);
        row(4, 1, 1, "Conditional", "Completed", 175);
        row(5, 1, 2, "New", "New", 175);
        row(6, 1, 2, "New", "New", 2);
        row(7, 1, 2, "Re-Open", "Re-Open", 175);
        row(8, 1, 2, "Completed", "Open", 1);
        row(9, 2, 3, "New", "New", 175);
    }

    private static void row(int id, int project, int tower, String snag, String nc, int contractor) {
        CentralServer.execute("INSERT INTO tblDefects (DfctID, PrjID, TabID, Level1ID, MainItm, SubItm, Orient, DfctType,"
                + " Defect, Notes, Status, OrigDate, ChkdDate, ExpDate, Closed, ChkdUser, RaisedBy, ChkdBy, Contractor,"
                + " NextActionBy) VALUES (?, ?, 1, ?, ?, 'Wall Plaster', '', '', 'Crack', '', ?, now(), now(), '', 'N', '',"
                + " 2, 2, ?, 'C')", id, project, tower, id % 2 == 1 ? "Civil" : "Electrical", snag, contractor);
        CentralServer.execute("INSERT INTO tblObsWorkMain (MainID, PrjID, TabID, Level1ID, RaisedBy, ChkdBy, OrigDate,"
                + " ChkdDate, ExpDate, CategoryID, GroupID, ItemID, Observation, Notes, RootCause, CorrectiveAction,"
                + " PreventiveAction, Contractor, Status, NextActionBy, NcType, MI) VALUES (?, ?, 1, ?, 2, 2, now(), now(),"
                + " '', 1, 1, 1, 'Gap', '', '', '', '', ?, ?, 'C', ?, '')", id, project, tower, contractor, nc,
                id % 2 == 1 ? "QA" : "HS");
    }

    private Activity graphoptions() throws Exception {
        Activity options = login(firstStart(), "manager", "manager123", "Green Towers");
        assertTrue(options instanceof Graphoptions);
        return options;
    }

    /** Graphoptions after Home, tablet ID, a download of the project on the Sync tab, Dashboard. */
    private Activity graphoptionsAfterSync() throws Exception {
        Activity tasks = open(graphoptions(), "Home");
        Activity sync = currentTab(setTabletId(tasks, "14"));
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
    public void snagAndNcPieChartsCountTheProjectsStatuses() throws Exception {
        Activity options = graphoptions();
        Activity pie = open(options, "Snag Pie Chart");
        assertEquals("Closed=1 New=3 Re-Open=1 Overdue=1 Conditional=1 Completed=1", slices(pie, R.id.piechartSNAG));
        screenshot(pie, "14-snag-pie");
        pie = open(options, "NC Pie Chart");
        assertEquals("Closed=1 New=3 ReOpen=1 Open=2 Completed=1", slices(pie, R.id.piechartNC));
        screenshot(pie, "14-nc-pie");
    }

    @Test
    public void snagTowerStackedTapOpensThatTowersSnagsWithDisciplineFilter() throws Exception {
        Activity tower = open(graphoptionsAfterSync(), "Snag Tower Chart");
        BarChart chart = chart(tower, R.id.barchartLocSNAG);
        screenshot(tower, "14-snag-tower-stacked");
        // Closed, New, ReOpen, Overdue, Completed, Conditional
        assertEquals("{Tower A=[1.0, 1.0, 0.0, 1.0, 0.0, 1.0], Tower B=[0.0, 2.0, 1.0, 0.0, 1.0, 0.0]}", values(chart));
        Activity report = tap(tower, chart, "Tower B", 1);
        assertTrue(report instanceof QCGraphSnagOnlineReport_Tower);
        assertEquals(2, cards(report, R.id.LL_Rpt_SnagListMain_OnlineSnagT, 2));
        screenshot(report, "14-snag-tower-report");
        pick(report, R.id.cmbRptSnagFlats_OnlineSnagT, 1); // Civil
        assertEquals(1, cards(report, R.id.LL_Rpt_SnagListMain_OnlineSnagT, 1));
    }

    @Test
    public void snagContractorStackedTapOpensThatContractorsSnags() throws Exception {
        Activity contractor = open(graphoptionsAfterSync(), "Snag Contractor Chart");
        BarChart chart = chart(contractor, R.id.barchartContrSNAG);
        screenshot(contractor, "14-snag-contractor-stacked");
        assertEquals("{ABC=[1.0, 0.0, 0.0, 0.0, 1.0, 0.0], SCC=[0.0, 2.0, 1.0, 0.0, 0.0, 1.0],"
                + " XYZ=[0.0, 1.0, 0.0, 1.0, 0.0, 0.0]}", values(chart));
        Activity report = tap(contractor, chart, "SCC", 1);
        assertTrue(report instanceof QCGraphSnagOnlineReport_Contractor);
        assertEquals(2, cards(report, R.id.LL_Rpt_SnagListMain_OnlineSnagC, 2));
        screenshot(report, "14-snag-contractor-report");
    }

    @Test
    public void snagGroupedChartsReachEachOtherAndTowerTapOpensReport() throws Exception {
        Activity tower = start(new Intent(graphoptionsAfterSync(), QCGraphSNAGTower.class));
        BarChart chart = chart(tower, R.id.barchartTowSNAG);
        screenshot(tower, "14-snag-tower-grouped");
        // Closed, New, ReOpen, Overdue, Conditional, Completed
        assertEquals("{Tower A=[1.0, 1.0, 0.0, 1.0, 1.0, 0.0], Tower B=[0.0, 2.0, 1.0, 0.0, 0.0, 1.0]}", values(chart));
        Activity report = tap(tower, chart, "Tower B", 1);
        assertEquals(2, cards(report, R.id.LL_Rpt_SnagListMain_OnlineSnagT, 2));
        Activity contractor = touch(tower, chart, 0.5f, 0.5f, 200f);
        BarChart chartC = chart(contractor, R.id.barchartConSNAG);
        screenshot(contractor, "14-snag-contractor-grouped");
        assertEquals("{ABC=[1.0, 0.0, 0.0, 0.0, 0.0, 1.0], SCC=[0.0, 2.0, 1.0, 0.0, 1.0, 0.0], XYZ=[0.0, 1.0, 0.0, 1.0, 0.0, 0.0]}",
                values(chartC));
        assertTrue(touch(contractor, chartC, 1f, 0.5f, -200f) instanceof QCGraphSNAGTower);
    }

    @Test
    public void ncTowerStackedTapOpensThatTowersNcsWithTypeFilter() throws Exception {
        Activity tower = open(graphoptionsAfterSync(), "NC Tower Chart");
        BarChart chart = chart(tower, R.id.barchartLocNC);
        screenshot(tower, "14-nc-tower-stacked");
        assertEquals(NC_TOWERS, values(chart));
        Activity report = tap(tower, chart, "Tower B", 1);
        assertTrue(report instanceof QCGraphNcOnlineReport_Tower);
        assertEquals(2, cards(report, R.id.LL_Rpt_ObsListMain_OnlineNCT, 2));
        screenshot(report, "14-nc-tower-report");
        pick(report, R.id.cmbObsRptStatus_OnlineNCT, 1); // QA
        assertEquals(1, cards(report, R.id.LL_Rpt_ObsListMain_OnlineNCT, 1));
    }

    @Test
    public void ncContractorStackedTapOpensThatContractorsNcsFromTheMasterDatabase() throws Exception {
        Activity contractor = open(graphoptionsAfterSync(), "NC Contractor Chart");
        BarChart chart = chart(contractor, R.id.barchartContrNC);
        screenshot(contractor, "14-nc-contractor-stacked");
        assertEquals(NC_CONTRACTORS, values(chart));
        Activity report = tap(contractor, chart, "SCC", 1);
        assertTrue(report instanceof QCGraphNcOnlineReport_Contractor);
        assertEquals(2, cards(report, R.id.LL_Rpt_ObsListMain_OnlineNC, 2));
        screenshot(report, "14-nc-contractor-report");
    }

    @Test
    public void ncGroupedChartsReachEachOtherAndTowerTapOpensThatTowersReport() throws Exception {
        Activity tower = start(new Intent(graphoptionsAfterSync(), QCGraphNCTower.class));
        BarChart chart = chart(tower, R.id.barchartTowNC);
        screenshot(tower, "14-nc-tower-grouped");
        assertEquals(NC_TOWERS, values(chart));
        // Tower A's Completed bar: Tower A's one completed NC (Tower B has none)
        Activity report = tap(tower, chart, "Tower A", 4);
        assertEquals(1, cards(report, R.id.LL_Rpt_ObsListMain_OnlineNCT, 1));
        Activity contractor = touch(tower, chart, 0.1f, 0.5f, 200f);
        BarChart chartC = chart(contractor, R.id.barchartConNC);
        screenshot(contractor, "14-nc-contractor-grouped");
        assertEquals(NC_CONTRACTORS, values(chartC));
        assertTrue(touch(contractor, chartC, 1f, 0.5f, -200f) instanceof QCGraphNCTower);
    }
}
