/*
 * Lists the HSE work records kept in the local project database as cards, and lets the user open,
 * trace, delete or confirm each one. onResume, a spinner change and a finished delete all call
 * PrepareAndExecute. It fills ptblHsArray with a filter chosen by task and user role, clears the
 * list, cancels any running load and starts ExecReportAsync. That task builds one card per shown
 * record on a background thread and passes each card to the UI thread through publishProgress,
 * where AddSingleRow appends it; Done then hides the progress panel. Card buttons hand their
 * record to other screens through QCHelper.tblHsMain, and many helpers set the shared
 * QCHelper.PathFileDbQCop before opening their tables, so the order of those calls decides which
 * path is current.
 */
package com.garbemex.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.garbemex.classes.QCHelper;
import com.garbemex.qcop.m3m2.R;
import com.garbemex.tables.tblHseGroup;
import com.garbemex.tables.tblHseGroupArrayList;
import com.garbemex.tables.tblLevel1ArrayList;
import com.garbemex.tables.tblLevel2ArrayList;
import com.garbemex.tables.tblLevel3ArrayList;
import com.garbemex.tables.tblLevel4ArrayList;
import com.garbemex.tables.tblLevel5ArrayList;
import com.garbemex.tables.tblLevel6ArrayList;
import com.garbemex.tables.tblHsWorkMain;
import com.garbemex.tables.tblHsWorkMainArrayList;
import com.garbemex.tables.tblHsWorkMainAuditTrailArrayList;
import com.garbemex.tables.tblHsWorkSub;
import com.garbemex.tables.tblHsWorkSubArrayList;
import com.garbemex.tables.tblPivotHsImageArrayList;
import com.garbemex.tables.tblUsers;
import com.garbemex.tables.tblUsersArrayList;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class QCHsReportAct extends Activity {
    private Activity _activity;
    /**
     * The most recent card-building task, kept so the next PrepareAndExecute can cancel it before
     * it adds cards to a list that has just been cleared.
     */
    private ExecReportAsync _ReportTask;
    LinearLayout LL_Rpt_Details;
    int InternalID = 0;
    /**
     * The rows of the current list. PrepareAndExecute replaces it and ExecReportAsync walks it,
     * both while holding the activity's lock.
     */
    private tblHsWorkMainArrayList ptblHsArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qchsreport);
        _activity = this;
        // The spinner gets its adapter here, before onResume reads the selected item in
        // PrepareAndExecute; the first entry, "Select", is selected at start.
        AddItemsToStatus();
        TextView lblHsRptStatus = (TextView) findViewById(R.id.lblHsRptStatus);
        lblHsRptStatus.setBackgroundColor(Color.DKGRAY);
        lblHsRptStatus.setTextColor(Color.WHITE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The spinner is enabled again on every resume, so a lock set during an HSE_Pending visit
        // does not carry over into another task.
        Spinner cmbHsRptStatus = (Spinner) findViewById(R.id.cmbHsRptStatus);
        cmbHsRptStatus.setEnabled(true);
        // In the HSE_Pending task the status filter is locked and the list is rebuilt on every
        // resume; in the other branches the list is also rebuilt, so returning from any child
        // screen refreshes it.
        if (QCHelper.TaskSelected.equals("HSE_Pending")) {
            cmbHsRptStatus.setEnabled(false);
            QCHelper.ReturnFromHsSub = false;
            PrepareAndExecute();
        } else if (QCHelper.ReturnFromConfirm) {
            PrepareAndExecute();
            QCHelper.ReturnFromConfirm = false;
        } else {
            QCHelper.ReturnFromHsSub = false;
            PrepareAndExecute();
        }

    }

    /**
     * Runs on the UI thread. Because it is synchronized on the activity, it waits for the
     * background task to finish the card it is building before it replaces ptblHsArray and resets
     * the shared path.
     */
    private synchronized void PrepareAndExecute() {

        // The record tables are opened after the shared path points at the project database,
        // because card building may have left it on the master database through
        // FormInspectionDetails.
        QCHelper.PathFileDbQCop = QCHelper.PathProjectDbQCop;

        // Subcontractors and makers share the maker view; any other user is handled as an HSE
        // checker.
        boolean IsUserMaker = QCHelper.ActiveUser.IsSubContractor();
        boolean IsMaker = QCHelper.ActiveUser.IsMaker();
        String qryWhereRptStatus = "";
        Spinner cmbHsRptStatus = (Spinner) findViewById(R.id.cmbHsRptStatus);
        String SelectedStatus = cmbHsRptStatus.getSelectedItem().toString();
        if (SelectedStatus != "Select") {
            // The status clause is appended to the role filter below; choosing New gives " AND
            // Status='New'".
            qryWhereRptStatus = " AND Status='" + SelectedStatus + "'";
        }

        // A new list object is made on each call. A running task's for-each keeps the list it
        // started with, so replacing this field does not change what that task walks.
        ptblHsArray = new tblHsWorkMainArrayList(this);
        tblHsWorkMainArrayList pTblHsArray = ptblHsArray;
        try {
            pTblHsArray.open();

            // HSE_Pending lists whatever QCHelper.QryWhere selects plus every record already marked
            // Confirmed='Yes', and ignores the status spinner.
            if (QCHelper.TaskSelected.equals("HSE_Pending")) {
                String qryActionFilter = QCHelper.QryWhere+" OR (Confirmed='Yes')";

                pTblHsArray.QueryGetPendingForAction(qryActionFilter);
            } else {
                // HSE checkers see records intimated to them that wait on the checker ('C') or that
                // they last checked; makers see records they raised that wait on the maker ('M')
                // or that they last checked. For uid 7 and status New, the HSE filter reads:
                // IntimatedTo=7 And (NextActionBy='C' Or ChkdBy=7) AND Status='New'.
                String QueryWhere = !IsUserMaker && !IsMaker ? "IntimatedTo=" + QCHelper.ActiveUser.uid + " And (NextActionBy='C' Or ChkdBy=" + QCHelper.ActiveUser.uid + ")" + qryWhereRptStatus :
                        "RaisedBy=" + QCHelper.ActiveUser.uid + " And (NextActionBy='M' Or ChkdBy=" + QCHelper.ActiveUser.uid + ")" + qryWhereRptStatus;
                pTblHsArray.QuerySelectAll4SelectedLocation(QueryWhere);
            }
            pTblHsArray.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        LinearLayout LL_Rpt_HsListMain = (LinearLayout) findViewById(R.id.LL_Rpt_HsListMain);
        // Cards that an earlier run has already added are removed here; the cancel below stops
        // that run from adding more.
        LL_Rpt_HsListMain.removeAllViews();
        // A load still running for the earlier list adds no more cards to it.
        if (_ReportTask != null) _ReportTask.cancel(false);

        RelativeLayout progressBar;
        progressBar = (RelativeLayout) findViewById(R.id.loadingPanelHs);
        // With no rows, no task is started and the panel is hidden. The message depends on whether
        // a level-1 location is set in QCHelper.level1ID.
        if (ptblHsArray.size() == 0) {
            if (QCHelper.level1ID > 0) {
                Toast.makeText(getApplicationContext(), "No Record Found !!", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getApplicationContext(), "Please select a location and try.", Toast.LENGTH_LONG).show();
            }
            progressBar.setVisibility(View.GONE);
        } else {
            // The panel stays visible until the task's onPostExecute calls Done.
            progressBar.setVisibility(View.VISIBLE);
            ExecReportAsync exec = new ExecReportAsync();
            _ReportTask = exec;
            // The three true arguments reach doInBackground as params, which never reads them; the
            // rows come from ptblHsArray, filled just above.
            exec.execute(true, true, true);//starts the task, calling doInBackground() with these parameters

        }
    }

    /**
     * The progress type is LinearLayout, so each finished card travels to the UI thread through
     * publishProgress; doInBackground always returns 1.
     */
    public class ExecReportAsync extends AsyncTask<Boolean, LinearLayout, Integer> {

        @Override
        protected Integer doInBackground(Boolean... params) {
            // The role flags are read once per run and used by both the visibility filter and the
            // Delete rule.
            int ctr = 0;
            boolean IsUserMaker = QCHelper.ActiveUser.IsSubContractor();
            boolean IsMaker = QCHelper.ActiveUser.IsMaker();
            // ctr counts only rows that pass the filter below, so the top margin is skipped for
            // the first visible card even when earlier records were filtered out.
            // Each card is built under the screen's lock, which PrepareAndExecute holds while it
            // switches the shared database path and lists again; a load that it cancelled stops
            // before its next card.
            for (tblHsWorkMain tblHsMain : ptblHsArray) synchronized (QCHsReportAct.this) {
                // cancel(false) does not interrupt the thread, so this check at the start of each
                // card is the point where a cancelled run stops.
                if (isCancelled()) break;
                //Closed records are shown only to HSE checkers, and only while the next action is not with the maker
                if (!tblHsMain.Status.equals("Closed") || !(IsUserMaker || IsMaker || tblHsMain.NextActionBy.equals("M"))) {
                    try {

                        // Declared final so the click listeners below can reach this card and read
                        // its record back from the tag.
                        final LinearLayout LL_Rpt_Details = new LinearLayout(_activity.getApplicationContext());
                        LL_Rpt_Details.setLayoutParams(new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.FILL_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT));
                        LinearLayout.LayoutParams Params = (LinearLayout.LayoutParams) LL_Rpt_Details.getLayoutParams();
                        // The first card shown gets no top margin and each later card gets 30,
                        // which keeps spacing only between cards.
                        if (ctr > 0) {
                            Params.topMargin = 30;
                        }
                        ctr++;
                        LL_Rpt_Details.setLayoutParams(Params);
                        LL_Rpt_Details.setOrientation(LinearLayout.VERTICAL);

                        // The record rides on the card's tag, and the card, Trail, Delete and
                        // Confirm listeners all read it back from there.
                        LL_Rpt_Details.setTag(tblHsMain);
                        LL_Rpt_Details.setPadding(20, 10, 20, 10);
                        LL_Rpt_Details.setBackgroundResource(R.drawable.border_shadow);
                        LL_Rpt_Details.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    // ShowHsSub applies the role rules, so tapping a card may open
                                    // nothing.
                                    ShowHsSub((tblHsWorkMain) LL_Rpt_Details.getTag());
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });

                        //Tab/Main section
                        LinearLayout LL_Rpt_RowTabMain = new LinearLayout(_activity.getApplicationContext());
                        LL_Rpt_RowTabMain.setLayoutParams(new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.FILL_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT));
                        LL_Rpt_RowTabMain.setOrientation(LinearLayout.HORIZONTAL);

                        //S1#
                        TextView Rpt_txtTabMain = new TextView(_activity.getApplicationContext());
                        Rpt_txtTabMain.setLayoutParams(new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
                        Rpt_txtTabMain.setTypeface(Rpt_txtTabMain.getTypeface(), Typeface.BOLD);
                        Rpt_txtTabMain.setTextColor(Color.parseColor("#0000FF"));

                        //S2#
                        TextView Rpt_txtStatus = new TextView(_activity.getApplicationContext());
                        Rpt_txtStatus.setId(2);
                        Rpt_txtStatus.setLayoutParams(new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));

                        //S3#
                        TextView Rpt_txtDate = new TextView(_activity.getApplicationContext());
                        Rpt_txtDate.setLayoutParams(new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
                        Rpt_txtDate.setGravity(Gravity.RIGHT);
                        Rpt_txtDate.setTextSize(12);
                        Rpt_txtDate.setTextColor(Color.parseColor("#000000"));

                        //GroupName
                        LinearLayout LL_Rpt_RowLocMain = new LinearLayout(_activity.getApplicationContext());
                        LL_Rpt_RowLocMain.setLayoutParams(new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.FILL_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT));
                        LL_Rpt_RowLocMain.setOrientation(LinearLayout.HORIZONTAL);
                        LL_Rpt_RowLocMain.setPadding(0, 5, 0, 5);

                        TextView Rpt_txtGroupName = new TextView(_activity.getApplicationContext());
                        Rpt_txtGroupName.setLayoutParams(new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.FILL_PARENT,
                                LinearLayout.LayoutParams.FILL_PARENT, 1.0f));
                        Rpt_txtGroupName.setTextColor(Color.parseColor("#000000"));


                        //Updated by
                        LinearLayout LL_Rpt_RowCreatedBy = new LinearLayout(_activity.getApplicationContext());
                        LL_Rpt_RowCreatedBy.setLayoutParams(new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.FILL_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT));
                        LL_Rpt_RowCreatedBy.setOrientation(LinearLayout.HORIZONTAL);
                        LL_Rpt_RowCreatedBy.setPadding(0, 5, 0, 5);

                        //Updated by
                        TextView Rpt_txtCreatedBy = new TextView(_activity.getApplicationContext());
                        Rpt_txtCreatedBy.setLayoutParams(new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.FILL_PARENT,
                                LinearLayout.LayoutParams.FILL_PARENT, 1.0f));
                        Rpt_txtCreatedBy.setTextColor(Color.parseColor("#000000"));

                        //BtnSection
                        LinearLayout LL_Rpt_RowBtnSection = new LinearLayout(_activity.getApplicationContext());
                        LL_Rpt_RowBtnSection.setLayoutParams(new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.FILL_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT));
                        LL_Rpt_RowBtnSection.setOrientation(LinearLayout.HORIZONTAL);
                        LL_Rpt_RowBtnSection.setPadding(0, 5, 0, 10);

                        //Trial
                        LinearLayout LL_Rpt_RowBtnTrial = new LinearLayout(_activity.getApplicationContext());
                        LL_Rpt_RowBtnTrial.setLayoutParams(new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
                        LL_Rpt_RowBtnTrial.setOrientation(LinearLayout.HORIZONTAL);
                        LL_Rpt_RowBtnTrial.setGravity(Gravity.LEFT);

                        Button Rpt_btnBtnTrial = new Button(_activity.getApplicationContext());
                        Rpt_btnBtnTrial.setLayoutParams(new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT));
                        Rpt_btnBtnTrial.setBackgroundResource(R.drawable.button_blue);
                        Rpt_btnBtnTrial.setTextColor(Color.parseColor("#4067B6"));
                        Rpt_btnBtnTrial.setText("Trail");
                        Rpt_btnBtnTrial.setTextSize(12);
                        Rpt_btnBtnTrial.setMinHeight(0);
                        Rpt_btnBtnTrial.setMinimumHeight(0);
                        Rpt_btnBtnTrial.setMinWidth(0);
                        Rpt_btnBtnTrial.setMinimumWidth(0);
                        Rpt_btnBtnTrial.setPadding(50, 20, 50, 20);
                        Rpt_btnBtnTrial.setTransformationMethod(null);
                        Rpt_btnBtnTrial.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // The audit screen opens only when IsAuditFound finds at least
                                    // one trail row; otherwise a toast is shown.
                                    ShowAuditTrail((tblHsWorkMain) LL_Rpt_Details.getTag());

                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });

