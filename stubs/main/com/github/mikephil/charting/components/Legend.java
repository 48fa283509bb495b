// Stand-in for MPAndroidChart's Legend, with only the members this app calls.
// It draws nothing: the setters are accepted and ignored.
package com.github.mikephil.charting.components;

import android.graphics.Typeface;

public class Legend {
    /**
     * MPAndroidChart's enum has more values.
     */
    public enum LegendPosition { BELOW_CHART_LEFT }

    public enum LegendDirection { LEFT_TO_RIGHT }

    public void setEnabled(boolean enabled) {}
    public void setPosition(LegendPosition position) {}
    public void setDirection(LegendDirection direction) {}
    public void setXEntrySpace(float space) {}
    public void setXOffset(float offset) {}
    public void setYOffset(float offset) {}
    public void setWordWrapEnabled(boolean enabled) {}
    public void setTextSize(float size) {}
    public void setTypeface(Typeface typeface) {}
}
