/*
 * Shows each contractor's QA work items for the active project as one stacked bar split into five
 * status segments, and a tap on a segment opens the matching items. DownloadData queries SQL
 * Server in the background and adds one stacked entry and one label per contractor. Download_Done
 * then calls Show to build the chart and its tap listener. A tap stores the contractor label in
 * QCHelper.Tower and the segment index in Stat. DownloadNewData uses both to copy that
 * contractor's rows for the chosen status into a local SQLite table, and DownloadNew_Done then
 * opens the online report screen.
 */
package com.garbemex.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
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
import com.garbemex.tables.tblCompanyArrayList;
import com.garbemex.tables.tblQaWorkMainArrayList_Online;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

public class QCGraphQAContractorStacked extends Activity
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
     * Only Closed is filled in this class. It holds one stacked entry per contractor, in the same
     * order as the labels in Contractor.
     */
    ArrayList<BarEntry> Closed = new ArrayList<>();
    ArrayList<BarEntry> ReOpen = new ArrayList<>();
    ArrayList<BarEntry> New = new ArrayList<>();
    ArrayList<BarEntry> Open = new ArrayList<>();
    ArrayList<BarEntry> Completed = new ArrayList<>();
    ArrayList<String> Contractor = new ArrayList<>();
    /**
     * The stack index of the last tapped segment, kept as text. It is written on the UI thread and
     * read by DownloadNewData on its background thread.
     */
    String Stat = "";
    /**
     * Set in onCreate and used as the Context for messages and for the local database from the
     * task callbacks.
     */
    Activity _activity;

    BarChart barChartC ;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qcgraphqacontractorstacked);


        _activity = this;
        barChartC = (BarChart) findViewById(R.id.barchartContrQA);
        barChartC.setDrawBarShadow(false);
        barChartC.setDrawValueAboveBar(true);
        // Value labels are drawn on up to 1000 bars; above that count the chart leaves them out.
        barChartC.setMaxVisibleValueCount(1000);
        barChartC.setPinchZoom(false);
        barChartC.setDrawGridBackground(false);
        barChartC.setFitBars(true);
        barChartC.getAxisRight().setEnabled(false);
        // Starts the per-contractor download; Show runs only after it succeeds.
        GetChecklistNumberT();


    }


    @Override
    protected void onResume()
    {
        super.onResume();
    }

    public void GetChecklistNumberT()
    {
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
                // A failure to load the driver or to connect returns -1, which is reported as no
                // internet.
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

                    // Gives one row per contractor of the active project, with SUM(CASE ...)
                    // counting each of the five statuses. Other statuses are counted only in
                    // Raised.
                    String fetch_Tbl_SQL = "Declare @PrjID int =" + QCHelper.ActiveProject.PID + "\n" +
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
                    ResultSet resultSet = statement.executeQuery(fetch_Tbl_SQL);

                    while (resultSet.next())
                    {
                        // JDBC numbers rows from 1, so the first contractor's bar sits at x 0.6
                        // and the second at 1.6. The tap handler floors these back to 0 and 1,
                        // which are their label indexes in Contractor.
                        int row = resultSet.getRow();
                        String Tower = resultSet.getString("Contractor");
                        Contractor.add(Tower);
                        // Values are read in the order Closed, New, ReOpen, Opencase, Completed,
                        // which is the stack order. The colors, the stack labels and the stack
                        // indexes 0 to 4 in the tap handler all rely on this order.
                        float a=resultSet.getFloat("Closed");
                        float b=resultSet.getFloat("New");
                        float c=resultSet.getFloat("ReOpen");
                        float d=resultSet.getFloat("Opencase");
                        float e=resultSet.getFloat("Completed");

                        // i takes the values 0 and then 2, so the body runs once and adds exactly
                        // one entry per row.
                        for (int i = 0;i < 2;i++ ,i++)
                        {

                           Closed.add(new BarEntry(row - 0.4f, new float[]{a, b, c, d,e}));
                        }

                    }
                } catch (Exception e)
                {
                    // A query or read failure returns 0, which is shown as a generic error.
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

            // Also returns 1 when the project has no rows, which leaves an empty chart.
            return 1;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            int recordsUpdated = values[0];
        }

        @Override
        protected void onPostExecute(Integer result) {
            // onPostExecute runs on the UI thread, so Show can touch the chart.
            Download_Done(result);
        }

    }

    private void Download_Done(int result)
    {
        // Only success draws the chart. On -1 or 0 a message is shown and the chart stays empty.
        if (result == -1) {
            QCHelper.ShowNoInternetMessage(_activity);
        }
        else if (result == 0)
        {
            QCHelper.ShowInformationMessage(_activity, "Some error. Please try again.");
        }

        else
        {
             Show();

        }
    }
    public void Show()
    {

        // One color per stack segment, in the same order as the values in each entry and the stack
        // labels.
        ArrayList<Integer> colors = new ArrayList<>();

        colors.add(Color.parseColor("#3cb44b"));
        colors.add(Color.parseColor("#0082c8"));
        colors.add(Color.parseColor("#e6194b"));
        colors.add(Color.parseColor("#FF69B4"));
        colors.add(Color.parseColor("#ffe119"));


        // The empty set label leaves the legend to the five stack labels.
        BarDataSet set1 = new BarDataSet(Closed, "");
        set1.setColors(colors);
        set1.setDrawIcons(false);
        set1.setStackLabels(new String[]{"Closed", "New", "ReOpen", "Open", "Completed"});
        BarData data = new BarData(set1);
        data.setValueFormatter(new MyValueFormatter());


        barChartC.setOnChartValueSelectedListener(new OnChartValueSelectedListener()
        {
            @Override
            public void onValueSelected(Entry e, Highlight h)
            {
                String s = String.valueOf(e.describeContents());
                Log.d("I clicked on", s);
                String str = String.valueOf(e.describeContents());
                Log.e("LABEL", String.valueOf(((BarEntry) e).describeContents()));
                // Flooring undoes the 0.4 offset: an entry at x 1.6 gives 1, and the formatter
                // maps 1 to Contractor index 1. QCHelper.Tower must hold this label before
                // DownloadNewData starts, because FindTowerID reads it on the background thread.
                float i=(float)Math.floor(e.getX());
                QCHelper.Tower = barChartC.getXAxis().getValueFormatter().getFormattedValue(i,barChartC.getXAxis());

                // stack index of the tapped segment selects the status
                Stat=String.valueOf(h.getStackIndex());
                // Segment 0, Closed, only shows a toast and starts no download. Segments 1 to 4
                // each start DownloadNewData, which reads Stat to pick the status.
                if(Stat.equals("0"))
                {
                    Toast.makeText(getApplicationContext(),"Closed",Toast.LENGTH_LONG).show();
                }
                else if(Stat.equals("1"))
                {
                    Toast.makeText(getApplicationContext(),"New",Toast.LENGTH_LONG).show();
                    // The task reads Stat and QCHelper.Tower, not QCHelper.Status. Setting the
                    // status after execute therefore does not change what it downloads.
                    new DownloadNewData().execute(true);
                    QCHelper.Status = "New";
                }
                else if(Stat.equals("2"))
                {
                    Toast.makeText(getApplicationContext(),"Re-Open",Toast.LENGTH_LONG).show();
                    new DownloadNewData().execute(true);
                    QCHelper.Status = "Re-Open";
                }
                else if(Stat.equals("3"))
                {
                    Toast.makeText(getApplicationContext(),"Open",Toast.LENGTH_LONG).show();
                    new DownloadNewData().execute(true);
                    QCHelper.Status = "Open";
                }
                else if(Stat.equals("4"))
                {
                    Toast.makeText(getApplicationContext(), "Completed", Toast.LENGTH_LONG).show();
                    new DownloadNewData().execute(true);
                    QCHelper.Status = "Completed";
                }
            }

            @Override
            public void onNothingSelected() {

            }

        });

        barChartC.setData(data);

        YAxis leftAxisA =  barChartC.getAxis(YAxis.AxisDependency.LEFT);
        leftAxisA.setGranularity(1f);
        leftAxisA.setGranularityEnabled(true);

        Legend l = barChartC.getLegend();
        l.setPosition(Legend.LegendPosition.BELOW_CHART_RIGHT);
        // Bars grow upward over 1000 ms.
        barChartC.animateY(1000);


        XAxis xAxis = barChartC.getXAxis();

        xAxis.setValueFormatter(new IndexAxisValueFormatter(Contractor));
        contractorCount = Contractor.size();
        barChartC.getAxisLeft().setAxisMinimum(0f);

        xAxis.setCenterAxisLabels(true);

        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setGranularity(1f);
        xAxis.setCenterAxisLabels(true);
        xAxis.setGranularityEnabled(true);
        // The later setAxisMinimum(0f) replaces this minimum, so the axis runs from 0 to the
        // largest x plus 4. With three contractors the last entry is at 2.6 and the axis ends at
        // 6.6.
        xAxis.setAxisMinimum(data.getXMin()+4);
        xAxis.setAxisMaximum(data.getXMax()+4);
        xAxis.setAxisMinimum(0f);

        // Each bar is half a unit wide, so a bar centred at 0.6 covers 0.35 to 0.85.
        data.setBarWidth(0.5f);

        barChartC.invalidate();

    }

    /**
     * Gets the ID that DownloadNewData matches against the Contractor column, by passing the label
     * in QCHelper.Tower to tblCompanyArrayList.GetLevelID. It runs on DownloadNewData's background
     * thread and returns 0 if the lookup throws SQLException.
     */
    private int FindTowerID()
    {
        int x = 0;
        // Changes a shared static path before the company table is opened; any code that reads it
        // later sees the master path.
        QCHelper.PathFileDbQCop = QCHelper.PathMasterDbQCop;

        tblCompanyArrayList groups = new tblCompanyArrayList(this);
        try
        {
            groups.open();
            x = groups.GetLevelID(QCHelper.Tower);
            groups.close();
        } catch (SQLException e)
        {
            e.printStackTrace();
        }

        return x;
    }
    public void btnHomeScreen_click(View view)
    {
        // Returns to the graph options screen and closes this one.
        Intent main = new Intent(getApplicationContext(), Graphoptions.class);
        startActivity(main);
        finish();
    }
    public class DownloadNewData extends AsyncTask<Boolean, Integer, Integer>
    {
        @Override
        protected Integer doInBackground(Boolean... boolTasks)
        {
            // The shared static flag is cleared first and set again only once a connection opens.
            QCHelper.IsConnectedToCentralServer = false;

            Connection connection = null;
            try
            {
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

                    Statement statement = connection.createStatement();

                    int projectID = QCHelper.ActiveProject.PID;
                    // The ID comes from a local lookup on this background thread. A failed lookup
                    // gives 0, which still goes into the query.
                    int compID = FindTowerID();

                    String cond = "";
                    tblQaWorkMainArrayList_Online qaworkList_Online_Sent = null;

                    // The branches differ only in the status text. For example, with project 7,
                    // contractor 12 and Stat 1 the query is SELECT * FROM tblQaWorkMain WHERE
                    // PrjID =7 AND Status ='New' AND Contractor=12.
                    if (Stat.equals("1"))
                    {
                        cond = " PrjID =" + projectID + " AND Status ='New' AND Contractor=" + compID;
                        ResultSet rsa = statement.executeQuery("SELECT * FROM tblQaWorkMain WHERE" + cond);
                        qaworkList_Online_Sent = new tblQaWorkMainArrayList_Online(_activity.getApplicationContext());
                        qaworkList_Online_Sent.open();
                        // Existing local rows are cleared before the export, so the local table
                        // holds only the latest selection.
                        qaworkList_Online_Sent.deleteAllData();
                        qaworkList_Online_Sent.ExportDBDataToSQLite(rsa);
                        qaworkList_Online_Sent.close();
                    }
                    else if (Stat.equals("2"))
                    {
                        cond = " PrjID =" + projectID + " AND Status ='Re-Open' AND Contractor=" + compID;
                        ResultSet rsa = statement.executeQuery("SELECT * FROM tblQaWorkMain WHERE" + cond);
                        qaworkList_Online_Sent = new tblQaWorkMainArrayList_Online(_activity.getApplicationContext());
                        qaworkList_Online_Sent.open();
                        qaworkList_Online_Sent.deleteAllData();
                        qaworkList_Online_Sent.ExportDBDataToSQLite(rsa);
                        qaworkList_Online_Sent.close();

                    }
                    else if (Stat.equals("3"))
                    {
                        cond = " PrjID =" + projectID + " AND Status ='Open' AND Contractor=" + compID;
                        ResultSet rsa = statement.executeQuery("SELECT * FROM tblQaWorkMain WHERE" + cond);
                        qaworkList_Online_Sent = new tblQaWorkMainArrayList_Online(_activity.getApplicationContext());
                        qaworkList_Online_Sent.open();
                        qaworkList_Online_Sent.deleteAllData();
                        qaworkList_Online_Sent.ExportDBDataToSQLite(rsa);
                        qaworkList_Online_Sent.close();
                    }
                    else if (Stat.equals("4"))
                    {
                        cond = " PrjID =" + projectID + " AND Status ='Completed' AND Contractor=" + compID;
                        ResultSet rsa = statement.executeQuery("SELECT * FROM tblQaWorkMain WHERE" + cond);
                        qaworkList_Online_Sent = new tblQaWorkMainArrayList_Online(_activity.getApplicationContext());
                        qaworkList_Online_Sent.open();
                        qaworkList_Online_Sent.deleteAllData();
                        qaworkList_Online_Sent.ExportDBDataToSQLite(rsa);
                        qaworkList_Online_Sent.close();
                    }

                } catch (Exception e)
                {
                    // Any failure, including one in the local copy, returns 0. If it happens after
                    // deleteAllData, the old local rows are already gone.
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

            // Also returns 1 when Stat matched no branch and nothing was copied.
            return 1;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            int recordsUpdated = values[0];
        }

        @Override
        protected void onPostExecute(Integer result) {
            DownloadNew_Done(result);

        }
    }
    private void DownloadNew_Done(int result)
    {
        // Only a successful copy opens the report. This activity is not finished, so Back returns
        // to the chart.
        if (result == -1) {
            QCHelper.ShowNoInternetMessage(_activity);
        }
        else if (result == 0)
        {
            QCHelper.ShowInformationMessage(_activity, "Some error. Please try again.");
        }

        else
        {
            Intent r = new Intent(this, QCGraphQaOnlineReport_Contractor.class);
            startActivity(r);
        }
    }
}
