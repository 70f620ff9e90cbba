/*
 * Shows the active project's observation records as a five-slice pie chart by status, with the
 * total in the center. onCreate styles the chart and starts DownloadData, which runs one COUNT
 * query per status against SQL Server on a background thread and stores each result in a count
 * field. On success Download_Done calls Show, which sums the counts into TN, builds the slices in
 * a fixed label order and redraws the chart. On failure only a message appears.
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

public class QCGraphNCPiechart extends Activity {
    PieChart pieChart;
    int countA, countB, countC, countR;
    int closedCount, newCount, reOpenCount,completedCount, openCount ;
    /**
     * Running total shown in the pie center. It is 0 when onCreate sets the center text, and Show
     * adds all five counts to it without resetting it.
     */
    int TN=0;


    float valueT1, valueT2;
    float valueS1, valueS2;

    /**
     * Slice labels; position i pairs with yData[i] in Show and with the i-th color.
     */
    private String[] xData = {"Closed", "New", "ReOpen", "Open", "Completed"};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qcgraphncpiechart);

        pieChart = (PieChart) findViewById(R.id.piechartNC);

        //Stuff of pie
        Description description = new Description();
        description.setText("");
        pieChart.setDescription(description);

        pieChart.setHorizontalScrollBarEnabled(true);
        pieChart.setHoleRadius(15);
        pieChart.setRotationEnabled(true);
        // Shows 0 until Show replaces the text with the real total.
        pieChart.setCenterText(String.valueOf(TN));
        pieChart.setCenterTextSize(15);
        pieChart.setCenterTextColor(Color.BLACK);
        pieChart.setTransparentCircleRadius(35f);
        pieChart.setCenterTextTypeface(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC));
        pieChart.setDrawEntryLabels(false);

        GetChecklistNumber();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }


    private void Show() {


        Log.d("ContentValues", "onCreate: Start");


        int[] yData = {closedCount, newCount, reOpenCount, openCount, completedCount};

        // For counts 5, 3, 1, 2, 4 the total is 15; a second call to Show would add on top of the
        // earlier total.
        for (int i = 0; i < yData.length; i++) {
            TN = TN + yData[i];
        }
        pieChart.setCenterText(String.valueOf(TN));

        ArrayList<PieEntry> yvalues = new ArrayList<PieEntry>();


        // One entry per status, including statuses with a zero count.
        for (int i = 0; i < yData.length; i++)
            yvalues.add(new PieEntry(yData[i], xData[i]));
        ArrayList<String> xValues = new ArrayList<String>();
        for (int i = 0; i < xData.length; i++)
            xValues.add(xData[i]);

        PieDataSet dataset = new PieDataSet(yvalues, "");
        dataset.setSliceSpace(2f);
        dataset.setValueTextSize(14f);
        dataset.setValueLinePart1OffsetPercentage(80f);
        dataset.setValueLinePart1Length(1.0f);
        dataset.setValueLinePart2Length(0.4f);
        dataset.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);


        ArrayList<Integer> pieData = new ArrayList<>();
        // Colors are applied in slice order: Closed green, New blue, Re-Open red, then Open and
        // Completed.
        pieData.add(Color.GREEN);
        pieData.add(Color.BLUE);
        pieData.add(Color.RED);
        pieData.add(Color.parseColor("#FF69B4"));
        pieData.add(Color.YELLOW);

        dataset.setColors(pieData);

        Legend legend = pieChart.getLegend();

        legend.setEnabled(true);
        legend.setForm(Legend.LegendForm.CIRCLE);
        legend.setWordWrapEnabled(true);

        PieData data = new PieData(dataset);

        pieChart.setData(data);
        pieChart.invalidate();

    }


    public void GetChecklistNumber() {
        DownloadData d = new DownloadData();
        // The Boolean arguments are not read.
        d.execute(true, true, true);
    }

    public void btnHomeScreen_click(View view) {

        startActivity(new Intent(getApplicationContext(), Graphoptions.class));
        finish();
    }

    public class DownloadData extends AsyncTask<Boolean, Integer, Integer> {

        @Override
        protected Integer doInBackground(Boolean... params) {
            Connection connection = null;
            ResultSet rsltSetN = null;

            // Cleared before connecting and set to true only after a connection exists.
            QCHelper.IsConnectedToCentralServer = false;


            try {
                Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
                connection = DriverManager.getConnection(QCHelper.GetSQLServerConnectionString());
            } catch (Exception ex) {
                return -1;
            }

            if (connection != null) {
                Statement statement;
                try {
                    QCHelper.IsConnectedToCentralServer = true;

                    statement = connection.createStatement();

                    int iPrjID = QCHelper.ActiveProject.PID;
                    String constraints = " PrjID =" + iPrjID + " AND Status ='Closed'";
                    // A COUNT without GROUP BY returns exactly one row, so the loop assigns value
                    // once and Integer.valueOf receives a number.
                    rsltSetN = statement.executeQuery("SELECT COUNT(InternalID) AS Closed FROM tblObsWorkMain WHERE" + constraints);
                    String value = "";
                    while (rsltSetN.next()) {
                        value = rsltSetN.getString("Closed");
                    }
                    // If any later query or parse throws, the catch returns 0; counts already set
                    // keep their values, but Show is not called.
                    closedCount = Integer.valueOf(value);


                    String constraints1 = " PrjID =" + iPrjID + " AND Status = 'New'";
                    rsltSetN = statement.executeQuery("SELECT COUNT(InternalID) AS New FROM tblObsWorkMain WHERE" + constraints1);
                    String value1 = "";
                    while (rsltSetN.next()) {
                        value1 = rsltSetN.getString("New");
                    }
                    newCount = Integer.valueOf(value1);

                    String constraints2 = " PrjID =" + iPrjID + " AND Status ='Re-Open'";
                    rsltSetN = statement.executeQuery("SELECT COUNT(InternalID) AS ReOpen FROM tblObsWorkMain WHERE" + constraints2);
                    String value2 = "";
                    while (rsltSetN.next()) {
                        value2 = rsltSetN.getString("ReOpen");
                    }
                    reOpenCount = Integer.valueOf(value2);

                    String constraints3 = " PrjID =" + iPrjID + " AND Status ='Open'";
                    rsltSetN = statement.executeQuery("SELECT COUNT(InternalID) AS Opencase FROM tblObsWorkMain WHERE" + constraints3);
                    String value3 = "";
                    while (rsltSetN.next()) {
                        value3 = rsltSetN.getString("Opencase");
                    }
                    openCount = Integer.valueOf(value3);

                    String constraints4 = " PrjID =" + iPrjID + " AND Status ='Completed'";
                    rsltSetN = statement.executeQuery("SELECT COUNT(InternalID) AS Completed FROM tblObsWorkMain WHERE" + constraints4);
                    String value4 = "";
                    while (rsltSetN.next()) {
                        value4 = rsltSetN.getString("Completed");
                    }
                    completedCount = Integer.valueOf(value4);

                } catch (Exception e) {
                    // Result 0 covers any failure after connecting; -1 is kept for driver or
                    // connection failure.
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
        protected void onProgressUpdate(Integer... values) {
            int values1 = values[0];

        }

        @Override
        protected void onPostExecute(Integer result) {
            Download_Done(result);
        }
    }


    /**
     * Show runs only for result 1, so the center keeps showing 0 after a failure.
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
