// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), written from the app's call sites
// (QCGraph*.java, MyValueFormatter, MyAxisValueFormatter); not the library's code.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

/** A BarChart with the x values running down the left side and the bars growing to the right. */
public class HorizontalBarChart extends BarChart {

    public HorizontalBarChart(Context context) {
        super(context);
    }

    public HorizontalBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean isHorizontal() {
        return true;
    }
}
