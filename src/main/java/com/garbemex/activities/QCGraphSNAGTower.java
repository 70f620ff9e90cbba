/*
 * Downloads per-tower defect counts for the active project from SQL Server and shows them as a
 * grouped bar chart, with six status bars per tower. onCreate sets up the chart and a swipe
 * listener, then starts DownloadData, which fills the status entry lists and the Tower names on a
 * worker thread; its onPostExecute calls Download_Done, which runs Show to build and group the
 * bars. Tapping a bar other than Closed stores the tower name and status index, then starts
 * DownloadNewData. That task copies the matching defects into a local table and opens the tower
 * report. A right swipe or clearing the selection returns to the contractor graph. Shared state is
 * kept in the list fields, Stat and static QCHelper fields.
 */
package com.garbemex.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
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
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.garbemex.classes.QCHelper;
import com.garbemex.qcop.m3m2.R;
import com.garbemex.tables.tblDefectsArrayList_Online;
import com.garbemex.tables.tblLevel1ArrayList;

import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class QCGraphSNAGTower extends Activity {
    private Activity activity;
    /**
     * towerCount is set in Show from the size of Tower and sets how many bar groups the x axis
     * spans.
     */
    int countA, countB, countC, pageIndex, towerCount, barY, barZ, barY1, barZ1, barX1, barX, barX2, barY2, barZ2, barX3, barY3, barZ3;
    BarChart barChartTS;
    ResultSet pRsltSetDashC;
    /**
     * Finger positions saved at down and up; only the x difference decides the back swipe, and the
     * y values are recorded but never compared.
     */
    float touchDownX, touchUpX, touchDownY, touchUpY;
    /**
     * Set to 2 when a second finger lands and reset to 0 on the next first-finger down, so a pinch
     * or other two-finger gesture never ends in a back swipe.
     */
    int pointerCount = 0;
    /**
     * Holds the data set index of the last tapped bar as text, "0" to "5". DownloadNewData reads
     * it on its worker thread to choose the status filter, so it must be set before that task
     * starts.
     */
    String Stat = "";
    /**
     * Each of the six status lists gets one entry per query row in row order, and Tower gets the
     * matching name. Position i in every list therefore refers to the same tower, and the index
     * label formatter depends on that alignment.
     */
    ArrayList<BarEntry> Closed = new ArrayList<BarEntry>();
    ArrayList<BarEntry> ReOpen = new ArrayList<BarEntry>();
    ArrayList<BarEntry> New = new ArrayList<BarEntry>();
    ArrayList<BarEntry> Overdue = new ArrayList<BarEntry>();
    ArrayList<BarEntry> Conditional = new ArrayList<BarEntry>();
    ArrayList<BarEntry> Completed = new ArrayList<BarEntry>();
    ArrayList<String> Tower = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qcgraphsnagtower);
        activity = this;


        barChartTS = (BarChart) findViewById(R.id.barchartTowSNAG);

        Description description = new Description();
        description.setText("");
        barChartTS.setDescription(description);
        barChartTS.setDrawBarShadow(false);
        barChartTS.setDrawValueAboveBar(true);
        // With six bars per tower at normal zoom, eight towers give 48 entries and keep their
        // value labels, while nine towers give 54 entries and lose them.
        barChartTS.setMaxVisibleValueCount(50);
        barChartTS.setPinchZoom(false);
        barChartTS.setDrawGridBackground(false);
        barChartTS.setFitBars(true);

        YAxis rightAxis = barChartTS.getAxisRight();
        rightAxis.setEnabled(false);


        // A single-finger swipe to the right while not zoomed in goes back to the contractor graph
        barChartTS.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Chart zoom along x. Swipe tracking is done only at 1 or below, so a drag while
                // zoomed in pans the chart instead of leaving the screen.
                float currentScaleX = barChartTS.getScaleX();
                int action = event.getAction();
                switch (action & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        if (currentScaleX <=1){
                            touchDownX = event.getX();
                            touchDownY = event.getY();
                            pointerCount=0;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (pointerCount==0 && currentScaleX <=1){
                            touchUpX = event.getX();
                            touchUpY = event.getY();
                            // A rightward movement beyond the touch slop counts as the back swipe.
                            if ((touchUpX - touchDownX > ViewConfiguration.get(v.getContext()).getScaledTouchSlop())){
                                Intent intent = new Intent(getApplicationContext(), QCGraphSNAGContractor.class);
                                startActivity(intent);
                                finish();
                            }
                        }

                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        pointerCount=2;
                        break;
                }
                // Returning false also passes the event on to the chart, so taps still highlight
                // bars and fire the value-selected listener.
                return false;
            }
        });


        GetChecklistNumberT();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Builds one data set per status from the lists that DownloadData filled, wires bar taps and
     * groups the bars per tower. It is called only from Download_Done after a successful download;
     * called earlier, it would build empty data sets.
     */
    public void Show()
    {
        BarDataSet barDataSetClose = new BarDataSet(Closed, "Closed");
        barDataSetClose.setColor(Color.GREEN);

        BarDataSet barDataSetReopen = new BarDataSet(ReOpen, "ReOpen");
        barDataSetReopen.setColors(new int[]{Color.RED});

        BarDataSet barDataSetNew = new BarDataSet(New, "New");
        barDataSetNew.setColors(new int[]{Color.BLUE});

        BarDataSet barDataSetOverdue = new BarDataSet(Overdue, "Overdue");
        barDataSetOverdue.setColor(Color.parseColor("#FF69B4"));

        BarDataSet barDataSetConditional = new BarDataSet(Conditional, "Conditional");
        barDataSetConditional.setColors(new int[]{Color.GRAY});


        BarDataSet barDataSetCompleted = new BarDataSet(Completed, "Completed");
        barDataSetCompleted.setColors(new int[]{Color.YELLOW});


        // This argument order fixes the index that Highlight reports as the data set index: 0
        // Closed, 1 New, 2 ReOpen, 3 Overdue, 4 Conditional, 5 Completed. The Stat checks below
        // and the status filters in DownloadNewData both depend on this order.
        final BarData data = new BarData(barDataSetClose, barDataSetNew, barDataSetReopen, barDataSetOverdue, barDataSetConditional, barDataSetCompleted);

        final RectF mOnValueSelectedRectF = new RectF();
        barChartTS.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                Log.d("I clicked on", String.valueOf(e.describeContents()));
                String LABEL = String.valueOf(e.describeContents());
                Log.e("LABEL", String.valueOf(((BarEntry) e).describeContents()));
                Log.e("Highlight", String.valueOf(h.getDataIndex()));
                // After grouping, a bar's x lies inside its tower's group, from n*1.03 to (n+1)*1.03.
                // Dividing by the group width and flooring gives the tower index n, which the index
                // formatter maps back to the tower name.
                float valueA = (float) Math.floor(e.getX() / data.getGroupWidth(0.04f, 0.015f));
                float value = valueA;
				// Stored in QCHelper so that FindTowerID can later look up this tower's level id
				// by name.
				QCHelper.Tower = barChartTS.getXAxis().getValueFormatter().getFormattedValue(value, barChartTS.getXAxis());
                Stat = String.valueOf(h.getDataSetIndex());

                // Index 0 (Closed) falls through with no download, so tapping a closed bar only
                // highlights it.
                if(!Stat.equals("0")){
                    if(Stat.equals("1")){
                        new DownloadNewData().execute(true);
                        // The status text is stored after the task has started; the task itself
                        // filters on Stat, not on this value.
                        QCHelper.Status = "New";
                    }
                    else
                    if(Stat.equals("2")){
                        new DownloadNewData().execute(true);
                        QCHelper.Status = "Re-Open";
                    }
                    else
                    if(Stat.equals("3")){
                        new DownloadNewData().execute(true);
                        QCHelper.Status = "Overdue";
                    }
                    else
                    if(Stat.equals("4")){
                        new DownloadNewData().execute(true);
                        QCHelper.Status = "Conditional";
                    }
                    else
                    if(Stat.equals("5")){
                        new DownloadNewData().execute(true);
                        QCHelper.Status = "Completed";
                    }
                }
            }
            // Fires when a tap clears the highlight, for example a second tap on the highlighted
            // bar, and leaves for the contractor graph in the same way as the swipe.
            @Override
            public void onNothingSelected() {
                Intent intent = new Intent(getApplicationContext(), QCGraphSNAGContractor.class);
                startActivity(intent);
                finish();
            }
        });

        barChartTS.setData(data);
        YAxis axisL = barChartTS.getAxis(YAxis.AxisDependency.LEFT);
        // Granularity 1 keeps the count axis on whole numbers, since every value is a defect
        // count.
        axisL.setGranularity(1f);
        axisL.setGranularityEnabled(true);

        XAxis xAxis = barChartTS.getXAxis();
        // Labels are looked up by integer index into Tower. With centred labels, each name sits
        // under the middle of its group.
        xAxis.setValueFormatter(new IndexAxisValueFormatter(Tower));
        towerCount = Tower.size();
        barChartTS.getAxisLeft().setAxisMinimum(0);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setGranularity(1f);
        xAxis.setCenterAxisLabels(true);
        xAxis.setGranularityEnabled(true);
        int groupCount = towerCount;

        // The bar width is set before the axis maximum is computed, because getGroupWidth uses it.
        data.setBarWidth(0.15f);
        barChartTS.getXAxis().setAxisMinimum(0);
        // The axis spans exactly the groups: 3 towers give 0 to 3 × 1.03 = 3.09, leaving no empty
        // space after the last group.
        barChartTS.getXAxis().setAxisMaximum(0+barChartTS.getBarData().getGroupWidth(0.04f,0.015f)*groupCount);
        // groupBars rewrites every entry's x, placing tower i's six bars from i × 1.03 onward.
        // This replaces the x values of 1 to 6 set in DownloadData.
        barChartTS.groupBars(0, 0.04f,0.015f);

        barChartTS.invalidate();
    }

    /**
     * Starts the tower summary download; doInBackground never reads the three Boolean arguments.
     */
    public void GetChecklistNumberT(){
        DownloadData task = new DownloadData();
        task.execute(true, true, true);
    }

    /**
     * Returns -1 when the driver cannot load or the connection fails, 0 when the query or the row
     * reading throws, and otherwise 1. onPostExecute hands this code to Download_Done on the UI
     * thread.
     */
    public class DownloadData extends AsyncTask<Boolean,Integer,Integer> {

		@Override
		protected Integer doInBackground(Boolean... params) {

            // The flag is cleared first and set only once a connection exists, so it tells whether
            // this attempt reached the server.
            QCHelper.IsConnectedToCentralServer = false;

            java.sql.Connection conn =null;
            try {
                Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
                conn = DriverManager.getConnection(QCHelper.GetSQLServerConnectionString());
            } catch (Exception e) {
                return -1;
            }
            if (conn != null){
                try{
                    QCHelper.IsConnectedToCentralServer = true;
                    // Returns one row per tower (level 1 name) of the active project, counting its
                    // defects for each of six status values. A defect with any other status counts
                    // only in Raised, which is not read here.
                    String query ="Declare @PrjID int =" + QCHelper.ActiveProject.PID + "\n" +

                                            "SELECT Max(C.level1Name) Tower, Count(*) As Raised,\n" +
                                            "                                                 SUM(CASE WHEN Q.Status='Closed' THEN 1 ELSE 0 END) As Closed, \n" +
                                            "                                                SUM(CASE WHEN Q.Status='Re-Open' THEN 1 ELSE 0 END) As ReOpen,\n" +
                                            "                                                SUM(CASE WHEN Q.Status='New' THEN 1 ELSE 0 END) As New,\n" +
                                            "                                                SUM(CASE WHEN Q.Status='Overdue' THEN 1 ELSE 0 END) As Overdue,\n" +
                                            "                                                SUM(CASE WHEN Q.Status='Conditional' THEN 1 ELSE 0 END) As Conditional,\n" +
                                            "                                                SUM(CASE WHEN Q.Status='Completed' THEN 1 ELSE 0 END) As Completed\n" +
                                            "                                         FROM tblDefects Q\n" +
                                            "                                                INNER JOIN tblProject P ON P.PID = Q.PrjID\n" +
                                            "                                                INNER JOIN tbllevel1 C ON C.Level1ID = Q.Level1ID\n" +
                                            "                                         WHERE PrjID = @PrjID\n" +
                                            "                                         Group By PrjID,level1Name";

                    java.sql.Statement stmt = conn.createStatement();
                    ResultSet rslt = stmt.executeQuery(query);
                    // Rows are appended from the worker thread, and Show reads the lists only
                    // after onPostExecute. Each run appends to the lists, and this task is started
                    // once, from onCreate.
                    while (rslt.next()){
                        String comp = rslt.getString("Tower");
                        QCGraphSNAGTower.this.Tower.add(comp);
                        int Close = rslt.getInt("Closed");
                        // These x values do not last; groupBars in Show replaces them with the
                        // grouped positions.
                        Closed.add(new BarEntry(1f, Close));
                        int ReO =rslt.getInt("ReOpen");
                        ReOpen.add(new BarEntry(2f,ReO));
                        int New1 =rslt.getInt("New");
                        New.add(new BarEntry(3f,New1));
                        int Overdue1 =rslt.getInt("Overdue");
                        Overdue.add(new BarEntry(4f,Overdue1));
                        int Conditional1 =rslt.getInt("Conditional");
                        Conditional.add(new BarEntry(5f,Conditional1));
                        int Completed1 =rslt.getInt("Completed");
                        Completed.add(new BarEntry(6f,Completed1));
                    }

                }
                catch(Exception e){
                    return 0;
                }
            }
            try {
                conn.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            // A result of 1 can also mean zero rows, when the project has no defects, and Show
            // then draws an empty chart.
            return 1;
		}

        @Override
        protected void onProgressUpdate(Integer... CurrentProgress) {
            int lvl = CurrentProgress[0];
        }

        @Override
        protected void onPostExecute(Integer result) {
            Download_Done(result);
        }
    }

    /**
     * Only result 1 leads to Show. On -1 or 0 a message is shown and the chart keeps no data.
     */
    private void Download_Done(int result){
        if(result==-1)
        {
            //Couldn't connect to central server
            QCHelper.ShowNoInternetMessage(activity);
            return;
        }
        else if(result==0)
        {
            //Some error
            QCHelper.ShowInformationMessage(activity,"Some error. Please try again.");
            return;
        }
        else{
            //task completed.
            Show();
        }

    }

    /**
     * The single View parameter matches Android's form for a layout onClick handler. finish()
     * removes this screen so that Back does not return to it.
     */
    public void btnHomeScreen_click(View v){
        Intent intent = new Intent(getApplicationContext(), Graphoptions.class);
        startActivity(intent);
        finish();
    }

    /**
     * Copies the defects behind a tapped bar into the local online defects table, so that the
     * tower report can read them. It uses the same -1/0/1 result codes as DownloadData.
     */
    public class DownloadNewData extends AsyncTask<Boolean,Integer,Integer> {

        @Override
        protected Integer doInBackground(Boolean... params) {

            QCHelper.IsConnectedToCentralServer = false;

            java.sql.Connection conn =null;
            try {
                Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
                conn = DriverManager.getConnection(QCHelper.GetSQLServerConnectionString());
            } catch (Exception e) {
                return -1;
            }
            if (conn != null){
                try{
                    QCHelper.IsConnectedToCentralServer = true;


                    java.sql.Statement stmt = conn.createStatement();


                    int PrjID = QCHelper.ActiveProject.PID;
                    // The tower id is resolved on this worker thread from QCHelper.Tower, which
                    // the tap listener sets before starting the task; it is 0 when the lookup
                    // threw.
                    int TowID = FindTowerID();

                    // Stat values "1" to "5" map to statuses in the same order as the data sets in
                    // Show. The branches differ only in the status text.
                    if(Stat.equals("1")){
                        String AND = " PrjID =" + PrjID + " AND Status ='New' AND Level1ID=" + TowID;
                        ResultSet rslt = stmt.executeQuery("SELECT * FROM tblDefects WHERE" + AND );
                        tblDefectsArrayList_Online  tblD = new tblDefectsArrayList_Online(activity.getApplicationContext());
                        tblD.open();
                        // The local table is emptied before the export, so it holds only this
                        // tower's defects with this status and none from an earlier tap.
                        tblD.deleteAllData();
                        tblD.ExportDBDataToSQLite(rslt);
                        tblD.close();
                    }
                    else
                    if(Stat.equals("2")){
                        String AND = " PrjID =" + PrjID + " AND Status ='Re-Open' AND Level1ID=" + TowID;
                        ResultSet rslt = stmt.executeQuery("SELECT * FROM tblDefects WHERE" + AND );
                        tblDefectsArrayList_Online  tblD = new tblDefectsArrayList_Online(activity.getApplicationContext());
                        tblD.open();
                        tblD.deleteAllData();
                        tblD.ExportDBDataToSQLite(rslt);
                        tblD.close();
                    }
                    else
                    if(Stat.equals("3")){
                        String AND = " PrjID =" + PrjID + " AND Status ='Overdue' AND Level1ID=" + TowID;
                        ResultSet rslt = stmt.executeQuery("SELECT * FROM tblDefects WHERE" + AND );
                        tblDefectsArrayList_Online  tblD = new tblDefectsArrayList_Online(activity.getApplicationContext());
                        tblD.open();
                        tblD.deleteAllData();
                        tblD.ExportDBDataToSQLite(rslt);
                        tblD.close();
                    }
                    else
                    if(Stat.equals("4")){
                        String AND = " PrjID =" + PrjID + " AND Status ='Conditional' AND Level1ID=" + TowID;
                        ResultSet rslt = stmt.executeQuery("SELECT * FROM tblDefects WHERE" + AND );
                        tblDefectsArrayList_Online  tblD = new tblDefectsArrayList_Online(activity.getApplicationContext());
                        tblD.open();
                        tblD.deleteAllData();
                        tblD.ExportDBDataToSQLite(rslt);
                        tblD.close();
                    }
                    else
                    if(Stat.equals("5")){
                        String AND = " PrjID =" + PrjID + " AND Status ='Completed' AND Level1ID=" + TowID;
                        ResultSet rslt = stmt.executeQuery("SELECT * FROM tblDefects WHERE" + AND );
                        tblDefectsArrayList_Online  tblD = new tblDefectsArrayList_Online(activity.getApplicationContext());
                        tblD.open();
                        tblD.deleteAllData();
                        tblD.ExportDBDataToSQLite(rslt);
                        tblD.close();
                    }


                }
                catch(Exception e){
                    return 0;
                }
            }
            try {
                conn.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            return 1;
        }

        @Override
        protected void onProgressUpdate(Integer... CurrentProgress) {
            int lvl = CurrentProgress[0];
        }

        @Override
        protected void onPostExecute(Integer result) {
            DownloadNew_Done(result);
        }
    }

    /**
     * On success, opens the tower report without finishing this screen, so Back returns to the
     * chart; failures show the same messages as Download_Done.
     */
    private void DownloadNew_Done(int result){
        if(result==-1)
        {
            //Couldn't connect to central server
            QCHelper.ShowNoInternetMessage(activity);
            return;
        }
        else if(result==0)
        {
            //Some error
            QCHelper.ShowInformationMessage(activity,"Some error. Please try again.");
            return;
        }
        else{
            //task completed.
            Intent intent = new Intent(QCGraphSNAGTower.this, QCGraphSnagOnlineReport_Tower.class);
            startActivity(intent);

        }

    }

    /**
     * Looks up the level id for the tower name in QCHelper.Tower in the local project database. It
     * returns 0 when opening or the lookup throws SQLException.
     */
    private int FindTowerID() {
        // The shared database path is switched to the project database before the level table is
        // opened.
        QCHelper.PathFileDbQCop = QCHelper.PathProjectDbQCop;
        tblLevel1ArrayList CL = new tblLevel1ArrayList(this);
        int TowID = 0;
        try {
            CL.open();
            TowID = CL.GetLevelID(QCHelper.Tower);
            CL.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return TowID;
    }
}
