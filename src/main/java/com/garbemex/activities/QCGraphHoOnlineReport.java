/*
 * Shows a list of handover records from the project database, one bordered card per record.
 * onResume calls PrepareAndExecute. It loads every record into ptblQaArray, clears the list
 * container, cancels any earlier load and starts ExecReportAsync. The background task builds each
 * card, looks up the location names and the name of the user who marked it, and passes the card to
 * onProgressUpdate, which adds it on the UI thread. QCHelper.PathFileDbQCop is shared state that
 * is switched between the project and master databases before each lookup, so each lookup must set
 * it before opening its table.
 */
package com.garbemex.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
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
import com.garbemex.tables.tblHoStatusArrayList_Online;
import com.garbemex.tables.tblHoStatus_Online;
import com.garbemex.tables.tblLevel1ArrayList;
import com.garbemex.tables.tblLevel2ArrayList;
import com.garbemex.tables.tblLevel3ArrayList;
import com.garbemex.tables.tblLevel4ArrayList;
import com.garbemex.tables.tblLevel5ArrayList;
import com.garbemex.tables.tblLevel6ArrayList;
import com.garbemex.tables.tblQaWorkMain;
import com.garbemex.tables.tblUsers;
import com.garbemex.tables.tblUsersArrayList;

import java.sql.SQLException;

public class QCGraphHoOnlineReport extends Activity {

	/**
	 * Holds the records from the latest PrepareAndExecute call. It is replaced on every call, and
	 * the background task iterates it while building cards.
	 */
	private tblHoStatusArrayList_Online ptblQaArray;
	/**
	 * The load started most recently, kept so that the next PrepareAndExecute call can cancel it
	 * before starting another.
	 */
	private ExecReportAsync _ReportTask;
    LinearLayout LL_Rpt_Details;
    /**
     * Set in onCreate. The background task uses it to get the application context for the views it
     * creates.
     */
    private Activity _activity;

