/*
 * Lists and edits the workers attached to one work permit, and pushes each change to a central SQL
 * Server database before writing it to the local database. onResume loads the permit matching
 * QCHelper.tblHsWp, enables buttons by the user's role and the permit's status, and rebuilds one
 * card per worker. Each button handler fills a shared record field (ptblWorkPermits, ptblWorkers
 * or pvttblWorkers), sets _Action and starts QCUploadAsyncTask, which runs the matching remote SQL
 * on a background thread. Its result reaches Done on the UI thread, which repeats the change
 * locally and refreshes the list. Local table classes follow QCHelper.PathFileDbQCop, so each
 * local access here first points it at the project or master database.
 */
package com.garbemex.activities;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.garbemex.classes.QCHelper;
import com.garbemex.qcop.DatePickerFragment;
import com.garbemex.qcop.m3m2.R;
import com.garbemex.tables.tblHsWpList;
import com.garbemex.tables.tblWorkPermits;
import com.garbemex.tables.tblWorkPermitsArrayList;
import com.garbemex.tables.tblWorkPermitsAuditTrailArrayList;
import com.garbemex.tables.tblWorkers;
import com.garbemex.tables.tblWorkersArrayList;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class QCWorkersAct extends Activity {
	private Activity _activity;
	
	/**
	 * Role flags are read once, when the activity object is constructed, so a later change of
	 * QCHelper.ActiveUser is not seen through these fields; DisableForMaker reads its flags afresh
	 * on every call.
	 */
	private boolean isConsultant=QCHelper.ActiveUser.IsConsultant();
	private boolean isQuality=QCHelper.ActiveUser.IsQuality();
	private boolean isCRM=QCHelper.ActiveUser.IsCRM();
	private boolean isOpHead=QCHelper.ActiveUser.IsOpHead();
	private boolean isProjHead=QCHelper.ActiveUser.IsProjectHead();
	
	/**
	 * Selects both the remote branch in QCUploadAsyncTask.doInBackground and the local write in
	 * Done, and both read it at run time. It must therefore be set before execute and must stay
	 * unchanged until Done has run; starting a second task in that window would overwrite it for
	 * the first.
	 */
	private String _Action="";

	public TextView txtInternalID;
	private boolean _isAnyItemSelected=false;
		
	private boolean FrmShowDetails=false;
	private boolean isUserSubContractor=QCHelper.ActiveUser.IsSubContractor();
	private boolean isUserMngmnt=QCHelper.ActiveUser.IsManagement();

	
	
	/**
	 * Captured from QCHelper.tblHsWp when the activity is constructed; it is the key used to load
	 * the permit and the source of the project, location and contractor ids copied into a new
	 * permit.
	 */
	private tblHsWpList ptblHsWpList=QCHelper.tblHsWp;
	/**
	 * Reloaded on every onResume. A PrmtID of 0 means the permit does not yet exist remotely:
	 * btnWpAdd_click then creates it first, and the AddWP upload writes the new id back into this
	 * object.
	 */
	private tblWorkPermits ptblWorkPermits=null;
	/**
	 * Worker being added or deleted, read by the upload task and by Done; pvttblWorkers below is
	 * instead the worker chosen through ShowDetails for editing.
	 */
	private tblWorkers ptblWorkers=null;
	private tblWorkers pvttblWorkers;
	public int Prmt;
	private static final int WORKERLIST_REQUEST_CODE = 300; // Assign a unique request code for the child activity


	
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qcissuewptaskact);
        try
       	{      	
        	// Kept so the anonymous click listeners and Done can reach the activity and its
        	// application context.
        	_activity=this;
          	txtInternalID=new TextView(this);
          // Publishes this instance through QCHelper so other code can reach the screen.
          QCHelper.QCWorkersAct = this;
          // Both calls share this try block, so an exception from filling the trade list also
          // skips SetButtons and leaves only the generic message.
          AddItemsForTrade();
          SetButtons();



        } 
        catch (Exception e)
        {
        	QCHelper.ShowInformationMessage(getApplicationContext(), "There is some error");
        }
    }
    
	@Override
	protected void onResume() 
	{
		super.onResume();		
		// The permit must be loaded before PrepareAndExecute, which reads its Status, RaisedBy and
		// PrmtID. Reloading on each resume picks up changes made while the user was on another
		// screen.
		ptblWorkPermits=GetWorkPermit();
		SetlblHeading_Snag();
		PrepareAndExecute();
	}
    
    
  
    /**
     * Gives Add, Update and Clear the same grey look. The minimum sizes are zeroed so that the
     * 50/20 padding alone sets the button size, and setTransformationMethod(null) turns off the
     * default all-caps text of Android buttons.
     */
    private void SetButtons()
    {
    	Button btnAdd = (Button) findViewById(R.id.btnWpAdd);
    	btnAdd.setBackgroundResource(R.drawable.button_grey);
        btnAdd.setTextColor(Color.DKGRAY);
        btnAdd.setTextSize(12);
        btnAdd.setMinHeight(0);
        btnAdd.setMinimumHeight(0);
        btnAdd.setMinWidth(0);
        btnAdd.setMinimumWidth(0);
        btnAdd.setPadding(50, 20, 50, 20);
        btnAdd.setTransformationMethod(null);
        
    	Button btnUpdate = (Button) findViewById(R.id.btnWpUpdate);
    	btnUpdate.setBackgroundResource(R.drawable.button_grey);
        btnUpdate.setTextColor(Color.DKGRAY);
        btnUpdate.setTextSize(12);
        btnUpdate.setMinHeight(0);
        btnUpdate.setMinimumHeight(0);
        btnUpdate.setMinWidth(0);
        btnUpdate.setMinimumWidth(0);
        btnUpdate.setPadding(50, 20, 50, 20);
        btnUpdate.setTransformationMethod(null);
        
        Button btnClear = (Button) findViewById(R.id.btnWpClear);
        btnClear.setBackgroundResource(R.drawable.button_grey);
        btnClear.setTextColor(Color.DKGRAY);
        btnClear.setTextSize(12);
        btnClear.setMinHeight(0);
        btnClear.setMinimumHeight(0);
        btnClear.setMinWidth(0);
        btnClear.setMinimumWidth(0);
        btnClear.setPadding(50, 20, 50, 20);
        btnClear.setTransformationMethod(null);
    }
    
    /**
     * Sets button states for the current user and permit, then rebuilds the worker list from the
     * local database. The result is decided case by case: a subcontractor gets Close disabled.
     * Otherwise, for status "New" or "Extended" the date button is disabled and Add, Close and
     * Clear stay usable only when the current user raised the permit. Any other status leaves the
     * buttons as they were. DisableForMaker runs last, so its disabling always wins.
     */
    public void PrepareAndExecute()
    {      
       
    	Button btnClose = (Button) findViewById(R.id.btnWpClose);
    	Button btnAdd = (Button) findViewById(R.id.btnWpAdd); 
    	Button btnClear = (Button) findViewById(R.id.btnWpClear); 
    	ImageButton btnDate=(ImageButton)findViewById(R.id.btnWpSetDate);
    	String wpstatus=ptblWorkPermits.Status;
    	// The user id is narrowed to int so it can be compared with the int RaisedBy of the
    	// permit.
    	int currentuserid=(int)QCHelper.ActiveUser.uid;
    	int wpraisedby=ptblWorkPermits.RaisedBy;    	
    	if(isUserSubContractor==true)
    	{
    		btnClose.setEnabled(false);
    	}
    	else
		{
			if(wpstatus.equals("New") || wpstatus.equals("Extended"))
			{
				btnDate.setEnabled(false);
				btnClose.setEnabled(true);
				if(wpraisedby==currentuserid)
				{
					btnAdd.setEnabled(true);
					btnClose.setEnabled(true);
				}
				else
				{
					btnAdd.setEnabled(false);
					btnClose.setEnabled(false);
					btnClear.setEnabled(false);
				}
			}
    		
    				
		}	
    	// For example, a maker who raised a "New" permit first gets Add enabled at 162, then loses
    	// Add and Clear here.
    	DisableForMaker();
    	// Earlier steps such as AddItemsForTrade may have pointed the shared path at the master
    	// database; workers live in the project database.
    	QCHelper.PathFileDbQCop=QCHelper.PathProjectDbQCop;
    	tblWorkersArrayList tblWorkersArrayList=new tblWorkersArrayList(getApplicationContext());
    	try 
		{
    		tblWorkersArrayList.open();
    		// Loads only the workers whose PrmtID matches this permit. If open or the query
    		// throws, close is skipped and the loop below iterates whatever the list holds.
    		tblWorkersArrayList.querySelectAll(ptblWorkPermits.PrmtID);
    		tblWorkersArrayList.close();
		} 
    	catch (SQLException e) 
		{
			e.printStackTrace();
		}
    	LinearLayout LL_WP_ListMain = (LinearLayout)findViewById(R.id.LL_WP_ListMain);
  		// Clearing first lets this method be called repeatedly, from onResume and after every add,
  		// update or delete in Done, without duplicating cards.
  		LL_WP_ListMain.removeAllViews();
    	for (tblWorkers tblWorkers : tblWorkersArrayList) 
    	{
    		AddWorkersToList(tblWorkers);
		}
    }
  
	/**
	 * Shows QCHelper.SelectedLevel as the heading, in yellow text on dark green.
	 */
	public void SetlblHeading_Snag()
	{
		TextView lblHeading_Workers = (TextView) findViewById(R.id.lblHeading_Workers);
		lblHeading_Workers.setText(QCHelper.SelectedLevel);
		lblHeading_Workers.setBackgroundColor(Color.parseColor("#003300"));
		lblHeading_Workers.setTextColor(Color.YELLOW);
	}
	
	/**
	 * Reads the permit for ptblHsWpList from the project database. If open throws, the error is
	 * only printed and the lookup is still attempted on the same list object.
	 */
	private tblWorkPermits GetWorkPermit()
	{		
	QCHelper.PathFileDbQCop=QCHelper.PathProjectDbQCop;
	tblWorkPermits ptblWorkPermits=new tblWorkPermits();
	tblWorkPermitsArrayList tblWorkPermitsArrayList=new tblWorkPermitsArrayList(getApplicationContext());
    try 
    {
		tblWorkPermitsArrayList.open();
	} 
    catch (SQLException e) 
    {
		e.printStackTrace();
	}
	 ptblWorkPermits=tblWorkPermitsArrayList.GetWorkPermit(ptblHsWpList);
     tblWorkPermitsArrayList.close();
     return ptblWorkPermits;
	}
	
	/**
	 * The trade choices are fixed in code. "Select" at position 0 is a placeholder: both
	 * validators reject position 0, and ShowDetails matches stored trades against these exact
	 * strings.
	 */
	private void AddItemsForTrade() throws SQLException 
	{
			QCHelper.PathFileDbQCop=QCHelper.PathMasterDbQCop;
			Spinner dropdown = (Spinner)findViewById(R.id.cmbWpTrade);
			List<String> list = new ArrayList<String>();
			list.add("Select");
			list.add("Electrician");
			list.add("Fitter");
			list.add("Carpenter");
			list.add("Welder");
			list.add("Helper");
			list.add("Mason");
			list.add("Scrap Holding");
			list.add("Painter");
			list.add("Crane Operator");
			list.add("Technical");
	        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
	        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        dropdown.setAdapter(adapter);			
	}
		
	/**
	 * Builds one card per worker: a horizontal row holding a weighted details column, a thin grey
	 * divider and a "Del" button. The details column has three rows: name, age and sex; trade;
	 * skill, a divider and PPE. Any exception is printed, and that card is then never added to the
	 * list, while the remaining workers are still shown.
	 */
	private void AddWorkersToList(final tblWorkers tblWorkers)
	{
		
		LinearLayout LL_WP_ListMain = (LinearLayout)findViewById(R.id.LL_WP_ListMain);
			try 
			{

				final LinearLayout LL_Rpt_Main = new LinearLayout(_activity.getApplicationContext());
	    		LinearLayout.LayoutParams LL_Rpt_Main_LP=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
	    		LL_Rpt_Main_LP.setMargins(5, 5, 5, 5);
	    		LL_Rpt_Main.setLayoutParams(LL_Rpt_Main_LP);
	    		LL_Rpt_Main.setOrientation(LinearLayout.HORIZONTAL);
	    		LL_Rpt_Main.setBackgroundColor(Color.WHITE);
	    		// The worker record rides on the card as its tag, so each listener acts on the
	    		// record of the card that was tapped.
	    		LL_Rpt_Main.setTag(tblWorkers);
	    		LL_Rpt_Main.setPadding(20, 10, 20,10 );
	    		LL_Rpt_Main.setBackgroundResource(R.drawable.border_shadow);
	    		
	    		final LinearLayout LL_Details = new LinearLayout(_activity.getApplicationContext());
	    		LinearLayout.LayoutParams LL_Details_LP=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
	    		LL_Details_LP.weight=1;
	    		LL_Details.setLayoutParams(LL_Details_LP);
	    		LL_Details.setOrientation(LinearLayout.VERTICAL);
	    		LL_Details.setBackgroundColor(Color.WHITE);
	    		LL_Details.setPadding(0, 0, 10, 0);
	    		// Tapping the details area loads this worker into the edit form through
	    		// ShowDetails.
	    		LL_Details.setOnClickListener(new View.OnClickListener() 
				{
					public void onClick(View v) 
					{						
						try 
						{
							ShowDetails((tblWorkers)LL_Rpt_Main.getTag());
						} 
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				});

	    		LinearLayout LL_Worker_1 = new LinearLayout(_activity.getApplicationContext());
	    		LinearLayout.LayoutParams LL_Worker_1_LP=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
	    		LL_Worker_1.setLayoutParams(LL_Worker_1_LP);
	    		LL_Worker_1.setOrientation(LinearLayout.HORIZONTAL);

	    		
	    		TextView lbl_WPList_Worker = new TextView(_activity.getApplicationContext());
	    		LinearLayout.LayoutParams lbl_WPList_Worker_LP=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
	    		lbl_WPList_Worker_LP.weight=1;
	    		lbl_WPList_Worker.setLayoutParams(lbl_WPList_Worker_LP);	   
	    		lbl_WPList_Worker.setTypeface(lbl_WPList_Worker.getTypeface(), Typeface.BOLD);
	    		lbl_WPList_Worker.setTextColor(Color.BLUE);


	    		TextView lbl_WPList_Age = new TextView(_activity.getApplicationContext());
	    		LinearLayout.LayoutParams lbl_WPList_Age_LP=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
	    		lbl_WPList_Age_LP.weight=1;
	    		lbl_WPList_Age.setLayoutParams(lbl_WPList_Age_LP);

	    		lbl_WPList_Age.setTextColor(Color.BLACK);
	    		TextView lbl_WPList_Sex = new TextView(_activity.getApplicationContext());
	    		LinearLayout.LayoutParams lbl_WPList_Sex_LP=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
	    		lbl_WPList_Sex_LP.weight=1;
	    		lbl_WPList_Sex.setLayoutParams(lbl_WPList_Sex_LP);
	    		lbl_WPList_Sex.setTextColor(Color.BLACK);
	    		
	    		LinearLayout LL_Worker_2 = new LinearLayout(_activity.getApplicationContext());
	    		LinearLayout.LayoutParams LL_Worker_2_LP=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
	    		LL_Worker_2.setLayoutParams(LL_Worker_2_LP);
	    		LL_Worker_2.setOrientation(LinearLayout.HORIZONTAL);


	    		TextView lbl_WPList_Trade = new TextView(_activity.getApplicationContext());
	    		LinearLayout.LayoutParams lbl_WPList_Trade_LP=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
	    		lbl_WPList_Trade.setLayoutParams(lbl_WPList_Trade_LP);
	    		lbl_WPList_Trade.setTextColor(Color.BLACK);
	    		
	    		LinearLayout LL_Worker_3 = new LinearLayout(_activity.getApplicationContext());
	    		LinearLayout.LayoutParams LL_Worker_3_LP=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
	    		LL_Worker_3.setLayoutParams(LL_Worker_3_LP);
	    		LL_Worker_3.setOrientation(LinearLayout.HORIZONTAL);
	    		
	    		TextView lbl_WPList_Skill = new TextView(_activity.getApplicationContext());
	    		LinearLayout.LayoutParams lbl_WPList_Skill_LP=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
	    		lbl_WPList_Skill_LP.weight=1;
	    		lbl_WPList_Skill.setLayoutParams(lbl_WPList_Skill_LP);
	    		lbl_WPList_Skill.setTextColor(Color.BLACK);
	    		
	    		// The 3-pixel-wide, full-height view acts as a vertical grey divider between the
	    		// skill and PPE texts.
	    		View strapLine = new View(_activity);
	    		LinearLayout.LayoutParams strapLineLayoutParams = new LinearLayout.LayoutParams(3, LinearLayout.LayoutParams.MATCH_PARENT);
	    		strapLineLayoutParams.setMargins(10,0, 20, 0);
	    		strapLine.setLayoutParams(strapLineLayoutParams);
	    		strapLine.setBackgroundColor(Color.parseColor("#cccccc"));
	    		
	    		
	    		TextView ptr = new TextView(_activity.getApplicationContext());
	    		LinearLayout.LayoutParams ptp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
	    		ptp.weight=1;
	    		ptr.setLayoutParams(ptp);
	    		ptr.setTextColor(Color.BLACK);
	    		LL_Worker_3.addView(lbl_WPList_Skill);
	    		LL_Worker_3.addView(strapLine);
	    		LL_Worker_3.addView(ptr);
	    		
	    		View strapLine_2 = new View(_activity);
	    		LinearLayout.LayoutParams strapLineLayoutParams_2 = new LinearLayout.LayoutParams(3, LinearLayout.LayoutParams.MATCH_PARENT);
	    		strapLineLayoutParams_2.setMargins(10,10, 10, 10);
	    		strapLine_2.setLayoutParams(strapLineLayoutParams_2);
	    		strapLine_2.setBackgroundColor(Color.parseColor("#cccccc"));

    		
	    		LinearLayout LL_Delete = new LinearLayout(_activity.getApplicationContext());
	    		LinearLayout.LayoutParams LL_Delete_LP=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.MATCH_PARENT);
	    		LL_Delete.setLayoutParams(LL_Delete_LP);
	    		LL_Delete.setOrientation(LinearLayout.HORIZONTAL);
	    		LL_Delete.setGravity(Gravity.CENTER);
	    		
	    		Button btnLog_LP = new Button(_activity.getApplicationContext());
	    		LinearLayout.LayoutParams btnLog_LP_P=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);	    		
	    		btnLog_LP.setLayoutParams(btnLog_LP_P);
	    		btnLog_LP.setBackgroundResource(R.drawable.button_brown);
	    		btnLog_LP.setTextColor(Color.parseColor("#833524"));
	    		btnLog_LP.setText("Del");
	    		btnLog_LP.setTextSize(12);
	    		btnLog_LP.setMinHeight(0);
	    		btnLog_LP.setMinimumHeight(0);
	    		btnLog_LP.setMinWidth(0);
	    		btnLog_LP.setMinimumWidth(0);
	    		btnLog_LP.setPadding(50, 10, 50, 10);
	    		btnLog_LP.setTransformationMethod(null);
	    		// Del starts the remote delete straight away through DeleteRec; the card is
	    		// removed once Done refreshes the list.
	    		btnLog_LP.setOnClickListener(new View.OnClickListener() 
				{					
					@Override
					public void onClick(View v) 
					{
						try 
						{
							DeleteRec((tblWorkers)LL_Rpt_Main.getTag());	
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				});
	    		
	    		// A null field is shown as the word null in the labelled texts, because Java
	    		// string concatenation renders null that way; for example, a null Age gives "Age:
	    		// null".
	    		String strWorker=tblWorkers.WorkerName;
	    		String strAge=tblWorkers.Age;
	    		String strGender=tblWorkers.Gender;
	    		String strTrade=tblWorkers.Trade;
	    		String strSkill=tblWorkers.Skill;
	    		String strPPE=tblWorkers.PPE;
	    		
	    		lbl_WPList_Worker.setText(strWorker);			
				lbl_WPList_Age.setText("Age: "+strAge);
				lbl_WPList_Sex.setText("Sex: "+strGender);
	    		lbl_WPList_Trade.setText("Trade: "+strTrade);
	    		lbl_WPList_Skill.setText("Skilled: "+strSkill);
	    		ptr.setText("PPE: "+strPPE);
	    		
	    		LL_Rpt_Main.addView(LL_Details);
	    		LL_Rpt_Main.addView(strapLine_2);
	    		LL_Rpt_Main.addView(LL_Delete);
	    		LL_Delete.addView(btnLog_LP);
	    		
	    		LL_Details.addView(LL_Worker_1);
	    		LL_Details.addView(LL_Worker_2);
	    		LL_Details.addView(LL_Worker_3);

	    		LL_Worker_1.addView(lbl_WPList_Worker);
	    		LL_Worker_1.addView(lbl_WPList_Age);
	    		LL_Worker_1.addView(lbl_WPList_Sex);

	    	    LL_Worker_2.addView(lbl_WPList_Trade);
	    		
	    		// The card becomes visible only here, after all of its children are attached.
	    		LL_WP_ListMain.addView(LL_Rpt_Main);
	    		
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	
	/**
	 * Applied at the end of PrepareAndExecute, so subcontractors and makers can never add or
	 * clear, whatever the permit status.
	 */
	private void DisableForMaker()
    {
    	boolean isUserSubContractor=QCHelper.ActiveUser.IsSubContractor();
    	boolean isUserMaker=QCHelper.ActiveUser.IsMaker();
    	if(isUserSubContractor || isUserMaker)
    	{
    		Button btnAdd = (Button) findViewById(R.id.btnWpAdd); 
        	Button btnClear = (Button) findViewById(R.id.btnWpClear);
        	btnAdd.setEnabled(false);
        	btnClear.setEnabled(false);
    	} 	
    }
	
	/**
	 * Loads a worker into the form and switches to edit mode: Update is enabled, Add disabled, and
	 * the record is kept in pvttblWorkers for btnWpUpdate_click. Each radio pair is decided by one
	 * value: Gender "M" selects male, anything else female; PPE "Y" selects radioButton6, else
	 * radioButton7; Skill "Y" selects radioButton3, else radioButton4. A null Gender, PPE or Skill
	 * throws on equals, and the catch then leaves the remaining fields unfilled.
	 */
	public void ShowDetails(final tblWorkers ptblWorkers)
	{
	      
	    Button btnDtls = (Button) findViewById(R.id.btnWpUpdate);
	    Button btnSave = (Button) findViewById(R.id.btnWpAdd);
	    btnDtls.setEnabled(true);
	    btnSave.setEnabled(false);
	    
	    this.pvttblWorkers=ptblWorkers;
	   
	    
	    try
	    {
	    	
	    	// Despite the variable name, this is the age field.
	    	EditText LblDate = (EditText) findViewById(R.id.lbl_Age);
		    LblDate.setText(ptblWorkers.Age);
		
		    EditText LblGripVal = (EditText)findViewById(R.id.lbl_Worker);
		    LblGripVal.setText(ptblWorkers.WorkerName);
		    

		    String gender=ptblWorkers.Gender;
		    RadioButton rM = (RadioButton) findViewById(R.id.radioButton);
	        RadioButton rF = (RadioButton) findViewById(R.id.radioButton2);
	        if(gender.equals("M"))
	    	{
	    		rM.setChecked(true);
	    	}
	    	else
	    	{
	    		rF.setChecked(true);
	    	}
	        
	        String PPE=ptblWorkers.PPE;
	        RadioButton rY = (RadioButton) findViewById(R.id.radioButton6);
	        RadioButton rN = (RadioButton) findViewById(R.id.radioButton7);
	        if(PPE.equals("Y"))
	    	{
	        	rY.setChecked(true);
	    	}
	    	else
	    	{
	    		rN.setChecked(true);
	    	}
	        
	        String Skill=ptblWorkers.Skill;
	        RadioButton rYes = (RadioButton) findViewById(R.id.radioButton3);
	        RadioButton rNo = (RadioButton) findViewById(R.id.radioButton4);
	        if(Skill.equals("Y"))
	    	{
	    		rYes.setChecked(true);
	    	}
	    	else
	    	{
	    		rNo.setChecked(true);
	    	}
	        
	        Spinner ob=(Spinner)findViewById(R.id.cmbWpTrade);
	        String Tr_Value=ptblWorkers.Trade;
        	// Selects the first trade entry equal to the stored value. A value not in the list
        	// leaves the spinner where it was, so Update would save whatever trade is showing.
        	for(int i=0;i<ob.getCount();i++)
        	{
        		if(((String)ob.getItemAtPosition(i)).equals(Tr_Value))
        		{
        			ob.setSelection(i);
        			break;
        		}
        	}
        	
        	ob.setEnabled(true);
	        
		     // The date shown is the permit's expiry date, not a worker value, and the picker
		     // stays disabled while editing a worker.
		     TextView TxtDate = (TextView) findViewById(R.id.txtWpExpDate);
		     TxtDate.setText(ptblWorkPermits.ExpDate);
	         ImageButton btnDate=(ImageButton)findViewById(R.id.btnWpSetDate);
	         btnDate.setEnabled(false);

	         // Reviewer roles may only update records added on this device
	         if(isUserMngmnt==true || isQuality ==true||isConsultant==true || isOpHead==true|| isProjHead == true||isCRM==true)
	         {
	         	// The empty branch keeps Update enabled for records marked NewRec "Yes".
	         	if(ptblWorkers.NewRec.equals("Yes"))
	         	{
	         	}
	         	else
	         	{
	         		Button btnUpdate = (Button) findViewById(R.id.btnWpUpdate);
	         		btnUpdate.setEnabled(false);
	         	}
	         }
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	
	/**
	 * The expiry-date field is placed in QCHelper.txtExpDate before the date picker dialog is
	 * shown.
	 */
	public void btnSetDate_click(View view) throws Exception
	{
		QCHelper.txtExpDate = (TextView) findViewById(R.id.txtWpExpDate);
		DialogFragment NewFragment = new DatePickerFragment();
		NewFragment.show(getFragmentManager(), "datePicker");
	}
	
	
	/**
	 * Adds a worker, creating the permit first when it has no id yet. The validator depends on the
	 * status: "New" or "Extended" uses CheckRequiredFieldsUpdate, which does not ask for a date,
	 * while any other status also requires the expiry date.
	 */
	public void btnWpAdd_click(View view) throws Exception
	{
		QCHelper.PathFileDbQCop=QCHelper.PathProjectDbQCop;
		
		Spinner trade = (Spinner)findViewById(R.id.cmbWpTrade);		
		final EditText txtName = (EditText) findViewById(R.id.lbl_Worker);
		EditText txtAge = (EditText) findViewById(R.id.lbl_Age);
		TextView dt = (TextView) findViewById(R.id.txtWpExpDate);
		
		if(ptblWorkPermits.Status.equals("New") || ptblWorkPermits.Status.equals("Extended"))
		{
			if(CheckRequiredFieldsUpdate()==false)
			{
				return;
			}
		}
		else
		{
			if(CheckRequiredFields()==false)
			{
				return;
			}
		}
		// The permit is built from the selected list entry and the current user, with status "New"
		// and OrigDate and ChkdDate set to the same timestamp. The worker is not sent here: Done
		// calls AddWorkers only after the remote insert has returned the new PrmtID.
		if(ptblWorkPermits.PrmtID==0)
		{
			ptblWorkPermits.PrjID=ptblHsWpList.PrjID;
			ptblWorkPermits.TabID=QCHelper.Settings.TabID;
			
			ptblWorkPermits.ChkdBy=(int)QCHelper.ActiveUser.uid;
						
			ptblWorkPermits.ContractorID=ptblHsWpList.Contractor;
			ptblWorkPermits.WPChecklistID=ptblHsWpList.GroupID;		
			
			ptblWorkPermits.MainID=ptblHsWpList.MainID;
			ptblWorkPermits.Level1ID=ptblHsWpList.Level1ID;
			ptblWorkPermits.Level2ID=ptblHsWpList.Level2ID;
			ptblWorkPermits.Level3ID=ptblHsWpList.Level3ID;		
			ptblWorkPermits.Level4ID=ptblHsWpList.Level4ID;
			ptblWorkPermits.Level5ID=ptblHsWpList.Level5ID;
			ptblWorkPermits.Level6ID=ptblHsWpList.Level6ID;
			ptblWorkPermits.Status="New";
			ptblWorkPermits.RaisedBy=(int)QCHelper.ActiveUser.uid;
			ptblWorkPermits.OrigDate=QCHelper.GetCurrentDateTime();
			ptblWorkPermits.ChkdDate=ptblWorkPermits.OrigDate;
			ptblWorkPermits.ExpDate=dt.getText().toString();
			AddWorkPermit();
			return;
		}
		else
		{
			AddWorkers();
		}
	
	}

	/**
	 * Builds a new worker from the form and uploads it. It takes its PrmtID from ptblWorkPermits,
	 * so it must run only once the permit has a real id; this is why Done calls it after AddWP.
	 */
	private void AddWorkers()
	{	    
		Spinner trade = (Spinner)findViewById(R.id.cmbWpTrade);		
		final EditText txtName = (EditText) findViewById(R.id.lbl_Worker);
		EditText txtAge = (EditText) findViewById(R.id.lbl_Age);
		TextView dt = (TextView) findViewById(R.id.txtWpExpDate);
		tblWorkers tblWorkers=new tblWorkers();
		tblWorkers.PrmtID=ptblWorkPermits.PrmtID;
		tblWorkers.PrjID=QCHelper.ActiveProject.PID;
		tblWorkers.TabID=QCHelper.Settings.TabID;
		tblWorkers.WorkerName=txtName.getText().toString();
		tblWorkers.Trade=trade.getSelectedItem().toString();
		tblWorkers.Age=txtAge.getText().toString();
		// The permit's ExpDate and ChkdDate are updated here for the remote UPDATE of
		// tblWorkPermits. They stay changed even if validation below fails.
		ptblWorkPermits.ExpDate=dt.getText().toString();
		ptblWorkPermits.ChkdDate=QCHelper.GetCurrentDateTime(); 
		// Validation is repeated here because Done calls this method directly after a permit is
		// created.
		if(CheckRequiredFieldsUpdate()==false)
		{
			return;
		}
		
		RadioButton rM = (RadioButton)findViewById(R.id.radioButton);
		if(rM.isChecked())
		{
			tblWorkers.Gender="M";
		}
		else
		{
			tblWorkers.Gender="F";
		}
		
		RadioButton rY = (RadioButton) findViewById(R.id.radioButton3);
		if(rY.isChecked())
		{
			tblWorkers.Skill="Y";
		}
		else
		{
			tblWorkers.Skill="N";
		}
		
		RadioButton rYs = (RadioButton) findViewById(R.id.radioButton6);

		if(rYs.isChecked())
		{
			tblWorkers.PPE="Y";
		}

		else
		{
			tblWorkers.PPE="N";
		}

		
		// Marks the record as created from this screen; ShowDetails lets reviewer roles edit only
		// records with this mark.
		tblWorkers.NewRec="Yes";		
		
	
		// The upload task and Done read the worker from this field, so it must be set before
		// execute.
		this.ptblWorkers=tblWorkers;		

		_Action="AddWorkers";
		QCUploadAsyncTask QCUploadAsyncTask=new QCUploadAsyncTask();
		Boolean[] param={true};
		QCUploadAsyncTask.execute(param);
		
	}
	
	/**
	 * Copies the form into pvttblWorkers, the record chosen in ShowDetails, editing it in place.
	 * That object is also the tag of its card. ShowDetails enables Update and ClearFields disables
	 * it. TabID and WorkerID are not touched, so the remote WHERE clause still uses the values the
	 * record was loaded with.
	 */
	public void btnWpUpdate_click(View view) throws Exception
	{
		QCHelper.PathFileDbQCop=QCHelper.PathProjectDbQCop;
		Spinner trade = (Spinner)findViewById(R.id.cmbWpTrade);		
		final EditText txtName = (EditText) findViewById(R.id.lbl_Worker);
		EditText txtAge = (EditText) findViewById(R.id.lbl_Age);
		TextView dt = (TextView) findViewById(R.id.txtWpExpDate);
				
		
		pvttblWorkers.PrmtID=ptblWorkPermits.PrmtID;
		pvttblWorkers.PrjID=QCHelper.ActiveProject.PID;
		pvttblWorkers.WorkerName=txtName.getText().toString();
		pvttblWorkers.Trade=trade.getSelectedItem().toString();
		pvttblWorkers.Age=txtAge.getText().toString();
		RadioButton rM = (RadioButton)findViewById(R.id.radioButton);
		if(rM.isChecked())
		{
			pvttblWorkers.Gender="M";
		}
		else
		{
			pvttblWorkers.Gender="F";
		}	
		
		RadioButton rY = (RadioButton) findViewById(R.id.radioButton3);
		if(rY.isChecked())
		{
			pvttblWorkers.Skill="Y";
		}
		else
		{
			pvttblWorkers.Skill="N";
		}
		RadioButton rYs = (RadioButton) findViewById(R.id.radioButton6);

		if(rYs.isChecked())
		{
			pvttblWorkers.PPE="Y";
		}
		else
		{
			pvttblWorkers.PPE="N";
		}
		ptblWorkPermits.PrjID=ptblHsWpList.PrjID;
		ptblWorkPermits.ChkdBy=(int)QCHelper.ActiveUser.uid;
		ptblWorkPermits.ChkdDate=QCHelper.GetCurrentDateTime();
		if(CheckRequiredFieldsUpdate()==false)
		{
			return;
		}
		// The permit is written to the local audit trail before the remote update is attempted.
		AddAuditTrail(ptblWorkPermits);
		// Clearing the form here is possible because ClearFields leaves pvttblWorkers set, and
		// both the task and Done still need it.
		ClearFields();
		_Action="UpdateWorkers";
		QCUploadAsyncTask QCUploadAsyncTask=new QCUploadAsyncTask();
		Boolean[] param={true};
		QCUploadAsyncTask.execute(param);	
		Toast.makeText(getApplicationContext(),"Updated Successfully", Toast.LENGTH_SHORT).show();
	}

	
	
	
	/**
	 * Records the permit in the project database's audit-trail table. Open or write failures are
	 * only printed, so the update continues without the audit row.
	 */
	public void AddAuditTrail(tblWorkPermits work)
	{
		QCHelper.PathFileDbQCop=QCHelper.PathProjectDbQCop;
		tblWorkPermitsAuditTrailArrayList tblWorkersArrayList=new tblWorkPermitsAuditTrailArrayList(this);
		try 
		{
			tblWorkersArrayList.open();
			tblWorkersArrayList.addAuditTrial(work);
	    	tblWorkersArrayList.close();	
		} 
		catch (SQLException e) 
		{
			e.printStackTrace();
		}
	}
	
	public void btnWpClear_click(View view) throws Exception
	{
		ClearFields();
	}
	
	
	/**
	 * Remote deletion matches PrjID, TabID and WorkerID; the local delete in Done uses InternalID
	 * instead.
	 */
	public void DeleteRec(tblWorkers work)
	{
		this.ptblWorkers=work;
		_Action="DeleteWorkers";
		QCUploadAsyncTask QCUploadAsyncTask=new QCUploadAsyncTask();
		Boolean[] param={true};
		QCUploadAsyncTask.execute(param);					
	}
	 /**
	  * Opens QCWorkerListAct for a result tagged with WORKERLIST_REQUEST_CODE.
	  */
	 public void btnWorkerList_click(View v) {
	        try {
	            Intent intent = new Intent(this, QCWorkerListAct.class);
	            startActivityForResult(intent, WORKERLIST_REQUEST_CODE);
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	    }

	
	/**
	 * Returns the form to add mode: Add is enabled and Update disabled. Name, age and expiry date
	 * are emptied, but the radio buttons and the trade selection keep their last values.
	 */
	public void ClearFields()
	{
		FrmShowDetails=false;
		Spinner trade = (Spinner)findViewById(R.id.cmbWpTrade);
		trade.setEnabled(true);
		EditText txtName = (EditText) findViewById(R.id.lbl_Worker);
		txtName.setText("");
		EditText txtAge = (EditText) findViewById(R.id.lbl_Age);
		txtAge.setText("");
		TextView dt = (TextView) findViewById(R.id.txtWpExpDate);
		dt.setText("");
		Button btnAdd = (Button) findViewById(R.id.btnWpAdd);
		Button btnUpdate = (Button) findViewById(R.id.btnWpUpdate);
		btnAdd.setEnabled(true);
		btnUpdate.setEnabled(false);
		txtInternalID=null;
		_isAnyItemSelected=false;
		
	}		

	/**
	 * Checks fields in a fixed order and stops at the first failure, showing one toast: name,
	 * expiry date, age, a trade other than the placeholder, a tablet id in QCHelper.Settings, then
	 * a selected location. The location check is skipped while QCHelper.IsDebug is true.
	 */
	private boolean CheckRequiredFields()
	{
		Spinner trade = (Spinner)findViewById(R.id.cmbWpTrade);		
		final EditText txtName = (EditText) findViewById(R.id.lbl_Worker);
		EditText txtAge = (EditText) findViewById(R.id.lbl_Age);
		TextView dt = (TextView) findViewById(R.id.txtWpExpDate);
		
		
		if(txtName.getText().length() == 0)
		{
			Toast.makeText(getApplicationContext(),"Please enter a Name.", Toast.LENGTH_SHORT).show();
			return false;
		}
		
		if(dt.getText().length() == 0)
		{
			Toast.makeText(getApplicationContext(),"Please enter Date.", Toast.LENGTH_SHORT).show();
			return false;
		}
				
		if(txtAge.getText().length() == 0)
		{
			Toast.makeText(getApplicationContext(),"Please enter Age.", Toast.LENGTH_SHORT).show();
			return false;
		}
		if(trade.getSelectedItemPosition()==0)
		{
			Toast.makeText(getApplicationContext(),"Please select a Trade", Toast.LENGTH_SHORT).show();
			return false;
		}
		if(QCHelper.Settings == null || QCHelper.Settings.TabID==0)
		{
			Toast.makeText(getApplicationContext(), "Enter 'Tablet ID' and 'Save Settings' in 'SETTINGS' tab", Toast.LENGTH_SHORT).show();
			return false;
		}
		
		if(QCHelper.IsDebug == false && QCHelper.level1ID==0)
		{
			Toast.makeText(getApplicationContext(), "Please select a location from 'SELECT LOCATION' tab", Toast.LENGTH_SHORT).show();
			return false;
		}
	
		return true;		
	}


	
	/**
	 * Performs the same checks as CheckRequiredFields except the expiry date, which is not needed
	 * once a permit exists with status "New" or "Extended".
	 */
	private boolean CheckRequiredFieldsUpdate()
	{
		Spinner trade = (Spinner)findViewById(R.id.cmbWpTrade);		
		final EditText txtName = (EditText) findViewById(R.id.lbl_Worker);
		EditText txtAge = (EditText) findViewById(R.id.lbl_Age);
		TextView dt = (TextView) findViewById(R.id.txtWpExpDate);
		
		
		if(txtName.getText().length() == 0)
		{
			Toast.makeText(getApplicationContext(),"Please enter a Name.", Toast.LENGTH_SHORT).show();
			return false;
		}
				
		if(txtAge.getText().length() == 0)
		{
			Toast.makeText(getApplicationContext(),"Please enter Age.", Toast.LENGTH_SHORT).show();
			return false;
		}
		if(trade.getSelectedItemPosition()==0)
		{
			Toast.makeText(getApplicationContext(),"Please select a Trade", Toast.LENGTH_SHORT).show();
			return false;
		}
		if(QCHelper.Settings == null || QCHelper.Settings.TabID==0)
		{
			Toast.makeText(getApplicationContext(), "Enter 'Tablet ID' and 'Save Settings' in 'SETTINGS' tab", Toast.LENGTH_SHORT).show();
			return false;
		}
		
		if(QCHelper.IsDebug == false && QCHelper.level1ID==0)
		{
			Toast.makeText(getApplicationContext(), "Please select a location from 'SELECT LOCATION' tab", Toast.LENGTH_SHORT).show();
			return false;
		}

	
		return true;		
	}
	/**
	 * Closes the permit, or extends it, for any user who is not a subcontractor. For example,
	 * status "ExtRequested" with a picked date becomes "Extended" with that ExpDate. The same
	 * status with an empty date field, or any other status, becomes "Closed".
	 */
	public void btnWpClose_click(View view) throws Exception
	{
		
    	Button btnClose = (Button) findViewById(R.id.btnWpClose); 
		String strDate=((TextView) findViewById(R.id.txtWpExpDate)).getText()+"";
		String strToday=QCHelper.GetCurrentDateTime();
		try 
		{
			

				if(isUserSubContractor==false)
				{
					// The in-memory status and dates change before the upload; if the upload fails
					// they stay changed until onResume reloads the permit.
					ptblWorkPermits.ChkdDate=QCHelper.GetCurrentDateTime();
					// A permit whose extension was requested is extended to the date picked; any other is closed.
					if(ptblWorkPermits.Status.equals("ExtRequested") && strDate.length()!=0)
					{
						ptblWorkPermits.Status="Extended";
						ptblWorkPermits.ExpDate=strDate;
					}
					else
						ptblWorkPermits.Status="Closed";
				    _Action="UpdateWP";
					QCUploadAsyncTask QCUploadAsyncTask=new QCUploadAsyncTask();
					Boolean[] param={true};					
					QCUploadAsyncTask.execute(param);
					// The toast reports the new status, for example "Closed Successfully".
					Toast.makeText(getApplicationContext(),ptblWorkPermits.Status+" Successfully", Toast.LENGTH_SHORT).show();
				}

			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
	}

	/**
	 * Leaves the screen without saving anything.
	 */
	public void btnWpBack_click(View view)
	{
		finish();
	}
	

	
	/**
	 * Only sends the permit. The first worker follows through Done, which calls AddWorkers once
	 * the permit has its new id.
	 */
	private void AddWorkPermit()
	{	    
		
		_Action="AddWP";
		QCUploadAsyncTask QCUploadAsyncTask=new QCUploadAsyncTask();
		Boolean[] param={true};
		QCUploadAsyncTask.execute(param);
	}
	
	
    /**
     * Handles the task result on the UI thread. A result of -1 (driver or connection failure)
     * shows the no-internet message, and 0 (a failed SQL step) shows a generic error. Any other
     * value repeats the action in the local project database. Local open or write errors are only
     * printed, so the remote and local copies can then differ.
     */
    private void Done(int ResultFromUpload)
	{
    	if(ResultFromUpload==-1)
		{
			QCHelper.ShowNoInternetMessage(this);
		}
		else if(ResultFromUpload ==0)
		{
			if(_Action.length()!=0)
			{
				QCHelper.ShowInformationMessage(this, "Some unexpected error.");
			}
		}
		else
		{
			QCHelper.PathFileDbQCop=QCHelper.PathProjectDbQCop;
			if(_Action.equals("AddWP"))
			{
				tblWorkPermitsArrayList tblWorkPermitsArrayList=new tblWorkPermitsArrayList(_activity.getApplicationContext());
				try 
				{
					tblWorkPermitsArrayList.open();
					tblWorkPermitsArrayList.AddWork(ptblWorkPermits);
			    	tblWorkPermitsArrayList.close();	
				} 
				catch (SQLException e) 
				{
					e.printStackTrace();
				}

				// Chains a second upload for the worker, now carrying the PrmtID obtained by the
				// insert.
				AddWorkers();	
					
				
			}
			
			else if(_Action.equals("UpdateWP"))
			{
				// Only the permit row is updated locally; the worker list is not rebuilt for this
				// action.
				tblWorkPermitsArrayList tblWorkPermitsArrayList=new tblWorkPermitsArrayList(_activity.getApplicationContext());
				try 
				{
					tblWorkPermitsArrayList.open();
					tblWorkPermitsArrayList.UpdateWork(ptblWorkPermits);
			    	tblWorkPermitsArrayList.close();	
				} 
				catch (SQLException e) 
				{
					e.printStackTrace();
				}
				
			}
			else if(_Action.equals("AddWorkers"))
			{
				tblWorkersArrayList tblWorkersArrayList=new tblWorkersArrayList(_activity.getApplicationContext());
				try 
				{
					tblWorkersArrayList.open();
					// ptblWorkers now carries the WorkerID read back from the server, which later
					// remote updates and deletes use in their WHERE clause.
					tblWorkersArrayList.AddWork(ptblWorkers);
			    	tblWorkersArrayList.close();	
				} 
				catch (SQLException e) 
				{
					e.printStackTrace();
				}
				Toast.makeText(getApplicationContext(),"Added Successfully", Toast.LENGTH_SHORT).show();
				ClearFields();
				PrepareAndExecute();
				
			}
			else if(_Action.equals("UpdateWorkers"))
			{
				
				tblWorkersArrayList tblWorkersArrayList=new tblWorkersArrayList(_activity.getApplicationContext());
				try 
				{
					tblWorkersArrayList.open();
					tblWorkersArrayList.UpdateWork(pvttblWorkers);
			    	tblWorkersArrayList.close();	
				} 
				catch (SQLException e) 
				{
					e.printStackTrace();
				}
				

				
				Toast.makeText(getApplicationContext(),"Updated Successfully", Toast.LENGTH_SHORT).show();
				ClearFields();
				PrepareAndExecute();
				
			}
			else if(_Action.equals("DeleteWorkers"))
			{
				// Deletes locally by InternalID, the local key, whereas the server row was matched
				// on WorkerID.
				final tblWorkers work=ptblWorkers;
				tblWorkersArrayList tblWorkersArrayList=new tblWorkersArrayList(_activity.getApplicationContext());
				try 
				{
					tblWorkersArrayList.open();
					tblWorkersArrayList.DeleteRecord(work.InternalID);
			    	tblWorkersArrayList.close();	
				} 
				catch (SQLException e) 
				{
					e.printStackTrace();
				}
				Toast.makeText(getApplicationContext(),"Deleted Successfully", Toast.LENGTH_SHORT).show();
				ClearFields();
				PrepareAndExecute();
			}
		}
	}
	
    /**
     * Replaces every space with 'T', so a value such as "yyyy-MM-dd HH:mm:ss" becomes
     * "yyyy-MM-ddTHH:mm:ss", the ISO 8601 form with T between date and time.
     */
    private String getDateWithT(String dt)
	{
		dt=dt.replace(' ','T');
		return dt;
	}
	/**
	 * Runs the remote SQL for _Action on a background thread and returns -1 when the driver or the
	 * connection fails, 0 when a statement throws, and 1 otherwise. The Boolean parameter is not
	 * read. It uses the activity's fields directly, so they must not be reassigned until
	 * onPostExecute has passed the result to Done.
	 */
	public class QCUploadAsyncTask extends AsyncTask<Boolean, Integer,Integer> 
	{

		@Override
		protected Integer doInBackground(Boolean... arg0) 
		{
			int intResult = 0;
			// Reset on every run and set to true once an action branch starts using the
			// connection.
			QCHelper.IsConnectedToCentralServer=false;
			Connection conn = null;
			try 
			{
				// Loading the jTDS driver class registers it with DriverManager; if it cannot be
				// loaded, the task reports no connection (-1).
				Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
			} 
			catch (Exception e)
			{
				return -1;
			}
			try
            {
                 conn = DriverManager.getConnection(QCHelper.GetSQLServerConnectionString());
            } 
            catch (SQLException e)
            {
                 return -1;
            }
			//ADD Work Permit
			if(_Action.equals("AddWP"))
			{
				if (conn != null)
	            {
					try
					{						
						QCHelper.IsConnectedToCentralServer=true;
						Statement stmt = conn.createStatement();
						
					
						
						
						// Reads QCHelper.tblHsWp again, not the activity's copy, for the project
						// and location ids.
						tblHsWpList ptblHsWpList=QCHelper.tblHsWp;		
			            int tabID = QCHelper.Settings.TabID; 
			            long activeuser=QCHelper.ActiveUser.uid;
						
			            int projectid=ptblHsWpList.PrjID;
		            	int level1id=ptblHsWpList.Level1ID;
		            	int level2id=ptblHsWpList.Level2ID;
		            	int level3id=ptblHsWpList.Level3ID;
		            	int level4id=ptblHsWpList.Level4ID;
		            	int level5id=ptblHsWpList.Level5ID;
		            	int level6id=ptblHsWpList.Level6ID;
		            	int assignedto=ptblHsWpList.RaisedBy;
	        		
		            	int wpchklistid=ptblHsWpList.GroupID;
		            	
		            	String origdate=getDateWithT(ptblWorkPermits.OrigDate);
		            	String chkddate=getDateWithT(ptblWorkPermits.ChkdDate);
		            	
			            
			            // Numeric ids are put into the SQL text directly, Status is the literal
			            // 'New', and the three dates are bound as strings. The two timestamps have
			            // been converted with getDateWithT; ExpDate is sent as entered.
			            String strInsertSnags="INSERT INTO tblWorkPermits(PrjID,TabID,Level1ID,Level2ID,Level3ID,Level4ID,Level5ID,Level6ID,ContractorID,WPChecklistID,Status,OrigDate,ChkdDate,ExpDate,RaisedBy,ChkdBy,MainID) Values ("+
		            			projectid+","+
		            			tabID+","+
		            			level1id+","+
		            			level2id+","+
		            			level3id+","+
		            			level4id+","+
		            			level5id+","+
		            			level6id+","+
		            			assignedto+","+wpchklistid+","+
		            			"'New',?,?,?,"+ptblWorkPermits.RaisedBy+","+ptblWorkPermits.ChkdBy+","+ptblWorkPermits.MainID+")";	
		            
	         

					PreparedStatement pstmtWP=conn.prepareStatement(strInsertSnags);
					pstmtWP.setString(1, origdate);
					pstmtWP.setString(2, chkddate);
					pstmtWP.setString(3, ptblWorkPermits.ExpDate);
					pstmtWP.execute();
					// The new permit id is read back as the highest PrmtID for this project and
					// tablet. MAX returns a single row, so the loop sets PrmtID once.
					String strMaxID="SELECT MAX(PrmtID) AS MaxID FROM tblWorkPermits WHERE PrjID="+projectid+" AND TabID="+tabID;
					ResultSet rs=null;
					rs = stmt.executeQuery(strMaxID);			
					
					while (rs.next()) 
					{
						ptblWorkPermits.PrmtID=rs.getInt("MaxID");
					}
					}					
					catch(Exception ex)
					{		
						return intResult;	
					}
				}
			}
			if(_Action.equals("AddWorkers"))
			{
				
				if (conn != null)
	            {
					try
					{
						QCHelper.IsConnectedToCentralServer=true;
						Statement stmt = conn.createStatement();
						int tabId=QCHelper.Settings.TabID;
						long activeuser=QCHelper.ActiveUser.uid;
						
						tblWorkers ptblWorkers=QCWorkersAct.this.ptblWorkers;	
						
				
					// The six placeholders follow the column order WorkerName, Gender, Age,
					// Skilled, PPE, Trade, which the setString calls below must match; Skill is
					// stored in the Skilled column.
					String strWorkers="INSERT INTO tblWorkers(PrmtID,PrjID,TabID,WorkerName,Gender,Age,Skilled,PPE,Trade) Values ("+
	        			ptblWorkers.PrmtID+","+ptblWorkers.PrjID+","+QCHelper.Settings.TabID+",?,?,?,?,?,?)";
	
					// Adding a worker also stamps the permit with the checker and check date.
					String strWP="UPDATE tblWorkPermits\n"+
			    			" SET ChkdBy='"+ptblWorkPermits.ChkdBy+"'"+",ChkdDate='"+ptblWorkPermits.ChkdDate+"' \n"+
			    			"WHERE PrjID="+
			    			ptblWorkPermits.PrjID+" AND TabID="+ptblWorkPermits.TabID+" AND PrmtID="+ptblWorkPermits.PrmtID+";";
			        
				
					PreparedStatement pstmtWorkers=conn.prepareStatement(strWorkers);
					pstmtWorkers.setString(1, ptblWorkers.WorkerName);
					pstmtWorkers.setString(2, ptblWorkers.Gender);
					pstmtWorkers.setString(3, ptblWorkers.Age);
					pstmtWorkers.setString(4, ptblWorkers.Skill);
					pstmtWorkers.setString(5, ptblWorkers.PPE);
					pstmtWorkers.setString(6, ptblWorkers.Trade);
					pstmtWorkers.execute();
					stmt.execute(strWP);
					// The new worker's id is read back as the highest WorkerID for this project,
					// tablet and permit, and stored on the same object that Done saves locally.
					String strMaxID="SELECT MAX(WorkerID) AS MaxID FROM tblWorkers WHERE PrjID="+ptblWorkers.PrjID+" AND TabID="+tabId+" AND PrmtID="+ptblWorkers.PrmtID;
					ResultSet rs=null;
					rs = stmt.executeQuery(strMaxID);			
					
					while (rs.next()) 
					{
						ptblWorkers.WorkerID=rs.getInt("MaxID");
					}
					
	
					
					
					
					}
					
					catch(Exception ex)
					{		
						return intResult;	
					}
				}
				
			}
			
			if(_Action.equals("UpdateWorkers"))
			{	
				if (conn != null)
	            {
					try
					{
						QCHelper.IsConnectedToCentralServer=true;
						Statement stmt = conn.createStatement();
						int tabId=QCHelper.Settings.TabID;
						long activeuser=QCHelper.ActiveUser.uid;

						tblWorkers ptblWorkers=QCWorkersAct.this.pvttblWorkers;		
						
						
					// The update binds in a different order from the insert (WorkerName, Age,
					// Gender, Trade, Skilled, PPE), so the setString indexes below follow this
					// list rather than the insert's.
					String strWorkers="UPDATE tblWorkers\n"+
			    			" SET WorkerName=?,Age=?,Gender=?,Trade=?,Skilled=?,PPE=? \n"+
			    			"WHERE PrjID="+
			    			ptblWorkers.PrjID+" AND TabID="+ptblWorkers.TabID+" AND WorkerID="+ptblWorkers.WorkerID+";";
					

	
					String strWP="UPDATE tblWorkPermits\n"+
			    			" SET ChkdBy='"+ptblWorkPermits.ChkdBy+"'"+",ChkdDate='"+ptblWorkPermits.ChkdDate+"' \n"+
			    			"WHERE PrjID="+
			    			ptblWorkPermits.PrjID+" AND TabID="+ptblWorkPermits.TabID+" AND PrmtID="+ptblWorkPermits.PrmtID+";";
			        
					

					PreparedStatement pstmtWorkers=conn.prepareStatement(strWorkers);
					pstmtWorkers.setString(1, ptblWorkers.WorkerName);
					pstmtWorkers.setString(2, ptblWorkers.Age);
					pstmtWorkers.setString(3, ptblWorkers.Gender);
					pstmtWorkers.setString(4, ptblWorkers.Trade);
					pstmtWorkers.setString(5, ptblWorkers.Skill);
					pstmtWorkers.setString(6, ptblWorkers.PPE);
					pstmtWorkers.execute();
					stmt.execute(strWP);
					}					
					catch(Exception ex)
					{		
						return intResult;	
					}
				}
				
			}
			if(_Action.equals("DeleteWorkers"))
			{
				if (conn != null)
	            {
					try
					{
						QCHelper.IsConnectedToCentralServer=true;
						Statement stmt = conn.createStatement();

						tblWorkers ptblWorkers=QCWorkersAct.this.ptblWorkers;		
						
						// Removes the single server row identified by project, tablet and
						// WorkerID.
						String strWP="DELETE From tblWorkers\n"+
						"WHERE PrjID="+
						ptblWorkers.PrjID+" AND TabID="+ptblWorkers.TabID+" AND WorkerID="+ptblWorkers.WorkerID+";";
	
						
					stmt.execute(strWP);
					}					
					catch(Exception ex)
					{		
						return intResult;	
					}
				}
				
			}
			if(_Action.equals("UpdateWP"))
			{
				
			    
				if (conn != null)
	            {
					try
					{
						QCHelper.IsConnectedToCentralServer=true;
						Statement stmt = conn.createStatement();
						int tabId=QCHelper.Settings.TabID;
						long activeuser=QCHelper.ActiveUser.uid;

						tblWorkPermits ptblWorkPermits=QCWorkersAct.this.ptblWorkPermits;
						String strUpdateWPPermits="";
						
						
						// The "Extended" and "Closed" statuses, the only two btnWpClose_click
						// sets, use the same statement. Each sends ChkdDate, Status and ExpDate as
						// bound strings.
						if(ptblWorkPermits.Status.equals("Extended"))
						{
							strUpdateWPPermits="UPDATE tblWorkPermits\n"+
			    			"SET ChkdDate=?,Status=?,ExpDate=? \n"+
			    			"WHERE PrjID="+
			    			ptblWorkPermits.PrjID+" AND TabID="+ptblWorkPermits.TabID+" AND PrmtID="+ptblWorkPermits.PrmtID+";";
						}
						else if(ptblWorkPermits.Status.equals("Closed"))
						{
							strUpdateWPPermits="UPDATE tblWorkPermits\n"+
			    			"SET ChkdDate=?,Status=?,ExpDate=? \n"+
			    			"WHERE PrjID="+
			    			ptblWorkPermits.PrjID+" AND TabID="+ptblWorkPermits.TabID+" AND PrmtID="+ptblWorkPermits.PrmtID+";";
						}
					

					PreparedStatement pstmtWP=conn.prepareStatement(strUpdateWPPermits);
					if(strUpdateWPPermits.length()!=0)
					{
						pstmtWP.setString(1, ptblWorkPermits.ChkdDate);
						pstmtWP.setString(2, ptblWorkPermits.Status);
						pstmtWP.setString(3, ptblWorkPermits.ExpDate);
					}
					pstmtWP.execute();

					}
												
					catch(Exception ex)
					{		
						return intResult;	
					}
				}
				
			}
			
			
			if(_Action.equals("RequestExtension"))
			{
				if (conn != null)
	            {
					try
					{
						QCHelper.IsConnectedToCentralServer=true;
						Statement stmt = conn.createStatement();
						int tabId=QCHelper.Settings.TabID;
						long activeuser=QCHelper.ActiveUser.uid;
						tblWorkPermits ptblWorkPermits=QCWorkersAct.this.ptblWorkPermits;						
												
					
					// Sends the extension request fields; ReqDate and ExtReq pass through
					// String.valueOf, so they are bound as text whatever their field type.
					String strWP="UPDATE tblWorkPermits\n"+
			    			"SET ChkdDate=?,ReqDate=?,ExtReq=?,Status=?,ExpDate=? \n"+
			    			"WHERE PrjID="+
			    			ptblWorkPermits.PrjID+" AND TabID="+ptblWorkPermits.TabID+" AND PrmtID="+ptblWorkPermits.PrmtID+";";

					PreparedStatement pstmtWP=conn.prepareStatement(strWP);
					pstmtWP.setString(1, ptblWorkPermits.ChkdDate);
					pstmtWP.setString(2, String.valueOf(ptblWorkPermits.ReqDate));
					pstmtWP.setString(3, String.valueOf(ptblWorkPermits.ExtReq));
					pstmtWP.setString(4, ptblWorkPermits.Status);
					pstmtWP.setString(5, ptblWorkPermits.ExpDate);
					pstmtWP.execute();				
					
					}
					catch(Exception ex)
					{		
						return intResult;	
					}
				}
				
			}


			
			try 
			{				
				// A failure while closing is only printed, and the run still returns 1.
				conn.close();
			} catch (SQLException e) 
			{
				e.printStackTrace();
			}
			
			return 1;
		}
		@Override
		protected void onProgressUpdate(Integer... values) 
		{

			int iProgress = values[0];

		}
		@Override
		protected void onPostExecute(Integer result) 
		{			
			// onPostExecute runs on the UI thread, which lets Done touch views and show toasts.
			Done(result);
		}
	}
}
