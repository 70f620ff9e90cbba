/*
 * Shows nonconformance records as a scrollable list of cards, filtered by a status spinner and
 * built on a background task. onResume, and each spinner choice after the first, calls
 * PrepareAndExecute. That method points the shared database path at the master database, queries
 * the online work list with an optional status clause, and clears the card container. It then
 * cancels any running load and either shows a toast or starts ExecReportAsync. The task builds one
 * card per record off the UI thread and passes each card through publishProgress to be appended on
 * the UI thread. The static QCHelper.PathFileDbQCop is shared state, and every database helper
 * here sets it just before opening a table.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.garbemex.classes.QCHelper;
import com.garbemex.qcop.m3m2.R;
import com.garbemex.tables.tblLevel1ArrayList;
import com.garbemex.tables.tblLevel2ArrayList;
import com.garbemex.tables.tblLevel3ArrayList;
import com.garbemex.tables.tblLevel4ArrayList;
import com.garbemex.tables.tblLevel5ArrayList;
import com.garbemex.tables.tblLevel6ArrayList;
import com.garbemex.tables.tblNcWorkMain;
import com.garbemex.tables.tblNcWorkMainArrayList;
import com.garbemex.tables.tblNcWorkMainArrayList_Online;
import com.garbemex.tables.tblNcWorkMain_Online;
import com.garbemex.tables.tblPivotNcImageArrayList;
import com.garbemex.tables.tblUsers;
import com.garbemex.tables.tblUsersArrayList;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class QCGraphNcOnlineReport_Contractor extends Activity {

	LinearLayout LL_Rpt_Details;
	/**
	 * Set in onCreate; the background task uses its application context to create every card view.
	 */
	private Activity _activity;
	/**
	 * Holds the most recent load so PrepareAndExecute can cancel it before starting another.
	 */
	private ExecReportAsync _ReportTask;
	/**
	 * Replaced on every PrepareAndExecute. A running for-each has already taken the iterator of
	 * the earlier list, so an older task keeps walking that list until it sees its cancel flag.
	 */
	private tblNcWorkMainArrayList_Online ptblNcArray;
	private tblNcWorkMain_Online ptblNcWorkMain;
	/**
	 * Role flags are cached once at construction and decide which closed records the card loop
	 * hides.
	 */
	boolean IsMngmnt,IsQuality,IsConsultant,IsContractor,IsMaker,IsCRM,IsOpHead,IsProjHead;
	int InternalID = 0;
	// for Camera Capture
	private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;
	public static final int MEDIA_TYPE_IMAGE = 1;

	//region Constructors & Initializers
	public QCGraphNcOnlineReport_Contractor()
	{
		// QCHelper.ActiveUser must already be set when the system creates this activity, since
		// each flag is read from it here.
		IsMngmnt = QCHelper.ActiveUser.IsManagement();
		IsQuality = QCHelper.ActiveUser.IsQuality();
		IsConsultant = QCHelper.ActiveUser.IsConsultant();
		IsContractor = QCHelper.ActiveUser.IsSubContractor();
		IsMaker = QCHelper.ActiveUser.IsMaker();
		IsCRM = QCHelper.ActiveUser.IsCRM();
		IsOpHead = QCHelper.ActiveUser.IsOpHead();
		IsProjHead = QCHelper.ActiveUser.IsProjectHead();
	}
	//endregion

	public class ExecReportAsync extends AsyncTask<Boolean, LinearLayout, Integer>
	{
		/**
		 * Ignores its flags and returns 1 in every case. Only onProgressUpdate and onPostExecute
		 * touch the screen, so every view made here reaches the layout through publishProgress.
		 */
		@Override
		protected Integer doInBackground(Boolean ...flags)
		 {
			LinearLayout llcHeader, llcObservation, llcCause, llcCorrective, llcPreventive, llcUpdatedBy, llcLocation;
			TextView tabiditem, statusitem, dateitem, observationitem, causeitem, correctiveaitem, preventiveaitem, lbllastupdatedby, locationitem;

			boolean addItem;
			int ctr=0;

			// Each card is built under the screen's lock, which PrepareAndExecute holds while it
			// switches the shared database path and lists again; a load that it cancelled stops
			// before its next card.
			for (tblNcWorkMain_Online ptbl : ptblNcArray) synchronized (QCGraphNcOnlineReport_Contractor.this) {
				if (isCancelled()) break;

				// Only closed records can be hidden. A closed record is dropped for a contractor
				// or maker, or when its NextActionBy is "C". For example, a closed record with
				// NextActionBy "M" is still shown to a quality user.
				addItem = true;
				if (ptbl.Status.equals("Closed") && (IsContractor || IsMaker || ptbl.NextActionBy.equals("C"))) {
					addItem = false;
				}

				if (addItem) {
					// a failure while building one row is reported and the next row is tried
					try {

						LinearLayout ll = new LinearLayout(_activity.getApplicationContext());
						LayoutParams LLParams = new LayoutParams(LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT);
						// ctr counts only cards actually built, so the first visible card has no
						// top margin and each later one gets 30, whatever records were skipped.
						if (ctr > 0) {LLParams.topMargin = 30;}
						ctr++;
						ll.setLayoutParams(LLParams);
						ll.setOrientation(LinearLayout.VERTICAL);
						ll.setBackgroundColor(Color.WHITE);
						// The card carries its record as a tag, so a handler on the view can
						// recover which record it shows.
						ll.setTag(ptbl);
						ll.setPadding(20, 10, 20, 10);
						ll.setBackgroundResource(R.drawable.border_shadow);

						// region tabid , status , date
						llcHeader = new LinearLayout(_activity.getApplicationContext());
						llcHeader.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT));
						llcHeader.setOrientation(LinearLayout.HORIZONTAL);

						tabiditem = new TextView(_activity.getApplicationContext());
						tabiditem.setLayoutParams(new LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT, 1f));
						tabiditem.setTypeface(tabiditem.getTypeface(), Typeface.BOLD);
						tabiditem.setTextColor(Color.BLUE);

						statusitem = new TextView(_activity.getApplicationContext());
						statusitem.setId(2);
						statusitem.setLayoutParams(new LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT, 1f));

						dateitem = new TextView(_activity.getApplicationContext());
						LayoutParams lp = new LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT, 1f);
						dateitem.setGravity(Gravity.RIGHT);
						dateitem.setLayoutParams(lp);
						dateitem.setTextColor(Color.BLACK);

						// endregion tabid , status , date

						// region Observation
						llcObservation = new LinearLayout(_activity.getApplicationContext());
						llcObservation.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
						llcObservation.setOrientation(LinearLayout.HORIZONTAL);
						llcObservation.setPadding(0, 5, 0, 5);

						observationitem = new TextView(_activity.getApplicationContext());
						observationitem.setLayoutParams(new LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.MATCH_PARENT, 1f));
						observationitem.setTextColor(Color.BLACK);

						// endregion Observation

						// region Cause Identified
						llcCause = new LinearLayout(_activity.getApplicationContext());
						llcCause.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
						llcCause.setOrientation(LinearLayout.HORIZONTAL);
						llcCause.setPadding(0, 5, 0, 5);

						causeitem = new TextView(_activity.getApplicationContext());
						causeitem.setLayoutParams(new LayoutParams(
								LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1f));
						causeitem.setTextSize(12);
						causeitem.setTextColor(Color.BLACK);

						// endregion Cause Identified

						// region Corrective Action
						llcCorrective = new LinearLayout(_activity.getApplicationContext());
						llcCorrective.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
						llcCorrective.setOrientation(LinearLayout.HORIZONTAL);
						llcCorrective.setPadding(0, 5, 0, 5);

						correctiveaitem = new TextView(_activity.getApplicationContext());
						correctiveaitem.setLayoutParams(new LayoutParams(
								LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1f));
						correctiveaitem.setTextSize(12);
						correctiveaitem.setTextColor(Color.BLACK);

						// endregion Corrective Action

						// region Preventive Action
						llcPreventive = new LinearLayout(_activity.getApplicationContext());
						llcPreventive.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
						llcPreventive.setOrientation(LinearLayout.HORIZONTAL);
						llcPreventive.setPadding(0, 5, 0, 5);

						preventiveaitem = new TextView(_activity.getApplicationContext());
						preventiveaitem.setLayoutParams(new LayoutParams(
								LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1f));
						preventiveaitem.setTextSize(12);
						preventiveaitem.setTextColor(Color.BLACK);

						// endregion Preventive Action

						//Updated by
						llcUpdatedBy = new LinearLayout(_activity.getApplicationContext());
						llcUpdatedBy.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
						llcUpdatedBy.setOrientation(LinearLayout.HORIZONTAL);
						llcUpdatedBy.setPadding(0, 5, 0, 5);

						lbllastupdatedby = new TextView(_activity.getApplicationContext());
						lbllastupdatedby.setLayoutParams(new LayoutParams(
								LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1f));
						lbllastupdatedby.setTextSize(12);
						lbllastupdatedby.setTextColor(Color.BLACK);
						//End Updated by

						//Location
						llcLocation = new LinearLayout(_activity.getApplicationContext());
						llcLocation.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
						llcLocation.setOrientation(LinearLayout.HORIZONTAL);
						llcLocation.setPadding(0, 5, 0, 5);

						locationitem = new TextView(_activity.getApplicationContext());
						locationitem.setLayoutParams(new LayoutParams(
								LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1f));
						locationitem.setTextSize(11);
						locationitem.setTextColor(Color.BLACK);
						//End Location

						tabiditem.setText(String.valueOf(ptbl.TabID) + "/" + String.valueOf(ptbl.MainID));
						String Status = ptbl.Status;
						statusitem.setText(Status);

						// Statuses other than the four named here keep the TextView's default text
						// colour.
						if (Status.equals("Closed")) {
							statusitem.setTextColor(Color.GREEN);
						} else if (Status.equals("New")) {
							statusitem.setTextColor(Color.BLUE);
						} else if (Status.equals("Re-Open")) {
							statusitem.setTextColor(Color.MAGENTA);
						} else if (Status.equals("Completed")) {
							statusitem.setTextColor(Color.BLACK);
						}

						dateitem.setText(ptbl.ChkdDate);
						String value1 = ptbl.Observation;
						String value2 = ptbl.RootCause;
						String value3 = ptbl.CorrectiveAction;
						String value4 = ptbl.PreventiveAction;
						observationitem.setText(value1);
						causeitem.setText("Root Cause: " + value2);
						correctiveaitem.setText("Corrective: " + value3);
						preventiveaitem.setText("Preventive: " + value4);
						// MakeLocation switches the shared path to the project database, and
						// FindLastUpdatedBy below switches it back to the master database. Both
						// run inside the per-card lock.
						String location=MakeLocation(ptbl.Level1ID, ptbl.Level2ID, ptbl.Level3ID, ptbl.Level4ID, ptbl.Level5ID, ptbl.Level6ID);
						locationitem.setText(location);

						String sLastUpdatedBy=FindLastUpdatedBy(ptbl.ChkdBy);
						lbllastupdatedby.setText("Last updated by: " + sLastUpdatedBy);

						// Nothing is on screen yet, so attaching rows before filling them is
						// harmless. The card only becomes visible when onProgressUpdate adds it.
						ll.addView(llcHeader);
						ll.addView(llcObservation);
						ll.addView(llcCause);
						ll.addView(llcCorrective);
						ll.addView(llcPreventive);
						ll.addView(llcLocation);
						ll.addView(llcUpdatedBy);

						llcHeader.addView(tabiditem);
						llcHeader.addView(statusitem);
						llcHeader.addView(dateitem);// as Chkd date
						llcObservation.addView(observationitem);
						llcUpdatedBy.addView(lbllastupdatedby);
						llcCause.addView(causeitem);
						llcCorrective.addView(correctiveaitem);
						llcPreventive.addView(preventiveaitem);
						llcLocation.addView(locationitem);

						// Queues this finished card for onProgressUpdate on the UI thread; the
						// loop carries on without waiting.
						publishProgress(ll);

					} catch (Exception ex) {
						String s = ex.getMessage();
						// A Toast must be shown from the UI thread, so the error message is posted
						// there instead of shown from the worker.
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			}
			return 1;
		 }

		 /**
		  * A card published just before a cancel can arrive after PrepareAndExecute has cleared
		  * the container. The isCancelled check stops a stale card from joining the new list.
		  */
		 @Override
		 protected void onProgressUpdate(LinearLayout... lls)
		 {
		    LinearLayout ll = lls[0];
		    if (!isCancelled()) AddSingleRow(ll);
		 }

		 /**
		  * AsyncTask skips onPostExecute for a cancelled task, so the loading panel is then hidden
		  * by the replacing load's Done or by PrepareAndExecute's empty branch.
		  */
		 @Override
		 protected void onPostExecute(Integer result)
		 {
		   Done();
		 }
	}

	//region OverRidden Methods
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// _activity must be assigned before any load starts, because the task builds its views
		// from it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qcobsreport_online);
		_activity= QCGraphNcOnlineReport_Contractor.this;

		//region initializers
		AddItemsToStatus();
		//endregion initializers

		TextView label = (TextView) findViewById(R.id.lblObsRptStatus_OnlineNC);
		label.setBackgroundColor(Color.DKGRAY);
		label.setTextColor(Color.WHITE);
	}

	@Override
	protected void onResume() {
		// Reloading on every resume means records changed on another screen show up when the user
		// comes back.
		super.onResume();

		// rebind the combo boxes
		Spinner cmb4 = (Spinner) findViewById(R.id.cmbObsRptStatus_OnlineNC);
		cmb4.setEnabled(true);

		PrepareAndExecute();

	}
	//endregion

	
	private void AddItemsToStatus() {
		// "Select" stands for no filter; any other entry is inserted into the query as a Status
		// value.
		Spinner spinner = (Spinner) findViewById(R.id.cmbObsRptStatus_OnlineNC);
		List<String> list = new ArrayList<String>();
		list.add("Select");
		list.add("New");
		list.add("Re-Open");
		list.add("Closed");

		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(dataAdapter);

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			// Android calls onItemSelected once when the spinner is first laid out. That first
			// call is skipped because onResume already loads the list.
			boolean isFirstTime = true;

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (isFirstTime == false) {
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
	 * Synchronized on the activity, the same monitor the card loop takes, so the path switch and
	 * list swap never happen in the middle of building a card.
	 */
	private synchronized void PrepareAndExecute() {
		
		String s, sStatus = "";

		// Every database helper reads the shared path, so it is set right before each use. The
		// contractor chart fills tblNcWorkMain_Online in the master database.
		QCHelper.PathFileDbQCop=QCHelper.PathMasterDbQCop;

		Spinner cmbStatus = (Spinner) findViewById(R.id.cmbObsRptStatus_OnlineNC);
		s = cmbStatus.getSelectedItem().toString();

		// Choosing "Closed", for example, gives the clause " AND Status='Closed'", which
		// QuerySelectAll receives.
		if(s != "Select") {
			sStatus = " AND Status='" + s + "'";
		}

		ptblNcArray = new tblNcWorkMainArrayList_Online(this);
		try {
			ptblNcArray.open();
			ptblNcArray.QuerySelectAll(sStatus);
			ptblNcArray.close();

		} catch (Exception e) {

			e.printStackTrace();

		}
		
		LinearLayout llMain = (LinearLayout) findViewById(R.id.LL_Rpt_ObsListMain_OnlineNC);
		// The old cards are removed before the old task is cancelled, and onProgressUpdate's
		// cancel check discards anything it still delivers.
		llMain.removeAllViews();
		// A load still running for the earlier list adds no more cards to it.
		if (_ReportTask != null) _ReportTask.cancel(false);
		
		RelativeLayout loadingPanel = (RelativeLayout) findViewById(R.id.loadingPanelObs_OnlineNC);

		// With no rows, a positive QCHelper.level1ID gives "No Record Found". Otherwise the user
		// is asked to select a location, and no task is started.
		if (ptblNcArray.size()==0) {
			if (QCHelper.level1ID > 0) {
				Toast.makeText(getApplicationContext(),
						"No Record Found !!", Toast.LENGTH_LONG).show();

			} else {
				Toast.makeText(getApplicationContext(),
						"Please select a location and try.", Toast.LENGTH_LONG).show();
			}
			loadingPanel.setVisibility(View.GONE);
		}
		else {
			loadingPanel.setVisibility(View.VISIBLE);

			_ReportTask = new ExecReportAsync();
			// The three flags are not read by doInBackground.
			_ReportTask.execute(true, true, true);
		}
	}
	
	/**
	 * Runs from onPostExecute on the UI thread and hides the spinner panel shown while cards load.
	 */
	private void Done() {
		
		try {
			RelativeLayout loadingPanel = (RelativeLayout) findViewById(R.id.loadingPanelObs_OnlineNC);
			loadingPanel.setVisibility(View.GONE); 
		} catch (Exception e) {
			String s = e.getMessage();
			Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT)
					.show();
		}
	}
	
	/**
	 * Runs on the UI thread through onProgressUpdate. Cards are appended in the order the loop
	 * published them.
	 */
	private void AddSingleRow(LinearLayout ll) {		
		try {
			LinearLayout llMain = (LinearLayout) findViewById(R.id.LL_Rpt_ObsListMain_OnlineNC);

			llMain.addView(ll);
		} catch (Exception e) {
			String s = e.getMessage();
			Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Joins the name of each positive level ID with "->", in order from level 1 to level 6. For
	 * example, IDs 3, 0, 7, 0, 0, 0 give name1 + "->" + name3, with level 2 skipped. A lookup that
	 * throws SQLException leaves its segment out, and a zero level 1 makes the string start with
	 * "->".
	 */
	private String MakeLocation(long LevelID1, long LevelID2, long LevelID3, long LevelID4, long LevelID5, long LevelID6) {

		QCHelper.PathFileDbQCop=QCHelper.PathProjectDbQCop;
		tblLevel1ArrayList ptblLev1 = null;
		tblLevel2ArrayList ptblLev2 = null;
		tblLevel3ArrayList ptblLev3 = null;
		tblLevel4ArrayList ptblLev4 = null;
		tblLevel5ArrayList ptblLev5 = null;
		tblLevel6ArrayList ptblLev6 = null;

		String locationM = "";
		String qry = "";

		if (LevelID1 > 0) {
			ptblLev1 = new tblLevel1ArrayList(this);
			qry = " Level1ID=" + LevelID1;
			try {
				ptblLev1.open();
				locationM = locationM+ptblLev1.GetLevelName(qry);
				ptblLev1.close();
			} catch (SQLException e) {
			}
		}

		if (LevelID2 > 0) {
			ptblLev2 = new tblLevel2ArrayList(this);
			qry = " Level2ID=" + LevelID2;
			try {
				ptblLev2.open();
				locationM = locationM+"->"+ptblLev2.GetLevelName(qry);
				ptblLev2.close();
			} catch (SQLException e) {
			}
		}

		if (LevelID3 > 0) {
			ptblLev3 = new tblLevel3ArrayList(this);
			qry = " Level3ID=" + LevelID3;
			try {
				ptblLev3.open();
				locationM = locationM+"->"+ptblLev3.GetLevelName(qry);
				ptblLev3.close();
			} catch (SQLException e) {
			}
		}

		if (LevelID4 > 0) {
			ptblLev4 = new tblLevel4ArrayList(this);
			qry = " Level4ID=" + LevelID4;
			try {
				ptblLev4.open();
				locationM = locationM+"->"+ptblLev4.GetLevelName(qry);
				ptblLev4.close();
			} catch (SQLException e) {
			}
		}

		if (LevelID5 > 0) {
			ptblLev5 = new tblLevel5ArrayList(this);
			qry = " Level5ID=" + LevelID5;
			try {
				ptblLev5.open();
				locationM = locationM+"->"+ptblLev5.GetLevelName(qry);
				ptblLev5.close();
			} catch (SQLException e) {
			}
		}

		if (LevelID6 > 0) {
			ptblLev6 = new tblLevel6ArrayList(this);
			qry = " Level6ID=" + LevelID6;
			try {
				ptblLev6.open();
				locationM = locationM+"->"+ptblLev6.GetLevelName(qry);
				ptblLev6.close();
			} catch (SQLException e) {
			}
		}
		return locationM;
	}

	//region Event Actions
	//region  Button Events
	public void btnObsGoHome_click(View view)
    {
		// Finishing the activity returns to the screen beneath it; any running load keeps its
		// cancel state untouched.
		finish();
    }
	//endregion

	private void ShowEditScreen(tblNcWorkMain ptbl) {
		// The record is stored in QCHelper.tblNcMain before the checks below, so it is set even
		// when no edit screen opens. Subcontractors and makers are blocked on closed records or
		// ones awaiting "M"; every other role is blocked on records awaiting "C".
		QCHelper.tblNcMain = ptbl;

		boolean IsSubContractor = QCHelper.ActiveUser.IsSubContractor();
		boolean IsMaker = QCHelper.ActiveUser.IsMaker();

		if (IsSubContractor || IsMaker) {
			if (ptbl.Status.equals("Closed")) {
				return;
			} else {
				if (ptbl.NextActionBy.equals("M")) {
					return;
				}
			}
		}
		else {
			if (ptbl.NextActionBy.equals("C")) {
				return;
			}
		}

		Intent myIntent = new Intent(this, QCNcEditAct.class);
		startActivity(myIntent);

	}

	/**
	 * Returns true only when GetNewRecordsAreYes leaves at least one row in the list; the size is
	 * read after the table is closed.
	 */
	protected boolean CheckIfPhotoTaken(tblNcWorkMain ptblNcWorkMain) {
		boolean ifExists = false;

		QCHelper.PathFileDbQCop=QCHelper.PathProjectDbQCop;
		tblPivotNcImageArrayList ptblImageLst = null;

		try {
			ptblImageLst = new tblPivotNcImageArrayList(this);
			ptblImageLst.open();
			ptblImageLst.GetNewRecordsAreYes(ptblNcWorkMain);

			ptblImageLst.close();

			if (ptblImageLst.size() > 0) {
				ifExists = true;
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return ifExists;
	}

	/**
	 * Builds "FirstName LastName" from the rows GetUserDetails loads. If several rows match, the
	 * last one wins; with none, the result is empty and the card reads "Last updated by: ".
	 */
	private String FindLastUpdatedBy(int UID) {
		String LastUpdatedBy = "";
		// for path change
		QCHelper.PathFileDbQCop=QCHelper.PathMasterDbQCop;
		tblUsersArrayList User = null;
		User = new tblUsersArrayList(this);
		try {
			User.open();
			User.GetUserDetails(UID);
			User.close();

			for (tblUsers t : User) {
				String FirstName = t.FirstName;
				String LastName = t.LastName;
				LastUpdatedBy = FirstName + " " + LastName;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return LastUpdatedBy;

	}

	/**
	 * "Completed" needs all three RCA fields filled, and it turns a "Re-Open" record into "Open"
	 * rather than "Completed". "Re-Open" hands off to the comment dialog, which saves on its own.
	 * "Confirm" sets the flags without touching Status, and any other value becomes the status
	 * directly before the project database is updated.
	 */
	private void SetStatus(tblNcWorkMain ptbl, String Status, Button btnAction) {
		ptbl.ChkdBy = (int) QCHelper.ActiveUser.uid;
		ptbl.ChkdDate = QCHelper.GetCurrentDateTime();

		if(Status.equals("Completed")) {
			if(IfRcaFilled(ptbl) == false) {
				Toast.makeText(getApplicationContext(), "RCA is pending. Please enter RCA to continue.", Toast.LENGTH_SHORT)
						.show();
				return;
			}

			if (ptbl.Status.equals("Re-Open")) {
				ptbl.Status = "Open";
			} else {
				ptbl.Status = "Completed";
			}

			ptbl.Modified = "Yes";
			ptbl.Confirmed = "Yes";
		}
		else if (Status.equals("Re-Open")) {
			GetNotes(ptbl, btnAction);
			return;
		} else if (Status.equals("Confirm")) {
			ptbl.Modified = "Yes";
			ptbl.Confirmed = "Yes";

		}
		else {
			ptbl.Status = Status;
			ptbl.Modified = "Yes";
			ptbl.Confirmed = "Yes";
		}

		QCHelper.PathFileDbQCop=QCHelper.PathProjectDbQCop;
		try {

			tblNcWorkMainArrayList ptblScInsp = new tblNcWorkMainArrayList(this);
			ptblScInsp.open();
			ptblScInsp.UpdateWorkMain(ptbl);// Status
			ptblScInsp.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		ResetButtonColors();
		btnAction.setBackgroundColor(Color.parseColor("#0D4D42"));
	}

	/**
	 * True only when root cause, corrective action and preventive action are all non-empty.
	 */
	private boolean IfRcaFilled(tblNcWorkMain ptbl) {
		if(ptbl.RootCause.length() > 0 && ptbl.CorrectiveAction.length() > 0 && ptbl.PreventiveAction.length() > 0 ){
			return true;
		}
		else {
			return false;
		}
	}

	private void ReAssign(tblNcWorkMain ptbl) {

		// The record is passed to QCReassignAct through the static QCHelper.tblNcMain, so it must
		// be set before the intent starts.
		QCHelper.tblNcMain = ptbl;

		Intent myIntent = new Intent(this, QCReassignAct.class);
		startActivity(myIntent);
	}

	private void ConfirmDelete(final tblNcWorkMain ptbl) {

		// The record is deleted only from the Yes button; No just dismisses the dialog.
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Are you sure you want to delete?");
			builder.setPositiveButton("Yes",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							DeleteChkList(ptbl);
						}
					});
			builder.setNegativeButton("No",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			builder.show();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void DeleteChkList(tblNcWorkMain ptbl) {
		// Rows are matched on all three keys, for example "MainID=5 And PrjID=2 And TabID=9". A
		// successful delete reloads the list, and PrepareAndExecute then switches the path back to
		// the master database.
		QCHelper.PathFileDbQCop=QCHelper.PathProjectDbQCop;
		String qry = "MainID=" + ptbl.MainID + " And PrjID=" + ptbl.PrjID
				+ " And TabID=" + ptbl.TabID;

		try {

			tblNcWorkMainArrayList ptblScInsp;
			ptblScInsp = new tblNcWorkMainArrayList(this);
			ptblScInsp.open();
			ptblScInsp.DeleteRecs(qry);
			ptblScInsp.close();

			PrepareAndExecute();

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	// region Show Photo Attached Link
	private boolean PhotoAttached(tblNcWorkMain ptbl) {
		// True when queryGetPhotosList returns at least one entry for the record.
		boolean existPhoto = false;

		QCHelper.PathFileDbQCop=QCHelper.PathProjectDbQCop;
		tblPivotNcImageArrayList pImg = null;
		List<String> arr = null;

		try {
			pImg = new tblPivotNcImageArrayList(this);
			pImg.open();
			arr = pImg.queryGetPhotosList(ptbl);

			pImg.close();

			if (arr.size() > 0) {
				existPhoto = true;
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return existPhoto;
	}

	private void ShowPhotos(tblNcWorkMain ptbl) {
		// The photo list and record are handed to QCImagesAct through QCHelper statics. When the
		// list is empty, a toast is shown instead and no screen opens.
		QCHelper.PathFileDbQCop = QCHelper.PathProjectDbQCop;

		tblPivotNcImageArrayList pImg = null;

		try {
			pImg = new tblPivotNcImageArrayList(this);
			pImg.open();
			QCHelper.PhotosListToShow = pImg.queryGetPhotosList(ptbl);
			pImg.close();

			if (QCHelper.PhotosListToShow.size() > 0) {
				QCHelper.tblNcMain = ptbl;

				Intent myIntent = new Intent(this, QCImagesAct.class);
				startActivity(myIntent);

			} else {
				Toast.makeText(getApplicationContext(), "No Photo found.",
						Toast.LENGTH_LONG).show();
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
		//endregion Show Photo Attached Link

	private void GetNotes(final tblNcWorkMain ptbl, final Button btnAction) {

		// The dialog cannot be dismissed by tapping outside it. OK with an empty comment closes it
		// and leaves the record unchanged, while a non-empty comment sets Re-Open, stores the note
		// and saves through SetNotes.
		try {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);

			alert.setTitle("Comment");

			final EditText input = new EditText(this);
			input.setHint("Enter comment");

			alert.setView(input);
			alert.setCancelable(false);

			alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {

					String value = input.getText().toString();
					if (value.length() > 0) {
						ptbl.Status = "Re-Open";
						ptbl.Notes = value;
						ptbl.Modified = "Yes";
						ptbl.Confirmed = "Yes";
						SetNotes(ptbl, btnAction);
					}
				}
			});

			alert.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			alert.show();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void SetNotes(tblNcWorkMain ptbl, Button btnDate2) {
		// Writes the whole record to the project database, then marks the given button with the
		// active colour.
		QCHelper.PathFileDbQCop=QCHelper.PathProjectDbQCop;
		try {

			tblNcWorkMainArrayList ptblScInsp = new tblNcWorkMainArrayList(this);
			ptblScInsp.open();
			ptblScInsp.UpdateWorkMain(ptbl);// Status
			ptblScInsp.close();

		} catch (SQLException e) {
			e.printStackTrace();
		}

		ResetButtonColors();

		btnDate2.setBackgroundColor(Color.parseColor("#0D4D42"));
	}

	private void ResetButtonColors() {
	}
	//endregion

}
