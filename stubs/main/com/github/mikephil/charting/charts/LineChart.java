// Stand-in for MPAndroidChart's LineChart, with only the members this app calls.
// It draws nothing but the view's background.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class LineChart extends ChartBase<LineData> {
    private final ViewPortHandler viewPortHandler = new ViewPortHandler(this);
    private final Transformer transformer = new Transformer(viewPortHandler, getAxisLeft());

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Maps pixels to values of the left axis (the only dependency there is). */
    public Transformer getTransformer(YAxis.AxisDependency which) {
        return transformer;
    }

    public ViewPortHandler getViewPortHandler() {
        return viewPortHandler;
    }

    public void setVisibleXRangeMaximum(float maxXRange) {}

    /** Removes all data sets (and so all entries), keeping the data object. */
    public void clearValues() {
        if (getData() != null) {
            getData().clearValues();
        }
        postInvalidate();
    }

    public void moveViewTo(float xValue, float yValue, YAxis.AxisDependency axis) {
        postInvalidate();
    }
}
