// Stand-in for MPAndroidChart's Description, with only the members this app calls.
// It draws nothing: the setters are accepted and ignored.
package com.github.mikephil.charting.components;

public class Description {
    public void setEnabled(boolean enabled) {}
    public void setTextColor(int color) {}
    public void setTextSize(float size) {}
    public void setPosition(float x, float y) {}
}
