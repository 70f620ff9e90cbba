/*
 * Shows the records of tblNcWorkMainArrayList that concern the active user as a list of cards, and
 * lets the user act on each one. onResume and the status spinner both call PrepareAndExecute. It
 * builds a where clause from the user's role, runs the query and starts ExecReportAsync, which
 * builds one card per record off the UI thread and hands each to the UI thread through
 * publishProgress. Card buttons change a record's status through SetStatus or GetNotes, delete it,
 * open other screens through static QCHelper fields, or start the camera, whose result is recorded
 * and stamped in onActivityResult. Database steps first set the shared QCHelper.PathFileDbQCop to
 * the project or master database, so every open must follow its own path assignment.
 */
package com.garbemex.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.FileUriExposedException;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.garbemex.classes.QCHelper;
import com.garbemex.qcop.m3m2.R;
import com.garbemex.tables.tblLevel1ArrayList;
import com.garbemex.tables.tblLevel2ArrayList;
import com.garbemex.tables.tblLevel3ArrayList;
import com.garbemex.tables.tblLevel4ArrayList;
import com.garbemex.tables.tblLevel5ArrayList;
import com.garbemex.tables.tblLevel6ArrayList;
import com.garbemex.tables.tblNcWorkMain;
import com.garbemex.tables.tblNcWorkMainArrayList;
import com.garbemex.tables.tblPivotNcImageArrayList;
import com.garbemex.tables.tblUsers;
import com.garbemex.tables.tblUsersArrayList;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class QCNcReportAct extends Activity {

	/**
	 * Holds this activity, set in onCreate; the background task uses it to get the application
	 * context for the views it creates.
	 */
	private Activity _activity;
	/**
	 * The card load most recently started; kept so the next PrepareAndExecute can cancel it before
	 * starting another.
	 */
	private ExecReportAsync _ReportTask;
	/**
	 * Records from the latest query. PrepareAndExecute replaces it, and ExecReportAsync iterates
	 * it.
	 */
	private tblNcWorkMainArrayList ptblNcArray;
	LinearLayout LL_Rpt_Details;
	/**
	 * The role flags are read once from QCHelper.ActiveUser when this activity object is created.
	 * They choose both the query in PrepareAndExecute and which buttons each card offers.
	 */
	boolean IsMngmnt = QCHelper.ActiveUser.IsManagement();
	boolean IsQuality = QCHelper.ActiveUser.IsQuality();
	boolean IsConsultant = QCHelper.ActiveUser.IsConsultant();
	boolean IsContractor = QCHelper.ActiveUser.IsSubContractor();
	boolean IsMaker = QCHelper.ActiveUser.IsMaker();
	boolean IsCRM = QCHelper.ActiveUser.IsCRM();
	boolean IsOpHead = QCHelper.ActiveUser.IsOpHead();
	boolean IsProjHead = QCHelper.ActiveUser.IsProjectHead();
	int InternalID = 0;
	/**
	 * Passed to startActivityForResult in TakePhotos and matched in onActivityResult to recognise
	 * the camera's return.
	 */
	private final static int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;	
	/**
	 * Full path of the file the camera is asked to write; ProcessImage later reads and overwrites
	 * the same path. It is empty until TakePhotos runs.
	 */
	private String PictureFile = "";
    /**
     * Set by GetFileName before the camera starts and read by InsertImageToTable after it returns,
     * so it must survive a recreation through the saved state.
     */
    private int newImageId = 0;
    private String newImageName = "";
    /**
     * The record being photographed, set in TakePhotos; GetFileName and InsertImageToTable both
     * derive their values from it.
     */
    private tblNcWorkMain ptblNcWorkMain;
    public static final int MEDIA_TYPE_IMAGE = 1;
    /**
     * Gallery icon of the card whose camera was tapped; unlike the fields above it is not put in
     * the saved state.
     */
    private ImageView ivGallery;


	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qcobsreport);
        // After a recreation while the camera is open, onActivityResult needs the photo's fields back.
        if (savedInstanceState != null) {
            ptblNcWorkMain = (tblNcWorkMain) savedInstanceState.getSerializable("ptblNcWorkMain");
            PictureFile = savedInstanceState.getString("PictureFile");
            newImageId = savedInstanceState.getInt("newImageId");
            newImageName = savedInstanceState.getString("newImageName");
        }

        this._activity = this;
        
        // Must run before onResume, because PrepareAndExecute reads the spinner's selected item,
        // and the spinner has no items until the adapter is set here.
        AddItemsToStatus();

        TextView lblObsRptStatus = (TextView) findViewById(R.id.lblObsRptStatus);
        lblObsRptStatus.setBackgroundColor(Color.DKGRAY);
        lblObsRptStatus.setTextColor(0xFFFFFFFF);
    }
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// tblNcWorkMain must implement Serializable for this call to compile; onCreate reads these
		// four keys back.
		outState.putSerializable("ptblNcWorkMain", ptblNcWorkMain);
		outState.putString("PictureFile", PictureFile);
		outState.putInt("newImageId", newImageId);
		outState.putString("newImageName", newImageName);
	}
	
    
	@Override
    protected void onResume() {
    	// Runs after onCreate and each time the screen returns from the edit, reassign, images or
    	// camera screen, so the list is rebuilt from the database every time.
    	super.onResume();
    	    	
    	Spinner cmb = (Spinner)findViewById(R.id.cmbObsRptStatus);
    	// Re-enabled first so that only pending-action mode leaves it disabled; in that mode the
    	// query comes from QCHelper.QryWhere and ignores the status choice.
    	cmb.setEnabled(true);
    	
		if (QCHelper.TaskSelected.equals("Obs_Pending")) {
			cmb.setEnabled(false);
			PrepareAndExecute();
		} else {
			// Both branches reload the list; they differ only in whether the spinner stays usable.
			PrepareAndExecute();
		}
	}
	
	/**
	 * Fills the status spinner. Index 0, "Select", means no status filter; "Completed" and "Open"
	 * occur in records but are not offered as filters here.
	 */
	private void AddItemsToStatus() {
		
		Spinner cmbObsRptStatus = (Spinner) findViewById(R.id.cmbObsRptStatus);
		
		List<String> statuslist = new ArrayList<String>();
		statuslist.add("Select");
		statuslist.add("New");
		statuslist.add("Re-Open");
		statuslist.add("Closed");
		
	    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, 
	            android.R.layout.simple_spinner_item, statuslist);
	    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    cmbObsRptStatus.setAdapter(dataAdapter);

	    // Setting the adapter makes the spinner report its first item once; only later changes
	    // should reload the list.
	    cmbObsRptStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            
	    	boolean isFirstTime = true;
			
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            	
            	// Skip the selection fired when the spinner is first set up
            	if (isFirstTime == false) {
            		PrepareAndExecute();            		
            	}
            	isFirstTime = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }

        });
	}
	
	/**
	 * Rebuilds the whole list. It chooses a where clause, loads ptblNcArray, clears the old cards
	 * and cancels any running load, then either starts a new load or shows a toast when nothing
	 * matched. It is called from onResume, the spinner and after a delete.
	 */
	private synchronized void PrepareAndExecute() {

		String QryWhere = "";
		
		// The project database must be selected before tblNcWorkMainArrayList opens, since card
		// building and FindLastUpdatedBy switch the shared path in between.
		QCHelper.PathFileDbQCop = QCHelper.PathProjectDbQCop;
		
		Spinner cmbObsRptStatus = (Spinner) findViewById(R.id.cmbObsRptStatus);
		String SelectedStatus = cmbObsRptStatus.getSelectedItem().toString();
		
		String ApndCondition = "";
		if (SelectedStatus != "Select") {
			// For example, choosing Closed gives " AND Status='Closed'", which is appended to each
			// role-based where clause below but not to the pending-action query.
			ApndCondition = " AND Status='" + SelectedStatus + "'";
		}		

		// A new object is assigned rather than cleared, so a task already looping keeps walking
		// the earlier list (a for-each reads the field once) until it sees the cancel.
		ptblNcArray = new tblNcWorkMainArrayList(this);
		try {	
			ptblNcArray.open();    	        
	
			// Pending-action mode takes its where clause ready-made from QCHelper.QryWhere, with
			// no role or status condition added.
			if (QCHelper.TaskSelected.equals("Obs_Pending")) {
				QryWhere = QCHelper.QryWhere;
				ptblNcArray.QueryGetPendingForAction(QryWhere);
			} else {
				long myuid = QCHelper.ActiveUser.uid;
				
				// Management-type roles see what they raised. Contractors and makers see records
				// intimated or reassigned to them that wait on 'C' or that they last checked.
				// Everyone else sees records they raised or were intimated on that wait on 'M' or
				// that they last checked. For a contractor with uid 7 and Closed chosen:
				// "(IntimatedTo=7 OR ReAssignedTo=7) And (NextActionBy='C' Or ChkdBy=7) AND
				// Status='Closed'".
				if (IsMngmnt || IsConsultant || IsQuality || IsOpHead || IsProjHead || IsCRM) {
					QryWhere = "RaisedBy=" + myuid + ApndCondition;
				} else if (IsContractor || IsMaker){
					QryWhere = "(IntimatedTo=" + myuid + " OR ReAssignedTo=" + myuid
							+ ") And (NextActionBy='C' Or ChkdBy=" + QCHelper.ActiveUser.uid + ")" + ApndCondition;
				} else {
					QryWhere = "(RaisedBy=" + myuid + " OR IntimatedTo=" + myuid
							+ ") And (NextActionBy='M' Or ChkdBy=" + QCHelper.ActiveUser.uid + ")" + ApndCondition;
				}
				ptblNcArray.QuerySelectAll4SelectedLocation(QryWhere);            
			}
			ptblNcArray.close();    
		} catch (Exception e) {
			e.printStackTrace(); 
		}
		
		LinearLayout LL_Rpt_ObsListMain = (LinearLayout) findViewById(R.id.LL_Rpt_ObsListMain);
		// Cleared before the new load starts, so no card from the earlier query stays on screen.
		LL_Rpt_ObsListMain.removeAllViews();
		// A load still running for the earlier list adds no more cards to it.
		if (_ReportTask != null) _ReportTask.cancel(false);

		RelativeLayout prgRptObsLoadPanel = (RelativeLayout) findViewById(R.id.loadingPanelObs);
		if (ptblNcArray.size() == 0) {
			// A positive QCHelper.level1ID picks the "No Record Found" message; otherwise the user
			// is asked to pick a location.
			if (QCHelper.level1ID > 0) {
				Toast.makeText(getApplicationContext(), "No Record Found !!", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(getApplicationContext(), "Please select a location and try.", Toast.LENGTH_LONG).show();
			}
			prgRptObsLoadPanel.setVisibility(View.GONE);
		} else {

			// Stays visible until onPostExecute calls Done.
			prgRptObsLoadPanel.setVisibility(View.VISIBLE);
			_ReportTask = new ExecReportAsync();
			_ReportTask.execute(true, true, true);
		}
	}
	
	/**
	 * Builds each card off the UI thread and delivers it through publishProgress, so cards appear
	 * one by one while the rest are still being built; the returned Integer is always 1.
	 */
	public class ExecReportAsync extends AsyncTask<Boolean, LinearLayout, Integer> {

    	protected Integer doInBackground(Boolean... args) {

    		// Counts the cards built so far, so only the first card goes without the 30-pixel top
    		// margin.
    		int i = 0;
    		String exMsg = "";

		    // Each card is built under the screen's lock, which PrepareAndExecute holds while it
		    // switches the shared database path and lists again; a load that it cancelled stops
		    // before its next card.
		    for (tblNcWorkMain tbl : ptblNcArray) synchronized (QCNcReportAct.this) {
		    	if (isCancelled()) break;
				
		    	// Closed records never become cards for contractors or makers, nor for anyone when
		    	// NextActionBy is "C".
		    	if (tbl.Status.equals("Closed") && (IsContractor || IsMaker || tbl.NextActionBy.equals("C"))) {
		    		continue;
		    	}
		    	
				try {	
					// Declared final so the click listeners below can read the record back from
					// this card's tag.
					final LinearLayout LL_Rpt_Details = new LinearLayout(_activity.getApplicationContext());
					
					final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					if (i > 0) {						
						params.topMargin = 30;
					}					
					i = i + 1;

					LL_Rpt_Details.setLayoutParams(params);
					LL_Rpt_Details.setOrientation(LinearLayout.VERTICAL);
					LL_Rpt_Details.setBackgroundColor(Color.WHITE);
					// Every listener on this card reads its record from this tag instead of from
					// the loop variable.
					LL_Rpt_Details.setTag(tbl);
					
					LL_Rpt_Details.setPadding(20, 10, 20, 10);
					LL_Rpt_Details.setBackgroundResource(R.drawable.border_shadow);
					// Tapping the card opens the edit screen, subject to the checks in
					// ShowEditScreen.
					LL_Rpt_Details.setOnClickListener( new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							try {
								tblNcWorkMain tblNcMain = ( (tblNcWorkMain) LL_Rpt_Details.getTag() );
								ShowEditScreen(tblNcMain); 
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
					
					// ---------- Id / Status / Date row ----------
					LinearLayout rowA = new LinearLayout(_activity.getApplicationContext());
					rowA.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
					rowA.setOrientation(LinearLayout.HORIZONTAL);
					
					TextView lblId = new TextView(_activity.getApplicationContext());
					lblId.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1f));
					lblId.setTypeface(lblId.getTypeface(), Typeface.BOLD);
					lblId.setTextColor(0xFF0000FF);

					TextView lblStatus = new TextView(_activity.getApplicationContext());
					lblStatus.setId(2);
					lblStatus.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1f));
					
					TextView lblEntryDate = new TextView(_activity.getApplicationContext());
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1f);
					lblEntryDate.setGravity(Gravity.RIGHT);
					lblEntryDate.setLayoutParams(lp);
					lblEntryDate.setTextColor(0xFF000000);
		
					// ---------- Observation row ----------
					LinearLayout rowB = new LinearLayout(_activity.getApplicationContext());
					rowB.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
					rowB.setOrientation(LinearLayout.HORIZONTAL);
					rowB.setPadding(0, 5, 0, 5);
					
					TextView lblObservation = new TextView(_activity.getApplicationContext());
					lblObservation.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1f));
					lblObservation.setTextColor(0xFF000000);

					// ---------- Photo row ----------
					LinearLayout rowI = new LinearLayout(_activity.getApplicationContext());
					rowI.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
					rowI.setOrientation(LinearLayout.HORIZONTAL);
					rowI.setPadding(0, 5, 0, 5);
					
					// Final because the camera listener passes it to TakePhotos, so this icon can
					// be shown once a first photo exists.
					final ImageView ivShowPhotos = new ImageView(_activity.getApplicationContext());
					LinearLayout.LayoutParams paramsIP = new LinearLayout.LayoutParams(100, LayoutParams.FILL_PARENT);
					paramsIP.leftMargin = 15;
					ivShowPhotos.setLayoutParams(paramsIP);
					ivShowPhotos.setImageResource(R.drawable.gallery_icon);
					ivShowPhotos.setOnClickListener( new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							try {
								tblNcWorkMain tblNcMain = ( (tblNcWorkMain) LL_Rpt_Details.getTag() );
								ShowPhotos(tblNcMain);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
					
					final ImageView ivCamera = new ImageView(_activity.getApplicationContext());
					LinearLayout.LayoutParams paramsIC = new LinearLayout.LayoutParams(100, LayoutParams.FILL_PARENT);
					paramsIC.leftMargin = 5;
					ivCamera.setLayoutParams(paramsIC);
					ivCamera.setImageResource(R.drawable.camera_rec);
					ivCamera.setOnClickListener( new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							try {
								tblNcWorkMain tblNcMain = ( (tblNcWorkMain) LL_Rpt_Details.getTag() );
								
								// TakePhotos can throw other exceptions from FileProvider that
								// this catch does not list.
								TakePhotos(tblNcMain, ivShowPhotos);

							} catch (FileUriExposedException e) {
								e.printStackTrace();
							}
						}
					});
					
					// ---------- Last Updated by row ----------
					LinearLayout rowJ = new LinearLayout(_activity.getApplicationContext());
					rowJ.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
					rowJ.setOrientation(LinearLayout.HORIZONTAL);
					rowJ.setPadding(0, 5, 0, 5);
					
					TextView lblLastUpdatedBy = new TextView(_activity.getApplicationContext());
					lblLastUpdatedBy.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1f));
					lblLastUpdatedBy.setTextSize(12);
					lblLastUpdatedBy.setTextColor(0xFF000000);
					
					// ---------- Location row ----------
					LinearLayout rowC = new LinearLayout(_activity.getApplicationContext());
					rowC.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
					rowC.setOrientation(LinearLayout.HORIZONTAL);
					rowC.setPadding(0, 5, 0, 5);
					
					TextView lblLocation = new TextView(_activity.getApplicationContext());
					lblLocation.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1f));
					lblLocation.setTextSize(11);
					lblLocation.setTextColor(0xFF000000);
					
					// ---------- Action row ----------
					LinearLayout rowD = new LinearLayout(_activity.getApplicationContext());
					rowD.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
					rowD.setOrientation(LinearLayout.HORIZONTAL);
					rowD.setPadding(0, 5, 0, 5);
					
					LinearLayout rowConfirm = new LinearLayout(_activity.getApplicationContext());
					rowConfirm.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1f));
					rowConfirm.setOrientation(LinearLayout.HORIZONTAL);
					rowConfirm.setGravity(Gravity.RIGHT);
					
					LinearLayout rowDelete = new LinearLayout(_activity.getApplicationContext());
					rowDelete.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1f));
					rowDelete.setOrientation(LinearLayout.HORIZONTAL);
					rowDelete.setGravity(Gravity.LEFT);
					
					LinearLayout rowComplete = new LinearLayout(_activity.getApplicationContext());
					rowComplete.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1f));
					rowComplete.setOrientation(LinearLayout.HORIZONTAL);
					rowComplete.setGravity(Gravity.RIGHT);
					
					LinearLayout rowReAssign = new LinearLayout(_activity.getApplicationContext());
					rowReAssign.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1f));
					rowReAssign.setOrientation(LinearLayout.HORIZONTAL);
					rowReAssign.setGravity(Gravity.RIGHT);
					
					LinearLayout rowReOpen = new LinearLayout(_activity.getApplicationContext());
					rowReOpen.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1f));
					rowReOpen.setOrientation(LinearLayout.HORIZONTAL);
					rowReOpen.setGravity(Gravity.RIGHT);
					
					LinearLayout rowClose = new LinearLayout(_activity.getApplicationContext());
					rowClose.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1f));
					rowClose.setOrientation(LinearLayout.HORIZONTAL);
					rowClose.setGravity(Gravity.RIGHT);
		
					final Button btnDelete = new Button(_activity.getApplicationContext());
					btnDelete.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
					btnDelete.setBackgroundResource(R.drawable.button_brown);
					btnDelete.setTextColor(Color.parseColor("#833524"));
					btnDelete.setText("Delete");
					btnDelete.setTextSize(12f);
					btnDelete.setMinHeight(0);
					btnDelete.setMinimumHeight(0);
					btnDelete.setMinWidth(0);
					btnDelete.setMinimumWidth(0);
					btnDelete.setPadding(50, 20, 50, 20);
					// Removing the transformation method keeps the label as written instead of the
					// default all-caps button text; the zero minimums let the padding alone set
					// the size.
					btnDelete.setTransformationMethod(null);
					btnDelete.setOnClickListener( new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							try {
								tblNcWorkMain tblNcMain = ( (tblNcWorkMain) LL_Rpt_Details.getTag() );
								ConfirmDelete(tblNcMain);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
					
					final Button btnConfirm = new Button(_activity.getApplicationContext());
					btnConfirm.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
					btnConfirm.setBackgroundResource(R.drawable.button_grey);
					btnConfirm.setTextColor(Color.BLACK);
					btnConfirm.setText("Confirm");
					btnConfirm.setTextSize(12f);
					btnConfirm.setMinHeight(0);
					btnConfirm.setMinimumHeight(0);
					btnConfirm.setMinWidth(0);
					btnConfirm.setMinimumWidth(0);
					btnConfirm.setPadding(50, 20, 50, 20);
					btnConfirm.setTransformationMethod(null);
					// Confirm needs a photo first; SetStatus with "Confirm" then leaves Status as
					// it is and only marks the record Modified and Confirmed.
					btnConfirm.setOnClickListener( new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							try {
								tblNcWorkMain tblNcMain = ( (tblNcWorkMain) LL_Rpt_Details.getTag() );
								
								if (CheckIfPhotoTaken(tblNcMain) == true) {
									SetStatus(tblNcMain, "Confirm", btnConfirm);								
								} else {
									Toast.makeText(getApplicationContext(), "Please take a Photo.", Toast.LENGTH_SHORT).show();; 
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
					
					final Button btnComplete = new Button(_activity.getApplicationContext());
					btnComplete.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
					btnComplete.setBackgroundResource(R.drawable.button_grey);
					btnComplete.setTextColor(Color.BLACK);
					btnComplete.setText("Completed");
					btnComplete.setTextSize(12f);
					btnComplete.setMinHeight(0);
					btnComplete.setMinimumHeight(0);
					btnComplete.setMinWidth(0);
					btnComplete.setMinimumWidth(0);
					btnComplete.setPadding(50, 20, 50, 20);
					btnComplete.setTransformationMethod(null);
					// Completed needs a photo here and the three RCA fields inside SetStatus.
					btnComplete.setOnClickListener( new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							try {
								tblNcWorkMain tblNcMain = ( (tblNcWorkMain) LL_Rpt_Details.getTag() );
								
								if (CheckIfPhotoTaken(tblNcMain) == true) {
									SetStatus(tblNcMain, "Completed", btnComplete);								
								} else {
									Toast.makeText(getApplicationContext(), "Please take a Photo.", Toast.LENGTH_SHORT).show();; 
								}

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
					
					final Button btnReAssign = new Button(_activity.getApplicationContext());
					btnReAssign.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
					btnReAssign.setBackgroundResource(R.drawable.button_grey);
					btnReAssign.setTextColor(Color.BLACK);
					btnReAssign.setText("ReAssign");
					btnReAssign.setTextSize(12f);
					btnReAssign.setMinHeight(0);
					btnReAssign.setMinimumHeight(0);
					btnReAssign.setMinWidth(0);
					btnReAssign.setMinimumWidth(0);
					btnReAssign.setPadding(50, 20, 50, 20);
					btnReAssign.setTransformationMethod(null);
					btnReAssign.setOnClickListener( new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							try {
								tblNcWorkMain tblNcMain = ( (tblNcWorkMain) LL_Rpt_Details.getTag() );
								ReAssign(tblNcMain);
								// The button turns teal as soon as QCReassignAct is started,
								// whatever happens on that screen.
								btnReAssign.setBackgroundColor(Color.parseColor("#0D4D42")); // Relax Teal
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
					
					final Button btnReOpen = new Button(_activity.getApplicationContext());
					btnReOpen.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
					btnReOpen.setBackgroundResource(R.drawable.button_grey);
					btnReOpen.setTextColor(Color.BLACK);
					btnReOpen.setText("ReOpen");
					btnReOpen.setTextSize(12f);
					btnReOpen.setMinHeight(0);
					btnReOpen.setMinimumHeight(0);
					btnReOpen.setMinWidth(0);
					btnReOpen.setMinimumWidth(0);
					btnReOpen.setPadding(50, 20, 50, 20);
					btnReOpen.setTransformationMethod(null);
					
					final Button btnClose = new Button(_activity.getApplicationContext());
					btnClose.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
					btnClose.setBackgroundResource(R.drawable.button_grey);
					btnClose.setTextColor(Color.BLACK);
					btnClose.setText("Close");
					btnClose.setTextSize(12f);
					btnClose.setMinHeight(0);
					btnClose.setMinimumHeight(0);
					btnClose.setMinWidth(0);
					btnClose.setMinimumWidth(0);
					btnClose.setPadding(50, 20, 50, 20);
					btnClose.setTransformationMethod(null);
					
					btnReOpen.setOnClickListener( new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							try {
								tblNcWorkMain tblNcMain = ( (tblNcWorkMain) LL_Rpt_Details.getTag() );
								
								if (CheckIfPhotoTaken(tblNcMain) == true) {
									// Pressing ReOpen or Close recolours the other button, marking
									// which of the two was chosen last.
									btnClose.setBackgroundColor(Color.parseColor("#f9e79f")); // Relax Yellow
									SetStatus(tblNcMain, "Re-Open", btnReOpen);								
								} else {
									Toast.makeText(getApplicationContext(), "Please take a Photo.", Toast.LENGTH_SHORT).show();; 
								}
								
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
					
					btnClose.setOnClickListener( new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							try {
								tblNcWorkMain tblNcMain = ( (tblNcWorkMain) LL_Rpt_Details.getTag() );
								
								if (CheckIfPhotoTaken(tblNcMain) == true) {
									btnReOpen.setBackgroundColor(Color.parseColor("#f0b27a")); // Relax Orange
									SetStatus(tblNcMain, "Closed", btnClose);								
								} else {
									Toast.makeText(getApplicationContext(), "Please take a Photo.", Toast.LENGTH_SHORT).show();; 
								}
								
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
					
					// -------------------------------------------------------
					lblId.setText(String.valueOf(tbl.TabID) + "/" + String.valueOf(tbl.MainID));
					
					// Process the Status and Set the color
					String s = tbl.Status;
					lblStatus.setText(s);
					
					// Any other status, such as "Open", keeps the default text colour.
					if (s.equals("Closed")) {
		    			lblStatus.setTextColor(Color.GREEN);
		    		} else if (s.equals("New")) {
		    			lblStatus.setTextColor(Color.BLUE);
		    		} else if (s.equals("Re-Open")) {
		    			lblStatus.setTextColor(Color.MAGENTA);
		    		} else if (s.equals("Completed")) {
		    			lblStatus.setTextColor(Color.BLACK);
		    		}
					
					lblEntryDate.setText(tbl.ChkdDate);					
					lblObservation.setText(tbl.Observation);
					
					// The icon is hidden when the record has no photo; onActivityResult shows it
					// again after a photo is saved.
					if (PhotoAttached(tbl) == false) {
						ivShowPhotos.setVisibility(View.GONE);
					}
	
					// Each card runs up to six level lookups, one per non-zero level ID, and each
					// one switches the shared path back to the project database.
					lblLocation.setText(MakeLocation(tbl.Level1ID, tbl.Level2ID, tbl.Level3ID, tbl.Level4ID, tbl.Level5ID, tbl.Level6ID));
					
					// FindLastUpdatedBy leaves the shared path on the master database; every later
					// project-database call sets it back before opening.
					String ChkdByName = FindLastUpdatedBy(tbl.ChkdBy);
					lblLastUpdatedBy.setText("Last updated by: " + ChkdByName);
					
					
					// -------------------------------------------------------
					// Offer the actions that fit the user type and the record state
					if (IsMngmnt || IsConsultant || IsQuality || IsOpHead || IsProjHead || IsCRM) {
						if (tbl.Status.equals("Closed")) {
		    				// nothing to be done
						} else {
							// For these roles, when it is C's turn the camera is disabled and no
							// buttons appear; a New record gets Delete and Confirm; any other
							// status gets no buttons.
							if (tbl.NextActionBy.equals("C")) {
		        				ivCamera.setEnabled(false);
							} else if (tbl.Status.equals("New")) {
								rowD.addView(rowDelete);
								rowD.addView(rowConfirm);
							}
						}
					} else if (IsContractor || IsMaker) {
		    			
		    			if (tbl.Status.equals("Closed")) {
		    				// nothing to be done
						} else {
							// When it is M's turn the camera is disabled; otherwise only the user
							// it was intimated or reassigned to gets Completed.
							if (tbl.NextActionBy.equals("M")) {
		    					ivCamera.setEnabled(false);
		    				} else if ((tbl.IntimatedTo == QCHelper.ActiveUser.uid) || (tbl.ReAssignedTo == QCHelper.ActiveUser.uid) ) {
		    					rowD.addView(rowComplete);					                	    					
		    				}
		    			}
		    			
		    		} else {
			                
		    			// For other users: on a New record the raiser gets Delete and Confirm, and
		    			// on other statuses ReOpen and Close, unless it is C's turn. The intimated
		    			// user gets only ReAssign while nobody is reassigned. Anyone else gets
		    			// ReOpen and Close on Completed or Open records.
		    			if (tbl.Status.equals("Closed")) {
		    				// do not do anything
						} else if (tbl.RaisedBy == QCHelper.ActiveUser.uid) {
							if (tbl.NextActionBy.equals("C")) {
		        				ivCamera.setEnabled(false);
							} else if (tbl.Status.equals("New")) {
								rowD.addView(rowDelete);
								rowD.addView(rowConfirm);
							} else {
								rowD.addView(rowReOpen);
								rowD.addView(rowClose);
							}
						} else if (tbl.IntimatedTo == QCHelper.ActiveUser.uid && tbl.ReAssignedTo == 0) {
							ivCamera.setEnabled(false);
							rowD.addView(rowReAssign);
						} else if (tbl.NextActionBy.equals("C")) {
							ivCamera.setEnabled(false);
						} else if (tbl.Status.equals("Completed") || tbl.Status.equals("Open")) {
							rowD.addView(rowReOpen);
							rowD.addView(rowClose);
						}
		            }
	
					// -------------------------------------------------------
	
					// ----- Assemble all together
					rowA.addView(lblId);
					rowA.addView(lblStatus);
					rowA.addView(lblEntryDate);
	
					rowB.addView(lblObservation);
					
					rowI.addView(ivCamera);
					rowI.addView(ivShowPhotos);
					
					rowJ.addView(lblLastUpdatedBy);
					rowC.addView(lblLocation);
					
					rowDelete.addView(btnDelete);
					rowConfirm.addView(btnConfirm);
					rowComplete.addView(btnComplete);
					rowReOpen.addView(btnReOpen);
					rowClose.addView(btnClose);
					rowReAssign.addView(btnReAssign);
					
					LL_Rpt_Details.addView(rowA);
					LL_Rpt_Details.addView(rowB);
					LL_Rpt_Details.addView(rowI);
					LL_Rpt_Details.addView(rowJ);
					LL_Rpt_Details.addView(rowC);
					LL_Rpt_Details.addView(rowD);
					
					// onProgressUpdate receives the card on the UI thread and appends it.
					publishProgress(LL_Rpt_Details);
						
				} catch (Exception e) {
					// A failure skips only this card; the toast must be shown from the UI thread.
					exMsg = e.getMessage();
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
						}
					});
				}
			
			}
        	return 1;
        }
	
        @Override
        protected void onProgressUpdate(LinearLayout... item) {
        	// A card finished just before the cancel is dropped here, so it never reaches the list
        	// that PrepareAndExecute has just cleared.
        	if (!isCancelled()) AddSingleRow(item[0]);
        }
        
		@Override
        protected void onPostExecute(Integer result) {
			// A cancelled AsyncTask gets onCancelled instead of this call, so only the latest load
			// hides the loading panel.
			Done();
        }
	
	}
	
	private void Done() {

		try {	
			final RelativeLayout prgRptObsLoadPanel = (RelativeLayout) findViewById(R.id.loadingPanelObs);
			prgRptObsLoadPanel.setVisibility(View.GONE);
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Cards are appended in the order they arrive, which is the order of ptblNcArray minus the
	 * skipped records.
	 */
	private void AddSingleRow(LinearLayout newRow) {

		try {
			final LinearLayout LL_Rpt_ObsListMain = (LinearLayout) findViewById(R.id.LL_Rpt_ObsListMain);
			LL_Rpt_ObsListMain.addView(newRow);
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
		}

	}
	
	/**
	 * Joins the names of the levels whose ID is positive, with "->" between them; for example
	 * Level1ID 10, Level2ID 5 and the rest 0 give "<name of 10>-><name of 5>". If Level1ID is 0
	 * but a lower level is set, the string starts with "->". A level whose lookup throws
	 * SQLException is left out.
	 */
	private String MakeLocation(long lLevel1ID, long lLevel2ID, long lLevel3ID,
			long lLevel4ID, long lLevel5ID, long lLevel6ID) {
		
		String fullLocation = "";
		String cons = "";
		String QryWhere = "";
				
		QCHelper.PathFileDbQCop = QCHelper.PathProjectDbQCop;

		if (lLevel1ID > 0) {
			QryWhere = " Level1ID=" + lLevel1ID;
			
			tblLevel1ArrayList level1 = new tblLevel1ArrayList(this);
			try {
				level1.open();			
				cons = level1.GetLevelName(QryWhere);
				fullLocation = fullLocation + cons;
				level1.close();
			} catch (SQLException e) {
			}
		}

		if (lLevel2ID > 0) {
			QryWhere = " Level2ID=" + lLevel2ID;
			
			tblLevel2ArrayList level2 = new tblLevel2ArrayList(this);
			try {
				level2.open();			
				cons = level2.GetLevelName(QryWhere);
				fullLocation = fullLocation + "->" + cons;
				level2.close();
			} catch (SQLException e) {
			}
		}

		if (lLevel3ID > 0) {
			QryWhere = " Level3ID=" + lLevel3ID;
			
			tblLevel3ArrayList level3 = new tblLevel3ArrayList(this);
			try {
				level3.open();			
				cons = level3.GetLevelName(QryWhere);
				fullLocation = fullLocation + "->" + cons;
				level3.close();
			} catch (SQLException e) {
			}
		}

		if (lLevel4ID > 0) {
			QryWhere = " Level4ID=" + lLevel4ID;
			
			tblLevel4ArrayList level4 = new tblLevel4ArrayList(this);
			try {
				level4.open();			
				cons = level4.GetLevelName(QryWhere);
				fullLocation = fullLocation + "->" + cons;	
				level4.close();
			} catch (SQLException e) {
			}
		}

		if (lLevel5ID > 0) {
			QryWhere = " Level5ID=" + lLevel5ID;
			
			tblLevel5ArrayList level5 = new tblLevel5ArrayList(this);
			try {
				level5.open();			
				cons = level5.GetLevelName(QryWhere);
				fullLocation = fullLocation + "->" + cons;	
				level5.close();
			} catch (SQLException e) {
			}
		}

		if (lLevel6ID > 0) {
			QryWhere = " Level6ID=" + lLevel6ID;
			
			tblLevel6ArrayList level6 = new tblLevel6ArrayList(this);
			try {
				level6.open();			
				cons = level6.GetLevelName(QryWhere);
				fullLocation = fullLocation + "->" + cons;	
				level6.close();
			} catch (SQLException e) {
			}
		}
		
		return fullLocation;
	}
	
	/**
	 * Public with a single View parameter, the signature an XML onClick handler needs; finishing
	 * returns to the previous screen.
	 */
	public void btnObsGoHome_click(View v) {
		finish();
	}
	
	private void ShowEditScreen(tblNcWorkMain tblNcMain) {
		// Open the edit screen only when the current user is the one to act next
		
		QCHelper.tblNcMain = tblNcMain;
		
		// Contractors and makers cannot open Closed records or records waiting on M; everyone else
		// is stopped only when it is C's turn, so they can open Closed records.
		if (QCHelper.ActiveUser.IsSubContractor() || QCHelper.ActiveUser.IsMaker()) {
			if (tblNcMain.Status.equals("Closed")) {
				return;
			} else if (tblNcMain.NextActionBy.equals("M")) {
				return;
			}
		} else {
			if (tblNcMain.NextActionBy.equals("C")) {
				return;
			}
		}

		Intent nextScreen = new Intent(QCNcReportAct.this, QCNcEditAct.class);
		startActivity(nextScreen);
	}
	
	/**
	 * Returns true when GetNewRecordsAreYes loads at least one row for the record. The size is
	 * read after close because the rows are already held in the list; an SQLException gives false.
	 */
	protected boolean CheckIfPhotoTaken(tblNcWorkMain tblNcMain) {
   	 	boolean isPhotoAvailable = false;

    	QCHelper.PathFileDbQCop = QCHelper.PathProjectDbQCop;

    	try {
			tblPivotNcImageArrayList images = new tblPivotNcImageArrayList(this);
			images.open();
			images.GetNewRecordsAreYes(tblNcMain);
			images.close();

			int numberOfPhotos = images.size();
			if (numberOfPhotos > 0) {
				isPhotoAvailable = true;
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}

    	return isPhotoAvailable;
	}
	
	/**
	 * Looks up the user in the master database and returns "FirstName LastName". If several rows
	 * come back the last one wins; with none, or on SQLException, it returns an empty string.
	 */
	private String FindLastUpdatedBy(int encodedCkhdBy) {
		
		QCHelper.PathFileDbQCop = QCHelper.PathMasterDbQCop;
		
		String ChkdByFullName = "";
		tblUsersArrayList ptblUserArray = new tblUsersArrayList(this);
		try {	
			ptblUserArray.open();    	        
			ptblUserArray.GetUserDetails(encodedCkhdBy);    	        
			ptblUserArray.close();
			
	    	for (tblUsers tuser : ptblUserArray) {
	    		ChkdByFullName = tuser.FirstName + " " + tuser.LastName;
	    	}
		} catch (SQLException e) {
			e.printStackTrace(); 
		}
		return ChkdByFullName;
	}
	
	/**
	 * Applies a button's action to the record and saves it. The card's label is not refreshed
	 * here; the new status shows after the next PrepareAndExecute.
	 */
	private void SetStatus(tblNcWorkMain tblNcMain, String status, Button btn) {
		
		// Stamped on the shared in-memory record, which is the card's tag, before any branch below
		// runs.
		tblNcMain.ChkdBy = (int) QCHelper.ActiveUser.uid;
		tblNcMain.ChkdDate = QCHelper.GetCurrentDateTime();
		
		String Msg = "";
		if (status.equals("Completed")) {
			
			// Completing needs RootCause, CorrectiveAction and PreventiveAction; without them
			// nothing is saved.
			if (IfRcaFilled(tblNcMain) == false) {
				Msg = "RCA is pending. Please enter RCA to continue.";
				Toast.makeText(getApplicationContext(), Msg, Toast.LENGTH_SHORT).show();
				return;
			}
			
			// Completing a Re-Open record sets it to "Open"; completing any other record sets it
			// to "Completed".
			if (tblNcMain.Status.equals("Re-Open")) {
				tblNcMain.Status = "Open";
			} else {
				tblNcMain.Status = "Completed";
			}
			
			tblNcMain.Modified = "Yes";
			tblNcMain.Confirmed = "Yes";
		} else if (status.equals("Re-Open")) {
			// Re-Open is saved later by GetNotes through SetNotes, and only once a comment is
			// entered.
			GetNotes(tblNcMain, btn);
			return;
		} else if (status.equals("Confirm")) {
			// Confirm leaves Status unchanged and only marks the flags.
			tblNcMain.Modified = "Yes";
			tblNcMain.Confirmed = "Yes";
		} else {
			// Reached from the Close button, so Status becomes "Closed".
			tblNcMain.Status = status;
			tblNcMain.Modified = "Yes";
			tblNcMain.Confirmed = "Yes";
		}
		
		QCHelper.PathFileDbQCop = QCHelper.PathProjectDbQCop;

		try {
			tblNcWorkMainArrayList itemsList = new tblNcWorkMainArrayList(this);
			itemsList.open();
  	 		// The whole in-memory record is written back, including the ChkdBy and ChkdDate
  	 		// stamped above.
  	 		itemsList.UpdateWorkMain(tblNcMain);
  	 		itemsList.close();
  		} catch (SQLException e) {
			e.printStackTrace();
  		}
		
		ResetButtonColors();

		btn.setBackgroundColor(Color.parseColor("#0D4D42")); // Relax Teal
	}
	
	/**
	 * True only when all three RCA texts are non-empty; a null field throws NullPointerException,
	 * which the calling button listener catches.
	 */
	private boolean IfRcaFilled(tblNcWorkMain tblNcMain) {
		
		String RootCause = tblNcMain.RootCause;
		String CorrectiveAction = tblNcMain.CorrectiveAction;
		String PreventiveAction = tblNcMain.PreventiveAction;

		if (RootCause.length() > 0 && CorrectiveAction.length() > 0
				&& PreventiveAction.length() > 0) {
			return true;
		}
		
		return false;		
	}

	private void ReAssign(tblNcWorkMain tblNcMain) {
		// QCReassignAct reads the record from the static QCHelper.tblNcMain.
		QCHelper.tblNcMain = tblNcMain;
		Intent nextScreen = new Intent(QCNcReportAct.this, QCReassignAct.class);
		startActivity(nextScreen);
	}
	
	/**
	 * Deletes only when the user answers Yes; No just dismisses the dialog.
	 */
	private void ConfirmDelete(final tblNcWorkMain tbl) {

    	try {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
	    	alert.setMessage("Are you sure you want to delete?");
	    	alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
	    		public void onClick(DialogInterface dialog, int whichButton) {
	    			DeleteChkList(tbl);
	    		}
	    	});
	
	    	alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
	     	 	public void onClick(DialogInterface dialog, int whichButton) {
		    	 	dialog.cancel();
		    	}
	    	});
	    	alert.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void DeleteChkList(tblNcWorkMain tbl) {

		QCHelper.PathFileDbQCop = QCHelper.PathProjectDbQCop;

		// For example MainID 41, PrjID 2 and TabID 3 give "MainID=41 And PrjID=2 And TabID=3".
		String QryWhere = "MainID=" + tbl.MainID + " And PrjID=" + tbl.PrjID + " And TabID=" + tbl.TabID;
    	 
		try {
	  		tblNcWorkMainArrayList itemsList = new tblNcWorkMainArrayList(this);
	  		itemsList.open();
	  		itemsList.DeleteRecs(QryWhere);
	  		itemsList.close();
	  		
	  		// Reloads the list so the deleted record's card disappears; the reload runs only if
	  		// the delete raised no SQLException.
	  		PrepareAndExecute();
	  	} catch (SQLException e) {
			e.printStackTrace();
	  	}
	}
	
	/**
	 * Decides whether the gallery icon shows, using queryGetPhotosList, while the action buttons
	 * use CheckIfPhotoTaken's GetNewRecordsAreYes instead; an SQLException gives false.
	 */
	private boolean PhotoAttached(tblNcWorkMain tblNc) {
    	
	   	boolean photoAvailable = false;

    	QCHelper.PathFileDbQCop = QCHelper.PathProjectDbQCop;
    	
		try {
			tblPivotNcImageArrayList images = new tblPivotNcImageArrayList(this);
			images.open();
			List<String> photosList = images.queryGetPhotosList(tblNc);
			images.close();

			int cntr = photosList.size();
			if (cntr > 0) {
	    		photoAvailable = true;
	    	}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return photoAvailable;
	}
	
	private void ShowPhotos(tblNcWorkMain tblNcMain) {
		
    	QCHelper.PathFileDbQCop = QCHelper.PathProjectDbQCop;
    	
		try {
			tblPivotNcImageArrayList images = new tblPivotNcImageArrayList(this);
			images.open();
			// QCImagesAct reads both this list and QCHelper.tblNcMain, so both are set before it
			// starts.
			QCHelper.PhotosListToShow = images.queryGetPhotosList(tblNcMain);
			images.close();

			int cntr = QCHelper.PhotosListToShow.size();
			if (cntr > 0) {
	    		QCHelper.tblNcMain = tblNcMain;
				Intent nextScreen = new Intent(QCNcReportAct.this, QCImagesAct.class);
				startActivity(nextScreen);
	    	} else {
				Toast.makeText(getApplicationContext(), "No Photo found.", Toast.LENGTH_LONG).show();		
	    	}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
	}
	
	private void TakePhotos(tblNcWorkMain tblNcMain, ImageView ivPhoto) {
		
		ivGallery = ivPhoto;
		// ptblNcWorkMain and PictureFile are kept in fields because onActivityResult needs them to
		// name, insert and process the photo once the camera returns; onSaveInstanceState keeps
		// them across a recreation.
		ptblNcWorkMain = tblNcMain;
		QCHelper.InternalID = tblNcMain.InternalID;

		// create Intent to take a picture and return control to the calling application
		String actionName = MediaStore.ACTION_IMAGE_CAPTURE;
		Intent intent = new Intent(actionName);
		
		// create a file to save the image
		PictureFile = GetFileName();
		// The camera app gets a FileProvider content URI for the target file rather than the path
		// itself. getUriForFile needs the authority and a file location that the provider is set
		// up for; the file does not need to exist yet.
		Uri photoUri = FileProvider.getUriForFile(this, "com.garbemex.qcop.m3m2.provider", new File(PictureFile));
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		startActivityForResult(intent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
	}
	
	/**
	 * Must run after ptblNcWorkMain is set, because both the next image ID and the file name come
	 * from it. If GetNextImageId throws, newImageId keeps its earlier value, which is 0 at first.
	 */
	private String GetFileName() {
		
		QCHelper.PathFileDbQCop = QCHelper.PathProjectDbQCop;
		
		try {
			newImageId = QCHelper.GetNextImageId(this, ptblNcWorkMain);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		newImageName = QCHelper.GetImageName(ptblNcWorkMain, newImageId);

		String imgFile = QCHelper.PathPhotosOfProject + File.separator + newImageName;
		return imgFile;
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {

				try {
					
					// The row is inserted first; ProcessImage catches its own IO errors, so the
					// row stays even when stamping the file fails.
					InsertImageToTable();
					ProcessImage();
					
					final String Msg = "Photo Saved";
					Toast.makeText(this, Msg, Toast.LENGTH_LONG).show();
					
					// ivGallery is the gallery icon of the card whose camera was tapped;
					// TakePhotos stores it so the icon can be shown here after the first photo.
					// After a recreation there is none: onResume rebuilds the cards.
					if (ivGallery != null)
						ivGallery.setVisibility(View.VISIBLE);

				} catch (Exception e) {
				       e.printStackTrace();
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
	
	private void InsertImageToTable()	{
        
		QCHelper.PathFileDbQCop = QCHelper.PathProjectDbQCop;
		
		try {
			tblPivotNcImageArrayList images = new tblPivotNcImageArrayList(this);
			images.open();
			images.insertNewImageDataToSQLite(ptblNcWorkMain, 0, newImageId, newImageName);
			images.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
    }
	
	/**
	 * Rewrites the captured photo in place: it decodes the file and scales it to exactly 480 by
	 * 360 whatever its aspect. It then turns it upright from the EXIF orientation, stamps a yellow
	 * caption and overwrites PictureFile as JPEG at quality 90.
	 */
	private void ProcessImage() {

		Bitmap bm = null;
		BitmapFactory.Options btmapOptions = new BitmapFactory.Options();

		try {	
			// decodeFile returns null for an unreadable file; createScaledBitmap then throws, and
			// that exception reaches onActivityResult's catch.
			bm = BitmapFactory.decodeFile(PictureFile, btmapOptions);
			bm = Bitmap.createScaledBitmap(bm, 480, 360, true);
			// EXIF is read from the original file before it is overwritten; Bitmap.compress writes
			// no EXIF, so the saved file has no orientation tag and is already upright.
			ExifInterface ei = new ExifInterface(PictureFile);
			int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
		
			switch (orientation) {
		    	case ExifInterface.ORIENTATION_ROTATE_90:
		    	    // Rotating after scaling turns a 90 or 270 degree photo into 360 by 480.
		    	    bm = rotateImage(bm, 90);
		    	    break;
		    	case ExifInterface.ORIENTATION_ROTATE_180:
		    	    bm = rotateImage(bm, 180);
		    	    break;
		    	case ExifInterface.ORIENTATION_ROTATE_270:
		    	    bm = rotateImage(bm, 270);
		    	    break;
			}
			
			// Draw name & label on photo: Start
			Canvas canvas = new Canvas(bm);
			Paint textPaint = new Paint();
			textPaint.setColor(Color.YELLOW);
			textPaint.setTextSize(14f);
			
			// Get the Date-Time
			String entryDate = QCHelper.GetCurrentDateTime();

			// The caption ends in "M" for a subcontractor and "C" for everyone else, makers
			// included.
			String u = QCHelper.ActiveUser.IsSubContractor() ? "M" : "C";
						
			final String Msg = newImageName + " || " + entryDate + " - " + u;			
			// The caption "<image name> || <date-time> - <M or C>" is drawn 10 pixels from the
			// left with its baseline 20 pixels down, in 14-pixel text.
			canvas.drawText(Msg, 10, 20, textPaint);
			// Draw name & label on photo: End

			File fileName = new File(PictureFile);	
			FileOutputStream out = new FileOutputStream(fileName);
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
			
		    out.flush();
		    out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Recycles the source bitmap, so callers must use only the returned one.
	 */
	private static Bitmap rotateImage(Bitmap source, int angle) {
	    Matrix matrix = new Matrix();
	    matrix.postRotate(angle);
	    
	    Bitmap rotatedBitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
	    source.recycle();
	    
	    return rotatedBitmap; 
	}

	/**
	 * Asks for a comment before a Re-Open. The dialog cannot be dismissed by back or an outside
	 * tap. OK with an empty comment just closes it, leaving the record unchanged and unsaved.
	 */
	private void GetNotes(final tblNcWorkMain tblTask, final Button btn) {

    	try {
    		
    		AlertDialog.Builder alert = new AlertDialog.Builder(this);
	    	alert.setTitle("Comment");
	
			// Set an EditText view to get user input 
			final EditText input = new EditText(this);
			input.setHint("Enter comment");
			alert.setView(input);
			alert.setCancelable(false);		
			
	    	alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	    		public void onClick(DialogInterface dialog, int whichButton) {
	    			
	    			String ControlValue = input.getText().toString();
	    			
	    			if (ControlValue.length() > 0) {
	    				
	    				// The record is changed only after a non-empty comment, so a cancelled
	    				// dialog leaves its status as it was.
	    				tblTask.Status = "Re-Open";
	    				tblTask.Notes = ControlValue;
	    				tblTask.Modified = "Yes";
	    				tblTask.Confirmed = "Yes";	    				
	    				
	    				SetNotes(tblTask, btn);
	    			}
	    		}
	    	});

	    	alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	    	 	public void onClick(DialogInterface dialog, int whichButton) {
		    	 	dialog.cancel();
		    	}
	    	});
	
	    	alert.show();
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
	}
	
	/**
	 * Saves the record the same way SetStatus does, then marks the pressed button teal.
	 */
	private void SetNotes(tblNcWorkMain tblTask, Button btn) {
		
		QCHelper.PathFileDbQCop = QCHelper.PathProjectDbQCop;
		
		try {
			tblNcWorkMainArrayList itemsList = new tblNcWorkMainArrayList(this);
			itemsList.open();
	  		itemsList.UpdateWorkMain(tblTask);
	  		itemsList.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		ResetButtonColors();
		btn.setBackgroundColor(Color.parseColor("#0D4D42")); // Relax Teal		
	}

	private void ResetButtonColors() {
	}
	
}
