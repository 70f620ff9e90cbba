/*
 * Robolectric tests for the dashboard's snag and NC charts and the reports each chart opens. The
 * setup seeds the central server with nine defects and nine NCs: eight in project 1, split over
 * two towers, and one in project 2. Each test logs in as the manager and opens a chart, either
 * from Graphoptions or after a project download. It compares the chart's values with counts worked
 * out from the seed rows, then taps a bar or segment to start a drill-down report and counts its
 * cards. Some tests then pick a filter, and pickWhileLoading makes that pick race the reload that
 * the report starts when it is resumed.
 */
package com.garbemex;

import static com.garbemex.QCDashboardSupport.*;
import static com.garbemex.QCTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.test.platform.app.InstrumentationRegistry;

import com.garbemex.activities.*;
import com.garbemex.classes.QCHelper;
import com.garbemex.qcop.m3m2.R;
import com.github.mikephil.charting.charts.BarChart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import centralserver.CentralServer;

/** Snag and NC charts with their drill-down reports. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h1280dp-mdpi")
public class QCDashboardSnagNcTest {

    // NCs per tower and contractor: Closed, New, ReOpen, Open, Completed
    private static final String NC_TOWERS = "{Tower A=[1.0, 1.0, 0.0, 1.0, 1.0], Tower B=[0.0, 2.0, 1.0, 1.0, 0.0]}";
    /**
     * Each count follows from the project-1 seed rows. Tower A (tower 1, rows 1–4) has one Closed,
     * one New, one Open and one Completed. Tower B (rows 5–8) has two New, one Re-Open and one
     * Open. ABC's counts match rows 1 and 8 (contractor 1), SCC's match rows 2, 4, 5 and 7
     * (contractor 175), and XYZ's match rows 3 and 6 (contractor 2).
     */
    private static final String NC_CONTRACTORS = "{ABC=[1.0, 0.0, 0.0, 1.0, 0.0], SCC=[0.0, 2.0, 1.0, 0.0, 1.0], XYZ=[0.0, 1.0, 0.0, 1.0, 0.0]}";

    @Before
    public void startCentralServer() {
        // The server is started before any row is inserted, so each test begins from the same nine
        // rows.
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
        // Row 9 belongs to project 2, so every chart and report for project 1 leaves it out; it
        // checks the project filter.
        row(9, 2, 3, "New", "New", 175);
    }

    /**
     * Writes one defect and one NC under the same id, project, tower and contractor, so one row
     * number describes both charts. Every other column is fixed: TabID 1, RaisedBy and ChkdBy 2,
     * and NextActionBy 'C'.
     */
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

    @Test
    public void snagAndNcPieChartsCountTheProjectsStatuses() throws Exception {
        Activity options = graphoptions();
        Activity pie = open(options, "Snag Pie Chart");
        // Project-1 snag statuses: New comes from rows 2, 5 and 6, and each other status from one
        // row. Row 9 is not counted, so New is 3 and not 4.
        assertEquals("Closed=1 New=3 Re-Open=1 Overdue=1 Conditional=1 Completed=1", slices(pie, R.id.piechartSNAG));
        screenshot(pie, "snag-pie");
        pie = open(options, "NC Pie Chart");
        // The chart labels the seeded "Re-Open" as "ReOpen". Open is 2 because of rows 3 and 8.
        assertEquals("Closed=1 New=3 ReOpen=1 Open=2 Completed=1", slices(pie, R.id.piechartNC));
        screenshot(pie, "nc-pie");
    }

    @Test
    public void snagTowerStackedTapOpensThatTowersSnagsWithDisciplineFilter() throws Exception {
        Activity tower = open(graphoptionsAfterSync("14"), "Snag Tower Chart");
        BarChart chart = chart(tower, R.id.barchartLocSNAG);
        screenshot(tower, "snag-tower-stacked");
        // Closed, New, ReOpen, Overdue, Completed, Conditional
        assertEquals("{Tower A=[1.0, 1.0, 0.0, 1.0, 0.0, 1.0], Tower B=[0.0, 2.0, 1.0, 0.0, 1.0, 0.0]}", values(chart));
        // Segment 1 is New. Tower B's New snags are rows 5 and 6, so the report should list two
        // cards.
        Activity report = tap(tower, chart, "Tower B", 1);
        assertTrue(report instanceof QCGraphSnagOnlineReport_Tower);
        assertEquals(2, cards(report, R.id.LL_Rpt_SnagListMain_OnlineSnagT, 2));
        screenshot(report, "snag-tower-report");
        // Of those two, only row 5 has an odd id, so only it is Civil, leaving one card.
        pick(report, R.id.cmbRptSnagFlats_OnlineSnagT, 1); // Civil
        assertEquals(1, cards(report, R.id.LL_Rpt_SnagListMain_OnlineSnagT, 1));
    }

    @Test
    public void snagContractorStackedTapOpensThatContractorsSnags() throws Exception {
        Activity contractor = open(graphoptionsAfterSync("14"), "Snag Contractor Chart");
        BarChart chart = chart(contractor, R.id.barchartContrSNAG);
        screenshot(contractor, "snag-contractor-stacked");
        // ABC: row 1 is Closed and row 8 is Completed. SCC: rows 2 and 5 are New, row 7 is Re-Open
        // and row 4 is Conditional. XYZ: row 6 is New and row 3 is Overdue. The order is the same
        // as in the tower stacked chart.
        assertEquals("{ABC=[1.0, 0.0, 0.0, 0.0, 1.0, 0.0], SCC=[0.0, 2.0, 1.0, 0.0, 0.0, 1.0],"
                + " XYZ=[0.0, 1.0, 0.0, 1.0, 0.0, 0.0]}", values(chart));
        // SCC's New snags are rows 2 and 5; row 9 is also SCC and New but belongs to project 2.
        Activity report = tap(contractor, chart, "SCC", 1);
        assertTrue(report instanceof QCGraphSnagOnlineReport_Contractor);
        assertEquals(2, cards(report, R.id.LL_Rpt_SnagListMain_OnlineSnagC, 2));
        screenshot(report, "snag-contractor-report");
    }

    @Test
    public void snagGroupedChartsReachEachOtherAndTowerTapOpensReport() throws Exception {
        Activity tower = start(new Intent(graphoptionsAfterSync("14"), QCGraphSNAGTower.class));
        BarChart chart = chart(tower, R.id.barchartTowSNAG);
        screenshot(tower, "snag-tower-grouped");
        // Closed, New, ReOpen, Overdue, Conditional, Completed
        assertEquals("{Tower A=[1.0, 1.0, 0.0, 1.0, 1.0, 0.0], Tower B=[0.0, 2.0, 1.0, 0.0, 0.0, 1.0]}", values(chart));
        // In the grouped chart, k picks data set 1 (New) and not a stack segment; Tower B again
        // gives rows 5 and 6.
        Activity report = tap(tower, chart, "Tower B", 1);
        assertEquals(2, cards(report, R.id.LL_Rpt_SnagListMain_OnlineSnagT, 2));
        // A press at mid-chart that is released 200 px to the right must start the grouped
        // contractor chart.
        Activity contractor = touch(tower, chart, 0.5f, 0.5f, 200f);
        BarChart chartC = chart(contractor, R.id.barchartConSNAG);
        screenshot(contractor, "snag-contractor-grouped");
        assertEquals("{ABC=[1.0, 0.0, 0.0, 0.0, 0.0, 1.0], SCC=[0.0, 2.0, 1.0, 0.0, 1.0, 0.0], XYZ=[0.0, 1.0, 0.0, 1.0, 0.0, 0.0]}",
                values(chartC));
        // A drag the other way, starting from the right edge, leads back to the grouped tower
        // screen.
        assertTrue(touch(contractor, chartC, 1f, 0.5f, -200f) instanceof QCGraphSNAGTower);
    }

    @Test
    public void snagGroupedContractorChartPutsEachOfFourContractorsBarsUnderItsName() throws Exception {
        // A fourth company and one defect for it give the grouped contractor chart four groups, so
        // the label-alignment check has more than three groups to test.
        CentralServer.execute("INSERT INTO tblCompany (compID, compCode, compName) VALUES (4, 'DEF', 'DEF Plumbing')");
        row(10, 1, 1, "New", "New", 4);
        Activity tower = start(new Intent(graphoptionsAfterSync("14"), QCGraphSNAGTower.class));
        Activity contractor = touch(tower, chart(tower, R.id.barchartTowSNAG), 0.5f, 0.5f, 200f);
        BarChart chart = chart(contractor, R.id.barchartConSNAG);
        screenshot(contractor, "snag-contractor-grouped-four");
        // Data set 0 holds one entry per contractor, so it shows that all four contractors made it
        // into the chart.
        assertEquals(4, chart.getBarData().getDataSets().get(0).getEntries().size());
        assertBarsUnderTheirLabels(chart);
    }

    @Test
    public void snagGroupedTowerTapOnTheFourthTowersBarOpensThatTowersSnags() throws Exception {
        CentralServer.execute("INSERT INTO tblLevel1 (level1ID, pid, level1Name) VALUES (4, 1, 'Tower C'), (5, 1, 'Tower D')");
        // a Completed snag in every tower of the project, so each has a Completed bar to tap
        row(10, 1, 1, "Completed", "New", 1);
        row(11, 1, 4, "Completed", "New", 1);
        row(12, 1, 5, "Completed", "New", 1);
        Activity tower = start(new Intent(graphoptionsAfterSync("14"), QCGraphSNAGTower.class));
        BarChart chart = chart(tower, R.id.barchartTowSNAG);
        // Data set 5 is Completed in the grouped order (Closed, New, ReOpen, Overdue, Conditional,
        // Completed), and it needs one entry for each of the four towers.
        assertEquals(4, chart.getBarData().getDataSets().get(5).getEntries().size());
        // The label is read from the chart instead of being assumed, because the test does not fix
        // the tower order.
        String fourth = label(chart, 3);
        Activity report = tap(tower, chart, fourth, 5); // Completed
        assertTrue(String.valueOf(report), report instanceof QCGraphSnagOnlineReport_Tower);
        // The tapped tower's label must be stored in QCHelper.Tower before the report opens.
        assertEquals(fourth, QCHelper.Tower);
        // Whichever tower is fourth, it has exactly one Completed snag: row 10 for Tower A, row 8
        // for Tower B, and rows 11 and 12 for the new towers.
        assertEquals(1, cards(report, R.id.LL_Rpt_SnagListMain_OnlineSnagT, 1));
    }

    @Test
    public void ncTowerStackedTapOpensThatTowersNcsWithTypeFilter() throws Exception {
        Activity tower = open(graphoptionsAfterSync("14"), "NC Tower Chart");
        BarChart chart = chart(tower, R.id.barchartLocNC);
        screenshot(tower, "nc-tower-stacked");
        assertEquals(NC_TOWERS, values(chart));
        // Segment 1 is New; Tower B's New NCs are rows 5 and 6.
        Activity report = tap(tower, chart, "Tower B", 1);
        assertTrue(report instanceof QCGraphNcOnlineReport_Tower);
        assertEquals(2, cards(report, R.id.LL_Rpt_ObsListMain_OnlineNCT, 2));
        screenshot(report, "nc-tower-report");
        // Type item 1 (QA) keeps only odd ids, so row 5 remains.
        pick(report, R.id.cmbObsRptStatus_OnlineNCT, 1); // QA
        assertEquals(1, cards(report, R.id.LL_Rpt_ObsListMain_OnlineNCT, 1));
    }

    @Test
    public void ncContractorStackedTapOpensThatContractorsNcsFromTheMasterDatabase() throws Exception {
        Activity contractor = open(graphoptionsAfterSync("14"), "NC Contractor Chart");
        BarChart chart = chart(contractor, R.id.barchartContrNC);
        screenshot(contractor, "nc-contractor-stacked");
        assertEquals(NC_CONTRACTORS, values(chart));
        // SCC's New NCs in project 1 are rows 2 and 4? No: rows 2 and 5 (row 9 is in project 2),
        // so two cards are expected.
        Activity report = tap(contractor, chart, "SCC", 1);
        assertTrue(report instanceof QCGraphNcOnlineReport_Contractor);
        assertEquals(2, cards(report, R.id.LL_Rpt_ObsListMain_OnlineNC, 2));
        screenshot(report, "nc-contractor-report");
        pick(report, R.id.cmbObsRptStatus_OnlineNC, 3); // Closed: none of that contractor's New ones
        // The loading panel must be hidden even when the filter finds nothing.
        assertEquals(View.GONE, report.findViewById(R.id.loadingPanelObs_OnlineNC).getVisibility());
        // Passing an expected count of 0 makes cards return at once, so the list must already be
        // empty by this point.
        assertEquals(0, cards(report, R.id.LL_Rpt_ObsListMain_OnlineNC, 0));
    }

    @Test
    public void ncGroupedChartsReachEachOtherAndTowerTapOpensThatTowersReport() throws Exception {
        Activity tower = start(new Intent(graphoptionsAfterSync("14"), QCGraphNCTower.class));
        BarChart chart = chart(tower, R.id.barchartTowNC);
        screenshot(tower, "nc-tower-grouped");
        assertEquals(NC_TOWERS, values(chart));
        // Tower A's Completed bar: Tower A's one completed NC (Tower B has none)
        Activity report = tap(tower, chart, "Tower A", 4);
        assertEquals(1, cards(report, R.id.LL_Rpt_ObsListMain_OnlineNCT, 1));
        // The press is near the left edge (x value 0.1) and is dragged right 200 px, which
        // switches to the contractor chart.
        Activity contractor = touch(tower, chart, 0.1f, 0.5f, 200f);
        BarChart chartC = chart(contractor, R.id.barchartConNC);
        screenshot(contractor, "nc-contractor-grouped");
        assertEquals(NC_CONTRACTORS, values(chartC));
        assertTrue(touch(contractor, chartC, 1f, 0.5f, -200f) instanceof QCGraphNCTower);
    }

    @Test
    public void snagTowerReportFilteredWhileStillLoadingShowsOnlyThatDisciplinesSnags() throws Exception {
        Activity tower = open(graphoptionsAfterSync("14"), "Snag Tower Chart");
        Activity report = tap(tower, chart(tower, R.id.barchartLocSNAG), "Tower B", 1);
        assertEquals(2, cards(report, R.id.LL_Rpt_SnagListMain_OnlineSnagT, 2));
        // From Tower B's New snags (rows 5 and 6), Civil keeps row 5 only.
        assertEquals(1, pickWhileLoading(report, R.id.cmbRptSnagFlats_OnlineSnagT, 1, R.id.LL_Rpt_SnagListMain_OnlineSnagT)); // Civil
        // No seeded row is Plumbing, so the list must end up empty and must not keep the previous
        // pick's cards.
        assertEquals(0, pickWhileLoading(report, R.id.cmbRptSnagFlats_OnlineSnagT, 3, R.id.LL_Rpt_SnagListMain_OnlineSnagT)); // Plumbing
        // Once the held loads have run, the panel must be hidden, even though one of those loads
        // was replaced.
        assertEquals(View.GONE, report.findViewById(R.id.loadingPanelSnag_OnlineSnagT).getVisibility());
    }

    @Test
    public void snagContractorReportFilteredWhileStillLoadingShowsOnlyThatDisciplinesSnags() throws Exception {
        Activity contractor = open(graphoptionsAfterSync("14"), "Snag Contractor Chart");
        Activity report = tap(contractor, chart(contractor, R.id.barchartContrSNAG), "SCC", 1);
        assertEquals(2, cards(report, R.id.LL_Rpt_SnagListMain_OnlineSnagC, 2));
        assertEquals(1, pickWhileLoading(report, R.id.cmbRptSnagFlats_OnlineSnagC, 1, R.id.LL_Rpt_SnagListMain_OnlineSnagC)); // Civil
        assertEquals(0, pickWhileLoading(report, R.id.cmbRptSnagFlats_OnlineSnagC, 3, R.id.LL_Rpt_SnagListMain_OnlineSnagC)); // Plumbing
        assertEquals(View.GONE, report.findViewById(R.id.loadingPanelSnag_OnlineSnagC).getVisibility());
    }

    @Test
    public void ncTowerReportFilteredWhileStillLoadingShowsOnlyThatTypesNcs() throws Exception {
        Activity tower = open(graphoptionsAfterSync("14"), "NC Tower Chart");
        Activity report = tap(tower, chart(tower, R.id.barchartLocNC), "Tower B", 1);
        assertEquals(2, cards(report, R.id.LL_Rpt_ObsListMain_OnlineNCT, 2));
        // Picked during the resume reload, QA must still leave only row 5 of Tower B's two New
        // NCs.
        assertEquals(1, pickWhileLoading(report, R.id.cmbObsRptStatus_OnlineNCT, 1, R.id.LL_Rpt_ObsListMain_OnlineNCT)); // QA
    }

    @Test
    public void ncContractorReportFilteredWhileStillLoadingShowsEachNcOnce() throws Exception {
        Activity contractor = open(graphoptionsAfterSync("14"), "NC Contractor Chart");
        Activity report = tap(contractor, chart(contractor, R.id.barchartContrNC), "SCC", 1);
        assertEquals(2, cards(report, R.id.LL_Rpt_ObsListMain_OnlineNC, 2));
        // SCC's New NCs are rows 2 and 5. Two cards means the resume load and the pick load did
        // not both add their rows.
        assertEquals(2, pickWhileLoading(report, R.id.cmbObsRptStatus_OnlineNC, 1, R.id.LL_Rpt_ObsListMain_OnlineNC)); // New
    }

    /** The user comes back to the report and, while its list still loads, picks filter item i; returns the cards shown then. */
    private static int pickWhileLoading(Activity report, int spinnerId, int i, int listId) throws Exception {
        // Async work is held from here, so the reload triggered by the resume stays queued.
        holdAsyncTasks();
        // Resuming the report queues its list reload, which stands for the user coming back to the
        // screen.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(report);
        // The filter is picked while that reload is still queued.
        pick(report, spinnerId, i);
        // All queued loads now run together, in the order they were held.
        runHeldTasks();
        // The count is read right after the held tasks run, without waiting for more cards.
        return ((LinearLayout) report.findViewById(listId)).getChildCount();
    }
}
