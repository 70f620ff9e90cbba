/*
 * Records a new QA or HS non-conformance observation from a four-level cascade of spinners (type,
 * category, checklist, checkpoint), plus an intimated user, free text and an expected date. Each
 * lower spinner is refilled from the master database using the ID of the item selected one level
 * up, and its first row is always a "Select" placeholder with ID 0. Data and configuration pass
 * through static QCHelper fields: the active database path, the logged-in user, the chosen
 * location levels, settings and the shared user lists. On submit the record is written to the
 * project database, the NC max ID is saved, and the tab host moves to tab 3.
 */
package com.garbemex.activities;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.garbemex.classes.QCHelper;
import com.garbemex.qcop.DatePickerFragment;
import com.garbemex.qcop.m3m2.R;
import com.garbemex.tables.tblChkListCategory;
import com.garbemex.tables.tblChkListCategoryArrayList;
import com.garbemex.tables.tblChkListGroup;
import com.garbemex.tables.tblChkListGroupArrayList;
import com.garbemex.tables.tblChkListItem;
import com.garbemex.tables.tblChkListItemArrayList;
import com.garbemex.tables.tblCompany;
import com.garbemex.tables.tblHseCategory;
import com.garbemex.tables.tblHseCategoryArrayList;
import com.garbemex.tables.tblHseGroup;
import com.garbemex.tables.tblHseGroupArrayList;
import com.garbemex.tables.tblHseItem;
import com.garbemex.tables.tblHseItemArrayList;
import com.garbemex.tables.tblNcWorkMain;
import com.garbemex.tables.tblNcWorkMainArrayList;
import com.garbemex.tables.tblUsers;
import com.garbemex.tables.tblUsersArrayList;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class QCNcAct extends Activity {
	
	/**
	 * Holds the record built by the last successful submit; the same object is also published as
	 * QCHelper.tblNcMain.
	 */
	private tblNcWorkMain pMainWork;
	/**
	 * Points at one of the shared QCHelper user lists chosen by the active user's role, or at an
	 * empty list when that role gets none.
	 */
	private tblUsersArrayList _intimatedClientUsersArrayList = null;
	
	public QCNcAct() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qcobservation);
		
		try {
			// Checklist lookups read the master database, so the shared path is switched before
			// any table object is opened.
			QCHelper.PathFileDbQCop = QCHelper.PathMasterDbQCop;
			tblChkListGroupArrayList tblTempGroupNCArrayList = new tblChkListGroupArrayList(this);
			tblTempGroupNCArrayList.open();
			// Only the checklist-group table is probed; if it is empty, the whole form is disabled
			// and no spinner, listener or intimate-to list is set up.
			boolean isAnyDataAvailable = tblTempGroupNCArrayList.isAnyDataAvailable();
			tblTempGroupNCArrayList.close();
			
			if(!isAnyDataAvailable) {
				QCHelper.setChildrenEnableDisable((LinearLayout) findViewById(R.id.ObsLLayoutMain), false);
				return;
			}
			
			// Order matters: each filler reads the selected item of the spinner filled just before
			// it, so type must exist before category, category before checklist, and checklist
			// before checkpoints.
			AddItemsToType();			
			AddItemsToCategory();
			AddItemsForChecklist();
			AddItemsToCheckPoints();
			
			// The heading view is registered in QCHelper so the shared location text can be
			// written into it.
			QCHelper.TextViewSelectedLocation = (TextView) findViewById(R.id.lblObsHeading);
    		QCHelper.UpdateSelectedLocation();
    		
    		// The intimate-to spinner is filled last, and only on this path, so an empty database
    		// leaves it with no adapter.
    		AddItemsForIntimateTo();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The heading is rewritten on every resume, so a level chosen in another tab shows up when
		// the user comes back.
		SetlblHeading_Snag();
	}
	
	/**
	 * Shows QCHelper.SelectedLevel in the heading on a fixed dark-green background with yellow
	 * text.
	 */
	public void SetlblHeading_Snag() {	
		LinearLayout pLinearLayout = (LinearLayout) findViewById(R.id.LLObsHeading);
		TextView pTxtView = (TextView) findViewById(R.id.lblObsHeading);
		pTxtView.setText(QCHelper.SelectedLevel);
		
   	    pLinearLayout.setBackgroundColor(Color.parseColor("#003300"));
   	    pTxtView.setTextColor(Color.YELLOW);
	}
	
	/**
	 * Returns every spinner to its first row and empties the text fields, leaving the form as it
	 * is right after setup.
	 */
	public void ClearAll() {		
		Spinner spnType = (Spinner) findViewById(R.id.cmbObsType);
		Spinner spnCategory = (Spinner) findViewById(R.id.cmbObsCategory);
		Spinner spnCheckList = (Spinner) findViewById(R.id.cmbObsCheckList);
		Spinner spnCheckPoint = (Spinner) findViewById(R.id.cmbObsCheckPoint);
		Spinner spnIntimateTo = (Spinner) findViewById(R.id.cmbObsIntimateTo);
		EditText txtObservation = (EditText) findViewById(R.id.txtObservation);
		TextView txtExpDate = (TextView) findViewById(R.id.txtObsExpDate);
		
		spnType.setEnabled(true);
		spnType.setSelection(0);
		spnCategory.setEnabled(true);
		spnCategory.setSelection(0);
		spnCheckList.setEnabled(true);
		spnCheckList.setSelection(0);
		spnCheckPoint.setEnabled(true);
		spnCheckPoint.setSelection(0);
		// Intimate-to is reset to row 0 but not re-enabled, unlike the four cascade spinners.
		spnIntimateTo.setSelection(0);
		txtObservation.setText("");
		txtExpDate.setText("");
	}
	
	/**
	 * Fills the type spinner with the two fixed codes. Adding the adapter selects row 0, so the
	 * cascade starts as "QA".
	 */
	private void AddItemsToType() {
		Spinner spnType = (Spinner) findViewById(R.id.cmbObsType);
		List<String> categories = new ArrayList<String>();
        categories.add("QA");
        categories.add("HS");
 
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, categories);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnType.setAdapter(dataAdapter);
        
        spnType.setOnItemSelectedListener(new OnItemSelectedListener() {
        	// Setting an adapter makes the spinner fire onItemSelected once. The flag swallows
        	// that call so the category list that onCreate already filled is not loaded a second
        	// time.
        	boolean isFirstTime = true;
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View arg1, int pos, long id) {
				// A real type change reloads categories from the other table family.
				if(!isFirstTime)
					QCNcAct.this.AddItemsToCategory();
				
				isFirstTime = false;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
	
	/**
	 * Loads the categories for the current type and rebinds the category spinner. The type text
	 * chooses the table family, and it decides which class the later casts expect.
	 */
	private void AddItemsToCategory() {
		// This method also runs from the type listener, so it resets the master path itself
		// instead of relying on onCreate having done so.
		QCHelper.PathFileDbQCop = QCHelper.PathMasterDbQCop;
		Spinner spnCategory = (Spinner) findViewById(R.id.cmbObsCategory);
		Spinner spnType = (Spinner) findViewById(R.id.cmbObsType);
		String strRefType = spnType.getSelectedItem().toString();
		
		// Each call installs a new listener whose flag starts true, so the first selection event
		// after a rebind is ignored.
		spnCategory.setOnItemSelectedListener(new OnItemSelectedListener() {
        	boolean isFirstTime = true;
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View arg1, int pos, long id) {
				if(!isFirstTime) {
					try {
						QCNcAct.this.AddItemsForChecklist();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				isFirstTime = false;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		// Only "QA" and "HS" are handled; any other type text leaves the category spinner's
		// adapter unchanged.
		if(strRefType.equals(("QA"))) {
			tblChkListCategoryArrayList pCategoryArrayList = new tblChkListCategoryArrayList(this);
			try {
				pCategoryArrayList.open();
				pCategoryArrayList.querySelectAll();
				pCategoryArrayList.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			// Placeholder row with ID 0. Submit rejects position 0, so this row can never be saved
			// as a category.
			tblChkListCategory select = new tblChkListCategory();
			select.CategoryID = 0;
			select.CategoryName = "Select";
			pCategoryArrayList.add(0, select);
			
			ArrayAdapter<tblChkListCategory> dataAdapter = new ArrayAdapter<tblChkListCategory>(this, android.R.layout.simple_spinner_item, pCategoryArrayList);
	        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        spnCategory.setAdapter(dataAdapter);
		} else if(strRefType.equals(("HS"))) {
			tblHseCategoryArrayList pCategoryArrayList = new tblHseCategoryArrayList(this);
			try {
				pCategoryArrayList.open();
				pCategoryArrayList.querySelectAll();
				pCategoryArrayList.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			tblHseCategory select = new tblHseCategory();
			select.CategoryID = 0;
			select.CategoryName = "Select";
			pCategoryArrayList.add(0, select);
			
			ArrayAdapter<tblHseCategory> dataAdapter = new ArrayAdapter<tblHseCategory>(this, android.R.layout.simple_spinner_item, pCategoryArrayList);
	        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        spnCategory.setAdapter(dataAdapter);
		}
	}
	
	/**
	 * Loads the checklists that belong to the selected category and rebinds the checklist spinner.
	 */
	private void AddItemsForChecklist() {
		QCHelper.PathFileDbQCop = QCHelper.PathMasterDbQCop;
		Spinner spnCheckList = (Spinner) findViewById(R.id.cmbObsCheckList);
		Spinner spnCategory = (Spinner) findViewById(R.id.cmbObsCategory);
		
		// As with categories, a fresh listener ignores its first event. A later real selection
		// reloads the checkpoints.
		spnCheckList.setOnItemSelectedListener(new OnItemSelectedListener() {
        	boolean isFirstTime = true;
			@Override
			public void onItemSelected(AdapterView<?> parent, View arg1, int pos, long id) {
				if(!isFirstTime) {
					try {
						QCNcAct.this.AddItemsToCheckPoints();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				isFirstTime = false;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		Spinner spnType = (Spinner) findViewById(R.id.cmbObsType);
		// The type is read again here rather than passed in, so it always matches the spinner's
		// current text.
		String strRefType = spnType.getSelectedItem().toString();
		if(strRefType.equals(("QA"))) {
			// The cast must match the class the category adapter holds for this type. Right after
			// setup the placeholder is selected, so GetChklists is called with CategoryID 0.
			int CategoryID = ((tblChkListCategory) spnCategory.getSelectedItem()).CategoryID;
			
			tblChkListGroupArrayList pChkListGroupArrayList = new tblChkListGroupArrayList(this);
			try {
				pChkListGroupArrayList.open();
				pChkListGroupArrayList.GetChklists(CategoryID);
				pChkListGroupArrayList.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			
			tblChkListGroup select = new tblChkListGroup();
			select.GroupID = 0;
			select.GroupName = "Select";
			// Inserted after the query, so the placeholder always sits at position 0 above the
			// loaded rows.
			pChkListGroupArrayList.add(0, select);
			
			ArrayAdapter<tblChkListGroup> dataAdapter = new ArrayAdapter<tblChkListGroup>(this, android.R.layout.simple_spinner_item, pChkListGroupArrayList);
	        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        spnCheckList.setAdapter(dataAdapter);
		} else if(strRefType.equals(("HS"))) {
			// HS branch: the category spinner must hold tblHseCategory rows here.
			int CategoryID = ((tblHseCategory) spnCategory.getSelectedItem()).CategoryID;
			
			tblHseGroupArrayList pChkListGroupArrayList = new tblHseGroupArrayList(this);
			try {
				pChkListGroupArrayList.open();
				pChkListGroupArrayList.GetChklists(CategoryID);
				pChkListGroupArrayList.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			
			tblHseGroup select = new tblHseGroup();
			select.GroupID = 0;
			select.GroupName = "Select";
			pChkListGroupArrayList.add(0, select);
			
			ArrayAdapter<tblHseGroup> dataAdapter = new ArrayAdapter<tblHseGroup>(this, android.R.layout.simple_spinner_item, pChkListGroupArrayList);
	        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        spnCheckList.setAdapter(dataAdapter);
		}
	}
	
	/**
	 * Loads the checkpoints of the selected checklist group into the checkpoint spinner. It has no
	 * listener of its own, because this is the end of the cascade.
	 */
	private void AddItemsToCheckPoints() {
		QCHelper.PathFileDbQCop = QCHelper.PathMasterDbQCop;
		Spinner spnCheckPoint = (Spinner) findViewById(R.id.cmbObsCheckPoint);
		Spinner spnCheckList = (Spinner) findViewById(R.id.cmbObsCheckList);
		
		Spinner spnType = (Spinner) findViewById(R.id.cmbObsType);
		String strRefType = spnType.getSelectedItem().toString();
		if(strRefType.equals(("QA"))) {
			// For example, with the "Select" checklist chosen, GroupID is 0 and getChkListItems
			// runs for group 0, giving the list and its placeholder row.
			int GroupID = ((tblChkListGroup) spnCheckList.getSelectedItem()).GroupID;
			
			tblChkListItemArrayList pChkListItemsArrayList = new tblChkListItemArrayList(this);
			try {
				pChkListItemsArrayList.open();
				pChkListItemsArrayList.getChkListItems(this, GroupID);
				pChkListItemsArrayList.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			
			tblChkListItem select = new tblChkListItem();
			select.ItemID = 0;
			select.ItemName = "Select";
			// Placeholder checkpoint with ItemID 0, rejected by submit through the position check.
			pChkListItemsArrayList.add(0, select);
			
			ArrayAdapter<tblChkListItem> dataAdapter = new ArrayAdapter<tblChkListItem>(this, android.R.layout.simple_spinner_item, pChkListItemsArrayList);
	        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        spnCheckPoint.setAdapter(dataAdapter);
		} else if(strRefType.equals(("HS"))) {
			int GroupID = ((tblHseGroup) spnCheckList.getSelectedItem()).GroupID;
			
			tblHseItemArrayList pChkListItemsArrayList = new tblHseItemArrayList(this);
			try {
				pChkListItemsArrayList.open();
				pChkListItemsArrayList.getChkListItems(this, GroupID);
				pChkListItemsArrayList.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			
			tblHseItem select = new tblHseItem();
			select.ItemID = 0;
			select.ItemName = "Select";
			pChkListItemsArrayList.add(0, select);
			
			ArrayAdapter<tblHseItem> dataAdapter = new ArrayAdapter<tblHseItem>(this, android.R.layout.simple_spinner_item, pChkListItemsArrayList);
	        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        spnCheckPoint.setAdapter(dataAdapter);
		}
	}
	
	/**
	 * Sets up the intimate-to spinner from the active user's roles and records the chosen ID in
	 * the spinner's tag.
	 */
	private void AddItemsForIntimateTo() {
		final Spinner spnIntimateTo = (Spinner) findViewById(R.id.cmbObsIntimateTo);
		
		spnIntimateTo.setOnItemSelectedListener(new OnItemSelectedListener() {
        	// The first event after binding is skipped, so the tag is only set once the user
        	// changes the selection.
        	boolean isFirstTime = true;
			@Override
			public void onItemSelected(AdapterView<?> parent, View arg1, int pos, long id) {
				if(!isFirstTime) {
					try {
						// A tblUsers row stores its uid in the tag. Any other row is treated as a
						// tblCompany and stores its compID.
						Object pObject = spnIntimateTo.getSelectedItem();
						if(pObject instanceof tblUsers) {
							tblUsers pUser = (tblUsers) pObject;
							
							if(pUser != null)
								spnIntimateTo.setTag(Long.valueOf(pUser.uid));
						} else {
							tblCompany pUser = (tblCompany) pObject;
							if(pUser != null)
								spnIntimateTo.setTag(Long.valueOf(pUser.compID));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				isFirstTime = false;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		// All role flags are read up front from the static active user, which must be set before
		// this activity is created.
		boolean isManagement = QCHelper.ActiveUser.IsManagement();
		boolean isSubContractor = QCHelper.ActiveUser.IsSubContractor();
		boolean isMaker = QCHelper.ActiveUser.IsMaker();
		boolean isConsultant = QCHelper.ActiveUser.IsConsultant();
		boolean isQuality = QCHelper.ActiveUser.IsQuality();
		boolean isCRM = QCHelper.ActiveUser.IsCRM();
		boolean isOpHead = QCHelper.ActiveUser.IsOpHead();
		boolean isProjectHead = QCHelper.ActiveUser.IsProjectHead();
		
		// An empty list is the default, and it is what subcontractors and makers keep.
		_intimatedClientUsersArrayList = new tblUsersArrayList();
		
		// Management and review roles can intimate the shared checker users.
		if(isManagement || isConsultant || isQuality || isCRM || isOpHead || isProjectHead) {
			_intimatedClientUsersArrayList  = QCHelper.CheckerUsersArrayList;
			ArrayAdapter<tblUsers> dataAdapter2 = new ArrayAdapter<tblUsers>(this, android.R.layout.simple_spinner_item, _intimatedClientUsersArrayList);
	        dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        spnIntimateTo.setAdapter(dataAdapter2);
		} else if(isSubContractor || isMaker) {
			// Subcontractors and makers get no user list
		} else {
			// Every remaining role is offered the shared contractor users. The list is shared, not
			// copied.
			_intimatedClientUsersArrayList = QCHelper.ContractorUsersArrayList;
			ArrayAdapter<tblUsers> dataAdapter2 = new ArrayAdapter<tblUsers>(this, android.R.layout.simple_spinner_item, _intimatedClientUsersArrayList);
	        dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        spnIntimateTo.setAdapter(dataAdapter2);
		}
	}
	
	/**
	 * Puts the expiry TextView in QCHelper.txtExpDate before the date picker fragment is shown.
	 */
	public void btnObsSetDate_click(View view) throws Exception {
		QCHelper.txtExpDate = (TextView) findViewById( R.id.txtObsExpDate);
		
		DatePickerFragment newFragment = new DatePickerFragment();
        newFragment.show(getFragmentManager(), "datePicker");
	}
	
	/**
	 * Checks the form, builds a new NC record, stores it in the project database and moves to the
	 * next tab. Each failed check shows a toast and returns before anything is written.
	 */
	public void btnObsSubmit_click(View view) throws Exception {
		Spinner spnType = (Spinner) findViewById(R.id.cmbObsType);
		Spinner spnCategory = (Spinner) findViewById(R.id.cmbObsCategory);
		Spinner spnCheckList = (Spinner) findViewById(R.id.cmbObsCheckList);
		Spinner spnCheckPoint = (Spinner) findViewById(R.id.cmbObsCheckPoint);
		EditText txtObservation = (EditText) findViewById(R.id.txtObservation);
		final Spinner spnIntimateTo = (Spinner) findViewById(R.id.cmbObsIntimateTo);
		TextView txtExpDate = (TextView) findViewById(R.id.txtObsExpDate);
		CheckBox chkMI = (CheckBox) findViewById(R.id.chkMI);
		
		String strRefType = spnType.getSelectedItem().toString();
		
		// Position 0 is always the "Select" placeholder, so these checks reject any level that has
		// not been chosen.
		if(spnCategory.getSelectedItemPosition() == 0) {
			Toast.makeText(getApplicationContext(), "Please select a category", Toast.LENGTH_SHORT).show();
			return;
		}else if(spnCheckList.getSelectedItemPosition() == 0) {
			Toast.makeText(getApplicationContext(), "Please select a checklist", Toast.LENGTH_SHORT).show();
			return;
		}else if(spnCheckPoint.getSelectedItemPosition() == 0) {
			Toast.makeText(getApplicationContext(), "Please select a checkpoint", Toast.LENGTH_SHORT).show();
			return;
		}else if(txtObservation.getText().toString().length() == 0) {
			Toast.makeText(getApplicationContext(), "Please enter Observation", Toast.LENGTH_SHORT).show();
			return;
		}else if(txtExpDate.getText().length() == 0) {
			Toast.makeText(getApplicationContext(), "Please set an Expected Date", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// If the spinner has no adapter or no rows, as for subcontractors and makers,
		// getSelectedItem gives null and the submit stops here.
		tblUsers pIntimateUser = (tblUsers) spnIntimateTo.getSelectedItem();
		
		if(pIntimateUser == null) {
			Toast.makeText(getApplicationContext(), "Please select Intimated / Assigned User", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// A tablet ID of 0 counts as not configured, because the saved record carries this ID.
		if(QCHelper.Settings == null || QCHelper.Settings.TabID == 0) {
			Toast.makeText(getApplicationContext(), "Enter 'Tablet ID' and 'Save Settings' in 'SETTINGS' tab", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Level 1 is the only location level that is required. Deeper levels are copied as they
		// are.
		if(QCHelper.level1ID == 0) {
			Toast.makeText(getApplicationContext(), "Please select a location from 'SELECT LOCATION' tab", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// From here on, reads and writes go to the project database rather than the master one.
		QCHelper.PathFileDbQCop = QCHelper.PathProjectDbQCop;
		
		pMainWork = new tblNcWorkMain();
		// The max-ID snapshot is loaded before the next ID is taken, and the same snapshot is
		// written back once the insert succeeds.
		QCHelper.tblMaxIDs = QCHelper.GetMaxIDs(this);
		// The new MainID comes from the "NC" sequence. Status "New" and NewRec "Yes" mark a record
		// created on this device.
		pMainWork.MainID = QCHelper.GetNextMainID(this, "NC");
		pMainWork.Status = "New";
		pMainWork.NewRec = "Yes";
		
		pMainWork.NcType = strRefType;
		
		if(strRefType.equals("QA")) {
			tblChkListCategory pCategory = ((tblChkListCategory) spnCategory.getSelectedItem());
			tblChkListGroup pGroup = (tblChkListGroup) spnCheckList.getSelectedItem();
			tblChkListItem pCheckPoint = (tblChkListItem) spnCheckPoint.getSelectedItem();
			
			pMainWork.CategoryID = pCategory.CategoryID;
			pMainWork.GroupID = pGroup.GroupID;
			pMainWork.ItemID = pCheckPoint.ItemID;
		} else if(strRefType.equals("HS")) {
			tblHseCategory pCategory = ((tblHseCategory) spnCategory.getSelectedItem());
			tblHseGroup pGroup = (tblHseGroup) spnCheckList.getSelectedItem();
			tblHseItem pCheckPoint = (tblHseItem) spnCheckPoint.getSelectedItem();
			
			pMainWork.CategoryID = pCategory.CategoryID;
			pMainWork.GroupID = pGroup.GroupID;
			pMainWork.ItemID = pCheckPoint.ItemID;
		}
		
		pMainWork.PrjID = QCHelper.ActiveProject.PID;
		pMainWork.Observation = txtObservation.getText().toString();
		pMainWork.Notes = "";
		pMainWork.RootCause = "";
		pMainWork.CorrectiveAction = "";
		pMainWork.PreventiveAction = "";
		pMainWork.OrigDate = QCHelper.GetCurrentDateTime();
		pMainWork.ExpDate = txtExpDate.getText().toString();
		pMainWork.RaisedBy = (int) QCHelper.ActiveUser.uid;
		
		// The contractor company is filled only when the intimated user is a subcontractor or
		// maker; otherwise it keeps the record's default.
		if(pIntimateUser.IsSubContractor() || pIntimateUser.IsMaker())
			pMainWork.Contractor = pIntimateUser.CompanyID;
		pMainWork.IntimatedTo = (int) pIntimateUser.uid;
		
		// MI is set to "Y" only when the box is checked. An unchecked box leaves the field at its
		// default rather than writing a "N".
		if (chkMI.isChecked())
			pMainWork.MI = "Y";
		
		pMainWork.ChkdBy = (int) QCHelper.ActiveUser.uid;
		pMainWork.ChkdDate = QCHelper.GetCurrentDateTime();
		
		pMainWork.TabID = QCHelper.Settings.TabID;
		
		// Copies location levels 1 to 6 from QCHelper onto the record before it is saved.
		UpdateLevelIdsNew(pMainWork);
		pMainWork.isExiting = true;
		// The record is published to QCHelper before the insert, so other tabs can read it.
		QCHelper.tblNcMain = pMainWork;
		
		// The open, add and close calls are not wrapped in try/catch, so an exception propagates
		// out of the click handler.
		tblNcWorkMainArrayList pSnagArrayList = new tblNcWorkMainArrayList(this);
		pSnagArrayList.open();
		pSnagArrayList.AddWorkMain(pMainWork);
		pSnagArrayList.close();
		
		// The max NC ID is raised to the new MainID and saved, so the next call to GetNextMainID
		// follows on from it.
		QCHelper.tblMaxIDs.NcMaxID = pMainWork.MainID;
		QCHelper.UpdateMaxIDs(this);
		
		Toast.makeText(getApplicationContext(), "Data has been submitted successfully!", Toast.LENGTH_SHORT).show();
		// Tab index 3 of the shared tab host is opened after a successful submit.
		QCHelper.QCTabBarAct.pTabHost.setCurrentTab(3);
	}
	
	/**
	 * Level1ID is read from the lower-case QCHelper.level1ID field, which is the same field submit
	 * checks against 0. Levels 2 to 6 come from the capitalised fields.
	 */
	private void UpdateLevelIdsNew(tblNcWorkMain main) {		
		main.Level1ID = QCHelper.level1ID;
		main.Level2ID = QCHelper.Level2ID;
		main.Level3ID = QCHelper.Level3ID;
		main.Level4ID = QCHelper.Level4ID;
		main.Level5ID = QCHelper.Level5ID;
		main.Level6ID = QCHelper.Level6ID;
	}
}
