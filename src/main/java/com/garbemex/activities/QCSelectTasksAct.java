/*
 * The activity is the task menu shown after login. It greets the active user with the project name
 * and app version, and enables the QA, HSE, Snag, Obs, work permit and dashboard buttons from the
 * user's module mapping and role flags. On each resume it counts the items awaiting the user's
 * action in the local project database and writes the counts onto the pending buttons. Each click
 * stores the chosen task, and for pending buttons the WHERE clause built during the last refresh,
 * in shared QCHelper fields before it opens the tab bar activity. Background tasks connect over
 * JDBC to the central SQL Server database, either to copy work permit rows into local tables or to
 * check whether a tablet ID is already used.
 */
package com.garbemex.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garbemex.classes.QCHelper;
import com.garbemex.classes.QCUploadData;
import com.garbemex.qcop.QCSettings;
import com.garbemex.qcop.m3m2.R;
import com.garbemex.tables.QCSQLiteDB;
import com.garbemex.tables.tblDefectsArrayList;
import com.garbemex.tables.tblHsWorkMainArrayList;
import com.garbemex.tables.tblHsWpListArrayList;
import com.garbemex.tables.tblNcWorkMainArrayList;
import com.garbemex.tables.tblQaWorkMainArrayList;
import com.garbemex.tables.tblSettingsLocal;
import com.garbemex.tables.tblUserMapping;
import com.garbemex.tables.tblWorkPermits;
import com.garbemex.tables.tblWorkPermitsArrayList;
import com.garbemex.tables.tblWorkersArrayList;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class QCSelectTasksAct extends Activity {
	
	/**
	 * Opened only during logout, against the master database, to clear the local settings table.
	 */
	private QCSQLiteDB _SQLiteDB = null ;
	private SQLiteDatabase _SQLiteDatabase = null;
	
	/**
	 * Filter shared by the QA and HSE pending counts. RefreshNotifications rebuilds it, and the QA
	 * and HSE pending click handlers pass it on through QCHelper.QryWhere.
	 */
	private String Where= "";
	/**
	 * Obs, Snag and work permit filters, built by RefreshNotifications and read back by the
	 * matching pending click handlers. Snag and work permit filters are only assigned for some
	 * roles, so for the others they keep their earlier value, which is empty on a new activity.
	 */
	private String WhereObs = "";
	private String WhereSnag = "";
	private String WhereWp = "";
	
	/**
	 * Role flags captured by SetModulePermissions. RefreshNotifications declares local variables
	 * with the same names and reads those instead.
	 */
	boolean isUserMngmnt = false;
	boolean isContractor = false;
	boolean isConsultant = false;
	boolean isQuality = false;
	boolean isCRM = false;
	boolean isMaker = false;
	boolean isOpHead = false;
	boolean isProjHead = false;
	
	/**
	 * Created and shown by the work permit pending click, and dismissed in Download_Done when
	 * DownloadData finishes.
	 */
	private ProgressDialog _ProgressDialog;
	/**
	 * The activity itself, kept so the inner AsyncTask classes can reach its application context
	 * and show messages on it.
	 */
	Activity _activity;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_task);
		_activity = this;
		// Publishes this instance in a static QCHelper field.
		QCHelper.QcSelectTask = this;

		//Background for Logo
		LinearLayout llLogo = (LinearLayout) findViewById(R.id.llTaskLogo);
		llLogo.setBackgroundColor(Color.BLACK);
		//Background for LoggedIntoBar 
		LinearLayout llTaskLoggedInto =(LinearLayout) findViewById(R.id.llTaskLoggedInto);
		llTaskLoggedInto.setBackgroundColor(Color.DKGRAY);
		
		//You are Logged into
		TextView LblLoggedIn = (TextView) findViewById(R.id.lblTaskLogged);
		// Requires QCHelper.ActiveUser and ActiveProject to be set before this activity starts,
		// since both are dereferenced here.
		LblLoggedIn.setText("Welcome " +QCHelper.ActiveUser.LoginName + ", You are logged into : " + QCHelper.ActiveProject.ProjectName);
		LblLoggedIn.setTextColor(Color.WHITE);
		
		try {
			String appName = "Acme-QCop";
			TextView txtApp = (TextView) findViewById(R.id.txtApp);
			// The version name comes from the installed package info. If the lookup fails, the
			// stack trace is printed and the label keeps its layout text.
			PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
			txtApp.setText(appName + " Ver: " + pi.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		  

		// CheckForSettings only shows a dialog and returns at once, so the permissions below are
		// applied even while the tablet ID prompt is open.
		CheckForSettings();	
		SetModulePermissions();
		
		ImageView img = (ImageView) findViewById(R.id.imgUser);
		// Registering the image supplies its context menu. The click listener opens that same menu
		// on a plain tap, in addition to a long press.
		registerForContextMenu(img);
	
    	img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openContextMenu(img);				
			}
		});
    	
    	ImageButton btnSync = (ImageButton) findViewById(R.id.btnSyncTask);
		// The sync button is registered here, and btnSyncTask_click opens the same menu from a
		// click.
		registerForContextMenu(btnSync);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on first display and on every return from the tab bar activity, so the pending
		// counts are recomputed from the local database each time.
		RefreshNotifications();		
	}
	
	/* Check Permitted Module for User */
  	private void SetModulePermissions() {
  		// Points the shared database path at the master database. RefreshNotifications switches it
  		// to the project database again.
  		QCHelper.PathFileDbQCop = QCHelper.PathMasterDbQCop;
  		
  		isUserMngmnt = QCHelper.ActiveUser.IsManagement(); 
		isContractor = QCHelper.ActiveUser.IsSubContractor();
		isConsultant = QCHelper.ActiveUser.IsConsultant();
  		isQuality = QCHelper.ActiveUser.IsQuality();
  		isCRM = QCHelper.ActiveUser.IsCRM();
  		isMaker = QCHelper.ActiveUser.IsMaker();
  		isOpHead = QCHelper.ActiveUser.IsOpHead();
  		isProjHead = QCHelper.ActiveUser.IsProjectHead();
  		
		tblUserMapping activeMapping = QCHelper.ActiveMapping;

		Button btnQA = (Button) findViewById(R.id.btnTaskQA);
		Button btnHse = (Button) findViewById(R.id.btnTaskHse);
		Button btnSnag = (Button) findViewById(R.id.btnTaskSnag);
		Button btnObs = (Button) findViewById(R.id.btnTaskObs);
		Button btnWp = (Button) findViewById(R.id.btnTaskWp);
		Button btnDb = (Button) findViewById(R.id.btnTaskDb);
		Button btnDbPending = (Button) findViewById(R.id.btnTaskDbPending);
		// Contractors and makers get no dashboard buttons at all. Every other role gets the
		// dashboard button, with the dashboard pending button disabled.
		if(isContractor || isMaker){
			btnDb.setEnabled(false);
			btnDbPending.setEnabled(false);
			btnDb.setVisibility(View.GONE);
			btnDbPending.setVisibility(View.GONE);
		}
		else{			
			btnDb.setEnabled(true);
			btnDbPending.setEnabled(false);
		}
		Button btnQaPen = (Button) findViewById(R.id.btnTaskQaPending);
		Button btnHsePen = (Button) findViewById(R.id.btnTaskHsePending);
		Button btnSnagPen = (Button) findViewById(R.id.btnTaskSnagPending);
		Button btnObsPen = (Button) findViewById(R.id.btnTaskObsPending);
		Button btnWpPen = (Button) findViewById(R.id.btnTaskWpPending);

		// A module is enabled only when its flag equals "Y" exactly. Any other value, including
		// "y", disables both that module's button and its pending button.
		btnQA.setEnabled((activeMapping.QaAccess.equals("Y") ? true : false));
		btnQaPen.setEnabled((activeMapping.QaAccess.equals("Y") ? true : false));
		
		btnHse.setEnabled((activeMapping.HseAccess.equals("Y") ? true : false));
		btnHsePen.setEnabled((activeMapping.HseAccess.equals("Y") ? true : false));

		btnSnag.setEnabled((activeMapping.SnagAccess.equals("Y") ? true : false));
		btnSnagPen.setEnabled((activeMapping.SnagAccess.equals("Y") ? true : false));
		
		btnObs.setEnabled((activeMapping.ObsAccess.equals("Y") ? true : false));
		btnObsPen.setEnabled((activeMapping.ObsAccess.equals("Y") ? true : false));
		
		btnWp.setEnabled((activeMapping.WpAccess.equals("Y") ? true : false));
		btnWpPen.setEnabled((activeMapping.WpAccess.equals("Y") ? true : false));
  	}
  	

  	/* Check for Pending Notification Counts */
	public void RefreshNotifications() {
		// Pending counts are read from the project database, not the master one.
		QCHelper.PathFileDbQCop = QCHelper.PathProjectDbQCop;
		
		// These local flags shadow the fields of the same names, so the counts use the user's
		// roles as they are at each resume.
		boolean isContractor = QCHelper.ActiveUser.IsSubContractor();
		boolean isMaker = QCHelper.ActiveUser.IsMaker();
		boolean isUserMngmnt = QCHelper.ActiveUser.IsManagement();
		boolean isOpHead = QCHelper.ActiveUser.IsOpHead();
		boolean isProjHead = QCHelper.ActiveUser.IsProjectHead();
		boolean isConsultant = QCHelper.ActiveUser.IsConsultant();
  		boolean isQuality = QCHelper.ActiveUser.IsQuality();
  		boolean isCRM = QCHelper.ActiveUser.IsCRM();
      	
      	Button btnQaPen = (Button) findViewById(R.id.btnTaskQaPending);
      	Button btnHsePen = (Button) findViewById(R.id.btnTaskHsePending);
      	Button btnObsPen = (Button) findViewById(R.id.btnTaskObsPending);
      	Button btnSnagPen = (Button) findViewById(R.id.btnTaskSnagPending);
      	Button btnWpPen = (Button) findViewById(R.id.btnTaskWpPending);
      	
		//Query for QA, HSE, QC
		if(isContractor || isMaker){
				Where = "RaisedBy=" + QCHelper.ActiveUser.uid + " And (Status='Re-Open')";
		}
		else{
			Where = "IntimatedTo=" + QCHelper.ActiveUser.uid + " And (Status='New' OR Status='Open') And NextActionBy='C'";
		}

		//Update QA Defects Pending Notification
		tblQaWorkMainArrayList a1 = new tblQaWorkMainArrayList(this);
		// Each count is the size of the list the query fills. If a SQLException occurs, the button
		// keeps its previous text, and the pending click handlers later parse that text back into
		// an int.
		try {
			a1.open();
			a1.QueryGetPendingForAction(Where); 
			a1.close();
			btnQaPen.setText(String.valueOf(a1.size()));
		} catch (SQLException e3) {
			e3.printStackTrace();
		}
		//Update HSE Defects Pending Notification
		tblHsWorkMainArrayList a2 = new tblHsWorkMainArrayList(this);
		try {
			a2.open();
			a2.QueryGetPendingForAction(Where);
			a2.close();
			btnHsePen.setText(String.valueOf(a2.size()));
		} catch (SQLException e2) {
			e2.printStackTrace();
		}
		
		//Query for OBS
			isContractor = QCHelper.ActiveUser.IsSubContractor();
			long uid = QCHelper.ActiveUser.uid;
			
			
			// The management-type roles are tested first, so a user who is also a contractor gets
			// the "raised by me, Open or Completed" filter.
			if(isUserMngmnt||isConsultant||isQuality||isCRM||isOpHead||isProjHead){
				WhereObs = "RaisedBy=" + uid + " And (Status='Open' OR Status='Completed')";
			}
			else if(isContractor || isMaker){
				WhereObs = "(IntimatedTo=" + uid + " OR ReAssignedTo=" + uid +") And (Status='New' OR Status='Re-Open') And NextActionBy='C'";
			}
			else{ 
				// Three alternatives for other roles: items the user raised that are Open or
				// Completed, New items intimated directly to the user with no reassignment, and
				// reassigned items intimated to the user that are Open or Completed.
				WhereObs = "(RaisedBy= " + uid + " AND (Status='Open' OR Status='Completed')) OR " +
						"(IntimatedTo=" + uid + " AND (ReAssignedTo=0 OR ReAssignedTo IS NULL) AND Status='New') OR" +
								"\t(IntimatedTo=" + uid + " AND ReAssignedTo>0 AND (Status='Open' OR Status='Completed'))";
		}
		
		
		//Update OBS Defects Pending Notification
		tblNcWorkMainArrayList a3 = new tblNcWorkMainArrayList(this);
		try {
			a3.open();
			a3.QueryGetPendingForAction(WhereObs);  
			a3.close();
			btnObsPen.setText(String.valueOf(a3.size()));
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
		
		//Query for Snag (management roles get none)
		if(!(isUserMngmnt||isConsultant||isQuality||isCRM||isOpHead||isProjHead)){
			if(isContractor || isMaker){
				WhereSnag = "(IntimatedTo=" + uid +" OR ReAssignedTo="+ uid + ") And (Status='New' OR Status='Re-Open' OR Status='Overdue')";
			}
			else{
				WhereSnag = "((RaisedBy= " + uid + " AND (Status='Open' OR Status='Completed' OR Status='Completed')) OR " +
						"(IntimatedTo=" + uid + " AND (ReAssignedTo=0 OR ReAssignedTo IS NULL) AND (Status='New' OR Status ='Overdue') ) OR" +
						"\t(IntimatedTo=" + uid +" AND ReAssignedTo>0 AND (Status='Open' OR Status='Completed')))";
			}
		}
		
		//Update Snag Defects Pending Notification
		if(WhereSnag.length() > 0){
			try {
				
				tblDefectsArrayList tbl = new tblDefectsArrayList(this);
				tbl.open();
				// The snag count is the value GetFlatsCount returns for the clause, not the size
				// of a loaded list.
				int size = tbl.GetFlatsCount(WhereSnag);
				tbl.close();

				btnSnagPen.setText(String.valueOf(size));
				
			} 
			catch (SQLException e1) {
				e1.printStackTrace();
			}
		} 
		else{
			btnSnagPen.setText("0");
		}
		
		
		//Query for WorkPermits
		if(isContractor || isMaker){
			WhereWp = "ContractorID=" + uid + " And (Status='New' OR Status='Extended')";
		} 
		else{
			btnWpPen.setEnabled(false);
		}
		
		//Update WorkPermit  Pending Notification
		if(WhereWp.length() > 0){
			tblWorkPermitsArrayList a5 = new tblWorkPermitsArrayList(this);
			try {
				a5.open();
				a5.QueryGetPendingForAction(WhereWp);
				a5.close();
				btnWpPen.setText(String.valueOf(a5.size()));
			} 
			catch (SQLException e) {
				e.printStackTrace();
			}
		}
		else{
			btnWpPen.setText("0");
		}
	}
	
	/*---------------------------------Menu Buttons-----------------------------------*/
	/* QA Button */
	public void btnTaskQA_click(View view) {
		QCHelper.TaskSelected = "QA";
		startActivity(new Intent(this, QCTabBarAct.class));
	}
	
	/* QA Pending Count */
	public void btnTaskQaPending_click(View view) {
		// The pending handlers read the count back from the button text. A count of 0 does
		// nothing, and a positive count opens the tab bar with the matching filter in QryWhere.
		Button btnQaPen = (Button) findViewById(R.id.btnTaskQaPending);
		int qapend = Integer.parseInt(btnQaPen.getText().toString());
		if (qapend > 0) {
			QCHelper.TaskSelected = "QA_Pending";
			QCHelper.QryWhere=Where;	
			startActivity(new Intent(this, QCTabBarAct.class));
			
		}
	}
	
	/* HSE button */
	public void btnTaskHse_click(View view) {
		QCHelper.TaskSelected = "HSE";
		startActivity(new Intent(this, QCTabBarAct.class));
	}
	
	/* HSE Pending Count */
	public void btnTaskHsePending_click(View view) {
		Button btnHsePen = (Button) findViewById(R.id.btnTaskHsePending);
		int hspend = Integer.parseInt(btnHsePen.getText().toString());
		
		if (hspend > 0) {
			QCHelper.TaskSelected = "HSE_Pending";
			// HSE reuses Where, because RefreshNotifications builds one clause for both QA and
			// HSE.
			QCHelper.QryWhere=Where;	
			startActivity(new Intent(this, QCTabBarAct.class));
			}
	}
	
	/* Snag button */
	public void btnTaskSnag_click(View view) {
		QCHelper.TaskSelected = "Snag";
		startActivity(new Intent(this, QCTabBarAct.class));
	}
	
	/* Snag Pending Count */
	public void btnTaskSnagPending_click(View view) {
		Button btnSnagPen = (Button) findViewById(R.id.btnTaskSnagPending);
		int snpend = Integer.parseInt(btnSnagPen.getText().toString());
		if (snpend > 0) {
			QCHelper.TaskSelected = "Snag_Pending";
			// Passes the snag clause built by the last refresh.
			QCHelper.QryWhere=WhereSnag;	
			startActivity(new Intent(this, QCTabBarAct.class));
			}
	}
	
	/* OBS button */
	public void btnTaskObs_click(View view) {
		QCHelper.TaskSelected = "Obs";
		startActivity(new Intent(this, QCTabBarAct.class));
	}
	
	/* OBS Pending Count */
	public void btnTaskObsPending_click(View view) {
		Button btnObsPen = (Button) findViewById(R.id.btnTaskObsPending);
		int obspend = Integer.parseInt(btnObsPen.getText().toString());
		if (obspend > 0) {
			QCHelper.TaskSelected = "Obs_Pending";
			QCHelper.QryWhere=WhereObs;
			startActivity(new Intent(this, QCTabBarAct.class));
		}
	}
	
	/* WP button */
	public void btnTaskWp_click(View view) {
		QCHelper.TaskSelected = "Wp";
		startActivity(new Intent(this, QCTabBarAct.class));
	}
	
	/* DB button */
	public void btnTaskDb_click(View view) {
		// Opens the dashboard screen, whose button is hidden for contractors and makers.
		startActivity(new Intent(this, Graphoptions.class));
	}


	/* WP Pending Count */
	public void btnTaskWpPending_click(View view) {
		Button btnWpPen =(Button) findViewById(R.id.btnTaskWpPending);
		int wppend = Integer.parseInt(btnWpPen.getText().toString());
		// Unlike the other pending buttons, this one first refreshes the local permit, worker and
		// HSE list tables from the server. The tab bar activity opens only when Download_Done
		// receives a result of 1.
		if (wppend > 0) {
			QCHelper.TaskSelected = "Wp_Pending";
			QCHelper.QryWhere=WhereWp;
			_ProgressDialog = new ProgressDialog(this);
			_ProgressDialog.setMessage("Please wait");
			_ProgressDialog.setIndeterminate(false);
			_ProgressDialog.setMax(100);
			_ProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			_ProgressDialog.setCancelable(true);
			_ProgressDialog.show();

			DownloadData downloadData = new DownloadData();
			Boolean[] isDownloadAll1 = new Boolean[1];
			isDownloadAll1[0] = true;
			downloadData.execute(isDownloadAll1);
		}
	}
	
	/* Sync button */
	public void btnSyncTask_click(View view) {
		openContextMenu(view);
	}

	
	/*--------------Profile and Sync ContextMenu in top corner----------------*/
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// The profile menu holds a single Logout item, and its header shows the login name.
		if (v.getId() == R.id.imgUser) {
			menu.setHeaderTitle("Profile - " + QCHelper.ActiveUser.LoginName);
			menu.add(Menu.NONE, v.getId(), Menu.NONE, "Logout");
		}
		
		if (v.getId() == R.id.btnSyncTask) {
			// Counts of local records still to upload are recomputed each time the menu opens, by
			// synchronous SQLite queries. Titles look like "QA (3)", and onContextItemSelected
			// matches them by substring.
			int QA=GetQaPending();
			int HS=GetHsPending();
			int Sg=GetSnagPending();
			int NC=GetNcPending();	
			menu.add(Menu.NONE, v.getId(), Menu.NONE, "QA (" + QA+")");
			menu.add(Menu.NONE, v.getId(), Menu.NONE, "HS (" + HS+")");
			menu.add(Menu.NONE, v.getId(), Menu.NONE, "SG (" + Sg+")");
			menu.add(Menu.NONE, v.getId(), Menu.NONE, "NC (" + NC+")");
			menu.add(Menu.NONE, v.getId(), Menu.NONE, "WP");
		}
		
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Items are told apart by their title, because both menus add every item with the view's
		// id as item id.
		String menuItemName = (String) item.getTitle();
		if(item.getTitle() == "Logout"){
			ConfirmLogout();
		}
			
			
		// Substring tests map a title such as "SG (2)" to Sync("Snag") and "NC (0)" to
		// Sync("Obs"). "Logout" contains none of these codes.
		if (menuItemName.contains("QA")) {
			Sync("QA");
		}
		if (menuItemName.contains("HS")) {
			Sync("HS");
		}
		if (menuItemName.contains("SG")) {
			Sync("Snag");
		}
		if (menuItemName.contains("NC")) {
			Sync("Obs");
		}
		if (menuItemName.contains("WP")) {
			Sync("Wp");
			// Only the WP branch reports the item as handled. The other branches return false
			// after starting their sync.
			return true;
		}
		return false;
	}

	/* ---------Upload the Sqlite DataBase into Server DataBase--------*/
	private void Sync(String mod) {
		// The module code is stored in QCHelper.SyncMod before anything starts. "Wp" downloads
		// permits from the server, and every other code runs the upload in QCUploadData with this
		// activity as context.
		QCHelper.SyncMod = mod;
		if (mod.equals("Wp")) {
			GetPermitsAsyncTask godowload = new GetPermitsAsyncTask();
			godowload.execute(true);
		} else {
			QCUploadData qcud = new QCUploadData(this);
			qcud.uploadAllData();
		}
	}

	/* To ConfirmLogout in Profile Menu */
	private void ConfirmLogout() {
		// Yes calls DoLogout and No just cancels the dialog. Any exception while building the
		// dialog is only printed.
		AlertDialog diaBox;
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Are you sure you want to logout?");
			builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							DoLogout();
						}
					});
			builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			diaBox = builder.create();
			diaBox.show();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/* Logs out unless data is still pending upload */
	private void DoLogout() {
		// Logout is refused while any new or modified record remains locally. Otherwise the
		// settings table in the master database is emptied and the activity finishes.
		try {
			// First check Any Pending data to be uploaded
			if (ChkIfAnyDataTobeUploaded()) {
				QCHelper.ShowInformationMessage(this, "There are items pending to be uploaded. Please Sync them.");
				return;
			}
			
			QCHelper.PathFileDbQCop = QCHelper.PathMasterDbQCop;
			_SQLiteDB = new QCSQLiteDB(getApplicationContext());
			_SQLiteDatabase = _SQLiteDB.getWritableDatabase();
						
			//clear Settings Table
			tblSettingsLocal ts = new tblSettingsLocal();
			ts.deleteAllData(_SQLiteDatabase);
			_SQLiteDatabase.close();
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}

	
	/*--------------------------Pending Items-----------------------------*/
	/* To get pending QA Count */ 
	private int GetQaPending() {
		// Returns the number of QA records GetPendingToUploaded loads, or 0 if the query throws.
		// Adding size1 to size2, which is 0, just returns that count. The HSE, Snag and NC
		// versions below follow the same pattern.
		QCHelper.PathFileDbQCop=QCHelper.PathProjectDbQCop;

		int size1,size2;
		size1 = 0;
		size2 = 0;
		
		tblQaWorkMainArrayList tks = new tblQaWorkMainArrayList(this);
		try {
			tks.open();
			tks.GetPendingToUploaded();
			size1 = tks.size();
			tks.close();
		} catch (SQLException e2) {
			e2.printStackTrace();
		}
		size2 = size2 + size1;
		return size2;		
	}
	
	/* To get pending HS Count */ 
	private int GetHsPending() {
	QCHelper.PathFileDbQCop=QCHelper.PathProjectDbQCop;
		
		int size1,size2;
		size1 = 0;
		size2 = 0;
		
		tblHsWorkMainArrayList tks1 = new tblHsWorkMainArrayList(this);
		try {
			tks1.open();
			tks1.GetPendingToUploaded();
			size1 = tks1.size();
			tks1.close();
		} catch (SQLException e2) {
			e2.printStackTrace();
		}
		size2 = size2  + size1;
		return size2;		
	}

	/* To get pending Sg Count */ 
	private int GetSnagPending() {
		QCHelper.PathFileDbQCop = QCHelper.PathProjectDbQCop;
		
		int size1,size2;
		size1 = 0;
		size2 = 0;

		tblDefectsArrayList tks4 = new tblDefectsArrayList(this);
		try {
		tks4.open();
		tks4.GetPendingToUploaded();
		size1 = tks4.size();
		tks4.close();
		} 

		catch (SQLException e) {
		e.printStackTrace();
		}
		size2 = size2 + size1 ;
		return size2;
	}

	/* To get pending NC Count */ 
	private int GetNcPending() {
		QCHelper.PathFileDbQCop = QCHelper.PathProjectDbQCop;
	
		int size1, size3;
		size1 = 0;
		size3 = 0;
	
		tblNcWorkMainArrayList tks3 = new tblNcWorkMainArrayList(this);
		try {
		tks3.open();
		tks3.GetPendingToUploaded();
		size1 = tks3.size();
		tks3.close();
		} 
	
		catch (SQLException e2) {
		e2.printStackTrace();
		}
		size3 = size3 + size1 ;
		return size3;
	}
	 
	/* Check if any data is pending to be synced to upload */
	private boolean ChkIfAnyDataTobeUploaded() {
		// Adds up the sizes of the "new" and "modified" query results from the QA, HSE, defect and
		// Obs tables, eight queries in all. For example, 0 new QA plus 2 modified HSE gives 2, so
		// the result is true. An exception stops the sum, and the result is then based on the
		// records counted before it.
		QCHelper.PathFileDbQCop = QCHelper.PathProjectDbQCop;
		boolean ret = false;
		int recordCount = 0;

		try {
			tblQaWorkMainArrayList q = new tblQaWorkMainArrayList(this);
			q.open();
			q.QuerySelectAllNewRecordsAreYes();
			q.close();
			recordCount = recordCount + q.size();

			tblQaWorkMainArrayList q2 = new tblQaWorkMainArrayList(this);
			q2.open();
			q2.QuerySelectAllModifiedsAreYes();
			q2.close();
			recordCount = recordCount + q2.size();

			tblHsWorkMainArrayList h = new tblHsWorkMainArrayList(this);
			h.open();
			h.QuerySelectAllNewRecordsAreYes();
			h.close();
			recordCount = recordCount + h.size();

			tblHsWorkMainArrayList h2 = new tblHsWorkMainArrayList(this);
			h2.open();
			h2.QuerySelectAllModifiedsAreYes();
			h2.close();
			recordCount = recordCount + h2.size();

			tblDefectsArrayList d = new tblDefectsArrayList(this);
			d.open();
			d.querySelectAllNewRecordsAreYes();
			d.close();
			recordCount = recordCount + d.size();

			tblDefectsArrayList d2 = new tblDefectsArrayList(this);
			d2.open();
			d2.querySelectAllModifiedsAreYes();
			d2.close();
			recordCount = recordCount + d2.size();

			tblNcWorkMainArrayList o = new tblNcWorkMainArrayList(this);
			o.open();
			o.QuerySelectAllNewRecordsAreYes();
			o.close();
			recordCount = recordCount + o.size();

			tblNcWorkMainArrayList o2 = new tblNcWorkMainArrayList(this);
			o2.open();
			o2.QuerySelectAllModifiedsAreYes();
			o2.close();
			recordCount = recordCount + o2.size();
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (recordCount > 0) {
			ret = true;
		}
		return ret;
	}
	
	
	/*--------------------------Pending End-----------------------------*/
	
	/* Download data */
	private void Download_Done(int ret) {
		// Result codes come from DownloadData: -1 means the connection could not be made, 0 means
		// a query or copy failed, and 1 opens the tab bar with the "Wp_Pending" task set earlier.
		_ProgressDialog.dismiss();
		if (ret == -1) {
			QCHelper.ShowNoInternetMessage(_activity);
		} else if (ret == 0) {
			QCHelper.ShowInformationMessage(_activity,"Some error. Please try again.");
		} else {
			startActivity(new Intent(this, QCTabBarAct.class));
		}
	}
	
	/* SetTaskID Process  */
	/* If no Settings exist, ask for the TabID and set it */
	private void CheckForSettings() {
		// Prompts only while QCHelper.Settings is null. The dialog cannot be cancelled, and it
		// accepts digits only.
		if (QCHelper.Settings == null) {
			try {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);

			alert.setTitle("Set TabID");
			final EditText txtTabID = new EditText(this);
			txtTabID.setHeight(50);
			txtTabID.layout(10, 20, 10, 50);
			txtTabID.setHint("Enter Tablet ID");
			txtTabID.setInputType(InputType.TYPE_CLASS_NUMBER);
			alert.setView(txtTabID);
			alert.setCancelable(false);

			alert.setPositiveButton("Set",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int whichButton) {
							String tabIDSelected = txtTabID.getText().toString();
							// Empty input just closes the dialog without storing an ID, and the
							// prompt appears again only when the activity is next created.
							if (tabIDSelected.length() > 0) {
									SetTabID(tabIDSelected);
								}
							}
					});
			alert.show();
			}
			
			catch (Exception e) {
				e.printStackTrace();
			}	
		}
	}

	private void SetTabID(String tabIDSelected) {
		
		try {
			
			if (QCHelper.Settings == null) {
				QCHelper.Settings = new QCSettings();
			}
			// Integer.valueOf throws for input beyond int range, such as "99999999999". The catch
			// below then prints the error, and nothing is written or started.
			QCHelper.Settings.TabID =Integer.valueOf(tabIDSelected);
			QCHelper.Settings.writeXml();
			// Storing a new ID also requests a full download and opens the tab bar on the QA
			// module.
			QCHelper.GoForDownload = true;
			QCHelper.FullDownload = true;
			QCHelper.TaskSelected="QA";
			startActivity(new Intent(this, QCTabBarAct.class));
		
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Holds the entered ID between CheckAlreadyExists and Done, and TabIdCheck binds it as its
	 * query parameter.
	 */
	private String strTabID;

	/**
	 * Stores the ID, then lets TabIdCheck look it up on the server. The outcome arrives in Done.
	 */
	private void CheckAlreadyExists(String tabIDSelected)
	{
		strTabID=tabIDSelected;
		TabIdCheck ss = new  TabIdCheck();
		Boolean[] inputparams = new Boolean[3];
		inputparams[0] = true;
		inputparams[1] = true;
		inputparams[2] = true;
		ss.execute(inputparams);
	}

	/**
	 * Result codes come from TabIdCheck. 0 means the ID is unused and is saved exactly as SetTabID
	 * does. A positive value means it is taken, and dismissing the message closes this activity.
	 * -1 means there is no connection, and -2 means the query failed, which shows a toast and
	 * closes the activity.
	 */
	private void Done(int ret) {
		if (ret == 0) {
			if (QCHelper.Settings==null)
			QCHelper.Settings = new QCSettings();

			QCHelper.Settings.TabID=Integer.valueOf(strTabID);
			QCHelper.Settings.writeXml();
			QCHelper.GoForDownload = true;
			QCHelper.FullDownload=true;
			QCHelper.TaskSelected="QA";
			startActivity(new Intent(this, QCTabBarAct.class));
			}		
		else if (ret > 0) {
			
			AlertDialog.Builder alertAlready = new AlertDialog.Builder(this);
			alertAlready.setTitle("Set TabID");

			alertAlready.setMessage("This TabID already assigned, cannot use.");
			alertAlready.setCancelable(false);
			alertAlready.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							finish();
						}
					});
			alertAlready.show();
			}
		else if (ret == -1) {
			QCHelper.ShowNoInternetMessage(this);
		}
		else if (ret == -2) {
			Toast.makeText(getApplicationContext(),"Something went wrong !!", Toast.LENGTH_LONG).show();
			finish();
			}
	}
	
	/* To Download the Data of the user specified */
	public class DownloadData extends AsyncTask<Boolean, Integer, Integer> {
		@Override
		protected Integer doInBackground(Boolean... isdownloadall) {
				// The shared connected flag is cleared first and set only once a connection
				// exists, so a failed attempt leaves it false.
				QCHelper.IsConnectedToCentralServer = false;
				Connection con = null;
				try {
					Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
					String ConnURL = QCHelper.GetSQLServerConnectionString();
					con = DriverManager.getConnection(ConnURL);
				} catch (Exception e) {
					return -1;
				}
				if (con != null) {
					try {
						QCHelper.IsConnectedToCentralServer = true;
						Statement stmt = null;
						stmt = con.createStatement();
						
						int prjId = QCHelper.ActiveProject.PID;
						long uID = QCHelper.ActiveUser.uid;
						String SelectQuery;
						String query="";
						boolean isContractor = QCHelper.ActiveUser.IsSubContractor() || QCHelper.ActiveUser.IsMaker();
							if (!isContractor) {
								// Other roles fetch their own permits with a pending extension
								// request. Contractors and makers fetch new or extended permits
								// assigned to them.
								query= "From tblWorkPermits where RaisedBy=" + uID + " And Status='ExtRequested' AND ExtReq='Y'";
							} else { // Contractor = true
								query = "From tblWorkPermits where ContractorID=" + uID + " And (Status='New' OR Status='Extended')";
				        	}
								
						tblHsWpListArrayList hp = new tblHsWpListArrayList(_activity.getApplicationContext());
						// Closed HSE items of the project are copied when each of their six level
						// IDs and their group ID appears in the user's permits. Each ID is matched
						// on its own, so one item can match level IDs taken from different
						// permits. For a contractor with uid 42, every subselect reads "Select
						// Level1ID From tblWorkPermits where ContractorID=42 And (...)".
						SelectQuery ="SELECT * FROM tblHsWorkMain WHERE" +
								" PrjID =" + prjId+
								" AND Status ='Closed'" +
								" AND Level1ID IN (Select Level1ID " + query + ")" +
								" AND Level2ID IN (Select Level2ID " + query + ")" +
								" AND Level3ID IN (Select Level3ID " + query + ")" +
								" AND Level4ID IN (Select Level4ID " + query + ")" +
								" AND Level5ID IN (Select Level5ID " + query + ")" +
								" AND Level6ID IN (Select Level6ID " + query + ")" +
								" AND GroupID IN (Select WPChecklistID " + query + ")";
						ResultSet SelectQRS = stmt.executeQuery(SelectQuery);
						hp.open();
						hp.deleteAllData();
						hp.ExportDBDataToSQLite(SelectQRS);
						hp.close();					
					
						new tblWorkPermits();
						
						if (!isContractor) {
							// The leading space and the PrjID condition let this fragment follow
							// "WHERE" directly, and the workers query below appends it in the same
							// way.
							query = " PrjID =" + prjId + " AND " + 
									"RaisedBy=" + uID + " And (Status='ExtRequested') AND ExtReq='Y'";
								}
							else { // Contractor = true
								query = " PrjID =" + prjId + " AND " + 
										"ContractorID=" + uID + " And (Status='New' OR Status='Extended')";
								}
						SelectQuery = "SELECT * FROM tblWorkPermits WHERE" + query; 
						SelectQRS = stmt.executeQuery(SelectQuery);
						tblWorkPermitsArrayList a = new tblWorkPermitsArrayList(_activity.getApplicationContext());
						a.open();
						a.deleteAllData();
						a.ExportDBDataToSQLite(SelectQRS);
						a.close();
						
									
						// Workers are copied for the same permits that were just exported, through
						// the identical filter.
						SelectQuery = "SELECT * FROM tblWorkers WHERE PrmtID IN (Select PrmtID From tblWorkPermits Where" + query + ")";
						SelectQRS = stmt.executeQuery(SelectQuery);
						tblWorkersArrayList a2 = new tblWorkersArrayList(_activity.getApplicationContext());
						a2.open();
						a2.deleteAllData();
						a2.ExportDBDataToSQLite(SelectQRS);
						a2.close();
						} catch (Exception ex) {
							return 0;
						}
					}
				try {
					con.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}				
				return 1;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			progress[0].intValue();
		}

		@Override
		protected void onPostExecute(Integer result) {
			Download_Done(result);
		}
	}
	
	
	
	/**
	 * Receives the result of GetPermitsAsyncTask and uses the same -1 and 0 codes as
	 * Download_Done. On success it recounts the pending buttons so the new permit rows are
	 * reflected.
	 */
	private void DoneAll(int ret)
	{
		if (ret == -1)
		{
			QCHelper.ShowNoInternetMessage(QCSelectTasksAct.this);
		}
		else if (ret == 0)
		{
			QCHelper.ShowInformationMessage(QCSelectTasksAct.this, "Some unexpected error.");
		}
		else
		{
			RefreshNotifications();
		}
	}
	
	/* Downloads the work permits of the active user */
	public class GetPermitsAsyncTask extends AsyncTask<Boolean,Integer, Integer>{

		/**
		 * Refreshes only the local work permit table, using the same role-based filter as the
		 * second query in DownloadData. The HSE list and worker tables are left as they are.
		 */
		@Override
		protected Integer doInBackground(Boolean... params) {
			QCHelper.IsConnectedToCentralServer = false;
			Connection con = null;
			try {
				Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
				String ConnURL = QCHelper.GetSQLServerConnectionString();
				con = DriverManager.getConnection(ConnURL);

			} catch (Exception e) {
				return -1;
			}

			if (con != null) {
				try {
					Statement stmt = null;
					ResultSet SelectQRS = null;
					stmt = con.createStatement();
					String query = "";
					int prjId = QCHelper.ActiveProject.PID;
					long uID = QCHelper.ActiveUser.uid;
					// Makers are treated like subcontractors and get permits assigned to them that
					// are New or Extended. Every other role gets its own raised permits with an
					// extension requested.
					boolean isContractor = QCHelper.ActiveUser.IsSubContractor() || QCHelper.ActiveUser.IsMaker();
					if (!isContractor) {
						query = " PrjID =" + prjId + " AND " + 
								"RaisedBy=" + uID + " And (Status='ExtRequested') AND ExtReq='Y'";
							} else { // Contractor = true
								query = " PrjID =" + prjId + " AND " + 
										"ContractorID=" + uID + " And (Status='New' OR Status='Extended')";
							}

					String SelectQuery = "SELECT * FROM tblWorkPermits WHERE" + query; 
					stmt.execute(SelectQuery);
					SelectQRS = stmt.executeQuery(SelectQuery);

					tblWorkPermitsArrayList constraints1 = new tblWorkPermitsArrayList(_activity.getApplicationContext());
					constraints1.open();
					constraints1.deleteAllData();
					constraints1.ExportDBDataToSQLite(SelectQRS);
					constraints1.close();	
				
				} catch (Exception e) {
					e.printStackTrace();
					try {
						con.close();
					} catch (SQLException e2) {
						e2.printStackTrace();
					}
					return 0;
				}
				
			}
			try {
				con.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			return 1;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			values [0] = values [0].intValue();
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			DoneAll(result);

		}	
	}
	
	
	/* TabId Check*/
	public class TabIdCheck extends AsyncTask<Boolean,Integer, Integer>{

		/**
		 * Returns 1 when the tablet ID appears in any of the four central work tables, 0 when it
		 * does not or when no row comes back, -1 when the connection fails and -2 when the query
		 * fails.
		 */
		@Override
		protected Integer doInBackground(Boolean... arg0) {
			Connection con = null;
			try {
				Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
				String ConnURL = QCHelper.GetSQLServerConnectionString();
				con = DriverManager.getConnection(ConnURL);

			} catch (Exception e) {
				return -1;
			}
			try {
				PreparedStatement stmt;
			    String SelectQuery="SELECT CASE WHEN EXISTS \r\n"+
			    "  ( SELECT 1 FROM ( SELECT TabID FROM  tblQaWorkMain \r\n"+ 
			    "                    UNION \r\n"+ 
			    "                    SELECT TabID FROM  tblHsWorkMain \r\n"+ 
			    "                    UNION \r\n"+ 
			    "                    SELECT TabID FROM  tblObsWorkMain \r\n"+ 
			    "                    UNION \r\n"+ 
			    "                    SELECT TabID FROM  tblDefects ) As tbl\r\n"+
			    "    WHERE  tbl.TabID = ?) \r\n"+
			    "THEN 1 ELSE 0 END AS ReturnID ";

				stmt = con.prepareStatement(SelectQuery);
				// The ID is bound as a parameter rather than concatenated into the SQL text. UNION
				// merges the TabID values of all four tables before the single comparison.
				stmt.setString(1, strTabID);
				ResultSet SelectQRS = stmt.executeQuery();
				int retunvalue=0;
				if (SelectQRS.next())
				{
					 retunvalue = SelectQRS.getInt("ReturnID");
				}

				return retunvalue;
				
				
			} catch (Exception e) {
				e.printStackTrace();
				return -2;
			}
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			// Hands the code to Done on the UI thread, where the ID is saved or rejected.
			Done(result);
		}
	}
	
}
