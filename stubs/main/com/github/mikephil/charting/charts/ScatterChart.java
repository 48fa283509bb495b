// Stand-in for MPAndroidChart's ScatterChart, with only the members this app calls.
// It draws nothing but the view's background.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.ScatterData;

public class ScatterChart extends ChartBase<ScatterData> {
    /**
     * MPAndroidChart has more shapes.
     */
    public enum ScatterShape { CIRCLE }

    public ScatterChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
