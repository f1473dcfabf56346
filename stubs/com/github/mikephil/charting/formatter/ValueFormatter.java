// Stands in for the chart library (MPAndroidChart 3.1.0), which no reachable registry serves.
package com.github.mikephil.charting.formatter;

/**
 * Turns a position on an axis into the label shown there.
 */
public abstract class ValueFormatter {
    public abstract String getFormattedValue(float value);
}
