// Stand-in for MPAndroidChart v2 (com.github.mikephil.charting), written from this project's calls
// (HomeFragment); not the library's code.
package com.github.mikephil.charting.components;

/**
 * The chart's legend: one colour square and label per data set, drawn by BarChart when enabled.
 */
public class Legend {

    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
