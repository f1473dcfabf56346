// Stands in for the chart library (MPAndroidChart 3.1.0), which no reachable registry serves.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

/**
 * Draws each entry as a bar of the data's bar width, its stack values as rectangles from 0
 * upwards, value j in the data set's colour j.
 */
public class BarChart extends BarLineChartBase<BarData> {
    private final Paint paint = new Paint();

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        BarData data = getData();
        if (data == null)
            return;
        float half = data.getBarWidth() / 2;
        float xMin = data.getXMin() - half;
        float xScale = (getWidth() - extraRightOffset) / (data.getXMax() + half - xMin);
        float height = getHeight() - extraBottomOffset;
        float yScale = height / Math.max(data.getYMax(), 1f);
        for (IBarDataSet dataSet : data.getDataSets()) {
            for (int i = 0; i < dataSet.getEntryCount(); i++) {
                BarEntry entry = dataSet.getEntryForIndex(i);
                float left = (entry.getX() - half - xMin) * xScale;
                float right = (entry.getX() + half - xMin) * xScale;
                float bottom = 0;
                float[] values = entry.getYVals();
                for (int j = 0; j < values.length; j++) {
                    paint.setColor(dataSet.getColor(j));
                    canvas.drawRect(left, height - (bottom + values[j]) * yScale,
                            right, height - bottom * yScale, paint);
                    bottom += values[j];
                }
            }
        }
    }
}
