package jp.co.lorreria.android_tool;

import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import com.github.mikephil.charting.charts.ScatterChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.ScatterDataSet;

/** What the gesture screens show: the dot of the scatter chart and the gesture image. */
public abstract class GestureScreenTest extends ScreenTestBase {

    /**
     * The hand's dot is the only entry in the scatter chart's first set.
     */
    Entry dot() {
        return ((ScatterDataSet) ((ScatterChart) view(R.id.chart1)).getData().getDataSetByIndex(0)).getValues().get(0);
    }

    int shown() {
        // Returns the resource the shown drawable was made from, as Robolectric records it.
        return shadowOf(((ImageView) view(R.id.imageView)).getDrawable()).getCreatedFromResId();
    }

    void shows(String what, int image) {
        // Polls until the image is that resource; what names the wait if it fails.
        until(what, () -> shown() == image);
    }
}
