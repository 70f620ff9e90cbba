// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), written from the app's call sites
// (QCGraph*.java, MyValueFormatter, MyAxisValueFormatter); not the library's code.
package com.github.mikephil.charting.highlight;

/** What a tap hit: data set, entry within it, and stack segment (-1 when the entry is not stacked). */
public class Highlight {

    private final int dataSetIndex;
    private final int dataIndex;
    private final int stackIndex;

    public Highlight(int dataSetIndex, int dataIndex, int stackIndex) {
        this.dataSetIndex = dataSetIndex;
        this.dataIndex = dataIndex;
        this.stackIndex = stackIndex;
    }

    public int getDataSetIndex() {
        return dataSetIndex;
    }

    public int getDataIndex() {
        return dataIndex;
    }

    public int getStackIndex() {
        return stackIndex;
    }
}
