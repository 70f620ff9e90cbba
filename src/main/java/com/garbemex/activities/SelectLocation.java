package com.garbemex.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.garbemex.classes.QCHelper;
import com.garbemex.qcop.m3m2.R;
import com.garbemex.tables.tblHsWpListArrayList;
import com.garbemex.tables.tblLevel1;
import com.garbemex.tables.tblLevel1ArrayList;
import com.garbemex.tables.tblLevel2;
import com.garbemex.tables.tblLevel2ArrayList;
import com.garbemex.tables.tblLevel3;
import com.garbemex.tables.tblLevel3ArrayList;
import com.garbemex.tables.tblLevel4;
import com.garbemex.tables.tblLevel4ArrayList;
import com.garbemex.tables.tblLevel5;
import com.garbemex.tables.tblLevel5ArrayList;
import com.garbemex.tables.tblLevel6;
import com.garbemex.tables.tblLevel6ArrayList;
import com.garbemex.tables.tblWorkPermitsArrayList;
import com.garbemex.tables.tblWorkersArrayList;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Lets the user pick a location in up to six cascading levels, stored as IDs in QCHelper; each
 * level's spinner is filled from the one above it, and changing a level clears everything below
 * it.
 */
public class SelectLocation extends Activity {
	private Activity _activity;
	private ProgressDialog _ProgressDialog;
	
	// Active project ID
	private int Pid = QCHelper.ActiveProject.PID;
	
