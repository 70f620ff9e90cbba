/*
 * Confirmation step for the work item in QCHelper.tblQaMain. The user marks the item satisfied
 * (Yes) or not (No), adds notes, and Continue saves the result. Behaviour depends on the active
 * user's role: sub-contractors and makers only move Re-Open back to Open, while other users set
 * Closed or Re-Open. onResume disables one of the two buttons, based on CheckIfanyReOpen over the
 * item's sub-records. On save, Continue writes the main record, then updates every sub-record with
 * the same PrjID, MainID and TabID, and marks their new images confirmed. Finally it sets
 * QCHelper.ReturnFromConfirm and closes.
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
import com.garbemex.tables.tblPivotChkListImage;
import com.garbemex.tables.tblPivotChkListImageArrayList;
import com.garbemex.tables.tblQaWorkMain;
import com.garbemex.tables.tblQaWorkMainArrayList;
import com.garbemex.tables.tblQaWorkSub;
import com.garbemex.tables.tblQaWorkSubArrayList;

import java.sql.SQLException;

public class QCConfirmAct extends Activity {

	/**
	 * Same object as QCHelper.tblQaMain, not a copy, so status changes made by the Yes and No
	 * handlers alter the shared item even if Continue is never pressed.
	 */
	private tblQaWorkMain tbl;
    boolean IsContractor;
    boolean IsMaker;
    /**
     * Only the sub-contractor and maker check in Continue reads these flags. Other users are
     * validated by Status alone.
     */
    boolean btnYesClicked, btnNoClicked;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirm);

		this.tbl = QCHelper.tblQaMain;
        this.IsContractor = QCHelper.ActiveUser.IsSubContractor();
        this.IsMaker = QCHelper.ActiveUser.IsMaker();

        this.btnYesClicked = false;
        this.btnNoClicked = false;

	}


	@Override
	protected void onResume() {
		super.onResume();

		this.ShowData();

        // When a sub-record needs re-opening, only No stays usable. Otherwise only Yes does. This
        // runs on every resume.
        if (CheckIfanyReOpen()) {
            Button btn = (Button) findViewById(R.id.btnConfYes);
            btn.setEnabled(false);
        } else {
            Button btn = (Button) findViewById(R.id.btnConfNo);
            btn.setEnabled(false);
        }


	}


	
	private void ShowData(){
		
		EditText editNotes;
		editNotes = (EditText)findViewById(R.id.txtQaConfNotes);		

		// Earlier notes are shown only for an item already saved from this screen, where Modified
		// is "Yes".
		if (this.tbl.Modified.equals("Yes")) {
			editNotes.setText(this.tbl.Notes);
		}
		
	}	

	
	
	//
	//************** Employer Confirm *****************************
	//
	
	public void btnConfYes_click(View v)
	{

        Button btnYes;
        btnYes = (Button) findViewById(R.id.btnConfYes);

		Button btnNo;
		btnNo = (Button)findViewById(R.id.btnConfNo);

        this.btnYesClicked = true;

            // Sub-contractors and makers only turn Re-Open back into Open. Other users get Closed,
            // and the Yes highlight, only when no sub-record is re-opened. The clicked flag is set
            // in either case.
            if (this.IsContractor || this.IsMaker) {
                if (this.tbl.Status.equals("Re-Open")) {
                    this.tbl.Status = "Open";
                }
                btnYes.setBackgroundColor(Color.GREEN);
                btnNo.setBackgroundColor(Color.WHITE);
            } else {
                if (!CheckIfanyReOpen()) {
                    this.tbl.Status = "Closed";
                    btnYes.setBackgroundColor(Color.GREEN);
                    btnNo.setBackgroundColor(Color.WHITE);
                }
            }
	}	
	

	public void btnConfNo_click(View v)
	{

        Button btnYes;
        btnYes = (Button) findViewById(R.id.btnConfYes);

        Button btnNo;
		btnNo = (Button)findViewById(R.id.btnConfNo);		
		
		btnYes.setBackgroundColor(Color.WHITE);		
		btnNo.setBackgroundColor(Color.GREEN);

        this.btnNoClicked = true;

            // For sub-contractors and makers, No has the same status effect as Yes. For other
            // users it always sets Re-Open, which lets Continue pass their status check.
            if (this.IsContractor || this.IsMaker) {
                if (this.tbl.Status.equals("Re-Open")) {
                    this.tbl.Status = "Open";
                }
            }
            else {
                this.tbl.Status = "Re-Open";
            }

	}	

	
	
	public void btnConfContinue_click(View v) {

        // Requires a choice before saving. Sub-contractors and makers must have pressed Yes or No.
        // Other users need a status of Closed or Re-Open, so an item loaded as Closed passes
        // without a click, while "Open" shows the dialog.
        if (this.IsContractor || this.IsMaker) {
            if (this.btnYesClicked || this.btnNoClicked) {
                //Do nothing
            } else {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Confirm");
                builder.setMessage("Please set Satisfied or not.");
                builder.setCancelable(false);
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.show();

                return;
            }
        } else {
            if (this.tbl.Status.equals("Closed") || this.tbl.Status.equals("Re-Open")) {

                //Do nothing
            } else {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Confirm");
                builder.setMessage("Please set Satisfied or not.");
                builder.setCancelable(false);
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.show();

                return;
            }
        }


		EditText editNotes;
		
		editNotes = (EditText)findViewById(R.id.txtQaConfNotes);
		this.tbl.Notes = editNotes.getText().toString();

        this.tbl.ChkdBy = (int) QCHelper.ActiveUser.uid;
        this.tbl.ChkdDate = QCHelper.GetCurrentDateTime();


        // Each confirmation advances Cycle by one on the main record and, below, on every
        // sub-record.
        this.tbl.Cycle++;
        this.tbl.Modified = "Yes";
        this.tbl.Confirmed = "Yes";


        tblQaWorkMainArrayList ptblArray = new tblQaWorkMainArrayList(this);
        try {
            ptblArray.open();
            // The main record is written before the sub-records. An SQLException after this point
            // leaves it saved, does not set ReturnFromConfirm, and keeps the screen open.
            ptblArray.UpdateQaWorkMain(this.tbl);
            ptblArray.close();

            // With PrjID 5, MainID 12 and TabID 3, the filter reads " PrjID=5 And MainID=12 And
            // TabID=3".
            String fltr = " PrjID=" + this.tbl.PrjID + " And MainID=" + this.tbl.MainID +
                    " And TabID=" + this.tbl.TabID ;

            tblQaWorkSubArrayList ptblArray1 = new tblQaWorkSubArrayList(this);
            ptblArray1.open();
            ptblArray1.QuerySelectAll4SelectedLocation(fltr);

            // ptblArray1 stays open during the loop because UpdateQaWorkSub writes through it. A
            // separate image list is opened and closed for each sub-record.
            for(tblQaWorkSub p : ptblArray1){

                p.Cycle++;
                p.Modified = "Yes";
                p.Confirmed = "Yes";
                ptblArray1.UpdateQaWorkSub(p);

                tblPivotChkListImageArrayList ptblArray2 = new tblPivotChkListImageArrayList(this);
                ptblArray2.open();
                ptblArray2.GetNewRecordsAreYes(p);

                for(tblPivotChkListImage p1 : ptblArray2){
                    ptblArray2.MarkAsConfirmed(p1);
                }

                ptblArray2.close();

            }
            ptblArray1.close();

            QCHelper.ReturnFromConfirm = true;
            finish();

        }
        catch (SQLException e) {
            e.printStackTrace();
        }

	}



    /**
     * Returns true as soon as one sub-record of the current item matches the role's rule. For
     * other users the rule is CurrentStatus equal to "Re-Open". For sub-contractors and makers it
     * is Status_Cont equal to "No" on a record that is new or modified. The list is closed before
     * the loop because the loaded records remain available. On an SQLException the result stays
     * false.
     */
    public boolean CheckIfanyReOpen(){
        boolean Result = false;


        String fltr = " PrjID=" + this.tbl.PrjID + " And MainID=" + this.tbl.MainID +
                " And TabID=" + this.tbl.TabID;

        tblQaWorkSubArrayList ptblArray1 = new tblQaWorkSubArrayList(this);

        try {
            ptblArray1.open();
            ptblArray1.QuerySelectAll4SelectedLocation(fltr);
            ptblArray1.close();


            for (tblQaWorkSub p : ptblArray1) {

                if (!this.IsContractor && !this.IsMaker) {
                    if (p.CurrentStatus.equals("Re-Open")) {
                        Result = true;
                        break;
                    }
                } else {
                    if (p.Status_Cont.equals("No") && (p.NewRec.equals("Yes") || p.Modified.equals("Yes"))) {
                        Result = true;
                        break;
                    }
                }
            }

        }catch (SQLException e){
            e.printStackTrace();
        }

        return Result;
    }



}
