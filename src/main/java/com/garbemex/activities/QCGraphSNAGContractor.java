/*
 * Shows, for the active project, a grouped bar chart with one group per contractor and one bar per
 * defect status, using counts read from SQL Server. onCreate sets up the chart and a swipe
 * listener, then starts a background task. That task fills the shared entry and name lists row by
 * row, and its result code reaches Download_Done on the UI thread, which builds the chart from
 * those lists. A horizontal swipe past the touch slop replaces this screen with the tower chart or
 * the pie chart, and the home button returns to the graph options.
 */
package com.garbemex.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.garbemex.classes.QCHelper;
import com.garbemex.qcop.m3m2.R;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

public class QCGraphSNAGContractor extends Activity {
    BarChart barChartS;
    ResultSet pRsltSetDashC;
    /**
     * pointerCount is 0 during a one-finger touch and 2 once a second finger lands, so a pinch is
     * never taken for a swipe.
     */
    int contractorCount, rowA, rowB, rowC, pageIndex, pointerCount = 0;
    float touchDownX, touchDownY, touchUpX, touchUpY;
    /**
     * Each status list gets exactly one entry per result row, in the same order as Contractor, so
     * index i in every list refers to the same contractor.
     */
    ArrayList<BarEntry> Closed = new ArrayList<>();
    ArrayList<BarEntry> ReOpen = new ArrayList<>();
    ArrayList<BarEntry> New = new ArrayList<>();
    ArrayList<BarEntry> Overdue = new ArrayList<>();
    ArrayList<BarEntry> Conditional = new ArrayList<>();
    ArrayList<BarEntry> Completed = new ArrayList<>();
    ArrayList<String> Contractor = new ArrayList<>();
    int barX, barY, barZ,barX1, barY1, barZ1,barX2, barY2, barZ2,barX3, barY3, barZ3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qcgraphsnagcontractor);
        barChartS = (BarChart) findViewById(R.id.barchartConSNAG);
        
        Description description = new Description();
        description.setText("");
        barChartS.setDescription(description);
        barChartS.setDrawBarShadow(false);
        barChartS.setDrawValueAboveBar(true);
        barChartS.setMaxVisibleValueCount(1000);
        barChartS.setPinchZoom(false);
        barChartS.setDrawGridBackground(true);
        barChartS.setFitBars(true);
        barChartS.getAxisRight().setEnabled(false);

        // The listener only watches gestures and then hands each event on, so the chart still gets
        // its own touch handling.
        barChartS.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                // Get the view's horizontal scale
                float pinchScale = barChartS.getScaleX();

                switch (motionEvent.getAction() & MotionEvent.ACTION_MASK ) {

                    case MotionEvent.ACTION_DOWN:
                        // The start point is recorded only while the view is unscaled, which keeps
                        // swipes from firing on a scaled view.
                        if (pinchScale <= 1) {
                            //Get x and y coords for touch down event
                            touchDownX = motionEvent.getX();
                            touchDownY = motionEvent.getY();
                            // The reset happens on each new first finger; without it, one earlier
                            // pinch would block every later swipe.
                            pointerCount = 0;
                        }
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        pointerCount = 2;
                        break;
                    case MotionEvent.ACTION_UP:
                        //Get x and y coords for touch up event
                        if (pointerCount == 0 && pinchScale <= 1) {
                            touchUpX = motionEvent.getX();
                            touchUpY = motionEvent.getY();
                            float slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
                            // A leftward swipe opens the tower chart. For example, down at 500, up
                            // at 300 and slop 24 gives 200 > 24.
                            if (touchDownX - touchUpX > slop) {
                                //Create an intent to start the next activity
                                Intent intent = new Intent(getApplicationContext(), QCGraphSNAGTower.class);
                                //start the new activity
                                startActivity(intent);
                                // finish() removes this screen, so Back does not return to it
                                // after a swipe.
                                finish();
                            }
                            else if (touchUpX - touchDownX > slop) {
                                Intent intent = new Intent(getApplicationContext(), QCGraphSNAGPiechart.class);
                                startActivity(intent);
                                finish();
                            }
                        }
                        break;
                }
                //let the touch event pass on to whoever needs it
                return false;
            }
        });

        //fetching chart data
        GetChecklistNumber();

    }

    public void btnHomeScreen_click(View view) {
        Intent intOptions = new Intent(getApplicationContext(), Graphoptions.class);
        startActivity(intOptions);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Get SNAG counts per contractor from the central server for the SNAG progress chart
     */
    public void GetChecklistNumber() {
        // The three Boolean arguments are passed through, but doInBackground never reads them.
        DownloadData dl = new DownloadData();
        dl.execute(true, true, true);
    }


    /**
     * result is -1 when the driver or connection failed, 0 when the query or row reading threw,
     * and 1 otherwise. Only 1 draws the chart.
     */
    private void Download_Done(int result) {

        if (result == -1) {

            QCHelper.ShowNoInternetMessage(QCGraphSNAGContractor.this);
        }
        else if (result == 0) {

            QCHelper.ShowInformationMessage(QCGraphSNAGContractor.this, "Some error. Please try again.");
        }
        else {

            BarDataSet setData1 = new BarDataSet(Closed, "Closed");
            setData1.setColor(Color.GREEN);

            BarDataSet setData2 = new BarDataSet(ReOpen, "ReOpen");
            setData2.setColors(new int[]{Color.RED});

            BarDataSet setData3 = new BarDataSet(New, "New");
            setData3.setColors(new int[]{Color.BLUE});

            BarDataSet setData4 = new BarDataSet(Overdue, "Overdue");
            setData4.setColor(Color.parseColor("#FF69B4"));

            BarDataSet setData5 = new BarDataSet(Conditional, "Conditional");
            setData5.setColors(new int[]{Color.GRAY});

            BarDataSet setData6 = new BarDataSet(Completed, "Completed");
            setData6.setColors(new int[]{Color.YELLOW});

            // The order of data sets here sets the bar order within each group: Closed, New,
            // ReOpen, Overdue, Conditional, Completed. This differs from the order in which the
            // sets were built.
            BarData data = new BarData(setData1, setData3, setData2, setData4, setData5, setData6);

            barChartS.setData(data);
            YAxis yAxis = barChartS.getAxis(YAxis.AxisDependency.LEFT);
            // A granularity of 1 keeps the left-axis ticks on whole counts, since every value is a
            // count of defects.
            yAxis.setGranularity(1f);
            yAxis.setGranularityEnabled(true);

            XAxis xAxis = barChartS.getXAxis();
            // IndexAxisValueFormatter turns an x index into the contractor name at that position
            // in Contractor.
            xAxis.setValueFormatter(new IndexAxisValueFormatter(Contractor));

            contractorCount = Contractor.size();

            barChartS.getAxisLeft().setAxisMinimum(0);

            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setGranularity(1f);
            // Centred labels put each name under the middle of its group rather than at the
            // group's left edge.
            xAxis.setCenterAxisLabels(true);
            xAxis.setGranularityEnabled(true);

            int total = contractorCount;


            // As on the tower chart, six bars of 0.15 with spaces of 0.015 and 0.04 make each group
            // about one label wide: (0.15 + 0.015) × 6 + 0.04 = 1.03.
            float barSpace = 0.015f;
            float groupSpace = 0.04f;

            // The bar width must be set before getGroupWidth is called below, because the group
            // width is computed from it and from the six data sets.
            data.setBarWidth(0.15f);

            barChartS.getXAxis().setAxisMinimum(0);

            // With 4 contractors the axis ends at 1.03 × 4 = 4.12, just past the last group. With
            // no rows, contractorCount is 0 and the maximum equals the minimum of 0.
            barChartS.getXAxis().setAxisMaximum(0 + barChartS.getBarData().getGroupWidth(groupSpace, barSpace) * total); //making room for last

            // groupBars places the bars from x = 0 and rewrites each entry's x. The 1 to 6 x
            // values given during the fetch are therefore replaced.
            barChartS.groupBars(0, groupSpace, barSpace);

            barChartS.invalidate();
        }
    }

    public class DownloadData extends AsyncTask<Boolean, Integer, Integer> {
        @Override
        protected Integer doInBackground(Boolean... param) {
            // The flag is cleared first and set only after a connection is obtained, so any early
            // return leaves it false.
            QCHelper.IsConnectedToCentralServer = false;

            try {
                // Loading the jTDS driver class registers it with DriverManager; getConnection
                // needs this to handle the connection string.
                Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
            } catch (ClassNotFoundException x) {
                return -1;
            } catch (Exception e) {
                return -1;
            }

            //Connect with SQL Server
            Connection pCon = null;
            try {
                pCon = DriverManager.getConnection(QCHelper.GetSQLServerConnectionString());
            } catch (Exception ex) {
                return -1;
            }

            if (pCon != null) {
                QCHelper.IsConnectedToCentralServer = true;
                Statement psmtDashC;
                ResultSet RsltSetDashC;
                String SQL;


                try {
                    // The project id is inserted into the SQL text as a T-SQL variable, and the
                    // WHERE clause filters on it.
                    SQL = "Declare @PrjID int =" + QCHelper.ActiveProject.PID;
                    // Each SUM(CASE…) counts the defects with one status. Grouping by project and
                    // contractor gives one row per contractor, and Max(C.compCode) supplies that
                    // group's code as the label.
                    SQL = SQL + "\nSELECT Max(C.compCode) Contractor, Count(*) As Raised,\n" +
                            "                                                 SUM(CASE WHEN Q.Status='Closed' THEN 1 ELSE 0 END) As Closed,\n" +
                            "                                                 SUM(CASE WHEN Q.Status='Re-Open' THEN 1 ELSE 0 END) As ReOpen,\n" +
                            "                             SUM(CASE WHEN Q.Status='New' THEN 1 ELSE 0 END) As New,\n" +
                            "                             SUM(CASE WHEN Q.Status='Overdue' THEN 1 ELSE 0 END) As Overdue,\n" +
                            "                             SUM(CASE WHEN Q.Status='Conditional' THEN 1 ELSE 0 END) As Conditional,\n" +
                            "                             SUM(CASE WHEN Q.Status='Completed' THEN 1 ELSE 0 END) As Completed\n" +
                            "                                          FROM tblDefects Q \n" +
                            "                                                 INNER JOIN tblProject P ON P.PID = Q.PrjID\n" +
                            "                                                 INNER JOIN tblCompany C ON C.compID = Q.Contractor\n" +
                            "                                          WHERE PrjID = @PrjID \n" +
                            "                                          Group By PrjID, Contractor";

                    psmtDashC = pCon.createStatement();
                    RsltSetDashC = psmtDashC.executeQuery(SQL);
                    // Each row appends to all seven lists together; this is what keeps the shared
                    // index of each contractor valid.
                    while (RsltSetDashC.next()) {

                        String Contractors = RsltSetDashC.getString("Contractor");
                        Contractor.add(Contractors);

                        int temp = (RsltSetDashC.getInt("Closed"));
                        Closed.add(new BarEntry(1f, temp));

                        int temp2 = (RsltSetDashC.getInt("ReOpen"));
                        ReOpen.add(new BarEntry(2f, temp2));

                        int temp3 = (RsltSetDashC.getInt("New"));
                        New.add(new BarEntry(3f, temp3));

                        int temp4 = (RsltSetDashC.getInt("Overdue"));
                        Overdue.add(new BarEntry(4f, temp4));

                        int temp5 = (RsltSetDashC.getInt("Conditional"));
                        Conditional.add(new BarEntry(5f, temp5));

                        int temp6 = (RsltSetDashC.getInt("Completed"));
                        Completed.add(new BarEntry(6f, temp6));
                    }
                } catch (Exception ex) {
                    // An error during the query or while reading rows gives result 0, so
                    // Download_Done shows the retry message instead of the chart.
                    return 0;
                }
            }

            try {
                pCon.close();
            } catch (SQLException throwables) {
                throwables.printStackTrace();
            }
            return 1;
        }


        @Override
        protected void onProgressUpdate(Integer... progress) {
            progress[0].intValue();
        }

        @Override
        protected void onPostExecute(Integer result) {
            // onPostExecute runs on the UI thread, so Download_Done can touch the chart and read
            // the lists the background thread filled.
            Download_Done(result);
        }
    }

    /**
     * Maps an axis value to a label by truncating it to an array index. For example, 2.7 gives
     * index 2.
     */
    public class MyXAxisValueFormatter implements IAxisValueFormatter {

        private String[] mValues;

        public MyXAxisValueFormatter(String[] values) {
            this.mValues = values;
        }

        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            // "value" represents the position of the label on the axis (x or y)
            return mValues.length > (int) value ? mValues[(int) value] :"";
        }
    }
}
