/*
 * Lists EHS inspection records as stacked cards, filtered by a category the user picks in a
 * spinner. onCreate fills the spinner from the category table in the master database. onResume,
 * and each later spinner selection, call PrepareAndExecute. It queries tblHsWorkMain_Online with
 * an optional CategoryID clause and starts ExecReportAsync, which builds one card per record. The
 * card build resolves each record's group name, user name and location chain through lookups that
 * switch the shared static QCHelper.PathFileDbQCop between the master and project databases.
 * Further private helpers pass a record through QCHelper.tblHsMain to the sub-inspection, confirm
 * and audit-trail screens, or delete an inspection's photos, items and main row and then list
 * again.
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
import android.widget.LinearLayout.LayoutParams;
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

/**
 * Screen activity whose instance is also the monitor that PrepareAndExecute and each card build in
 * ExecReportAsync lock, so the shared database path is switched by only one of them at a time.
 */
public class QCGraphEhsOnlineReport_Contractor  extends Activity {

	/**
	 * Holds this activity; the background task uses its application context to create every card
	 * view.
	 */
	private Activity _activity;
	/**
	 * The card build started most recently; PrepareAndExecute cancels it before clearing the list,
	 * so cards from an older query stop arriving.
	 */
	private ExecReportAsync _ReportTask;
	/**
	 * Records from the latest query; the task's for loop keeps walking the list object it started
	 * with even if PrepareAndExecute assigns a new one.
	 */
	private tblHsWorkMainArrayList_Online ptblHsArray;
	LinearLayout LL_Rpt_Details;

	/**
	 * A card whose record has this InternalID gets the selected border; it is set to 0 here and
	 * again in onCreate.
	 */
	int InternalID=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById call below, including those in
		// AddItemsToStatus.
		setContentView(R.layout.activity_qconlineehshsreport_contractor);
		
		_activity = this;
		

		// Filling the spinner here means it already holds the "Select" entry at position 0 when
		// onResume reads the selected item.
		AddItemsToStatus();
		
		TextView lblRptStatus_OnlineEHSC=(TextView)findViewById(R.id.lblRptStatus_OnlineEHSC);
		lblRptStatus_OnlineEHSC.setBackgroundColor(Color.DKGRAY);
		lblRptStatus_OnlineEHSC.setTextColor(Color.WHITE);

		InternalID=0;
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    ((Spinner)findViewById(R.id.cmbRptStatus_OnlineEHSC)).setEnabled(true);
	    
