/*
 * Shows the nonconformance record held in QCHelper.tblNcMain for editing and writes the user's
 * changes back into it before saving. onCreate builds four chained spinners (type, category,
 * checklist, checkpoint) plus an intimate-to user list. It then locks fields based on whether the
 * record is new and on the active user's roles, and RefillData reselects the stored values. Each
 * spinner's listener reloads the next level when the user changes its selection, skipping the
 * first event raised after its adapter is set. The submit handler validates the input, copies the
 * fields into the shared record, points QCHelper.PathFileDbQCop at the project path and calls
 * UpdateWorkMain.
 */
package com.garbemex.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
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

/**
 * Edit screen for one record; all widgets are looked up by id on each call rather than cached in
 * fields.
 */
public class QCNcEditAct extends Activity {
	
	/**
	 * Reference to the shared QCHelper.tblNcMain object, not a copy, so assignments at submit
	 * change the shared record directly.
	 */
	private tblNcWorkMain pMainWork;

	/**
	 * Backing data for the intimate-to spinner; AddItemsForIntimateTo replaces it with one of the
	 * two shared QCHelper user lists.
	 */
	private tblUsersArrayList _intimatedClientUsersArrayList = null;
	
	/**
	 * Role flags are read once, when the activity instance is constructed. isContractor and
	 * isMaker drive field locking, the date button and the submit assignment branch; the other six
	 * choose which user list is offered.
	 */
	boolean isContractor = QCHelper.ActiveUser.IsSubContractor();
	boolean isMaker = QCHelper.ActiveUser.IsMaker();
	boolean isUserMngmnt = QCHelper.ActiveUser.IsManagement();
	boolean isConsultant = QCHelper.ActiveUser.IsConsultant();
	boolean isQuality = QCHelper.ActiveUser.IsQuality();
	boolean isCRM = QCHelper.ActiveUser.IsCRM();
	boolean isOpHead = QCHelper.ActiveUser.IsOpHead();
	boolean isProjHead = QCHelper.ActiveUser.IsProjectHead();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ncedit);
		try {
			// Lookup lists are loaded while the shared database path points at the master path;
			// submit switches it to the project path.
			QCHelper.PathFileDbQCop = QCHelper.PathMasterDbQCop;
			
			this.pMainWork = QCHelper.tblNcMain;
			// Order matters: each Add method reads the current selection of the spinner filled
			// before it, so type must come before category, category before checklist, and
			// checklist before checkpoints.
			AddItemsToType();
			AddItemsToCategory();
			AddItemsForChecklist();
			AddItemsToCheckPoints();
			AddItemsForIntimateTo();
			// FreezeSections reads pMainWork.NewRec and Status, so pMainWork must be assigned
			// before this call.
			FreezeSections();
			RefillData();
		} catch (Exception e) {
			// Any failure in setup is printed and swallowed, leaving the screen with whatever was
			// filled before the exception.
			e.printStackTrace();
		}
		
	}

	/**
	 * Reselects the stored values level by level. Each level is found by scanning the spinner's
	 * items for a matching ID and stopping at the first hit. No match leaves the spinner on
	 * position 0, the "Select" entry the Add methods insert.
	 */
	public void RefillData() {
		this.pMainWork = QCHelper.tblNcMain;
		Spinner spType = (Spinner) findViewById(R.id.cmbNcEditType);
		
		String selectedType = this.pMainWork.NcType;
		for (int i = 0; i < spType.getCount(); i++) {
			String typeName = (String)spType.getItemAtPosition(i);
			if (typeName.equals(selectedType)) {
				spType.setSelection(i);
				break;
			}
		}
		
		
		// The category list is rebuilt here directly so it matches the type just selected before
		// it is searched.
		AddItemsToCategory();
		Spinner spCategory = (Spinner) findViewById(R.id.cmbNcEditCategory);
		int categoryID = this.pMainWork.CategoryID;
		// An NcType other than "QA" or "HS" leaves the category, checklist and checkpoint spinners
		// unselected.
		if (selectedType.equals("QA")) {
			for (int i = 0; i < spCategory.getCount(); i++) {
				tblChkListCategory item = new tblChkListCategory();
				item = (tblChkListCategory)spCategory.getItemAtPosition(i);
				if (categoryID == item.CategoryID) {
					spCategory.setSelection(i);
					break;
				}
			}
			
		} else if (selectedType.equals("HS")) {
			for (int i = 0; i < spCategory.getCount(); i++) {
				tblHseCategory item = new tblHseCategory();
				item = (tblHseCategory)spCategory.getItemAtPosition(i);
				if (categoryID == item.CategoryID) {
					spCategory.setSelection(i);
					break;
				}
			}
		}
		
		
		
		// Checklists are reloaded for the category just selected, e.g. CategoryID 5 above leads to
		// GetChklists(5).
		AddItemsForChecklist();
		Spinner spChecklist = (Spinner) findViewById(R.id.cmbNcEditCheckList);
		int groupID = this.pMainWork.GroupID;
		if (selectedType.equals("QA")) {
			for (int i = 0; i < spChecklist.getCount(); i++) {
				tblChkListGroup item = new tblChkListGroup();
				item = (tblChkListGroup)spChecklist.getItemAtPosition(i);
				if (groupID == item.GroupID) {	
					spChecklist.setSelection(i);
					break;
				}
			}
		} else if (selectedType.equals("HS")) {
			for (int i = 0; i < spChecklist.getCount(); i++) {
				tblHseGroup item = new tblHseGroup();
				item = (tblHseGroup)spChecklist.getItemAtPosition(i);
				if (groupID == item.GroupID) {
					spChecklist.setSelection(i);
					break;
				}
			}
		}
		
		
		
		// Checkpoints are reloaded for the checklist group just selected, then matched on ItemID.
		AddItemsToCheckPoints();
		Spinner spCheckpoint = (Spinner) findViewById(R.id.cmbNcEditCheckPoint);
		int itemID = this.pMainWork.ItemID;
		if (selectedType.equals("QA")) {
			for (int i = 0; i < spCheckpoint.getCount(); i++) {
				tblChkListItem item = new tblChkListItem();
				item = (tblChkListItem)spCheckpoint.getItemAtPosition(i);
				if (itemID == item.ItemID) {
					spCheckpoint.setSelection(i);
					break;
				}
			}
		} else if (selectedType.equals("HS")) {
			for (int i = 0; i < spCheckpoint.getCount(); i++) {
				tblHseItem item = new tblHseItem();
				item = (tblHseItem)spCheckpoint.getItemAtPosition(i);
				if (itemID == item.ItemID) {
					spCheckpoint.setSelection(i);
					break;
				}
			}
		}
		
		
		
		// The free-text fields are filled straight from the record, whatever their enabled state.
		EditText txtObservation = (EditText) findViewById(R.id.txtNcEditObservation);
		
		txtObservation.setText(this.pMainWork.Observation);
		
		EditText txtRootCause = (EditText) findViewById(R.id.txtNcEditRootCause);
		
		txtRootCause.setText(this.pMainWork.RootCause);
		
		EditText txtCorrectiveAction = (EditText) findViewById(R.id.txtNcEditCorrectiveAction);
		
		txtCorrectiveAction.setText(this.pMainWork.CorrectiveAction);
		
		EditText txtPreventiveAction = (EditText) findViewById(R.id.txtNcEditPreventiveAction);
		
		txtPreventiveAction.setText(this.pMainWork.PreventiveAction);
		
		TextView txtExpDate = (TextView) findViewById(R.id.txtNcEditExpDate);
		
		txtExpDate.setText(this.pMainWork.ExpDate);
		
		Spinner spinIntimateTo = (Spinner) findViewById(R.id.cmbNcEditIntimateTo);
		int userID = 0;
		// A reassigned user takes precedence over the original one. For example, ReAssignedTo 0
		// and IntimatedTo 12 search for uid 12, while ReAssignedTo 20 searches for 20.
		if (this.pMainWork.ReAssignedTo > 0) {
			userID = this.pMainWork.ReAssignedTo;
		} else {
			userID = this.pMainWork.IntimatedTo;
		}
		for (int i = 0; i < spinIntimateTo.getCount(); i++) {
			tblUsers item = new tblUsers();
			// The cast holds because AddItemsForIntimateTo only installs adapters of tblUsers.
			item = (tblUsers)spinIntimateTo.getItemAtPosition(i);
			if (userID == item.uid) {
				spinIntimateTo.setSelection(i);
				break;
			}
		}
		
	}
	
	/**
	 * Moves every spinner to position 0 and blanks the text fields. It re-enables the four
	 * selection spinners, undoing that part of FreezeSections. It does not reload lists or change
	 * pMainWork.
	 */
	public void ClearAll() {
		Spinner spType = (Spinner) findViewById(R.id.cmbNcEditType);
		Spinner spCategory = (Spinner) findViewById(R.id.cmbNcEditCategory);
		Spinner spChecklist = (Spinner) findViewById(R.id.cmbNcEditCheckList);
		Spinner spCheckpoint = (Spinner) findViewById(R.id.cmbNcEditCheckPoint);
		Spinner spIntimatedTo = (Spinner) findViewById(R.id.cmbNcEditIntimateTo);
		EditText txtObservation = (EditText) findViewById(R.id.txtNcEditObservation);
		EditText txtRootCause = (EditText) findViewById(R.id.txtNcEditRootCause);
		EditText txtCorrectiveAction = (EditText) findViewById(R.id.txtNcEditCorrectiveAction);
		EditText txtPreventiveAction = (EditText) findViewById(R.id.txtNcEditPreventiveAction);
		TextView txtExpDate = (TextView) findViewById(R.id.txtNcEditExpDate);
		// clear all fields of the screen to load fresh
		spType.setEnabled(true);
		spType.setSelection(0);
		spCategory.setEnabled(true);
		spCategory.setSelection(0);
		spChecklist.setEnabled(true);
		spChecklist.setSelection(0);
		spCheckpoint.setEnabled(true);
		spCheckpoint.setSelection(0);
		spIntimatedTo.setSelection(0);
		txtObservation.setText("");
		txtRootCause.setText("");
		txtCorrectiveAction.setText("");
		txtPreventiveAction.setText("");
		txtExpDate.setText("");
	}

	// ------------------------- Add Items
	// -----------------------------------------------------------
	private void AddItemsToType() {
		// Only two types exist: position 0 is "QA" and position 1 is "HS". These are the exact
		// strings every other method compares against.
		Spinner spType = (Spinner) findViewById(R.id.cmbNcEditType);

		List<String> typeList = new ArrayList<String>();
		typeList.add("QA");
		typeList.add("HS");
		ArrayAdapter<String> adapterType = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, typeList);
		adapterType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spType.setAdapter(adapterType);

		spType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			// skip the selection event fired when the adapter is first set

			boolean isFirstTime = true;

			public void onItemSelected(android.widget.AdapterView<?> arg0,
					android.view.View arg1, int arg2, long arg3) {
				if (!isFirstTime) {
					// Both positions do the same reload, because AddItemsToCategory reads the type
					// from the spinner itself.
					switch (arg2) {
					case 0:
						AddItemsToCategory();
						break;
					case 1:
						AddItemsToCategory();
						break;
					}
				}
				isFirstTime = false;
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

	}

	/**
	 * Each call installs a fresh listener and a fresh adapter. The new listener starts with
	 * isFirstTime true, so the event raised by the new adapter does not cascade into a checklist
	 * reload.
	 */
	private void AddItemsToCategory() {
		
		Spinner spCategory = (Spinner) findViewById(R.id.cmbNcEditCategory);
		
		Spinner spType = (Spinner) findViewById(R.id.cmbNcEditType);
		
		// The type spinner must already have an adapter with a selection, which is why
		// AddItemsToType runs first.
		String type = spType.getSelectedItem().toString();
		
		// After the first event, picking another category reloads the checklist spinner for it.
		spCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			boolean isFirstTime = true;
			
			public void onItemSelected(AdapterView<?> arg0,
					View arg1, int arg2, long arg3) {
				if (!isFirstTime) {
					try {
						AddItemsForChecklist();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				isFirstTime = false;
				
			}

			
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
			
		});
		
		// A type other than "QA" or "HS" leaves the previous category adapter in place.
		if (type.equals("QA")) {
    		// If the query throws, the exception is printed and the list keeps whatever it holds,
    		// so the spinner may show only the "Select" entry.
    		tblChkListCategoryArrayList tblCatArrayList = new tblChkListCategoryArrayList(this);
        	try {
    			tblCatArrayList.open();
    			tblCatArrayList.querySelectAll();
    			tblCatArrayList.close();			// load the QA categories for the category spinner
    		} catch (SQLException e) {
    			e.printStackTrace();
    		}
        	
        	tblChkListCategory tblCheckListCategory = new tblChkListCategory();		// Select Dropdown Data
        	tblCheckListCategory.CategoryID = 0;
        	tblCheckListCategory.CategoryName = "Select";
        	// The placeholder with ID 0 sits at position 0, which the submit handler rejects as
        	// "nothing chosen".
        	tblCatArrayList.add(0, tblCheckListCategory);
        	
        	// ArrayAdapter shows each entry using its toString.
        	ArrayAdapter<tblChkListCategory>tblCatArrayListAdapter = new ArrayAdapter<tblChkListCategory>(this, android.R.layout.simple_spinner_item, tblCatArrayList);
        	tblCatArrayListAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        	spCategory.setAdapter(tblCatArrayListAdapter);
        	
		} else if (type.equals("HS")) {
			tblHseCategoryArrayList tblHseCatArrayList = new tblHseCategoryArrayList(this);
        	try {
    			tblHseCatArrayList.open();
    			tblHseCatArrayList.querySelectAll();
    			tblHseCatArrayList.close();			// load the HSE categories for the category spinner
    		} catch (SQLException e) {
    			e.printStackTrace();
    		}
        	
        	tblHseCategory tblHseCategory = new tblHseCategory();		// Select Dropdown Data
        	tblHseCategory.CategoryID = 0;
        	tblHseCategory.CategoryName = "Select";
        	tblHseCatArrayList.add(0, tblHseCategory);
        	
        	ArrayAdapter<tblHseCategory>tblHseCatArrayListAdapter = new ArrayAdapter<tblHseCategory>(this, android.R.layout.simple_spinner_item, tblHseCatArrayList);
        	tblHseCatArrayListAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        	spCategory.setAdapter(tblHseCatArrayListAdapter);
		}
	}

	/**
	 * Second level: loads the checklist groups of the selected category through GetChklists and
	 * prefixes a "Select" group with GroupID 0. With the category placeholder selected, catId is
	 * 0.
	 */
	private void AddItemsForChecklist() {
		Spinner spChecklist = (Spinner) findViewById(R.id.cmbNcEditCheckList);
		Spinner spCategory = (Spinner) findViewById(R.id.cmbNcEditCategory);
		// Changing the checklist after the first event reloads the checkpoint spinner.
		spChecklist.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			boolean isFirstTime = true;

			public void onItemSelected(android.widget.AdapterView<?> arg0,
					android.view.View arg1, int arg2, long arg3) {
				if (!isFirstTime) {
					try {
						AddItemsToCheckPoints();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				isFirstTime = false;
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}

		});

		Spinner spType = (Spinner) findViewById(R.id.cmbNcEditType);
		// The cast below must match the type, QA categories or HSE categories, so the category
		// spinner must have been rebuilt for the current type.
		String type = spType.getSelectedItem().toString();
		
		if (type.equals("QA")) {
			// get all Checklists
			tblChkListCategory selectedCat = (tblChkListCategory) spCategory.getSelectedItem();
			int catId = selectedCat.CategoryID;
			//------------------------------------------------
			tblChkListGroupArrayList tblGroupsArrayList = new tblChkListGroupArrayList(this);
			try {
				tblGroupsArrayList.open();
				tblGroupsArrayList.GetChklists(catId);
				tblGroupsArrayList.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			
			tblChkListGroup tblChecklistGroup = new tblChkListGroup();
	    	tblChecklistGroup.GroupID = 0;
	    	tblChecklistGroup.GroupName = "Select";
	    	tblGroupsArrayList.add(0, tblChecklistGroup);
			
			ArrayAdapter<tblChkListGroup> tblGroupsArrayListAdapter = new ArrayAdapter<tblChkListGroup>(this, android.R.layout.simple_spinner_item, tblGroupsArrayList);
			tblGroupsArrayListAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spChecklist.setAdapter(tblGroupsArrayListAdapter);
			
		} else if (type.equals("HS")) {
			// get all Checklists
			tblHseCategory selectedCat = (tblHseCategory) spCategory.getSelectedItem();
			int catId = selectedCat.CategoryID;
			//------------------------------------------------
			tblHseGroupArrayList tblGroupsArrayList = new tblHseGroupArrayList(this);
			try {
				tblGroupsArrayList.open();
				tblGroupsArrayList.GetChklists(catId);
				tblGroupsArrayList.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			
			tblHseGroup tblChecklistGroup = new tblHseGroup();
	    	tblChecklistGroup.GroupID = 0;
	    	tblChecklistGroup.GroupName = "Select";
	    	tblGroupsArrayList.add(0, tblChecklistGroup);
			
			ArrayAdapter<tblHseGroup> tblGroupsArrayListAdapter = new ArrayAdapter<tblHseGroup>(this, android.R.layout.simple_spinner_item, tblGroupsArrayList);
			tblGroupsArrayListAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spChecklist.setAdapter(tblGroupsArrayListAdapter);
		}

	}

	/**
	 * Last level: loads the items of the selected checklist group. It installs no listener because
	 * nothing depends on the checkpoint choice.
	 */
	private void AddItemsToCheckPoints() {
		Spinner spCheckpoint = (Spinner) findViewById(R.id.cmbNcEditCheckPoint);
		Spinner spChecklist = (Spinner) findViewById(R.id.cmbNcEditCheckList);
		Spinner spType = (Spinner) findViewById(R.id.cmbNcEditType);
		// As in the other levels, the selected checklist entry must be of the class matching the
		// current type.
		String type = spType.getSelectedItem().toString();
		
		if (type.equals("QA")) {
			// get all checkpoints of the selected checklist
			tblChkListGroup tblChkListPointsGroup = (tblChkListGroup)spChecklist.getSelectedItem();
			int groupId = tblChkListPointsGroup.GroupID;
			//------------------------------------------------
			tblChkListItemArrayList tblCheckpointsArrayList = new tblChkListItemArrayList(this);
			
			try {
				tblCheckpointsArrayList.open();
				// The activity is passed along with the group ID. The "Select" placeholder yields
				// groupId 0.
				tblCheckpointsArrayList.getChkListItems(this,groupId);
				tblCheckpointsArrayList.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
	
	    	tblChkListItem tblCheckpf = new tblChkListItem();
	    	
	    	tblCheckpf.ItemID = 0;
	    	tblCheckpf.ItemName = "Select";
	    	tblCheckpointsArrayList.add(0, tblCheckpf);
	    	
	    	ArrayAdapter<tblChkListItem> tblCheckpointsArrayListAdapter = new ArrayAdapter<tblChkListItem>(this, android.R.layout.simple_spinner_item, tblCheckpointsArrayList);
			tblCheckpointsArrayListAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spCheckpoint.setAdapter(tblCheckpointsArrayListAdapter);
			
		} else if (type.equals("HS")) {
			// get all checkpoints of the selected checklist
			tblHseGroup tblHseChkListPointsGroup = (tblHseGroup)spChecklist.getSelectedItem();
			int groupId = tblHseChkListPointsGroup.GroupID;
			//------------------------------------------------
			tblHseItemArrayList tblHseCheckpointsArrayList = new tblHseItemArrayList(this);
			
			try {
				tblHseCheckpointsArrayList.open();
				tblHseCheckpointsArrayList.getChkListItems(this,groupId);
				tblHseCheckpointsArrayList.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
	
	    	// Same placeholder pattern as the QA branch: ItemID 0 at position 0.
	    	tblHseItem tblHseCheckpf = new tblHseItem();
	    	
	    	tblHseCheckpf.ItemID = 0;
	    	tblHseCheckpf.ItemName = "Select";
	    	tblHseCheckpointsArrayList.add(0, tblHseCheckpf);
	    	
	    	ArrayAdapter<tblHseItem> tblHseCheckpointsArrayListAdapter = new ArrayAdapter<tblHseItem>(this, android.R.layout.simple_spinner_item, tblHseCheckpointsArrayList);
	    	tblHseCheckpointsArrayListAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spCheckpoint.setAdapter(tblHseCheckpointsArrayListAdapter);
		}
	}
	
	
	/**
	 * Chooses the user list by role and installs a listener that stores an ID in the spinner's tag
	 * when the user changes the selection.
	 */
	private void AddItemsForIntimateTo() {
		Spinner spinIntimateTo = (Spinner) findViewById(R.id.cmbNcEditIntimateTo);
		spinIntimateTo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			boolean isFirstTime = true;
			
			public void onItemSelected(android.widget.AdapterView<?> arg0,
					android.view.View arg1, int arg2, long arg3) {
				if (!isFirstTime) {
					try {
						
						
						Object obj = null;
						obj = (Object) spinIntimateTo.getSelectedItem();
						// The tag receives uid for a tblUsers entry, or compID for any other
						// entry, which is cast to tblCompany.
						if (obj instanceof tblUsers) {
							tblUsers selectedUser = (tblUsers)spinIntimateTo.getSelectedItem();
							if (selectedUser != null) {
								spinIntimateTo.setTag(selectedUser.uid);
							}
						} else {
							tblCompany selectedContractor = (tblCompany)spinIntimateTo.getSelectedItem();
							if (selectedContractor != null) {
								spinIntimateTo.setTag(selectedContractor.compID);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				isFirstTime = false;
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}

		});
		

		//--------------------------------------------------------
		_intimatedClientUsersArrayList = new tblUsersArrayList();
		// Management, consultant, quality, CRM, operations head and project head users get the
		// checker list; everyone else gets the contractor list.
		if (isUserMngmnt || isConsultant || isQuality || isCRM || isOpHead || isProjHead) {
			// The shared QCHelper list is used as adapter data directly. No "Select" entry is
			// added here, so position 0 is already a real user.
			_intimatedClientUsersArrayList = QCHelper.CheckerUsersArrayList;
			ArrayAdapter<tblUsers> tblUsersAdapter = new ArrayAdapter<tblUsers>(this,
					android.R.layout.simple_spinner_item, _intimatedClientUsersArrayList);
			tblUsersAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinIntimateTo.setAdapter(tblUsersAdapter);
			
		}
		else {
			_intimatedClientUsersArrayList = QCHelper.ContractorUsersArrayList;
			ArrayAdapter<tblUsers> tblUsersAdapter = new ArrayAdapter<tblUsers>(this,
					android.R.layout.simple_spinner_item, _intimatedClientUsersArrayList);
			tblUsersAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinIntimateTo.setAdapter(tblUsersAdapter);
			
		}

	}
	
	
	// ----------------------
	
	private void FreezeSections() {
		Spinner spType =  (Spinner) findViewById(R.id.cmbNcEditType);
		Spinner spCategory =  (Spinner) findViewById(R.id.cmbNcEditCategory);
		Spinner spChecklist =  (Spinner) findViewById(R.id.cmbNcEditCheckList);
		Spinner spCheckpoint =  (Spinner) findViewById(R.id.cmbNcEditCheckPoint);
		EditText txtObservation =  (EditText) findViewById(R.id.txtNcEditObservation);
		EditText txtRootCause =  (EditText) findViewById(R.id.txtNcEditRootCause);
		EditText txtCorrectiveAction =  (EditText) findViewById(R.id.txtNcEditCorrectiveAction);
		EditText txtPreventiveAction =  (EditText) findViewById(R.id.txtNcEditPreventiveAction);
		Spinner spIntimateTo =  (Spinner) findViewById(R.id.cmbNcEditIntimateTo);
		
		
		// An existing record keeps its type, category, checklist, checkpoint and observation
		// locked; only a new record may change them.
		if (this.pMainWork.NewRec.equals("Yes")) {
			// new records keep the selection fields editable
		} else {
			spType.setEnabled(false);
			spCategory.setEnabled(false);
			spChecklist.setEnabled(false);
			spCheckpoint.setEnabled(false);
			txtObservation.setEnabled(false);
		}
		
		
		
		// Contractors and makers may fill root cause and actions but not observation or the
		// assignee. Other roles get the reverse, and may change the assignee only while Status is
		// "New". Observation is locked for contractors and makers even on a new record.
		if (isContractor || isMaker) {
			txtObservation.setEnabled(false);
			spIntimateTo.setEnabled(false);
		} else {
			txtRootCause.setEnabled(false);
			txtCorrectiveAction.setEnabled(false);
			txtPreventiveAction.setEnabled(false);
			if (this.pMainWork.Status.equals("New")) {
				spIntimateTo.setEnabled(true);
			} else {
				spIntimateTo.setEnabled(false);
			}
		}
		
	}
	
	/**
	 * Called from the layout. It does nothing for contractors and makers. Otherwise it publishes
	 * the expiry text view through QCHelper.txtExpDate before showing the date picker fragment.
	 */
	public void btnNcSetDate_click(View v) throws Exception {
		if (!isContractor && !isMaker) {
			QCHelper.txtExpDate = (TextView) findViewById(R.id.txtNcEditExpDate);
			DatePickerFragment dateFrag = new DatePickerFragment();
			dateFrag.show(getFragmentManager(), "datePicker");
		}
	}
	
	/**
	 * Validates in a fixed order: category, checklist, checkpoint, non-empty observation, assignee
	 * (not needed for contractors and makers), then tablet ID. The first failure shows a toast and
	 * returns before anything is written to the record.
	 */
	public void btnNcEditSubmit_click(View v) throws Exception {
		Spinner spType = (Spinner) findViewById(R.id.cmbNcEditType);

		Spinner spCategory = (Spinner) findViewById(R.id.cmbNcEditCategory);

		Spinner spChecklist = (Spinner) findViewById(R.id.cmbNcEditCheckList);

		Spinner spCheckpoint = (Spinner) findViewById(R.id.cmbNcEditCheckPoint);

		EditText txtObservation = (EditText) findViewById(R.id.txtNcEditObservation);
		EditText txtRootCause = (EditText) findViewById(R.id.txtNcEditRootCause);
		EditText txtCorrectiveAction = (EditText) findViewById(R.id.txtNcEditCorrectiveAction);
		EditText txtPreventiveAction = (EditText) findViewById(R.id.txtNcEditPreventiveAction);

		Spinner spinIntimateTo = (Spinner) findViewById(R.id.cmbNcEditIntimateTo);
		
		TextView expDate = (TextView) findViewById(R.id.txtNcEditExpDate);
		
		String selectedType = spType.getSelectedItem().toString();
		
		// Position 0 is the "Select" placeholder inserted by the Add methods.
		if (spCategory.getSelectedItemPosition() == 0) {
			Toast.makeText(getApplicationContext(),
					"Please select a category", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		if (spChecklist.getSelectedItemPosition() == 0) {
			Toast.makeText(getApplicationContext(),
					"Please select a checklist", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		if (spCheckpoint.getSelectedItemPosition() == 0) {
			Toast.makeText(getApplicationContext(),
					"Please select a checkpoint", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		if (txtObservation.getText().toString().length() == 0) {
			Toast.makeText(getApplicationContext(),
					"Please enter Observation", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		tblUsers selectedUser = (tblUsers) spinIntimateTo.getSelectedItem();
		// getSelectedItem returns null only when the user list is empty.
		if (selectedUser == null) {
			if (!isContractor && !isMaker) {
				Toast.makeText(getApplicationContext(),
						"Please select Intimated / Assigned User", Toast.LENGTH_SHORT)
						.show();
				return;
			}
		}
		
		
		// Both a missing Settings object and a TabID of 0 count as not configured.
		if (QCHelper.Settings == null || QCHelper.Settings.TabID == 0) {
			Toast.makeText(getApplicationContext(),
					"Enter 'Tablet ID' and 'Save Settings' in 'SETTINGS' tab",
					Toast.LENGTH_SHORT).show();
			return;
		}
		/*----------------+
		| Validation Ends |
		+----------------*/
		QCHelper.PathFileDbQCop = QCHelper.PathProjectDbQCop;
		// Re-read from QCHelper so the shared record is what gets modified and saved.
		this.pMainWork = QCHelper.tblNcMain;
		
		// The type is always written, but the IDs below only for new records, matching the
		// spinners FreezeSections leaves editable.
		this.pMainWork.NcType = selectedType;
		
		if (this.pMainWork.NewRec.equals("Yes")) {
			if (selectedType.equals("QA")) {
				tblChkListCategory tbl = (tblChkListCategory) spCategory.getSelectedItem();
				tblChkListGroup group = (tblChkListGroup) spChecklist.getSelectedItem();
				tblChkListItem item = (tblChkListItem) spCheckpoint.getSelectedItem();
				this.pMainWork.CategoryID = tbl.CategoryID;
				this.pMainWork.GroupID = group.GroupID;
				this.pMainWork.ItemID = item.ItemID;
			} else if (selectedType.equals("HS")) {
				tblHseCategory tbl = (tblHseCategory) spCategory.getSelectedItem();
				tblHseGroup group = (tblHseGroup) spChecklist.getSelectedItem();
				tblHseItem item = (tblHseItem) spCheckpoint.getSelectedItem();
				this.pMainWork.CategoryID = tbl.CategoryID;
				this.pMainWork.GroupID = group.GroupID;
				this.pMainWork.ItemID = item.ItemID;
			}
		}
		// All text fields are written back. Disabled ones still hold the values RefillData loaded,
		// so they are saved unchanged.
		this.pMainWork.Observation = txtObservation.getText().toString();
		this.pMainWork.RootCause = txtRootCause.getText().toString();
		this.pMainWork.CorrectiveAction = txtCorrectiveAction.getText().toString();
		this.pMainWork.PreventiveAction = txtPreventiveAction.getText().toString();
		this.pMainWork.ExpDate = expDate.getText().toString();
		
		// Assignment changes only for non-contractor users on a record in "New" status. A
		// contractor or maker assignee also sets Contractor to their CompanyID. If the active user
		// is the current intimated user the choice goes to ReAssignedTo; if the active user raised
		// the record it replaces IntimatedTo. For example, IntimatedTo 12, active uid 12 and pick
		// 20 give ReAssignedTo 20. If the active user is neither, only Contractor can change.
		if (!isContractor && !isMaker) {
			if (this.pMainWork.Status.equals("New")) {
				if (selectedUser.IsSubContractor() || selectedUser.IsMaker()) {
					this.pMainWork.Contractor = selectedUser.CompanyID;
				}
				if (this.pMainWork.IntimatedTo == (int)QCHelper.ActiveUser.uid) {
					this.pMainWork.ReAssignedTo = (int)selectedUser.uid;
				} else if(this.pMainWork.RaisedBy == (int)QCHelper.ActiveUser.uid) {
					this.pMainWork.IntimatedTo = (int)selectedUser.uid;
				}
				
			}
		}
		
		// Marks the record modified and stamps the active user and current time as checker.
		this.pMainWork.Modified = "Yes";
		this.pMainWork.ChkdBy = (int)QCHelper.ActiveUser.uid;
		this.pMainWork.ChkdDate = QCHelper.GetCurrentDateTime();
		this.pMainWork.isExiting = true;
		
		
		// The update is not wrapped in try. An exception leaves the handler before the success
		// toast and finish.
		tblNcWorkMainArrayList tblMainNcArrayList = new tblNcWorkMainArrayList(this);

		tblMainNcArrayList.open();
		tblMainNcArrayList.UpdateWorkMain(this.pMainWork);
		tblMainNcArrayList.close();
		
		
		
		Toast.makeText(getApplicationContext(),
				"Data has been submitted successfully!", Toast.LENGTH_SHORT)
				.show();
		finish();
		
	}
	
	
	/**
	 * Closes without saving. Nothing is written to pMainWork before submit passes validation, so
	 * the shared record is left as loaded.
	 */
	public void btnNcEditCancel_click(View v) {
		finish();
	}
	
	

}
