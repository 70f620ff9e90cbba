/*
 * Shows a grouped bar chart of the active project's QA work items per tower, with one bar per
 * status in each group, read from a central SQL Server database. onCreate styles the chart,
 * installs a swipe listener and starts DownloadData. On a worker thread, DownloadData runs one
 * grouped query and, for each result row, appends a tower name and five BarEntry objects to shared
 * lists. Download_Done then calls show, which builds the data sets, groups the bars and installs a
 * selection listener. Tapping a bar other than Closed stores the tower and status in QCHelper and
 * starts DownloadNewData. DownloadNewData copies that tower's matching rows into the local
 * tblQaWorkMainArrayList_Online table and then opens QCGraphQaOnlineReport_Tower.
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
import com.garbemex.tables.tblQaWorkMainArrayList_Online;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

/**
 * The five BarEntry lists and Tower grow together, one element per query row, so index i in each
 * of them refers to the same tower.
 */
public class QCGraphQATower extends Activity {
    int towerCount;
    ArrayList<BarEntry> Closed = new ArrayList<>();
    ArrayList<BarEntry> ReOpen = new ArrayList<>();
    ArrayList<BarEntry> New = new ArrayList<>();
    ArrayList<BarEntry> Open = new ArrayList<>();
    ArrayList<BarEntry> Completed = new ArrayList<>();
    ResultSet pRsltSetDashC;
    int x;
    int x2;
    int x1;
    int y;
    int y1;
    int y2;
    int z;
    int z1;
    int z2;
    /**
     * Tower names in query row order; show hands this list to an IndexAxisValueFormatter, so group
     * index i is labelled with Tower.get(i).
     */
    ArrayList<String> Tower = new ArrayList<>();
    /**
     * The selected data set index as text. The selection listener writes it on the UI thread, and
     * DownloadNewData's worker thread reads it to choose the status filter.
     */
    String Stat = "";
    BarChart barChartT;
    int x3;
    int y3;
    int z3;
    int spareP;
    int spareC;
    int spareB;
    int spareA;
    float downY;
    float upY;
    float downX;
    float upX;
    /**
     * 0 during a one-finger gesture and 2 once a second finger touches, so ACTION_UP does not
     * treat the end of a pinch as a swipe.
     */
    int pointerCount = 0;

