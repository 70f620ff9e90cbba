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
import com.jjoe64.graphview.GraphView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import centralserver.CentralServer;

/** J23, J24: Graphoptions and the QA charts with their drill-down reports. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h1280dp-mdpi")
public class QCDashboardQaTest {

    @Before
    public void startCentralServer() {
        CentralServer.start();
        // MainID, project, tower, status, contractor; odd MainIDs are category 1 (Civil), even ones 2
        qa(1, 1, 1, "Closed", 1);
        qa(2, 1, 1, "Closed", 175);
        qa(3, 1, 1, "New", 175);
        qa(4, 1, 1, "Re-Open", 2);
        qa(5, 1, 1, "Completed", 175);
        qa(6, 1, 2, "New", 2);
        qa(7, 1, 2, "New", 175);
        qa(8, 1, 2, "Open", 175);
        qa(9, 2, 3, "New", 175);
    }

    private static void qa(int mainId, int project, int tower, String status, int contractor) {
        CentralServer.execute("INSERT INTO tblQaWorkMain (MainID, PrjID, TabID, Cycle, Level1ID, Level2ID, Level3ID,"
                + " Level4ID, Level5ID, Level6ID, Location1, RaisedBy, ChkdBy, OrigDate, ChkdDate, CategoryID, GroupID,"
                + " Contractor, Status, NextActionBy) VALUES (?, ?, 1, 1, ?, 0, 0, 0, 0, 0, 'Slab', 1, 2, now(), now(),"
                + " ?, ?, ?, ?, 'C')", mainId, project, tower, 2 - mainId % 2, mainId % 2 == 0 ? 3 : 1, contractor, status);
    }

    private Activity graphoptions() throws Exception {
        Activity options = login(firstStart(), "manager", "manager123", "Green Towers");
        assertTrue(options instanceof Graphoptions);
        return options;
    }

    /**
     * Graphoptions after the manager has, as a new tablet needs before a report can find a tower,
     * gone Home, set the tablet ID, downloaded the project on the Sync tab and opened the Dashboard.
     */
    private Activity graphoptionsAfterSync() throws Exception {
        Activity tasks = open(graphoptions(), "Home");
        Activity sync = currentTab(setTabletId(tasks, "13"));
        click(sync, "Connect to Server");
        select(sync.findViewById(R.id.cmbProjectDownload), "Green Towers");
        click(sync, "Download");
        waitFor(() -> latestDialog() instanceof ProgressDialog && !latestDialog().isShowing() && "Download Success!!"
                .equals(String.valueOf(shadowOf((AlertDialog) latestDialog()).getMessage())), 60000);
        return open(tasks, "Dashboard");
    }

    /** Presses a button and starts the screen it asks for. */
    private Activity open(Activity from, String button) throws Exception {
        while (shadowOf(from).getNextStartedActivity() != null) {
            // drop stale starts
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

    /** Presses at value (x, y), through the stand-in's mapping, and releases dx pixels to the right. */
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

    @Test
    public void graphoptionsOpensEachChartAndHomeGoesToTaskMenu() throws Exception {
        Activity options = graphoptions();
        screenshot(options, "13-graphoptions");
        String[][] buttons = {{"QA Pie Chart", "QCGraphQAPiechart"}, {"QA Contractor Chart", "QCGraphQAContractorStacked"},
            {"QA Tower Chart", "QCGraphQATowerStacked"}, {"Checklist Bar Chart", "QCGraphchklistHBargraph"},
            {"Snag Pie Chart", "QCGraphSNAGPiechart"}, {"Snag Contractor Chart", "QCGraphSNAGContractorStacked"},
            {"Snag Tower Chart", "QCGraphSNAGTowerStacked"}, {"NC Pie Chart", "QCGraphNCPiechart"},
            {"NC Contractor Chart", "QCGraphNCContractorStacked"}, {"NC Tower Chart", "QCGraphNCTowerStacked"},
            {"HO Pie Chart", "QCGraphHOPieChart"}, {"HO Tower Chart", "QCGraphHOTower"}};
        for (String[] b : buttons) {
            click(options, b[0]);
            assertEquals(b[0], "com.garbemex.activities." + b[1], shadowOf(options).getNextStartedActivity().getComponent().getClassName());
        }
        click(options, "Home");
        assertEquals(QCSelectTasksAct.class.getName(), shadowOf(options).getNextStartedActivity().getComponent().getClassName());
        assertTrue(options.isFinishing());
    }

    @Test
    public void qaPieChartCountsTheProjectsStatuses() throws Exception {
        Activity pie = open(graphoptions(), "QA Pie Chart");
        PieChart chart = pie.findViewById(R.id.piechartQA);
        Field data = PieChart.class.getDeclaredField("data");
        data.setAccessible(true);
        waitFor(() -> {
            try {
                return data.get(chart) != null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }, 20000);
        screenshot(pie, "13-qa-pie");
        StringBuilder slices = new StringBuilder();
        for (PieEntry e : ((PieData) data.get(chart)).getDataSet().getEntries()) {
            slices.append(e.getLabel()).append('=').append((int) e.getY()).append(' ');
        }
        assertEquals("Closed=2 New=3 ReOpen=1 Open=1 Completed=1 ", slices.toString());
    }

    @Test
    public void qaTowerStackedCountsPerTowerAndTapOpensThatTowersReport() throws Exception {
        Activity tower = open(graphoptionsAfterSync(), "QA Tower Chart");
        assertTrue(tower instanceof QCGraphQATowerStacked);
        BarChart chart = chart(tower, R.id.barchartLocQA);
        screenshot(tower, "13-qa-tower-stacked");
        // Closed, New, ReOpen, Open, Completed
        assertEquals("{Tower A=[2.0, 1.0, 1.0, 0.0, 1.0], Tower B=[0.0, 2.0, 0.0, 1.0, 0.0]}", values(chart));

        Activity report = tap(tower, chart, "Tower B", 1);
        assertTrue(report instanceof QCGraphQaOnlineReport_Tower);
        assertEquals(2, cards(report, R.id.LL_Rpt_ListMain_OnlineT, 2));
        screenshot(report, "13-qa-tower-report");
        pick(report, R.id.cmbRptStatus_OnlineT, 1); // Civil
        assertEquals(1, cards(report, R.id.LL_Rpt_ListMain_OnlineT, 1));
    }

    @Test
    public void qaContractorStackedCountsPerContractorAndTapOpensThatContractorsReport() throws Exception {
        Activity contractor = open(graphoptionsAfterSync(), "QA Contractor Chart");
        assertTrue(contractor instanceof QCGraphQAContractorStacked);
        BarChart chart = chart(contractor, R.id.barchartContrQA);
        screenshot(contractor, "13-qa-contractor-stacked");
        assertEquals("{ABC=[1.0, 0.0, 0.0, 0.0, 0.0], SCC=[1.0, 2.0, 0.0, 1.0, 1.0], XYZ=[0.0, 1.0, 1.0, 0.0, 0.0]}",
                values(chart));

        Activity report = tap(contractor, chart, "SCC", 1);
        assertTrue(report instanceof QCGraphQaOnlineReport_Contractor);
        assertEquals(2, cards(report, R.id.LL_Rpt_ListMain_OnlineQAC, 2));
        screenshot(report, "13-qa-contractor-report");
    }

    @Test
    public void checklistBarChartCountsContractor175() throws Exception {
        Activity hbar = open(graphoptions(), "Checklist Bar Chart");
        BarChart chart = hbar.findViewById(R.id.hbarchart);
        waitFor(() -> chart.getBarData().getDataSets().size() == 4, 20000);
        screenshot(hbar, "13-qa-hbar");
        assertEquals("Closed = 1New = 2Re-Open = 0", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void qaGroupedTowerAndContractorChartsReachEachOtherAndTowerTapOpensReport() throws Exception {
        Activity options = graphoptionsAfterSync();
        Activity tower = start(new Intent(options, QCGraphQATower.class));
        BarChart chart = chart(tower, R.id.barchartTowQA);
        screenshot(tower, "13-qa-tower-grouped");
        // data sets Closed, New, ReOpen, Open, Completed
        assertEquals("{Tower A=[2.0, 1.0, 1.0, 0.0, 1.0], Tower B=[0.0, 2.0, 0.0, 1.0, 0.0]}", values(chart));
        Activity report = tap(tower, chart, "Tower B", 1);
        assertTrue(report instanceof QCGraphQaOnlineReport_Tower);
        assertEquals(2, cards(report, R.id.LL_Rpt_ListMain_OnlineT, 2));

        Activity contractor = touch(tower, chart, 0.5f, 0.5f, 200f);
        assertTrue(contractor instanceof QCGraphQAContractor);
        BarChart chartC = chart(contractor, R.id.barchartConQA);
        screenshot(contractor, "13-qa-contractor-grouped");
        assertEquals("{ABC=[1.0, 0.0, 0.0, 0.0, 0.0], SCC=[1.0, 2.0, 0.0, 1.0, 1.0], XYZ=[0.0, 1.0, 1.0, 0.0, 0.0]}",
                values(chartC));
        assertTrue(touch(contractor, chartC, 1.5f, 0.5f, -200f) instanceof QCGraphQATower);
    }

    @Test
    public void graphchklistDrawsItsSeries() throws Exception {
        Activity screen = start(new Intent(RuntimeEnvironment.getApplication(), graphchklist.class));
        GraphView graph = screen.findViewById(R.id.graph);
        assertEquals(2, graph.getSeries().size());
        screenshot(screen, "13-graphchklist");
    }
}
