// Stand-in for MPAndroidChart's BarEntry (the library is not served here): one bar, plain or
// stacked.
package com.github.mikephil.charting.data;

public class BarEntry {
    private final float[] mYVals;

    public BarEntry(float x, float y) {
        this(x, new float[]{y});
    }

    /**
     * x is dropped here; MPAndroidChart keeps it.
     */
    public BarEntry(float x, float[] vals) {
        mYVals = vals;
    }

    public float[] getYVals() {
        return mYVals;
    }
}