	/**
	 * Display names of the chosen levels, passed together to QCHelper.UpdateSelectedLocationNew;
	 * an empty string means that level has no selection.
	 */
	private String Level1Name=null;
	private String Level2Name=null;
	private String Level3Name=null;
	private String Level4Name=null;
	private String Level5Name=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Open the layout file for this activity
		setContentView(R.layout.activity_select_location);
		_activity = this;
		try {
			FillLevel1();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.select_location, menu);
		return true;
	}
	
	/**
	 * Points the local DB path at the selected project before any level table is opened, so the
	 * level queries read that project's data.
	 */
	private void FillLevel1() throws SQLException {
		/* First set the DB path for the project 
		 * which the user has selected */
		QCHelper.PathFileDbQCop = QCHelper.PathProjectDbQCop;
		
		Spinner cmb = (Spinner) findViewById(R.id.cmbLevel1);

		cmb.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			// A spinner fires onItemSelected once when its adapter is first set; this flag skips
			// that call so loading the list does not count as a user choice.
			boolean isFirstTime = true;
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if(!isFirstTime) {
					try {
						AddLevel2();
						// Runs after AddLevel2 has replaced the level 2 adapter, and clears levels
						// 3 to 6 and their IDs in QCHelper.
						ResetLevels(1);
					}
					catch(Exception e) {
						e.printStackTrace();
					}
				}
				isFirstTime=false;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		tblLevel1ArrayList items = new tblLevel1ArrayList(this);
		try {
			// If opening fails, the exception is only printed and the query below still runs on
			// the unopened table.
			items.open();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		items.querySelectAll(Pid);
		items.close();

		tblLevel1 data = new tblLevel1();
		// Entry 0 is a placeholder with ID 0, so position 0 always means nothing chosen; later
		// steps test for an ID greater than 0.
		data.level1ID = 0;
		data.level1Name = "Select";
		items.add(0, data);

		ArrayAdapter<tblLevel1> adapter = new ArrayAdapter<tblLevel1>(this, android.R.layout.simple_spinner_item, items);

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		cmb.setAdapter(adapter);
	}
	
	/**
	 * Clears every level below levelNo: each lower spinner is set to its first entry and its
	 * QCHelper ID to 0. The spinner directly below keeps the adapter its Add method just built,
	 * and deeper spinners lose theirs. Example: levelNo 3 resets levels 4, 5 and 6 and removes the
	 * adapters of 5 and 6.
	 */
	private void ResetLevels(int levelNo) {
		Spinner cmbLevel2;
		Spinner cmbLevel3;
		Spinner cmbLevel4;
		Spinner cmbLevel5;
		Spinner cmbLevel6;
		
		cmbLevel2 = (Spinner) findViewById(R.id.cmbLevel2);
		cmbLevel3 = (Spinner) findViewById(R.id.cmbLevel3);
		cmbLevel4 = (Spinner) findViewById(R.id.cmbLevel4);
		cmbLevel5 = (Spinner) findViewById(R.id.cmbLevel5);
		cmbLevel6 = (Spinner) findViewById(R.id.cmbLevel6);
		
		// A pending QA task falls back to the plain QA task
		if(QCHelper.TaskSelected.equals("QA_Pending"))
			QCHelper.TaskSelected="QA";
		// Likewise a pending HSE task falls back to HSE
		if(QCHelper.TaskSelected.equals("HSE_Pending"))
			QCHelper.TaskSelected="HSE";
			
		if(levelNo==5){
			cmbLevel6.setSelection(0);
			QCHelper.Level6ID=0;
		}
		if(levelNo==4){
			cmbLevel5.setSelection(0);
			cmbLevel6.setSelection(0);
			QCHelper.Level6ID=0;
			QCHelper.Level5ID=0;
			cmbLevel6.setAdapter(null);
		}
		if(levelNo==3){
			cmbLevel4.setSelection(0);
			cmbLevel5.setSelection(0);
			cmbLevel6.setSelection(0);
			QCHelper.Level6ID=0;
			QCHelper.Level5ID=0;
			QCHelper.Level4ID=0;
			cmbLevel5.setAdapter(null);
			cmbLevel6.setAdapter(null);
		}
		if(levelNo==2){
			cmbLevel3.setSelection(0);
			cmbLevel4.setSelection(0);
			cmbLevel5.setSelection(0);
			cmbLevel6.setSelection(0);
			QCHelper.Level6ID=0;
			QCHelper.Level5ID=0;
			QCHelper.Level4ID=0;
			QCHelper.Level3ID=0;
			cmbLevel4.setAdapter(null);
			cmbLevel5.setAdapter(null);
			cmbLevel6.setAdapter(null);
		}
		if(levelNo==1){
			cmbLevel2.setSelection(0);
			cmbLevel3.setSelection(0);
			cmbLevel4.setSelection(0);
			cmbLevel5.setSelection(0);
			cmbLevel6.setSelection(0);
			QCHelper.Level6ID=0;
			QCHelper.Level5ID=0;
			QCHelper.Level4ID=0;
			QCHelper.Level3ID=0;
			QCHelper.Level2ID=0;

			cmbLevel3.setAdapter(null);
			cmbLevel4.setAdapter(null);
			cmbLevel5.setAdapter(null);
			cmbLevel6.setAdapter(null);
		}
	}
	
	private void AddLevel2(){
		Spinner cmb;

		cmb = (Spinner) findViewById(R.id.cmbLevel2);

		cmb.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			boolean isFirstTime = true;
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if(!isFirstTime) {
					try {
						AddLevel3();
						ResetLevels(2);
					}
					catch(Exception e) {
						e.printStackTrace();
					}
				}
				isFirstTime=false;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		Spinner cmbLevel1 = (Spinner) findViewById(R.id.cmbLevel1);
		tblLevel1 Level1 = (tblLevel1) cmbLevel1.getSelectedItem();
		// Reads the placeholder ID 0 when "Select" is chosen; a null selection would throw here,
		// and the listener that called this method catches that.
		int Level1ID = (int) Level1.level1ID;
		Level1Name = "";
		/* Level 2, 3, 4, 5 are those which can be selected after one or more levels from
		 * them are selected so reset their text to blank from the SelectLocation activity
		 * whenever one number of levels gets changed */
		Level2Name = "";
		Level3Name = "";
		Level4Name = "";
		Level5Name = "";
		// Choosing "Select" clears the QCHelper ID, and the query below then runs with parent 0.
		if(Level1ID>0){
			// Update the Selected Text of Level1
			Level1Name = cmbLevel1.getSelectedItem().toString();
			QCHelper.level1ID= Level1ID;
		}
		else {
			Level1Name = ""; 	// Set it empty because User has selected Select or the list is empty
			QCHelper.level1ID= 0;
		}
		// Now update the selected text of the TextView in the SelectLocation Activity
		QCHelper.UpdateSelectedLocationNew(Level1Name, Level2Name, Level3Name, Level4Name, Level5Name);

		tblLevel2ArrayList items = new tblLevel2ArrayList(this);
		try {
			items.open();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		items.QueryWithParentID(Level1ID);
		items.close();

		tblLevel2 data = new tblLevel2();
		data.level2ID = 0;
		data.level2Name = "Select";
		items.add(0, data);

		ArrayAdapter<tblLevel2> adapter = new ArrayAdapter<tblLevel2>(this, android.R.layout.simple_spinner_item, items);

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		cmb.setAdapter(adapter);
	}
	
	private void AddLevel3() {
		Spinner cmb;

		cmb = (Spinner) findViewById(R.id.cmbLevel3);

		cmb.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			boolean isFirstTime = true;
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if(!isFirstTime) {
					try {
						AddLevel4();
						ResetLevels(3);
					}
					catch(Exception e) {
						e.printStackTrace();
					}
				}
				isFirstTime=false;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		Spinner cmbLevel2 = (Spinner) findViewById(R.id.cmbLevel2);
		tblLevel2 Level2 = (tblLevel2) cmbLevel2.getSelectedItem();
		int Level2ID = (int) Level2.level2ID;
		Level2Name = "";
		Level3Name = "";
		Level4Name = "";
		Level5Name = "";
		if(Level2ID>0){
			// Update the Selected Text of Level 2
			Level2Name=cmbLevel2.getSelectedItem().toString();
			// Uses QCHelper.Level2ID with a capital L, while level 1 uses QCHelper.level1ID.
			QCHelper.Level2ID= Level2ID;
		}
		else
			QCHelper.Level2ID= 0;

		QCHelper.UpdateSelectedLocationNew(Level1Name, Level2Name, Level3Name, Level4Name, Level5Name);

		tblLevel3ArrayList items = new tblLevel3ArrayList(this);
		try {
			items.open();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		items.QueryWithParentID(Level2ID);
		items.close();

		tblLevel3 data = new tblLevel3();
		data.level3ID = 0;
		data.level3Name = "Select";
		items.add(0, data);

		ArrayAdapter<tblLevel3> adapter = new ArrayAdapter<tblLevel3>(this, android.R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		cmb.setAdapter(adapter);
	}

	private void AddLevel4() {
		Spinner cmb;

		cmb = (Spinner) findViewById(R.id.cmbLevel4);

		cmb.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			boolean isFirstTime = true;
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if(!isFirstTime) {
					try {
						AddLevel5();
						ResetLevels(4);
					}
					catch(Exception e) {
						e.printStackTrace();
					}
				}
				isFirstTime=false;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		Spinner cmbLevel3 = (Spinner) findViewById(R.id.cmbLevel3);
		tblLevel3 Level3 = (tblLevel3) cmbLevel3.getSelectedItem();
		int Level3ID = (int) Level3.level3ID;
		Level3Name = "";
		Level4Name = "";
		Level5Name = "";
		if(Level3ID>0){
			// Update the Selected Text of Level 3
			Level3Name=cmbLevel3.getSelectedItem().toString();
			QCHelper.Level3ID= (int) Level3ID;
		}
		else
			QCHelper.Level3ID= 0;

		QCHelper.UpdateSelectedLocationNew(Level1Name, Level2Name, Level3Name, Level4Name, Level5Name);

		tblLevel4ArrayList items = new tblLevel4ArrayList(this);
		try {
			items.open();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		items.QueryWithParentID(Level3ID);
		items.close();

		tblLevel4 data = new tblLevel4();
		data.level4ID = 0;
		data.level4Name = "Select";
		items.add(0, data);

		ArrayAdapter<tblLevel4> adapter = new ArrayAdapter<tblLevel4>(this, android.R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		cmb.setAdapter(adapter);
	}
	
	private void AddLevel5() {
		Spinner cmb;

		cmb = (Spinner) findViewById(R.id.cmbLevel5);

		cmb.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			boolean isFirstTime = true;
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if(!isFirstTime) {
					try {
						AddLevel6();
						ResetLevels(5);
					}
					catch(Exception e) {
						e.printStackTrace();
					}
				}
				isFirstTime=false;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		Spinner cmbLevel4 = (Spinner) findViewById(R.id.cmbLevel4);
		tblLevel4 tblLevel4Selected = (tblLevel4) cmbLevel4.getSelectedItem();
		int Level4ID = (int) tblLevel4Selected.level4ID;
		Level4Name = "";
		Level5Name = "";
		if(Level4ID>0){
			// Update the Selected Text of Level 4
			Level4Name=cmbLevel4.getSelectedItem().toString();
			QCHelper.Level4ID= Level4ID;
		}
		else
			QCHelper.Level4ID= 0;
		QCHelper.UpdateSelectedLocationNew(Level1Name, Level2Name, Level3Name, Level4Name, Level5Name);

		tblLevel5ArrayList items = new tblLevel5ArrayList(this);
		try {
			items.open();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		items.QueryWithParentID(Level4ID);
		items.close();

		tblLevel5 data = new tblLevel5();
		data.level5ID = 0;
		data.level5Name = "Select";
		items.add(0, data);

		ArrayAdapter<tblLevel5> adapter = new ArrayAdapter<tblLevel5>(this, android.R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		cmb.setAdapter(adapter);
	}
	
	/**
	 * The last level, so no listener is attached to the level 6 spinner; btnNext_click stores its
	 * choice in QCHelper.Level6ID.
	 */
	private void AddLevel6() {
		Spinner cmb;

		cmb = (Spinner) findViewById(R.id.cmbLevel6);

		Spinner cmbLevel5 = (Spinner) findViewById(R.id.cmbLevel5);
		tblLevel5 Level5 = (tblLevel5) cmbLevel5.getSelectedItem();
		int Level5ID = (int) Level5.level5ID;

		Level5Name = "";
		if(Level5ID >0){
			// Update the Selected Text of Level 5
			Level5Name=cmbLevel5.getSelectedItem().toString();
			QCHelper.Level5ID= Level5ID;
		}
		else
			QCHelper.Level5ID= 0;
		QCHelper.UpdateSelectedLocationNew(Level1Name, Level2Name, Level3Name, Level4Name, Level5Name);

		tblLevel6ArrayList items = new tblLevel6ArrayList(this);
		try {
			items.open();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		items.QueryWithParentID(Level5ID);
		items.close();

		tblLevel6 data = new tblLevel6();
		data.level6ID = 0;
		data.level6Name = "Select";
		items.add(0, data);

		ArrayAdapter<tblLevel6> adapter = new ArrayAdapter<tblLevel6>(this, android.R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		cmb.setAdapter(adapter);
	}
	
	/**
	 * Handles the Next button. For the "Wp" task it first downloads work permit data, and the tab
	 * switch happens in Download_Done; any other task goes straight to tab 1.
	 */
	public void btnNext_click(View view) {
		// Level 6 has no level below it to fill, so its choice is stored here; until a level 5 is
		// chosen its spinner holds no items.
		tblLevel6 tblLevel6Selected = (tblLevel6) ((Spinner) findViewById(R.id.cmbLevel6)).getSelectedItem();
		QCHelper.Level6ID = (tblLevel6Selected == null) ? 0 : (int) tblLevel6Selected.level6ID;
		// If Work Permit allocation then first download the work permit list 
		if(QCHelper.TaskSelected.equals("Wp")){

			_ProgressDialog = new ProgressDialog(SelectLocation.this);
			_ProgressDialog.setMessage("Please wait..");

			_ProgressDialog.setIndeterminate(false);
			_ProgressDialog.setMax(100);
			_ProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			_ProgressDialog.setCancelable(true);
			// show the progress bar
			_ProgressDialog.show();

			// Download the closed work permit list for the selected location,
			// the work permits there and the workers saved against them
			DownloadData Download = new DownloadData();
			// The dialog shown above is dismissed only in Download_Done, once the background task
			// finishes.
			Download.execute(true);
			
		}// If Work Permit allocation
		else {
			// Now activate the next tab
			QCHelper.QCTabBarAct.pTabHost.setCurrentTab(1); 
		}
	}
	
	/*************************************************************************/ 
	/** Downloading Work Permit List  - START ********************************/
	/**********************************************************************/
	public class DownloadData extends AsyncTask <Boolean, Integer, Integer>
	{
		@Override  
		protected Integer doInBackground(Boolean... params) {
			// Set to true only once a connection has been obtained.
			QCHelper.IsConnectedToCentralServer = false;
			Connection connsqlserver;
			try
			{
				// Loads the jTDS driver by name so DriverManager can open the SQL Server
				// connection.
				Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
				connsqlserver = DriverManager.getConnection(QCHelper.GetSQLServerConnectionString());
				
			} catch (Exception e) {
				return -1;
			}
			
			if (connsqlserver != null) {
				try
				{
					QCHelper.IsConnectedToCentralServer = true;
					final Statement stmt = connsqlserver.createStatement(); 
					int ProjectID = QCHelper.ActiveProject.PID; // downloads are limited to the active project
					
					// Download tblHsWorkMain data STARTED
						String sql;
						// Each selected level brings its own " AND"; with no level chosen the
						// location filter is empty.
						sql = " PrjID =" + ProjectID + " AND Status ='Closed'"
							+ getWhereConditionWithSelectedLevels();
						
						sql = sql + " AND CategoryID = (Select CategoryID From tblHseCategory where CategoryName='Work Permit')";
						sql = "SELECT * FROM tblHsWorkMain WHERE" + sql;
						
					    ResultSet rsDownload = stmt.executeQuery (sql);
						// Clear the old local records before importing
					    tblHsWpListArrayList tblHsWorkMain = new tblHsWpListArrayList(_activity.getApplicationContext());
						tblHsWorkMain.open();
						// The local rows are deleted before the import, so if the import then
						// fails the table is left empty.
						tblHsWorkMain.deleteAllData();
						
						// Copy the downloaded rows into SQLite
						tblHsWorkMain.ExportDBDataToSQLite(rsDownload);
						tblHsWorkMain.close();
					// Download tblHsWorkMain data ENDED	
					
					/* Download Work Permits available with selected Location - STARTED */
					String workPermitWhere = " PrjID =" + ProjectID + getWhereConditionWithSelectedLevels(); 

					sql = "SELECT * FROM tblWorkPermits WHERE" + workPermitWhere;
					
				    rsDownload = stmt.executeQuery (sql);
					// Clear the old local records before importing
					tblWorkPermitsArrayList tblWorkPermits = new tblWorkPermitsArrayList(_activity.getApplicationContext());
					tblWorkPermits.open();
					tblWorkPermits.deleteAllData();
					
					// Copy the downloaded rows into SQLite
					tblWorkPermits.ExportDBDataToSQLite(rsDownload);
					tblWorkPermits.close();
					/* Download Work Permits available with selected Location - ENDED */
					
					/* Download Workers against Work Permits available with selected Location - STARTED */
					sql= "SELECT * FROM tblWorkers WHERE PrmtID IN (Select PrmtID From tblWorkPermits Where" + workPermitWhere + ")";
					
				    rsDownload = stmt.executeQuery (sql);
					// Clear the old local records before importing
					tblWorkersArrayList tblWorkers = new tblWorkersArrayList(_activity.getApplicationContext());
					tblWorkers.open();
					tblWorkers.deleteAllData();
					
					// Copy the downloaded rows into SQLite
					tblWorkers.ExportDBDataToSQLite(rsDownload);
					tblWorkers.close();
					/* Download Workers against Work Permits available with selected Location - ENDED */
					
				}
				catch(Exception e)
				{
					// Returns before the connection is closed, so the connection stays open on
					// this path.
					return 0;
				}
			}
			try {
				connsqlserver.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			return  1;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		    int DownloadStage = progress[0];
		}

		@Override
		protected void onPostExecute(Integer NoOfRecords) {
			Download_Done(NoOfRecords);
		}
	}// DownloadData

	/**
	 * Runs on the UI thread with the result of doInBackground.
	 */
	private void Download_Done(int NoOfRecords) {
		_ProgressDialog.dismiss();
		if(NoOfRecords==-1)
			QCHelper.ShowNoInternetMessage(_activity);
		else if(NoOfRecords==0) {
			QCHelper.ShowInformationMessage(_activity, "Some error. Please try again.");
		}
		else{
			// Now activate the next tab of Work Permit List
			QCHelper.QCTabBarAct.pTabHost.setCurrentTab(2);
		}
	}
	/*************************************************************************/ 
	/** Downloading Work Permit List  - END **********************************/
	/**********************************************************************/
	
	private static String getWhereConditionWithSelectedLevels(){
		String sql = "";
		if(QCHelper.level1ID>0)
			sql = " AND Level1ID=" + QCHelper.level1ID;

		if(QCHelper.Level2ID>0)
			sql = sql + " AND Level2ID=" + QCHelper.Level2ID;

		if(QCHelper.Level3ID>0)
			sql = sql + " AND Level3ID=" + QCHelper.Level3ID;

		if(QCHelper.Level4ID>0)
			sql = sql + " AND Level4ID=" + QCHelper.Level4ID;

		if(QCHelper.Level5ID>0)
			sql = sql + " AND Level5ID=" + QCHelper.Level5ID;

		if(QCHelper.Level6ID>0)
			sql = sql + " AND Level6ID=" + QCHelper.Level6ID;
		
		return sql;
	}
	
}
