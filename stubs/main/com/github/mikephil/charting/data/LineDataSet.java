// Stand-in for MPAndroidChart's LineDataSet, with only the members this app calls.
// It draws nothing: it keeps the entries, the style setters are ignored.
package com.github.mikephil.charting.data;

import java.util.List;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public class LineDataSet extends DataSetBase<Entry> implements ILineDataSet {
    /**
     * Only CUBIC_BEZIER here; MPAndroidChart also has LINEAR and others.
     */
    public enum Mode { CUBIC_BEZIER }

    /** A null list means no entries yet. The label is not kept. */
    public LineDataSet(List<Entry> values, String label) {
        super(values);
    }

    public void setColor(int color) {}
    public void setLineWidth(float width) {}
    public void setMode(Mode mode) {}
    public void setDrawCircles(boolean enabled) {}
    public void setDrawValues(boolean enabled) {}
}
