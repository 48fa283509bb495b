/*
 * Checks the CTP1089M one-channel screen, whose board also reports a MON level, a temperature and
 * a humidity. Tests cover the readout with its MON line, and the MON checkbox that adds a third
 * line-chart set and a second bar. They also cover the temperature and humidity text, bar mode and
 * the chart-only panel. The shared tests of OneChannelScreenTest run here with a scale top of
 * 1200, and untickMon clears the MON checkbox after each test.
 */
package jp.co.lorreria.android_tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.BarDataSet;

import java.util.List;

import jp.co.lorreria.android_tool.sim.OneChannelBoard;

import org.junit.After;
import org.junit.Test;

public class Ctp1089mTest extends OneChannelScreenTest {

    @Override
    protected String model() {
        return "CTP1089M";
    }

    @Override
    protected int scaleTop() {
        return 1200;
    }

    /** The MON trace choice is static, like chart-only and bar: the user unticks it. */
    @After
    public void untickMon() {
        // Skipped when no screen was opened or the view is not a checkbox; instanceof is also
        // false when the view is null.
        if (activity != null && view(R.id.checkBox_mon) instanceof CheckBox) {
            ((CheckBox) view(R.id.checkBox_mon)).setChecked(false);
        }
    }

    List<?> bars() {
        return ((BarDataSet) ((BarChart) view(R.id.barchart)).getData().getDataSetByIndex(0)).getValues();
    }

    @Test
    public void readoutShowsReadingAverageAndMonAndTheMonSwitchAddsItsTrace() {
        OneChannelBoard board = board();
        board.level[1] = 300;
        // level[2] is the MON value: it shows as the readout's second line, after a plain newline,
        // and as line set 2 once MON is ticked.
        board.level[2] = 700;
        board.reg[1][9] = 0x40;
        open(board);
        until("the average", () -> text(R.id.vo).equals("VO:   300 AVG:  300\nMON:  700"));
        assertEquals(300f, lastY(R.id.chart, 0), 0f);
        assertEquals(256f, lastY(R.id.chart, 1), 0f);
        // Before MON is ticked, the chart holds only the reading and the 256 line from register 9.
        assertNull(((LineChart) view(R.id.chart)).getData().getDataSetByIndex(2));

        click(R.id.checkBox_mon);
        until("the MON trace", () -> ((LineChart) view(R.id.chart)).getData().getDataSetByIndex(2) != null);
        run(200);
        assertEquals(700f, lastY(R.id.chart, 2), 0f);
        click(R.id.checkBox_mode);
        // With MON ticked, bar mode shows two bars; unticking MON drops to one at once, with no
        // wait.
        until("two bars", () -> bars().size() == 2);
        click(R.id.checkBox_mon);
        assertEquals(1, bars().size());
    }

    @Test
    public void temperatureAndHumidityShowTheBoardsValues() {
        OneChannelBoard board = board();
        board.temperature = 23;
        board.humidity = 41;
        open(board);
        // Both values are read from the board again, so changing only the temperature changes the
        // first line and leaves 41 on the second.
        until("the first values", () -> text(R.id.th).equals("温度: 23℃\n湿度: 41％"));
        board.temperature = 31;
        until("the next values", () -> text(R.id.th).equals("温度: 31℃\n湿度: 41％"));
    }

    @Test
    public void barChartShowsTheReadingWithItsCmLine() {
        OneChannelBoard board = board();
        board.level[1] = 300;
        open(board);
        click(R.id.checkBox_mode);
        BarChart bars = view(R.id.barchart);
        assertEquals(View.VISIBLE, bars.getVisibility());
        assertEquals(View.GONE, view(R.id.chart).getVisibility());
        until("the bar", () -> ((BarDataSet) bars.getData().getDataSetByIndex(0)).getValues().get(0).getY() == 300f);
        // Register 9 is left alone here, so only the 512 limit line is checked; the ± at index 5
        // then gives the bar axis a top of 700.
        assertEquals(512f, bars.getAxisLeft().getLimitLines().get(0).getLimit(), 0f);
        select(R.id.spinner_pm, 5);
        click(R.id.button_chartview);
        assertEquals(700f, bars.getAxisLeft().mAxisMaximum, 0f);

        click(R.id.checkBox_mode);
        assertEquals(View.GONE, bars.getVisibility());
        assertEquals(View.VISIBLE, view(R.id.chart).getVisibility());
    }

    @Test
    public void chartOnlyHidesTheRegisterPanel() {
        open(board());
        LinearLayout panel = view(R.id.linearlayout1);
        // Chart-only starts unticked on this screen, so the first click sets the panel's weight to
        // 0 and the second sets it back to 1.
        click(R.id.checkBox_view);
        assertEquals(0f, ((LinearLayout.LayoutParams) panel.getLayoutParams()).weight, 0f);
        click(R.id.checkBox_view);
        assertEquals(1f, ((LinearLayout.LayoutParams) panel.getLayoutParams()).weight, 0f);
    }
}
