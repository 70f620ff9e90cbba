/*
 * Shows a stacked bar chart of defect counts per tower for the active project, and lets the user
 * drill into one tower and status. onCreate sets up the chart and starts DownloadData, which
 * queries SQL Server on a background thread and fills Location and Closed before Download_Done
 * calls Show. Show binds the data and adds a tap listener. Tapping any segment except the first
 * stores the tower in QCHelper.Tower and the stack index in Stat, then starts DownloadNewData.
 * That task copies the matching defects into a local table, and DownloadNew_Done then opens the
 * report screen.
 */
package com.garbemex.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.garbemex.classes.QCHelper;
import com.garbemex.qcop.m3m2.R;
import com.garbemex.tables.tblDefectsArrayList_Online;
import com.garbemex.tables.tblLevel1ArrayList;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

public class QCGraphSNAGTowerStacked extends Activity {
    Activity _activity;
    int countA, countB, countC,position;
    ResultSet pRsltSetDashC;
    BarChart barChartTS;
    int x, y, z, x1, y1, z1, x2, y2, z2, x3, y3, z3, locationCount;
    float scale1, scale2, offset1, offset2;
    int pointerCount = 0;
    /**
     * Despite its name, this list holds every tower's stacked entry, one per result row, with six
     * status counts in the order Closed, New, ReOpen, Overdue, Completed, Conditional; Show builds
     * its only data set from it.
     */
    ArrayList<BarEntry> Closed = new ArrayList<>();
    ArrayList<BarEntry> ReOpen = new ArrayList<>();
    ArrayList<BarEntry> New = new ArrayList<>();
    ArrayList<BarEntry> Open = new ArrayList<>();
    ArrayList<BarEntry> Completed = new ArrayList<>();
    /**
     * Tower names in result-row order; index i names the bar at x = i + 0.6, which is how a tapped
     * bar maps back to its tower.
     */
    ArrayList<String> Location = new ArrayList<>();
    /**
     * Stack index of the last tapped segment as text, written on the UI thread by the chart
     * listener and read on DownloadNewData's background thread to choose which status to fetch.
     */
    String Stat = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qcgraphsnagtowerstacked);
        _activity = this;
        barChartTS = (BarChart) findViewById(R.id.barchartLocSNAG);
        barChartTS.setDrawBarShadow(false);
        barChartTS.setDrawValueAboveBar(true);
        // The chart draws value labels only while the visible entry count stays below this limit,
        // so up to 1000 bars keep their numbers.
        barChartTS.setMaxVisibleValueCount(1000);
        barChartTS.setPinchZoom(false);
        barChartTS.setDrawGridBackground(false);
        // Pads both ends of the x range by half a bar width so the outer bars are not clipped.
        barChartTS.setFitBars(true);
        YAxis rightAxis = barChartTS.getAxisRight();
        rightAxis.setEnabled(false);

        // Loading starts here; Show runs only after the download reports success, so the chart
        // stays empty until then.
        GetChecklistNumberT();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Runs DownloadData off the UI thread; its result code reaches Download_Done through
     * onPostExecute.
     */
    public void GetChecklistNumberT() {
        DownloadData downloadData = new DownloadData();
        downloadData.execute(true, true, true);
    }

    /**
     * Binds the downloaded entries to the chart and must run after DownloadData has filled Closed
     * and Location, since both the data set and the axis labels are built from them here.
     */
    public void Show() {

        // block for coloring data set

        ArrayList<Integer> colors = new ArrayList<>();
        // Colors are applied per stack segment in list order, so the first paints Closed, the
        // second New, and so on, matching the labels below.
        colors.add(Color.parseColor("#3cb44b"));
        colors.add(Color.parseColor("#0082c8"));
        colors.add(Color.parseColor("#e6194b"));
        colors.add(Color.parseColor("#FF69B4"));
        colors.add(Color.parseColor("#ffe119"));
        colors.add(Color.parseColor("#808080"));

            BarDataSet nOpen = new BarDataSet(Closed, "");

            nOpen.setColors(colors);
            nOpen.setDrawIcons(false);
            // Label order must match the value order in each BarEntry built by DownloadData,
            // because the legend pairs the i-th label with the i-th stack value.
            String labels[] = new String[]{"Closed", "New", "ReOpen", "Overdue", "Completed", "Conditional"};
            nOpen.setStackLabels(labels);
            BarData data = new BarData(nOpen);
            data.setValueFormatter(new MyValueFormatter());

        barChartTS.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                Log.d("I clicked on", String.valueOf(e.describeContents()));
                String val2 = String.valueOf(e.describeContents());
                String label = String.valueOf(((BarEntry) e).describeContents());
                Log.e("LABEL", label);
                // Bars sit at x = row - 0.4, so flooring gives the zero-based row index: tapping
                // the second tower's bar at x 1.6 yields 1, which the index formatter turns into
                // Location[1].
                float val3 = (float) Math.floor(e.getX());

                // FindTowerID later resolves the tower name stored here to a local ID for the
                // drill-down query.
                QCHelper.Tower =barChartTS.getXAxis().getValueFormatter().getFormattedValue(val3,barChartTS.getXAxis());

                // stack index follows the order of the stack labels
                Stat = String.valueOf(h.getStackIndex());
                // Index 0 (Closed) only shows a toast; indexes 1 to 5 also start DownloadNewData,
                // which reads Stat and QCHelper.Tower, both already set before execute is called.
                if (Stat.equals("0")) {
                    Toast.makeText(getApplicationContext(), "Closed", Toast.LENGTH_LONG).show();
                } else if (Stat.equals("1")) {
                    Toast.makeText(getApplicationContext(), "New", Toast.LENGTH_LONG).show();
                    new DownloadNewData().execute(true);
                    // QCHelper.Status is assigned after the task is queued; the task's own query
                    // chooses its status from Stat, not from this value.
                    QCHelper.Status = "New";
                } else if (Stat.equals("2")) {
                    Toast.makeText(getApplicationContext(), "Re-Open", Toast.LENGTH_LONG).show();
                    new DownloadNewData().execute(true);
                    QCHelper.Status = "Re-Open";
                } else if (Stat.equals("3")) {
                    Toast.makeText(getApplicationContext(), "Overdue", Toast.LENGTH_LONG).show();
                    new DownloadNewData().execute(true);
                    QCHelper.Status = "Overdue";
                } else if (Stat.equals("4")) {
                    Toast.makeText(getApplicationContext(), "Completed", Toast.LENGTH_LONG).show();
                    new DownloadNewData().execute(true);
                    QCHelper.Status = "Completed";
                } else if (Stat.equals("5")) {
                    Toast.makeText(getApplicationContext(), "Conditional", Toast.LENGTH_LONG).show();
                    new DownloadNewData().execute(true);
                    QCHelper.Status = "Conditional";
                }
            }

            @Override
            public void onNothingSelected() {
            }
        });
        barChartTS.setData(data);
        final YAxis leftAxis = barChartTS.getAxis(YAxis.AxisDependency.LEFT);
        // Granularity 1 keeps the left axis on whole numbers, since every value is a count of
        // defects.
        leftAxis.setGranularity(1f);
        leftAxis.setGranularityEnabled(true);

        Legend legend = barChartTS.getLegend();
        legend.setPosition(Legend.LegendPosition.BELOW_CHART_RIGHT);
        barChartTS.animateY(1000);

        XAxis xAxis = barChartTS.getXAxis();
        // Turns an x value into the Location entry at that index, so the axis labels and the tap
        // handler read tower names from the same list.
        xAxis.setValueFormatter(new IndexAxisValueFormatter(Location));
        locationCount = Location.size();


        barChartTS.getAxisLeft().setAxisMinimum(0f);
        xAxis.setCenterAxisLabels(true);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setGranularity(1f);
        xAxis.setCenterAxisLabels(true);
        xAxis.setGranularityEnabled(true);
        // The last minimum call wins, so the axis starts at 0, while the maximum sits four units
        // past the final bar: with three towers XMax is 2.6 and the axis ends at 6.6.
        xAxis.setAxisMinimum(data.getXMin() + 4);
        xAxis.setAxisMaximum(data.getXMax() + 4);
        xAxis.setAxisMinimum(0);

        // Half-unit bars centered at 0.6, 1.6 and so on span 0.35 to 0.85 for the first tower,
        // leaving a gap before the next one.
        data.setBarWidth(0.5f);


        // Forces a redraw so the new data and axis settings take effect.
        barChartTS.invalidate();
    }

    /**
     * Looks up the local ID of the tower named in QCHelper.Tower: it points
     * QCHelper.PathFileDbQCop at the project database, then queries the level-1 table by name. It
     * returns 0 if the lookup throws SQLException. DownloadNewData calls it from its background
     * thread.
     */
    private int FindTowerID() {
        int TwrID=0;
QCHelper.PathFileDbQCop = QCHelper.PathProjectDbQCop;
tblLevel1ArrayList tblTower = new tblLevel1ArrayList(QCGraphSNAGTowerStacked.this);
        try {
            tblTower.open();
            TwrID = tblTower.GetLevelID(QCHelper.Tower);
            // If open or GetLevelID throws, this close is skipped and TwrID stays 0.
            tblTower.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    return  TwrID;
    }
    /**
     * Opens the graph options screen and finishes this one, so the back button does not return to
     * the chart.
     */
    public void btnHomeScreen_click(View view) {
        Intent goHomeScreen = new Intent(getApplicationContext(), Graphoptions.class);
        startActivity(goHomeScreen);
        finish();
    }

    /**
     * Downloads per-tower status counts. It returns -1 if loading the driver or connecting fails,
     * 0 if the query or reading throws, and 1 otherwise.
     */
    public class DownloadData extends AsyncTask<Boolean, Integer, Integer> {
        @Override
        protected Integer doInBackground(Boolean... params) {
            // The flag is cleared first, so it reads true only after this run has obtained a
            // connection.
            QCHelper.IsConnectedToCentralServer = false;
            Connection connection = null;
            try {
                // Loading the jTDS class registers its driver with DriverManager, which
                // getConnection needs to handle the SQL Server connection string.
                Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
                connection = DriverManager.getConnection(QCHelper.GetSQLServerConnectionString());
            } catch (Exception ex) {
                return -1;//means some wrong.no internet
            }
            if (connection != null) {
                try {
                    QCHelper.IsConnectedToCentralServer = true;
                    Statement stmtingD;
                    ResultSet pRsltSetDashC;
                    String SQL;
                    stmtingD = connection.createStatement();
                    // Returns one row per tower of the active project. Each SUM counts the defects
                    // with one status, and Raised counts all of them. The project ID is
                    // concatenated into the text as an int.
                    SQL = "Declare @PrjID int =" + QCHelper.ActiveProject.PID + "\n" +
                            "SELECT Max(C.level1Name) Tower, Count(*) As Raised,\n" +
                            "                                                 SUM(CASE WHEN Q.Status='Closed' THEN 1 ELSE 0 END) As Closed, \n" +
                            "                                                SUM(CASE WHEN Q.Status='Re-Open' THEN 1 ELSE 0 END) As ReOpen,\n" +
                            "                                                SUM(CASE WHEN Q.Status='New' THEN 1 ELSE 0 END) As New,\n" +
                            "                                                SUM(CASE WHEN Q.Status='Overdue' THEN 1 ELSE 0 END) As Overdue,\n" +
                            "                                                SUM(CASE WHEN Q.Status='Conditional' THEN 1 ELSE 0 END) As Conditional,\n" +
                            "                                                SUM(CASE WHEN Q.Status='Completed' THEN 1 ELSE 0 END) As Completed\n" +
                            "                                         FROM tblDefects Q\n" +
                            "                                                INNER JOIN tblProject P ON P.PID = Q.PrjID\n" +
                            "                                                INNER JOIN tbllevel1 C ON C.Level1ID = Q.Level1ID\n" +
                            "                                         WHERE PrjID = @PrjID\n" +
                            "                                         Group By PrjID,level1Name";

                    pRsltSetDashC = stmtingD.executeQuery(SQL);
                    while (pRsltSetDashC.next()) {
                        String ClientName = null;
                        // getRow is 1-based, so the first tower's bar lands at x 0.6 and the
                        // second at 1.6.
                        int rowCount = pRsltSetDashC.getRow();
                        ClientName = pRsltSetDashC.getString("Tower");
                        // Location and Closed grow together on this background thread, keeping
                        // each name at the same index as its bar; Show reads them only after
                        // onPostExecute.
                        Location.add(ClientName);
                        float val1 = pRsltSetDashC.getFloat("Closed");
                        float val2 = pRsltSetDashC.getFloat("New");
                        float val3 = pRsltSetDashC.getFloat("ReOpen");
                        float val4 = pRsltSetDashC.getFloat("Overdue");
                        float val5 = pRsltSetDashC.getFloat("Completed");
                        float val6 = pRsltSetDashC.getFloat("Conditional");
                        // one stacked bar per tower, values in stack label order
                            Closed.add(new BarEntry(rowCount - (0.4f), new float[]{val1,val2, val3, val4, val5, val6}));
                    }
                } catch (Exception ex) {
                    return 0; // means error somewhere else
                }
            }
            // Reached on success; the early returns above skip this close.
            try {
                connection.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            return 1; //all ok :-)
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            int progressOfProgressBar = progress[0];
        }

        @Override
        protected void onPostExecute(Integer result) {
            // onPostExecute runs on the UI thread, so Download_Done may show dialogs and touch the
            // chart.
            Download_Done(result);
        }
    }

    /**
     * Maps the task's code: -1 shows the no-internet message, 0 shows a retry message, and
     * anything else draws the chart.
     */
    private void Download_Done(int result) {
        if (result == -1) {
            QCHelper.ShowNoInternetMessage(this);
        } //Internet not available. server is not reachable or probably offline.
        else if (result == 0) {
            QCHelper.ShowInformationMessage(this, "Some error. Please try again.");
        } else { //all ok
            this.Show();
        }
    }

    /**
     * Fetches every defect of the tapped tower and status from SQL Server and replaces the local
     * online-defects table with them; its result codes mean the same as DownloadData's.
     */
    public class DownloadNewData extends AsyncTask<Boolean, Integer, Integer> {
        @Override
        protected Integer doInBackground(Boolean... params) {
            QCHelper.IsConnectedToCentralServer = false;
            Connection connection = null;
            try {
                Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
                connection = DriverManager.getConnection(QCHelper.GetSQLServerConnectionString());
            } catch (Exception ex) {
                return -1;//means some wrong.no internet
            }
            if (connection != null) {
                try {
                    QCHelper.IsConnectedToCentralServer = true;
                    Statement stmtingD;
                    ResultSet pRsltSetDashC;
                    stmtingD = connection.createStatement();


                    int PrjID = QCHelper.ActiveProject.PID;
                    // Resolved by name from the local database on this background thread; an ID of
                    // 0 from a failed lookup still goes into the query.
                    int TowerID =FindTowerID();

                    // Each condition string starts with a space because it is appended straight
                    // after WHERE; the chain below picks the status from Stat and handles only 1
                    // to 5.
                    String newSQL = " PrjID =" + PrjID + " AND Status ='New' AND Level1ID=" + TowerID;
                    if (Stat.equals("1")) {
                        String sqlq = "SELECT * FROM tblDefects WHERE" + newSQL;
                        pRsltSetDashC = stmtingD.executeQuery(sqlq);
                        tblDefectsArrayList_Online _arraylistObj = new tblDefectsArrayList_Online(_activity.getApplicationContext());
                        _arraylistObj.open();
                        // Existing rows are deleted before the result set is exported, so the
                        // local table holds only this drill-down's defects.
                        _arraylistObj.deleteAllData();
                        _arraylistObj.ExportDBDataToSQLite(pRsltSetDashC);
                        _arraylistObj.close();
                    } else if (Stat.equals("2")) {

                        // Same pattern as the New branch, with the status text changed to match
                        // the Re-Open segment.
                        String reOpenSQL = " PrjID =" + PrjID + " AND Status ='Re-Open' AND Level1ID=" + TowerID;
                        String sqlq1 = "SELECT * FROM tblDefects WHERE" + reOpenSQL;
                        pRsltSetDashC = stmtingD.executeQuery(sqlq1);
                        tblDefectsArrayList_Online _arraylistObj1 = new tblDefectsArrayList_Online(_activity.getApplicationContext());
                        _arraylistObj1.open();
                        _arraylistObj1.deleteAllData();
                        _arraylistObj1.ExportDBDataToSQLite(pRsltSetDashC);
                        _arraylistObj1.close();
                    } else if (Stat.equals("3")) {

                        String overDueSQL = " PrjID =" + PrjID + " AND Status ='Overdue' AND Level1ID=" + TowerID;
                        String sqlq2 = "SELECT * FROM tblDefects WHERE" + overDueSQL;
                        pRsltSetDashC = stmtingD.executeQuery(sqlq2);
                        tblDefectsArrayList_Online _arraylistObj2 = new tblDefectsArrayList_Online(_activity.getApplicationContext());
                        _arraylistObj2.open();
                        _arraylistObj2.deleteAllData();
                        _arraylistObj2.ExportDBDataToSQLite(pRsltSetDashC);
                        _arraylistObj2.close();
                    } else if (Stat.equals("4")) {

                    String completedSQL = " PrjID =" + PrjID + " AND Status ='Completed' AND Level1ID=" + TowerID;
                        String sqlq3 = "SELECT * FROM tblDefects WHERE" + completedSQL;
                        pRsltSetDashC = stmtingD.executeQuery(sqlq3);
                        tblDefectsArrayList_Online _arraylistObj3 = new tblDefectsArrayList_Online(_activity.getApplicationContext());
                        _arraylistObj3.open();
                        _arraylistObj3.deleteAllData();
                        _arraylistObj3.ExportDBDataToSQLite(pRsltSetDashC);
                        _arraylistObj3.close();
                    } else if (Stat.equals("5")) {

                        String conditionalSQL = " PrjID =" + PrjID + " AND Status ='Conditional' AND Level1ID=" + TowerID;
                        String sqlq4 = "SELECT * FROM tblDefects WHERE" + conditionalSQL;
                        pRsltSetDashC = stmtingD.executeQuery(sqlq4);
                        tblDefectsArrayList_Online _arraylistObj4 = new tblDefectsArrayList_Online(_activity.getApplicationContext());
                        _arraylistObj4.open();
                        _arraylistObj4.deleteAllData();
                        _arraylistObj4.ExportDBDataToSQLite(pRsltSetDashC);
                        _arraylistObj4.close();
                    }
                } catch (Exception ex) {
                    return 0; // means error somewhere else
                }
            }
            try {
                // Closes the connection after a branch has run, or after no branch matched.
                connection.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            return 1; //all ok :-)
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            int progressOfProgressBar = progress[0];
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Runs on the UI thread, where starting an activity or showing a dialog is allowed.
            DownloadNew_Done(result);
        }
    }

    /**
     * On success it opens the tower report screen without finishing this one, so the back button
     * returns to the chart. On -1 or 0 it shows the same messages as Download_Done.
     */
    private void DownloadNew_Done(int result) {

        if (result == -1) {
            QCHelper.ShowNoInternetMessage(_activity);
        } //Internet not available. server is not reachable or probably offline.
        else if (result == 0) {
            QCHelper.ShowInformationMessage(_activity, "Some error. Please try again.");
        } else { //all ok
            Intent goToReportScreen = new Intent(QCGraphSNAGTowerStacked.this, QCGraphSnagOnlineReport_Tower.class);
            startActivity(goToReportScreen);
        }
    }
}
