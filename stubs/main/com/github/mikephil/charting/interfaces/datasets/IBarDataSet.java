// Stand-in for MPAndroidChart's IBarDataSet, with only the members this app calls (none).
// It draws nothing.
package com.github.mikephil.charting.interfaces.datasets;

public interface IBarDataSet {
}
