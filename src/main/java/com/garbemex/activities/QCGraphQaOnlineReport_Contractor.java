/*
 * Shows quality inspection records as a list of cards, optionally filtered by a checklist category
 * picked in a spinner. On resume and on each later spinner pick, PrepareAndExecute loads records
 * from the master database into a shared list, clears the screen, cancels any earlier load and
 * starts ExecReportAsync. That task builds one card per record on a worker thread and passes each
 * card to the UI thread to append. Table lookups use the static QCHelper.PathFileDbQCop, which
 * methods here switch between master and project paths before opening tables, so a refresh and
 * each card build both hold the activity's monitor. ShowQaSub decides from the user's role and the
 * record's state whether the inspection sub-screen opens.
 */
package com.garbemex.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.garbemex.classes.QCHelper;
import com.garbemex.qcop.m3m2.R;
import com.garbemex.tables.tblChkListCategory;
import com.garbemex.tables.tblChkListCategoryArrayList;
import com.garbemex.tables.tblChkListGroup;
import com.garbemex.tables.tblChkListGroupArrayList;
import com.garbemex.tables.tblLevel1ArrayList;
import com.garbemex.tables.tblLevel2ArrayList;
import com.garbemex.tables.tblLevel3ArrayList;
import com.garbemex.tables.tblLevel4ArrayList;
import com.garbemex.tables.tblLevel5ArrayList;
import com.garbemex.tables.tblLevel6ArrayList;
import com.garbemex.tables.tblQaWorkMain;
import com.garbemex.tables.tblQaWorkMainArrayList_Online;
import com.garbemex.tables.tblQaWorkMain_Online;
import com.garbemex.tables.tblUsers;
import com.garbemex.tables.tblUsersArrayList;

import java.sql.SQLException;

/**
 * The inner task reads this activity's ptblQaArray and activity fields, and both PrepareAndExecute
 * and every card build lock on this instance.
 */
