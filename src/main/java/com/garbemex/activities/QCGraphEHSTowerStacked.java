/*
 * Shows a stacked bar chart of one project's work items, one bar per tower, with each bar split
 * into five status counts. DownloadData fetches the per-tower counts from SQL Server in the
 * background and fills Location and Closed, and only then does Download_Done call Show to build
 * the chart. Tapping a segment records the tower name in QCHelper.Tower and the segment index in
 * Stat, and for indices 1 to 4 it starts DownloadNewData. That task reads both values, copies the
 * matching rows into a local SQLite table and opens the tower report screen. Both tasks report
 * back with -1 for a failed connection, 0 for a failed query and 1 for success.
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
import com.garbemex.tables.tblHsWorkMainArrayList_Online;
import com.garbemex.tables.tblLevel1ArrayList;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

public class QCGraphEHSTowerStacked extends Activity {
    int a, b,c, x, y, z, x1, y1, z1, x2, y2, z2, x3, y3, z3,p, T;
    Activity _activity;
    int pointerCount = 0;
    float s1, s2, t1, t2;

    /**
     * Despite its name, this holds every bar: one stacked entry per tower, with the Closed, New,
     * ReOpen, Open and Completed counts in that order.
     */
    ArrayList<BarEntry> Closed = new ArrayList<BarEntry>();

    ArrayList<BarEntry> ReOpen = new ArrayList<BarEntry>();
    ArrayList<BarEntry> New = new ArrayList<BarEntry>();
    ArrayList<BarEntry> Open = new ArrayList<BarEntry>();
    ArrayList<BarEntry> Completed = new ArrayList<BarEntry>();


    ResultSet pRsltSetDashC;
    /**
     * Tower names in result-row order, so index i names the bar whose x value floors to i.
     */
    ArrayList<String> Location = new ArrayList<>();
    /**
     * Stack index, as a string, of the last tapped segment; DownloadNewData reads it on its worker
     * thread to pick the status filter.
     */
    String Stat = "";
    BarChart barChartT;

    /**
     * Sets up the chart's fixed look and then starts the download, so the chart has no data until
     * DownloadData completes.
     */
    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qcgraphehstowerstacked);
        _activity = this;
        barChartT = (BarChart) findViewById(R.id.barchartLocEHS);
        barChartT.setDrawBarShadow(false);
        barChartT.setDrawValueAboveBar(true);
        // if more entries than this are displayed in the chart, no values will be
        // drawn
        barChartT.setMaxVisibleValueCount(1000);
        barChartT.setPinchZoom(false);
        barChartT.setDrawGridBackground(false);
        barChartT.setFitBars(true);
        barChartT.getAxisRight().setEnabled(false);
        // Show must not run here, because the lists it reads are filled only on the background
        // thread.
        GetChecklistNumberT();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }
    public  void GetChecklistNumberT() {
        QCGraphEHSTowerStacked.DownloadData DownloadData = new QCGraphEHSTowerStacked.DownloadData();
        DownloadData.execute(true, true, true);
    }

    /**
     * Builds the chart from Closed and Location, which must already be filled by DownloadData; it
     * is called only from Download_Done after a success code.
     */
    public void Show() {

        // The colours are applied in stack order, so the first goes to Closed and the fifth to
        // Completed, matching the value array built in doInBackground.
        ArrayList<Integer> stackedChartColorsList = new ArrayList<Integer>();
        stackedChartColorsList.add(Color.parseColor("#3cb44b"));
        stackedChartColorsList.add(Color.parseColor("#0082c8"));
        stackedChartColorsList.add(Color.parseColor("#e6194b"));

        stackedChartColorsList.add(Color.parseColor("#FF69B4"));
        stackedChartColorsList.add(Color.parseColor("#ffe119"));


        // A single data set is enough: each entry carries all five status values as one stacked
        // bar.
        BarDataSet set1 = new BarDataSet(Closed, "");
        set1.setColors(stackedChartColorsList);


        set1.setDrawIcons(false);
        // These labels must keep the same order as the values array, or the legend would name the
        // wrong segments.
        set1.setStackLabels(new String[]{"Closed","New",  "ReOpen", "Open", "Completed"});


        BarData data = new BarData(set1);
        data.setValueFormatter(new MyValueFormatter());


        barChartT.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {

            @Override
            public void onValueSelected(Entry e, Highlight h) {


                Log.d("I clicked on", String.valueOf(e.describeContents()));
                String str = String.valueOf(e.describeContents());
                Log.e("LABEL", String.valueOf(((BarEntry)e).describeContents()));

                // Bars sit at row minus 0.4, so flooring x gives the zero-based row. For example,
                // the third tower's bar is at 2.6, which floors to 2 and so maps to Location index
                // 2.
                float d =(float) Math.floor(e.getX());
                // The x-axis formatter is the IndexAxisValueFormatter over Location, so this turns
                // the floored index back into the tower name that FindTowerID later looks up.
                QCHelper.Tower = barChartT.getXAxis().getValueFormatter().getFormattedValue(d, barChartT.getXAxis());

                // The stack index identifies which status segment of the bar was tapped
                Stat = String.valueOf(h.getStackIndex());


                // Closed only shows a toast. Indices 1 to 4 start DownloadNewData, which reads
                // Stat rather than QCHelper.Status, so setting Status after execute does not
                // change the query.
                if (Stat.equals("0")) {
                    Toast.makeText(getApplicationContext(), "Closed", Toast.LENGTH_LONG).show();
                }
                else if (Stat.equals("1"))

                {
                    Toast.makeText(getApplicationContext(), "New", Toast.LENGTH_LONG).show();
                    DownloadNewData ds = new DownloadNewData();
                    ds.execute(true);
                    QCHelper.Status = "New";
                }
                else if (Stat.equals("2"))

                {
                    Toast.makeText(getApplicationContext(), "Re-Open", Toast.LENGTH_LONG).show();
                    DownloadNewData ds = new DownloadNewData();
                    ds.execute(true);
                    QCHelper.Status = "Re-Open";
                }
                else if (Stat.equals("3"))
                {
                    Toast.makeText(getApplicationContext(), "Open", Toast.LENGTH_LONG).show();
                    DownloadNewData ds = new DownloadNewData();
                    ds.execute(true);
                    QCHelper.Status = "Open";
                }
                else if (Stat.equals("4"))

                {
                    Toast.makeText(getApplicationContext(), "Completed", Toast.LENGTH_LONG).show();
                    DownloadNewData ds = new DownloadNewData();
                    ds.execute(true);
                    QCHelper.Status = "Completed";
                }

            }

            @Override
            public void onNothingSelected() {

            }
        });


        // The listener is attached before the data, so a tap after this point always finds the
        // tower names through the formatter set below.
        barChartT.setData(data);


        YAxis yl = barChartT.getAxis(YAxis.AxisDependency.LEFT);
        // Granularity 1 keeps the left axis on whole counts, since every value is an item count.
        yl.setGranularity(1f);
        yl.setGranularityEnabled(true);


        Legend l = barChartT.getLegend();
        l.setPosition(Legend.LegendPosition.BELOW_CHART_RIGHT);


        barChartT.animateY(1000);


        XAxis xAxis = barChartT.getXAxis();
        // Setting the labels after setData is enough because invalidate at the end redraws the
        // axis.
        xAxis.setValueFormatter(new IndexAxisValueFormatter(Location));
        T = Location.size();

        barChartT.getAxisLeft().setAxisMinimum(0f);
        xAxis.setCenterAxisLabels(true);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setGranularity(1f);
        xAxis.setCenterAxisLabels(true);
        xAxis.setGranularityEnabled(true);

        // The minimum set here is replaced by the setAxisMinimum(0f) call below, so the axis
        // starts at 0. Only the maximum keeps a 4-unit pad: with three towers XMax is 2.6, giving
        // a maximum of 6.6.
        xAxis.setAxisMinimum(data.getXMin() + 4f);
        xAxis.setAxisMaximum(data.getXMax() + 4f);

        xAxis.setAxisMinimum(0f);
        data.setBarWidth(0.5f);
        barChartT.invalidate();
    }

    /**
     * Maps QCHelper.Tower to its Level1ID through the local project database, and returns 0 if the
     * lookup throws SQLException. It runs on DownloadNewData's worker thread.
     */
    private int FindTowerID() {
        // Points the shared database path at the project database before the table helper opens
        // it.
        QCHelper.PathFileDbQCop = QCHelper.PathProjectDbQCop;
        tblLevel1ArrayList pTable = new tblLevel1ArrayList(QCGraphEHSTowerStacked.this);
        int ids = 0;
        try {
            pTable.open();
            ids = pTable.GetLevelID(QCHelper.Tower);
            pTable.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return ids;
    }

    /**
     * Goes back to the graph options screen and finishes this activity; the View parameter fits
     * the signature Android uses for layout onClick handlers.
     */
    public void btnHomeScreen_click(View v) {

        Intent intent = new Intent(getApplicationContext(), Graphoptions.class);
        startActivity(intent);
        finish();


    }

    /**
     * Turns DownloadNewData's code into a no-internet message, an error message, or, on 1, the
     * tower report screen that reads the freshly filled local table.
     */
    private void DownloadNew_Done(int resultCode) {
        if (resultCode == -1) {
            QCHelper.ShowNoInternetMessage(_activity);
        } else if (resultCode == 0) {
            QCHelper.ShowInformationMessage(_activity, "Some error. Please try again.");
        } else {
            Intent intent = new Intent(this, QCGraphEhsOnlineReport_Tower.class);
            startActivity(intent);
        }
    }

    /**
     * Same code scheme as DownloadNew_Done, but success builds the chart, because Location and
     * Closed are now filled.
     */
    private void Download_Done(int resultCode) {
        if (resultCode == -1) {
            QCHelper.ShowNoInternetMessage(this);
        } else if (resultCode == 0) {
            QCHelper.ShowInformationMessage(this, "Some error. Please try again.");
        } else {
            Show();
        }
    }

    public  class DownloadData extends AsyncTask<Boolean, Integer, Integer> {
        public DownloadData() {

        }

        @Override
        protected Integer doInBackground(Boolean... params) {
            // Cleared first so the flag becomes true only once a connection has actually opened.
            QCHelper.IsConnectedToCentralServer = false;
            Connection conn = null;
            try {
                // Any failure to load the jTDS driver or to connect returns -1, which the UI shows
                // as a no-internet message.
                Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
                conn = DriverManager.getConnection(QCHelper.GetSQLServerConnectionString());
            } catch (Exception e) {
                return -1;
            }

            if (conn != null) {
                try {
                    QCHelper.IsConnectedToCentralServer = true;
                    Statement stmt = conn.createStatement();

                    // Groups the project's rows by tower name and counts each status with a
                    // conditional SUM. Raised is selected but not read below.
                    String query = "Declare @PrjID int =" + QCHelper.ActiveProject.PID + "\n" +
                            "SELECT Max(C.level1Name) Tower, Count(*) As Raised, \n" +
                            "                     SUM(CASE WHEN Q.Status='Closed' THEN 1 ELSE 0 END) As Closed, \n" +
                            "                     SUM(CASE WHEN Q.Status='Re-Open' THEN 1 ELSE 0 END) As ReOpen,\n" +
                            "                     SUM(CASE WHEN Q.Status='New' THEN 1 ELSE 0 END) As New,\n" +
                            "                     SUM(CASE WHEN Q.Status='Open' THEN 1 ELSE 0 END) As Opencase,\n" +
                            "                     SUM(CASE WHEN Q.Status='Completed' THEN 1 ELSE 0 END) As Completed \n" +
                            "              FROM tblHsWorkMain Q\n" +
                            "                     INNER JOIN tblProject P ON P.PID = Q.PrjID \n" +
                            "                     INNER JOIN tbllevel1 C ON C.Level1ID = Q.Level1ID\n" +
                            "              WHERE PrjID = @PrjID\n" +
                            "              Group By PrjID,level1Name";

                    ResultSet rslt1 = stmt.executeQuery(query);
                    int y = 0;

                    while (rslt1.next()) {

                        // getRow is 1-based, so the first tower gets y = 1 and a bar at x = 0.6.
                        y = rslt1.getRow();

                        String p = rslt1.getString("Tower");
                        // Added in the same step as the bar entry, so Location index y-1 and the
                        // bar that floors to y-1 always name the same tower.
                        Location.add(p);

                        float q = rslt1.getFloat("Closed");
                        float r = rslt1.getFloat("New");
                        float s = rslt1.getFloat("ReOpen");
                        float t = rslt1.getFloat("Opencase");
                        float u = rslt1.getFloat("Completed");

                        // The body runs once per row: l starts at 0, the update adds 2, and the
                        // test then fails.
                        for (int l = 0; l < 2; l++, l++) {
                            Closed.add(new BarEntry(y - 0.4f, new float[]{q, r, s, t,u}));
                        }

                    }
                } catch (Exception e) {
                    // Any query or read error gives 0, and the connection is not closed on this
                    // path.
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
            int p = progress[0];

        }

        @Override
        protected void onPostExecute(final Integer resultCode) {
            // onPostExecute runs on the UI thread, so Download_Done can touch the chart safely.
            Download_Done(resultCode);
        }
    }

    public class DownloadNewData extends AsyncTask<Boolean, Integer, Integer> {
        public DownloadNewData() {
        }

        @Override
        protected Integer doInBackground(Boolean... params) {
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

                    String query = "";
                    int project_id = QCHelper.ActiveProject.PID;
                    ResultSet rslt1;
                    // The ID comes from the local database, not from the server connection opened
                    // above.
                    int id = FindTowerID();

                    // When Stat is not 1 to 4 no query runs and the task still returns 1; the tap
                    // listener only starts the task for those four values.
                    if (Stat.equals("1")){
                        // The leading space is needed because this is appended straight after
                        // "WHERE".
                        query = " PrjID =" + project_id + " AND Status ='New' AND Level1ID=" + id + "";

                        rslt1 = stmt.executeQuery("SELECT * FROM tblHsWorkMain WHERE" + query);
                        tblHsWorkMainArrayList_Online ptbl = new tblHsWorkMainArrayList_Online(_activity.getApplicationContext());
                        ptbl.open();

                        // The local table is emptied before the export, so it holds only this
                        // tower and status afterwards.
                        ptbl.deleteAllData();
                        ptbl.ExportDBDataToSQLite(rslt1);
                        ptbl.close();
                    }

                    else if (Stat.equals("2")){
                        query = " PrjID =" + project_id + " AND Status ='Re-Open' AND Level1ID=" + id + "";

                        rslt1 = stmt.executeQuery("SELECT * FROM tblHsWorkMain WHERE" + query);
                        tblHsWorkMainArrayList_Online ptbl = new tblHsWorkMainArrayList_Online(_activity.getApplicationContext());
                        ptbl.open();

                        ptbl.deleteAllData();
                        ptbl.ExportDBDataToSQLite(rslt1);
                        ptbl.close();
                    }

                    else if (Stat.equals("3")){
                        query = " PrjID =" + project_id + " AND Status ='Open' AND Level1ID=" + id + "";

                         rslt1 = stmt.executeQuery("SELECT * FROM tblHsWorkMain WHERE" + query);
                        tblHsWorkMainArrayList_Online ptbl = new tblHsWorkMainArrayList_Online(_activity.getApplicationContext());
                        ptbl.open();

                        ptbl.deleteAllData();
                        ptbl.ExportDBDataToSQLite(rslt1);
                        ptbl.close();
                    }

                    else if (Stat.equals("4")){
                        query = " PrjID =" + project_id + " AND Status ='Completed' AND Level1ID=" + id + "";

                        rslt1 = stmt.executeQuery("SELECT * FROM tblHsWorkMain WHERE" + query);
                        tblHsWorkMainArrayList_Online ptbl = new tblHsWorkMainArrayList_Online(_activity.getApplicationContext());
                        ptbl.open();

                        ptbl.deleteAllData();
                        ptbl.ExportDBDataToSQLite(rslt1);
                        ptbl.close();
                    }

                } catch (Exception e) {
                    // Any failure in the lookup, query or export returns 0, so the report screen
                    // is not opened.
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
            int p = progress[0];

        }

        @Override
        protected void onPostExecute(final Integer resultCode) {
            // A result of 1 opens QCGraphEhsOnlineReport_Tower through DownloadNew_Done.
            DownloadNew_Done(resultCode);
        }
    }
}
