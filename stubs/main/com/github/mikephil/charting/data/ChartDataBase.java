// Not an MPAndroidChart class: shared base of the stand-in chart data, holding the data sets.
// It draws nothing.
package com.github.mikephil.charting.data;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Data sets may be appended on one thread while another thread reads them. */
abstract class ChartDataBase<S> {
    private final List<S> dataSets = new CopyOnWriteArrayList<>();

    ChartDataBase(List<S> dataSets) {
        if (dataSets != null) {
            this.dataSets.addAll(dataSets);
        }
    }

    public int getDataSetCount() {
        return dataSets.size();
    }

    /** The index-th data set in insertion order, or null when there is none. */
    public S getDataSetByIndex(int index) {
        return index >= 0 && index < dataSets.size() ? dataSets.get(index) : null;
    }

    public void addDataSet(S dataSet) {
        dataSets.add(dataSet);
    }

    /** Removes all data sets. */
    public void clearValues() {
        dataSets.clear();
    }

    /**
     * Empty here; MPAndroidChart recomputes the data's minimum and maximum.
     */
    public void notifyDataChanged() {}
    public void setValueTextColor(int color) {}
    public void setValueTextSize(float size) {}
}