//Delete
                        LinearLayout LL_Rpt_RowBtnDelete = new LinearLayout(_activity.getApplicationContext());
                        LL_Rpt_RowBtnDelete.setLayoutParams(new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
                        LL_Rpt_RowBtnDelete.setOrientation(LinearLayout.HORIZONTAL);
                        LL_Rpt_RowBtnDelete.setGravity(Gravity.CENTER);

                        Button Rpt_btnBtnDelete = new Button(_activity.getApplicationContext());
                        Rpt_btnBtnDelete.setLayoutParams(new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT));
                        Rpt_btnBtnDelete.setBackgroundResource(R.drawable.button_brown);
                        Rpt_btnBtnDelete.setTextColor(Color.parseColor("#833524"));
                        Rpt_btnBtnDelete.setText("Delete");
                        Rpt_btnBtnDelete.setTextSize(12);
                        Rpt_btnBtnDelete.setMinHeight(0);
                        Rpt_btnBtnDelete.setMinimumHeight(0);
                        Rpt_btnBtnDelete.setMinWidth(0);
                        Rpt_btnBtnDelete.setMinimumWidth(0);
                        Rpt_btnBtnDelete.setPadding(50, 20, 50, 20);
                        Rpt_btnBtnDelete.setTransformationMethod(null);
                        Rpt_btnBtnDelete.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // Deleting goes through a Yes/No dialog first; only Yes
                                    // removes data.
                                    ConfirmDelete((tblHsWorkMain) LL_Rpt_Details.getTag());
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });


