// Stand-in for MPAndroidChart v2 (com.github.mikephil.charting), written from this project's calls
// (HomeFragment); not the library's code.
package com.github.mikephil.charting.data;

/**
 * One bar: its value and the index of the x label it stands over.
 */
public class BarEntry {

    private final float value;
    private final int xIndex;

    public BarEntry(float value, int xIndex) {
        this.value = value;
        this.xIndex = xIndex;
    }

    public float getValue() {
        return value;
    }

    public int getXIndex() {
        return xIndex;
    }
}
