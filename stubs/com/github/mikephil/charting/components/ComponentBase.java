// Stands in for the chart library (MPAndroidChart 3.1.0), which no reachable registry serves.
package com.github.mikephil.charting.components;

/**
 * What every part of a chart around its data (axes, legend, description) keeps.
 */
public class ComponentBase {
    private boolean enabled = true;
    private int textColor;
    private float textSize;
    private float yOffset;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setTextSize(float size) {
        textSize = size;
    }

    public void setYOffset(float offset) {
        yOffset = offset;
    }
}
