// Stand-in for MPAndroidChart v2 (com.github.mikephil.charting), written from this project's calls
// (HomeFragment); not the library's code.
package com.github.mikephil.charting.data;

import java.util.List;

/**
 * The x labels and the data sets of a bar chart; an entry's x index points into the x labels.
 */
public class BarData {

    private final List<String> xVals;
    private final List<BarDataSet> dataSets;

    public BarData(List<String> xVals, List<BarDataSet> dataSets) {
        this.xVals = xVals;
        this.dataSets = dataSets;
    }

    public List<String> getXVals() {
        return xVals;
    }

    public List<BarDataSet> getDataSets() {
        return dataSets;
    }
}