		// Lists again every time the screen comes to the foreground, so changes made in screens
		// started from here show up on return.
		PrepareAndExecute();

	}

	/**
	 * Synchronized on the activity, so it cannot switch the database path or replace the list
	 * while a card is being built.
	 */
	private synchronized void PrepareAndExecute(){

		// QCGraphEHSContractorStacked fills tblHsWorkMain_Online in the master database, so the
		// shared path points there before querying; MakeLocation switches it to the project
		// database, so every lookup here must set the path it needs first.
		QCHelper.PathFileDbQCop=QCHelper.PathMasterDbQCop;
		boolean isSubC=QCHelper.ActiveUser.IsSubContractor();
		boolean isMaker=QCHelper.ActiveUser.IsMaker();
			
		
		Spinner s_Online_OnlineEHSC = (Spinner) findViewById(R.id.cmbRptStatus_OnlineEHSC);
		
		// The text comes from the item's toString; the placeholder at position 0 is the entry
		// named "Select", which means no category filter.
		String spStatus=s_Online_OnlineEHSC.getSelectedItem().toString();
		
		String sql="";
		
		// filter by the selected category
		if(!spStatus.equals("Select")){
			// For a category with CategoryID 7, the clause becomes " AND CategoryID= 7" and is
			// passed to QuerySelectAll; for "Select" an empty string is passed.
			tblHseCategory tdv=(tblHseCategory)s_Online_OnlineEHSC.getSelectedItem();
			spStatus=String.valueOf(tdv.CategoryID);
			sql=" AND CategoryID= " + spStatus;
		}
		
		ptblHsArray=new tblHsWorkMainArrayList_Online(this);
		
		// A failing query is only printed; the size check below then decides between a message and
		// the card build.
		try{
			ptblHsArray.open();
			ptblHsArray.QuerySelectAll(sql);
			ptblHsArray.close();
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		
		LinearLayout LL_Rpt_ListMain_OnlineEHSC=(LinearLayout)findViewById(R.id.LL_Rpt_ListMain_OnlineEHSC);
		// Old cards are removed before the new query's cards are added, so the list never mixes
		// two results.
		LL_Rpt_ListMain_OnlineEHSC.removeAllViews();
		// A load still running for the earlier list adds no more cards to it.
		if (_ReportTask != null) _ReportTask.cancel(false);
		
		// For an empty result, a positive QCHelper.level1ID gives "No Record Found", and otherwise
		// the user is asked to pick a location.
		if(ptblHsArray.size()==0)
		{

			if(QCHelper.level1ID>0){
				Toast.makeText(getApplicationContext(), "No Record Found !!", Toast.LENGTH_LONG).show();
			}
			else{
				Toast.makeText(getApplicationContext(), "Please select a location and try.", Toast.LENGTH_LONG).show();
			}		
						
		}
		else
		{
			_ReportTask = new ExecReportAsync();
			// doInBackground runs off the UI thread; each finished card reaches the list through
			// onProgressUpdate on the UI thread.
			_ReportTask.execute(true,true,true);
		
		}
			
	}
	
	/**
	 * Fills the category spinner from the master database and puts a "Select" entry with
	 * CategoryID 0 first, so the default choice applies no filter.
	 */
	private void AddItemsToStatus(){
		
		QCHelper.PathFileDbQCop=QCHelper.PathMasterDbQCop;
		
		Spinner s_Online_OnlineEHSC = (Spinner) findViewById(R.id.cmbRptStatus_OnlineEHSC);
		
	
		tblHseCategoryArrayList ptblHseArray=new tblHseCategoryArrayList(this);
		// On an SQLException the list may stay empty, and the spinner then offers only "Select".
		try{
			ptblHseArray.open();
			ptblHseArray.querySelectAll();
			ptblHseArray.close();
		}
		catch(SQLException ex){
			ex.printStackTrace();
		}		
		
		tblHseCategory tblHse=new tblHseCategory();
		tblHse.CategoryID=0;
		tblHse.CategoryName="Select";
		// Inserting at index 0 makes the placeholder the spinner's initial selection.
		ptblHseArray.add(0, tblHse);
				
		
		ArrayAdapter<tblHseCategory> dataAdapter = 
				new ArrayAdapter<tblHseCategory>(this,android.R.layout.simple_spinner_item, ptblHseArray);
		
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		s_Online_OnlineEHSC.setAdapter(dataAdapter);
		
		s_Online_OnlineEHSC.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		    // The spinner reports its initial selection once after the adapter is set; skipping
		    // that first call avoids a second listing next to the one onResume starts.
		    boolean isFirstTime = true;
			
		    @Override
		    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		    	if(!isFirstTime){
					PrepareAndExecute();
				}
				isFirstTime = false;
		    }

		    @Override
		    public void onNothingSelected(AdapterView<?> adapterView) {
		        return;
		    } 
		});
	}

	/**
	 * Appends one finished card to the list; it runs on the UI thread from onProgressUpdate, and
	 * any error is shown as a short toast.
	 */
	private void AddSingleRow(LinearLayout ll){
		try{
			LinearLayout LL_Rpt_ListMain=(LinearLayout)findViewById(R.id.LL_Rpt_ListMain_OnlineEHSC);
		  	LL_Rpt_ListMain.addView(ll);
		}catch(Exception ex){
			Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
		}
		
	}
	
	/**
	 * Builds one card per record in the background and hands each to the UI thread as a progress
	 * update; the Boolean arguments are not read.
	 */
	public class ExecReportAsync extends AsyncTask<Boolean, LinearLayout, Integer> {
        
      protected Integer doInBackground(Boolean... flag) {
    	  
    	  // set "True"for SubC
    	  boolean isSubC=QCHelper.ActiveUser.IsSubContractor();
    	  // set "True" for Maker
    	  boolean isMaker=QCHelper.ActiveUser.IsMaker();
    	  
    	  LinearLayout row;
    	  // Counts cards built so far, so only cards after the first get a 30-pixel top margin.
    	  int rowcount=0;
    	  
    	  TextView lblSubTitle, lblStatusSub, lblDateSub, lblCheckDesc;
    	  TextView lblLastUpdatedBy,lblSubLocation;
    	  
          // Each card is built under the screen's lock, which PrepareAndExecute holds while it
          // switches the shared database path and lists again; a load that it cancelled stops
          // before its next card.
          for(tblHsWorkMain_Online tbl:ptblHsArray) synchronized (QCGraphEhsOnlineReport_Contractor.this) {
        	  if (isCancelled()) break;
        	  
        	  try{

	               // Each card is a vertical layout of four horizontal rows: header (tab/main
	               // number, status, date), group name, last updater, location.
	               row=new LinearLayout(_activity.getApplicationContext());
	               LinearLayout.LayoutParams params1=new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
	               if(rowcount>0)
	            	   params1.topMargin=30;
	               rowcount++;
	               row.setLayoutParams(params1);
	               row.setOrientation(LinearLayout.VERTICAL);
	               row.setBackgroundColor(Color.WHITE);
	               // The record itself is stored as the card's tag.
	               row.setTag(tbl);
	               
	               row.setPadding(20, 10, 20, 10);
	               // The background calls run in order, and the last one wins: default, then
	               // selected, then confirmed. A confirmed record that is also selected shows the
	               // confirmed border.
	               row.setBackgroundResource(R.drawable.border_shadow);
	               
	               if(InternalID == tbl.InternalID){
	            	   row.setBackgroundResource(R.drawable.border_shadow_selected);      		   
	               }
	               
	               if(tbl.Confirmed.equals("Yes")){
	            	   row.setBackgroundResource(R.drawable.border_shadow_confirmed);
	               }
	               
	               LinearLayout row1=new LinearLayout(_activity.getApplicationContext());
	               row1.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
	               row1.setOrientation(LinearLayout.HORIZONTAL);
	                  
	               TextView lblSubSr=new TextView(_activity.getApplicationContext());
	               LinearLayout.LayoutParams params2=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,1);
	               lblSubSr.setLayoutParams(params2);
	               lblSubSr.setTypeface(lblSubSr.getTypeface(), Typeface.BOLD);
	               lblSubSr.setTextColor(Color.BLUE);
	               
	               lblSubTitle=new TextView(_activity.getApplicationContext());
	               lblSubTitle.setId(2);
	               lblSubTitle.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,1));
	               
	               lblDateSub=new TextView(_activity.getApplicationContext());
	               LinearLayout.LayoutParams params4=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,1);
	               lblDateSub.setGravity(Gravity.RIGHT);
	               lblDateSub.setLayoutParams(params4);
	               lblDateSub.setTextColor(Color.BLACK);
	               
	               LinearLayout row2=new LinearLayout(_activity.getApplicationContext());
	               row2.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
	               row2.setOrientation(LinearLayout.HORIZONTAL);
	               row2.setPadding(0, 5, 0, 5);
	               
	               lblCheckDesc=new TextView(_activity.getApplicationContext());
	               lblCheckDesc.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT,1));
	               lblCheckDesc.setTextColor(Color.BLACK);
	               
	              
	               
	               LinearLayout row3=new LinearLayout(_activity.getApplicationContext());
	               row3.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
	               row3.setOrientation(LinearLayout.HORIZONTAL);
	               row3.setPadding(0, 5, 0, 5);
	               
	               lblLastUpdatedBy=new TextView(_activity.getApplicationContext());
	               lblLastUpdatedBy.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT,1));
	               lblLastUpdatedBy.setTextSize(12);
	               lblLastUpdatedBy.setTextColor(Color.BLACK);
	                
	               LinearLayout row4=new LinearLayout(_activity.getApplicationContext());
	               row4.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
	               row4.setOrientation(LinearLayout.HORIZONTAL);
	               row4.setPadding(0, 5, 0, 5);
	               
	               lblSubLocation=new TextView(_activity.getApplicationContext());
	               lblSubLocation.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,1));
	               lblSubLocation.setTextSize(11);
	               lblSubLocation.setTextColor(Color.BLACK);
	               
	               
	               // Header number, e.g. TabID 3 and MainID 45 give "3/45".
	               lblSubSr.setText(String.valueOf(tbl.TabID) + "/" + String.valueOf(tbl.MainID));
	              
	               String sts=tbl.Status;
	               lblSubTitle.setText(sts);
	               // Status colours: Closed is green, or black once confirmed; New is blue;
	               // Re-Open is magenta; any other status is black.
	               if(sts.equals("Closed")){
						
						if(tbl.Confirmed.equals("Yes"))
	               			lblSubTitle.setTextColor(Color.BLACK);
						else
							lblSubTitle.setTextColor(Color.GREEN);
						
					}
					else if(sts.equals("New"))
					{						
						lblSubTitle.setTextColor(Color.BLUE);						
					}
					else if(sts.equals("Re-Open")){
						lblSubTitle.setTextColor(Color.MAGENTA);
					}
					else{
						lblSubTitle.setTextColor(Color.BLACK);
					}
	               
	               
	               lblDateSub.setText(tbl.ChkdDate);
	               
	               
	               
	               // FormInspectionDetails sets the master path; any exception from it reaches the
	               // catch below, which drops this card and shows a toast.
	               lblCheckDesc.setText(FormInspectionDetails(tbl.GroupID));
	               
	               // find name of the last updated by
	               
	               
	               String lastUpdBy=FindLastUpdatedBy(tbl.ChkdBy);
	               lblLastUpdatedBy.setText("Last updated by: " + lastUpdBy);
	               
	               // MakeLocation sets the project path. Level names "Tower" and "Floor 1" with
	               // Location1 "Room 2" give "Tower->Floor 1=>Room 2".
	               lblSubLocation.setText(MakeLocation(tbl.Level1ID,
	            		   tbl.Level2ID,tbl.Level3ID,tbl.Level4ID,tbl.Level5ID,tbl.Level6ID) + "=>" + tbl.Location1);
	               
	               row.addView(row1);
	               
	               row.addView(row2);
	               
	                row.addView(row3);
	               
	                row.addView(row4);
	               
	               row1.addView(lblSubSr);
	              
	               row1.addView(lblSubTitle);
	               row1.addView(lblDateSub);
	              
	               row2.addView(lblCheckDesc);
	               
	               row3.addView(lblLastUpdatedBy);
	               if(isSubC || isMaker){
	            	   if(!tbl.Status.equals("Closed")){
	            		   if(!tbl.NextActionBy.equals("C")){
	            			   if(tbl.Status.equals("New")){
			            	   
			            	   }
	            		   }
	            	   }
	               }
	               
	               row4.addView(lblSubLocation);
	             
	               
	               // Passes the card to onProgressUpdate on the UI thread; the loop then moves to
	               // the next record.
	               publishProgress(row);
	               
	               
	               
				}
	            catch(Exception ex)
	            {
	            	// An error skips only this record; its message is shown on the UI thread and
	            	// the loop continues.
	            	String ar=ex.getMessage();
	            	runOnUiThread(new Runnable() {
	            		public void run() {
	            			Toast.makeText(getApplicationContext(), ar, Toast.LENGTH_SHORT).show();
	            		}
	            	});
	            }
          }
          
      return 1;
      }

      /**
       * Cards published before a cancel but delivered after it are dropped, so a cleared list does
       * not get stale cards.
       */
      protected void onProgressUpdate(LinearLayout... row) {
    	  if (!isCancelled()) AddSingleRow(row[0]);    	 
      }

      protected void onPostExecute(Integer result) {
          Done();
      }
    }
	
	/**
	 * Joins the names of levels 1 to 6 whose ids are positive, each looked up in its own table in
	 * the project database. Ids (5, 9, 0, 0, 0, 0) give "name5->name9". If level1id is 0 but
	 * level2id is positive, the text starts with "->". A level whose lookup throws an SQLException
	 * is left out.
	 */
	private String MakeLocation(long level1id, long level2id, long level3id, long level4id,
			long level5id, long level6id) {
		
		// The shared path now points at the project database; a later master lookup must set it
		// back, as FormInspectionDetails and PrepareAndExecute do.
		QCHelper.PathFileDbQCop=QCHelper.PathProjectDbQCop;
		
		String retString="";
		
		String aSql="";
		
		if(level1id>0){
			aSql=" Level1ID=" + level1id;
			tblLevel1ArrayList ptbl=new tblLevel1ArrayList(this);
			try{
				ptbl.open();
				retString = ptbl.GetLevelName(aSql);
				retString+="";
				ptbl.close();
			}catch(SQLException ex){}
		}
		
		if(level2id>0){
			aSql=" Level2ID=" + level2id;
			tblLevel2ArrayList ptbl=new tblLevel2ArrayList(this);
			try{
				ptbl.open();
				retString+="->" + ptbl.GetLevelName(aSql) ;
				ptbl.close();
			}catch(SQLException ex){}
		}
		
		if(level3id>0){
			aSql=" Level3ID=" + level3id;
			tblLevel3ArrayList ptbl=new tblLevel3ArrayList(this);
			try{
				ptbl.open();
				retString+="->" + ptbl.GetLevelName(aSql) ;
				ptbl.close();
			}catch(SQLException ex){}
		}
		
		if(level4id>0){
			aSql=" Level4ID=" + level4id;
			tblLevel4ArrayList ptbl=new tblLevel4ArrayList(this);
			try{
				ptbl.open();
				retString+="->" + ptbl.GetLevelName(aSql) ;
				ptbl.close();
			}catch(SQLException ex){}
		}

		if(level5id>0){
			aSql=" Level5ID=" + level5id;
			tblLevel5ArrayList ptbl=new tblLevel5ArrayList(this);
			try{
				ptbl.open();
				retString+="->" + ptbl.GetLevelName(aSql) ;
				ptbl.close();
			}catch(SQLException ex){}
		}
		
		if(level6id>0){
			aSql=" Level6ID=" + level6id;
			tblLevel6ArrayList ptbl=new tblLevel6ArrayList(this);
			try{
				ptbl.open();
				retString+="->" + ptbl.GetLevelName(aSql) ;
				ptbl.close();
			}catch(SQLException ex){}
		}
				
		return retString;
	}
	
	/**
	 * Returns first and last name joined by a space, or "" when no user row is loaded; if several
	 * rows load, the last one wins. It sets no database path itself, and in the card loop it runs
	 * right after FormInspectionDetails, so it reads with the master path.
	 */
	private String FindLastUpdatedBy(int UserID){
		String userName="";
		
		tblUsersArrayList ptblU=new tblUsersArrayList(this);
		try{
			ptblU.open();
			ptblU.GetUserDetails(UserID);
			ptblU.close();
			
			for(tblUsers tbl:ptblU)
				userName=tbl.FirstName + " " + tbl.LastName;
		}catch(SQLException ex){
			ex.printStackTrace();
		}
		
		
		return userName;
	}
	
	/**
	 * Opens the confirm screen only when every sub item of this inspection is attended and at
	 * least one photo exists. It sets no database path and uses whichever is current.
	 */
	private void ChkIfAllItemsAttended(tblHsWorkMain tblHsItem){
		
		// Function checks if the selected Inspection has been attended by the user(SubC)
		// If all the items are attended and a photo exists, show the confirm screen
		
		String aSQL=" PrjID=" + tblHsItem.PrjID + " And MainID=" + tblHsItem.MainID 
				+ " And TabID=" + tblHsItem.TabID;
		
		new tblHsWorkSubArrayList(this);
		tblHsWorkSubArrayList ptblHsSubArray=new tblHsWorkSubArrayList(this);
		
		try{
			ptblHsSubArray.open();
			ptblHsSubArray.QuerySelectAll4SelectedLocation(aSQL);
			ptblHsSubArray.close();
		}catch(SQLException ex){
			ex.printStackTrace();
		}
		
		// An inspection with zero sub items passes the count check (0 equals 0) but has no photos,
		// so it gets the photo message.
		int ishsItemRecs=ptblHsSubArray.size();
		
		// counts the items addressed by the SubC
		
		int cnt=0;
		
		int photosfound=0;
		
		for(tblHsWorkSub tbl : ptblHsSubArray){
			
			// An item counts as attended when Modified is "Yes" or CurrentStatus is "Closed".
			if( tbl.Modified.equals("Yes") || tbl.CurrentStatus.equals("Closed") ){
            	cnt++;
            } 
			
			tblPivotHsImageArrayList ptblArray=new tblPivotHsImageArrayList(this);
            // Verify if photos are attached.
            
            try{
			    	ptblArray.open();
			    	ptblArray.GetNewRecordsAreYes(tbl);
			    	ptblArray.close();
			}
            
            catch(SQLException ex){
            	ex.printStackTrace();
            }
            
            int itemRecs=ptblArray.size();
            
            photosfound += itemRecs;
			
		}
		
		// E.g. 4 items with 4 attended and 2 photos opens the confirm screen; 4 attended with 0
		// photos asks for a photo; 3 of 4 attended asks for all items.
		if(cnt==ishsItemRecs){
			
			if(photosfound > 0){
				ShowConfirm(tblHsItem);
			}
			else{
				QCHelper.ShowInformationMessage(this, "Atleast one photo must be taken.");
			}
		}
		else{
			QCHelper.ShowInformationMessage(this, "All items must be attended");
		}
		
		
	}
	
	// set the Confirm Button state based on the user role and the inspection status
	private void SetConfirmButton(Button btn, tblHsWorkMain tblHsItem){
		boolean isSubC=QCHelper.ActiveUser.IsSubContractor();
		boolean isMaker=QCHelper.ActiveUser.IsMaker();
		
		// For SubC or Maker users, Closed hides the button, NextActionBy "C" shows a disabled
		// "Syncd", and Confirmed "Yes" shows "Queued". For other users, NextActionBy "M" shows a
		// disabled "Syncd", and Confirmed "Yes" shows "Queued". Otherwise the button is left
		// unchanged, and any exception is only printed.
		try{
			// check if the login user is SubC or Maker
			if(isSubC || isMaker){
				if(tblHsItem.Status.equals("Closed")){
	            	
					btn.setVisibility(View.GONE);
            		
            	}
				else{
					if(tblHsItem.NextActionBy.equals("C")){
						btn.setText("Syncd");
						btn.setEnabled(false);
					}
					else if(tblHsItem.Confirmed.equals("Yes")){
						btn.setText("Queued");
					}
				}
			}
			else{
				// Not SubC and Not Maker
				if(tblHsItem.NextActionBy.equals("M")){
					
					btn.setText("Syncd");
					btn.setEnabled(false);
				}
				else if(tblHsItem.Confirmed.equals("Yes")){
					btn.setText("Queued");
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
			
		}
	}
	
	/**
	 * Returns the GroupName of the group with this id from the master database; the card loop
	 * shows it as the inspection description.
	 */
	private String FormInspectionDetails(int groupID){
		
		// Must set the master path because the preceding MakeLocation call for an earlier card
		// left the project path in place.
		QCHelper.PathFileDbQCop=QCHelper.PathMasterDbQCop;
		
		tblHseGroup tbl;
		
		tblHseGroupArrayList ptblH=new tblHseGroupArrayList(this);
		try{
			ptblH.open();
			
		}catch(SQLException ex){
			ex.printStackTrace();
		}
		
		tbl=ptblH.GetSingleRec(groupID);
		ptblH.close();
		
		return tbl.GroupName;
	}
	
	/**
	 * Opens the sub-inspection screen unless the record is locked for this role. SubC or Maker
	 * users are stopped by Closed or NextActionBy "C"; other users are stopped by NextActionBy
	 * "M".
	 */
	private void ShowHsSub(tblHsWorkMain tblHsItem){
		boolean isSubC=QCHelper.ActiveUser.IsSubContractor();
		boolean isMaker=QCHelper.ActiveUser.IsMaker();
		
		// The record reaches the next screen through this static field, and it is stored even when
		// the method returns without opening anything.
		QCHelper.tblHsMain=tblHsItem;
		
		if(isSubC || isMaker){
			if(tblHsItem.Status.equals("Closed")){
				return;
			}
			else{
				if(tblHsItem.NextActionBy.equals("C")){
					return;
				}
				else{
					Intent aIntent = new Intent(QCGraphEhsOnlineReport_Contractor.this, QCHsInspectionSubAct.class);
					startActivity(aIntent);
				}
			}
		}
		else{
			// Not SubC and Not Maker
			
			if(tblHsItem.NextActionBy.equals("M")){
				return;
			}
			else{
				Intent aIntent = new Intent(QCGraphEhsOnlineReport_Contractor.this, QCHsInspectionSubAct.class);
				startActivity(aIntent);
			}
		}
				
	}
	
	private void ShowAuditTrail(tblHsWorkMain tblHsItem){
		
		// IsAuditFound switches the shared path to the project database before checking.
		if(IsAuditFound(tblHsItem)){
			QCHelper.tblHsMain=tblHsItem;
			
			Intent aIntent = new Intent(QCGraphEhsOnlineReport_Contractor.this, QCHsAuditMainAct.class);
			startActivity(aIntent);
		}
		else{
			Toast.makeText(QCGraphEhsOnlineReport_Contractor.this, "No Inspection Trail found", Toast.LENGTH_SHORT).show();
		}
		
	}
	
	private void ShowConfirm(tblHsWorkMain tblHsItem){
		
		// Passes the record through the static QCHelper.tblHsMain, as the Intent carries no
		// extras.
		QCHelper.tblHsMain=tblHsItem;
		
		Intent aIntent = new Intent(QCGraphEhsOnlineReport_Contractor.this, QCHsConfirmAct.class);
		startActivity(aIntent);
	}

	private void Done(){
		
	}

	/**
	 * The public (View) signature fits an android:onClick handler; finishing returns to the
	 * previous screen.
	 */
	public void btnHsGoHome_clickC(View v) {

		finish();			
	}
	
	/**
	 * True when GetAuditTrails loads at least one row for the record from the project database; an
	 * SQLException leaves it false.
	 */
	private boolean IsAuditFound(tblHsWorkMain tblHsItem){
		
		QCHelper.PathFileDbQCop=QCHelper.PathProjectDbQCop;
		
		tblHsWorkMainAuditTrailArrayList ptblAuditT=new tblHsWorkMainAuditTrailArrayList(this);
		boolean isFound=false;
		
		try{
			ptblAuditT.open();
			ptblAuditT.GetAuditTrails(tblHsItem);
			ptblAuditT.close();
			
			if(ptblAuditT.size()>0)
				isFound=true;
		}catch(SQLException ex){
			ex.printStackTrace();
		}
		

		return isFound;
	}

	// ################# DELETE Selected Inspection area  ####################
	
		private void ConfirmDelete(final tblHsWorkMain tbl) {
	    	
	    	// Deletion runs only from the Yes button; No just dismisses the dialog.
	    	try {
			
		    	AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
		    	alertbox.setMessage("Are you sure you want to delete?");
		    	alertbox.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						DeleteChkList(tbl);
					}
				});
	
		    	alertbox.setNegativeButton("No", new DialogInterface.OnClickListener() {			
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// Nothing will happen if you hit NO button
						arg0.cancel();
					}
				});
	
		    	alertbox.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
	    	
	    }
		
	    /**
	     * Deletes children before parents: each item's photos, then the items, then the main row,
	     * all in the project database. An SQLException in the photo or item step stops before the
	     * main row is deleted.
	     */
	    private void DeleteChkList(tblHsWorkMain tbl) {
	    	
	    	
	    	QCHelper.PathFileDbQCop=QCHelper.PathProjectDbQCop;
			
	        // E.g. MainID 12, PrjID 3 and TabID 1 give "MainID=12 And PrjID=3 And TabID=1", used
	        // for both the items and the main row.
	        String sql="MainID=" + tbl.MainID + " And PrjID=" + tbl.PrjID + " And TabID=" + tbl.TabID;
			
			// first delete photos of all Items
			tblHsWorkSubArrayList ptblCV=new tblHsWorkSubArrayList(this);
			try {
				ptblCV.open();
				ptblCV.QuerySelectAll4SelectedLocation(sql);
				
				tblPivotHsImageArrayList ptblPivot=new tblPivotHsImageArrayList(this);
				ptblPivot.open();
				
				for(tblHsWorkSub tbl2:ptblCV){
					// Photos are removed per item, keyed by that item's InspID, PrjID and TabID.
					String sql2 = "InspID="	+ tbl2.InspID + " And PrjId=" + tbl2.PrjID + " And TabID=" + tbl2.TabID;
					ptblPivot.DeleteRecs(sql2);
				}
				
				ptblPivot.close();
				
				// now delete the items
				ptblCV.DeleteRecs(sql);
				ptblCV.close();
												
				// now delete Main
				tblHsWorkMainArrayList ptblArray=new tblHsWorkMainArrayList(this);
					
				try{
					ptblArray.open();
					ptblArray.DeleteRecs(sql);
					// After the main row is gone, PrepareAndExecute resets the master path and
					// rebuilds the list without the deleted inspection.
					ptblArray.close();
					
					// Refresh
					PrepareAndExecute();
				}
				catch(SQLException ex){
					ex.printStackTrace();
				}
									
			} catch (SQLException e) {
				e.printStackTrace();
			}
			
			
		}
	
}
