// Stand-in for MPAndroidChart's BarChart, with only the members this app calls.
// It draws nothing but the view's background.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;

public class BarChart extends ChartBase<BarData> {
    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Same object as getData(). */
    public BarData getBarData() {
        return getData();
    }

    /** Drops the data: getData() is null until the next setData. */
    public void clear() {
        setData(null);
    }

    /**
     * Ignored here; MPAndroidChart adds these offsets.
     */
    public void setExtraOffsets(float left, float top, float right, float bottom) {}
    public void setScaleXEnabled(boolean enabled) {}
    public void setScaleYEnabled(boolean enabled) {}
    public void setDrawValueAboveBar(boolean enabled) {}
}
