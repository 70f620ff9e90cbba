/*
 * Lists the workers of one work permit in a table and lets the user pick exactly one row. The
 * picked row's internal ID can be returned to the calling activity (Edit), or the worker can be
 * deleted (Delete), first on a central SQL Server and then in the local database. On every resume
 * the permit is reloaded from the local database and the table is rebuilt: a header row, then one
 * row per worker, with column 0 holding the hidden internal ID and column 1 the selection
 * checkbox. Edit and Delete stay disabled until a row is selected, and are enabled only for the
 * permit's raiser while the permit is not Closed and the user is not a subcontractor. Delete
 * stores the chosen ID and action in fields that the background task and Done read later. The
 * local row is removed only after the server delete succeeds.
 */
package com.garbemex.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.garbemex.classes.QCHelper;
import com.garbemex.qcop.m3m2.R;
import com.garbemex.tables.tblHsWpList;
import com.garbemex.tables.tblWorkPermits;
import com.garbemex.tables.tblWorkPermitsArrayList;
import com.garbemex.tables.tblWorkers;
import com.garbemex.tables.tblWorkersArrayList;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

public class QCWorkerListAct extends Activity {

    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;

    /**
     * Activity reference used as the Context for the database helpers inside the background task
     * and in Done.
     */
    Activity _activity;
    /**
     * Hidden ID cell (column 0) of the currently selected row; it stays null until the first
     * checkbox selection, and both button handlers dereference it.
     */
    private TextView txtInternalID;
    /**
     * Captured from QCHelper when the activity is constructed, so later changes to
     * QCHelper.tblHsWp are not seen here; GetWorkPermit looks up the permit from it.
     */
    private tblHsWpList ptblHsWpList = QCHelper.tblHsWp;
    private tblWorkPermits ptblWorkPermits = null;
    
