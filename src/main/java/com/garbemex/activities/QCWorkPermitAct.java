/*
 * Shows work-permit records as a list of cards, each with a button that opens the permit. Every
 * onResume calls PrepareAndExecute, which loads the rows into ptblHsArray, clears the container
 * and starts ExecWpReportAsync; that task builds one card per row on a worker thread, looking up
 * status, group name, user name and location, and hands each card to the UI thread to append. The
 * global QCHelper.PathFileDbQCop decides which database later opens use: PrepareAndExecute and
 * MakeLocation set the project path, FormInspectionDetails the master path, so the order of
 * lookups in a card decides what each one reads.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garbemex.classes.QCHelper;
import com.garbemex.qcop.m3m2.R;
import com.garbemex.tables.tblHsWpList;
import com.garbemex.tables.tblHsWpListArrayList;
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
import com.garbemex.tables.tblWorkPermits;
import com.garbemex.tables.tblWorkPermitsArrayList;

import java.sql.SQLException;

public class QCWorkPermitAct extends Activity
{
	/**
	 * Latest list load, kept so the next PrepareAndExecute can cancel it before starting another.
	 */
	private ExecWpReportAsync _ReportTask;
	/**
	 * Context for the views built in the background task.
	 */
	Activity _activity;
	/**
	 * Replaced by each PrepareAndExecute and read by the running task's loop.
	 */
	public tblHsWpListArrayList ptblHsArray;
	public tblWorkPermitsArrayList ptblWpArray;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState) ;
		setContentView(R.layout.activity_workpermit);
		_activity=this;
	}
	
	@Override
	protected void onResume() {
		super.onResume() ;
		// Runs on first show and on each return to the front, such as after QCWorkersAct closes,
		// so the list is rebuilt from the database every time.
		PrepareAndExecute();
	}

	private synchronized void PrepareAndExecute(){
		String selection = "";
		// Set before reading the rows, whatever path an earlier card's lookups left in effect.
		QCHelper.PathFileDbQCop=QCHelper.PathProjectDbQCop;
		if (selection != "Select")  selection = " AND Status="+"'"+selection+"'";
		
		//SELECT SUMMARY FOR SELECTED LOCATION
		
		ptblHsArray = new tblHsWpListArrayList(this);
		try {
			ptblHsArray.open();
			// Wp_Pending reads with QuerySelectAll; any other task passes the selection text to
			// the location query.
			if (QCHelper.TaskSelected.equals("Wp_Pending"))
				ptblHsArray.QuerySelectAll();
			else
				ptblHsArray.QuerySelectAll4SelectedLocation(selection);
			// On SQLException the error is only printed and the list can stay empty, which leads
			// to a toast below.
			ptblHsArray.close();
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
		
	    //SHOW TOAST IF RETURN SIZE IS ZERO
	    //OTHERWISE ASYNC MODEL
	    
	    LinearLayout LL_Rpt_TasksMain =(LinearLayout) findViewById(R.id.LL_Rpt_HsWpListMain);
	    // Old cards go before the new load starts, so a resume never shows two copies.
	    LL_Rpt_TasksMain.removeAllViews();
	    // A load still running for the earlier list adds no more cards to it.
	    if (_ReportTask != null) _ReportTask.cancel(false);

	    // level1ID above 0 means a location is chosen, so the user hears nothing matched;
	    // otherwise they are asked to choose one. With Wp_Pending the message still follows
	    // level1ID.
	    if (ptblHsArray.size()==0) {
	    	if (QCHelper.level1ID>0)
	    		Toast.makeText(getApplicationContext(), "No Record Found !!", Toast.LENGTH_LONG).show();	
	    	else
	    		Toast.makeText(getApplicationContext(), "Please select a location and try.", Toast.LENGTH_LONG).show();
	    }
		else {
			// A new task each time, since an AsyncTask instance can run execute only once.
			_ReportTask = new ExecWpReportAsync();
			_ReportTask.execute(true,true,true);
		}
	    		
	    
	}
	
	/**
	 * doInBackground builds the cards, onProgressUpdate adds each on the UI thread, and
	 * onPostExecute runs when the loop ends but not after cancel, when AsyncTask calls onCancelled
	 * instead.
	 */
	public class ExecWpReportAsync extends AsyncTask<Boolean, LinearLayout, Integer> {

		@Override
	    protected Integer doInBackground(Boolean... params) {

		// Read once per load; they set the button text for statuses the fixed cases below do not
		// handle.
		boolean IsSubContractor=QCHelper.ActiveUser.IsSubContractor();
		boolean IsMaker=QCHelper.ActiveUser.IsMaker();
		
		Button btnIssue;
		TextView Tv_R_Status,TV_R_RefNo,TV_R_Date,TV_R_InspectionSheet,TV_R_LastUpdatedBy,TV_R_Location;
		// Cards built so far; only the first card gets no top margin.
		int RowCounter=0;
		
			// Reads ptblHsArray, which PrepareAndExecute filled before starting this task.
			// Each card is built under the screen's lock, which PrepareAndExecute holds while it
			// switches the shared database path and lists again; a load that it cancelled stops
			// before its next card.
			for (tblHsWpList tblHsWp : ptblHsArray) synchronized (QCWorkPermitAct.this) {
				if (isCancelled()) break;
				try {
							final LinearLayout LL_Rpt_Details = new LinearLayout(_activity.getApplicationContext());
							LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
							// Cards 2 onward get a 30-pixel gap above; the first sits flush.
							if (RowCounter>0) layoutParams1.topMargin=30;
							RowCounter=RowCounter+1;
							LL_Rpt_Details.setLayoutParams(layoutParams1);
							LL_Rpt_Details.setOrientation(LinearLayout.VERTICAL);
							// The row rides on the card as its tag, and the button's click handler
							// reads it back from there.
							LL_Rpt_Details.setTag(tblHsWp);
							
							LL_Rpt_Details.setPadding(20, 10, 20, 10);
							LL_Rpt_Details.setBackgroundResource(R.drawable.border_shadow);
							
											LinearLayout LL_Top = new LinearLayout(_activity.getApplicationContext());
											LinearLayout.LayoutParams layoutParams_LL_1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
											LL_Top.setLayoutParams(layoutParams_LL_1);
											LL_Top.setOrientation(LinearLayout.HORIZONTAL);
											
												TV_R_RefNo = new TextView(_activity.getApplicationContext());
												// Weight 1 on each view shares the top line between
												// reference, status and date.
												LinearLayout.LayoutParams layoutParamsTextView = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
												TV_R_RefNo.setLayoutParams(layoutParamsTextView);
												TV_R_RefNo.setTypeface(TV_R_RefNo.getTypeface(), Typeface.BOLD);
												TV_R_RefNo.setTextColor(Color.BLUE);
												
												Tv_R_Status = new TextView(_activity.getApplicationContext());
												LinearLayout.LayoutParams layoutParamsTextViewStatus = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
												Tv_R_Status.setLayoutParams(layoutParamsTextViewStatus);
												
												TV_R_Date = new TextView(_activity.getApplicationContext());
												LinearLayout.LayoutParams layoutParamsTextViewDate = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
												TV_R_Date.setGravity(Gravity.RIGHT);
												TV_R_Date.setLayoutParams(layoutParamsTextViewDate);
												TV_R_Date.setTextSize(12);
												TV_R_Date.setTextColor(Color.BLACK);
												
											
											LinearLayout LL_Middle = new LinearLayout(_activity.getApplicationContext());
											LinearLayout.LayoutParams layoutParams_LL_2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
											LL_Middle.setLayoutParams(layoutParams_LL_2);
											LL_Middle.setOrientation(LinearLayout.HORIZONTAL);
											LL_Middle.setPadding(0, 5, 0, 5);
											
											TV_R_InspectionSheet = new TextView(_activity.getApplicationContext());
											LinearLayout.LayoutParams layoutParamsTextView3 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);
											TV_R_InspectionSheet.setLayoutParams(layoutParamsTextView3);
											TV_R_InspectionSheet.setTextColor(Color.BLACK);
											
											LinearLayout LL_Middle2 = new LinearLayout(_activity.getApplicationContext());
											LinearLayout.LayoutParams layoutParams_LL_3 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
											LL_Middle2.setLayoutParams(layoutParams_LL_3);
											LL_Middle2.setOrientation(LinearLayout.HORIZONTAL);
											LL_Middle2.setPadding(0, 5, 0, 5);
											
											TV_R_LastUpdatedBy = new TextView(_activity.getApplicationContext());
											LinearLayout.LayoutParams layoutParamsTextView4 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);
											TV_R_LastUpdatedBy.setLayoutParams(layoutParamsTextView4);
											TV_R_LastUpdatedBy.setTextSize(12);
											TV_R_LastUpdatedBy.setTextColor(Color.BLACK);	
											
											LinearLayout LL_Bottom = new LinearLayout(_activity.getApplicationContext());
											LinearLayout.LayoutParams layoutParams_LL_4 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
											LL_Bottom.setLayoutParams(layoutParams_LL_4);
											LL_Bottom.setOrientation(LinearLayout.HORIZONTAL);
											LL_Bottom.setGravity(Gravity.CENTER|Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
											LL_Bottom.setPadding(0, 5, 0, 10);
											
											TV_R_Location = new TextView(_activity.getApplicationContext());
											LinearLayout.LayoutParams layoutParamsTextViewLocation = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
											TV_R_Location.setLayoutParams(layoutParamsTextViewLocation);
											TV_R_Location.setTextSize(11);
											TV_R_Location.setTextColor(Color.BLACK);

									// 3-pixel grey divider between the location text and the
									// button box.
									View vBar = new View(_activity);
									LinearLayout.LayoutParams layoutParamsView = new LinearLayout.LayoutParams(3, LayoutParams.MATCH_PARENT);
									layoutParamsView.setMargins(10, 0, 20, 0);
									vBar.setLayoutParams(layoutParamsView);
									vBar.setBackgroundColor(Color.parseColor("#cccccc"));
									
										LinearLayout LL_Last = new LinearLayout(_activity.getApplicationContext());
										LinearLayout.LayoutParams layoutParams_LL_5 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
										LL_Last.setLayoutParams(layoutParams_LL_5);
										LL_Last.setOrientation(LinearLayout.HORIZONTAL);
										LL_Last.setGravity(Gravity.RIGHT);
																		
											
											btnIssue = new Button(_activity.getApplicationContext());
											LinearLayout.LayoutParams layoutParamsButton1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
											btnIssue.setLayoutParams(layoutParamsButton1);
											btnIssue.setBackgroundResource(R.drawable.button_grey);
											btnIssue.setTextColor(Color.BLACK);
											btnIssue.setText("Issue");
											btnIssue.setTextSize(12);
											btnIssue.setMinHeight(0);
											btnIssue.setMinimumHeight(0);
											btnIssue.setMinWidth(0);
											btnIssue.setMinimumWidth(0);
											btnIssue.setPadding(50, 10, 50, 10);
											btnIssue.setTransformationMethod(null); //to remove All Caps Letter
											
											btnIssue.setOnClickListener(new OnClickListener() {
												@Override
												public void onClick(View v) {
													try {
														// An exception while opening the permit is printed
														// rather than passed on.
														tblHsWpList tblHsWp = (tblHsWpList) LL_Rpt_Details.getTag();
														ShowWorkPermit(tblHsWp);
													} catch (Exception e) {
														e.printStackTrace();
													}
												}
											  });
											
											

							// Reference reads "TabID/MainID", e.g. TabID 3 and MainID 57 give
							// "3/57".
							TV_R_RefNo.setText(String.valueOf(tblHsWp.TabID) + "/" + String.valueOf(tblHsWp.MainID));
							
							// Runs with the project path, set by PrepareAndExecute for the first
							// card and by the previous card's MakeLocation after that.
							String Status=GetStatusOfWorkPermit(tblHsWp);
							
							Tv_R_Status.setText(Status);
							
							// Closed hides the button; New and Extended show View; ExtRequested
							// shows Extend; any other status shows View for makers and
							// sub-contractors and keeps "Issue" for everyone else, e.g. "Issued"
							// for a maker gives View.
							if (Status.equals("Closed")){
								btnIssue.setText("");
								btnIssue.setVisibility(View.GONE);
								Tv_R_Status.setTextColor(Color.GREEN);
							}else
								if (Status.equals("New")){
									Tv_R_Status.setTextColor(Color.BLUE);
									btnIssue.setText("View");	
								}else
									if (Status.equals("Extended")){
										Tv_R_Status.setTextColor(Color.MAGENTA);
										btnIssue.setText("View");
									}else
										if (Status.equals("ExtRequested")){
											Tv_R_Status.setTextColor(Color.BLACK);
											btnIssue.setText("Extend");
										}else
											if (IsMaker || IsSubContractor)
												btnIssue.setText("View");
							
							
							
							TV_R_Date.setText(tblHsWp.ChkdDate);
							// Switches the shared path to master and leaves it there, so
							// FindLastUpdatedBy on the next line reads with the master path as
							// well.
							TV_R_InspectionSheet.setText( FormInspectionDetails(tblHsWp.GroupID));
							TV_R_LastUpdatedBy.setText("Last updated by: " +  FindLastUpdatedBy(tblHsWp.ChkdBy));
							
							// MakeLocation sets the project path back, ready for the next card's
							// status lookup; the text is the level path, "=>", then Location1.
							TV_R_Location.setText(  MakeLocation(tblHsWp.Level1ID, tblHsWp.Level2ID, tblHsWp.Level3ID, tblHsWp.Level4ID, tblHsWp.Level5ID, tblHsWp.Level6ID )  
													+ "=>" + tblHsWp.Location1);
							
							// Stacked top to bottom: reference, status and date; group name; last
							// updater; location with the button.
							LL_Rpt_Details.addView(LL_Top);
							LL_Rpt_Details.addView(LL_Middle);
							LL_Rpt_Details.addView(LL_Middle2);
							LL_Rpt_Details.addView(LL_Bottom);
					
									LL_Top.addView(TV_R_RefNo);
									LL_Top.addView(Tv_R_Status);
									LL_Top.addView(TV_R_Date);
									
									LL_Middle.addView(TV_R_InspectionSheet);
									
									LL_Middle2.addView(TV_R_LastUpdatedBy);
									
									// status checks that leave the button unchanged
									if (IsSubContractor || IsMaker){
										tblHsWp.Status.equals("Closed");
										if (!tblHsWp.Status.equals("New") && !tblHsWp.NextActionBy.equals("C") )
											tblHsWp.Status.equals("New");
									}
								
									LL_Bottom.addView(TV_R_Location);
									LL_Bottom.addView(vBar); 
									LL_Bottom.addView(LL_Last);
										LL_Last.addView(btnIssue);

	            // onProgressUpdate receives the card on the UI thread; this thread never touches
	            // the container.
	            publishProgress(LL_Rpt_Details); 
	            
				}
				catch(Exception e)
				{
					// A failure while building a card drops that card, posts its message as a
					// toast on the UI thread and moves on to the next row.
					String errMsg= e.getMessage();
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
	    protected void onProgressUpdate(LinearLayout... LL_Rpt_Details) {
	    	
	    	// A card published just before cancel can arrive after PrepareAndExecute cleared the
	    	// container; this check keeps it out of the new list.
	    	if (!isCancelled()) AddSingleRow(LL_Rpt_Details[0]);
	    }

	    @Override
	    protected void onPostExecute(Integer result) {
	  
	    	Done();
	      }
	 }
	
	private void AddSingleRow(LinearLayout LL_Rpt_Details){
		try {
			LinearLayout LL_Rpt_TasksMain =(LinearLayout) findViewById(R.id.LL_Rpt_HsWpListMain);
			// Progress updates arrive in publish order, so cards keep the row order of
			// ptblHsArray.
			LL_Rpt_TasksMain.addView(LL_Rpt_Details);
		}
		catch(Exception e)
		{
			String msg=e.getMessage();
		    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Joins level names with "->", skipping each level whose ID is 0 or less; IDs 4, 0, 9, 0, 0, 0
	 * give "level-1 name->level-3 name", and if only level 2 is set the text starts with "->".
	 */
	private String MakeLocation(long Level1ID,long Level2ID,long Level3ID,long Level4ID,long Level5ID,long Level6ID ){
		
		String strLevel = "";
		String where = "";
		// All six level tables are opened with the project path.
		QCHelper.PathFileDbQCop=QCHelper.PathProjectDbQCop;
		
		if (Level1ID>0){
				//******************************FIND CURRENT LEVEL-1 NAME**************************************//
				where= " Level1ID=" + Level1ID ;
				// A failed lookup is skipped without a message, leaving that level out of the
				// path.
				tblLevel1ArrayList pLevel1ArrayList = new tblLevel1ArrayList(this);
				try {
					pLevel1ArrayList.open();
					strLevel=strLevel + pLevel1ArrayList.GetLevelName(where);
					pLevel1ArrayList.close();
				} catch (SQLException e) {
				}
		}
		
		
		if (Level2ID>0){
				//******************************FIND CURRENT LEVEL-2 NAME**************************************//
				where= " Level2ID=" + Level2ID ;
				tblLevel2ArrayList pLevel2ArrayList = new tblLevel2ArrayList(this);
				try {
					pLevel2ArrayList.open();
					strLevel=strLevel + "->" + pLevel2ArrayList.GetLevelName(where);
					pLevel2ArrayList.close();
				} catch (SQLException e) {
				}
		}
		
		if (Level3ID>0){
				//******************************FIND CURRENT LEVEL-3 NAME**************************************//
				where= " Level3ID=" + Level3ID ;
				tblLevel3ArrayList pLevel3ArrayList = new tblLevel3ArrayList(this);
				try {
					pLevel3ArrayList.open();
					strLevel=strLevel + "->" + pLevel3ArrayList.GetLevelName(where);
					pLevel3ArrayList.close();
				} catch (SQLException e) {
				}
		}
		
		if (Level4ID>0){
				//******************************FIND CURRENT LEVEL-4 NAME**************************************//
				where= " Level4ID=" + Level4ID ;
				tblLevel4ArrayList pLevel4ArrayList = new tblLevel4ArrayList(this);
				try {
					pLevel4ArrayList.open();
					strLevel=strLevel + "->" + pLevel4ArrayList.GetLevelName(where);
					pLevel4ArrayList.close();
				} catch (SQLException e) {
				}
		}
		
		if (Level5ID>0){
				//******************************FIND CURRENT LEVEL-5 NAME**************************************//
				where= " Level5ID=" + Level5ID ;
				tblLevel5ArrayList pLevel5ArrayList = new tblLevel5ArrayList(this);
				try {
					pLevel5ArrayList.open();
					strLevel=strLevel + "->" + pLevel5ArrayList.GetLevelName(where);
					pLevel5ArrayList.close();
				} catch (SQLException e) {
				}
		}
		
		if (Level6ID>0){
				//******************************FIND CURRENT LEVEL-6 NAME**************************************//
				where= " Level6ID=" + Level6ID ;
				tblLevel6ArrayList pLevel6ArrayList = new tblLevel6ArrayList(this);
				try {
					pLevel6ArrayList.open();
					strLevel=strLevel + "->" + pLevel6ArrayList.GetLevelName(where);
					pLevel6ArrayList.close();
				} catch (SQLException e) {
				}
		}
		
		return strLevel;
		
	}
	
	private void ShowWorkPermit(tblHsWpList tblHsWp){
		// The row goes through the static QCHelper.tblHsWp rather than Intent extras, so it is set
		// before startActivity.
		QCHelper.tblHsWp=tblHsWp;
		startActivity( new Intent(this, QCWorkersAct.class));
	}
	
	private String GetStatusOfWorkPermit(tblHsWpList tblHsWp){
		
		tblWorkPermits tblWrkPrmt=new tblWorkPermits();
		tblWorkPermitsArrayList tblWrkPrmtArr = new tblWorkPermitsArrayList(this);
		try {
			tblWrkPrmtArr.open();
			// On SQLException the result is the Status of the new tblWorkPermits made above.
			tblWrkPrmt=tblWrkPrmtArr.GetWorkPermit(tblHsWp);
			tblWrkPrmtArr.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return tblWrkPrmt.Status;
	}
	
	private String FindLastUpdatedBy(int UserID){
		String UserName="";
		tblUsersArrayList tblUsersArr = new tblUsersArrayList(this);
		try {
			tblUsersArr.open();
			// GetUserDetails fills this list itself; the loop keeps the last row's name as first
			// and last name with a space, and "" stays when no row comes back or the query fails.
			tblUsersArr.GetUserDetails(UserID);
			tblUsersArr.close();
			for (tblUsers tblUsr: tblUsersArr) {
				UserName=tblUsr.FirstName + " " + tblUsr.LastName;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return UserName;
	}

	private void Done()
	{
	}
	
	private String FormInspectionDetails(int GroupID){
		String GroupName="";
		
		// Unlike the other lookups this reads with the master path, and does not restore the
		// earlier one.
		QCHelper.PathFileDbQCop=QCHelper.PathMasterDbQCop;
		
		tblHseGroupArrayList pArrayList;
		pArrayList = new tblHseGroupArrayList(this);
		// A failed open is only printed; GetSingleRec still runs.
		try { pArrayList.open(); } catch (SQLException e) { e.printStackTrace(); }
		tblHseGroup tblHseGrp = pArrayList.GetSingleRec(GroupID);
		pArrayList.close();
		GroupName=tblHseGrp.GroupName;
		
		return GroupName;
	}

	private void SetIssueButton(Button btnIssue,tblHsWpList tblHsWp){
		
		boolean IsSubContractor=QCHelper.ActiveUser.IsSubContractor();
		boolean IsMaker=QCHelper.ActiveUser.IsMaker();
		
		try {
			if (IsSubContractor || IsMaker){
		        if (tblHsWp.Status.equals("Issued")){
		        	btnIssue.setVisibility(View.VISIBLE);
		        	btnIssue.setText("View");
		        	btnIssue.setEnabled(true);
				}else
					if (tblHsWp.NextActionBy.equals("C")){
						btnIssue.setEnabled(false);
					}else
						if (tblHsWp.Confirmed.equals("Yes"))
							btnIssue.setText("Queued");
			}else
				if (tblHsWp.NextActionBy.equals("M")){
					btnIssue.setEnabled(true);
				}else	
		            if (tblHsWp.Confirmed.equals("Yes"))
		            	btnIssue.setText("Queued");
		        	
		}catch (Exception e) {
			e.printStackTrace();
		}
        
	}
	
	
	/**
	 * Its public (View) signature is the form a layout's android:onClick attribute calls.
	 */
	public void btnWpGoHome_click(View view) {
		
		this.finish();
		
	}



}
