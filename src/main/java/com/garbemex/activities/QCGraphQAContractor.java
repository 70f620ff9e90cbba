/*
 * Shows a grouped bar chart of QA work items per contractor for the active project, with one bar
 * per status. onCreate styles the chart, attaches a swipe listener and starts DownloadData. Its
 * background step queries SQL Server through jTDS and fills the five BarEntry lists and the
 * Contractor label list in step, one element per result row. onPostExecute passes a result code to
 * Download_Done on the UI thread, which either shows a message or builds the grouped chart. A
 * horizontal swipe while the chart is not zoomed in replaces this screen with the tower graph or
 * the pie chart.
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

public class QCGraphQAContractor extends Activity
{

    //declaring variables
    ResultSet pRsltSetDashC;
    int position;
    int pointerCount = 0;
    float startX;
    float endX;
    float startY;
    float endY;
    int indexA, indexB, indexC;
    int posX, posY, posX1,posY1, posZ, posZ1, posX2, posY2, posZ2, posX3, posY3, posZ3;

    int contractorCount;

    /**
     * The five status lists and Contractor grow together, one element per query row, so index i in
     * each refers to the same contractor. DownloadData writes them on a background thread, and
     * Download_Done reads them only after that task has finished.
     */
    ArrayList<BarEntry> Closed = new ArrayList<>();
    ArrayList<BarEntry> ReOpen = new ArrayList<>();
    ArrayList<BarEntry> New = new ArrayList<>();
    ArrayList<BarEntry> Open = new ArrayList<>();
    ArrayList<BarEntry> Completed = new ArrayList<>();
    ArrayList<String> Contractor = new ArrayList<>();

    BarChart barChart;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qcgraphqacontractor);

        barChart = (BarChart) findViewById(R.id.barchartConQA);

        Description description = new Description();
        description.setText("");
        barChart.setDescription(description);

        barChart.setDrawBarShadow(false);
        barChart.setDrawValueAboveBar(true);

        // Value labels are drawn on up to 1000 bars; above that count the chart leaves them out.
        barChart.setMaxVisibleValueCount(1000);

        barChart.setPinchZoom(false);

        barChart.setDrawGridBackground(true);

        barChart.setFitBars(true);

        // Only the left axis shows counts, and Download_Done later pins it to start at 0 with
        // whole-number steps.
        barChart.getAxisRight().setEnabled(false);

        // horizontal swipe (when not zoomed) switches to the neighbouring graph
        barChart.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent m)
            {
                // The chart's current horizontal zoom factor, where 1 means not zoomed in. Swipes
                // are only read at that scale, so panning a zoomed chart does not switch screens.
                float sc=barChart.getScaleX();
                final int action = m.getAction();
                switch (action & MotionEvent.ACTION_MASK)
                {
                    case MotionEvent.ACTION_DOWN:
                    {
                        if(sc<=1)
                        {
                            startX = m.getX();
                            startY = m.getY();
                            // Reset on each new unzoomed touch, so an earlier pinch does not block
                            // the next swipe.
                            pointerCount = 0;
                        }
                        break;
                    }
                    case MotionEvent.ACTION_POINTER_DOWN:
                    {
                        // A second finger marks the gesture as multi-touch, and the ACTION_UP
                        // check then ignores it.
                        pointerCount = 2;
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    {
                        if (pointerCount == 0 && sc<=1)
                        {
                            endX = m.getX();
                            endY = m.getY();
                            // A right-to-left drag goes to the tower graph and a left-to-right
                            // drag to the pie chart. Movement within the touch slop does nothing,
                            // so a plain tap stays on this screen.
                            float slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
                            // With startX 500 and endX 200 the difference of 300 pixels exceeds
                            // the slop, so the tower graph opens.
                            if (startX - endX > slop)
                            {
                                {
                                    Intent i = new Intent(getApplicationContext(), QCGraphQATower.class);
                                    startActivity(i);
                                    // finish removes this activity, so the graph screens replace
                                    // one another instead of piling up on the back stack.
                                    finish();
                                }

                            } else if (endX - startX > slop)
                            {
                                {
                                    Intent i = new Intent(getApplicationContext(), QCGraphQAPiechart.class);
                                    startActivity(i);
                                    finish();
                                }
                            }
                        }
                    }
                }
                // Returning false leaves the event unconsumed, so the chart still handles its own
                // touch gestures.
                return false;
            }
        });
        GetChecklistNumber();
    }

    public void btnHomeScreen_click(View view)
    {
        // Returns to the graph options screen and closes this one.
        Intent i = new Intent(getApplicationContext(), Graphoptions.class);
        startActivity(i);
        finish();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    public void GetChecklistNumber()
    {
        // Starts the download on a background thread, and its result arrives in Download_Done.
        // Each run appends to the lists without clearing them, and onCreate starts it once per
        // activity instance.
        new DownloadData().execute(true, true, true);
    }

    public class DownloadData extends AsyncTask<Boolean, Integer, Integer>
    {
        @Override
        protected Integer doInBackground(Boolean... params)
        {
            // The shared static flag is cleared first and set again only once a connection opens.
            QCHelper.IsConnectedToCentralServer = false;

            Connection connection = null;
            try
            {
                // Loading the jTDS class registers its driver with DriverManager. Any failure here
                // or in getConnection returns -1, which Download_Done reports as no internet.
                Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
                String ConnURL = QCHelper.GetSQLServerConnectionString();
                connection = DriverManager.getConnection(ConnURL);

            } catch (Exception ex)
            {
                return -1;
            }

            if (connection != null)
            {
                try
                {
                    QCHelper.IsConnectedToCentralServer = true;

                    // Groups the tblQaWorkMain rows of the active project by contractor and counts
                    // each status with SUM(CASE ...), giving one row per contractor labelled by
                    // company code. For example, a contractor with 3 Closed and 2 New items gives
                    // Closed 3, New 2 and 0 for the other statuses.
                    String fetch_SQL = "Declare @PrjID int =" + QCHelper.ActiveProject.PID + "\n" +
                            "SELECT Max(C.compCode) Contractor, Count(*) As Raised, \n" +
                            "                     SUM(CASE WHEN Q.Status='Closed' THEN 1 ELSE 0 END) As Closed, \n" +
                            "                     SUM(CASE WHEN Q.Status='Re-Open' THEN 1 ELSE 0 END) As ReOpen,\n" +
                            "                     SUM(CASE WHEN Q.Status='New' THEN 1 ELSE 0 END) As New,\n" +
                            "                     SUM(CASE WHEN Q.Status='Open' THEN 1 ELSE 0 END) As Opencase,\n" +
                            "                     SUM(CASE WHEN Q.Status='Completed' THEN 1 ELSE 0 END) As Completed \n" +
                            "              FROM tblQaWorkMain Q\n" +
                            "                     INNER JOIN tblProject P ON P.PID = Q.PrjID \n" +
                            "                     INNER JOIN tblCompany C ON C.compID = Q.Contractor\n" +
                            "              WHERE PrjID = @PrjID\n" +
                            "              Group By PrjID, Contractor\n";

                    Statement statement = connection.createStatement();
                    ResultSet resultSet = statement.executeQuery(fetch_SQL);

                    while (resultSet.next())
                    {
                        String Tower = resultSet.getString("Contractor");
                        Contractor.add(Tower);
                        // The x values 1 to 5 do not last. groupBars in Download_Done sets each
                        // entry's x from its position in the list, so row order decides which
                        // contractor a bar group belongs to.
                        Closed.add(new BarEntry(1, resultSet.getInt("Closed")));

                        ReOpen.add(new BarEntry(2, (float)resultSet.getInt("ReOpen")));
                        New.add(new BarEntry(3, resultSet.getInt("New")));
                        Open.add(new BarEntry(4, resultSet.getInt("Opencase")));
                        Completed.add(new BarEntry(5, resultSet.getInt("Completed")));
                    }
                } catch (Exception e)
                {
                    // Any failure while querying or reading rows returns 0, which is shown as a
                    // generic error. Rows added before the failure stay in the lists.
                    return 0;
                }
            }

            try
            {
                connection.close();
            } catch (SQLException e)
            {
                e.printStackTrace();
            }

            // An empty result also returns 1 and leads to a chart with no groups.
            return 1;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            int recordsUpdated = values[0];
        }

        @Override
        protected void onPostExecute(Integer result) {
            // onPostExecute runs on the UI thread, so Download_Done may touch the chart.
            Download_Done(result);
        }

    }

    private void Download_Done(int result)
    {
        // -1 means no connection and 0 means a query failure; any other code draws the chart.
        if (result == -1) {
            QCHelper.ShowNoInternetMessage(QCGraphQAContractor.this);
        }
        else if (result == 0)
        {
            QCHelper.ShowInformationMessage(QCGraphQAContractor.this, "Some error. Please try again.");
        }

        else
        {
            BarDataSet set1 = new BarDataSet(Closed , "Closed");
            set1.setColor(Color.GREEN);
            BarDataSet set2 = new BarDataSet(ReOpen , "ReOpen");
            set2.setColors(new int[] { Color.RED });
            BarDataSet set3 = new BarDataSet(New , "New");
            set3.setColors(new int[] { Color.BLUE });
            BarDataSet set4 = new BarDataSet(Open, "Open");
            set4.setColor(Color.parseColor("#FF69B4"));
            BarDataSet set5 = new BarDataSet(Completed, "Completed");
            set5.setColors(new int[] { Color.YELLOW });

            // The order of the data sets sets the bar order inside each group: Closed, New,
            // ReOpen, Open, Completed.
            BarData data = new BarData(set1, set3, set2, set4, set5);
            barChart.setData(data);

            YAxis leftAxisA = barChart.getAxis(YAxis.AxisDependency.LEFT);
            leftAxisA.setGranularity(1f);
            leftAxisA.setGranularityEnabled(true);

            XAxis xAxis = barChart.getXAxis();
            // Labels are looked up by x value as an index into Contractor, so this list must stay
            // in the same order as the entries were added.
            xAxis.setValueFormatter(new IndexAxisValueFormatter(Contractor));
            contractorCount = Contractor.size();
            barChart.getAxisLeft().setAxisMinimum(0f);

            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setGranularity(1f);

            // Centred labels sit in the middle of each unit span, which groupBars fills with one
            // contractor's five bars.
            xAxis.setCenterAxisLabels(true);
            xAxis.setGranularityEnabled(true);

            // With 5 bars the group width is 5 × (0.15 + 0.02) + 0.15 = 1.0, so group i spans the
            // label index i. That width times the contractor count sets the axis end; for example,
            // 3 contractors give 3.
            float barSpace = 0.02f;
            float groupSpace = 0.15f;
            int groupCount = contractorCount;

            // The bar width must be set before the group width is computed below, because
            // getGroupWidth combines it with groupSpace and barSpace.
            data.setBarWidth(0.15f);


            barChart.getXAxis().setAxisMinimum(0);
            barChart.getXAxis().setAxisMaximum(0 + barChart.getBarData().getGroupWidth(groupSpace, barSpace) * groupCount);
            // Starts grouping at x 0, so group i begins at i and lines up with label i. invalidate
            // then redraws with the new data.
            barChart.groupBars(0, groupSpace, barSpace);
            barChart.invalidate();

        }
    }
}
