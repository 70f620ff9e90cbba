/*
 * Lists the records returned by tblHsWorkMainArrayList_Online as one card per record, filtered by
 * the category chosen in a spinner. onCreate fills that spinner from the master database.
 * onResume, and each later spinner choice, calls PrepareAndExecute, which queries the records,
 * clears the list, cancels any running ExecReportAsync and starts a new one. That task builds each
 * card off the UI thread, looking up the group name, user name and location path, and passes each
 * finished card to the UI thread. The static QCHelper.PathFileDbQCop decides which database the
 * table classes open, so lookups set it before reading. QCHelper.tblHsMain hands a record to the
 * screens opened by the helper methods for confirming, auditing and deleting.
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
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.garbemex.classes.QCHelper;
import com.garbemex.qcop.m3m2.R;
import com.garbemex.tables.tblHsWorkMain;
import com.garbemex.tables.tblHsWorkMainArrayList;
import com.garbemex.tables.tblHsWorkMainArrayList_Online;
import com.garbemex.tables.tblHsWorkMainAuditTrailArrayList;
import com.garbemex.tables.tblHsWorkMain_Online;
import com.garbemex.tables.tblHsWorkSub;
import com.garbemex.tables.tblHsWorkSubArrayList;
import com.garbemex.tables.tblHseCategory;
import com.garbemex.tables.tblHseCategoryArrayList;
import com.garbemex.tables.tblHseGroup;
import com.garbemex.tables.tblHseGroupArrayList;
import com.garbemex.tables.tblLevel1ArrayList;
import com.garbemex.tables.tblLevel2ArrayList;
import com.garbemex.tables.tblLevel3ArrayList;
import com.garbemex.tables.tblLevel4ArrayList;
import com.garbemex.tables.tblLevel5ArrayList;
import com.garbemex.tables.tblLevel6ArrayList;
import com.garbemex.tables.tblPivotHsImageArrayList;
import com.garbemex.tables.tblUsers;
import com.garbemex.tables.tblUsersArrayList;

import java.sql.SQLException;

public class QCGraphEhsOnlineReport_Tower extends Activity  {
	/**
	 * Holds the result of the latest query; PrepareAndExecute replaces it with a new list each
	 * time, and the background loop takes its iterator once at the start, so a cancelled task
	 * keeps walking the list it began with.
	 */
	private tblHsWorkMainArrayList_Online ptblHsArray; 
	/**
	 * Kept so the next PrepareAndExecute can cancel the running loader before starting another; it
	 * stays null until the first query returns records.
	 */
	private ExecReportAsync _ReportTask;

	LinearLayout LL_Rpt_Details;
	/**
	 * Compared with each record's InternalID to give that card the selected border; onCreate sets
	 * it to 0, so records whose InternalID is 0 get that border unless they are confirmed.
	 */
	int InternalID=0;
	/**
	 * Held for the background task, which builds its views from this activity's application
	 * context.
	 */
	private Activity _activity;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qconlineehshsreport_tower);
		_activity= this;
		// Runs before the first onResume, so the spinner already has an adapter and a selected
		// item when PrepareAndExecute first reads it.
		AddItemsToStatus();
		
		TextView lblRptStatus = (TextView) findViewById(R.id.lblRptStatus_OnlineEHST);

		lblRptStatus.setBackgroundColor(Color.DKGRAY);
		lblRptStatus.setTextColor(Color.WHITE);
		
		
		InternalID=0;
	}
	@Override
	protected void onResume() 
	{
		super.onResume();
		Spinner cmbStatusView =(Spinner) findViewById(R.id.cmbRptStatus_OnlineEHST);
		cmbStatusView.setEnabled(true);
		// Reloads the list each time the screen returns to the foreground, including the first
		// start right after onCreate.
		PrepareAndExecute();
	}
	
	private synchronized void PrepareAndExecute()
	{
		// The online records are read from the project database, while AddItemsToStatus and
		// FormInspectionDetails leave the shared path on the master database, so the path is
		// switched back before querying.
		QCHelper.PathFileDbQCop=QCHelper.PathProjectDbQCop;
		QCHelper.ActiveUser.IsSubContractor();
		QCHelper.ActiveUser.IsMaker();
		
		Spinner cmbStatusView =(Spinner) findViewById(R.id.cmbRptStatus_OnlineEHST);
		String lvS   = cmbStatusView.getSelectedItem().toString();
		String lvWhereClause="";
		

		// When the selected text differs from the placeholder's, the chosen CategoryID becomes an
		// extra condition, for example ' AND CategoryID= 4' for category 4; the text starts with
		// AND so it can follow another condition.
		if(lvS!="Select") {lvWhereClause=" AND CategoryID= " + ((tblHseCategory)cmbStatusView.getSelectedItem()).CategoryID;}
		ptblHsArray = new tblHsWorkMainArrayList_Online(QCGraphEhsOnlineReport_Tower.this);
		try 
		{
			ptblHsArray.open();
			ptblHsArray.QuerySelectAll(lvWhereClause);
			// An exception here is only printed, so the list may be empty and the empty-result
			// message below then appears.
			ptblHsArray.close();
		} catch (Exception e1) {e1.printStackTrace();}

	
	    LinearLayout DefaultLayouts= (LinearLayout) findViewById(R.id.LL_Rpt_ListMain_OnlineEHST);
	    // Old cards are removed before any new ones arrive, so an empty result leaves a blank list
	    // under the message.
	    DefaultLayouts.removeAllViews();
	    // A load still running for the earlier list adds no more cards to it.
	    if (_ReportTask != null) _ReportTask.cancel(false);
	    if (ptblHsArray.size()==0)
	    	{
	    	// QCHelper.level1ID above zero is taken to mean a location was chosen, so the message
	    	// either reports no matches or asks for a location first.
	    	if (QCHelper.level1ID>0) Toast.makeText(getApplicationContext(), "No Record Found !!", Toast.LENGTH_LONG).show();
	    	else Toast.makeText(getApplicationContext(), "Please select a location and try.", Toast.LENGTH_LONG).show();
	    	}
		else {
			// A fresh task is made each time because an AsyncTask instance can execute only once.
			_ReportTask = new ExecReportAsync();
			_ReportTask.execute(true,true,true);
		}
	}
	
	private void AddItemsToStatus()
	{
		// Categories are read from the master database, so the shared path is switched there
		// first.
		QCHelper.PathFileDbQCop=QCHelper.PathMasterDbQCop;
		Spinner cmbStatusView =(Spinner) findViewById(R.id.cmbRptStatus_OnlineEHST);
		tblHseCategoryArrayList CatArray = new tblHseCategoryArrayList(QCGraphEhsOnlineReport_Tower.this); 

		try {CatArray.open();CatArray.querySelectAll();CatArray.close();}catch (SQLException e){e.printStackTrace();}

		tblHseCategory tblhsCat= new tblHseCategory();
		// This placeholder, with CategoryID 0, sits at index 0, becomes the initial selection and
		// stands for no filter.
		tblhsCat.CategoryID=0;tblhsCat.CategoryName="Select";
		CatArray.add(0,tblhsCat);
		// Creating adapter for spinner
    	ArrayAdapter<tblHseCategory> dataAdapter = new ArrayAdapter<tblHseCategory>(this, android.R.layout.simple_spinner_item, CatArray);
        // Drop down layout style 
    	dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // attaching data adapter to spinner
    	cmbStatusView.setAdapter(dataAdapter);
    	
    	cmbStatusView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
    	{
    		// Android reports the initial selection once the spinner is laid out; that first
    		// callback is skipped because onResume already loads the list, so only later user
    		// choices trigger a reload.
    		boolean isFirstTime=true;
			@Override
    		public void onItemSelected(AdapterView<?> parent, View view,int position, long id) 
    		{
				if(!isFirstTime)PrepareAndExecute();
				isFirstTime=false;
    		}
    		@Override
    		public void onNothingSelected(AdapterView<?> arg0) {}
    	});
	}
	
	/**
	 * Builds one card per record off the UI thread and hands each one over as soon as it is ready,
	 * so cards appear one by one instead of all at the end.
	 */
	public class ExecReportAsync extends AsyncTask <Boolean,LinearLayout,Integer>
	{
		@Override
		protected Integer doInBackground(Boolean... params) 
		{
			boolean IsSubContractor = QCHelper.ActiveUser.IsSubContractor();
			boolean IsClient = QCHelper.ActiveUser.IsMaker();
			LinearLayout.LayoutParams lparamsMain = null;
			int idx=0;
			// Each record is wrapped in its own try block, so an exception skips only that card
			// and the loop goes on with the next record.
			// Each card is built under the screen's lock, which PrepareAndExecute holds while it
			// switches the shared database path and lists again; a load that it cancelled stops
			// before its next card.
			for (tblHsWorkMain_Online tbl : ptblHsArray) synchronized (QCGraphEhsOnlineReport_Tower.this)
			{
				if (isCancelled()) break;
				try 
				{
					LinearLayout LLmain= new LinearLayout(_activity.getApplicationContext());
					lparamsMain = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
					// idx counts cards started so far, and every card after the first gets a 30 px
					// top margin; idx rises before the rest of the card is built, so if the first
					// record fails further down, the next card still gets the margin.
					if(idx>0)lparamsMain.topMargin=30;idx++;
					LLmain.setLayoutParams(lparamsMain);
					LLmain.setOrientation(LinearLayout.VERTICAL);
					LLmain.setBackgroundColor(Color.WHITE);
					// The record is stored as the card's tag so code holding the view can get it
					// back.
					LLmain.setTag(tbl);
					LLmain.setPadding(20, 10, 20, 10);
					// Each call replaces the background, so the order sets precedence: confirmed
					// beats selected, and selected beats the plain border.
					LLmain.setBackgroundResource(R.drawable.border_shadow);			
					if(InternalID==tbl.InternalID)LLmain.setBackgroundResource(R.drawable.border_shadow_selected);
					if(tbl.Confirmed.equals("Yes"))LLmain.setBackgroundResource(R.drawable.border_shadow_confirmed);
					
					/**Main Heading information**/
					LinearLayout LLHeading= new LinearLayout(_activity.getApplicationContext());
					LLHeading.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
					LLHeading.setOrientation(LinearLayout.HORIZONTAL);

					TextView lblReportID_OnlineEHST= new TextView(_activity.getApplicationContext());
					LinearLayout.LayoutParams lparamslblReportID = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT,1);
					lblReportID_OnlineEHST.setLayoutParams(lparamslblReportID);
					lblReportID_OnlineEHST.setTypeface(lblReportID_OnlineEHST.getTypeface(),Typeface.BOLD);
					lblReportID_OnlineEHST.setTextColor(Color.BLUE);
					
					TextView lblstage = new TextView(_activity.getApplicationContext());
					LinearLayout.LayoutParams lparamsForStage = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT,1);
					lblstage.setId(2);
					lblstage.setLayoutParams(lparamsForStage);
					
					// lblRptDate
					TextView lblRptDate = new TextView(_activity.getApplicationContext());
					LinearLayout.LayoutParams lparamslblRptDate = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT,1);
					lblRptDate.setGravity(Gravity.RIGHT);
					lblRptDate.setLayoutParams(lparamslblRptDate);
					lblRptDate.setTextColor(Color.BLACK);

					LinearLayout LLhsJObDesc = new LinearLayout(_activity.getApplicationContext());
					LLhsJObDesc.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
					LLhsJObDesc.setOrientation(LinearLayout.HORIZONTAL);
					LLhsJObDesc.setPadding(0, 5, 0, 5);
					
					TextView lblhsJObDesc = new TextView(_activity.getApplicationContext());
					lblhsJObDesc .setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT,1));
					lblhsJObDesc .setTextColor(Color.BLACK);
										
					LinearLayout ExtraInfo = new LinearLayout(_activity.getApplicationContext());
					ExtraInfo.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
					ExtraInfo.setOrientation(LinearLayout.HORIZONTAL);
					ExtraInfo.setPadding(0, 5, 0, 5);

					TextView lblExtraInfo = new TextView(_activity.getApplicationContext());
					lblExtraInfo.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT,1));
					lblExtraInfo.setTextSize(12);
					lblExtraInfo.setTextColor(Color.BLACK);
					
					LinearLayout LLLocation= new LinearLayout(_activity.getApplicationContext());
					LLLocation.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
					LLLocation.setOrientation(LinearLayout.HORIZONTAL);
					LLLocation.setPadding(0, 5, 0, 5);
					
					TextView lblLocation = new TextView(_activity.getApplicationContext());
					lblLocation.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT,1));
					lblLocation.setTextSize(11);
					lblLocation.setTextColor(Color.BLACK);
					
					/**Main Heading Info**/
					lblReportID_OnlineEHST.setText(String.valueOf(tbl.TabID) + "/" + String.valueOf(tbl.MainID));
					String CurStatus = tbl.Status;lblstage.setText(CurStatus);
					// Stage colour: Closed is black once confirmed and green otherwise, New is
					// blue, Re-Open is magenta and anything else is black.
					if ( CurStatus.equals("Closed")) 
					{
						if (tbl.Confirmed.equals("Yes")) lblstage.setTextColor(Color.BLACK);
						else lblstage.setTextColor(Color.GREEN);
					}
					else if ( CurStatus.equals("New")) lblstage.setTextColor(Color.BLUE);
					else if ( CurStatus.equals("Re-Open")) lblstage.setTextColor(Color.MAGENTA);
					else lblstage.setTextColor(Color.BLACK);

					lblRptDate.setText(tbl.ChkdDate);
					// The order of these lookups decides which database each one reads:
					// FormInspectionDetails leaves the shared path on the master database,
					// FindLastUpdatedBy sets no path and so reads from there, and MakeLocation
					// switches back to the project database.
					lblhsJObDesc.setText(FormInspectionDetails(tbl.GroupID));
					String LastModifiedBy = FindLastUpdatedBy(tbl.ChkdBy);
					lblExtraInfo.setText("Last updated by: " + LastModifiedBy);
					String LevelName = MakeLocation(tbl.Level1ID,tbl.Level2ID,tbl.Level3ID,tbl.Level4ID,tbl.Level5ID,tbl.Level6ID);
					// Joins the level path and Location1; level names A and B with Location1 C
					// give 'A->B=>C'.
					lblLocation.setText(LevelName + "=>" + tbl.Location1) ;
					
					// The card is complete only once LLLocation gets its label below, just before
					// the card is published.
					LLmain.addView(LLHeading);LLmain.addView(LLhsJObDesc);LLmain.addView(ExtraInfo);LLmain.addView(LLLocation);
					LLHeading.addView(lblReportID_OnlineEHST);LLHeading.addView(lblstage);LLHeading.addView(lblRptDate);
					LLhsJObDesc.addView(lblhsJObDesc);ExtraInfo.addView(lblExtraInfo);

					if ((IsSubContractor || IsClient) && 
							(!tbl.Status.equals("Closed") && !tbl.NextActionBy.equals("C")) )
					{
						// the result of this check is not used
						tbl.Status.equals("New");
					}
					LLLocation.addView(lblLocation);
				// publishProgress hands the finished card to the UI thread, because views in the
				// on-screen layout must not be changed from this worker thread.
				publishProgress(LLmain);
				} 
				catch (Exception e) 
				{
					// The message is posted to the UI thread because a toast cannot be shown
					// directly from this worker thread.
					String ErrMsg= e.getMessage();
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(getApplicationContext(), ErrMsg, Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
			return 1;
		}

		/**
		 * Runs on the UI thread; the cancel check drops a card that was published just before
		 * PrepareAndExecute cleared the list and cancelled this task.
		 */
		@Override
		protected void onProgressUpdate(LinearLayout... progress)
		{ if (!isCancelled()) AddSingleRow(progress[0]);}
		@Override
		protected void onPostExecute(Integer result) {Done();}
	}

	/**
	 * Appends one card to the list container; an exception is shown as a toast and does not stop
	 * the load.
	 */
	private void AddSingleRow(LinearLayout Lv)
	{
		try
		{
			LinearLayout LL=(LinearLayout) findViewById(R.id.LL_Rpt_ListMain_OnlineEHST);
			LL.addView(Lv);
		}catch (Exception e) {Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();}
	}
	
	/**
	 * Builds the level path by looking up each level name whose ID is above zero and joining the
	 * names with '->'; LV1=5, LV2=0, LV3=9 give the name of level-1 ID 5, then '->', then the name
	 * of level-3 ID 9. When LV1 is not above zero the result starts with '->'. A failing lookup is
	 * swallowed, and that level is left out.
	 */
	private String MakeLocation(long LV1,long LV2,long LV3,long LV4,long LV5, long LV6)
	{
		// The level tables are read from the project database.
		QCHelper.PathFileDbQCop=QCHelper.PathProjectDbQCop;
		String RetVal  = "";
		String LVName  = "";String WhereCondition="";
		
		if(LV1>0)
		{
			WhereCondition=" Level1ID=" + LV1;
			tblLevel1ArrayList tbl = new tblLevel1ArrayList(QCGraphEhsOnlineReport_Tower.this);
			try 
			{
				tbl.open();
				LVName	= tbl.GetLevelName(WhereCondition);RetVal=RetVal + LVName;
				tbl.close();
			} catch (SQLException e) {	}
		}
		
		if(LV2>0)
		{
			WhereCondition=" Level2ID=" + LV2;
			tblLevel2ArrayList tbl = new tblLevel2ArrayList(QCGraphEhsOnlineReport_Tower.this);
			try 
			{
				tbl.open();
				LVName	= tbl.GetLevelName(WhereCondition);RetVal=RetVal + "->" + LVName;
				tbl.close();
			} catch (SQLException e) {	}
			
		}
		
		if(LV3>0)
		{
			WhereCondition=" Level3ID=" + LV3;
			tblLevel3ArrayList tbl = new tblLevel3ArrayList(QCGraphEhsOnlineReport_Tower.this);
			try 
			{
				tbl.open();
				LVName	= tbl.GetLevelName(WhereCondition);RetVal=RetVal + "->" + LVName;
				tbl.close();
			} catch (SQLException e) {	}
			
		}
		
		
		if(LV4>0)
		{
			WhereCondition=" Level4ID=" + LV4;
			tblLevel4ArrayList tbl = new tblLevel4ArrayList(QCGraphEhsOnlineReport_Tower.this);
			try 
			{
				tbl.open();
				LVName	= tbl.GetLevelName(WhereCondition);RetVal=RetVal + "->" + LVName;
				tbl.close();
			} catch (SQLException e) {	}
			
		}
		
		if(LV5>0)
		{
			WhereCondition=" Level5ID=" + LV5;
			tblLevel5ArrayList tbl = new tblLevel5ArrayList(QCGraphEhsOnlineReport_Tower.this);
			try 
			{
				tbl.open();
				LVName	= tbl.GetLevelName(WhereCondition);RetVal=RetVal + "->" + LVName;
				tbl.close();
			} catch (SQLException e) {	}
			
		}

		if(LV6>0)
		{
			WhereCondition=" Level6ID=" + LV6;
			tblLevel6ArrayList tbl = new tblLevel6ArrayList(QCGraphEhsOnlineReport_Tower.this);
			try 
			{
				tbl.open();
				LVName	= tbl.GetLevelName(WhereCondition);RetVal=RetVal + "->" + LVName;
				tbl.close();
			} catch (SQLException e) {	}
			
		}

		return RetVal;
	}
	
	/**
	 * Returns 'FirstName LastName' for the user ID. With several rows the last one wins; with
	 * none, or on an error, the result is empty and the card reads 'Last updated by: '. It sets no
	 * database path, so it reads whichever one was set last.
	 */
	private String FindLastUpdatedBy(int UserID)
	{
		String Retval="";
		tblUsersArrayList UserArray = new tblUsersArrayList(QCGraphEhsOnlineReport_Tower.this);

		try 
		{
			UserArray.open();
			UserArray.GetUserDetails(UserID);
			UserArray.close();
			for (tblUsers usr : UserArray) 
			{
				Retval=usr.FirstName + " " + usr.LastName;
			}
		} catch (SQLException e) {e.printStackTrace();}
			
		return Retval;
	}
	
	/**
	 * Opens confirmation only when every sub item is attended. An item counts when Modified is
	 * 'Yes' or, failing that, CurrentStatus is 'Closed', and images are summed over all items.
	 * Three items with 2 modified and 1 closed give Cnt 3, which equals 3, so confirmation opens
	 * if at least one image was counted. With no sub items 0 equals 0, so it falls through to the
	 * photo check and asks for a photo.
	 */
	private void ChkIfAllItemsAttended(tblHsWorkMain tblHsMain)
	{
		String WhereClause= " PrjID=" + tblHsMain.PrjID + " And MainID=" + tblHsMain.MainID + " And TabID=" + tblHsMain.TabID;
		
		tblHsWorkSubArrayList LibHsSubArray = new tblHsWorkSubArrayList(QCGraphEhsOnlineReport_Tower.this); 
		try { LibHsSubArray.open(); LibHsSubArray.QuerySelectAll4SelectedLocation(WhereClause); LibHsSubArray.close();} catch (SQLException e) {e.printStackTrace();}
			
		int NoOfRecs = LibHsSubArray.size();int Cnt=0;int CntImages=0;
		for (tblHsWorkSub tblHsSub : LibHsSubArray) 
		{
			if(tblHsSub.Modified.equals("Yes"))Cnt=Cnt+1;
			else if(tblHsSub.CurrentStatus.equals("Closed"))Cnt=Cnt+1;
			
			// One image query runs per sub item, and only the total reaches CntImages, so it does
			// not matter which item has the photo.
			tblPivotHsImageArrayList ptblPicsArray = new tblPivotHsImageArrayList(QCGraphEhsOnlineReport_Tower.this);
			try {ptblPicsArray.open();ptblPicsArray.GetNewRecordsAreYes(tblHsSub);ptblPicsArray.close();} catch (SQLException e) {e.printStackTrace();}
			CntImages=CntImages+ ptblPicsArray.size();
		}
		
		if(Cnt==NoOfRecs)
		{
			if(CntImages>0){ShowConfirm(tblHsMain);}else {QCHelper.ShowInformationMessage(QCGraphEhsOnlineReport_Tower.this, "Atleast one photo must be taken.");}
		}
		else {QCHelper.ShowInformationMessage(QCGraphEhsOnlineReport_Tower.this, "All items must be attended");}
	}
	
	/**
	 * Sets the confirm button from the record's state and the user's role. For a subcontractor or
	 * client, Closed hides it, NextActionBy 'C' shows a disabled 'Syncd' and Confirmed 'Yes' shows
	 * 'Queued'. For other users, NextActionBy 'M' gives the disabled 'Syncd' and Confirmed 'Yes'
	 * gives 'Queued'. In any other case the button keeps its current state.
	 */
	private void SetConfirmButton(Button btnConfirm,tblHsWorkMain tblHsMain)
	{
		boolean IsSubContractor = QCHelper.ActiveUser.IsSubContractor();
		boolean IsClient = QCHelper.ActiveUser.IsMaker();
		try 
		{
			if (IsSubContractor || IsClient)
			{
				
				if(tblHsMain.Status.equals("Closed")) btnConfirm.setVisibility(Button.GONE); 
				else if(tblHsMain.NextActionBy.equals("C")){btnConfirm.setText("Syncd");btnConfirm.setEnabled(false);}
				else if(tblHsMain.Confirmed.equals("Yes"))btnConfirm.setText("Queued");
			}
			else if( tblHsMain.NextActionBy.equals("M")){btnConfirm.setText("Syncd");btnConfirm.setEnabled(false);}
			else if( tblHsMain.Confirmed.equals("Yes"))btnConfirm.setText("Queued");
		} catch (Exception e) {e.printStackTrace();}
	}
	
	/**
	 * Returns the group name for GroupID from the master database and leaves the shared path
	 * there. If GetSingleRec gives null, reading GroupName throws, and the card's try block in
	 * doInBackground turns that into a skipped card and a toast.
	 */
	private String FormInspectionDetails(int GroupID)
	{
		QCHelper.PathFileDbQCop=QCHelper.PathMasterDbQCop;
		String RetVal="";
		tblHseGroupArrayList tblRow = new tblHseGroupArrayList(QCGraphEhsOnlineReport_Tower.this);
		try {tblRow.open();} catch (SQLException e) {e.printStackTrace();}
		
		tblHseGroup tbl = tblRow.GetSingleRec(GroupID);
		
		tblRow.close();
		RetVal = tbl.GroupName;
		return RetVal;
	}
	
	/**
	 * Stores the record in QCHelper.tblHsMain, then opens the sub screen unless the role rules
	 * stop it. Subcontractors and clients cannot open Closed records or ones with NextActionBy
	 * 'C'; other users cannot open ones with NextActionBy 'M'. The shared field is set even when
	 * no screen opens.
	 */
	private void ShowHsSub(tblHsWorkMain tblHsMain)
	{
		boolean IsSubContractor = QCHelper.ActiveUser.IsSubContractor();
		boolean IsClient = QCHelper.ActiveUser.IsMaker();
		QCHelper.tblHsMain=tblHsMain;

		if (IsSubContractor || IsClient)
		{
			if (tblHsMain.Status.equals("Closed") || tblHsMain.NextActionBy.equals("C")) return;
		}
		else if (tblHsMain.NextActionBy.equals("M")) return;
		startActivity(new Intent(QCGraphEhsOnlineReport_Tower.this,QCHsInspectionSubAct.class));
	}
	
	/**
	 * Opens the audit screen only when IsAuditFound sees at least one trail row; otherwise a toast
	 * says none was found.
	 */
	private void ShowAuditTrail(tblHsWorkMain tblHsMain)
	{
		if(IsAuditFound(tblHsMain))
		{
			QCHelper.tblHsMain=tblHsMain;
			startActivity(new Intent(QCGraphEhsOnlineReport_Tower.this,QCHsAuditMainAct.class));
		}
		else{Toast.makeText(QCGraphEhsOnlineReport_Tower.this,"No Inspection Trail found",Toast.LENGTH_SHORT).show();}
	}
	
	/**
	 * Passes the record through QCHelper.tblHsMain rather than the Intent, which carries no
	 * extras, so the field is set before startActivity.
	 */
	private void ShowConfirm(tblHsWorkMain tblHsMain)
	{
		QCHelper.tblHsMain=tblHsMain;
		startActivity(new Intent(QCGraphEhsOnlineReport_Tower.this,QCHsConfirmAct.class));
	}

	/**
	 * Public, with a single View parameter, which is the form Android needs for a handler named in
	 * a layout's onClick attribute; it closes this screen.
	 */
	public void btnHsGoHome_clickT(View view) 
	{
		finish();
	}
	
	/**
	 * Returns true when the audit-trail query on the project database returns at least one row; a
	 * database error counts as none found.
	 */
	private boolean IsAuditFound(tblHsWorkMain tblHsMain)
	{
		QCHelper.PathFileDbQCop=QCHelper.PathProjectDbQCop;
		boolean RetVal =false;
		tblHsWorkMainAuditTrailArrayList tbl = new tblHsWorkMainAuditTrailArrayList(QCGraphEhsOnlineReport_Tower.this); 
		
		try 
		{
			tbl.open();
			tbl.GetAuditTrails(tblHsMain);
			tbl.close();
			if(tbl.size()>0){RetVal =true;}
		} catch (SQLException e) {e.printStackTrace();}
		return RetVal;
	}
	
	/**
	 * Asks before deleting: only Yes runs DeleteChkList, and No just dismisses the dialog.
	 */
	private void ConfirmDelete(final tblHsWorkMain tbl)
	{
	      try 
	      {
	            AlertDialog.Builder builder = new AlertDialog.Builder(this);
	            builder.setMessage("Are you sure you want to delete?");
                  
	          builder.setPositiveButton("Yes", new DialogInterface.OnClickListener()
	          {
	            @Override
	            public void onClick(DialogInterface dialog, int which)
	            {
	            	DeleteChkList(tbl);
	            }
	          });

	            builder.setNegativeButton("No",new DialogInterface.OnClickListener() 
	            {
	                  @Override
	                  public void onClick(DialogInterface dialog, int which) 
	                  {
	                        dialog.cancel();
	                  }
	                  
	            });
	            builder.show();
	      }
	      catch (Exception e) {e.printStackTrace();}
	}

	/**
	 * Deletes a record and everything under it, child before parent: the images of each sub item,
	 * then the sub items, then the main row, and finally it reloads the list. The sub items are
	 * read first because the image conditions come from their InspID values.
	 */
	private void DeleteChkList(tblHsWorkMain tbl)
	{
	    QCHelper.PathFileDbQCop=QCHelper.PathProjectDbQCop;
		String ConditionString="MainID=" + tbl.MainID + " And PrjID=" + tbl.PrjID + " And TabID=" + tbl.TabID;
		tblHsWorkSubArrayList tblHsSubArray= new tblHsWorkSubArrayList(QCGraphEhsOnlineReport_Tower.this);
		// If any step throws, the later deletes and the reload are skipped and the error is only
		// printed.
		try 
		{
			tblHsSubArray.open();
			tblHsSubArray.QuerySelectAll4SelectedLocation(ConditionString);
			
			tblPivotHsImageArrayList ptblPicsArray = new tblPivotHsImageArrayList(QCGraphEhsOnlineReport_Tower.this);
			ptblPicsArray.open();
			for (tblHsWorkSub tblSub : tblHsSubArray) 
			{
				// ConditionString is reused here for the image conditions, which is why the
				// main-record condition is built again below before the sub and main deletes.
				ConditionString="InspID=" + tblSub.InspID + " And PrjId=" + tblSub.PrjID + " And TabID=" + tblSub.TabID;
				ptblPicsArray.DeleteRecs(ConditionString);
			}
			ptblPicsArray.close();
			
			ConditionString="MainID=" + tbl.MainID + " And PrjID=" + tbl.PrjID + " And TabID=" + tbl.TabID;	
			tblHsSubArray.DeleteRecs(ConditionString);
			tblHsSubArray.close();
			
			tblHsWorkMainArrayList tblArray= new tblHsWorkMainArrayList(QCGraphEhsOnlineReport_Tower.this);
			tblArray.open();
			tblArray.DeleteRecs(ConditionString);
			tblArray.close();
			
			// Rebuilds the card list so the deleted record is gone from the screen.
			PrepareAndExecute();
		}
		catch (SQLException e) {e.printStackTrace();}
	}

	/**
	 * Called from onPostExecute; it is empty, so nothing more runs after the last card.
	 */
	private void Done(){}
}
