/*
 * Shows defect records as a list of cards, optionally filtered by the discipline picked in a
 * spinner. onCreate fills the spinner from the master database. Each onResume, and each later
 * spinner change, calls PrepareAndExecute, which queries the project database for matching defects
 * and starts an ExecReportAsync task. That task builds one card per defect on a background thread,
 * looks up the location path and the user's name through MakeLocation and FindLastUpdatedBy, and
 * hands each card to the UI thread through publishProgress. Every query first points the static
 * QCHelper.PathFileDbQCop at the master or project database, so card building and reloading share
 * the activity's lock, and a new load cancels the previous task.
 */
package com.garbemex.activities;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.garbemex.classes.QCHelper;
import com.garbemex.qcop.m3m2.R;
import com.garbemex.tables.tblDefectsArrayList_Online;
import com.garbemex.tables.tblDefects_Online;
import com.garbemex.tables.tblDiscipline;
import com.garbemex.tables.tblDisciplineArrayList;
import com.garbemex.tables.tblLevel1ArrayList;
import com.garbemex.tables.tblLevel2ArrayList;
import com.garbemex.tables.tblLevel3ArrayList;
import com.garbemex.tables.tblLevel4ArrayList;
import com.garbemex.tables.tblLevel5ArrayList;
import com.garbemex.tables.tblLevel6ArrayList;
import com.garbemex.tables.tblUsers;
import com.garbemex.tables.tblUsersArrayList;

import java.sql.SQLException;

