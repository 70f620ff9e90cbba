// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), written from the app's call sites
// (QCGraph*.java, MyValueFormatter, MyAxisValueFormatter); not the library's code.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

/** What BarData and BarChart read from a bar data set. */
public interface IBarDataSet {

    List<BarEntry> getEntries();

    String getLabel();

    int getColor(int index);

    /** Position of the entry in this set; -1 when it is not there. */
    int getEntryIndex(BarEntry e);

    /** Null when none were set. */
    String[] getStackLabels();
}
