/*
 * Builds a stacked bar chart of the active project's observation records per contractor, and lets
 * a tap on a bar segment download that contractor's records of the tapped status. onCreate
 * configures the chart and starts DownloadData, which queries SQL Server over JDBC on a background
 * thread and fills the Contractor labels and the Closed entry list. Download_Done then calls Show
 * only on success. Show binds the data and installs a selection listener that stores the tapped
 * label in QCHelper.Tower and the stack index in Stat. DownloadNewData reads both to choose its
 * filter and then opens the report screen.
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
import com.garbemex.tables.tblNcWorkMainArrayList_Online;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

public class QCGraphNCContractorStacked extends Activity {
    Activity _activity;
    BarChart barChartC;


    float scaleT1, scaleT2;
    float scaleS1, scaleS2;
    ResultSet pRsltSetDashC;
    int pointerCount = 0;
    int contractorCount;
    /**
     * This list holds every stacked entry, one per contractor row, each with five values in the
     * order Closed, New, Re-Open, Open, Completed, which Show's stack labels and colors follow.
     */
    ArrayList<BarEntry> Closed = new ArrayList<BarEntry>();
    ArrayList<BarEntry> ReOpen = new ArrayList<BarEntry>();
    ArrayList<BarEntry> New = new ArrayList<BarEntry>();
    ArrayList<BarEntry> Open = new ArrayList<BarEntry>();
    ArrayList<BarEntry> Completed = new ArrayList<BarEntry>();
    /**
     * Contractor codes in result-set order; index k labels the bar whose x value floors to k, so
     * this list and the entry list must be filled in the same order.
     */
    ArrayList<String> Contractor = new ArrayList<String>();
    int valueA, valueB, valueC, pointIndex;
    int xPos, xPos1, xPos2, xPos3;
    int yPos, yPos1, yPos2, yPos3;
    int zPos, zPos1, zPos2, zPos3;
    /**
     * Stack index of the last tapped segment as a string, "0" to "4". It is written by the
     * listener on the UI thread and read by DownloadNewData to pick the status filter.
     */
    String Stat = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qcgraphnccontractorstacked);

        _activity = this;

        barChartC = (BarChart) findViewById(R.id.barchartContrNC);

        barChartC.setDrawBarShadow(false);
        barChartC.setDrawValueAboveBar(true);
        barChartC.setMaxVisibleValueCount(1000);
        barChartC.setPinchZoom(false);
        barChartC.setDrawGridBackground(false);

        barChartC.setFitBars(true);
        // Only the left axis is kept; Show sets its minimum to 0 and its granularity to 1 so
        // counts appear as whole numbers.
        barChartC.getAxisRight().setEnabled(false);

        // The chart stays empty until the download finishes and Download_Done calls Show.
        GetChecklistNumberT();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    public void GetChecklistNumberT() {
        DownloadData d = new DownloadData();
        // The Boolean arguments are not read by doInBackground.
        d.execute(true, true, true);
    }

    /**
     * Result codes for Download_Done: -1 when loading the driver or connecting fails, 0 when the
     * query or row reading throws, 1 otherwise.
     */
    public class DownloadData extends AsyncTask<Boolean, Integer, Integer> {

        @Override
        protected Integer doInBackground(Boolean... params) {
            Connection connection = null;
            ResultSet rsltSetDash = null;

            // The shared flag is cleared first and set to true only once a connection exists, so
            // other code sees false after a failed connect.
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
                    // One row per contractor of the project. Raised counts every record and each
                    // SUM counts one status, so a record with any other status adds to Raised but
                    // to no stack. Max(compCode) yields the single code of each contractor group.
                    // Raised is not read below.
                    String Query = "Declare @PrjID int =" + iPrjID + "\n" +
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
                    rsltSetDash = statement.executeQuery(Query);


                    while (rsltSetDash.next()) {

                        // getRow is 1-based, so the first contractor gets x = 1 - 0.4 = 0.6, the
                        // second 1.6, and so on.
                        int rowIndex = rsltSetDash.getRow();

                        String value = rsltSetDash.getString("Contractor");
                        // Labels are appended in the same loop as the entries, which keeps label
                        // index and row order aligned.
                        Contractor.add(value);

                        float cls = rsltSetDash.getFloat("Closed");
                        float now = rsltSetDash.getFloat("New");
                        float reo = rsltSetDash.getFloat("ReOpen");
                        float ope = rsltSetDash.getFloat("Opencase");
                        float comp = rsltSetDash.getFloat("Completed");


                        // The step adds 2, so the body runs once with i == 0 and each row yields
                        // exactly one stacked entry.
                        for (int i = 0; i < 2; i++, i++) {
                            if (i == 0) {
                                float groupSpacedown = 0.4f;
                                // Shifting by 0.4 makes floor(x) equal rowIndex - 1, the 0-based
                                // index into Contractor; for row 3, x is 2.6, floor gives 2, and
                                // the third code is the label. The order of the floats here must
                                // match the stack labels in Show.
                                Closed.add(new BarEntry(rowIndex + (-groupSpacedown), new float[]{cls, now, reo, ope, comp}));

                            }

                        }
                    }

                } catch (Exception e) {
                    // Any failure after connecting, including a null ActiveProject, reports 0;
                    // entries already added stay in the lists.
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
            // Runs on the UI thread, so Download_Done may touch the chart.
            Download_Done(result);
        }
    }


    /**
     * Binds the downloaded entries to the chart and sets up axes and tap handling. It must run
     * after DownloadData succeeds, because the x-axis formatter is built from Contractor at this
     * call.
     */
    public void Show() {


        ArrayList<Integer> colorArray = new ArrayList<Integer>();
        // Five colors, one per stack position in the order Closed, New, ReOpen, Open, Completed.
        colorArray.add(Color.parseColor("#3cb44b"));
        colorArray.add(Color.parseColor("#0082c8"));
        colorArray.add(Color.parseColor("#e6194b"));
        colorArray.add(Color.parseColor("#FF69B4"));
        colorArray.add(Color.parseColor("#ffe119"));


        BarDataSet barDataSet = new BarDataSet(Closed,"");
        barDataSet.setColors(colorArray);
        barDataSet.setDrawIcons(false);
        barDataSet.setStackLabels(new String[]{"Closed", "New", "ReOpen", "Open", "Completed"});

        BarData d = new BarData(barDataSet);

        d.setValueFormatter(new MyValueFormatter());
        barChartC.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {

                Log.d("I clicked on", String.valueOf(e.describeContents()));
                String Pointof = String.valueOf(e.describeContents());
                Log.e("LABEL", String.valueOf(((BarEntry) e).describeContents()));
                // Flooring the bar's x recovers the contractor index (0.6 becomes 0), and the axis
                // formatter turns that index into the contractor's code, which FindTowerID later
                // looks up.
                float index = (float) Math.floor(e.getX());
                QCHelper.Tower = barChartC.getXAxis().getValueFormatter().getFormattedValue(index, barChartC.getXAxis());



                // getStackIndex gives the tapped segment's position within the stack, matching the
                // value order of each entry: 0 is Closed through 4 is Completed.
                Stat = String.valueOf(h.getStackIndex());

                // Closed only shows a toast; the other four statuses start DownloadNewData, which
                // reads Stat to choose its filter.
                if (Stat.equals("0")) {
                    Toast.makeText(getApplicationContext(), "Closed", Toast.LENGTH_LONG).show();
                } else if (Stat.equals("1")) {
                    Toast.makeText(getApplicationContext(), "New", Toast.LENGTH_LONG).show();
                    DownloadNewData n = new DownloadNewData();
                    n.execute(true);
                    QCHelper.Status  = "New";
                } else if (Stat.equals("2")) {
                    Toast.makeText(getApplicationContext(), "Re-Open", Toast.LENGTH_LONG).show();
                    DownloadNewData n = new DownloadNewData();
                    n.execute(true);
                    QCHelper.Status  = "Re-Open";
                }
                else if (Stat.equals("3")) {
                    Toast.makeText(getApplicationContext(), "Open", Toast.LENGTH_LONG).show();
                    DownloadNewData n = new DownloadNewData();
                    n.execute(true);
                    QCHelper.Status  = "Open";
                } else if (Stat.equals("4")) {
                    Toast.makeText(getApplicationContext(), "Completed", Toast.LENGTH_LONG).show();
                    DownloadNewData n = new DownloadNewData();
                    n.execute(true);
                    QCHelper.Status  = "Completed";
                }
            }

            @Override
            public void onNothingSelected() {

            }
        });
        barChartC.setData(d);
        YAxis yAxis = barChartC.getAxis(YAxis.AxisDependency.LEFT);
        yAxis.setGranularity(1f);
        yAxis.setGranularityEnabled(true);
        Legend l = barChartC.getLegend();
        l.setPosition(Legend.LegendPosition.BELOW_CHART_RIGHT);
        barChartC.animateY(1000);


        XAxis xAxis = barChartC.getXAxis();
        // Index k of the contractor list is shown under the bar whose x floors to k.
        xAxis.setValueFormatter(new IndexAxisValueFormatter(Contractor));
        contractorCount = Contractor.size();

        barChartC.getAxisLeft().setAxisMinimum(0f);


        xAxis.setCenterAxisLabels(true);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setGranularity(1f);
        xAxis.setCenterAxisLabels(true);
        xAxis.setGranularityEnabled(true);

        // The later setAxisMinimum(0f) replaces this minimum, so only the maximum keeps the +4
        // offset: with three contractors XMax is 2.6 and the axis ends at 6.6.
        xAxis.setAxisMinimum(d.getXMin()+4);
        xAxis.setAxisMaximum(d.getXMax()+4);
        xAxis.setAxisMinimum(0f);
        // Bars 0.5 wide centered at 0.6, 1.6, and so on span 0.35 to 0.85 within each unit.
        d.setBarWidth(0.50f);



        barChartC.invalidate();

    }

    /**
     * Maps the tapped contractor code in QCHelper.Tower to an id through the local company table.
     * It returns 0 if the lookup throws SQLException, and that 0 then goes into the query filter.
     */
    private int FindTowerID() {

        // Points the shared database path at the master path before the company table wrapper is
        // created.
        QCHelper.PathFileDbQCop = QCHelper.PathMasterDbQCop;
        tblCompanyArrayList tblCompany = new tblCompanyArrayList(this);
        int n=0;
        try {
            tblCompany.open();
            n = tblCompany.GetLevelID(QCHelper.Tower);
            tblCompany.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return n;
    }

    /**
     * Returns to Graphoptions and finishes this activity so it does not stay on the back stack.
     */
    public void btnHomeScreen_click(View view) {

        startActivity(new Intent(getApplicationContext(), Graphoptions.class));
        finish();
    }

    /**
     * Downloads the records of one contractor and one status into the local online table; its
     * result codes match DownloadData: -1 connect failure, 0 error, 1 done.
     */
    public class DownloadNewData extends AsyncTask<Boolean, Integer, Integer> {

        @Override
        protected Integer doInBackground(Boolean... params) {
            Connection connection = null;
            ResultSet rsltSetN = null;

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
                    // The local company lookup runs here on the background thread, and the
                    // returned id filters the Contractor column.
                    int TowerName = FindTowerID();
                    // The branches differ only in the status literal. For any other Stat value no
                    // query runs, and the task still returns 1, which opens the report.
                    if(Stat.equals("1")){
                        String constraints = " PrjID =" + iPrjID + " AND Status ='New' AND Contractor=" + TowerName;
                        rsltSetN = statement.executeQuery("SELECT * FROM tblObsWorkMain WHERE" + constraints);
                        tblNcWorkMainArrayList_Online tblNCWorkOnline = new tblNcWorkMainArrayList_Online(_activity.getApplicationContext());
                        tblNCWorkOnline.open();
                        // The local table is emptied before the export so it holds only this
                        // contractor's records of the chosen status.
                        tblNCWorkOnline.deleteAllData();
                        tblNCWorkOnline.ExportDBDataToSQLite(rsltSetN);
                        tblNCWorkOnline.close();
                    }
                    else if(Stat.equals("2")){
                        String constraints = " PrjID =" + iPrjID + " AND Status ='Re-Open' AND Contractor=" + TowerName;
                        rsltSetN = statement.executeQuery("SELECT * FROM tblObsWorkMain WHERE" + constraints);
                        tblNcWorkMainArrayList_Online tblNCWorkOnline = new tblNcWorkMainArrayList_Online(_activity.getApplicationContext());
                        tblNCWorkOnline.open();
                        tblNCWorkOnline.deleteAllData();
                        tblNCWorkOnline.ExportDBDataToSQLite(rsltSetN);
                        tblNCWorkOnline.close();
                    }
                    else if(Stat.equals("3")){
                        String constraints = " PrjID =" + iPrjID + " AND Status ='Open' AND Contractor=" + TowerName;
                        rsltSetN = statement.executeQuery("SELECT * FROM tblObsWorkMain WHERE" + constraints);
                        tblNcWorkMainArrayList_Online tblNCWorkOnline = new tblNcWorkMainArrayList_Online(_activity.getApplicationContext());
                        tblNCWorkOnline.open();
                        tblNCWorkOnline.deleteAllData();
                        tblNCWorkOnline.ExportDBDataToSQLite(rsltSetN);
                        tblNCWorkOnline.close();
                    }
                    else if(Stat.equals("4")){
                        String constraints = " PrjID =" + iPrjID + " AND Status ='Completed' AND Contractor=" + TowerName;
                        rsltSetN = statement.executeQuery("SELECT * FROM tblObsWorkMain WHERE" + constraints);
                        tblNcWorkMainArrayList_Online tblNCWorkOnline = new tblNcWorkMainArrayList_Online(_activity.getApplicationContext());
                        tblNCWorkOnline.open();
                        tblNCWorkOnline.deleteAllData();
                        tblNCWorkOnline.ExportDBDataToSQLite(rsltSetN);
                        tblNCWorkOnline.close();
                    }


                } catch (Exception e) {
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
            DownloadNew_Done(result);
        }
    }

    /**
     * On success opens QCGraphNcOnlineReport_Contractor; on -1 or 0 it shows a message and stays
     * on this screen.
     */
    private void DownloadNew_Done(int result) {
        if (result == -1) {
            QCHelper.ShowNoInternetMessage(_activity);
        } else if (result == 0) {
            QCHelper.ShowInformationMessage(_activity, "Some error. Please try again.");
        } else {
            Intent i = new Intent(QCGraphNCContractorStacked.this, QCGraphNcOnlineReport_Contractor.class);
            startActivity(i);
        }
    }

    /**
     * Show runs only for result 1; on -1 or 0 the chart stays empty and a message is shown.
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