    int InternalID=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qchoonlinereport);
        _activity=this;
        TextView lblTmp=(TextView)findViewById(R.id.lblRptStatus_OnlineHO);
        lblTmp.setBackgroundColor(Color.DKGRAY);
        lblTmp.setTextColor(Color.WHITE);

	}

	@Override
	protected void onResume() {
		super.onResume();

        QCHelper.PathFileDbQCop = QCHelper.PathProjectDbQCop;
		Spinner spinner=(Spinner)findViewById(R.id.cmbRptStatus_OnlineHO);
		spinner.setEnabled(true);
		// Runs on every return to this screen, so the list is rebuilt each time it becomes
		// visible.
		PrepareAndExecute();
	}
	/**
	 * Synchronized on the activity, the same lock each card build takes. A reload therefore cannot
	 * switch the database path or replace ptblQaArray while a card is halfway built.
	 */
	private synchronized void PrepareAndExecute()
	{
		boolean isSubCont=QCHelper.ActiveUser.IsSubContractor();
		boolean isMaker=QCHelper.ActiveUser.IsMaker();
		Spinner spinner=(Spinner)findViewById(R.id.cmbRptStatus_OnlineHO);
        QCHelper.PathFileDbQCop = QCHelper.PathProjectDbQCop;
        // The path is set to the project database before the handover records are queried.
        ptblQaArray = new tblHoStatusArrayList_Online(this);

		// A failed query is only logged. The list may then be empty, in which case the no-record
		// toast below is shown and no task starts.
		try {
			ptblQaArray.open();
			ptblQaArray.QuerySelectAll();
			ptblQaArray.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		LinearLayout tmpLayout=(LinearLayout)findViewById(R.id.LL_Rpt_ListMain_OnlineHO);
		// Cards from the previous load are removed before any new card is added, so a reload never
		// duplicates entries.
		tmpLayout.removeAllViews();
		// A load still running for the earlier list adds no more cards to it.
		if (_ReportTask != null) _ReportTask.cancel(false);

		// When there are no records no task is started. The two toasts differ only in the
		// exclamation marks, chosen by whether QCHelper.level1ID is positive.
		if (ptblQaArray.size()==0)
		{
			if (QCHelper.level1ID>0)
			{
				Toast.makeText(getApplicationContext(), "No Record Found !!", Toast.LENGTH_LONG).show();
			}
			else
				Toast.makeText(getApplicationContext(), "No Record Found", Toast.LENGTH_LONG).show();
		}
		else
		{
			ExecReportAsync execReportAsync=new ExecReportAsync();
			_ReportTask = execReportAsync;
			// The three booleans reach doInBackground as params, which does not read them.
			execReportAsync.execute(true,true,true);
		}
	}
	/**
	 * Switches to the master database and fills the status spinner with the checklist categories.
	 * A "Select" entry with CategoryID 0 is placed at position 0, ahead of the queried rows.
	 */
	private void AddItemsToStatus()
	{
        QCHelper.PathFileDbQCop = QCHelper.PathMasterDbQCop;
		Spinner spinner=(Spinner)findViewById(R.id.cmbRptStatus_OnlineHO);

		tblChkListCategoryArrayList arrPs=new tblChkListCategoryArrayList(this);;
		try {
			arrPs.open();
			arrPs.querySelectAll();
			arrPs.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		tblChkListCategory tmpPs = new tblChkListCategory();
		tmpPs.CategoryID=0;
		tmpPs.CategoryName="Select";
		arrPs.add(0, tmpPs);

		ArrayAdapter<tblChkListCategory> adapter= new ArrayAdapter<tblChkListCategory>(this,android.R.layout.simple_spinner_item,arrPs);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		// Spinner item selection Listener
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			// A spinner reports a selection on its own once its adapter is set. This flag skips
			// that first call, so only later selections trigger a reload.
			boolean isFirstTime = true;

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
									   int position, long id) {
				if (!isFirstTime) {
					PrepareAndExecute();
				}
				isFirstTime = false;

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}

		});
	}
	/**
	 * Must run on the UI thread because it attaches the card to the visible list. It is called
	 * from onProgressUpdate. A failure while adding is shown as a short toast instead of stopping
	 * the load.
	 */
	private void AddSingleRow(LinearLayout tmpLyoMain)
	{
        try {
            LinearLayout tmpLayout = (LinearLayout) findViewById(R.id.LL_Rpt_ListMain_OnlineHO);
            tmpLayout.addView(tmpLyoMain);

        } catch (Exception e) {
            String errormsg = e.getMessage();
            Toast.makeText(getApplicationContext(), errormsg, Toast.LENGTH_SHORT).show();
        }
	}
    public class ExecReportAsync extends AsyncTask<Boolean, LinearLayout, Integer> {
        @Override
        protected Integer doInBackground(Boolean... params) {
            boolean isSubCont=QCHelper.ActiveUser.IsSubContractor();
            boolean isMaker=QCHelper.ActiveUser.IsMaker();

            // Counts the cards built so far. Every card except the first gets a 30-pixel top
            // margin, which separates cards without leaving a gap above the first one.
            int i=0;
            // Each card is built under the screen's lock, which PrepareAndExecute holds while it
            // switches the shared database path and lists again; a load that it cancelled stops
            // before its next card.
            for (tblHoStatus_Online tmpPs:ptblQaArray) synchronized (QCGraphHoOnlineReport.this)
            {
                if (isCancelled()) break;

                try {
					// Each card is a vertical stack of three horizontal rows: the handover type
					// with its date, the last-updated-by line, and the location path.
					LinearLayout tmpLyoMain=new LinearLayout(_activity.getApplicationContext());
                    tmpLyoMain.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                    if (i>0)
                    {
                        ((LinearLayout.LayoutParams) tmpLyoMain.getLayoutParams()).topMargin = 30;
                    }
                    i++;
                    tmpLyoMain.setOrientation(LinearLayout.VERTICAL);
                    tmpLyoMain.setTag(tmpPs);
                    tmpLyoMain.setPadding(20, 10, 20, 10);
                    tmpLyoMain.setBackgroundResource(R.drawable.border_shadow);

                    LinearLayout tmpLyoLabel=new LinearLayout(_activity.getApplicationContext());
                    tmpLyoLabel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    tmpLyoLabel.setOrientation(LinearLayout.HORIZONTAL);

                    TextView tmpTxtLabel=new TextView(_activity.getApplicationContext());

                    tmpTxtLabel.setId(2);
                    tmpTxtLabel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
                    tmpTxtLabel.setTextColor(Color.GREEN);

                    TextView  tmpTxtVal=new TextView(_activity.getApplicationContext());

                    LinearLayout.LayoutParams tmpLyoParameters=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);

                    tmpTxtVal.setGravity(Gravity.RIGHT);
                    tmpTxtVal.setLayoutParams(tmpLyoParameters);
                    tmpTxtVal.setTextSize(12);
                    tmpTxtVal.setTextColor(Color.BLACK);


                    LinearLayout tmpLyoLastUpdate1=new LinearLayout(_activity.getApplicationContext());
                    tmpLyoLastUpdate1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    tmpLyoLastUpdate1.setOrientation(LinearLayout.HORIZONTAL);
                    tmpLyoLastUpdate1.setPadding(0, 5, 0, 5);
                    TextView  tmpTxtVal1=new TextView(_activity.getApplicationContext());

                    tmpTxtVal1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
                    tmpTxtVal1.setTextColor(Color.BLACK);

                    LinearLayout tmpLyoLastUpdate=new LinearLayout(_activity.getApplicationContext());
                    tmpLyoLastUpdate.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    tmpLyoLastUpdate.setOrientation(LinearLayout.HORIZONTAL);
                    tmpLyoLastUpdate.setPadding(0, 5, 0, 5);
                    TextView  tmpTxtVal2=new TextView(_activity.getApplicationContext());
                    tmpTxtVal2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
                    tmpTxtVal2.setTextSize(11);
                    tmpTxtVal2.setTextColor(Color.BLACK);
                    String handoverdetails="";
                    String handoverdate="";
                    // CRM handover is shown only when CRMHandover is "Y" and KeyHandover is "N".
                    // Any other pair, for example "Y" and "Y", shows the key handover date and
                    // marker. If either field is null, equals throws, the catch below skips this
                    // card and a toast reports the error.
                    if (tmpPs.CRMHandover.equals("Y") && tmpPs.KeyHandover.equals("N")) {
                        handoverdetails = "CRM Handover";
                        handoverdate=tmpPs.CrmMarkedOn;
                        // FindLastUpdatedBy switches the shared path to the master database.
                        // MakeLocation on the next lines switches it back to the project database,
                        // so these two lookups depend on each setting the path for itself.
                        tmpTxtVal1.setText("Last updated by: "+FindLastUpdatedBy(tmpPs.CrmMarkerdBy));

                    } else {
                        handoverdetails="Key Handover";
                        handoverdate=tmpPs.KeyMarkedOn;
                        tmpTxtVal1.setText("Last updated by: "+FindLastUpdatedBy(tmpPs.KeyMarkerdBy));

                    }
                    tmpTxtLabel.setText(handoverdetails);
                    tmpTxtVal.setText(handoverdate);
                    // Level 6 is passed as 0, so the location path stops at five levels.
                    tmpTxtVal2.setText(MakeLocation(tmpPs.Level1ID, tmpPs.Level2ID, tmpPs.Level3ID, tmpPs.Level4ID, tmpPs.Level5ID,0));

                    // The order of these addView calls sets the top-to-bottom order of the three
                    // rows inside the card.
                    tmpLyoMain.addView(tmpLyoLabel);
                    tmpLyoMain.addView(tmpLyoLastUpdate1);
                    tmpLyoMain.addView(tmpLyoLastUpdate);


                    tmpLyoLabel.addView(tmpTxtLabel);
                    tmpLyoLabel.addView(tmpTxtVal);

                    tmpLyoLastUpdate1.addView(tmpTxtVal1);
                    tmpLyoLastUpdate.addView(tmpTxtVal2);

                    // The card is only built here. It is attached later on the UI thread by
                    // onProgressUpdate, because views must not be attached to the visible
                    // hierarchy from this background thread.
                    publishProgress(tmpLyoMain);
                } catch (Exception ex) {
                    String errMsg = ex.getMessage();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(getApplicationContext(), errMsg, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }

            return 1;
        }

        @Override
        protected void onProgressUpdate(LinearLayout... values) {
            LinearLayout tmpLyoMain=values[0];
            // Cards from a cancelled load may still be queued for the UI thread. They are dropped
            // here, so they cannot land in the list rebuilt by the next PrepareAndExecute.
            if (!isCancelled()) AddSingleRow(tmpLyoMain);
        }

        @Override
        protected void onPostExecute(Integer integer) {
            Done();
        }
    }
    /**
     * Joins the names of the positive level IDs with "->". Each name is looked up in its own
     * table, opened and closed in turn. Level1 3, Level2 0 and Level3 7 give the name for 3, then
     * "->", then the name for 7. A zero ID is skipped along with its separator. If Level1 is 0 but
     * Level2 is positive, the result starts with "->". A lookup that throws SQLException is
     * silently left out.
     */
    private String MakeLocation(long Level1,long Level2,long Level3,long Level4,long Level5,long Level6)
    {
        String level="";
		// Leaves the shared path on the project database, so a caller needing the master database
		// afterwards must set it again.
		QCHelper.PathFileDbQCop= QCHelper.PathProjectDbQCop;
        tblLevel1ArrayList arr1=null;
        tblLevel2ArrayList arr2=null;
        tblLevel3ArrayList arr3=null;
        tblLevel4ArrayList arr4=null;
        tblLevel5ArrayList arr5=null;
        tblLevel6ArrayList arr6=null;

        if (Level1>0)
        {
            String selClauseGet=" Level1ID=" + Level1;
            arr1 = new tblLevel1ArrayList(this);
            try {
                arr1.open();
                level= level + arr1.GetLevelName(selClauseGet);
                arr1.close();
            } catch (SQLException e) {
            }
        }

        if (Level2>0)
        {
            String selClauseGet=" Level2ID=" + Level2;
            arr2 = new tblLevel2ArrayList(this);
            try {
                arr2.open();
                level= level + "->" +  arr2.GetLevelName(selClauseGet);
                arr2.close();
            } catch (SQLException e) {
            }
        }
        if (Level3>0)
        {
            String selClauseGet=" Level3ID=" + Level3;
            arr3 = new tblLevel3ArrayList(this);
            try {
                arr3.open();
                level= level + "->" + arr3.GetLevelName(selClauseGet);
                arr3.close();
            } catch (SQLException e) {
            }
        }
        if (Level4>0)
        {
            String selClauseGet=" Level4ID=" + Level4;
            arr4 = new tblLevel4ArrayList(this);
            try {
                arr4.open();
                level= level + "->" + arr4.GetLevelName(selClauseGet);
                arr4.close();
            } catch (SQLException e) {
            }
        }
        if (Level5>0)
        {
            String selClauseGet=" Level5ID=" + Level5;
            arr5 = new tblLevel5ArrayList(this);
            try {
                arr5.open();
                level= level + "->" +  arr5.GetLevelName(selClauseGet);
                arr5.close();
            } catch (SQLException e) {
            }
        }
        if (Level6>0)
        {
            String selClauseGet=" Level6ID=" + Level6;
            arr6 = new tblLevel6ArrayList(this);
            try {
                arr6.open();
                level= level + "->" + arr6.GetLevelName(selClauseGet);
                arr6.close();
            } catch (SQLException e) {
            }
        }

        return level;
    }
    /**
     * Switches to the master database, loads the user details for the given ID and returns
     * "FirstName LastName". If several rows come back, the last one wins. It returns an empty
     * string when no user is found or the query throws SQLException.
     */
    private String FindLastUpdatedBy(int CreatedBy)
    {
        String values="";
		QCHelper.PathFileDbQCop= QCHelper.PathMasterDbQCop;

        tblUsersArrayList arrUs=new tblUsersArrayList(this);
        try {
            arrUs.open();
            arrUs.GetUserDetails(CreatedBy);
            arrUs.close();
            for (tblUsers user : arrUs)
            {
                values=user.FirstName + " " + user.LastName;
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return values;
    }

    /**
     * Returns the GroupName of the checklist group with the given ID, read from the master
     * database.
     */
    private String FormInspectionDetails(int ListID)
    {
        String details="";
        QCHelper.PathFileDbQCop= QCHelper.PathMasterDbQCop;
        tblChkListGroupArrayList arrQa=new tblChkListGroupArrayList(this);;
        try {
            arrQa.open();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        tblChkListGroup tblTmp=arrQa.GetSingleRec(ListID);
        arrQa.close();
        details=tblTmp.GroupName;
        return details;
    }

    /**
     * Stores the record in QCHelper.tblQaMain, then opens the inspection screen only when the
     * user's role allows it. Subcontractors and makers are stopped when Status is "Closed", when
     * NextActionBy is "C" or when Confirmed is "Yes". Other users are stopped when NextActionBy is
     * "M" or when Confirmed is "Yes".
     */
    private void ShowQaSub(tblQaWorkMain tblSub)
    {

        // Stored before the role checks, so it stays set even when no screen is opened.
        QCHelper.tblQaMain=tblSub;
		boolean isSubCont=QCHelper.ActiveUser.IsSubContractor();
		boolean isMaker=QCHelper.ActiveUser.IsMaker();
		if (isSubCont || isMaker)
		{
			if (tblSub.Status.equals("Closed"))
				return;
			else if (tblSub.NextActionBy.equals("C"))
				return;
			else if (tblSub.Confirmed.equals("Yes"))
				return;


		}
		else
		{
			if (tblSub.NextActionBy.equals("M"))
				return;
			if (tblSub.Confirmed.equals("Yes"))
				return;
		}

        Intent intent=new Intent(this,QCQAInspectionSubAct.class);
        startActivity(intent);
    }

    /**
     *   Home Button click
     *   @param v the clicked view
     */
	public void btnGoHomeHO_click(View v){
		finish();
	}

	private void Done()
	{
	}
}
