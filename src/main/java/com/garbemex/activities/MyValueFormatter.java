/*
 * Formats the value labels drawn on chart entries as whole numbers. The entry, data set index and
 * viewport arguments are ignored.
 */
package com.garbemex.activities;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;

public class MyValueFormatter implements IValueFormatter {

	private DecimalFormat mFormat;

	public MyValueFormatter() {
		// The fraction is dropped with DecimalFormat's default half-even rounding, so 12.6 becomes
		// "13" and 2.5 becomes "2".
		mFormat = new DecimalFormat("######");		// no decimals
	}

	@Override
	public String getFormattedValue(float value, Entry entry, int dataSetIndex,
	                                ViewPortHandler viewPortHandler) {

		return mFormat.format(value);
	}
}
