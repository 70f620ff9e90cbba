/*
 * Shows the online defect list as a column of cards, optionally narrowed to one discipline chosen
 * in a spinner. onCreate fills the spinner once, while onResume and every later spinner choice
 * call PrepareAndExecute. PrepareAndExecute queries the defects, clears the column and starts an
 * ExecReportAsync. That task builds one card per defect on a background thread and passes each to
 * the UI thread through publishProgress, where AddSingleRow appends it, and Done hides the loading
 * panel at the end. Building a card calls MakeLocation and FindLastUpdatedBy, which switch the
 * shared QCHelper.PathFileDbQCop between the project and master databases, so every method that
 * queries first sets the path it needs.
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
import android.widget.AdapterView.OnItemSelectedListener;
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

public class QCGraphSnagOnlineReport_Contractor extends Activity {
	private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;

	boolean isUserMngmnt, isContractor, isConsultant, isQuality, isCRM, isMaker, isOpHead, isProjHead;

	LinearLayout LL_Rpt_Details;
	/**
	 * Set in onCreate; the background task builds every card's views against this activity.
	 */
	private Activity _activity ;
	/**
	 * The most recently started load, kept so the next PrepareAndExecute can cancel it before it
	 * clears the column and starts another.
	 */
	private ExecReportAsync _ReportTask;
	int InternalID = 0 ;

	/**
	 * Rows of the current report; each PrepareAndExecute replaces it, and the running
	 * ExecReportAsync reads it card by card.
	 */
	private tblDefectsArrayList_Online ptblDefectsArrayList ;
	/**
	 * Only the spinner is filled here; the first report load comes from onResume, which follows
	 * onCreate.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qconlinesnagreport_contractor);

		_activity = this ;
		AddFlatsToFilter();

	}

	@Override
	protected void onResume() {
		// Runs each time the screen comes back to the front, so the report is queried and rebuilt
		// on every return.
		super.onResume(); 

		Spinner cmbRptSnagFlats = (Spinner) findViewById(R.id.cmbRptSnagFlats_OnlineSnagC) ;
		cmbRptSnagFlats.setEnabled(true);
		PrepareAndExecute() ;

	}

	public void btnSnagGoHome_click(View v) {
		finish() ;
	}

	/**
	 * Rebuilds the report from scratch in a fixed order: reset the path, query, clear the column,
	 * stop the old load, then either report an empty result or start a new load.
	 */
	private synchronized void PrepareAndExecute()  {

		// MakeLocation leaves the path on the project database, so it is set back to master before
		// the defect query.
		QCHelper.PathFileDbQCop = QCHelper.PathMasterDbQCop;

		isUserMngmnt = QCHelper.ActiveUser.IsManagement() ;
		isContractor = QCHelper.ActiveUser.IsSubContractor();
		isConsultant = QCHelper.ActiveUser.IsConsultant() ;
		isQuality = QCHelper.ActiveUser.IsQuality() ;
		isCRM = QCHelper.ActiveUser.IsCRM() ;
		isMaker = QCHelper.ActiveUser.IsMaker();
		isOpHead = QCHelper.ActiveUser.IsOpHead();
		isProjHead = QCHelper.ActiveUser.IsProjectHead();

		Spinner cmbRptSnagFlats = (Spinner) findViewById(R.id.cmbRptSnagFlats_OnlineSnagC) ;
		String discFlatStr = "" ;
		// Any selection other than the "Select" placeholder adds a MainItm filter; for example a
		// discValue of Men's Room gives " AND MainItm= 'Men''s Room'", while the placeholder
		// leaves the filter empty so all defects are listed.
		if(!"Select".equals(cmbRptSnagFlats.getSelectedItem().toString())){
			// Quotes are doubled so the value cannot break out of the SQL literal
			discFlatStr =" AND MainItm= '" + String.valueOf(((tblDiscipline)cmbRptSnagFlats.getSelectedItem()).discValue).replace("'", "''") + "'";
		}


		ptblDefectsArrayList = new tblDefectsArrayList_Online(this) ;
		// A failed query is only logged; the branch below then goes by whatever size the list has.
		try {
			ptblDefectsArrayList.open();
			ptblDefectsArrayList.querySelectAll(discFlatStr);
			ptblDefectsArrayList.close();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}

		LinearLayout ll_main = (LinearLayout)findViewById(R.id.LL_Rpt_SnagListMain_OnlineSnagC);
		// Cards from the earlier report are removed before any new card can arrive.
		ll_main.removeAllViews();
		// A load still running for the earlier list adds no more cards to it.
		if (_ReportTask != null) _ReportTask.cancel(false);

		if (ptblDefectsArrayList.size() == 0)
		{
			// The loading panel is hidden here because no task will run to hide it.
			Toast.makeText(getApplicationContext(),  "No Record Found !!" , Toast.LENGTH_LONG).show();
			findViewById(R.id.loadingPanelSnag_OnlineSnagC).setVisibility(View.GONE);
		} 
		else 
		{
			RelativeLayout LoadingPanelMain = (RelativeLayout) findViewById(R.id.loadingPanelSnag_OnlineSnagC) ;
			LoadingPanelMain.setVisibility(View.VISIBLE);

			// The task is stored before it starts, so a spinner change made while it runs can
			// cancel it.
			ExecReportAsync execAsync = new ExecReportAsync() ;
			_ReportTask = execAsync;
			execAsync.execute(new Boolean[]{true, true, true});
		}
	}

	private void AddFlatsToFilter(){
		QCHelper.PathFileDbQCop = QCHelper.PathMasterDbQCop;
		
		Spinner spinner = (Spinner) findViewById(R.id.cmbRptSnagFlats_OnlineSnagC);
		// If the discipline query fails, the error is only logged and the spinner offers just the
		// placeholder.
		tblDisciplineArrayList disHelper = new tblDisciplineArrayList(this);
		try {
			disHelper.open();
			disHelper.querySelectAll();
			disHelper.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		// The placeholder goes in at index 0, so it is the spinner's initial selection and the
		// first load is unfiltered.
		tblDiscipline discipline = new tblDiscipline();
		discipline.DiscID = 0;
		discipline.discValue = "Select";
		disHelper.add(0,discipline);
		ArrayAdapter<tblDiscipline> adapter = new ArrayAdapter<tblDiscipline>(this, 
				android.R.layout.simple_spinner_item, disHelper);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);



		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			// The initial selection made when the adapter is set is ignored; onResume loads the report
			boolean isFirstTime = true;
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				if(!isFirstTime)
				{
					// Every later choice, including picking Select again, reloads the whole report
					// with the new filter.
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
	 * Builds the report cards off the UI thread; each progress value is one finished card, and the
	 * Integer result is ignored by onPostExecute.
	 */
	public class ExecReportAsync extends AsyncTask<Boolean, LinearLayout, Integer> {

		@Override
		protected Integer doInBackground(Boolean... params) {

			tblDefects_Online ptblDefects = new tblDefects_Online() ;

			// Each card is built under the screen's lock, which PrepareAndExecute holds while it
			// switches the shared database path and lists again; a load that it cancelled stops
			// before its next card.
			for (int i = 0 ; i < ptblDefectsArrayList.size() ; i++) synchronized (QCGraphSnagOnlineReport_Contractor.this) {
				if (isCancelled()) break;

				ptblDefects = (tblDefects_Online) ptblDefectsArrayList.get(i) ;

				try
				{				


					// Each card is a horizontal row holding a red side bar, a grey divider and a
					// vertical column of five lines: id, status and date; the defect text; last
					// updater; location; notes.
					LinearLayout ll1 = new LinearLayout(_activity.getApplicationContext());
					LinearLayout.LayoutParams llP1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					llP1.setMargins(10, 25, 10, 0);
					ll1.setLayoutParams(llP1);
					ll1.setOrientation(LinearLayout.HORIZONTAL);
					ll1.setBackgroundResource(R.drawable.border_shadow_rectangle);

					View rectangle = new View(_activity);
					LinearLayout.LayoutParams rect_Params = new LinearLayout.LayoutParams(25, LayoutParams.MATCH_PARENT);
					rect_Params.setMargins(0, 0, 0, 5);
					rectangle.setLayoutParams(rect_Params);
					rectangle.setBackgroundColor(Color.parseColor("#990000"));

					View divider = new View(_activity);
					LinearLayout.LayoutParams div_Params = new LinearLayout.LayoutParams(4, LayoutParams.MATCH_PARENT);
					div_Params.setMargins(0, 20, 10, 20);
					divider.setLayoutParams(div_Params);
					divider.setBackgroundColor(Color.parseColor("#cccccc"));

					LinearLayout ll2 = new LinearLayout(_activity.getApplicationContext());
					LinearLayout.LayoutParams llP2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					llP2.leftMargin = 10;
					llP2.rightMargin = 10;
					llP2.bottomMargin = 15;
					ll2.setLayoutParams(llP2);
					ll2.setOrientation(LinearLayout.VERTICAL);

					LinearLayout ll3 = new LinearLayout(_activity.getApplicationContext());
					ll3.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
					ll3.setOrientation(LinearLayout.HORIZONTAL);

					TextView tab = new TextView(_activity.getApplicationContext());
					LinearLayout.LayoutParams llP3 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f);
					tab.setLayoutParams( llP3);

					tab.setTypeface(tab.getTypeface(), Typeface.BOLD);
					tab.setTextColor(Color.BLUE);


					TextView options = new TextView(_activity.getApplicationContext());
					options.setId(2);
					LinearLayout.LayoutParams llP4 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f);
					options.setLayoutParams( llP4);
					options.setTextAppearance(_activity.getApplicationContext(), android.R.style.TextAppearance_Small);
					
					TextView date = new TextView(_activity.getApplicationContext());
					LinearLayout.LayoutParams llP5 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f);
					date.setGravity(Gravity.RIGHT);
					 date.setLayoutParams(llP5);
				
					date.setTextSize(10);
					date.setTextColor(Color.BLACK);

					LinearLayout ll4 = new LinearLayout(_activity.getApplicationContext());
					ll4.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
					ll4.setOrientation(LinearLayout.HORIZONTAL);

					TextView custom = new TextView(_activity.getApplicationContext());
					custom.setLayoutParams( new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f));
					custom.setTextSize(12);
					custom.setTextColor(Color.BLACK);

					LinearLayout ll5 = new LinearLayout(_activity.getApplicationContext());
					ll5.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
					ll5.setOrientation(LinearLayout.HORIZONTAL);

					
					TextView updatedBy = new TextView(_activity.getApplicationContext());
					updatedBy.setLayoutParams( new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f));
					updatedBy.setTextSize(11);
					updatedBy.setTextColor(Color.BLACK);
					
					LinearLayout ll6 = new LinearLayout(_activity.getApplicationContext());
					ll6.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
					ll6.setOrientation(LinearLayout.HORIZONTAL);

					TextView location = new TextView(_activity.getApplicationContext());
					location.setLayoutParams( new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f));
					location.setTextSize(11);
					location.setTextColor(Color.BLACK);

					

					LinearLayout ll7 = new LinearLayout(_activity.getApplicationContext());
					ll7.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
					ll7.setOrientation(LinearLayout.HORIZONTAL);

					TextView notes = new TextView(_activity.getApplicationContext());
					notes.setLayoutParams( new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f));
					notes.setTextSize(11);
					notes.setTextColor(Color.BLACK);


					// The header shows tab and defect ids joined by a slash, e.g. TabID 12 and
					// DfctID 7 give "12/7".
					tab.setText(String.valueOf(ptblDefects.TabID) + "/" + String.valueOf(ptblDefects.DfctID));

										
					// A null Status throws on the equals call below, so that defect's card is
					// skipped and the error is shown as a toast.
					String sts = ptblDefects.Status;
					
					// Pending is shown as Overdue in red; a status outside the listed ones keeps
					// its own text in the default color.
					options.setText(sts);
					if(sts.equals("Closed")){
						options.setTextColor(Color.GREEN);
					}
					else if(sts.equals("Pending") || sts.equals("Overdue")){
						options.setText("Overdue");
						options.setTextColor(Color.RED);
					}
					else if(sts.equals("New")){
						options.setTextColor(Color.BLUE);
					}
					else if(sts.equals("Re-Open")){
						options.setTextColor(Color.MAGENTA);
					}
					else if(sts.equals("Completed")){
						options.setTextColor(Color.YELLOW);
					}
					else if(sts.equals("Conditional")){
						options.setTextColor(Color.GRAY);
					}


					date.setText(ptblDefects.ChkdDate);
					custom.setText(ptblDefects.MainItm + ": " + ptblDefects.SubItm + ": " + ptblDefects.Defect);
					// Location names come from the project database and the updater's name from
					// the master database; each helper sets the path it needs, so their order here
					// does not matter.
					location.setText(MakeLocation(ptblDefects.Level1ID, ptblDefects.Level2ID, ptblDefects.Level3ID, ptblDefects.Level4ID, ptblDefects.Level5ID, ptblDefects.Level6ID));
					notes.setText("Notes : " + ptblDefects.Notes);
					updatedBy.setText("Last updated by: " + FindLastUpdatedBy(ptblDefects.ChkdBy));
					
					ll1.addView(rectangle);
					ll1.addView(divider);
					ll1.addView(ll2);
					ll2.addView(ll3) ;
					ll2.addView(ll4) ;
					ll2.addView(ll5) ;
					ll2.addView(ll6) ;
					ll2.addView(ll7) ;

					ll3.addView(tab) ;
					ll3.addView(options) ;
					ll3.addView(date) ;
					ll4.addView(custom) ;
					ll5.addView(updatedBy) ;
					ll6.addView(location) ;
					ll7.addView(notes) ;


					// The finished card is handed to onProgressUpdate, which adds it on the UI
					// thread.
					publishProgress(ll1);

				}
				catch(Exception e) {
					// A failure in one card is toasted on the UI thread, since Toast cannot be
					// shown from this background thread, and the loop goes on to the next defect.
					String errMsg = e.getMessage() ;
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(getApplicationContext(),  errMsg , Toast.LENGTH_SHORT).show();
						}
					});
				}

			}

			return 1;
		}

		protected void onProgressUpdate(LinearLayout... ll) {  

			// A card queued just before cancellation would otherwise land in the column just
			// cleared for the new report.
			if (!isCancelled()) AddSingleRow(ll[0]) ;

		}

		/**
		 * AsyncTask calls onCancelled instead of this method for a cancelled task, so only a load
		 * that ran to its end hides the loading panel.
		 */
		protected void onPostExecute(Integer result) {
			Done() ;

		}
	}

	/**
	 * Hides the loading panel once the last card of a completed load has been published.
	 */
	private void Done() {	
		RelativeLayout LoadingPanelMain = (RelativeLayout) findViewById(R.id.loadingPanelSnag_OnlineSnagC) ;
		LoadingPanelMain.setVisibility(View.GONE);
	}

	/**
	 * Appends one card to the report column, looking the column up again on each call.
	 */
	private void AddSingleRow(LinearLayout ll ) {

		LinearLayout Rpt_SnagList = (LinearLayout)findViewById(R.id.LL_Rpt_SnagListMain_OnlineSnagC);
		try {
			Rpt_SnagList.addView(ll);
		}
		catch (Exception ex) {
			// An addView failure is shown as a toast and that card is dropped.
			Toast.makeText(getApplicationContext(),  ex.getMessage() , Toast.LENGTH_SHORT).show() ;
		}

	}

	/**
	 * Joins the names of levels 1 to 6 with "->", skipping any id of zero or less; e.g. ids 5, 0,
	 * 9, 0, 0, 0 give name1 + "->" + name3, while a zero level 1 with a set level 2 yields a
	 * string starting with "->".
	 */
	private String MakeLocation(long vLevel1, long vLevel2, long vLevel3, long vLevel4, long vLevel5, long vLevel6) {

		String Qry = "" ;
		String _str = "" ;

		// Level tables live in the project database; the path is left there when this returns.
		QCHelper.PathFileDbQCop = QCHelper.PathProjectDbQCop;

		if (vLevel1 > 0) {

			Qry = " Level1ID=" + vLevel1 ;

			tblLevel1ArrayList _ptblLevel1ArrayList = new tblLevel1ArrayList(this) ;

			try {
				_ptblLevel1ArrayList.open();
				// Each level is looked up by a where-clause fragment such as " Level1ID=5".
				_str += _ptblLevel1ArrayList.GetLevelName(Qry);
				_ptblLevel1ArrayList.close(); ;
			}
			catch (SQLException ex) {				
			}			
		}

		if (vLevel2 > 0) {

			Qry = " Level2ID=" + vLevel2 ;

			tblLevel2ArrayList _ptblLevel2ArrayList = new tblLevel2ArrayList(this) ;

			try {
				_ptblLevel2ArrayList.open();
				_str += "->" + _ptblLevel2ArrayList.GetLevelName(Qry);
				_ptblLevel2ArrayList.close(); ;
			}
			catch (SQLException ex) {				
			}			
		}

		if (vLevel3 > 0) {

			Qry = " Level3ID=" + vLevel3 ;

			tblLevel3ArrayList _ptblLevel3ArrayList = new tblLevel3ArrayList(this) ;

			try {
				_ptblLevel3ArrayList.open();
				_str += "->" + _ptblLevel3ArrayList.GetLevelName(Qry);
				_ptblLevel3ArrayList.close(); ;
			}
			catch (SQLException ex) {				
			}			
		}

		if (vLevel4 > 0) {

			Qry = " Level4ID=" + vLevel4 ;

			tblLevel4ArrayList _ptblLevel4ArrayList = new tblLevel4ArrayList(this) ;

			try {
				_ptblLevel4ArrayList.open();
				_str += "->" + _ptblLevel4ArrayList.GetLevelName(Qry);
				_ptblLevel4ArrayList.close(); ;
			}
			catch (SQLException ex) {				
			}			
		}

		if (vLevel5 > 0) {

			Qry = " Level5ID=" + vLevel5 ;

			tblLevel5ArrayList _ptblLevel5ArrayList = new tblLevel5ArrayList(this) ;

			try {
				_ptblLevel5ArrayList.open();
				_str += "->" + _ptblLevel5ArrayList.GetLevelName(Qry);
				_ptblLevel5ArrayList.close(); ;
			}
			catch (SQLException ex) {				
			}			
		}

		if (vLevel6 > 0) {

			Qry = " Level6ID=" + vLevel6 ;

			tblLevel6ArrayList _ptblLevel6ArrayList = new tblLevel6ArrayList(this) ;

			try {
				_ptblLevel6ArrayList.open();
				_str += "->" + _ptblLevel6ArrayList.GetLevelName(Qry);
				_ptblLevel6ArrayList.close(); ;
			}
			catch (SQLException ex) {				
			}			
		}

		// An empty string means no level id was above zero or no lookup succeeded.
		return _str ;
	}

	/**
	 * Like btnSnagGoHome_click, this only closes the screen.
	 */
	public void btnSnagGoHome_clickT(View v) {
		finish() ;
	}
	
	/**
	 * Returns the first and last name of the user with id chkdBy, read from the master database.
	 */
	private String FindLastUpdatedBy(int chkdBy){
		String name = "";
		QCHelper.PathFileDbQCop = QCHelper.PathMasterDbQCop;

		tblUsersArrayList _ptblUsersArrayList = new tblUsersArrayList(this);

		try {
			_ptblUsersArrayList.open();
			_ptblUsersArrayList.GetUserDetails(chkdBy);
			_ptblUsersArrayList.close();

			// If the lookup returns several rows, the last one's name wins; with none, or on
			// SQLException, the result stays empty.
			for (tblUsers _ptblUsers : _ptblUsersArrayList) {
				name = _ptblUsers.FirstName + " " + _ptblUsers.LastName ;
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
		return name;
	}
}
