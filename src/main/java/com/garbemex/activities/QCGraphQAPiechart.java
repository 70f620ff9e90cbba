/*
 * Shows a pie chart of how many QA work items of the active project are in each of five statuses,
 * counted on a central SQL Server database. onCreate styles the chart and starts DownloadData. On
 * a worker thread, DownloadData opens a JDBC connection through the jTDS driver and runs one COUNT
 * query per status, storing each result in a count field. onPostExecute passes the task's status
 * code to Download_Done, which either shows a message or calls Show to build the slices and put
 * the total in the chart's centre. Show is reached only through Download_Done, so it reads the
 * count fields only after the worker has written them.
 */
package com.garbemex.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.garbemex.classes.QCHelper;
import com.garbemex.qcop.m3m2.R;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import static android.content.ContentValues.TAG;

/**
 * The five count fields are filled by DownloadData on the worker thread, and TC accumulates their
 * sum in Show for the centre text.
 */
public class QCGraphQAPiechart extends Activity{
    /**
     * Starts at 0, so the centre reads 0 while data downloads; Show adds the five counts onto
     * whatever value TC already holds.
     */
    int TC = 0;
    int closedCount;
    int reOpenCount;
    int newCount;
    int openCount;
    int completedCount;
    int spareB;
    int spareC;
    int spareA;
    float downY;
    float downX;
    float upY;
    float upX;
    PieChart pieChart;

    /**
     * Index i here, PieValue[i] in Show and the i-th colour all describe the same slice: Closed
     * green, New blue, ReOpen red, Open pink, Completed yellow. Reordering one of them without the
     * others mislabels the slices.
     */
    private String[] xData = {"Closed", "New", "ReOpen", "Open", "Completed"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qcgraphqapiechart);
        // Initializing data

