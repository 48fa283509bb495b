// Stand-in for MPAndroidChart's Transformer, with only the members this app calls.
// It draws nothing.
package com.github.mikephil.charting.utils;

import com.github.mikephil.charting.components.YAxis;

/** Maps pixel y linearly to the axis: contentTop is mAxisMaximum, contentBottom mAxisMinimum. */
public class Transformer {
    private final ViewPortHandler viewPortHandler;
    private final YAxis axis;

    public Transformer(ViewPortHandler viewPortHandler, YAxis axis) {
        this.viewPortHandler = viewPortHandler;
        this.axis = axis;
    }

    /** Only y of the result is set. */
    public MPPointD getValuesByTouchPoint(float x, float y) {
        double top = viewPortHandler.contentTop();
        double fraction = (y - top) / (viewPortHandler.contentBottom() - top);
        return new MPPointD(axis.mAxisMaximum - fraction * (axis.mAxisMaximum - axis.mAxisMinimum));
    }
}
