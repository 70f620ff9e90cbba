/*
 * Drives the QA inspection form. On creation it fills a category spinner, a checklist-group
 * spinner that depends on the chosen category, and an "intimated to" user spinner, all from the
 * master database. On each resume it either switches tabs, reloads an existing record for editing,
 * or prepares for a new one. Much of its state lives in static fields of QCHelper, such as the
 * active user, the record being edited, the selected location levels and the database path.
 * btnSubmit_click validates the form, writes a new or changed tblQaWorkMain to the project
 * database and then opens QCQAInspectionSubAct.
 */
package com.garbemex.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.garbemex.classes.QCHelper;
import com.garbemex.qcop.m3m2.R;
import com.garbemex.tables.tblChkListCategory;
import com.garbemex.tables.tblChkListCategoryArrayList;
import com.garbemex.tables.tblChkListGroup;
import com.garbemex.tables.tblChkListGroupArrayList;
import com.garbemex.tables.tblChkListItemArrayList;
import com.garbemex.tables.tblCompany;
import com.garbemex.tables.tblQaWorkMain;
import com.garbemex.tables.tblQaWorkMainArrayList;
import com.garbemex.tables.tblUsers;
import com.garbemex.tables.tblUsersArrayList;

import java.sql.SQLException;

public class QCQAInspectionAct extends Activity 
{
	/**
	 * Record being edited or built. It is set from QCHelper.tblQaMain in ShowData or created fresh
	 * in btnSubmit_click for a new inspection, and CheckIfModified compares the form against it.
	 */
	private tblQaWorkMain pMainWork;
	private tblUsersArrayList _intimatedClientUsersArrayList = null;
	/**
	 * Holds "Add" or "Edit", set on each resume and in btnSubmit_click; it decides whether submit
	 * inserts a new record or updates the loaded one.
	 */
	private String AddOrEdit = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qcqainspection);
		try
		{
			// Registers this instance in QCHelper and points the database path at the master
			// database, which holds the checklist tables read below.
			QCHelper.QAInspectionAct = this;
			QCHelper.PathFileDbQCop = QCHelper.PathMasterDbQCop;
			tblChkListGroupArrayList dt = new tblChkListGroupArrayList(this);
			dt.open();
			boolean blStatus = dt.isAnyDataAvailable();
			dt.close();
			// With no checklist group data at all, the main layout is passed to
			// QCHelper.setChildrenEnableDisable with false and none of the spinners are filled.
			if (!blStatus)
			{
				LinearLayout lLayoutMain = (LinearLayout)findViewById(R.id.LLayoutMain);
				QCHelper.setChildrenEnableDisable(lLayoutMain, false);
			}
			else
			{
				// The category spinner must be filled first, because AddItemsForChecklist reads
				// the selected category, which at this point is the "Select" placeholder with ID
				// 0.
				AddItemsToCategory();
				AddItemsForChecklist();
				QCHelper.TextViewSelectedLocation = (TextView)findViewById(R.id.lblHeading);
				QCHelper.UpdateSelectedLocation();
				ChangeLabelNameIntimatedOrAssignedTo();
				AddItemsForIntimateTo();
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	@Override  
	protected void onResume() 
	{  
		super.onResume();
		
		
		// Three exclusive cases, tested in order: returning from the sub screen jumps to tab index
		// 3 of the tab host, an edit request loads the stored record, and anything else sets up a
		// new inspection. Each flag is cleared when used, so the next resume falls through to the
		// add case.
		if (QCHelper.ReturnFromQaSub == true)
		{
			QCHelper.ReturnFromQaSub = false;
			QCHelper.QCTabBarAct.pTabHost.setCurrentTab(3);
		}
		else if (QCHelper.ForQaMainEdit)
		{
			QCHelper.ForQaMainEdit = false;
			AddOrEdit = "Edit";
			ShowData();
		}
		else
		{
			AddOrEdit = "Add";
			SetlblHeading_Snag();
		}
	}
	
	/**
	 * Puts QCHelper.SelectedLevel in the heading, shown as yellow text on a dark green bar.
	 */
	public void SetlblHeading_Snag()
    {
		LinearLayout ll = (LinearLayout)findViewById(R.id.LLHeading);
		TextView lblHeading = (TextView)findViewById(R.id.lblHeading);
		lblHeading.setText(QCHelper.SelectedLevel);
		ll.setBackgroundColor(Color.parseColor("#003300"));
		lblHeading.setTextColor(Color.YELLOW);
    }
	
	private void ChangeLabelNameIntimatedOrAssignedTo()
	{
		TextView lblIntimateTo = (TextView)findViewById(R.id.lblIntimateTo);
		lblIntimateTo.setText("Intimated To");
	}
	
	public void SetChecklistSelectionToSelect()
	{
		Spinner cmbCheckList = (Spinner)findViewById(R.id.cmbCheckList);
		cmbCheckList.setSelection(0);
	}
	
	/**
	 * Returns the form to its empty add state: both spinners are re-enabled (ShowData disables
	 * them) and set to their placeholders, and the text fields are emptied. The intimate-to
	 * spinner is shown and reset only for subcontractor or maker users, the same users for whom
	 * AddItemsForIntimateTo fills it.
	 */
	public void ClearAll()
	{
		Spinner cmbCategory = (Spinner)findViewById(R.id.cmbCategory);
		Spinner cmbCheckList = (Spinner)findViewById(R.id.cmbCheckList);
		EditText txtDwg = (EditText)findViewById(R.id.txtDwg);
		EditText txtWISpec = (EditText)findViewById(R.id.txtWISpec);
		EditText txtLocation = (EditText)findViewById(R.id.txtLocation);
		Spinner cmbIntimateTo = (Spinner)findViewById(R.id.cmbIntimateTo);
		
		cmbCategory.setEnabled(true);
		cmbCategory.setSelection(0);
		cmbCheckList.setEnabled(true);
		cmbCheckList.setSelection(0);
		txtDwg.setText("");
		txtWISpec.setText("");
		txtLocation.setText("");
		
		boolean isSub = QCHelper.ActiveUser.IsSubContractor();
		boolean isClient = QCHelper.ActiveUser.IsMaker();
		if(isSub || isClient) 
		{
			cmbIntimateTo.setVisibility(View.VISIBLE);
			cmbIntimateTo.setSelection(0);
		}
		else
			cmbIntimateTo.setVisibility(View.GONE);
	}
	
	/**
	 * Fills the category spinner from all tblChkListCategory rows and inserts a "Select" entry
	 * with ID 0 at index 0, which btnSubmit_click rejects. A failed query is only printed, and the
	 * placeholder is still added.
	 */
	private void AddItemsToCategory()
	{
		Spinner pSpinner = (Spinner)findViewById(R.id.cmbCategory);
		pSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		{
			// Skips the first callback, which the spinner fires for its initial selection, so the
			// checklist list built in onCreate is not rebuilt at once. Later changes rebuild it
			// only while the spinner is enabled; ShowData disables the spinner after choosing the
			// stored category, so a callback arriving after that does not rebuild the list and
			// drop the selected group.
			boolean IsFirstTime = true;
			@Override
	        public void onItemSelected(AdapterView<?> adapter, View view, int pos, long id) 
	        {
				if (!IsFirstTime && adapter.isEnabled())
				{
					try
		            {
						AddItemsForChecklist();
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
		tblChkListCategoryArrayList cArrList = new tblChkListCategoryArrayList(this);	
		try
		{
			cArrList.open();
			cArrList.querySelectAll();
			cArrList.close();
		}
		catch(SQLException ex)
		{
			ex.printStackTrace();
		}    	
		tblChkListCategory comp = new tblChkListCategory();
		comp.CategoryID = 0;
		comp.CategoryName = "Select";
		cArrList.add(0, comp);

		ArrayAdapter<tblChkListCategory> dataAdapter = new ArrayAdapter<tblChkListCategory>(this, android.R.layout.simple_spinner_item, cArrList);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		pSpinner.setAdapter(dataAdapter);
	}
	
	/**
	 * Rebuilds the checklist spinner for the currently selected category. Each tblChkListGroup
	 * gets its checklist items read by group ID, and a "Select" entry with GroupID 0 is inserted
	 * at index 0. Each call replaces the adapter, so any earlier checklist selection is lost.
	 */
	private void AddItemsForChecklist()
	{
		// Reads must come from the master database even after a submit has switched the path to
		// the project database.
		QCHelper.PathFileDbQCop = QCHelper.PathMasterDbQCop;
		Spinner pSpinner = (Spinner)findViewById(R.id.cmbCheckList);
		Spinner cmbCategory = (Spinner)findViewById(R.id.cmbCategory);
		tblChkListCategory selCat = (tblChkListCategory)cmbCategory.getSelectedItem();
		// Needs the category adapter to be set already; with the placeholder selected this ID is
		// 0.
		int CatID = selCat.CategoryID;
		
		tblChkListGroupArrayList cArrList = new tblChkListGroupArrayList(this);	
		try
		{
			cArrList.open();
			cArrList.GetChklists(CatID);
			cArrList.close();
		}
		catch(SQLException ex)
		{
			ex.printStackTrace();
		}
		
		//Get checklist items also and add items to tblChkListGroup
		for (int i=0; i<cArrList.size(); i++)
		{
			// Items are queried once per group, so for N groups the item table is opened and
			// closed N times.
			tblChkListGroup pChkListGroup = cArrList.get(i);
			int GroupID = pChkListGroup.GroupID;
			
			tblChkListItemArrayList cArrList2 = new tblChkListItemArrayList(this);
			try
			{
				cArrList2.open();
				cArrList2.getChkListItems(this, GroupID);
				cArrList2.close();
			}
			catch(SQLException ex)
			{
				ex.printStackTrace();
			}
			pChkListGroup.ChkListItemsList = cArrList2;
		}
		
		tblChkListGroup comp = new tblChkListGroup();
		comp.GroupID = 0;
		comp.GroupName = "Select";
		cArrList.add(0, comp);		
		ArrayAdapter<tblChkListGroup> dataAdapter = new ArrayAdapter<tblChkListGroup>(this, android.R.layout.simple_spinner_item, cArrList);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		pSpinner.setAdapter(dataAdapter);
	}
	
	/**
	 * Loads QCHelper.tblQaMain into the form for editing. The order matters: the category is
	 * selected first, then AddItemsForChecklist rebuilds the checklist list for that category, and
	 * only then can the stored GroupID be found in it. Each spinner is matched by ID, and if no
	 * entry matches, its selection stays as it was.
	 */
	private void ShowData()
	{
		Spinner cmbCategory = (Spinner)findViewById(R.id.cmbCategory);
		Spinner cmbCheckList = (Spinner)findViewById(R.id.cmbCheckList);
		
		pMainWork = QCHelper.tblQaMain;
		
		EditText txtDwg = (EditText)findViewById(R.id.txtDwg);
		EditText txtWISpec = (EditText)findViewById(R.id.txtWISpec);
		EditText txtLocation = (EditText)findViewById(R.id.txtLocation);
		
		txtDwg.setText(pMainWork.DwgNo);
		txtWISpec.setText(pMainWork.WI_Spec);
		txtLocation.setText(pMainWork.Location1);
		
		for (int i=0; i<cmbCategory.getCount(); i++)
		{
			tblChkListCategory pCheckListCategory = (tblChkListCategory)cmbCategory.getItemAtPosition(i);
			if (pCheckListCategory.CategoryID == pMainWork.CategoryID)
			{
				cmbCategory.setSelection(i);
				break;
			}
		}
		
		AddItemsForChecklist();
		
		for (int i=0; i<cmbCheckList.getCount(); i++)
		{
			tblChkListGroup pCheckList = (tblChkListGroup)cmbCheckList.getItemAtPosition(i);
			if (pCheckList.GroupID == pMainWork.GroupID)
			{
				cmbCheckList.setSelection(i);
				break;
			}
		}	
		// Category and checklist cannot be changed on an existing record; ClearAll re-enables
		// them.
		cmbCategory.setEnabled(false);
		cmbCheckList.setEnabled(false);
			    	
    	// This spinner only gets an adapter for subcontractor or maker users, so for other users
    	// getCount is 0 and the loop does nothing.
    	Spinner cmbIntimateTo = (Spinner)findViewById(R.id.cmbIntimateTo);    	
    	for (int i=0; i<cmbIntimateTo.getCount(); i++)
    	{
			tblUsers pUser = (tblUsers)cmbIntimateTo.getItemAtPosition(i);
			if (pUser.uid == pMainWork.IntimatedTo)
    		{
    			cmbIntimateTo.setSelection(i);
    			break;
    		}
    	}	
	}
	
	/**
	 * Fills the intimate-to spinner with QCHelper.CheckerUsersArrayList for subcontractor or maker
	 * users, and the empty list created first is then replaced. Other users get no adapter.
	 */
	private void AddItemsForIntimateTo()
	{
		final Spinner pSpinner = (Spinner)findViewById(R.id.cmbIntimateTo);
		
		pSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		{
			// As in the category listener, the first callback is ignored. Later ones store the
			// selected user's uid, or a tblCompany's compID for any other object, as the spinner's
			// tag.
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
		        		else
		        		{
		        			tblCompany pTblCompany = (tblCompany)pObj;
							if (pTblCompany != null)
			                	pSpinner.setTag(pTblCompany.compID);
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
		
		boolean isSub = QCHelper.ActiveUser.IsSubContractor();
		boolean isClient = QCHelper.ActiveUser.IsMaker();   	
    	_intimatedClientUsersArrayList = new tblUsersArrayList();
    	if (isSub || isClient)
    	{
    		_intimatedClientUsersArrayList = QCHelper.CheckerUsersArrayList;
    		ArrayAdapter<tblUsers> dataAdapter = new ArrayAdapter<tblUsers>(this, android.R.layout.simple_spinner_item, _intimatedClientUsersArrayList);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            pSpinner.setAdapter(dataAdapter);
    	}
    	
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.qcqainspection, menu);
		return true;
	}
	
	/**
	 * Validation runs in a fixed order and stops at the first failure with a toast: category,
	 * checklist group, intimated user (subcontractor or maker only), tablet ID, location (skipped
	 * when QCHelper.IsDebug is set), drawing number, then WI spec. For example, an empty Dwg field
	 * with everything else set shows "Please enter 'Dwg.N' value!" and nothing is saved.
	 */
	public void btnSubmit_click(View v) throws Exception
	{
		boolean isSub = QCHelper.ActiveUser.IsSubContractor();
		boolean isClient = QCHelper.ActiveUser.IsMaker();
		
		Spinner cmbCategory = (Spinner)findViewById(R.id.cmbCategory);
		Spinner cmbCheckList = (Spinner)findViewById(R.id.cmbCheckList);
			
		EditText txtDwg = (EditText)findViewById(R.id.txtDwg);
		EditText txtWISpec = (EditText)findViewById(R.id.txtWISpec);
		EditText txtLocation = (EditText)findViewById(R.id.txtLocation);
		Spinner cmbIntimateTo = (Spinner)findViewById(R.id.cmbIntimateTo);
		
		String DwgNos = "";
		String WISpecs = "";
	
		DwgNos = txtDwg.getText().toString().trim();
		WISpecs = txtWISpec.getText().toString().trim();
		
		// Position 0 is the "Select" placeholder in both spinners.
		int pos = cmbCategory.getSelectedItemPosition();
		if (pos == 0)
		{
			Toast.makeText(getApplicationContext(), "Please select a category", Toast.LENGTH_SHORT).show();
        	return;
		}
		pos = cmbCheckList.getSelectedItemPosition();
		if (pos == 0)
        {
        	Toast.makeText(getApplicationContext(), "Please select a check list group", Toast.LENGTH_SHORT).show();
        	return;
        }
		
		tblUsers pUser = null;
		if (isSub || isClient)
		{
			pUser = (tblUsers)cmbIntimateTo.getSelectedItem();
        	if (pUser == null)
        	{
        		Toast.makeText(getApplicationContext(), "Please select Intimated / Assigned User", Toast.LENGTH_SHORT).show();
        		return;
        	}
		}
						
		// A TabID of 0 counts as not set; the value is stored on the record below.
		if (QCHelper.Settings == null || QCHelper.Settings.TabID == 0)
		{
			Toast.makeText(getApplicationContext(), "Enter 'Tablet ID' and 'Save Settings' in 'SETTINGS' tab", Toast.LENGTH_SHORT).show();
			return;
		}

		if(!QCHelper.IsDebug)
			if(QCHelper.level1ID == 0 )
		{
			Toast.makeText(getApplicationContext(), "Please select a location from 'SELECT LOCATION' tab", Toast.LENGTH_SHORT).show();
			return;
		}
		if(DwgNos.equals(""))
		{
			Toast.makeText(getApplicationContext(), "Please enter 'Dwg.N' value!", Toast.LENGTH_SHORT).show();
			return;
		}
		if(WISpecs.equals(""))
		{
			Toast.makeText(getApplicationContext(), "Please enter 'WI Spec' value!", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Covers a submit made while the edit flag is still set, since onResume normally clears
		// it.
		if (QCHelper.ForQaMainEdit)
		{
			AddOrEdit = "Edit";
			QCHelper.ForQaMainEdit = false;
		}
		// From here on, reads and writes go to the project database; AddItemsForChecklist switches
		// back to the master database.
		QCHelper.PathFileDbQCop = QCHelper.PathProjectDbQCop;
		if (AddOrEdit.equals("Add"))
		{
			// Only subcontractor or maker users may create a new inspection, while other users can
			// still submit edits.
			if (isSub || isClient)
				{}
			else
			{
				//non subcontractor and non client
				Toast.makeText(getApplicationContext(), "No permission to raise an inspection." , Toast.LENGTH_SHORT).show();
				return;
			}
			pMainWork = new tblQaWorkMain();
			// Max IDs are refreshed before the next main ID is taken. After the insert, QaMaxID is
			// set to this MainID and written back with UpdateMaxIDs.
			QCHelper.tblMaxIDs = QCHelper.GetMaxIDs(this);
			int MainID = QCHelper.GetNextMainID(this, "QA"); 
			pMainWork.MainID = MainID;
			pMainWork.Status = "New";
			pMainWork.NewRec = "Yes";
			pMainWork.Cycle = 0;
			tblChkListCategory chkListCategory = (tblChkListCategory)cmbCategory.getSelectedItem();
			tblChkListGroup chkList = (tblChkListGroup)cmbCheckList.getSelectedItem();
				
			pMainWork.PrjID = QCHelper.ActiveProject.PID;
			pMainWork.CategoryID = chkListCategory.CategoryID;
			pMainWork.GroupID = chkList.GroupID;
			
			pMainWork.OrigDate = QCHelper.GetCurrentDateTime();
			pMainWork.ChkListItemName = chkList.GroupName;
			pMainWork.RaisedBy = (int)QCHelper.ActiveUser.uid;
		}
		else
		{
			AddOrEdit = "Edit";
		}
		
		// This check must run before the fields below are overwritten, because it compares the
		// form against the values still held in pMainWork. For a new record the result is not
		// used.
		boolean blFlag = CheckIfModified();
		
		// Contractor and intimated user are set only for subcontractor or maker users, on both new
		// and edited records. pUser is non-null here because validation returned on null.
		if (isSub || isClient)
		{
			pMainWork.Contractor = QCHelper.ActiveUser.CompanyID;
			pMainWork.IntimatedTo = (int)pUser.uid;
		}
		
		pMainWork.DwgNo = txtDwg.getText().toString();
		pMainWork.WI_Spec = txtWISpec.getText().toString();
		pMainWork.Location1 = txtLocation.getText().toString();
		pMainWork.ChkdBy = (int)QCHelper.ActiveUser.uid;
		pMainWork.ChkdDate = QCHelper.GetCurrentDateTime();
					
		// Also stamps the tablet ID and the six level IDs from the current location selection onto
		// the saved record.
		pMainWork.TabID = QCHelper.Settings.TabID;
		UpdateLevelIdsNew(pMainWork);
		pMainWork.isExiting = true;
				
		// The record and checklist name are shared through QCHelper with the sub screen opened
		// below.
		QCHelper.tblQaMain = pMainWork;
		QCHelper.SelectedCheckList = pMainWork.ChkListItemName; 	
				
		// New records are inserted. Edited ones are written only when something changed, with
		// Modified set to "Yes"; an unchanged edit saves nothing and shows no toast, but the sub
		// screen still opens.
		if (AddOrEdit.equals("Add"))
		{
			tblQaWorkMainArrayList cArrList = new tblQaWorkMainArrayList(this);
			cArrList.open();
			cArrList.AddQaWorkMain(pMainWork);
			cArrList.close();
			QCHelper.tblMaxIDs.QaMaxID = pMainWork.MainID;
			QCHelper.UpdateMaxIDs(this);
			Toast.makeText(getApplicationContext(), "Data has been submitted successfully!" , Toast.LENGTH_SHORT).show();
		}
		else if (blFlag)
		{
			pMainWork.Modified = "Yes";
			tblQaWorkMainArrayList cArrList = new tblQaWorkMainArrayList(this);
			cArrList.open();
			cArrList.UpdateQaWorkMain(pMainWork);
			cArrList.close();
			Toast.makeText(getApplicationContext(), "Data has been submitted successfully!" , Toast.LENGTH_SHORT).show();
		}

		Intent intent = new Intent(QCQAInspectionAct.this, QCQAInspectionSubAct.class);
		startActivity(intent);		
	}

	/**
	 * Returns true when the trimmed drawing, WI spec or location text differs from pMainWork, or,
	 * for subcontractor or maker users, when the selected user's uid differs from IntimatedTo.
	 * Example: a stored DwgNo "A-10" and a field holding "A-10 " trim to equal, so no change is
	 * found, while "A-11" returns true.
	 */
	private boolean CheckIfModified()
	{
		EditText txtDwg = (EditText)findViewById(R.id.txtDwg);
		EditText txtWISpec = (EditText)findViewById(R.id.txtWISpec);
		EditText txtLocation = (EditText)findViewById(R.id.txtLocation);
		Spinner cmbIntimateTo = (Spinner)findViewById(R.id.cmbIntimateTo);
		
		String DwgNos = "", WISpecs = "", Locatn = "";

		DwgNos = txtDwg.getText().toString().trim();
		WISpecs = txtWISpec.getText().toString().trim();
	
		
		Locatn = txtLocation.getText().toString().trim();
			
		boolean isSub = QCHelper.ActiveUser.IsSubContractor();
		boolean isClient = QCHelper.ActiveUser.IsMaker();	
		tblUsers pUser = null;
		boolean IntimToDifferent = false;
		if (isSub || isClient)
		{
			pUser = (tblUsers)cmbIntimateTo.getSelectedItem();
    		if ((int)pUser.uid != pMainWork.IntimatedTo)
    			IntimToDifferent = true;
		}
		return DwgNos.equals(pMainWork.DwgNo)==false || WISpecs.equals(pMainWork.WI_Spec)==false ||
           Locatn.equals(pMainWork.Location1)==false ||
         IntimToDifferent;
	}
	
	/**
	 * Copies QCHelper's six level IDs onto the record; level1ID is the one btnSubmit_click checks
	 * for 0.
	 */
	private void UpdateLevelIdsNew(tblQaWorkMain pWorkMain)
	{
		pWorkMain.Level1ID = QCHelper.level1ID;
		pWorkMain.Level2ID = QCHelper.Level2ID;
		pWorkMain.Level3ID = QCHelper.Level3ID;
		pWorkMain.Level4ID = QCHelper.Level4ID;
		pWorkMain.Level5ID = QCHelper.Level5ID;
		pWorkMain.Level6ID = QCHelper.Level6ID;
	}
}
