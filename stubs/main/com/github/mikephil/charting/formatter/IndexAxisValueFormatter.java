// Stand-in for MPAndroidChart's IndexAxisValueFormatter, with only the members this app calls.
// It draws nothing.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

/** Labels x = i with labels[i]; other values get "". */
public class IndexAxisValueFormatter implements IAxisValueFormatter {
    private final String[] labels;

    public IndexAxisValueFormatter(String[] labels) {
        this.labels = labels == null ? new String[0] : labels.clone();
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        // Here 1.6 gives labels[2]; MPAndroidChart gives "" instead.
        int index = Math.round(value);
        return index >= 0 && index < labels.length ? labels[index] : "";
    }
}
