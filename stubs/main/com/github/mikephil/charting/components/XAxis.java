// Stand-in for MPAndroidChart's XAxis, with only the members this app calls.
// It draws nothing.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    /**
     * Only BOTTOM here; MPAndroidChart also has TOP and other positions.
     */
    public enum XAxisPosition { BOTTOM }

    public void setPosition(XAxisPosition position) {}
    public void setDrawGridLines(boolean enabled) {}
}
