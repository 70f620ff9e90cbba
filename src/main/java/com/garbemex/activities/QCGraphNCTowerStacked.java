/*
 * Draws a stacked bar chart of per-tower issue counts by status for the active project and lets
 * the user drill into one status of one tower. onCreate sets up the chart and starts DownloadData,
 * which queries the central SQL Server and fills Location with tower names and Closed with one
 * five-part stacked entry per tower; on success Download_Done calls Show to bind that data and
 * install the tap listener. A tap on a segment stores the tower name in QCHelper.Tower and the
 * segment index in Stat before starting DownloadNewData. That task reads both to fetch the
 * matching rows into a local table, then opens QCGraphNcOnlineReport_Tower.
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
import com.garbemex.tables.tblNcWorkMainArrayList_Online;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

public class QCGraphNCTowerStacked extends Activity {

    /**
     * The one chart on this screen; Show fills it and the tap listener reads its x-axis formatter
     * to turn a bar position back into a tower name.
     */
    BarChart barChartTN;
    /**
     * Kept so the inner AsyncTask classes and DownloadNew_Done can reach the activity and its
     * application context.
     */
    Activity _activity;
    int chartOffsetA;
    int chartOffsetB;
    int chartOffsetC;
    int originX, firstX,secondX, thirdX;
    int originY, firstY,secondY, thirdY;
    int originZ, firstZ,secondZ, thirdZ;
    int pointerCount = 0;
    int pointerIndex;
    ResultSet pRsltSetDashC;
    /**
     * Set in Show to the number of tower names loaded.
     */
    int towerCount;
    float touchDistance1, touchDistance2;
    float scaleStart1, scaleStart2;
    /**
     * Holds every stacked bar, one per tower, whose five values are ordered Closed, New, ReOpen,
     * Open, Completed to match the stack labels, the colors and the stack indexes the tap listener
     * checks.
     */
    ArrayList<BarEntry> Closed = new ArrayList<BarEntry>();
    ArrayList<BarEntry> ReOpen = new ArrayList<BarEntry>();
    ArrayList<BarEntry> New = new ArrayList<BarEntry>();
    ArrayList<BarEntry> Open = new ArrayList<BarEntry>();
    ArrayList<BarEntry> Completed = new ArrayList<BarEntry>();
    /**
     * Tower names in query row order, so index i names the bar drawn near x = i.
     */
    ArrayList<String> Location = new ArrayList<>();
    /**
     * Stack index, as a string, of the last tapped segment; empty until the first tap.
     * DownloadNewData reads it on its background thread to choose the status filter.
     */
    String Stat = "";

    /**
     * Configures the chart before starting the download, because Show, reached only after the
     * download finishes, expects barChartTN to be set.
     */
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_qcgraphnctowerstacked);
        _activity = this;
        barChartTN = (BarChart) findViewById(R.id.barchartLocNC);
        barChartTN.setDrawBarShadow(false);
        barChartTN.setDrawValueAboveBar(true);
        // Value labels are drawn only while fewer entries than this are visible, so a high limit
        // keeps counts shown on every bar.
        barChartTN.setMaxVisibleValueCount(1000);
        barChartTN.setPinchZoom(false);
        barChartTN.setDrawGridBackground(false);
        barChartTN.setFitBars(true);
        barChartTN.getAxisRight().setEnabled(false);
       GetChecklistNumberT();
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    public void GetChecklistNumberT(){
        DownloadData download = new DownloadData();
        download.execute(true, true, true);
    }

    /**
     * Must run on the UI thread after DownloadData has filled Closed and Location; Download_Done
     * calls it only when the download returned 1.
     */
    public void Show(){
        // Order matters: color i paints stack segment i, so green is Closed, blue New, red ReOpen,
        // pink Open and yellow Completed.
        ArrayList<Integer> colors = new ArrayList<>();
        colors.add(Color.parseColor("#3cb44b"));  // green
        colors.add(Color.parseColor("#0082c8"));  // blue
        colors.add(Color.parseColor("#e6194b"));  // red
        colors.add(Color.parseColor("#FF69B4"));  // pink
        colors.add(Color.parseColor("#ffe119"));  // yellow

        BarDataSet set1 = new BarDataSet(Closed, "");
        set1.setColors(colors);
        set1.setDrawIcons(false);
        set1.setStackLabels(new String[]{"Closed", "New", "ReOpen", "Open", "Completed"});
        BarData data = new BarData(set1);
        data.setValueFormatter(new MyValueFormatter());
        barChartTN.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                Log.d("I clicked on", String.valueOf(e.describeContents()));
                String selectedVal = String.valueOf(e.describeContents());
                Log.e("LABEL", String.valueOf(((BarEntry) e).describeContents()));
                // Entries sit at row - 0.4, so flooring gives the zero-based tower index; the bar
                // for row 3 is at 2.6, floors to 2 and is formatted as Location.get(2).
                float posTower = (float) Math.floor(e.getX());
                QCHelper.Tower = barChartTN.getXAxis().getValueFormatter().getFormattedValue(posTower, barChartTN.getXAxis());
                // Index of the tapped segment within the stack, 0 to 4 in the order the values
                // were put in each BarEntry.
                Stat = String.valueOf(h.getStackIndex());
                // Closed segments only show a toast; the other four statuses also start a download
                // of that tower's rows.
                if (Stat.equals("0")){
                   Toast.makeText(getApplicationContext(),"Closed", Toast.LENGTH_LONG).show();
                }else if (Stat.equals("1")){
                    Toast.makeText(getApplicationContext(),"New",Toast.LENGTH_LONG).show();
                    // Stat and QCHelper.Tower are already set at this point, which the background
                    // task needs, since it reads both.
                    DownloadNewData downloadnewData = new DownloadNewData();
                    downloadnewData.execute(true);
                    // The handler runs on the UI thread and onPostExecute is posted after it
                    // returns, so this value is set before the report screen opens.
                    QCHelper.Status = "New";

                }else if (Stat.equals("2")){
                    Toast.makeText(getApplicationContext(),"Re-Open",Toast.LENGTH_LONG).show();
                    DownloadNewData downloadnewData = new DownloadNewData();
                    downloadnewData.execute(true);
                    QCHelper.Status = "Re-Open";
                }else if (Stat.equals("3")){
                    Toast.makeText(getApplicationContext(),"Open",Toast.LENGTH_LONG).show();
                    DownloadNewData downloadnewData = new DownloadNewData();
                    downloadnewData.execute(true);
                    QCHelper.Status = "Open";
                }else if (Stat.equals("4")){
                    Toast.makeText(getApplicationContext(),"Completed",Toast.LENGTH_LONG).show();
                    DownloadNewData downloadnewData = new DownloadNewData();
                    downloadnewData.execute(true);
                    QCHelper.Status = "Completed";
                }
            }
            @Override
            public void onNothingSelected() {}
        });
        barChartTN.setData(data);

        YAxis left = barChartTN.getAxis(YAxis.AxisDependency.LEFT);
        // A granularity of 1 keeps the left axis on whole counts when only a few issues exist.
        left.setGranularity(1);
        left.setGranularityEnabled(true);

        Legend l = barChartTN.getLegend();
        l.setPosition(Legend.LegendPosition.BELOW_CHART_RIGHT);
        barChartTN.animateY(1000);
        XAxis xAxis = barChartTN.getXAxis();
        // Maps each whole x value to a tower name by index into Location.
        xAxis.setValueFormatter(new IndexAxisValueFormatter(Location));
        towerCount = Location.size();

        // Counts start at zero so the bar heights compare directly.
        barChartTN.getAxisLeft().setAxisMinimum(0f);
        xAxis.setCenterAxisLabels(true);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setGranularity(1);
        xAxis.setCenterAxisLabels(true);
        xAxis.setGranularityEnabled(true);
        xAxis.setAxisMinimum(data.getXMin() + 4);
        // Leaves room past the last bar: with three towers the last x is 2.6, so the axis ends at
        // 6.6.
        xAxis.setAxisMaximum(data.getXMax() + 4);
        // Runs after the minimum set above, so the axis starts at 0 rather than at the first x
        // plus 4.
        xAxis.setAxisMinimum(0f);
        // With one bar per unit of x, a width of 0.5 leaves half a unit of gap between towers.
        data.setBarWidth(0.50f);
        barChartTN.invalidate();
    }

    /**
     * Looks up the local level ID for the tower name stored in QCHelper.Tower, pointing
     * QCHelper.PathFileDbQCop at the project database first; returns 0 if the lookup throws
     * SQLException. Called from DownloadNewData on a background thread.
     */
    private int FindTowerID()
    {
        QCHelper.PathFileDbQCop = QCHelper.PathProjectDbQCop;
        int DLevelID = 0;
        tblLevel1ArrayList LevelData = new tblLevel1ArrayList(this);
        try {
            LevelData.open();
            DLevelID = LevelData.GetLevelID(QCHelper.Tower);
            LevelData.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return DLevelID;
    }

    /**
     * Finishes this screen after opening Graphoptions, so Back does not return to the chart.
     */
    public void btnHomeScreen_click(View v) {
        startActivity(new Intent(getApplicationContext(), Graphoptions.class));
        finish();
    }

    /**
     * Returns -1 when the driver or connection fails, 0 when the query or row reading fails, and 1
     * on success; Download_Done maps these to a message or to Show.
     */
    public class DownloadData extends AsyncTask<Boolean, Integer, Integer> {
        @Override
        protected Integer doInBackground(Boolean... params) {
            // Cleared first and set true only after a connection is obtained, so the shared flag
            // shows whether this attempt reached the server.
            QCHelper.IsConnectedToCentralServer = false;
            Connection con;
            try {
                // Loads the jTDS driver class so DriverManager can resolve the connection string.
                Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
                con = DriverManager.getConnection(QCHelper.GetSQLServerConnectionString());
            } catch (Exception ex) {
                return -1;// Connection failed
            }
            if (con != null) {
                try {
                    QCHelper.IsConnectedToCentralServer = true;
                    Statement stmt = con.createStatement();
                    String PID = String.valueOf(QCHelper.ActiveProject.PID);
                    // Returns one row per tower of the active project, with a CASE sum per status
                    // giving that tower's count, for example Closed 5 and New 2 for a tower with
                    // those rows.
                    String Query = "Declare @PrjID int =" + PID + "\n"
                            + "SELECT Max(C.level1Name) Tower, Count(*) As Raised,\n"
                            + " SUM(CASE WHEN Q.Status='Closed' THEN 1 ELSE 0 END) As Closed, \n"
                            + " SUM(CASE WHEN Q.Status='Re-Open' THEN 1 ELSE 0 END) As ReOpen,\n"
                            + " SUM(CASE WHEN Q.Status='New' THEN 1 ELSE 0 END) As New,\n"
                            + " SUM(CASE WHEN Q.Status='Open' THEN 1 ELSE 0 END) As Opencase,\n"
                            + " SUM(CASE WHEN Q.Status='Completed' THEN 1 ELSE 0 END) As Completed\n"
                            + " FROM tblObsWorkMain Q\n"
                            + " INNER JOIN tblProject P ON P.PID = Q.PrjID\n"
                            + " INNER JOIN tbllevel1 C ON C.Level1ID = Q.Level1ID\n"
                            + " WHERE PrjID = @PrjID\n"
                            + " Group By PrjID,level1Name";
                    ResultSet Result = stmt.executeQuery(Query);
                    while (Result.next()) {
                        // JDBC row numbers start at 1, so the first tower's bar lands at x 0.6
                        // after the 0.4 offset below.
                        int row = Result.getRow();
                        String Comp = Result.getString("Tower");
                        // Appended in the same loop as the entry so the name index and the bar
                        // position stay aligned.
                        Location.add(Comp);
                        float closed  = Result.getFloat("Closed");
                        float newN = Result.getFloat("New");
                        float reopen = Result.getFloat("ReOpen");
                        float open = Result.getFloat("Opencase");
                        float complete = Result.getFloat("Completed");
                        // Steps by two, so one stacked entry per tower
                        for (int i = 0; i < 2; i += 2) {
                            // Value order here fixes the stack index: 0 Closed, 1 New, 2 ReOpen, 3
                            // Open, 4 Completed, which the tap listener relies on.
                            Closed.add(new BarEntry(row - 0.4f, new float[]{closed, newN, reopen, open,complete}));
                        }
                    }
                } catch (Exception ex) {
                    return 0;
                }
            }
            try {
                con.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            return 1;
        }
        @Override
        protected void onProgressUpdate(Integer... progress) {
            final int pos = progress[0];
        }
        @Override
        protected void onPostExecute(Integer result) {
            // Runs on the UI thread, so Download_Done can show dialogs and update the chart.
            Download_Done(result);
        }
    }

    /**
     * The three branches match the return codes of DownloadData; only 1 draws the chart.
     */
    private void Download_Done(int result) {
        if (result == -1) {
            QCHelper.ShowNoInternetMessage(this);
        } else if (result == 0) {
            QCHelper.ShowInformationMessage(this, "Some error. Please try again.");
        } else {
            Show();
        }
    }

    /**
     * Uses the same return codes as DownloadData; a Stat outside 1 to 4 matches no branch, leaves
     * the local table as it was, and still returns 1.
     */
    public class DownloadNewData extends AsyncTask<Boolean, Integer, Integer> {
        @Override
        protected Integer doInBackground(Boolean... params) {
            QCHelper.IsConnectedToCentralServer = false;
            Connection con;
            try {
                Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
                con = java.sql.DriverManager.getConnection(QCHelper.GetSQLServerConnectionString());
            } catch (Exception ex) {
                return -1;// Connection failed
            }

            if (con != null) {
                try {
                    QCHelper.IsConnectedToCentralServer = true;
                    Statement stmt = con.createStatement();
                    int PID = QCHelper.ActiveProject.PID;
                    // Resolves the tapped tower name to its ID here, off the UI thread, because
                    // FindTowerID opens a local database.
                    int towerID = FindTowerID();
                    String Query;
                    ResultSet RsltSet;
                    if (Stat.equals("1")) {
                        // The leading space joins onto the WHERE keyword below; for project 7 and
                        // tower 12 this runs SELECT * FROM tblObsWorkMain WHERE PrjID =7 AND
                        // Status ='New' AND Level1ID=12.
                        Query = " PrjID =" + PID + " AND Status ='New'" + " AND Level1ID=" + towerID;
                        RsltSet = stmt.executeQuery("SELECT * FROM tblObsWorkMain WHERE" + Query);
                        // Replace the local online NC table with the fetched rows
                        tblNcWorkMainArrayList_Online NCOnData = new tblNcWorkMainArrayList_Online(_activity.getApplicationContext());
                        NCOnData.open();
                        NCOnData.deleteAllData();
                        NCOnData.ExportDBDataToSQLite(RsltSet);
                        NCOnData.close();
                    }else if (Stat.equals("2")) {
                        Query = " PrjID =" + PID + " AND Status ='Re-Open'" + " AND Level1ID=" + towerID;
                        RsltSet = stmt.executeQuery("SELECT * FROM tblObsWorkMain WHERE" + Query);
                        // Replace the local online NC table with the fetched rows
                        tblNcWorkMainArrayList_Online NCOnData = new tblNcWorkMainArrayList_Online(_activity.getApplicationContext());
                        NCOnData.open();
                        NCOnData.deleteAllData();
                        NCOnData.ExportDBDataToSQLite(RsltSet);
                        NCOnData.close();
                    }else if (Stat.equals("3")) {
                        Query = " PrjID =" + PID + " AND Status ='Open'" + " AND Level1ID=" + towerID;
                        RsltSet = stmt.executeQuery("SELECT * FROM tblObsWorkMain WHERE" + Query);
                        // Replace the local online NC table with the fetched rows
                        tblNcWorkMainArrayList_Online NCOnData = new tblNcWorkMainArrayList_Online(_activity.getApplicationContext());
                        NCOnData.open();
                        NCOnData.deleteAllData();
                        NCOnData.ExportDBDataToSQLite(RsltSet);
                        NCOnData.close();
                    }else if (Stat.equals("4")) {
                        Query = " PrjID =" + PID + " AND Status ='Completed'" + " AND Level1ID=" + towerID;
                        RsltSet = stmt.executeQuery("SELECT * FROM tblObsWorkMain WHERE" + Query);
                        // Replace the local online NC table with the fetched rows
                        tblNcWorkMainArrayList_Online NCOnData = new tblNcWorkMainArrayList_Online(_activity.getApplicationContext());
                        NCOnData.open();
                        NCOnData.deleteAllData();
                        NCOnData.ExportDBDataToSQLite(RsltSet);
                        NCOnData.close();
                    }
                } catch (Exception ex) {
                    return 0;
                }
            }
            try {
                con.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }

            return 1;
        }
        @Override
        protected void onProgressUpdate(Integer... progress) {
            final int pos = progress[0];
        }
        @Override
        protected void onPostExecute(Integer result) {
            // Runs on the UI thread, so DownloadNew_Done can start the report activity.
            DownloadNew_Done(result);
        }
    }

    /**
     * On success opens the report without finishing this screen, so Back returns to the chart; the
     * report can read QCHelper.Tower and QCHelper.Status set by the tap.
     */
    private void DownloadNew_Done(int result) {
        if (result == -1) {
            QCHelper.ShowNoInternetMessage(_activity);
        } else if (result == 0) {
            QCHelper.ShowInformationMessage(_activity, "Some error. Please try again.");
        } else {
            Intent intent5;
            intent5 = new Intent(this, QCGraphNcOnlineReport_Tower.class);
            startActivity(intent5);
        }
    }
}
