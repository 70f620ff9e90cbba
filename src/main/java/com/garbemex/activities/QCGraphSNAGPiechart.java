/*
 * Shows a pie chart of the active project's defect totals split into six statuses, with the
 * overall total in the centre. onCreate styles the chart and starts DownloadData, which opens a
 * SQL Server connection and runs one COUNT query per status, storing each result in a count field.
 * When the task ends, Download_Done either reports the failure or calls Show. Show sums the counts
 * into TS and builds one slice per status in the order of xData.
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

public class QCGraphSNAGPiechart extends Activity {
    PieChart pieChart;
    /**
     * Filled by DownloadData on the background thread and read by Show only after onPostExecute
     * has run.
     */
    int closedCount, newCount, reOpenCount, overdueCount, conditionalCount, completedCount;
    int countA, countB, countC;
    float floatT1, floatS1, floatT2, floatS2;
    /**
     * Running total shown in the chart centre. Show adds onto it, so after one load it equals the
     * sum of the six counts.
     */
    int TS = 0;

    /**
     * Slice labels; index i pairs with total[i] in Show and with the i-th colour.
     */
    private String[] xData = {"Closed", "New", "Re-Open","Overdue", "Conditional", "Completed"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qcgraphsnagpiechart);

        pieChart = (PieChart) findViewById(R.id.piechartSNAG);


        Description desc = new Description();
        desc.setText("");
        pieChart.setDescription(desc);

        pieChart.setHoleRadius(15f);
        pieChart.setRotationEnabled(true);
        // Shows 0 until the load finishes and Show replaces it with the total.
        pieChart.setCenterText(String.valueOf(TS));
        pieChart.setCenterTextSize(15f);
        pieChart.setCenterTextColor(Color.BLACK);
        pieChart.setTransparentCircleRadius(35f);
        pieChart.setCenterTextTypeface(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC));
        // Slice names appear only in the legend, not on the slices themselves.
        pieChart.setDrawEntryLabels(false);

        GetChecklistNumber();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private void Show() {

        Log.d("ContentValues", "onCreate: Start");

        // The order must match xData: Closed, New, Re-Open, Overdue, Conditional, Completed.
        int total[] = {closedCount, newCount, reOpenCount, overdueCount, conditionalCount, completedCount};

        // Example: counts 3, 2, 1, 0, 0, 4 give a TS of 10.
        for (int i =0;i<6;i++){
            TS = TS+total[i];
        }
         pieChart.setCenterText(String.valueOf(TS));

        ArrayList<PieEntry> yValues = new ArrayList<>();
        ArrayList<String> xValues = new ArrayList<>();


        for(int i =0; i<6; i++){
            yValues.add(new PieEntry(total[i],xData[i]));
        }

        for(int i =0; i<xData.length; i++){
            xValues.add(xData[i]);
        }


        PieDataSet dataSet = new PieDataSet(yValues,"");
        dataSet.setSliceSpace(2f);
        dataSet.setValueTextSize(14f);
        // Value labels sit outside the slices on two-part leader lines; these calls set where each
        // line starts and how long its segments are.
        dataSet.setValueLinePart1OffsetPercentage(80f);
        dataSet.setValueLinePart1Length(1f);
        dataSet.setValueLinePart2Length(0.4f);
        dataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);


        //add colors to dataset
        ArrayList<Integer> colors = new ArrayList<>();
        // Colour i paints slice i: Closed green, New blue, Re-Open red, Overdue pink, Conditional
        // gray, Completed yellow.
        colors.add(Color.GREEN);
        colors.add(Color.BLUE);
        colors.add(Color.RED);
        colors.add(Color.parseColor("#FF69B4"));
        colors.add(Color.GRAY);
        colors.add(Color.YELLOW);


        dataSet.setColors(colors);

        //add legend to chart
        Legend legend = pieChart.getLegend();
        legend.setEnabled(true);
        legend.setForm(Legend.LegendForm.CIRCLE);
        legend.setWordWrapEnabled(true);

        //create pie data object
        PieData pieData = new PieData(dataSet);
        pieChart.setData(pieData);
        pieChart.invalidate();

    }

    /**
     * Starts the count queries off the UI thread; the results reach Download_Done through
     * onPostExecute.
     */
    public void GetChecklistNumber() {
        DownloadData task = new DownloadData();
        Boolean boolNewDatabase = true;
        task.execute(boolNewDatabase, boolNewDatabase, boolNewDatabase);
    }

    public void btnHomeScreen_click(View view) {
        startActivity(new Intent(getApplicationContext(), Graphoptions.class));
        finish();
    }


    /**
     * Result codes: -1 when loading the driver or connecting throws, 0 if any query or parse
     * throws, 1 otherwise.
     */
    public class DownloadData extends AsyncTask<Boolean, Integer, Integer> {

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
                    String where = " PrjID =" + mainProjectID + " AND Status ='Closed'";

                    // COUNT returns a single row, so the loop leaves Closed holding that count as
                    // text, which Integer.valueOf then parses.
                    ResultSet rs = stmt.executeQuery("SELECT COUNT(InternalID) AS Closed FROM tblDefects WHERE" + where);

                    String Closed = "";
                    while (rs.next()) {
                        Closed = rs.getString("Closed");
                    }
                    // If no row came back, the empty string would make Integer.valueOf throw, and
                    // the task would return 0.
                    closedCount = Integer.valueOf(Closed);


                    where = " PrjID =" + mainProjectID + " AND Status = 'New'";
                    rs = stmt.executeQuery("SELECT COUNT(InternalID) AS New FROM tblDefects WHERE" + where);

                    String New = "";
                    while (rs.next()) {
                        New = rs.getString("New");
                    }
                    newCount = Integer.valueOf(New);


                    where = " PrjID =" + mainProjectID + " AND Status ='Re-Open'";
                    rs = stmt.executeQuery("SELECT COUNT(InternalID) AS ReOpen FROM tblDefects WHERE" + where);

                    String ReOpen = "";
                    while (rs.next()) {
                        ReOpen = rs.getString("ReOpen");
                    }
                    reOpenCount = Integer.valueOf(ReOpen);

                    where = " PrjID =" + mainProjectID + " AND Status ='Overdue'";
                    rs = stmt.executeQuery("SELECT COUNT(InternalID) AS Overdue FROM tblDefects WHERE" +  where);

                    // Holds the Overdue count read just below.
                    String Conditional = "";
                    while (rs.next()) {
                        Conditional = rs.getString("Overdue");
                    }
                    overdueCount = Integer.valueOf(Conditional);

                    where = " PrjID =" + mainProjectID + " AND Status= 'Conditional'";
                    rs = stmt.executeQuery("SELECT COUNT(InternalID) AS Conditional FROM tblDefects WHERE" + where);

                    String condt = "";
                    while (rs.next()) {
                        condt = rs.getString("Conditional");
                    }
                    conditionalCount = Integer.valueOf(condt);


                    where = " PrjID =" + mainProjectID + " AND Status ='Completed'";
                    rs = stmt.executeQuery("SELECT COUNT(InternalID) AS Completed FROM tblDefects WHERE" +  where);

                    // condt is reused for the Completed count after the Conditional count has been
                    // stored.
                    condt = "";
                    while (rs.next()) {
                        condt = rs.getString("Completed");
                    }
                    completedCount = Integer.valueOf(condt);


                } catch (Exception ex) {
                    // Counts stored before the failure remain set, but Show is not called for
                    // result 0.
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
            Download_Done(result);
        }

    }

    /**
     * Runs on the UI thread; only result 1 draws the chart, while other codes show a message.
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
