package com.garbemex.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.garbemex.tables.tblHoStatusArrayList_Online;
import com.garbemex.tables.tblLevel1ArrayList;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * This activity shows a stacked bar per tower with the counts of handover rows for the active
 * project: key handed over (CRM and key both 'Y') and CRM handed over only (CRM 'Y', key 'N'), as
 * the handover pie chart counts them. Tapping a segment downloads the matching rows into the local
 * table and opens the handover report.
 */
public class QCGraphHOTower extends Activity {

    /**
     * Kept as a field so the tasks' result handlers can pass the activity to the message dialogs.
     */
    Activity _activity;

    BarChart barChartHO;
    /**
     * Handover holds one stacked entry per tower, and Location holds that tower's name at the same
     * index. DownloadData only ever appends to the two lists.
     */
    ArrayList<BarEntry> Handover = new ArrayList<>();
    ArrayList<String> Location = new ArrayList<>();
    /**
     * The KeyHandover value of the tapped segment: "Y" for key handed over, "N" for CRM handed
     * over only.
     */
    String KeyHandover = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qcgraphhotower);
        _activity = this;
        barChartHO = (BarChart) findViewById(R.id.barchartLocHO);
        barChartHO.setDrawBarShadow(false);
        barChartHO.setDrawValueAboveBar(true);
        // Value labels are drawn only while the number of visible entries stays under this limit.
        barChartHO.setMaxVisibleValueCount(1000);
        barChartHO.setPinchZoom(false);
        barChartHO.setDrawGridBackground(false);
        barChartHO.setFitBars(true);
        barChartHO.getAxisRight().setEnabled(false);
        // The chart stays empty until the download finishes. Show runs only when the task returns
        // 1.
        GetHandoverNumberT();
    }

    public void GetHandoverNumberT() {
        DownloadData taskDownload = new DownloadData();
        // The three flags are not read by the task.
        taskDownload.execute(true, true, true);
    }

    public void Show() {

        // Green for KeyHandover, yellow for CRMHandover, as in the pie chart.
        ArrayList<Integer> colors = new ArrayList<>();
        colors.add(Color.GREEN);
        colors.add(Color.YELLOW);

        BarDataSet barDataSet = new BarDataSet(Handover, "");
        barDataSet.setColors(colors);
        barDataSet.setDrawIcons(false);
        // The order of the stack labels and colours must match the order of the values in each
        // BarEntry: KeyHandover, CRMHandover. The tap handler maps the stack index by this order.
        barDataSet.setStackLabels(new String[] { "KeyHandover", "CRMHandover" });

        BarData barData = new BarData(barDataSet);

        barData.setValueFormatter(new MyValueFormatter());
        barChartHO.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                // Flooring the x value turns the 0.6 offset back into the index of the Location
                // entry that labels this bar.
                float xAxisIndexRounded = (float) Math.floor(e.getX());
                // The tower name becomes QCHelper.Tower, which FindTowerID later turns into the
                // Level1ID for the row query.
                QCHelper.Tower = barChartHO.getXAxis().getValueFormatter().getFormattedValue(xAxisIndexRounded, barChartHO.getXAxis());

                // KeyHandover is assigned before execute, so the task reads the tapped segment.
                if (h.getStackIndex() == 0) {
                    Toast.makeText(getApplicationContext(), "KeyHandover", Toast.LENGTH_LONG).show();
                    KeyHandover = "Y";
                    new DownloadNewData().execute(true);
                }
                else if (h.getStackIndex() == 1) {
                    Toast.makeText(getApplicationContext(), "CRMHandover", Toast.LENGTH_LONG).show();
                    KeyHandover = "N";
                    new DownloadNewData().execute(true);
                }
            }

            @Override
            public void onNothingSelected() {

            }
        });

        barChartHO.setData(barData);

        YAxis yAxisLeft = barChartHO.getAxis(YAxis.AxisDependency.LEFT);
        yAxisLeft.setGranularity(1f);
        yAxisLeft.setGranularityEnabled(true);

        barChartHO.getLegend().setPosition(Legend.LegendPosition.BELOW_CHART_RIGHT);
        barChartHO.animateY(1000);

        //for location names

        XAxis xAxis = barChartHO.getXAxis();
        // The formatter maps an x value to a Location entry by index, so each bar's x must floor
        // to its tower's index.
        xAxis.setValueFormatter(new IndexAxisValueFormatter(Location));

        barChartHO.getAxisLeft().setAxisMinimum(0f);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setGranularity(1);
        xAxis.setCenterAxisLabels(true);
        xAxis.setGranularityEnabled(true);
        // The axis runs past the last bar; with three towers at 0.6, 1.6 and 2.6 it ends at 6.6.
        xAxis.setAxisMaximum(barData.getXMax() + 4);
        xAxis.setAxisMinimum(0);
        // A bar 0.5 wide centred on x = i + 0.6 spans i + 0.35 to i + 0.85, so it stays within one
        // unit and one label index.
        barData.setBarWidth(0.5f);

        barChartHO.invalidate();

    }

    /**
     * Returns the Level1ID of QCHelper.Tower, or 0 when the lookup throws. It is called from the
     * download task, so it runs on the worker thread.
     */
    private int FindTowerID() {

        // This points the helper's database path at the project database before tblLevel1ArrayList
        // opens it.
        QCHelper.PathFileDbQCop = QCHelper.PathProjectDbQCop;
        tblLevel1ArrayList tl1 = new tblLevel1ArrayList(this);
        int A = 0;
        try {
            tl1.open();
            A = tl1.GetLevelID(QCHelper.Tower);
            tl1.close();

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return A;
    }

    //Methods for Go BACK
    public void btnHomeScreen_click(View view) {
        startActivity(new Intent(getApplicationContext(),Graphoptions.class));
        finish();
    }

    /**
     * -1 means no connection and 0 a failed query or local write. Any other value is success and
     * opens the report.
     */
    private void DownloadNew_Done(int result) {
        if (result == -1)
            QCHelper.ShowNoInternetMessage(_activity);
        else if (result == 0) {
            QCHelper.ShowInformationMessage(_activity, "Some error. Please try again.");
        } else {
            startActivity(new Intent(this, QCGraphHoOnlineReport.class));
        }
    }

    /**
     * Uses the same codes as DownloadNew_Done; the chart is drawn only on success.
     */
    private void Download_Done(int result) {
        if (result == -1)
            QCHelper.ShowNoInternetMessage(this);
        else if (result == 0) {
            QCHelper.ShowInformationMessage(this, "Some error. Please try again.");
        } else {
            Show();
        }
    }

    /**
     * Reads one row per tower of the active project. Returns -1 when the driver or connection
     * fails, 0 when the query or reading fails, and 1 on success.
     */
    public class DownloadData extends AsyncTask<Boolean, Integer, Integer> {

        @Override
        protected Integer doInBackground(Boolean... options) {
            // The flag is cleared first so it reads true only once a connection exists.
            QCHelper.IsConnectedToCentralServer = false;
            Connection connection = null;
            try {
                Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
                connection = DriverManager.getConnection(QCHelper.GetSQLServerConnectionString());
            } catch (Exception ex) {
                return -1;
            }
            if (connection != null) {
                try {
                    QCHelper.IsConnectedToCentralServer = true;
                    PreparedStatement stmt = connection.prepareStatement(
                            "SELECT Max(L.level1Name) Tower, \n" +
                            "       SUM(CASE WHEN H.CRMHandover='Y' AND H.KeyHandover='Y' THEN 1 ELSE 0 END) As KeyHandover, \n" +
                            "       SUM(CASE WHEN H.CRMHandover='Y' AND H.KeyHandover='N' THEN 1 ELSE 0 END) As CRMHandover \n" +
                            "FROM tblHOStatus H\n" +
                            "       INNER JOIN tblLevel1 L ON L.Level1ID = H.Level1ID\n" +
                            "WHERE H.PrjID = ?\n" +
                            "Group By H.PrjID, L.level1Name");
                    // Only the active project's rows are counted, and each result row is one
                    // tower.
                    stmt.setInt(1, QCHelper.ActiveProject.PID);
                    ResultSet resultSet = stmt.executeQuery();

                    // Location and Handover grow together, so bar i and label i describe the same
                    // tower. The first tower sits at x = 0.6, which floors to index 0.
                    while (resultSet.next()) {
                        Location.add(resultSet.getString("Tower"));

                        // The counts are read as floats because BarEntry stacks take float values.
                        float keyCount = resultSet.getFloat("KeyHandover");
                        float crmCount = resultSet.getFloat("CRMHandover");

                        // The first row gives x = 1 - 0.4 = 0.6 and the second 1.6, so floor(x)
                        // equals the row's index in Location.
                        Handover.add(new BarEntry(Location.size() - 0.4f, new float[]{keyCount, crmCount}));
                    }
                } catch (Exception ex) {
                    // Rows read before the failure stay in Location and Handover.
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
        protected void onPostExecute(Integer result) {
            Download_Done(result);
        }
    }

    /**
     * Replaces the local tblHoStatus_Online in the project database with the tapped tower's rows
     * of the tapped segment.
     */
    public class DownloadNewData extends AsyncTask<Boolean, Integer, Integer> {

        @Override
        protected Integer doInBackground(Boolean... options) {
            QCHelper.IsConnectedToCentralServer = false;
            Connection connection = null;
            try {
                Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
                connection = DriverManager.getConnection(QCHelper.GetSQLServerConnectionString());
            } catch (Exception ex) {
                return -1;
            }
            if (connection != null) {
                try {
                    QCHelper.IsConnectedToCentralServer = true;
                    int pid = QCHelper.ActiveProject.PID;
                    // FindTowerID also points the database path at the project database, where
                    // the handover report reads the table.
                    int ID = FindTowerID();
                    PreparedStatement stmt = connection.prepareStatement(
                            "SELECT * FROM tblHOStatus WHERE PrjID=? AND Level1ID=? AND CRMHandover='Y' AND KeyHandover=?");
                    stmt.setInt(1, pid);
                    stmt.setInt(2, ID);
                    // KeyHandover is "Y" or "N" from the tapped segment. With CRMHandover fixed at
                    // 'Y', this matches that segment's count condition.
                    stmt.setString(3, KeyHandover);
                    ResultSet pRsltSetHO = stmt.executeQuery();
                    tblHoStatusArrayList_Online thos = new tblHoStatusArrayList_Online(_activity.getApplicationContext());
                    thos.open();
                    // The local table is emptied first so that it holds only this query's rows. An
                    // exception after this point returns 0, and the report does not open.
                    thos.deleteAllData();
                    thos.ExportDBDataToSQLite(pRsltSetHO);
                    thos.close();
                } catch (Exception ex) {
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
        protected void onPostExecute(Integer result) {
            DownloadNew_Done(result);
        }
    }
}
