/*
 * Shows a pie chart of the active project's work items by status. onCreate styles the chart and
 * starts a DownloadData task. On a background thread, that task opens a SQL Server connection
 * through the jTDS driver and runs one COUNT query per status, storing the results in the five
 * count fields. onPostExecute hands the task's result code to Download_Done on the UI thread,
 * which either shows a message for a failure or calls Show to build the slices from those fields.
 * The count fields are written by the task and read only by Show, after the task has finished.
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

public class QCGraphEhsPiechart extends Activity {

    PieChart pieChart;
    /**
     * Per-status counts written by DownloadData.doInBackground and read by Show.
     */
    int closedCount,newCount,reOpenCount,openCount,completedCount;
    /**
     * Total of all counts, shown as the chart's center text; it is 0 when onCreate first draws the
     * chart.
     */
    int TC=0;
    float t1, t2;
    float s1,s2;
    int a,b,c;

    /**
     * Slice labels; index i here pairs with yData[i] in Show and with the i-th color, so all three
     * must keep the same order.
     */
    private String[] xData = {"Closed", "New", "ReOpen", "Open", "Completed"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qcgraphehspiechart);

        pieChart = findViewById(R.id.piechartEHS);


        Description labels = new Description();
        labels.setText("");
        pieChart.setDescription(labels);

        pieChart.setHoleRadius(15f);

        pieChart.setRotationEnabled(true);

        pieChart.setRotationAngle(150);

        // Shows the initial 0 until Show replaces it with the summed total.
        pieChart.setCenterText(String.valueOf(TC));
        pieChart.setCenterTextSize(15);
        pieChart.setCenterTextColor(Color.BLACK);

        pieChart.setTransparentCircleRadius(35f);

        pieChart.setCenterTextTypeface(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC));

        // Slices carry no entry labels; the legend set up in Show names each status instead.
        pieChart.setDrawEntryLabels(false);


        // Starts the async download; the chart stays empty until Download_Done calls Show.
        GetChecklistNumber();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void Show() {
        Log.d("ContentValues", "onCreate: Start");

        // Copies the counts in xData's order so each entry gets its matching label.
        int[] yData = new int[5];
        yData[0]=closedCount;
        yData[1]=newCount;
        yData[2]=reOpenCount;
        yData[3]=openCount;
        yData[4]=completedCount;

        // Adds the five counts onto TC; for example, counts 3, 1, 0, 2 and 4 give a center text of
        // 10.
        for (int i=0;i<yData.length;i++)
        {
            TC=TC+yData[i];
        }
        pieChart.setCenterText(String.valueOf(TC));

        ArrayList<PieEntry> yEntrys = new ArrayList<>();
        ArrayList<String> xEntrys = new ArrayList<>();


        // Each PieEntry holds a count and its status label; the library sizes each slice by its
        // share of the sum, so a status with count 0 takes no angle.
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


        // Values are drawn outside their slices on a two-part connector line whose first part
        // starts at 80 percent of the radius.
        pieDataSet.setValueLinePart1OffsetPercentage(80.f);
        pieDataSet.setValueLinePart1Length(1);
        pieDataSet.setValueLinePart2Length(0.4f);
        pieDataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);

        // add colors to dataset
        ArrayList<Integer> colors = new ArrayList<>();
        // Colors are assigned by entry index, so green goes to Closed, blue to New, red to ReOpen,
        // the parsed hex color to Open and yellow to Completed.
        colors.add(Color.GREEN);
        colors.add(Color.BLUE);
        colors.add(Color.RED);
        colors.add(Color.parseColor("#FF69B4"));
        colors.add(Color.YELLOW);
        pieDataSet.setColors(colors);


        Legend legend = pieChart.getLegend();
        legend.setEnabled(true);
        legend.setForm(Legend.LegendForm.CIRCLE);
        legend.setWordWrapEnabled(true);


        //create pie data object
        PieData pieData = new PieData(pieDataSet);
        // Setting the data and then calling invalidate makes the chart redraw with the new slices.
        pieChart.setData(pieData);
        pieChart.invalidate();

    }

    public void GetChecklistNumber(){
        // A new task is built on each call because an AsyncTask instance can be executed only
        // once.
        QCGraphEhsPiechart.DownloadData downloadData = new QCGraphEhsPiechart.DownloadData();
        downloadData.execute(true,true,true);
    }

    public void btnHomeScreen_click(View view) {
        Intent myIntent = new Intent(getApplicationContext(), Graphoptions.class);
        startActivity(myIntent);
        // Finishing this screen after starting Graphoptions keeps it off the back stack.
        finish();
    }

    /**
     * Runs the five status queries off the UI thread and returns 1 on success, 0 on a query or
     * parse error, or -1 when the driver or connection fails.
     */
    public class DownloadData extends AsyncTask<Boolean, Integer, Integer> {

        @Override
        protected Integer doInBackground(Boolean... params) {
            // The shared flag is cleared first and set true only once a connection exists, so a
            // failed connect leaves it false.
            QCHelper.IsConnectedToCentralServer = false;
            Connection Connect = null;
            Statement stmt = null;
            ResultSet rslt = null;
            try {
                // Loads the jTDS driver class so DriverManager can resolve the connection string
                // from QCHelper.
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
                    // Each query counts the active project's rows with one status value; all five
                    // share one Statement, so each executeQuery replaces the previous result set.
                    String whereClause = " PrjID =" + ProjID + " AND Status " + "='Closed'";
                    rslt = stmt.executeQuery("SELECT COUNT(InternalID) AS Closed FROM tblHSWorkMain WHERE" + whereClause);
                    String ClosedCount = "";
                    // COUNT yields one row, so this loop reads that single value; if no row came
                    // back, the empty string would make Integer.valueOf throw and the task return
                    // 0.
                    while (rslt.next()) {
                        ClosedCount = rslt.getString("Closed");
                    }
                    closedCount=Integer.valueOf(ClosedCount);


                    String where = " PrjID =" + ProjID + " AND Status" + "='New'";
                    rslt = stmt.executeQuery("SELECT COUNT(InternalID) AS New FROM tblHSWorkMain WHERE" + where);
                    String NC = "";
                    while (rslt.next()) {
                        NC = rslt.getString("New");
                    }
                    newCount =Integer.valueOf(NC);

                    // The stored status text is the hyphenated 'Re-open', unlike the ReOpen label.
                    String where3 = " PrjID =" + ProjID + " AND Status " + "='Re-open'";
                    rslt = stmt.executeQuery("SELECT COUNT(InternalID) AS ReOpen FROM tblHSWorkMain WHERE" + where3);
                    String ROC = "";
                    while (rslt.next()) {
                        ROC = rslt.getString("ReOpen");
                    }
                    reOpenCount =Integer.valueOf(ROC);


                    String where4 = " PrjID =" + ProjID + " AND Status " + "='Open'";
                    rslt = stmt.executeQuery("SELECT COUNT(InternalID) AS Opencase FROM tblHSWorkMain WHERE" + where4);
                    String Opc = "";
                    while (rslt.next()) {
                        Opc = rslt.getString("Opencase");
                    }
                    openCount =Integer.valueOf(Opc);


                    String where5 = " PrjID =" + ProjID + " AND Status " + "='Completed'";
                    rslt = stmt.executeQuery("SELECT COUNT(InternalID) AS Completed FROM tblHSWorkMain WHERE" + where5);
                    String CC = "";
                    while (rslt.next()) {
                        CC = rslt.getString("Completed");
                    }
                    completedCount =Integer.valueOf(CC);


                } catch (Exception e) {
                    // Any failure in the queries or parsing ends the task with 0; counts read
                    // before the failure keep their new values.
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
            // Runs on the UI thread, so Download_Done may touch views and show messages.
            Download_Done(result);
        }

    }

    /**
     * Maps the task's code: -1 shows the no-connection message, 0 a retry message, and any other
     * value draws the chart.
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
