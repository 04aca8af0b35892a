// Stand-in for MPAndroidChart's AxisBase (the library is not served here): keeps the axis limits;
// the drawing settings are accepted and ignored.
package com.github.mikephil.charting.components;

public class AxisBase {
    private float mAxisMinimum;
    private float mAxisMaximum;

    public void setAxisMinValue(float min) {
        mAxisMinimum = min;
    }

    public void setAxisMaxValue(float max) {
        mAxisMaximum = max;
    }

    /**
     * Stays 0 until set; MPAndroidChart derives it from the data.
     */
    public float getAxisMinimum() {
        return mAxisMinimum;
    }

    public float getAxisMaximum() {
        return mAxisMaximum;
    }

    public void setEnabled(boolean enabled) {
    }

    public void setDrawLabels(boolean enabled) {
    }

    public void setDrawGridLines(boolean enabled) {
    }

    public void setGridColor(int color) {
    }

    public void setGridLineWidth(float width) {
    }

    public void setGranularity(float granularity) {
    }

    public void setTextColor(int color) {
    }
}
