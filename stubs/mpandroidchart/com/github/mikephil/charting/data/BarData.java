// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), written from the app's call sites
// (QCGraph*.java, MyValueFormatter, MyAxisValueFormatter); not the library's code.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BarData {

    private final List<IBarDataSet> dataSets;
    private float barWidth = 0.85f;
    private IValueFormatter valueFormatter;

    public BarData(IBarDataSet... dataSets) {
        this.dataSets = new ArrayList<>(Arrays.asList(dataSets));
    }

    public List<IBarDataSet> getDataSets() {
        return dataSets;
    }

    public IBarDataSet getDataSetByIndex(int index) {
        return dataSets.get(index);
    }

    public void setBarWidth(float barWidth) {
        this.barWidth = barWidth;
    }

    public float getBarWidth() {
        return barWidth;
    }

    /** Width of one group: every data set's bar plus its bar space, plus the group space. */
    public float getGroupWidth(float groupSpace, float barSpace) {
        return dataSets.size() * (barWidth + barSpace) + groupSpace;
    }

    /** For value labels; null means a plain number. */
    public void setValueFormatter(IValueFormatter formatter) {
        this.valueFormatter = formatter;
    }

    public IValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    /** Smallest entry x; 0 when there are no entries. */
    public float getXMin() {
        boolean any = false;
        float min = 0f;
        for (IBarDataSet set : dataSets) {
            for (BarEntry e : set.getEntries()) {
                if (!any || e.getX() < min) {
                    min = e.getX();
                }
                any = true;
            }
        }
        return min;
    }

    /** Largest entry x; 0 when there are no entries. */
    public float getXMax() {
        boolean any = false;
        float max = 0f;
        for (IBarDataSet set : dataSets) {
            for (BarEntry e : set.getEntries()) {
                if (!any || e.getX() > max) {
                    max = e.getX();
                }
                any = true;
            }
        }
        return max;
    }

    /** Highest bar top (a stack's top is its running sum); 0 when there are no entries. */
    public float getYMax() {
        // The maximum never goes below 0 here, and a stack counts its highest running sum, 6 for
        // {5, -3, 4}, where the library takes the positive sum, 9.
        float max = 0f;
        for (IBarDataSet set : dataSets) {
            for (BarEntry e : set.getEntries()) {
                if (e.isStacked()) {
                    float cum = 0f;
                    for (float v : e.getYVals()) {
                        cum += v;
                        max = Math.max(max, cum);
                    }
                } else {
                    max = Math.max(max, e.getY());
                }
            }
        }
        return max;
    }

    public int getEntryCount() {
        int n = 0;
        for (IBarDataSet set : dataSets) {
            n += set.getEntries().size();
        }
        return n;
    }
}
