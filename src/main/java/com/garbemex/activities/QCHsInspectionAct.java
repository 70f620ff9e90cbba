/*
 * Screen for raising a new health-and-safety inspection or editing the header of an existing one
 * before moving on to its sub items. onCreate fills the category, checklist and intimated-to
 * spinners from the master database, and onResume then chooses between add mode, edit mode
 * (ShowData loads QCHelper.tblHsMain) and returning from the sub screen. btnHsSubmit_click
 * validates the selections, fills the record, switches QCHelper.PathFileDbQCop to the project
 * database, then inserts or updates the record and opens QCHsInspectionSubAct. Much state is
 * shared through QCHelper statics: the active user's role, the selected location levels, tablet
 * settings and the current record.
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
import com.garbemex.tables.tblCompany;
import com.garbemex.tables.tblHsWorkMain;
import com.garbemex.tables.tblHsWorkMainArrayList;
import com.garbemex.tables.tblHseCategory;
import com.garbemex.tables.tblHseCategoryArrayList;
import com.garbemex.tables.tblHseGroup;
import com.garbemex.tables.tblHseGroupArrayList;
import com.garbemex.tables.tblHseItemArrayList;
import com.garbemex.tables.tblUsers;
import com.garbemex.tables.tblUsersArrayList;

import java.sql.SQLException;

public class QCHsInspectionAct extends Activity {
	/**
	 * Record being edited: set from QCHelper.tblHsMain in ShowData, or created fresh in
	 * btnHsSubmit_click in add mode.
	 */
	private tblHsWorkMain pMainWork;
	private tblUsersArrayList _intimatedClientUsersArrayList =null;
	/**
	 * Either "Add" or "Edit", set in onResume; the empty initial value is replaced before the
	 * submit button can be used.
	 */
	private String AddOrEdit="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qchsinspection);
		
		try{
			//Enable disable according to data availability
			QCHelper.HsInspectionAct=this;		
			
			// Lookup tables live in the master database, so the helper's database path must point
			// there before any list is opened.
			QCHelper.PathFileDbQCop=QCHelper.PathMasterDbQCop;
			tblHseGroupArrayList myHseGroupAList = new tblHseGroupArrayList(this);
			myHseGroupAList.open();
			boolean hasData=myHseGroupAList.isAnyDataAvailable();
			myHseGroupAList.close();
			
			// With no checklist groups in the master database, every child of the main layout is
			// disabled and the spinners are never populated.
			if(hasData==false){
				LinearLayout ll=(LinearLayout)findViewById(R.id.HsLLayoutMain);
				QCHelper.setChildrenEnableDisable(ll,false);
				return;
			}else{
				//For Category spinner
				AddItemsToCategory();
				
				//For checklist spinner
				AddItemsForChecklist();
				
				//Set heading
				QCHelper.TextViewSelectedLocation=((TextView)findViewById(R.id.lblHsHeading));
				QCHelper.UpdateSelectedLocation();
				
				ChangeLabelNameIntimatedOrAssignedTo();
				
				//Intimated to
				AddItemsForIntimateTo();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Three mutually exclusive cases: coming back from the sub screen jumps the tab host to
		// tab index 3, an edit request loads the stored record, and anything else starts a fresh
		// add. The edit flag is cleared as it is used, so the next resume falls back to add.
		if(QCHelper.ReturnFromHsSub==true){
			QCHelper.ReturnFromHsSub=false;
			QCHelper.QCTabBarAct.pTabHost.setCurrentTab(3);
		}else if(QCHelper.ForHsMainEdit==true){
			QCHelper.ForHsMainEdit=false;
			AddOrEdit="Edit";
			
			ShowData();
		}else{
			AddOrEdit="Add";
			SetlblHeading_Snag();
		}
	}
	
	public void SetlblHeading_Snag(){
		LinearLayout ll=(LinearLayout)findViewById(R.id.LLHsHeading);
		TextView lbl=(TextView)findViewById(R.id.lblHsHeading);
		// The heading shows the location level currently selected in QCHelper, in yellow on a dark
		// green band.
		lbl.setText(QCHelper.SelectedLevel);
		ll.setBackgroundColor(Color.parseColor("#003300"));	
		lbl.setTextColor(Color.YELLOW);
		
	}
	
	private void ChangeLabelNameIntimatedOrAssignedTo(){
		TextView lbl=(TextView)findViewById(R.id.lblHsIntimateTo);
		lbl.setText("Intimated To");
	}
	
	public void SetChecklistSelectionToSelect(){
		Spinner cmbHsCheckList=(Spinner)findViewById(R.id.cmbHsCheckList);
		cmbHsCheckList.setSelection(0);
	}
	
	/**
	 * Resets the form for a new entry and re-enables the category and checklist spinners, which
	 * ShowData disables in edit mode.
	 */
	public void ClearAll(){
		Spinner cmbHsCategory=(Spinner)findViewById(R.id.cmbHsCategory);
		Spinner cmbHsCheckList=(Spinner)findViewById(R.id.cmbHsCheckList);
		EditText txtLocation=(EditText)findViewById(R.id.txtHsLocation);
		Spinner cmbHsIntimateTo=(Spinner)findViewById(R.id.cmbHsIntimateTo);
		
		cmbHsCategory.setEnabled(true);
		cmbHsCategory.setSelection(0);
		cmbHsCheckList.setEnabled(true);
		cmbHsCheckList.setSelection(0);
		txtLocation.setText("");
		
		boolean IsContractor=QCHelper.ActiveUser.IsSubContractor();
		boolean IsMaker=QCHelper.ActiveUser.IsMaker();

		// Only subcontractors and makers choose an intimated user, so clients have the spinner
		// removed from the layout rather than just hidden.
		if(IsContractor==true || IsMaker==true){
			cmbHsIntimateTo.setVisibility(View.VISIBLE);
			cmbHsIntimateTo.setSelection(0);
		}else{
			cmbHsIntimateTo.setVisibility(View.GONE);
		}
	}
	
	private void AddItemsToCategory(){
		//Populate 
		Spinner cmbHsCategory=(Spinner)findViewById(R.id.cmbHsCategory);
		cmbHsCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			// A spinner reports a selection as soon as its adapter is set, and onCreate already
			// loads the checklist once for the placeholder. Skipping that first event avoids
			// loading it a second time, while later category changes rebuild the checklist.
			boolean isFirstTime=true;
			@Override
			public void onItemSelected(AdapterView<?> arg0, View v,int pos, long id) {
				try{
					if(isFirstTime==false){
						AddItemsForChecklist();
					}
					isFirstTime=false;
					
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {}
		});
		
		//Retrieve data
		tblHseCategoryArrayList myHseCategoryAList = new tblHseCategoryArrayList(this);
		try {
			myHseCategoryAList.open();
			myHseCategoryAList.querySelectAll();
			myHseCategoryAList.close();
		} catch (SQLException e) {
			e.printStackTrace(); 
		}
		
		// Placeholder at position 0 with ID 0; btnHsSubmit_click rejects position 0, so a real
		// category must be chosen.
		tblHseCategory firstItem=new tblHseCategory();
		firstItem.CategoryID=0;
		firstItem.CategoryName="Select";
		myHseCategoryAList.add(0,firstItem);
		
		ArrayAdapter<tblHseCategory> adapter = 
				new ArrayAdapter<tblHseCategory>(this,android.R.layout.simple_spinner_item,myHseCategoryAList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		cmbHsCategory.setAdapter(adapter);
	}
	
	/**
	 * Rebuilds the checklist spinner for the category selected at the time of the call. During
	 * onCreate that is still the "Select" placeholder, so groups are fetched for category ID 0.
	 */
	private void AddItemsForChecklist(){
		QCHelper.PathFileDbQCop=QCHelper.PathMasterDbQCop;
		Spinner cmbHsCheckList=(Spinner)findViewById(R.id.cmbHsCheckList);
		
		//Populate 
		Spinner cmbHsCategory=(Spinner)findViewById(R.id.cmbHsCategory);
		tblHseCategory cat=(tblHseCategory)cmbHsCategory.getSelectedItem();
		int selectedCatID=cat.CategoryID;
		
		//Retrieve data
		tblHseGroupArrayList myHseGroupAList = new tblHseGroupArrayList(this);
		try {
			myHseGroupAList.open();
			myHseGroupAList.GetChklists(selectedCatID);
			myHseGroupAList.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		//also get all checklist items for each checklist
		for(tblHseGroup g:myHseGroupAList){
			tblHseItemArrayList myHseItemArrayList=new tblHseItemArrayList(this);
			try {
				myHseItemArrayList.open();
				myHseItemArrayList.getChkListItems(this, g.GroupID);
				myHseItemArrayList.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		
		// Same placeholder rule as the category spinner: position 0 carries GroupID 0 and blocks
		// submission.
		tblHseGroup firstItem=new tblHseGroup();
		firstItem.GroupID=0;
		firstItem.GroupName="Select";
		myHseGroupAList.add(0,firstItem);
	
		ArrayAdapter<tblHseGroup> adapter = 
				new ArrayAdapter<tblHseGroup>(this,android.R.layout.simple_spinner_item,myHseGroupAList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		cmbHsCheckList.setAdapter(adapter);
	}
	
	private void ShowData(){
		Spinner cmbHsCategory=(Spinner)findViewById(R.id.cmbHsCategory);
		Spinner cmbHsCheckList=(Spinner)findViewById(R.id.cmbHsCheckList);
		pMainWork=QCHelper.tblHsMain;
		
		((EditText)findViewById(R.id.txtHsLocation)).setText(pMainWork.Location1);
		
		//Populate for category
		for(int i=0;i<cmbHsCategory.getCount();i++){
			tblHseCategory custData =(tblHseCategory) cmbHsCategory.getItemAtPosition(i);
			if(custData.CategoryID==pMainWork.CategoryID){
				cmbHsCategory.setSelection(i);
				break;
			}
		}
		
		//Populate for checklist
		AddItemsForChecklist();
		for(int i=0;i<cmbHsCheckList.getCount();i++){
			tblHseGroup checklist =(tblHseGroup) cmbHsCheckList.getItemAtPosition(i);
			if(checklist.GroupID==pMainWork.GroupID){
				cmbHsCheckList.setSelection(i);
				break;
			}
		}
		// In edit mode category and checklist stay fixed; only location and intimated user can
		// change.
		cmbHsCategory.setEnabled(false);
		cmbHsCheckList.setEnabled(false);
		
		//Intimated to
		Spinner cmbHsIntimateTo=(Spinner)findViewById(R.id.cmbHsIntimateTo);
		tblUsers ai;
		// For clients the spinner has no adapter, so the count is zero and nothing is selected.
		for(int i=0;i<cmbHsIntimateTo.getCount();i++){
			ai=(tblUsers)cmbHsIntimateTo.getItemAtPosition(i);
			if(ai.uid==pMainWork.IntimatedTo){
				cmbHsIntimateTo.setSelection(i);
				break;
			}
		}
	}
	
	private void AddItemsForIntimateTo(){

		final Spinner pSpinner=(Spinner)findViewById(R.id.cmbHsIntimateTo);
		
		pSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			// The first selection event is skipped, as for the category spinner. Later selections
			// store the chosen user's uid, or a company's compID when the item is not a user, as a
			// Long in the spinner tag.
			boolean isFirstTime=true;
			@Override
			public void onItemSelected(AdapterView<?> arg0, View v,int pos, long id) {
				try{
					//Set tag value for later use
					if(isFirstTime==false){
						Object obj=pSpinner.getSelectedItem();
						if(obj instanceof tblUsers){
							tblUsers u = (tblUsers)pSpinner.getSelectedItem();
							if(u!=null){
								pSpinner.setTag(Long.valueOf(u.uid));
							}
						}else{
							tblCompany c = (tblCompany)pSpinner.getSelectedItem();
							if(c!=null){	
								pSpinner.setTag(Long.valueOf(c.compID));
							}
						}
					}
					isFirstTime=false;
					
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {}
		});
		
		boolean IsContractor=QCHelper.ActiveUser.IsSubContractor();
		boolean IsMaker=QCHelper.ActiveUser.IsMaker();
		
		_intimatedClientUsersArrayList =new tblUsersArrayList();
		
		if(IsContractor==true || IsMaker==true){
			// The field then refers to QCHelper.CheckerUsersArrayList itself, so the spinner shows
			// the shared checker user list.
			_intimatedClientUsersArrayList =QCHelper.CheckerUsersArrayList;
			
			ArrayAdapter<tblUsers> dataAdapter =
					new ArrayAdapter<tblUsers>(this,android.R.layout.simple_spinner_item,_intimatedClientUsersArrayList);
			dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			pSpinner.setAdapter(dataAdapter);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.qcqainspection, menu);
		return true;
	}
	
	public void btnHsSubmit_click(View v) throws Exception{

		boolean IsContractor=QCHelper.ActiveUser.IsSubContractor();
		boolean IsMaker=QCHelper.ActiveUser.IsMaker();
		
		Spinner categorySpinner=(Spinner)findViewById(R.id.cmbHsCategory);
		Spinner checklistSpinner=(Spinner)findViewById(R.id.cmbHsCheckList);
		EditText locationEditText=(EditText)findViewById(R.id.txtHsLocation);
		Spinner intimatedRaisedByClientSpinner=(Spinner)findViewById(R.id.cmbHsIntimateTo);
		
		// Checks run in this order and the first failure shows a toast and stops: category,
		// checklist group, intimated user (subcontractor or maker only), tablet ID in settings,
		// and a selected location, which is skipped when QCHelper.IsDebug is set.
		if(categorySpinner.getSelectedItemPosition() ==0){
			Toast.makeText(getApplicationContext(), "Please select a category", Toast.LENGTH_SHORT).show();
			return;
		}
		if(checklistSpinner.getSelectedItemPosition() ==0){
			Toast.makeText(getApplicationContext(), "Please select a check list group", Toast.LENGTH_SHORT).show();
			return;
		}

		tblUsers intimatedToPerson=null; 
		if(IsContractor==true || IsMaker==true){
			Object o=intimatedRaisedByClientSpinner.getSelectedItem();
			intimatedToPerson=(tblUsers)o;
			if(intimatedToPerson ==null){
				Toast.makeText(getApplicationContext(), "Please select Intimated / Assigned User", Toast.LENGTH_SHORT).show();
				return;
			}
		}

		if(QCHelper.Settings==null || QCHelper.Settings.TabID==0){
			Toast.makeText(getApplicationContext(), "Enter 'Tablet ID' and 'Save Settings' in 'SETTINGS' tab", Toast.LENGTH_SHORT).show();
			return;
		}
		
		if(QCHelper.IsDebug==false && QCHelper.level1ID == 0){
			Toast.makeText(getApplicationContext(), "Please select a location from 'SELECT LOCATION' tab", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// An edit request still pending in QCHelper forces edit mode even if onResume set add.
		if(QCHelper.ForHsMainEdit==true){
			AddOrEdit="Edit";
			QCHelper.ForHsMainEdit=false;
		}
		// From here on, record reads and writes go to the project database instead of the master.
		QCHelper.PathFileDbQCop=QCHelper.PathProjectDbQCop;
		
		if(AddOrEdit.equals("Add")){
			// Only subcontractors and makers may raise a new inspection; the ID is the next main
			// ID for "HS", taken after refreshing QCHelper.tblMaxIDs.
			if(IsContractor==true || IsMaker==true){
				pMainWork=new tblHsWorkMain();
				QCHelper.tblMaxIDs=QCHelper.GetMaxIDs(this);
				pMainWork.MainID=QCHelper.GetNextMainID(this,"HS");
				pMainWork.Status="New";
				pMainWork.NewRec="Yes";
				pMainWork.Cycle=0;				
			}else{
				Toast.makeText(getApplicationContext(), "No permission to raise an inspection.", Toast.LENGTH_SHORT).show();
				return;
			}	
		}else{
			AddOrEdit="Edit";
		}
		// Must run before the fields below are overwritten, because it compares what is on screen
		// with the values still stored in pMainWork.
		boolean modified=CheckIfModified();
		tblHseCategory selectedCategory =(tblHseCategory) categorySpinner.getSelectedItem();
		tblHseGroup selectedChecklist =(tblHseGroup) checklistSpinner.getSelectedItem();
			
		if(IsContractor==true || IsMaker==true){
			//data field values possible on add mode or modified
			pMainWork.Contractor=QCHelper.ActiveUser.CompanyID;
			// intimatedToPerson is non-null here, because the same role check above returns early
			// when nothing is selected.
			pMainWork.IntimatedTo=(int) intimatedToPerson.uid;
		}
		
		//data values possible on add mode only
		if(AddOrEdit.equals("Add")){
			pMainWork.PrjID=QCHelper.ActiveProject.PID;
			pMainWork.CategoryID=selectedCategory.CategoryID;
			pMainWork.GroupID=selectedChecklist.GroupID;
			pMainWork.OrigDate=QCHelper.GetCurrentDateTime();
			pMainWork.ChkListItemName=selectedChecklist.GroupName;
			pMainWork.RaisedBy=(int) QCHelper.ActiveUser.uid;
		}

		//data values possible on add mode or modified
		pMainWork.Location1= locationEditText.getText().toString();
		pMainWork.ChkdBy=(int)QCHelper.ActiveUser.uid;
		pMainWork.ChkdDate=QCHelper.GetCurrentDateTime();
		pMainWork.TabID=QCHelper.Settings.TabID;
		
		//level ids
		this.UpdateLevelIdsNew(pMainWork);
		// Publishing the record and checklist name in QCHelper is how QCHsInspectionSubAct and
		// QCHsConfirmAct receive the current inspection.
		pMainWork.isExiting=true;
		
		//Save to global
		QCHelper.tblHsMain=pMainWork;
		QCHelper.SelectedCheckList=pMainWork.ChkListItemName;
		
		if(AddOrEdit.equals("Add")){
			tblHsWorkMainArrayList myHsWorkMainArrayList=new tblHsWorkMainArrayList(this);
			myHsWorkMainArrayList.open();
			myHsWorkMainArrayList.AddQaWorkMain(pMainWork);
			myHsWorkMainArrayList.close();
			// After inserting, the new MainID becomes HsMaxID and is saved, so the next
			// GetNextMainID call starts after it.
			QCHelper.tblMaxIDs.HsMaxID=pMainWork.MainID;
			QCHelper.UpdateMaxIDs(this);
			
			Toast.makeText(getApplicationContext(), "Data has been submitted successfully!", Toast.LENGTH_SHORT).show();
		}else if(modified==true){
			// In edit mode the record is written only when location or intimated user changed; an
			// unchanged edit goes straight to the sub screen.
			pMainWork.Modified="Yes";
			tblHsWorkMainArrayList myHsWorkMainArrayList=new tblHsWorkMainArrayList(this);
			myHsWorkMainArrayList.open();
			myHsWorkMainArrayList.UpdateWorkMain(pMainWork);
			myHsWorkMainArrayList.close();
			
			Toast.makeText(getApplicationContext(), "Data has been submitted successfully!", Toast.LENGTH_SHORT).show();
		}
		
		Intent iQaSub =new Intent(this,QCHsInspectionSubAct.class);
		startActivity(iQaSub);
	}
	
	/**
	 * Returns true when the trimmed location on screen differs from the stored Location1, or, for
	 * subcontractor or maker, when the selected user's uid differs from IntimatedTo. For example,
	 * a screen value "Block A " trims to "Block A" and matches a stored "Block A"; a selected uid
	 * of 12 against a stored IntimatedTo of 15 counts as modified. Only the screen text is
	 * trimmed.
	 */
	private boolean CheckIfModified(){
		EditText locationEditText=(EditText)findViewById(R.id.txtHsLocation);
		Spinner intimatedRaisedByClientSpinner=(Spinner)findViewById(R.id.cmbHsIntimateTo);
		String oldValue,newValue;
		oldValue=locationEditText.getText().toString().trim();
		newValue=pMainWork.Location1;
		
		boolean IsContractor=QCHelper.ActiveUser.IsSubContractor();
		boolean IsMaker=QCHelper.ActiveUser.IsMaker();
		
		boolean contractorModified=false;
		if(IsContractor==true || IsMaker==true){
			int oldContractor, newContractor;
			tblUsers selectedContractor=(tblUsers)intimatedRaisedByClientSpinner.getSelectedItem();
			oldContractor=(int)selectedContractor.uid;
			newContractor=pMainWork.IntimatedTo;
			if(oldContractor!=newContractor){
				contractorModified=true;
			}
		}
		
		if(oldValue.equals(newValue)==false){
			return true;
		}else{
			if(contractorModified==true){
				return true;
			}
		}
		return false;
	}

	private void UpdateLevelIdsNew(tblHsWorkMain ItemMain){
		// Copies all six location level IDs from the current QCHelper selection, in both add and
		// edit mode.
		ItemMain.Level1ID=QCHelper.level1ID;
		ItemMain.Level2ID=QCHelper.Level2ID;
		ItemMain.Level3ID=QCHelper.Level3ID;
		ItemMain.Level4ID=QCHelper.Level4ID;
		ItemMain.Level5ID=QCHelper.Level5ID;
		ItemMain.Level6ID=QCHelper.Level6ID;	
	}
}
