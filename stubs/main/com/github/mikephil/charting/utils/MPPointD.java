// Stand-in for MPAndroidChart's MPPointD, with only the members this app calls.
// It draws nothing: it carries one value.
package com.github.mikephil.charting.utils;

public class MPPointD {
    public double y;

    MPPointD(double y) {
        this.y = y;
    }
}
