// Stand-in for MPAndroidChart's BarDataSet (the library is not served here): keeps its entries and
// colours; the drawing settings are accepted and ignored.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;
import java.util.List;

public class BarDataSet implements IBarDataSet {
    private final List<BarEntry> mEntries;
    private final List<Integer> mColors = new ArrayList<>();

    /**
     * The label is dropped here; MPAndroidChart keeps it.
     */
    public BarDataSet(List<BarEntry> entries, String label) {
        mEntries = entries;
    }

    public void setColor(int color) {
        mColors.clear();
        mColors.add(color);
    }

    public void setColors(int... colors) {
        mColors.clear();
        for (int c : colors)
            mColors.add(c);
    }

    public List<Integer> getColors() {
        return mColors;
    }

    public BarEntry getEntryForIndex(int index) {
        return mEntries.get(index);
    }

    public void setDrawValues(boolean enabled) {
    }

    public void setBarBorderWidth(float width) {
    }
}
