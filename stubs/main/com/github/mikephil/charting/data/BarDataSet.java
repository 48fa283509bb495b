// Stand-in for MPAndroidChart's BarDataSet, with only the members this app calls.
// It draws nothing: it keeps the entries, the style setters are ignored.
package com.github.mikephil.charting.data;

import java.util.List;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

public class BarDataSet extends DataSetBase<BarEntry> implements IBarDataSet {
    /** The entries are copied. The label is not kept. */
    public BarDataSet(List<BarEntry> values, String label) {
        super(values);
    }

    public void setDrawIcons(boolean enabled) {}
    public void setColors(int... colors) {}
}
