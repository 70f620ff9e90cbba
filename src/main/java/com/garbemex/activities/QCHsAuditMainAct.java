/*
 * Lists the audit trail entries of the tblHsWorkMain record held in QCHelper.tblHsMain, with one
 * bordered card per entry. PrepareAndExecute loads the entries from the project database. If there
 * are none, it shows a toast and closes the activity. Otherwise ExecDisplayAsync builds each card
 * on a worker thread and hands it through publishProgress to AddSingleRow, which appends it to the
 * list on the main thread. For each card the helper methods look up the group and user names in
 * the master database and the location names in the project database, switching the shared
 * QCHelper.PathFileDbQCop before each lookup. Done hides the loading panel at the end.
 */
package com.garbemex.activities;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garbemex.classes.QCHelper;
import com.garbemex.qcop.m3m2.R;
import com.garbemex.tables.tblHsWorkMain;
import com.garbemex.tables.tblHsWorkMainAuditTrail;
import com.garbemex.tables.tblHsWorkMainAuditTrailArrayList;
import com.garbemex.tables.tblHseGroup;
import com.garbemex.tables.tblHseGroupArrayList;
import com.garbemex.tables.tblLevel1ArrayList;
import com.garbemex.tables.tblLevel2ArrayList;
import com.garbemex.tables.tblLevel3ArrayList;
import com.garbemex.tables.tblLevel4ArrayList;
import com.garbemex.tables.tblLevel5ArrayList;
import com.garbemex.tables.tblLevel6ArrayList;
import com.garbemex.tables.tblUsers;
import com.garbemex.tables.tblUsersArrayList;

import java.sql.SQLException;

