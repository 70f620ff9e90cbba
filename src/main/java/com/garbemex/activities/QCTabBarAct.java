/*
 * Builds a tab bar whose tabs each run their own activity, chosen by the task name in
 * QCHelper.TaskSelected. onCreate stores this instance in QCHelper, then calls Initialize to add
 * the tabs and SetTabBackGround to paint them, and only after that may jump to a later tab, since
 * indices exist only once tabs are added. The tabs are Location, an inspection tab for most tasks,
 * then Sync, Report and SETTINGS, so one index can name different screens depending on the task
 * and user. onTabChanged moves the highlight whenever the current tab changes.
 */
package com.garbemex.activities;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.garbemex.classes.QCHelper;
import com.garbemex.qcop.m3m2.R;

public class QCTabBarAct extends TabActivity implements OnTabChangeListener {
	
	/**
	 * Set in onCreate and read by every other method, so nothing may use it before setContentView
	 * and findViewById have run.
	 */
	TabHost pTabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_qctab_bar);
	    // Makes the home icon clickable, so a tap reaches onOptionsItemSelected as
	    // android.R.id.home.
	    getActionBar().setHomeButtonEnabled(true);
	    QCHelper.QCTabBarAct=this;
	    
	    pTabHost = (TabHost) findViewById(android.R.id.tabhost); // initiate TabHost  
	    // Registered before the tabs are added, so the setCurrentTab calls below run onTabChanged
	    // when they move to another tab.
	    pTabHost.setOnTabChangedListener((OnTabChangeListener) this);
	    
	    Initialize();
	    SetTabBackGround();
	    
	    // The flag is cleared as it is read, so only one creation of the tab bar jumps to tab 2:
	    // Sync when an inspection tab is present, Report when it is not. A pending task checked
	    // next can still move to another tab.
	    if (QCHelper.GoForDownload){
	    	QCHelper.GoForDownload=false;
	    	pTabHost.setCurrentTab(2);
	    }
	    
	    // Pending tasks open on a later tab. Where the inspection tab is left out, tabs shift down
	    // by one, so 2 means Report there and 3 means Report otherwise.
	    if (QCHelper.TaskSelected.equals("QA_Pending") || QCHelper.TaskSelected.equals("HSE_Pending")
	    	|| QCHelper.TaskSelected.equals("Obs_Pending") || QCHelper.TaskSelected.equals("Snag_Pending") 
	    	|| QCHelper.TaskSelected.equals("Wp_Pending") )
			
	    	if (QCHelper.TaskSelected.equals("Snag_Pending") && QCHelper.ActiveUser.IsSubContractor())
	    		pTabHost.setCurrentTab(2);
	    	else
	    		if (QCHelper.TaskSelected.equals("Wp_Pending"))
	    			pTabHost.setCurrentTab(2);
	    		else
	    			pTabHost.setCurrentTab(3);
	    	
	    
	}



	private void Initialize(){
		
		// Read once; each plain task name such as "QA" shares its screens with its "_Pending"
		// form.
		String Task=QCHelper.TaskSelected;
		
		// Tab for Location
	    pTabHost.setup();
	    TabSpec pLocationSpec = pTabHost.newTabSpec("Location");
	    
	    TabSpec pInspectionSheetSpec = pTabHost.newTabSpec("Inspection");
	    TabSpec pSyncSpec = pTabHost.newTabSpec("Sync");
	    TabSpec pReportSpec = pTabHost.newTabSpec("Report");
	    TabSpec pSettingsSpec = pTabHost.newTabSpec("Settings");
	    
	    // setting Title and Icon for the Tab
	    pLocationSpec.setIndicator("",getResources().getDrawable(R.drawable.location_blue));
	    pLocationSpec.setContent(new Intent(this, SelectLocation.class));
	    
	    pInspectionSheetSpec.setIndicator("",getResources().getDrawable(R.drawable.register_blue));
	    // At most one of these tests matches, so at most one activity becomes the inspection
	    // content; Wp sets none, and the inspection tab is not added for Wp below.
	    if (Task.equals("QA") || Task.equals("QA_Pending")){
	    	pInspectionSheetSpec.setContent( new Intent(this, QCQAInspectionAct.class));
	    }
	    if (Task.equals("HSE") || Task.equals("HSE_Pending")) {
	    	pInspectionSheetSpec.setContent( new Intent(this, QCHsInspectionAct.class));
	    }
	    if (Task.equals("Snag") || Task.equals("Snag_Pending")) {
	    	pInspectionSheetSpec.setContent( new Intent(this, QCRegistrationAct.class));
	    }
	    if (Task.equals("Obs") || Task.equals("Obs_Pending")) {
	    	pInspectionSheetSpec.setContent( new Intent(this, QCNcAct.class));
	    }
	    
	    pSyncSpec.setIndicator("",getResources().getDrawable(R.drawable.sync_blue));
	    pSyncSpec.setContent( new Intent(this, QCSyncAct.class));
	    
	    pReportSpec.setIndicator("",getResources().getDrawable(R.drawable.report_blue));
	    
	    // Report content is chosen from five report screens, Wp included.
	    if (Task.equals("QA") || Task.equals("QA_Pending")) {
	    	pReportSpec.setContent( new Intent(this, QCReportAct.class));
	    }
	    
	    if (Task.equals("HSE") || Task.equals("HSE_Pending")) {
	    	pReportSpec.setContent( new Intent(this, QCHsReportAct.class));
	    }
	    
	    if (Task.equals("Snag") || Task.equals("Snag_Pending")) {
	    	pReportSpec.setContent( new Intent(this, QCSnagReportAct.class));
	    }
	    
	    if (Task.equals("Obs") || Task.equals("Obs_Pending")) {
	    	pReportSpec.setContent( new Intent(this, QCNcReportAct.class));
	    }
	    
	    if (Task.equals("Wp") || Task.equals("Wp_Pending")) {
	    	pReportSpec.setContent( new Intent(this, QCWorkPermitAct.class));
	    }
	    
	    // The SETTINGS tab the app's messages point to ("Enter 'Tablet ID' and 'Save Settings' in
	    // 'SETTINGS' tab"); added last, so the indices above stay.
	    pSettingsSpec.setIndicator("SETTINGS",getResources().getDrawable(R.drawable.edit_notes));
	    pSettingsSpec.setContent( new Intent(this, QCSettingsAct.class));
	    
	    // Adding all TabSpec to TabHost
	    pTabHost.addTab(pLocationSpec);
	    // Sub-contractors get no inspection tab for Snag tasks, and no one gets it for Wp, so the
	    // tab count is 4 or 5 with SETTINGS.
	    if (Task.equals("Snag") || Task.equals("Snag_Pending")){
	    	// onCreate sends sub-contractors with Snag_Pending to tab 2 using IsSubContractor();
	    	// that is Report only while it agrees with this AccessRights test.
	    	if (!QCHelper.ActiveUser.AccessRights.equals("Sub Contractor"))
	    		pTabHost.addTab(pInspectionSheetSpec);
	    }
	    else
	    	if (Task.equals("Wp") || Task.equals("Wp_Pending")){}//no inspection tab for work permits
			else
				pTabHost.addTab(pInspectionSheetSpec);
	    // Added in fixed order, so with the inspection tab Sync, Report and SETTINGS sit at 2, 3
	    // and 4, and without it at 1, 2 and 3.
	    pTabHost.addTab(pSyncSpec);
	    pTabHost.addTab(pReportSpec);
	    pTabHost.addTab(pSettingsSpec);

		
	}
	
	private void SetTabBackGround(){
		
		/******** Set Tab bg color ***************/

	    for(int i=0;i<pTabHost.getTabWidget().getChildCount();i++) {
	        pTabHost.getTabWidget().getChildAt(i).setBackgroundColor(Color.WHITE); //unselected
	    }
	    
	    // Tab 0 is marked on the widget, and the host's current tab, 0 after the first addTab, is
	    // painted light grey.
	    pTabHost.getTabWidget().setCurrentTab(0);
	    pTabHost.getTabWidget().getChildAt(pTabHost.getCurrentTab()).setBackgroundColor(Color.LTGRAY);
	    
	}
	
	
	private void setupActionBar() {

	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	        getActionBar().setDisplayHomeAsUpEnabled(true);
	    }
	}
	
	/**
	 * Any item other than home goes to the default handling.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    case android.R.id.home:
	        // Home button closes the tab bar
	    	this.finish();
	        return true;
	    }
	    return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onTabChanged(String arg0) {

	    // Every tab is reset first, so after any change only the current tab shows light grey with
	    // black title text.
	    for(int i=0;i<pTabHost.getTabWidget().getChildCount();i++) {
	        pTabHost.getTabWidget().getChildAt(i).setBackgroundColor(Color.WHITE); //unselected
	        ( (TextView ) pTabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title)).setTextColor(Color.parseColor("#ffffff"));
	    }
	    
	    pTabHost.getTabWidget().getChildAt(pTabHost.getCurrentTab()).setBackgroundColor(Color.LTGRAY);// selected
	    
	   ( (TextView ) pTabHost.getCurrentTabView().findViewById(android.R.id.title)).setTextColor(Color.parseColor("#000000"));
	}

}
