/*
 * Seeds the central server with QA inspections before every test, then checks that Graphoptions
 * opens each chart screen and that Home goes to the task menu. It also checks the QA pie, stacked,
 * grouped and checklist charts against counts traced from the seed rows. Taps on bars open the
 * report for a tower or contractor, where the category picker narrows the cards. Some of these
 * picks happen while a load is running, and only the last one may keep cards. Other touches move
 * the grouped tower and contractor charts between each other.
 */
package com.garbemex;

import static com.garbemex.QCDashboardSupport.*;
import static com.garbemex.QCTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.garbemex.activities.*;
import com.garbemex.qcop.m3m2.R;
import com.github.mikephil.charting.charts.BarChart;
import com.jjoe64.graphview.GraphView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import centralserver.CentralServer;

/** Graphoptions and the QA charts with their drill-down reports. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h1280dp-mdpi")
public class QCDashboardQaTest {

    @Before
    public void startCentralServer() {
        // In project 1 the rows give Closed 2 (ids 1 and 2), New 3 (ids 3, 6 and 7), Re-Open 1,
        // Open 1 and Completed 1. Row 9 is in project 2 and is not counted.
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

    /**
     * The category is 2 - mainId % 2, so odd ids are Civil (category 1) and even ids are category
     * 2. The group is 3 for even ids and 1 for odd ones.
     */
    private static void qa(int mainId, int project, int tower, String status, int contractor) {
        CentralServer.execute("INSERT INTO tblQaWorkMain (MainID, PrjID, TabID, Cycle, Level1ID, Level2ID, Level3ID,"
                + " Level4ID, Level5ID, Level6ID, Location1, RaisedBy, ChkdBy, OrigDate, ChkdDate, CategoryID, GroupID,"
                + " Contractor, Status, NextActionBy) VALUES (?, ?, 1, 1, ?, 0, 0, 0, 0, 0, 'Slab', 1, 2, now(), now(),"
                + " ?, ?, ?, ?, 'C')", mainId, project, tower, 2 - mainId % 2, mainId % 2 == 0 ? 3 : 1, contractor, status);
    }

    @Test
    public void graphoptionsOpensEachChartAndHomeGoesToTaskMenu() throws Exception {
        Activity options = graphoptions();
        screenshot(options, "graphoptions");
        String[][] buttons = {{"QA Pie Chart", "QCGraphQAPiechart"}, {"QA Contractor Chart", "QCGraphQAContractorStacked"},
            {"QA Tower Chart", "QCGraphQATowerStacked"}, {"Checklist Bar Chart", "QCGraphchklistHBargraph"},
            {"Snag Pie Chart", "QCGraphSNAGPiechart"}, {"Snag Contractor Chart", "QCGraphSNAGContractorStacked"},
            {"Snag Tower Chart", "QCGraphSNAGTowerStacked"}, {"NC Pie Chart", "QCGraphNCPiechart"},
            {"NC Contractor Chart", "QCGraphNCContractorStacked"}, {"NC Tower Chart", "QCGraphNCTowerStacked"},
            {"HO Pie Chart", "QCGraphHOPieChart"}, {"HO Tower Chart", "QCGraphHOTower"}};
        for (String[] b : buttons) {
            click(options, b[0]);
            // getNextStartedActivity takes each intent off the queue, so every check sees only the
            // screen started by its own click.
            assertEquals(b[0], "com.garbemex.activities." + b[1], shadowOf(options).getNextStartedActivity().getComponent().getClassName());
        }
        click(options, "Home");
        assertEquals(QCSelectTasksAct.class.getName(), shadowOf(options).getNextStartedActivity().getComponent().getClassName());
        // Home also finishes Graphoptions, not just starting the task menu.
        assertTrue(options.isFinishing());
    }

    @Test
    public void qaPieChartCountsTheProjectsStatuses() throws Exception {
        Activity pie = open(graphoptions(), "QA Pie Chart");
        assertEquals("Closed=2 New=3 ReOpen=1 Open=1 Completed=1", slices(pie, R.id.piechartQA));
        screenshot(pie, "qa-pie");
    }

    @Test
    public void qaTowerStackedCountsPerTowerAndTapOpensThatTowersReport() throws Exception {
        Activity tower = open(graphoptionsAfterSync("13"), "QA Tower Chart");
        assertTrue(tower instanceof QCGraphQATowerStacked);
        BarChart chart = chart(tower, R.id.barchartLocQA);
        screenshot(tower, "qa-tower-stacked");
        // Closed, New, ReOpen, Open, Completed
        assertEquals("{Tower A=[2.0, 1.0, 1.0, 0.0, 1.0], Tower B=[0.0, 2.0, 0.0, 1.0, 0.0]}", values(chart));

        // Tower B's New bar lists ids 6 and 7. Only id 7 is odd and so Civil, which leaves one
        // card after the pick.
        Activity report = tap(tower, chart, "Tower B", 1);
        assertTrue(report instanceof QCGraphQaOnlineReport_Tower);
        assertEquals(2, cards(report, R.id.LL_Rpt_ListMain_OnlineT, 2));
        screenshot(report, "qa-tower-report");
        pick(report, R.id.cmbRptStatus_OnlineT, 1); // Civil
        assertEquals(1, cards(report, R.id.LL_Rpt_ListMain_OnlineT, 1));
    }

    @Test
    public void qaTowerReportDropsTheCardsOfTheLoadForTheEarlierCategory() throws Exception {
        Activity tower = open(graphoptionsAfterSync("13"), "QA Tower Chart");
        Activity report = tap(tower, chart(tower, R.id.barchartLocQA), "Tower B", 1);
        assertEquals(2, cards(report, R.id.LL_Rpt_ListMain_OnlineT, 2));
        // Either category alone leaves one card, here id 7. A leftover card from the Finishing
        // load (id 6) would make the count two.
        pickTwiceWhileLoading(report, R.id.cmbRptStatus_OnlineT, 2, 1); // Finishing, then Civil
        assertEquals(1, cards(report, R.id.LL_Rpt_ListMain_OnlineT, 1));
    }

    @Test
    public void qaContractorStackedCountsPerContractorAndTapOpensThatContractorsReport() throws Exception {
        Activity contractor = open(graphoptionsAfterSync("13"), "QA Contractor Chart");
        assertTrue(contractor instanceof QCGraphQAContractorStacked);
        BarChart chart = chart(contractor, R.id.barchartContrQA);
        screenshot(contractor, "qa-contractor-stacked");
        // SCC is contractor 175, with Closed 2, New 3 and 7, Open 8 and Completed 5. ABC is
        // contractor 1 (Closed 1) and XYZ is contractor 2 (Re-Open 4, New 6).
        assertEquals("{ABC=[1.0, 0.0, 0.0, 0.0, 0.0], SCC=[1.0, 2.0, 0.0, 1.0, 1.0], XYZ=[0.0, 1.0, 1.0, 0.0, 0.0]}",
                values(chart));

        Activity report = tap(contractor, chart, "SCC", 1);
        assertTrue(report instanceof QCGraphQaOnlineReport_Contractor);
        assertEquals(2, cards(report, R.id.LL_Rpt_ListMain_OnlineQAC, 2));
        screenshot(report, "qa-contractor-report");
    }

    @Test
    public void qaContractorReportDropsTheCardsOfTheLoadForTheEarlierCategory() throws Exception {
        // Id 10 is even, so it is Finishing. SCC's New bar then lists ids 3, 7 and 10.
        qa(10, 1, 1, "New", 175); // Finishing, beside SCC's two new Civil ones
        Activity contractor = open(graphoptionsAfterSync("13"), "QA Contractor Chart");
        Activity report = tap(contractor, chart(contractor, R.id.barchartContrQA), "SCC", 1);
        assertEquals(3, cards(report, R.id.LL_Rpt_ListMain_OnlineQAC, 3));
        pickTwiceWhileLoading(report, R.id.cmbRptStatus_OnlineQAC, 1, 2); // Civil, then Finishing
        // Only the Finishing pick may keep cards, so id 10 is the one card left. Cards left over
        // from the Civil load would add ids 3 and 7.
        assertEquals(1, cards(report, R.id.LL_Rpt_ListMain_OnlineQAC, 1));
    }

    @Test
    public void checklistBarChartCountsContractor175() throws Exception {
        Activity hbar = open(graphoptions(), "Checklist Bar Chart");
        BarChart chart = hbar.findViewById(R.id.hbarchart);
        // The check waits until all three data sets exist, because the chart fills in after the
        // screen opens.
        waitFor(() -> chart.getBarData().getDataSets().size() == 3, 20000);
        screenshot(hbar, "qa-hbar");
        // The toast joins contractor 175's project 1 counts without separators: Closed is id 2,
        // New is ids 3 and 7, and there is no Re-Open. The Open and Completed rows of that
        // contractor have no bar here.
        assertEquals("Closed = 1New = 2Re-Open = 0", ShadowToast.getTextOfLatestToast());
        assertEquals("{Checklists=[1.0, 2.0, 0.0]}", values(chart)); // Closed, New, Re-Open
        assertEquals("Re-Open", chart.getBarData().getDataSets().get(2).getLabel());
    }

    @Test
    public void qaGroupedTowerAndContractorChartsReachEachOtherAndTowerTapOpensReport() throws Exception {
        Activity options = graphoptionsAfterSync("13");
        Activity tower = start(new Intent(options, QCGraphQATower.class));
        BarChart chart = chart(tower, R.id.barchartTowQA);
        screenshot(tower, "qa-tower-grouped");
        // data sets Closed, New, ReOpen, Open, Completed
        assertEquals("{Tower A=[2.0, 1.0, 1.0, 0.0, 1.0], Tower B=[0.0, 2.0, 0.0, 1.0, 0.0]}", values(chart));
        Activity report = tap(tower, chart, "Tower B", 1);
        assertTrue(report instanceof QCGraphQaOnlineReport_Tower);
        assertEquals(2, cards(report, R.id.LL_Rpt_ListMain_OnlineT, 2));

        // A touch with a 200 offset on the tower chart opens the grouped contractor chart. On the
        // contractor chart, an offset of -200 leads back to the tower chart.
        Activity contractor = touch(tower, chart, 0.5f, 0.5f, 200f);
        assertTrue(contractor instanceof QCGraphQAContractor);
        BarChart chartC = chart(contractor, R.id.barchartConQA);
        screenshot(contractor, "qa-contractor-grouped");
        assertEquals("{ABC=[1.0, 0.0, 0.0, 0.0, 0.0], SCC=[1.0, 2.0, 0.0, 1.0, 1.0], XYZ=[0.0, 1.0, 1.0, 0.0, 0.0]}",
                values(chartC));
        assertBarsUnderTheirLabels(chartC);
        assertTrue(touch(contractor, chartC, 1.5f, 0.5f, -200f) instanceof QCGraphQATower);
    }

    @Test
    public void qaGroupedTowerTapThatDriftsWithinTheTouchSlopOpensThatTowersReport() throws Exception {
        Activity tower = start(new Intent(graphoptionsAfterSync("13"), QCGraphQATower.class));
        BarChart chart = chart(tower, R.id.barchartTowQA);
        // Tower B's New bar, the finger lifted 3 px to the right of where it went down (slop: 8 px)
        Activity report = tap(tower, chart, "Tower B", 1, 3f);
        assertTrue(String.valueOf(report), report instanceof QCGraphQaOnlineReport_Tower);
        // The tower chart stays open, which shows that the drift was not taken as the swipe that
        // leaves it.
        assertFalse(tower.isFinishing());
        assertEquals(2, cards(report, R.id.LL_Rpt_ListMain_OnlineT, 2));
    }

    @Test
    public void graphchklistDrawsItsSeries() throws Exception {
        Activity screen = start(new Intent(RuntimeEnvironment.getApplication(), graphchklist.class));
        GraphView graph = screen.findViewById(R.id.graph);
        // The checklist graph screen opens straight from an intent, with no sync first, and is
        // expected to draw two series.
        assertEquals(2, graph.getSeries().size());
        screenshot(screen, "graphchklist");
    }
}
