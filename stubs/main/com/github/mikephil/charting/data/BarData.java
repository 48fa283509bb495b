// Stand-in for MPAndroidChart's BarData, with only the members this app calls.
// It draws nothing: it holds the bar data sets.
package com.github.mikephil.charting.data;

import java.util.List;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

public class BarData extends ChartDataBase<IBarDataSet> {
    public BarData() {
        super(null);
    }

    public BarData(List<IBarDataSet> dataSets) {
        super(dataSets);
    }
}
