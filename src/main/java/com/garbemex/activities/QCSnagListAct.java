/*
 * Lists every defect record from the project database as table rows, each with a hidden id column,
 * a checkbox and text columns, and acts on the one row the user selects. Checking a row highlights
 * it, unchecks the other rows, stores its hidden id cell in txtInternalID and enables the edit,
 * delete, camera and photo buttons, unless the row's status is "Closed", which disables edit and
 * delete. Edit returns that id to the calling activity. Delete removes the defect and, when a row
 * was deleted, its audit trail and image rows. The camera flow is split across calls: GetFileName
 * fills PvttblDefects, newImageId, newImageName and PictureFile before the camera starts, and
 * onActivityResult reads those same fields to record and stamp the photo. Before each database
 * open, the code points QCHelper.PathFileDbQCop at the project database.
 */
package com.garbemex.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.garbemex.classes.QCHelper;
import com.garbemex.qcop.m3m2.R;
import com.garbemex.tables.tblDefAuditTrailArrayList;
import com.garbemex.tables.tblDefects;
import com.garbemex.tables.tblDefectsArrayList;
import com.garbemex.tables.tblPivotSnagImageArrayList;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.SQLException;

public class QCSnagListAct extends Activity {
	/**
	 * Set once any row is selected, and cleared when that row is deleted; the camera button checks it so
	 * txtInternalID has been set before it is parsed.
	 */
	private boolean _isAnyItemSelected = false;
	/**
	 * Request code that onActivityResult matches to recognise the result of the camera intent
	 * started in TakePhotos.
	 */
	private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;
	public static final int MEDIA_TYPE_IMAGE = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;
 
	/**
	 * The hidden column-0 cell of the selected row, null until the first selection; edit, delete,
	 * camera and show-photos read its text, and all but edit parse it as an int.
	 */
	private TextView txtInternalID;
	
	/**
	 * Defect record loaded in GetFileName; InsertImageToTable uses it after the camera returns, so
	 * it must already be filled when the result arrives.
	 */
	private tblDefects PvttblDefects;
	
