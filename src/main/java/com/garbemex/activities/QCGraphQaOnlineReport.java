/*
 * Shows QA work records as a column of cards, filtered by a checklist category picked from a
 * spinner. On create, the spinner gets the categories plus a "Select" row at index 0. Each resume,
 * and each later pick, calls PrepareAndExecute: it queries the records, clears the card list,
 * cancels any earlier load and starts ExecReportAsync. That task builds one card per record in the
 * background, looking up group name, last updater and location path, and hands each card to the UI
 * thread through publishProgress. Lookups share the static QCHelper.PathFileDbQCop, so
 * PrepareAndExecute and the card loop both lock on the activity to keep one from switching that
 * path under the other.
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
 * Keeps the current record list and the running card load as instance state, so each reload can
 * clear the screen and cancel the load that came before it.
 */
public class QCGraphQaOnlineReport extends Activity {

    int InternalID = 0;
    LinearLayout LL_Rpt_Details;

    /**
     * Set to this activity in onCreate; the background task takes its application context to
     * create every card view.
     */
    private Activity _activity;
    /**
     * The card load most recently started. It stays null until a query first returns records, and
     * PrepareAndExecute cancels it before starting another.
     */
    private ExecReportAsync _ReportTask;
    /**
     * Records of the current load. PrepareAndExecute replaces it on each reload, and
     * ExecReportAsync iterates it while building cards.
     */
    private tblQaWorkMainArrayList_Online ptblQaArray;

    /**
     * Fills the category spinner before anything reads it. The report itself first loads in
     * onResume, which always follows onCreate.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qconlinereport);
        _activity = QCGraphQaOnlineReport.this;
        AddItemsToStatus();

        TextView lblRptStatus = (TextView) findViewById(R.id.lblRptStatus_Online);
        lblRptStatus.setBackgroundColor(Color.DKGRAY);
        lblRptStatus.setTextColor(Color.WHITE);
    }

    /**
     * Re-enables the spinner and reloads the report each time the screen comes to the front, so
     * returning from another screen shows fresh records.
     */
    protected void onResume() {
        super.onResume();

        Spinner cmbChkListCategory = (Spinner) findViewById(R.id.cmbRptStatus_Online);
        cmbChkListCategory.setEnabled(true);

        PrepareAndExecute();
    }