public class QCGraphSnagOnlineReport_Tower extends Activity {
	LinearLayout LL_Rpt_Details;
	/**
	 * Defects for the current filter. Each PrepareAndExecute replaces this list and the running
	 * ExecReportAsync reads it, which is why both hold the same lock.
	 */
	private tblDefectsArrayList_Online ptblDefectsArrayList;
	/**
	 * The latest load task, kept so that the next load can cancel it before starting its own.
	 */
	private ExecReportAsync _ReportTask;
	/**
	 * Set in onCreate and used by the task to create views and contexts from the background
	 * thread.
	 */
	private Activity _activity;
	/**
	 * Role flags, refreshed from QCHelper.ActiveUser at the start of every PrepareAndExecute.
	 */
	boolean isQuality ;
	boolean isUserMngmnt;
	boolean isContractor ;
	boolean isConsultant;
	boolean isCRM ;
	boolean isMaker ;
	boolean isOpHead ;
	boolean isProjHead ;
	private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;
	int InternalID = 0;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qconlinesnagreport_tower);
				
		_activity = this;
		// The spinner must hold its adapter before onResume runs, since PrepareAndExecute reads
		// its selected item.
		AddFlatsToFilter();

	}
	

	@Override
	protected void onResume() {
		super.onResume();
		Spinner flatSpn = (Spinner) findViewById(R.id.cmbRptSnagFlats_OnlineSnagT);
		flatSpn.setEnabled(true);
		// Every resume, including the first one after onCreate, rebuilds the whole list from the
		// project database.
		PrepareAndExecute();
	}
	
	/**
	 * Closes this screen and returns to the one below it.
	 */
	public void btnSnagGoHome_click(View v) {
		finish();
	} 

	/**
	 * Runs on the UI thread. It is synchronized on the activity so it cannot switch the database
	 * path or replace the list while the task is building a card.
	 */
	private synchronized void PrepareAndExecute() {
		// Defects live in the project database, while the spinner's disciplines came from the
		// master one, so the shared path is switched before querying.
		QCHelper.PathFileDbQCop = QCHelper.PathProjectDbQCop;
		isUserMngmnt = QCHelper.ActiveUser.IsManagement();
		isContractor = QCHelper.ActiveUser.IsSubContractor();
		isConsultant = QCHelper.ActiveUser.IsConsultant();
		isQuality = QCHelper.ActiveUser.IsQuality();
		isCRM = QCHelper.ActiveUser.IsCRM();
		isMaker = QCHelper.ActiveUser.IsMaker();
		isOpHead = QCHelper.ActiveUser.IsOpHead();
		isProjHead = QCHelper.ActiveUser.IsProjectHead();
		Spinner flatSpn = (Spinner) findViewById(R.id.cmbRptSnagFlats_OnlineSnagT);
		String flatNosCondition = "";
		// The "Select" placeholder means no filter. Any other item adds a MainItm clause with
		// single quotes doubled, so a value A'B becomes " AND MainItm= 'A''B'" inside the SQL
		// literal.
		if(!"Select".equals(flatSpn.getSelectedItem().toString())){ 
			tblDiscipline obj = (tblDiscipline) flatSpn.getSelectedItem();
		    flatNosCondition = " AND MainItm= '" + String.valueOf(obj.discValue).replace("'", "''") + "'";
		}
 		ptblDefectsArrayList = new tblDefectsArrayList_Online(this);
		
		// A query failure is only logged. The list may then hold no rows, and the no-record branch
		// below runs.
		try {  
			ptblDefectsArrayList.open();
			ptblDefectsArrayList.querySelectAll(flatNosCondition); 
			ptblDefectsArrayList.close();
		} catch (Exception e) {
			e.printStackTrace(); 
		}
				
		LinearLayout LL_Rpt_SnagListMain_OnlineSnagT = (LinearLayout) findViewById(R.id.LL_Rpt_SnagListMain_OnlineSnagT);
		// Old cards are dropped before the new load starts adding its own.
		LL_Rpt_SnagListMain_OnlineSnagT.removeAllViews();
		// A load still running for the earlier list adds no more cards to it.
		if (_ReportTask != null) _ReportTask.cancel(false);
		// With no rows no task is started, so the panel that an earlier load showed is hidden here.
		if (ptblDefectsArrayList.size() == 0) {
			Toast.makeText(getApplicationContext(), "No Record Found !!",
					Toast.LENGTH_LONG).show();
			findViewById(R.id.loadingPanelSnag_OnlineSnagT).setVisibility(View.GONE);
		} else {
			RelativeLayout RL_snagFilterLoadingPanel = (RelativeLayout) findViewById(R.id.loadingPanelSnag_OnlineSnagT);
			RL_snagFilterLoadingPanel.setVisibility(View.VISIBLE);
			_ReportTask = new ExecReportAsync();
			// This task's onPostExecute hides the panel again. A task cancelled by a later load
			// never reaches onPostExecute, so only the latest load hides it.
			_ReportTask.execute(new Boolean[] { true, true, true });
		}
	}

	private void AddFlatsToFilter() {		
		// Disciplines are read from the master database, so the shared path is set before the
		// query. PrepareAndExecute later switches it to the project database.
		QCHelper.PathFileDbQCop = QCHelper.PathMasterDbQCop;
		Spinner flatSpn = (Spinner) findViewById(R.id.cmbRptSnagFlats_OnlineSnagT);
		
		tblDisciplineArrayList items=new tblDisciplineArrayList(this);
		try {
			items.open();
			items.querySelectAll();
			items.close();
		} catch (SQLException e) {
			// On failure the spinner still gets the placeholder, so the report can still run
			// unfiltered.
			e.printStackTrace();
		}
		tblDiscipline dummyItem = new tblDiscipline();
		dummyItem.DiscID = 0;
		dummyItem.discValue = "Select";
		// Position 0 is the placeholder, DiscID 0 with the text "Select". It is the spinner's
		// default selection, and PrepareAndExecute treats it as no filter.
		items.add(0, dummyItem);
		
		ArrayAdapter<tblDiscipline> spinnerArrayAdapter = new ArrayAdapter<tblDiscipline>(this,android.R.layout.simple_spinner_item, items);
		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		flatSpn.setAdapter(spinnerArrayAdapter);
		flatSpn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			boolean isFirstTime = true;

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// The initial selection made when the adapter is set does not reload the report
				if (!isFirstTime) {
					// onResume already loads the report, so skipping the first callback avoids a
					// second load for the default selection. Later picks reload with the new
					// filter.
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
	 * Builds cards off the UI thread and publishes each one as soon as it is ready, so the list
	 * grows while the load is still running.
	 */
	public class ExecReportAsync extends AsyncTask<Boolean, LinearLayout, Integer> {

		@Override
		protected Integer doInBackground(Boolean... params) {

			LinearLayout singleRow;
			tblDefects_Online tblDefects_single = new tblDefects_Online();
			// The loop reads ptblDefectsArrayList, which PrepareAndExecute fills before starting
			// this task.
			// Each card is built under the screen's lock, which PrepareAndExecute holds while it
			// switches the shared database path and lists again; a load that it cancelled stops
			// before its next card.
			for (int itm = 0; itm < ptblDefectsArrayList.size(); itm++) synchronized (QCGraphSnagOnlineReport_Tower.this) {
				// Checked after taking the lock, so a load cancelled while PrepareAndExecute held
				// the lock never reads the replaced list.
				if (isCancelled()) break;
				tblDefects_single = ptblDefectsArrayList.get(itm);
				try {
					// Each card is a horizontal row: a dark red strip, a thin grey divider, and a
					// vertical column of five text rows.
					LinearLayout RiskAssessLayout = new LinearLayout(_activity.getApplicationContext());
					LinearLayout.LayoutParams LLParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					// Margins are in pixels. The 25 on top separates one card from the next.
					LLParams.setMargins(10, 25, 10, 0);
					RiskAssessLayout.setLayoutParams(LLParams);
					RiskAssessLayout.setOrientation(LinearLayout.HORIZONTAL);
					RiskAssessLayout.setBackgroundResource(R.drawable.border_shadow_rectangle);				

					View view_color_strip = new View(_activity);
					// The strip is 25 pixels wide and stretches to the card's height.
					LinearLayout.LayoutParams view_color_strip_Params = new LinearLayout.LayoutParams(25,
							LayoutParams.MATCH_PARENT);
					view_color_strip_Params.setMargins(0, 0, 0, 5);
					view_color_strip.setLayoutParams(view_color_strip_Params);
					view_color_strip.setBackgroundColor(Color.parseColor("#990000"));

					View view_verticalLine = new View(_activity);
					LinearLayout.LayoutParams view_verticalLine_Params = new LinearLayout.LayoutParams(4,
							LayoutParams.MATCH_PARENT);
					view_verticalLine_Params.setMargins(0, 20, 10, 20);
					view_verticalLine.setLayoutParams(view_verticalLine_Params);
					view_verticalLine.setBackgroundColor(Color.parseColor("#cccccc"));

					LinearLayout LL_Boundaries = new LinearLayout(_activity.getApplicationContext());
					LinearLayout.LayoutParams LL_Boundaries_Params = new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					LL_Boundaries_Params.leftMargin = 10;
					LL_Boundaries_Params.rightMargin = 10;
					LL_Boundaries_Params.bottomMargin = 15;
					LL_Boundaries.setLayoutParams(LL_Boundaries_Params);
					LL_Boundaries.setOrientation(LinearLayout.VERTICAL);					

					LinearLayout LL_tab_flatNo_DateChked = new LinearLayout(_activity.getApplicationContext());
					LL_tab_flatNo_DateChked.setLayoutParams(new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
					LL_tab_flatNo_DateChked.setOrientation(LinearLayout.HORIZONTAL);

					TextView txt_tab_flatNo = new TextView(_activity.getApplicationContext());
					txt_tab_flatNo.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT, 1));
					txt_tab_flatNo.setTypeface(txt_tab_flatNo.getTypeface(), Typeface.BOLD);
					txt_tab_flatNo.setTextColor(Color.BLUE);

					TextView txt_Status = new TextView(_activity.getApplicationContext());
					txt_Status.setId(2);
					txt_Status.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT, 1));
					//noinspection deprecation
					txt_Status.setTextAppearance(_activity.getApplicationContext(),
							android.R.style.TextAppearance_Small);

					TextView txt_DateChecked = new TextView(_activity.getApplicationContext());
					LinearLayout.LayoutParams DateChk_params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT, 1);
					// The date sits at the right end of its share of the top row.
					txt_DateChecked.setGravity(Gravity.RIGHT);
					txt_DateChecked.setLayoutParams(DateChk_params);
					txt_DateChecked.setTextSize(10);
					txt_DateChecked.setTextColor(Color.BLACK);

					LinearLayout LL_tab_Defect = new LinearLayout(_activity.getApplicationContext());
					LL_tab_Defect.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT));
					LL_tab_Defect.setOrientation(LinearLayout.HORIZONTAL);

					TextView txt_Defect = new TextView(_activity.getApplicationContext());
					txt_Defect.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT, 1));
					txt_Defect.setTextSize(12);
					txt_Defect.setTextColor(Color.BLACK);

					LinearLayout LL_tab_LocName = new LinearLayout(_activity.getApplicationContext());
					LL_tab_LocName.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT));
					LL_tab_LocName.setOrientation(LinearLayout.HORIZONTAL);

					TextView txt_LocName = new TextView(_activity.getApplicationContext());
					txt_LocName.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT, 1));
					txt_LocName.setTextSize(11);
					txt_LocName.setTextColor(Color.BLACK);
					
					LinearLayout LL_tab_Notes = new LinearLayout(_activity.getApplicationContext());
					LL_tab_Notes.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT));
					LL_tab_Notes.setOrientation(LinearLayout.HORIZONTAL);

					TextView txt_Notes_value = new TextView(_activity.getApplicationContext());
					txt_Notes_value.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT, 1));
					txt_Notes_value.setTextSize(11);
					txt_Notes_value.setTextColor(Color.BLACK);
					
					LinearLayout LL_tab_LastUpdated = new LinearLayout(_activity.getApplicationContext());
					LL_tab_LastUpdated.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT));
					LL_tab_LastUpdated.setOrientation(LinearLayout.HORIZONTAL);

					TextView txt_LastUpdated = new TextView(_activity.getApplicationContext());
					txt_LastUpdated.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT, 1));
					txt_LastUpdated.setTextSize(11);
					txt_LastUpdated.setTextColor(Color.BLACK);
					
					// Assigning values to fields
					txt_tab_flatNo.setText(String.valueOf(tblDefects_single.TabID) + "/"
							+ String.valueOf(tblDefects_single.DfctID));					
					
					// The status text picks the color. A status not listed keeps the
					// TextAppearance_Small color. A null Status throws here, and the catch below
					// turns that into a toast with no card for the row.
					String RAStatus = tblDefects_single.Status;
					txt_Status.setText(RAStatus);
					if (RAStatus.equals("Closed"))
						txt_Status.setTextColor(Color.GREEN);
					else if (RAStatus.equals("Pending") || RAStatus.equals("Overdue")) {
						// Pending items are shown as overdue
						txt_Status.setText("Overdue");
						txt_Status.setTextColor(Color.RED);
					} else if (RAStatus.equals("New")) {
						txt_Status.setTextColor(Color.BLUE);
					} else if (RAStatus.equals("Re-Open")) {
						txt_Status.setTextColor(Color.MAGENTA);
					} else if (RAStatus.equals("Completed")) {
						txt_Status.setTextColor(Color.YELLOW);
					} else if (RAStatus.equals("Conditional")) {
						txt_Status.setTextColor(Color.GRAY);
					}
					txt_DateChecked.setText(tblDefects_single.ChkdDate);
					// Joins MainItm, SubItm and Defect with colons, so values Civil, Plaster and
					// Crack read "Civil: Plaster: Crack".
					txt_Defect.setText(tblDefects_single.MainItm + ": " + tblDefects_single.SubItm + ": "
							+ tblDefects_single.Defect);
					// Each card costs up to six location lookups plus one user lookup, and each
					// lookup opens and closes its own table.
					txt_LocName.setText(MakeLocation(tblDefects_single.Level1ID, tblDefects_single.Level2ID,
													 tblDefects_single.Level3ID,tblDefects_single.Level4ID,
													 tblDefects_single.Level5ID,tblDefects_single.Level6ID));
					
					txt_Notes_value.setText("Notes : " + tblDefects_single.Notes);
					
					// FindLastUpdatedBy switches the shared path to the master database.
					// MakeLocation sets its own path first, so the order of these two calls does
					// not matter.
					String lastUpdateName = FindLastUpdatedBy(tblDefects_single.ChkdBy);
					txt_LastUpdated.setText("Last updated by: " + lastUpdateName);			

					// Children are attached in display order while the card is still detached from
					// any window, so building it off the UI thread touches no visible view.
					RiskAssessLayout.addView(view_color_strip);
					RiskAssessLayout.addView(view_verticalLine);
					RiskAssessLayout.addView(LL_Boundaries);

					LL_Boundaries.addView(LL_tab_flatNo_DateChked);
					LL_Boundaries.addView(LL_tab_Defect);
					LL_Boundaries.addView(LL_tab_LocName);
					LL_Boundaries.addView(LL_tab_Notes);
					LL_Boundaries.addView(LL_tab_LastUpdated);

					LL_tab_flatNo_DateChked.addView(txt_tab_flatNo);
					LL_tab_flatNo_DateChked.addView(txt_Status);
					LL_tab_flatNo_DateChked.addView(txt_DateChecked);

					LL_tab_Defect.addView(txt_Defect);
					LL_tab_LastUpdated.addView(txt_LastUpdated);
					LL_tab_LocName.addView(txt_LocName);
					LL_tab_Notes.addView(txt_Notes_value);

					singleRow = RiskAssessLayout;
					// Hands the finished card to onProgressUpdate, which runs on the UI thread.
					publishProgress(singleRow);
				} catch (Exception ex) {
					// A failure for one defect skips only that card. The message is shown on the
					// UI thread, and the loop moves on to the next row.
					String messg = ex.getMessage();
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(getApplicationContext(), messg, Toast.LENGTH_SHORT).show();
						}
					});
				}
			}

			return 1;
		}

		@Override
		protected void onProgressUpdate(LinearLayout... layout) {
			// A card published just before the task was cancelled can still arrive here. This
			// check keeps it out of the list that the newer load has just cleared.
			if (!isCancelled()) AddSingleRow(layout[0]);
		}

		@Override
		protected void onPostExecute(Integer result) {
			// AsyncTask calls this only for a task that finished without being cancelled.
			Done();
		}

	}

	/**
	 * Hides the loading panel once the latest task has published every card.
	 */
	private void Done() {
		RelativeLayout RL_snagFilterLoadingPanel =(RelativeLayout) findViewById(R.id.loadingPanelSnag_OnlineSnagT);
		RL_snagFilterLoadingPanel.setVisibility(View.GONE);
	}

	/**
	 * Appends a card to the report list on the UI thread. Any exception from addView is shown as a
	 * toast instead of propagating.
	 */
	private void AddSingleRow(LinearLayout singleRowLayout) {
		LinearLayout RAList_parent =(LinearLayout) findViewById(R.id.LL_Rpt_SnagListMain_OnlineSnagT);;
		
		try {
			RAList_parent.addView(singleRowLayout);
		} catch (Exception ex) {
			String messg = ex.getMessage();
			Toast.makeText(getApplicationContext(), messg, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Builds a location path from up to six level ids, reading each name from the project
	 * database. An id of 0 or less skips its level, and every level after the first is prefixed
	 * with "->". So ids (3, 0, 7, 0, 0, 0) give name3->name7, while (0, 5, 0, 0, 0, 0) give a path
	 * that starts with "->". A failed lookup leaves its level out and the rest continue.
	 */
	private String MakeLocation(long Level1ID, long Level2ID, long Level3ID, 
								long Level4ID, long Level5ID, long Level6ID) {
		// Set on every call, because FindLastUpdatedBy switches the shared path to the master
		// database between cards.
		QCHelper.PathFileDbQCop = QCHelper.PathProjectDbQCop;
		String locName = "";
		if (Level1ID > 0) {			
			// The long id is joined into the clause directly, so id 12 gives " Level1ID=12".
			String Level1Condition = " Level1ID=" + Level1ID;
			tblLevel1ArrayList tblLevel1AL = new tblLevel1ArrayList(this);
			try {
				tblLevel1AL.open();
				locName = locName + tblLevel1AL.GetLevelName(Level1Condition);
				tblLevel1AL.close();
			} catch (SQLException ex) {
			}
		}
		if (Level2ID > 0) {		
			String Level2Condition = " Level2ID=" + Level2ID;
			tblLevel2ArrayList tblLevel2AL = new tblLevel2ArrayList(this);
			try {
				tblLevel2AL.open();
				locName = locName + "->" + tblLevel2AL.GetLevelName(Level2Condition);
				tblLevel2AL.close();
			} catch (SQLException ex) {
			}			
		}		
		if (Level3ID > 0) {
			String Level3Condition = " Level3ID=" + Level3ID;
			tblLevel3ArrayList tblLevel3AL = new tblLevel3ArrayList(this);
			try {				
				tblLevel3AL.open();
				locName = locName + "->" + tblLevel3AL.GetLevelName(Level3Condition);
				tblLevel3AL.close();
			} catch (SQLException ex) {
			}			
		}
		if (Level4ID > 0) {
			String Level4Condition = " Level4ID=" + Level4ID;
			tblLevel4ArrayList tblLevel4AL = new tblLevel4ArrayList(this);
			try {				
				tblLevel4AL.open();
				locName = locName + "->" + tblLevel4AL.GetLevelName(Level4Condition);
				tblLevel4AL.close();
			} catch (SQLException ex) {
			}			
		}
		if (Level5ID > 0) {
			String Level5Condition = " Level5ID=" + Level5ID;
			tblLevel5ArrayList tblLevel5AL = new tblLevel5ArrayList(this);
			try {				
				tblLevel5AL.open();
				locName = locName + "->" + tblLevel5AL.GetLevelName(Level5Condition);
				tblLevel5AL.close();
			} catch (SQLException ex) {
			}			
		}
		if (Level6ID > 0) {
			String Level6Condition = " Level6ID=" + Level6ID;
			tblLevel6ArrayList tblLevel6AL = new tblLevel6ArrayList(this);
			try {				
				tblLevel6AL.open();
				locName = locName + "->" + tblLevel6AL.GetLevelName(Level6Condition);
				tblLevel6AL.close();
			} catch (SQLException ex) {
			}			
		}				
		
		return locName;
	}
	
	/**
	 * Also closes the screen, exactly like btnSnagGoHome_click.
	 */
	public void btnSnagGoHome_clickT(View v) {
		finish();
	} 

	/**
	 * Returns "FirstName LastName" for the user with this id from the master database. It returns
	 * "" when no user matches or the query fails, and if several rows come back, the last one
	 * wins.
	 */
	private String FindLastUpdatedBy(int ChkdBy) {
		String lastUpdatedBy = "";
		// Switched to master here. MakeLocation switches back to the project database for the next
		// card.
		QCHelper.PathFileDbQCop = QCHelper.PathMasterDbQCop;
		tblUsersArrayList tblUserAL = new tblUsersArrayList(this);
		try {
			tblUserAL.open();
			tblUserAL.GetUserDetails(ChkdBy);
			tblUserAL.close();
			// The table is already closed, so the loop reads only the rows GetUserDetails loaded
			// into the list.
			for (tblUsers lastUpdated : tblUserAL) {
				lastUpdatedBy = lastUpdated.FirstName + " "
						+ lastUpdated.LastName;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return lastUpdatedBy;
	}

}
