// Not an MPAndroidChart class: shared base of the stand-in charts, with only the members this
// app calls on more than one chart type. It draws nothing but the view's background.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;

/**
 * Data and update methods may be called from any thread: they touch the view only through
 * postInvalidate().
 */
abstract class ChartBase<T> extends View {
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final XAxis xAxis = new XAxis();
    private final Legend legend = new Legend();
    private final Description description = new Description();
    private volatile T data;

    ChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public Legend getLegend() {
        return legend;
    }

    public Description getDescription() {
        return description;
    }

    public void setTouchEnabled(boolean enabled) {}
    public void setScaleEnabled(boolean enabled) {}
    public void setDragEnabled(boolean enabled) {}
    public void setPinchZoom(boolean enabled) {}

    /** Keeps this very object: getData() returns it. */
    public void setData(T data) {
        this.data = data;
        postInvalidate();
    }

    /** The object last passed to setData, or null before the first call. */
    public T getData() {
        return data;
    }

    public void notifyDataSetChanged() {
        postInvalidate();
    }

    /**
     * MPAndroidChart scrolls so xValue is the left edge; this stub only redraws.
     */
    public void moveViewToX(float xValue) {
        postInvalidate();
    }
}
