// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), written from the app's call sites
// (QCGraph*.java, MyValueFormatter, MyAxisValueFormatter); not the library's code.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.DecimalFormat;

public abstract class AxisBase extends ComponentBase {

    private float axisMinimum;
    private float axisMaximum;
    private boolean axisMinimumSet;
    private boolean axisMaximumSet;
    private float granularity = 1f;
    private boolean granularityEnabled;
    private boolean centerAxisLabels;
    private IAxisValueFormatter valueFormatter;

    public void setAxisMinimum(float min) {
        axisMinimum = min;
        axisMinimumSet = true;
    }

    public void setAxisMaximum(float max) {
        axisMaximum = max;
        axisMaximumSet = true;
    }

    public float getAxisMinimum() {
        return axisMinimum;
    }

    public float getAxisMaximum() {
        return axisMaximum;
    }

    public boolean isAxisMinimumSet() {
        return axisMinimumSet;
    }

    public boolean isAxisMaximumSet() {
        return axisMaximumSet;
    }

    public void setGranularity(float granularity) {
        // Unlike the library, setting a granularity here does not also turn granularity on.
        this.granularity = granularity;
    }

    public float getGranularity() {
        return granularity;
    }

    public void setGranularityEnabled(boolean enabled) {
        this.granularityEnabled = enabled;
    }

    public void setCenterAxisLabels(boolean center) {
        this.centerAxisLabels = center;
    }

    public boolean isCenterAxisLabels() {
        return centerAxisLabels;
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
        this.valueFormatter = formatter;
    }

    /** The formatter that was set; a plain number formatter when none was. */
    public IAxisValueFormatter getValueFormatter() {
        if (valueFormatter == null) {
            // A fixed two-decimal pattern, whereas the library's default formatter picks its
            // decimal count from the axis's label spacing.
            return (value, axis) -> new DecimalFormat("#0.##").format(value);
        }
        return valueFormatter;
    }
}
