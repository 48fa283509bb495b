// Stand-in for MPAndroidChart's BarEntry, with only the members this app calls.
// It draws nothing: it is one bar at x with height y.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {
    public BarEntry(float x, float y) {
        super(x, y);
    }
}
