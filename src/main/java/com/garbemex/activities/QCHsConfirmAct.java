/*
 * Lets the user confirm a health-and-safety inspection record held in QCHelper.tblHsMain by
 * choosing satisfied or not, adding notes and then saving. Clients (users who are neither
 * subcontractor nor maker) drive the record's Status between Closed and Re-Open. Subcontractors
 * and makers only move Re-Open back to Open. onResume and the Yes handler both call
 * CheckIfanyReOpen, which reads the sub rows of the same project, main ID and tablet. Continue
 * writes the main row, then marks every matching sub row and its new images as confirmed, sets
 * QCHelper.ReturnFromConfirm and closes the screen.
 */
package com.garbemex.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.garbemex.classes.QCHelper;
import com.garbemex.qcop.m3m2.R;
import com.garbemex.tables.tblHsWorkMain;
import com.garbemex.tables.tblHsWorkMainArrayList;
import com.garbemex.tables.tblHsWorkSub;
import com.garbemex.tables.tblHsWorkSubArrayList;
import com.garbemex.tables.tblPivotHsImage;
import com.garbemex.tables.tblPivotHsImageArrayList;

import java.sql.SQLException;

public class QCHsConfirmAct extends Activity {
	
	/**
	 * Holds the same object as QCHelper.tblHsMain, so Status and Notes changes made here are also
	 * visible through that shared field before anything is saved.
	 */
	private tblHsWorkMain tbl=QCHelper.tblHsMain;
	/**
	 * Role flags are read once, when the activity is constructed, and every handler branches on
	 * them.
	 */
	boolean IsContractor=QCHelper.ActiveUser.IsSubContractor();
	boolean IsMaker=QCHelper.ActiveUser.IsMaker();
	/**
	 * Only the contractor/maker path of Continue uses these; they stay false until a button is
	 * pressed.
	 */
	boolean btnYesClicked=false,btnNoClicked=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hsconfirm);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		ShowData();
		// Exactly one of the two buttons is left enabled: Yes is disabled while any sub row still
		// counts as re-open, and No is disabled otherwise.
		if(CheckIfanyReOpen()){
			((Button)findViewById(R.id.btnHsConfYes)).setEnabled(false);
		}else{
			((Button)findViewById(R.id.btnHsConfNo)).setEnabled(false);
		}
	}
	
	private void ShowData(){
		EditText txtNotes;
		txtNotes=(EditText)findViewById(R.id.txtHsConfNotes);
		// Notes are pre-filled only for a record already marked Modified, so a first confirmation
		// starts with an empty box.
		if(tbl.Modified.equals("Yes")){
			txtNotes.setText(tbl.Notes);
		}
	}

	public void btnHsConfYes_click(View v){
		Button btnYes=(Button)findViewById(R.id.btnHsConfYes);
		Button btnNo=(Button)findViewById(R.id.btnHsConfNo);
		btnYesClicked=true;
		if(IsContractor==true || IsMaker==true){
			// For subcontractor or maker, Yes only lifts Re-Open back to Open; any other status is
			// kept unchanged.
			if(tbl.Status.equals("Re-Open")){
				tbl.Status="Open";
			}
			btnYes.setBackgroundColor(Color.GREEN);
			btnNo.setBackgroundColor(Color.WHITE);
		}else{
			// A client can close the record only when no sub row is Re-Open; otherwise the click
			// is recorded but Status and colours stay as they were.
			if(CheckIfanyReOpen()==false){
				tbl.Status="Closed";
				btnYes.setBackgroundColor(Color.GREEN);
				btnNo.setBackgroundColor(Color.WHITE);
			}
		}
	}
	
	public void btnHsConfNo_click(View v){
		Button btnYes=(Button)findViewById(R.id.btnHsConfYes);
		Button btnNo=(Button)findViewById(R.id.btnHsConfNo);
		btnYes.setBackgroundColor(Color.WHITE);
		btnNo.setBackgroundColor(Color.GREEN);
		btnNoClicked=true;
		// For subcontractor or maker, No only changes the colours and the click flag and leaves
		// Status alone.
		if(IsContractor==false && IsMaker==false){
			tbl.Status="Re-Open";
		}
				
	}
	
	public void btnHsConfContinue_click(View v){
		
		//For both clients and contractor
		if(IsContractor==false && IsMaker==false){
			// Clients must have produced Closed or Re-Open through Yes or No; a record still at
			// New or Open triggers the prompt and nothing is saved.
			if(tbl.Status.equals("Closed")==false && tbl.Status.equals("Re-Open")==false){
				AlertDialog.Builder alertbuilder=new AlertDialog.Builder(this);
				alertbuilder.setTitle("Confirm");
				alertbuilder.setMessage("Please set Satisfied or not.");
				alertbuilder.setCancelable(false);
				alertbuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) {
			      			dialog.cancel();
			        	}				
				});
				AlertDialog alertDialog=alertbuilder.create();
				alertDialog.show();
				return;
			}
		}else{
			// Subcontractors and makers need only have pressed either button, because their Status
			// may legitimately stay unchanged.
			if(btnYesClicked==false && btnNoClicked==false){
				AlertDialog.Builder alertbuilder=new AlertDialog.Builder(this);
				alertbuilder.setTitle("Confirm");
				alertbuilder.setMessage("Please set Satisfied or not.");
				alertbuilder.setCancelable(false);
				alertbuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) {
			      			dialog.cancel();
			        	}				
				});
				AlertDialog alertDialog=alertbuilder.create();
				alertDialog.show();
				return;
			}	
		}
		
		EditText txtNotes;
		txtNotes=(EditText)findViewById(R.id.txtHsConfNotes);
		
		tbl.Notes=txtNotes.getText().toString();
		tbl.ChkdBy=(int)QCHelper.ActiveUser.uid;
		tbl.ChkdDate=QCHelper.GetCurrentDateTime();
		tbl.Modified="Yes";
		tbl.Confirmed="Yes";
		
		tblHsWorkMainArrayList myHsMainArrayList=new tblHsWorkMainArrayList(this);
		try {
			//update tbl_Hsworkmain
			myHsMainArrayList.open();
			myHsMainArrayList.UpdateWorkMain(tbl);
			myHsMainArrayList.close();
			
			//update tbl_Hsworksub status to modified
			String strCondition=" PrjID="+tbl.PrjID+" And MainID="+tbl.MainID+" And TabID="+tbl.TabID;
			tblHsWorkSubArrayList myHsSubArrayList=new tblHsWorkSubArrayList(this);
			myHsSubArrayList.open();
			myHsSubArrayList.QuerySelectAll4SelectedLocation(strCondition);
			for(tblHsWorkSub tblHsSub:myHsSubArrayList){
				tblHsSub.Modified="Yes";
				tblHsSub.Confirmed="Yes";
				// Each sub row is marked Modified and Confirmed and written back before its images
				// are handled.
				myHsSubArrayList.UpdateHsWorkSub(tblHsSub);

				//For handling images table
				tblPivotHsImageArrayList myHsImagesArrayList=new tblPivotHsImageArrayList(this);
				myHsImagesArrayList.open();
				myHsImagesArrayList.GetNewRecordsAreYes(tblHsSub);
				for(tblPivotHsImage phs:myHsImagesArrayList){
					myHsImagesArrayList.MarkAsConfirmed(phs);
				}
				myHsImagesArrayList.close();	
			}
			myHsSubArrayList.close();
			
			// The flag is set before finish so the screen resumed next can tell that a
			// confirmation just completed.
			QCHelper.ReturnFromConfirm=true;
			finish();
	
		} catch (SQLException e) {
			// On a database error the flag is not set and the activity stays open.
			e.printStackTrace();
		}
	}

	
	/**
	 * Returns true as soon as one matching sub row is still outstanding, and false for no rows or
	 * a SQLException. For subcontractor or maker a row counts when Status_Cont is "No" and it is
	 * new or modified; for example Status_Cont "No", NewRec "No", Modified "Yes" counts, while the
	 * same row with Modified "No" does not. For clients a row counts when CurrentStatus is
	 * "Re-Open".
	 */
	public boolean CheckIfanyReOpen(){
		boolean HasReOpen=false;
		//check if any re-open item
		String strCondition=" PrjID="+tbl.PrjID+" And MainID="+tbl.MainID+" And TabID="+tbl.TabID;
		tblHsWorkSubArrayList myHsSubArrayList=new tblHsWorkSubArrayList(this);
		try {
			myHsSubArrayList.open();
			myHsSubArrayList.QuerySelectAll4SelectedLocation(strCondition);
			myHsSubArrayList.close();
			for(tblHsWorkSub tblHsSub:myHsSubArrayList){
				if(IsContractor==true || IsMaker==true){
					if(tblHsSub.Status_Cont.equals("No") && (tblHsSub.NewRec.equals("Yes") || tblHsSub.Modified.equals("Yes"))){
						return true;
					}
				}else{
					if(tblHsSub.CurrentStatus.equals("Re-Open")){
						return true;
					}
				}
			}
			
		} catch (SQLException e) {
			e.printStackTrace();
			HasReOpen=false;
		}
		return HasReOpen;
	}

}
