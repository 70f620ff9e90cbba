/*
 * Shows and saves the tablet ID held in QCHelper.Settings, which the inspection screen requires to
 * be set and non-zero before it submits.
 */
package com.garbemex.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.garbemex.classes.QCHelper;
import com.garbemex.qcop.QCSettings;
import com.garbemex.qcop.m3m2.R;

public class QCSettingsAct extends Activity 
{
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qcsettings);
        
        // With no settings loaded yet, the field is left empty.
        if (QCHelper.Settings != null)
        {
        	EditText txtTabletID = (EditText)findViewById(R.id.txtTabletID);
        	txtTabletID.setText(String.valueOf(QCHelper.Settings.TabID));
        }
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.qcsettings, menu);
		return true;
	}
	
	/**
	 * Rejects blank input and creates the settings object on first save. It then parses the
	 * trimmed text as an int (for example "12" becomes 12) and persists it through writeXml.
	 */
	public void btnSaveSettings_click(View v) 
	{
		EditText txtTabletID = (EditText)findViewById(R.id.txtTabletID);
		String sTabletID = txtTabletID.getText().toString().trim();
		if (sTabletID.equals(""))
		{
			Toast.makeText(getApplicationContext(), "Please select 'Tablet ID'" , Toast.LENGTH_SHORT).show();
			return;
		}
		
		if (QCHelper.Settings == null)
			QCHelper.Settings = new QCSettings();
		QCHelper.Settings.TabID = Integer.valueOf(sTabletID);
		QCHelper.Settings.writeXml();
		Toast.makeText(getApplicationContext(), "Settings have been saved" , Toast.LENGTH_LONG).show();
	}
}