    /**
     * The inner AsyncTask classes use this reference as their Context.
     */
    private Activity _activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qcgraphqatower);
        // Initializing data

        _activity = this;

        barChartT = findViewById(R.id.barchartTowQA);

        Description description = new Description();
        description.setText("");
        barChartT.setDescription(description);
        barChartT.setDrawBarShadow(false);
        barChartT.setDrawValueAboveBar(true);
        // The chart draws value labels only while the number of visible entries stays under this
        // limit.
        barChartT.setMaxVisibleValueCount(1000);
        barChartT.setPinchZoom(false);
        barChartT.setDrawGridBackground(false);

        barChartT.setFitBars(true);
        // Only the left axis is shown; show sets its minimum to 0 and its granularity to 1 so the
        // count ticks are whole numbers.
        barChartT.getAxisRight().setEnabled(false);

        // A single-finger swipe to the right (when not zoomed) goes to the contractor graph
        barChartT.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On a bar chart this is the chart's zoom scale, so a value above 1 means zoomed
                // in. In that case the swipe start is not recorded and ACTION_UP ignores the
                // gesture.
                float scale = barChartT.getScaleX();
                int action = event.getAction();
                // Masking removes the pointer index bits, so a second finger is recognised as
                // ACTION_POINTER_DOWN whichever pointer index it gets.
                int actionCode = action & MotionEvent.ACTION_MASK;
                switch (actionCode) {
                    case MotionEvent.ACTION_DOWN:
                        if (scale <= 1) {
                            downX = event.getX();
                            downY = event.getY();
                            pointerCount = 0;
                        }
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        pointerCount = 2;
                        break;
                    case MotionEvent.ACTION_UP:
                        if (pointerCount == 0 && scale <= 1) {

                            upX = event.getX();
                            upY = event.getY();

                            // Only a rightward move longer than the touch slop leaves this screen.
                            // downY and upY are stored but not used.
                            if (upX - downX > ViewConfiguration.get(v.getContext()).getScaledTouchSlop()) {
                                Intent intent = new Intent(getApplicationContext(), QCGraphQAContractor.class);
                                startActivity(intent);
                                finish();
                            }
                        }
                        break;
                }

                // Returning false leaves the event to the chart, so zooming, dragging and bar
                // selection keep working next to the swipe check.
                return false;
            }
        });

        GetChecklistNumberT();

    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Must run only after DownloadData has filled the lists, which is why it is reached only from
     * Download_Done on success.
     */
    private void show() {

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

        // This argument order, not the set numbering, fixes the data set indices that the listener
        // tests: 0 Closed, 1 New, 2 ReOpen, 3 Open, 4 Completed.
        BarData data = new BarData(set1, set3, set2, set4, set5);

        barChartT.setData(data);

        RectF mOnValueSelectedRectF = new RectF();

        barChartT.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry entry, Highlight highlight) {
                Log.d("I clicked on", String.valueOf(entry.describeContents()));
                String clickedLabel = String.valueOf(entry.describeContents());
                Log.e("LABEL", String.valueOf(((BarEntry) entry).describeContents()));

                Log.e("Highlight", String.valueOf(highlight.getDataIndex()));

                // Each data set holds one entry per tower in row order, so the entry's index in
                // its set is the group index, and the index formatter turns it into the tower name
                // stored in QCHelper.Tower.
                float entryX = barChartT.getBarData().getDataSetByIndex(highlight.getDataSetIndex()).getEntryIndex((BarEntry) entry);
                XAxis Text = barChartT.getXAxis();
                QCHelper.Tower = Text.getValueFormatter().getFormattedValue(entryX, barChartT.getXAxis());
                // This index text selects the status both in the branches below and in
                // DownloadNewData's query.
                Stat = String.valueOf(highlight.getDataSetIndex());

                // Index 0 (Closed) starts no download, so tapping a Closed bar only updates
                // QCHelper.Tower and Stat. Each other branch starts a new task, because an
                // AsyncTask runs only once, and records the matching status text in
                // QCHelper.Status.
                if (!Stat.equals("0")) {
                    if (Stat.equals("1")) {
                        DownloadNewData dn = new QCGraphQATower.DownloadNewData();
                        dn.execute(true);
                        QCHelper.Status = "New";
                    } else if (Stat.equals("2")) {
                        DownloadNewData dn = new QCGraphQATower.DownloadNewData();
                        dn.execute(true);
                        QCHelper.Status = "Re-Open";
                    } else if (Stat.equals("3")) {
                        DownloadNewData dn = new QCGraphQATower.DownloadNewData();
                        dn.execute(true);
                        QCHelper.Status = "Open";
                    } else if (Stat.equals("4")) {
                        DownloadNewData dn = new QCGraphQATower.DownloadNewData();
                        dn.execute(true);
                        QCHelper.Status = "Completed";
                    }

                }
            }
            @Override
            public void onNothingSelected() {
                Intent intent = new Intent(getApplicationContext(), QCGraphQAContractor.class);
                startActivity(intent);
                finish();
            }
        });

        YAxis yAxisleft = barChartT.getAxis(YAxis.AxisDependency.LEFT);
        yAxisleft.setGranularity(1.0f);
        yAxisleft.setGranularityEnabled(true);

        XAxis xAxis = barChartT.getXAxis();
        xAxis.setValueFormatter(new IndexAxisValueFormatter(Tower));
        // One bar group per tower row returned by the query.
        towerCount = Tower.size();

        barChartT.getAxisLeft().setAxisMinimum(0);

        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setGranularity(1f);
        xAxis.setCenterAxisLabels(true);
        xAxis.setGranularityEnabled(true);

        int groupCount = towerCount;

        // With five data sets, each group is (0.15 + 0.02) * 5 + 0.10 = 0.95 wide. Three towers
        // therefore give an x range of 0 to 2.85.
        data.setBarWidth(0.15f); // set custom bar width
        float groupSpace = 0.10f;
        float barSpace = 0.02f;

        // restrict the x-axis range
        barChartT.getXAxis().setAxisMinimum(0.0f);
        barChartT.getXAxis().setAxisMaximum(0.0f + barChartT.getBarData().getGroupWidth(groupSpace, barSpace) * groupCount);

        // groupBars moves every entry so that group i starts at i times the group width. This
        // replaces the x values 1 to 5 given in DownloadData, and the grouping lines up with the
        // axis limits set just above.
        barChartT.groupBars(0.0f, groupSpace, barSpace);

        barChartT.invalidate();

    }

    /**
     * Called from DownloadNewData's worker thread. Reads the local level-1 table to turn the tower
     * name in QCHelper.Tower into its ID, and returns 0 if opening or reading throws SQLException.
     */
    private int FindTowerID() {
        int TowerID = 0;
        tblLevel1ArrayList Level1List = new tblLevel1ArrayList(this);
        try {
            Level1List.open();
            TowerID = Level1List.GetLevelID(QCHelper.Tower);
            Level1List.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return TowerID;
    }

    /**
     * A fresh task is created on each call because an AsyncTask can be executed only once.
     */
    public void GetChecklistNumberT() {

        DownloadData dd = new DownloadData();
        dd.execute(true, true, true);
    }

    //---- Open the tower report (after downloading from internet) ----
    private void DownloadNew_Done(int nDoneStatus) {
        //0=error 1=ok -1=No Internet
        if (nDoneStatus == -1) {
            QCHelper.ShowNoInternetMessage(_activity);
        } else if (nDoneStatus == 0)
            QCHelper.ShowInformationMessage(_activity, "Some error. Please try again.");
        else {
            Intent intent = new Intent(this, QCGraphQaOnlineReport_Tower.class);
            startActivity(intent);
        }

    }

    public class DownloadNewData extends AsyncTask<Boolean, Integer, Integer> {
        /**
         * Uses the same connection steps and -1/0/1 codes as DownloadData. For the chosen status
         * it clears the local online table and fills it from the server rows for the tower, so the
         * report shows only the latest selection.
         */
        protected Integer doInBackground(Boolean... params) {
            //---check if thre is any internet connection---
            Connection cCon = null;
            QCHelper.IsConnectedToCentralServer = false;

            try {
                Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
                cCon = DriverManager.getConnection(QCHelper.GetSQLServerConnectionString());
            } catch (Exception ex) {
                return -1;
            }
            if (cCon != null) {
                try {
                    QCHelper.IsConnectedToCentralServer = true;

                    Statement statement2 = cCon.createStatement();
                    int npid = QCHelper.ActiveProject.PID;
                    // The tower ID comes from the local database, using the name the listener
                    // stored before starting this task; it is 0 if that lookup failed.
                    int nTowID = FindTowerID();

                    // Stat values map to statuses as in the listener: 1 New, 2 Re-Open, 3 Open, 4
                    // Completed. Any other value runs no query and still returns 1.
                    if (Stat.equals("1")) {
                        //--------------New----------------------------
                        String sSQLWhere = " PrjID =" + npid + " AND Status ='New' AND Level1ID=" + nTowID;
                        String sSQLQuery = "SELECT * FROM tblQaWorkMain WHERE" + sSQLWhere;
                        ResultSet rs = statement2.executeQuery(sSQLQuery);

                        tblQaWorkMainArrayList_Online tblTaskList = new tblQaWorkMainArrayList_Online(_activity.getApplicationContext());
                        tblTaskList.open();
                        tblTaskList.deleteAllData();
                        tblTaskList.ExportDBDataToSQLite(rs);
                        tblTaskList.close();
                    } else if (Stat.equals("2")) {
                        //-----------------------------ReOpen-----------------------
                        String sSQLWhere = " PrjID =" + npid + " AND Status ='Re-Open' AND Level1ID=" + nTowID;
                        String sSQLQuery = "SELECT * FROM tblQaWorkMain WHERE" + sSQLWhere;
                        ResultSet rs = statement2.executeQuery(sSQLQuery);

                        tblQaWorkMainArrayList_Online tblTaskList = new tblQaWorkMainArrayList_Online(_activity.getApplicationContext());
                        tblTaskList.open();
                        tblTaskList.deleteAllData();
                        tblTaskList.ExportDBDataToSQLite(rs);
                        tblTaskList.close();
                    } else if (Stat.equals("3")) {
                        //-----------------------------Open-------------------------------
                        String sSQLWhere = " PrjID =" + npid + " AND Status ='Open' AND Level1ID=" + nTowID;
                        String sSQLQuery = "SELECT * FROM tblQaWorkMain WHERE" + sSQLWhere;
                        ResultSet rs = statement2.executeQuery(sSQLQuery);

                        tblQaWorkMainArrayList_Online tblTaskList = new tblQaWorkMainArrayList_Online(_activity.getApplicationContext());
                        tblTaskList.open();
                        tblTaskList.deleteAllData();
                        tblTaskList.ExportDBDataToSQLite(rs);
                        tblTaskList.close();
                    } else if (Stat.equals("4")) {
                        //--------------------------------Completed-----------------------
                        String sSQLWhere = " PrjID =" + npid + " AND Status ='Completed' AND Level1ID=" + nTowID;
                        String sSQLQuery = "SELECT * FROM tblQaWorkMain WHERE" + sSQLWhere;
                        ResultSet rs = statement2.executeQuery(sSQLQuery);

                        tblQaWorkMainArrayList_Online tblTaskList = new tblQaWorkMainArrayList_Online(_activity.getApplicationContext());
                        tblTaskList.open();
                        tblTaskList.deleteAllData();
                        tblTaskList.ExportDBDataToSQLite(rs);
                        tblTaskList.close();

                    }
                } catch (Exception ex) {
                    return 0;   //error occured
                }
            }
            try {
                cCon.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }

            return 1;   //Successfully Done
        }

        protected void onProgressUpdate(Integer... progress) {
            int nValue = progress[0];
        }

        protected void onPostExecute(Integer result) {
            DownloadNew_Done(result);
        }
    }

    public void btnHomeScreen_click(View view) {
        Intent intent = new Intent(getApplicationContext(), Graphoptions.class);
        startActivity(intent);
        finish();
    }

    //------------------------------------------------------------------
    // Download data in background ---------------------------------------
    public class DownloadData extends AsyncTask<Boolean, Integer, Integer> {

        /**
         * Fills Tower and the five entry lists from one grouped query and returns -1, 0 or 1 for
         * Download_Done, with the same meanings as in DownloadNewData.
         */
        protected Integer doInBackground(Boolean... params) {
            //---check if thre is any internet connection---
            String sSQLQuery;
            Connection cCon = null;
            QCHelper.IsConnectedToCentralServer = false;
            try {
                Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
                cCon = DriverManager.getConnection(QCHelper.GetSQLServerConnectionString());

            } catch (Exception ex) {
                return -1;
            }
            if (cCon != null) {
                try {
                    QCHelper.IsConnectedToCentralServer = true;
                    Statement statement = cCon.createStatement();
                    ResultSet rs;
                    int ProjectID = QCHelper.ActiveProject.PID;
                    // The project ID is put into a T-SQL variable declared in the same batch.
                    // Grouping by project and level1Name gives one row per tower name, and each
                    // SUM(CASE ...) counts one status. Example: a tower with three Closed items
                    // and one New item yields Raised 4, Closed 3, New 1 and 0 for the rest.
                    sSQLQuery = "Declare @PrjID int =" +ProjectID+"\n"+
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
                                "              Group By PrjID,level1Name";
                    rs = statement.executeQuery(sSQLQuery);
                    // Each row appends one name and one entry to each list, keeping all six the
                    // same length and in the same order.
                    while (rs.next()) {
                        String strTower = rs.getString("Tower");
                        Tower.add(strTower);


                        //------------------Closed------------------

                        int y_val = rs.getInt("Closed");
                        // Only the y count matters here; the x values are overwritten when show
                        // groups the bars.
                        float x_val = 1;
                        Closed.add(new BarEntry(x_val, y_val));

                        //---------------------------ReOpen-------------------
                        y_val = rs.getInt("ReOpen");
                        x_val = 2;
                        ReOpen.add(new BarEntry(x_val, y_val));

                        //-----------------------------New--------------------------

                        y_val = rs.getInt("New");
                        x_val = 3;
                        New.add(new BarEntry(x_val, y_val));

                        //---------------------------------------Open---------------------

                        y_val = rs.getInt("Opencase");
                        x_val = 4;
                        Open.add(new BarEntry(x_val, y_val));
                        //--------------------------------Completed---------------------

                        y_val = rs.getInt("Completed");
                        x_val = 5;
                        Completed.add(new BarEntry(x_val, y_val));
                    }


                } catch (Exception ex) {
                   // If a later row fails, the lists may be partly filled, but Download_Done then
                   // shows an error and never calls show.
                   return 0;
               }
            }
            try {
                cCon.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }

            return 1;   //Successfully Done
        }

        protected void onProgressUpdate(Integer... progress) {
            int nValue = progress[0];
        }

        /**
         * Runs on the UI thread after doInBackground has returned, so the lists are complete
         * before show reads them.
         */
        protected void onPostExecute(Integer result) {
            Download_Done(result);
        }
    }  //------------------------------------------------------

    /**
     * Maps the task's code to a no-connection message, an error message or drawing the grouped
     * chart.
     */
    private void Download_Done(int nDoneStatus) {
        //0=error 1=ok -1=No Internet
        if (nDoneStatus == -1) {
            QCHelper.ShowNoInternetMessage(this);
        } else if (nDoneStatus == 0)
            QCHelper.ShowInformationMessage(this, "Some error. Please try again.");
        else {
            show();
        }
    }

}
