/*
 * Shows the NC records of the online work table as a list of cards, optionally narrowed by the
 * type picked in a spinner. onResume and every later spinner pick run PrepareAndExecute, which
 * reads the list on the main thread, clears the container, cancels any earlier load and starts
 * ExecReportAsync. That task builds one card per record in the background, hands each to the UI
 * thread through publishProgress, and calls Done at the end to hide the loading panel.
 * QCHelper.PathFileDbQCop is a global database path that each lookup sets before opening a table:
 * the project database for NC, level and image tables, and the master database for users.
 * QCHelper.tblNcMain and QCHelper.PhotosListToShow pass a record on to the edit, reassign and
 * image screens, and the remaining private methods change, comment on, delete or check photos for
 * a single record.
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
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import java.util.Iterator;
import java.util.List;

public class QCGraphNcOnlineReport_Tower extends Activity {
	LinearLayout LL_Rpt_Details;
	/**
	 * The list the current load works through. PrepareAndExecute replaces it with a new object on
	 * each reload, so a running task keeps iterating the list it started on.
	 */
	private tblNcWorkMainArrayList_Online ptblNcArray;
	/**
	 * The load now running, if any, kept so the next reload can cancel it.
	 */
	private ExecReportAsync _ReportTask;
	private tblNcWorkMain_Online ptblNcWorkMain;
	/**
	 * Set in onCreate; the background task uses it to reach the application context for the views
	 * it builds.
	 */
	private Activity _activity;

	/**
	 * Read once when the activity object is created, so QCHelper.ActiveUser must already be set by
	 * then, and a role change is not seen until the screen is recreated. IsContractor and IsMaker
	 * decide which closed records the card list leaves out.
	 */
	boolean IsMngmnt = QCHelper.ActiveUser.IsManagement();
	boolean IsQuality = QCHelper.ActiveUser.IsQuality();
	boolean IsConsultant = QCHelper.ActiveUser.IsConsultant();
	boolean IsContractor = QCHelper.ActiveUser.IsSubContractor();
	boolean IsMaker = QCHelper.ActiveUser.IsMaker();
	boolean IsCRM = QCHelper.ActiveUser.IsCRM();
	boolean IsOpHead = QCHelper.ActiveUser.IsOpHead();
	boolean IsProjHead = QCHelper.ActiveUser.IsProjectHead();
	int InternalID = 0;

	private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;
	public static final int MEDIA_TYPE_IMAGE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qcobsreport_online_tower);
		_activity = this;
		// The spinner must be filled here, before onResume reads its selected item.
		AddItemsToStatus();
		
		TextView tv = (TextView) findViewById(R.id.lblObsRptStatus_OnlineNCT);
        tv.setBackgroundColor(Color.DKGRAY); 
        tv.setTextColor(Color.WHITE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-enabled on each return to the screen, then the list is reloaded so changes made in
		// other screens show up.
		Spinner sts = (Spinner) findViewById(R.id.cmbObsRptStatus_OnlineNCT);
		sts.setEnabled(true);
		PrepareAndExecute();
	}

	private void AddItemsToStatus() {
		Spinner cmbNCSts = (Spinner) findViewById(R.id.cmbObsRptStatus_OnlineNCT);
		List<String> sts = new ArrayList<String>();
		sts.add("Select");
		sts.add("QA");
		sts.add("HS");

		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, sts);
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		cmbNCSts.setAdapter(dataAdapter);
		// Setting the adapter makes the spinner report its initial selection once. isFirstTime
		// swallows that call so onResume's load does not run twice, and every later pick reloads
		// the list.
		cmbNCSts.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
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

	private synchronized void PrepareAndExecute() {
		// An earlier FindLastUpdatedBy may have left the shared path on the master database, so it
		// is pointed back at the project database before the NC list is read.
		QCHelper.PathFileDbQCop = QCHelper.PathProjectDbQCop;

		Spinner ncNCSts = (Spinner) findViewById(R.id.cmbObsRptStatus_OnlineNCT);
		String ncSts = ncNCSts.getSelectedItem().toString();
		String sts = "";

		// For a QA pick the text becomes " AND NcType='QA'", which QuerySelectAll receives as
		// extra condition text.
		if (ncSts != "Select")
			sts = " AND NcType='" + ncSts + "'";
		ptblNcArray = new tblNcWorkMainArrayList_Online(
				QCGraphNcOnlineReport_Tower.this);
		try {
			// A failure while opening or querying is only printed. The list then stays empty or
			// partly filled and goes through the branch below.
			ptblNcArray.open();
			ptblNcArray.QuerySelectAll(sts);
			ptblNcArray.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		((LinearLayout) findViewById(R.id.LL_Rpt_ObsListMain_OnlineNCT))
				.removeAllViews();
		// A load still running for the earlier list adds no more cards to it.
		if (_ReportTask != null) _ReportTask.cancel(false);

		RelativeLayout Rl = (RelativeLayout) findViewById(R.id.loadingPanelObs_OnlineNCT);
		// With no records no task is started, so the loading panel is hidden here rather than by
		// Done. The message depends on whether QCHelper.level1ID holds a location.
		if (ptblNcArray.size() == 0) {
			if (QCHelper.level1ID > 0)
				Toast.makeText(getApplicationContext(), "No Record Found !!",
						Toast.LENGTH_LONG).show();
			else
				Toast.makeText(getApplicationContext(),
						"Please select a location and try.", Toast.LENGTH_LONG)
						.show();
			Rl.setVisibility(View.GONE);
		} else {
			// The panel stays visible until the new task's onPostExecute calls Done. A cancelled
			// AsyncTask does not reach onPostExecute, so only the newest load hides it.
			Rl.setVisibility(View.VISIBLE);
			_ReportTask = new ExecReportAsync();
			_ReportTask.execute(true, true, true);

		}
	}

	/**
	 * Runs on the UI thread from onPostExecute; a failure to find the panel is shown as a short
	 * toast instead of being thrown.
	 */
	private void Done() {
		try {
			RelativeLayout rl = (RelativeLayout) findViewById(R.id.loadingPanelObs_OnlineNCT);
			rl.setVisibility(View.GONE);
		} catch (Exception ex) {
			Toast.makeText(getApplicationContext(), ex.getMessage(),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Called only from onProgressUpdate, so each card is attached on the UI thread in the order
	 * the task published it.
	 */
	private void AddSingleRow(LinearLayout ll) {
		try {

			((LinearLayout) findViewById(R.id.LL_Rpt_ObsListMain_OnlineNCT))
					.addView(ll);
		} catch (Exception ex) {
			Toast.makeText(getApplicationContext(), ex.getMessage(),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Joins the names of the non-zero level IDs with "->", from level 1 down to level 6. For IDs
	 * 5, 0, 7, 0, 0, 0 it looks up only levels 1 and 3 and returns the name for 5, then "->", then
	 * the name for 7. If level 1 is zero the result starts with "->", and with all six zero it is
	 * empty.
	 */
	private String MakeLocation(long level1id, long level2id, long level3id,
			long level4id, long level5id, long level6id) {
		// Set here because FindLastUpdatedBy switches the shared path to the master database,
		// while the level tables are read from the project database.
		QCHelper.PathFileDbQCop = QCHelper.PathProjectDbQCop;
		String cseWherePath = "";
		if (level1id > 0) {
			tblLevel1ArrayList tblLvl1Array = new tblLevel1ArrayList(
					QCGraphNcOnlineReport_Tower.this);
			try {
				// An SQLException at any level is swallowed and that segment is left out; the
				// other levels are still joined.
				tblLvl1Array.open();
				cseWherePath = "" + tblLvl1Array.GetLevelName(" Level1ID=" + level1id);
				tblLvl1Array.close();
			} catch (SQLException ex) {
			}
		}

		if (level2id > 0) {
			tblLevel2ArrayList tblLvl2ArrayList = new tblLevel2ArrayList(
					QCGraphNcOnlineReport_Tower.this);
			try {
				tblLvl2ArrayList.open();
				cseWherePath += "->"
						+ tblLvl2ArrayList.GetLevelName(" Level2ID=" + level2id);
				tblLvl2ArrayList.close();
			} catch (SQLException ex) {
			}
		}
		if (level3id > 0) {
			tblLevel3ArrayList tblLvl3ArrayList = new tblLevel3ArrayList(
					QCGraphNcOnlineReport_Tower.this);
			try {
				tblLvl3ArrayList.open();
				cseWherePath += "->"
						+ tblLvl3ArrayList.GetLevelName(" Level3ID=" + level3id);
				tblLvl3ArrayList.close();
			} catch (SQLException ex) {
			}
		}
		if (level4id > 0) {
			tblLevel4ArrayList tblLvl4ArrayList = new tblLevel4ArrayList(
					QCGraphNcOnlineReport_Tower.this);
			try {
				tblLvl4ArrayList.open();
				cseWherePath += "->"
						+ tblLvl4ArrayList.GetLevelName(" Level4ID=" + level4id);
				tblLvl4ArrayList.close();
			} catch (SQLException ex) {
			}
		}
		if (level5id > 0) {
			tblLevel5ArrayList tblLvl5ArrayList = new tblLevel5ArrayList(
					QCGraphNcOnlineReport_Tower.this);
			try {
				tblLvl5ArrayList.open();
				cseWherePath += "->"
						+ tblLvl5ArrayList.GetLevelName(" Level5ID=" + level5id);
				tblLvl5ArrayList.close();
			} catch (SQLException ex) {
			}
		}
		if (level6id > 0) {
			tblLevel6ArrayList tblLvl6ArrayList = new tblLevel6ArrayList(
					QCGraphNcOnlineReport_Tower.this);
			try {
				tblLvl6ArrayList.open();
				cseWherePath += "->"
						+ tblLvl6ArrayList.GetLevelName(" Level6ID=" + level6id);
				tblLvl6ArrayList.close();
			} catch (SQLException ex) {
			}
		}
		return cseWherePath;
	}

	public void btnObsGoHome_click(View v) {
		finish();
	}

	public class ExecReportAsync extends
			AsyncTask<Boolean, LinearLayout, Integer> {

		@Override
		protected Integer doInBackground(Boolean... params) {
			// Counts cards actually built, not records read, so skipped records do not affect the
			// spacing.
			int rowCount = 0;

			// Each card is built under the screen's lock, which PrepareAndExecute holds while it
			// switches the shared database path and lists again; a load that it cancelled stops
			// before its next card.
			for (tblNcWorkMain_Online ptbl : ptblNcArray) synchronized (QCGraphNcOnlineReport_Tower.this) {
				if (isCancelled()) break;
				// Skip closed NCs for contractors/makers and when the
				// next action is by the consultant.
				if (ptbl.Status.equals("Closed")
						&& (IsContractor || IsMaker || ptbl.NextActionBy.equals("C")))
					continue;
				String Status = "";

				try {
					LinearLayout recordLayout = null;
					recordLayout = new LinearLayout(_activity.getApplicationContext());
					LinearLayout.LayoutParams rowLayoutParam = new LinearLayout.LayoutParams(
							LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
					// Post-increment: the first card built gets no top margin, and every later one
					// gets a 30-pixel gap above it.
					if (rowCount++ > 0)
						rowLayoutParam.topMargin = 30;
					recordLayout.setLayoutParams(rowLayoutParam);
					recordLayout.setOrientation(LinearLayout.VERTICAL);
					recordLayout.setBackgroundColor(Color.WHITE);
					// The card carries its record as its tag.
					recordLayout.setTag(ptbl);

					recordLayout.setPadding(20, 10, 20, 10);
					recordLayout.setBackgroundResource(R.drawable.border_shadow);

					// Row 1
					LinearLayout rowLayout = null;
					rowLayout = new LinearLayout(_activity.getApplicationContext());
					rowLayout.setLayoutParams(new LinearLayout.LayoutParams(
							LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
					rowLayout.setOrientation(LinearLayout.HORIZONTAL);
					recordLayout.addView(rowLayout);

					// Shows the record key as TabID/MainID in bold blue; for example, TabID 4 and
					// MainID 12 give "4/12".
					TextView NCNO = new TextView(_activity.getApplicationContext());
					NCNO.setLayoutParams(new LinearLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
							1.0f));
					NCNO.setTypeface(NCNO.getTypeface(), Typeface.BOLD);
					NCNO.setTextColor(Color.BLUE);
					rowLayout.addView(NCNO);

					TextView txtStatus = new TextView(_activity.getApplicationContext());
					txtStatus.setId(2);
					txtStatus.setLayoutParams(new LinearLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
							1.0f));
					rowLayout.addView(txtStatus);

					// The check date, ChkdDate, is right-aligned at the end of the header row.
					TextView DttAdded = new TextView(_activity.getApplicationContext());
					LinearLayout.LayoutParams dParam = new LinearLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
							1.0f);
					DttAdded.setGravity(Gravity.RIGHT);
					DttAdded.setLayoutParams(dParam);
					DttAdded.setTextColor(Color.BLACK);
					rowLayout.addView(DttAdded);

					// Row 2
					rowLayout = new LinearLayout(_activity.getApplicationContext());
					rowLayout.setLayoutParams(new LinearLayout.LayoutParams(
							LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
					rowLayout.setOrientation(LinearLayout.HORIZONTAL);
					rowLayout.setPadding(0, 5, 0, 5);
					recordLayout.addView(rowLayout);

					TextView tvTitle = new TextView(_activity.getApplicationContext());
					tvTitle.setLayoutParams(new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT, 1.0f));
					tvTitle.setTextColor(Color.BLACK);
					rowLayout.addView(tvTitle);

					// Row 2_1
					rowLayout = new LinearLayout(_activity.getApplicationContext());
					rowLayout.setLayoutParams(new LinearLayout.LayoutParams(
							LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
					rowLayout.setOrientation(LinearLayout.HORIZONTAL);
					rowLayout.setPadding(0, 5, 0, 5);
					recordLayout.addView(rowLayout);

					TextView tvRootC = new TextView(_activity.getApplicationContext());
					tvRootC.setLayoutParams(new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT, 1.0f));
					tvRootC.setTextSize(12f);
					tvRootC.setTextColor(Color.BLACK);
					rowLayout.addView(tvRootC);

					rowLayout = new LinearLayout(_activity.getApplicationContext());
					rowLayout.setLayoutParams(new LinearLayout.LayoutParams(
							LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
					rowLayout.setOrientation(LinearLayout.HORIZONTAL);
					rowLayout.setPadding(0, 5, 0, 5);
					recordLayout.addView(rowLayout);

					TextView tvCorrective = new TextView(
							_activity.getApplicationContext());
					tvCorrective.setLayoutParams(new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT, 1.0f));
					tvCorrective.setTextSize(12f);
					tvCorrective.setTextColor(Color.BLACK);
					rowLayout.addView(tvCorrective);

					rowLayout = new LinearLayout(_activity.getApplicationContext());
					rowLayout.setLayoutParams(new LinearLayout.LayoutParams(
							LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
					rowLayout.setOrientation(LinearLayout.HORIZONTAL);
					rowLayout.setPadding(0, 5, 0, 5);
					recordLayout.addView(rowLayout);

					TextView tvPreventive = new TextView(
							_activity.getApplicationContext());
					tvPreventive.setLayoutParams(new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT, 1.0f));
					tvPreventive.setTextSize(12f);
					tvPreventive.setTextColor(Color.BLACK);
					rowLayout.addView(tvPreventive);

					// Location row
					rowLayout = new LinearLayout(_activity.getApplicationContext());
					rowLayout.setLayoutParams(new LinearLayout.LayoutParams(
							LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
					rowLayout.setOrientation(LinearLayout.HORIZONTAL);
					rowLayout.setPadding(0, 5, 0, 5);
					recordLayout.addView(rowLayout);

					TextView Loc = new TextView(_activity.getApplicationContext());
					Loc.setLayoutParams(new LinearLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
							1.0f));
					Loc.setTextSize(11f);
					Loc.setTextColor(Color.BLACK);
					rowLayout.addView(Loc);

					// Last updated by row
					rowLayout = new LinearLayout(_activity.getApplicationContext());
					rowLayout.setLayoutParams(new LinearLayout.LayoutParams(
							LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
					rowLayout.setOrientation(LinearLayout.HORIZONTAL);
					rowLayout.setPadding(0, 5, 0, 5);
					recordLayout.addView(rowLayout);

					TextView UserName = new TextView(
							_activity.getApplicationContext());
					UserName.setLayoutParams(new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT, 1.0f));
					UserName.setTextSize(12f);
					UserName.setTextColor(Color.BLACK);
					rowLayout.addView(UserName);

					// Set the title
					NCNO.setText(ptbl.TabID + "/" + ptbl.MainID);
					Status = ptbl.Status;
					txtStatus.setText(Status);
					// Only these four statuses get a color. Any other status, such as "Open",
					// keeps the TextView's default text color.
					if (Status.equals("Closed")) {
						txtStatus.setTextColor(Color.GREEN);
					} else if (Status.equals("New")) {
						txtStatus.setTextColor(Color.BLUE);
					} else if (Status.equals("Re-Open")) {
						txtStatus.setTextColor(Color.MAGENTA);
					} else if (Status.equals("Completed")) {
						txtStatus.setTextColor(Color.BLACK);
					}
					DttAdded.setText(ptbl.ChkdDate);
					// The four texts are shown as stored, with a fixed label in front of each RCA
					// part, so an empty field shows only its label.
					String Obs = ptbl.Observation;
					String rootc = ptbl.RootCause;
					String corr = ptbl.CorrectiveAction;
					String pree = ptbl.PreventiveAction;

					tvTitle.setText(Obs);
					tvRootC.setText("Root Cause: " + rootc);
					tvCorrective.setText("Corrective: " + corr);
					tvPreventive.setText("Preventive: " + pree);
					// Set the Location
					Loc.setText(MakeLocation(ptbl.Level1ID,
							ptbl.Level2ID, ptbl.Level3ID, ptbl.Level4ID,
							ptbl.Level5ID, ptbl.Level6ID));

					// Set the CreatedBy
					UserName.setText("Last updated by: "
							+ FindLastUpdatedBy(ptbl.ChkdBy));

					// Each card goes to the UI thread as soon as it is built, so cards appear
					// while later records are still loading. MakeLocation and FindLastUpdatedBy
					// each set the shared database path themselves, which lets them run one after
					// the other for every card.
					publishProgress(recordLayout);
				} catch (Exception ex) {
					// A failure in one record drops only that card. The message is shown on the UI
					// thread and the loop moves on to the next record.
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
						}
					});
				}

			}
			return 1;

		}

		@Override
		protected void onProgressUpdate(LinearLayout... recordLayout) {
			// Cards published just before a cancel can still be queued on the UI thread; this
			// check keeps them out of the list that the next load has already cleared.
			if (!isCancelled()) AddSingleRow(recordLayout[0]);
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Reached only when the task finished without being cancelled.
			Done();
		}
	} // end of background-task

	/**
	 * Returns "FirstName LastName" for the user with this ID, or an empty string if no row comes
	 * back or the lookup throws SQLException. If GetUserDetails leaves several rows, the last one
	 * wins.
	 */
	private String FindLastUpdatedBy(int id) {
		String UserName = "";

		// Users are read from the master database. The shared path is left pointing there, which
		// is why the other lookups reset it to the project database first.
		QCHelper.PathFileDbQCop = QCHelper.PathMasterDbQCop;

		tblUsersArrayList tblUsersList = new tblUsersArrayList(
				QCGraphNcOnlineReport_Tower.this);
		try {
			tblUsersList.open();
			tblUsersList.GetUserDetails((int) id);
			tblUsersList.close();
			tblUsers ptbl = null;
			for (Iterator<tblUsers> iterator = tblUsersList.iterator(); iterator
					.hasNext();) {
				ptbl = iterator.next();
				UserName = ptbl.FirstName + " " + ptbl.LastName;
			}
		} catch (SQLException sqlex) {
			sqlex.printStackTrace();
		}
		return UserName;
	}

	/**
	 * Stores the record in QCHelper.tblNcMain before checking access, so that field changes even
	 * when the edit screen does not open. Contractors and makers cannot open closed records or
	 * records whose NextActionBy is "M". Other users cannot open records whose NextActionBy is
	 * "C".
	 */
	private void ShowEditScreen(tblNcWorkMain ptbl) {
		QCHelper.tblNcMain = ptbl;
		
		boolean IsSubContractor = QCHelper.ActiveUser.IsSubContractor();
		boolean IsMaker = QCHelper.ActiveUser.IsMaker();
		
		if (IsSubContractor || IsMaker) {
			if(ptbl.Status.equals("Closed"))
				return;
			if (ptbl.NextActionBy.equals("M"))
				return;
		}
		else
			if (ptbl.NextActionBy.equals("C"))
				return;
		
		Intent item = new Intent(this, QCNcEditAct.class);
		startActivity(item);
	}

	/**
	 * True when GetNewRecordsAreYes leaves at least one image row in the list for this record; an
	 * SQLException gives false.
	 */
	protected boolean CheckIfPhotoTaken(tblNcWorkMain ptbl) {
		QCHelper.PathFileDbQCop = QCHelper.PathProjectDbQCop;
		boolean Attached = false;
		try {
			tblPivotNcImageArrayList tblPivotNcImageList = new tblPivotNcImageArrayList(
					QCGraphNcOnlineReport_Tower.this);
			tblPivotNcImageList.open();
			tblPivotNcImageList.GetNewRecordsAreYes(ptbl);
			tblPivotNcImageList.close();

			if (tblPivotNcImageList.size() > 0)
				Attached = true;
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
		return Attached;
	}

	private void ResetButtonColors() {
	}

	/**
	 * All three RCA texts must be non-empty. None may be null, because length() is called on each.
	 */
	private boolean IfRcaFilled(tblNcWorkMain pncObsMain) {
		boolean RcaFilled = false;
		if (pncObsMain.RootCause.length() > 0
				&& pncObsMain.CorrectiveAction.length() > 0
				&& pncObsMain.PreventiveAction.length() > 0)
			RcaFilled = true;

		return RcaFilled;
	}

	/**
	 * Hands the record to QCReassignAct through QCHelper.tblNcMain, which that screen reads.
	 */
	private void ReAssign(tblNcWorkMain ptbl) {
		QCHelper.tblNcMain = ptbl;
		Intent item = new Intent(this, QCReassignAct.class);
		startActivity(item);
	}

	/**
	 * Nothing is deleted until the user picks Yes; No only closes the dialog.
	 */
	private void ConfirmDelete(tblNcWorkMain ptbl) {
		try {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					QCGraphNcOnlineReport_Tower.this);
			alertDialogBuilder.setMessage("Are you sure you want to delete?");

			// set positive button: Yes message
			alertDialogBuilder.setPositiveButton("Yes",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							DeleteChkList(ptbl);
						}
					});
			// set negative button: No message
			alertDialogBuilder.setNegativeButton("No",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});

			// show alert
			alertDialogBuilder.show();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void DeleteChkList(tblNcWorkMain ptbl) {

		QCHelper.PathFileDbQCop = QCHelper.PathProjectDbQCop;

		// Matches the record by its three keys. For example, MainID 12, PrjID 3 and TabID 4 give
		// "MainID=12 And PrjID=3 And TabID=4".
		String cseWherePath = "MainID=" + ptbl.MainID + " And PrjID="
				+ ptbl.PrjID + " And TabID=" + ptbl.TabID;

		tblNcWorkMainArrayList ptblNcWorkMainList;
		try {
			ptblNcWorkMainList = new tblNcWorkMainArrayList(QCGraphNcOnlineReport_Tower.this);

			ptblNcWorkMainList.open();
			ptblNcWorkMainList.DeleteRecs(cseWherePath);
			ptblNcWorkMainList.close();

			// Reloads the list only when the delete did not throw, so the removed card disappears.
			PrepareAndExecute();

		} catch (SQLException ex) {
			ex.printStackTrace();
		}

	}
	/**
	 * True when queryGetPhotosList returns at least one entry for this record, the same query
	 * ShowPhotos uses.
	 */
	private boolean PhotoAttached(tblNcWorkMain ptbl) {
		QCHelper.PathFileDbQCop = QCHelper.PathProjectDbQCop;
		boolean PhotoFound = false;

		try {
			tblPivotNcImageArrayList tblPivotNcImageList = new tblPivotNcImageArrayList(
					QCGraphNcOnlineReport_Tower.this);
			tblPivotNcImageList.open();
			List<String> lstImages = tblPivotNcImageList
					.queryGetPhotosList(ptbl);
			tblPivotNcImageList.close();
			if (lstImages.size() > 0)
				PhotoFound = true;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return PhotoFound;
	}
	private void ShowPhotos(tblNcWorkMain ptbl) {
		QCHelper.PathFileDbQCop = QCHelper.PathProjectDbQCop;
		try {
			tblPivotNcImageArrayList pivotImageList = new tblPivotNcImageArrayList(
					QCGraphNcOnlineReport_Tower.this);
			pivotImageList.open();
			// The list is stored globally before the size check, so QCHelper.PhotosListToShow is
			// replaced even when it is empty and no screen opens.
			QCHelper.PhotosListToShow = pivotImageList.queryGetPhotosList(ptbl);
			pivotImageList.close();
			
			if (QCHelper.PhotosListToShow.size() <= 0) {
				Toast.makeText(getApplicationContext(), "No Photo found.",
						Toast.LENGTH_LONG).show();
				return;
			}
			// QCImagesAct reads both the record and the photo list from QCHelper, so both must be
			// set before it starts.
			QCHelper.tblNcMain = ptbl;
			Intent idem = new Intent(this, QCImagesAct.class);
			startActivity(idem);

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Tapping outside cannot dismiss the dialog. OK with empty text changes nothing. Only
	 * non-empty text marks the record Re-Open with the note and saves it through SetNotes.
	 */
	private void GetNotes(final tblNcWorkMain ptbl, final Button btn) {
		try {
			AlertDialog.Builder alert = new AlertDialog.Builder(
					QCGraphNcOnlineReport_Tower.this);

			alert.setTitle("Comment");

			// Set an EditText view to get user input
			final EditText input = new EditText(QCGraphNcOnlineReport_Tower.this);
			input.setHint("Enter comment");

			alert.setView(input);
			alert.setCancelable(false);
			alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					String notes = input.getText().toString();
					if (notes.length() > 0) {
						ptbl.Status = "Re-Open";
						ptbl.Notes = notes;
						ptbl.Modified = "Yes";
						ptbl.Confirmed = "Yes";
						SetNotes(ptbl, btn);

					}
				}
			});

			alert.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.cancel();
						}
					});
			alert.show();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * Writes the whole record through UpdateWorkMain, then gives the pressed button a fixed color.
	 * The color is set after the try block, so it changes even if the update threw.
	 */
	private void SetNotes(final tblNcWorkMain ptbl, Button btn) {
		QCHelper.PathFileDbQCop = QCHelper.PathProjectDbQCop;
		try {
			tblNcWorkMainArrayList ptblNcWorkMainList = new tblNcWorkMainArrayList(
					QCGraphNcOnlineReport_Tower.this);
			ptblNcWorkMainList.open();
			ptblNcWorkMainList.UpdateWorkMain(ptbl);
			ptblNcWorkMainList.close();

		} catch (SQLException ex) {
			ex.printStackTrace();
		}

		ResetButtonColors();
		btn.setBackgroundColor(Color.parseColor("#0D4D42"));
	}
	
	/**
	 * Applies one status button press to one record. ChkdBy and ChkdDate are stamped first, so
	 * they change in memory even when the RCA check or the note dialog stops the save.
	 */
	private void SetStatus(tblNcWorkMain ptbl, String Status, Button btn) {
		ptbl.ChkdBy = (int) QCHelper.ActiveUser.uid;
		ptbl.ChkdDate = QCHelper.GetCurrentDateTime();

		if (Status.equals("Completed")) {
			// Completed needs all three RCA parts. A record that was Re-Open moves to "Open"
			// instead of "Completed".
			if (IfRcaFilled(ptbl) == true) {
				// If the previous status was re-open,
				// convert the status to Open
				if (ptbl.Status.equals("Re-Open"))
					ptbl.Status = "Open";
				else
					ptbl.Status = "Completed";
				ptbl.Modified = "Yes";
				ptbl.Confirmed = "Yes";
			} else {
				Toast.makeText(getApplicationContext(),
						"RCA is pending. Please enter RCA to continue.",
						Toast.LENGTH_SHORT).show();
				// Returns without saving and leaves Status untouched.
				return;
			}

		} else {
			if (Status.equals("Re-Open")) {
				// Saving is left to GetNotes and SetNotes, which run only when the user enters a
				// comment.
				GetNotes(ptbl, btn);
				return;
			} else if (Status.equals("Confirm")) {
				// Confirm keeps the current Status and only sets the two flags.
				ptbl.Modified = "Yes";
				ptbl.Confirmed = "Yes";

			} else {
				// Any other label is written as the new status exactly as passed.
				ptbl.Status = Status;
				ptbl.Modified = "Yes";
				ptbl.Confirmed = "Yes";
			}
		}

		// The NC table is written in the project database. The path is reset because a card load
		// or user lookup may have left it on the master database.
		QCHelper.PathFileDbQCop = QCHelper.PathProjectDbQCop;
		try {
			tblNcWorkMainArrayList ptblNcWorkMainList = new tblNcWorkMainArrayList(
					QCGraphNcOnlineReport_Tower.this);
			ptblNcWorkMainList.open();
			ptblNcWorkMainList.UpdateWorkMain(ptbl);
			ptblNcWorkMainList.close();

		} catch (SQLException ex) {
			ex.printStackTrace();
		}

		ResetButtonColors();
		btn.setBackgroundColor(Color.parseColor("#0D4D42"));

	}
}
