// Stand-in for MPAndroidChart v2 (com.github.mikephil.charting), written from this project's calls
// (HomeFragment); not the library's code.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Draws grouped bars: one group per x label, and in each group one bar slot per data set. Bar heights
 * share one value scale that always includes zero, so negative values hang below the zero line. Value
 * labels run down the left side (and the right side when its labels are enabled), the x labels sit under
 * the groups, and the legend and description share the bottom row.
 */
public class BarChart extends View {

    private static final int AXIS_STEPS = 4;

    private final Legend legend = new Legend();
    private final YAxis axisRight = new YAxis();
    private String description;
    private BarData data;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final DecimalFormat valueFormat = new DecimalFormat("#,##0.##");

    public BarChart(Context context) {
        this(context, null);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10,
                getResources().getDisplayMetrics()));
        linePaint.setStrokeWidth(dp(1));
    }

    public Legend getLegend() {
        return legend;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setData(BarData data) {
        this.data = data;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data, this stub draws nothing. MPAndroidChart instead draws its no-data text.
        if (data == null) {
            return;
        }
        List<BarDataSet> dataSets = data.getDataSets();
        List<String> xVals = data.getXVals();

        // The value range always includes zero so the bars grow from a zero line.
        float maxValue = 0f;
        float minValue = 0f;
        int groupCount = xVals.size();
        for (BarDataSet dataSet : dataSets) {
            for (BarEntry entry : dataSet.getEntries()) {
                maxValue = Math.max(maxValue, entry.getValue());
                minValue = Math.min(minValue, entry.getValue());
                groupCount = Math.max(groupCount, entry.getXIndex() + 1);
            }
        }
        if (maxValue == minValue) {
            maxValue = 1f;
        }

        String[] axisLabels = new String[AXIS_STEPS + 1];
        float axisLabelWidth = 0f;
        for (int step = 0; step <= AXIS_STEPS; step++) {
            axisLabels[step] = valueFormat.format(minValue + (maxValue - minValue) * step / AXIS_STEPS);
            axisLabelWidth = Math.max(axisLabelWidth, textPaint.measureText(axisLabels[step]));
        }

        float margin = dp(8);
        float gap = dp(4);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float textHeight = metrics.descent - metrics.ascent;
        // The stub never reads a data set's axis dependency. Every set shares one scale and the
        // right labels repeat the left ones, whereas MPAndroidChart scales each axis from the sets
        // that depend on it.
        boolean drawRightLabels = axisRight.isDrawLabelsEnabled();
        boolean hasDescription = description != null && description.length() > 0;
        boolean drawBottomRow = legend.isEnabled() || hasDescription;

        float plotLeft = margin + axisLabelWidth + gap;
        float plotRight = getWidth() - margin - (drawRightLabels ? axisLabelWidth + gap : 0f);
        float plotTop = margin + textHeight / 2f;
        float plotBottom = getHeight() - margin - (textHeight + gap) - (drawBottomRow ? textHeight + gap : 0f);
        if (plotRight <= plotLeft || plotBottom <= plotTop || groupCount == 0) {
            return;
        }

        // Value labels and grid lines, bottom to top.
        linePaint.setColor(Color.LTGRAY);
        for (int step = 0; step <= AXIS_STEPS; step++) {
            float y = plotBottom - (plotBottom - plotTop) * step / AXIS_STEPS;
            float baseline = y - (metrics.ascent + metrics.descent) / 2f;
            canvas.drawLine(plotLeft, y, plotRight, y, linePaint);
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(axisLabels[step], plotLeft - gap, baseline, textPaint);
            if (drawRightLabels) {
                textPaint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(axisLabels[step], plotRight + gap, baseline, textPaint);
            }
        }
        float zeroY = valueToY(0f, minValue, maxValue, plotTop, plotBottom);
        linePaint.setColor(Color.GRAY);
        canvas.drawLine(plotLeft, zeroY, plotRight, zeroY, linePaint);

        // Bars: the middle 80% of each group is split into one slot per data set.
        float groupWidth = (plotRight - plotLeft) / groupCount;
        float slotWidth = groupWidth * 0.8f / Math.max(1, dataSets.size());
        for (int setIndex = 0; setIndex < dataSets.size(); setIndex++) {
            List<BarEntry> entries = dataSets.get(setIndex).getEntries();
            for (int entryIndex = 0; entryIndex < entries.size(); entryIndex++) {
                BarEntry entry = entries.get(entryIndex);
                float left = plotLeft + entry.getXIndex() * groupWidth + groupWidth * 0.1f + setIndex * slotWidth;
                float valueY = valueToY(entry.getValue(), minValue, maxValue, plotTop, plotBottom);
                barPaint.setColor(dataSets.get(setIndex).getColor(entryIndex));
                canvas.drawRect(left + slotWidth * 0.05f, Math.min(valueY, zeroY),
                        left + slotWidth * 0.95f, Math.max(valueY, zeroY), barPaint);
            }
        }

        // X labels, centred under their groups.
        textPaint.setTextAlign(Paint.Align.CENTER);
        float xLabelBaseline = plotBottom + gap - metrics.ascent;
        for (int xIndex = 0; xIndex < xVals.size(); xIndex++) {
            canvas.drawText(xVals.get(xIndex), plotLeft + (xIndex + 0.5f) * groupWidth, xLabelBaseline, textPaint);
        }

        float rowTop = getHeight() - margin - textHeight;
        float rowBaseline = rowTop - metrics.ascent;
        if (legend.isEnabled()) {
            textPaint.setTextAlign(Paint.Align.LEFT);
            float x = margin;
            for (BarDataSet dataSet : dataSets) {
                barPaint.setColor(dataSet.getColor(0));
                canvas.drawRect(x, rowTop + textHeight * 0.2f, x + textHeight * 0.6f, rowTop + textHeight * 0.8f, barPaint);
                x += textHeight * 0.6f + gap;
                String label = dataSet.getLabel() == null ? "" : dataSet.getLabel();
                canvas.drawText(label, x, rowBaseline, textPaint);
                x += textPaint.measureText(label) + gap * 2;
            }
        }
        if (hasDescription) {
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, getWidth() - margin, rowBaseline, textPaint);
        }
    }

    private static float valueToY(float value, float minValue, float maxValue, float top, float bottom) {
        return bottom - (value - minValue) / (maxValue - minValue) * (bottom - top);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
