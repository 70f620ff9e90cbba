/*
 * Draws a grouped bar chart of per-tower row counts from tblObsWorkMain for the active project,
 * split by status, and lets a tap on a bar load that tower's rows for one status into a local
 * SQLite table. onCreate sets up the chart and a swipe listener, then DownloadData runs the
 * aggregate query off the main thread. It fills the Tower label list and five entry lists in step,
 * and Download_Done calls Show to build the chart. A tap stores the tower label in QCHelper.Tower
 * and the dataset index in Stat. DownloadNewData then copies the matching rows locally and
 * DownloadNew_Done opens QCGraphNcOnlineReport_Tower.
 */
package com.garbemex.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Description;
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

/**
 * Activity that owns the chart. A right swipe or a cleared selection leaves it for
 * QCGraphNCContractor.
 */
public class QCGraphNCTower extends Activity {
    private Activity _activity;
    BarChart barChartTSN;
    int x, x1, x2, x3;
    int y, y1, y2, y3;
    int z, z1, z2, z3;
    int a, b, c, p;
    int towerCount;
    /**
     * 0 while a gesture has had one finger, 2 once a second finger has touched, so that lifting
     * after a pinch is not read as a swipe.
     */
    int pointerCount = 0;

    ResultSet pRsltSetDashC;

    /**
     * The five lists and Tower are filled in the same loop iteration, so index i in each belongs
     * to the same tower row; groupBars relies on every set having the same entry count.
     */
    ArrayList<BarEntry> Closed = new ArrayList<>();
    ArrayList<BarEntry> ReOpen = new ArrayList<>();
    ArrayList<BarEntry> New = new ArrayList<>();
    ArrayList<BarEntry> Open = new ArrayList<>();
    ArrayList<BarEntry> Completed = new ArrayList<>();



    /**
     * Axis labels in query row order; the bar group at index i is labelled Tower.get(i).
     */
    ArrayList<String> Tower = new ArrayList<>();

    float touchDownX, touchUpX, touchUpY, touchDownY;

