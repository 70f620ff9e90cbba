package com.garbemex.activities;

import android.app.Activity;
import android.os.Bundle;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;
import com.garbemex.qcop.m3m2.R;

/**
 * Shows a test sine graph; onResume adds a second series to the same view each time it runs.
 */
public class graphchklist extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Open the layout file for this activity
		setContentView(R.layout.activity_graphchklist);

		// Fetch the object representing the graph on the screen
		GraphView graph = (GraphView) findViewById(R.id.graph);
		// Creating an array instance to store data points
		LineGraphSeries<DataPoint> series = new LineGraphSeries<DataPoint>();


		double Y=0, X=-0.5; 
		// Step X forward computing its sine; only the last point is added
		for (int i=0;i<500; i++) {
			X=X+0.1;
			Y=Math.sin(X);
		}
		// After 500 steps of 0.1 from -0.5, X is about 49.5; only this single point goes into the
		// series.
		series.appendData(new DataPoint(X,Y), true, 500);
	      // Draw the graph!
	      graph.addSeries(series);
	}

	@Override
	protected void onResume() {
		super.onResume();
	    
		 // Fetch the object representing the graph on the screen
		GraphView graph = (GraphView) findViewById(R.id.graph);
		// Creating an array instance to store data points
		LineGraphSeries<DataPoint> series = new LineGraphSeries<DataPoint>();

	    
	    double Y=0, X=-0.5;
	      // Sine values are stored to be displayed in the graph
	      // for various values of X
	      for (int i=0;i<500; i++) {
	    	  X=X+0.5;
	    	  Y=Math.sin(X);
	    	  // X runs from 0 to 249.5 in steps of 0.5, and appendData keeps at most 500 points
	    	  // while scrolling to the end.
	    	  series.appendData(new DataPoint(X,Y), true, 500);
	      } 
	      // Draw the graph!
	      graph.addSeries(series);
	}
}
