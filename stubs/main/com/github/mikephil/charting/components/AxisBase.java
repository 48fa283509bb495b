// Stand-in for MPAndroidChart's AxisBase, with only the members this app calls.
// It draws nothing: the range is kept, the style setters are accepted and ignored.
package com.github.mikephil.charting.components;

import android.graphics.Typeface;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public abstract class AxisBase {
    public float mAxisMaximum;
    public float mAxisMinimum;

    /**
     * MPAndroidChart also marks the maximum custom.
     */
    public void setAxisMaximum(float max) {
        mAxisMaximum = max;
    }

    public void setAxisMinimum(float min) {
        mAxisMinimum = min;
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {}
    public void setLabelCount(int count) {}
    public void setEnabled(boolean enabled) {}
    public void setTextSize(float size) {}
    public void setTextColor(int color) {}
    public void setTypeface(Typeface typeface) {}
}
