/*
 * Shows a screen that lists QA work records as cards, filtered by a checklist category picked in a
 * spinner. onCreate fills the spinner from the master database. Each onResume, and each later
 * spinner pick, reruns PrepareAndExecute, which queries the project database, clears the list and
 * starts an ExecReportAsync task. That task builds one card per record on a background thread,
 * looking up the checklist group name, the last updater and the location path, and hands each card
 * to the UI thread to be appended. The helpers switch the shared QCHelper.PathFileDbQCop between
 * the project and master paths before they query, so the reload and each card build run under this
 * activity's lock.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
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

public class QCGraphQaOnlineReport_Tower extends Activity {
	/**
	 * Result list of the latest query, replaced by each PrepareAndExecute call; a running task
	 * keeps iterating the list it started with, because a for-each reads the field only once.
	 */
	private tblQaWorkMainArrayList_Online ptblQaArray;
	/**
	 * Most recently started card loader, kept so the next reload can cancel it before starting
	 * another.
	 */
	private ExecReportAsync _ReportTask;
	int InternalID = 0;
	LinearLayout LL_Rpt_Details;
	/**
	 * Set to this activity in onCreate; the background task uses its application context to create
	 * views.
	 */
	private Activity _activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qconlinereport_tower);
		_activity = this;
		// Fills the category spinner before any query runs; the listener ignores its first
		// selection callback, leaving the first load to onResume.
		AddItemsToStatus();
		TextView ViewStatus=(TextView) findViewById(R.id.lblRptStatus_OnlineT);
		ViewStatus.setBackgroundColor(Color.DKGRAY);
		ViewStatus.setTextColor(Color.WHITE);		
	}
	
	protected void onResume() {
		super.onResume();
		// The spinner is enabled and the list is reloaded on every resume, so each return to this
		// screen reruns the query with the current category.
		Spinner spStatus = (Spinner) findViewById(R.id.cmbRptStatus_OnlineT);
		spStatus.setEnabled(true);
		this.PrepareAndExecute();
	}

	/**
	 * Synchronized on the activity so that the path switch and query here never interleave with a
	 * card being built, since both set the shared database path.
	 */
	private synchronized void PrepareAndExecute()
	{
		// Work records are read from the project database; AddItemsToStatus and
		// FormInspectionDetails leave the path pointing at the master one.
		QCHelper.PathFileDbQCop = QCHelper.PathProjectDbQCop;
		QCHelper.ActiveUser.IsSubContractor();
		QCHelper.ActiveUser.IsMaker();
		Spinner parentStatus=(Spinner)findViewById(R.id.cmbRptStatus_OnlineT); 
		String visStatus=parentStatus.getSelectedItem().toString();
		String SecondQuery = "";
		if(visStatus != "Select"){
			// The placeholder entry has CategoryID 0; a real category adds a filter, e.g.
			// CategoryID 4 gives the suffix " AND CategoryID= 4", which QuerySelectAll receives as
			// extra query text.
			SecondQuery = " AND CategoryID= " + ((tblChkListCategory)parentStatus.getSelectedItem()).CategoryID;
		}
		 ptblQaArray = new tblQaWorkMainArrayList_Online(this);
		 try {
			 ptblQaArray.open();
			 // On failure only the stack trace is printed, and the code goes on with whatever the
			 // list holds.
			 ptblQaArray.QuerySelectAll(SecondQuery);
			 ptblQaArray.close();
		 }
	 	catch(Exception e) {
	 		e.printStackTrace();
	 	}
		LinearLayout llMain = (LinearLayout)findViewById(R.id.LL_Rpt_ListMain_OnlineT);
		// Old cards are dropped before any new ones can arrive.
		llMain.removeAllViews();
		// A load still running for the earlier list adds no more cards to it.
		if (_ReportTask != null) _ReportTask.cancel(false);

		// With no rows no task is started; the two messages differ only by the trailing marks
		// shown when QCHelper.level1ID is positive.
		if(ptblQaArray.size() == 0) {
			if (QCHelper.level1ID > 0){
				Toast.makeText(getApplicationContext(), "No Record Found !!", Toast.LENGTH_LONG).show();
			} else{
				Toast.makeText(getApplicationContext(), "No Record Found", Toast.LENGTH_LONG).show();
			}
		} else {
			// call background async task to prepare and fill grid.
			_ReportTask = new ExecReportAsync();
			_ReportTask.execute(true, true, true);

		}		
	}
	
	
	/**
	 * Looks up the level-1 ID that matches QCHelper.Tower, and returns 0 when the lookup throws
	 * SQLException.
	 */
	private int FindTowerID(){
		    int TowerID = 0;
		    tblLevel1ArrayList ptblLevel1 = new tblLevel1ArrayList(this);
		    try {
		    	ptblLevel1.open();
		    	TowerID=ptblLevel1.GetLevelID(QCHelper.Tower);
		    	ptblLevel1.close();
		      }
		    catch(SQLException e) {
		    	e.printStackTrace();
		    	}
		    return TowerID;
	    }
	
	/**
	 * Loads all checklist categories from the master database into the spinner, with a "Select"
	 * entry of CategoryID 0 inserted at position 0 so that it shows first and stands for no
	 * filter.
	 */
	private void AddItemsToStatus(){
		 QCHelper.PathFileDbQCop = QCHelper.PathMasterDbQCop;
		 Spinner spStatus = (Spinner) findViewById(R.id.cmbRptStatus_OnlineT);
		 tblChkListCategoryArrayList ptblChkListCategoryArray = new tblChkListCategoryArrayList(this);
		 try {
			 ptblChkListCategoryArray.open();
			 ptblChkListCategoryArray.querySelectAll();
			 ptblChkListCategoryArray.close();
		 }
	 	catch(SQLException e) {
	 		e.printStackTrace();
	 	}
	 	 tblChkListCategory SelListCategory= new tblChkListCategory();
		 SelListCategory.CategoryID=0;
		 SelListCategory.CategoryName="Select";
		 ptblChkListCategoryArray.add(0, SelListCategory);	
		 ArrayAdapter<tblChkListCategory> adapter = new ArrayAdapter<tblChkListCategory>(this, android.R.layout.simple_spinner_item,ptblChkListCategoryArray);		 
		 adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
		 spStatus.setAdapter(adapter); 
		 spStatus.setOnItemSelectedListener(new OnItemSelectedListener() 
		  	{ 		  		
		  		// Skips the first callback, which the spinner delivers for its initial item; every
		  		// later pick reloads the list with the new category.
		  		boolean isFirstTime=true;
		  		public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
		  		{	
		  			if(!isFirstTime){
		  				PrepareAndExecute();
		  	  		    isFirstTime=false; 
		  			}else{
		  				isFirstTime=false;
		  			}   			
		    	}
		    	public void onNothingSelected(AdapterView<?> parent) {
		    	}
		  	});
	}
	
	/**
	 * Runs on the UI thread from onProgressUpdate; an addView failure shows as a short toast
	 * instead of ending the load.
	 */
	private void AddSingleRow(LinearLayout LL1) {
		LinearLayout llMain = (LinearLayout)findViewById(R.id.LL_Rpt_ListMain_OnlineT);
		try {
			llMain.addView(LL1);
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

//----- making location rec
	private String MakeLocation(long Level1ID, long Level2ID,
			long Level3ID, long Level4ID, long Level5ID, long Level6ID) {
		// Builds the location path by joining, with "->", the names of each level whose ID is
		// positive, after switching to the project database. For Level1ID 3, Level2ID 0 and
		// Level3ID 7 the result is the level-1 name, then "->", then the level-3 name. A level
		// whose lookup throws SQLException is left out silently, and with Level1ID 0 the text
		// starts with "->".
		QCHelper.PathFileDbQCop = QCHelper.PathProjectDbQCop;

		String strLocation = "";
		if (Level1ID > 0) {
			String QueryLevel = " Level1ID=" + Level1ID;
			tblLevel1ArrayList ptblLevel1 = new tblLevel1ArrayList(this);
			try {
				ptblLevel1.open();
				strLocation += ptblLevel1.GetLevelName(QueryLevel);
				ptblLevel1.close();
			} catch (SQLException e) {
			}
		}
		if (Level2ID > 0) {
			String QueryLevel = " Level2ID=" + Level2ID;
			tblLevel2ArrayList ptblLevel2 = new tblLevel2ArrayList(this);
			try {
				ptblLevel2.open();
				strLocation += "->" + ptblLevel2.GetLevelName(QueryLevel);
				ptblLevel2.close();
			} catch (SQLException e) {
			}
		}
		if (Level3ID > 0) {
			String QueryLevel = " Level3ID=" + Level3ID;
			tblLevel3ArrayList ptblLevel3 = new tblLevel3ArrayList(this);
			try {
				ptblLevel3.open();
				strLocation += "->" + ptblLevel3.GetLevelName(QueryLevel);
				ptblLevel3.close();
			} catch (SQLException e) {
			}
		}
		if (Level4ID > 0) {
			String QueryLevel = " Level4ID=" + Level4ID;
			tblLevel4ArrayList ptblLevel4 = new tblLevel4ArrayList(this);
			try {
				ptblLevel4.open();
				strLocation += "->" + ptblLevel4.GetLevelName(QueryLevel);
				ptblLevel4.close();
			} catch (SQLException e) {
			}
		}
		if (Level5ID > 0) {
			String QueryLevel = " Level5ID=" + Level5ID;
			tblLevel5ArrayList ptblLevel5 = new tblLevel5ArrayList(this);
			try {
				ptblLevel5.open();
				strLocation += "->" + ptblLevel5.GetLevelName(QueryLevel);
				ptblLevel5.close();
			} catch (SQLException e) {
			}
		}
		if (Level6ID > 0) {
			String QueryLevel = " Level6ID=" + Level6ID;
			tblLevel6ArrayList ptblLevel6 = new tblLevel6ArrayList(this);
			try {
				ptblLevel6.open();
				strLocation += "->" + ptblLevel6.GetLevelName(QueryLevel);
				ptblLevel6.close();
			} catch (SQLException e) {
			}
		}
		return strLocation;
	}

	//------ Find Last Updated By
	private String FindLastUpdatedBy(int parentLastUpdatedBy){
	    	// Returns the first and last name of the given user, or an empty string when no row
	    	// comes back or the query throws; with several rows the last one wins.
	    	String strUserName = "";
		    tblUsersArrayList ptblUsersArray = new tblUsersArrayList(this);
		    try {
		      	ptblUsersArray.open();
		      	ptblUsersArray.GetUserDetails(parentLastUpdatedBy);
		      	ptblUsersArray.close();
		      	for(tblUsers ptblUsers : ptblUsersArray){
		      		strUserName = ptblUsers.FirstName + " " +  ptblUsers.LastName;	
		      	}
		     }
		    catch(SQLException e) {
		    	e.printStackTrace();
		      }
	    	return strUserName;
	}
	
	//------ Find Raised By
	private String FindRaisedBy(int parentRaisedBy){
    	// Same lookup as FindLastUpdatedBy, applied to the user who raised the record.
    	String strUserName = "";
    	tblUsersArrayList ptblUsersArray = new tblUsersArrayList(this);
    	try {
	      	ptblUsersArray.open();
	      	ptblUsersArray.GetUserDetails(parentRaisedBy);
	      	ptblUsersArray.close();
	      	for(tblUsers ptblUsers : ptblUsersArray){
	      		strUserName = ptblUsers.FirstName + " " +  ptblUsers.LastName;	
	      	}
    	}
    	catch(SQLException e) {
    		e.printStackTrace();
    	}
    	return strUserName;
	}
	
	/**
	 * Returns the checklist group name for the given group ID. It leaves the shared path on the
	 * master database, which is still set when FindLastUpdatedBy runs next for the same card.
	 */
	private String FormInspectionDetails(int parentChecklistId){
		    QCHelper.PathFileDbQCop = QCHelper.PathMasterDbQCop;
	    	String strCheckList = "";
	    	tblChkListGroupArrayList ptblChkListGroupArray = new tblChkListGroupArrayList(this);
	    	try {
	    		ptblChkListGroupArray.open();
	    	}
	    	catch(SQLException e) {
	    		e.printStackTrace();
	    	}
	    	// An open failure is only printed and this call still runs; if it returns null,
	    	// reading GroupName throws and the card's catch reports it.
	    	tblChkListGroup tblChkList = ptblChkListGroupArray.GetSingleRec(parentChecklistId);
	    	ptblChkListGroupArray.close();
	    	strCheckList=tblChkList.GroupName;
	    	return strCheckList;
	    }

	/**
	 * Builds the cards off the UI thread and publishes each one as soon as it is ready, so the
	 * list grows card by card.
	 */
	public class ExecReportAsync extends AsyncTask<Boolean, LinearLayout, Integer> {

		@Override
		protected Integer doInBackground(Boolean... params) {
			// Role flags are read once per load, not once per card.
			boolean IsSubContractor=(QCHelper.ActiveUser.IsSubContractor()) ? true: false;
			boolean IsMaker=(QCHelper.ActiveUser.IsMaker()) ? true: false;
			int i=0;
			// Each card is built under the screen's lock, which PrepareAndExecute holds while it
			// switches the shared database path and lists again; a load that it cancelled stops
			// before its next card.
			for (tblQaWorkMain_Online ptblQaMain : ptblQaArray) synchronized (QCGraphQaOnlineReport_Tower.this) {
				if (isCancelled()) break;
				// a failing row is reported and skipped, the rest are still shown
				try{
					LinearLayout ll = new LinearLayout(QCGraphQaOnlineReport_Tower.this._activity.getApplicationContext());
					LinearLayout.LayoutParams llp=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
					// Every card after the first gets a 30-pixel top margin, so the first card
					// sits flush with the top of the list.
					if (i > 0) {
						llp.setMargins(0, 30, 0, 0);
						}
					i++;
					ll.setLayoutParams(llp);
					ll.setOrientation(LinearLayout.VERTICAL);
					ll.setTag(ptblQaMain);
					ll.setPadding(20, 10, 20, 10);
					ll.setBackgroundResource(R.drawable.border_shadow);
					
					LinearLayout ll1 = new LinearLayout(QCGraphQaOnlineReport_Tower.this._activity.getApplicationContext());
					llp=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);						
					ll1.setLayoutParams(llp);
					ll1.setOrientation(LinearLayout.HORIZONTAL);
					

					TextView txt11 = new TextView(QCGraphQaOnlineReport_Tower.this._activity.getApplicationContext());
					// Each of the three header views has weight 1, so the row's spare width is
					// split evenly among them, and txt14 right-aligns the date within its share.
					LinearLayout.LayoutParams layoutParams11 = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT, // width
							ViewGroup.LayoutParams.WRAP_CONTENT,  // height
							1 // weight
							);	
					txt11.setLayoutParams(layoutParams11);
					txt11.setTypeface(txt11.getTypeface(), Typeface.BOLD);
					txt11.setTextColor(Color.BLUE);
					TextView txt13 = new TextView(QCGraphQaOnlineReport_Tower.this._activity.getApplicationContext());
					LinearLayout.LayoutParams layoutParams13 = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT, // width
							ViewGroup.LayoutParams.WRAP_CONTENT,  // height
							1 // weight
							);	
					txt13.setId(2);
					txt13.setLayoutParams(layoutParams13);
					
					
					TextView txt14 = new TextView(QCGraphQaOnlineReport_Tower.this._activity.getApplicationContext());
					LinearLayout.LayoutParams layoutParams14 = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT, // width
							ViewGroup.LayoutParams.WRAP_CONTENT,  // height
							1 // weight
							);	
					txt14.setGravity(Gravity.RIGHT);
					txt14.setLayoutParams(layoutParams14);
					txt14.setTextSize(12f);
					txt14.setTextColor(Color.BLACK);				
					
					
					LinearLayout ll2 = new LinearLayout(QCGraphQaOnlineReport_Tower.this._activity.getApplicationContext());
					llp=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);						
					ll2.setLayoutParams(llp);
					ll2.setOrientation(LinearLayout.HORIZONTAL);
					ll2.setPadding(0, 5, 0, 5);
					TextView txtCheckList = new TextView(QCGraphQaOnlineReport_Tower.this._activity.getApplicationContext());
					LinearLayout.LayoutParams layoutParamsCheckList = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, // width
							ViewGroup.LayoutParams.MATCH_PARENT,  // height
							1 // weight
					);	
					txtCheckList.setLayoutParams(layoutParamsCheckList);
					txtCheckList.setTextColor(Color.BLACK);
					
				
					 LinearLayout ll3 = new LinearLayout(QCGraphQaOnlineReport_Tower.this._activity.getApplicationContext());
					 llp=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
					 ll3.setLayoutParams(llp);
					 ll3.setOrientation(LinearLayout.HORIZONTAL);
					 ll3.setPadding(0, 5, 0, 5);
					 TextView txtUpdatedBy = new TextView(QCGraphQaOnlineReport_Tower.this._activity.getApplicationContext());
					 LinearLayout.LayoutParams layoutParamsLastUpdatedBy = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, // width
						ViewGroup.LayoutParams.MATCH_PARENT,  // height
						1 // weight
						);	
					 txtUpdatedBy.setLayoutParams(layoutParamsLastUpdatedBy);
					 txtUpdatedBy.setTextColor(Color.BLACK);
						
					 LinearLayout ll4 = new LinearLayout(QCGraphQaOnlineReport_Tower.this._activity.getApplicationContext());
					 llp=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
					 ll4.setLayoutParams(llp);
					 ll4.setOrientation(LinearLayout.HORIZONTAL);
					 ll4.setPadding(0, 5, 0, 5);
					TextView txtLocation = new TextView(QCGraphQaOnlineReport_Tower.this._activity.getApplicationContext());
					LinearLayout.LayoutParams layoutParamsLocation = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT, // width
							ViewGroup.LayoutParams.WRAP_CONTENT,  // height
							1 // weight
							);	
					txtLocation.setLayoutParams(layoutParamsLocation);
					txtLocation.setTextSize(11f);;
					txtLocation.setTextColor(Color.BLACK);
					
					
					//########################## assign to textviews 
					txt11.setText(ptblQaMain.TabID+"/"+ptblQaMain.MainID);
					String adapterStatus = ptblQaMain.Status;
					txt13.setText(adapterStatus);
					// Statuses not listed keep the default text color; a null Status throws, and
					// the row catch skips that card.
					if(adapterStatus.equals("Closed")){
						txt13.setTextColor(Color.GREEN);
					} else if(adapterStatus.equals("New")){
						txt13.setTextColor(Color.BLUE);
					} else if(adapterStatus.equals("Re-Open")){
							txt13.setTextColor(Color.MAGENTA);	
					} else if(adapterStatus.equals("Open")){
						txt13.setTextColor(Color.parseColor("#FF69B4"));
					} else if(adapterStatus.equals("Completed")){
						txt13.setTextColor(Color.BLACK);
					}
					
					txt14.setText(ptblQaMain.ChkdDate);
					// Order matters for the shared path: FormInspectionDetails switches to the
					// master database, the user lookup runs with it, and MakeLocation then
					// switches back to the project database.
					txtCheckList.setText(FormInspectionDetails(ptblQaMain.GroupID));
					txtUpdatedBy.setText("Last updated by: " + FindLastUpdatedBy(ptblQaMain.ChkdBy));
					// The location text is the level path, then "=>" and Location1, e.g.
					// "A->B=>Flat 1".
					txtLocation.setText(MakeLocation(ptblQaMain.Level1ID, ptblQaMain.Level2ID, ptblQaMain.Level3ID, ptblQaMain.Level4ID, ptblQaMain.Level5ID, ptblQaMain.Level6ID)+ "=>" + ptblQaMain.Location1);
					
					// Rows stack top to bottom as header, checklist, updater and location.
					ll.addView(ll1);
					ll.addView(ll2);
					ll.addView(ll3);
					ll.addView(ll4);
					ll1.addView(txt11);
					ll1.addView(txt13);
					ll1.addView(txt14);
					ll2.addView(txtCheckList);
					ll3.addView(txtUpdatedBy);
					ll4.addView(txtLocation);
					
					if((IsSubContractor || IsMaker) && ((ptblQaMain.Status.equals("Closed")) || (ptblQaMain.NextActionBy.equals("C")) )) {
					} 
					else if((IsSubContractor || IsMaker) && (ptblQaMain.Status.equals("New"))) {
					} 				
					// Hands the finished card to onProgressUpdate on the UI thread, because views
					// must not be attached from this worker thread.
					publishProgress(ll);
				} catch (Exception e) {		
					final String strMsg =e.getMessage();
					// toasts must be shown on the UI thread
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(getApplicationContext(), strMsg, Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
			return 1;
		}

		@Override
		protected void onProgressUpdate(LinearLayout...ll1) {
 			// A card published just before a cancel is dropped here, so a reload never shows cards
 			// from the earlier query.
 			if (!isCancelled()) AddSingleRow(ll1[0]);
		}
		
		@Override
		protected void onPostExecute(Integer RecRet) {
			Done();
		}
	}
	/**
	 * Closes this screen.
	 */
	public void btnGoHome_click(View v) {
		this.finish();
		}
	private void Done() {		
	}
	
	/**
	 * Stores the record in QCHelper.tblQaMain, even when it returns early, then opens
	 * QCQAInspectionSubAct unless the record is blocked for this role. Subcontractors and makers
	 * are stopped by a Closed status, NextActionBy "C" or Confirmed "Yes"; other users are stopped
	 * by NextActionBy "M" or Confirmed "Yes".
	 */
	private void ShowQaSub(tblQaWorkMain QAWrkMain){
		QCHelper.tblQaMain = QAWrkMain; 
		boolean IsSubContractor = QCHelper.ActiveUser.IsSubContractor();
		boolean IsMaker = QCHelper.ActiveUser.IsMaker();
		if(IsSubContractor || IsMaker){
			if(QAWrkMain.Status.equals("Closed")){return;}
			else if(QAWrkMain.NextActionBy.equals("C")){return;}
			else if(QAWrkMain.Confirmed.equals("Yes")){return;}
		} else {
			if(QAWrkMain.NextActionBy.equals("M")){return;}
			else if(QAWrkMain.Confirmed.equals("Yes")){return;}
		}
 	    // The intent carries no extras; the record reaches the next screen only through
 	    // QCHelper.tblQaMain.
 	    Intent myIntent = new Intent(QCGraphQaOnlineReport_Tower.this, QCQAInspectionSubAct.class);
	    startActivity(myIntent);
	}
}
