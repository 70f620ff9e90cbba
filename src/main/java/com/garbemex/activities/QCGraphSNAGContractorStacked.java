/*
 * Shows a stacked bar chart of defect counts per contractor for the active project. When a segment
 * is tapped, it downloads that contractor's defects in the tapped status into local storage and
 * then opens a report screen. onCreate configures the chart and starts DownloadData, which runs
 * one grouped SQL Server query on a background thread and fills the Contractor names and the
 * stacked entries. Its onPostExecute passes the result code to Download_Done, which calls Show to
 * bind the data and install a tap listener. The listener stores the stack index in Stat and the
 * contractor label in QCHelper.Tower, then starts DownloadNewData, which reads both and finishes
 * through DownloadNew_Done.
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
import com.garbemex.tables.tblDefectsArrayList_Online;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

public class QCGraphSNAGContractorStacked extends Activity {
    BarChart barChartC;
    Activity _activity;

    ResultSet pRsltSetDashC;
    int countC, xValue, yValue, zValue,countA, xValue1, yValue1, zValue1
            , countB, xValue2, yValue2, zValue2, countP, xValue3, yValue3, zValue3;
    float floatT1, floatS1, floatT2, floatS2;

    int pointerCount = 0;

    /**
     * Receives every stacked entry built by DownloadData: one entry per contractor row, with its
     * six values in the order of the stack labels set in Show.
     */
    ArrayList<BarEntry> Closed = new ArrayList<>();
    ArrayList<BarEntry>ReOpen = new ArrayList<>();
    ArrayList<BarEntry>New = new ArrayList<>();
    ArrayList<BarEntry>Open = new ArrayList<>();
    ArrayList<BarEntry> Completed = new ArrayList<>();
    /**
     * Contractor codes in query row order. Index i is the axis label for the bar at x i+0.6, so
     * this list must stay in step with the entries in Closed.
     */
    ArrayList<String> Contractor = new ArrayList<>();
    int contractorCount;
    /**
     * Stack index of the last tapped segment, held as a string. It is written on the UI thread
     * before DownloadNewData starts, and the task reads it to pick the status filter.
     */
    String Stat = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qcgraphsnagcontractorstacked);

        _activity = this;

        barChartC = (BarChart) findViewById(R.id.barchartContrSNAG);

        barChartC.setDrawBarShadow(false);
        barChartC.setDrawValueAboveBar(true);
        barChartC.setMaxVisibleValueCount(1000);
        barChartC.setPinchZoom(false);
        barChartC.setDrawGridBackground(false);
        barChartC.setFitBars(true);
        // Only the left axis is shown; Show later sets it to whole-number ticks starting at zero.
        barChartC.getAxisRight().setEnabled(false);

        // The chart stays empty until the background load ends and Download_Done calls Show.
        GetChecklistNumberT();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Starts the per-contractor load on a background thread; its result reaches Download_Done
     * through onPostExecute on the UI thread.
     */
    public void GetChecklistNumberT() {
        DownloadData task = new DownloadData();
        Boolean boolNewDatabase = true;
        task.execute(boolNewDatabase, boolNewDatabase, boolNewDatabase);
    }
    public void Show() {
        // Colour i paints stack segment i. This order must match the stack labels below and the
        // value order in each entry: Closed, New, ReOpen, Overdue, Completed, Conditional.
        ArrayList<Integer> DataColors = new ArrayList<>();
        DataColors.add(Color.parseColor("#3cb44b"));
        DataColors.add(Color.parseColor("#0082c8"));
        DataColors.add(Color.parseColor("#e6194b"));
        DataColors.add(Color.parseColor("#FF69B4"));
        DataColors.add(Color.parseColor("#ffe119"));
        DataColors.add(Color.parseColor("#808080"));

        // set a dataset and its entries
        BarDataSet dataSet = new BarDataSet(this.Closed, "");
        dataSet.setColors(DataColors);
        dataSet.setDrawIcons(false);
        dataSet.setStackLabels(new String[]{"Closed", "New", "ReOpen", "Overdue", "Completed", "Conditional"});

        // create a data object with the data sets
        BarData data = new BarData(dataSet);
        data.setValueFormatter(new MyValueFormatter());

        // Tapping a segment identifies both the contractor (from the bar's x) and the status (from
        // the stack index). Both are stored in shared state before any download task starts.
        barChartC.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry entry, Highlight highlight) {
                Log.d("I clicked on", String.valueOf(entry.describeContents()));
                String b = String.valueOf(entry.describeContents());
                Log.e("LABEL", String.valueOf(((BarEntry)entry).describeContents()));

                // Flooring undoes the -0.4 shift applied in DownloadData: the first row's bar sits
                // at x 0.6, floors to 0, and the axis formatter turns 0 into the first Contractor
                // entry.
                float xValue = (float) Math.floor(entry.getX());

                // The contractor label goes into shared QCHelper state, where FindTowerID later
                // turns it into the id used in the download filter. It has to be set before the
                // task is executed.
                QCHelper.Tower = barChartC.getXAxis().getValueFormatter().getFormattedValue(xValue, barChartC.getXAxis());


                // the stack index of the tapped segment selects the status
                Stat = String.valueOf(highlight.getStackIndex());

                // Index 0 (Closed) only shows a toast and starts no download. Indexes 1 to 5 each
                // start DownloadNewData and record the status name in QCHelper.Status.
                if (Stat.equals("0")) {
                    Toast.makeText(getApplicationContext(), "Closed", Toast.LENGTH_LONG).show();
                } else if (Stat.equals("1")) {
                    Toast.makeText(getApplicationContext(),"New",Toast.LENGTH_LONG).show();
                    DownloadNewData task = new DownloadNewData();
                    Boolean boolNewDatabase = true;
                    task.execute(boolNewDatabase);
                    // DownloadNewData filters by Stat rather than by this field, so assigning it
                    // after execute does not change which rows are fetched.
                    QCHelper.Status = "New";
                }else if (Stat.equals("2")) {
                    Toast.makeText(getApplicationContext(),"Re-Open",Toast.LENGTH_LONG).show();
                    DownloadNewData task = new DownloadNewData();
                    Boolean boolNewDatabase = true;
                    task.execute(boolNewDatabase);
                    QCHelper.Status = "Re-Open";
                }else if (Stat.equals("3")) {
                    Toast.makeText(getApplicationContext(),"Overdue",Toast.LENGTH_LONG).show();
                    DownloadNewData task = new DownloadNewData();
                    Boolean boolNewDatabase = true;
                    task.execute(boolNewDatabase);
                    QCHelper.Status = "Overdue";
                }else if (Stat.equals("4")) {
                    Toast.makeText(getApplicationContext(),"Completed",Toast.LENGTH_LONG).show();
                    DownloadNewData task = new DownloadNewData();
                    Boolean boolNewDatabase = true;
                    task.execute(boolNewDatabase);
                    QCHelper.Status = "Completed";
                }else if (Stat.equals("5")) {
                    Toast.makeText(getApplicationContext(),"Conditional",Toast.LENGTH_LONG).show();
                    DownloadNewData task = new DownloadNewData();
                    Boolean boolNewDatabase = true;
                    task.execute(boolNewDatabase);
                    QCHelper.Status = "Conditional";
                }

            }

            @Override
            public void onNothingSelected() {

            }
        });

        barChartC.setData(data);

        YAxis yAxis = barChartC.getAxis(YAxis.AxisDependency.LEFT);
        // Granularity 1 keeps left-axis ticks on whole counts, e.g. 0, 1, 2 rather than half
        // steps.
        yAxis.setGranularity(1f);
        yAxis.setGranularityEnabled(true);

        Legend l = barChartC.getLegend();
        l.setPosition(Legend.LegendPosition.BELOW_CHART_RIGHT);
        barChartC.animateY(1000);
        XAxis xAxis = barChartC.getXAxis();
        // Maps x positions to contractor codes by index, using the list DownloadData filled in row
        // order.
        xAxis.setValueFormatter(new IndexAxisValueFormatter(Contractor));
        contractorCount = Contractor.size();
        // Bars start from zero so the heights of the stacked segments read directly as defect
        // counts.
        barChartC.getAxisLeft().setAxisMinimum(0);

        xAxis.setCenterAxisLabels(true);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setGranularity(1);
        xAxis.setCenterAxisLabels(true);
        xAxis.setGranularityEnabled(true);

        xAxis.setAxisMinimum(data.getXMin() + 4f);
        // Leaves room past the last bar: with three contractors the last x is 2.6, so the axis
        // runs to 6.6.
        xAxis.setAxisMaximum(data.getXMax() + 4f);
        // Pins the left edge at 0 so the first bar, at x 0.6, sits just right of the axis start.
        xAxis.setAxisMinimum(0f);
        // With width 0.5, the first bar spans 0.35 to 0.85 around its x of 0.6.
        data.setBarWidth(0.5f);
        barChartC.invalidate();
    }

    /**
     * Runs on DownloadNewData's background thread. It switches the shared database path to the
     * master path, then looks up the id for the contractor label held in QCHelper.Tower through
     * the local company table. It returns 0 if opening or querying raises SQLException.
     */
    private int FindTowerID() {
        QCHelper.PathFileDbQCop = QCHelper.PathMasterDbQCop;
        tblCompanyArrayList tbl = new tblCompanyArrayList(this);
        int towerID = 0;
        try {
            tbl.open();
            towerID = tbl.GetLevelID(QCHelper.Tower);
            tbl.close();
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }
        return towerID;
    }

    /**
     * Returns to Graphoptions and finishes this screen, so it is removed from the back stack.
     */
    public void btnHomeScreen_click(View view) {
        startActivity(new Intent(getApplicationContext(), Graphoptions.class));
        finish();
    }

    /**
     * Result codes: -1 when loading the jTDS driver or connecting throws, 0 when the query or row
     * reading throws, 1 otherwise. Download_Done maps these to a message or to Show.
     */
    public class DownloadData extends AsyncTask<Boolean, Integer, Integer> {

        @Override
        protected Integer doInBackground(Boolean... booleans) {
            Connection connection = null;
            // Reset before connecting, so the shared flag reads true only once a connection has
            // been obtained.
            QCHelper.IsConnectedToCentralServer = false;
            try {
                Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();

                connection = DriverManager.getConnection(QCHelper.GetSQLServerConnectionString());
            } catch (Exception ex) {

                return -1;
            }
            if (connection != null) {
                try {
                    QCHelper.IsConnectedToCentralServer = true;
                    Statement stmt = connection.createStatement();
                    // Groups the active project's defects by contractor. Each row carries the
                    // contractor code and one count per status, computed by the SUM(CASE ...)
                    // columns.
                    String query = "Declare @PrjID int =" + QCHelper.ActiveProject.PID + "\n" +
                            "SELECT Max(C.compCode) Contractor, Count(*) As Raised, \n" +
                            "                     SUM(CASE WHEN Q.Status='Closed' THEN 1 ELSE 0 END) As Closed, \n" +
                            "                     SUM(CASE WHEN Q.Status='Re-Open' THEN 1 ELSE 0 END) As ReOpen,\n" +
                            "                     SUM(CASE WHEN Q.Status='New' THEN 1 ELSE 0 END) As New,\n" +
                            "                     SUM(CASE WHEN Q.Status='Overdue' THEN 1 ELSE 0 END) As Overdue,\n" +
                            "                     SUM(CASE WHEN Q.Status='Conditional' THEN 1 ELSE 0 END) As Conditional,\n" +
                            "                     SUM(CASE WHEN Q.Status='Completed' THEN 1 ELSE 0 END) As Completed \n" +
                            "              FROM tblDefects Q\n" +
                            "                     INNER JOIN tblProject P ON P.PID = Q.PrjID \n" +
                            "                     INNER JOIN tblCompany C ON C.compID = Q.Contractor\n" +
                            "              WHERE PrjID = @PrjID\n" +
                            "              Group By PrjID, Contractor\n";


                    ResultSet rs = stmt.executeQuery(query);

                    while (rs.next()) {

                        // getRow is 1-based, so rows 1, 2, 3 become bars at 0.6, 1.6, 2.6 after
                        // the -0.4 shift below.
                        float xAxis = rs.getRow();
                        String yAxis = rs.getString("Contractor");

                        // Added in row order, so the list index equals the row number minus one,
                        // which matches the floor of each bar's x.
                        Contractor.add(yAxis);

                        float closed = rs.getFloat("Closed");
                        float New = rs.getFloat("New");
                        float ReOpen = rs.getFloat("ReOpen");
                        float Open = rs.getFloat("Overdue");
                        float complete = rs.getFloat("Completed");
                        float conditional = rs.getFloat("Conditional");

                        // With i starting at 0, a limit of 2 and a step of 2, the body runs once,
                        // so each row adds a single entry.
                        for (int i=0;i<2;i=i+2) {
                            // The value order here fixes the stack index: 0 Closed, 1 New, 2
                            // ReOpen, 3 Overdue, 4 Completed, 5 Conditional. The tap listener
                            // relies on this order.
                            Closed.add(new BarEntry(xAxis -0.4f,  new float[]{closed,New  ,ReOpen , Open,complete,conditional}));
                        }
                    }
                } catch (Exception ex) {
                    // Entries added before the failure stay in the lists, but Download_Done shows
                    // an error instead of calling Show.
                    return 0;
                }
            }

            try {
                connection.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            return 1;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Runs on the UI thread, so Download_Done can safely touch the chart views.
            Download_Done(result);
        }


    }

    /**
     * Fetches the tapped contractor's defects in the tapped status and replaces the local
     * online-defects table with them. It uses the same -1/0/1 result codes as DownloadData,
     * handled by DownloadNew_Done.
     */
    public class DownloadNewData extends AsyncTask<Boolean, Integer, Integer> {

        @Override
        protected Integer doInBackground(Boolean... booleans) {
            Connection connection = null;
            QCHelper.IsConnectedToCentralServer = false;
            try {
                Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();

                connection = DriverManager.getConnection(QCHelper.GetSQLServerConnectionString());
            } catch (Exception ex) {

                return -1;
            }
            if (connection != null) {

                try {
                    QCHelper.IsConnectedToCentralServer = true;
                    Statement stmt = connection.createStatement();

                    int mainProjectID = QCHelper.ActiveProject.PID;
                    // Reads the QCHelper.Tower label set by the tap listener; a failed lookup
                    // yields 0 here.
                    int towerID = FindTowerID();

                    // Stat values 1 to 5 select the status that matches the stack index. Each
                    // branch runs the same query shape with a different Status literal.
                    if (Stat.equals("1")) {
                        String where = " PrjID =" + mainProjectID + " AND Status ='New'" + " AND Contractor=" + towerID;
                        ResultSet rs = stmt.executeQuery("SELECT * FROM tblDefects WHERE" + where);

                        tblDefectsArrayList_Online tbl = new tblDefectsArrayList_Online(_activity.getApplicationContext());
                        tbl.open();
                        // Clearing first means the local table holds only this selection, e.g. the
                        // New defects of one contractor, with no rows from an earlier tap.
                        tbl.deleteAllData();
                        tbl.ExportDBDataToSQLite(rs);
                        tbl.close();
                    }else if (Stat.equals("2")) {
                        String where = " PrjID =" + mainProjectID + " AND Status ='Re-Open'" + " AND Contractor=" + towerID;
                        ResultSet rs = stmt.executeQuery("SELECT * FROM tblDefects WHERE" + where);
                        tblDefectsArrayList_Online tbl = new tblDefectsArrayList_Online(_activity.getApplicationContext());
                        tbl.open();
                        tbl.deleteAllData();
                        tbl.ExportDBDataToSQLite(rs);
                        tbl.close();
                    }else if (Stat.equals("3")) {
                        String where = " PrjID =" + mainProjectID + " AND Status ='Overdue'" + " AND Contractor=" + towerID;
                        ResultSet rs = stmt.executeQuery("SELECT * FROM tblDefects WHERE" + where);
                        tblDefectsArrayList_Online tbl = new tblDefectsArrayList_Online(_activity.getApplicationContext());
                        tbl.open();
                        tbl.deleteAllData();
                        tbl.ExportDBDataToSQLite(rs);
                        tbl.close();
                    }else if (Stat.equals("4")) {
                        String where = " PrjID =" + mainProjectID + " AND Status ='Completed'" + " AND Contractor=" + towerID;
                        ResultSet rs = stmt.executeQuery("SELECT * FROM tblDefects WHERE" + where);
                        tblDefectsArrayList_Online tbl = new tblDefectsArrayList_Online(_activity.getApplicationContext());
                        tbl.open();
                        tbl.deleteAllData();
                        tbl.ExportDBDataToSQLite(rs);
                        tbl.close();
                    }else if (Stat.equals("5")) {
                        String where = " PrjID =" + mainProjectID + " AND Status ='Conditional'" + " AND Contractor=" + towerID;
                        ResultSet rs = stmt.executeQuery("SELECT * FROM tblDefects WHERE" + where);
                        tblDefectsArrayList_Online tbl = new tblDefectsArrayList_Online(_activity.getApplicationContext());
                        tbl.open();
                        tbl.deleteAllData();
                        tbl.ExportDBDataToSQLite(rs);
                        tbl.close();
                    }



                } catch (Exception ex) {
                    return 0;
                }
            }
            try {
                connection.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            return 1;
        }


        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected void onPostExecute(Integer result) {
            DownloadNew_Done(result);
        }
    }


    /**
     * Runs on the UI thread after DownloadNewData. Only result 1 opens the contractor report, and
     * this screen is not finished, so it stays on the back stack.
     */
    private void DownloadNew_Done(int result) {
        if (result == -1)
            QCHelper.ShowNoInternetMessage(_activity);
        else if (result == 0)
            QCHelper.ShowInformationMessage(_activity, "Some error. Please try again.");
        else {
            startActivity(new Intent(QCGraphSNAGContractorStacked.this, QCGraphSnagOnlineReport_Contractor.class));
        }
    }

    /**
     * Only result 1 builds the chart, so a failed load leaves it empty and shows a message
     * instead.
     */
    private void Download_Done(int result) {
        if (result == -1)
            QCHelper.ShowNoInternetMessage(this);
        else if (result == 0)
            QCHelper.ShowInformationMessage(this, "Some error. Please try again.");
        else {
            Show();
        }
    }
}
