// Stand-in for MPAndroidChart's LineData, with only the members this app calls.
// It draws nothing: it holds the line data sets.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public class LineData extends ChartDataBase<ILineDataSet> {
    public LineData() {
        super(null);
    }

    /** Appends the entry to data set dataSetIndex; does nothing when there is no such set. */
    public void addEntry(Entry entry, int dataSetIndex) {
        ILineDataSet set = getDataSetByIndex(dataSetIndex);
        if (set instanceof LineDataSet) {
            ((LineDataSet) set).add(entry);
        }
    }
}
