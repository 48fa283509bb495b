// Stand-in for MPAndroidChart's YAxis, with only the members this app calls.
// It draws nothing: the range and the limit lines are kept.
package com.github.mikephil.charting.components;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class YAxis extends AxisBase {
    /**
     * Only LEFT here; MPAndroidChart also has RIGHT.
     */
    public enum AxisDependency { LEFT }

    private final List<LimitLine> limitLines = new CopyOnWriteArrayList<>();

    public void setSpaceMin(float space) {}

    public void addLimitLine(LimitLine line) {
        limitLines.add(line);
    }

    public void removeAllLimitLines() {
        limitLines.clear();
    }

    public List<LimitLine> getLimitLines() {
        return limitLines;
    }
}
