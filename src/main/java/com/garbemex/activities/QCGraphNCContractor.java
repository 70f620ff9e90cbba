/*
 * Shows a grouped bar chart of the active project's observations per contractor, split into
 * Closed, ReOpen, New, Open and Completed counts, read over JDBC from a SQL Server database.
 * onCreate sets up the chart, installs a swipe listener that switches to the tower or pie chart
 * screen, and starts DownloadData. The task fills the five entry lists and the Contractor label
 * list in the background. onPostExecute then passes a result code to Download_Done, which shows a
 * message for -1 or 0 and otherwise builds and groups the bars. These lists are fields shared by
 * both threads, and the UI thread reads them only after the task has finished.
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
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.garbemex.classes.QCHelper;
import com.garbemex.qcop.m3m2.R;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

public class QCGraphNCContractor extends Activity {
    BarChart barChartS;

    /**
     * Each status list gets one entry per contractor row, in query order. The label for that row
     * sits at the same index in Contractor.
     */
    ArrayList<BarEntry> Closed = new ArrayList<>();
    ArrayList<BarEntry> ReOpen = new ArrayList<>();
    ArrayList<BarEntry> New = new ArrayList<>();
    ArrayList<BarEntry> Open = new ArrayList<>();
    ArrayList<BarEntry> Completed = new ArrayList<>();
    ArrayList<String> Contractor = new ArrayList<>();
    ResultSet pRsltSetDashC;

    int x;
    int x1;
    int x2;
    int x3;
    int a;
    int y;
    int y1;
    int y2;
    int y3;
    int b;
    int z;
    int z1;
    int z2;
    int z3;
    int c;
    float touchDownX;
    float touchUpX;
    float touchDownY;
    float touchUpY;
    int p;
    int contractorCount;
    /**
     * Reset to 0 when the first finger touches and set to 2 when a second finger touches. Lifting
     * fingers after a multi-finger gesture is therefore never treated as a swipe.
     */
    int pointerCount = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qcgraphnccontractor);
        barChartS = (BarChart) findViewById(R.id.barchartConNC);
        Description desp=new Description();
        desp.setText("");
        barChartS.setDescription(desp);
        barChartS.setDrawBarShadow(false);
        barChartS.setDrawValueAboveBar(true);
        barChartS.setMaxVisibleValueCount(1000);
        barChartS.setPinchZoom(false);
        barChartS.setDrawGridBackground(true);
        barChartS.setFitBars(true);
        barChartS.getAxisRight().setEnabled(false);
        barChartS.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v,MotionEvent event) {
                // Masking strips the pointer index bits, so ACTION_POINTER_DOWN matches whichever
                // finger is added.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_UP:
                        if(pointerCount == 0) {
                            touchUpX = event.getX();
                            touchUpY = event.getY();
                            // A swipe to the left opens the tower graph and a swipe to the right
                            // opens the pie chart. If the horizontal movement is within the touch
                            // slop or is not larger than the vertical movement, nothing happens.
                            float moveX = Math.abs(touchUpX - touchDownX);
                            boolean horizontalSwipe = moveX > ViewConfiguration.get(v.getContext()).getScaledTouchSlop()
                                    && moveX > Math.abs(touchUpY - touchDownY);
                            if (horizontalSwipe && touchDownX > touchUpX) {
                                Intent ec = new Intent(getApplicationContext(), QCGraphNCTower.class);
                                startActivity(ec);
                                // This screen is finished after switching, so swiping back and
                                // forth between graphs does not pile screens onto the back stack.
                                finish();
                            } else if (horizontalSwipe && touchDownX < touchUpX) {
                                Intent ec = new Intent(getApplicationContext(), QCGraphNCPiechart.class);
                                startActivity(ec);
                                finish();
                            }
                        }
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        pointerCount = 2;
                        break;
                    case MotionEvent.ACTION_DOWN:
                        touchDownX = event.getX();
                        touchDownY = event.getY();
                        pointerCount = 0;
                        break;

                }
                // Returning false leaves the event to the chart as well, so its own touch handling
                // still runs.
                return false;
            }
        });
        // The data is fetched once per instance. onResume does not reload it.
        GetChecklistNumber();
    }
    public void btnHomeScreen_click(View view) {
        Intent ec = new Intent(getApplicationContext(),Graphoptions.class);
        startActivity(ec);
        finish();
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    public void GetChecklistNumber() {
        DownloadData downloadData = new DownloadData();
        downloadData.execute(true,true,true);
    }

    /**
     * The output comes from DownloadData: -1 means no connection could be made, 0 means the query
     * failed, and 1 means the lists are filled, possibly with no rows.
     */
    private void Download_Done(int output) {
        if (output == -1)
        {
            QCHelper.ShowNoInternetMessage(this);
        } else if (output == 0)
        {
            QCHelper.ShowInformationMessage(this, "Some error. Please try again.");
        } else {
            BarDataSet set3, set1, set2, set4,set5;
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

            // Within each contractor group, groupBars places the bars in this data set order:
            // Closed, New, ReOpen, Open, Completed.
            BarData data = new BarData(set1, set3, set2, set4, set5);
            barChartS.setData(data);
            YAxis leftAxis = barChartS.getAxis(YAxis.AxisDependency.LEFT);
            leftAxis.setGranularity(1f); // only intervals of 1
            leftAxis.setGranularityEnabled(true);

            XAxis xAxis = barChartS.getXAxis();
            // Maps each x index to the contractor name at that position in Contractor.
            xAxis.setValueFormatter(new IndexAxisValueFormatter(Contractor));
            contractorCount = Contractor.size();

            barChartS.getAxisLeft().setAxisMinimum(0);

            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setGranularity(1f);
            xAxis.setCenterAxisLabels(true);
            xAxis.setGranularityEnabled(true);

            int groupCount = contractorCount;
            // With five sets, getGroupWidth(0.2, 0.02) is 5 × (0.15 + 0.02) + 0.2 = 1.05. For 3
            // contractors the x axis therefore ends at 3.15, and every group fits between 0 and
            // the maximum.
            data.setBarWidth(0.15f);

            barChartS.getXAxis().setAxisMinimum(0);
            barChartS.getXAxis().setAxisMaximum(0 + barChartS.getBarData().getGroupWidth(0.2F, 0.02F) * groupCount);
            // groupBars rewrites every entry's x position starting at 0. The fixed x values 1 to 5
            // set in the task are replaced here.
            barChartS.groupBars(0, 0.2F, 0.02F);
            barChartS.invalidate();
        }
    }


    public class DownloadData extends AsyncTask<Boolean, Integer, Integer> {
        @Override
        protected Integer doInBackground(Boolean... params) {
            Connection connection;

            // Cleared first and set true only once a connection exists, so a failed attempt leaves
            // the flag false.
            QCHelper.IsConnectedToCentralServer = false;

            try {
                // Loading the jTDS driver class registers it with DriverManager. If loading the
                // driver or connecting throws, the task returns -1, which Download_Done reports as
                // a missing internet connection.
                Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
                connection = DriverManager.getConnection(QCHelper.GetSQLServerConnectionString());
            } catch (Exception ex) {
                return -1;
            }

            if (connection != null) {
                try {
                    QCHelper.IsConnectedToCentralServer = true;

                    String sql = "";

                    // The active project ID is placed in a T-SQL variable. The query returns one
                    // row per contractor of that project, with the total raised and a count for
                    // each status.
                    sql = "Declare @PrjID int =" + QCHelper.ActiveProject.PID + "\n" +
                            "SELECT Max(C.compCode) Contractor, Count(*) As Raised,\n" +
                            "                          SUM(CASE WHEN Q.Status='Closed' THEN 1 ELSE 0 END) As Closed,\n" +
                            "                          SUM(CASE WHEN Q.Status='Re-Open' THEN 1 ELSE 0 END) As ReOpen,\n" +
                            "                          SUM(CASE WHEN Q.Status='New' THEN 1 ELSE 0 END) As New,\n" +
                            "                          SUM(CASE WHEN Q.Status='Open' THEN 1 ELSE 0 END) As Opencase,\n" +
                            "                          SUM(CASE WHEN Q.Status='Completed' THEN 1 ELSE 0 END) As Completed\n" +
                            "                       FROM tblObsWorkMain Q\n" +
                            "                       INNER JOIN tblProject P ON P.PID = Q.PrjID\n" +
                            "                       INNER JOIN tblCompany C ON C.compID = Q.Contractor\n" +
                            "                       WHERE PrjID = @PrjID\n" +
                            "                       Group By PrjID, Contractor";
                    Statement st = connection.createStatement();

                    ResultSet resultSet = st.executeQuery(sql);
                    while (resultSet.next()) {
                        String description = resultSet.getString("Contractor");
                        Contractor.add(description);

                        // Each status gets a fixed x value from 1 to 5. groupBars later replaces
                        // these positions.
                        int c = resultSet.getInt("Closed");
                        int m = 1;
                        Closed.add(new BarEntry(m, c));

                        int o = resultSet.getInt("ReOpen");
                        int l = 2;
                        ReOpen.add(new BarEntry(l, o));

                        int n = resultSet.getInt("New");
                        int k = 3;
                        New.add(new BarEntry(k, n));

                        int z = resultSet.getInt("Opencase");
                        int j = 4;
                        Open.add(new BarEntry(j, z));

                        int a = resultSet.getInt("Completed");
                        int e = 5;
                        Completed.add(new BarEntry(e, a));
                    }

                } catch (Exception ex) {
                    // Any failure while querying or reading rows returns 0, which Download_Done
                    // reports as a general error.
                    return 0;
                }
            }
            try {
                connection.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            // 1 is also returned when the query yields no rows. Download_Done then sets empty data
            // with an x axis maximum of 0.
            return 1;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            int n = values[0];
        }

        @Override
        protected void onPostExecute(Integer integer) {
            int output = integer;

            Download_Done(output);
        }
    }

}
