// Stand-in for MPAndroidChart's IAxisValueFormatter, with only the members this app calls.
// Nothing is drawn, so the stand-in axes never call it.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

public interface IAxisValueFormatter {
    String getFormattedValue(float value, AxisBase axis);
}
