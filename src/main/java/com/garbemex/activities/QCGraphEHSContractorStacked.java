/*
 * Draws a stacked bar chart with one bar per contractor in the active project, split by the status
 * counts of rows in tblHsWorkMain, and opens a detail report when a segment is tapped. onCreate
 * sets up the chart and starts DownloadData, which reads the counts from SQL Server over JDBC on a
 * background thread into the Contractor labels and the Closed entry list. Download_Done then calls
 * Show to bind that data to the chart. A tap stores the bar label in QCHelper.Tower and the
 * segment index in Stat. For indexes 1 to 4 it starts DownloadNewData, which copies the matching
 * rows into a local SQLite table before DownloadNew_Done opens the report. Both tasks return -1
 * when no connection opens, 0 when a query step throws, and 1 otherwise.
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
import com.garbemex.tables.tblCompanyArrayList;
import com.garbemex.tables.tblHsWorkMainArrayList_Online;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

public class QCGraphEHSContractorStacked extends Activity {

    /**
     * Holds this instance so the inner task classes can pass it as a Context to QCHelper dialogs
     * and to the SQLite helper.
     */
    Activity _activity;

    int contractorCount;
    int x, y, z;
    int x1, y1, z1;
    int x2, y2, z2;
    int x3, y3, z3;

    int a, b, c, p;
    int pointerCount = 0;
    ResultSet pRsltSetDashC;
    float t1, s1, t2, s2;

    /**
     * Despite its name, this holds every bar: one stacked BarEntry per contractor row, whose five
     * values are in the order Closed, New, ReOpen, Open, Completed.
     */
    ArrayList<BarEntry> Closed = new ArrayList<BarEntry>();
    ArrayList<BarEntry> ReOpen = new ArrayList<BarEntry>();
    ArrayList<BarEntry> New = new ArrayList<BarEntry>();
    ArrayList<BarEntry> Open = new ArrayList<BarEntry>();
    ArrayList<BarEntry> Completed = new ArrayList<BarEntry>();

    /**
     * Bar labels in result-set order, so label index n belongs to the bar of row n+1.
     */
    ArrayList<String> Contractor = new ArrayList<String>();

    BarChart barChartC;
    /**
     * Stack index of the last tapped segment, as a string. DownloadNewData reads it on its worker
     * thread when it runs, so it is set before that task is executed.
     */
    String Stat = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qcgraphehscontractorstacked);

        _activity = this;

        barChartC = (BarChart) findViewById(R.id.barchartContrEHS);
        barChartC.setDrawBarShadow(false);
        barChartC.setDrawValueAboveBar(true);
        // Values are drawn on the bars only while the number of visible entries stays below this
        // limit.
        barChartC.setMaxVisibleValueCount(1000);
        barChartC.setPinchZoom(false);
        barChartC.setDrawGridBackground(false);
        barChartC.setFitBars(true);
        barChartC.getAxisRight().setEnabled(false);

        // The chart stays empty until the download finishes and Download_Done calls Show.
        GetChecklistNumberT();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The Boolean arguments are passed through execute, but doInBackground never reads them.
     */
    public void GetChecklistNumberT() {
        DownloadData downloadData = new DownloadData();
        downloadData.execute(true, true, true);

    }

    /**
     * Runs on the UI thread after DownloadData has filled Closed and Contractor. It binds those
     * lists to the chart and installs the tap handler.
     */
    public void Show() {

        // The colors are applied by stack position, so the five colors follow the five stack
        // values of each entry and their stack labels.
        ArrayList<Integer> colors = new ArrayList<Integer>();
        colors.add(Color.parseColor("#3cb44b"));
        colors.add(Color.parseColor("#0082c8"));
        colors.add(Color.parseColor("#e6194b"));
        colors.add(Color.parseColor("#FF69B4"));
        colors.add(Color.parseColor("#ffe119"));

        // The data set label is empty because the legend shows the five stack labels instead.
        BarDataSet barDataSet0 = new BarDataSet(Closed, "");
        barDataSet0.setColors(colors);
        barDataSet0.setDrawIcons(false);
        barDataSet0.setStackLabels(new String[]{"Closed", "New", "ReOpen", "Open", "Completed"});
        BarData barData = new BarData(barDataSet0);

        barData.setValueFormatter(new MyValueFormatter());

        // Each call to Show replaces the previous listener on the chart.
        barChartC.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {

            @Override
            public void onValueSelected(Entry e, Highlight h) {

                Log.d("I clicked on",
                        String.valueOf(e.describeContents())
                );

                String.valueOf(e.describeContents());

                Log.e("LABEL", String.valueOf(((BarEntry) e).describeContents()));


                // Bars sit at x = row - 0.4, so the first bar is at 0.6. Flooring gives 0, the
                // index of its label in Contractor. Unfloored, 0.6 would not resolve to a whole
                // label index.
                float idx = (float) Math.floor(e.getX());

                String towerName = barChartC.getXAxis().getValueFormatter().getFormattedValue(idx, barChartC.getXAxis());
                // This value is shared through a static field. FindTowerID reads it later on the
                // DownloadNewData worker thread.
                QCHelper.Tower = towerName;

                // The stack index follows the order of the float array built in DownloadData: 0
                // Closed, 1 New, 2 ReOpen, 3 Open, 4 Completed.
                Stat = String.valueOf(((Highlight) h).getStackIndex());

                // Closed segments only show a toast. No detail rows are downloaded and no report
                // is opened.
                if (Stat.equals("0")) {
                    Toast.makeText(getApplicationContext(), "Closed", Toast.LENGTH_LONG).show();


                } else if (Stat.equals("1")) {
                    Toast.makeText(getApplicationContext(), "New", Toast.LENGTH_LONG).show();
                    // The task selects its status filter from Stat, not from QCHelper.Status, so
                    // setting Status after execute does not change the query.
                    DownloadNewData downloadData = new DownloadNewData();
                    downloadData.execute(true);
                    QCHelper.Status = "New";
                } else if (Stat.equals("2")) {
                    Toast.makeText(getApplicationContext(), "Re-Open", Toast.LENGTH_LONG).show();
                    DownloadNewData downloadData = new DownloadNewData();
                    downloadData.execute(true);
                    QCHelper.Status = "Re-Open";

                } else if (Stat.equals("3")) {
                    Toast.makeText(getApplicationContext(), "Open", Toast.LENGTH_LONG).show();
                    DownloadNewData downloadData = new DownloadNewData();
                    downloadData.execute(true);
                    QCHelper.Status = "Open";
                }
                else if (Stat.equals("4")) {
                    Toast.makeText(getApplicationContext(), "Completed", Toast.LENGTH_LONG).show();
                    DownloadNewData downloadData = new DownloadNewData();
                    downloadData.execute(true);
                    QCHelper.Status = "Completed";
                }

            }

            @Override
            public void onNothingSelected() {

            }
        });


        // The data is set before the axes are configured, so the barData min and max used below
        // reflect the loaded entries.
        barChartC.setData(barData);
        YAxis leftAxis = barChartC.getAxis(YAxis.AxisDependency.LEFT);
        // A granularity of 1 keeps the left-axis labels at whole counts, since every stack value
        // is a row count.
        leftAxis.setGranularity(1f);
        leftAxis.setGranularityEnabled(true);
        barChartC.getLegend().setPosition(Legend.LegendPosition.BELOW_CHART_RIGHT);

        barChartC.animateY(1000);
        XAxis xAxis = barChartC.getXAxis();
        xAxis.setValueFormatter(new IndexAxisValueFormatter(Contractor));
        contractorCount = Contractor.size();
        barChartC.getAxisLeft().setAxisMinimum(0f);
        xAxis.setCenterAxisLabels(true);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setGranularity(1f);
        xAxis.setCenterAxisLabels(true);
        xAxis.setGranularityEnabled(true);
        xAxis.setAxisMinimum(barData.getXMin() + 4f);
        // With three contractors the last bar is at x 2.6, so the axis runs up to 6.6.
        xAxis.setAxisMaximum(barData.getXMax() + 4f);
        // Starting at 0 keeps the first bar fully visible, because it spans 0.35 to 0.85 at the
        // width set below.
        xAxis.setAxisMinimum(0f);
        // Bar width is measured in x-axis units, so a bar centred at 1.6 covers 1.35 to 1.85.
        barData.setBarWidth(.5f);

        // Forces a redraw so the new data and axis settings appear.
        barChartC.invalidate();

    }

    /**
     * Resolves the tapped bar label in QCHelper.Tower to a company ID through the local master
     * database, and returns 0 if the lookup throws SQLException. It first points
     * QCHelper.PathFileDbQCop at the master database path, and that global setting stays changed
     * after the method returns.
     */
    private int FindTowerID() {
        int towerID = 0;
        QCHelper.PathFileDbQCop = QCHelper.PathMasterDbQCop;
        tblCompanyArrayList towerTest = new tblCompanyArrayList(this);

        try {
            towerTest.open();
            towerID = towerTest.GetLevelID(QCHelper.Tower);
            towerTest.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return towerID;
    }

    /**
     * Finishing after the start keeps this chart out of the back stack.
     */
    public void btnHomeScreen_click(View v) {
        Intent homescreen = new Intent(getApplicationContext(), Graphoptions.class);
        startActivity(homescreen);
        finish();
    }

    /**
     * Fills Closed and Contractor from the server on a worker thread. Its result code is delivered
     * to Download_Done on the UI thread.
     */
    public class DownloadData extends AsyncTask<Boolean, Integer, Integer> {
        public DownloadData() {

        }

        @Override
        protected Integer doInBackground(Boolean... param) {
            // The flag stays false unless a connection opens, so it reflects the outcome of this
            // attempt only.
            QCHelper.IsConnectedToCentralServer = false;

            Connection conn = null;
            try {
                // The jTDS driver is loaded by name. Any failure while loading it or connecting
                // returns -1, which Download_Done reports as no internet.
                Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
                conn = DriverManager.getConnection(QCHelper.GetSQLServerConnectionString());
            } catch (Exception e) {
                return -1;
            }

            if (conn != null) {
                try {
                    QCHelper.IsConnectedToCentralServer = true;

                    Statement stmt1 = conn.createStatement();
                    // Returns one row per contractor of the active project with a count per
                    // status. The Raised column is not read below.
                    ResultSet rs1 = stmt1.executeQuery("Declare @PrjID int =" + QCHelper.ActiveProject.PID + "\n" +
                            "SELECT Max(C.compCode) Contractor, Count(*) As Raised, \n" +
                            "                     SUM(CASE WHEN Q.Status='Closed' THEN 1 ELSE 0 END) As Closed, \n" +
                            "                     SUM(CASE WHEN Q.Status='Re-Open' THEN 1 ELSE 0 END) As ReOpen,\n" +
                            "                     SUM(CASE WHEN Q.Status='New' THEN 1 ELSE 0 END) As New,\n" +
                            "                     SUM(CASE WHEN Q.Status='Open' THEN 1 ELSE 0 END) As Opencase,\n" +
                            "                     SUM(CASE WHEN Q.Status='Completed' THEN 1 ELSE 0 END) As Completed \n" +
                            "              FROM tblHsWorkMain Q\n" +
                            "                     INNER JOIN tblProject P ON P.PID = Q.PrjID \n" +
                            "                     INNER JOIN tblCompany C ON C.compID = Q.Contractor\n" +
                            "              WHERE PrjID = @PrjID\n" +
                            "              Group By PrjID, Contractor\n");

                    while (rs1.next()) {
                        String strCategory = "";
                        // getRow is 1-based, so row 1 gets x 0.6 and row 3 gets x 2.6, keeping
                        // each bar's floor equal to its label index.
                        int id = rs1.getRow();
                        float zClosed = 0, zReOpen = 0;
                        float zNew = 0, zOpen = 0, zCompleted = 0;

                        strCategory = rs1.getString("Contractor");
                        Contractor.add(strCategory);

                        zClosed = rs1.getFloat("Closed");
                        zNew = rs1.getFloat("New");
                        zReOpen = rs1.getFloat("ReOpen");
                        zOpen = rs1.getFloat("Opencase");
                        zCompleted = rs1.getFloat("Completed");

                        // The order of this array fixes the stack index reported on a tap and must
                        // match the stack labels and colors in Show.
                        float y = zClosed;
                        float z = zNew;
                        float tz = zReOpen;
                        float p = zOpen;
                        float pt = zCompleted;

                        // body runs once per row: one stacked entry per contractor
                        for (int i = 0; i < 2; i += 2) {
                            Closed.add(new BarEntry(id - 0.4f, new float[]{y, z, tz, p, pt}));
                        }

                    }

                } catch (Exception ex) {
                    // Rows added before the exception stay in the lists, but a result of 0 means
                    // Show is not called.
                    return 0;
                }
            }

            try {
                conn.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            return 1;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            progress[0].intValue();
        }

        @Override
        protected void onPostExecute(Integer result) {

            // onPostExecute runs on the UI thread, so Show may touch the chart views.
            Download_Done(result);

        }
    }

    /**
     * Handles the DownloadNewData result code. On success it opens the contractor report, and this
     * chart stays on the back stack beneath it.
     */
    private void DownloadNew_Done(int status) {
        if (status == -1) {
            QCHelper.ShowNoInternetMessage(_activity);
        } else if (status == 0) {
            QCHelper.ShowInformationMessage(_activity, "Some error. Please try again.");
        } else {

            Intent newform = new Intent(this, QCGraphEhsOnlineReport_Contractor.class);
            startActivity(newform);

        }
    }

    /**
     * Handles the DownloadData result code. Show is reached only on 1, so the chart is never bound
     * after a failed download.
     */
    private void Download_Done(int status) {
        if (status == -1) {
            QCHelper.ShowNoInternetMessage(this);
        } else if (status == 0) {
            QCHelper.ShowInformationMessage(this, "Some error. Please try again.");
        } else {

            Show();

        }


    }

    /**
     * Replaces the local online table with the server rows for the tapped contractor and status,
     * then reports a result code to DownloadNew_Done.
     */
    public class DownloadNewData extends AsyncTask<Boolean, Integer, Integer> {
        public DownloadNewData() {

        }

        @Override
        protected Integer doInBackground(Boolean... param) {
            QCHelper.IsConnectedToCentralServer = false;

            Connection conn = null;
            try {
                Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
                conn = DriverManager.getConnection(QCHelper.GetSQLServerConnectionString());
            } catch (Exception e) {
                return -1;
            }

            if (conn != null) {
                try {
                    QCHelper.IsConnectedToCentralServer = true;

                    Statement stmt = conn.createStatement();

                    int prjId = 0, towerId = 0;
                    String str = "";
                    prjId = QCHelper.ActiveProject.PID;
                    // The ID lookup runs here on the worker thread, turning the tapped label into
                    // the value compared with the Contractor column.
                    towerId = FindTowerID();

                    // Stat is read when the task runs, not when it was created. Index 0 matches no
                    // branch, so the task would still return 1 without copying rows.
                    if (Stat.equals("1")) {

                        // With project 12 and contractor ID 5, the query becomes SELECT * FROM
                        // tblHsWorkMain WHERE PrjID =12 AND Status ='New' AND Contractor=5.
                        str = " PrjID =" + prjId + " AND Status ='New' AND Contractor=" + towerId + "";
                        ResultSet rs = null;
                        rs = stmt.executeQuery("SELECT * FROM tblHsWorkMain WHERE" + str);

                        tblHsWorkMainArrayList_Online OnlineArrayList = new
                                tblHsWorkMainArrayList_Online(_activity.getApplicationContext());

                        // Clearing before the import leaves the local table with only the rows for
                        // the latest tap.
                        OnlineArrayList.open();
                        OnlineArrayList.deleteAllData();
                        OnlineArrayList.ExportDBDataToSQLite(rs);
                        OnlineArrayList.close();

                    } else if (Stat.equals("2")) {
                        str = " PrjID =" + prjId + " AND Status ='Re-Open' AND Contractor=" + towerId + "";
                        ResultSet rs = null;
                        rs = stmt.executeQuery("SELECT * FROM tblHsWorkMain WHERE" + str);

                        tblHsWorkMainArrayList_Online OnlineArrayList = new
                                tblHsWorkMainArrayList_Online(_activity.getApplicationContext());

                        OnlineArrayList.open();
                        OnlineArrayList.deleteAllData();
                        OnlineArrayList.ExportDBDataToSQLite(rs);
                        OnlineArrayList.close();

                    } else if (Stat.equals("3")) {

                        str = " PrjID =" + prjId + " AND Status ='Open' AND Contractor=" + towerId + "";

                        ResultSet rs = null;
                        rs = stmt.executeQuery("SELECT * FROM tblHsWorkMain WHERE" + str);

                        tblHsWorkMainArrayList_Online OnlineArrayList = new
                                tblHsWorkMainArrayList_Online(_activity.getApplicationContext());

                        OnlineArrayList.open();
                        OnlineArrayList.deleteAllData();
                        OnlineArrayList.ExportDBDataToSQLite(rs);
                        OnlineArrayList.close();

                    } else if (Stat.equals("4")) {

                        str = " PrjID =" + prjId + " AND Status ='Completed' AND Contractor=" + towerId + "";

                        ResultSet rs = null;
                        rs = stmt.executeQuery("SELECT * FROM tblHsWorkMain WHERE" + str);

                        tblHsWorkMainArrayList_Online OnlineArrayList = new
                                tblHsWorkMainArrayList_Online(_activity.getApplicationContext());

                        OnlineArrayList.open();
                        OnlineArrayList.deleteAllData();
                        OnlineArrayList.ExportDBDataToSQLite(rs);
                        OnlineArrayList.close();

                    }


                } catch (Exception ex) {
                    // Any failure in the lookup, query or local copy gives 0, which
                    // DownloadNew_Done shows as an error message.
                    return 0;
                }
            }

            try {
                conn.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            return 1;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            progress[0].intValue();
        }

        @Override
        protected void onPostExecute(Integer result) {

            // Runs on the UI thread, so DownloadNew_Done may show dialogs or start the report
            // activity.
            DownloadNew_Done(result);

        }
    }

}
