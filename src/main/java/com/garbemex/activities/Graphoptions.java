/*
 * A menu screen that opens the chart screens. Each public handler takes the clicked View and
 * starts one chart activity, grouped as pie, contractor-stacked and tower-stacked charts for the
 * QA, SNAG, NC and EHS data, plus a pie and a tower chart for HO and a horizontal bar chart for
 * the checklist. This screen stays on the back stack while a chart is shown, so Back returns here.
 * Only the home handler closes it.
 */
package com.garbemex.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garbemex.qcop.m3m2.R;

public class Graphoptions extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_graphoptions);
	}
	
	/**
	 * Each handler builds an explicit Intent for one target activity and starts it without extras.
	 * Any data the chart needs must therefore come from shared state, not from this screen.
	 */
	public void btnHBarGraph_click(View v)
	{
		Intent i = new Intent(this, QCGraphchklistHBargraph.class);
		startActivity(i);
	}

	public void btnPieChartGraph_click(View v)
	{
		Intent i = new Intent(this, QCGraphQAPiechart.class);
		startActivity(i);
	}

	public void btnBarGraph_click(View v)
	{
		Intent i = new Intent(this, QCGraphQAContractorStacked.class);
		startActivity(i);
	}
	public void btnBarGraphT_click(View v)
	{
		Intent i = new Intent(this, QCGraphQATowerStacked.class);
		startActivity(i);
	}	
	
	public void btnPieChartGraphSnag_click(View v)
	{
		Intent i = new Intent(this, QCGraphSNAGPiechart.class);
		startActivity(i);
	}

	public void btnBarGraphSnag_click(View v)
	{
		Intent i = new Intent(this, QCGraphSNAGContractorStacked.class);
		startActivity(i);
	}

	public void btnBarGraphTSnag_click(View v)
	{
		Intent i = new Intent(this, QCGraphSNAGTowerStacked.class);
		startActivity(i);
	}
	
	public void btnPieChartGraphNC_click(View v)
	{
		Intent i = new Intent(this, QCGraphNCPiechart.class);
		startActivity(i);
	}

	public void btnBarGraphNC_click(View v)
	{
		Intent i = new Intent(this, QCGraphNCContractorStacked.class);
		startActivity(i);
	}

	public void btnBarGraphTNC_click(View v)
	{
		Intent i = new Intent(this, QCGraphNCTowerStacked.class);
		startActivity(i);
	}	

	public void btnPieChartGraphHO_click(View v)
	{
		Intent i = new Intent(this, QCGraphHOPieChart.class);
		startActivity(i);
	}

	public void btnBarGraphHO_click(View v)
	{
		Intent i = new Intent(this, QCGraphHOTower.class);
		startActivity(i);
	}	

	public void btnPieChartGraphEHS_click(View v)
	{
		Intent i = new Intent(this, QCGraphEhsPiechart.class);
		startActivity(i);
	}

	public void btnBarGraphEHS_click(View v)
	{
		Intent i = new Intent(this, QCGraphEHSContractorStacked.class);
		startActivity(i);
	}

	public void btnBarGraphTEHS_click(View v)
	{
		Intent i = new Intent(this, QCGraphEHSTowerStacked.class);
		startActivity(i);
	}
	
	/**
	 * Starts the task-selection screen and then calls finish(), so Back from there does not return
	 * to this menu.
	 */
	public void btnDDDGoHome_click(View v)
	{
		Intent i = new Intent(this, QCSelectTasksAct.class);
		startActivity(i);
		finish();
	}	

}
