// Stands in for the chart library (MPAndroidChart 3.1.0), which no reachable registry serves.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/**
 * Draws each data set as a polyline in its colour, x from the smallest to the largest entry and y
 * from 0 to the largest value.
 */
public class LineChart extends BarLineChartBase<LineData> {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        LineData data = getData();
        if (data == null)
            return;
        float width = getWidth() - extraRightOffset;
        float height = getHeight() - extraBottomOffset;
        float xSpan = Math.max(data.getXMax() - data.getXMin(), 1f);
        float ySpan = Math.max(data.getYMax(), 1f);
        paint.setStyle(Paint.Style.STROKE);
        for (ILineDataSet dataSet : data.getDataSets()) {
            Path path = new Path();
            for (int i = 0; i < dataSet.getEntryCount(); i++) {
                Entry entry = dataSet.getEntryForIndex(i);
                float x = (entry.getX() - data.getXMin()) / xSpan * width;
                float y = height - entry.getY() / ySpan * height;
                if (i == 0)
                    path.moveTo(x, y);
                else
                    path.lineTo(x, y);
            }
            paint.setColor(dataSet.getColor(0));
            paint.setStrokeWidth(dataSet.getLineWidth());
            canvas.drawPath(path, paint);
        }
    }
}