    /**
     * Dataset index of the tapped bar as a string, set on the UI thread before DownloadNewData
     * starts and read by it on the background thread.
     */
    String Stat = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.qcgraphnctower);
        this._activity = this;

        barChartTSN = (BarChart) findViewById(R.id.barchartTowNC);
        Description d = new Description();
        d.setText("");
        barChartTSN.setDescription(d);
        barChartTSN.setDrawBarShadow(false);
        barChartTSN.setDrawValueAboveBar(true);
        barChartTSN.setMaxVisibleValueCount(1000);
        barChartTSN.setPinchZoom(false);
        barChartTSN.setDrawGridBackground(false);
        barChartTSN.setFitBars(true);
        barChartTSN.getAxisRight().setEnabled(false);
        // The listener returns false, so the chart still receives every event for highlighting and
        // its own gestures.
        barChartTSN.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                // This is the view's X scale property; swipes are only tracked while it is 1 or
                // less.
                float scale = barChartTSN.getScaleX();


                // Masking drops the pointer-index bits, so a second finger's ACTION_POINTER_DOWN
                // matches its case.
                switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        if (scale <= 1) {
                            touchDownX = motionEvent.getX();
                            touchDownY = motionEvent.getY();
                            // Each new gesture starts as single-touch.
                            pointerCount = 0;

                        }
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        pointerCount = 2;
                        break;
                    case MotionEvent.ACTION_UP:
                        if (pointerCount == 0 && scale <= 1) {
                            touchUpX = motionEvent.getX();
                            touchUpY = motionEvent.getY();
                            // Net rightward movement beyond the platform touch slop counts as a
                            // swipe, and vertical movement is ignored.
                            if ((touchUpX - touchDownX > ViewConfiguration.get(view.getContext()).getScaledTouchSlop())) {
                                // Right Swipe
                                Intent gnsp = new Intent(getApplicationContext(), QCGraphNCContractor.class);
                                // finish() removes this chart from the back stack, so back from
                                // the contractor chart does not return here.
                                startActivity(gnsp);
                                finish();

                            }

                        }
                        break;
                }

                return false;
            }
        });

        // The load starts once per activity creation; the chart stays empty until Download_Done
        // reports success.
        GetChecklistNumberT();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void GetChecklistNumberT() {
        // The aggregate query runs on a background thread, and its result code reaches
        // Download_Done on the UI thread through onPostExecute.
        new QCGraphNCTower.DownloadData().execute(true, true, true);
    }

    /**
     * Builds the chart from the lists filled by DownloadData, so it must run only after that task
     * has returned 1.
     */
    public void Show() {

        BarDataSet set1;
        BarDataSet set2;
        BarDataSet set3;
        BarDataSet set4;
        BarDataSet set5;


        set1 = new BarDataSet(Closed, "Closed");
        set1.setColor(Color.GREEN);

        set2 = new BarDataSet(ReOpen, "ReOpen");
        set2.setColors(new int[]{Color.RED});

        set3 = new BarDataSet(New, "New");
        set3.setColors(new int[]{Color.BLUE});

        set4 = new BarDataSet(Open, "Open");
        set4.setColor(Color.parseColor("#FF69B4"));

        set5 = new BarDataSet(Completed, "Completed");
        set5.setColors(new int[]{Color.YELLOW});

        // Argument order sets dataset indices to 0 Closed, 1 New, 2 ReOpen, 3 Open, 4 Completed;
        // the Stat checks in onValueSelected and DownloadNewData depend on this order.
        BarData data = new BarData(set1, set3, set2, set4, set5);
        RectF mOnValueSelectedRectF = new RectF();
        barChartTSN.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {

                Log.d("I clicked on", String.valueOf(e.describeContents()));
                String s = String.valueOf(e.describeContents());
                Log.e("LABEL", String.valueOf(((BarEntry) e).describeContents()));
                Log.e("Highlight", String.valueOf(h.getDataIndex()));


                float value = 0;
                double xValues = e.getX();
                // After grouping, a bar's x is the group start plus an offset inside the group, so
                // flooring x gives the group index, which is also the index into Tower.
                value = (float) Math.floor(xValues);

                // Reads the label back through the axis formatter. With the 1.0 group width, a bar
                // drawn at x 2.17 floors to 2 and yields Tower.get(2).
                QCHelper.Tower = barChartTSN.getXAxis().getValueFormatter().getFormattedValue(value, barChartTSN.getXAxis());
                // The dataset index names the status of the tapped bar, for example 1 for New.
                Stat = String.valueOf(h.getDataSetIndex());



                    // Index 0 (Closed) starts no download.
                    if (Stat.equals("0")) {

                    } else if (Stat.equals("1")) {
                        new QCGraphNCTower.DownloadNewData().execute(true);
                        // DownloadNewData filters on Stat, not on this field; this field only
                        // carries the status label onward.
                        QCHelper.Status = "New";
                    } else if (Stat.equals("2")) {
                        new QCGraphNCTower.DownloadNewData().execute(true);
                        QCHelper.Status = "Re-Open";
                    } else if (Stat.equals("3")) {
                        new QCGraphNCTower.DownloadNewData().execute(true);
                        QCHelper.Status = "Open";
                    } else if (Stat.equals("4")) {
                        new QCGraphNCTower.DownloadNewData().execute(true);
                        QCHelper.Status = "Completed";
                    }
            }

            @Override
            public void onNothingSelected() {

                // Fires when a tap clears the highlight, and then leaves for the contractor chart
                // like a right swipe.
                Intent gnsp = new Intent(getApplicationContext(), QCGraphNCContractor.class);
                startActivity(gnsp);
                finish();
            }

        });
        barChartTSN.setData(data);

        YAxis leftAxis = barChartTSN.getAxis(YAxis.AxisDependency.LEFT);

        // Counts are whole numbers, so a granularity of 1 keeps fractional ticks off the left
        // axis.
        leftAxis.setGranularity(1);
        leftAxis.setGranularityEnabled(true);
        XAxis xaxis = barChartTSN.getXAxis();
        // The formatter maps an axis value to Tower by index, which is why bar x positions must
        // line up with list indices.
        xaxis.setValueFormatter(new IndexAxisValueFormatter(Tower));

        towerCount = Tower.size();
        // Counts are never negative, so the axis starts at 0.
        barChartTSN.getAxisLeft().setAxisMinimum(0);
        xaxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xaxis.setGranularity(1f);
        // Centring puts each label under the middle of its group instead of at the group's left
        // edge.
        xaxis.setCenterAxisLabels(true);
        xaxis.setGranularityEnabled(true);


        // Per group: 5 bars × (0.15 + 0.02) + 0.15 = 1.0; this must stay 1.0 or the floor in
        // onValueSelected stops matching groups to labels.
        float groupSpace = 0.15f;
        float barSpace = 0.02f;
        float barWidth = 0.15f;
        int groupCount = towerCount;
        // Bar width must be set on the data before getGroupWidth and groupBars use it.
        data.setBarWidth(barWidth);

        barChartTSN.getXAxis().setAxisMinimum(0);

        // With a group width of 1.0 and 4 towers, the axis runs from 0 to 4, one unit per tower.
        barChartTSN.getXAxis().setAxisMaximum(0 + barChartTSN.getBarData().getGroupWidth(groupSpace, barSpace) * groupCount);
        // groupBars rewrites every entry's x from 0 in steps of the group width, so the
        // placeholder x values 1 to 5 set in DownloadData are replaced here.
        barChartTSN.groupBars(0, groupSpace, barSpace);
        barChartTSN.invalidate();
    }

    /**
     * Points QCHelper.PathFileDbQCop at the project database before opening the level table, and
     * resolves the tapped tower's name to its ID. Returns 0 if a SQLException occurs. It runs on
     * DownloadNewData's background thread.
     */
    private int FindTowerID() {

        QCHelper.PathFileDbQCop = QCHelper.PathProjectDbQCop;
        tblLevel1ArrayList mDBPrjLv = new tblLevel1ArrayList(this);
        int ID = 0;
        try {
            mDBPrjLv.open();
            ID = mDBPrjLv.GetLevelID(QCHelper.Tower);
            mDBPrjLv.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return ID;
    }


    /**
     * Result codes: -1 means no connection, 0 means the query or local export failed, and any
     * other value opens the report. The activity is not finished, so back returns to the chart.
     */
    private void DownloadNew_Done(int tag) {


        if (tag == -1) {
            QCHelper.ShowNoInternetMessage(_activity);
        } else if (tag == 0) {
            QCHelper.ShowInformationMessage(_activity, "Some error. Please try again.");
        } else {
            Intent ncreport = new Intent(this, QCGraphNcOnlineReport_Tower.class);
            startActivity(ncreport);
        }
    }

    /**
     * Returns to Graphoptions and finishes this screen.
     */
    public void btnHomeScreen_click(View v) {
        Intent Gr = new Intent(getApplicationContext(), Graphoptions.class);
        startActivity(Gr);
        finish();
    }


    /**
     * Same result codes as DownloadNew_Done; the chart is drawn only on success, and on an error
     * it stays empty behind the message.
     */
    private void Download_Done(int tag) {


        if (tag == -1) {
            QCHelper.ShowNoInternetMessage(this);
        } else if (tag == 0) {
            QCHelper.ShowInformationMessage(this, "Some error. Please try again.");
        } else {
            Show();

        }

    }

    /**
     * Runs the per-tower aggregate query and fills the chart lists. It returns -1 if no connection
     * was made, 0 if the query failed, and 1 on success.
     */
    public class DownloadData extends AsyncTask<Boolean, Integer, Integer> {

        @Override
        protected Integer doInBackground(Boolean... params) {

            // The flag is cleared first, so any early return leaves it false.
            QCHelper.IsConnectedToCentralServer = false;
            Connection conn = null;

            try {
                // Loading the jTDS driver class registers it with DriverManager. A missing driver
                // and a refused connection both land in the same catch and return -1.
                Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
                String connString = QCHelper.GetSQLServerConnectionString();
                conn = DriverManager.getConnection(connString);
            } catch (Exception e) {

                return -1;
            }

            if (conn != null) {
                try {


                    QCHelper.IsConnectedToCentralServer = true;


                    Statement stmtProgress = conn.createStatement();

                    int ProjectID = QCHelper.ActiveProject.PID;

                    // Groups by project and level1Name, so each row gives one tower's totals per
                    // status; the aliases are the column names read in the loop below.
                    final String GET_ALLOF_QCOP_DATA = "Declare @PrjID int =" + ProjectID + "\n" +
                            "SELECT Max(C.level1Name) Tower, Count(*) As Raised,\n" +
                            "                               SUM(CASE WHEN Q.Status='Closed' THEN 1 ELSE 0 END) As Closed,\n" +
                            "                               SUM(CASE WHEN Q.Status='Re-Open' THEN 1 ELSE 0 END) As ReOpen,\n" +
                            "                               SUM(CASE WHEN Q.Status='New' THEN 1 ELSE 0 END) As New,\n" +
                            "                               SUM(CASE WHEN Q.Status='Open' THEN 1 ELSE 0 END) As Opencase,\n" +
                            "                               SUM(CASE WHEN Q.Status='Completed' THEN 1 ELSE 0 END) As Completed\n" +
                            "                          FROM tblObsWorkMain Q\n" +
                            "                          INNER JOIN tblProject P ON P.PID = Q.PrjID\n" +
                            "                          INNER JOIN tbllevel1 C ON C.Level1ID = Q.Level1ID\n" +
                            "                          WHERE PrjID = @PrjID\n" +
                            "                          Group By PrjID,level1Name";


                    ResultSet pRsltSetDashC = stmtProgress.executeQuery(GET_ALLOF_QCOP_DATA);

                    // Rows are appended to the field lists, which start empty when the activity is
                    // created. The x values 1 to 5 are placeholders until groupBars repositions
                    // them.
                    while (pRsltSetDashC.next()) {


                        String Towername = pRsltSetDashC.getString("Tower");
                        Tower.add(Towername);

                        int closed = pRsltSetDashC.getInt("Closed");
                        Closed.add(new BarEntry(1, closed));

                        int re_open = pRsltSetDashC.getInt("ReOpen");
                        ReOpen.add(new BarEntry(2, re_open));

                        int newcase = pRsltSetDashC.getInt("New");
                        New.add(new BarEntry(3, newcase));

                        int open = pRsltSetDashC.getInt("Opencase");
                        Open.add(new BarEntry(4, open));

                        int complete = pRsltSetDashC.getInt("Completed");
                        Completed.add(new BarEntry(5, complete));


                    }

                } catch (Exception e) {

                    // Returning here skips closing the connection; Download_Done shows the error
                    // message for 0.
                    return 0;
                }
            }
            try {
                conn.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }

            // A successful run reports 1, which makes Download_Done call Show.
            return 1;

        }

        protected void onProgressUpdate(Integer... progress) {
            int i = progress[0];

        }

        /**
         * Runs on the UI thread, so Download_Done can touch the chart and start activities.
         */
        protected void onPostExecute(Integer tag) {

            Download_Done(tag);
        }
    }


    /**
     * Copies the tapped tower's rows for the status in Stat from the server into the local table,
     * using the same -1, 0 and 1 result codes as DownloadData.
     */
    public class DownloadNewData extends AsyncTask<Boolean, Integer, Integer> {

        @Override
        protected Integer doInBackground(Boolean... params) {

            // Cleared first, as in DownloadData, so a failed connection leaves it false.
            QCHelper.IsConnectedToCentralServer = false;
            Connection conn = null;

            try {
                Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
                String connString = QCHelper.GetSQLServerConnectionString();
                conn = DriverManager.getConnection(connString);
            } catch (Exception e) {

                return -1;
            }

            if (conn != null) {
                try {


                    QCHelper.IsConnectedToCentralServer = true;


                    Statement stmtProgress = conn.createStatement();

                    int ProjectID = QCHelper.ActiveProject.PID;
                    // Uses QCHelper.Tower, set in onValueSelected before this task started, to
                    // look up the ID in the local database.
                    int TowerID = FindTowerID();
                    // Only Stat values 1 to 4 run a query; any other value skips the export and
                    // still returns 1.
                    if (Stat.equals("1")) {

                        // For ProjectID 7 and TowerID 3 this gives " PrjID =7 AND Status ='New'
                        // AND Level1ID=3", and the leading space keeps it apart from WHERE.
                        String sqlWhere = " PrjID =" + ProjectID + " AND Status ='New'" + " AND Level1ID=" + TowerID;
                        final String GET_ALLOF_QCOP_DATA = "SELECT * FROM tblObsWorkMain WHERE" + sqlWhere;
                        ResultSet pRsltSetDashTower = stmtProgress.executeQuery(GET_ALLOF_QCOP_DATA);
                        tblNcWorkMainArrayList_Online mTBLTowWNC = new tblNcWorkMainArrayList_Online(_activity.getApplicationContext());
                        mTBLTowWNC.open();
                        // Clearing first leaves the local table holding only the current
                        // selection's rows.
                        mTBLTowWNC.deleteAllData();
                        mTBLTowWNC.ExportDBDataToSQLite(pRsltSetDashTower);
                        mTBLTowWNC.close();


                    } else if (Stat.equals("2")) {

                        // Same as the New branch, with the stored status text Re-Open.
                        String sqlWhere = " PrjID =" + ProjectID + " AND Status ='Re-Open'" + " AND Level1ID=" + TowerID;
                        final String GET_ALLOF_QCOP_DATA = "SELECT * FROM tblObsWorkMain WHERE" + sqlWhere;
                        ResultSet pRsltSetDashTower = stmtProgress.executeQuery(GET_ALLOF_QCOP_DATA);
                        tblNcWorkMainArrayList_Online mTBLTowWNC = new tblNcWorkMainArrayList_Online(_activity.getApplicationContext());
                        mTBLTowWNC.open();
                        mTBLTowWNC.deleteAllData();
                        mTBLTowWNC.ExportDBDataToSQLite(pRsltSetDashTower);
                        mTBLTowWNC.close();


                    } else if (Stat.equals("3")) {

                        // Same as the New branch, with status Open.
                        String sqlWhere = " PrjID =" + ProjectID + " AND Status ='Open'" + " AND Level1ID=" + TowerID;
                        final String GET_ALLOF_QCOP_DATA = "SELECT * FROM tblObsWorkMain WHERE" + sqlWhere;
                        ResultSet pRsltSetDashTower = stmtProgress.executeQuery(GET_ALLOF_QCOP_DATA);
                        tblNcWorkMainArrayList_Online mTBLTowWNC = new tblNcWorkMainArrayList_Online(_activity.getApplicationContext());
                        mTBLTowWNC.open();
                        mTBLTowWNC.deleteAllData();
                        mTBLTowWNC.ExportDBDataToSQLite(pRsltSetDashTower);
                        mTBLTowWNC.close();


                    } else if (Stat.equals("4")) {

                        // Same as the New branch, with status Completed.
                        String sqlWhere = " PrjID =" + ProjectID + " AND Status ='Completed'" + " AND Level1ID=" + TowerID;
                        final String GET_ALLOF_QCOP_DATA = "SELECT * FROM tblObsWorkMain WHERE" + sqlWhere;
                        ResultSet pRsltSetDashTower = stmtProgress.executeQuery(GET_ALLOF_QCOP_DATA);
                        tblNcWorkMainArrayList_Online mTBLTowWNC = new tblNcWorkMainArrayList_Online(_activity.getApplicationContext());
                        mTBLTowWNC.open();
                        mTBLTowWNC.deleteAllData();
                        mTBLTowWNC.ExportDBDataToSQLite(pRsltSetDashTower);
                        mTBLTowWNC.close();


                    }

                } catch (Exception e) {

                    // Any failure in the lookup, query or local export reports 0, and
                    // DownloadNew_Done shows a retry message.
                    return 0;
                }
            }
            try {
                conn.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }

            // Reaching here means the export finished (or no branch matched), and DownloadNew_Done
            // opens the report.
            return 1;

        }

        protected void onProgressUpdate(Integer... progress) {
            int i = progress[0];

        }

        /**
         * Runs on the UI thread, so DownloadNew_Done can show a dialog or start the report
         * activity.
         */
        protected void onPostExecute(Integer tag) {

            DownloadNew_Done(tag);
        }
    }


}
