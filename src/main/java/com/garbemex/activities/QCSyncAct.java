/*
 * Handles syncing between this device and the central server. On resume it shows the tablet id
 * and, when QCHelper.FullDownload is set, checks and locks all four download checkboxes. Connect
 * tries the server and, on success, fills the project spinner with a "Select" placeholder at the
 * top. Download checks for a connection, a real project and at least one ticked checkbox, then
 * uploads local changes before downloading the chosen parts. Sync uploads all data. Both Download
 * and Sync set QCHelper.SyncMod to "ALL" first.
 */
package com.garbemex.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.garbemex.classes.QCDownloadData;
import com.garbemex.classes.QCHelper;
import com.garbemex.classes.QCUploadData;
import com.garbemex.qcop.m3m2.R;
import com.garbemex.tables.tblProject;

import java.sql.SQLException;
import java.util.concurrent.ExecutionException;

public class QCSyncAct extends Activity {
	/**
	 * Created once in onCreate, so it exists before any button handler runs.
	 */
	public ProgressDialog _ProgressDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qcsync);
		
		_ProgressDialog = new ProgressDialog(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ShowTabID();
		// Runs on every resume, but acts only while QCHelper.FullDownload is true.
		ChkFullDownload();
	}
	
	private void ShowTabID() {
		try {
			TextView txtTabID = (TextView) findViewById(R.id.txtTabID);
			txtTabID.setText(String.valueOf(QCHelper.Settings.TabID));

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void ChkFullDownload() {
		// A full download forces every category on and disables the boxes so none can be unticked.
		if (QCHelper.FullDownload == true) {
			CheckBox chkDownloadUsersInfo = (CheckBox) findViewById(R.id.chkDownloadUsersInfo);
			CheckBox chkDownloadCheckListInfo = (CheckBox) findViewById(R.id.chkDownloadCheckListInfo);
			CheckBox chkDownloadLevelsInfo = (CheckBox) findViewById(R.id.chkDownloadLevelsInfo);
			CheckBox chkDownloadInspInfo = (CheckBox) findViewById(R.id.chkDownloadInspInfo);
			
			chkDownloadUsersInfo.setChecked(true);
			chkDownloadCheckListInfo.setChecked(true);
			chkDownloadLevelsInfo.setChecked(true);
			chkDownloadInspInfo.setChecked(true);
			
			chkDownloadUsersInfo.setEnabled(false);
			chkDownloadCheckListInfo.setEnabled(false);
			chkDownloadLevelsInfo.setEnabled(false);
			chkDownloadInspInfo.setEnabled(false);
			
			// Clearing the flag makes this apply once; nothing in this class re-enables the boxes
			// for this activity instance.
			QCHelper.FullDownload = false;
		}
	}

	private void AddProjectsForDownload() {
		final Spinner pSpinnerDownload = (Spinner)findViewById(R.id.cmbProjectDownload);

		pSpinnerDownload.setOnItemSelectedListener(new OnItemSelectedListener() {
			// The first onItemSelected call is skipped, so the placeholder selected when the
			// adapter is set is not stored; later picks replace
			// QCHelper.SelectedProjectToDownload.
			boolean isFirstTime = true;
			
		    @Override
		    public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
		    	if (isFirstTime != true){
		    		try {
	                	Object objSelected = pSpinnerDownload.getSelectedItem();
	                	if (objSelected instanceof tblProject){
	                		QCHelper.SelectedProjectToDownload = (tblProject)objSelected;
	                        Log.v("QCHelper.SelectedProjectToDownload", ""+QCHelper.SelectedProjectToDownload.PID);
	                	}
	                } catch (Exception ex) {
	                	ex.printStackTrace();
	                }
                }
            	isFirstTime = false;
		    }

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {}
		});
		
		// If the shared list is null, the spinner gets no adapter, and Download then sees no
		// selection and asks to connect.
		if (QCHelper.AllProjectsArrayListToDownload != null) {
			tblProject pTemp = new tblProject();
			pTemp.PID  = 0;
			pTemp.ProjectName  = "Select";
			
			// The placeholder has PID 0 and is inserted into the shared list itself at index 0, so
			// it becomes the initial selection.
			QCHelper.AllProjectsArrayListToDownload.add(0, pTemp);
			
	        ArrayAdapter<tblProject> pSpinnerArrayAdapter = new ArrayAdapter<tblProject>(this, 
	                android.R.layout.simple_spinner_item, QCHelper.AllProjectsArrayListToDownload);
	 
	        pSpinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        pSpinnerDownload.setAdapter(pSpinnerArrayAdapter);
		}
    }
	
	public void btnConnectToCentralServer_click(View v) throws SQLException, InstantiationException, IllegalAccessException, ClassNotFoundException, InterruptedException, ExecutionException {
		QCDownloadData qcDownloadData = new QCDownloadData(QCSyncAct.this, false);
		// Returns when the connection attempt has set IsConnectedToCentralServer.
		qcDownloadData.TryConnectToCentralServer();
        
		// The flag read here is the one the connection attempt just set.
		if (QCHelper.IsConnectedToCentralServer) {
			AddProjectsForDownload();
			Toast.makeText(getApplicationContext(), "Successfully connected to central server!", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(getApplicationContext(), "Cannot connect to central server! "+
					"Please check your internet connection!", Toast.LENGTH_SHORT).show();
		}
	}
	
	public void btnDownload_click(View v) {
		final Spinner pSpinnerDownload = (Spinner)findViewById(R.id.cmbProjectDownload);
		Object objSelected = pSpinnerDownload.getSelectedItem();
		
		// No selection also means the spinner was never filled, so both cases get the same prompt.
		if (!QCHelper.IsConnectedToCentralServer || objSelected == null) {
			Toast.makeText(getApplicationContext(), "Please connect to central server first!", 
					Toast.LENGTH_SHORT).show();
		} else {
			// The placeholder is recognised by its string form, "Select".
			if (objSelected.toString().equals("Select")) {
				Toast.makeText(getApplicationContext(), "Please select Project!", 
						Toast.LENGTH_SHORT).show();
			} else {
				CheckBox chkDownloadUsersInfo = (CheckBox) findViewById(R.id.chkDownloadUsersInfo);
				CheckBox chkDownloadCheckListInfo = (CheckBox) findViewById(R.id.chkDownloadCheckListInfo);
				CheckBox chkDownloadLevelsInfo = (CheckBox) findViewById(R.id.chkDownloadLevelsInfo);
				CheckBox chkDownloadInspInfo = (CheckBox) findViewById(R.id.chkDownloadInspInfo);
				
				boolean isDownloadUsers = chkDownloadUsersInfo.isChecked();
				boolean isDownloadCheckList = chkDownloadCheckListInfo.isChecked();
				boolean isDownloadLevels = chkDownloadLevelsInfo.isChecked();
				boolean isDownloadInsp = chkDownloadInspInfo.isChecked();
				
				// At least one category must be ticked; for example, all four unticked gives the
				// prompt and no transfer.
				if (!isDownloadUsers && !isDownloadCheckList && !isDownloadLevels && !isDownloadInsp) {
					Toast.makeText(getApplicationContext(), "Please select atleast one checkbox!", 
							Toast.LENGTH_SHORT).show();
				} else {
					// allow network access on the main thread
					StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					        .permitAll().build();
					// The relaxed policy applies to the calling thread, which is the UI thread
					// here, and stays in effect after this handler returns.
					StrictMode.setThreadPolicy(policy);
					// upload local changes before downloading, for every module
					QCHelper.SyncMod = "ALL";
					QCUploadData qcUploadData = new QCUploadData(QCSyncAct.this);
					// Passes the picked project and the four flags so the upload runs before the
					// requested download.
					qcUploadData.UploadBforeDownload(
						(tblProject)objSelected, isDownloadUsers, isDownloadCheckList, isDownloadLevels, isDownloadInsp);
				}
			}
		}
	}
	
	public void btnSyncData_click(View v)  {
		// the task menu's sync leaves SyncMod empty; this tab syncs every module
		QCHelper.SyncMod = "ALL";
		// Uploads local data for every module without downloading anything.
		QCUploadData qcUploadData = new QCUploadData(QCSyncAct.this);
		qcUploadData.uploadAllData();
	}
	
	public void navigateToLoginAct() {
		startActivity(new Intent(this,QCLoginAct.class));
		// Finishing removes this screen from the back stack, so Back from login does not return
		// here.
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.qcsync, menu);
		// Returning true lets the inflated menu be shown.
		return true;
	}
}
