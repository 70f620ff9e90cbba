/*
 * Lets the user pick a contractor user to reassign the NC record held in QCHelper.tblNcMain to,
 * and saves that choice. The spinner is refilled from QCHelper.ContractorUsersArrayList on every
 * resume. btnReAssign_click stamps the record, updates it in the project database and closes the
 * screen.
 */
package com.garbemex.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.garbemex.classes.QCHelper;
import com.garbemex.qcop.m3m2.R;
import com.garbemex.tables.tblNcWorkMain;
import com.garbemex.tables.tblNcWorkMainArrayList;
import com.garbemex.tables.tblUsers;
import com.garbemex.tables.tblUsersArrayList;

import java.sql.SQLException;

public class QCReassignAct extends Activity 
{
	/**
	 * Captured from QCHelper.tblNcMain when the activity object is constructed, so a later
	 * reassignment of that static field does not change which record is saved here.
	 */
	private tblNcWorkMain tbl = QCHelper.tblNcMain;
	private tblUsersArrayList _ReAssignUsersArrayList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ncreassign);
	}
	
	@Override  
	protected void onResume() 
	{  
		super.onResume();
		
		AddItemsForReAssignTo();
	}
	
	private void AddItemsForReAssignTo()
	{
		final Spinner pSpinner = (Spinner)findViewById(R.id.cmbNcReAssignTo);
		
		pSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		{
			// The first callback, fired for the initial selection, is ignored; later selections
			// store the user's uid as the spinner's tag.
			boolean IsFirstTime = true;
			@Override
	        public void onItemSelected(AdapterView<?> adapter, View view, int pos, long id) 
	        {
				if (!IsFirstTime)
				{
					try
		            {
						Object pObj = pSpinner.getSelectedItem();  
		        		if (pObj instanceof tblUsers)
		        		{
		        			tblUsers pUser = (tblUsers)pObj;
		        			if (pUser != null)
		                    	pSpinner.setTag(pUser.uid);
		        		}
		            }
		            catch(Exception ex)
		            {
		            	ex.printStackTrace();
		            }
				}
				IsFirstTime = false;
			}    
	        public void onNothingSelected(AdapterView<?> adapter) 
	        {
			}    
		});
		

    	_ReAssignUsersArrayList = new tblUsersArrayList();
    	// The list from QCHelper is used as the adapter's data, and the empty list created on the
    	// line above is discarded.
    	_ReAssignUsersArrayList = QCHelper.ContractorUsersArrayList;
    	ArrayAdapter<tblUsers> dataAdapter = new ArrayAdapter<tblUsers>(this, android.R.layout.simple_spinner_item, _ReAssignUsersArrayList);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        pSpinner.setAdapter(dataAdapter);
	}
	
	/**
	 * Does nothing if no user is selected, for example when the contractor list is empty.
	 * Otherwise the record is marked confirmed and modified and written to the project database.
	 * The screen closes only if the update does not throw SQLException; if it does, the screen
	 * stays open.
	 */
	public void btnReAssign_click(View v)
	{
		QCHelper.PathFileDbQCop = QCHelper.PathProjectDbQCop;
		Spinner cmbReAssignTo = (Spinner)findViewById(R.id.cmbNcReAssignTo);
		tblUsers selUser = (tblUsers)cmbReAssignTo.getSelectedItem();
		if (selUser == null)
			return;
		tbl.ChkdBy = (int)QCHelper.ActiveUser.uid;
		tbl.ChkdDate = QCHelper.GetCurrentDateTime();
		tbl.ReAssignedTo = (int)selUser.uid;
		tbl.Contractor = selUser.CompanyID;
		tbl.Confirmed = "Yes";
		tbl.Modified = "Yes";
		
		
		try
		{
			tblNcWorkMainArrayList cArrList = new tblNcWorkMainArrayList(this);
			cArrList.open();
			cArrList.UpdateWorkMain(tbl);
			cArrList.close();
			finish();
		}
		catch(SQLException ex)
		{
			ex.printStackTrace();
		}
	}
}
