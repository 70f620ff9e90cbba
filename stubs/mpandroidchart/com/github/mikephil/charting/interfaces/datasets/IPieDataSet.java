// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), written from the app's call sites
// (QCGraph*.java, MyValueFormatter, MyAxisValueFormatter); not the library's code.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.PieEntry;

import java.util.List;

/** What PieChart reads from a pie data set. */
public interface IPieDataSet {

    List<PieEntry> getEntries();

    String getLabel();

    int getColor(int index);

    float getSliceSpace();

    float getValueTextSize();

    float getValueLinePart1OffsetPercentage();

    float getValueLinePart1Length();

    float getValueLinePart2Length();

    boolean isValueOutsideSlice();
}