	/**
	 * Names the pending server action. btnDelete1_click sets it to DeleteWorkers, and both
	 * doInBackground and Done branch on it; while it is empty, Done shows no error message for
	 * result 0.
	 */
	private String _Action = "";
	/**
	 * Internal ID of the worker to delete, set in btnDelete1_click and read by both doInBackground
	 * and Done.
	 */
	private int _DeleteInternalID;
	/**
	 * Read once at construction; because EnableButtons is reached only when this is false, a
	 * subcontractor never gets Edit or Delete enabled.
	 */
	private boolean isUserSubContractor = QCHelper.ActiveUser.IsSubContractor();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_workerlist);
		
		_activity = this;
		// The buttons start disabled because txtInternalID is still null until a row is selected.
		DisableButtons();
	}
	
    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume, before the heading and grid, because
        // LoadTableLayoutContentData and the checkbox handler read PrmtID, Status and RaisedBy
        // from it.
        ptblWorkPermits = GetWorkPermit();
        SetlblHeading_WP();
    }

    public void SetlblHeading_WP() {
        final TextView lblHeading = (TextView) findViewById(R.id.lblHeading1_WP);

        lblHeading.setText(QCHelper.SelectedLevel);

        lblHeading.setBackgroundColor(Color.parseColor("#003300")); 
        lblHeading.setTextColor(Color.YELLOW);
        // Each resume rebuilds the grid from here, after the permit has been reloaded.
        RefreshGrid();

    }

    private tblWorkPermits GetWorkPermit() {
    	tblWorkPermits ptblWorkPermits = null;
    	
        // Copies the project database path into PathFileDbQCop ahead of open().
        QCHelper.PathFileDbQCop = QCHelper.PathProjectDbQCop;
        ptblWorkPermits = new tblWorkPermits();
        tblWorkPermitsArrayList ptblWorkPermitsArrayList = new tblWorkPermitsArrayList(
                getApplicationContext());
        try {
            ptblWorkPermitsArrayList.open();
        } catch (SQLException e1) {
            // An open failure is only printed; the lookup below still runs on the array list.
            e1.printStackTrace();
        }
        // Looks up the permit for the permit-list entry captured in ptblHsWpList.
        ptblWorkPermits = ptblWorkPermitsArrayList.GetWorkPermit(ptblHsWpList);
        ptblWorkPermitsArrayList.close();
        
        return ptblWorkPermits;
    }

    public void RefreshGrid() {
        // Any failure while building, such as a database error during the content load, is printed
        // and leaves the table partly built.
        try {
            // Clearing first keeps rows from piling up, since RefreshGrid runs on every resume and
            // after each delete.
            ClearTableLayout();
            LoadTableLayoutHeaderData();
            LoadTableLayoutContentData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void ClearTableLayout() {
        TableLayout tableLayout = (TableLayout) findViewById(R.id.tblWP1);

        // Removes the header along with the worker rows; the header is re-added next.
        tableLayout.removeAllViews();
        tableLayout.invalidate();
        tableLayout.refreshDrawableState();
    }

    private void LoadTableLayoutHeaderData() {

        // Access the Table
        final TableLayout tableLayout = (TableLayout) findViewById(R.id.tblWP1);

        // Populate Table Header
        // Create a new row to be added to the table
        final TableRow tableRow = new TableRow(this);
        tableRow.setLayoutParams(new TableLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1.0f));
        tableRow.setBackgroundColor(Color.GRAY);
        tableRow.setGravity(Gravity.CENTER);

        // row txt 0
        final TextView iId = new TextView(this);
        // Header cell for the hidden ID column; it is never visible because column 0 is collapsed
        // below.
        iId.setText("InetrnalID");
        iId.setGravity(Gravity.CENTER_VERTICAL);
        tableRow.addView(iId);

        // Select column
        final TextView txtTextSpacer = new TextView(this);
        // Heading for column 1, which sits above the selection checkboxes; the line break splits
        // the word over two lines.
        txtTextSpacer.setText("Sel\nect");
        txtTextSpacer.setTextColor(Color.WHITE);
        txtTextSpacer.setPadding(5, 0, 0, 0);
        txtTextSpacer.setGravity(Gravity.CENTER_VERTICAL);
        // Add the TextView to the new TableRow
        tableRow.addView(txtTextSpacer);

        // row txt 1
        final TextView txtWorker = new TextView(this);
        txtWorker.setText("Worker");
        txtWorker.setTextColor(Color.WHITE);
        txtWorker.setGravity(Gravity.CENTER_VERTICAL);
        txtWorker.setMinWidth(250);
        tableRow.addView(txtWorker);

        // row txt 1
        final TextView txtGender = new TextView(this);
        txtGender.setText("Gender");
        txtGender.setTextColor(Color.WHITE);
        txtGender.setGravity(Gravity.CENTER_VERTICAL);
        txtGender.setWidth(100);
        tableRow.addView(txtGender);

        // row txt 1
        final TextView txtAge = new TextView(this);
        txtAge.setText("Age");
        txtAge.setTextColor(Color.WHITE);
        txtAge.setGravity(Gravity.CENTER_VERTICAL);
        txtAge.setWidth(100);
        tableRow.addView(txtAge);

        // row txt 2
        final TextView txtTrade = new TextView(this);
        txtTrade.setText("Trade");
        txtTrade.setTextColor(Color.WHITE);
        txtTrade.setPadding(5, 0, 5, 0);
        txtTrade.setGravity(Gravity.CENTER);
        txtTrade.setMinWidth(150);
        tableRow.addView(txtTrade);

        // row txt 2
        final TextView txtSkill = new TextView(this);
        txtSkill.setText("Skilled");
        txtSkill.setTextColor(Color.WHITE);
        txtSkill.setGravity(Gravity.CENTER_VERTICAL);
        txtSkill.setWidth(50);
        tableRow.addView(txtSkill);

        // row txt 2
        final TextView txtPPE = new TextView(this);
        txtPPE.setText("PPE");
        txtPPE.setTextColor(Color.WHITE);
        txtPPE.setGravity(Gravity.CENTER);
        txtPPE.setWidth(50);
        tableRow.addView(txtPPE);

        // Add the TableRow to the TableLayout
        tableLayout.addView(tableRow, new TableLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1.0f));

        // We are not showing the ID column
        tableLayout.setColumnCollapsed(0, true);
    }

    // Add data to the table
    private void LoadTableLayoutContentData() throws Exception {

        // One listener is shared by all row checkboxes and makes them act like radio buttons.
        // Checking one highlights its row, unchecks the others, records its ID cell and decides
        // whether Edit and Delete are enabled.
        final OnClickListener clickMethod = new OnClickListener() {
            public void onClick(View v) {
                if (v instanceof CheckBox) {

                    final CheckBox checkbtnView = (CheckBox) v;

                    // Clicking an already checked box unchecks it, and the else branch re-checks
                    // it, so a selection can move to another row but can never be cleared.
                    if (checkbtnView.isChecked()) {

                        // The checkbox was added directly to its TableRow, so its parent is the
                        // row, and child 0 of that row is the hidden ID TextView.
                        final TableRow tableRow = (TableRow) checkbtnView.getParent();

                        final String ChekPointExists = checkbtnView.getTag().toString();

                        // Every content checkbox gets the tag "8" when it is built, so this branch
                        // runs for every row checkbox.
                        if (ChekPointExists.equals("8"))
                        {
                            // set color for selected row
                            tableRow.setBackgroundColor(Color.argb(100, 200, 200, 0));

                            try {

                                // clear the other rows' selection
                                selectedCheckpPointShowWithColorAndShowImage(checkbtnView);

                                // Remember the selected row's ID
                                txtInternalID = (TextView) tableRow.getChildAt(0);
                                
                                // A row holds no status: the permit's status decides.
                                final String _workStatus = ptblWorkPermits.Status;
                            	// uid is narrowed to int to compare with RaisedBy. Example: Status
                            	// Open, not a subcontractor, uid 12 and RaisedBy 12 enables the
                            	// buttons; RaisedBy 7 disables them; Status Closed disables them
                            	// whoever raised the permit.
                            	int currentUid = (int) QCHelper.ActiveUser.uid;
                            	int raisedByUid = ptblWorkPermits.RaisedBy;
                                // for permit closed.
                                if(_workStatus.equals("Closed") || isUserSubContractor)
                                {
                                	DisableButtons();
                                }
                                // for other status.
                                else
                                {
                                	if(currentUid == raisedByUid)
                                		EnableButtons();
                                	else
                                		DisableButtons();
                                }
                                
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // keep the checkbox checked when clicked again
                        checkbtnView.setChecked(true);
                    }
                }
            }

            // Unchecks every other row's checkbox and restores its stripe color: even child index
            // gets LTGRAY, odd gets WHITE. Example: selecting child 3 resets child 2 to LTGRAY and
            // child 4 to WHITE.
            private void selectedCheckpPointShowWithColorAndShowImage(CheckBox ckBox)
                    throws SQLException {

                TableRow tableRow;

                final TableLayout tableLayout = (TableLayout) findViewById(R.id.tblWP1);

                // iterate rows
                final int rowPOS_GreyIteration = 1;
                final int ButtonCtrlPOS = 1;
                final int rowCount = tableLayout.getChildCount();
                // Starts at child 1 to skip the header row, whose column 1 holds a TextView rather
                // than a CheckBox and would fail the cast.
                for (int row = rowPOS_GreyIteration; row < rowCount; row++) {

                    // get row
                    tableRow = (TableRow) tableLayout.getChildAt(row);

                    // get checkbox control
                    final View ctrl = (View) tableRow.getChildAt(ButtonCtrlPOS);
                    final CheckBox checkBox = (CheckBox) ctrl;

                    // The reference comparison leaves the clicked box and its highlight untouched.
                    if (ckBox != checkBox) {
                        // clear unselected checkbox
                        checkBox.setChecked(false);
                        // Reset this row's alternating background color
                        if (row % 2 == 0) {
                            tableRow.setBackgroundColor(Color.LTGRAY);
                        } else {
                            tableRow.setBackgroundColor(Color.WHITE);
                        }
                    }
                }
            }
        };


        TableRow tableRow;
        TextView textViewID;
        TextView textViewWorker;
        TextView textViewGender;
        TextView textViewAge;
        TextView textViewTrade;
        TextView textViewSkill;
        TextView textViewPPE;
        CheckBox btnCheckBox;

        final TableLayout tableLayout = (TableLayout) findViewById(R.id.tblWP1);
        
        // connect to the database
        QCHelper.PathFileDbQCop = QCHelper.PathProjectDbQCop;
        // Loads the workers of the permit that onResume reloaded.
        tblWorkersArrayList loadedArrayList = new tblWorkersArrayList(QCWorkerListAct.this);
        loadedArrayList.open();
        // querySelectAll fills the array list itself; the loop below reads it by index.
        loadedArrayList.querySelectAll(ptblWorkPermits.PrmtID);

        tblWorkers ptblWorkers = new tblWorkers();
        for (int i = 0; i < loadedArrayList.size(); i++) {
            ptblWorkers = (tblWorkers) loadedArrayList.get(i);

            // Create a new row to be added.
            tableRow = new TableRow(this);
            tableRow.setLayoutParams(new TableLayout.LayoutParams(LayoutParams.FILL_PARENT,
                    LayoutParams.FILL_PARENT, 1.0f));
            tableRow.setGravity(Gravity.CENTER);

            // row txt 0
            textViewID = new TextView(this);
            // Rows whose isExiting flag is false keep all their cells blank, including this ID;
            // Delete parses this text as an integer, so it needs a non-blank ID.
            textViewID.setText(ptblWorkers.isExiting ? String.valueOf(ptblWorkers.InternalID) : "");
            textViewID.setPadding(5, 0, 0, 0);
            tableRow.addView(textViewID);

            // checkbox
            btnCheckBox = new CheckBox(this);
            btnCheckBox.setPadding(5, 0, 5, 0);
            btnCheckBox.setGravity(Gravity.CENTER);
            btnCheckBox.setOnClickListener(clickMethod);
            // The tag is the string "8", which the click listener compares against.
            btnCheckBox.setTag(String.valueOf(Integer.toString(8)));
            tableRow.addView(btnCheckBox);

            // row txt 1
            textViewWorker = new TextView(this);
            textViewWorker.setText(ptblWorkers.isExiting ? ptblWorkers.WorkerName : "");
            textViewWorker.setPadding(5, 0, 0, 0);
            tableRow.addView(textViewWorker);

            // row txt 2
            textViewGender = new TextView(this);
            textViewGender.setText(ptblWorkers.isExiting ? ptblWorkers.Gender : "");
            textViewGender.setPadding(5, 0, 0, 0);
            tableRow.addView(textViewGender);

            // row txt 2
            textViewAge = new TextView(this);
            textViewAge.setText(ptblWorkers.isExiting ? ptblWorkers.Age : "");
            textViewAge.setPadding(5, 0, 0, 0);
            tableRow.addView(textViewAge);

            // row txt 2
            textViewTrade = new TextView(this);
            textViewTrade.setText(ptblWorkers.isExiting ? ptblWorkers.Trade : "");
            textViewTrade.setPadding(5, 0, 0, 0);
            tableRow.addView(textViewTrade);

            // row txt 2
            textViewSkill = new TextView(this);
            textViewSkill.setText(ptblWorkers.isExiting ? ptblWorkers.Skill : "");
            textViewSkill.setPadding(5, 0, 0, 0);
            textViewSkill.setGravity(Gravity.CENTER_VERTICAL);
            tableRow.addView(textViewSkill);

            // row txt 2
            textViewPPE = new TextView(this);
            textViewPPE.setText(ptblWorkers.isExiting ? ptblWorkers.PPE : "");
            textViewPPE.setPadding(5, 0, 0, 0);
            textViewPPE.setGravity(Gravity.CENTER_VERTICAL);
            tableRow.addView(textViewPPE);

            // Add the TableRow to the TableLayout
            tableLayout.addView(tableRow, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT,
                    LayoutParams.FILL_PARENT, 1.0f));
        }
        
        loadedArrayList.close();

        // We are not showing the ID column
        tableLayout.setColumnCollapsed(0, true);
    }
    
    /**
     * Edit and Delete are always toggled together.
     */
    private void EnableButtons() {
    	final Button btnEdit = (Button) findViewById(R.id.btnWpEdit1);
        final Button btnDelete = (Button) findViewById(R.id.btnWpDelete1);
        
        btnEdit.setEnabled(true);
        btnDelete.setEnabled(true);
    }

    private void DisableButtons() {
    	final Button btnEdit = (Button) findViewById(R.id.btnWpEdit1);
        final Button btnDelete = (Button) findViewById(R.id.btnWpDelete1);
        
        btnEdit.setEnabled(false);
        btnDelete.setEnabled(false);
    }

    /**
     * Returns the selected row's ID text as the InternalID extra with RESULT_OK to the activity
     * that started this one, then closes.
     */
    public void btnEdit1_click(View v) throws Exception {
    	Intent intent = new Intent();
    	intent.putExtra("InternalID", txtInternalID.getText());
    	setResult(RESULT_OK, intent);
    	finish();
    }

    public void btnDelete1_click(View v) throws Exception{
    	
		tblWorkers pDelete = new tblWorkers();
        tblWorkersArrayList tblWorkersArrayList = new tblWorkersArrayList(QCWorkerListAct.this);
        tblWorkersArrayList.open();
        // Requires a selected row with a numeric ID; txtInternalID is non-null here only because
        // Delete is enabled after a selection.
        _DeleteInternalID = Integer.parseInt(txtInternalID.getText().toString());
        pDelete = tblWorkersArrayList.QueryGetWorkersDetails(_DeleteInternalID);
        tblWorkersArrayList.close();
       
        // Set before execute() so that doInBackground sees the delete action.
        _Action = "DeleteWorkers";
		   
         // delete the worker on the central server
         new QCUploadAsyncTask().execute(true);
         // This toast appears as soon as the task starts, before the server result; Done shows the
         // same text again once both deletes have run.
         Toast.makeText(getApplicationContext(), "Deleted Successfully",Toast.LENGTH_SHORT).show();
    }

    /**
     * Result codes read by Done: -1 means the driver or connection failed, 0 means an error during
     * the server delete, and 1 means finished, which is also returned when no action is pending.
     */
    public class QCUploadAsyncTask extends AsyncTask<Boolean, Integer, Integer> {

	    @Override
	    protected Integer doInBackground(Boolean... isLogin){	    	
		    // Reset first, and set to true only once a connection is open and the delete begins.
		    QCHelper.IsConnectedToCentralServer = false;
		    Connection con;
            try {          	
                // Loads the jTDS JDBC driver so that DriverManager can open the SQL Server
                // connection; any failure in either step returns -1.
                Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
            	con = DriverManager.getConnection(QCHelper.GetSQLServerConnectionString());
            } catch (Exception e) {
            	return -1;
            }
		    
			if(_Action.equals("DeleteWorkers"))
			{
				if(con != null)
				{
		        	try {
		        		//get required properties
		        		QCHelper.IsConnectedToCentralServer = true; 
		            	Statement st = con.createStatement();
		                int _TabId = QCHelper.Settings.TabID;  
		                long _TblUserId = QCHelper.ActiveUser.uid;
		                tblWorkers ptblWorkers = new tblWorkers();
		                tblWorkersArrayList ptblWorkersArrayList = new tblWorkersArrayList(_activity);
		                ptblWorkersArrayList.open();
		                // Uses the ID captured on the UI thread when Delete was pressed.
		                ptblWorkers = ptblWorkersArrayList.QueryGetWorkersDetails(_DeleteInternalID);
		                ptblWorkersArrayList.close();
		                // The server row is found by the local record's PrjID, TabID and WorkerID,
		                // not by the local internal ID, so the local row must still exist here;
		                // Done deletes it later.
		                st.execute((
		                		"DELETE From tblWorkers\n" +
		                		"WHERE PrjID="+ptblWorkers.PrjID+" AND TabID="+ptblWorkers.TabID+" AND WorkerID="+ptblWorkers.WorkerID+";" 
		                ));
					} catch (Exception e) {
						return 0;
					}
				}
			} // end deleting workers.
		    
			// Reached after a successful delete, or when _Action names no known action.
			return 1;
	    }
 
	    @Override
	    protected void onProgressUpdate(Integer... progress) {
    	    int mark = progress[0];
    	}
 
		@Override
		protected void onPostExecute(Integer result) {
			// onPostExecute runs on the UI thread, which lets Done touch views and show toasts.
			Done(result);
		}
     }

	/**
	 * Runs on the UI thread. The local delete below happens only when the server delete
	 * returned 1.
	 */
	private void Done(int result) {

		// Example: a driver or connection failure gives -1 and the no-internet message, and
		// nothing is deleted locally.
		if (result == -1) {
			// -- No Network Connection. can't connect to the MSSQL server --
			QCHelper.ShowNoInternetMessage(QCWorkerListAct.this);
		} else if (result == 0) {
			// The error message is shown only when some action was requested.
			if (_Action.length() != 0) {
				QCHelper.ShowInformationMessage(QCWorkerListAct.this, "Some unexpected error.");
			}
		}

		// The local row is removed only here, so when the server delete fails the local copy
		// stays.
		if (result == 1 && _Action.equals("DeleteWorkers"))
		{
    		// delete from local database.
    		tblWorkers pDelete = new tblWorkers();
            tblWorkersArrayList localtblWorkersArrayList = new tblWorkersArrayList(_activity);
            try {
				localtblWorkersArrayList.open();
			} catch (SQLException e) {
				e.printStackTrace();
			}
            pDelete = localtblWorkersArrayList.QueryGetWorkersDetails(_DeleteInternalID);
			localtblWorkersArrayList.close();

            // delete
            tblWorkersArrayList ptblWorkersArrayList = new tblWorkersArrayList(_activity.getApplicationContext());

        	try {
				ptblWorkersArrayList.open();
			    // Deletes by the local internal ID that was captured when Delete was pressed.
			    ptblWorkersArrayList.DeleteRecord(_DeleteInternalID);
			    ptblWorkersArrayList.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		     
			 Toast.makeText(getApplicationContext(), "Deleted Successfully",	Toast.LENGTH_SHORT).show();
			 // Rebuilds the grid so the deleted worker's row disappears; the Edit and Delete
			 // buttons keep their current state.
			 RefreshGrid();
    	}
		
	}
}
