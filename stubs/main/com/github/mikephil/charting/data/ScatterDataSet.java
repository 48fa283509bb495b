// Stand-in for MPAndroidChart's ScatterDataSet, with only the members this app calls.
// It draws nothing: it keeps the entries, the style setters are ignored.
package com.github.mikephil.charting.data;

import java.util.List;

import com.github.mikephil.charting.charts.ScatterChart;
import com.github.mikephil.charting.interfaces.datasets.IScatterDataSet;

public class ScatterDataSet extends DataSetBase<Entry> implements IScatterDataSet {
    /** The entries are copied. The label is not kept. */
    public ScatterDataSet(List<Entry> values, String label) {
        super(values);
    }

    public void setScatterShape(ScatterChart.ScatterShape shape) {}
    public void setColor(int color) {}
    public void setScatterShapeSize(float size) {}
}
