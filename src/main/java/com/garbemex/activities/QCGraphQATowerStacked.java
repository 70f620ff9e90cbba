/*
 * Shows a stacked bar chart of QA work item counts per tower for the active project, with one bar
 * per tower split into five status segments. onCreate configures the chart and starts
 * DownloadData, which queries the central SQL Server on a background thread and fills the Location
 * labels and the Closed entry list; its onPostExecute passes the result code to Download_Done,
 * which calls Show to bind the data. Tapping a segment stores the tower name in QCHelper.Tower and
 * the stack index in Stat, and for indexes 1 to 4 starts DownloadNewData. That task uses Stat and
 * the tower ID to refill the local work item table and then opens the tower report. Both tasks
 * return -1 when the connection fails, 0 when the query fails and 1 on success.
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
import com.garbemex.tables.tblLevel1ArrayList;
import com.garbemex.tables.tblQaWorkMainArrayList_Online;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

public class QCGraphQATowerStacked extends Activity {

    /**
     * Kept so the inner tasks and DownloadNew_Done can reach the activity's context.
     */
    Activity _activity;
    int pointerCount = 0;

    BarChart barChartT;
    ResultSet pRsltSetDashC;
    /**
     * Holds every stacked entry, one per tower, each carrying five values in the order Closed,
     * New, ReOpen, Open, Completed.
     */
    ArrayList<BarEntry> Closed = new ArrayList<>();
    ArrayList<BarEntry> ReOpen = new ArrayList<>();
    ArrayList<BarEntry> New = new ArrayList<>();
    ArrayList<BarEntry> Open = new ArrayList<>();
    ArrayList<BarEntry> Completed = new ArrayList<>();
    /**
     * Tower names in query row order; name i labels x index i through the axis formatter.
     */
    ArrayList<String> Location = new ArrayList<>();
    /**
     * Stack index of the last tapped segment, as a string from "0" to "4"; it is written on the UI
     * thread and read later by DownloadNewData.
     */
    String Stat = "";
    float s1, s2, t1, t2;
    int a, b, c,p,T;
    int x1, y1, z1, x2, y2, z2, x3, y3, z3;
    int x, y, z;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qcgraphqatowerstacked);
        _activity = this;
        barChartT = (BarChart) findViewById(R.id.barchartLocQA);
        barChartT.setDrawBarShadow(false);
        barChartT.setDrawValueAboveBar(true);
        // Value labels stay drawn on the bars until more than 1000 values are visible.
        barChartT.setMaxVisibleValueCount(1000);
        barChartT.setPinchZoom(false);
        barChartT.setDrawGridBackground(false);
        barChartT.setFitBars(true);
        barChartT.getAxisRight().setEnabled(false);
        // Started only after the chart is configured; Show runs later, and only if the download
        // succeeds.
        GetChecklistNumberT();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void GetChecklistNumberT() {
        DownloadData taskDownload = new DownloadData();
        // The query runs off the UI thread, and the result code comes back on the main thread
        // through onPostExecute.
        taskDownload.execute(true, true, true);
    }

    public void Show() {

        // Colors are applied by stack position, so color i paints segment i and must stay in the
        // same order as the stack labels.
        ArrayList<Integer> colors = new ArrayList<>();
        colors.add(Color.parseColor("#3cb44b"));
        colors.add(Color.parseColor("#0082c8"));
        colors.add(Color.parseColor("#e6194b"));
        colors.add(Color.parseColor("#FF69B4"));
        colors.add(Color.parseColor("#ffe119"));

        // One data set is enough because each entry already carries all five status values as a
        // stack; the empty label leaves the legend to the stack labels.
        BarDataSet barDataSet = new BarDataSet(Closed, "");
        barDataSet.setColors(colors);
        barDataSet.setDrawIcons(false);
        // These labels must match the order of the float array built in doInBackground, or the
        // legend and the tap handling will name the wrong status.
        barDataSet.setStackLabels(new String[] { "Closed", "New", "ReOpen", "Open", "Completed" });

        BarData barData = new BarData(barDataSet);

        barData.setValueFormatter(new MyValueFormatter());
        barChartT.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                Log.d("I clicked on", String.valueOf(e.describeContents()));
                BarEntry be = (BarEntry) e;
                Log.e("LABEL", be.describeContents() + "");

                // Entries sit at row minus 0.4, so the tower from row 1 is at 0.6; floor gives 0,
                // and formatting 0 returns Location.get(0), the name of that same tower.
                float number = e.getX();
                float xAxisIndexRounded = (float) Math.floor(number);
                String chartTowerVals = barChartT.getXAxis().getValueFormatter().getFormattedValue(xAxisIndexRounded, barChartT.getXAxis());

                // FindTowerID reads this shared value when DownloadNewData resolves the tower ID.
                QCHelper.Tower = chartTowerVals;

                // The stack index identifies which status segment was tapped
                Stat = String.valueOf(h.getStackIndex());
                // Tapping the Closed segment only shows a toast; no detail download starts.
                if(Stat.equals("0")) {
                    Toast.makeText(getApplicationContext(), "Closed", Toast.LENGTH_LONG).show();
                }
                else if(Stat.equals("1")){
                    Toast.makeText(getApplicationContext(), "New", Toast.LENGTH_LONG).show();
                    // DownloadNewData picks its status filter from Stat, which is already set at
                    // this point.
                    new DownloadNewData().execute(true);
                    QCHelper.Status = "New";
                }
                else if(Stat.equals("2")){
                    Toast.makeText(getApplicationContext(), "Re-Open", Toast.LENGTH_LONG).show();
                    new DownloadNewData().execute(true);
                    QCHelper.Status = "Re-Open";
                }
                else if(Stat.equals("3")){
                    Toast.makeText(getApplicationContext(), "Open", Toast.LENGTH_LONG).show();
                    new DownloadNewData().execute(true);
                    QCHelper.Status = "Open";
                }
                else if(Stat.equals("4")){
                    Toast.makeText(getApplicationContext(), "Completed", Toast.LENGTH_LONG).show();
                    new DownloadNewData().execute(true);
                    QCHelper.Status = "Completed";
                }
            }

            @Override
            public void onNothingSelected() {

            }
        });

        // The data is set before the axes are configured, and the final invalidate redraws with
        // all settings in place.
        barChartT.setData(barData);

        YAxis yAxisLeft = barChartT.getAxis(YAxis.AxisDependency.LEFT);
        // A granularity of 1 keeps the left axis labels on whole counts.
        yAxisLeft.setGranularity(1f);
        yAxisLeft.setGranularityEnabled(true);

        barChartT.getLegend().setPosition(Legend.LegendPosition.BELOW_CHART_RIGHT);
        barChartT.animateY(1000);

        //for location names

        XAxis xAxis = barChartT.getXAxis();
        xAxis.setValueFormatter(new IndexAxisValueFormatter(Location));

        T = Location.size();
        barChartT.getAxisLeft().setAxisMinimum(0f);
        xAxis.setCenterAxisLabels(true);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setGranularity(1);
        xAxis.setCenterAxisLabels(true);
        xAxis.setGranularityEnabled(true);
        // The later call with 0 decides the minimum, while the maximum is the largest x plus 4;
        // for example, three towers give a largest x of 2.6 and a maximum of 6.6.
        xAxis.setAxisMinimum(barData.getXMin() + 4);
        xAxis.setAxisMaximum(barData.getXMax() + 4);
        xAxis.setAxisMinimum(0);
        // Bars are 0.5 x units wide, centered on row minus 0.4.
        barData.setBarWidth(0.5f);

        barChartT.invalidate();

    }

    /**
     * Runs on DownloadNewData's background thread and looks up the level ID for the tower name
     * held in QCHelper.Tower, returning 0 when the lookup throws SQLException.
     */
    private int FindTowerID() {

        // Points the shared database path at the project database before the level table is
        // opened.
        QCHelper.PathFileDbQCop = QCHelper.PathProjectDbQCop;
        tblLevel1ArrayList tl1 = new tblLevel1ArrayList(this);
        int A = 0;
        try {
            tl1.open();
            A = tl1.GetLevelID(QCHelper.Tower);
            tl1.close();

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return A;
    }

    //Methods for Go BACK
    public void btnHomeScreen_click(View view) {
        // Going back to Graphoptions and finishing removes this chart from the back stack.
        startActivity(new Intent(getApplicationContext(),Graphoptions.class));
        finish();
    }

    /**
     * On success the local work item table has just been refilled, and the tower report activity
     * is opened.
     */
    private void DownloadNew_Done(int result) {
        if (result == -1)
            QCHelper.ShowNoInternetMessage(_activity);
        else if (result == 0) {
            QCHelper.ShowInformationMessage(_activity, "Some error. Please try again.");
        } else {
            startActivity(new Intent(this, QCGraphQaOnlineReport_Tower.class));
        }
    }

    /**
     * On failure only a message is shown and the chart stays without data.
     */
    private void Download_Done(int result) {
        if (result == -1)
            QCHelper.ShowNoInternetMessage(this);
        else if (result == 0) {
            QCHelper.ShowInformationMessage(this, "Some error. Please try again.");
        } else {
            Show();
        }
    }

    public class DownloadData extends AsyncTask<Boolean, Integer, Integer> {

        @Override
        protected Integer doInBackground(Boolean... options) {
            // The flag stays false unless a connection is obtained below.
            QCHelper.IsConnectedToCentralServer = false;
            Connection connection = null;
            try {
                // Loads the jTDS driver class by name so that DriverManager can serve the SQL
                // Server connection string.
                Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
                connection = DriverManager.getConnection(QCHelper.GetSQLServerConnectionString());
            } catch (Exception ex) {
                // Any failure to load the driver or to connect returns -1, which Download_Done
                // reports as a missing internet connection.
                return -1;
            }
            if (connection != null) {
                try {
                    QCHelper.IsConnectedToCentralServer = true;
                    Statement stmt = connection.createStatement();
                    // Groups the project's work items by tower name and counts each status with a
                    // CASE sum, so a tower with no items in a status gets 0 for it.
                    ResultSet resultSet = stmt.executeQuery("Declare @PrjID int =" + QCHelper.ActiveProject.PID + "\n" +
                            "SELECT Max(C.level1Name) Tower, Count(*) As Raised, \n" +
                            "                     SUM(CASE WHEN Q.Status='Closed' THEN 1 ELSE 0 END) As Closed, \n" +
                            "                     SUM(CASE WHEN Q.Status='Re-Open' THEN 1 ELSE 0 END) As ReOpen,\n" +
                            "                     SUM(CASE WHEN Q.Status='New' THEN 1 ELSE 0 END) As New,\n" +
                            "                     SUM(CASE WHEN Q.Status='Open' THEN 1 ELSE 0 END) As Opencase,\n" +
                            "                     SUM(CASE WHEN Q.Status='Completed' THEN 1 ELSE 0 END) As Completed \n" +
                            "              FROM tblQaWorkMain Q\n" +
                            "                     INNER JOIN tblProject P ON P.PID = Q.PrjID \n" +
                            "                     INNER JOIN tbllevel1 C ON C.Level1ID = Q.Level1ID\n" +
                            "              WHERE PrjID = @PrjID\n" +
                            "              Group By PrjID,level1Name");

                    while (resultSet.next()) {
                        // getRow is 1-based, so towers land at x values 0.6, 1.6, 2.6 and so on.
                        int row = resultSet.getRow();
                        String num = resultSet.getString("Tower");
                        // Location and Closed grow together, one item per row, which keeps the
                        // label index matching the bar's floored x.
                        Location.add(num);

                        float closedCount = resultSet.getFloat("Closed");
                        float newCount = resultSet.getFloat("New");
                        float reOpenCount = resultSet.getFloat("ReOpen");
                        float openCount = resultSet.getFloat("Opencase");
                        float completedCount = resultSet.getFloat("Completed");

                        // The counter advances by two, so one stacked entry is added per tower
                        for (int s = 0; s < 2; s++, s++) {
                            Closed.add(new BarEntry(row - 0.4f, new float[]{closedCount, newCount, reOpenCount, openCount, completedCount}));
                        }
                    }
                } catch (Exception ex) {
                    // Any failure while querying or reading rows returns 0, which is shown as a
                    // general error.
                    return 0;
                }
            }

            try {
                // The connection is closed here only on the path that reached the end of the read.
                connection.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }

            return 1;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            int progress = values[0].intValue();
        }

        @Override
        protected void onPostExecute(Integer result) {
            // onPostExecute runs on the UI thread, so Download_Done can safely build and draw the
            // chart.
            Download_Done(result);
        }
    }

    public class DownloadNewData extends AsyncTask<Boolean, Integer, Integer> {

        @Override
        protected Integer doInBackground(Boolean... options) {
            // Follows the same connection pattern and the same result codes as DownloadData.
            QCHelper.IsConnectedToCentralServer = false;
            Connection connection = null;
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
                    int pid=QCHelper.ActiveProject.PID;
                    // The tower ID comes from the local project database and uses the tower name
                    // stored when the segment was tapped.
                    int ID= FindTowerID();
                    // Stat chooses the status filter: 1 is New, 2 is Re-Open, 3 is Open and 4 is
                    // Completed. Any other value runs no query and still returns 1.
                    if(Stat.equals("1")) {
                        String PrjID1 = " PrjID =" + pid + " AND Status ='New' AND Level1ID=" + ID;
                        ResultSet pRsltSetQS = stmt.executeQuery("SELECT * FROM tblQaWorkMain WHERE" + PrjID1);
                        tblQaWorkMainArrayList_Online tqcm = new tblQaWorkMainArrayList_Online(_activity.getApplicationContext());
                        tqcm.open();
                        // The table is cleared before the export, so it then holds only the rows
                        // for this tower and status.
                        tqcm.deleteAllData();
                        tqcm.ExportDBDataToSQLite(pRsltSetQS);
                        tqcm.close();
                    }

                    else if(Stat.equals("2")) {
                        String PrjID1 = " PrjID =" + pid + " AND Status ='Re-Open' AND Level1ID=" + ID;
                        ResultSet pRsltSetQS = stmt.executeQuery("SELECT * FROM tblQaWorkMain WHERE" + PrjID1);
                        tblQaWorkMainArrayList_Online tqcm = new tblQaWorkMainArrayList_Online(_activity.getApplicationContext());
                        tqcm.open();
                        tqcm.deleteAllData();
                        tqcm.ExportDBDataToSQLite(pRsltSetQS);
                        tqcm.close();
                    }

                    else if(Stat.equals("3")) {
                        String PrjID1 = " PrjID =" + pid + " AND Status ='Open' AND Level1ID=" + ID;
                        ResultSet pRsltSetQS = stmt.executeQuery("SELECT * FROM tblQaWorkMain WHERE" + PrjID1);
                        tblQaWorkMainArrayList_Online tqcm = new tblQaWorkMainArrayList_Online(_activity.getApplicationContext());
                        tqcm.open();
                        tqcm.deleteAllData();
                        tqcm.ExportDBDataToSQLite(pRsltSetQS);
                        tqcm.close();
                    }

                    else if(Stat.equals("4")) {
                        String PrjID1 = " PrjID =" + pid + " AND Status ='Completed' AND Level1ID=" + ID;
                        ResultSet pRsltSetQS = stmt.executeQuery("SELECT * FROM tblQaWorkMain WHERE" + PrjID1);
                        tblQaWorkMainArrayList_Online tqcm = new tblQaWorkMainArrayList_Online(_activity.getApplicationContext());
                        tqcm.open();
                        tqcm.deleteAllData();
                        tqcm.ExportDBDataToSQLite(pRsltSetQS);
                        tqcm.close();
                    }

                } catch (Exception ex) {
                    return 0;
                }
            }

            try {
                // The connection is reached here only when no exception was thrown above.
                connection.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }

            return 1;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            int progress = values[0].intValue();
        }

        @Override
        protected void onPostExecute(Integer result) {
            // On the UI thread the result either shows a message or opens the tower report.
            DownloadNew_Done(result);
        }
    }
}