//Confirm
                        LinearLayout LL_Rpt_RowBtnConfirm = new LinearLayout(_activity.getApplicationContext());
                        LL_Rpt_RowBtnConfirm.setLayoutParams(new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
                        LL_Rpt_RowBtnConfirm.setOrientation(LinearLayout.HORIZONTAL);
                        LL_Rpt_RowBtnConfirm.setGravity(Gravity.RIGHT);

                        Button Rpt_btnBtnConfirm = new Button(_activity.getApplicationContext());
                        Rpt_btnBtnConfirm.setLayoutParams(new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT));
                        Rpt_btnBtnConfirm.setBackgroundResource(R.drawable.button_grey);
                        Rpt_btnBtnConfirm.setTextColor(Color.parseColor("#000000"));
                        Rpt_btnBtnConfirm.setText("Confirm");
                        Rpt_btnBtnConfirm.setTextSize(12);
                        Rpt_btnBtnConfirm.setMinHeight(0);
                        Rpt_btnBtnConfirm.setMinimumHeight(0);
                        Rpt_btnBtnConfirm.setMinWidth(0);
                        Rpt_btnBtnConfirm.setMinimumWidth(0);
                        Rpt_btnBtnConfirm.setPadding(50, 20, 50, 20);
                        Rpt_btnBtnConfirm.setTransformationMethod(null);


                        Rpt_btnBtnConfirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // Confirm runs the attended-items and photo checks before the
                                    // confirm screen can open.
                                    ChkIfAllItemsAttended((tblHsWorkMain) LL_Rpt_Details.getTag());
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });

                        LinearLayout LL_Rpt_RowLoc = new LinearLayout(_activity.getApplicationContext());
                        LL_Rpt_RowLoc.setLayoutParams(new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.FILL_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT));
                        LL_Rpt_RowLoc.setOrientation(LinearLayout.HORIZONTAL);
                        LL_Rpt_RowLoc.setPadding(0, 5, 0, 5);

                        //Location details
                        TextView Rpt_txtLoc = new TextView(_activity.getApplicationContext());
                        Rpt_txtLoc.setLayoutParams(new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
                        Rpt_txtLoc.setTextSize(11);
                        Rpt_txtLoc.setTextColor(Color.parseColor("#000000"));


                        // The heading reads TabID/MainID; TabID 3 and MainID 15 show as "3/15".
                        Rpt_txtTabMain.setText(String.valueOf(tblHsMain.TabID) + "/" + String.valueOf(tblHsMain.MainID));


                        String AckStatus = tblHsMain.Status;
                        Rpt_txtStatus.setText(AckStatus);
                        // Each known status gets its own colour; any other value, such as
                        // Completed, would map to black, and unknown ones keep the default text
                        // colour.
                        if (AckStatus.equals("Closed")) {
                            Rpt_txtStatus.setTextColor(Color.GREEN);
                        } else if (AckStatus.equals("New")) {
                            Rpt_txtStatus.setTextColor(Color.BLUE);
                        } else if (AckStatus.equals("Re-Open")) {
                            Rpt_txtStatus.setTextColor(Color.MAGENTA);
                        } else if (AckStatus.equals("Completed")) {
                            Rpt_txtStatus.setTextColor(Color.BLACK);
                        }
                        Rpt_txtDate.setText(tblHsMain.ChkdDate);

                        // FormInspectionDetails points the shared path at the master database and
                        // leaves it there.
                        Rpt_txtGroupName.setText(FormInspectionDetails(tblHsMain.GroupID));
                        // FindLastUpdatedBy sets no path of its own, so it opens the users table
                        // while the path is still the one set on the line above.
                        Rpt_txtCreatedBy.setText("Last updated by: " + FindLastUpdatedBy(tblHsMain.ChkdBy));
                        // SetConfirmButton sets the Confirm button's label, enabled state or
                        // visibility from the user's role and the record's state.
                        SetConfirmButton(Rpt_btnBtnConfirm, tblHsMain);
                        // MakeLocation points the shared path back at the project database; its
                        // result gets "=>" and the record's Location1 text appended, such as
                        // "A->B=>C".
                        String myLoc = MakeLocation(tblHsMain.Level1ID, tblHsMain.Level2ID, tblHsMain.Level3ID, tblHsMain.Level4ID, tblHsMain.Level5ID, tblHsMain.Level6ID);
                        myLoc = myLoc + "=>" + tblHsMain.Location1;
                        Rpt_txtLoc.setText(myLoc);

                        // The order in which the rows are added sets their vertical order on the
                        // card: heading, group, last updater, location, buttons.
                        LL_Rpt_Details.addView(LL_Rpt_RowTabMain);
                        LL_Rpt_Details.addView(LL_Rpt_RowLocMain);
                        LL_Rpt_Details.addView(LL_Rpt_RowCreatedBy);

                        LL_Rpt_Details.addView(LL_Rpt_RowLoc);
                        LL_Rpt_Details.addView(LL_Rpt_RowBtnSection);

                        LL_Rpt_RowTabMain.addView(Rpt_txtTabMain);
                        LL_Rpt_RowTabMain.addView(Rpt_txtStatus);
                        LL_Rpt_RowTabMain.addView(Rpt_txtDate);

                        LL_Rpt_RowLocMain.addView(Rpt_txtGroupName);

                        LL_Rpt_RowCreatedBy.addView(Rpt_txtCreatedBy);

                        LL_Rpt_RowBtnSection.addView(LL_Rpt_RowBtnTrial);
                        // Since New is never Closed, Delete appears only for makers and
                        // subcontractors on a New record whose next action is not with the checker
                        // ('C').
                        if (IsUserMaker || IsMaker) {
                            if (!tblHsMain.Status.equals("Closed") && !tblHsMain.NextActionBy.equals("C")) {
                                if (tblHsMain.Status.equals("New")) {//Delete should be visible till item is pushed
                                    LL_Rpt_RowBtnSection.addView(LL_Rpt_RowBtnDelete);
                                }
                            }
                        }
                        LL_Rpt_RowBtnSection.addView(LL_Rpt_RowBtnConfirm);
                        LL_Rpt_RowBtnTrial.addView(Rpt_btnBtnTrial);
                        // The Delete button is put into its holder even when the holder is not on
                        // the card, so it is shown only where the rule above added the holder.
                        LL_Rpt_RowBtnDelete.addView(Rpt_btnBtnDelete);
                        LL_Rpt_RowBtnConfirm.addView(Rpt_btnBtnConfirm);

                        LL_Rpt_RowLoc.addView(Rpt_txtLoc);

                        // The views are built here off the UI thread but are attached to the
                        // screen only in onProgressUpdate.
                        publishProgress(LL_Rpt_Details);
                    } catch (Exception ex) {
                        // A card that fails to build is skipped after a short toast on the UI
                        // thread, and the loop goes on to the next record.
                        String errMsg = ex.getMessage();
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(getApplicationContext(), errMsg, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }

            }


            return 1;
        }//Do In background

        /**
         * AsyncTask calls onCancelled rather than this method for a cancelled run, so the panel is
         * then hidden by the run that replaced it or by PrepareAndExecute when no rows were found.
         */
        protected void onPostExecute(Integer result) {
            Done();

        }

        protected void onProgressUpdate(LinearLayout... myLLrow) {
            // A card published just before a cancel can arrive after the list was cleared; this
            // check drops it.
            if (!isCancelled()) AddSingleRow(myLLrow[0]);

        }

    }

    /**
     * Hides the loading panel; any failure is shown as a short toast instead of being thrown.
     */
    private void Done() {
        try {

            RelativeLayout progressBar;
            progressBar = (RelativeLayout) findViewById(R.id.loadingPanelHs);
            progressBar.setVisibility(View.GONE);
        } catch (Exception ex) {
            String errMsg = ex.getMessage();
            Toast.makeText(getApplicationContext(), errMsg, Toast.LENGTH_SHORT).show();
        }
    } //Done

    /**
     * Appends each card at the end of the list, so cards appear in the order of ptblHsArray.
     */
    private void AddSingleRow(LinearLayout LL_Rpt_Details) {

        try {
            LinearLayout LL_Rpt_HsListMain = (LinearLayout) findViewById(R.id.LL_Rpt_HsListMain);
            LL_Rpt_HsListMain.addView(LL_Rpt_Details);
        } catch (Exception ex) {
            String errMsg = ex.getMessage();
            Toast.makeText(getApplicationContext(), errMsg, Toast.LENGTH_SHORT).show();
        }

    } //AddSingleRow

    /**
     * Builds the location path from the project level tables. Each level with an id above 0 adds
     * its name, and levels 2 to 6 add a "->" prefix. With ids 5, 0, 9, 0, 0, 0 the result is
     * name1->name3, and a level whose lookup throws is left out.
     */
    private String MakeLocation(long level1ID, long level2ID, long level3ID, long level4ID, long level5ID, long level6ID) {
        String MyLoc;

        QCHelper.PathFileDbQCop = QCHelper.PathProjectDbQCop;
        MyLoc = "";
        if (level1ID > 0) {
            String qryWhere = " Level1ID=" + String.valueOf(level1ID);
            tblLevel1ArrayList ptblLevel1ArrayList = new tblLevel1ArrayList(this);

            try {
                ptblLevel1ArrayList.open();
                MyLoc = MyLoc + ptblLevel1ArrayList.GetLevelName(qryWhere);

                ptblLevel1ArrayList.close();
            } catch (SQLException ex) {
            }
        }
        if (level2ID > 0) {
            String qryWhere = " Level2ID=" + String.valueOf(level2ID);
            tblLevel2ArrayList ptblLevel2ArrayList = new tblLevel2ArrayList(this);
            try {
                ptblLevel2ArrayList.open();
                MyLoc = MyLoc + "->" + ptblLevel2ArrayList.GetLevelName(qryWhere);
                ptblLevel2ArrayList.close();
            } catch (SQLException ex) {
            }

        }
        if (level3ID > 0) {
            String qryWhere = " Level3ID=" + String.valueOf(level3ID);
            tblLevel3ArrayList ptblLevel3ArrayList = new tblLevel3ArrayList(this);
            try {
                ptblLevel3ArrayList.open();
                MyLoc = MyLoc + "->" + ptblLevel3ArrayList.GetLevelName(qryWhere);
                ptblLevel3ArrayList.close();
            } catch (SQLException ex) {
            }

        }
        if (level4ID > 0) {
            String qryWhere = " Level4ID=" + String.valueOf(level4ID);
            tblLevel4ArrayList ptblLevel4ArrayList = new tblLevel4ArrayList(this);
            try {
                ptblLevel4ArrayList.open();
                MyLoc = MyLoc + "->" + ptblLevel4ArrayList.GetLevelName(qryWhere);
                ptblLevel4ArrayList.close();
            } catch (SQLException ex) {
            }
        }
        if (level5ID > 0) {
            String qryWhere = " Level5ID=" + String.valueOf(level5ID);
            tblLevel5ArrayList ptblLevel5ArrayList = new tblLevel5ArrayList(this);
            try {
                ptblLevel5ArrayList.open();
                MyLoc = MyLoc + "->" + ptblLevel5ArrayList.GetLevelName(qryWhere);

                ptblLevel5ArrayList.close();
            } catch (SQLException ex) {
            }
        }
        if (level6ID > 0) {
            String qryWhere = " Level6ID=" + String.valueOf(level6ID);
            tblLevel6ArrayList ptblLevel6ArrayList = new tblLevel6ArrayList(this);
            try {
                ptblLevel6ArrayList.open();
                MyLoc = MyLoc + "->" + ptblLevel6ArrayList.GetLevelName(qryWhere);
                ptblLevel6ArrayList.close();
            } catch (SQLException ex) {
            }

        }

        return MyLoc;

    }

    /**
     * Loads the user's details and keeps the name of the last row read. With no rows it returns
     * "", so the card reads "Last updated by: ".
     */
    private String FindLastUpdatedBy(int UserID) {
        String LastChkdBy = "";

        tblUsersArrayList UserPtblUsersArrayList = new tblUsersArrayList(this);
        try {
            UserPtblUsersArrayList.open();
            UserPtblUsersArrayList.GetUserDetails(UserID);
            UserPtblUsersArrayList.close();
            for (tblUsers pUser : UserPtblUsersArrayList) {
                LastChkdBy = pUser.FirstName + " " + pUser.LastName;
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        }

        return LastChkdBy;
    }

    /**
     * Counts the record's sub-items. An item counts as attended when Modified is "Yes" or
     * CurrentStatus is "Closed", and the new photos of all items are summed. With 4 items, 4
     * attended and 0 photos, the photo message is shown; with 3 of 4 attended, the attended
     * message wins.
     */
    private void ChkIfAllItemsAttended(tblHsWorkMain tblHsMain) {
        //If all items are attended then continue.
        String qryWhere = " PrjID=" + String.valueOf(tblHsMain.PrjID) + " And MainID=" + String.valueOf(tblHsMain.MainID) + " And TabID=" + String.valueOf(tblHsMain.TabID);
        tblHsWorkSubArrayList ptblHsWorkSubArrayList = new tblHsWorkSubArrayList(this);
        ptblHsWorkSubArrayList = new tblHsWorkSubArrayList(this);
        try {

            ptblHsWorkSubArrayList.open();

            ptblHsWorkSubArrayList.QuerySelectAll4SelectedLocation(qryWhere);
            ptblHsWorkSubArrayList.close();


        } catch (SQLException ex) {
            ex.printStackTrace();

        }
        int TotalRecs = 0, TotalChkd = 0, TotalPhotos = 0;
        //Count attended items and newly taken photos
        TotalRecs = ptblHsWorkSubArrayList.size();
        for (tblHsWorkSub tblHsSub : ptblHsWorkSubArrayList) {
            if (tblHsSub.Modified.equals("Yes") || tblHsSub.CurrentStatus.equals("Closed")) {
                TotalChkd++;
            }
            // Each sub-item gets its own photo lookup, and its result size is added to
            // TotalPhotos.
            tblPivotHsImageArrayList ptblPivotHsImageArrayList = new tblPivotHsImageArrayList(this);
            try {
                ptblPivotHsImageArrayList.open();
                ptblPivotHsImageArrayList.GetNewRecordsAreYes(tblHsSub);
                ptblPivotHsImageArrayList.close();

            } catch (SQLException ex) {
                ex.printStackTrace();
            }
            TotalPhotos += ptblPivotHsImageArrayList.size();


        }
        // All items must be attended before photos are counted; with no sub-items, 0 equals 0 and
        // the record then needs at least one photo.
        if (TotalRecs == TotalChkd) {
            if (TotalPhotos > 0) {

                ShowConfirm(tblHsMain);
            } else {
                QCHelper.ShowInformationMessage(_activity, "Atleast one photo must be taken.");
            }
        } else {
            QCHelper.ShowInformationMessage(_activity, "All items must be attended");
        }


    }

    /**
     * For makers and subcontractors: a Closed record hides the button, next action 'C' shows a
     * disabled "Syncd", and Confirmed "Yes" shows "Queued" while the button stays enabled. In any
     * other case the label stays "Confirm".
     */
    private void SetConfirmButton(Button pbtnBtnConfirm, tblHsWorkMain tblHsMain) {
        boolean IsUserMaker = QCHelper.ActiveUser.IsSubContractor();
        boolean IsMaker = QCHelper.ActiveUser.IsMaker();
        try {
            if (IsUserMaker || IsMaker) {
                if (tblHsMain.Status.equals("Closed")) {
                    pbtnBtnConfirm.setVisibility(View.GONE);
                } else if (tblHsMain.NextActionBy.equals("C")) {
                    pbtnBtnConfirm.setText("Syncd");
                    pbtnBtnConfirm.setEnabled(false);
                } else if (tblHsMain.Confirmed.equals("Yes")) {//Confirmed by me, but sync is pending
                    pbtnBtnConfirm.setText("Queued");
                }
            } else {//Logged in user is HSE checker
                // For an HSE checker, a record with next action 'M' has already been sent back to the
                // maker.
                if (tblHsMain.NextActionBy.equals("M")) {//If HSE has pushed record then dont allow to confirm
                    pbtnBtnConfirm.setText("Syncd");
                    pbtnBtnConfirm.setEnabled(false);
                } else if (tblHsMain.Confirmed.equals("Yes")) {//Confirmed by me, but sync is pending
                    pbtnBtnConfirm.setText("Queued");
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    /**
     * Switches the shared path to the master database, reads the group row for the code and
     * returns its GroupName; the path is not switched back here.
     */
    private String FormInspectionDetails(int MyGrpCode) {
        String MyGroupName = "";
        QCHelper.PathFileDbQCop = QCHelper.PathMasterDbQCop;
        tblHseGroupArrayList pchklistgrp = new tblHseGroupArrayList(this);
        try {

            pchklistgrp.open();
        } catch (SQLException ex) {
            ex.printStackTrace();

        }
        tblHseGroup pcgroup = pchklistgrp.GetSingleRec(MyGrpCode);
        pchklistgrp.close();
        MyGroupName = pcgroup.GroupName;
        return MyGroupName;
    }

    /**
     * Sets the shared current record before any checks, so it changes even when the screen does
     * not open. A tap opens the inspection screen only when the record is still the current user's
     * to act on (the HS rule, as in the EHS online reports: a confirmed record is not blocked).
     */
    private void ShowHsSub(tblHsWorkMain tblHsMain) {
        QCHelper.tblHsMain = tblHsMain;
        boolean IsUserMaker = QCHelper.ActiveUser.IsSubContractor();
        boolean IsMaker = QCHelper.ActiveUser.IsMaker();
        if (IsUserMaker || IsMaker) {
            if (tblHsMain.Status.equals("Closed")) {// Cant view the record closed by HSE officer
                return;
            } else if (tblHsMain.NextActionBy.equals("C")) {
                return;
            }
        } else {
            if (tblHsMain.NextActionBy.equals("M")) {
                return;//HSE cant view because record is pushed for Maker to fix
            }
        }

        Intent intent = new Intent(this, QCHsInspectionSubAct.class);
        startActivity(intent);
    }

    /**
     * The shared record is set only when a trail exists, since the audit screen opens only in that
     * case.
     */
    private void ShowAuditTrail(tblHsWorkMain tblHsMain) {
        if (IsAuditFound(tblHsMain)) {
            QCHelper.tblHsMain = tblHsMain;
            Intent intent = new Intent(this, QCHsAuditMainAct.class);
            startActivity(intent);
        } else {
            Toast.makeText(this, "No Inspection Trail found", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The confirm screen reads its record from QCHelper.tblHsMain, so it is set before the start.
     */
    private void ShowConfirm(tblHsWorkMain tblHsMain) {
        QCHelper.tblHsMain = tblHsMain;
        Intent intent = new Intent(this, QCHsConfirmAct.class);
        startActivity(intent);
    }

    /**
     * Ends this screen and returns to the one beneath it.
     */
    public void btnHsGoHome_click(View view) {
        finish();
    }

    /**
     * The filter offers New, Re-Open and Closed, with "Select" for no filter; Completed is
     * coloured on the cards but is not offered here.
     */
    private void AddItemsToStatus() {

        Spinner cmbHsRptStatus = (Spinner) findViewById(R.id.cmbHsRptStatus);
        List<String> list = new ArrayList<String>();
        list.add("Select");
        list.add("New");
        list.add("Re-Open");
        list.add("Closed");

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cmbHsRptStatus.setAdapter(dataAdapter);
        cmbHsRptStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Setting the adapter fires one onItemSelected after layout; this flag skips that
            // first call, so the load that onResume starts is not run twice.
            boolean isFirstTime = true;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (!isFirstTime) {
                    PrepareAndExecute();
                }
                isFirstTime = false;

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


    }

    /**
     * Points the shared path at the project database and returns true when at least one audit
     * trail row exists for the record. A failed open returns false, which gives the "No Inspection
     * Trail found" toast.
     */
    private boolean IsAuditFound(tblHsWorkMain tblHsMain) {
        QCHelper.PathFileDbQCop = QCHelper.PathProjectDbQCop;
        boolean IsAuditFnd = false;
        tblHsWorkMainAuditTrailArrayList ptblHsWorkMainAuditTrailArrayList = new tblHsWorkMainAuditTrailArrayList(this);
        try {
            ptblHsWorkMainAuditTrailArrayList.open();
            ptblHsWorkMainAuditTrailArrayList.GetAuditTrails(tblHsMain);
            ptblHsWorkMainAuditTrailArrayList.close();
            if (ptblHsWorkMainAuditTrailArrayList.size() > 0) {
                IsAuditFnd = true;
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return IsAuditFnd;
    }

    /**
     * The record is final so the Yes listener can pass it to DeleteChkList after the dialog
     * closes.
     */
    private void ConfirmDelete(final tblHsWorkMain tblHsMain) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Are you sure you want to delete?");
            builder.setPositiveButton("Yes",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            DeleteChkList(tblHsMain);
                        }
                    });

            builder.setNegativeButton("No",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            builder.show();


        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Deletes in this order: photos of each sub-item, then the sub-items, then the main row, and
     * then lists again. For MainID 15, PrjID 2 and TabID 3 the key is "MainID=15 And PrjID=2 And
     * TabID=3".
     */
    private void DeleteChkList(tblHsWorkMain tblHsMain) {
        QCHelper.PathFileDbQCop = QCHelper.PathProjectDbQCop;
        String qryWhere = "";
        String qryField = "MainID" + "=" + String.valueOf(tblHsMain.MainID) + " And PrjID" + "=" + String.valueOf(tblHsMain.PrjID) + " And TabID" + "=" + String.valueOf(tblHsMain.TabID);


        tblHsWorkSubArrayList ptblHsWorkSubArrayList = new tblHsWorkSubArrayList(this);
        tblPivotHsImageArrayList dptblPivotHsImageArrayList;

        try {
            ptblHsWorkSubArrayList.open();
            ptblHsWorkSubArrayList.QuerySelectAll4SelectedLocation(qryField);
            dptblPivotHsImageArrayList = new tblPivotHsImageArrayList(this);
            // One open photo table handles every sub-item; each photo delete is keyed by the
            // item's InspID, PrjID and TabID.
            dptblPivotHsImageArrayList.open();
            //STEP1: DELETE PHOTOGRAPHS FIRST
            for (tblHsWorkSub hsSubRec : ptblHsWorkSubArrayList) {
                qryWhere = "InspID=" + hsSubRec.InspID + " And PrjId=" + hsSubRec.PrjID + " And TabID=" + hsSubRec.TabID;
                dptblPivotHsImageArrayList.DeleteRecs(qryWhere);
            }
            dptblPivotHsImageArrayList.close();
            // The sub-rows are removed only after the photos, because the photo keys come from the
            // sub-rows loaded above.
            ptblHsWorkSubArrayList.DeleteRecs(qryField);
            ptblHsWorkSubArrayList.close();

            tblHsWorkMainArrayList pstblHsWorkMainArrayList = new tblHsWorkMainArrayList(this);
            pstblHsWorkMainArrayList.open();
            pstblHsWorkMainArrayList.DeleteRecs(qryField);
            pstblHsWorkMainArrayList.close();
            // Rebuilds the list so the deleted card disappears; when an SQLException is thrown
            // earlier, this refresh is skipped.
            PrepareAndExecute();

        } catch (SQLException e) {
            e.printStackTrace();
        }


    }
}
