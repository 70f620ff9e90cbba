/*
 * Shows a horizontal bar chart with how many checklists of the active project are closed, new or
 * re-opened. onCreate sets up the chart and fills it with random sample bars. Each onResume starts
 * DownloadData, which connects to SQL Server through the jTDS JDBC driver, runs three COUNT
 * queries and stores the results in the fields x, y and z. onPostExecute passes a result code to
 * Download_Done, which either shows an error message or calls Show to rebuild the chart from those
 * three fields.
 */
package com.garbemex.activities;

import static android.content.ContentValues.TAG;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.garbemex.classes.QCHelper;
import com.garbemex.qcop.m3m2.R;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

public class QCGraphchklistHBargraph extends Activity {

    HorizontalBarChart hbarchart;
    /**
     * x, y and z hold the closed, new and re-open counts. DownloadData writes them on its worker
     * thread, and Show reads them on the main thread only after onPostExecute.
     */
    int x;
    int y;
    int z;

    int value1,value2,value3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.qcgraphchklisthbargraph);
        hbarchart = findViewById(R.id.hbarchart);
        hbarchart.setDrawValueAboveBar(true);
        hbarchart.setFitBars(true);

        // Six random bars fill the chart until a successful download lets Show replace the chart
        // data.
        setData(6, 50);

    }
    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs on first start and again on each return to the foreground, so the counts
        // are queried again every time the activity comes back.
        GetChecklistNumber();
    }
    /**
     * Builds three data sets of one bar each, all at x = 1, so that groupBars below can lay them
     * side by side as a single group labelled "Checklists". The toast first shows the raw counts.
     */
    private void Show() {
        Toast.makeText(getApplicationContext(), "Closed = "+x+"New = "+y+"Re-Open = "+z, Toast.LENGTH_LONG).show();

        Log.d(TAG, "onCreate: Start");
        hbarchart = findViewById(R.id.hbarchart);

        Description description = new Description();
        description.setText("Checklist status");
        hbarchart.setDescription(description);

        ArrayList <BarEntry> yaxis = new ArrayList<>();
        yaxis.add(new BarEntry(1f,x));

        ArrayList <BarEntry>yaxis1 = new ArrayList<>();
        yaxis1.add(new BarEntry(1f,y));

        ArrayList <BarEntry>yaxis2= new ArrayList<>();
        yaxis2.add(new BarEntry(1f,z));


        BarDataSet barDataSet1 = new BarDataSet(yaxis,"Closed");
        barDataSet1.setColor(Color.parseColor("#F44336"));

        BarDataSet barDataSet2 =  new BarDataSet(yaxis1,"New");
        barDataSet2.setColors(new int[] { Color.parseColor("#9C27B0") });

        BarDataSet barDataSet3 =  new BarDataSet(yaxis2,"Re-Open");
        barDataSet3.setColors(new int[] { Color.parseColor("#800080") });

        BarData data2 = new BarData(barDataSet1,barDataSet2,barDataSet3);


        hbarchart.setData(data2);

        String[] labelGr = new String[]{"Checklists"};
        XAxis xAxis = hbarchart.getXAxis();
        xAxis.setValueFormatter(new IndexAxisValueFormatter(labelGr));

        YAxis yAxis = hbarchart.getAxisLeft();
        // The value axis starts at zero, so each bar's length is proportional to its count and is
        // not measured from the smallest count.
        yAxis.setAxisMinimum(0f);

        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        xAxis.setGranularity(1f);
        // A centred label sits in the middle of its group rather than at the group's left edge.
        xAxis.setCenterAxisLabels(true);
        xAxis.setGranularityEnabled(true);

        float groupSpace = 0.30f;
        float barSpace = 0.02f;
        float barWidth = 0.15f;

        data2.setBarWidth(barWidth);
        hbarchart.getXAxis().setAxisMinimum(0);
        // The group width is 3 data sets x (0.15 bar + 0.02 space) + 0.30 group space = 0.81, the
        // axis maximum for the one group.
        hbarchart.getXAxis().setAxisMaximum(0 + hbarchart.getBarData().getGroupWidth(groupSpace, barSpace));
        // groupBars moves the bars from their x value 1 into a group starting at x = 0. It
        // uses the bar width set just above, so setBarWidth must come first.
        hbarchart.groupBars(0, groupSpace, barSpace);

        hbarchart.invalidate();

    }


    /**
     * Fills the chart with count entries at x = 0, 10, 20 and so on, each with a random height in
     * [0, range). For example, count 6 and range 50 give x values 0 to 50, all below 50 in height.
     * Both sets are built from the same list, so the two data sets show identical values.
     */
    private void setData(int count, int range) {

        ArrayList<BarEntry> values = new ArrayList<>();

        for (int i = 0; i < count; i++) {
            float val = (float) (Math.random() * range);
            values.add(new BarEntry(i*10, val));
        }

        BarDataSet set1 = new BarDataSet(values, "Data set1");
        set1.setColors(ColorTemplate.COLORFUL_COLORS);

        BarDataSet set2 = new BarDataSet(values,"Data set2");
        set2.setColors(ColorTemplate.COLORFUL_COLORS);


        BarData data = new BarData(set1, set2);
        hbarchart.setData(data);
        int barW= 5;
        data.setBarWidth(barW);
        // Groups the bars starting at x = 1, with group space 0.1 and bar space 10, using the bar
        // width of 5 set just before.
        hbarchart.groupBars(1, 0.1f, 10);
    }
    public void GetChecklistNumber() {

        DownloadData dataTask = new DownloadData();
        dataTask.execute(true, true, true);
    }
    public class DownloadData extends AsyncTask<Boolean, Integer, Integer> {

        /**
         * Returns -1 if the driver cannot be loaded or the connection fails, 0 if any query or
         * number parse fails, and 1 once all three counts are stored.
         * QCHelper.IsConnectedToCentralServer is reset to false first and set to true only after a
         * connection exists.
         */
        @Override
        protected Integer doInBackground(Boolean... booleans) {
            QCHelper.IsConnectedToCentralServer = false;
            Connection cnnGlobal = null;

            try {
                // Loading the jTDS driver class registers it with DriverManager, so getConnection
                // can handle the connection string that follows.
                Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
                String cnnString = QCHelper.GetSQLServerConnectionString();
                cnnGlobal = DriverManager.getConnection(cnnString);
            } catch (Exception ex) {
                return -1;
            }
            if (cnnGlobal != null) {
                Statement stmt = null;
                try {
                    QCHelper.IsConnectedToCentralServer = true;
                    // connected..now perform operations
                    stmt = cnnGlobal.createStatement();

                    int prjID = 0;
                    String sql = "";

                    prjID = QCHelper.ActiveProject.PID;

                    // The condition text starts with a space because the SELECT string it is
                    // appended to ends in "WHERE" with no space after it. The project id comes
                    // from QCHelper.ActiveProject.
                    sql = " PrjID =" + prjID;
                    sql += " AND Status ='Closed'";
                    sql += " AND Contractor =175";

                    String sql2 =  "SELECT COUNT(InternalID) AS Closed FROM tblQaWorkMain WHERE";
                    sql2 = sql2 + sql;
                    ResultSet rs2 = stmt.executeQuery(sql2);
                    String number = "";
                    // COUNT yields one row, and the loop keeps the last value read. If no row came
                    // back, number stays "", Integer.valueOf throws, and the catch below returns
                    // 0.
                    while(rs2.next())
                    {
                        number = rs2.getString("Closed");
                    }

                    x = Integer.valueOf(number);


                    String sql3 =  " PrjID =" + prjID;
                    sql3 += " AND Status ='New'";
                    sql3 += " AND Contractor =175";
                    String sql2b =  "SELECT COUNT(InternalID) AS New FROM tblQaWorkMain WHERE";
                    sql2b = sql2b + sql3;
                    ResultSet rs2b = stmt.executeQuery(sql2b);
                    String number2 = "";
                    while(rs2b.next())
                    {
                        number2 = rs2b.getString("New");
                    }
                    y = Integer.valueOf(number2);

                    String sql4 =  " PrjID =" + prjID;
                    sql4 += " AND Status ='Re-open'";
                    sql4 += " AND Contractor =175";

                    String sql2c =  "SELECT COUNT(InternalID) AS ReOpen FROM tblQaWorkMain WHERE";
                    sql2c = sql2c + sql4;
                    ResultSet rs2c = stmt.executeQuery(sql2c);
                    String number3 = "";
                    while(rs2c.next())
                    {
                        number3 = rs2c.getString("ReOpen");
                    }
                    z = Integer.valueOf(number3);

                } catch (Exception e) {
                    // A failure in any of the three queries or parses lands here. Counts already
                    // assigned before the failure keep their new values.
                    return 0; // problem in data retreive
                }
            }
            // Closing has its own try, so a failure to close is only printed and the result stays
            // 1.
            try {
                cnnGlobal.close();
            } catch (SQLException throwables) {
                // quitely
                throwables.printStackTrace();
            }
            return 1; // success
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            int value = values[0];
        }


        @Override
        protected void onPostExecute(Integer value) {

           Download_Done(value);
        }
    }
    /**
     * Code -1 shows the no-internet message, 0 shows a generic retry message, and any other value
     * draws the chart through Show.
     */
    private void Download_Done(int intErrCode) {
        if (intErrCode == -1) {
            QCHelper.ShowNoInternetMessage(QCGraphchklistHBargraph.this);
        } else if (intErrCode == 0) {
            QCHelper.ShowInformationMessage(QCGraphchklistHBargraph.this, "Some error. Please try again.");
        } else {
            Show();
            // success
        }
    }
}
