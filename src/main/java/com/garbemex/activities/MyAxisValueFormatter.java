/*
 * Formats chart axis labels with at most six integer digits and exactly one decimal place. For
 * example, 3.14 becomes "3.1".
 */
package com.garbemex.activities;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.DecimalFormat;

public class MyAxisValueFormatter implements IAxisValueFormatter {

	private DecimalFormat mFormat;

	public MyAxisValueFormatter() {
		// Because the integer part is all '#', no leading zero is required, so 0.5 is rendered as
		// ".5".
		mFormat = new DecimalFormat("######.0");		// use one decimal
	}

	@Override
	public String getFormattedValue(float value, AxisBase axis) {

		return mFormat.format(value);
	}
}
