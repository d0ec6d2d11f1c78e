// Stand-in for MPAndroidChart v2 (com.github.mikephil.charting), written from this project's calls
// (HomeFragment); not the library's code.
package com.github.mikephil.charting.data;

import android.content.Context;
import android.graphics.Color;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.components.YAxis;

import java.util.ArrayList;
import java.util.List;

/**
 * A labelled series of bars. Entry i is drawn in colour i, cycling through the colours.
 */
public class BarDataSet {

    private final List<BarEntry> entries;
    private final String label;
    private YAxis.AxisDependency axisDependency = YAxis.AxisDependency.LEFT;
    private final List<Integer> colors = new ArrayList<>();

    public BarDataSet(List<BarEntry> entries, String label) {
        this.entries = entries;
        this.label = label;
        colors.add(Color.rgb(140, 180, 230));
    }

    public void setAxisDependency(YAxis.AxisDependency axisDependency) {
        this.axisDependency = axisDependency;
    }

    /** colorResIds are colour resource ids, resolved through context. */
    public void setColors(int[] colorResIds, Context context) {
        colors.clear();
        for (int colorResId : colorResIds) {
            colors.add(ContextCompat.getColor(context, colorResId));
        }
    }

    public List<BarEntry> getEntries() {
        return entries;
    }

    public String getLabel() {
        return label;
    }

    public YAxis.AxisDependency getAxisDependency() {
        return axisDependency;
    }

    public int getColor(int index) {
        return colors.get(index % colors.size());
    }
}
