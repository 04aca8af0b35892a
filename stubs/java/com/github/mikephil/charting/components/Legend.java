// Stand-in for MPAndroidChart's Legend (the library is not served here): nothing is drawn.
package com.github.mikephil.charting.components;

public class Legend {
    public void setEnabled(boolean enabled) {
    }
}