    /**
     * Being synchronized on the activity, this waits while a background card is being built, and
     * it holds off the next card until the new list is queried and the old load cancelled. It
     * reads the spinner's selected item, so AddItemsToStatus must have set the adapter first.
     */
    private synchronized void PrepareAndExecute() {
        // The record query below runs under the project path value. The lookups in the card loop
        // switch the path again for each card.
        QCHelper.PathFileDbQCop = QCHelper.PathProjectDbQCop;
        boolean isSubContractor = QCHelper.ActiveUser.IsSubContractor();
        boolean IsMaker = QCHelper.ActiveUser.IsMaker();
        Spinner cmbStatus = (Spinner) findViewById(R.id.cmbRptStatus_Online);
        String sStatus = cmbStatus.getSelectedItem().toString();
        int CatgoryID;

        // While this stays empty, the query gets no category or status clause.
        String WhereCatgoryID = "";

        if (sStatus != "Select") {
            // The selected item is cast to the category row to read its ID, and the status comes
            // from the shared QCHelper.Status. For example, category 4 with status Open gives "
            // AND CategoryID= 4 AND Status='Open'".
            CatgoryID = ((tblChkListCategory) cmbStatus.getSelectedItem()).CategoryID;
            // For Categories
            WhereCatgoryID = " AND CategoryID= " + CatgoryID + " AND Status='" + QCHelper.Status + "'";
        }

        ptblQaArray = new tblQaWorkMainArrayList_Online(QCGraphQaOnlineReport.this);
        // A failing query is only logged, and the method goes on with whatever the list holds.
        try {
            ptblQaArray.open();
            ptblQaArray.QuerySelectAll(WhereCatgoryID);
            ptblQaArray.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        LinearLayout LL_Rpt_ListMain = (LinearLayout) findViewById(R.id.LL_Rpt_ListMain_Online);
        // The screen is cleared before the old task is cancelled and before any new card can
        // arrive, so cards from two loads are never mixed.
        LL_Rpt_ListMain.removeAllViews();
        // A load still running for the earlier list adds no more cards to it.
        if (_ReportTask != null) _ReportTask.cancel(false);

        // An empty result leaves the list cleared and only shows a toast. The two messages differ
        // only by "!!", chosen by whether QCHelper.level1ID is above zero.
        if (ptblQaArray.size() == 0) {
            if (QCHelper.level1ID > 0) {
                Toast.makeText(getApplicationContext(), "No Record Found !!", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getApplicationContext(), "No Record Found", Toast.LENGTH_LONG).show();
            }

        } else {
            // A new task is made each time, since an AsyncTask instance can run only once.
            _ReportTask = new ExecReportAsync();
            _ReportTask.execute(true, true, true);
        }
    }

    /**
     * Builds the category spinner and its listener. It runs once, from onCreate.
     */
    private void AddItemsToStatus() {
        // Sets the shared path to the PathMasterDbQCop value before the category list opens. Every
        // lookup on this screen except the user lookup takes this same switch-before-open step.
        QCHelper.PathFileDbQCop = QCHelper.PathMasterDbQCop;
        Spinner cmbStatus = (Spinner) findViewById(R.id.cmbRptStatus_Online);
        tblChkListCategoryArrayList ptblCategoryArray = new tblChkListCategoryArrayList(this);
        try {
            ptblCategoryArray.open();
            ptblCategoryArray.querySelectAll();
            ptblCategoryArray.close();
        } catch (SQLException se) {
            se.printStackTrace();
        }

        //Additional Rec at Zero Index, for "Select" text
        tblChkListCategory ttbl = new tblChkListCategory();
        ttbl.CategoryID = 0;
        ttbl.CategoryName = "Select";
        ptblCategoryArray.add(0, ttbl);

        // ArrayAdapter shows each row by its toString, which is also the text PrepareAndExecute
        // reads from the selection.
        ArrayAdapter<tblChkListCategory> dataAdapter = new ArrayAdapter<tblChkListCategory>(this, android.R.layout.simple_spinner_item, ptblCategoryArray);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cmbStatus.setAdapter(dataAdapter);

        // Any later pick reloads the report through PrepareAndExecute on the UI thread.
        cmbStatus.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            boolean isFirstTime = true;

            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // The first callback comes from setting the adapter, not from the user
                if (!isFirstTime) {
                    PrepareAndExecute();
                }
                isFirstTime = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });
    }

    /**
     * Runs on the UI thread from onProgressUpdate and appends one finished card. An error while
     * adding it shows as a short toast and does not stop the load.
     */
    private void AddSingleRow(LinearLayout Lay_QuestionSingle) {
        try {
            LinearLayout LL_Rpt_ListMain = (LinearLayout) findViewById(R.id.LL_Rpt_ListMain_Online);
            LL_Rpt_ListMain.addView(Lay_QuestionSingle);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Builds one card per record off the UI thread and publishes each card as soon as it is ready,
     * so cards appear one at a time. When the loop ends the result is 1, and onPostExecute only
     * calls Done.
     */
    public class ExecReportAsync extends AsyncTask<Boolean, LinearLayout, Integer> {
        @Override
        protected Integer doInBackground(Boolean... params) {
            boolean isSubContractor = QCHelper.ActiveUser.IsSubContractor();
            boolean IsMaker = QCHelper.ActiveUser.IsMaker();
            String UpdatedBy = "";
            LinearLayout Lay_QuestionSingle;
            // Gap in pixels between cards. iCntr counts cards built, so the first card gets top
            // margin 0 and cards 2 onward get 30.
            int BigSpacing = 30;
            int iCntr = 0;

            // ptblQaArray is filled by PrepareAndExecute before this task starts. The same field
            // must not be reassigned while the task runs.
            // Each card is built under the screen's lock, which PrepareAndExecute holds while it
            // switches the shared database path and lists again; a load that it cancelled stops
            // before its next card.
            for (tblQaWorkMain_Online tblQaMain : ptblQaArray) synchronized (QCGraphQaOnlineReport.this) {
                if (isCancelled()) break;
                try {

                    Lay_QuestionSingle = new LinearLayout(_activity.getApplicationContext());
                    LinearLayout.LayoutParams laQsParams =
                            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                    if (iCntr > 0) {
                        laQsParams.topMargin = BigSpacing;
                    }
                    iCntr++;

                    Lay_QuestionSingle.setLayoutParams(laQsParams);
                    Lay_QuestionSingle.setOrientation(LinearLayout.VERTICAL);
                    // Each card carries its record as its tag, so code holding the card view can
                    // get the record back.
                    Lay_QuestionSingle.setTag(tblQaMain);

                    Lay_QuestionSingle.setPadding(20, 10, 20, 10);
                    Lay_QuestionSingle.setBackgroundResource(R.drawable.border_shadow);



                /* Header Line: QA# + Status + Date     //Line 1 */
                    LinearLayout Lay_Grp_QaNum_Status_Date = new LinearLayout(_activity.getApplicationContext());
                    LinearLayout.LayoutParams LaLineHeader_params =
                            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                    Lay_Grp_QaNum_Status_Date.setLayoutParams(LaLineHeader_params);
                    Lay_Grp_QaNum_Status_Date.setOrientation(LinearLayout.HORIZONTAL);

                    TextView txtQaNum = new TextView(_activity.getApplicationContext());
                    // All three header views use weight 1, so the row's spare width is split
                    // evenly between number, status and date.
                    LinearLayout.LayoutParams txtQaNum_params =
                            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                    txtQaNum.setLayoutParams(txtQaNum_params);
                    txtQaNum.setTypeface(txtQaNum.getTypeface(), Typeface.BOLD);
                    txtQaNum.setTextColor(Color.BLUE);


                    TextView txtStatus = new TextView(_activity.getApplicationContext());
                    txtStatus.setId(2);
                    LinearLayout.LayoutParams txtStatus_params =
                            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                    txtStatus.setLayoutParams(txtStatus_params);


                    TextView txtDate = new TextView(_activity.getApplicationContext());
                    LinearLayout.LayoutParams txtDate_params =
                            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                    txtDate.setGravity(Gravity.RIGHT);
                    txtDate.setLayoutParams(txtDate_params);
                    txtDate.setTextSize(12);
                    txtDate.setTextColor(Color.BLACK);



                /* Header Line2: GroupName     //Line 2 */
                    LinearLayout Lay_Grp_GroupName = new LinearLayout(_activity.getApplicationContext());
                    LinearLayout.LayoutParams LaLineHeader2_params =
                            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                    Lay_Grp_GroupName.setLayoutParams(LaLineHeader2_params);
                    Lay_Grp_GroupName.setOrientation(LinearLayout.HORIZONTAL);
                    Lay_Grp_GroupName.setPadding(0, 5, 0, 5);

                    TextView txtGroupName = new TextView(_activity.getApplicationContext());
                    LinearLayout.LayoutParams txtGroupName_params =
                            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
                    txtGroupName.setLayoutParams(txtGroupName_params);
                    txtGroupName.setTextColor(Color.BLACK);



                /* Header Line: LastUpdatedBy     //Line 3 */
                    LinearLayout Lay_Grp_UpdatedBy = new LinearLayout(_activity.getApplicationContext());
                    LinearLayout.LayoutParams Lay_Grp_UpdatedBy_params =
                            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                    Lay_Grp_UpdatedBy.setLayoutParams(Lay_Grp_UpdatedBy_params);
                    Lay_Grp_UpdatedBy.setOrientation(LinearLayout.HORIZONTAL);
                    Lay_Grp_UpdatedBy.setPadding(0, 5, 0, 5);

                    TextView txtUpdatedBy = new TextView(_activity.getApplicationContext());
                    LinearLayout.LayoutParams txtUpdatedBy_params =
                            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
                    txtUpdatedBy.setLayoutParams(txtUpdatedBy_params);
                    txtUpdatedBy.setTextColor(Color.BLACK);



                    //Line 4: Location and Breadcrum
                    LinearLayout Lay_Grp_Location = new LinearLayout(_activity.getApplicationContext());
                    LinearLayout.LayoutParams LaLineLocation_params =
                            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                    Lay_Grp_Location.setLayoutParams(LaLineLocation_params);
                    Lay_Grp_Location.setOrientation(LinearLayout.HORIZONTAL);
                    Lay_Grp_Location.setPadding(0, 5, 0, 5);

                    TextView txtLocation = new TextView(_activity.getApplicationContext());
                    LinearLayout.LayoutParams txtLocation_params =
                            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                    txtLocation.setLayoutParams(txtLocation_params);
                    txtLocation.setTextSize(11);
                    txtLocation.setTextColor(Color.BLACK);



                    //--------------Now data to screen
                /* Line 1: */
                    txtQaNum.setText(String.valueOf(tblQaMain.TabID) + "/" + String.valueOf(tblQaMain.MainID));
                    String QaStatus = tblQaMain.Status;
                    txtStatus.setText(QaStatus);
                    // A status other than the five named here keeps the TextView's default text
                    // color.
                    if (QaStatus.equals("Closed")) {
                        txtStatus.setTextColor(Color.GREEN);
                    } else if (QaStatus.equals("New")) {
                        txtStatus.setTextColor(Color.BLUE);
                    } else if (QaStatus.equals("Re-Open")) {
                        txtStatus.setTextColor(Color.MAGENTA);
                    } else if (QaStatus.equals("Open")) {
                        txtStatus.setTextColor(Color.parseColor("#FF69B4")); //HotPink
                    } else if (QaStatus.equals("Completed")) {
                        txtStatus.setTextColor(Color.BLACK);
                    }

                    txtDate.setText(tblQaMain.ChkdDate);


                /* Line 2: */
                    String GroupName = "";

                    // FormInspectionDetails switches the shared path to the master value. The user
                    // lookup runs next and sets no path, so it opens its list under that master
                    // value.
                    GroupName = FormInspectionDetails(tblQaMain.GroupID);

                    txtGroupName.setText(GroupName);


                /* Line 3: UpdatedBy */
                    UpdatedBy = FindLastUpdatedBy(tblQaMain.ChkdBy);
                    txtUpdatedBy.setText("Last updated by: " + UpdatedBy);


                    // Line 4: Location for Breadcrum  "=>"
                    String sLocation = MakeLocation(tblQaMain.Level1ID, tblQaMain.Level2ID,
                        tblQaMain.Level3ID, tblQaMain.Level4ID, tblQaMain.Level5ID,
                        tblQaMain.Level6ID) + "=>" + tblQaMain.Location1;

                    // The location line is MakeLocation's level path followed by "=>" and
                    // Location1, for example Site->Block A=>Room 4. MakeLocation leaves the shared
                    // path at the project value, which is where PrepareAndExecute set it.
                    txtLocation.setText(sLocation);


                    //Add all lines to the main layout

                    Lay_QuestionSingle.addView(Lay_Grp_QaNum_Status_Date);
                    Lay_QuestionSingle.addView(Lay_Grp_GroupName);
                    Lay_QuestionSingle.addView(Lay_Grp_UpdatedBy);
                    Lay_QuestionSingle.addView(Lay_Grp_Location);

                    // A row can still take children after it is inside the card. Nothing is shown
                    // until publishProgress hands the card to the UI thread.
                    Lay_Grp_QaNum_Status_Date.addView(txtQaNum);   //Line 1
                    Lay_Grp_QaNum_Status_Date.addView(txtStatus);
                    Lay_Grp_QaNum_Status_Date.addView(txtDate);

                    Lay_Grp_GroupName.addView(txtGroupName);      //Line2

                    Lay_Grp_UpdatedBy.addView(txtUpdatedBy);   //Line 3


                    if (isSubContractor || IsMaker) {
                        if (!tblQaMain.Status.equals("Closed") && !tblQaMain.NextActionBy.equals("C")) {
                            if (tblQaMain.Status.equals("New")) {
                            }
                        }
                    }

                    Lay_Grp_Location.addView(txtLocation);   //Line 4

                    // Queues the finished card for onProgressUpdate on the UI thread. Because this
                    // happens inside the lock, the card is queued before PrepareAndExecute can
                    // clear the list, and onProgressUpdate drops it if the load was then
                    // cancelled.
                    publishProgress(Lay_QuestionSingle);

                } catch (Exception ex) {
                    // An error in one record's card is shown as a toast on the UI thread, and the
                    // loop moves on to the next record, so one bad record does not stop the
                    // report.
                    String err = ex.getMessage();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(getApplicationContext(), err, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            } //for
            return 1;
        }

        protected void onProgressUpdate(LinearLayout... progress) {
            // A card can still be queued after the task is cancelled. This check keeps such a card
            // out of the list that PrepareAndExecute has just cleared.
            if (!isCancelled()) AddSingleRow(progress[0]);
        }

        /**
         * Runs on the UI thread after the loop ends. AsyncTask does not call it for a task that
         * was cancelled.
         */
        protected void onPostExecute(Integer result) {
            Done();
        }
    }



    /**
     * Stores the record in the shared QCHelper.tblQaMain, then opens QCQAInspectionSubAct unless
     * one of the rules below returns first.
     */
    private void ShowQaSub(tblQaWorkMain tblQaMain) {
        QCHelper.tblQaMain = tblQaMain;
        boolean isSubContractor = QCHelper.ActiveUser.IsSubContractor();
        boolean IsMaker = QCHelper.ActiveUser.IsMaker();

        // Subcontractors and makers are stopped when the record is Closed, when NextActionBy is
        // "C", or when Confirmed is "Yes". Other users are stopped when NextActionBy is "M" or
        // when Confirmed is "Yes". For example, an unconfirmed Open record with NextActionBy "M"
        // opens for a maker but not for any other user.
        if ((isSubContractor || IsMaker))   {
            if (tblQaMain.Status.equals("Closed")) {return;}
            if (tblQaMain.NextActionBy.equals("C")) {return;}
            if (tblQaMain.Confirmed.equals("Yes")) {return;}
        } else {
            if (tblQaMain.NextActionBy.equals("M")) {return;}
            if (tblQaMain.Confirmed.equals("Yes")) {return;}
        }
        Intent screenQaInspectionMain = new Intent(QCGraphQaOnlineReport.this, QCQAInspectionSubAct.class);
        startActivity(screenQaInspectionMain);
    }


    /**
     * Returns first and last name joined by a space for the given user ID. If several rows come
     * back, the last one wins, and no row or an SQLException gives an empty string. It sets no
     * path, so it reads under whatever value the caller left in QCHelper.PathFileDbQCop.
     */
    private String FindLastUpdatedBy(int UserID) {
        String UpdatedBy = "";

        tblUsersArrayList ptblUsersArray = new tblUsersArrayList(this);

        try {
            ptblUsersArray.open();
            ptblUsersArray.GetUserDetails(UserID);
            ptblUsersArray.close();
            for (tblUsers tbl : ptblUsersArray) {
                UpdatedBy = tbl.FirstName + " " + tbl.LastName;
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        }

        return UpdatedBy;
    }


    /**
     * Sets the shared path to the master value and returns the name of the group with this ID. A
     * failed open is only logged and the lookup still runs. Any exception thrown here reaches the
     * card loop's catch, which shows it as a toast and skips that card.
     */
    private String FormInspectionDetails(int GroupID) {
        QCHelper.PathFileDbQCop = QCHelper.PathMasterDbQCop;
        tblChkListGroupArrayList tChkListGrpArr = new tblChkListGroupArrayList(this);
        tblChkListGroup tChkListGrp;
        try {
            tChkListGrpArr.open();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        tChkListGrp = tChkListGrpArr.GetSingleRec(GroupID);
        tChkListGrpArr.close();
        return tChkListGrp.GroupName;
    }


    /**
     * Builds a path of level names from level 1 to level 6. It skips any ID of zero or less and
     * joins the rest with "->". For example, IDs 3, 0, 7, 0, 0, 0 give level 1's name, then "->",
     * then level 3's name. Level 1 adds no arrow of its own, so a path without level 1 starts with
     * "->". A level whose lookup throws SQLException is left out without notice.
     */
    private String MakeLocation(long Level1ID, long Level2ID, long Level3ID,
                                long Level4ID, long Level5ID, long Level6ID) {

        // Switches the shared path back to the project value, the same one PrepareAndExecute uses,
        // before any level list opens.
        QCHelper.PathFileDbQCop = QCHelper.PathProjectDbQCop;
        String RetLocation = "";
        String WhereClause = "";

        // Each level is looked up in its own list with a where clause on that level's ID, for
        // example " Level1ID=3". Its name is appended to the path.
        if (Level1ID > 0) {
            WhereClause = " Level1ID=" + Level1ID;
            tblLevel1ArrayList tblLevel1Arr = new tblLevel1ArrayList(this);
            try {
                tblLevel1Arr.open();
                RetLocation = RetLocation + tblLevel1Arr.GetLevelName(WhereClause);
                tblLevel1Arr.close();
            } catch (SQLException e) {

            }
        }


        if (Level2ID > 0) {
            WhereClause = " Level2ID=" + Level2ID;
            tblLevel2ArrayList tblLevel2Arr = new tblLevel2ArrayList(this);
            try {
                tblLevel2Arr.open();
                RetLocation = RetLocation + "->" + tblLevel2Arr.GetLevelName(WhereClause);
                tblLevel2Arr.close();
            } catch (SQLException e) {

            }
        }

        if (Level3ID > 0) {
            WhereClause = " Level3ID=" + Level3ID;
            tblLevel3ArrayList tblLevel3Arr = new tblLevel3ArrayList(this);
            try {
                tblLevel3Arr.open();
                RetLocation = RetLocation + "->" + tblLevel3Arr.GetLevelName(WhereClause);
                tblLevel3Arr.close();
            } catch (SQLException e) {

            }
        }

        if (Level4ID > 0) {
            WhereClause = " Level4ID=" + Level4ID;
            tblLevel4ArrayList tblLevel4Arr = new tblLevel4ArrayList(this);
            try {
                tblLevel4Arr.open();
                RetLocation = RetLocation + "->" + tblLevel4Arr.GetLevelName(WhereClause);
                tblLevel4Arr.close();
            } catch (SQLException e) {

            }
        }

        if (Level5ID > 0) {
            WhereClause = " Level5ID=" + Level5ID;
            tblLevel5ArrayList tblLevel5Arr = new tblLevel5ArrayList(this);
            try {
                tblLevel5Arr.open();
                RetLocation = RetLocation + "->" + tblLevel5Arr.GetLevelName(WhereClause);
                tblLevel5Arr.close();
            } catch (SQLException e) {

            }
        }

        if (Level6ID > 0) {
            WhereClause = " Level6ID=" + Level6ID;
            tblLevel6ArrayList tblLevel6Arr = new tblLevel6ArrayList(this);
            try {
                tblLevel6Arr.open();
                RetLocation = RetLocation + "->" + tblLevel6Arr.GetLevelName(WhereClause);
                tblLevel6Arr.close();
            } catch (SQLException e) {

            }
        }

        return RetLocation;
    }


    private void Done() {

    }


    /**
     * Closes the report and returns to the screen below it on the back stack. It is public and
     * takes one View, the form Android needs for a click handler named in a layout's onClick
     * attribute.
     */
    public void btnGoHome_click(View view) {
        finish();
    }

}
