// Stand-in for MPAndroidChart v2 (com.github.mikephil.charting), written from this project's calls
// (HomeFragment); not the library's code.
package com.github.mikephil.charting.components;

/**
 * A value axis at the left or right of the chart; BarChart draws its labels when they are enabled.
 */
public class YAxis {

    /** The axis a data set is plotted against. */
    public enum AxisDependency {
        LEFT,
        RIGHT
    }

    private boolean drawLabels = true;

    public void setDrawLabels(boolean drawLabels) {
        this.drawLabels = drawLabels;
    }

    public boolean isDrawLabelsEnabled() {
        return drawLabels;
    }
}