        pieChart = findViewById(R.id.piechartQA);
        Description description = new Description();
        description.setText("");
        pieChart.setDescription(description);
        pieChart.setHoleRadius(15);
        pieChart.setRotationEnabled(true);
        pieChart.setRotationAngle(150f);
        // The initial centre text is the starting TC of 0; Show replaces it once the counts
        // arrive.
        pieChart.setCenterText(String.valueOf(TC));
        pieChart.setCenterTextSize(15);
        pieChart.setCenterTextColor(Color.BLACK);
        pieChart.setTransparentCircleRadius(35f);
        pieChart.setCenterTextTypeface(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC));
        // Slice labels are not drawn on the pie, so the legend that Show enables is the only place
        // the status names appear.
        pieChart.setDrawEntryLabels(false);
        // Starts the asynchronous download; the chart stays empty until onPostExecute leads to
        // Show.
        GetChecklistNumber();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Builds one slice per status from the count fields and adds their sum into TC. Example:
     * counts Closed 4, New 2, ReOpen 1, Open 3, Completed 0 give slices in that order and, from TC
     * = 0, a centre text of 10. A count of 0 still gets an entry.
     */
    private void Show() {
        Log.d(TAG, "onCreate: Start");
        int[] PieValue = new int[]{closedCount, newCount, reOpenCount,openCount,completedCount};

        for (int i=0;i<PieValue.length;i++)
        {
            TC= TC + PieValue[i];

        }
        pieChart.setCenterText(String.valueOf(TC));
        ArrayList<PieEntry> barEntries = new ArrayList<>();
        ArrayList<String> theLabel = new ArrayList<String>();

        for (int i = 0; i < PieValue.length; i++) {
            barEntries.add(new PieEntry(PieValue[i],xData[i]));
        }
        for (int j = 0; j < xData.length; j++) {
            theLabel.add(xData[j]);
        }
        PieDataSet barDataSet = new PieDataSet(barEntries,"");
        barDataSet.setSliceSpace(2);
        barDataSet.setValueTextSize(14);
        barDataSet.setValueLinePart1OffsetPercentage(80f);//offset of starting point
        barDataSet.setValueLinePart1Length(1f);//slight line
        barDataSet.setValueLinePart2Length(0.4f);
        barDataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);// put value outside
        // Colours are matched to entries by index, so a sixth status would need a sixth colour
        // here or it would reuse the first one.
        ArrayList<Integer> colors = new ArrayList<>();
        colors.add(Color.GREEN);
        colors.add(Color.BLUE);
        colors.add(Color.RED);
        colors.add(Color.parseColor("#FF69B4"));
        colors.add(Color.YELLOW);

        barDataSet.setColors(colors);

        Legend legend = pieChart.getLegend();
        legend.setEnabled(true);
        legend.setForm(Legend.LegendForm.CIRCLE);
        legend.setWordWrapEnabled(true);

        PieData theData = new PieData(barDataSet);

        pieChart.setData(theData);
        pieChart.invalidate();

    }

    /**
     * A new task object is created on each call because an AsyncTask instance can be executed only
     * once.
     */
    public void GetChecklistNumber() {

        DownloadData dd = new DownloadData();
        dd.execute(true, true, true);
    }

    /**
     * Finishing this activity after starting Graphoptions keeps the chart off the back stack.
     */
    public void btnHomeScreen_click(View view) {
        Intent intent = new Intent(getApplicationContext(), Graphoptions.class);
        startActivity(intent);
        finish();
    }

    //------------------------------------------------------------------
    // Download data in background ---------------------------------------
    public class DownloadData extends AsyncTask<Boolean, Integer, Integer> {

        /**
         * Returns the code that Download_Done reads: -1 if loading the driver or connecting
         * throws, 0 if a query or number parse throws, and 1 otherwise. The shared connected flag
         * is cleared first and set only after a connection object exists.
         */
        protected Integer doInBackground(Boolean... params) {
            //---check if thre is any internet connection---
            String sSQLQuery;
            Connection cCon=null;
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
                    String strClosed = "";
                    String strNew = "";
                    String strReOpen = "";
                    String strOpen = "";
                    String strCompleted = "";
                    // The five blocks below differ only in the status literal and the result
                    // column alias; all are limited to the active project's ID.
                    int ProjectID = QCHelper.ActiveProject.PID;
                    String sSQLWhere;

                    //-------------------------------------Closed-----------------------------------
                    sSQLWhere = " PrjID ="+ProjectID+" AND Status ='Closed'";
                    sSQLQuery = "SELECT COUNT(InternalID) AS Closed FROM tblQaWorkMain WHERE" + sSQLWhere;
                    rs = statement.executeQuery(sSQLQuery);
                    // COUNT always yields one row, so the loop reads a single value. If no row
                    // came back, the string would stay empty, Integer.valueOf would throw, and the
                    // catch would return 0.
                    while (rs.next()) {
                        strClosed = rs.getString("Closed");
                    }
                    closedCount = Integer.valueOf(strClosed);

                    //------------------------------New-------------------------
                    sSQLWhere = " PrjID =" + ProjectID + " AND Status='New'";
                    sSQLQuery = "SELECT COUNT(InternalID) AS New FROM tblQaWorkMain WHERE" + sSQLWhere;
                    rs = statement.executeQuery(sSQLQuery);
                    while (rs.next()) {
                        strNew = rs.getString("New");
                    }
                    newCount = Integer.valueOf(strNew);

                    //-----------------------------ReOpen-----------------------
                    sSQLWhere = " PrjID =" + ProjectID + " AND Status ='Re-open'";
                    sSQLQuery = "SELECT COUNT(InternalID) AS ReOpen FROM tblQaWorkMain WHERE" + sSQLWhere;
                    rs = statement.executeQuery(sSQLQuery);
                    while (rs.next()) {
                        strReOpen = rs.getString("ReOpen");
                    }
                    reOpenCount = Integer.valueOf(strReOpen);

                    //-----------------------------Open-------------------------------
                    sSQLWhere = " PrjID =" + ProjectID + " AND Status ='Open'";
                    sSQLQuery = "SELECT COUNT(InternalID) AS Opencase FROM tblQaWorkMain WHERE" + sSQLWhere;
                    rs = statement.executeQuery(sSQLQuery);
                    while (rs.next()) {
                        strOpen = rs.getString("Opencase");
                    }
                    openCount = Integer.valueOf(strOpen);

                    //--------------------------------Completed-----------------------
                    sSQLWhere = " PrjID =" + ProjectID + " AND Status ='Completed'";
                    sSQLQuery = "SELECT COUNT(InternalID) AS Completed FROM tblQaWorkMain WHERE" + sSQLWhere;
                    rs = statement.executeQuery(sSQLQuery);
                    while (rs.next()) {
                        strCompleted  = rs.getString("Completed");
                    }
                    completedCount = Integer.valueOf(strCompleted);
                }
                catch (Exception ex) {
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

        /**
         * onPostExecute runs on the UI thread, so chart drawing is done from here through
         * Download_Done rather than inside doInBackground.
         */
        protected void onPostExecute(Integer result) {
            Download_Done(result);
        }
    }  //------------------------------------------------------

    /**
     * Maps the status code to a no-connection message, an error message or drawing the chart.
     */
    private void Download_Done(int nDoneStatus)
    {
        //0=error 1=ok -1=No Internet
        if (nDoneStatus == -1) {
            QCHelper.ShowNoInternetMessage(this);
        }
        else if (nDoneStatus == 0)
            QCHelper.ShowInformationMessage(this, "Some error. Please try again.");
        else
        {
            Show();
        }
    }

}
