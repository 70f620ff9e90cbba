package com.garbemex;

import static com.garbemex.QCDashboardSupport.*;
import static com.garbemex.QCTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.LinearLayout;

import com.garbemex.activities.*;
import com.garbemex.classes.QCHelper;
import com.garbemex.qcop.m3m2.R;
import com.garbemex.tables.tblHsWorkMain_Online;
import com.github.mikephil.charting.charts.BarChart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import centralserver.CentralServer;

/** Handover and EHS charts with their drill-down reports. */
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

    @Test
    public void handoverPieAndTowerChartsCountHandedOverFlatsAndTapOpensThatTowersUnits() throws Exception {
        Activity options = graphoptionsAfterSync("15");
        Activity pie = open(options, "HO Pie Chart");
        assertEquals("KeyHandover=3 CRMHandover=1", slices(pie, R.id.piechartHO));
        screenshot(pie, "ho-pie");

        Activity tower = open(options, "HO Tower Chart");
        assertTrue(tower instanceof QCGraphHOTower);
        BarChart chart = chart(tower, R.id.barchartLocHO);
        screenshot(tower, "ho-tower");
        assertEquals("{Tower A=[2.0, 1.0], Tower B=[1.0, 0.0]}", values(chart));
        Activity report = tap(tower, chart, "Tower A", 0);
        assertTrue(report instanceof QCGraphHoOnlineReport);
        assertEquals(2, cards(report, R.id.LL_Rpt_ListMain_OnlineHO, 2));
        screenshot(report, "ho-report");
        assertEquals(2, count(QCHelper.PathProjectDbQCop, "tblHoStatus_Online"));
    }

    @Test
    public void ehsPieChartOpensFromGraphoptionsAndCountsTheProjectsStatuses() throws Exception {
        Activity options = graphoptions();
        screenshot(options, "graphoptions-ehs");
        Activity pie = open(options, "EHS Pie Chart");
        assertTrue(pie instanceof QCGraphEhsPiechart);
        assertEquals("Closed=1 New=3 ReOpen=1 Open=2 Completed=1", slices(pie, R.id.piechartEHS));
        screenshot(pie, "ehs-pie");
        click(pie, "Home");
        assertEquals(Graphoptions.class.getName(), shadowOf(pie).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ehsTowerStackedTapOpensThatTowersInspectionsWithCategoryFilter() throws Exception {
        Activity tower = open(graphoptionsAfterSync("15"), "EHS Tower Chart");
        assertTrue(tower instanceof QCGraphEHSTowerStacked);
        BarChart chart = chart(tower, R.id.barchartLocEHS);
        screenshot(tower, "ehs-tower-stacked");
        // Closed, New, ReOpen, Open, Completed
        assertEquals("{Tower A=[1.0, 1.0, 0.0, 1.0, 1.0], Tower B=[0.0, 2.0, 1.0, 1.0, 0.0]}", values(chart));
        Activity report = tap(tower, chart, "Tower B", 1);
        assertTrue(report instanceof QCGraphEhsOnlineReport_Tower);
        assertEquals(2, cards(report, R.id.LL_Rpt_ListMain_OnlineEHST, 2));
        screenshot(report, "ehs-tower-report");
        pick(report, R.id.cmbRptStatus_OnlineEHST, 1); // Safety Inspection
        assertEquals(1, cards(report, R.id.LL_Rpt_ListMain_OnlineEHST, 1));
    }

    @Test
    public void ehsContractorStackedTapOpensThatContractorsInspectionsFromTheMasterDatabase() throws Exception {
        Activity contractor = open(graphoptionsAfterSync("15"), "EHS Contractor Chart");
        assertTrue(contractor instanceof QCGraphEHSContractorStacked);
        BarChart chart = chart(contractor, R.id.barchartContrEHS);
        screenshot(contractor, "ehs-contractor-stacked");
        assertEquals("{ABC=[1.0, 0.0, 0.0, 1.0, 0.0], SCC=[0.0, 2.0, 1.0, 0.0, 1.0], XYZ=[0.0, 1.0, 0.0, 1.0, 0.0]}",
                values(chart));
        Activity report = tap(contractor, chart, "SCC", 1);
        assertTrue(report instanceof QCGraphEhsOnlineReport_Contractor);
        assertEquals(2, cards(report, R.id.LL_Rpt_ListMain_OnlineEHSC, 2));
        screenshot(report, "ehs-contractor-report");
    }

    @Test
    public void ehsTowerReportShowsOnlyTheLastPickedCategoryWhenTheEarlierLoadIsStillRunning() throws Exception {
        Activity tower = open(graphoptionsAfterSync("15"), "EHS Tower Chart");
        Activity report = tap(tower, chart(tower, R.id.barchartLocEHS), "Tower B", 1); // New: 5 (Safety), 6 (Work Permit)
        cards(report, R.id.LL_Rpt_ListMain_OnlineEHST, 2);
        pickTwiceWhileLoading(report, R.id.cmbRptStatus_OnlineEHST, 1, 2); // Safety Inspection, then Work Permit
        LinearLayout list = report.findViewById(R.id.LL_Rpt_ListMain_OnlineEHST);
        assertEquals(1, list.getChildCount());
        assertEquals(6, ((tblHsWorkMain_Online) list.getChildAt(0).getTag()).MainID);
    }

    @Test
    public void ehsContractorReportShowsOnlyTheLastPickedCategoryWhenTheEarlierLoadIsStillRunning() throws Exception {
        Activity contractor = open(graphoptionsAfterSync("15"), "EHS Contractor Chart");
        Activity report = tap(contractor, chart(contractor, R.id.barchartContrEHS), "SCC", 1); // New: 2 (Work Permit), 5 (Safety)
        cards(report, R.id.LL_Rpt_ListMain_OnlineEHSC, 2);
        pickTwiceWhileLoading(report, R.id.cmbRptStatus_OnlineEHSC, 1, 2); // Safety Inspection, then Work Permit
        LinearLayout list = report.findViewById(R.id.LL_Rpt_ListMain_OnlineEHSC);
        assertEquals(1, list.getChildCount());
        assertEquals(2, ((tblHsWorkMain_Online) list.getChildAt(0).getTag()).MainID);
    }

    @Test
    public void handoverReportLeftAndResumedBeforeItsListLoadedShowsEachFlatOnce() throws Exception {
        Activity tower = open(graphoptionsAfterSync("15"), "HO Tower Chart");
        Activity first = tap(tower, chart(tower, R.id.barchartLocHO), "Tower A", 0); // keys
        cards(first, R.id.LL_Rpt_ListMain_OnlineHO, 2);
        holdAsyncTasks();
        // the report opened again, left and resumed while its list is still loading
        ActivityController<QCGraphHoOnlineReport> again =
                Robolectric.buildActivity(QCGraphHoOnlineReport.class, first.getIntent()).setup();
        again.pause().resume();
        runHeldTasks();
        assertEquals(2, ((LinearLayout) again.get().findViewById(R.id.LL_Rpt_ListMain_OnlineHO)).getChildCount());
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
