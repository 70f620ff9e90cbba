/*
 * Shows a pie chart comparing two handover states for the active project. onCreate styles the
 * chart and launches DownloadData. Its background thread connects to SQL Server through jTDS and
 * runs two COUNT queries on tblHOStatus, storing the results in keyHandoverCount and
 * crmHandoverCount. When the task ends, onPostExecute passes its result code to Download_Done on
 * the UI thread, which either shows an error message or calls Show to build the two slices from
 * those fields.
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

public class QCGraphHOPieChart extends Activity {
    int TS = 0;
    String Stat="";
    PieChart pieChart;
    /**
     * Counts written by the background task and read by Show once the task returns 1.
     */
    int keyHandoverCount,crmHandoverCount;
    int z;
    float t1, t2,s1,s2;
    int p,q,r;
    int a,b,c;
    private Activity _activity;

    /**
     * Labels matched by index to yData in Show and to the two colors.
     */
    private String[] xData = {"KeyHandover", "CRMHandover"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qcgraphhopiechart);

        _activity = this;

        pieChart = findViewById(R.id.piechartHO);


        Description labels = new Description();
        labels.setText("");
        pieChart.setDescription(labels);

        pieChart.setHoleRadius(15f);

        pieChart.setRotationEnabled(true);


        pieChart.setCenterTextSize(15);
        pieChart.setCenterTextColor(Color.BLACK);

        pieChart.setTransparentCircleRadius(35f);

        pieChart.setCenterTextTypeface(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC));

        // Slices carry no labels; the legend names each handover state.
        pieChart.setDrawEntryLabels(false);

        GetChecklistNumber();
    }

    public void GetChecklistNumber() {
        // A new task is built on each call because an AsyncTask instance can be executed only
        // once.
        QCGraphHOPieChart.DownloadData downloadData = new QCGraphHOPieChart.DownloadData();
        downloadData.execute(true,true,true);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void Show() {
        Log.d("ContentValues", "onCreate: Start");

        // Copies the counts in xData order; with counts of 6 and 2, the slices take 75 and 25
        // percent of the circle.
        int[] yData = new int[2];
        yData[0]=keyHandoverCount;
        yData[1]=crmHandoverCount;

        ArrayList<PieEntry> yEntrys = new ArrayList<>();
        ArrayList<String> xEntrys = new ArrayList<>();


        for (int i = 0; i < yData.length; i++) {
            yEntrys.add(new PieEntry(yData[i], xData[i]));
        }

        for (int i = 0; i < xData.length; i++) {
            xEntrys.add(xData[i]);
        }

        // create the data set
        PieDataSet pieDataSet = new PieDataSet(yEntrys, "");
        pieDataSet.setSliceSpace(2);
        pieDataSet.setValueTextSize(14);


        // Values sit outside their slices on connector lines that start at 80 percent of the
        // radius.
        pieDataSet.setValueLinePart1OffsetPercentage(80.f);
        pieDataSet.setValueLinePart1Length(1);
        pieDataSet.setValueLinePart2Length(0.4f);
        pieDataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);

        // add colors to dataset
        ArrayList<Integer> colors = new ArrayList<>();
        // Colors go by entry index: green for KeyHandover, yellow for CRMHandover.
        colors.add(Color.GREEN);
        colors.add(Color.YELLOW);
        pieDataSet.setColors(colors);

        Legend legend = pieChart.getLegend();
        legend.setEnabled(true);
        legend.setForm(Legend.LegendForm.CIRCLE);
        legend.setWordWrapEnabled(true);


        //create pie data object
        PieData pieData = new PieData(pieDataSet);
        // Replacing the data and calling invalidate redraws the chart.
        pieChart.setData(pieData);
        pieChart.invalidate();


    }

    public void btnHomeScreen_click(View view) {
        Intent myIntent = new Intent(getApplicationContext(), Graphoptions.class);
        startActivity(myIntent);
        // Finishing this screen after starting Graphoptions keeps it off the back stack.
        finish();
    }

    /**
     * Returns 1 after both counts are read, 0 if a query or parse throws, and -1 if the driver
     * cannot load or the connection fails.
     */
    public class DownloadData extends AsyncTask<Boolean, Integer, Integer> {

        @Override
        protected Integer doInBackground(Boolean... params) {
            // The shared connection flag is cleared first and set only after a connection is
            // opened.
            QCHelper.IsConnectedToCentralServer = false;
            Connection Connect = null;
            Statement stmt = null;
            ResultSet rslt = null;
            try {
                Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
                Connect = DriverManager.getConnection(QCHelper.GetSQLServerConnectionString());
            } catch (Exception ex) {
                return -1;
            }
            if (Connect != null) {
                try {
                    QCHelper.IsConnectedToCentralServer = true;

                    stmt = Connect.createStatement();
                    int ProjID = QCHelper.ActiveProject.PID;
                    String whereClause = " PrjID =" + ProjID;
                    // Counts the project's rows where both CRM and key handover are 'Y'; the
                    // project filter is joined to the bracketed condition with AND.
                    rslt = stmt.executeQuery("Select Count(p.KeyHandover) AS K FROM tblHOStatus p Where (p.CRMHandover = 'Y' AND p.KeyHandover = 'Y')" + " AND " + whereClause);
                    String ClosedCount = "";
                    // COUNT returns one row; if none came back, the empty string makes
                    // Integer.valueOf throw and the task returns 0.
                    while (rslt.next()) {
                        ClosedCount = rslt.getString("K");
                    }
                    keyHandoverCount=Integer.valueOf(ClosedCount);


                    String where = " PrjID =" + ProjID;
                    // Counts rows with CRM handover 'Y' but key handover 'N', so no row falls in
                    // both counts, and rows with CRM 'N' fall in neither.
                    rslt = stmt.executeQuery("SELECT Count(p.CRMHandover) AS C FROM tblHOStatus p Where (p.CRMHandover = 'Y' AND p.KeyHandover = 'N')" + " AND " + where);
                    String NC = "";
                    while (rslt.next()) {
                        NC = rslt.getString("C");
                    }
                    crmHandoverCount =Integer.valueOf(NC);

                } catch (Exception e) {
                    // Ends with 0 on any query or parse error; a count read before the failure
                    // keeps its new value.
                    return 0;
                }
            }

            try {
                Connect.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }

            return 1;

        }

        protected void onProgressUpdate(Integer... progress) {

            int progress1 = progress[0].intValue();

        }

        protected void onPostExecute(Integer result) {
            // Runs on the UI thread, so Download_Done can show dialogs or update the chart.
            Download_Done(result);
        }

    }

    /**
     * A code of -1 shows the no-connection message, 0 shows a retry message, and anything else
     * draws the chart.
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

}
