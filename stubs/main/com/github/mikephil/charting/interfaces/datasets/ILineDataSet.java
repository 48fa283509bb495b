// Stand-in for MPAndroidChart's ILineDataSet, with only the members this app calls (none).
// It draws nothing.
package com.github.mikephil.charting.interfaces.datasets;

public interface ILineDataSet {
}