public class QCHsAuditMainAct extends Activity{
    /**
     * A reference to this activity, so the inner AsyncTask can get an application context when it
     * creates views.
     */
    private Activity _activity;
    RelativeLayout LoadingPanel;
    private int TotRecs=0;
    /**
     * Filled once by PrepareAndExecute and then iterated by ExecDisplayAsync. Its size decides
     * whether the screen is shown at all.
     */
    private tblHsWorkMainAuditTrailArrayList ptblArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hsaudittrail_main);
        _activity=this;
        LoadingPanel = (RelativeLayout)findViewById(R.id.HsAuditMainloadingPanel);
        PrepareAndExecute();
    }

    private void PrepareAndExecute() {
        // The shared path is pointed at the project database before the trail table is opened. The
        // lookup helpers later switch it to the master database and back, so each reader sets it
        // just before use.
        QCHelper.PathFileDbQCop=QCHelper.PathProjectDbQCop;
        try {
            tblHsWorkMain tblHsMain=QCHelper.tblHsMain;
            ptblArray=new tblHsWorkMainAuditTrailArrayList(QCHsAuditMainAct.this);

            ptblArray.open();
            // The entries are loaded for the record in QCHelper.tblHsMain, which must already be
            // set when this activity starts.
            ptblArray.GetAuditTrails(tblHsMain);
            ptblArray.close();

            TotRecs=ptblArray.size(); //Find Number of Records
            // With zero entries, the panel is hidden, a toast is shown and the activity finishes.
            // The return keeps the display task from starting.
            if (TotRecs==0) {
                LoadingPanel.setVisibility(View.GONE);
                Toast.makeText(QCHsAuditMainAct.this, "No Inspection Trail found", Toast.LENGTH_LONG).show();
                finish();
                return;
            }

            ExecDisplayAsync execDisplayAsync = new ExecDisplayAsync();
            execDisplayAsync.execute(true, true, true);

        } catch(Exception Error) {
            Error.printStackTrace();
            return;
        }

    }

    /**
     * The progress type is LinearLayout, so each finished card travels to the main thread through
     * onProgressUpdate, and cards appear one by one in trail order.
     */
    public class ExecDisplayAsync extends AsyncTask<Boolean, LinearLayout, Integer> {

        @Override
        protected Integer doInBackground(Boolean... booleans) {
            LinearLayout llRec;
            for (tblHsWorkMainAuditTrail ptblHsWorkMainAuditTrail : ptblArray) {
                // Each entry has its own try. A failure while building one card, such as a null
                // Status, skips only that card, and the loop goes on to the next entry.
                try {
                    LinearLayout llInsideInspectionRecord;

                    llRec = new LinearLayout(_activity.getApplicationContext());
                    LinearLayout.LayoutParams llAreaParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    llAreaParams.leftMargin = 20;
                    llAreaParams.rightMargin = 20;
                    llAreaParams.topMargin = 20;
                    llRec.setLayoutParams(llAreaParams);
                    llRec.setOrientation(LinearLayout.VERTICAL);
                    llRec.setBackgroundColor(Color.WHITE);
                    // The trail entry is stored as the card's tag, so the card can be mapped back
                    // to its entry. The click listener does nothing.
                    llRec.setTag(ptblHsWorkMainAuditTrail);
                    llRec.setPadding(10, 5, 10, 5);
                    llRec.setBackground(getResources().getDrawable(R.drawable.border_blue));
                    llRec.setOnClickListener(new View.OnClickListener(){
                        public void onClick(View v){
                        }
                    });

                    // inside first ll, there will be multiple linear layouts
                    llInsideInspectionRecord = new LinearLayout(_activity.getApplicationContext());
                    LinearLayout.LayoutParams llInsideRecParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    llInsideInspectionRecord.setLayoutParams(llInsideRecParams);
                    llInsideInspectionRecord.setOrientation(LinearLayout.HORIZONTAL);

                    TextView tvTknNoPgNo, tvStatus, tvCheckListNo;

                    // TabID / MainID
                    tvTknNoPgNo = new TextView(_activity.getApplicationContext());
                    // The three header TextViews each get weight 1, so the spare width of the
                    // header row is split equally among the id, the status and the date.
                    LinearLayout.LayoutParams tvPgParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,  LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                    tvTknNoPgNo.setLayoutParams(tvPgParams);
                    tvTknNoPgNo.setTypeface(tvTknNoPgNo.getTypeface(), Typeface.BOLD);
                    tvTknNoPgNo.setTextColor(Color.BLUE);

                    // Status (Dynamic color text)
                    tvStatus = new TextView(_activity.getApplicationContext());
                    tvStatus.setId(2);
                    LinearLayout.LayoutParams llParamsStatus = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,  LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                    tvStatus.setLayoutParams(llParamsStatus);

                    // checked date
                    tvCheckListNo = new TextView(_activity.getApplicationContext());
                    LinearLayout.LayoutParams tvCLParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,  LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                    tvCheckListNo.setGravity(Gravity.RIGHT);
                    tvCheckListNo.setLayoutParams(tvCLParams);
                    tvCheckListNo.setTextColor(Color.BLACK);

                    // Inspection group
                    LinearLayout llWTQ = new LinearLayout(_activity.getApplicationContext());
                    LinearLayout.LayoutParams llWTQParamsl = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    llWTQ.setLayoutParams(llWTQParamsl);
                    llWTQ.setOrientation(LinearLayout.HORIZONTAL);
                    llWTQ.setPadding(0, 5, 0, 5);

                    TextView tvWorkTypeQty = new TextView(_activity.getApplicationContext());
                    // Width and height are MATCH_PARENT with weight 1, so the group text fills its
                    // own row.
                    LinearLayout.LayoutParams llParamsWTQ = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,  LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
                    tvWorkTypeQty.setLayoutParams(llParamsWTQ);
                    tvWorkTypeQty.setTextAppearance(_activity.getApplicationContext(), android.R.style.TextAppearance_Medium);
                    tvWorkTypeQty.setTextColor(Color.BLACK);

                    LinearLayout llMIAIU = new LinearLayout(_activity.getApplicationContext());
                    LinearLayout.LayoutParams llWMIAIUl = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    llMIAIU.setLayoutParams(llWMIAIUl);
                    llMIAIU.setOrientation(LinearLayout.HORIZONTAL);
                    llMIAIU.setPadding(0, 5, 0, 5);

                    // Last updated by
                    TextView tvWorkStartedBy = new TextView(_activity.getApplicationContext());
                    LinearLayout.LayoutParams llParamsWSB = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,  LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
                    tvWorkStartedBy.setLayoutParams(llParamsWSB);
                    tvWorkStartedBy.setTextColor(Color.BLACK);

                    LinearLayout llWL = new LinearLayout(_activity.getApplicationContext());
                    LinearLayout.LayoutParams llWLParamsl = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    llWL.setLayoutParams(llWLParamsl);
                    llWL.setOrientation(LinearLayout.HORIZONTAL);
                    llWL.setPadding(0, 5, 0, 5);

                    // Work Location
                    TextView tvWorkLocation = new TextView(_activity.getApplicationContext());
                    LinearLayout.LayoutParams llParamsWL = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,  LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                    tvWorkLocation.setLayoutParams(llParamsWL);
                    tvWorkLocation.setTextColor(Color.BLACK);

                    // The header shows TabID and MainID joined by a slash. For example, TabID 3
                    // and MainID 17 give "3/17".
                    tvTknNoPgNo.setText(ptblHsWorkMainAuditTrail.TabID + "/" + ptblHsWorkMainAuditTrail.MainID);

                    String strStatus = ptblHsWorkMainAuditTrail.Status;

                    tvStatus.setText(strStatus);
                    // Closed is shown green, New blue and Re-Open magenta. Completed and any other
                    // status are shown black.
                    if(strStatus.equals("Closed"))
                        tvStatus.setTextColor(Color.GREEN);
                    else if(strStatus.equals("New"))
                        tvStatus.setTextColor(Color.BLUE);
                    else if(strStatus.equals("Re-Open"))
                        tvStatus.setTextColor(Color.MAGENTA);
                    else if(strStatus.equals("Completed"))
                        tvStatus.setTextColor(Color.BLACK);
                    else
                        tvStatus.setTextColor(Color.BLACK);


                    tvCheckListNo.setText(ptblHsWorkMainAuditTrail.ChkdDate);

                    // Each of these three lookups opens and closes a table for every entry.
                    // Location is looked up last, so the shared path ends each card pointing at
                    // the project database.
                    tvWorkTypeQty.setText(FormInspectionDetails(ptblHsWorkMainAuditTrail.GroupID));
                    tvWorkStartedBy.setText("Updated by: " + FindLastUpdatedBy(ptblHsWorkMainAuditTrail.ChkdBy));
                    tvWorkLocation.setText(MakeLocation(ptblHsWorkMainAuditTrail.Level1ID, ptblHsWorkMainAuditTrail.Level2ID,
                            ptblHsWorkMainAuditTrail.Level3ID, ptblHsWorkMainAuditTrail.Level4ID,
                            ptblHsWorkMainAuditTrail.Level5ID, ptblHsWorkMainAuditTrail.Level6ID));

                    // The order of addView sets the rows from top to bottom: the header, then
                    // group, updated-by and location.
                    llRec.addView(llInsideInspectionRecord);
                    llRec.addView(llWTQ);
                    llRec.addView(llMIAIU);
                    llRec.addView(llWL);

                    llInsideInspectionRecord.addView(tvTknNoPgNo);
                    llInsideInspectionRecord.addView(tvStatus);
                    llInsideInspectionRecord.addView(tvCheckListNo);

                    llWTQ.addView(tvWorkTypeQty);
                    llMIAIU.addView(tvWorkStartedBy);
                    llWL.addView(tvWorkLocation);


                    // The card is passed to onProgressUpdate, which runs AddSingleRow on the main
                    // thread.
                    publishProgress(llRec);

                } catch(Exception ex) {
                    ex.printStackTrace();
                }
            }
            // Returns 1 even when some cards were skipped, and onPostExecute does not read the
            // value.
            return 1;
        }


        @Override
        protected void onProgressUpdate(LinearLayout... llArea) {
            LinearLayout ll=llArea[0];
            AddSingleRow(ll);
        }

        @Override
        protected void onPostExecute(Integer integer) {
            Done();
        }
    }

    /**
     * Finds the list container on each call and appends the card. If adding fails, the exception
     * message is shown in a short toast and the remaining cards still arrive.
     */
    private void AddSingleRow(LinearLayout ll) {
        // <----------  adding one layer to show the main llayout of the curremt record
        LinearLayout llMain = (LinearLayout) findViewById(R.id.LL_HsAuditM_ListMain);
        try {
            llMain.addView(ll); // -- add the combined layout to main layout
        } catch(Exception e)
        {
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void Done() {
        LoadingPanel.setVisibility(View.GONE);
    }

    /**
     * Switches to the master database and returns the GroupName of the group with the given id. An
     * SQLException from open is only printed, and GetSingleRec is still called afterwards.
     */
    private String FormInspectionDetails(int intGroupID)
    {
        QCHelper.PathFileDbQCop=QCHelper.PathMasterDbQCop;
        tblHseGroupArrayList ptblGroupArray = new tblHseGroupArrayList(QCHsAuditMainAct.this);
        try {
            ptblGroupArray.open();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        tblHseGroup ptblGroup=ptblGroupArray.GetSingleRec(intGroupID);
        ptblGroupArray.close();

        return ptblGroup.GroupName;
    }

    /**
     * Switches to the master database and returns "FirstName LastName" for the given user id. If
     * several users come back, the last one wins. If none come back or open fails, the result is
     * the empty string, so the card reads "Updated by: ".
     */
    private String FindLastUpdatedBy(int intUserID)
    {
        QCHelper.PathFileDbQCop=QCHelper.PathMasterDbQCop;

        String strUser="";
        tblUsersArrayList ptblUserArray = new tblUsersArrayList(QCHsAuditMainAct.this);
        try {
            ptblUserArray.open();
            ptblUserArray.GetUserDetails(intUserID);
            ptblUserArray.close();

            for (tblUsers ptblUser : ptblUserArray)
                strUser = ptblUser.FirstName + " " + ptblUser.LastName;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return strUser;
    }

    /**
     * Joins the names of the levels whose ids are above zero, in order from level 1 to 6, with
     * "->" before every name except level 1's. For example, Level1ID 4, Level2ID 0 and Level3ID 9
     * give name1 + "->" + name3. If Level1ID is 0 and Level2ID is 5, the result starts with "->".
     */
    private String MakeLocation(long LevelID1, long LevelID2,long LevelID3,long LevelID4,long LevelID5,long LevelID6)
    {
        // Points the shared path back at the project database, where the level tables are read.
        QCHelper.PathFileDbQCop=QCHelper.PathProjectDbQCop;

        String strLevel="";
        if (LevelID1>0)
        {
            String sqlWhere=" Level1ID=" + LevelID1;
            tblLevel1ArrayList ptblLevel1Array = new tblLevel1ArrayList(QCHsAuditMainAct.this);
            try {
                ptblLevel1Array.open();
                // An SQLException from open or GetLevelName is swallowed, so that level's name is
                // left out of the location and the next level is still tried.
                strLevel=strLevel + ptblLevel1Array.GetLevelName(sqlWhere);
                ptblLevel1Array.close();
            } catch (SQLException e) {
            }
        }
        if (LevelID2>0) {
            String sqlWhere = " Level2ID=" + LevelID2;
            tblLevel2ArrayList ptblLevel2Array = new tblLevel2ArrayList(QCHsAuditMainAct.this);
            try {
                ptblLevel2Array.open();
                strLevel=strLevel + "->" + ptblLevel2Array.GetLevelName(sqlWhere);
                ptblLevel2Array.close();
            } catch(SQLException e){
            }
        }
        if (LevelID3>0) {
            String sqlWhere = " Level3ID=" + LevelID3;
            tblLevel3ArrayList ptblLevel3Array = new tblLevel3ArrayList(QCHsAuditMainAct.this);
            try {
                ptblLevel3Array.open();
                strLevel=strLevel + "->" + ptblLevel3Array.GetLevelName(sqlWhere);
                ptblLevel3Array.close();
            } catch(SQLException e){
            }
        }
        if (LevelID4>0) {
            String sqlWhere = " Level4ID=" + LevelID4;
            tblLevel4ArrayList ptblLevel4Array = new tblLevel4ArrayList(QCHsAuditMainAct.this);
            try {
                ptblLevel4Array.open();
                strLevel=strLevel + "->" + ptblLevel4Array.GetLevelName(sqlWhere);
                ptblLevel4Array.close();
            } catch(SQLException e){
            }
        }
        if (LevelID5>0) {
            String sqlWhere = " Level5ID=" + LevelID5;
            tblLevel5ArrayList ptblLevel5Array = new tblLevel5ArrayList(QCHsAuditMainAct.this);
            try {
                ptblLevel5Array.open();
                strLevel=strLevel + "->" + ptblLevel5Array.GetLevelName(sqlWhere);
                ptblLevel5Array.close();
            } catch(SQLException e){
            }
        }
        if (LevelID6>0) {
            String sqlWhere = " Level6ID=" + LevelID6;
            tblLevel6ArrayList ptblLevel6Array = new tblLevel6ArrayList(QCHsAuditMainAct.this);
            try {
                ptblLevel6Array.open();
                strLevel=strLevel + "->" + ptblLevel6Array.GetLevelName(sqlWhere);
                ptblLevel6Array.close();
            } catch(SQLException e){
            }
        }
        return strLevel;
    }

    /**
     * It is public, returns void and takes a View, which is the signature Android requires for a
     * click handler named in a layout's onClick attribute. It closes the activity.
     */
    public void btnHsGoBack_click(View view)
    {
        finish();
    }
}