public class QCGraphQaOnlineReport_Contractor extends Activity {
    /**
     * Records for the current filter. PrepareAndExecute assigns a new list on each refresh, while
     * a running task keeps iterating the list it started on.
     */
    private tblQaWorkMainArrayList_Online ptblQaArray;
    /**
     * Most recently started load, kept so the next refresh can cancel it. It stays null until the
     * first refresh that finds rows.
     */
    private ExecReportAsync _ReportTask;
    /**
     * Same object as this, set in onCreate so the inner task can reach the application context.
     */
    private Activity activity;
    LinearLayout LL_Rpt_Details;
    int InternalID=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_qconlinereport_contractor);
        activity = this;
        // The spinner is filled here before onResume runs, because PrepareAndExecute reads its
        // selected item.
        AddItemsToStatus();

        //======= css ==============
        TextView temp = (TextView) findViewById(R.id.lblRptStatus_OnlineQAC);
        // Header label is drawn white on dark grey.
        temp.setBackgroundColor(Color.DKGRAY);
        temp.setTextColor(Color.WHITE);

    }

    @Override
    protected void onResume() {
        super.onResume();

        Spinner spn = (Spinner) findViewById(R.id.cmbRptStatus_OnlineQAC);
        spn.setEnabled(true);

        // Reloads on every resume, so the list is queried again when the user returns from another
        // screen.
        PrepareAndExecute();
    }
    //============================================
    private synchronized void PrepareAndExecute() {


        // This method is synchronized on the activity, the same monitor each card build in
        // ExecReportAsync takes, so this path switch cannot interleave with a card's lookups. The
        // record query below reads from the master file.
        QCHelper.PathFileDbQCop = QCHelper.PathMasterDbQCop;
        boolean IsSubCon=QCHelper.ActiveUser.IsSubContractor();
        boolean IsMaker=QCHelper.ActiveUser.IsMaker();

        Spinner spinner = (Spinner) findViewById(R.id.cmbRptStatus_OnlineQAC);
        // The placeholder at index 0 is named Select. Any other pick is a real category row.
        String spinner_txt = spinner.getSelectedItem().toString();

        String Criteria = "";
        // --- only filter by category when one is chosen --
        if (!"Select".equals(spinner_txt)) {
            tblChkListCategory pCategory = (tblChkListCategory) spinner.getSelectedItem();
            // For example, CategoryID 4 gives " AND CategoryID= 4". With Select the criteria stays
            // empty and every record is loaded.
            Criteria = " AND CategoryID= " + pCategory.CategoryID;
        }

        ptblQaArray = new tblQaWorkMainArrayList_Online(this);
        // A failure to open or query is only logged. The code goes on with the list as it stands,
        // and an empty list is reported below.
        try {
            ptblQaArray.open();
            ptblQaArray.QuerySelectAll(Criteria);
            ptblQaArray.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        LinearLayout LL_RptList =
                (LinearLayout) findViewById(R.id.LL_Rpt_ListMain_OnlineQAC);
        LL_RptList.removeAllViews();
        // A load still running for the earlier list adds no more cards to it.
        if (_ReportTask != null) _ReportTask.cancel(false);

        // When there are no rows, no task is started. Both branches show the same toast except for
        // the exclamation marks, chosen by whether QCHelper.level1ID is positive.
        if(ptblQaArray.size()==0) {
            if (QCHelper.level1ID>0) {
                Toast.makeText(this.getApplicationContext(),"No Record Found !!",
                        Toast.LENGTH_LONG).show();
            }
            else {
                Toast.makeText(this.getApplicationContext(), "No Record Found", Toast.LENGTH_LONG).show();
            }
        }
        else {
            ExecReportAsync MyAsync = new ExecReportAsync();
            // Stored before execute so a later refresh can cancel this load. An AsyncTask instance
            // runs only once, so every refresh creates a new one.
            _ReportTask = MyAsync;
            MyAsync.execute(true, true, true);
        }
    }
    //---------------------
    private int FindTowerID() {
        // Looks up the level-1 ID for the name in QCHelper.Tower, using whatever database path is
        // current. It returns 0 if the lookup throws SQLException.
        tblLevel1ArrayList ptblLevel1Arr = new tblLevel1ArrayList(this);
        int LevelID=0;
        try {
            ptblLevel1Arr.open();
            LevelID = ptblLevel1Arr.GetLevelID(QCHelper.Tower);
            ptblLevel1Arr.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return LevelID;
    }


    //---------------------
    private void AddItemsToStatus() {
        // Categories for the spinner come from the master database.
        QCHelper.PathFileDbQCop = QCHelper.PathMasterDbQCop;

        Spinner spinner = (Spinner) findViewById(R.id.cmbRptStatus_OnlineQAC);

        tblChkListCategoryArrayList ptblResults = new tblChkListCategoryArrayList(this);
        try {
            ptblResults.open();
            ptblResults.querySelectAll();
            ptblResults.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        tblChkListCategory pCategory = new tblChkListCategory();
        // This placeholder has ID 0 and sits at index 0, so the spinner starts on Select and the
        // report first opens unfiltered.
        pCategory.CategoryID=0;
        pCategory.CategoryName="Select";
        ptblResults.add(0,pCategory);

        // ArrayAdapter shows each category by calling its toString.
        ArrayAdapter<tblChkListCategory> spinnerArrayAdapter = new ArrayAdapter<tblChkListCategory>
                (this, android.R.layout.simple_spinner_item, ptblResults);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerArrayAdapter);

        //----------------Add Spinner Selection Second Time Event-----------
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Starts true because Android reports the spinner's initial selection once after
            // layout. That first call only clears the flag, since onResume already does the
            // initial load. Every later pick reloads.
            boolean IsAddItem = true;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int pos, long id) {
                if (IsAddItem == false) {
                    PrepareAndExecute();
                }
                IsAddItem = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // DO Nothing here
            }
        });
    }

    //========================================================
    private void AddSingleRow(LinearLayout pLinearLayout) {
        try {
            // Runs on the UI thread from onProgressUpdate. Any exception while adding is shown as
            // a short toast with its message instead of propagating.
            LinearLayout LL_RptList =
                    (LinearLayout) findViewById(R.id.LL_Rpt_ListMain_OnlineQAC);
            LL_RptList.addView(pLinearLayout);
        } catch (Exception e) {
            Toast.makeText(this.getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    //-----------------------------------------------------------------
    private String MakeLocation(long L1ID,long L2ID,long L3ID,long L4ID,long L5ID,long L6ID) {

        String Loc="";
        // Builds a path of level names from level 1 down to level 6, joined by "->", and skips
        // each ID of 0 or less. For example, IDs 5,0,7,0,0,0 give name5->name7. If level 1 is 0
        // and a later level is set, the result starts with "->". The shared path is switched to
        // the project file and left there, so later master lookups must switch back, as
        // FormInspectionDetails does.
        QCHelper.PathFileDbQCop =QCHelper.PathProjectDbQCop;

        if(L1ID>0) {
            String Crit=" Level1ID=" +L1ID;
            tblLevel1ArrayList ptblLevel1Arr = new tblLevel1ArrayList(this);
            try {
                ptblLevel1Arr.open();
                // A level whose lookup throws SQLException adds nothing, and the error is dropped
                // without a log.
                Loc=Loc+ptblLevel1Arr.GetLevelName(Crit);
                ptblLevel1Arr.close();
            } catch (SQLException e) {
            }
        }

        if(L2ID>0) {
            String Crit=" Level2ID=" +L2ID;
            tblLevel2ArrayList ptblLevel2Arr = new tblLevel2ArrayList(this);
            try {
                ptblLevel2Arr.open();
                Loc=Loc+"->"+ptblLevel2Arr.GetLevelName(Crit);
                ptblLevel2Arr.close();
            } catch (SQLException e) {
            }
        }

        if(L3ID>0) {
            String Crit=" Level3ID=" +L3ID;
            tblLevel3ArrayList ptblLevel3Arr = new tblLevel3ArrayList(this);
            try {
                ptblLevel3Arr.open();
                Loc=Loc+"->"+ptblLevel3Arr.GetLevelName(Crit);
                ptblLevel3Arr.close();
            } catch (SQLException e) {
            }
        }

        if(L4ID>0) {
            String Crit=" Level4ID=" +L4ID;
            tblLevel4ArrayList ptblLevel4Arr = new tblLevel4ArrayList(this);
            try {
                ptblLevel4Arr.open();
                Loc=Loc+"->"+ptblLevel4Arr.GetLevelName(Crit);
                ptblLevel4Arr.close();
            } catch (SQLException e) {
            }
        }

        if(L5ID>0) {
            String Crit=" Level5ID=" +L5ID;
            tblLevel5ArrayList ptblLevel5Arr = new tblLevel5ArrayList(this);
            try {
                ptblLevel5Arr.open();
                Loc=Loc+"->"+ptblLevel5Arr.GetLevelName(Crit);
                ptblLevel5Arr.close();
            } catch (SQLException e) {
            }
        }

        if(L6ID>0) {
            String Crit=" Level6ID=" +L6ID;
            tblLevel6ArrayList ptblLevel6Arr = new tblLevel6ArrayList(this);
            try {
                ptblLevel6Arr.open();
                Loc=Loc+"->"+ptblLevel6Arr.GetLevelName(Crit);
                ptblLevel6Arr.close();
            } catch (SQLException e) {
            }
        }
        return Loc;
    }
    //--------------------------------------------------------------
    private String FindLastUpdatedBy(int UserID) {
        // GetUserDetails fills this list. The loop keeps the FirstName and LastName of the last
        // row, so with no rows the result is an empty string. The query uses whatever path is
        // current; during a card build that is the master path set just before by
        // FormInspectionDetails.
        tblUsersArrayList ptblUserArr = new tblUsersArrayList(this);
        String UserName="";
        try {
            ptblUserArr.open();
            ptblUserArr.GetUserDetails(UserID);
            ptblUserArr.close();
            for (tblUsers pUser : ptblUserArr){
                UserName=pUser.FirstName+" "+pUser.LastName;
            };
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return UserName;
    }


    //--------------------------------------------
    private String FormInspectionDetails(int GroupID) {
        // Switches back to the master file, because MakeLocation on the previous card left the
        // project path active.
        QCHelper.PathFileDbQCop = QCHelper.PathMasterDbQCop;

        tblChkListGroupArrayList ptblGroupArr = new tblChkListGroupArrayList
                (QCGraphQaOnlineReport_Contractor.this);

        try {
            // If open fails, the error is only logged and GetSingleRec is still called.
            ptblGroupArr.open();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        tblChkListGroup ptblGroup = ptblGroupArr.GetSingleRec(GroupID);

        // --- return values from query ---
        ptblGroupArr.close();
        // Any exception from the lookup or from reading this field escapes to the card's catch in
        // doInBackground, which toasts and skips that card.
        return ptblGroup.GroupName;
    }

    //--------------------------------------------
    private void ShowQaSub(tblQaWorkMain pCalledFromQaMain) {
        // Set before any check, so it holds the record even when the method returns early. The
        // Intent below carries no extras.
        QCHelper.tblQaMain=pCalledFromQaMain; // Very Important
        boolean IsSubCon=QCHelper.ActiveUser.IsSubContractor();
        boolean IsMaker=QCHelper.ActiveUser.IsMaker();
        // Sub-contractors and makers are stopped by Closed status, NextActionBy C or Confirmed
        // Yes. Other users are stopped by NextActionBy M or Confirmed Yes, with no status check.
        // For example, a record with Open status, NextActionBy M and Confirmed No opens for a
        // maker but not for other users. Each field read must be non-null, since equals is called
        // on it.
        if (IsSubCon || IsMaker) {
            if (pCalledFromQaMain.Status.equals("Closed")) {
                return; //CLOSED, So NO NeedTo proceed
            }
            if (pCalledFromQaMain.NextActionBy.equals("C")) {
                return; //If with CONTRACTOR, So NO NeedTo proceed
            } else {
                if (pCalledFromQaMain.Confirmed.equals("Yes")) {
                    return; //If Confirmed, So NO NeedTo proceed
                }
            }
        }
        else {
            if (pCalledFromQaMain.NextActionBy.equals("M")) {
                return; //If with M, So NO NeedTo proceed
            } else {
                if (pCalledFromQaMain.Confirmed.equals("Yes")) {
                    return; //If Confirmed, So NO NeedTo proceed
                }
            }
        }

        Intent pQaInsp = new Intent(QCGraphQaOnlineReport_Contractor.this, QCQAInspectionSubAct.class);
        startActivity(pQaInsp);
    }

    //==============================================================================
    public class ExecReportAsync extends AsyncTask<Boolean, LinearLayout, Integer> {
        @Override
        protected Integer doInBackground(Boolean... params) {
            // Runs on a worker thread. It builds each card's views with the application context
            // and hands them to the UI thread through publishProgress, because views may only be
            // attached there.
            boolean IsSubCon=QCHelper.ActiveUser.IsSubContractor();
            boolean IsMaker=QCHelper.ActiveUser.IsMaker();

            // Counts cards built so far; it only decides the top margin.
            int i = 0;
            // Each card is built under the screen's lock, which PrepareAndExecute holds while it
            // switches the shared database path and lists again; a load that it cancelled stops
            // before its next card.
            for (tblQaWorkMain_Online ptblQaMain : ptblQaArray) synchronized (QCGraphQaOnlineReport_Contractor.this) {
                if (isCancelled()) break;
                try {
                    //First, add outer layout in each record
                    LinearLayout pScrollView = new LinearLayout(activity.getApplicationContext());
                    LinearLayout.LayoutParams pLayoutPms = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                    // The first card gets margin 0 and every later card gets 30, so three cards
                    // get 0, 30 and 30.
                    if (i > 0)
                        pLayoutPms.topMargin = 30; // add gap between the rows created

                    i++;
                    pScrollView.setLayoutParams(pLayoutPms);
                    pScrollView.setOrientation(LinearLayout.VERTICAL);
                    // The record travels with its card as the view's tag.
                    pScrollView.setTag(ptblQaMain);

                    pScrollView.setPadding(20, 10, 20, 10);
                    pScrollView.setBackgroundResource(R.drawable.border_shadow);

                    //-----------------------------------------------------------------------------------
                    LinearLayout ll1 = new LinearLayout(activity.getApplicationContext());
                    LinearLayout.LayoutParams ll1pms = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    ll1.setLayoutParams(ll1pms);
                    ll1.setOrientation(LinearLayout.HORIZONTAL);

                    TextView tv_ServiceReportID_Title = new TextView(activity.getApplicationContext());
                    // Title, status and date each take weight 1, so spare row width is split
                    // equally among them. The date is right-aligned within its share.
                    LinearLayout.LayoutParams pTitleLayout = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            1);
                    tv_ServiceReportID_Title.setLayoutParams(pTitleLayout);
                    tv_ServiceReportID_Title.setTypeface(tv_ServiceReportID_Title.getTypeface(), Typeface.BOLD);
                    tv_ServiceReportID_Title.setTextColor(Color.BLUE);

                    TextView tv_Status = new TextView(activity.getApplicationContext());
                    tv_Status.setId(2);
                    LinearLayout.LayoutParams pLayoutPms_Status = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);

                    tv_Status.setLayoutParams(pLayoutPms_Status);

                    TextView tv_Date = new TextView(activity.getApplicationContext());
                    LinearLayout.LayoutParams pLayoutTvDate = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                    tv_Date.setGravity(Gravity.RIGHT);
                    tv_Date.setLayoutParams(pLayoutTvDate);
                    tv_Date.setTextSize(12);
                    tv_Date.setTextColor(Color.BLACK);

                    LinearLayout ll2 = new LinearLayout(activity.getApplicationContext());
                    LinearLayout.LayoutParams ll2pms = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    ll2.setLayoutParams(ll2pms);
                    ll2.setOrientation(LinearLayout.HORIZONTAL);
                    ll2.setPadding(0, 5, 0, 5);

                    TextView tv_details = new TextView(activity.getApplicationContext());
                    tv_details.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT, 1));
                    tv_details.setTextColor(Color.BLACK);

                    LinearLayout ll3 = new LinearLayout(activity.getApplicationContext());
                    LinearLayout.LayoutParams ll3pms = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    ll3.setLayoutParams(ll3pms);
                    ll3.setOrientation(LinearLayout.HORIZONTAL);
                    ll3.setPadding(0, 5, 0, 5);

                    TextView tv_updatedby = new TextView(activity.getApplicationContext());
                    tv_updatedby.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT, 1));
                    tv_updatedby.setTextColor(Color.BLACK);

                    LinearLayout ll4 = new LinearLayout(activity.getApplicationContext());
                    LinearLayout.LayoutParams ll4pms = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    ll4.setLayoutParams(ll4pms);
                    ll4.setOrientation(LinearLayout.HORIZONTAL);
                    ll4.setPadding(0, 5, 0, 5);

                    TextView tv_loc = new TextView(activity.getApplicationContext());
                    LinearLayout.LayoutParams pLayoutlLoc = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            1);
                    tv_loc.setLayoutParams(pLayoutlLoc);

                    tv_loc.setTextSize(11);
                    tv_loc.setTextColor(Color.BLACK);
                    // Title is TabID/MainID; for example, TabID 3 and MainID 120 give 3/120.
                    tv_ServiceReportID_Title.setText(String.valueOf(ptblQaMain.TabID) + "/" + String.valueOf(ptblQaMain.MainID));

                    String RecStatus = ptblQaMain.Status;
                    tv_Status.setText(RecStatus);

                    // Any status other than these five keeps the TextView's default colour. A null
                    // Status throws here, and the catch then skips the card.
                    if (RecStatus.equals("Closed")) {
                        tv_Status.setTextColor(Color.GREEN);
                    } else if (RecStatus.equals("New")) {
                        tv_Status.setTextColor(Color.BLUE);
                    } else if (RecStatus.equals("Re-Open")) {
                        tv_Status.setTextColor(Color.MAGENTA);
                    } else if (RecStatus.equals("Open")) {
                        int color = Color.parseColor("#FF69B4");
                        tv_Status.setTextColor(color);
                    } else if (RecStatus.equals("Completed")) {
                        tv_Status.setTextColor(Color.BLACK);
                    }


                    tv_Date.setText(ptblQaMain.ChkdDate);
                    // The lookups run in this order: the group name from master, then the user
                    // name on the still-master path, then MakeLocation, which moves to the project
                    // path. The next card's FormInspectionDetails moves back to master.
                    tv_details.setText(FormInspectionDetails(ptblQaMain.GroupID));
                    tv_updatedby.setText("Last updated by: " + FindLastUpdatedBy(ptblQaMain.ChkdBy));

                    String LastLocation = MakeLocation(ptblQaMain.Level1ID, ptblQaMain.Level2ID, ptblQaMain.Level3ID,
                            ptblQaMain.Level4ID, ptblQaMain.Level5ID, ptblQaMain.Level6ID);
                    // Location1 follows the level path after "=>"; for example, levels A and B
                    // with Location1 C give A->B=>C.
                    LastLocation = LastLocation + "=>" + ptblQaMain.Location1;
                    tv_loc.setText(LastLocation);

                    //------------Start   Load into form-------------------------
                    pScrollView.addView(ll1);
                    // Rows stack from top to bottom: the title row, group name, updater, then
                    // location.
                    pScrollView.addView(ll2);
                    pScrollView.addView(ll3);
                    pScrollView.addView(ll4);

                    ll1.addView(tv_ServiceReportID_Title);
                    ll1.addView(tv_Status);
                    ll1.addView(tv_Date);

                    ll2.addView(tv_details);
                    ll3.addView(tv_updatedby);
                    if (IsSubCon || IsMaker) {
                        if (!ptblQaMain.Status.equals("Closed") && !ptblQaMain.NextActionBy.equals("C")) {
                            ptblQaMain.Status.equals("New");
                        }
                    }
                    ll4.addView(tv_loc);

                    //------------End   Load into form-------------------------
                    publishProgress(pScrollView);
                } catch (Exception ex) {
                    // The message is read here and the toast is posted through runOnUiThread,
                    // because Toast needs the UI thread. The loop then moves on, so one bad record
                    // drops only its own card.
                    String MsgText = ex.getMessage();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(getApplicationContext(), MsgText, Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            }

            // The result is always 1, and onPostExecute does not read it.
            return 1;
        }

        @Override
        protected void onProgressUpdate(LinearLayout... params) {
            // A card published just before cancel can arrive after the list was cleared. It is
            // dropped here so it does not mix into the new load.
            if (!isCancelled()) AddSingleRow(params[0]);
        }

        @Override
        protected void onPostExecute(Integer result) {
            // AsyncTask skips onPostExecute for a cancelled task, so Done runs only for loads that
            // finish uncancelled.
            Done();
        }
    }

    //==========================================
    public void btnGoHome_click(View view) {
        // Public with a single View parameter, the form a layout's android:onClick handler must
        // take. It closes this activity.
        this.finish();
    }
    /**
     * Called when a load completes. Its body is empty, so completion changes nothing on screen.
     */
    private void Done(){
    }

}
