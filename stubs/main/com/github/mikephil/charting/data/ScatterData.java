// Stand-in for MPAndroidChart's ScatterData, with only the members this app calls.
// It draws nothing: it holds the scatter data sets.
package com.github.mikephil.charting.data;

import java.util.List;

import com.github.mikephil.charting.interfaces.datasets.IScatterDataSet;

public class ScatterData extends ChartDataBase<IScatterDataSet> {
    public ScatterData() {
        super(null);
    }

    public ScatterData(List<IScatterDataSet> dataSets) {
        super(dataSets);
    }
}
