// Stand-in for MPAndroidChart's LimitLine, with only the members this app calls.
// It draws nothing: only the limit is kept.
package com.github.mikephil.charting.components;

public class LimitLine {
    private final float limit;

    public LimitLine(float limit) {
        this.limit = limit;
    }

    public float getLimit() {
        return limit;
    }

    public void setLineWidth(float width) {}
    public void setLineColor(int color) {}
}
