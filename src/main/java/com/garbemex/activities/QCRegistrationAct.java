/*
 * Lets the user record, edit, delete and photograph defect ("snag") records for the level named in
 * QCHelper.SelectedLevel. onCreate fills the Trade, Sub Trade and Defect spinners from the master
 * database, where each choice reloads the next spinner, and fills fixed Type and Orientation lists
 * and a contractor list taken from QCHelper's shared user lists. Every database access first
 * points the static QCHelper.PathFileDbQCop at either the master or the project database, so that
 * the table list classes open the right file. PrepareAndExecute rebuilds the record list from the
 * project database. Each row opens its record in the form through ShowDetails, after which Update
 * writes it back. Photo capture keeps its target record and file name in fields, which are saved
 * across recreation.
 */
package com.garbemex.activities;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.garbemex.classes.QCHelper;
import com.garbemex.qcop.DatePickerFragment;
import com.garbemex.qcop.m3m2.R;
import com.garbemex.tables.tblDefAuditTrailArrayList;
import com.garbemex.tables.tblDefects;
import com.garbemex.tables.tblDefectsArrayList;
import com.garbemex.tables.tblDiscipline;
import com.garbemex.tables.tblDisciplineArrayList;
import com.garbemex.tables.tblItmDfcts;
import com.garbemex.tables.tblItmDfctsArrayList;
import com.garbemex.tables.tblPivotSnagImageArrayList;
import com.garbemex.tables.tblSubItm;
import com.garbemex.tables.tblSubItmArrayList;
import com.garbemex.tables.tblUsers;
import com.garbemex.tables.tblUsersArrayList;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class QCRegistrationAct extends Activity{
	/**
	 * Record the form is working on: set by ShowDetails for editing and by TakePhotos for a photo.
	 * btnUpdate_click changes this object in place and writes it back; GetFileName and
	 * InsertImageToTable read its ids.
	 */
	private tblDefects PvttblDefects;
	public TextView txtInternalID;
	private Activity _activity;
	/**
	 * Set true by ShowDetails and false only by ClearFields. While it is true, the selection
	 * listeners on Trade and Sub Trade do not reload the next spinner, because ShowDetails reloads
	 * them itself.
	 */
	private boolean FrmShowDetails = false;
	/**
	 * Set true by FillDropDowns so that its own setSelection calls do not cascade. Cleared by a
	 * touch-up on the Trade or Sub Trade spinner, or by their click handlers, so that a selection
	 * the user makes cascades again.
	 */
	private boolean FrmFillDropdowns = false;
	public boolean FrmSnagList = false;
	/**
	 * Backing list of the contractor spinner. It is assigned one of QCHelper's shared user lists
	 * in AddItemsToContractor.
	 */
	private tblUsersArrayList _intimatedClientUsersArrayList = null;
	/**
	 * These role flags are read once, when the activity object is built. QCHelper.ActiveUser must
	 * therefore be set before this activity is created, or these initializers throw a
	 * NullPointerException.
	 */
	private boolean isUserMngmnt = QCHelper.ActiveUser.IsManagement();
	private boolean isConsultant = QCHelper.ActiveUser.IsConsultant();
	private boolean isQuality = QCHelper.ActiveUser.IsQuality();
	private boolean isCRM = QCHelper.ActiveUser.IsCRM();
	private boolean isOpHead = QCHelper.ActiveUser.IsOpHead();
	private boolean isProjHead = QCHelper.ActiveUser.IsProjectHead();
	
	/**
	 * Full path the camera app writes to. It is set in TakePhotos and is read again by
	 * ProcessImage when the result arrives.
	 */
	private String PictureFile = "";
	/**
	 * Id and file name of the photo being taken, computed together by GetFileName.
	 * InsertImageToTable stores them, and ProcessImage stamps the name onto the picture.
	 */
	private int newImageId = 0;
	private String newImageName = "";
	public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;
	/**
	 * Matched in onActivityResult to recognise the camera's result among any others.
	 */
	private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;
    
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qcregistration);
		// After a recreation while the camera is open, onActivityResult needs the photo's fields back.
		if (savedInstanceState != null) {
			PvttblDefects = (tblDefects) savedInstanceState.getSerializable("PvttblDefects");
			PictureFile = savedInstanceState.getString("PictureFile");
			newImageId = savedInstanceState.getInt("newImageId");
			newImageName = savedInstanceState.getString("newImageName");
		}
		
		_activity = this;
		// Any exception during setup is only printed, which can leave the form partly filled.
		try {
			txtInternalID = new TextView(this);
			// Publishes this instance through a static QCHelper field.
			QCHelper.QCRegistrationAct = this;
			// The discipline check below reads the master database, so the path must point there
			// first.
			QCHelper.PathFileDbQCop = QCHelper.PathMasterDbQCop;
			tblDisciplineArrayList discipArrList = new tblDisciplineArrayList(this);
			discipArrList.open();
			boolean isAnyDataAvailable = discipArrList.isAnyDataAvailable();
			discipArrList.close();
			
			// Without master disciplines, every child of the top scroll view is disabled and none
			// of the spinners or the record list are filled.
			if(!isAnyDataAvailable)
				QCHelper.setChildrenEnableDisable((ScrollView)this.findViewById(R.id.RelLayoutTopView), false);
			else{
				// Also builds the record list. onResume runs after onCreate, so on first start the
				// heading and list are built twice.
				SetlblHeading_Snag();
				AddItemsForTrade();
				AddItemsToType();
				AddItemsToOrientation();
				// Switches the path to the project database. SetDefectsForSearch then switches it
				// back to master before its own query.
				AddItemsToContractor();
				
				TextView tv1 = (TextView)findViewById(R.id.lblType);
				tv1.setBackgroundColor(Color.DKGRAY);
				tv1.setTextColor(Color.WHITE);
				TextView tv2 = (TextView)findViewById(R.id.lblOrientation);
				tv2.setBackgroundColor(Color.DKGRAY);
				tv2.setTextColor(Color.WHITE);
				
				ChangeLabelNameIntimatedOrAssignedTo();
				SetDefectsForSearch();
				SetButtons();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		SetlblHeading_Snag();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Together with the restore in onCreate, these four values let onActivityResult complete a
		// photo even if the system destroyed this activity while the camera app was open.
		outState.putSerializable("PvttblDefects", PvttblDefects);
		outState.putString("PictureFile", PictureFile);
		outState.putInt("newImageId", newImageId);
		outState.putString("newImageName", newImageName);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.qcregistration, menu);
		return true;
	}
	
	
	
	/**
	 * Shows the selected level name as the heading and then reloads the record list. Because
	 * onResume calls this, returning to the screen (for example from the camera or photo viewer)
	 * refreshes the list.
	 */
	public void SetlblHeading_Snag(){
		TextView tvHeading = (TextView)findViewById(R.id.lblHeading_Snag);
		tvHeading.setText(QCHelper.SelectedLevel);
		tvHeading.setBackgroundColor(Color.parseColor("#003300"));
		tvHeading.setTextColor((Color.YELLOW));
		
		PrepareAndExecute();
	}
	
	/**
	 * Gives the Add, Update and Clear buttons the same grey style, with no minimum size and 50/10
	 * padding. The null transformation method keeps the label text as written rather than all
	 * caps.
	 */
	private void SetButtons(){
		Button btnAdd = (Button)findViewById(R.id.btnAdd);
		btnAdd.setBackgroundResource(R.drawable.button_grey);
		btnAdd.setTextColor(Color.DKGRAY);
		btnAdd.setTextSize(12);
		btnAdd.setMinHeight(0);
		btnAdd.setMinimumHeight(0);
		btnAdd.setMinWidth(0);
		btnAdd.setMinimumWidth(0);
		btnAdd.setPadding(50, 10, 50, 10);
		btnAdd.setTransformationMethod(null);
		
		Button btnUpd = (Button)findViewById(R.id.btnUpdate);
		btnUpd.setBackgroundResource(R.drawable.button_grey);
		// Update starts with light grey text to look inactive. ShowDetails and ClearFields change
		// its enabled state.
		btnUpd.setTextColor(Color.LTGRAY);
		btnUpd.setTextSize(12);
		btnUpd.setMinHeight(0);
		btnUpd.setMinimumHeight(0);
		btnUpd.setMinWidth(0);
		btnUpd.setMinimumWidth(0);
		btnUpd.setPadding(50, 10, 50, 10);
		btnUpd.setTransformationMethod(null);
		
		
		Button btnClear = (Button)findViewById(R.id.btnClear);
		btnClear.setBackgroundResource(R.drawable.button_grey);
		btnClear.setTextColor(Color.DKGRAY);
		btnClear.setTextSize(12);
		btnClear.setMinHeight(0);
		btnClear.setMinimumHeight(0);
		btnClear.setMinWidth(0);
		btnClear.setMinimumWidth(0);
		btnClear.setPadding(50, 10, 50, 10);
		btnClear.setTransformationMethod(null);
		
	}
	
	/**
	 * Clears FrmFillDropdowns so the next Trade selection reloads the Sub Trade list again.
	 */
	public void cmbTrade_click(View view){
		FrmFillDropdowns = false;
	}
	
	
	private void AddItemsForTrade()
			throws SQLException{

		QCHelper.PathFileDbQCop = QCHelper.PathMasterDbQCop;
		Spinner spinner = (Spinner) findViewById(R.id.cmbTrade);
		// Spinner reports a selection when its adapter is first laid out. isFirstTime swallows
		// that first call, so filling Trade does not load Sub Trade.
		spinner.setOnItemSelectedListener(new OnItemSelectedListener(){
			
			boolean isFirstTime = true;
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
				if(!isFirstTime){
					try {
						// Only a user-driven change cascades. ShowDetails and FillDropDowns load
						// the dependent spinner themselves.
						if(!FrmShowDetails && !FrmFillDropdowns)
							AddItemsForSubTrade();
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
		
		spinner.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A finger lift on the spinner marks the following selection as the user's.
				// Returning false lets the spinner still handle the touch and open its list.
				if(event.getAction() == MotionEvent.ACTION_UP)
					FrmFillDropdowns = false;
				return false;
			}
		});
		
		
		// The list keeps its rows after close; it is only the database handle that is released.
		tblDisciplineArrayList list = new tblDisciplineArrayList(this);
		list.open();
		list.querySelectAll();
		list.close();

		// Placeholder with id 0 at position 0. CheckRequiredFields treats position 0 as "nothing
		// chosen".
		tblDiscipline disci = new tblDiscipline();
		disci.DiscID = 0;
		disci.discValue="Select";
		list.add(0,disci);

		ArrayAdapter<tblDiscipline> dataAdapter = new ArrayAdapter<tblDiscipline>(this,
				android.R.layout.simple_spinner_item, list);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(dataAdapter);
	}

	
	/**
	 * Same as cmbTrade_click, for the Sub Trade spinner.
	 */
	public void cmbSubTrade_click(View view){
		FrmFillDropdowns = false;
	}

	
	private void AddItemsForSubTrade(){

		QCHelper.PathFileDbQCop = QCHelper.PathMasterDbQCop;
		Spinner spinner = (Spinner) findViewById(R.id.cmbSubTrade);
		// A new listener is attached on every call, each with isFirstTime set to true. As a
		// result, the first selection event after every reload is ignored.
		spinner.setOnItemSelectedListener(new OnItemSelectedListener(){
			
			boolean isFirstTime = true;
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
				if(!isFirstTime){
					try {
						if(!FrmShowDetails && !FrmFillDropdowns)
							AddItemsForDefect();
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
		
		spinner.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_UP)
					FrmFillDropdowns = false;
				return false;
			}
		});
		
		
		// The id is read from the Trade spinner's current selection. Callers that select a trade
		// in code must call setSelection before this method; with the placeholder selected the id
		// is 0.
		Spinner cmbTrade = (Spinner)findViewById(R.id.cmbTrade);
		int DiscID = ((tblDiscipline)cmbTrade.getSelectedItem()).DiscID;
		
		tblSubItmArrayList list = new tblSubItmArrayList(this);
		try {
			list.open();
			list.getSubTradeItems(this, DiscID);
			list.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		// Placeholder at position 0, as for Trade.
		tblSubItm subItem=new tblSubItm();
		subItem.SubItmID = 0;
		subItem.SubItmName = "Select";
		list.add(0, subItem);

		ArrayAdapter<tblSubItm> dataAdapter = new ArrayAdapter<tblSubItm>(this,
				android.R.layout.simple_spinner_item, list);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(dataAdapter);
	}
	
	
	/**
	 * Loads the defects of the selected sub trade. No listener is needed here because nothing
	 * depends on the Defect choice.
	 */
	private void AddItemsForDefect(){
		Spinner spinner = (Spinner) findViewById(R.id.cmbDefect);
		QCHelper.PathFileDbQCop = QCHelper.PathMasterDbQCop;
		
		try {
			Spinner cmbSubTrade = (Spinner)findViewById(R.id.cmbSubTrade);
			// This relies on the Sub Trade spinner already being filled and selected, so callers
			// run AddItemsForSubTrade and its setSelection first.
			int SubTradeID = ((tblSubItm)cmbSubTrade.getSelectedItem()).SubItmID;
			
			tblItmDfctsArrayList list = new tblItmDfctsArrayList(this);
			try {
				list.open();
				list.getDefectsItems(this,SubTradeID);
				list.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}

			// Placeholder at position 0, checked by CheckRequiredFields.
			tblItmDfcts defect = new tblItmDfcts();
			defect.DfctID = 0;
			defect.DfctName = "Select";
			list.add(0, defect);

			ArrayAdapter<tblItmDfcts> dataAdapterDefects = new ArrayAdapter<tblItmDfcts>(this,
					android.R.layout.simple_spinner_item, list);
			dataAdapterDefects.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(dataAdapterDefects);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Loads every master defect into the search box. A threshold of 1 starts offering matches
	 * after one typed character.
	 */
	private void SetDefectsForSearch(){
		QCHelper.PathFileDbQCop = QCHelper.PathMasterDbQCop;
		tblItmDfctsArrayList list2 = new tblItmDfctsArrayList(this);
		try {
			list2.open();
			list2.querySelectAll();
			list2.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		final AutoCompleteTextView AcTv = (AutoCompleteTextView)findViewById(R.id.txtSearch);
		ArrayAdapter<tblItmDfcts> dataAdapterLocations = new ArrayAdapter<tblItmDfcts>(this,
				android.R.layout.simple_spinner_item, list2);
		dataAdapterLocations.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		AcTv.setThreshold(1);
		AcTv.setAdapter(dataAdapterLocations);
		AcTv.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The position refers to the filtered suggestion list, so the item is taken from
				// the box's own adapter.
				tblItmDfcts defect = (tblItmDfcts) AcTv.getAdapter().getItem(position);
				int SubTradeID = defect.SubItmID;
				int DefectID = defect.DfctID;
				// Picking a suggestion selects its trade, sub trade and defect in the three
				// spinners.
				FillDropDowns(DefectID,SubTradeID);
			}
		});
		
		
	}
	
	/**
	 * Sets the three cascading spinners in code from a defect id and a sub trade id. For example,
	 * sub trade 7 with defect 12: getSubTrade(7) gives the trade id (say 3), trade 3 is selected,
	 * its sub trades load and 7 is selected, then the defects of 7 load and 12 is selected.
	 */
	private void FillDropDowns(int DefectID,int SubTradeID){
		QCHelper.PathFileDbQCop = QCHelper.PathMasterDbQCop;
		// This stays true after the method returns, until the user touches Trade or Sub Trade.
		FrmFillDropdowns = true;
		int TradeID = 0;
		tblSubItmArrayList subTradeList = new tblSubItmArrayList(this);
		try {
			subTradeList.open();
			subTradeList.getSubTrade(SubTradeID);
			subTradeList.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// The last row returned supplies the trade id. If no row comes back, TradeID stays 0 and
		// matches the "Select" placeholder.
		for (tblSubItm subTrd: subTradeList)
			TradeID = subTrd.DiscID;
		//Trade
		Spinner cmbTrade = (Spinner)findViewById(R.id.cmbTrade);
		tblDiscipline disc = new tblDiscipline();
		// Linear search by id. If nothing matches, the previous selection stays.
		for (int i = 0; i < cmbTrade.getCount(); i++) {
			disc = (tblDiscipline)cmbTrade.getItemAtPosition(i);
			if(disc.DiscID == TradeID){
				cmbTrade.setSelection(i);
				break;
			}
		}
		
		// Must come after the trade selection above, because AddItemsForSubTrade reads the
		// selected trade.
		AddItemsForSubTrade();//SubTrade
		
		Spinner cmbSubTrade = (Spinner)findViewById(R.id.cmbSubTrade);
		tblSubItm subTrade = new tblSubItm();
		for(int i = 0; i < cmbSubTrade.getCount(); i++){
			subTrade = (tblSubItm)cmbSubTrade.getItemAtPosition(i);
			if(subTrade.SubItmID == SubTradeID){
				cmbSubTrade.setSelection(i);
				break;
			}
		}
		
		// Must come after the sub trade selection above, for the same reason.
		AddItemsForDefect();//Defect
		
		Spinner cmbDefect = (Spinner)findViewById(R.id.cmbDefect);
		tblItmDfcts defect = new tblItmDfcts();
		for(int i = 0; i < cmbDefect.getCount(); i++){
			defect = (tblItmDfcts)cmbDefect.getItemAtPosition(i);
			if(defect.DfctID == DefectID){
				cmbDefect.setSelection(i);
				break;
			}
		}
	}
	
	
	/**
	 * Type is saved as the selected string and later matched back by string equality in
	 * ShowDetails. Changing an entry's text stops stored records from matching it.
	 */
	private void AddItemsToType(){
		Spinner spinner = (Spinner) findViewById(R.id.cmbType);
		List<String> list = new ArrayList<String>();
		list.add("Defect");
		list.add("Leftout");
		list.add("Extra Work");

		ArrayAdapter<String> dataAdapterTypes = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);
		dataAdapterTypes.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(dataAdapterTypes);
	}

	
	/**
	 * Stored and matched by text, like Type. ClearFields resets this spinner to position 0, "See
	 * Notes".
	 */
	private void AddItemsToOrientation(){
		Spinner spinner = (Spinner) findViewById(R.id.cmbOrientation);
		List<String> list = new ArrayList<String>();
		list.add("See Notes");
		list.add("Wall 1");
		list.add("Wall 2");
		list.add("Wall 3");
		list.add("Wall 4");
		list.add("Ceiling");
		list.add("Floor");

		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(dataAdapter);
	}

	
	/**
	 * The six role groups below see QCHelper's checker users; everyone else sees its contractor
	 * users. This list has no placeholder, so its first entry is selected by default and
	 * CheckRequiredFields does not test it.
	 */
	private void AddItemsToContractor(){
		QCHelper.PathFileDbQCop = QCHelper.PathProjectDbQCop;
		_intimatedClientUsersArrayList = new tblUsersArrayList();
		Spinner spinner = (Spinner) findViewById(R.id.cmbContractor);
		
		if(isUserMngmnt || isConsultant || isQuality || isOpHead || isProjHead || isCRM){
			//Management or Consultant
			_intimatedClientUsersArrayList = QCHelper.CheckerUsersArrayList;
			
			ArrayAdapter<tblUsers> dataAdapter = new ArrayAdapter<tblUsers>(this,
				android.R.layout.simple_spinner_item, _intimatedClientUsersArrayList);
			dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(dataAdapter);
			
		}else{//Contractor
			_intimatedClientUsersArrayList = QCHelper.ContractorUsersArrayList;
			
			ArrayAdapter<tblUsers> dataAdapter = new ArrayAdapter<tblUsers>(this,
				android.R.layout.simple_spinner_item, _intimatedClientUsersArrayList);
			dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(dataAdapter);
		}
	}

	
	/**
	 * Quality users are not in this role set, so they get the checker list from
	 * AddItemsToContractor but under the label "Contractor".
	 */
	private void ChangeLabelNameIntimatedOrAssignedTo(){
		
		TextView lblContractor = (TextView)findViewById(R.id.lblContractor);
		
		if(isUserMngmnt || isOpHead || isProjHead || isConsultant || isCRM){
			lblContractor.setText("Intimated To");
		}else{
			lblContractor.setText("Contractor");
		}
	}
	
	
	/**
	 * Reads the defect records from the project database and rebuilds the list. If the query
	 * throws, the container is still emptied and only rows already loaded are drawn.
	 */
	private void PrepareAndExecute(){
		QCHelper.PathFileDbQCop = QCHelper.PathProjectDbQCop;
		tblDefectsArrayList list = new tblDefectsArrayList(this);
		try {
			list.open();
			list.querySelectAll();
			list.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		LinearLayout LL_Snag_ListMain = (LinearLayout)findViewById(R.id.LL_Snag_ListMain);
		LL_Snag_ListMain.removeAllViews();
		for (tblDefects defects : list) {
			AddToList(defects);
		}
	}
	
	
	
	/**
	 * Builds one card per record. The top line holds id, status and checked date; the second holds
	 * trade, sub trade and defect; the third holds the notes. Below a separator sit camera,
	 * gallery and delete icons. Tapping the text column opens the record in the form.
	 */
	private void AddToList(final tblDefects defects) {
		LinearLayout LL_Snag_List = (LinearLayout)findViewById(R.id.LL_Snag_ListMain);
		
		try {
			final LinearLayout LL_Rpt_Main = new LinearLayout(_activity.getApplicationContext());
		    LinearLayout.LayoutParams lp_Main = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		    lp_Main.setMargins(5, 5, 5, 5);
		    LL_Rpt_Main.setLayoutParams(lp_Main);
		    LL_Rpt_Main.setOrientation(LinearLayout.HORIZONTAL);
		    LL_Rpt_Main.setBackgroundColor(Color.WHITE);
		    // The record rides on the card's tag. Every handler reads it back from the tag, so
		    // each acts on its own row's record.
		    LL_Rpt_Main.setTag(defects);
		    LL_Rpt_Main.setPadding(20, 10, 20, 10);
		    LL_Rpt_Main.setBackgroundResource(R.drawable.border_shadow);
		    
		    
		    final LinearLayout LL_Rpt = new LinearLayout(_activity.getApplicationContext());
	        // Weight 1 lets the text column take the width left over in the card.
	        LinearLayout.LayoutParams lp_1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT,1);
	        LL_Rpt.setLayoutParams(lp_1);
	        LL_Rpt.setOrientation(LinearLayout.VERTICAL);
	        LL_Rpt.setBackgroundColor(Color.WHITE);
	        LL_Rpt.setPadding(0,0,10,0);
	        LL_Rpt.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					try {
						ShowDetails((tblDefects) LL_Rpt_Main.getTag());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
	        
	            
	        LinearLayout LL_1 = new LinearLayout(_activity.getApplicationContext());
	        LinearLayout.LayoutParams lp_2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
	        LL_1.setLayoutParams(lp_2);
	        LL_1.setOrientation(LinearLayout.HORIZONTAL);
	        
	        TextView txt_1 = new TextView(_activity.getApplicationContext());
	        LinearLayout.LayoutParams lp_txt_1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,1);
	        txt_1.setLayoutParams(lp_txt_1);
	        txt_1.setTypeface(txt_1.getTypeface(), Typeface.BOLD);
	        txt_1.setTextColor(Color.BLUE);
	        
	        TextView txt_2 = new TextView(_activity.getApplicationContext());
	        LinearLayout.LayoutParams lp_txt_2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,1);
	        txt_2.setLayoutParams(lp_txt_2);
	        txt_2.setTextColor(Color.BLACK);
	        
	        TextView txt_3 = new TextView(_activity.getApplicationContext());
	        LinearLayout.LayoutParams lp_txt_3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,1);
	        txt_3.setGravity(Gravity.RIGHT);
	        txt_3.setLayoutParams(lp_txt_3);
	        txt_3.setTextSize(10);
	        txt_3.setTextColor(Color.BLACK);
	        
	        
	        LinearLayout LL_2 = new LinearLayout(_activity.getApplicationContext());
	        LinearLayout.LayoutParams lp_LL_2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
	        LL_2.setLayoutParams(lp_LL_2);
	        LL_2.setOrientation(LinearLayout.HORIZONTAL);
	        
	        TextView txt_4 = new TextView(_activity.getApplicationContext());
	        LinearLayout.LayoutParams lp_txt_4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT,1);
	        txt_4.setLayoutParams(lp_txt_4);
	        txt_4.setTextSize(12);
	        txt_4.setTextColor(Color.BLACK);
	        
	        LinearLayout LL_3 = new LinearLayout(_activity.getApplicationContext());
	        LinearLayout.LayoutParams lp_LL_3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
	        LL_3.setLayoutParams(lp_LL_3);
	        LL_3.setOrientation(LinearLayout.HORIZONTAL);
	        
	        TextView txt_5 = new TextView(_activity.getApplicationContext());
	        LinearLayout.LayoutParams lp_txt_5 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,1);
	        txt_5.setLayoutParams(lp_txt_5);
	        txt_5.setTextSize(11);
	        txt_5.setTextColor(Color.BLACK);
	        
	        
	        //Vertical line
			View line = new View(_activity);
			LinearLayout.LayoutParams lineLayout = new LinearLayout.LayoutParams(3,LinearLayout.LayoutParams.MATCH_PARENT);
			lineLayout.setMargins(10, 10, 10, 10);
			line.setLayoutParams(lineLayout);
			line.setBackgroundColor(Color.parseColor("#cccccc"));
	        
	        LinearLayout LL_4 = new LinearLayout(this._activity.getApplicationContext());
	        LinearLayout.LayoutParams lp_LL_4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.MATCH_PARENT);
	        LL_4.setLayoutParams(lp_LL_4);
	        LL_4.setOrientation(LinearLayout.HORIZONTAL);
	        LL_4.setGravity(Gravity.CENTER);
	        
	        	Button btn_1 = new Button(this._activity.getApplicationContext());
	    		LinearLayout.LayoutParams lp_btn_1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
	    		btn_1.setLayoutParams(lp_btn_1);
	    		btn_1.setBackgroundResource(R.drawable.button_brown);
	    		btn_1.setTextColor(Color.parseColor("#833524"));
	    		btn_1.setText("Del");
	    		btn_1.setTextSize(11);
	    		btn_1.setMinHeight(0);
	    		btn_1.setMinimumHeight(0);
	    		btn_1.setMinWidth(0);
	    		btn_1.setMinimumWidth(0);
	    		btn_1.setPadding(50, 10, 50, 10);
	    		btn_1.setTransformationMethod(null);
	    		btn_1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							DeleteRec((tblDefects) LL_Rpt_Main.getTag());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	        
	        //Horizontal line
			View line2 = new View(_activity);
			LinearLayout.LayoutParams lineLayout2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
			lineLayout.setMargins(10, 5, 10, 5);
			line2.setLayoutParams(lineLayout2);
			line2.setBackgroundColor(Color.parseColor("#cccccc"));
			
			LinearLayout LL_5 = new LinearLayout(this._activity.getApplicationContext());
	        LinearLayout.LayoutParams lp_LL_5 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
	        LL_5.setLayoutParams(lp_LL_5);
	        LL_5.setOrientation(LinearLayout.HORIZONTAL);	        

	        	ImageView img_1 = new ImageView(this._activity.getApplicationContext());
	    		LinearLayout.LayoutParams lp_img_1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT,1);
	    		img_1.setLayoutParams(lp_img_1);
	    		img_1.setImageResource(R.drawable.cam1);
	    		// The camera icon starts TakePhotos for this row's record.
	    		img_1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							TakePhotos((tblDefects) LL_Rpt_Main.getTag());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	        
	        	ImageView img_2 = new ImageView(this._activity.getApplicationContext());
	    		LinearLayout.LayoutParams lp_img_2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT,1);
	    		img_2.setLayoutParams(lp_img_2);
	    		img_2.setImageResource(R.drawable.gal1);
	    		// The gallery icon lists this row's photos through ShowPhotos.
	    		img_2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							ShowPhotos((tblDefects) LL_Rpt_Main.getTag());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	        
	        	ImageView img_3 = new ImageView(this._activity.getApplicationContext());
	    		LinearLayout.LayoutParams lp_img_3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT,1);
	    		img_3.setLayoutParams(lp_img_3);
	    		img_3.setImageResource(R.drawable.del1);
	    		// The delete icon removes the record at once; there is no confirmation step.
	    		img_3.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							DeleteRec((tblDefects) LL_Rpt_Main.getTag());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	    		
	    		// Shown as TabID and DfctID joined by a slash, e.g. 4/57.
	    		txt_1.setText(String.valueOf(defects.TabID)+"/"+String.valueOf(defects.DfctID));
	    			    		
	    		String status = defects.Status;
	    		txt_2.setText(status);
	    		// "Closed" is green; "Pending" and "Overdue" are both shown as red "Overdue";
	    		// "New" is blue; "Re-Open" is magenta; anything else is black. A null Status
	    		// throws here and the outer catch skips the whole card.
	    		if (status.equals("Closed")) 
	    			txt_2.setTextColor(Color.GREEN);
    			else if (status.equals("Pending") || status.equals("Overdue")){
    				txt_2.setText("Overdue");
    				txt_2.setTextColor(Color.RED);
    			}else if (status.equals("New"))
    				txt_2.setTextColor(Color.BLUE);
    			else if(status.equals("Re-Open"))
    				txt_2.setTextColor(Color.MAGENTA);
    			else txt_2.setTextColor(Color.BLACK);
    				
	    		txt_3.setText(defects.ChkdDate);
	    		txt_4.setText(defects.MainItm + ": " + defects.SubItm+": " + defects.Defect);
	    		txt_5.setText("Notes : " + defects.Notes);
	        
	        LL_Rpt_Main.addView(LL_Rpt);
	        
	        LL_Rpt.addView(LL_1);
	        LL_Rpt.addView(LL_2);
	        LL_Rpt.addView(LL_3);
	        LL_Rpt.addView(line2);
	        LL_Rpt.addView(LL_5);
	        
	        LL_1.addView(txt_1);
	        LL_1.addView(txt_2);
	        LL_1.addView(txt_3);
	        
	        LL_2.addView(txt_4);
	        
	        LL_3.addView(txt_5);
	        
	        LL_5.addView(img_1);
	        LL_5.addView(img_2);
	        LL_5.addView(img_3);
	        
	        // The card joins the visible list only at the very end, so a failure earlier in this
	        // method leaves no partial row.
	        LL_Snag_List.addView(LL_Rpt_Main);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Loads a record into the form for editing and switches the form from Add to Update. Spinners
	 * are matched by stored text rather than id, and most fields become read-only unless NewRec is
	 * "Yes".
	 */
	private void ShowDetails(tblDefects defects){
		FrmShowDetails = true;
		QCHelper.PathFileDbQCop = QCHelper.PathProjectDbQCop;
		Button btnUpdate = (Button)findViewById(R.id.btnUpdate);
		btnUpdate.setEnabled(true);
		btnUpdate.setTextColor(Color.DKGRAY);
		Button btnAdd = (Button)findViewById(R.id.btnAdd);
		btnAdd.setEnabled(false);
		btnAdd.setTextColor(Color.LTGRAY);
		
		try {
			// Kept so btnUpdate_click writes its changes into this same object.
			PvttblDefects = defects;
			
			//Trade
			Spinner cmbTrade = (Spinner)findViewById(R.id.cmbTrade);
			String MainItem = PvttblDefects.MainItm;
			tblDiscipline disc = new tblDiscipline();
			for (int i = 0; i < cmbTrade.getCount(); i++) {
				disc = (tblDiscipline)cmbTrade.getItemAtPosition(i);
				// MainItm was stored from the spinner's toString() in btnAdd_click but is compared
				// with discValue here, so the two must agree for a match.
				if(disc.discValue.equals(MainItem)){
					cmbTrade.setSelection(i);
					break;
				}
			}
			// Only records with NewRec "Yes", which btnAdd_click sets, keep Trade editable. The
			// same rule is applied to Sub Trade, Defect, Type and Orientation below.
			cmbTrade.setEnabled(PvttblDefects.NewRec.equals("Yes") ? true : false);
			
			
			// Reload is done explicitly because FrmShowDetails blocks the listener from doing it.
			AddItemsForSubTrade();//SubTrade
			Spinner cmbSubTrade = (Spinner)findViewById(R.id.cmbSubTrade);
			String SubTradeItem = PvttblDefects.SubItm;
			tblSubItm subTrade = new tblSubItm();
			for(int i = 0; i < cmbSubTrade.getCount(); i++){
				subTrade = (tblSubItm)cmbSubTrade.getItemAtPosition(i);
				if(subTrade.SubItmName.equals(SubTradeItem)){
					cmbSubTrade.setSelection(i);
					break;
				}
			}
			cmbSubTrade.setEnabled(PvttblDefects.NewRec.equals("Yes") ? true : false);
			
			
			
			AddItemsForDefect();//Defect
			Spinner cmbDefect = (Spinner)findViewById(R.id.cmbDefect);
			String DefectItem = PvttblDefects.Defect;
			tblItmDfcts defect = new tblItmDfcts();
			for(int i = 0; i < cmbDefect.getCount(); i++){
				defect = (tblItmDfcts)cmbDefect.getItemAtPosition(i);
				if(defect.DfctName.equals(DefectItem)){
					cmbDefect.setSelection(i);
					break;
				}
			}
			cmbDefect.setEnabled(PvttblDefects.NewRec.equals("Yes") ? true : false);
			// A record whose next action lies with "C" keeps its defect locked even when it is
			// new.
			if(PvttblDefects.NextActionBy.equals("C"))
				cmbDefect.setEnabled(false);
			
			
			Spinner cmbTypes = (Spinner)findViewById(R.id.cmbType);
			String TypesItem = PvttblDefects.DfctType;
			for(int i = 0; i < cmbTypes.getCount(); i++){
				String type = (String)cmbTypes.getItemAtPosition(i);
				if(type.equals(TypesItem)){
					cmbTypes.setSelection(i);
					break;
				}
			}
			cmbTypes.setEnabled(PvttblDefects.NewRec.equals("Yes") ? true : false);
			
			Spinner cmbOrientation = (Spinner)findViewById(R.id.cmbOrientation);
			String OrientationItem = PvttblDefects.Orient;
			for(int i = 0; i < cmbOrientation.getCount(); i++){
				String orientation = (String)cmbOrientation.getItemAtPosition(i);
				if(orientation.equals(OrientationItem)){
					cmbOrientation.setSelection(i);
					break;
				}
			}
			cmbOrientation.setEnabled(PvttblDefects.NewRec.equals("Yes") ? true : false);
			
			
			EditText notes = (EditText)findViewById(R.id.txtNotes);
			notes.setText(PvttblDefects.Notes);
			
			
			Spinner cmbContractor = (Spinner)findViewById(R.id.cmbContractor );
			int contID = PvttblDefects.Contractor;
			int intimatedID = PvttblDefects.IntimatedTo;
			// Sub-contractor and maker users match the spinner's users by company. Other users
			// match them by uid.
			boolean isSubContr = QCHelper.ActiveUser.IsSubContractor() || QCHelper.ActiveUser.IsMaker();
			
			if(isSubContr){
				tblUsers cmp = new tblUsers();
				for(int i = 0; i < cmbContractor.getCount(); i++){
					cmp = (tblUsers)cmbContractor.getItemAtPosition(i);
					if(contID == cmp.CompanyID){
						cmbContractor.setSelection(i);
						break;
					}
				}
			}else{
				tblUsers user = new tblUsers();
				for(int i = 0; i < cmbContractor.getCount(); i++){
					user = (tblUsers)cmbContractor.getItemAtPosition(i);
					if(intimatedID == (int)user.uid){
						cmbContractor.setSelection(i);
						break;
					}
				}
			}
			// An old record that already has a contractor cannot change it. For example,
			// Contractor 0 on an old record leaves the spinner editable.
			if(!(PvttblDefects.NewRec.equals("Yes")) && (PvttblDefects.Contractor != 0))
				cmbContractor.setEnabled(false);
			
			
			TextView txtExpDate = (TextView)findViewById(R.id.txtExpDate);
			txtExpDate.setText(PvttblDefects.ExpDate);
			// An old record's expected date is locked once set. A blank or all-space date stays
			// editable.
			if(!(PvttblDefects.NewRec.equals("Yes")) && PvttblDefects.ExpDate.trim().length()!=0)
				txtExpDate.setEnabled(false);
			
			
			// For these roles an old record is view-only. btnUpdate_click repeats the same guard.
			if((isUserMngmnt || isQuality || isConsultant || isOpHead || isProjHead || isCRM)&&(!PvttblDefects.NewRec.equals("Yes"))){
				btnUpdate.setEnabled(false);
				btnUpdate.setTextColor(Color.LTGRAY);
			}
			
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Puts the expected-date view into the static QCHelper.txtExpDate before showing the date
	 * picker; no other reference to it is passed from here.
	 */
	public void btnSetDate_click(View view) throws Exception{
		QCHelper.txtExpDate = (TextView)findViewById(R.id.txtExpDate);
		DialogFragment newFragment = new DatePickerFragment();
	    newFragment.show(getFragmentManager(), "datePicker");
	}

	
	/**
	 * Validates the form, builds a new record with the next snag id, the current user and
	 * location, and date stamps, then saves it and its audit entry. A database exception
	 * propagates out of this handler.
	 */
	public void btnAdd_click(View view) throws Exception{
		QCHelper.PathFileDbQCop = QCHelper.PathProjectDbQCop;
		
		Spinner cmbTrade=(Spinner)findViewById(R.id.cmbTrade);
		Spinner cmbSubTrade=(Spinner)findViewById(R.id.cmbSubTrade);
		Spinner cmbDefect=(Spinner)findViewById(R.id.cmbDefect);
		Spinner cmbType=(Spinner)findViewById(R.id.cmbType);
		Spinner cmbOrientation=(Spinner)findViewById(R.id.cmbOrientation);
		EditText txtNotes=(EditText)findViewById(R.id.txtNotes);
		Spinner cmbContractor=(Spinner)findViewById(R.id.cmbContractor);
		TextView txtExpDate=(TextView)findViewById(R.id.txtExpDate);
		//Validation
		if(!CheckRequiredFields())
			return;
		
		tblDefects defect = new tblDefects();
		// Max ids are reloaded before taking the next id. SnagMaxID is updated only after AddWork
		// returns, so a failed save leaves the max ids and audit trail untouched.
		QCHelper.tblMaxIDs = QCHelper.GetMaxIDs(this);
		defect.DfctID = QCHelper.GetNextMainID(this, "Snag");
		defect.PrjID = QCHelper.ActiveProject.PID;
		defect.TabID=QCHelper.Settings.TabID;
		UpdateLevelIdsNew(defect);
		// These fields are stored as display text, which is how ShowDetails later finds them
		// again.
		defect.MainItm=cmbTrade.getSelectedItem().toString();
		defect.SubItm=cmbSubTrade.getSelectedItem().toString();
		defect.Orient=cmbOrientation.getSelectedItem().toString();
		defect.DfctType=cmbType.getSelectedItem().toString();
		defect.Defect=cmbDefect.getSelectedItem().toString();
		defect.Notes=txtNotes.getText().toString();		
		// A new record starts with status New, and its origin and checked times are the same
		// instant.
		defect.Status="New";
		defect.OrigDate = QCHelper.GetCurrentDateTime();
		defect.ChkdDate = defect.OrigDate;
		defect.ExpDate=txtExpDate.getText().toString();
		defect.Closed="N";
		defect.ChkdUser=QCHelper.ActiveUser.FirstName + " " + QCHelper.ActiveUser.LastName;
		defect.UID=(int)QCHelper.ActiveUser.uid;
		defect.NewRec = "Yes";
		defect.RaisedBy = (int)QCHelper.ActiveUser.uid;
		defect.ChkdBy = (int)QCHelper.ActiveUser.uid;
			
		tblUsers user = (tblUsers)cmbContractor.getSelectedItem();
		// Contractor is filled only when a sub-contractor or maker is chosen; otherwise it keeps
		// the value the new object holds. IntimatedTo always takes the chosen user's uid.
		if(user.IsSubContractor() || user.IsMaker())//Sub Contractor selected
			defect.Contractor = user.CompanyID;
		defect.IntimatedTo = (int)user.uid;
		
		//Save
		tblDefectsArrayList list = new tblDefectsArrayList(this);
		list.open();
		list.AddWork(defect);
		list.close();
		QCHelper.tblMaxIDs.SnagMaxID = defect.DfctID;
		QCHelper.UpdateMaxIDs(this);
		
		AddAuditTrail(defect);
		
		Toast.makeText(getApplicationContext(), "Added Successfully", Toast.LENGTH_SHORT).show();
		
		// Switches the tab host to tab index 3 through the static QCHelper.QCTabBarAct. The form
		// is not cleared after an add.
		QCHelper.QCTabBarAct.pTabHost.setCurrentTab(3);
		
		this.PrepareAndExecute();
	}

	
	/**
	 * Requires PvttblDefects to have been set by ShowDetails, which is also what enables this
	 * button. Trade, Sub Trade and Defect are not read here, so an update does not save changes to
	 * them.
	 */
	public void btnUpdate_click(View view) throws Exception{
		QCHelper.PathFileDbQCop = QCHelper.PathProjectDbQCop;
		
		Spinner cmbType=(Spinner)findViewById(R.id.cmbType);
		Spinner cmbOrientation=(Spinner)findViewById(R.id.cmbOrientation);
		EditText txtNotes=(EditText)findViewById(R.id.txtNotes);
		Spinner cmbContractor=(Spinner)findViewById(R.id.cmbContractor);
		TextView txtExpDate=(TextView)findViewById(R.id.txtExpDate);
		
		//Validation
		if(!PvttblDefects.NewRec.equals("Yes")){
			if(isUserMngmnt || isConsultant || isQuality || isOpHead || isProjHead || isCRM)
				return;
		}
	
		if(!CheckRequiredFields())
			return;
	
		//Date Validation
		if(!(PvttblDefects.NewRec.equals("Yes"))){
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
			String orignalDate = PvttblDefects.OrigDate;
			String expDate = txtExpDate.getText().toString();
			if(expDate.length() >= 5){
				try {
					Date d1 = sdf.parse(orignalDate);
					Date d2 = sdf.parse(expDate);
					int intrval = d2.compareTo(d1);
					if(intrval < 0){
						Toast.makeText(getApplicationContext(), "Invalid Date", Toast.LENGTH_SHORT).show();
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		// temp is the same object as PvttblDefects, so the record shown in the form is changed
		// directly.
		tblDefects temp = PvttblDefects;
		temp.Orient = cmbOrientation.getSelectedItem().toString();
		temp.DfctType = cmbType.getSelectedItem().toString();
		temp.Notes = txtNotes.getText().toString();
		temp.ChkdDate = QCHelper.GetCurrentDateTime();
		temp.ExpDate = txtExpDate.getText().toString();
		temp.ChkdUser = QCHelper.ActiveUser.FirstName + " " + QCHelper.ActiveUser.LastName;
		temp.UID = (int)QCHelper.ActiveUser.uid;
		temp.ChkdBy = (int)QCHelper.ActiveUser.uid;
		// Marks the record as changed after its creation.
		temp.Modified = "Y";
		
		tblUsers user = (tblUsers)cmbContractor.getSelectedItem();
		if(user.IsSubContractor() || user.IsMaker())//Sub Contractor selected
			temp.Contractor = user.CompanyID;
		temp.IntimatedTo = (int)user.uid;
		
		tblDefectsArrayList list = new tblDefectsArrayList(this);
		list.open();
		list.UpdateWork(temp);
		list.close();
		
		AddAuditTrail(temp);
		
		// Clearing disables Update again; PrepareAndExecute then redraws the list with the saved
		// values.
		ClearFields();
		PrepareAndExecute();
		Toast.makeText(getApplicationContext(), "Updated Successfully", Toast.LENGTH_SHORT).show();
	}

	
	/**
	 * Adds one audit-trail row reflecting the record's current state. A SQLException is only
	 * printed, so the caller's save is not undone.
	 */
	public void AddAuditTrail(tblDefects toAddDefectObj){
		QCHelper.PathFileDbQCop = QCHelper.PathProjectDbQCop;
		tblDefAuditTrailArrayList dfatlist = new tblDefAuditTrailArrayList(this);
		try {
			dfatlist.open();
			dfatlist.addAuditTrial(toAddDefectObj);
			dfatlist.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	
	public void btnClear_click(View view) throws Exception{
		ClearFields();
	}

	
	/**
	 * Deletes by InternalID. Audit rows and image links are removed only when at least one defect
	 * row was deleted (i > 0); then the list is redrawn.
	 */
	private void DeleteRec(tblDefects defect) {
		QCHelper.PathFileDbQCop = QCHelper.PathProjectDbQCop;
		int intID = defect.InternalID;
		
		tblDefectsArrayList list = new tblDefectsArrayList(this);
		try {
			list.open();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		int i = list.DeleteRecord(intID);
		list.close();
		if (i > 0) {
			tblDefAuditTrailArrayList list2 = new tblDefAuditTrailArrayList(this);
			try {
				list2.open();
				list2.DeleteRecord(defect);
				list2.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			tblPivotSnagImageArrayList list3 = new tblPivotSnagImageArrayList(this);
			try {
				list3.open();
				list3.DeleteRecord(defect);
				list3.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			
			PrepareAndExecute();
			Toast.makeText(getApplicationContext(), "Deleted Successfully", Toast.LENGTH_SHORT).show();
		}
	}
	
	
	
	/**
	 * Returns the form to Add mode and clears FrmShowDetails so cascading works again. Trade, Sub
	 * Trade and Contractor are re-enabled but keep their current selection; Defect, Type,
	 * Orientation, notes and date are reset.
	 */
	public void ClearFields() {
		FrmShowDetails = false;
		
		Spinner spinner1 = (Spinner)findViewById(R.id.cmbTrade);
		spinner1.setEnabled(true);
		Spinner spinner2 = (Spinner)findViewById(R.id.cmbSubTrade);
		spinner2.setEnabled(true);
		Spinner spinner3 = (Spinner)findViewById(R.id.cmbDefect);
		spinner3.setEnabled(true);
		spinner3.setSelection(0);
		
		((Spinner)findViewById(R.id.cmbType)).setSelection(0);
		((Spinner)findViewById(R.id.cmbOrientation)).setSelection(0);
		((EditText)findViewById(R.id.txtNotes)).setText("");
		Spinner cmbContractor = (Spinner)findViewById(R.id.cmbContractor);
		((TextView)findViewById(R.id.txtExpDate)).setText("");
		
		Button btnAdd = (Button)findViewById(R.id.btnAdd);
		Button btnUpdate = (Button)findViewById(R.id.btnUpdate);
		btnAdd.setEnabled(true);
		btnAdd.setTextColor(Color.DKGRAY);
		btnUpdate.setEnabled(false);
		btnUpdate.setTextColor(Color.LTGRAY);
		
		txtInternalID=null;
	}
	
	
	/**
	 * Checks run in this order and the first failure shows its message. Position 0 of each
	 * cascading spinner is the "Select" placeholder. A tablet id in settings is required, and a
	 * level-1 location is required unless QCHelper.IsDebug is set.
	 */
	private boolean CheckRequiredFields(){
		Spinner cmbTrade = (Spinner)findViewById(R.id.cmbTrade);
		Spinner cmbSubTrade = (Spinner)findViewById(R.id.cmbSubTrade);
		Spinner cmbDefect = (Spinner)findViewById(R.id.cmbDefect);
		TextView txtExpDate = (TextView)findViewById(R.id.txtExpDate);
		
		if(cmbTrade.getSelectedItemPosition() == 0){
			Toast.makeText(getApplicationContext(), "Please select a Trade", Toast.LENGTH_SHORT).show();
			return false; 
		}
		else if(cmbSubTrade.getSelectedItemPosition() == 0){
			Toast.makeText(getApplicationContext(), "Please select a Sub Trade", Toast.LENGTH_SHORT).show();
			return false; 
		}
		else if(cmbDefect.getSelectedItemPosition() == 0){
			Toast.makeText(getApplicationContext(), "Please select a Defect", Toast.LENGTH_SHORT).show();
			return false; 
		}
		else if(txtExpDate.length()==0){
			Toast.makeText(getApplicationContext(), "Please set an Expected Date", Toast.LENGTH_SHORT).show();
			return false; 
		}
		else if((QCHelper.Settings == null) || (QCHelper.Settings.TabID == 0)){
			Toast.makeText(getApplicationContext(), "Enter 'Tablet ID' and 'Save Settings' in 'SETTINGS' tab", Toast.LENGTH_SHORT).show();
			return false; 
		}else if(!QCHelper.IsDebug && (QCHelper.level1ID == 0)){
			Toast.makeText(getApplicationContext(), "Please select a location from 'SELECT LOCATION' tab", Toast.LENGTH_SHORT).show();
			return false;
		}
		
		return true;
	}

	
	/**
	 * Copies the six location level ids from QCHelper onto the new record.
	 */
	private void UpdateLevelIdsNew(tblDefects defect){
		defect.Level1ID=QCHelper.level1ID;
		defect.Level2ID=QCHelper.Level2ID;
		defect.Level3ID=QCHelper.Level3ID;
		defect.Level4ID=QCHelper.Level4ID;
		defect.Level5ID=QCHelper.Level5ID;
		defect.Level6ID=QCHelper.Level6ID;
	}

	
	/**
	 * PvttblDefects is set first, because GetFileName uses its DfctID and TabID to build the image
	 * id and name. The file name and image id are kept in fields until the camera result arrives,
	 * and in the saved instance state if the activity is recreated meanwhile.
	 */
	private void TakePhotos(tblDefects defect){
		PvttblDefects = defect;
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		PictureFile = GetFileName();
		
		// The camera app cannot write to a raw file path, so it gets a content URI. The authority
		// string must match a FileProvider declared for this app.
		Uri photoURI = FileProvider.getUriForFile(this, "com.garbemex.qcop.m3m2.provider", new File(PictureFile));
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
		startActivityForResult(intent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
	}
	
	
	/**
	 * Takes the next image id for the record's DfctID and TabID and builds the file path under the
	 * project photos folder. Returns "" if the id lookup throws.
	 */
	private String GetFileName(){
		QCHelper.PathFileDbQCop = QCHelper.PathProjectDbQCop;
		try {
			newImageId = QCHelper.GetNextImageId_Snag(this,PvttblDefects.DfctID,PvttblDefects.TabID);
			newImageName = QCHelper.GetImageNameSnag(PvttblDefects,newImageId);
			return (QCHelper.PathPhotosOfProject + File.separator + newImageName);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return "";
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Only the camera request is handled here. On success the image row is inserted before the
		// file is processed; any exception's message is shown as a toast.
		if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // successfully captured the image
                try {
					InsertImageToTable();
					ProcessImage();
					Toast.makeText(this, "Photo Saved", Toast.LENGTH_LONG).show();
				} catch (Exception e) {
					Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
				}
            } else if (resultCode == RESULT_CANCELED) {
                // user cancelled Image capture
                Toast.makeText(this, "User cancelled the Photo capture.", Toast.LENGTH_LONG).show();
            } else {
                // failed to capture image
                Toast.makeText(this, "Photo capture failed.", Toast.LENGTH_LONG).show();
            }
        }
	
	}

	
	/**
	 * Links the new image id and name to PvttblDefects in the project database.
	 */
	private void InsertImageToTable() throws SQLException{
		QCHelper.PathFileDbQCop = QCHelper.PathProjectDbQCop;
		tblPivotSnagImageArrayList Imagelist = new tblPivotSnagImageArrayList(this);
		Imagelist.open();
		Imagelist.insertNewImageDataToSQLite(PvttblDefects,0,newImageId, newImageName);//0 for false 
		Imagelist.close();
	}
	
	
	/**
	 * Rewrites the captured photo in place. The full file is decoded and scaled to 480 wide by 360
	 * high whatever its shape, rotated as its EXIF orientation says, stamped in yellow with its
	 * name and the time at (10,20), and saved as JPEG at quality 90.
	 */
	private void ProcessImage(){
		try {
			Bitmap bm  = null;
			BitmapFactory.Options options = new BitmapFactory.Options() ;
			bm = BitmapFactory.decodeFile(PictureFile, options)  ;
			int HeightCanvas=480;
			int WidthCanvas=360;
			// For example, a 90-degree EXIF value turns the 480x360 bitmap into 360x480. If the
			// file cannot be decoded, bm is null and the exception thrown here reaches
			// onActivityResult's catch.
			bm = Bitmap.createScaledBitmap(bm, HeightCanvas, WidthCanvas, true);
			// EXIF is read from the camera's file before it is overwritten. Bitmap.compress writes
			// no EXIF, so the rotation is applied to the pixels.
			ExifInterface ei = new ExifInterface(PictureFile);
			int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
			switch(orientation) {
			    case ExifInterface.ORIENTATION_ROTATE_90:
			    	bm = rotateImage(bm, 90);
			        break;
			    case ExifInterface.ORIENTATION_ROTATE_180:
			    	bm = rotateImage(bm, 180);
			        break;
			    case ExifInterface.ORIENTATION_ROTATE_270:
			    	bm = rotateImage(bm, 270);
			        break;
			}
			Canvas canvas = new Canvas(bm);
			Paint PntHeader = new Paint();
	        PntHeader.setColor(Color.YELLOW);
	        PntHeader.setTextSize(12f);
	        canvas.drawText(newImageName + " || " + QCHelper.GetCurrentDateTime(), 10, 20, PntHeader);
	        
			File file =new File(PictureFile);
			FileOutputStream fOut;
			
			
				fOut = new FileOutputStream(file);
				bm.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
				fOut.flush();
				fOut.close();
			
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * The source bitmap is recycled, so callers must use only the returned bitmap.
	 */
	private static Bitmap rotateImage(Bitmap src, int degree) {
		 
        // create a matrix object
        Matrix matrix = new Matrix();
        // set the degree of rotation
        matrix.postRotate(degree);
        // create a new bitmap from the original using the matrix to transform the result
        Bitmap bitmap = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
        // recycle the source bitmap, this will be no longer used.
        src.recycle();
        // return the new bitmap
        return bitmap;
    }

	
	/**
	 * Photos are queried into the static QCHelper.PhotosListToShow before QCImagesAct starts;
	 * nothing is passed in the intent. With no photos a toast is shown instead.
	 */
	private void ShowPhotos(tblDefects defec) throws SQLException{
		QCHelper.PathFileDbQCop = QCHelper.PathProjectDbQCop;
		tblPivotSnagImageArrayList arrayList = new tblPivotSnagImageArrayList(this);
		arrayList.open();
		QCHelper.PhotosListToShow=arrayList.queryGetPhotosList(defec);
		arrayList.close();
		if(QCHelper.PhotosListToShow.size() > 0){
			Intent intent = new Intent(this, QCImagesAct.class);
	        startActivity(intent);
	        return;
		}else
			Toast.makeText(this.getApplicationContext(), "No Photo found.", Toast.LENGTH_LONG).show();
		
		
	}

	
}