	/**
	 * Full path that the camera writes to and that ProcessImage later reads and overwrites.
	 */
	private String PictureFile = "";
	/**
	 * Image id and name reserved in GetFileName before the camera starts, then stored by
	 * InsertImageToTable and stamped on the photo by ProcessImage.
	 */
	private int newImageId = 0;
	private String newImageName = "";
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_snaglist);
		
		// Sets the heading and builds the grid, since SetlblHeading_Snag ends by calling
		// RefreshGrid.
		SetlblHeading_Snag();
		// Edit and delete stay off until a row is selected, because both read txtInternalID.
		DisableButtons();
	}

	/*** Display Heading Texts Start ***/	
	public void SetlblHeading_Snag(){
		TextView txtView = (TextView) findViewById(R.id.lblHeading1_Snag);
		// The heading shows QCHelper.SelectedLevel, which is set before this activity opens.
		txtView.setText(QCHelper.SelectedLevel);
		txtView.setBackgroundColor(Color.parseColor("#003300"));
		txtView.setTextColor(Color.YELLOW);
		
		RefreshGrid();
	}
	/*** Display Heading Texts End ***/
	
	public void RefreshGrid() {
		// Rebuilds from scratch: clear, then the header at child index 0, then one row per defect,
		// so data rows start at index 1.
		try {
			ClearTableLayout();
			LoadTableLayoutHeaderData();
			LoadTableLayoutContentData();
		} catch (Exception ex) {
			// Errors while loading are only printed, which can leave the table with just its
			// header row.
			ex.printStackTrace();
		}
	}
	
	public void ClearTableLayout() {
		TableLayout tblLayout = (TableLayout) findViewById(R.id.tblSnag1);
		tblLayout.removeAllViews();

		// force redraw
		tblLayout.invalidate();
		tblLayout.refreshDrawableState();
	}

	// Add Header
	private void LoadTableLayoutHeaderData() {
		// Get TableLayout reference.
		TableLayout tableLayout = (TableLayout) findViewById(R.id.tblSnag1);

		// Create a new row to be added.
		TableRow tableRow = new TableRow(this);
		// Header row; its cell order fixes the column indexes that the listener reads: 0 id, 1
		// checkbox, 6 status.
		tableRow.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		tableRow.setBackgroundColor(Color.GRAY);
		tableRow.setGravity(Gravity.CENTER);

		TextView textViewInternalID = new TextView(this);
		textViewInternalID.setText("InetrnalID");
		textViewInternalID.setGravity(Gravity.CENTER_VERTICAL);
		tableRow.addView(textViewInternalID);

		// Cell2
		TextView textViewSelectText = new TextView(this);
		// The embedded newline splits the label over two lines.
		textViewSelectText.setText("Sel\nect");
		textViewSelectText.setTextColor((int) Color.WHITE);
		textViewSelectText.setPadding(5, 0, 0, 0);
		textViewSelectText.setGravity(Gravity.CENTER_VERTICAL);
		tableRow.addView(textViewSelectText);

		// Cell3
		TextView textViewName = new TextView(this);
		textViewName.setText("Trade");
		textViewName.setTextColor((int) Color.WHITE);
		textViewName.setGravity(Gravity.CENTER_VERTICAL);
		// setWidth is in pixels, and it fixes the width of this column and the columns after it.
		textViewName.setWidth(100);
		tableRow.addView(textViewName);

		// Cell4
		TextView textViewPrice = new TextView(this);
		textViewPrice.setText("Sub Trade");
		textViewPrice.setTextColor((int) Color.WHITE);
		textViewPrice.setGravity(Gravity.CENTER_VERTICAL);
		textViewPrice.setWidth(100);
		tableRow.addView(textViewPrice);

		// Cell5
		TextView textViewStock = new TextView(this);
		textViewStock.setText("Defect");
		textViewStock.setTextColor((int) Color.WHITE);
		textViewStock.setGravity(Gravity.CENTER_VERTICAL);
		textViewStock.setWidth(150);
		tableRow.addView(textViewStock);

		// Cell6
		TextView textViewNotes = new TextView(this);
		textViewNotes.setText("Notes");
		textViewNotes.setTextColor((int) Color.WHITE);
		textViewNotes.setGravity(Gravity.CENTER_VERTICAL);
		textViewNotes.setWidth(100);
		tableRow.addView(textViewNotes);
		
		// Cell7
		TextView textViewStatus = new TextView(this);
		textViewStatus.setText("Status");
		textViewStatus.setTextColor((int) Color.WHITE);
		textViewStatus.setGravity(Gravity.CENTER);
		textViewStatus.setWidth(50);
		tableRow.addView(textViewStatus);

		// After the row is added, column 0 is collapsed, so the id stays in the row without being
		// shown.
		TableLayout.LayoutParams layoutParam = new TableLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		// Add row to TableLayout.
		tableLayout.addView(tableRow, layoutParam);
		
		// Hide InternalID Column
        tableLayout.setColumnCollapsed(0,true);
	}	

	// Add Data
	private void LoadTableLayoutContentData() throws Exception {
		// Points the shared database path at the project database before tblDefectsArrayList opens
		// it.
		QCHelper.PathFileDbQCop = QCHelper.PathProjectDbQCop;
		
		// One listener shared by every row's checkbox, making the checkboxes behave as a
		// single-choice group.
		OnClickListener _btnAddSnagClickListener = new OnClickListener() {
			@Override
			public void onClick(View checkBox_snag) {
				if (checkBox_snag instanceof CheckBox) {
					CheckBox thisCheckBox = (CheckBox) checkBox_snag;
					if (thisCheckBox.isChecked()) {
						TableRow tableRow = (TableRow) thisCheckBox.getParent();
						String tabIdNo = thisCheckBox.getTag().toString();

						// Matches the tag each data-row checkbox receives when it is built, so
						// only those checkboxes act as row selectors.
						if (tabIdNo.equals("8")) {
							// Semi-transparent yellow (alpha 100, red 200, green 200, blue 0)
							// marks the selected row.
							tableRow.setBackgroundColor(Color.argb(100, 200,
									200, 0));

							try {
								selectedCheckpPointShowWithColorAndShowImage(thisCheckBox);
								
								// Child 0 is the hidden id cell; later handlers read and parse its
								// text.
								txtInternalID = (TextView) tableRow.getChildAt(0);
								
								_isAnyItemSelected = true;
								
								// Child 6 is the status cell; for example, a row showing "Closed"
								// leaves edit and delete disabled, while any other status enables
								// them.
								if (((TextView) tableRow.getChildAt(6)).getText().toString().equals("Closed")){
									DisableButtons();
								}
								else{
									EnableButtons();
								}
							} catch (SQLException e) {
								e.printStackTrace();
							}
						}
						
					} else {
						// clicking the selected row again keeps it selected
						thisCheckBox.setChecked(true);
					}
				}
			}
			
	        // Walks every data row and restores each row other than the clicked one, then enables
	        // the camera and photo buttons.
	        @SuppressWarnings("unused")
			private void selectedCheckpPointShowWithColorAndShowImage(CheckBox thisCheckBox) throws SQLException {
	            TableLayout tableLayout = (TableLayout)findViewById(R.id.tblSnag1);

	            // Starts at index 1 to skip the header row, whose child 1 is a TextView rather
	            // than a CheckBox.
	            for (int intRow=1; intRow<tableLayout.getChildCount(); intRow++) {
	                TableRow tableRow = (TableRow) tableLayout.getChildAt(intRow);
	                CheckBox checkBox = (CheckBox) tableRow.getChildAt(1);

	                if (thisCheckBox != checkBox) {                    
	                    checkBox.setChecked(false);
	                    
	                    // Restores alternating colours by child index: index 1 (the first data
	                    // row) gets white and index 2 gets light grey.
	                    if (intRow % 2 == 0)
	                        tableRow.setBackgroundColor(Color.LTGRAY);
	                    else
	                        tableRow.setBackgroundColor(Color.WHITE);
	                }
	            }
	            
	            EnableDisableCameraButtons(true);
	        }
		};
		
		TableLayout tableLayout = (TableLayout) findViewById(R.id.tblSnag1);

		tblDefectsArrayList phArrl = new tblDefectsArrayList(this);
        phArrl.open();
        // Loads every defect into phArrl before rows are built; rows appear in the order the query
        // returns them.
        phArrl.querySelectAll();
        
        tblDefects phlstTmp = new tblDefects();
        for (int intPhase = 0; intPhase < phArrl.size(); intPhase++) {
        	phlstTmp = phArrl.get(intPhase);
		
			// Create a new row to be added.
			TableRow tableRow = new TableRow(this);
			tableRow.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT));
			tableRow.setGravity(Gravity.CENTER);
	
			// Cell0
			TextView textViewInternalID = new TextView(this);
			// Records with isExiting false produce a row with every text cell blank, including the
			// hidden id.
			textViewInternalID.setText(phlstTmp.isExiting ? String.valueOf(phlstTmp.InternalID) : "");
			textViewInternalID.setPadding(5, 0, 0, 0);
			tableRow.addView(textViewInternalID);
	
			// Cell1
			CheckBox checkBoxSelect = new CheckBox(this);
			checkBoxSelect.setPadding(5, 0, 5, 0);
			checkBoxSelect.setGravity(Gravity.CENTER);
			checkBoxSelect.setOnClickListener(_btnAddSnagClickListener);
			// Tag value that the listener checks before treating the click as a row selection.
			checkBoxSelect.setTag("8");
			tableRow.addView(checkBoxSelect);
	
			// Cell2
			TextView textViewTrade = new TextView(this);
			textViewTrade
					.setText(phlstTmp.isExiting ? phlstTmp.MainItm : "");
			textViewTrade.setPadding(5, 0, 0, 0);
			tableRow.addView(textViewTrade);
	
			// Cell3
			TextView textViewSubTrade = new TextView(this); 
			textViewSubTrade
					.setText(phlstTmp.isExiting ? phlstTmp.SubItm : "");
			textViewSubTrade.setPadding(5, 0, 0, 0);
			tableRow.addView(textViewSubTrade);
			
			// Cell4
			TextView textViewDef = new TextView(this); 
			textViewDef
					.setText(phlstTmp.isExiting ? phlstTmp.Defect : "");
			textViewDef.setPadding(5, 0, 0, 0);
			tableRow.addView(textViewDef);
			
			// Cell5
			TextView textViewNotes = new TextView(this); 
			textViewNotes
					.setText(phlstTmp.isExiting ? phlstTmp.Notes : "");
			textViewNotes.setPadding(5, 0, 0, 0);
			tableRow.addView(textViewNotes);
		
			// Cell6
			TextView textViewStatus = new TextView(this); 
			textViewStatus
					.setText(phlstTmp.isExiting ? phlstTmp.Status : "");
			textViewStatus.setPadding(5, 0, 0, 0);
			textViewStatus.setGravity(Gravity.CENTER_VERTICAL);
			tableRow.addView(textViewStatus);
			
			TableLayout.LayoutParams layoutParam = new TableLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			
			// Add row to TableLayout.
			tableLayout.addView(tableRow, layoutParam);
	    }
		
        // Closes the defects table only after every row has been added.
        phArrl.close();

		// Hide InternalID Column
        tableLayout.setColumnCollapsed(0,true);
    }
	
	/**
	 * Enable and disable each touch only the edit and delete buttons; camera buttons go through
	 * EnableDisableCameraButtons.
	 */
	private void EnableButtons(){
        Button btnEdit1 = (Button) findViewById(R.id.btnEdit1);
        Button btnDelete1 = (Button) findViewById(R.id.btnDelete1);
        
        btnEdit1.setEnabled(true);
        btnDelete1.setEnabled(true);
	}
	
	private void DisableButtons(){
        Button btnEdit1 = (Button) findViewById(R.id.btnEdit1);
        Button btnDelete1 = (Button) findViewById(R.id.btnDelete1);
        
        btnEdit1.setEnabled(false);
        btnDelete1.setEnabled(false);
	}
	
	/**
	 * Sends the selected id back to the caller under the key "InternalID" with RESULT_OK, then
	 * closes this screen; the button is enabled only after a selection.
	 */
	public void btnEdit1_click (View v) throws Exception {
		
		Intent resultIntent = new Intent();
		
		// Passes the id as the cell's CharSequence, not as a number.
		resultIntent.putExtra("InternalID", txtInternalID.getText());
		
        setResult(Activity.RESULT_OK, resultIntent);  
        finish();
	}
	
	/**
	 * Deletes the selected defect, then its audit trail and image rows, then rebuilds the grid.
	 */
	public void btnDelete1_click (View v) throws Exception {
		QCHelper.PathFileDbQCop = QCHelper.PathProjectDbQCop;
		
		int intInternalID = Integer.parseInt(txtInternalID.getText().toString());
		int rowsAffected;
		
		tblDefects tblDFSqlLite = new tblDefects();
		tblDefectsArrayList phArrl = new tblDefectsArrayList(this);
		
		phArrl.open();
		// Fetched before DeleteRecord, because the audit-trail and image deletions take this
		// record object rather than the id.
		tblDFSqlLite = phArrl.QueryGetSnagDetails(intInternalID);
		
		rowsAffected = phArrl.DeleteRecord(intInternalID);
		phArrl.close();
		
		// When no defect row was deleted, the dependent tables, the grid and the buttons are left
		// untouched and no message is shown.
		if (rowsAffected > 0){
			tblDefAuditTrailArrayList phpntArrl = new tblDefAuditTrailArrayList(this);
			
			phpntArrl.open();
			phpntArrl.DeleteRecord(tblDFSqlLite);
			phpntArrl.close();
			
			tblPivotSnagImageArrayList phThArrl = new tblPivotSnagImageArrayList(this);
			
			phThArrl.open();
			phThArrl.DeleteRecord(tblDFSqlLite);
			phThArrl.close();
			
			// The rebuilt grid has no checked row, so the selection flag and every dependent
			// button are reset to match.
			RefreshGrid();
			
			_isAnyItemSelected = false;
			DisableButtons();
			EnableDisableCameraButtons(false);
			
			Toast.makeText(getApplicationContext(), "Deleted Successfully",
				Toast.LENGTH_SHORT).show();
		}
	}
	
    /**
     * Enables or disables the camera and show-photos buttons together.
     */
    private void EnableDisableCameraButtons(boolean _b) {
		ImageButton btnStartCamera1 = (ImageButton)findViewById(R.id.btnStartCameraSnag1);
		ImageButton btnShowImages1 = (ImageButton)findViewById(R.id.btnShowSnagPhotos1);
		
		btnStartCamera1.setEnabled(_b);
		btnShowImages1.setEnabled(_b);
	}
    
	/* Camera Start */
    public void btnStartCameraSnag1_click (View v) throws Exception {
		// A location must be chosen first; 0 in QCHelper.level1ID means none is.
		if (QCHelper.level1ID == 0) {
			Toast.makeText(getApplicationContext(), "Please select a location from 'SELECT LOCATION' tab",
				Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Prevents parsing txtInternalID before any row has set it.
		if (_isAnyItemSelected){
			// Publishes the selected id in QCHelper.InternalID before the camera starts.
			QCHelper.InternalID = Integer.parseInt(txtInternalID.getText().toString());
			
			TakePhotos();
		}
		else{
			Toast.makeText(getApplicationContext(), "Please select a snag first'",
				Toast.LENGTH_LONG).show();
		}
	}
	
	/* Camera Part Start */
	private void TakePhotos() {
		// TakePhotos asks an external camera app to save the full-size picture into a file this
		// activity names.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		// start the image capture Intent
		PictureFile = GetFileName();
		// FileProvider turns the path into a content URI under this authority; it throws
		// IllegalArgumentException if the path is outside the provider's configured directories.
		Uri photoURI = FileProvider.getUriForFile(QCSnagListAct.this,
    			"com.garbemex.qcop.m3m2.provider",
    			new File(PictureFile));
		intent.putExtra( MediaStore.EXTRA_OUTPUT, photoURI);
		// The outcome comes back in onActivityResult under CAMERA_CAPTURE_IMAGE_REQUEST_CODE.
		startActivityForResult(intent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
	}
	 
	/**
	 * Builds the photo path for the selected defect and, as side effects, stores the defect, the
	 * next image id and the image name in fields for use after capture; returns "" if the lookup
	 * throws SQLException.
	 */
	private String GetFileName() {
		QCHelper.PathFileDbQCop = QCHelper.PathProjectDbQCop;
		int intInternalID = Integer.parseInt(txtInternalID.getText().toString());
		tblDefectsArrayList phArrl = new tblDefectsArrayList(this);
		try {
			phArrl.open();
			PvttblDefects = phArrl.QueryGetSnagDetails(intInternalID);
			phArrl.close();
			
			// The next image id is counted per defect and tablet pair, DfctID with TabID.
			newImageId = QCHelper.GetNextImageId_Snag(this, PvttblDefects.DfctID, PvttblDefects.TabID);
			newImageName = QCHelper.GetImageNameSnag(PvttblDefects, newImageId);
		} catch (SQLException e) {
			e.printStackTrace();
			return "";
		}
        
		// The result is the project photo folder plus the platform separator plus the generated
		// name.
		return QCHelper.PathPhotosOfProject + File.separator + newImageName;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results with other request codes are ignored.
		if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				try {
					// successfully captured the image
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
	
	private void InsertImageToTable() throws SQLException {
		QCHelper.PathFileDbQCop = QCHelper.PathProjectDbQCop;
		tblPivotSnagImageArrayList tblPIArrl = new tblPivotSnagImageArrayList(this);
		
		tblPIArrl.open();
		// Records the image against the defect kept in PvttblDefects, using the id and name
		// reserved before capture.
		tblPIArrl.insertNewImageDataToSQLite(PvttblDefects, 0, newImageId, newImageName);
		tblPIArrl.close();
	}
	
	/**
	 * Rewrites the captured photo in place: decode, scale to 480x360, draw the name and a
	 * timestamp in yellow, then save as JPEG.
	 */
	private void ProcessImage() {
		 try {
			BitmapFactory.Options options = new BitmapFactory.Options();

		    //add timestamp into image
            //Source is Bitmap object.
		    Bitmap bitmap = BitmapFactory.decodeFile(PictureFile, options);
            // The target size is fixed, so the aspect ratio is not kept; for example, a 4000x3000
            // photo becomes 480x360, while a 3000x4000 portrait photo is squashed to the same
            // size.
            Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, 480, 360, true);
            //create a canvas where we can draw on
            Canvas canvas = new Canvas(resizedBitmap);
            //create a new Paint set the colour to yellow
            Paint paint = new Paint();
            paint.setColor(Color.YELLOW);
            //smaller text size
            paint.setTextSize(12);
            
            //draw the text at the top left
            canvas.drawText(newImageName + " || " + QCHelper.GetDateTimeStamp(), 10, 20, paint);
            //..............Save the canvas...............//
            File canvasFile = new File(PictureFile); //The file where the bitmap will be saved
            FileOutputStream fos = new FileOutputStream(canvasFile);
            // Quality 90 on a 0-100 scale; this overwrites the full-size original with the stamped
            // 480x360 copy.
            resizedBitmap.compress(CompressFormat.JPEG, 90, fos);
            fos.flush();
            fos.close();
	    } catch (FileNotFoundException e) {
	        e.printStackTrace();
	    } catch (IOException e) {
	        e.printStackTrace();
	    }	    
	}
	/* Camera Part End */
	/* Camera End */
    
    /* Show Photos Start*/
    public void btnShowSnagPhotos1_click(View v) throws Exception { 
	   showPhotos();
    }
    
    /**
     * Loads the selected defect's photo list into QCHelper.PhotosListToShow, then opens the image
     * viewer only if the list is non-empty.
     */
    private void showPhotos() throws SQLException {
		QCHelper.PathFileDbQCop = QCHelper.PathProjectDbQCop;
		
		int intInternalID = Integer.parseInt(txtInternalID.getText().toString());

		tblDefects tblDFSqlLite = new tblDefects();
		tblDefectsArrayList tblDFArrl = new tblDefectsArrayList(this);
		tblDFArrl.open();
		// The record, not the id, is what the image table query takes.
		tblDFSqlLite = tblDFArrl.QueryGetSnagDetails(intInternalID);
		tblDFArrl.close();

		tblPivotSnagImageArrayList tblPDArsl = new tblPivotSnagImageArrayList(
				this);

		tblPDArsl.open();
		QCHelper.PhotosListToShow = tblPDArsl.queryGetPhotosList(tblDFSqlLite);
		tblPDArsl.close();

		if (QCHelper.PhotosListToShow.size() <= 0) {
			Toast.makeText(getApplicationContext(),
					"No Photo found.", Toast.LENGTH_LONG).show();
		} else {
			startActivity(new Intent(QCSnagListAct.this, QCImagesAct.class));
		}
	}
    /* Show Photos End*/
	
}
