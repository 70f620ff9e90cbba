/*
 * Reassigns the defect held in QCHelper.tblSnag to a user picked from a spinner filled with
 * QCHelper.ContractorUsersArrayList. The button handler stamps the defect with the active user,
 * the current time, the picked user's company and uid, and a modified flag of "Y". It then saves
 * the record with UpdateWork, writes an audit-trail entry and closes the screen.
 */
package com.garbemex.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.garbemex.classes.QCHelper;
import com.garbemex.qcop.m3m2.R;
import com.garbemex.tables.tblDefAuditTrailArrayList;
import com.garbemex.tables.tblDefects;
import com.garbemex.tables.tblDefectsArrayList;
import com.garbemex.tables.tblUsers;
import com.garbemex.tables.tblUsersArrayList;

import java.sql.SQLException;

public class QCSnagReAssignAct extends Activity {

	private tblDefects tbl;

	private tblUsersArrayList _ReAssignUsersArrayList = null;
	
	/**
	 * Keeps a reference to QCHelper.tblSnag at construction, so that field must be set before this
	 * activity is launched; later changes to the object are visible here.
	 */
	public QCSnagReAssignAct(){
		this.tbl = QCHelper.tblSnag;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_snagreassign);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The spinner is refilled on every resume, so it reflects the current contents of the
		// shared user list.
		AddItemsForReAssignTo();
	}
	
	private void AddItemsForReAssignTo() {
		final Spinner pSpinnerReAssignTo = (Spinner)findViewById(R.id.cmbSnagReAssignTo);

		pSpinnerReAssignTo.setOnItemSelectedListener(new OnItemSelectedListener() {
			boolean isFirstTime = true;
			
		    @Override
		    public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
		    	isFirstTime = false;
		    }

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {}
		});
		_ReAssignUsersArrayList = new tblUsersArrayList();

		try {
			// The spinner shows the shared contractor list directly; ArrayAdapter displays each
			// user through its toString.
			_ReAssignUsersArrayList = QCHelper.ContractorUsersArrayList;
			
	        ArrayAdapter<?> pSpinnerArrayAdapterReAssignTo = new ArrayAdapter<tblUsers>(this,
	                android.R.layout.simple_spinner_item, _ReAssignUsersArrayList);

	        // Drop down layout style - list view with radio button
	        pSpinnerArrayAdapterReAssignTo.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	
	        pSpinnerReAssignTo.setAdapter(pSpinnerArrayAdapterReAssignTo);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
        
	}

	public void btnSnagReAssign_click(View v) {
		QCHelper.PathFileDbQCop = QCHelper.PathProjectDbQCop;
		
		Spinner pSpinnerReAssignTo = (Spinner) findViewById(R.id.cmbSnagReAssignTo);
		tblUsers selectedUser = (tblUsers) pSpinnerReAssignTo.getSelectedItem();
		// getSelectedItem returns null when the list is empty, and then nothing is changed.
		if (selectedUser == null) {
			return;
		}
		
		// The person doing the reassignment is recorded as the checker; the picked user becomes
		// the new assignee.
		tbl.ChkdUser = QCHelper.ActiveUser.FirstName + " " + QCHelper.ActiveUser.LastName;
		tbl.UID = (int) QCHelper.ActiveUser.uid;
		tbl.ChkdDate = QCHelper.GetCurrentDateTime();
		tbl.Contractor = selectedUser.CompanyID;
		tbl.ReAssignedTo = (int) selectedUser.uid;
		tbl.Modified = "Y";
			
		tblDefectsArrayList phArrl;

		try {
			phArrl = new tblDefectsArrayList(this);
			
			phArrl.open();
			phArrl.UpdateWork(tbl);
			phArrl.close();
			
			// The audit entry is written only after UpdateWork succeeds; a SQLException skips the
			// audit entry and leaves the screen open.
			AddAuditTrail(tbl);
			
			QCSnagReAssignAct.this.finish();
		} catch (SQLException e) {
			e.printStackTrace();
		}  
	}
	
	public void AddAuditTrail(tblDefects tbl) {
		QCHelper.PathFileDbQCop = QCHelper.PathProjectDbQCop;
		tblDefAuditTrailArrayList tblPHPArrl;

		try {
			tblPHPArrl = new tblDefAuditTrailArrayList(this);
			
			tblPHPArrl.open();
			tblPHPArrl.addAuditTrial(tbl);
			tblPHPArrl.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
