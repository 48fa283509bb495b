/*
 * Checks the CTP1089 screen against a simulated two-channel board: the readout text, the line
 * chart's data sets, bar-chart mode with its limit lines and range controls, and how a board built
 * with board(1) cuts the screen down to one channel. Each test sets levels and registers on the
 * board before passing it to open. The shared tests of TwoChannelScreenTest also run here, by
 * inheritance.
 */
package jp.co.lorreria.android_tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.BarDataSet;

import jp.co.lorreria.android_tool.sim.TwoChannelBoard;

import org.junit.Test;

/**
 * The CTP1089 screen; the CTP1000 screen, a copy of its code, runs these tests too.
 */
public class Ctp1089Test extends TwoChannelScreenTest {

    @Override
    protected String model() {
        return "CTP1089";
    }

    @Test
    public void readoutShowsReadingsWithAverageAndTheChartGetsThePoints() {
        TwoChannelBoard board = board(2);
        board.level[1] = 300;
        board.level[2] = 900;
        // Channel 2's register 9 set to 0x40 is expected to show as 256 in the fourth chart set,
        // index 3, while channel 1's line at index 1 stays at 512.
        board.reg[2][9] = 0x40;
        open(board);
        until("the average", () -> text(R.id.vo).equals("VO1:   300 AVG1:  300\r\nVO2:   900 AVG2:  900"));
        // The sets run: channel 1 reading, the 512 line, channel 2 reading, then the 256 line.
        // With the levels held constant, each average equals its reading.
        assertEquals(300f, lastY(R.id.chart, 0), 0f);
        assertEquals(512f, lastY(R.id.chart, 1), 0f);
        assertEquals(900f, lastY(R.id.chart, 2), 0f);
        assertEquals(256f, lastY(R.id.chart, 3), 0f);

        board.level[1] = 500;
        until("the new reading", () -> text(R.id.vo).startsWith("VO1:   500"));
        // The readout changing is not taken to mean the chart already has the point, so run(200)
        // lets the screen go on before the last Y is checked.
        run(200);
        assertEquals(500f, lastY(R.id.chart, 0), 0f);
    }

    @Test
    public void barChartShowsEachChannelWithItsCmLine() {
        TwoChannelBoard board = board(2);
        board.level[1] = 300;
        board.level[2] = 900;
        board.reg[2][9] = 0x40;
        open(board);
        click(R.id.checkBox_mode);
        BarChart bars = view(R.id.barchart);
        assertEquals(View.VISIBLE, bars.getVisibility());
        assertEquals(View.GONE, view(R.id.chart).getVisibility());
        until("the bars", () -> ((BarDataSet) bars.getData().getDataSetByIndex(0)).getValues().get(0).getY() == 300f);
        BarDataSet set = (BarDataSet) bars.getData().getDataSetByIndex(0);
        assertEquals(900f, set.getValues().get(1).getY(), 0f);
        assertEquals(512f, bars.getAxisLeft().getLimitLines().get(0).getLimit(), 0f);
        assertEquals(256f, bars.getAxisLeft().getLimitLines().get(1).getLimit(), 0f);
        click(R.id.reg09_03);
        assertEquals(576f, bars.getAxisLeft().getLimitLines().get(0).getLimit(), 0f);
        // The range goes to the chart shown.
        select(R.id.spinner_pm, 5);
        click(R.id.button_chartview);
        // The ± choice at index 5 gives the bar chart's left axis a top of 700.
        assertEquals(700f, bars.getAxisLeft().mAxisMaximum, 0f);

        click(R.id.checkBox_mode);
        assertEquals(View.GONE, bars.getVisibility());
        assertEquals(View.VISIBLE, view(R.id.chart).getVisibility());
    }

    @Test
    public void oneChannelBoardDisablesChannelTwo() {
        open(board(1));
        until("a reading", () -> text(R.id.vo).startsWith("VO1:   400"));
        assertFalse(view(R.id.RadioButton_ch2).isEnabled());
        // String.matches needs the whole text to match, so a second VO2 line would fail this; the
        // message carries the readout if it does.
        assertTrue(text(R.id.vo), text(R.id.vo).matches("VO1: +\\d+ AVG1: +\\d+"));
        // With one channel the line chart has no channel 2 reading at index 2.
        assertNull(((LineChart) view(R.id.chart)).getData().getDataSetByIndex(2));
        click(R.id.checkBox_mode);
        BarChart bars = view(R.id.barchart);
        run(300);
        // One bar and one limit line: neither channel 2's bar nor its second line is added.
        assertEquals(1, ((BarDataSet) bars.getData().getDataSetByIndex(0)).getValues().size());
        assertEquals(1, bars.getAxisLeft().getLimitLines().size());
    }
}
